package com.jalvitra.controller;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The host's part: starts the app in Robolectric (MainApplication, then MainActivity through
 * onCreate, onStart and onResume) and prints what its first screen shows. Not in the plain test
 * run; the README gives the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The update check reads its document off the main thread: give its dialog time to come.
        for (int i = 0; i < 30 && System.getProperty("update.url") != null
                && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        TabLayout tabs = activity.findViewById(R.id.nav_tabs_view);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab: " + tabs.getTabAt(i).getText());
        }
        System.out.println("device button: " + ((Button) activity.findViewById(R.id.button_device)).getText());
        RecyclerView grid = activity.findViewById(R.id.rv_theme);
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("theme: " + ((TextView) grid.getChildAt(i).findViewById(R.id.theme_item_name)).getText());
        }
        DialogFragment privacy = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Privacy");
        if (privacy != null && privacy.getView() != null) {
            System.out.println("dialog: " + ((Button) privacy.getView().findViewById(R.id.id_privacy_deny)).getText()
                    + " / " + ((Button) privacy.getView().findViewById(R.id.id_privacy_agree)).getText());
        }
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        if (update != null && update.isShowing()) {
            System.out.println("dialog: " + shadowOf(update).getMessage() + " — "
                    + update.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + " / "
                    + update.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        }
    }
}
