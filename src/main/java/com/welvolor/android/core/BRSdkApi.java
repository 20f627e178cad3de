/*
 * Entry point the game calls into the SDK, built as one lazily created singleton. The flow methods
 * (protocol, permission, init, login, role, pay, logout, exit) log the call, pass their arguments
 * to BRUIDebug.invokeCodeCaller, and then hand off to the SdkCore singleton. SdkCore runs the flow
 * and reports the outcome to the registered BREventListener objects. onAttach and onAppCreate are
 * meant to come first from the Application. Activity permission and result callbacks are forwarded
 * to ActivityCallbacks. The only state held here is the firstLogin flag.
 */
package com.welvolor.android.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.brplug.oaid.BROAID;
import com.welvolor.android.bean.BRSdkPay;
import com.welvolor.android.bean.BRSdkRole;
import com.welvolor.android.event.BREventListener;
import com.welvolor.android.event.BROAIDListener;
import com.welvolor.android.event.BRValueListener;
import com.welvolor.android.ui.BRUIDebug;
import com.welvolor.android.ui.BRUIPermission;
import com.welvolor.android.utils.BRJson;
import com.welvolor.android.utils.BRLogger;
import com.welvolor.android.utils.BRUtils;

import java.util.Arrays;
import java.util.Locale;

/**
 * =========================================================================
 * Sdk API
 * =========================================================================
 *
 * 1. onAttach          | 附加
 * 2. onAppCreate       | 创建Application
 * 3. setEventListener  | 绑定事件监听  # 注意：重复绑定无效
 * 4. onProtocol        | 用户协议流程
 * 5. onInit            | 初始化流程
 * 6. onLogin           | 登陆流程
 * 7. onUpRole          | 角色上传
 * 8. onPay             | 充值流程
 * 9. onLogout          | 注销登陆
 * 10. onExit           | 退出游戏
 */
public class BRSdkApi implements IBRSdkApi {

    //-----------------------------------
    private boolean firstLogin = true;

    //-----------------------------------

    public static IBRSdkApi getInstance() {
        // The enum holder is initialized only on first access to Instance, so the single BRSdkApi
        // is created lazily, and JVM class initialization creates it once even if several threads
        // call at the same time.
        return Instance.INSTANCE.instance;
    }

    enum Instance {
        INSTANCE;
        final BRSdkApi instance;

        Instance() {
            this.instance = new BRSdkApi();
        }
    }

    private BRSdkApi() {

    }

