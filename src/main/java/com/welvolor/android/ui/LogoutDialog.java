/*
 * A confirmation box. Its cancel button reports a cancelled logout; its confirm button posts the
 * logout request. That request reports success once checkSuccess passes, and failure with the
 * message from onFailure.
 */
package com.welvolor.android.ui;

import com.welvolor.android.R;
import com.welvolor.android.bean.BRSdkState;
import com.welvolor.android.core.SdkConfig;
import com.welvolor.android.core.SdkCore;
import com.welvolor.android.data.SdkConstants;
import com.welvolor.android.event.BRHttpListener;
import com.welvolor.android.utils.BRUtils;

/**
 * Asks to confirm, then logs out on the server.
 */
public class LogoutDialog extends MessageBox {

    public LogoutDialog() {
        super(getStringRes(R.string.welvolor_logout_message));
        addButton(R.string.welvolor_exit_cancel, box -> SdkCore.getInstance().notifyLogoutEnd(BRSdkState.cancel("")));
        addButton(R.string.welvolor_exit_define, box -> logout());
    }

    private void logout() {
        // Sends no params of its own; buildPost still adds app_id, channel_id and, while logged
        // in, the token that names the session.
        BRUtils.httpPost(SdkConfig.buildApiUrl(SdkConstants.ApiPaths.LOGOUT), null, new BRHttpListener(null) {
            @Override
            protected void onSuccess(String body) throws Throwable {
                checkSuccess(body);
                SdkCore.getInstance().notifyLogoutEnd(BRSdkState.success(""));
            }

            @Override
            protected void onFailure(Throwable e, String message) {
                super.onFailure(e, message);
                SdkCore.getInstance().notifyLogoutEnd(BRSdkState.failure(message));
            }
        });
    }
}
