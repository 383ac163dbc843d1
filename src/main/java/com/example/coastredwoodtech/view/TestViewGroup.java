/*
 * Places up to four children in the group's corners. Measure adds up the children's sizes along
 * each edge to get the content size, and layout pins each child to its corner using its measured
 * size and margins. Children after the fourth go to the top-left with no margins. Every child's
 * layout params must be MarginLayoutParams, as generateLayoutParams produces for XML-inflated
 * children, because both passes cast to that type.
 */
package com.example.coastredwoodtech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class TestViewGroup extends ViewGroup {
    private final String TAG = "TestViewGroup";
    final float density;
    public TestViewGroup(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
    }

    public TestViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;

    }

    public TestViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;

    }

    public TestViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        density = getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // getWidth and getHeight already hold the new size here, since layout sets the frame
        // before calling onLayout.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            int paddingViewWidth =  childView.getMeasuredWidth();
            int paddingViewHeight =  childView.getMeasuredHeight();
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) childView.getLayoutParams();
            int childViewTop, childViewLeft;
            // The child's index picks its corner: 0 top-left, 1 top-right, 2 bottom-left, 3
            // bottom-right. Right and bottom positions are measured from the far edge; for
            // example, a 300 px wide group and a child 80 px wide with a right margin of 10 give a
            // left of 210.
            switch (i) {
                case 0:
                    childViewLeft = marginLayoutParams.leftMargin;
                    childViewTop = marginLayoutParams.topMargin;
                    break;
                case 1:
                    childViewLeft = this.getWidth() - paddingViewWidth - marginLayoutParams.rightMargin;
                    childViewTop = marginLayoutParams.topMargin;
                    break;
                case 2:
                    childViewLeft = marginLayoutParams.leftMargin;
                    childViewTop = this.getHeight() - paddingViewHeight - marginLayoutParams.bottomMargin;
                    break;
                case 3:
                    childViewLeft = getWidth() -  paddingViewWidth - marginLayoutParams.rightMargin;
                    childViewTop = getHeight() - paddingViewHeight - marginLayoutParams.bottomMargin;
                    break;
                default:
                    childViewLeft = 0;
                    childViewTop = 0;
            }
            childView.layout(childViewLeft, childViewTop,  childViewLeft + paddingViewWidth,  childViewTop +  paddingViewHeight);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(),attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is measured against the group's own specs, with no margins subtracted.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int viewGroupWidth = 0;
        int viewGroupHeight = 0;

        int yHeightL = 0;
        int yHeightR = 0;
        int xWidthT = 0;
        int xWidthB = 0;
        int childCount = getChildCount();
        // Builds four totals with margins included: the width of the top pair (0, 1), the width of
        // the bottom pair (2, 3), the height of the left column (0, 2) and the height of the right
        // column (1, 3).
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            int paddingViewWidth = childView.getMeasuredWidth();
            int paddingViewHeight = childView.getMeasuredHeight();
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) childView.getLayoutParams();
            if (0 == i || 1 == i) {
                xWidthT = xWidthT + paddingViewWidth + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
            }
            if (2 == i || 3 == i) {
                xWidthB = xWidthB + paddingViewWidth + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
            }
            if (0 == i || 2 == i) {
                yHeightL = yHeightL + paddingViewHeight + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
            }
            if (1 == i || 3 == i) {
                yHeightR = yHeightR + paddingViewHeight + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
            }
        }
        // Content size is the wider row and the taller column. For example, child 0 at 100 px with
        // 10 px side margins plus child 1 at 80 px with none gives a top width of 200.
        viewGroupWidth = Math.max(xWidthT,xWidthB);
        viewGroupHeight = Math.max(yHeightL,yHeightR);
        // EXACTLY uses the given size; AT_MOST and UNSPECIFIED both take the content size, even
        // when it exceeds an AT_MOST limit.
        viewGroupWidth = widthSpecMode!=MeasureSpec.EXACTLY?viewGroupWidth:widthSpecSize;
        viewGroupHeight = heightSpecMode!=MeasureSpec.EXACTLY?viewGroupHeight:heightSpecSize;
        setMeasuredDimension(viewGroupWidth, viewGroupHeight);
    }

    /**
     * Returns the widest measured child, or 0 when there are no children; meaningful only after
     * children have been measured.
     */
    private int getMaxChildWidth() {
        int width = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getMeasuredWidth() > width) {
                width = childView.getMeasuredWidth();
            }
        }
        return width;
    }

    /**
     * Sums the measured heights of all children, without margins.
     */
    private int getTotalHeight() {
        int allHeight = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            allHeight = allHeight + childView.getMeasuredHeight();
        }
        return allHeight;
    }

    /**
     * UNSPECIFIED returns defaultSize, while AT_MOST and EXACTLY both return the spec size; the
     * mode and the result are logged.
     */
    private int getMySize(int defaultSize, int measureSpec) {
        int mySize = defaultSize;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        Log.d(TAG, "size: "+ size);
        Log.d(TAG, "mode: "+ (mode==MeasureSpec.UNSPECIFIED)+(mode==MeasureSpec.AT_MOST) + (mode==MeasureSpec.EXACTLY));
        switch (mode) {
            case MeasureSpec.UNSPECIFIED: {
                mySize = defaultSize;
                break;
            }
            default:
                mySize = size;
        }
        Log.d(TAG, "mySize: "+ mySize);
        return mySize;
    }

}
