/*
 * A pan-and-zoom container that lays its children out at the origin and draws them through a
 * matrix that only translates and scales, keeping the content's edges inside bounds worked out
 * from the screen size and ruler widths. Touches first pass through dispatchTouchEvent, which maps
 * them into the children's unscaled coordinates. onTouchEvent maps them back to screen pixels and
 * turns them into drags, pinches or taps. Each change to matrix is mirrored on the host's rulers
 * through myActivity and followed by recomputing matrixInverse, which the next dispatch depends
 * on. The child-size setters read myActivity and the ruler widths, and setScaleModel's init reads
 * leftLine and topLine, so the host has to call them in that order before touches arrive.
 */
package com.example.coastredwoodtech.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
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
import android.view.animation.DecelerateInterpolator;

import com.example.coastredwoodtech.MyApplication;
import com.example.coastredwoodtech.R;
import com.example.coastredwoodtech.util.ScreenUtil;

public class ZoomableView extends ViewGroup {

    private MyApplication myActivity;

    private String TAG = "ZoomableView";
    private  static final byte NONE = 0;
    private  static final byte DRAG = 1;
    private  static final byte ZOOM = 2;
    /**
     * Set by ACTION_DOWN, ACTION_POINTER_DOWN and the finger-up cases, and read by ACTION_MOVE to
     * choose between panning and scaling.
     */
    private byte mode = NONE;

    private Matrix matrix = new Matrix();
    private Matrix matrixInverse = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private PointF start = new PointF();
    private PointF mid = new PointF();
    private PointF last = new PointF();

    private float leftRulerWidth, rightSafeWidth;
    private float topRulerHeight;
    /**
     * The screen position where the content starts, set by the child-size setters and applied by
     * init as the initial translation.
     */
    private float topLine, leftLine;
    private float childViewWidth,childViewHeight;
    private float oldDist = 1.0f;
    private float minScale, maxScale;
    private Context mContext = getContext();

    public ZoomableView(Context context) {
        super(context);
    }

    public ZoomableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void scrollUp(){

    }

    /**
     * Reused for every event, so dispatch allocates nothing; mapPoints overwrites it in place.
     */
    private float[] mDispatchTouchEventWorkingArray = new float[2];
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Save the current x, y
        mDispatchTouchEventWorkingArray[0] = ev.getX();
        mDispatchTouchEventWorkingArray[1] = ev.getY();

        // Maps the screen touch into the children's unscaled layout space, so they hit-test
        // against their own positions. This is only correct if matrixInverse was recomputed after
        // the last change to matrix.
        mDispatchTouchEventWorkingArray = screenPointsToScaledPoints(mDispatchTouchEventWorkingArray);

        ev.setLocation
                (
                        mDispatchTouchEventWorkingArray[0],
                        mDispatchTouchEventWorkingArray[1]
                );

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Each call adds another postTranslate, so running it twice shifts the content by twice
     * leftLine and topLine.
     */
    private void init() {
        // Start with the Matrix translated to the position of the content
        matrix.postTranslate(leftLine, topLine);

        // Calculate the matrix used for transforming screen coordinates into scaled coordinates
        matrix.invert(matrixInverse);

        invalidate();
    }

    /**
     * Calculates the distance between two fingers
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Calculates the center point between two fingers
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * takes in an array of scaled points and transforms them to screen points
     */
    private float[] scaledPointsToScreenPoints(float[] points) {
        // mapPoints writes into the given array, so the returned array is the same one that was
        // passed in.
        matrix.mapPoints(points);
        return points;
    }

