/*
 * Runs one pay in two requests. start posts the pay as JSON to the order endpoint and opens the
 * returned pay_url in a WebDialog. Closing that page calls checkStatus with the returned order_id,
 * and finish reports the result. The static pending holds the latest pay across all instances;
 * start sets it and any finish clears it. Every failure path reports a failure state with the
 * listener's message.
 */
package com.welvolor.android.ui;

import android.content.DialogInterface;

import com.welvolor.android.R;
import com.welvolor.android.bean.BRSdkPay;
import com.welvolor.android.bean.BRSdkState;
import com.welvolor.android.core.SdkConfig;
import com.welvolor.android.core.SdkCore;
import com.welvolor.android.data.InitResponse;
import com.welvolor.android.data.SdkConstants;
import com.welvolor.android.event.BRHttpListener;
import com.welvolor.android.utils.BRJson;
import com.welvolor.android.utils.BRUtils;

import java.util.Collections;

/**
 * Orders the pay, shows the pay page and asks the order's status when the page closes. The pay
 * is kept until it ends, so one whose page was cleared by a new login goes on after it.
 */
public class PayTask {
    /**
     * Shared by all tasks: a second start overwrites it, and resume restarts whatever it holds.
     */
    private static BRSdkPay pending;
    private final BRSdkPay pay;

    public PayTask(BRSdkPay pay) {
        this.pay = pay;
    }

    public void start() {
        pending = pay;
        BRUtils.httpPost(SdkConfig.buildApiUrl(SdkConstants.ApiPaths.GAME_INIT),
                Collections.singletonMap("pay", BRJson.toJson(pay)), new BRHttpListener(null) {
                    @Override
                    protected void onSuccess(String body) throws Throwable {
                        InitResponse order = checkSuccess(body);
                        new WebDialog(order.optString("pay_url")) {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                super.onDismiss(dialogInterface);
                                // The status is asked on every close of the page, whatever
                                // happened on it.
                                checkStatus(order.optString("order_id"));
                            }
                        }.showSafely();
                    }

                    @Override
                    protected void onFailure(Throwable e, String message) {
                        super.onFailure(e, message);
                        finish(BRSdkState.failure(message));
                    }
                });
    }

    private void checkStatus(String orderId) {
        BRUtils.httpPost(SdkConfig.buildApiUrl(SdkConstants.ApiPaths.CHECK_PAY_STATUS),
                Collections.singletonMap("order_id", orderId), new BRHttpListener(null) {
                    @Override
                    protected void onSuccess(String body) throws Throwable {
                        // Boolean.parseBoolean accepts only "true", ignoring case, so a "1" or a
                        // missing paid counts as unpaid and reports the unpaid message.
                        boolean paid = Boolean.parseBoolean(checkSuccess(body).optString("paid"));
                        finish(paid ? BRSdkState.success(orderId)
                                : BRSdkState.failure(SdkCore.getApplication().getString(R.string.welvolor_pay_unpaid)));
                    }

                    @Override
                    protected void onFailure(Throwable e, String message) {
                        super.onFailure(e, message);
                        finish(BRSdkState.failure(message));
                    }
                });
    }

    private void finish(BRSdkState state) {
        pending = null;
        SdkCore.getInstance().notifyPayEnd(state, pay);
    }

    // starts the kept pay again
    public void resume() {
        // For a pay object, isNotEmpty is just a null check; a new task is started, so this
        // instance's own pay is not used.
        if (BRUtils.isNotEmpty(pending)) {
            new PayTask(pending).start();
        }
    }
}
