/*
 * Robolectric tests of what MainActivity does at start-up: with Bluetooth off it must turn the
 * adapter on, ask for the six permissions in PERMISSIONS with request code 111, and show two tabs,
 * the not-connected device button and the version text. Further tests check that granted
 * permissions are not asked for again, that agreeing to the privacy dialog is stored through
 * ConfigManager and that the settings text reopens it, and that the update dialog appears only for
 * a newer versionCode. Each test starts its own MainActivity through startMain.
 */
package com.jalvitra.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.jalvitra.controller.util.ConfigManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;

/** Jobs 1 (start), 2 (privacy consent), 3 (update check) and 8 (version). */
public class StartJobTest extends AppTestBase {
    /**
     * Only the length of the request is compared with this array, so the order of entries does not
     * matter; the same array is granted in grantedPermissionsAreNotAskedAgain.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    public void startTurnsBluetoothOnAsksPermissionsAndShowsTwoTabs() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is switched off before start, so the isEnabled check below shows that the
        // activity turned it on rather than finding it already on.
        shadowOf(adapter).setEnabled(false);
        MainActivity activity = startMain();

        assertNotNull(MainApplication.getContext());
        assertTrue(adapter.isEnabled());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(111, request.requestCode);
        assertEquals(PERMISSIONS.length, request.requestedPermissions.length);
        TabLayout tabs = activity.findViewById(R.id.nav_tabs_view);
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(R.string.menu_profile), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.menu_settings), tabs.getTabAt(1).getText());
        assertEquals(activity.getString(R.string.device_not_connected),
                ((Button) activity.findViewById(R.id.button_device)).getText());
        // The text is the version label followed by "v" and the version code 1031. The update test
        // depends on the same number: 1031 must give no dialog and 1032 must give one.
        assertEquals(activity.getString(R.string.version) + "v1031",
                ((TextView) activity.findViewById(R.id.txt_version)).getText().toString());
    }

    @Test
    public void grantedPermissionsAreNotAskedAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // All six permissions are already granted, so a null last request means no permission
        // request was made at all.
        assertNull(shadowOf(startMain()).getLastRequestedPermission());
    }

    @Test
    public void privacyAgreeIsStoredAndTheSettingsTextReopensIt() {
        // Consent is first set to false, so the dialog has to appear on this start.
        ConfigManager.savePrivacy(RuntimeEnvironment.getApplication(), false);
        MainActivity first = startMain();
        assertNotNull(dialogView(first, "Privacy"));
        dialogView(first, "Privacy").findViewById(R.id.id_privacy_agree).performClick();
        // Work queued on the main looper, such as removing the dialog, runs here, before the
        // stored flag and the fragment are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ConfigManager.getPrivacy(first));
        assertNull(first.getSupportFragmentManager().findFragmentByTag("Privacy"));

        // On a second start the stored consent keeps the dialog away; tapping txt_privacy must
        // still open it.
        MainActivity next = startMain();
        assertNull(next.getSupportFragmentManager().findFragmentByTag("Privacy"));
        next.findViewById(R.id.txt_privacy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialogView(next, "Privacy"));
    }

    @Test
    public void updateDialogShowsOnlyForANewerVersion() throws Exception {
        File doc = File.createTempFile("update", ".json");
        try {
            // The document is given as a file: URI; the checker opens it with URL.openStream,
            // which can read file URLs.
            System.setProperty("update.url", doc.toURI().toString());
            write(doc, 1031);
            startMain();
            // The check runs on its own thread and no dialog is expected here, so there is nothing
            // to wait for; the sleep gives the thread time to read and compare, and idle runs
            // anything it posted.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            // A versionCode of 1031 equals the app's own, and the checker returns when versionCode
            // <= current, so no dialog is shown.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            write(doc, 1032);
            startMain();
            // 1032 > 1031, so the background check posts showDialog to the main looper; the test
            // waits until the dialog exists.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            // The dialog's message is the document's updateMessage, which write builds as "v" +
            // versionCode.
            assertEquals("v1032", shadowOf(dialog).getMessage().toString());
        } finally {
            // Clearing the property stops the checker from running for later tests, because
            // checkForDialog returns when update.url is null.
            System.clearProperty("update.url");
            doc.delete();
        }
    }

    private static void write(File doc, int versionCode) throws Exception {
        // FileWriter truncates the file, so every call replaces the whole document; for 1032 it
        // writes versionCode 1032, updateMessage "v1032" and a url.
        try (FileWriter out = new FileWriter(doc)) {
            out.write("{\"versionCode\":" + versionCode + ",\"updateMessage\":\"v" + versionCode + "\",\"url\":\"https://example.com/a.apk\"}");
        }
    }
}
