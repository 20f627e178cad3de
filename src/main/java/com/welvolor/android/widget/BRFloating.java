/*
 * An image view that, with auto-hide on, slides half of itself past the nearer screen side 3
 * seconds after the last wake(). Every wake() cancels the pending tuck, puts the view back in full
 * and, with auto-hide on, schedules the tuck again. Being attached to a window and changing the
 * auto-hide flag both go through wake().
 */
package com.welvolor.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.welvolor.android.utils.BRUtils;

/**
 * The icon of a floating entry. With auto-hide on it tucks half away towards the nearest screen
 * side after a while without touch.
 */
public class BRFloating extends ImageView {
    private static final long IDLE_MS = 3000L;
    private boolean autoHide;
    private final Runnable tuck = new Runnable() {
        @Override
        public void run() {
            int[] location = new int[2];
            getLocationOnScreen(location);
            // Compares the icon's center with the screen's middle. For example, width 100 at x 900
            // on a 1080-wide screen gives a center of 950, which is more than 540, so it shifts
            // right by 50.
            boolean left = location[0] + getWidth() / 2 < BRUtils.getScreenWidth() / 2;
            setTranslationX(left ? -getWidth() / 2f : getWidth() / 2f);
        }
    };

    public BRFloating(Context context) {
        super(context);
    }

    public void setIcon(Drawable icon) {
        setImageDrawable(icon);
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
        wake();
    }

    /**
     * Shows the whole icon; with auto-hide on it tucks away again once idle.
     */
    public void wake() {
        // Removing first keeps at most one tuck pending, so repeated wakes restart the 3 s wait
        // instead of stacking.
        removeCallbacks(tuck);
        setTranslationX(0);
        if (autoHide) {
            postDelayed(tuck, IDLE_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        wake();
    }
}