    /**
     * takes in an array of screen points and transforms them to scaled points
     */
    private float[] screenPointsToScaledPoints(float[] points) {
        matrixInverse.mapPoints(points);
        return points;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View childView;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {

            Log.d(TAG,"childCount: " + childCount);

            childView = getChildAt(i);
            // GONE children are skipped, and every other child sits at (0,0) with its measured
            // size; where it appears on screen comes only from matrix in dispatchDraw.
            if (childView.getVisibility() != GONE)
                childView.layout(0, 0, childView.getMeasuredWidth(), childView.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int w, int h) {
        super.onMeasure(w, h);
        View childView;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            childView = getChildAt(i);
            if (childView.getVisibility() != GONE)
                this.measureChild(childView, w, h);
        }
        // Takes the spec sizes as they are, so this view fills whatever the parent offers,
        // whatever the size of the children.
        setMeasuredDimension(MeasureSpec.getSize(w), MeasureSpec.getSize(h));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        float[] values = new float[9];
        matrix.getValues(values);
        canvas.save();
        // matrix is only translated and scaled in this class, so entries 2 and 5 (translation) and
        // 0 and 4 (scale) describe it fully. restore() keeps the transform from reaching later
        // drawing.
        canvas.translate(values[2], values[5]);
        canvas.scale(values[0], values[4]);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return super.onInterceptTouchEvent(ev);
    }

    private boolean plantTouched = false;
    private boolean gestureMoved = false;
    /**
     * Marks the current touch as a candidate tap at position; ACTION_UP acts on it only if this
     * ran before the finger lifted.
     */
    public void setTouchedPosition(int position){
        plantTouched = true;
        viewPosition = position;
    }

    private int viewPosition = 0;
    /**
     * LEFT, TOP, RIGHT and BOTTOM are the fixed limits the content edges are clamped against. The
     * lowercase fields track where the content edges sit on screen now, and are updated with every
     * translate and scale.
     */
    private float LEFT = 0, TOP = 0,RIGHT = 0,BOTTOM = 0;
    private float left = 0, top = 0,right = 0,bottom = 0;
    /**
     * Field initializers run after the super constructor, so getResources is available here;
     * density turns the 10dp pinch minimum into pixels.
     */
    final float density = getResources().getDisplayMetrics().density;

    private float[] mOnTouchEventWorkingArray = new float[2];

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {

        // Save the current x, y
        mOnTouchEventWorkingArray[0] = event.getX();
        mOnTouchEventWorkingArray[1] = event.getY();

        // Applies matrix to undo the inverse mapping from dispatchTouchEvent, so the gesture math
        // below works in screen pixels, the same space as the edge fields and bounds.
        mOnTouchEventWorkingArray = scaledPointsToScreenPoints(mOnTouchEventWorkingArray);

        event.setLocation(
                mOnTouchEventWorkingArray[0],
                mOnTouchEventWorkingArray[1]
        );

        float scale,dx,dy;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // When a finger goes down
            case MotionEvent.ACTION_DOWN:
                // A first finger always starts a drag; showRules is paired with hideRules on
                // ACTION_UP and ACTION_CANCEL.
                mode = DRAG;
                myActivity.showRules();
                start.set(event.getX(), event.getY());
                last.set(event.getX(), event.getY());

                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any one finger of a pinch stops all movement until the next ACTION_DOWN,
                // so the remaining finger does not start dragging.
                mode = NONE;
                break;

            // When a finger goes up
            case MotionEvent.ACTION_UP:

                // A tap counts only if setTouchedPosition ran during this touch (plantTouched) and
                // no drag or pinch happened (gestureMoved). Both flags are cleared below, so the
                // next gesture starts fresh.
                if (plantTouched && !gestureMoved) {
                    // after 300 ms, without holding the UI thread
                    postDelayed(() -> {
                        if (!tapCancelled) {
                            myActivity.touchPlant(viewPosition);
                            myActivity.upScrollShowPlant(viewPosition);
                        }
                        // Reset after the check, so a set flag suppresses only the next delayed
                        // tap.
                        tapCancelled = false;
                    }, 300);
                }
                myActivity.hideRules();

                plantTouched = false;
                if(gestureMoved)gestureMoved = false;

                mode = NONE;
                break;
            // A parent took the gesture over: it ends as no tap.
            case MotionEvent.ACTION_CANCEL:
                myActivity.hideRules();
                plantTouched = false;
                gestureMoved = false;
                mode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // A second finger restarts pinch tracking and also sets gestureMoved, so lifting
                // the fingers is not treated as a tap.
                old_scale = minScale;
                // If the two fingers start closer than 10dp, mode stays DRAG and the move keeps
                // panning with the first pointer.
                if (oldDist > 10f * density) {
                    midPoint(mid, event);
                    mode = ZOOM;
                    gestureMoved = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {

                    // Deltas are taken from the previous move rather than from start, so each
                    // small step is clamped on its own and the edges never overshoot.
                    dx = event.getX() - last.x;
                    dy = event.getY() - last.y;

                    last.set(event.getX(), event.getY());

                    float xm = RIGHT;
                    float ym = BOTTOM;

                    // These locals shadow the fields of the same names; the this. prefix reads the
                    // stored edges.
                    float left = this.left + dx;
                    float top = this.top + dy;
                    float bottom = this.bottom + dy;

                    // Keep the content inside its bounds
                    if (this.right + dx < xm) {
                        // Example: right is 1100, RIGHT is 1000 and dx is -150. right+dx would be
                        // 950, so dx becomes -100 and the right edge stops exactly at RIGHT.
                        dx = xm - this.right;
                    } else if (left > LEFT) {
                        dx = LEFT - this.left;
                    }

                    if (bottom < ym) {
                        dy = ym - this.bottom;
                    } else if (top > TOP) {
                        dy = TOP - this.top;
                    }
                    this.right += dx;
                    this.left += dx;
                    this.top += dy;
                    this.bottom += dy;
                    matrix.postTranslate(dx, dy);


                    // The same clamped deltas go to the rulers so they stay aligned with the
                    // content.
                    myActivity.rulerTranslate(dx, dy);
                    matrix.invert(matrixInverse);

                    // Any net offset from the down point marks the gesture as moved, so ACTION_UP
                    // will not fire a tap.
                    if(last.x - start.x !=0 || last.y - start.y !=0){
                        gestureMoved = true;
                    }
                }
                else if (mode == ZOOM) {
                    myActivity.downScroll();
                    // pinch zooming
                    if (event.getPointerCount() > 1) {
                        float newDist = spacing(event);


                        if (newDist > 10f * density) {

                            float k = newDist / oldDist;
                            scale = k;
                            // Calculates the new scale for the content
                            k = k * a_scale;

                            // k is the scale the pinch would reach in total. Example with limits 1
                            // to 1.7: a_scale is 1.5 and the distance grows from 300 to 400. k is
                            // 2.0, which is above 1.7, so scale becomes 1.7/1.5 ≈ 1.133 and
                            // a_scale ends at exactly 1.7.
                            if (k <= minScale) {
                                scale = minScale / a_scale;
                            } else if(k>maxScale) {
                                scale = maxScale / a_scale;
                            }
                            a_scale = a_scale * scale;

                            oldDist = newDist;

                            // Each edge moves away from mid by the factor: with mid.x at 500,
                            // right at 900 and scale 1.5, right becomes 1100.
                            float right = ((this.right - mid.x) * scale + mid.x);
                            float left = ((this.left - mid.x) * scale + mid.x);
                            float bottom = ((this.bottom - mid.y) * scale + mid.y);
                            float top = ((this.top - mid.y) * scale + mid.y);

                            dx = dy = 0;

                            // After scaling, the content is shifted back so no gap opens between
                            // an edge and its bound. Only one side per axis is corrected, right
                            // and bottom first.
                            if (right < RIGHT) {
                                dx = RIGHT - right;
                            } else if (left > LEFT) {
                                dx = LEFT - left;
                            }

                            if (bottom < BOTTOM) {
                                dy = BOTTOM - bottom;
                            } else if (top > TOP) {
                                dy = TOP - top;
                            }

                            // Simplifies to right + dx (centre plus half-width), and likewise for
                            // the other edges, so the stored edges end where the postTranslate
                            // below puts them.
                            this.right = (right + left) / 2  + dx + (right - left) / 2;
                            this.left = (right + left) / 2  + dx - (right - left) / 2;
                            this.bottom = (bottom + top) / 2  + dy + (bottom - top) / 2;
                            this.top = (bottom + top) / 2  + dy - (bottom - top) / 2;

                            // Scale about mid first, then translate, in the same order the edge
                            // math above used.
                            matrix.postScale(scale, scale, mid.x, mid.y);

                            myActivity.rulerScale(scale, scale, mid.x, mid.y);

                            matrix.postTranslate(dx, dy);

                            myActivity.rulerTranslate(dx, dy);

                            matrix.invert(matrixInverse);
                        }
                    } else {
                        // Restore previous Matrix
                        matrix.set(savedMatrix);

                        // Calculates the new scale for the content
                        scale = event.getY() / start.y;
                        // With one pointer, the factor is the ratio of the current Y to the down
                        // Y, for example 600/400 = 1.5. k divides out the previous factor
                        // old_scale before applying the ratio to a_scale, and the result is
                        // clamped to the limits.
                        float k = scale * a_scale / old_scale;

                        if (k > minScale && k <= maxScale){
                            a_scale = a_scale * scale / old_scale;
                        }else if(k>maxScale) {
                            scale = maxScale / a_scale * old_scale;
                            a_scale= maxScale;
                        }else {
                            scale = minScale / a_scale * old_scale;
                            a_scale=minScale;
                        }
                        old_scale = scale;

                        matrix.postScale(old_scale, old_scale, mid.x, mid.y);

                        // Send the current Matrix to any listeners using it

                        myActivity.rulerScale(scale, scale, mid.x, mid.y);

                        // Invert the matrix so that ScrollView's translation is transformed
                        matrix.invert(matrixInverse);

                    }
                }
                break;
        }

        // Every event redraws, and returning true keeps this view receiving the rest of the
        // gesture.
        invalidate();
        return true;
    }

    private boolean tapCancelled = false;

    /**
     * Needed before any touch or child-size setter: onTouchEvent calls into it on every
     * ACTION_DOWN and ACTION_UP, and the size setters pass it to ScreenUtil.
     */
    public void setMyActivity(MyApplication activity){
        myActivity = activity;
    }

    public void setTopRulerHeight(float height){
        topRulerHeight = height;
    }

    public void setLeftRulerWidth(float width){
        leftRulerWidth = width;
    }

    /**
     * The no-argument overloads take their sizes from the dp_12 dimension. setLeftRulerWidth()
     * also sets rightSafeWidth, which only the one-argument setChildViewWidth subtracts.
     */
    public void setTopRulerHeight(){
        topRulerHeight = getResources().getDimension(R.dimen.dp_12);
    }

    public void setLeftRulerWidth(){
        leftRulerWidth = getResources().getDimension(R.dimen.dp_12);
        rightSafeWidth = getResources().getDimension(R.dimen.dp_12);
    }

    public float getTopLine(){ return topLine; }
    public float getLeftLine(){
        return leftLine;
    }

    public void setChildViewWidth(float width){
        childViewWidth = width;

        // Example: screen 1080, both widths 36, so totalSpace is 1008. A child 800 wide gets
        // leftLine = 104+36 = 140 and RIGHT = 940, so the content fits exactly and a drag cannot
        // move it sideways.
        float totalSpace = ScreenUtil.getScreenWidth(myActivity) - leftRulerWidth - rightSafeWidth;

        if(childViewWidth < totalSpace){
            leftLine = (totalSpace - childViewWidth) / 2 + leftRulerWidth;
            RIGHT = leftLine + childViewWidth ;
        }else{
            leftLine = leftRulerWidth;
            RIGHT = leftLine + totalSpace;
        }
        LEFT = left = leftLine;
        right = left + childViewWidth;
    }

    public void setChildViewHeight(float height){
        childViewHeight = height;

        // Reserves the ruler height plus the dp_100 dimension. A taller child starts a further
        // dp_40 below the ruler, and BOTTOM marks the end of the reserved space instead of the
        // child's end.
        float totalSpace = ScreenUtil.getScreenHeight(myActivity) - topRulerHeight - getResources().getDimension(R.dimen.dp_100);

        if(childViewHeight < totalSpace){
            topLine = (totalSpace - childViewHeight) / 2 + topRulerHeight;
            BOTTOM = topLine + childViewHeight ;
        }else{
            topLine = topRulerHeight + getResources().getDimension(R.dimen.dp_40);
            BOTTOM = topLine + totalSpace;
        }
        TOP = top = topLine;
        bottom = top + childViewHeight;
    }

    /**
     * Variant with a margin: depth is in dp and is multiplied by density. The margin widens the
     * bounds and the content edges on both sides, and rightSafeWidth is not subtracted here.
     */
    public void setChildViewWidth(float width,float depth){
        childViewWidth = width;

        float totalSpace = ScreenUtil.getScreenWidth(myActivity) - leftRulerWidth;

        if(childViewWidth < totalSpace){
            leftLine = (totalSpace - childViewWidth) / 2 + leftRulerWidth;
            RIGHT = leftLine + childViewWidth + density*depth;
        }else{
            leftLine = leftRulerWidth;
            RIGHT = leftLine + totalSpace;
        }
        LEFT = left = leftLine - depth*density;
        right = leftLine + depth*density + childViewWidth;
    }

    public void setChildViewHeight(float height,float depth){
        childViewHeight = height;

        float totalSpace = ScreenUtil.getScreenHeight(myActivity) - topRulerHeight;

        if(childViewHeight < totalSpace){
            topLine = (totalSpace - childViewHeight) / 2 + topRulerHeight;
            BOTTOM = topLine + childViewHeight + density*depth;
        }else{
            topLine = topRulerHeight;
            BOTTOM = topLine + totalSpace;
        }
        TOP = top = topLine - depth*density;
        bottom = topLine + depth*density + childViewHeight;
    }

    /**
     * Only the update callback does work: each animated value is an absolute scale handed to zoom.
     */
    class ZoomAnimation
            implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

            float scale = (float) animation.getAnimatedValue();
            zoom(scale);
        }



        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Both arguments are absolute scales of the kind kept in a_scale. For example,
     * zoomAnimate(1.7f, 1f) shrinks the content back over 400ms, decelerating, around the last
     * pinch midpoint mid.
     */
    public void zoomAnimate(float startScale, float endScale) {

        ValueAnimator animator = ValueAnimator.ofFloat(startScale, endScale);
        animator.setInterpolator(new DecelerateInterpolator());

        ZoomAnimation animation = new ZoomAnimation();
        animator.addUpdateListener(animation);
        animator.addListener(animation);

        animator.setDuration(400);
        animator.start();
    }

