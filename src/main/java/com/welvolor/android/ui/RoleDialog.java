/*
 * A loading dialog that posts the role as JSON to the role endpoint each time it is shown. It
 * reports the outcome through notifyUpRoleEnd with the same role.
 */
package com.welvolor.android.ui;

import com.welvolor.android.bean.BRSdkRole;
import com.welvolor.android.bean.BRSdkState;
import com.welvolor.android.core.SdkConfig;
import com.welvolor.android.core.SdkCore;
import com.welvolor.android.data.SdkConstants;
import com.welvolor.android.event.BRHttpListener;
import com.welvolor.android.utils.BRJson;
import com.welvolor.android.utils.BRUtils;

import java.util.Collections;

/**
 * Reports the role to the server while a loading dialog shows.
 */
public class RoleDialog extends BaseInitDialog {
    private final BRSdkRole role;

    public RoleDialog(BRSdkRole role) {
        // Null makes BaseInitDialog fall back to its loading string.
        super(null);
        this.role = role;
    }

    @Override
    public void show() {
        super.show();
        // Sent after super.show, so the loading dialog is already up when the request starts;
        // unlike the other requests here, the listener is given this dialog.
        BRUtils.httpPost(SdkConfig.buildApiUrl(SdkConstants.ApiPaths.GAME_ROLE),
                Collections.singletonMap("role", BRJson.toJson(role)), new BRHttpListener(this) {
                    @Override
                    protected void onSuccess(String body) throws Throwable {
                        checkSuccess(body);
                        SdkCore.getInstance().notifyUpRoleEnd(BRSdkState.success(""), role);
                    }

                    @Override
                    protected void onFailure(Throwable e, String message) {
                        super.onFailure(e, message);
                        SdkCore.getInstance().notifyUpRoleEnd(BRSdkState.failure(message), role);
                    }
                });
    }
}
