/*
 * Shows the speaker settings screen and keeps it in step with the values held by ConfigManager.
 * Taps on the four sound-mode cards and drags on the volume and backlight bars each write one key
 * through ConfigManager.set and then send only that key with sendSettingToDev. updateUI redraws
 * every control from ConfigManager and runs once when the view is built. It also runs whenever
 * MSG_UPDATE_UI reaches the Handler registered with ConfigManager, which can post MSG_WIFI_SETTING
 * to open the Wi-Fi dialog as well.
 */
package com.jalvitra.controller.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.jalvitra.controller.R;
import com.jalvitra.controller.bt.BtManager;
import com.jalvitra.controller.util.ConfigManager;

import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends Fragment {
    /**
     * Message codes handled by mHandler; code that posts to the handler from ConfigManager must
     * use these values.
     */
    public static final int MSG_UPDATE_UI = 1;
    public static final int MSG_WIFI_SETTING = 2;
    /**
     * Each dialog is created once with the fragment and reused by every click and by
     * MSG_WIFI_SETTING.
     */
    WifiSettingDialog mWifiSettingDialog = new WifiSettingDialog();
    PrivacyDialog mPrivacyDialog = new PrivacyDialog();
    /**
     * These three lists are parallel: position i in each belongs to the same card, and i is also
     * the stored soundMode value.
     */
    List<CardView> mSoundMode;
    List<ImageView> mSoundModeImage;
    List<TextView> mSoundModeText;
    SeekBar volBar;
    SeekBar lightBar;
    TextView mWifiTextView;
    TextView mPrivacyTextView;
    TextView mVersionTextView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);


        // The card order here fixes the soundMode numbers: standard 0, music 1, movie 2, sport 3;
        // the image and text lists below must keep the same order.
        mSoundMode = Arrays.asList(
                (CardView) view.findViewById(R.id.card_standard),
                (CardView) view.findViewById(R.id.card_music),
                (CardView) view.findViewById(R.id.card_movie),
                (CardView) view.findViewById(R.id.card_sport)
        );
        mSoundModeImage = Arrays.asList(
                (ImageView) view.findViewById(R.id.pic_sound_mode_standard),
                (ImageView) view.findViewById(R.id.pic_sound_mode_music),
                (ImageView) view.findViewById(R.id.pic_sound_mode_movie),
                (ImageView) view.findViewById(R.id.pic_sound_mode_sport)
        );
        mSoundModeText = Arrays.asList(
                (TextView) view.findViewById(R.id.txt_sound_mode_standard),
                (TextView) view.findViewById(R.id.txt_sound_mode_music),
                (TextView) view.findViewById(R.id.txt_sound_mode_movie),
                (TextView) view.findViewById(R.id.txt_sound_mode_sport)
        );

        for (int i = 0; i < mSoundMode.size(); i++) {
            // A per-iteration copy so the anonymous listener captures a fixed value; tapping the
            // third card always stores 2.
            int index = i;
            mSoundMode.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After the toast, execution still goes on to store and send the value.
                    if (!BtManager.getInstance().isDevConnected()) {
                        Toast.makeText(getActivity(), "请先连接音箱", Toast.LENGTH_SHORT).show();
                    }
                    ConfigManager.getInstance().set("soundMode", index);
                    ConfigManager.getInstance().sendSettingToDev(Arrays.asList("soundMode"));
                    // Redraws at once so the tapped card is highlighted without waiting for a
                    // message from ConfigManager.
                    updateUI();
                }
            });
        }

        volBar = view.findViewById(R.id.vol_seekBar);
        // Progress runs from 0 to 10, so volume values stored through this bar are in that range.
        volBar.setMax(10);
        volBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // updateUI calls setProgress, which also triggers this callback with fromUser
                // false; the check keeps those redraws from being sent back to the device.
                if (fromUser) {
                    if (!BtManager.getInstance().isDevConnected()) {
                        Toast.makeText(getActivity(), "请先连接音箱", Toast.LENGTH_SHORT).show();
                    }
                    ConfigManager.getInstance().set("volume", progress);
                    ConfigManager.getInstance().sendSettingToDev(Arrays.asList("volume"));
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        lightBar = view.findViewById(R.id.light_seekBar);
        // Same 0 to 10 range as the volume bar, stored under backLight.
        lightBar.setMax(10);
        lightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (!BtManager.getInstance().isDevConnected()) {
                        Toast.makeText(getActivity(), "请先连接音箱", Toast.LENGTH_SHORT).show();
                    }
                    ConfigManager.getInstance().set("backLight", progress);
                    ConfigManager.getInstance().sendSettingToDev(Arrays.asList("backLight"));
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mWifiTextView = view.findViewById(R.id.txt_wifi);
        mWifiTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWifiSettingDialog.show(getActivity().getSupportFragmentManager(), "WifiSetting");
            }
        });
        mPrivacyTextView = view.findViewById(R.id.txt_privacy);
        mPrivacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPrivacyDialog.show(getActivity().getSupportFragmentManager(), "Privacy");
            }
        });
        mVersionTextView = view.findViewById(R.id.txt_version);
        // Concatenates the version label, "v" and the integer version code, for example label plus
        // "v12" for code 12, or "v0" if the lookup failed.
        mVersionTextView.setText(getResources().getText(R.string.version) + "v" + getVersionCode(getActivity()));

        // Registers the handler so ConfigManager can post MSG_UPDATE_UI or MSG_WIFI_SETTING to
        // this screen.
        ConfigManager.getInstance().setSettingsUiHandler(mHandler);
        updateUI();
        return view;
    }

    // 获取当前的版本号
    private static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private void updateUI() {
        //音量
        int dVal = ConfigManager.getInstance().getInt("volume");
        // A stored value of -100 leaves the bar at its current position instead of moving it.
        if (dVal != -100) volBar.setProgress(dVal);
        //背光
        dVal = ConfigManager.getInstance().getInt("backLight");
        if (dVal != -100) lightBar.setProgress(dVal);

        //声音模式
        int sndmode = ConfigManager.getInstance().getInt("soundMode");
        // Exactly the card whose index equals soundMode is activated and coloured; for example
        // soundMode 2 lights the movie card and greys the other three, and a value outside 0 to 3
        // greys all four.
        for (int i = 0; i < mSoundMode.size(); i++) {
            if (i == sndmode) {
                mSoundModeImage.get(i).setActivated(true);
                mSoundModeText.get(i).setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                mSoundModeImage.get(i).setActivated(false);
                mSoundModeText.get(i).setTextColor(getResources().getColor(R.color.colorGray));
            }
        }

        String sVal = ConfigManager.getInstance().getString("wifiSsid");
        int wifiState = ConfigManager.getInstance().getInt("wifiState");
        // A null or empty SSID shows the no-setting text; otherwise the SSID is shown with a
        // connected or disconnected suffix, or alone for any other wifiState.
        if (sVal != null && !sVal.equals("")) {
            if (wifiState == ConfigManager.WIFI_STATE_DISCONNECTED) {
                mWifiTextView.setText(sVal + getResources().getString(R.string.wifi_disconnected));
            } else if (wifiState == ConfigManager.WIFI_STATE_CONNECTED) {
                mWifiTextView.setText(sVal + getResources().getString(R.string.wifi_connected));
            } else {
                mWifiTextView.setText(sVal);
            }
        } else {
            mWifiTextView.setText(R.string.wifi_no_setting);
        }
    }


    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * handleMessage runs there and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_UI:
                    updateUI();
                    break;
                case MSG_WIFI_SETTING:
                    // Opens the same Wi-Fi dialog as tapping the Wi-Fi row.
                    mWifiSettingDialog.show(getActivity().getSupportFragmentManager(), "WifiSetting");
                    break;
            }
        }
    };

}
