/*
 * A singleton floating view added to the current activity's window after login. setVisible
 * attaches it through that activity's WindowManager and keeps that manager, so the same one later
 * removes it. A tap opens the user-center web dialog unless an SDK dialog is open. It is created
 * lazily on the application context and held statically, so it is not tied to one activity.
 */
package com.welvolor.android.ui;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.welvolor.android.R;
import com.welvolor.android.core.ActivityCallbacks;
import com.welvolor.android.core.SdkConfig;
import com.welvolor.android.core.SdkCore;
import com.welvolor.android.utils.BRLogger;
import com.welvolor.android.widget.BRFloating;

/**
 * The floating user-center entry shown over the game after login.
 */
public class BRUIService extends FloatingLayout {
    private static BRUIService instance;
    private WindowManager windowManager;
    /**
     * False while an SDK dialog is open; a tap then does nothing.
     */
    private boolean dialogClosed = true;

    public static BRUIService getInstance() {
        if (instance == null) {
            instance = new BRUIService(SdkCore.getApplication());
        }
        return instance;
    }

    private BRUIService(Context context) {
        super(context, null, 0);
    }

    public void setVisible(boolean visible) {
        Activity activity = ActivityCallbacks.getCurrentActivity();
        try {
            // Added only when not already attached and an activity exists; with no current
            // activity, a show request is dropped.
            if (visible && getParent() == null && activity != null) {
                windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                windowManager.addView(this, createLayoutParams());
            } else if (!visible && getParent() != null && windowManager != null) {
                // Removed at once, so a show right after a hide finds it without a parent.
                windowManager.removeViewImmediate(this);
                windowManager = null;
            }
        } catch (Throwable e) {
            // Any failure to add or remove is logged rather than thrown.
            BRLogger.w(e);
        }
    }

    public void dismissAll() {
        DialogManager.getInstance().clear();
    }

    public void setDialogClosed(boolean dialogClosed) {
        this.dialogClosed = dialogClosed;
    }

    @Override
    protected boolean onFloatingClick(MotionEvent event) {
        return !dialogClosed || super.onFloatingClick(event);
    }

    @Override
    protected BRFloating createFloating(Context context) {
        BRFloating floating = super.createFloating(context);
        floating.setIcon(context.getDrawable(R.drawable.welvolor_floating));
        floating.setAutoHide(true);
        return floating;
    }

    @Override
    protected BaseDialog createContentView() {
        // Needs the init result; the user-center address is read from the init data each time the
        // content is built.
        return new WebDialog(SdkConfig.getInitResult().getUserCenterUrl());
    }
}
