/*
 * An Application subclass that lets the SDK replace the base context before attach, then starts
 * the SDK in onCreate after the framework's own setup has run.
 */
package com.welvolor.android;

import android.app.Application;
import android.content.Context;

import com.welvolor.android.core.BRSdkApi;

/**
 * An Application a game may extend: it attaches and starts the SDK itself.
 */
public class BRApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(BRSdkApi.getInstance().onAttach(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BRSdkApi.getInstance().onAppCreate(this);
    }
}
