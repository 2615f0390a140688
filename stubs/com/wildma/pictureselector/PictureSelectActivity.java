// A small stand-in for the PictureSelector library's picking screen, written for this project.
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PictureSelectActivity extends Activity {

    private static final String TAG = "PictureSelectActivity";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // The stub goes straight to the gallery pick, while the PictureSelector library's
            // screen first lets the user choose between camera and album.
            Intent pick = new Intent(Intent.ACTION_PICK);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        String path = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            path = savePicture(data.getData());
        }
        if (path != null) {
            setResult(RESULT_OK, new Intent().putExtra(PictureSelector.PICTURE_RESULT, new PictureBean(path)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    // Decodes the picture, crops and scales it if asked, and writes it as a JPEG in the cache
    // folder. Returns the file's absolute path, or null when it could not be done.
    private String savePicture(Uri uri) {
        Intent extras = getIntent();
        boolean crop = extras.getBooleanExtra(PictureSelector.EXTRA_CROP, false);
        int width = extras.getIntExtra(PictureSelector.EXTRA_WIDTH, 0);
        int height = extras.getIntExtra(PictureSelector.EXTRA_HEIGHT, 0);
        int aspectX = extras.getIntExtra(PictureSelector.EXTRA_ASPECT_X, 0);
        int aspectY = extras.getIntExtra(PictureSelector.EXTRA_ASPECT_Y, 0);

        try {
            Bitmap bitmap;
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (bitmap == null) {
                return null;
            }

            if (crop) {
                bitmap = cropAndScale(bitmap, width, height, aspectX, aspectY);
            }

            File file = new File(getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
            OutputStream out = new FileOutputStream(file);
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    return null;
                }
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "Could not read or save the picture", e);
            return null;
        }
    }

    // Cuts the largest centred aspectX:aspectY part, then scales it to width x height.
    private static Bitmap cropAndScale(Bitmap src, int width, int height, int aspectX, int aspectY) {
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        int cropW = srcW;
        int cropH = srcH;
        if (aspectX > 0 && aspectY > 0) {
            if ((long) srcW * aspectY > (long) srcH * aspectX) {
                cropW = (int) Math.max(1, (long) srcH * aspectX / aspectY);
            } else {
                cropH = (int) Math.max(1, (long) srcW * aspectY / aspectX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(src, (srcW - cropW) / 2, (srcH - cropH) / 2, cropW, cropH);
        if (width > 0 && height > 0) {
            return Bitmap.createScaledBitmap(cropped, width, height, true);
        }
        return cropped;
    }
}
