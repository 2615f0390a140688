package com.jalvitra.controller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.jalvitra.controller.model.ThemeBean;
import com.jalvitra.controller.ui.PicSelectAdaptor;
import com.jalvitra.controller.util.ConfigManager;
import com.jalvitra.controller.util.Utils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The rules and error paths under the jobs: box-version limits, theme ids, settings parsing, pickers, thumbs, files. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest extends AppTestBase {
    private static final String TAIL = "，请连接音箱wifi，升级音箱版本。";
    private static final String IDLE = "不支持的待机壁纸" + TAIL, MUSIC = "不支持的音乐播放壁纸" + TAIL,
            LYRIC = "不支持的歌词模式" + TAIL, ANIM = "不支持的背景动画" + TAIL;

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private ConfigManager cm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().clear().commit();
        cm = ConfigManager.getInstance();
        cm.init(app);
    }

    private static ThemeBean theme(int id, String name, int idle, int music, int lyric, int anim) {
        ThemeBean t = new ThemeBean();
        t.setId(id);
        t.setName(name);
        t.setIdleWallpaper(idle);
        t.setMusicWallpaper(music);
        t.setMusicLyricMode(lyric);
        t.setMusicAnimMode(anim);
        t.setIdleClockColor("000000");
        t.setMusicLyricColor("FFFFFF");
        return t;
    }

    private String check(int idle, int music, int lyric, int anim) {
        return cm.checkThemeMatchBoxVersion(theme(0, "t", idle, music, lyric, anim));
    }

    @Test
    public void boxVersionLimitsPickTheFirstFailingMessage() {
        // No box version known: lowest limits (pictures 0..10, videos 101..102, lyric 2, anim 1).
        assertEquals(IDLE, check(11, 11, 9, 9));
        assertEquals(IDLE, check(103, 0, 0, 0));
        assertEquals(MUSIC, check(0, 11, 9, 9));
        assertEquals(MUSIC, check(0, 103, 0, 0));
        assertEquals(LYRIC, check(10, 102, 3, 9));
        assertEquals(ANIM, check(101, 10, 2, 2));
        assertEquals("", check(10, 102, 2, 1));
        assertEquals("", check(-1, -1, 0, 0));
        assertEquals("", check(ConfigManager.WALL_PAPER_CUSTOM_VID, ConfigManager.WALL_PAPER_CUSTOM_VID, 0, 0));

        cm.set(ConfigManager.SETTINGS_BOX_APP_VERSION, 30);
        assertEquals(IDLE, check(11, 0, 0, 0));
        for (int w = 101; w <= 105; w++) {
            assertEquals("wallpaper " + w, "", check(w, w, 3, 1));
        }
        assertEquals(IDLE, check(106, 0, 0, 0));
        assertEquals(LYRIC, check(0, 0, 4, 0));

        cm.set(ConfigManager.SETTINGS_BOX_APP_VERSION, 32);
        assertEquals("", check(11, 11, 4, 1));
        assertEquals(ANIM, check(0, 0, 0, 2));

        cm.set(ConfigManager.SETTINGS_BOX_APP_VERSION, 37);
        assertEquals("", check(-1, 105, 4, 2));
    }

    @Test
    public void themeIdsFillGapsAndListFixedThenCustomByName() {
        cm.updateTheme(theme(100, "张", 0, 0, 0, 0));
        cm.updateTheme(theme(101, "阿", 0, 0, 0, 0));
        cm.updateTheme(theme(103, "北", 0, 0, 0, 0));
        assertEquals(102, cm.getNewThemeId());
        // Pinyin order a < bei < zhang; neither id order nor code-point order (北 < 张 < 阿).
        assertArrayEquals(new int[] {1, 2, 3, 101, 103, 100}, cm.getThemeIdList());
        assertEquals("暖红", cm.getTheme(2).getName());
        assertEquals("北", cm.getTheme(103).getName());
        assertNull(cm.getTheme(4));
    }

    @Test
    public void settingsFromBoxKeepReadKeysAndSignalWifi() {
        List<Integer> got = new ArrayList<>();
        cm.setSettingsUiHandler(new Handler(Looper.getMainLooper(), m -> got.add(m.what)));

        cm.parseSettingsFromBt("{\"volume\":5,\"backLight\":\"x\",\"soundMode\":2}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, cm.getInt(ConfigManager.SETTINGS_VOLUME));
        assertEquals(-100, cm.getInt(ConfigManager.SETTINGS_SOUNDMODE));
        assertTrue(got.isEmpty());

        cm.parseSettingsFromBt("{\"wifiState\":2}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(2, 1), got);
        assertEquals(2, cm.getInt(ConfigManager.SETTINGS_WIFI_STATE));

        got.clear();
        cm.parseSettingsFromBt("{\"wifiState\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1), got);
        assertEquals(1, cm.getInt(ConfigManager.SETTINGS_WIFI_STATE));
    }

    @Test
    public void pickerSelectsByValueAndKeepsSelectionOnNoMatch() {
        PicSelectAdaptor wall = cm.getPicSelectAdaptor(ConfigManager.SETTINGS_IDLE_WALLPAPER);
        wall.setSelectPositionByValue(101);
        assertEquals(5, wall.getSelectPosition());
        wall.setSelectPositionByValue(999);
        assertEquals(5, wall.getSelectPosition());

        PicSelectAdaptor color = cm.getPicSelectAdaptor(ConfigManager.SETTINGS_IDLE_CLOCK_COLOR);
        color.setSelectPositionByValue("000000");
        assertEquals(1, color.getSelectPosition());
        color.setSelectPositionByValue("ffffff");
        assertEquals(1, color.getSelectPosition());
    }

    @Test
    public void thumbsLayerWallpaperClockAnimAndLyric() throws Exception {
        Bitmap vid1 = BitmapFactory.decodeResource(app.getResources(), R.drawable.wallpaper_vid_1);
        ThemeBean t = theme(100, "t", 101, 1, 0, 0);
        Bitmap idle = t.getIdleThumb(app);
        assertEquals(vid1.getWidth(), idle.getWidth());
        assertEquals(vid1.getHeight(), idle.getHeight());
        assertTrue(vid1.sameAs(idle));

        // Single layers through the same 400x225 scaling, so only drawn layers make pixels differ.
        Bitmap none = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        t.setIdleClockMode(1);
        Bitmap withClock = t.getIdleThumb(app);
        assertEquals(400, withClock.getWidth());
        assertEquals(225, withClock.getHeight());
        assertFalse(Utils.combineBitmap(idle, none).sameAs(withClock));

        Bitmap plain = Utils.combineBitmap(t.getMusicThumb(app), none);
        t.setMusicAnimMode(2);
        Bitmap animOnly = t.getMusicThumb(app);
        t.setMusicLyricMode(1);
        Bitmap layered = t.getMusicThumb(app);
        assertEquals(400, layered.getWidth());
        assertEquals(225, layered.getHeight());
        assertFalse(plain.sameAs(layered));
        assertFalse("lyric drawn over the anim", animOnly.sameAs(layered));
        t.setMusicAnimMode(0);
        assertFalse("anim kept under the lyric", t.getMusicThumb(app).sameAs(layered));
    }

    @Test
    public void customWallpaperDecodesItsFile() throws Exception {
        File png = tmp.newFile("custom.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ThemeBean t = theme(100, "t", ConfigManager.WALL_PAPER_CUSTOM_PIC, 0, 0, 0);
        t.setIdleWallpaperPath(png.getPath());
        Bitmap custom = t.getIdleThumb(app);
        assertEquals(7, custom.getWidth());
        assertEquals(5, custom.getHeight());
    }

    @Test
    public void fileNamesAndCopy() throws Exception {
        assertEquals("gz", Utils.getExtensionName("a.tar.gz"));
        assertEquals("photo.", Utils.getExtensionName("photo."));
        assertEquals("cfg", Utils.getExtensionName(".cfg"));
        assertEquals("noext", Utils.getExtensionName("noext"));
        assertEquals("a.tar", Utils.getFileNameNoEx("a.tar.gz"));
        assertEquals("photo", Utils.getFileNameNoEx("photo."));
        assertEquals("", Utils.getFileNameNoEx(".cfg"));
        assertEquals("noext", Utils.getFileNameNoEx("noext"));

        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        File src = tmp.newFile("src.bin");
        Files.write(src.toPath(), data);
        File dst = new File(tmp.getRoot(), "new/dir/dst.bin");
        Utils.copyfile(src.getPath(), dst.getPath());
        assertArrayEquals(data, Files.readAllBytes(dst.toPath()));

        File none = new File(tmp.getRoot(), "none.bin");
        Utils.copyfile(new File(tmp.getRoot(), "missing.bin").getPath(), none.getPath());
        assertFalse(none.exists());

        // A move whose copy fails keeps its source.
        Utils.renameFile(src.getPath(), new File(tmp.newFile("blocker"), "dst.bin").getPath());
        assertTrue(src.exists());
    }
}