    //////////////////////////////////////////////////////////////////////////////////////
    // 1. Attach
    @Override
    public Context onAttach(Context base) {
        // The OAID helper receives the original base context, before the locale override below is
        // applied.
        BROAID.getInstance().onAttach(base);

        // Locale.setDefault changes the process-wide default, so any later Locale.getDefault()
        // call sees the locale chosen by BRUtils.getLocale.
        Locale.setDefault(BRUtils.getLocale(base));
        Configuration config = base.getResources().getConfiguration();
        config.locale = Locale.getDefault();
        config.setLocale(config.locale);

        // Only the returned context carries the new locale; the caller must use it as its base
        // context, or resources keep the old locale.
        return base.createConfigurationContext(config);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // 2. Application Create
    @Override
    public void onAppCreate(Application application) {
        BRLogger.d("");

        // SdkCore.init returns early when it already holds an Application or runs outside the main
        // process, so a repeat call does not redo setup.
        SdkCore.init(application);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // 3. 绑定事件监听 # 注意：重复绑定无效
    @Override
    public void setEventListener(BREventListener listener) {
        BRLogger.d("");

        BRUIDebug.getInstance().invokeCodeCaller(new Object[]{""});

        // SdkCore.addListener skips a listener that is already present (compared with equals), so
        // registering the same object twice still gives one callback per event.
        SdkCore.addListener(listener);
    }

    @Override
    public void removeListener(BREventListener listener) {
        BRLogger.d("");

        BRUIDebug.getInstance().invokeCodeCaller(new Object[]{""});

        SdkCore.removeListener(listener);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // 4. 协议流程 - 展示用户隐私协议

    /**
     * @deprecated use {@link #onProtocol()}
     * @see #onProtocol()
     */
    @Override
    @Deprecated
    public void showProtocol() {
        // Kept for older callers; it behaves exactly like onProtocol.
        onProtocol();
    }

    @Override
    public void onProtocol() {
        BRLogger.d("");

        BRUIDebug.getInstance().invokeCodeCaller(new Object[]{"..."});

        // Results arrive asynchronously through the listeners, so setEventListener has to be
        // called before this for the game to see the outcome.
        SdkCore.getInstance().initProtocol();
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // 5. 权限请求 - 需要游戏在Activity的onRequestPermissionsResult方法中调用onRequestPermissionsResult
    @Override
    public void onPermission(BRUIPermission.Permission[] permissions, BRValueListener<BRUIPermission.Permission[]> listener) {
        onPermission(permissions, listener, true);
    }

    @Override
    public void onPermission(BRUIPermission.Permission[] permissions, BRValueListener<BRUIPermission.Permission[]> listener, boolean showDialog) {
        BRLogger.d("%s", Arrays.toString(permissions));

        BRUIDebug.getInstance().invokeCodeCaller(new Object[]{permissions});

        // Results go to listener; the section header requires the game to forward
        // Activity.onRequestPermissionsResult into onRequestPermissionsResult below.
        SdkCore.getInstance().requestPermission(permissions, listener, showDialog);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // 6. 初始化流程
    @Override
    public void onInit() {
        BRLogger.d("");

        BRUIDebug.getInstance().invokeCodeCaller(new Object[]{"..."});

        // SdkCore shows an error box and stops if appId or appKey is empty; otherwise it shows the
        // init dialog, and the result reaches listeners through notifyInitEnd.
        SdkCore.getInstance().startInit();
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // 7. 登录流程 - 用户登录
    @Override
    public void onLogin() {
        BRLogger.d("");

        BRUIDebug.getInstance().invokeCodeCaller(new Object[]{"..."});

        // firstLogin starts true, so only the first onLogin passes firstLogin = true. It is
        // cleared right after the call. A later onLogin passes false even if this one is still
        // retrying because no user is loaded yet, or was rejected by the interval check.
        SdkCore.getInstance().login(firstLogin);

        // 参数 firstLogin 手动置为 false!!!
        firstLogin = false;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // 8. 角色上传 - 用户角色信息（创建、升级）
    @Override
    public void onUpRole(BRSdkRole role) {
        BRLogger.d("%s", BRJson.toJson(role));

        BRUIDebug.getInstance().invokeCodeCaller(role, "...");

        // SdkCore refuses with a toast when no user is logged in; roles whose event is not create
        // are cached before the role dialog opens.
        SdkCore.getInstance().upRole(role);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // 9. 订单流程 - 充值
    @Override
    public void onPay(BRSdkPay pay) {
        BRLogger.d("%s", BRJson.toJson(pay));

        BRUIDebug.getInstance().invokeCodeCaller(pay, "...");

        // This also needs a logged-in user; after each successful login SdkCore.notifyLoginEnd
        // calls PayTask(null).resume().
        SdkCore.getInstance().pay(pay);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // 10. 注销登录
    @Override
    public void onLogout() {
        BRLogger.d("");

        BRUIDebug.getInstance().invokeCodeCaller(new Object[]{"..."});

        // On a success result, SdkCore clears the login state only after the listeners have been
        // told.
        SdkCore.getInstance().logout();
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // 11. 退出游戏
    @Override
    public void onExit() {
        BRLogger.d("");

        BRUIDebug.getInstance().invokeCodeCaller(new Object[]{"..."});

        // On a success result, SdkCore calls BRUtils.exitApp after the listeners run, even if one
        // of them throws.
        SdkCore.getInstance().exit();
    }


    //////////////////////////////////////////////////////////////////////////////////////
    // 12. 获取OAID
    @Override
    @Deprecated
    public void getOAID(BROAIDListener listener) {
        BRUIDebug.getInstance().invokeCodeCaller(new Object[]{listener});

        // SdkCore.getApplication itself runs onAppCreate with a reflected Application when none is
        // held, so this is empty only when that also fails or the process is not the main one.
        Application application = SdkCore.getApplication();
        if (BRUtils.isNotEmpty(application)) {
            getOAID(application, listener);
        } else {
            // The listener is still called, with an empty string, so a caller waiting on it always
            // gets an answer on this path.
            listener.onFinished("");
        }
    }

    @Override
    public void getOAID(Application application, BROAIDListener listener) {
        BRUIDebug.getInstance().invokeCodeCaller(new Object[]{listener});

        BRUtils.requestOaid(application, new com.brplug.oaid.BROAIDListener() {
            @Override
            public void onOAIDResult(String oaid_state, String oaid_value) {
                // Only oaid_value reaches the SDK listener; oaid_state is not passed on.
                listener.onFinished(oaid_value);
            }
        });
    }

    ///////////
    // @see ActivityCallbacks#onRequestPermissionsResult(int, String[], int[])
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BRLogger.d("%d %s %s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));

        // ActivityCallbacks handles the result before the debug hook runs, the reverse of the
        // order the flow methods use.
        ActivityCallbacks.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

        BRUIDebug.getInstance().invokeCodeCaller(new Object[]{requestCode});
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // 13. Activity 结果回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BRLogger.d("%d %d %s", requestCode, resultCode, data);

        ActivityCallbacks.getInstance().onActivityResult(requestCode, resultCode, data);

        BRUIDebug.getInstance().invokeCodeCaller(new Object[]{requestCode});
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // onConfiguration
    @Override
    public void onConfiguration(Configuration newConfig) {
        BRLogger.d("");

        SdkCore.getInstance().onConfiguration(newConfig);
    }


    ///////////
    SdkCore getSdkCore() {
        // Package-private access to the same SdkCore singleton that every flow method here
        // delegates to.
        return SdkCore.getInstance();
    }
}
