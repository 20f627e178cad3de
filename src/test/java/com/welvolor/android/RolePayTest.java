/*
 * Covers role reporting and payment, each refused with a toast and no event before login. Role
 * tests read which role DialogManager keeps and what the server received. Payment tests open the
 * pay web page, take the order id from its URL and close the page. They then expect a status
 * request for that order, with success reported only once the server marks the order paid.
 */
package com.welvolor.android;

import static org.junit.Assert.*;

import android.webkit.WebView;

import com.welvolor.android.bean.BRSdkPay;
import com.welvolor.android.bean.BRSdkRole;
import com.welvolor.android.core.SdkCore;
import com.welvolor.android.ui.DialogManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RolePayTest extends SdkTestCase {

    private static BRSdkRole role(String name, BRSdkRole.Event event) {
        BRSdkRole role = new BRSdkRole();
        role.roleName = name;
        role.roleEvent = event;
        return role;
    }

    private static BRSdkPay pay() {
        BRSdkPay pay = new BRSdkPay();
        pay.productName = "gems";
        return pay;
    }

    private static String payPage() throws Exception {
        waitUntil(() -> dialog() != null && dialog().findViewById(R.id.brWeb) != null);
        String url = ((WebView) dialog().findViewById(R.id.brWeb)).getUrl();
        // Takes everything after "order_id=" (9 characters) to the end of the URL; for example,
        // "...&order_id=A1" gives "A1".
        return url.substring(url.indexOf("order_id=") + 9);
    }

    private static void closePage() {
        // The page's own close button is used, so closing runs the status check.
        dialog().findViewById(R.id.brClose).performClick();
        idle();
    }

    @Test
    public void upRoleReportsKeepsAndFails() throws Exception {
        startGame();
        api.setEventListener(listener);
        api.onUpRole(role("a", BRSdkRole.Event.login));
        idle();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The refusal reports nothing to the listener.
        assertTrue(events.isEmpty());

        login();
        events.clear();
        BRSdkRole kept = role("hero", BRSdkRole.Event.login);
        api.onUpRole(kept);
        waitFor("role success");
        assertTrue(server.last("/game_role").get("role").contains("\"roleName\":\"hero\""));
        api.onUpRole(role("new", BRSdkRole.Event.create));
        // A role with the create event is reported but does not replace the kept login role.
        assertSame(kept, DialogManager.getInstance().getRole());
        waitUntil(() -> events.size() == 2);

        server.stop();
        BRSdkRole upgrade = role("hero", BRSdkRole.Event.upgrade);
        api.onUpRole(upgrade);
        // An upgrade replaces the kept role at once, before its report fails on the stopped
        // server.
        assertSame(upgrade, DialogManager.getInstance().getRole());
        waitFor("role failure");
        assertFalse(lastState.getMessage().isEmpty());
    }

    @Test
    public void payChecksStatusWhenPageCloses() throws Exception {
        startGame();
        api.setEventListener(listener);
        api.onPay(pay());
        idle();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty());

        login();
        api.onPay(pay());
        String order = payPage();
        assertTrue(server.last("/game/init").get("pay").contains("gems"));
        closePage();
        waitFor("pay failure");
        // Closing an unpaid page asks the server for that order's status and reports failure.
        assertEquals(order, server.last("/game/check_pay_status").get("order_id"));

        api.onPay(pay());
        // Marking the order paid on the server first turns the close into a success.
        server.markPaid(payPage());
        closePage();
        waitFor("pay success");
    }

    @Test
    public void payGoesOnAfterNewLogin() throws Exception {
        login();
        api.onPay(pay());
        String first = payPage();
        set(SdkCore.getInstance(), "lastLoginTime", 0L);
        events.clear();
        loginThroughDialog();
        String second = payPage();
        assertNotEquals(first, second);
        // A new login while a payment page is open brings up payment again with a new order, and
        // no pay event is reported in between.
        assertTrue(events.toString(), events.stream().noneMatch(e -> e.startsWith("pay")));
    }
}
