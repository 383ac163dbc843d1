// Stand-in for ScrollLayout (com.yinglan.scrolllayout, not served by any registry these machines reach):
// a bottom sheet that slides its content between opened, closed and exit.
package com.yinglan.scrolllayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * OPENED shows the content from minOffset below the top, CLOSED shows its top maxOffset pixels
 * at the bottom, EXIT hides it. The progress handed to the listener runs from -1 (exit) over 0
 * (closed) to 1 (opened).
 */
public class ScrollLayout extends FrameLayout {

    public enum Status {
        EXIT, OPENED, CLOSED
    }

    public interface OnScrollChangedListener {
        void onScrollProgressChanged(float currentProgress);

        void onScrollFinished(Status currentStatus);

        /**
         * This stub never calls onChildScroll and handles no touch, so only the set and scroll
         * methods move the sheet, whereas in the library the user can drag it.
         */
        void onChildScroll(int top);
    }

    private int maxOffset;
    private int minOffset;
    private boolean supportExit;
    private Status currentStatus = Status.CLOSED;
    private OnScrollChangedListener listener;
    private ValueAnimator animator;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxOffset(int maxOffset) {
        this.maxOffset = maxOffset;
    }

    public void setMinOffset(int minOffset) {
        this.minOffset = minOffset;
    }

    public void setIsSupportExit(boolean supportExit) {
        this.supportExit = supportExit;
    }

    /**
     * Empty body, so the setting has no effect; in the library it decides whether horizontal drags
     * reach child views instead of being taken by the sheet.
     */
    public void setAllowHorizontalScroll(boolean allow) {
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    public Status getCurrentStatus() {
        return currentStatus;
    }

    public void setToOpen() {
        moveTo(Status.OPENED, false);
    }

    public void setToExit() {
        moveTo(Status.EXIT, false);
    }

    public void scrollToOpen() {
        moveTo(Status.OPENED, true);
    }

    public void scrollToExit() {
        moveTo(Status.EXIT, true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (animator == null || !animator.isRunning()) {
            scrollTo(0, positionOf(currentStatus));
        }
    }

    private int positionOf(Status status) {
        switch (status) {
            case OPENED:
                return -minOffset;
            case CLOSED:
                return -(getHeight() - maxOffset);
            default:
                return -getHeight();
        }
    }

    private void moveTo(Status status, boolean animate) {
        if (status == Status.EXIT && !supportExit) {
            status = Status.CLOSED;
        }
        currentStatus = status;
        if (animator != null) {
            animator.cancel();
        }
        int target = positionOf(status);
        if (!animate) {
            scrollTo(0, target);
            finish(status);
            return;
        }
        animator = ValueAnimator.ofInt(getScrollY(), target);
        animator.setDuration(250);
        animator.addUpdateListener(animation -> scrollTo(0, (int) animation.getAnimatedValue()));
        final Status finalStatus = status;
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (currentStatus == finalStatus) finish(finalStatus);
            }
        });
        animator.start();
    }

    private void finish(Status status) {
        if (listener != null) {
            listener.onScrollFinished(status);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null || getHeight() == 0) return;
        int opened = positionOf(Status.OPENED);
        int closed = positionOf(Status.CLOSED);
        int exit = positionOf(Status.EXIT);
        float progress;
        if (t >= closed) {
            progress = opened == closed ? 1 : (float) (t - closed) / (opened - closed);
        } else {
            progress = closed == exit ? -1 : -(float) (closed - t) / (closed - exit);
        }
        listener.onScrollProgressChanged(Math.max(-1, Math.min(1, progress)));
    }
}
