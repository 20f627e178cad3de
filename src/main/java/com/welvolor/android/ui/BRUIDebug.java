/*
 * A singleton floating button that shows only when the init result has debug on; it is added to
 * the current activity's window and opens a devtool when tapped. Code and event logs go through
 * dispatch. Before a devtool exists, they are buffered in pendingLogs with their creation time. A
 * successful attachDevtool replays the buffer once and keeps it non-null. Any other outcome sets
 * it to null, and then logs are dropped unless a devtool was already created. The caller variants
 * read names from the stack trace only while the buffer is non-null.
 */
package com.welvolor.android.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.brplug.devtool.ui.BRUIDevtool;
import com.welvolor.android.BRApplication;
import com.welvolor.android.R;
import com.welvolor.android.core.ActivityCallbacks;
import com.welvolor.android.core.SdkConfig;
import com.welvolor.android.core.SdkCore;
import com.welvolor.android.data.SdkConstants;
import com.welvolor.android.utils.BRLogger;
import com.welvolor.android.utils.BRUtils;
import com.welvolor.android.widget.BRFloating;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Floating debug entry that forwards code and event logs to the devtool.
 */
public class BRUIDebug extends FloatingLayout {
    private static BRUIDebug instance;
    private static final String CODE_TYPE = "code";
    private static final String EVENT_TYPE = "event";
    private BRUIDevtool devtool;
    private WindowManager windowManager;
    private List<LogEntry> pendingLogs = new ArrayList<>();

    /**
     * This replaces any existing instance. getInstance builds one lazily from
     * BRUtils.getApplication when none exists yet.
     */
    public static void init(Application application) {
        instance = new BRUIDebug(application);
    }

    public static BRUIDebug getInstance() {
        if (BRUtils.isEmpty(instance)) {
            BRUIDebug.init(BRUtils.getApplication());
        }
        return instance;
    }

    private BRUIDebug() {
        this(SdkCore.getApplication());
    }

    public BRUIDebug(Context context) {
        this(context, null);
    }

    public BRUIDebug(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BRUIDebug(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The debug button is fixed: it does not snap or drag, sits at edge 0, and stays fully
        // opaque when idle.
        setEdgeSnap(false);
        setDraggable(false);
        setEdge(0);
        setIdleAlpha(1.0f);
    }

    @Override
    protected void initAttrs(Context context, AttributeSet attrs) {
        // This is assigned before the parent's initAttrs runs, so that call already sees the 32dp
        // size.
        floatingSize = BRUtils.dp2px(32f);
        super.initAttrs(context, attrs);
    }

    public synchronized void attachDevtool() {
        // It attaches only with debug on and the view not yet in a window. A null current activity
        // makes the try throw, and control falls through to dropping the buffer.
        if (SdkConfig.getInitResult().isDebug() && BRUtils.isEmpty(getParent())) {
            Activity activity = ActivityCallbacks.getCurrentActivity();
            try {
                devtool = new BRUIDevtool(activity);
                // The first entries report whether the application is a BRApplication, then the
                // SDK version, then the plugin's TAG together with the channel id.
                invokeCode("Extend", "", "", activity.getApplication() instanceof BRApplication);
                invokeCode("BRSDK", "", "", SdkConstants.SDK_VERSION);
                try {
                    // TAG is read reflectively as a static field. A plugin without one only loses
                    // the Channel entry; attaching still goes on.
                    Field tag = SdkCore.getPlugin().getClass().getDeclaredField("TAG");
                    tag.setAccessible(true);
                    invokeCode("Channel", "", "", tag.get(null), SdkConfig.getChannelId());
                } catch (Throwable ignored) {
                }
                // Buffered entries are replayed through invoke with their original timestamps,
                // whereas live entries go through onInvoke with the current time.
                for (LogEntry entry : pendingLogs) {
                    devtool.invoke(false, entry.type, entry.method, entry.createdAt, entry.args);
                }
                WindowManager.LayoutParams params = createLayoutParams();
                params.gravity = Gravity.LEFT | Gravity.TOP;
                params.y = 0;
                params.x = 0;
                windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                windowManager.addView(this, params);
                // Returning here keeps pendingLogs non-null, which the caller-name helpers need in
                // order to walk the stack.
                return;
            } catch (Throwable e) {
                BRLogger.w(e);
            }
        }
        // This is reached when debug is off, when the view already has a parent (a repeat call
        // included), or when attaching threw.
        pendingLogs = null;
    }

    @Override
    protected BRFloating createFloating(Context context) {
        BRFloating brFloating = super.createFloating(context);
        brFloating.setIcon(context.getDrawable(R.drawable.welvolor_devtool));
        brFloating.setAutoHide(false);
        return brFloating;
    }

    @Override
    protected boolean onFloatingClick(MotionEvent event) {
        // The view is added to a window only after devtool is assigned, so a click always has a
        // devtool to show.
        devtool.show();
        return true;
    }

    public void invokeCode(String method, Object... args) {
        dispatch(CODE_TYPE, method, args);
    }

    public void invokeCodeCaller(Object... args) {
        // The calling method's name becomes the method. The args become the caller's own caller
        // class and method, with the given args nested as one array element.
        dispatch(CODE_TYPE, callerMethodName(0), callerClassName(1), callerMethodName(1), args);
    }

    public void invokeEvent(String method, Object... args) {
        dispatch(EVENT_TYPE, method, args);
    }

    public void invokeEventCaller(Object... args) {
        dispatch(EVENT_TYPE, callerMethodName(0), callerClassName(1), callerMethodName(1), args);
    }

    private void dispatch(String type, String method, Object... args) {
        // A live devtool gets the entry at once; otherwise the entry is queued while the buffer
        // exists, or silently dropped.
        if (BRUtils.isNotEmpty(devtool)) {
            devtool.onInvoke(type, method, System.currentTimeMillis(), args);
        } else if (pendingLogs != null) {
            pendingLogs.add(new LogEntry(type, method, args));
        }
    }

    private String callerMethodName(int index) {
        // Once buffering has been dropped this returns an empty string and skips the stack walk.
        if (pendingLogs != null) {
            // Offset 4 skips the VM frames, this helper and the logging method
            return Thread.currentThread().getStackTrace()[index + 4].getMethodName();
        }
        return "";
    }

    private String callerClassName(int index) {
        if (pendingLogs != null) {
            // Offset 4 skips the VM frames, this helper and the logging method
            return Thread.currentThread().getStackTrace()[index + 4].getClassName();
        }
        return "";
    }

    @Override
    protected boolean onInterceptTouch(MotionEvent event) {
        // Returning true makes this view take every touch, leaving taps to onFloatingClick.
        return true;
    }

    @Override
    protected BaseDialog createContentView() {
        // No content dialog exists here; a tap goes straight to devtool.show.
        return null;
    }

    private static class LogEntry {
        long createdAt;
        String type;
        String method;
        Object[] args;

        public LogEntry(String type, String method, Object[] args) {
            // The time is captured when the entry is queued, so the replay keeps when the event
            // really happened.
            createdAt = System.currentTimeMillis();
            this.type = type;
            this.method = method;
            this.args = args;
        }
    }
}
