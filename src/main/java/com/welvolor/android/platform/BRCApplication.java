/*
 * After the base onCreate, this Application logs a start marker and passes itself to KyzhSdk.init.
 */
package com.welvolor.android.platform;

import android.app.Application;
import android.util.Log;

import com.kyzh.sdk2.init.KyzhSdk;

public class BRCApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(getClass().getSimpleName(), "Application from 示例游戏");
        KyzhSdk.init(this);
    }
}
