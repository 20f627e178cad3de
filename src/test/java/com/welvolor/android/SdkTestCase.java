/*
 * Base for the SDK's Robolectric tests. Before each test it starts a PlatformServer and clears the
 * singletons and static fields the SDK keeps, by reflection on their private names; after each it
 * stops the server. Every listener callback is recorded as "<name> <code>". Tests wait on that
 * list or on dialog text with waitUntil, which alternates idling the main looper with short real
 * sleeps. Dialogs are driven through their view tree: the latest showing dialog, buttons found by
 * text, and the inputs brInput1 and brInput2.
 */
package com.welvolor.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvolor.android.bean.BRSdkPay;
import com.welvolor.android.bean.BRSdkRole;
import com.welvolor.android.bean.BRSdkState;
import com.welvolor.android.bean.BRSdkUser;
import com.welvolor.android.core.ActivityCallbacks;
import com.welvolor.android.core.BRSdkApi;
import com.welvolor.android.core.IBRSdkApi;
import com.welvolor.android.core.SdkCore;
import com.welvolor.android.event.BREventListener;
import com.welvolor.android.ui.BRUIDebug;
import com.welvolor.android.ui.BRUIPermission;
import com.welvolor.android.ui.BRUIService;
import com.welvolor.android.ui.BaseDialog;
import com.welvolor.android.ui.LaunchHelper;
import com.welvolor.android.ui.PayTask;
import com.welvolor.android.utils.BRUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.PlatformServer;

/**
 * Starts the stand-in server and puts the SDK's process-wide state back as at a new start, since
 * Robolectric keeps static state between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected final IBRSdkApi api = BRSdkApi.getInstance();
    /**
     * Each entry is a callback name and its state code, for example "init success"; waitFor
     * matches the whole string.
     */
    protected final List<String> events = new ArrayList<>();
    /**
     * State of the latest callback, for tests that check its message.
     */
    protected BRSdkState lastState;
    protected PlatformServer server;

    /**
     * Every callback goes through record, which reads the state's code, so each callback needs a
     * non-null state.
     */
    protected final BREventListener listener = new BREventListener() {
        public void onProtocolEnd(BRSdkState state) {
            record("protocol", state);
        }

        public void onInitFinished(BRSdkState state) {
            record("init", state);
        }

        public void onLoginFinished(BRSdkState state, BRSdkUser user) {
            record("login", state);
        }

        public void onUpRoleFinished(BRSdkState state, BRSdkRole role) {
            record("role", state);
        }

        public void onPayFinished(BRSdkState state, BRSdkPay pay) {
            record("pay", state);
        }

        public void onLogoutFinished(BRSdkState state) {
            record("logout", state);
        }

        public void onExitFinished(BRSdkState state) {
            record("exit", state);
        }
    };

    private void record(String event, BRSdkState state) {
        lastState = state;
        events.add(event + " " + state.getCode());
    }

    @Before
    public void resetSdk() throws Exception {
        // Matches the AppId and AppKey the tests' config uses; a different AppKey gets a signature
        // error.
        server = PlatformServer.start(18090, "10001", "demo_app_key");
        // Each reset below names a private field, so a renamed field makes getDeclaredField throw
        // here and every test fail.
        Object core = SdkCore.getInstance();
        set(core, "application", null);
        set(core, "plugin", null);
        set(core, "lastLoginTime", 0L);
        ((Collection<?>) get(core, "listeners")).clear();
        set(api, "firstLogin", true);
        set(BRUIDebug.class, "instance", null);
        set(BRUIService.class, "instance", null);
        set(LaunchHelper.class, "launched", false);
        ((Collection<?>) get(LaunchHelper.class, "pending")).clear();
        set(BaseDialog.class, "currentInstance", null);
        set(PayTask.class, "pending", null);
        set(ActivityCallbacks.class, "currentActivity", null);
        ((Collection<?>) get(ActivityCallbacks.class, "activities")).clear();
        set(BRUIPermission.class, "waitingListener", null);
        set(BRUtils.class, "okHttp", null);
    }

    @After
    public void stopServer() {
        // Frees the port for the next test's server.
        server.stop();
    }

    private static Field field(Object target, String name) throws Exception {
        // A Class target means a static field of that class, and any other target an instance
        // field of its runtime class. getDeclaredField does not search superclasses.
        Field field = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    protected static Object get(Object target, String name) throws Exception {
        // Static fields are read with a null receiver.
        return field(target, name).get(target instanceof Class ? null : target);
    }

    protected static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    protected static void idle() {
        // Advances the main looper's clock by 100 ms, running every task due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // idles the main looper until the condition holds, while OkHttp's threads answer
    protected static void waitUntil(BooleanSupplier condition) throws Exception {
        // Runs at most 300 rounds of a 100 ms idle and a 10 ms real sleep: about 3 s of real time
        // and 30 s of looper time, enough for a 3000 ms delay. The sleep gives OkHttp's threads
        // time to answer, and the final assert fails the test if the condition never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected void waitFor(String event) throws Exception {
        waitUntil(() -> events.contains(event));
    }

    // a game that starts the SDK from its Application, then shows its activity
    protected Activity startGame() {
        api.onAppCreate(RuntimeEnvironment.getApplication());
        // A plain Activity is the game screen; startGame returns it to the test.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected Activity initSdk() throws Exception {
        Activity activity = startGame();
        api.setEventListener(listener);
        api.onInit();
        waitFor("init success");
        return activity;
    }

    protected Activity login() throws Exception {
        Activity activity = initSdk();
        loginThroughDialog();
        return activity;
    }

    protected void loginThroughDialog() throws Exception {
        api.onLogin();
        // Waits for a showing dialog that has a button with the login text, so another page
        // already on screen does not satisfy it.
        waitUntil(() -> dialog() != null && find(dialog().getWindow().getDecorView(), "登录") != null);
        fill("player", "secret");
        click("登录");
        waitFor("login success");
    }

    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog counts as none, so waits for a new dialog work after a close.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Throws NullPointerException if no dialog is showing.
     */
    protected static void fill(String first, String second) {
        ((EditText) dialog().findViewById(R.id.brInput1)).setText(first);
        ((EditText) dialog().findViewById(R.id.brInput2)).setText(second);
    }

    protected static void click(String text) {
        // Throws NullPointerException if no button with exactly this text is under the dialog; the
        // idle then lets the click's posted work run.
        find(dialog().getWindow().getDecorView(), text).performClick();
        idle();
    }

    // the button with this text, under the view
    protected static View find(View view, String text) {
        // Searches depth-first in child order and returns the first Button whose whole text equals
        // the given text; a partial match does not count.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // all the text a view shows
    protected static String text(View view) {
        StringBuilder text = new StringBuilder();
        // Only shown TextViews count, and Button and EditText are TextViews too, so labels and
        // typed input are included, one per line in tree order.
        if (view instanceof TextView && view.isShown()) {
            text.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
