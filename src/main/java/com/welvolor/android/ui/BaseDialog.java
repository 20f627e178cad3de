/*
 * Base class for the SDK's dialogs, built on the activity that is current at construction time.
 * Any content view is wrapped in a full-size FrameLayout, and optional close, title and message
 * views are picked up by id. The class keeps its own showing flag; show, hide and dismiss change
 * it and then update the floating button and the UI service. onShow stores the new dialog in a
 * static field and dismisses the previous one if it is still showing. JavaScript bridge methods
 * post their work to the main thread to log out, copy text, open links, open an identity dialog,
 * close the dialog or launch an app box.
 */
package com.welvolor.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brplug.brgame.BRNative;
import com.welvolor.android.R;
import com.welvolor.android.core.ActivityCallbacks;
import com.welvolor.android.core.BRSdkApi;
import com.welvolor.android.core.SdkConfig;
import com.welvolor.android.core.SdkCore;
import com.welvolor.android.data.BRInitResult;
import com.welvolor.android.data.InitResponse;
import com.welvolor.android.data.SdkConstants;
import com.welvolor.android.utils.BRLogger;
import com.welvolor.android.utils.BRShared;
import com.welvolor.android.utils.BRUtils;
import com.welvolor.android.utils.UserCache;

import java.lang.reflect.Field;

import org.json.JSONException;

public abstract class BaseDialog extends Dialog implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener {
    /**
     * The most recently shown dialog. onShow replaces it first, then dismisses the previous one.
     */
    protected static BaseDialog currentInstance;
    /**
     * The immersive system UI flags for a fullscreen game, on a dialog and on the game after it.
     */
    static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    /**
     * This is created on the first setContentView and reused; later calls only replace its
     * children.
     */
    private FrameLayout rootLayout;
    private View contentView;
    private TextView titleView;
    private TextView messageView;
    private ImageView closeButton;
    /**
     * This is the dialog's own visibility flag. isShowing needs both this flag and the framework
     * state, so a hidden or dismissed dialog reports false.
     */
    private boolean showing;

    public BaseDialog() {
        // Without an explicit theme, the SDK's base dialog style is used.
        this(R.style.welvolor_dialog_base);
    }

    public BaseDialog(int themeResId) {
        // The context is the current activity, so a dialog has to be constructed while an activity
        // is current.
        super(ActivityCallbacks.getCurrentActivity(), themeResId);
        Window window = getWindow();
        // Styling runs in the constructor because requestWindowFeature must be called before any
        // content is set.
        applyWindowStyle(window);
        setCanceledOnTouchOutside(true);
        setOnDismissListener(this);
        setOnCancelListener(this);
        setOnShowListener(this);
        // closeButton is still null at this point, so only the framework flag is set here; later
        // calls also toggle the close button.
        setCancelable(true);
    }

