/*
 * A sample game screen that drives the SDK: each button builds a request or calls one SDK entry,
 * and every answer arrives through the BREventListener callbacks and is appended to an on-screen
 * log. Start-up is a chain: onCreate registers the listener and asks for the protocol,
 * onProtocolEnd starts init on success, and onInitFinished starts login on success. The lifecycle
 * overrides pass permission results, activity results and configuration changes on to the SDK, and
 * the listener is removed when the activity is destroyed.
 */
package com.qr03.xyss.aqs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvolor.android.bean.BRSdkPay;
import com.welvolor.android.bean.BRSdkRole;
import com.welvolor.android.bean.BRSdkState;
import com.welvolor.android.bean.BRSdkUser;
import com.welvolor.android.core.BRSdkApi;
import com.welvolor.android.event.BREventListener;
import com.welvolor.android.ui.BRUIPermission;
import com.welvolor.android.utils.BRJson;

import java.util.Arrays;

/**
 * The example game's screen: a button for each SDK call, and the events the SDK answers with.
 */
public class MainActivity extends Activity implements BREventListener {
    /**
     * Log view that show appends to; it is created in onCreate before the listener is registered,
     * so callbacks always find it set.
     */
    private TextView log;

    @Override
    protected void attachBaseContext(Context base) {
        // The context returned by the SDK's onAttach becomes this activity's base, as
        // BRApplication does for the Application.
        super.attachBaseContext(BRSdkApi.getInstance().onAttach(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Reports a login event for a fixed test role; the answer comes back in onUpRoleFinished.
        addButton(layout, "上报角色", v -> {
            BRSdkRole role = new BRSdkRole();
            role.serverId = "1";
            role.serverName = "一区";
            role.roleId = "1001";
            role.roleName = "勇者";
            role.roleLevel = 1;
            role.roleEvent = BRSdkRole.Event.login;
            BRSdkApi.getInstance().onUpRole(role);
        });
        addButton(layout, "充值", v -> {
            BRSdkPay pay = new BRSdkPay();
            // The order id changes with each tap because it comes from the clock: a millisecond
            // value of 1234 gives "G1234".
            pay.orderId = "G" + System.currentTimeMillis();
            pay.productId = "gem_60";
            pay.productName = "60钻石";
            // The amount is in fen, so 600 asks for 6 yuan.
            pay.amount = 600;
            pay.extra = "";
            BRSdkApi.getInstance().onPay(pay);
        });
        addButton(layout, "注销", v -> BRSdkApi.getInstance().onLogout());
        addButton(layout, "退出", v -> BRSdkApi.getInstance().onExit());
        // getOAID is given the Application, and its answer comes through this lambda rather than
        // through the event listener.
        addButton(layout, "OAID", v -> BRSdkApi.getInstance().getOAID(getApplication(), oaid -> show("OAID", oaid)));
        // Asks for the phone permission; the lambda gets the granted ones printed as an array,
        // such as [PHONE] or [].
        addButton(layout, "权限", v -> BRSdkApi.getInstance().onPermission(
                new BRUIPermission.Permission[]{BRUIPermission.Permission.PHONE},
                granted -> show("onPermission", Arrays.toString(granted))));
        log = new TextView(this);
        layout.addView(log);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(layout);
        setContentView(scroll);

        // Set before onProtocol so that its answer, and the init and login it leads to, reach this
        // activity.
        BRSdkApi.getInstance().setEventListener(this);
        BRSdkApi.getInstance().onProtocol();
    }

    private void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    private void show(String event, String text) {
        log.append(event + " " + text + "\n");
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so that SDK callbacks stop writing to the log of a
        // destroyed activity.
        BRSdkApi.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so that a pending SDK permission request can give its answer.
        BRSdkApi.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BRSdkApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BRSdkApi.getInstance().onConfiguration(newConfig);
    }

    @Override
    public void onProtocolEnd(BRSdkState state) {
        show("onProtocolEnd", BRJson.toJson(state));
        // Init starts only after the protocol is agreed; a refusal ends the chain here.
        if (state.isSuccess()) {
            BRSdkApi.getInstance().onInit();
        }
    }

    @Override
    public void onInitFinished(BRSdkState state) {
        show("onInitFinished", BRJson.toJson(state));
        // Login starts only on a successful init.
        if (state.isSuccess()) {
            BRSdkApi.getInstance().onLogin();
        }
    }

    @Override
    public void onLoginFinished(BRSdkState state, BRSdkUser user) {
        show("onLoginFinished", BRJson.toJson(state));
    }

    @Override
    public void onUpRoleFinished(BRSdkState state, BRSdkRole role) {
        show("onUpRoleFinished", BRJson.toJson(state));
    }

    @Override
    public void onPayFinished(BRSdkState state, BRSdkPay pay) {
        show("onPayFinished", BRJson.toJson(state));
    }

    @Override
    public void onLogoutFinished(BRSdkState state) {
        show("onLogoutFinished", BRJson.toJson(state));
    }

    @Override
    public void onExitFinished(BRSdkState state) {
        show("onExitFinished", BRJson.toJson(state));
    }
}
