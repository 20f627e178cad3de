/*
 * A cancelable notice box, titled with the notice title, that shows the init result's notice; its
 * one button only dismisses it.
 */
package com.welvolor.android.ui;

import com.welvolor.android.R;
import com.welvolor.android.core.SdkConfig;

/**
 * The init data's notice; the caller goes on in onDismiss.
 */
public class DismissDialog extends MessageBox {

    public DismissDialog() {
        super(SdkConfig.getInitResult().getNotice());
        setTitle(getStringRes(R.string.welvolor_notice_title));
        setCancelable(true);
        addButton(R.string.welvolor_exit_define, null);
    }
}
