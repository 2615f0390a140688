package com.jalvitra.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvitra.controller.bt.BtManager;
import com.jalvitra.controller.ui.ProfileFragment;
import com.jalvitra.controller.util.ConfigManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Jobs 4 (find and connect), 5 (box settings shown), 6 (sound mode, volume, backlight), 7 (Wi-Fi). */
public class BoxJobTest extends AppTestBase {

    @Test
    public void deviceButtonScansListsEachDeviceOnceAndConnects() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Button button = activity.findViewById(R.id.button_device);
        BluetoothDevice box = box();

        button.performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        found(activity, box);
        found(activity, box);
        assertEquals(1, deviceList(activity).getAdapter().getItemCount());
        waitFor(() -> deviceList(activity).getChildCount() == 1);
        View stale = deviceList(activity).getChildAt(0);
        dialogView(activity, "BTList").findViewById(R.id.id_diag_refresh).performClick();
        assertEquals(0, deviceList(activity).getAdapter().getItemCount());
        // A tap on the old row before the cleared list is laid out connects nothing.
        stale.performClick();
        assertEquals(activity.getString(R.string.device_not_connected), button.getText());
        dialogView(activity, "BTList").findViewById(R.id.id_diag_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("BTList"));

        button.performClick();
        found(activity, box);
        waitFor(() -> deviceList(activity).getChildCount() == 1);
        assertEquals("Box", ((TextView) deviceList(activity).getChildAt(0).findViewById(R.id.bt_dev_name)).getText());
        BluetoothSocket socket = box.createRfcommSocketToServiceRecord(SPP);
        shadowOf(socket).blockConnect();
        deviceList(activity).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.device_connecting), button.getText());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("BTList"));

        shadowOf(socket).unblockConnect();
        waitFor(() -> button.getText().toString().equals("Box"));
        assertEquals("{\"settingsRequest\":1}", readLine(socket));
        button.setText("");
        controller.pause().resume();
        assertEquals("Box", button.getText());

        shadowOf(socket).getInputStreamFeeder().close();
        waitFor(() -> button.getText().toString().equals(activity.getString(R.string.device_not_connected)));
        assertFalse(BtManager.getInstance().isDevConnected());
    }

    @Test
    public void failedConnectShowsNotConnected() throws Exception {
        MainActivity activity = startMain();
        BluetoothDevice box = box();
        // A closed socket fails to connect.
        box.createRfcommSocketToServiceRecord(SPP).close();
        activity.findViewById(R.id.button_device).performClick();
        found(activity, box);
        waitFor(() -> deviceList(activity).getChildCount() == 1);
        deviceList(activity).getChildAt(0).performClick();
        Button button = activity.findViewById(R.id.button_device);
        waitFor(() -> button.getText().toString().equals(activity.getString(R.string.device_not_connected)));
        assertFalse(BtManager.getInstance().isDevConnected());
    }

    @Test
    public void boxSettingsShowOnTheSettingsPage() throws Exception {
        MainActivity activity = startMain();
        BluetoothSocket socket = connectBox(activity);
        SeekBar volume = activity.findViewById(R.id.vol_seekBar);
        TextView wifi = activity.findViewById(R.id.txt_wifi);
        // The theme pickers' page, which the pager does not show, follows the box too.
        activity.getSupportFragmentManager().beginTransaction().add(new ProfileFragment(), "Profile").commitNow();

        feed(socket, "{\"volume\":7,\"backLight\":3,\"soundMode\":2,\"wifiSsid\":\"home\",\"wifiState\":1,\"musicLyricFont\":1}");
        waitFor(() -> volume.getProgress() == 7);
        assertEquals(1, ConfigManager.getInstance().getPicSelectAdaptor("musicLyricFont").getSelectPosition());
        assertEquals(3, ((SeekBar) activity.findViewById(R.id.light_seekBar)).getProgress());
        assertTrue(activity.findViewById(R.id.pic_sound_mode_movie).isActivated());
        assertFalse(activity.findViewById(R.id.pic_sound_mode_standard).isActivated());
        assertEquals(activity.getColor(R.color.colorPrimary),
                ((TextView) activity.findViewById(R.id.txt_sound_mode_movie)).getCurrentTextColor());
        assertEquals("home" + activity.getString(R.string.wifi_connected), wifi.getText().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("WifiSetting"));

        feed(socket, "{\"wifiState\":2}");
        waitFor(() -> dialogView(activity, "WifiSetting") != null);
        assertEquals("home" + activity.getString(R.string.wifi_disconnected), wifi.getText().toString());
    }

    @Test
    public void soundModeVolumeAndBacklightAreStoredAndSent() throws Exception {
        MainActivity activity = startMain();
        activity.findViewById(R.id.card_movie).performClick();
        assertEquals("请先连接音箱", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ConfigManager.getInstance().getInt("soundMode"));
        assertTrue(activity.findViewById(R.id.pic_sound_mode_movie).isActivated());

        BluetoothSocket socket = connectBox(activity);
        activity.findViewById(R.id.card_music).performClick();
        assertEquals("{\"soundMode\":1}", readLine(socket));
        drag(activity.findViewById(R.id.vol_seekBar), 5);
        assertEquals("{\"volume\":5}", readLine(socket));
        drag(activity.findViewById(R.id.light_seekBar), 4);
        assertEquals("{\"backLight\":4}", readLine(socket));
    }

    @Test
    public void wifiDialogIsPrefilledAndOnlyOkSends() throws Exception {
        MainActivity activity = startMain();
        BluetoothSocket socket = connectBox(activity);
        feed(socket, "{\"wifiSsid\":\"home\",\"wifiPass\":\"pw\",\"wifiState\":1}");
        waitFor(() -> "home".equals(ConfigManager.getInstance().getString("wifiSsid")));

        activity.findViewById(R.id.txt_wifi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = dialogView(activity, "WifiSetting");
        assertEquals("home", ((EditText) dialog.findViewById(R.id.wifi_ssid_edit)).getText().toString());
        assertEquals("pw", ((EditText) dialog.findViewById(R.id.wifi_pass_edit)).getText().toString());
        dialog.findViewById(R.id.id_wifi_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.txt_wifi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = dialogView(activity, "WifiSetting");
        ((EditText) dialog.findViewById(R.id.wifi_ssid_edit)).setText("office");
        ((EditText) dialog.findViewById(R.id.wifi_pass_edit)).setText("secret");
        dialog.findViewById(R.id.id_wifi_ok).performClick();
        // Nothing came from Cancel: the next line is OK's.
        assertEquals("{\"wifiSsid\":\"office\",\"wifiPass\":\"secret\"}", readLine(socket));
    }

    @Test
    public void linesSplitAcrossReadsAreParsedWhole() throws Exception {
        MainActivity activity = startMain();
        BluetoothSocket socket = connectBox(activity);
        OutputStream in = shadowOf(socket).getInputStreamFeeder();
        byte[] bytes = "{\"volume\":4,\"wifiSsid\":\"家\"}\n{\"backLight\":9}\n".getBytes(StandardCharsets.UTF_8);
        in.write(bytes, 0, 25);
        in.flush();
        Thread.sleep(100);
        in.write(bytes, 25, bytes.length - 25);
        in.flush();
        waitFor(() -> ConfigManager.getInstance().getInt("backLight") == 9);
        assertEquals(4, ConfigManager.getInstance().getInt("volume"));
        assertEquals("家", ConfigManager.getInstance().getString("wifiSsid"));
    }

    private static void drag(SeekBar bar, int progress) {
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }
}
