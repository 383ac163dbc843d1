/*
 * A list view that allows vertical over-scroll past either end up to a fixed distance, set in dp
 * and converted to pixels once when the view is built.
 */
package com.example.coastredwoodtech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {
    private Context mContext;
    /**
     * Holds 60 dp at declaration; initView turns it into pixels, e.g. 60 at density 2.0 becomes
     * 120.
     */
    private int mMaxOverDistance = 60;

    public MyListView(Context context) {
        super(context);
        initView(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        final float density = mContext.getResources().getDisplayMetrics().density;
        mMaxOverDistance = (int) (density * mMaxOverDistance);
    }

    /**
     * Only maxOverScrollY is replaced; the horizontal limit passes through, and the over-scroll
     * mode still decides whether any over-scroll happens.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        //mMaxOverDistance表示手指拖动时允许超出边界的最大高度，后面参数改为这个值
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, mMaxOverDistance, isTouchEvent);
    }
}
