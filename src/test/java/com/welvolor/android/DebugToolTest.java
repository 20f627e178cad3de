/*
 * Checks the debug overlay from BRUIDebug. When the server's init data turns debug on, the overlay
 * is attached at the top-left once init succeeds, and a tap on it lists the SDK calls and events
 * it kept. With debug off it keeps nothing and is never attached. The last test checks, through
 * the log tag welvolor, that the Stetho loader runs only once the config asks for it.
 */
package com.welvolor.android;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ListAdapter;

import com.welvolor.android.core.SdkConfig;
import com.welvolor.android.core.SdkCore;
import com.welvolor.android.ui.BRUIDebug;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class DebugToolTest extends SdkTestCase {

    /**
     * Builds an event at (1, 1) with equal down and event times and sends it straight to the
     * overlay view, so a down followed by an up makes a tap.
     */
    private static void touch(int action) {
        long now = SystemClock.uptimeMillis();
        BRUIDebug.getInstance().dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void debugOnShowsKeptCalls() throws Exception {
        server.initData.put("debug", true);
        startGame();
        // the test class path has an ad SDK class: no ad check, so init ends
        ((JSONObject) get(SdkConfig.getInstance(), "config")).put("AdCheck", false);
        api.setEventListener(listener);
        api.onInit();
        waitFor("init success");
        BRUIDebug debug = BRUIDebug.getInstance();
        assertNotNull(debug.getParent());
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) debug.getLayoutParams();
        // Comparing "x,y" as one string makes a failure show both coordinates.
        assertEquals("0,0", at.x + "," + at.y);

        // Called before the tap so the list also holds what comes after the init-end event.
        api.onLogin();
        touch(MotionEvent.ACTION_DOWN);
        touch(MotionEvent.ACTION_UP);
        idle();
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(box.isShowing());
        ListAdapter items = box.getListView().getAdapter();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            entries.add(items.getItem(i).toString());
        }
        // Only the prefixes are pinned, in this order: three named code lines, two more code
        // lines, the onInitEnd event and a last code line, seven in all.
        assertTrue(entries.get(0).startsWith("code Extend"));
        assertTrue(entries.get(1).startsWith("code BRSDK [, , 9.7.8]"));
        assertTrue(entries.get(2).startsWith("code Channel"));
        assertTrue(entries.get(3).startsWith("code ") && entries.get(4).startsWith("code "));
        assertTrue(entries.get(5).startsWith("event onInitEnd") && entries.get(6).startsWith("code "));
        assertEquals(7, entries.size());
    }

    @Test
    public void debugOffDropsKeptCalls() throws Exception {
        initSdk();
        // Reads the private field pendingLogs; with debug off it is null, so no calls are held for
        // the overlay.
        assertNull(get(BRUIDebug.getInstance(), "pendingLogs"));
        assertNull(BRUIDebug.getInstance().getParent());
    }

    @Test
    public void stethoOnlyWhenConfigOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        api.onAppCreate(app);
        assertTrue(ShadowLog.getLogsForTag("welvolor").stream().noneMatch(l -> l.msg.contains("Load facebook")));

        // Turns the Stetho option on. initStetho is private and static, so it is reached by
        // reflection with a null receiver, and the failure line in the log is taken as proof that
        // the load was tried.
        SdkConfig.getInstance().loadConfig("{\"Stetho\":true}");
        java.lang.reflect.Method init = SdkCore.class.getDeclaredMethod("initStetho", Application.class);
        init.setAccessible(true);
        init.invoke(null, app);
        assertTrue(ShadowLog.getLogsForTag("welvolor").stream().anyMatch(l -> l.msg.contains("Load facebook failed")));
    }
}
