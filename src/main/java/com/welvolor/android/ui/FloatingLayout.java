/*
 * Shows an icon meant to live in its own window. The constructor sizes and adds a BRFloating
 * child, and createLayoutParams places the window at the edge offset, a quarter of the way down
 * the screen. onTouchEvent moves that window through WindowManager while dragging. Every touch is
 * intercepted here, so the child never sees one. A release without movement calls onFloatingClick,
 * which shows the subclass's dialog. Alpha is full while touched and idleAlpha otherwise.
 */
package com.welvolor.android.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.welvolor.android.data.SdkConstants;
import com.welvolor.android.utils.BRUtils;
import com.welvolor.android.widget.BRFloating;

/**
 * A floating icon in its own window: it can be dragged, snaps to a screen side on release, dims
 * when idle, and a tap opens createContentView().
 */
public abstract class FloatingLayout extends FrameLayout {
    /**
     * Side length of the icon in pixels; if it is still 0 in initAttrs, it becomes the SDK icon
     * size converted from dp.
     */
    protected int floatingSize;
    private final BRFloating floating;
    private final int touchSlop;
    private boolean edgeSnap = true;
    private boolean draggable = true;
    private int edge;
    /**
     * Applied at construction, after every touch and whenever it is set.
     */
    private float idleAlpha = 0.6f;
    private float downX;
    private float downY;
    private int startX;
    private int startY;
    /**
     * Latches true once a drag passes the touch slop and stays true until the next ACTION_DOWN.
     */
    private boolean moved;

    public FloatingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Called before createFloating, so floatingSize is known when the child is added; an
        // override runs before the subclass's own field initializers.
        initAttrs(context, attrs);
        floating = createFloating(context);
        addView(floating, new LayoutParams(floatingSize, floatingSize));
        setAlpha(idleAlpha);
    }

    protected void initAttrs(Context context, AttributeSet attrs) {
        if (floatingSize == 0) {
            floatingSize = BRUtils.dp2px(SdkConstants.ICON_SIZE);
        }
    }

    public void setEdgeSnap(boolean edgeSnap) {
        this.edgeSnap = edgeSnap;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setEdge(int edge) {
        // Only read when layout params are built and when snapping, so an already attached window
        // does not move at once.
        this.edge = edge;
    }

    public void setIdleAlpha(float idleAlpha) {
        this.idleAlpha = idleAlpha;
        setAlpha(idleAlpha);
    }

    protected WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // LEFT|TOP makes x and y offsets from the top-left corner, which the drag and snap
        // arithmetic assume; FLAG_NOT_FOCUSABLE leaves key input to the window behind.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = edge;
        params.y = BRUtils.getScreenHeight() / 4;
        return params;
    }

    protected BRFloating createFloating(Context context) {
        return new BRFloating(context);
    }

    protected boolean onFloatingClick(MotionEvent event) {
        BaseDialog dialog = createContentView();
        if (dialog != null) {
            dialog.showSafely();
        }
        return true;
    }

    /**
     * Returning true takes every touch from the child, so onTouchEvent handles all of them.
     */
    protected boolean onInterceptTouch(MotionEvent event) {
        return true;
    }

    protected abstract BaseDialog createContentView();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return onInterceptTouch(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Null while the view is not in a window of its own; then it only takes clicks.
        WindowManager.LayoutParams params = getLayoutParams() instanceof WindowManager.LayoutParams
                ? (WindowManager.LayoutParams) getLayoutParams() : null;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
            moved = false;
            if (params != null) {
                startX = params.x;
                startY = params.y;
            }
            setAlpha(1f);
            floating.wake();
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dx = event.getRawX() - downX;
            float dy = event.getRawY() - downY;
            // With a slop of 24 px, dx 15 and dy 20 give a distance of 25, so the gesture becomes
            // a drag; with draggable false it never does.
            moved |= draggable && Math.hypot(dx, dy) > touchSlop;
            if (moved && params != null) {
                // Adds the raw-screen offset from the down point to the window position saved at
                // down, so the icon follows the finger without drift.
                params.x = startX + (int) dx;
                params.y = startY + (int) dy;
                updateWindow(params);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setAlpha(idleAlpha);
            floating.wake();
            // A tap returns here and so never snaps; ACTION_CANCEL only restores alpha and the
            // icon.
            if (action == MotionEvent.ACTION_UP && !moved) {
                return onFloatingClick(event);
            }
            if (action == MotionEvent.ACTION_UP && edgeSnap && params != null) {
                int screenWidth = BRUtils.getScreenWidth();
                // Snaps by the icon's centre. On a 1080 px screen with a 132 px icon, edge 0 and x
                // 500, the centre 566 is past 540, so x becomes 1080 - 132 - 0 = 948.
                params.x = params.x + getWidth() / 2 < screenWidth / 2 ? edge : screenWidth - getWidth() - edge;
                updateWindow(params);
            }
        }
        return true;
    }

    private void updateWindow(WindowManager.LayoutParams params) {
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, params);
    }
}
