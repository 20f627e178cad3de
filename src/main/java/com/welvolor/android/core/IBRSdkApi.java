/*
 * Declares the game-facing SDK contract that BRSdkApi implements. It covers lifecycle hooks
 * (onAttach, onAppCreate, onConfiguration), listener registration, the protocol, permission, init,
 * login, role, pay, logout and exit flows, OAID lookup, and forwarding of Activity permission and
 * result callbacks. Flow outcomes come back asynchronously through BREventListener, not through
 * return values.
 */
package com.welvolor.android.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.welvolor.android.bean.BRSdkPay;
import com.welvolor.android.bean.BRSdkRole;
import com.welvolor.android.event.BREventListener;
import com.welvolor.android.event.BROAIDListener;
import com.welvolor.android.event.BRValueListener;
import com.welvolor.android.ui.BRUIPermission;

/**
 * =========================================================================
 * Sdk API
 * =========================================================================
 *
 * 1. onAttach          | 附加
 * 2. onAppCreate       | 创建Application
 * 3. setEventListener  | 绑定事件监听  # 注意：重复绑定无效
 * 4. showProtocol      | 用户协议流程
 * 5. onInit            | 初始化流程
 * 6. onLogin           | 登陆流程
 * 7. onUpRole          | 角色上传
 * 8. onPay             | 充值流程
 * 9. onLogout          | 注销登陆
 * 10. onExit           | 退出游戏
 */
public interface IBRSdkApi {

    /**
     * The returned context is the only carrier of the locale override, so it must replace the
     * original base context.
     */
    Context onAttach(Context base);

    void onAppCreate(Application application);

    void setEventListener(BREventListener listener);

    void removeListener(BREventListener listener);

    /**
     * @deprecated use {@link #onProtocol()}
     * @see #onProtocol()
     */
    @Deprecated
    void showProtocol();

    void onProtocol();

    /**
     * BRSdkApi implements this form by calling the three-argument one with showDialog set to true.
     */
    void onPermission(BRUIPermission.Permission[] permissions, BRValueListener<BRUIPermission.Permission[]> listener);

    void onPermission(BRUIPermission.Permission[] permissions, BRValueListener<BRUIPermission.Permission[]> listener, boolean showDialog);

    void onInit();

    void onLogin();

    void onUpRole(BRSdkRole role);

    void onPay(BRSdkPay pay);

    void onLogout();

    void onExit();

    /////////////////////////
    // OAID
    @Deprecated
    void getOAID(BROAIDListener listener);

    /**
     * The listener receives only the OAID value string, not the state reported by the OAID helper.
     */
    void getOAID(Application application, BROAIDListener listener);

    /////////////////////////////////////////
    // @see ActivityCallbacks#onRequestPermissionsResult(int, String[], int[])
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    //////////////////////////////////////////////
    // Activity result
    void onActivityResult(int requestCode, int resultCode, Intent data);

    // onConfiguration
    void onConfiguration(Configuration newConfig);

}
