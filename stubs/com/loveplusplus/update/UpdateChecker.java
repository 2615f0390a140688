// A small stand-in for the update checker library, written for this project.
package com.loveplusplus.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class UpdateChecker {

    private static final String TAG = "UpdateChecker";

    // Reads the update document named by the system property update.url off the main thread,
    // and shows a dialog when it offers a newer versionCode than the app's own.
    public static void checkForDialog(final Context context) {
        final String updateUrl = System.getProperty("update.url");
        if (updateUrl == null || updateUrl.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                check(context, updateUrl);
            }
        }).start();
    }

    @SuppressWarnings("deprecation")
    private static void check(final Context context, String updateUrl) {
        final String message;
        final String url;
        try {
            JSONObject json = new JSONObject(readText(updateUrl));
            int versionCode = json.getInt("versionCode");
            message = json.optString("updateMessage");
            url = json.getString("url");
            int current = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
            if (versionCode <= current) {
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not check for updates", e);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showDialog(context, message, url);
            }
        });
    }

    private static String readText(String updateUrl) throws Exception {
        InputStream in = new URL(updateUrl).openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    private static void showDialog(final Context context, String message, final String url) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(message)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
