/*
 * Hosts the app's single screen for a Bluetooth-connected device. onCreate finishes at once
 * without a Bluetooth adapter. Otherwise it requests permissions, initialises the ConfigManager
 * and BtManager singletons, and hands BtManager a handler whose messages keep the device button's
 * label current. Tapping that button starts a scan and opens the device list. Two tabs hold the
 * theme and settings fragments. onActivityResult takes chosen wallpaper images, copies them into
 * app storage and pushes the file and the matching setting to the device through BtManager and
 * ConfigManager.
 */
package com.jalvitra.controller;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.loveplusplus.update.UpdateChecker;
import com.jalvitra.controller.bt.BtManager;
import com.jalvitra.controller.ui.DeviceListDialog;
import com.jalvitra.controller.ui.PrivacyDialog;
import com.jalvitra.controller.ui.SettingsFragment;
import com.jalvitra.controller.ui.ThemeFragment;
import com.jalvitra.controller.ui.WifiSettingDialog;
import com.jalvitra.controller.util.ConfigManager;
import com.jalvitra.controller.util.Utils;
import com.wildma.pictureselector.PictureBean;

import java.util.Arrays;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "TTF";

    /**
     * Public values for Message.what that mHandler switches on; any other value is ignored.
     */
    public static final int MSG_DEVICE_CONNCTING = 1;
    public static final int MSG_DEVICE_CONNCTED = 2;
    public static final int MSG_DEVICE_DISCONNCTED = 3;

    /**
     * Request codes onActivityResult compares against to tell an idle-screen pick from a
     * music-screen pick.
     */
    public static final int CODE_SELECT_IDLE_WALLPAPER = 10;
    public static final int CODE_SELECT_MUSIC_WALLPAPER = 11;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private Button mDeviceTitleButon;
    private PrivacyDialog mPrivacyDialog;

    private Context mContext;

    /**
     * Built once in onCreate and reused for every tap on the device button.
     */
    private DeviceListDialog mBtListDiag;
    private WifiSettingDialog  mWifiSettingDialog;
    /**
     * Built with the no-argument constructor on the thread creating the activity, so handleMessage
     * runs on the main looper and can update views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_DEVICE_CONNCTING:
                    mDeviceTitleButon.setText(R.string.device_connecting);

                    // mBtListDiag is assigned in onCreate, so this check only matters for a
                    // message arriving before then.
                    if (mBtListDiag != null) {
                        mBtListDiag.dismiss();
                    }

                    break;
                case MSG_DEVICE_CONNCTED:
                    // The connected message must carry the device name as a String in obj; any
                    // other type throws ClassCastException here.
                    String connectedDevName = (String) msg.obj;
                    mDeviceTitleButon.setText(connectedDevName);
                    break;
                case MSG_DEVICE_DISCONNCTED:
                    mDeviceTitleButon.setText(R.string.device_not_connected);
                    break;

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter the activity closes and returns before setContentView, so none of the
        // setup below runs.
        if (adapter == null) {
            finish();
            return;
        } else {
            if (!adapter.isEnabled()) {
                // enable() only starts turning the radio on and returns immediately; the adapter
                // may still be off when the code below runs.
                adapter.enable();
            }

        }

        // Runtime permission checks exist only from API 23; earlier versions grant these at
        // install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

            // One missing permission is enough to request the whole array once; the break stops a
            // second request.
            for (String perm : permission) {
                if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permission, 111);
                    break;
                }
            }
        }

        // Kept so the click listener can reach this activity's fragment manager.
        mContext = this;
        setContentView(R.layout.content_main);

        // ConfigManager is initialised before BtManager. The device dialog is built only after
        // BtManager is ready, because it takes its list adapter from BtManager.
        ConfigManager.getInstance().init(this);
        BtManager.getInstance().init(this);
        BtManager.getInstance().setUiHandler(mHandler);
        mBtListDiag = new DeviceListDialog(BtManager.getInstance().getBtDevAdapter());

        mDeviceTitleButon = findViewById(R.id.button_device);
        mDeviceTitleButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a fresh scan before the list is shown.
                BtManager.getInstance().scan();
                Log.d(TAG, "onClick startDiscovery");
                mBtListDiag.show(((MainActivity)mContext).getSupportFragmentManager(), "BTList");
            }
        });

        mTabLayout = findViewById(R.id.nav_tabs_view);
        mViewPager = findViewById(R.id.nav_host_fragment);
        initPager();

        // The privacy dialog appears on every launch while ConfigManager.getPrivacy returns false.
        if (!ConfigManager.getPrivacy(this)) {
            mPrivacyDialog = new PrivacyDialog();
            mPrivacyDialog.show(getSupportFragmentManager(), "Privacy");
        }

        UpdateChecker.checkForDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The label is rebuilt from BtManager's current state on each resume instead of relying
        // only on handler messages.
        if (BtManager.getInstance().isDevConnected()) {
            String btDev = BtManager.getInstance().getDevConnected();
            mDeviceTitleButon.setText(btDev);

        } else {
            mDeviceTitleButon.setText(R.string.device_not_connected);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The singleton stops reaching this activity's handler and views once it is gone.
        BtManager.getInstance().setUiHandler(null);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null intent, as from a cancelled pick, leaves everything unchanged. The picked image
        // is copied to a fixed name in the app's pictures directory that keeps only its extension,
        // so a new pick overwrites the previous one of the same type. The copy, once made, is sent
        // first, then the setting is stored as -1 and pushed to the device.
        if (requestCode == CODE_SELECT_IDLE_WALLPAPER) {
            if (data != null) {
                // The picker returns its result as a PictureBean under the "picture_result" extra.
                PictureBean mPictureBean = data.getParcelableExtra("picture_result");
                String filePathNow = mPictureBean.getPath();

                // From API 30, a bean that carries a content URI has its path replaced by a file
                // path resolved through the content resolver. Without a URI, the plain path is
                // kept.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//Android 11 适配

                    //根据path拿到PictureBean对象 判断uri是否不为空来判断是否运行在Android 11上
                    Uri uri = mPictureBean.getUri();
                    if (uri != null) {
                        //从Android 11的uri对象里根据contentResolver生成一个file临时文件
                        filePathNow = Utils.getFilePathFromContentUri(uri, getContentResolver());
                    }
                }

                String extName = Utils.getExtensionName(filePathNow);
                // The target sits in the app-specific external pictures directory. If the
                // extension comes back as "png", the file becomes wallpaper_idle_p.png there.
                String localFileName = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "//wallpaper_idle_p." + extName;
                if (Utils.copyfile(filePathNow, localFileName)) {
                    BtManager.getInstance().sendFile(localFileName);
                }

                // Passing a one-element list makes sendSettingToDev send only the idleWallpaper
                // key.
                ConfigManager.getInstance().set("idleWallpaper", ConfigManager.WALL_PAPER_CUSTOM_PIC);
                ConfigManager.getInstance().sendSettingToDev(Arrays.asList("idleWallpaper"));

            }
        } else if (requestCode == CODE_SELECT_MUSIC_WALLPAPER) {
            // Same steps as the idle branch, with its own file name and setting key.
            if (data != null) {
                PictureBean mPictureBean = data.getParcelableExtra("picture_result");
                String filePathNow = mPictureBean.getPath();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//Android 11 适配

                    //根据path拿到PictureBean对象 判断uri是否不为空来判断是否运行在Android 11上
                    Uri uri = mPictureBean.getUri();
                    if (uri != null) {
                        //从Android 11的uri对象里根据contentResolver生成一个file临时文件
                        filePathNow = Utils.getFilePathFromContentUri(uri, getContentResolver());
                    }
                }

                String extName = Utils.getExtensionName(filePathNow);
                // A separate base name keeps the music wallpaper from overwriting the idle one.
                String localFileName = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "//wallpaper_music_p." + extName;
                if (Utils.copyfile(filePathNow, localFileName)) {
                    BtManager.getInstance().sendFile(localFileName);
                }

                ConfigManager.getInstance().set("musicWallpaper", ConfigManager.WALL_PAPER_CUSTOM_PIC);
                ConfigManager.getInstance().sendSettingToDev(Arrays.asList("musicWallpaper"));
            }
        }
    }

    private void initPager() {
        // With this behaviour only the visible page reaches RESUMED; other pages stop at STARTED.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // The plain Fragment is a fallback for positions other than 0 and 1, which
                // getCount never produces.
                Fragment frg = new Fragment();

                switch (position) {
                    case 0:
                        frg = new ThemeFragment();
                        break;

                    case 1:
                        frg = new SettingsFragment();
                        break;

                }

                return frg;
            }

            @Override
            public int getCount() {
                // Must match the two tabs labelled at the end of initPager; a larger count would
                // make getTabAt return null there.
                return 2;
            }

        });


        // 为TabLayout和ViewPager建立关联
        mTabLayout.setupWithViewPager(mViewPager);

        // The labels are set after setupWithViewPager because that call rebuilds the tabs from the
        // adapter. This adapter supplies no page titles, so the tabs would otherwise have no text.
        mViewPager.setCurrentItem(0);

        mTabLayout.getTabAt(0).setText(R.string.menu_profile);
        mTabLayout.getTabAt(1).setText(R.string.menu_settings);

    }
}
