package com.elnonor.brix;

import android.app.Application;

import io.selvedex.sdk.controller.PushHandler;

/**
 * Starts the analytics SDK once per process, with the app's keys.
 */
public class BrixApplication extends Application {
    public PushHandler sdk;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate so the SDK starts once per process, before any activity is created.
        sdk = new PushHandler(this, getString(R.string.selvedex_app_key), getString(R.string.selvedex_secret_key), null);
    }
}
