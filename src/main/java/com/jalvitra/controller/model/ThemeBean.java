/*
 * Holds one theme's settings for the idle (clock) screen and the music (lyric) screen, converts
 * them to and from JSON with Gson, and renders preview thumbnails from them. getIdleThumb and
 * getMusicThumb each choose a background from one of several sources based on the wallpaper value.
 * They then stack mode-specific overlay images on it through Utils.combineBitmap, picking white or
 * black overlay art from the stored color string. Both methods read only this object's fields and
 * app resources, so a thumbnail reflects whatever setters or JSON last filled in. compareTo orders
 * themes by name with a Chinese-locale collator.
 */
package com.jalvitra.controller.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.jalvitra.controller.R;
import com.jalvitra.controller.util.ConfigManager;
import com.jalvitra.controller.util.Utils;

import java.text.Collator;
import java.util.Locale;

public class ThemeBean implements Comparable<ThemeBean> {
    private int idleWallpaper;     //桌面背景id
    private int idleClockMode;     //桌面时钟模式
    private String idleClockColor;  //桌面时钟颜色
    private String musicLyricColor; //歌词颜色
    private int musicWallpaper;    //歌词背景id
    private int musicLyricMode;    //歌词显示模式
    private int musicLyricFont;    //歌词字体
    private int musicAnimMode;     //歌词动画样式
    /**
     * A plain identifier carried through JSON; nothing in this class reads it except its accessors
     * and toString.
     */
    private int id;
    /**
     * The only field compareTo uses, so it must be non-null on both sides of a comparison, because
     * Collator.compare rejects null strings.
     */
    private String name;
    /**
     * Read only when idleWallpaper equals ConfigManager.WALL_PAPER_CUSTOM_PIC; every other
     * wallpaper value ignores it.
     */
    private String idleWallpaperPath;
    private String musicWallpaperPath;

    public int getIdleWallpaper() {
        return idleWallpaper;
    }

    public void setIdleWallpaper(int idleWallpaper) {
        this.idleWallpaper = idleWallpaper;
    }

    public int getIdleClockMode() {
        return idleClockMode;
    }

    public void setIdleClockMode(int idleClockMode) {
        this.idleClockMode = idleClockMode;
    }

    public String getIdleClockColor() {
        return idleClockColor;
    }

    public void setIdleClockColor(String idleClockColor) {
        this.idleClockColor = idleClockColor;
    }

    public String getMusicLyricColor() {
        return musicLyricColor;
    }

    public void setMusicLyricColor(String musicLyricColor) {
        this.musicLyricColor = musicLyricColor;
    }

    public int getMusicWallpaper() {
        return musicWallpaper;
    }

    public void setMusicWallpaper(int musicWallpaper) {
        this.musicWallpaper = musicWallpaper;
    }

    public int getMusicLyricMode() {
        return musicLyricMode;
    }

    public void setMusicLyricMode(int musicLyricMode) {
        this.musicLyricMode = musicLyricMode;
    }

    public int getMusicLyricFont() {
        return musicLyricFont;
    }

    public void setMusicLyricFont(int musicLyricFont) {
        this.musicLyricFont = musicLyricFont;
    }

    public int getMusicAnimMode() {
        return musicAnimMode;
    }

