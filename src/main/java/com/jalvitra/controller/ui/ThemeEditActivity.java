/*
 * Edits one theme, either a new one or one passed in as JSON, and saves it into the custom theme
 * list. Eight horizontal pickers, one per theme field, get their adaptors from ConfigManager by a
 * type key, and all share one listener that writes the picked value into mTheme. Picking the value
 * -1 for a wallpaper opens an external picture selector, and onActivityResult moves the chosen
 * file into app storage and records its path on the theme. Nothing is stored until Save, which
 * checks one forbidden combination and then loads, updates and saves the custom list before
 * refreshing the shared theme adaptor.
 */
package com.jalvitra.controller.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvitra.controller.R;
import com.jalvitra.controller.model.ThemeBean;
import com.jalvitra.controller.util.ConfigManager;
import com.jalvitra.controller.util.Utils;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelector;

public class ThemeEditActivity extends AppCompatActivity {
    /**
     * Request codes for the picture selector; onActivityResult tells the two wallpaper slots apart
     * by them.
     */
    private static final int EDIT_SELECT_IDLE_WALLPAPER = 20;
    private static final int EDIT_SELECT_MUSIC_WALLPAPER = 21;
    /**
     * Public message codes that are not read anywhere in this class.
     */
    public static final int MSG_UPDATE_UI = 1;
    public static final int MSG_PICK_IDLE_WALLPAPER  = 2;
    public static final int MSG_PICK_MUSIC_WALLPAPER = 3;

    private TextView mTitle;
    private Button mSaveButton;
    /**
     * The working copy that every picker and the name dialog edit; it is written to ConfigManager
     * only on Save.
     */
    private ThemeBean mTheme;

