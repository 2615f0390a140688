/*
 * Robolectric tests of the theme screens. They cover the grid on MainActivity (built-in themes
 * from fix_theme_list, then custom themes stored as JSON under "ThemeList" in the "settings"
 * preferences, then an add tile), the preview, applying a theme to a connected box over a
 * Bluetooth socket, creating a theme with a cropped wallpaper, and deleting one. Tests seed the
 * preferences with saveCustomThemes before startMain, open screens by tapping grid items and
 * building the started Intent with Robolectric, and check the results through ConfigManager, the
 * preferences and the socket. NATIVE graphics mode makes bitmaps really encode and decode, which
 * png() and the 1920x1080 size check need.
 */
package com.jalvitra.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvitra.controller.model.ThemeBean;
import com.jalvitra.controller.ui.ThemeEditActivity;
import com.jalvitra.controller.ui.ThemePreviewActivity;
import com.jalvitra.controller.util.ConfigManager;
import com.wildma.pictureselector.PictureSelectActivity;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Jobs 9 (theme grid), 10 (preview), 11 (apply), 12 (edit and save), 13 (delete). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeJobTest extends AppTestBase {
    /**
     * A custom theme with id 100, the id that the tests look up with getTheme(100); in the grid it
     * sits right after the fixed themes.
     */
    private static final String MINE = "{\"id\":100,\"name\":\"我的\",\"idleClockMode\":1,\"idleClockColor\":\"000000\","
            + "\"musicLyricMode\":1,\"musicLyricColor\":\"000000\"}";

    @Test
    public void gridListsFixedThenCustomThemesAndOpensPreviewOrEdit() {
        // The preferences are seeded before startMain so the grid reads this theme when it first
        // loads.
        saveCustomThemes("[" + MINE + "]");
        MainActivity activity = startMain();
        RecyclerView grid = activity.findViewById(R.id.rv_theme);
        String[] fixed = activity.getResources().getStringArray(R.array.fix_theme_list);

        // With N fixed themes the count is N + 2: the fixed themes, the one custom theme and the
        // add tile.
        assertEquals(fixed.length + 2, grid.getAdapter().getItemCount());
        for (int i = 0; i < fixed.length; i++) {
            // Fixed themes carry ids 1..N in array order, so position 0 holds theme id 1.
            assertEquals(i + 1, ThemeBean.createThemeFromJsonString(fixed[i]).getId());
            assertEquals(ThemeBean.createThemeFromJsonString(fixed[i]).getName(), name(grid, i));
            assertNotNull(((ImageView) item(grid, i).findViewById(R.id.theme_item_image_background)).getDrawable());
        }
        assertEquals("我的", name(grid, fixed.length));
        assertEquals(activity.getString(R.string.add_new_theme), name(grid, fixed.length + 1));

        // Tapping a fixed theme starts the preview, with the theme as JSON in the "theme" extra.
        Intent preview = open(activity, 0);
        assertEquals(ThemePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, ThemeBean.createThemeFromJsonString(preview.getStringExtra("theme")).getId());
        // The last position is the add tile; it opens the editor with no "theme" extra, which
        // makes it a new theme.
        Intent edit = open(activity, fixed.length + 1);
        assertEquals(ThemeEditActivity.class.getName(), edit.getComponent().getClassName());
        assertNull(edit.getStringExtra("theme"));

        // A tap just after the list was updated, before it is laid out again, opens nothing.
        View first = item(grid, 0);
        // peek leaves the started-activity queue as it is, so if the click below queued an Intent,
        // the peeked value would no longer be the same object.
        Intent last = shadowOf(activity).peekNextStartedActivity();
        ConfigManager.getInstance().getThemeAdaptor().updateThemeList();
        first.performClick();
        assertSame(last, shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void previewShowsIdleAndPlayerPagesAndHidesEditForFixedThemes() {
        // The preview is built from the Intent that the tap on fixed theme 1 started.
        ThemePreviewActivity preview = Robolectric.buildActivity(ThemePreviewActivity.class, open(startMain(), 0)).setup().get();
        assertEquals(View.GONE, preview.findViewById(R.id.btn_theme_edit).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.btn_theme_delete).getVisibility());
        Banner banner = preview.findViewById(R.id.banner_theme);
        TextView label = preview.findViewById(R.id.tv_preview_type);
        // The banner holds two real pages, idle and player, and the label starts on idle.
        assertEquals(2, banner.getRealCount());
        assertEquals(preview.getString(R.string.idle), label.getText());
        // Banner reports a page only while its pager scrolls, as a swipe does.
        banner.setCurrentItem(2, true);
        // Idling lets the smooth scroll run to its end so the page callback updates the label.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(preview.getString(R.string.player), label.getText());

        TextView back = preview.findViewById(R.id.button_theme_back);
        // The back button shows the theme's name, read here from the same "theme" extra the
        // preview was opened with.
        assertEquals(ThemeBean.createThemeFromJsonString(preview.getIntent().getStringExtra("theme")).getName(), back.getText());
        back.performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void applyNeedsALinkAndASupportingBoxThenSendsThemeAndWallpaper() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mine.png");
        // The wallpaper is a real 16x9 PNG file, so its exact bytes can be compared with what is
        // sent.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(png(16, 9));
        }
        // idleWallpaper -1 together with idleWallpaperPath marks a wallpaper taken from a file;
        // musicLyricMode 3 is refused until the box has reported a high enough app version.
        saveCustomThemes("[{\"id\":100,\"name\":\"我的\",\"idleWallpaper\":-1,\"idleWallpaperPath\":\"" + picture
                + "\",\"idleClockColor\":\"000000\",\"musicLyricMode\":3,\"musicLyricColor\":\"000000\"}]");
        MainActivity activity = startMain();
        String[] fixed = activity.getResources().getStringArray(R.array.fix_theme_list);
        ThemePreviewActivity preview = Robolectric.buildActivity(ThemePreviewActivity.class, open(activity, fixed.length)).setup().get();
        View apply = preview.findViewById(R.id.btn_theme_apply);

        // With no box connected, apply only shows a toast.
        apply.performClick();
        assertEquals("请先连接音箱", ShadowToast.getTextOfLatestToast());
        BluetoothSocket socket = connectBox(activity);
        apply.performClick();
        // Connected, but with no box version known yet, lyric mode 3 is refused and the preview
        // stays open.
        assertEquals("不支持的歌词模式，请连接音箱wifi，升级音箱版本。", ShadowToast.getTextOfLatestToast());
        assertFalse(preview.isFinishing());

        // The box reports boxAppVersion 29 over the socket; the app stores it in ConfigManager on
        // its own time, so the test waits for it before tapping apply again.
        feed(socket, "{\"boxAppVersion\":29}");
        waitFor(() -> ConfigManager.getInstance().getInt("boxAppVersion") == 29);
        apply.performClick();
        // Apply sends, in order, the theme's JSON as one line, a header line naming
        // wallpaper_idle_p.png with its fileSize, then exactly fileSize raw bytes.
        assertEquals(ConfigManager.getInstance().getTheme(100).toJsonString(), readLine(socket));
        byte[] bytes = Files.readAllBytes(picture.toPath());
        assertEquals("{\"fileName\":\"wallpaper_idle_p.png\",\"fileSize\":" + bytes.length + "}", readLine(socket));
        // Exactly bytes.length bytes are read one by one, so nothing after the file is consumed.
        byte[] sent = new byte[bytes.length];
        for (int i = 0; i < sent.length; i++) {
            sent[i] = (byte) read(socket);
        }
        assertArrayEquals(bytes, sent);
        // The preview closes once the theme has been sent.
        assertTrue(preview.isFinishing());

        // A picture deleted since: the copy left by the last apply is not sent in its place.
        preview = Robolectric.buildActivity(ThemePreviewActivity.class, open(activity, fixed.length)).setup().get();
        picture.delete();
        preview.findViewById(R.id.btn_theme_apply).performClick();
        assertEquals(ConfigManager.getInstance().getTheme(100).toJsonString(), readLine(socket));
        // The next line after the theme JSON must be this update request, which shows that no
        // wallpaper header or bytes were sent for the deleted picture.
        ConfigManager.getInstance().sendUpdateRequest();
        assertEquals("{\"settingsRequest\":1}", readLine(socket));
    }

    @Test
    public void newThemeIsNamedPickedGivenACroppedWallpaperAndSaved() throws Exception {
        MainActivity activity = startMain();
        RecyclerView grid = activity.findViewById(R.id.rv_theme);
        int count = grid.getAdapter().getItemCount();
        // The last tile, the add tile, opens the editor for a new theme.
        ThemeEditActivity edit = Robolectric.buildActivity(ThemeEditActivity.class, open(activity, count - 1)).setup().get();
        TextView title = edit.findViewById(R.id.tv_theme_title);
        String noName = edit.getString(R.string.no_name);
        assertEquals(noName, title.getText());

        title.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The name dialog opens prefilled with the default no_name text.
        View dialog = dialogView(edit, noName);
        assertEquals(noName, ((EditText) dialog.findViewById(R.id.theme_name_edit)).getText().toString());
        ((EditText) dialog.findViewById(R.id.theme_name_edit)).setText("晚霞");
        dialog.findViewById(R.id.id_theme_name_ok).performClick();
        assertEquals("晚霞", title.getText());
        pick(edit, R.id.rv_idle_clock_mode_edit, 0);
        // Clock mode 0 and lyric colour entry 0 are saved below as mode 0 and "FFFFFF".
        pick(edit, R.id.rv_music_lyric_color_edit, 0);

        // Wallpaper option 4 starts PictureSelectActivity for a result; its Intent carries the
        // editor's crop request.
        pick(edit, R.id.rv_idle_wallpaper_edit, 4);
        ShadowActivity.IntentForResult selector = shadowOf(edit).getNextStartedActivityForResult();
        // Creating the selector runs its onCreate, which starts an ACTION_PICK for images.
        PictureSelectActivity picker = Robolectric.buildActivity(PictureSelectActivity.class, selector.intent).setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The picked image is a 4000x3000 PNG registered at a content URI, so the selector can
        // read it through the content resolver.
        shadowOf(edit.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(4000, 3000)));
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(picker.isFinishing());
        // The selector's result code and Intent are passed to the editor as if the selector had
        // returned them.
        shadowOf(edit).receiveResult(selector.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The editor keeps the wallpaper in its Pictures folder under a name ending in the new
        // theme's id, 100.
        File wallpaper = new File(edit.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "wallpaper_idle_p_100.jpg");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(wallpaper.getPath(), size);
        // The 4000x3000 source ends up as 1920x1080 (16:9), so the picture was cropped and scaled
        // on the way.
        assertEquals(1920, size.outWidth);
        assertEquals(1080, size.outHeight);

        edit.findViewById(R.id.btn_theme_save).performClick();
        assertTrue(edit.isFinishing());
        ThemeBean saved = ConfigManager.getInstance().getTheme(100);
        assertEquals("晚霞", saved.getName());
        // -1 marks a file wallpaper, and the path points to the copy checked above.
        assertEquals(-1, saved.getIdleWallpaper());
        assertEquals(wallpaper, new File(saved.getIdleWallpaperPath()));
        assertEquals(0, saved.getIdleClockMode());
        assertEquals("FFFFFF", saved.getMusicLyricColor());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0)
                .getString("ThemeList", "").contains("晚霞"));
        // The grid gains one item; the new theme takes position count - 1, and the add tile moves
        // to count.
        assertEquals(count + 1, grid.getAdapter().getItemCount());
        assertEquals("晚霞", name(grid, count - 1));
    }

    @Test
    public void neonLyricsOnAVideoWallpaperAreRefusedAndBackDiscards() {
        MainActivity activity = startMain();
        RecyclerView grid = activity.findViewById(R.id.rv_theme);
        ThemeEditActivity edit = Robolectric.buildActivity(ThemeEditActivity.class,
                open(activity, grid.getAdapter().getItemCount() - 1)).setup().get();
        // Music wallpaper 5 is the one the toast below treats as a dynamic wallpaper.
        pick(edit, R.id.rv_music_wallpaper_edit, 5);
        // Lyric mode 4 is the neon style that the toast below refers to.
        View neon = item(edit.findViewById(R.id.rv_music_lyric_mode_edit), 4);
        neon.performClick();
        // A second tap before the rebind is laid out changes nothing.
        neon.performClick();
        // If the second tap had changed the selection, neon plus a dynamic wallpaper would no
        // longer be chosen and the save would not be refused.
        edit.findViewById(R.id.btn_theme_save).performClick();
        assertEquals("使用霓虹灯歌词样式时, 播放器壁纸不能为动态壁纸.", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        edit.findViewById(R.id.button_theme_edit_back).performClick();
        assertTrue(edit.isFinishing());
        // Back leaves the editor without storing anything, so no theme gets id 100.
        assertNull(ConfigManager.getInstance().getTheme(100));
    }

    @Test
    public void customThemePreviewEditsACopyAndDeletes() {
        saveCustomThemes("[" + MINE + "]");
        MainActivity activity = startMain();
        RecyclerView grid = activity.findViewById(R.id.rv_theme);
        // With one custom theme it sits just before the add tile, at count - 2.
        int mine = grid.getAdapter().getItemCount() - 2;
        ThemePreviewActivity preview = Robolectric.buildActivity(ThemePreviewActivity.class, open(activity, mine)).setup().get();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.btn_theme_delete).getVisibility());
        // Edit closes the preview and starts the editor with the same theme.
        preview.findViewById(R.id.btn_theme_edit).performClick();
        assertTrue(preview.isFinishing());
        ThemeEditActivity edit = Robolectric.buildActivity(ThemeEditActivity.class,
                shadowOf(preview).getNextStartedActivity()).setup().get();
        assertEquals("我的", ((TextView) edit.findViewById(R.id.tv_theme_title)).getText());

        preview = Robolectric.buildActivity(ThemePreviewActivity.class, open(activity, mine)).setup().get();
        preview.findViewById(R.id.btn_theme_delete).performClick();
        assertTrue(preview.isFinishing());
        assertNull(ConfigManager.getInstance().getTheme(100));
        // After the only custom theme is deleted, the stored list is an empty JSON array.
        assertEquals("[]", RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).getString("ThemeList", ""));
        // The grid drops from mine + 2 to mine + 1 items: the fixed themes and the add tile.
        assertEquals(mine + 1, grid.getAdapter().getItemCount());
    }

    private static void saveCustomThemes(String json) {
        // commit writes synchronously, so the list is stored before startMain reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("ThemeList", json).commit();
    }

    private static View item(RecyclerView list, int position) {
        // Scrolling, then idling, lays out and binds the item; without this,
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView grid, int position) {
        return ((TextView) item(grid, position).findViewById(R.id.theme_item_name)).getText().toString();
    }

    /** Taps a grid item and returns the Intent it started. */
    private static Intent open(MainActivity activity, int position) {
        item(activity.findViewById(R.id.rv_theme), position).performClick();
        // getNextStartedActivity removes the Intent from the queue, so each call to open returns
        // the Intent of its own tap.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void pick(Activity activity, int list, int position) {
        item(activity.findViewById(list), position).performClick();
    }

    private static byte[] png(int width, int height) {
        // A solid red ARGB_8888 bitmap encoded as PNG; PNG is lossless, so the quality of 100 has
        // no effect.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
