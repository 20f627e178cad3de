/*
 * Checks that the SDK starts once however it is reached and passes the right objects on, using the
 * api, server, listener and event list inherited from SdkTestCase. One test starts through
 * startGame and then calls onAppCreate again. One starts through the first API calls on a bare
 * activity. One lets Robolectric build App, so BRApplication drives start-up.
 */
package com.welvolor.android;

import static org.junit.Assert.*;

import android.app.*;
import android.content.*;
import android.provider.Settings;

import com.brplug.oaid.BROAID;
import com.welvolor.android.core.*;
import com.welvolor.android.platform.PlatformPlugin;
import com.welvolor.android.ui.BRUIPermission.Permission;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.annotation.Config;

import java.util.*;

public class StartupTest extends SdkTestCase {
    public static class Plugin extends PlatformPlugin {
        int request;

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            request = requestCode;
        }
    }

    public static class App extends BRApplication {
        /**
         * Static because Robolectric, not the test, creates App; brApplicationStartsSdk compares
         * it with the context BROAID holds.
         */
        static Context base;

        protected void attachBaseContext(Context context) {
            super.attachBaseContext(base = context);
        }
    }

    @Test
    public void appCreateStartsOnce() throws Exception {
        // The JVM handler is put back after the throwing thread ends; the lambda set next is the
        // handler in place when the SDK starts, and the SDK must still pass exceptions on to it.
        var jvm = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handed = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed[0] = e);
        SdkConfig.getInstance().loadConfig("{}");
        SdkConfig.getInstance().setChannelInfo("{}");
        var activity = startGame();
        // These values arrive during start-up, not from the "{}" loaded above, which on its own
        // leaves the app id empty, as the later check shows.
        assertEquals("10001 demo_app_key yxchannelmain main_channel_key", SdkConfig.getAppId() + " "
                + SdkConfig.getAppKey() + " " + SdkConfig.getChannelId() + " " + SdkConfig.getChannelKey());
        assertSame(activity, ActivityCallbacks.getCurrentActivity());
        var plugin = SdkCore.getPlugin();
        assertEquals(PlatformPlugin.class, plugin.getClass());
        Thread thread = new Thread(() -> { throw new IllegalStateException("boom"); });
        thread.start();
        thread.join();
        Thread.setDefaultUncaughtExceptionHandler(jvm);
        assertTrue(server.last("/crash").get("stack").contains("IllegalStateException: boom"));
        assertEquals("boom", handed[0].getMessage());
        // Loading a config that names Plugin and calling onAppCreate again leaves the same plugin
        // object, though the reloaded config already shows (empty app id).
        SdkConfig.getInstance().loadConfig("{\"PluginClass\":\"" + Plugin.class.getName() + "\"}");
        api.onAppCreate(RuntimeEnvironment.getApplication());
        assertSame(plugin, SdkCore.getPlugin());
        assertEquals("", SdkConfig.getAppId());
        // createPlugin does honour the new PluginClass, so the unchanged plugin means the second
        // start-up was skipped, not that the class was ignored.
        var create = SdkCore.class.getDeclaredMethod("createPlugin");
        create.setAccessible(true);
        assertTrue(create.invoke(null) instanceof Plugin);
    }

    @Test
    public void firstCallStartsSdkAndHandsOn() throws Exception {
        var game = Robolectric.buildActivity(Activity.class).create();
        // The listener is added twice, yet one event is recorded, and the second onProtocol, after
        // removal, reaches no one.
        api.setEventListener(listener);
        api.setEventListener(listener);
        api.onProtocol();
        game.start().resume();
        waitUntil(() -> dialog() != null);
        click("同意");
        api.removeListener(listener);
        api.onProtocol();
        idle();
        assertEquals(List.of("protocol success"), events);
        var app = game.get().getApplication();
        List<String> got = new ArrayList<>();
        // Empty before ANDROID_ID is set; the later call without a context also gives "a1", so the
        // SDK answers from a context it already holds.
        api.getOAID(got::add);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        api.getOAID(app, got::add);
        api.getOAID(got::add);
        assertEquals(List.of("", "a1", "a1"), got);
        var plugin = new Plugin();
        SdkCore.setPlugin(plugin);
        api.onActivityResult(7, 0, null);
        assertEquals(7, plugin.request);
        // Plain English becomes Locale.US both in the context onAttach returns and in the JVM
        // default; a later change to Japan reaches the default.
        Locale.setDefault(Locale.ENGLISH);
        var config = api.onAttach(app).getResources().getConfiguration();
        assertEquals(Locale.US, config.getLocales().get(0));
        assertEquals(Locale.US, Locale.getDefault());
        config.setLocale(Locale.JAPAN);
        api.onConfiguration(config);
        assertEquals(Locale.JAPAN, Locale.getDefault());
        // With SdkCore's application cleared, onInit and onPermission must each fill it again, so
        // either can be the call that starts the SDK.
        for (Runnable call : new Runnable[]{api::onInit, () -> api.onPermission(new Permission[]{Permission.PHONE}, p -> {})}) {
            set(SdkCore.getInstance(), "application", null);
            call.run();
            assertNotNull(get(SdkCore.getInstance(), "application"));
        }
    }

    @Test
    @Config(application = App.class)
    public void brApplicationStartsSdk() throws Exception {
        // App.base is what attachBaseContext received, so BRApplication hands that same context on
        // to BROAID.
        assertSame(App.base, get(BROAID.getInstance(), "context"));
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate(); // Android's call, after the base's reset
        assertSame(app, get(SdkCore.getInstance(), "application"));
    }
}
