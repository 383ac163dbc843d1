/*
 * Presents its children in a viewport that can be panned and pinch-zoomed. dispatchDraw draws the
 * children through the matrix's translation and scale, dispatchTouchEvent maps touches through the
 * inverse so children see content coordinates, and onTouchEvent maps them back to screen pixels to
 * run a NONE/DRAG/ZOOM state machine. Only the horizontal content edges are tracked: left and
 * right start 10 px outside the band from 0 to 1080 and are clamped so the content keeps covering
 * it, while vertical drags are applied unclamped. A motionless tap reported through
 * setTouchedPosition triggers the activity's upScrollShowPlant 300 ms after lifting, so
 * setMyActivity must precede any zoom or tap.
 */
package com.example.coastredwoodtech.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.example.coastredwoodtech.MainActivity;

public class ZoomableView_copy  extends ViewGroup {
    /** These matrices will be used to move and zoom image */
    private Matrix matrix = new Matrix();
    /**
     * Kept as the inverse of matrix after every change, because dispatchTouchEvent maps touches
     * through it.
     */
    private Matrix matrixInverse = new Matrix();
    private Matrix savedMatrix = new Matrix();

    // We can be in one of these 3 states
    private static final byte NONE = 0;
    private static final byte DRAG = 1;
    private static final byte ZOOM = 2;
    /**
     * Set to DRAG by the first finger and to ZOOM by a second finger far enough away; it returns
     * to NONE when any finger lifts.
     */
    private byte mode = NONE;
    private MainActivity myActivity;
    private ListAdapter adapter;
    private boolean plantTouched;
    /**
     * Becomes true once a drag leaves its start point or a pinch begins; it blocks the delayed tap
     * callback and is cleared on ACTION_UP.
     */
    private boolean gestureMoved;
    private int viewPosition;




    // Remember some things for zooming
    private PointF start = new PointF();
    private PointF mid = new PointF();
    private PointF last = new PointF();
    private float oldDist = 1f;
    private long lastDownTime = 0;
    private Context mContext = this.getContext();

    //mOnTouchEventWorkingArray 用于从变换后底坐标映射为屏幕坐标
    private float[] mDispatchTouchEventWorkingArray = new float[2];
    private float[] mOnTouchEventWorkingArray = new float[2];
    private String TAG = "zx";
    private boolean tapCancelled = false;


    /**
     * Accumulated zoom factor: pinching keeps it within 1 to 4, and the single-pointer branch
     * keeps it within 1 to 5.
     */
    private float a_scale = 1f;// 初始缩放 = 1
    private float old_scale = 1;
    private float old_x = 0;
    private float old_y = 0;
    private float a_dx = 0;

    /**
     * This margin is in raw pixels with no density factor, so the content edges start at -10 and
     * 1090.
     */
    private final float boundary = 10;
    private float right = boundary + 1080;
    private float left = -boundary;

    public ZoomableView_copy(Context context) {
        super(context);
        init();
    }

