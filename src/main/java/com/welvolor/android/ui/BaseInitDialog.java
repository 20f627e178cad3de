/*
 * A non-cancelable loading dialog with an empty title, showing the given message or, when it is
 * null or empty, the SDK's loading string.
 */
package com.welvolor.android.ui;

import com.welvolor.android.R;
import com.welvolor.android.utils.BRUtils;

/**
 * A small loading dialog while a request is under way.
 */
public class BaseInitDialog extends BaseDialog {

    public BaseInitDialog(String message) {
        setContentView(R.layout.welvolor_dialog_message);
        setTitle("");
        setMessage(BRUtils.isEmpty(message) ? getStringRes(R.string.welvolor_loading) : message);
        setCancelable(false);
    }
}
