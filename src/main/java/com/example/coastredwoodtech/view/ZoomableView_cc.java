/*
 * Shows its children inside a pannable, pinch-zoomable viewport: one matrix holds the current
 * translation and uniform scale, dispatchDraw applies it when drawing the children, and
 * dispatchTouchEvent maps incoming touches through its inverse so children are hit-tested in their
 * own unscaled coordinates. onTouchEvent maps the event back to screen pixels and runs a small
 * NONE/DRAG/ZOOM state machine that edits the matrix together with the tracked content edges left,
 * right, top and bottom. Those edges are clamped so the content keeps covering the region from 0
 * to 1080 horizontally and 0 to 1920 vertically. A tap on an item reported through
 * setTouchedPosition, with no movement, calls back into the activity 300 ms after the finger
 * lifts, so setMyActivity must be called before any pinch or such tap.
 */
package com.example.coastredwoodtech.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.coastredwoodtech.MainActivity;

public class ZoomableView_cc extends ViewGroup {
	// These matrices will be used to move and zoom image
	private Matrix matrix = new Matrix();
	/**
	 * Recomputed after every change to matrix, because dispatchTouchEvent relies on it being the
	 * current inverse.
	 */
	private Matrix matrixInverse = new Matrix();
	private Matrix savedMatrix = new Matrix();

	// We can be in one of these 3 states
	private static final byte NONE = 0;
	private static final byte DRAG = 1;
	private static final byte ZOOM = 2;
	/**
	 * Set to DRAG by the first finger and to ZOOM by a second finger that lands far enough away;
	 * it returns to NONE when any finger lifts.
	 */
	private byte mode = NONE;
	private MainActivity myActivity;
	private boolean plantTouched;
	/**
	 * Becomes true once a drag leaves its start point or a pinch begins; it suppresses the delayed
	 * tap callback and is cleared on ACTION_UP.
	 */
	private boolean gestureMoved;
	private int viewPosition;
	private Boolean toLineView=true;
	private Boolean toRowView=false;
	private String TAG = "ZoomableView";

	private PointF start = new PointF();
	private PointF mid = new PointF();
	private PointF last = new PointF();
	private float oldDist = 1f;
	private Context mContext = this.getContext();

	private float[] lastEvent;

	private float[] mDispatchTouchEventWorkingArray = new float[2];
	private float[] mOnTouchEventWorkingArray = new float[2];
	private boolean tapCancelled = false;

	/**
	 * Accumulated zoom factor: pinching keeps it within 1 to 4, and the single-pointer branch
	 * keeps it within 1 to 5.
	 */
	private float a_scale = 1f;				//初始缩放 = 1
	private float old_scale = 1;
	private float old_x = 0;
	private float old_y = 0;
	private float a_dx = 0;
	/**
	 * Field initializers run after the ViewGroup constructor, so getResources() is already usable
	 * here, and the edge fields below derive from this value.
	 */
	final float density = this.getResources().getDisplayMetrics().density;

	private final float boundary = density * 3500;		//缩放的边界（3500dp）
	/**
	 * The edges are in screen pixels. At density 3, boundary is 10500, so the content starts
	 * spanning -10500 to 11580 horizontally and -10500 to 12420 vertically.
	 */
	private float right = boundary + 1080;				//右移的边界
	private float left = -boundary;								//左移的边界
	private float top = -boundary;
	private float bottom = boundary + 1920;

	public ZoomableView_cc(Context context) {
		super(context);
		init();
	}

