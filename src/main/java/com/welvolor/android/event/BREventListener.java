/*
 * Callbacks the game implements, one for each flow. Each gets a BRSdkState; login, role report and
 * pay also get the user, role or purchase involved, which the game should use only after checking
 * isSuccess.
 */
package com.welvolor.android.event;

import com.welvolor.android.bean.BRSdkPay;
import com.welvolor.android.bean.BRSdkRole;
import com.welvolor.android.bean.BRSdkState;
import com.welvolor.android.bean.BRSdkUser;

/**
 * The game's listener for the end of each SDK flow; called on the main thread.
 */
public interface BREventListener {

    void onProtocolEnd(BRSdkState state);

    void onInitFinished(BRSdkState state);

    void onLoginFinished(BRSdkState state, BRSdkUser user);

    void onUpRoleFinished(BRSdkState state, BRSdkRole role);

    void onPayFinished(BRSdkState state, BRSdkPay pay);

    void onLogoutFinished(BRSdkState state);

    void onExitFinished(BRSdkState state);
}
