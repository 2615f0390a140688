/*
 * Static helpers for files, bitmaps and starting the theme activities, plus a shared thread pool.
 * renameFile moves a file by calling copyfile and then deleting the source. The bitmap helpers
 * recolour an image's opaque shape and stack two images into one 400 by 225 picture.
 */
package com.jalvitra.controller.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.jalvitra.controller.model.ThemeBean;
import com.jalvitra.controller.ui.ThemeEditActivity;
import com.jalvitra.controller.ui.ThemePreviewActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();
    /**
     * Cached pool shared by callers: it starts threads on demand and reuses idle ones.
     */
    public static final Executor EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Logs false when nothing was created, which includes a directory that already exists.
     */
    public static void mkdirs(String path) {
        boolean b = new File(path).mkdirs();
        Log.d(TAG, "mkdirs: " + b);
    }

    /**
     * Returns true once every byte is written, and false if the source is missing, not a file or
     * unreadable, or an I/O error stops the copy. toFile's path must have a parent directory.
     * Opening the output stream truncates an existing target even when rewrite is false, so
     * rewrite only controls the explicit delete.
     */
    public static boolean copyfile(File fromFile, File toFile, Boolean rewrite) {
        if (!fromFile.exists()) {
            return false;
        }
        if (!fromFile.isFile()) {
            return false;
        }
        if (!fromFile.canRead()) {
            return false;
        }
        if (!toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();
        }
        if (toFile.exists() && rewrite) {
            toFile.delete();
        }

        // Both streams are closed however the copy ends.
        try (FileInputStream fosfrom = new FileInputStream(fromFile);
             FileOutputStream fosto = new FileOutputStream(toFile)) {

            // Copies in 1024-byte chunks until read returns no more bytes.
            byte bt[] = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }
            return true;

        } catch (Exception ex) {
            Log.e("readfile", ex.getMessage());
        }
        return false;
    }

    /**
     * Always overwrites the target.
     */
    public static boolean copyfile(String fromPath, String toPath) {
        return copyfile(new File(fromPath), new File(toPath), true);
    }

    /**
     * The source is deleted only when copyfile reports that the copy succeeded.
     */
    public static void renameFile(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        if (oldFile.exists() && oldFile.isFile()) {
            // The target is deleted before copying, so if the copy then fails the old target is
            // gone and the source stays.
            if (newFile.exists()) {
                newFile.delete();
            }
            if (copyfile(oldFile, newFile, true)) {
                oldFile.delete();
            }
        }
    }

    /**
     * For example, "photo.jpg" gives "jpg". A name with no dot, or ending in a dot such as
     * "photo.", comes back whole, as do null and "".
     */
    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    /**
     * For example, "a.b.txt" gives "a.b". A name with no dot comes back whole, and a trailing dot
     * is stripped, so "photo." gives "photo".
     */
    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    /**
     * Turns the image into a silhouette: each pixel with any alpha, partly transparent ones
     * included, becomes exactly aimColor, and fully transparent pixels stay transparent. Throws
     * RuntimeException for a null or recycled source, or for a colour string that Color.parseColor
     * rejects.
     */
    public static Bitmap changeBitmapColor(Bitmap source, String aimColorStr) {
        if (source == null || source.isRecycled()) {
            throw new RuntimeException("source exception!!!");
        }
        int aimColor = 0;
        try {
            aimColor = Color.parseColor(aimColorStr.trim());
        } catch (Exception e) {
            throw new RuntimeException("aimColorStr error!!!");
        }
        int picw = source.getWidth();
        int pich = source.getHeight();
        // Row-major buffer at index y * width + x, which matches setPixels with a stride of picw.
        int[] pix = new int[picw * pich];
        int pos = 0;
        for (int y = 0; y < pich; ++y) {
            for (int x = 0; x < picw; ++x) {
                int sourcePix = source.getPixel(x, y);
                int a = Color.alpha(sourcePix);
                if (a != 0) {
                    pix[pos] = aimColor;
                } else {
                    pix[pos] = Color.TRANSPARENT;
                }
                pos++;
            }
        }
        Bitmap expBitmap = Bitmap.createBitmap(picw, pich, Bitmap.Config.ARGB_8888);
        expBitmap.setPixels(pix, 0, picw, 0, 0, picw, pich);
        return expBitmap;
    }

    /**
     * Scales each bitmap to 400 by 225 separately, ignoring its aspect ratio, then draws the
     * foreground over the background; a null background returns null.
     */
    public static Bitmap combineBitmap(Bitmap background, Bitmap foreground) {
        if (background == null) {
            return null;
        }
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();

        int fgWidth = foreground.getWidth();
        int fgHeight = foreground.getHeight();

        Matrix bMatrix = new Matrix();
        bMatrix.postScale(400f / bgWidth, 225f / bgHeight);
        background = Bitmap.createBitmap(background, 0, 0, background.getWidth(), background.getHeight(), bMatrix, true);

        Matrix fMatrix = new Matrix();
        fMatrix.postScale(400f / fgWidth, 225f / fgHeight);
        foreground = Bitmap.createBitmap(foreground, 0, 0, foreground.getWidth(), foreground.getHeight(), fMatrix, true);

        Bitmap newmap = Bitmap.createBitmap(400, 225, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newmap);
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(foreground, 0, 0, null);
        canvas.save();
        canvas.restore();
        return newmap;
    }

    /**
     * The theme travels as a JSON string under "theme"; with a null theme no extra is added.
     */
    public static void startThemePreviewActivity(Context context, ThemeBean themeBean) {
        Intent intent = new Intent(context, ThemePreviewActivity.class);
        if (themeBean != null) {
            intent.putExtra("theme", themeBean.toJsonString());
        }
        context.startActivity(intent);
    }

    public static void startThemeEditActivity(Context context, ThemeBean themeBean) {
        Intent intent = new Intent(context, ThemeEditActivity.class);
        if (themeBean != null) {
            intent.putExtra("theme", themeBean.toJsonString());
        }
        context.startActivity(intent);
    }

    /**
     * Queries the DATA column and returns the first row's value, or "" when the query gives no
     * cursor or no rows.
     */
    public static String getFilePathFromContentUri(Uri uri, ContentResolver contentResolver) {
        String filePath;
        String[] filePathColumn = {MediaStore.MediaColumns.DATA};
        Cursor cursor = contentResolver.query(uri, filePathColumn, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return "";
        }
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        filePath = cursor.getString(columnIndex);
        cursor.close();
        return filePath;
    }
}
