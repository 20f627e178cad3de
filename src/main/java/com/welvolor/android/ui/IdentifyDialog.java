/*
 * Sends the entered name and ID number to the identify endpoint through a signed form post. A
 * successful response runs onResponse, which toasts success and closes the dialog. A failure
 * toasts the listener's message and leaves the dialog open for another try.
 */
package com.welvolor.android.ui;

import com.welvolor.android.R;
import com.welvolor.android.core.SdkConfig;
import com.welvolor.android.data.InitResponse;
import com.welvolor.android.data.SdkConstants;
import com.welvolor.android.event.BRHttpListener;
import com.welvolor.android.utils.BRUtils;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds the user's identity: real name and ID number.
 */
public class IdentifyDialog extends FormDialog {

    public IdentifyDialog() {
        super(R.string.welvolor_identify_title, R.string.welvolor_name_hint,
                R.string.welvolor_id_hint, R.string.welvolor_submit_text);
    }

    @Override
    protected void onSubmit(String name, String idNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("id_number", idNumber);
        BRUtils.httpPost(SdkConfig.buildApiUrl(SdkConstants.ApiPaths.INFO_IDENTIFY_SET), params, new BRHttpListener(null) {
            @Override
            protected void onSuccess(String body) throws Throwable {
                // If checkSuccess throws, onResponse is never reached and the dialog stays open.
                IdentifyDialog.this.onResponse(checkSuccess(body));
            }

            @Override
            protected void onFailure(Throwable e, String message) {
                super.onFailure(e, message);
                BRUtils.shortToast(message);
            }
        });
    }

    /**
     * Protected so a subclass can act on the parsed response; this default ignores it.
     */
    protected void onResponse(InitResponse response) throws JSONException {
        BRUtils.shortToast(getStringRes(R.string.welvolor_identify_success));
        dismiss();
    }
}