	public ZoomableView_cc(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ZoomableView_cc(Context context, AttributeSet attrs) {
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
		// Converts the screen point into content coordinates so children receive touches that
		// match their own layout; the same rewritten event later reaches onTouchEvent, which is
		// why that method maps it back.
		mDispatchTouchEventWorkingArray[0] = event.getX();
		mDispatchTouchEventWorkingArray[1] = event.getY();
		mDispatchTouchEventWorkingArray = screenPointsToScaledPoints(mDispatchTouchEventWorkingArray);
		event.setLocation(mDispatchTouchEventWorkingArray[0], mDispatchTouchEventWorkingArray[1]);
		return super.dispatchTouchEvent(event);
	}

	private void init() {

	}

	/**
	 * 计算2指的距离，勾股定理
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
	 * 本方法主要用来将变换后的坐标映射为屏幕坐标。和下面的方法正好相反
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
		int count = getChildCount();
		// The incoming l and t are only logged and then replaced, so the position the parent
		// passes is ignored.
		Log.d(TAG,"top "+t + "  left: "+l+ "  right: "+r + "   bottom: "+b);

		// Children are laid out 130dp below and 12dp right of this view's top-left corner. At
		// density 3 that is 390 px and 36 px.
		t = (int) (130* density);
		l = (int) (12* density);


		for (int i = 0; i < count; i++) {
			Log.d(TAG,"childCount: "+count);
			View child = this.getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.layout(l, t, l + child.getMeasuredWidth(), t+ child.getMeasuredHeight());
			}
		}
	}



	/**
	 * Measure the children
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				// Each visible child is measured against this view's own specs, and the view then
				// takes exactly the spec sizes whatever the spec mode.
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
			}
		}
		Log.d(TAG, "widthMeasureSpec " + widthMeasureSpec + "  heightMeasureSpec: " + heightMeasureSpec);
		this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Only the translate entries (2 and 5) and the scale entries (0 and 4) are read; in this
		// class the matrix is only built from translations and uniform scales, so these four
		// values describe it.
		float[] values = new float[9];
		matrix.getValues(values);
		canvas.save();
		canvas.translate(values[2], values[5]);
		canvas.scale(values[0], values[4]);

		super.dispatchDraw(canvas);   //在其中调用每个子View的drawChild方法

		// Undoes the transform so nothing drawn after the children is scaled or shifted.
		canvas.restore();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Marks the current gesture as touching item position; the mark is consumed and cleared by the
	 * next ACTION_UP.
	 */
	public void setTouchedPosition(int position) {
		plantTouched = true;
		viewPosition = position;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mOnTouchEventWorkingArray[0] = event.getX();
		mOnTouchEventWorkingArray[1] = event.getY();
		// Reverses the mapping done in dispatchTouchEvent so the gesture arithmetic below works in
		// screen pixels.
		mOnTouchEventWorkingArray = scaledPointsToScreenPoints(mOnTouchEventWorkingArray);
		event.setLocation(mOnTouchEventWorkingArray[0], mOnTouchEventWorkingArray[1]);
		// Handle touch events here...
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mode = DRAG;
				lastEvent = null;
				start.set(event.getX(), event.getY());
				last.set(event.getX(), event.getY());
				Log.d(TAG,"x:"+event.getX() + " --> " +"y:"+event.getY());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				old_scale = 1;
				// A second finger only starts a zoom if the two fingers are more than 10 dp apart
				// (30 px at density 3); otherwise mode stays DRAG.
				if (oldDist > 10f * density) {
					midPoint(mid, event);
					mode = ZOOM;
					gestureMoved = true;
				}
				lastEvent = new float[4];
				lastEvent[0] = event.getX(0);
				lastEvent[1] = event.getX(1);
				lastEvent[2] = event.getY(0);
				lastEvent[3] = event.getY(1);
				break;

			case MotionEvent.ACTION_UP:
				// 触控笔识别
				if(plantTouched && gestureMoved == false){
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
				lastEvent = null;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				Log.d(TAG, "viewgroup pointer_up");
				// Lifting one of two fingers ends both zoom and drag; the remaining finger moves
				// nothing until a new ACTION_DOWN.
				mode = NONE;
				lastEvent = null;
				break;

			case MotionEvent.ACTION_MOVE:



				// 移动
				if (mode == DRAG) {
					// These are per-event deltas measured from the previous move, not from
					// ACTION_DOWN.
					float x = event.getX() - last.x;
					float y = event.getY() - last.y;
					last.set(event.getX(), event.getY());

					float f_right = right;
					float f_left = left;
					float f_top = top;
					float f_bottom = bottom;

					f_left += x;
					f_right += x;
					f_top += y;
					f_bottom += y;

					// If a move would pull an edge inside the region, the delta is cut so that
					// edge lands exactly on it. Example: right 1180 with x -200 gives f_right 980,
					// so x becomes -100 and right ends at 1080.
					if (f_right < 1080) {
						x = 1080 - right;
					} else if (f_left > 0) {
						x = 0 - left;
					}

					if (f_bottom < 1920) {
						y = 1920 - bottom;
					} else if (f_top > 0) {
						y = 0 - top;
					}

					left += x;
					right += x;
					top += y;
					bottom += y;
					// The matrix and the four edges move by the same clamped delta, which keeps
					// them in step.
					matrix.postTranslate(x, y);
					Log.d(TAG,"平移dx:" +x
							+ " right:" +right
							+ " left:" +left
							+ "top:"+top
							+"bottom:"+bottom);
					matrix.invert(matrixInverse);

					// Compared with the start point, so a drag that returns exactly to where it
					// began still counts as a tap.
					if(last.x - start.x != 0 || last.y - start.y != 0){
						gestureMoved = true;
					}
				}
				// 缩放
				else if (mode == ZOOM) {

					// Called on every move while zooming, so myActivity must already be set.
					myActivity.downScroll();

					if (event.getPointerCount() > 1) {

						float newDist = spacing(event);
						if (newDist > 10f * density) {
							// The ratio is relative to the spacing at the previous move, then
							// clamped so a_scale stays within 1 to 4. Example: a_scale 3.5 and a
							// ratio of 1.2 give 4.2, so tempScale becomes 4/3.5 and a_scale ends
							// at exactly 4.
							float tempScale = newDist / oldDist;
							float f_scale_next = a_scale * tempScale;
							if (f_scale_next >= 4) {
								tempScale = 4 / a_scale;
								Toast.makeText(mContext, "已放大至最大", Toast.LENGTH_SHORT).show();
							} else if (f_scale_next <= 1) {
								tempScale = 1 / a_scale;
								Toast.makeText(mContext, "已缩小至最小尺寸", Toast.LENGTH_SHORT).show();
							}else if (f_scale_next > 3) {
								toRowView = true;
								if(toLineView){
									toLineView = false;
								}
							}else{
								toLineView = true;
								if(toRowView){
									toRowView = false;
								}
							}

							a_scale *= tempScale;
							oldDist = newDist;

							// The edges are scaled about the pinch midpoint, the same pivot
							// postScale uses below, so they keep matching the matrix.
							float f_right = (right - mid.x) * tempScale + mid.x;
							float f_left = (left - mid.x) * tempScale + mid.x;
							float f_top = (top - mid.y) * tempScale + mid.y;
							float f_bottom = (bottom - mid.y) * tempScale + mid.y;

							// 超出边界时的回移量
							float d_x = 0.0f;
							float d_y = 0.0f;
							// The shift pulls the scaled content back over the region, and the
							// edges and the matrix both receive it.
							if (f_right < 1080) {
								d_x = 1080 - f_right;
							} else if (f_left > 0) {
								d_x = 0 - f_left;
							}

							if (f_bottom < 1920) {
								d_y = 1920 - f_bottom;
							} else if (f_top > 0) {
								d_y = 0 - f_top;
							}

							// Centre plus half-size rebuilds each scaled edge with the shift
							// added, so every edge simply moves by d_x or d_y.
							float center_x = (f_right + f_left) / 2 + d_x;
							float half_width = (f_right - f_left) / 2;
							float center_y = (f_top + f_bottom) / 2 + d_y;
							float half_height = (f_bottom - f_top) / 2;

							right = center_x + half_width;
							left = center_x - half_width;
							bottom = center_y + half_height;
							top = center_y - half_height;
							matrix.postScale(tempScale, tempScale, mid.x, mid.y);
							matrix.postTranslate(d_x, d_y);
							Log.d(TAG," f_left:" + f_left
									+ " f_right:" +f_right
									+ "f_top:"+f_top
									+"f_bottom:"+f_bottom
							);
							Log.d(TAG,"缩放 dx:" +d_x
									+ "dy:" +d_y
									+ " left:" +left
									+ "right:"+right
									+"top:"+top
									+"bottom:"+bottom
									+" scale:" + a_scale
									+" mid.x:" +mid.x
							+" mid.y:" + mid.y);
							matrix.invert(matrixInverse);
						}
					}
					// 触控笔识别
					else {

						// The matrix is rebuilt from savedMatrix, so dividing by old_scale (the
						// factor applied last time) turns the ratio into an absolute change.
						// Example: a_scale 2, old_scale 1 and a current y of 1.5 times start.y
						// give 3, so a_scale becomes 3 and old_scale becomes 1.5.
						matrix.set(savedMatrix);

						float tempY = event.getY();
						float tempScale = tempY / start.y;

						float f_scale_next = a_scale * tempScale / old_scale;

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
		// Every event triggers a redraw and is consumed, so this view keeps receiving the rest of
		// the gesture.
		invalidate();
		return true;
	}

	/**
	 * Must be called before any zoom or item tap, because both paths call methods on myActivity.
	 */
	public void setMyActivity(MainActivity activity){
		myActivity = activity;
	}

	public void scrollUp() {

	}

}
