/*
 * An account and password form whose password field is masked. Submit hands the account, the
 * password passed through BRNative.e, and this dialog to the plugin's login request.
 */
package com.welvolor.android.ui;

import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.brplug.brgame.BRNative;
import com.welvolor.android.R;
import com.welvolor.android.bean.BRSdkState;
import com.welvolor.android.core.SdkConfig;
import com.welvolor.android.core.SdkCore;

/**
 * Account and password login; closing it cancels the login.
 */
public class LoginDialog extends FormDialog {

    public LoginDialog() {
        super(R.string.welvolor_login_title, R.string.welvolor_account_hint,
                R.string.welvolor_password_hint, R.string.welvolor_login_text);
        ((EditText) findViewById(R.id.brInput2))
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    protected void onSubmit(String account, String password) {
        SdkCore.getPlugin().requestLogin(account, BRNative.e(password), this);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // A cancel reports a cancel state together with whatever user SdkConfig holds at that
        // moment.
        SdkCore.getInstance().notifyLoginEnd(BRSdkState.cancel(""), SdkConfig.getUser());
    }
}
