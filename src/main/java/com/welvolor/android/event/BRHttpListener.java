/*
 * An OkHttp callback base that sends both network outcomes down one path. The body or the error
 * goes to answer, which moves to the main thread, dismisses any given dialog, and then calls
 * onSuccess or onFailure. Subclasses write onSuccess and may call checkSuccess, which turns a
 * reply whose code is not 1 into an exception carrying the server message; that exception then
 * reaches onFailure.
 */
package com.welvolor.android.event;

import com.welvolor.android.data.InitResponse;
import com.welvolor.android.ui.BaseDialog;
import com.welvolor.android.utils.BRLogger;
import com.welvolor.android.utils.BRUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Answer of an SDK request, handed to the main thread. The dialog given (if any) is dismissed
 * first; any throw of onSuccess and any network error end in onFailure.
 */
public abstract class BRHttpListener implements Callback {
    private final BaseDialog dialog;

    public BRHttpListener(BaseDialog dialog) {
        this.dialog = dialog;
    }

    protected abstract void onSuccess(String body) throws Throwable;

    protected void onFailure(Throwable e, String message) {
        BRLogger.w(e, message);
    }

    protected InitResponse checkSuccess(String body) throws Exception {
        InitResponse response = new InitResponse(body);
        if (!response.isSuccess()) {
            throw new Exception(response.getMsg());
        }
        return response;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        answer(null, e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // Reading the body can throw, and that error then takes the same failure path; the
            // finally closes the response in either case.
            answer(response.body().string(), null);
        } catch (Throwable e) {
            answer(null, e);
        } finally {
            response.close();
        }
    }

    private void answer(String body, Throwable error) {
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                // Dismissed before either callback runs, so onFailure always finds the dialog
                // already closed.
                if (BRUtils.isNotEmpty(dialog) && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    if (BRUtils.isNotEmpty(error)) {
                        throw error;
                    }
                    onSuccess(body);
                } catch (Throwable e) {
                    onFailure(e, e.getMessage());
                }
            }
        });
    }
}
