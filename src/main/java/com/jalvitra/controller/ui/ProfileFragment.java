/*
 * Shows the theme settings screen as eight horizontal pickers, one per setting key, each backed by
 * a PicSelectAdaptor obtained from ConfigManager. The fragment registers its Handler with
 * ConfigManager so other code can ask it, by message, to refresh the highlights or to open the
 * picture picker for a custom wallpaper. updateUI reads the current values from ConfigManager and
 * moves each adapter's highlight to the matching row.
 */
package com.jalvitra.controller.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvitra.controller.MainActivity;
import com.jalvitra.controller.R;
import com.jalvitra.controller.util.ConfigManager;
import com.wildma.pictureselector.PictureSelector;

import java.util.Arrays;
import java.util.List;

public class ProfileFragment extends Fragment {
    /**
     * These are the message codes handleMessage switches on; senders put them in msg.what.
     */
    public static final int MSG_UPDATE_UI=1;
    public static final int MSG_PICK_IDLE_WALLPAPER=2;
    public static final int MSG_PICK_MUSIC_WALLPAPER=3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // The handler is registered before the adapters are attached; from here on, messages sent
        // to it reach this fragment.
        ConfigManager.getInstance().setProfileUiHandler(mHandler);

        RecyclerView rvIdleWallpaper = view.findViewById(R.id.rv_idle_wallpaper);
        rvIdleWallpaper.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Adapters are fetched with the same key strings that updateUI uses, so changing a key's
        // selection there redraws the list shown here.
        rvIdleWallpaper.setAdapter(ConfigManager.getInstance().getPicSelectAdaptor("idleWallpaper"));

        RecyclerView rvIdleClockMode = view.findViewById(R.id.rv_idle_clock_mode);
        rvIdleClockMode.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvIdleClockMode.setAdapter(ConfigManager.getInstance().getPicSelectAdaptor("idleClockMode"));

        RecyclerView rvIdleClockColor = view.findViewById(R.id.rv_idle_clock_color);
        rvIdleClockColor.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvIdleClockColor.setAdapter(ConfigManager.getInstance().getPicSelectAdaptor("idleClockColor"));

        RecyclerView rvMusicWallpaper = view.findViewById(R.id.rv_music_wallpaper);
        rvMusicWallpaper.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvMusicWallpaper.setAdapter(ConfigManager.getInstance().getPicSelectAdaptor("musicWallpaper"));

        RecyclerView rvMusicLyricMode = view.findViewById(R.id.rv_music_lyric_mode);
        rvMusicLyricMode.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvMusicLyricMode.setAdapter(ConfigManager.getInstance().getPicSelectAdaptor("musicLyricMode"));

        RecyclerView rvMusicLyricColor = view.findViewById(R.id.rv_music_lyric_color);
        rvMusicLyricColor.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvMusicLyricColor.setAdapter(ConfigManager.getInstance().getPicSelectAdaptor("musicLyricColor"));

        RecyclerView rvMusicLyricFont = view.findViewById(R.id.rv_music_lyric_font);
        rvMusicLyricFont.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvMusicLyricFont.setAdapter(ConfigManager.getInstance().getPicSelectAdaptor("musicLyricFont"));

        RecyclerView rvMusicAnimMode = view.findViewById(R.id.rv_music_anim_mode);
        rvMusicAnimMode.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvMusicAnimMode.setAdapter(ConfigManager.getInstance().getPicSelectAdaptor("musicAnimMode"));

        // Runs once after all eight adapters are attached, so the first frame already shows the
        // stored selections.
        updateUI();
        return view;
    }

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that constructed the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_UI:
                    updateUI();
                    break;
                case MSG_PICK_IDLE_WALLPAPER:
                    // The request codes separate idle from music wallpaper results in MainActivity.
                    // Cropping is on, with a 1920×1080 output at 16:9, the same ratio as the
                    // output size.
                    PictureSelector.create(getActivity(), MainActivity.CODE_SELECT_IDLE_WALLPAPER)
                            .selectPicture(true,1920,1080,16,9);
                    break;
                case MSG_PICK_MUSIC_WALLPAPER:
                    // Uses the same crop settings as the idle wallpaper, with its own request code.
                    PictureSelector.create(getActivity(), MainActivity.CODE_SELECT_MUSIC_WALLPAPER)
                            .selectPicture(true,1920,1080,16,9);
                    break;
            }
        }
    };

    /**
     * Integer settings are checked against -100 first. For example, getInt("idleClockMode")
     * returning 1 selects the row whose value string parses to 1, while -100 leaves that picker's
     * highlight and drawing as they were.
     */
    private void updateUI() {
        List<String> intKeyList = Arrays.asList("idleWallpaper","idleClockMode",
                "musicWallpaper","musicLyricMode","musicLyricFont","musicAnimMode");
        for (String key : intKeyList) {
            int value = ConfigManager.getInstance().getInt(key);
            //-100表示该项不可用
            if (value != -100) {
                ConfigManager.getInstance().getPicSelectAdaptor(key).setSelectPositionByValue(value);
                ConfigManager.getInstance().getPicSelectAdaptor(key).notifyDataSetChanged();
            }
        }

        // The two color settings are strings and have no -100 check; a value that matches no row
        // keeps the previous highlight, but the list is still redrawn.
        List<String> stringKeyList = Arrays.asList("idleClockColor","musicLyricColor");
        for (String key : stringKeyList) {
            String value = ConfigManager.getInstance().getString(key);
            ConfigManager.getInstance().getPicSelectAdaptor(key).setSelectPositionByValue(value);
            ConfigManager.getInstance().getPicSelectAdaptor(key).notifyDataSetChanged();
        }
    }
}