    protected void applyWindowStyle(Window window) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Immersive flags are applied only when the config asks for fullscreen and the current
        // activity is fullscreen as well.
        if (SdkConfig.isFullscreen() && BRUtils.isFullscreenActivity(ActivityCallbacks.getCurrentActivity())) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        applyCutoutLayout(attributes);
        // Writing the attributes back with setAttributes makes the size and cutout changes take
        // effect on the window.
        window.setAttributes(attributes);
    }

    protected void applyCutoutLayout(WindowManager.LayoutParams attrs) {
        if (SdkConfig.isFullscreen()) {
            attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
            attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
            // Plain assignment replaces every flag already in attrs rather than adding these two.
            attrs.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN;
            try {
                // The field is set by reflection. If that fails, the window keeps its default
                // cutout mode and only a warning is logged.
                Field declaredField = attrs.getClass().getDeclaredField("layoutInDisplayCutoutMode");
                declaredField.setAccessible(true);
                declaredField.set(attrs, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            } catch (Throwable e) {
                BRLogger.w(e, "Reflection shaped screen attribute error");
            }
        }
    }

    @Override
    public void setContentView(View contentView, ViewGroup.LayoutParams params) {
        // The inset check runs again on every content change, not just the first.
        applyTopInset();
        this.contentView = contentView;
        // The content view is placed inside rootLayout rather than becoming the dialog's direct
        // child.
        if (BRUtils.isEmpty(getRootLayout())) {
            rootLayout = new FrameLayout(getAppContext());
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            frameParams.gravity = Gravity.CENTER;
            super.setContentView(rootLayout, frameParams);
        }
        getRootLayout().removeAllViews();
        getRootLayout().addView(contentView, params);
        // Scan title views
        closeButton = findViewById(R.id.brClose);
        // Each lookup returns null when the layout lacks that id; setTitle, setMessage and
        // setCancelable then leave it alone.
        titleView = findViewById(R.id.brTitle);
        messageView = findViewById(R.id.brMessage);
        BRUtils.setOnClick(closeButton, this);
    }

    protected void applyTopInset() {
        int topInset = BRShared.getInstance().getTopInset();
        // The inset is applied only when the stored value is positive and the channel is the main
        // channel.
        if (topInset > 0 && TextUtils.equals(SdkConfig.getChannelId(), SdkConstants.MAIN_CHANNEL)) {
            BRUtils.applyTopInset(SdkCore.getApplication(), topInset);
        }
    }

    @Override
    public void setContentView(View contentView) {
        // The view fills the root layout, which is itself centred at MATCH_PARENT size.
        setContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(int resId) {
        // The layout is inflated against the application context with no parent, then sized by the
        // overload above.
        setContentView(View.inflate(getAppContext(), resId, null));
    }

    public void setTitle(String title) {
        if (BRUtils.isNotEmpty(titleView)) {
            // An empty title hides the view. A later non-empty title sets the text but does not
            // make the view visible again.
            if (BRUtils.isNotEmpty(title)) {
                titleView.setText(BRUtils.fmtNull(title));
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        if (BRUtils.isNotEmpty(closeButton)) {
            // The close button is shown only while the dialog can be cancelled.
            closeButton.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    protected void setMessage(String message) {
        if (BRUtils.isNotEmpty(messageView)) {
            if (BRUtils.isNotEmpty(message)) {
                messageView.setText(BRUtils.fmtNull(message));
            } else {
                messageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void dismiss() {
        try {
            // The flag is cleared first so that, if this is the current dialog, updateDialogState
            // sees it as not showing.
            showing = false;
            updateDialogState(true);
            super.dismiss();
        } catch (Throwable e) {
            BRLogger.e(e);
        }
        // This sits outside the try, so DialogManager is told even when super.dismiss throws.
        DialogManager.getInstance().onDialogDismissed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.brClose) {
            cancel();
        }
    }

    protected void updateDialogState(boolean dismiss) {
        // The floating button is shown only when closing, with floating enabled, and with no
        // current dialog showing. For example, show passes false and so hides it, while dismissing
        // the last dialog with floating enabled passes true and brings it back.
        boolean canShow = dismiss && SdkConfig.isFloatingEnabled();
        if (canShow) {
            canShow = !(BaseDialog.currentInstance != null
                    && BaseDialog.currentInstance.isShowing());
        }
        SdkCore.getInstance().setFloating(null, canShow);
        // The UI service learns whether this change closed a dialog (true) or opened one (false).
        BRUIService.getInstance().setDialogClosed(dismiss);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {

    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The previous dialog is read before currentInstance is replaced. Its dismiss then checks
        // this dialog, which counts as showing, and so keeps the floating button hidden.
        BaseDialog previous = currentInstance;
        currentInstance = this;
        if (BRUtils.isNotEmpty(previous) && previous.isShowing()) {
            previous.dismiss();
        }
        if (BRUtils.isNotEmpty(getWindow())) {
            // The decor view is forced visible, since Dialog.hide leaves it gone.
            getWindow().getDecorView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isShowing() {
        return showing && super.isShowing();
    }

    public void showSafely() {
        try {
            // create builds the window before show. A failure in either step is only logged, so
            // the caller gets no error.
            super.create();
            show();
        } catch (Throwable e) {
            BRLogger.w(e);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void hide() {
        // hide updates the same state as dismiss but keeps the dialog so it can be shown again.
        showing = false;
        updateDialogState(true);
        super.hide();
    }

    @Override
    public void show() {
        super.show();
        showing = true;
        updateDialogState(false);
    }

    protected int computeWidth() {
        int maxWidth = BRUtils.dp2px(480.0f);
        int screenWidth = BRUtils.getScreenWidth();
        int screenHeight = BRUtils.getScreenHeight();
        // The width is the shorter screen side, capped at 480dp, minus 64dp. For example, a
        // 360x640dp screen gives 296dp, and an 800x1280dp screen gives 416dp.
        return Math.min(Math.min(screenWidth, screenHeight), maxWidth) - BRUtils.dp2px(64.0f);
    }

    protected FrameLayout getRootLayout() {
        return rootLayout;
    }

    protected <V extends View> V getContentView() {
        // The cast is unchecked: the caller picks V, and a wrong type fails with
        // ClassCastException where the result is used.
        return (V) contentView;
    }

    protected static Context getAppContext() {
        return SdkCore.getApplication();
    }

    protected static String getStringRes(int id, Object... args) {
        // Strings resolve against the application context, and args fill the format placeholders.
        return getAppContext().getString(id, args);
    }

    /**
     * WebView calls bridge methods on a background thread, so those that touch UI or dialogs post
     * their work through BRUtils.mainThread.
     */
    @JavascriptInterface
    public void changeAccountJS() {
        BRLogger.d("");
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                BRSdkApi.getInstance().onLogout();
                // The dialog closes after the logout call, in the same main-thread task.
                BaseDialog.this.dismiss();
            }
        });
    }

    @JavascriptInterface
    public void onPwdChangeJS(String oldPassword, String newPassword) {
        // This runs on the bridge thread directly. The new password is passed through BRNative.e
        // and saved under the current user's name.
        String username = SdkConfig.getUserStore().getCurrentUser().getUserName();
        BRLogger.d("%s", username);
        UserCache.savePassword(username, BRNative.e(newPassword));
    }

    @JavascriptInterface
    public void copyTextJS(String content) {
        BRLogger.d("%s", content);
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                BRUtils.copyText(content);
                BRUtils.shortToast(getStringRes(R.string.welvolor_copy_success));
            }
        });
    }

    @JavascriptInterface
    public void bindIdentifyJS() {
        BRLogger.d("");
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                // The anonymous subclass only forwards to IdentifyDialog's own handlers.
                new IdentifyDialog() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        super.onCancel(dialogInterface);
                    }

                    @Override
                    protected void onResponse(InitResponse e) throws JSONException {
                        super.onResponse(e);
                    }
                }.showSafely();
            }
        });
    }

    @JavascriptInterface
    public void openUrlByBrowserJS(String url) {
        BRLogger.d("%s", url);
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                BRUtils.openBrowser(url);
            }
        });
    }

    @JavascriptInterface
    public void exitWebViewJS() {
        BRLogger.d("");
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                BaseDialog.this.dismiss();
            }
        });
    }

    @JavascriptInterface
    public void jumpAPPBox() {
        BRLogger.d("");
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                BRInitResult initResult = SdkConfig.getInitResult();
                // Without a box package only a toast appears. With one, the launch is attempted,
                // and any failure falls back to opening the box URL in a browser.
                if (BRUtils.isEmpty(initResult.getBoxPackage())) {
                    BRUtils.shortToast(getStringRes(R.string.welvolor_authbox_empty));
                    return;
                }
                try {
                    Intent intent = new Intent();
                    intent.setClassName(initResult.getBoxPackage(), "com.brgame.base.ui.activity.FragActivity");
                    // FLAG_ACTIVITY_NEW_TASK is required because the application context, not an
                    // activity, starts the activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getAppContext().startActivity(intent);
                } catch (Throwable e) {
                    BRLogger.w(e, initResult.getBoxPackage());
                    if (BRUtils.isNotEmpty(initResult.getBoxUrl())) {
                        BRUtils.openBrowser(initResult.getBoxUrl());
                    } else {
                        BRLogger.d("Download fail: Game box url empty.");
                    }
                }
            }
        });
    }
}
