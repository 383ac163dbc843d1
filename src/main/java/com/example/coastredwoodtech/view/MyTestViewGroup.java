/*
 * Lays out adapter-supplied views as a grid of equal cells. Children are created from the adapter
 * during measure and placed in rows of L_NUMBER cells during layout, and the group's size comes
 * from values fixed when the adapter is set. Call the setters for L_NUMBER, R_NUMBER and the base
 * cell width and height before setAdapter, because setAdapter multiplies them by the screen
 * density once and onMeasure only reports that stored result. A private observer clears the
 * children when the adapter's data changes, so the next measure pass rebuilds them.
 */
package com.example.coastredwoodtech.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

public class MyTestViewGroup extends ViewGroup{
    private final String TAG = "MyTestViewGroup";
    private BaseAdapter mAdapter = null;
    /**
     * A single observer instance is kept so that the same object can later be unregistered from
     * the old adapter.
     */
    private final MyDataSetObserver mObserver = new MyDataSetObserver();
    private int R_NUMBER, L_NUMBER;
    private int viewGroupWidth, viewGroupHeight;
    private float baseViewHeight, baseViewWidth;
    private int MODEL_MARGIN_RIGHT = 0;
    private int MODEL_MARGIN_BOTTOM = 0;
    final float density;

    public MyTestViewGroup(Context context) {
        super(context, null);
        density = getResources().getDisplayMetrics().density;
        init(context);
    }

    public MyTestViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        density = getResources().getDisplayMetrics().density;
        init(context);
    }

    public MyTestViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        init(context);
    }

    public void init(Context context){

    }

    public Adapter getAdapter(){
        return mAdapter;
    }

    /**
     * The adapter must not be null, since it is registered at once. For example, L_NUMBER 4,
     * baseViewWidth 30 and density 2 give a width of 240 px. Removing the views makes onMeasure
     * recreate them from the new adapter.
     */
    public void setAdapter(BaseAdapter adapter){
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        viewGroupWidth = (int) (L_NUMBER*baseViewWidth*density);
        viewGroupHeight = (int) (R_NUMBER*baseViewHeight*density);
        removeAllViews();
        requestLayout();
    }

    public void setScaleModel(int scaleModel){

    }

    public void setR_NUMBER(int r_NUMBER){
        R_NUMBER = r_NUMBER;
    }

    public void setL_NUMBER(int l_NUMBER){
        L_NUMBER = l_NUMBER;
    }

    /***
     * 基础单元格的长宽
     * @param baseViewHeight
     */
    public void setBaseViewHeight(float baseViewHeight){
        this.baseViewHeight = baseViewHeight;
    }

    /***
     * 基础单元格的长宽
     * @param baseViewWidth
     */
    public void setBaseViewWidth(float baseViewWidth){
        this.baseViewWidth = baseViewWidth;
    }

    public int getViewWidth(){
        //计算出来的宽度
        return viewGroupWidth;
    }

    public int getViewHeight(){
        //计算出来的高度
        return viewGroupHeight;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0, right = 0;
        int top = 0, bottom = 0;
        if(mAdapter!=null){
            final int COUNT = mAdapter.getCount();
            for(int i=0;i<COUNT;i++) {
                // Relies on one child per adapter item, in adapter order, as built in onMeasure.
                View view = getChildAt(i);
                // Every L_NUMBER-th cell after the first starts a new row: left returns to 0 and
                // top moves to the previous row's bottom. L_NUMBER must be non-zero once there are
                // two or more items, or the modulo throws.
                if(i==0|| i%L_NUMBER!=0){

                }else {
                    left = 0;
                    top = bottom;
                }
                // With both margins at 0, each cell spans the base size times density. For
                // example, L_NUMBER 3, width 20 and density 2 put the cells at 0-40, 40-80 and
                // 80-120, and the fourth wraps back to left 0.
                right = (int) (left+(baseViewWidth+MODEL_MARGIN_RIGHT)*density);
                bottom = (int) (top+(baseViewHeight+MODEL_MARGIN_BOTTOM)*density);
                view.layout(left, top, right, bottom);
                left = right;
            }
        }
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return super.generateLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are built only when none exist, so adapter views are created once after each
        // removeAllViews.
        if(getChildCount()<1&&mAdapter!=null){
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View view = mAdapter.getView(i, null, this);
                addView(view);
            }
        }
        // The measure specs are ignored; the size is the one computed in setAdapter.
        setMeasuredDimension(viewGroupWidth, viewGroupHeight);
    }

    private class MyDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            // onMeasure builds the children again from the changed adapter
            removeAllViews();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Unlike onChanged, this keeps the current children and only asks for layout again.
            super.onInvalidated();
            requestLayout();
        }
    }
}
