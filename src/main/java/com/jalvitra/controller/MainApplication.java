/*
 * Initialises Bugly when the process starts and stores the application in a static field, which
 * getContext returns, or null before onCreate runs.
 */
package com.jalvitra.controller;

import android.app.Application;
import android.content.Context;

import com.tencent.bugly.Bugly;

public class MainApplication extends Application {
    private static final String TAG = "MainApplication";
    private static Context sContext;
    @Override
    public void onCreate() {
        super.onCreate();

        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        sContext = this;
    }
    public static Context getContext() {
        return sContext;
    }
}