    public void setMusicAnimMode(int musicAnimMode) {
        this.musicAnimMode = musicAnimMode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdleWallpaperPath() {
        return idleWallpaperPath;
    }

    public void setIdleWallpaperPath(String idleWallpaperPath) {
        this.idleWallpaperPath = idleWallpaperPath;
    }

    public String getMusicWallpaperPath() {
        return musicWallpaperPath;
    }

    public void setMusicWallpaperPath(String musicWallpaperPath) {
        this.musicWallpaperPath = musicWallpaperPath;
    }

    @Override
    public String toString() {
        return "ThemeBean{" +
                "idleWallpaper=" + idleWallpaper +
                ", idleClockMode=" + idleClockMode +
                ", idleClockColor='" + idleClockColor + '\'' +
                ", musicLyricColor='" + musicLyricColor + '\'' +
                ", musicWallpaper=" + musicWallpaper +
                ", musicLyricMode=" + musicLyricMode +
                ", musicLyricFont=" + musicLyricFont +
                ", musicAnimMode=" + musicAnimMode +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", idleWallpaperPath='" + idleWallpaperPath + '\'' +
                ", musicWallpaperPath='" + musicWallpaperPath + '\'' +
                '}';
    }

    /**
     * Serializes every instance field, including both file paths, so the string can be turned back
     * into a theme by createThemeFromJsonString.
     */
    public String toJsonString() {
        return new Gson().toJson(this);
    }

    /**
     * Fields missing from the JSON keep their Java defaults, 0 for ints and null for strings.
     */
    public static ThemeBean createThemeFromJsonString(String jsonString) {
        return new Gson().fromJson(jsonString, ThemeBean.class);
    }

    /**
     * Builds the idle-screen preview from a background plus, for clock mode 1 only, a clock
     * overlay; every other clock mode returns the background alone. Images are decoded again on
     * each call, and nothing is cached.
     */
    public Bitmap getIdleThumb(Context context) {
        Bitmap bitmapWallpaper = null;
        Bitmap bitmapClock = null;
        Bitmap bitmapIdle = null;
        String idleClockColor = getIdleClockColor();
        int clockMode = getIdleClockMode();
        int wallPaper = getIdleWallpaper();

        //先画背景，根据壁纸类型不同，分为三种来源
        //1.官方预设背景，根据图片资源
        if (wallPaper == ConfigManager.WALL_PAPER_WHITE) {
            bitmapWallpaper = BitmapFactory.decodeResource(context.getResources(), R.drawable.white);
        } else if (wallPaper == ConfigManager.WALL_PAPER_CUSTOM_PIC) {
            //2.自定义背景，根据文件路径
            bitmapWallpaper = BitmapFactory.decodeFile(getIdleWallpaperPath());
        } else if ((wallPaper >= ConfigManager.WALL_PAPER_FIX_PIC1 && wallPaper < ConfigManager.WALL_PAPER_CUSTOM_VID)
                || (wallPaper >= ConfigManager.WALL_PAPER_FIX_VID1)) {
            //3.内置壁纸，根据value表中的数据
            int i = 0;
            // The image and value arrays are parallel, so the index of the matching value picks
            // the image at the same index. A value not in the array gets the white background.
            TypedArray imageArray = context.getResources().obtainTypedArray(R.array.idle_wallpaper_image);
            String[] valueArray = context.getResources().getStringArray(R.array.idle_wallpaper_value);

            //注意对比的时候要将字符串转为int
            for (; i < valueArray.length; i++) {
                // parseInt throws NumberFormatException if an entry before the match is not a
                // decimal integer; entries after the match are never parsed. Example: wallPaper 12
                // with values {"10","11","12"} stops at i = 2 and uses image index 2.
                int value = Integer.parseInt(valueArray[i]);
                if (wallPaper == value)
                    break;
            }
            bitmapWallpaper = BitmapFactory.decodeResource(context.getResources(),
                    i < valueArray.length ? imageArray.getResourceId(i, 0) : R.drawable.white);
            // The TypedArray is recycled only after its last getResourceId call; it must not be
            // read after this line.
            imageArray.recycle();
        } else {
            // Values that are neither white nor custom and fall outside both built-in ranges of
            // the condition above get the white background.
            bitmapWallpaper = BitmapFactory.decodeResource(context.getResources(), R.drawable.white);
        }

        //在背景图片上再画时钟
        if (clockMode == 1) {
            //数字时钟根据颜色选择不同素材图片
            if (idleClockColor.equals("FFFFFF") || idleClockColor.equals("ffffff"))
                bitmapClock = BitmapFactory.decodeResource(context.getResources(), R.drawable.clock_mode_1_trans_white);
            else
                bitmapClock = BitmapFactory.decodeResource(context.getResources(), R.drawable.clock_mode_1_trans_black);
        }

        // bitmapClock is set only in clock mode 1. That mode needs a non-null color, because
        // equals is called on it. Only the exact spellings FFFFFF and ffffff choose the white art,
        // so mixed case or any other color gets the black art.
        if (bitmapClock != null) {
            bitmapIdle = Utils.combineBitmap(bitmapWallpaper, bitmapClock);
        } else {
            // Without an overlay, the decoded background is returned as is; it can be null when a
            // custom wallpaper file could not be decoded.
            bitmapIdle = bitmapWallpaper;
        }

        return bitmapIdle;
    }

    /**
     * Builds the music-screen preview in three layers, bottom to top: background, animation
     * overlay, lyric overlay. Each layer is merged into the running result, so the lyric art sits
     * over the animation art, not over the bare background.
     */
    public Bitmap getMusicThumb(Context context) {
        Bitmap bitmapWallpaper = null;
        Bitmap bitmapAnim = null;
        Bitmap bitmapLyric = null;
        Bitmap bitmapMusic = null;

        int wallpaperId = getMusicWallpaper();
        int animMode = getMusicAnimMode();
        int lyricMode = getMusicLyricMode();
        String lyricColor = getMusicLyricColor();

        //先画背景，根据壁纸类型不同，分为三种来源
        //1.官方预设背景，根据图片资源
        if (wallpaperId == ConfigManager.WALL_PAPER_WHITE) {
            bitmapWallpaper = BitmapFactory.decodeResource(context.getResources(), R.drawable.white);
        } else if (wallpaperId == ConfigManager.WALL_PAPER_CUSTOM_PIC) {
            //2.自定义背景，根据文件路径
            bitmapWallpaper = BitmapFactory.decodeFile(getMusicWallpaperPath());
        } else if ((wallpaperId >= ConfigManager.WALL_PAPER_FIX_PIC1 && wallpaperId < ConfigManager.WALL_PAPER_CUSTOM_VID)
                || (wallpaperId >= ConfigManager.WALL_PAPER_FIX_VID1)) {
            //3.内置壁纸，根据value表中的数据
            int i = 0;
            // This is the same parallel-array lookup as the idle thumbnail, but it reads the music
            // wallpaper arrays. A value not in the array gets the white background.
            TypedArray imageArray = context.getResources().obtainTypedArray(R.array.music_wallpaper_image);
            String[] valueArray = context.getResources().getStringArray(R.array.music_wallpaper_value);

            //注意对比的时候要将字符串转为int
            for (; i < valueArray.length; i++) {
                // The same parse rule as the idle lookup applies: a non-numeric entry before the
                // match throws NumberFormatException.
                int value = Integer.parseInt(valueArray[i]);
                if (wallpaperId == value)
                    break;
            }
            bitmapWallpaper = BitmapFactory.decodeResource(context.getResources(),
                    i < valueArray.length ? imageArray.getResourceId(i, 0) : R.drawable.white);
            imageArray.recycle();
        } else {
            // Wallpaper values outside every case above get the plain white background.
            bitmapWallpaper = BitmapFactory.decodeResource(context.getResources(), R.drawable.white);
        }

        // Only animation modes 1 and 2 have overlay art; any other value leaves bitmapAnim null
        // and adds no layer.
        if (animMode == 1)
            bitmapAnim = BitmapFactory.decodeResource(context.getResources(), R.drawable.anim_mode_1_trans);
        else if (animMode == 2)
            bitmapAnim = BitmapFactory.decodeResource(context.getResources(), R.drawable.anim_mode_2_trans);

        if (bitmapAnim != null) {
            // Reassigning bitmapWallpaper makes the merged image the base for the lyric layer
            // below.
            bitmapWallpaper = Utils.combineBitmap(bitmapWallpaper, bitmapAnim);
        }

        // Each of the four fixed lyric modes has its own white and black art. White is chosen only
        // for the exact strings FFFFFF or ffffff, and lyricColor must be non-null whenever the
        // mode is one of these four.
        if (lyricMode == ConfigManager.LYRIC_MODE_FIX1) {
            //歌词根据颜色选择不同素材图片
            if (lyricColor.equals("FFFFFF") || lyricColor.equals("ffffff"))
                bitmapLyric = BitmapFactory.decodeResource(context.getResources(), R.drawable.lyric_mode_1_trans_white);
            else
                bitmapLyric = BitmapFactory.decodeResource(context.getResources(), R.drawable.lyric_mode_1_trans_black);
        } else if (lyricMode == ConfigManager.LYRIC_MODE_FIX2) {
            if (lyricColor.equals("FFFFFF") || lyricColor.equals("ffffff"))
                bitmapLyric = BitmapFactory.decodeResource(context.getResources(), R.drawable.lyric_mode_2_trans_white);
            else
                bitmapLyric = BitmapFactory.decodeResource(context.getResources(), R.drawable.lyric_mode_2_trans_black);
        } else if (lyricMode == ConfigManager.LYRIC_MODE_FIX3) {
            if (lyricColor.equals("FFFFFF") || lyricColor.equals("ffffff"))
                bitmapLyric = BitmapFactory.decodeResource(context.getResources(), R.drawable.lyric_mode_3_trans_white);
            else
                bitmapLyric = BitmapFactory.decodeResource(context.getResources(), R.drawable.lyric_mode_3_trans_black);
        } else if (lyricMode == ConfigManager.LYRIC_MODE_FIX4) {
            if (lyricColor.equals("FFFFFF") || lyricColor.equals("ffffff"))
                bitmapLyric = BitmapFactory.decodeResource(context.getResources(), R.drawable.lyric_mode_4_trans_white);
            else
                bitmapLyric = BitmapFactory.decodeResource(context.getResources(), R.drawable.lyric_mode_4_trans_black);
        }

        // Any other lyric mode returns the background, with any animation layer, as the result.
        if (bitmapLyric != null)
            bitmapMusic = Utils.combineBitmap(bitmapWallpaper, bitmapLyric);
        else
            bitmapMusic = bitmapWallpaper;

        return bitmapMusic;
    }

    @Override
    public int compareTo(ThemeBean o) {
        // A Collator is fetched on each comparison and compares names by the Chinese locale's
        // collation rules instead of raw UTF-16 code values.
        return Collator.getInstance(Locale.CHINA).compare(this.getName(), o.getName());
    }
}
