/*
 * Goes through login, logout, exit and the floating entry with its user-center web page. It clicks
 * the SDK's dialogs and reads toasts, the view tree and the requests the local PlatformServer
 * received. Calls through the page's JavaScript bridge run on their own thread and are joined
 * before the looper is idled. The entry is dragged by sending touch events straight to it.
 */
package com.welvolor.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.view.MotionEvent.*;

import android.app.*;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.*;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import com.brplug.brgame.BRNative;
import com.welvolor.android.core.*;
import com.welvolor.android.data.SdkConstants;
import com.welvolor.android.ui.*;
import com.welvolor.android.utils.*;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

public class LoginFlowTest extends SdkTestCase {
    final Application app = RuntimeEnvironment.getApplication();

    void toast(int id) {
        assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
    }

    static boolean shows(String s) {
        return dialog() != null && text(dialog().getWindow().getDecorView()).contains(s);
    }

    /**
     * Every event has time 0 and y = 100, so only the action and x change; idling after each lets
     * posted work run.
     */
    static void touch(View v, int a, int x) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, x, 100, 0));
        idle();
    }

    /**
     * WebView calls its JavaScript interface off the main thread. Running the call on a new thread
     * and joining it mirrors that, and the following idle runs whatever the call posted to the
     * main thread.
     */
    static void js(Runnable r) throws Exception {
        Thread t = new Thread(r);
        t.start();
        t.join();
        idle();
    }

    @Test // waits for init; empty, right, repeat, wrong; a restart: notice, then the kept account
    public void loginFlow() throws Exception {
        startGame();
        api.setEventListener(listener);
        api.onInit();
        api.onLogin();
        waitUntil(() -> shows("账号登录"));
        click("登录");
        toast(R.string.welvolor_input_empty);
        fill("player", "secret");
        click("登录");
        waitFor("login success");
        assertEquals("player", SdkConfig.getUser().getUserName());
        assertTrue(SdkConfig.getUser().getUid() != null && SdkConfig.isLogin());
        assertNotNull(BRUIService.getInstance().getParent());
        set(SdkCore.getInstance(), "lastLoginTime", 0L);
        // With lastLoginTime zeroed just before, the second of two calls made back to back gets
        // the repeat-login toast.
        api.onLogin();
        api.onLogin();
        toast(R.string.welvolor_login_repeat);
        set(SdkCore.getInstance(), "lastLoginTime", 0L);
        // With lastLoginTime zeroed again first, this call reaches the login box.
        api.onLogin();
        waitUntil(() -> shows("账号登录"));
        fill("player", "wrong");
        click("登录");
        // The wrong-password text comes from the server as a toast, and the login box stays open.
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shows("账号登录"));
        // The server is stopped first because resetSdk starts a new one on the same port.
        server.stop();
        resetSdk();
        server.initData.put("active_ui", true);
        server.initData.put("notice", "停服公告");
        // Cleared so the waits below match only events from the new start.
        events.clear();
        initSdk();
        api.onLogin();
        waitUntil(() -> shows("停服公告"));
        click("确定");
        // Confirming the notice logs in with the kept account, with no login box shown.
        waitFor("login success");
        assertNull(dialog());
        // The server receives the stored encrypted password, BRNative.e of the one typed at first.
        assertEquals(BRNative.e("secret"), server.last("/login/user").get("password"));
    }

    @Test // logout confirm and cancel, then exit confirm
    public void logoutAndExit() throws Exception {
        Activity game = login();
        api.onLogout();
        click("确定");
        waitFor("logout success");
        assertFalse(SdkConfig.isLogin());
        assertNull(BRUIService.getInstance().getParent());
        api.onLogout();
        click("取消");
        waitFor("logout cancel");
        api.onExit();
        click("确定");
        waitFor("exit success");
        assertTrue(game.isFinishing());
        // ShadowProcess records the kill of this process's pid rather than ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test // the entry hides under a box, drags, snaps; a tap opens the user center; the bridge
    public void floatingAndBridge() throws Exception {
        String box = "http://127.0.0.1/box";
        server.initData.put("box_url", box);
        login();
        BRUIService f = BRUIService.getInstance();
        api.onExit();
        // While the exit box shows, the entry is detached; cancelling brings it back.
        assertNull(f.getParent());
        click("取消");
        waitFor("exit cancel");
        assertNotNull(f.getParent());
        LayoutParams lp = (LayoutParams) f.getLayoutParams();
        touch(f, ACTION_DOWN, 10);
        touch(f, ACTION_MOVE, 210);
        // A move from x 10 to x 210 shifts the entry's window by the same 200 pixels.
        assertEquals(200, lp.x);
        touch(f, ACTION_UP, 210);
        // On release it snaps to the right edge: screen width minus its own width.
        assertEquals(BRUtils.getScreenWidth() - f.getWidth(), lp.x);
        touch(f, ACTION_DOWN, 0);
        touch(f, ACTION_UP, 0);
        // A tap on the entry opens the user-center page, and the bridge object registered under
        // SdkConstants.JS_INTERFACE_NAME is the dialog itself.
        BaseDialog page = (BaseDialog) shadowOf((WebView) dialog().findViewById(R.id.brWeb))
                .getJavascriptInterface(SdkConstants.JS_INTERFACE_NAME);
        js(() -> page.onPwdChangeJS("secret", "new"));
        // A password change through the page saves the encrypted new password for the account.
        assertEquals(BRNative.e("new"), UserCache.getPassword("player"));
        js(() -> page.copyTextJS("abc"));
        assertEquals("abc", "" + ((ClipboardManager) app.getSystemService("clipboard")).getText());
        toast(R.string.welvolor_copy_success);
        js(() -> page.openUrlByBrowserJS(box));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + box, view.getAction() + view.getDataString());
        js(page::jumpAPPBox);
        // Without box_package in the init result data, the page only shows the empty-box toast.
        toast(R.string.welvolor_authbox_empty);
        ((JSONObject) get(SdkConfig.getInitResult(), "data")).put("box_package", "box.app");
        // With activity checking on, an unresolved intent fails to start, so the next line
        // registers a handler for the box URL.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(box)), new ResolveInfo());
        js(page::jumpAPPBox);
        assertEquals(box, shadowOf(app).getNextStartedActivity().getDataString());
        js(page::exitWebViewJS);
        assertNull(dialog());
        assertNotNull(f.getParent());
        js(page::changeAccountJS);
        assertTrue(shows("注销"));
        js(page::bindIdentifyJS);
        assertTrue(shows("实名认证"));
        // The identity box hides the floating entry while it shows.
        assertNull(f.getParent());
        click("提交");
        toast(R.string.welvolor_input_empty);
        fill("张三", "110101");
        click("提交");
        waitUntil(() -> dialog() == null);
        // The submitted name reaches the server's identify endpoint.
        assertEquals("张三", server.last("/info/identify_set").get("name"));
    }
}
