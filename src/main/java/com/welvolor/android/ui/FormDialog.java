/*
 * Base for two-field forms: subclasses pass string resources for the title, hints and button.
 * onSubmit gets both trimmed values, and only when neither is empty.
 */
package com.welvolor.android.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvolor.android.R;
import com.welvolor.android.utils.BRUtils;

/**
 * Two fields and a button; an empty field gives a toast.
 */
abstract class FormDialog extends BaseDialog {
    private final EditText first;
    private final EditText second;

    FormDialog(int title, int firstHint, int secondHint, int submitText) {
        setContentView(R.layout.welvolor_dialog_form);
        setTitle(getStringRes(title));
        first = findViewById(R.id.brInput1);
        first.setHint(firstHint);
        second = findViewById(R.id.brInput2);
        second.setHint(secondHint);
        Button submit = findViewById(R.id.brSubmit);
        submit.setText(submitText);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Trimming first makes a field of only spaces count as empty, which toasts instead of
        // submitting.
        if (view.getId() == R.id.brSubmit) {
            String firstText = first.getText().toString().trim();
            String secondText = second.getText().toString().trim();
            if (BRUtils.isEmpty(firstText) || BRUtils.isEmpty(secondText)) {
                BRUtils.shortToast(getStringRes(R.string.welvolor_input_empty));
            } else {
                onSubmit(firstText, secondText);
            }
        }
    }

    /**
     * Called only with non-empty text; the dialog stays open, so each subclass decides when to
     * dismiss.
     */
    protected abstract void onSubmit(String firstText, String secondText);
}
