/*
 * Cycles through a list of child views; setViews replaces all children and starts flipping only
 * for two or more.
 */
package com.example.coastredwoodtech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * Shows the given views one after another, three seconds each.
 */
public class UPMarqueeView extends ViewFlipper {

    public UPMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
    }

    public void setViews(List<View> views) {
        stopFlipping();
        removeAllViews();
        for (View view : views) {
            addView(view);
        }
        // With one view or none there is nothing to flip, so the view stays still.
        if (views.size() > 1) {
            startFlipping();
        }
    }
}
