/*
 * Draws a white-on-red count badge that starts hidden. setTargetView adds it beside the target in
 * the target's FrameLayout parent, pinned to the top end corner.
 */
package com.example.coastredwoodtech.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A count badge drawn over the top right corner of a target view; a count of 0 hides it.
 */
public class BadgeView extends AppCompatTextView {

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.RED);
        setVisibility(GONE);
    }

    public void setTargetView(View target) {
        // Detaching first lets the badge move to a new target without being added twice.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // If the target's parent is not a FrameLayout, the badge stays detached and is not shown
        // anywhere.
        if (target.getParent() instanceof FrameLayout) {
            ((FrameLayout) target.getParent()).addView(this, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        // Only 0 hides the badge; a negative count is shown, e.g. -1 shows "-1".
        setVisibility(count == 0 ? GONE : VISIBLE);
    }
}
