/*
 * A splash activity that shows the app name for one second, then starts the activity whose class
 * name the manifest meta-data gives, and finishes itself. A missing entry or a failed start is
 * only logged, and the launcher finishes anyway. getLaunchState reports, through LaunchHelper,
 * whether a game activity has come up since.
 */
package com.welvolor.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.welvolor.android.R;
import com.welvolor.android.utils.BRLogger;

/**
 * The app's launcher: a short splash, then the game activity named in the manifest meta-data
 * "welvolor_game_activity".
 */
public class BRUILauncher extends Activity {
    private static final long SPLASH_MS = 1000L;
    private static final String GAME_ACTIVITY_KEY = "welvolor_game_activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView splash = new TextView(this);
        splash.setText(R.string.app_name);
        splash.setGravity(Gravity.CENTER);
        setContentView(splash);
        // Posted to the main looper so the splash is drawn first; startGame runs about SPLASH_MS
        // later.
        new Handler(Looper.getMainLooper()).postDelayed(this::startGame, SPLASH_MS);
    }

    private void startGame() {
        try {
            Bundle metaData = getPackageManager()
                    .getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            startActivity(new Intent().setClassName(this, metaData.getString(GAME_ACTIVITY_KEY)));
        } catch (Throwable e) {
            BRLogger.w(e);
        }
        finish();
    }

    /**
     * 0 until the game activity is up, then 1.
     */
    public static int getLaunchState(Context context) {
        return LaunchHelper.isLaunched() ? 1 : 0;
    }
}
