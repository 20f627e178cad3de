/*
 * Holds one shared role value and two helpers around BaseDialog.currentInstance. One closes the
 * showing SDK dialog silently; the other restores a fullscreen game's immersive system UI once no
 * SDK dialog is showing.
 */
package com.welvolor.android.ui;

import android.app.Activity;

import com.welvolor.android.bean.BRSdkRole;
import com.welvolor.android.core.ActivityCallbacks;
import com.welvolor.android.core.SdkConfig;
import com.welvolor.android.utils.BRUtils;

/**
 * Keeps the reported role and tidies up around the SDK dialogs.
 */
public class DialogManager {
    /**
     * Created eagerly, so the saved role lives in this one instance for the whole process.
     */
    private static final DialogManager instance = new DialogManager();
    private BRSdkRole role;

    public static DialogManager getInstance() {
        return instance;
    }

    public void saveRole(BRSdkRole role) {
        this.role = role;
    }

    public BRSdkRole getRole() {
        return role;
    }

    /**
     * Closes the SDK dialog showing without its dismiss listener, so a flow behind it (e.g. a pay
     * page) does not go on.
     */
    public void clear() {
        BaseDialog dialog = BaseDialog.currentInstance;
        // The static is cleared before dismissing, so code that reads BaseDialog.currentInstance
        // during the dismiss already sees no dialog.
        BaseDialog.currentInstance = null;
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }

    /**
     * When no SDK dialog is left showing, a fullscreen game gets its immersive flags back.
     */
    public void onDialogDismissed() {
        // Runs on the main thread because views and window flags must be touched there; from the
        // main thread it runs at once.
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                BaseDialog dialog = BaseDialog.currentInstance;
                Activity activity = ActivityCallbacks.getCurrentActivity();
                if ((dialog == null || !dialog.isShowing()) && activity != null
                        && SdkConfig.isFullscreen() && BRUtils.isFullscreenActivity(activity)) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(BaseDialog.IMMERSIVE_FLAGS);
                }
            }
        });
    }
}
