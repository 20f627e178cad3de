/*
 * The platform's default flows, each ending by notifying SdkCore: the protocol box, storing the
 * user after init, login by saved password or dialog, the floating entry and the exit box. Login
 * posts to an API path built from the init result, so init must have finished first. On success,
 * the shared user gets uid, token and name, and the password is kept for the next first login. A
 * channel plugin subclasses this class and overrides what differs, such as activity results.
 */
package com.welvolor.android.platform;

import android.app.Activity;
import android.content.Intent;

import com.welvolor.android.R;
import com.welvolor.android.bean.BRSdkState;
import com.welvolor.android.bean.BRSdkUser;
import com.welvolor.android.core.SdkConfig;
import com.welvolor.android.core.SdkCore;
import com.welvolor.android.data.InitResponse;
import com.welvolor.android.data.SdkConstants;
import com.welvolor.android.event.BRHttpListener;
import com.welvolor.android.ui.BRUIService;
import com.welvolor.android.ui.BaseDialog;
import com.welvolor.android.ui.LoginDialog;
import com.welvolor.android.ui.MessageBox;
import com.welvolor.android.utils.BRShared;
import com.welvolor.android.utils.BRUtils;
import com.welvolor.android.utils.UserCache;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform's own flows; a channel plugin extends it.
 */
public class PlatformPlugin {
    public static final String TAG = "welvolor";

    /**
     * Sent as channel_key with every login when it is non-empty; it is null for the no-argument
     * constructor.
     */
    private final String channelKey;

    public PlatformPlugin() {
        this(null, null);
    }

    // the plugin of a restricted channel; its key goes with its login
    public PlatformPlugin(String channelId, String channelKey) {
        this.channelKey = channelKey;
    }

    private static String getString(int id) {
        return SdkCore.getApplication().getString(id);
    }

    public void showProtocol() {
        MessageBox.create(getString(R.string.welvolor_protocol_message))
                .addButton(R.string.welvolor_protocol_refuse, box -> SdkCore.getInstance()
                        .notifyProtocolEnd(BRSdkState.failure(getString(R.string.welvolor_protocol_refuse))))
                .addButton(R.string.welvolor_protocol_agree, box -> {
                    // The agreement is stored before notifying, so it is already saved when the
                    // game's callback runs.
                    BRShared.getInstance().setProtocolAgreed(true);
                    SdkCore.getInstance().notifyProtocolEnd(BRSdkState.success(""));
                })
                .showSafely();
    }

    public void onSdkState(BRSdkState state) {
        if (state.isSuccess()) {
            // On success, a fresh user is created with the init data's activeUI flag, replacing
            // any earlier one, and login later fills it in. On failure, the previous user stays.
            SdkConfig.getInstance().setUser(new BRSdkUser(SdkConfig.getInitResult().isActiveUI()));
        }
        SdkCore.getInstance().notifyInitEnd(state);
    }

    public void login(boolean firstLogin) {
        // Reads the store's current user name; whether a password is kept for it decides which
        // path runs below.
        String account = SdkConfig.getUserStore().getCurrentUser().getUserName();
        String password = UserCache.getPassword(account);
        // the first login goes on with the account kept on the device, without a dialog
        if (firstLogin && BRUtils.isNotEmpty(password)) {
            requestLogin(account, password, null);
        } else {
            new LoginDialog().showSafely();
        }
    }

    /**
     * Logs in with the encrypted password. On an error the dialog given stays open; without one
     * the login dialog shows.
     */
    public void requestLogin(String account, String password, BaseDialog dialog) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        if (BRUtils.isNotEmpty(channelKey)) {
            params.put("channel_key", channelKey);
        }
        // BRHttpListener is given a null dialog, so the dialog passed here is closed only on
        // success, by hand below.
        BRUtils.httpPost(SdkConfig.buildApiUrl(SdkConstants.ApiPaths.LOGIN_USER), params, new BRHttpListener(null) {
            @Override
            protected void onSuccess(String body) throws Throwable {
                InitResponse response = checkSuccess(body);
                BRSdkUser user = SdkConfig.getUser();
                // Relies on the user that onSdkState created after a successful init. The user is
                // filled in place, so SdkConfig.isLogin sees the token at once.
                user.setLogin(response.optString("uid"), response.optString("token"), response.optString("user_name"));
                // The password is saved only after the server has accepted it, so the next first
                // login can reuse it.
                UserCache.savePassword(account, password);
                if (BRUtils.isNotEmpty(dialog)) {
                    dialog.dismiss();
                }
                SdkCore.getInstance().notifyLoginEnd(BRSdkState.success(response.getData()), user);
            }

            @Override
            protected void onFailure(Throwable e, String message) {
                super.onFailure(e, message);
                // message is the server's msg when checkSuccess threw; otherwise it is the
                // exception's own message, which may be null.
                BRUtils.shortToast(message);
                if (BRUtils.isEmpty(dialog)) {
                    new LoginDialog().showSafely();
                }
            }
        });
    }

    public void doFloating(Activity activity, boolean show) {
        // Showing and hiding both go through the single BRUIService, which attaches to the current
        // activity's window.
        BRUIService.getInstance().setVisible(show);
    }

    public void exit() {
        MessageBox.create(getString(R.string.welvolor_exit_message))
                .addButton(R.string.welvolor_exit_cancel, box -> SdkCore.getInstance().notifyExitEnd(BRSdkState.cancel("")))
                .addButton(R.string.welvolor_exit_define, box -> SdkCore.getInstance().notifyExitEnd(BRSdkState.success("")))
                .showSafely();
    }

    // the platform's own flows need no activity result; a channel plugin overrides this
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
