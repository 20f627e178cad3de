/*
 * Drives SDK init and the steps around it against the local PlatformServer: protocol agreement,
 * runtime permissions, init errors and retry, SMS area codes, a restricted channel, the debug-only
 * checks and work begun during the splash. Settings are changed before each call by writing into
 * SdkConfig's private config object and into server.initData. Progress is read from dialog text,
 * the recorded events and the requests the server received.
 */
package com.welvolor.android;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import com.welvolor.android.bean.BRSdkState;
import com.welvolor.android.core.*;
import com.welvolor.android.platform.PlatformPlugin;
import com.welvolor.android.ui.BRUILauncher;
import com.welvolor.android.ui.BRUIPermission.Permission;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.*;
import java.util.ArrayList;
import server.PlatformServer;

public class InitFlowTest extends SdkTestCase {
    private Application app = RuntimeEnvironment.getApplication();

    private static void see(String text) throws Exception {
        // Polls until the showing dialog holds the text; a dialog that is closed or never shown
        // keeps it waiting until the limit fails the test.
        waitUntil(() -> dialog() != null && text(dialog().getWindow().getDecorView()).contains(text));
    }

    private static JSONObject config() throws Exception {
        // Returns the field's own JSONObject, so put() on it changes the settings the next call
        // works with.
        return (JSONObject) get(SdkConfig.getInstance(), "config");
    }

    private void start() {
        startGame();
        api.setEventListener(listener);
    }

    @Test // refuse fails; agree is kept
    public void protocol() throws Exception {
        start();
        api.onProtocol();
        see("同意");
        click("拒绝");
        api.showProtocol();
        see("同意");
        click("同意");
        api.onProtocol();
        waitUntil(() -> events.size() == 3);
        // Refusing reports failure and agreeing reports success. The third call reports success
        // again without a box, because the agreement was kept.
        assertEquals("[protocol failure, protocol success, protocol success]", events.toString());
        assertNull(dialog());
    }

    @Test // granted at once; else a box (showDialog), then Android asks
    public void permission() throws Exception {
        Activity activity = startGame();
        var answers = new ArrayList<Permission[]>();
        Permission[] both = {Permission.CAMERA, Permission.PHONE};
        shadowOf(app).grantPermissions(CAMERA);
        // Camera is already granted, so the callback runs at once with no box and no request.
        api.onPermission(new Permission[]{Permission.CAMERA}, answers::add);
        assertEquals(1, answers.size());
        // Passing false skips the explanatory box and goes straight to the Android request.
        api.onPermission(both, answers::add, false);
        assertNull(dialog());
        var asked = shadowOf(activity).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED for the one permission asked; the callback then receives only
        // camera, the one granted.
        api.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        assertEquals(1, answers.get(1).length);
        api.onPermission(both, answers::add);
        see("电话");
        // With the default call the box shows first, and no new Android request is made until it
        // is confirmed.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        click("确定");
        asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        // 0 is PERMISSION_GRANTED and the shadow also grants the phone permission, so the answer
        // lists both.
        api.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        assertEquals(2, answers.get(2).length);
    }

    @Test // AppId, retry, SMS codes, restricted channel
    public void init() throws Exception {
        start();
        config().put("AppId", "");
        api.onInit();
        see(app.getString(R.string.welvolor_params_empty));
        // The box for empty parameters offers a single button.
        assertEquals(1, ((ViewGroup) dialog().findViewById(R.id.brButtons)).getChildCount());
        config().put("AppId", "10001").put("AppKey", "x");
        api.onInit();
        // An AppKey other than the one the server was started with makes it answer with a
        // signature error.
        see("签名错误");
        config().put("AppKey", "demo_app_key");
        // With the server stopped, the retry request fails and the same retry box comes back.
        server.stop();
        click("重试");
        see("重试");
        // A new server on the same port lets the next retry reach it.
        server = PlatformServer.start(18090, "10001", "demo_app_key");
        server.initData.put("sms_code_disabled", true);
        click("重试");
        waitFor("init success");
        // With SMS codes disabled in the init answer, the area-code list is never requested.
        assertNull(server.last("/language/sms_code"));
        server.initData.put("sms_code_disabled", false);
        api.onInit();
        waitUntil(() -> events.size() == 2);
        assertNotNull(server.last("/language/sms_code"));
        assertEquals("+852", SdkConfig.getAreaCodes().get(0).code);
        assertEquals("+86", SdkConfig.getAreaCodes().get(1).code);
        server.initData.put("channel_restricted", true);
        SdkConfig.getInstance().setChannelInfo("{\"ChannelId\":\"other\",\"ChannelKey\":\"k\"}");
        SdkCore.setPlugin(new PlatformPlugin() {
            public void onSdkState(BRSdkState state) {
            }
        });
        api.onInit();
        waitUntil(() -> events.size() == 3);
        // After a restricted-channel init, the installed plugin holds the key given to
        // setChannelInfo, read from its private field channelKey.
        assertEquals("k", get(SdkCore.getPlugin(), "channelKey"));
    }

    @Test // debug: ad SDK, no OAID, two launchers
    public void debugChecks() throws Exception {
        server.initData.put("debug", true);
        start();
        api.onInit();
        // With debug on, the ad check finds the package of the test class GDTAction and names it
        // in a box.
        see("com.qq.gdt");
        config().put("AdSdkAllowed", true);
        api.onInit();
        see("OAID");
        click("取消");
        waitFor("init success");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), new ResolveInfo());
        config().put("AdSdkAllowed", false);
        api.onInit();
        // A second launcher match for this package makes the box report 2 launchers. events still
        // holds only the earlier init success, so this init has not finished when the box shows.
        see(app.getString(R.string.welvolor_launch_overly, 2));
        assertEquals(1, events.size());
    }

    @Test // work during the splash waits for the game
    public void launcherDefersWork() throws Exception {
        Robolectric.buildActivity(BRUILauncher.class).setup();
        api.onProtocol();
        idle();
        // While only the splash runs, the protocol request is held back; the box appears once an
        // ordinary activity starts.
        assertNull(dialog());
        Robolectric.buildActivity(Activity.class).setup();
        see("同意");
    }
}
