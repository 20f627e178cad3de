/*
 * Installs itself as the default uncaught-exception handler and keeps the handler it replaces. On
 * a crash it posts the stack trace to the crash endpoint from a separate thread, waits a bounded
 * time, then hands the crash on.
 */
package com.welvolor.android.utils;

import android.app.Application;
import android.util.Log;

import com.welvolor.android.core.SdkConfig;
import com.welvolor.android.data.SdkConstants;

import java.util.Collections;

/**
 * Crash monitor: an uncaught exception is reported to the server, then handed to the handler
 * that was there before.
 */
public class AppMonitor implements Thread.UncaughtExceptionHandler {
    private static final AppMonitor instance = new AppMonitor();
    private Thread.UncaughtExceptionHandler previous;

    public static AppMonitor getInstance() {
        return instance;
    }

    public void init(Application application) {
        // The check stops a second init from storing this handler as its own previous one, which
        // would make it call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            // sent from a thread of its own, waiting at most TIMEOUT_MS
            Thread sender = new Thread(new BRUtils.Worker() {
                @Override
                protected void onRunning() throws Throwable {
                    BRUtils.getOkHttp().newCall(BRUtils.buildPost(SdkConfig.buildInitUrl(SdkConstants.ApiPaths.CRASH),
                            Collections.singletonMap("stack", Log.getStackTraceString(throwable)))).execute().close();
                }
            });
            sender.start();
            // Waits at most TIMEOUT_MS, so a slow network cannot hold the crashing thread; the
            // request may still be running when the crash moves on.
            sender.join(SdkConstants.TIMEOUT_MS);
        } catch (Throwable e) {
            BRLogger.w(e);
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