    private ThemeNameEditDialog mThemeNameEditDialog = new ThemeNameEditDialog();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_theme_edit);
        //get the input theme, if none is given, create a new one
        String str = getIntent().getStringExtra("theme");
        // A null or empty extra means a new theme; it takes a fresh id from ConfigManager and
        // default values for all fields except the lyric font.
        if (str == null || str.equals("")) {
            mTheme = new ThemeBean();
            mTheme.setId(ConfigManager.getInstance().getNewThemeId());
            mTheme.setName(getResources().getText(R.string.no_name).toString());
            mTheme.setIdleClockColor("000000");
            mTheme.setIdleClockMode(1);
            mTheme.setIdleWallpaper(ConfigManager.WALL_PAPER_WHITE);
            mTheme.setMusicWallpaper(ConfigManager.WALL_PAPER_WHITE);
            mTheme.setMusicLyricColor("000000");
            mTheme.setMusicLyricMode(ConfigManager.LYRIC_MODE_FIX1);
            mTheme.setMusicAnimMode(1);
        } else { //make a deep copy of the input theme as the active theme
            mTheme = ThemeBean.createThemeFromJsonString(str);
        }



        //return without changes
        Button exit = findViewById(R.id.button_theme_edit_back);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without saving drops every edit, because mTheme has not been handed to
                // ConfigManager yet.
                finish();
            }
        });

        //title/name adjustment
        mTitle = findViewById(R.id.tv_theme_title);
        mTitle.setText(mTheme.getName());
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set again on each tap, so the confirmed name always goes to this
                // activity's mTheme and title.
                mThemeNameEditDialog.setListener(new ThemeNameEditDialog.OnNameConfirmedListener() {
                    @Override
                    public void onNameConfirmed(String name) {
                        mTheme.setName(name);
                        mTitle.setText(name);
                    }
                });
                // The current name is passed as the fragment tag; ThemeNameEditDialog reads its
                // tag to prefill the text field.
                mThemeNameEditDialog.show(getSupportFragmentManager(), mTheme.getName());
            }
        });


        //save or apply
        mSaveButton = findViewById(R.id.btn_theme_save);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects a theme that uses lyric mode FIX4 together with a music wallpaper at or
                // above WALL_PAPER_FIX_VID1, shows a toast and keeps the activity open without
                // saving.
                if (mTheme.getMusicLyricMode() == ConfigManager.LYRIC_MODE_FIX4
                        && mTheme.getMusicWallpaper() >= ConfigManager.WALL_PAPER_FIX_VID1) {
                    Toast.makeText(ThemeEditActivity.this, "使用霓虹灯歌词样式时, 播放器壁纸不能为动态壁纸.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Loads the custom list, merges mTheme into it with updateTheme and writes it
                // back, in that order.
                ConfigManager.getInstance().loadThemeListCustom();
                ConfigManager.getInstance().updateTheme(mTheme);
                ConfigManager.getInstance().saveThemeListCustom();
                finish();
                // Refreshes the adaptor that ThemeFragment's grid also uses, so the saved theme
                // shows in the list.
                ConfigManager.getInstance().getThemeAdaptor().updateThemeList();
            }
        });

        // The type string picks the theme field; numeric fields are parsed with Integer.parseInt,
        // which throws on non-numeric text, and the two colour fields are stored as given. Unknown
        // types are ignored.
        PicSelectAdaptor.Listener listener = new PicSelectAdaptor.Listener() {
            @Override
            public void onItemClick(String type, String itemValue) {
                if (type == null) return;
                if (type.equals("idleWallpaper")) {
                    // The wallpaper value is set to -1 before the picker opens, and the chosen
                    // file's path is stored later in onActivityResult.
                    mTheme.setIdleWallpaper(Integer.parseInt(itemValue));
                    if (itemValue.equals("-1")) {
                        // Opens the selector with cropping on, a 1920 by 1080 output and a 16:9
                        // ratio; the result returns under EDIT_SELECT_IDLE_WALLPAPER.
                        PictureSelector.create(ThemeEditActivity.this, EDIT_SELECT_IDLE_WALLPAPER)
                                .selectPicture(true, 1920, 1080, 16, 9);
                    }
                } else if (type.equals("idleClockMode")) {
                    mTheme.setIdleClockMode(Integer.parseInt(itemValue));
                } else if (type.equals("idleClockColor")) {
                    mTheme.setIdleClockColor(itemValue);
                } else if (type.equals("musicWallpaper")) {
                   mTheme.setMusicWallpaper(Integer.parseInt(itemValue));
                    if (itemValue.equals("-1")) {
                        PictureSelector.create(ThemeEditActivity.this, EDIT_SELECT_MUSIC_WALLPAPER)
                                .selectPicture(true, 1920, 1080, 16, 9);
                    }
                } else if (type.equals("musicAnimMode")) {
                    mTheme.setMusicAnimMode(Integer.parseInt(itemValue));
                } else if (type.equals("musicLyricMode")) {
                    mTheme.setMusicLyricMode(Integer.parseInt(itemValue));
                } else if (type.equals("musicLyricFont")) {
                    mTheme.setMusicLyricFont(Integer.parseInt(itemValue));
                } else if (type.equals("musicLyricColor")) {
                    mTheme.setMusicLyricColor(itemValue);
                }
            }
        };

        RecyclerView rvIdleWallpaper = findViewById(R.id.rv_idle_wallpaper_edit);
        rvIdleWallpaper.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Each picker repeats the same steps: horizontal layout, an adaptor from ConfigManager by
        // type key, preselection of the theme's current value, then the shared listener. The key
        // must match a branch in the listener or picks are ignored.
        PicSelectAdaptor idleWallpaperAdaptor = ConfigManager.getInstance().getPicSelectAdaptor("idleWallpaper");
        rvIdleWallpaper.setAdapter(idleWallpaperAdaptor);
        idleWallpaperAdaptor.setSelectPositionByValue(mTheme.getIdleWallpaper());
        idleWallpaperAdaptor.setListener(listener);

        RecyclerView rvIdleClockMode = findViewById(R.id.rv_idle_clock_mode_edit);
        rvIdleClockMode.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        PicSelectAdaptor idleClockModeAdaptor = ConfigManager.getInstance().getPicSelectAdaptor("idleClockMode");
        rvIdleClockMode.setAdapter(idleClockModeAdaptor);
        idleClockModeAdaptor.setSelectPositionByValue(mTheme.getIdleClockMode());
        idleClockModeAdaptor.setListener(listener);

        RecyclerView rvIdleClockColor = findViewById(R.id.rv_idle_clock_color_edit);
        rvIdleClockColor.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        PicSelectAdaptor idleClockColorAdaptor = ConfigManager.getInstance().getPicSelectAdaptor("idleClockColor");
        rvIdleClockColor.setAdapter(idleClockColorAdaptor);
        idleClockColorAdaptor.setSelectPositionByValue(mTheme.getIdleClockColor());
        idleClockColorAdaptor.setListener(listener);

        RecyclerView rvMusicWallpaper = findViewById(R.id.rv_music_wallpaper_edit);
        rvMusicWallpaper.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        PicSelectAdaptor musicWallpaperAdaptor = ConfigManager.getInstance().getPicSelectAdaptor("musicWallpaper");
        rvMusicWallpaper.setAdapter(musicWallpaperAdaptor);
        musicWallpaperAdaptor.setSelectPositionByValue(mTheme.getMusicWallpaper());
        musicWallpaperAdaptor.setListener(listener);

        RecyclerView rvMusicLyricMode = findViewById(R.id.rv_music_lyric_mode_edit);
        rvMusicLyricMode.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        PicSelectAdaptor musicLyricModeAdaptor = ConfigManager.getInstance().getPicSelectAdaptor("musicLyricMode");
        rvMusicLyricMode.setAdapter(musicLyricModeAdaptor);
        musicLyricModeAdaptor.setSelectPositionByValue(mTheme.getMusicLyricMode());
        musicLyricModeAdaptor.setListener(listener);

        RecyclerView rvMusicLyricColor = findViewById(R.id.rv_music_lyric_color_edit);
        rvMusicLyricColor.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        PicSelectAdaptor musicLyricColorAdaptor = ConfigManager.getInstance().getPicSelectAdaptor("musicLyricColor");
        rvMusicLyricColor.setAdapter(musicLyricColorAdaptor);
        musicLyricColorAdaptor.setSelectPositionByValue(mTheme.getMusicLyricColor());
        musicLyricColorAdaptor.setListener(listener);

        RecyclerView rvMusicLyricFont = findViewById(R.id.rv_music_lyric_font_edit);
        rvMusicLyricFont.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        PicSelectAdaptor musicLyricFontAdaptor = ConfigManager.getInstance().getPicSelectAdaptor("musicLyricFont");
        rvMusicLyricFont.setAdapter(musicLyricFontAdaptor);
        musicLyricFontAdaptor.setSelectPositionByValue(mTheme.getMusicLyricFont());
        musicLyricFontAdaptor.setListener(listener);

        RecyclerView rvMusicAnimMode = findViewById(R.id.rv_music_anim_mode_edit);
        rvMusicAnimMode.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        PicSelectAdaptor musicAnimModeAdaptor = ConfigManager.getInstance().getPicSelectAdaptor("musicAnimMode");
        rvMusicAnimMode.setAdapter(musicAnimModeAdaptor);
        musicAnimModeAdaptor.setSelectPositionByValue(mTheme.getMusicAnimMode());
        musicAnimModeAdaptor.setListener(listener);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, as when no picture comes back, leaves the theme unchanged.
        if (requestCode == EDIT_SELECT_IDLE_WALLPAPER) {
            if (data != null) {
                PictureBean pictureBean = data.getParcelableExtra("picture_result");
                String path;
                // On Android 11 (API 30, R) and later, a content Uri is turned into a file path;
                // without a Uri, or on older versions, the bean's own path is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // R 以上转化真实路径
                    Uri uri = pictureBean.getUri();
                    if (uri != null) {
                        path = Utils.getFilePathFromContentUri(uri, getContentResolver());
                    } else {
                        path = pictureBean.getPath();
                    }
                } else {
                    path = pictureBean.getPath();
                }
                String ext = Utils.getExtensionName(path);
                // The file is moved into the app's external Pictures folder and named by theme id,
                // so a pick for theme 7 from photo.jpg becomes wallpaper_idle_p_7.jpg there, and a
                // later pick with the same extension for the same theme reuses that name.
                String dstPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "//" +
                        "wallpaper_idle_p_" + mTheme.getId() + "." + ext;
                Utils.renameFile(path, dstPath);
                mTheme.setIdleWallpaperPath(dstPath);
            }
        } else if (requestCode == EDIT_SELECT_MUSIC_WALLPAPER) {
            if (data != null) {
                PictureBean pictureBean = data.getParcelableExtra("picture_result");
                String path;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // R 以上转化真实路径
                    Uri uri = pictureBean.getUri();
                    if (uri != null) {
                        path = Utils.getFilePathFromContentUri(uri, getContentResolver());
                    } else {
                        path = pictureBean.getPath();
                    }
                } else {
                    path = pictureBean.getPath();
                }

                String ext = Utils.getExtensionName(path);
                // Same steps as the idle wallpaper, with the file named wallpaper_music_p_ plus
                // the theme id.
                String dstPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "//" +
                        "wallpaper_music_p_" + mTheme.getId() + "." + ext;
                Utils.renameFile(path, dstPath);
                mTheme.setMusicWallpaperPath(dstPath);
            }
        }
    }
}
