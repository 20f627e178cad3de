/*
 * Follows the start in Robolectric. The launcher activity is built and its screen text read, and
 * the intent it starts is awaited, checked to name the game activity and then used to build that
 * activity. Each later step waits for the next showing dialog and prints the screen and box text.
 * The last step clicks the agree button and waits for the account-login box.
 */
package com.welvolor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.qr03.xyss.aqs.MainActivity;
import com.welvolor.android.ui.BRUILauncher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start as a user sees it: the splash, then the game screen with the SDK's first box,
 * then init against the stand-in server and the login box.
 * Prints what the screen shows (README's start command).
 */
public class AppStartTest extends SdkTestCase {

    @Test
    public void launcherOpensGameWithProtocolBox() throws Exception {
        ActivityController<BRUILauncher> launcher = Robolectric.buildActivity(BRUILauncher.class).setup();
        String splash = text(launcher.get().getWindow().getDecorView());
        System.out.println("== splash ==\n" + splash);
        assertTrue(splash.contains("示例游戏"));

        // peekNextStartedActivity leaves the intent in place, so the loop can poll it and
        // getNextStartedActivity below still returns it.
        waitUntil(() -> shadowOf(launcher.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.get().isFinishing());

        // Building the game with the launcher's own intent passes on whatever extras the launcher
        // put in it.
        Activity game = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitUntil(() -> dialog() != null);
        System.out.println("== game ==\n" + text(game.getWindow().getDecorView()));
        String box = text(dialog().getWindow().getDecorView());
        System.out.println("== box ==\n" + box);
        assertTrue(box.contains("同意"));

        // agreeing goes on to init against the stand-in server, then the login box
        click("同意");
        waitUntil(() -> dialog() != null && text(dialog().getWindow().getDecorView()).contains("账号登录"));
        System.out.println("== game ==\n" + text(game.getWindow().getDecorView()));
        System.out.println("== box ==\n" + text(dialog().getWindow().getDecorView()));
        // The game screen must show the init callback's name, so init ran after the agreement.
        assertTrue(text(game.getWindow().getDecorView()).contains("onInitFinished"));
    }
}