    private float a_scale = 1.0f, old_scale = 1.0f;

    private void zoom(float scale) {
        // Turns the absolute target into a factor relative to the current scale: with a_scale 1.7
        // and target 1.0 the factor is about 0.588, and a_scale ends at 1.0. The value is not
        // clamped to the scale limits, and the edges are not shifted back into bounds.
        scale = scale / a_scale;
        matrix.postScale(scale, scale, mid.x, mid.y);
        a_scale = scale * a_scale;
        // the edges and the inverse follow the matrix, as in a pinch
        right = (right - mid.x) * scale + mid.x;
        left = (left - mid.x) * scale + mid.x;
        bottom = (bottom - mid.y) * scale + mid.y;
        top = (top - mid.y) * scale + mid.y;
        matrix.invert(matrixInverse);
        invalidate();

    }

    private float differenceScale;
    private int scaleModel;
    /**
     * Type 1 allows scales from 1 to 1.7 and type 2 from 1 to 5; any other value leaves both
     * limits as they were, which starts at 0. It then runs init, so leftLine and topLine must
     * already be set by the child-size setters.
     */
    public void setScaleModel(int modelType){
        scaleModel = modelType;
        if(modelType == 1){
            maxScale = 1.7f;
            minScale = 1f;
        } else if(modelType == 2){
            maxScale = 5.0f;
            minScale = 1.0f;
        }
        differenceScale = maxScale - minScale;
        init();
    }


}