    public ZoomableView_copy(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ZoomableView_copy(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * dispatchTouchEvent()方法会把当前的MotionEvent事件进行分发处理，决定由意见View的
     * onTouchEvent()或者dispatchTouchEvent()来处理事件
     *
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Converts the screen point into content coordinates so children hit-test against their
        // own unscaled layout; the same rewritten event later reaches onTouchEvent.
        mDispatchTouchEventWorkingArray[0] = event.getX();
        mDispatchTouchEventWorkingArray[1] = event.getY();
        mDispatchTouchEventWorkingArray = screenPointsToScaledPoints(mDispatchTouchEventWorkingArray);
        event.setLocation(mDispatchTouchEventWorkingArray[0], mDispatchTouchEventWorkingArray[1]);
        return super.dispatchTouchEvent(event);
    }

    private void init() {
        // Repeats the context lookup done by the field initializer.
        mContext = this.getContext();
    }

    /**
     * 计算2指的距离
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 计算2指的中点
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }


    /*
     * mapPoints接收一个float类型的数组，对数组内的点采用矩阵进行坐标变换，并把结果保存在传入的float数组内
     * 本方法主要用来将变换后的坐标映射为屏幕坐标
     */
    private float[] scaledPointsToScreenPoints(float[] a) {
        matrix.mapPoints(a);
        return a;
    }

    /**
     * 本方法主要用来将屏幕坐标映射为变换前的坐标
     */
    private float[] screenPointsToScaledPoints(float[] a) {
        matrixInverse.mapPoints(a);
        return a;
    }

    /**
     * Layout the children
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The bounds passed in are not used, so children always start at this view's origin.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {

            View child = this.getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Each visible child is placed at this view's top-left corner with its measured
                // size.
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }

    }

    /**
     * Measure the children
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this view's own size, and the loop below only measures each visible
        // child against the same specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            Log.d("sgr", "onMeasure" + count);
            View child = getChildAt(i);
            Log.d("sgr", "onMeasure" + child);
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                Log.d("sgr", "Measure" + child);
            }
        }

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Only the translate entries (2 and 5) and the scale entries (0 and 4) are read; in this
        // class the matrix is only built from translations and uniform scales.
        float[] values = new float[9];
        matrix.getValues(values);
        canvas.save();
        canvas.translate(values[2], values[5]);
        canvas.scale(values[0], values[4]);
        super.dispatchDraw(canvas);
        // Restores the canvas so the transform does not leak into anything drawn afterwards.
        canvas.restore();
        Log.d("dispatchDraw","dispatchDraw");

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Marks the current gesture as touching item position; ACTION_UP consumes and clears the mark.
     */
    public void setTouchedPosition(int position) {
        plantTouched = true;
        viewPosition = position;
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handle touch events here...
        mOnTouchEventWorkingArray[0] = event.getX();
        // The event arrives in content coordinates because dispatchTouchEvent rewrote it, so it is
        // mapped forward through matrix and all gesture arithmetic below works in screen pixels.
        mOnTouchEventWorkingArray[1] = event.getY();
        //用于从变换后底坐标映射为屏幕坐标
        mOnTouchEventWorkingArray = scaledPointsToScreenPoints(mOnTouchEventWorkingArray);
        event.setLocation(mOnTouchEventWorkingArray[0], mOnTouchEventWorkingArray[1]);

        //setLocation, 将当前事件修改为一个新的位置 (x，y)坐标
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mode = DRAG;
            start.set(event.getX(), event.getY());
            last.set(event.getX(), event.getY());
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            oldDist = spacing(event);
            old_scale = 1;
            // This threshold is 10 raw pixels, while the move handler requires 10 dp. At density
            // 3, fingers placed 20 px apart enter ZOOM, but no scaling happens until they are more
            // than 30 px apart.
            if (oldDist > 10f) {
                midPoint(mid, event);
                mode = ZOOM;
                gestureMoved = true;
            }
            float[] lastEvent = new float[4];
            lastEvent[0] = event.getX(0);
            lastEvent[1] = event.getX(1);
            lastEvent[2] = event.getY(0);
            lastEvent[3] = event.getY(1);
            break;

        case MotionEvent.ACTION_UP:
            //触控笔识别
            if(plantTouched && gestureMoved==false){
                Log.d("sgr", "hj");
                // after 300 ms, without holding the UI thread
                postDelayed(() -> {
                    if(!tapCancelled){
                        myActivity.upScrollShowPlant(viewPosition);
                    }
                    tapCancelled = false;
                }, 300);
            }
            plantTouched = false;
            gestureMoved = false;
            mode = NONE;
            break;
        case MotionEvent.ACTION_POINTER_UP:
            Log.d(TAG,"viewgroup pointer_up");
            // Lifting one of two fingers ends the gesture; the remaining finger does nothing until
            // a new ACTION_DOWN.
            mode = NONE;
            break;

        case MotionEvent.ACTION_MOVE:

            // Density is read again on every move event and is used only for the pinch threshold.
            float density = this.getResources().getDisplayMetrics().density;

            // 移动
            if (mode == DRAG) {
                // Per-event deltas measured from the previous move, not from ACTION_DOWN.
                float x = event.getX() - last.x;
                float y = event.getY() - last.y;
                last.set(event.getX(), event.getY());

                float f_right = right;
                float f_left = left;

                f_left += x;
                f_right += x;

                // A move that would pull an edge inside the band is cut so the edge lands exactly
                // on it. Example: with left -10 and right 1090, a drag of +20 gives f_left 10, so
                // x becomes 10 and left ends at 0; a drag of -30 from the start gives f_right
                // 1060, so x becomes -10.
                if (f_right < 1080) {
                    x = 1080 - right;
                } else if (f_left > 0) {
                    x = 0 - left;
                }
                right += x;
                left += x;
                Log.d("sgr","info_move"
                        +"dx:" +x
                        + " right:" +right
                            +" left:" +left
                );

                // Only x has been clamped, so the vertical translation is unbounded.
                matrix.postTranslate(x, y);
                matrix.invert(matrixInverse);

                // Compared with the start point, so a drag that returns exactly to its origin
                // still counts as a tap.
                if(last.x - start.x != 0 || last.y - start.y != 0){
                    gestureMoved = true;
                }
            }
            // 缩放
            else if (mode == ZOOM ) {

                // Called on every move while zooming, so myActivity must already be set.
                myActivity.downScroll();

                if (event.getPointerCount() > 1) {

                    float newDist = spacing(event);
                    if (newDist > 10f * density) {
                        // The ratio is relative to the previous move's spacing and is clamped so
                        // a_scale stays within 1 to 4. Example: a_scale 2 with a ratio of 0.4
                        // gives 0.8, so tempScale becomes 0.5 and a_scale ends at 1.
                        float tempScale = newDist / oldDist;
                        float f_scale_next = a_scale * tempScale;
                        if (f_scale_next >= 4) {
                            tempScale = 4 / a_scale;
                        } else if (f_scale_next <= 1) {
                            tempScale = 1 / a_scale;
                        }

                        a_scale *= tempScale;
                        oldDist = newDist;

                        // The edges are scaled about the pinch midpoint, the same pivot postScale
                        // uses, so they match the matrix.
                        float f_right = (right - mid.x) * tempScale + mid.x;
                        float f_left = (left - mid.x) * tempScale + mid.x;

                        // 超出边界时的回移量
                        float d_x = 0.0f;
                        // Example: left -560, right 1640, mid.x 200 and tempScale 0.5 give f_right
                        // 920 and f_left -180, so d_x is 160 and the content ends spanning -20 to
                        // 1080.
                        if (f_right < 1080) {
                            d_x = 1080 - f_right;
                        } else if (f_left > 0) {
                            d_x = 0 - f_left;
                        }

                        float center_x = (f_right + f_left) / 2 + d_x;
                        float half_width = (f_right - f_left) / 2;

                        right = center_x + half_width;
                        left = center_x - half_width;
                        Log.d("sgr", "info_zoom"
                                        +"dx:" +d_x
                                        + " f_right:" +f_right
                                        + " f_left:" +f_left
                                        + " right:" +right
                                        + " left:" +left
                                        + " scale:" + tempScale
                                        +" mid.x:" +mid.x
                        );

                        matrix.postScale(tempScale, tempScale, mid.x, mid.y);
                        // Only a horizontal correction is applied, matching the edges this class
                        // tracks.
                        matrix.postTranslate(d_x, 0);
                        matrix.invert(matrixInverse);
                    }
                }
                // 触控笔识别
                else {

                    // The matrix is rebuilt from savedMatrix, so dividing by old_scale (the factor
                    // applied last time) converts the ratio of current y to start.y into an
                    // absolute change.
                    matrix.set(savedMatrix);

                    float tempY = event.getY();
                    float tempScale = tempY / start.y;

                    float f_scale_next = a_scale * tempScale / old_scale;

                    // Out-of-range results are replaced by the factor that lands a_scale exactly
                    // on 5 or on 1.
                    if (f_scale_next > 1 && f_scale_next <= 5) {
                        a_scale = a_scale * tempScale / old_scale;
                    } else if (f_scale_next > 5) {
                        tempScale = 5 / a_scale * old_scale;
                        a_scale = 5;
                    } else {
                        tempScale = 1 / a_scale * old_scale;
                        a_scale = 1;
                    }

                    old_scale = tempScale;

                    matrix.postScale(tempScale, tempScale, mid.x, mid.y);
                    matrix.invert(matrixInverse);
                }
            }
            break;
        }

        // Every event triggers a redraw and is consumed, so the rest of the gesture keeps coming
        // to this view.
        invalidate();

        return true;
    }


    /**
     * Must be called before any zoom or item tap, because both paths call methods on myActivity.
     */
    public void setMyActivity(MainActivity activity){
        myActivity = activity;
    }

}
