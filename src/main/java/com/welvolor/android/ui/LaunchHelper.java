/*
 * Queues runnables in a static list until onGameLaunched, which sets the launched flag and runs
 * the queue once, in the order posted.
 */
package com.welvolor.android.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps work posted while the launcher splash shows and runs it, in order, once the game is up.
 */
public class LaunchHelper {
    private static final List<Runnable> pending = new ArrayList<>();
    private static boolean launched;

    public static void post(Runnable runnable) {
        if (runnable != null) {
            pending.add(runnable);
        }
    }

    /**
     * Called by ActivityCallbacks on the first resume of a game activity.
     */
    public static void onGameLaunched() {
        launched = true;
        // The queue is copied and cleared before running, so a runnable that posts again adds to a
        // fresh list instead of the one being iterated.
        List<Runnable> work = new ArrayList<>(pending);
        pending.clear();
        for (Runnable runnable : work) {
            runnable.run();
        }
    }

    public static boolean isLaunched() {
        return launched;
    }
}
