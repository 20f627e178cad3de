/*
 * A non-cancelable message box titled with the tips title. Buttons added in order share the row
 * equally, and each click dismisses the box first, then passes it to its listener.
 */
package com.welvolor.android.ui;

import android.widget.Button;
import android.widget.LinearLayout;

import com.welvolor.android.R;
import com.welvolor.android.event.BRValueListener;

/**
 * A message with buttons; a tap dismisses the box and calls its listener.
 */
public class MessageBox extends BaseDialog {
    private final LinearLayout buttons;

    protected MessageBox(String message) {
        setContentView(R.layout.welvolor_dialog_message);
        setTitle(getStringRes(R.string.welvolor_tips_title));
        setMessage(message);
        setCancelable(false);
        buttons = findViewById(R.id.brButtons);
    }

    /**
     * A factory, since the constructor is protected; addButton calls can be chained on the result.
     */
    public static MessageBox create(String message) {
        return new MessageBox(message);
    }

    public MessageBox addButton(int textRes, BRValueListener<MessageBox> listener) {
        Button button = new Button(getContext());
        button.setText(textRes);
        button.setOnClickListener(view -> {
            dismiss();
            if (listener != null) {
                listener.onValue(this);
            }
        });
        // Width 0 with weight 1 gives every button the same share of the row.
        buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return this;
    }
}
