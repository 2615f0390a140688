/*
 * Holds the app's shared settings and theme state as a single process-wide instance. Settings
 * arrive from the device as a JSON object over Bluetooth in parseSettingsFromBt, are stored in a
 * key-to-value map typed by getKeyValueType, and are read back by getInt and getString. Changes go
 * out through sendSettingToDev, which sends selected keys through BtManager. init must run first
 * with a Context, because it creates the map, the per-key picture adaptors and the theme lists
 * that later calls read. Fragments register Handlers so that parsing and picture clicks can post
 * messages to them, and the getMax methods derive what the device supports from its reported app
 * version.
 */
package com.jalvitra.controller.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitra.controller.R;
import com.jalvitra.controller.bt.BtManager;
import com.jalvitra.controller.model.ThemeBean;
import com.jalvitra.controller.ui.PicSelectAdaptor;
import com.jalvitra.controller.ui.ProfileFragment;
import com.jalvitra.controller.ui.SettingsFragment;
import com.jalvitra.controller.ui.ThemeSelectAdaptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
    /**
     * Values of the wifiState setting; parseSettingsFromBt treats anything other than
     * WIFI_STATE_CONNECTED, unknown included, as needing the wifi setting message.
     */
    static public final int WIFI_STATE_UNKNOWN = 0;
    static public final int WIFI_STATE_CONNECTED = 1;
    static public final int WIFI_STATE_DISCONNECTED = 2;

    /**
     * Key of the one-field request that sendUpdateRequest sends to ask the device for its
     * settings.
     */
    static public final String SETTINGS_REQUEST = "settingsRequest";

    static public final String SETTINGS_MUSIC_LYRIC_FONT = "musicLyricFont";
    static public final String SETTINGS_MUSIC_LYRIC_MODE = "musicLyricMode";
    static public final String SETTINGS_MUSIC_LYRIC_COLOR = "musicLyricColor";
    static public final String SETTINGS_MUSIC_ANIM_MODE = "musicAnimMode";

    static public final String SETTINGS_IDLE_CLOCK_MODE = "idleClockMode";
    static public final String SETTINGS_IDLE_CLOCK_COLOR = "idleClockColor";
    static public final String SETTINGS_IDLE_WALLPAPER = "idleWallpaper";
    static public final String SETTINGS_MUSIC_WALLPAPER = "musicWallpaper";

    static public final String SETTINGS_APP_VERSION = "appVersion";
    static public final String SETTINGS_WIFI_STATE = "wifiState";
    static public final String SETTINGS_WIFI_SSID = "wifiSsid";
    static public final String SETTINGS_WIFI_PASS = "wifiPass";

    static public final String SETTINGS_BOX_APP_VERSION = "boxAppVersion";
    static public final String SETTINGS_BOX_SYS_VERSION = "boxSysVersion";
    static public final String SETTINGS_BOX_MODEL = "boxModel";

    static public final String SETTINGS_VOLUME = "volume";
    static public final String SETTINGS_BACKLIGHT = "backLight";
    static public final String SETTINGS_SOUNDMODE = "soundMode";

    /**
     * Picture choices sit below WALL_PAPER_CUSTOM_VID and video choices from it upward, which is
     * how checkThemeMatchBoxVersion tells them apart.
     */
    static final public int WALL_PAPER_WHITE = 0;
    static final public int WALL_PAPER_FIX_PIC1 = 1;
    static final public int WALL_PAPER_CUSTOM_PIC = -1;
    static final public int WALL_PAPER_CUSTOM_VID = 100;
    static final public int WALL_PAPER_FIX_VID1 = 101;

    static final public int LYRIC_MODE_NONE = 0;
    static final public int LYRIC_MODE_FIX1 = 1;
    static final public int LYRIC_MODE_FIX2 = 2;
    static final public int LYRIC_MODE_FIX3 = 3;
    static final public int LYRIC_MODE_FIX4 = 4;

    /**
     * Return values of getKeyValueType, which decide whether parseSettingsFromBt reads a key with
     * getInt or getString.
     */
    static final public int KEY_VALUE_TYPE_INT = 1;
    static final public int KEY_VALUE_TYPE_STRING = 2;

    /**
     * Lowest id that getNewThemeId hands out for a custom theme.
     */
    static final public int THEME_ID_CUSTOM_START = 100;

    static final public int FONT_DEFAULT = 0;
    static final public int FONT_FIX1 = 1;
    static final public int FONT_CUSTOM = -1;

    /**
     * Fixed themes come from resources and custom themes from SharedPreferences; getTheme and
     * getThemeIdList search both.
     */
    private List<ThemeBean> mFixThemeList;
    private List<ThemeBean> mCustomThemeList;

    /**
     * Keys that get a picture adaptor; entry i here pairs with entry i of the image, name and
     * value resource lists below, so all four lists must keep the same length and order.
     */
    private final List<String> mPicKeyList = Arrays.asList(new String[] {
        SETTINGS_IDLE_WALLPAPER,
        SETTINGS_IDLE_CLOCK_MODE,
        SETTINGS_IDLE_CLOCK_COLOR,
        SETTINGS_MUSIC_WALLPAPER,
        SETTINGS_MUSIC_LYRIC_MODE,
        SETTINGS_MUSIC_LYRIC_FONT,
        SETTINGS_MUSIC_LYRIC_COLOR,
        SETTINGS_MUSIC_ANIM_MODE,
    });

    private final List<Integer> mPicImageResList = Arrays.asList(new Integer[] {
            R.array.idle_wallpaper_image,
            R.array.idle_clock_mode_image,
            R.array.idle_clock_color_image,
            R.array.music_wallpaper_image,
            R.array.music_lyric_mode_image,
            R.array.music_lyric_font_image,
            R.array.music_lyric_color_image,
            R.array.music_anim_mode_image,
    });

    private final List<Integer> mPicNameResList = Arrays.asList(new Integer[] {
            R.array.idle_wallpaper_name,
            R.array.idle_clock_mode_name,
            R.array.idle_clock_color_name,
            R.array.music_wallpaper_name,
            R.array.music_lyric_mode_name,
            R.array.music_lyric_font_name,
            R.array.music_lyric_color_name,
            R.array.music_anim_mode_name,
    });

    private final List<Integer> mPicValueResList = Arrays.asList(new Integer[] {
            R.array.idle_wallpaper_value,
            R.array.idle_clock_mode_value,
            R.array.idle_clock_color_value,
            R.array.music_wallpaper_value,
            R.array.music_lyric_mode_value,
            R.array.music_lyric_font_value,
            R.array.music_lyric_color_value,
            R.array.music_anim_mode_value,
    });

    private static final String TAG = "TTF";
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static ConfigManager sConfigManager;
    /**
     * Handlers registered by the settings and profile fragments; either may be null, and each
     * message post checks that first.
     */
    private Handler mSettingsUiHandler;
    private Handler mProfileUiHandler;
    /**
     * Current settings by key, holding Integer or String values as parseSettingsFromBt stores
     * them, or whatever set() is given; null before init and after finalize.
     */
    private HashMap<String, Object> mConfigMap;
    private Context mContext;
    /**
     * One PicSelectAdaptor per key in mPicKeyList, filled by initPicAdaptor.
     */
    private HashMap<String, PicSelectAdaptor> mPicAdaptorMap;
    private ThemeSelectAdaptor mThemeAdaptor;

    public static ConfigManager getInstance() {
        if (sConfigManager == null) {
            sConfigManager = new ConfigManager();
        }
        return sConfigManager;
    }

    /**
     * mContext is stored before the adaptors and theme lists are built because each of them reads
     * it. The map and existing adaptors survive repeated calls, while the fixed list and the theme
     * adaptor are rebuilt each time.
     */
    public void init(Context context) {
        mContext = context;
        if (mConfigMap == null) {
            mConfigMap = new HashMap<>();
        }
        initPicAdaptor();
        loadThemeListFix();
        loadThemeListCustom();
        mThemeAdaptor = new ThemeSelectAdaptor(mContext, null);
    }

    public ThemeSelectAdaptor getThemeAdaptor() {
        return mThemeAdaptor;
    }

    /**
     * Returns null for keys outside mPicKeyList, or before init has built the map.
     */
    public PicSelectAdaptor getPicSelectAdaptor(String key) {
        if (mPicAdaptorMap != null) {
            if (mPicAdaptorMap.containsKey(key)) {
                return mPicAdaptorMap.get(key);
            }
        }
        return null;
    }

    /**
     * Only drops the settings map; calling init again creates a fresh empty one.
     */
    public void finalize(Context context) {
        mConfigMap = null;
    }

    public void setSettingsUiHandler(Handler handler) {
        mSettingsUiHandler = handler;
    }

    public void setProfileUiHandler(Handler handler) {
        mProfileUiHandler = handler;
    }

    /**
     * Any key not listed falls through to the string type.
     */
    static public int getKeyValueType(String key) {
        // For example, "backLight" gives KEY_VALUE_TYPE_INT and "wifiSsid" gives
        // KEY_VALUE_TYPE_STRING.
        if (key.equals(SETTINGS_VOLUME)) {
            return KEY_VALUE_TYPE_INT;
        } else if (key.equals(SETTINGS_BACKLIGHT)) {
            return KEY_VALUE_TYPE_INT;
        } else if (key.equals(SETTINGS_SOUNDMODE)) {
            return KEY_VALUE_TYPE_INT;
        } else if (key.equals(SETTINGS_IDLE_WALLPAPER)) {
            return KEY_VALUE_TYPE_INT;
        } else if (key.equals(SETTINGS_MUSIC_WALLPAPER)) {
            return KEY_VALUE_TYPE_INT;
        } else if (key.equals(SETTINGS_APP_VERSION)) {
            return KEY_VALUE_TYPE_INT;
        } else if (key.equals(SETTINGS_MUSIC_LYRIC_FONT)) {
            return KEY_VALUE_TYPE_INT;
        } else if (key.equals(SETTINGS_MUSIC_LYRIC_MODE)) {
            return KEY_VALUE_TYPE_INT;
        } else if (key.equals(SETTINGS_MUSIC_ANIM_MODE)) {
            return KEY_VALUE_TYPE_INT;
        } else if (key.equals(SETTINGS_IDLE_CLOCK_MODE)) {
            return KEY_VALUE_TYPE_INT;
        } else if (key.equals(SETTINGS_BOX_APP_VERSION)) {
            return KEY_VALUE_TYPE_INT;
        } else if (key.equals(SETTINGS_WIFI_STATE)) {
            return KEY_VALUE_TYPE_INT;
        } else if (key.equals(SETTINGS_WIFI_SSID)) {
            return KEY_VALUE_TYPE_STRING;
        } else if (key.equals(SETTINGS_WIFI_PASS)) {
            return KEY_VALUE_TYPE_STRING;
        } else if (key.equals(SETTINGS_MUSIC_LYRIC_COLOR)) {
            return KEY_VALUE_TYPE_STRING;
        } else if (key.equals(SETTINGS_IDLE_CLOCK_COLOR)) {
            return KEY_VALUE_TYPE_STRING;
        } else if (key.equals(SETTINGS_BOX_SYS_VERSION)) {
            return KEY_VALUE_TYPE_STRING;
        } else if (key.equals(SETTINGS_BOX_MODEL)) {
            return KEY_VALUE_TYPE_STRING;
        }
        return KEY_VALUE_TYPE_STRING;
    }

    /**
     * Every key is stored by its declared type. MSG_WIFI_SETTING goes to the settings UI when
     * wifiState is not connected, and MSG_UPDATE_UI goes to both UIs once all keys are read. A
     * JSONException, such as a non-numeric int value, stops the loop and keeps the keys stored so
     * far, but sends no MSG_UPDATE_UI.
     */
    public void parseSettingsFromBt(String str) {
        try {
            Log.d(TAG, "parseSettings : " + str);
            JSONObject json = new JSONObject(str);
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (getKeyValueType(key) == KEY_VALUE_TYPE_INT) {
                    mConfigMap.put(key, json.getInt(key));
                } else if (getKeyValueType(key) == KEY_VALUE_TYPE_STRING) {
                    mConfigMap.put(key, json.getString(key));
                }
                // Both unknown (0) and disconnected (2) post MSG_WIFI_SETTING, and that message is
                // sent before the MSG_UPDATE_UI of the same call.
                if (key.equals(SETTINGS_WIFI_STATE)) {
                    if (json.getInt(key) != WIFI_STATE_CONNECTED && mSettingsUiHandler != null) {
                        mSettingsUiHandler.sendEmptyMessage(SettingsFragment.MSG_WIFI_SETTING);
                    }
                }
            }
            if (mSettingsUiHandler != null) {
                mSettingsUiHandler.sendEmptyMessage(SettingsFragment.MSG_UPDATE_UI);
            }
            if (mProfileUiHandler != null) {
                mProfileUiHandler.sendEmptyMessage(ProfileFragment.MSG_UPDATE_UI);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the JSON object {"settingsRequest":1} through BtManager.
     */
    public void sendUpdateRequest() {
        try {
            JSONObject json = new JSONObject();
            json.put(SETTINGS_REQUEST, 1);
            BtManager.getInstance().sendMsg(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -100 when the key is absent or its value is not an Integer, because the failed cast
     * is caught; the getMax methods treat -100 as an older box.
     */
    public int getInt(String key) {
        try {
            if (mConfigMap.containsKey(key)) {
                return (Integer) mConfigMap.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -100;
    }

    /**
     * Returns null when the key is absent; a non-String value makes the cast throw.
     */
    public String getString(String key) {
        if (mConfigMap.containsKey(key)) {
            return (String) mConfigMap.get(key);
        }
        return null;
    }

    /**
     * Stores the value as given, with no type check; nothing reaches the device until
     * sendSettingToDev.
     */
    public void set(String key, Object val) {
        mConfigMap.put(key, val);
    }

    /**
     * Builds one JSON object from the listed keys that are present in the map and skips absent
     * ones, so an empty or all-absent list still sends "{}".
     */
    public void sendSettingToDev(List<String> keyList) {
        try {
            JSONObject json = new JSONObject();
            for (String key : keyList) {
                if (mConfigMap.containsKey(key)) {
                    json.put(key, mConfigMap.get(key));
                }
            }
            BtManager.getInstance().sendMsg(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one adaptor per key from the parallel resource lists; keys already in the map keep
     * their adaptor, so repeated init calls don't replace them.
     */
    private void initPicAdaptor() {
        if (mPicAdaptorMap == null) {
            mPicAdaptorMap = new HashMap<>();
        }
        int size = mPicKeyList.size();
        for (int i = 0; i < size; i++) {
            if (mPicAdaptorMap != null) {
                if (!mPicAdaptorMap.containsKey(mPicKeyList.get(i))) {
                    mPicAdaptorMap.put(mPicKeyList.get(i),
                            new PicSelectAdaptor(mContext, mPicKeyList.get(i),
                                    mPicImageResList.get(i),
                                    mPicNameResList.get(i),
                                    mPicValueResList.get(i),
                                    new PicSelectAdaptor.Listener() {
                                        @Override
                                        public void onItemClick(String key, String value) {
                                            // "-1" means a custom wallpaper has to be picked by the profile UI
                                            if (value.equals("-1")) {
                                                // A "-1" on any key other than the two wallpapers is
                                                // dropped, neither stored nor sent.
                                                if (key.equals(SETTINGS_IDLE_WALLPAPER)) {
                                                    if (mProfileUiHandler != null) {
                                                        mProfileUiHandler.sendEmptyMessage(ProfileFragment.MSG_PICK_IDLE_WALLPAPER);
                                                    }
                                                } else if (key.equals(SETTINGS_MUSIC_WALLPAPER)) {
                                                    if (mProfileUiHandler != null) {
                                                        mProfileUiHandler.sendEmptyMessage(ProfileFragment.MSG_PICK_MUSIC_WALLPAPER);
                                                    }
                                                }
                                            } else {
                                                // Other values are stored and sent to the device at
                                                // once, one key per message, but only while a
                                                // profile handler is registered.
                                                if (mProfileUiHandler != null) {
                                                    set(key, value);
                                                    sendSettingToDev(Arrays.asList(key));
                                                }
                                            }
                                        }
                                    }));
                }
            }
        }
    }

    /**
     * Removes the first custom theme with this id and saves the list even when none matched; fixed
     * themes are never touched here.
     */
    public void delTheme(int id) {
        if (mCustomThemeList == null) {
            return;
        }
        for (int i = 0; i < mCustomThemeList.size(); i++) {
            if (id == mCustomThemeList.get(i).getId()) {
                mCustomThemeList.remove(i);
                break;
            }
        }
        saveThemeListCustom();
    }

    /**
     * Replaces a custom theme with the same id or adds a new one; either way the theme ends up at
     * the back of the list, and the list is saved at once.
     */
    public void updateTheme(ThemeBean theme) {
        if (theme == null) {
            return;
        }
        if (mCustomThemeList == null) {
            mCustomThemeList = new ArrayList<>();
        }
        int id = theme.getId();
        for (int i = 0; i < mCustomThemeList.size(); i++) {
            if (id == mCustomThemeList.get(i).getId()) {
                mCustomThemeList.remove(i);
                break;
            }
        }
        mCustomThemeList.add(theme);
        saveThemeListCustom();
    }

    /**
     * The fixed list is searched only for ids from 1 to its size. For example, with 5 fixed
     * themes, id 3 is looked up there, while id 100 goes straight to the custom list, which is
     * also the fallback when no fixed theme matched.
     */
    public ThemeBean getTheme(int id) {
        if (id <= mFixThemeList.size() && id > 0) {
            for (int i = 0; i < mFixThemeList.size(); i++) {
                if (id == mFixThemeList.get(i).getId()) {
                    return mFixThemeList.get(i);
                }
            }
        }
        if (mCustomThemeList == null) {
            return null;
        }
        for (int i = 0; i < mCustomThemeList.size(); i++) {
            if (id == mCustomThemeList.get(i).getId()) {
                return mCustomThemeList.get(i);
            }
        }
        return null;
    }

    /**
     * Gson parses each resource string as one ThemeBean JSON object, in resource order; the list
     * is replaced on every call.
     */
    public void loadThemeListFix() {
        String[] arr = mContext.getResources().getStringArray(R.array.fix_theme_list);
        if (arr == null) {
            return;
        }
        Gson parser = new Gson();
        mFixThemeList = new ArrayList<>();
        for (int i = 0; i < arr.length; i++) {
            mFixThemeList.add(parser.fromJson(arr[i], ThemeBean.class));
        }
    }

    /**
     * Reads the list that saveThemeListCustom writes under "ThemeList"; if reading or parsing
     * throws, the exception is printed and the previous list stays.
     */
    public void loadThemeListCustom() {
        try {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
            String json = sharedPreferences.getString("ThemeList", "");
            Gson parser = new Gson();
            mCustomThemeList = parser.fromJson(json, new TypeToken<ArrayList<ThemeBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the whole custom list as one Gson JSON array, using commit so that the write finishes
     * before the method returns.
     */
    public void saveThemeListCustom() {
        if (mCustomThemeList == null) {
            return;
        }
        try {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Gson parser = new Gson();
            String strJson = parser.toJson(mCustomThemeList);
            editor.putString("ThemeList", strJson);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the lowest free id from 100 upward; for example, custom ids 100, 101 and 103 give 102.
     * Only custom themes are checked.
     */
    public int getNewThemeId() {
        int index = THEME_ID_CUSTOM_START;
        while (isThemeIdInUse(index)) {
            index++;
        }
        return index;
    }

    private boolean isThemeIdInUse(int id) {
        if (mCustomThemeList == null) {
            return false;
        }
        for (int i = 0; i < mCustomThemeList.size(); i++) {
            if (id == mCustomThemeList.get(i).getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the fixed ids in resource order, followed by the custom ids in ThemeBean's natural
     * order.
     */
    public int[] getThemeIdList() {
        int fixSize = 0;
        if (mFixThemeList != null) {
            fixSize = mFixThemeList.size();
        }
        int customSize = 0;
        if (mCustomThemeList != null) {
            customSize = mCustomThemeList.size();
        }

        int[] idList = new int[fixSize + customSize];
        for (int i = 0; i < fixSize; i++) {
            idList[i] = mFixThemeList.get(i).getId();
        }
        if (customSize > 1) {
            // Sorts the stored custom list itself, so later index-based reads and the next save
            // see this order.
            Collections.sort(mCustomThemeList);
        }
        for (int i = 0; i < customSize; i++) {
            idList[fixSize + i] = mCustomThemeList.get(i).getId();
        }
        return idList;
    }

    /**
     * Defaults to false when nothing was saved, but returns true if reading the preferences
     * throws.
     */
    public static boolean getPrivacy(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean("PrivacyAgree", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static void savePrivacy(Context context, boolean val) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("PrivacyAgree", val);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The getMax methods map the box app version to the highest supported value. An unknown
     * version reads as -100 from getInt and gets the lowest limit, which here means pictures up to
     * 10.
     */
    public int getMaxPicWallPaper() {
        int version = getInt(SETTINGS_BOX_APP_VERSION);
        return version >= 32 ? 11 : 10;
    }

    public int getMaxVideoWallPaper() {
        int version = getInt(SETTINGS_BOX_APP_VERSION);
        return version >= 29 ? 105 : 102;
    }

    public int getMaxMusicAnimMode() {
        int version = getInt(SETTINGS_BOX_APP_VERSION);
        return version >= 37 ? 2 : 1;
    }

    /**
     * For example, version 32 or above allows lyric modes up to 4, versions 29 to 31 up to 3, and
     * anything lower, including an unknown version, up to 2.
     */
    public int getMaxLyricMode() {
        int version = getInt(SETTINGS_BOX_APP_VERSION);
        if (version >= 32) {
            return 4;
        } else if (version >= 29) {
            return 3;
        }
        return 2;
    }

    /**
     * Returns "" when the box supports the theme; otherwise it returns the message for the first
     * failing check, in the order idle, music, lyric, animation. For wallpapers, values up to the
     * picture maximum, WALL_PAPER_CUSTOM_VID (100) and from 101 up to the video maximum pass. For
     * box version 30 that means 0–10, 100 and 101–105, so 11 is rejected. Negative values such as
     * WALL_PAPER_CUSTOM_PIC pass every check.
     */
    public String checkThemeMatchBoxVersion(ThemeBean theme) {
        int idle = theme.getIdleWallpaper();
        int music = theme.getMusicWallpaper();
        int lyric = theme.getMusicLyricMode();
        int anim = theme.getMusicAnimMode();
        if (idle > getMaxVideoWallPaper()) {
            return "不支持的待机壁纸，请连接音箱wifi，升级音箱版本。";
        }
        // Values between the picture maximum and 100 are unused; for example, with version 32 the
        // picture maximum is 11, so 12 through 99 are rejected.
        if (idle > getMaxPicWallPaper() && idle < ConfigManager.WALL_PAPER_CUSTOM_VID) {
            return "不支持的待机壁纸，请连接音箱wifi，升级音箱版本。";
        }
        if (music > getMaxVideoWallPaper()) {
            return "不支持的音乐播放壁纸，请连接音箱wifi，升级音箱版本。";
        }
        if (music > getMaxPicWallPaper() && music < ConfigManager.WALL_PAPER_CUSTOM_VID) {
            return "不支持的音乐播放壁纸，请连接音箱wifi，升级音箱版本。";
        }
        // Lyric and animation values are compared only against their maximum, so any value at or
        // below it passes.
        if (lyric > getMaxLyricMode()) {
            return "不支持的歌词模式，请连接音箱wifi，升级音箱版本。";
        }
        if (anim > getMaxMusicAnimMode()) {
            return "不支持的背景动画，请连接音箱wifi，升级音箱版本。";
        }
        return "";
    }
}
