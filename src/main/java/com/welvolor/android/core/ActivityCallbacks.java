/*
 * A process-wide lifecycle observer: it keeps a list of live activities and the one most recently
 * created, started or resumed, so SDK code elsewhere can find a current activity for dialogs,
 * windows and permission requests. Resuming the first non-launcher activity triggers the launch
 * work once. Its remaining methods are plain forwards that the SDK calls for permission results,
 * activity results and configuration changes.
 */
package com.welvolor.android.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.welvolor.android.ui.BRUILauncher;
import com.welvolor.android.ui.BRUIPermission;
import com.welvolor.android.ui.LaunchHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tracks the game's activities and hands activity results on to the SDK.
 */
public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    private static final ActivityCallbacks instance = new ActivityCallbacks();
    /**
     * Every activity created and not yet destroyed, in creation order; it is static and shared by
     * all callers.
     */
    private static final List<Activity> activities = new ArrayList<>();
    private static Activity currentActivity;

    public static ActivityCallbacks getInstance() {
        return instance;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void finishAll() {
        // The loop walks a copy, so removals made by onActivityDestroyed cannot disturb the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        // the first game activity up runs the work kept while the launcher showed
        if (!(activity instanceof BRUILauncher) && !LaunchHelper.isLaunched()) {
            LaunchHelper.onGameLaunched();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        // Cleared only if the destroyed activity is the current one, so destroying a background
        // activity keeps the current one. After a clear it stays null until the next activity is
        // created, started or resumed.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BRUIPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkCore.getPlugin().onActivityResult(requestCode, resultCode, data);
    }

    // keeps the default locale in step with the configuration
    public void onConfiguration(Configuration newConfig) {
        // Only the first locale in the new configuration's list is used.
        Locale.setDefault(newConfig.getLocales().get(0));
    }
}
