/*
 * Draws a white grid of cell borders over an area whose pixel size comes from setWidth and
 * setHeight. The sizing setters only store values. setScaleModel runs init, which turns those
 * values into a flat array of line segments, and then requests a new layout, so all other setters
 * must be called before setScaleModel. onDraw strokes that array with the line width chosen by the
 * scale model.
 */
package com.example.coastredwoodtech.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.example.coastredwoodtech.R;

public class DivisionLineView extends View {
    private int scaleModel;
    private float baseLineViewWidth, baseRowViewHeight;
    private int baseSquareRowNumber, baseSquareLineNumber;//基础单元格所占行数、列数。
    private int totalRow;    //总行数
    private int totalLine;    //总列数
    private Paint paint;
    private int viewGroupWidth, viewGroupHeight;
    private int squareWidth, squareHeight; //基础单元格长、高
    float[] pts;
    private float lineWidth;
    private int model;
    /**
     * Field initialisers run after super(...), so resources are available and density is set
     * before the constructors call init.
     */
    private final float density = getResources().getDisplayMetrics().density;

    public DivisionLineView(Context context) {
        super(context);
        init();
    }

    public DivisionLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DivisionLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DivisionLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init() {
        paint = new Paint();
        // scaleModel 1: one cell spans all rows, thick lines; 2: five rows per cell, thin lines
        if(scaleModel == 1) {
            baseSquareRowNumber = totalRow;
            lineWidth = getResources().getDimension(R.dimen.dp_3);
        }
        else if(scaleModel == 2){
            baseSquareRowNumber = 5;
            lineWidth = getResources().getDimension(R.dimen.dp_1);
        }
        // Cell size in pixels is the dp size times density, truncated, then times the cell's span;
        // e.g. 20 dp at density 2 is 40 px, and 5 rows make 200.
        squareWidth = baseSquareLineNumber * (int) (baseLineViewWidth * density);
        squareHeight = baseSquareRowNumber * (int) (baseRowViewHeight * density);
        // Number of cell rows, rounding a partial row up: totalRow 12 with 5 rows per cell gives
        // 3. When the constructors run, both values are 0, so 0f/0 is NaN, which casts to 0 and
        // leaves pts empty.
        int h = (int) Math.ceil(((float) totalRow) / baseSquareRowNumber);
        int v = totalLine;
        if(h > 0 && v > 0) {
            // There are four floats per segment: h-1 inner horizontal lines, v-1 inner vertical
            // lines and four border lines. With h=3 and v=4 that is 36 floats, and the last 16
            // hold the border.
            pts = new float[(h + v + 2) * 4];
            int index = 0;
            // The loop stops on the fill index, not on i, so it writes exactly h-1 lines spanning
            // the full width.
            for (int i = 1; index < (h - 1) * 4; i++) {
                pts[index ++] = 0;
                pts[index ++] = i * squareHeight;
                pts[index ++] = viewGroupWidth;
                pts[index ++] = i * squareHeight;
            }
            // Continues from where the horizontal lines ended and adds v-1 full-height lines at
            // multiples of squareWidth.
            for (int i = 1; index < (h + v - 2) * 4; i++) {
                pts[index ++] = i * squareWidth;
                pts[index ++] = 0;
                pts[index ++] = i * squareWidth;
                pts[index ++] = viewGroupHeight;
            }
            // The last 16 floats are the left, top, right and bottom edges of the area, in that
            // order.
            pts[pts.length - 16] = 0;
            pts[pts.length - 15] = 0;
            pts[pts.length - 14] = 0;
            pts[pts.length - 13] = viewGroupHeight;
            pts[pts.length - 12] = 0;
            pts[pts.length - 11] = 0;
            pts[pts.length - 10] = viewGroupWidth;
            pts[pts.length - 9] = 0;
            pts[pts.length - 8] = viewGroupWidth;
            pts[pts.length - 7] = 0;
            pts[pts.length - 6] = viewGroupWidth;
            pts[pts.length - 5] = viewGroupHeight;
            pts[pts.length - 4] = 0;
            pts[pts.length - 3] = viewGroupHeight;
            pts[pts.length - 2] = viewGroupWidth;
            pts[pts.length - 1] = viewGroupHeight;

        }
        else pts = new float[0];


    }

    public void setScaleModel(int scaleModel) {
        this.scaleModel = scaleModel;
        // init overwrites baseSquareRowNumber for scale models 1 and 2, so a value from
        // setBaseSquareRowNumber only survives for other models.
        init();
        requestLayout();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(lineWidth);
        paint.setAntiAlias(true);
        // drawLines reads pts four floats at a time; an empty array draws nothing.
        canvas.drawLines(pts, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's constraints and reports exactly the stored width and height.
        setMeasuredDimension((int) (viewGroupWidth+0.5), (int) (viewGroupHeight+0.5));

    }

    public void setWidth(int viewGroupWidth) {
        this.viewGroupWidth = viewGroupWidth;
    }

    public void setHeight(int viewGroupHeight) {
        this.viewGroupHeight = viewGroupHeight;
    }

    public void setBaseSquareLineNumber(int baseSquareLineNumber) {
        this.baseSquareLineNumber = baseSquareLineNumber;
    }

    public void setBaseSquareRowNumber(int baseSquareRowNumber) {
        this.baseSquareRowNumber = baseSquareRowNumber;
    }

    public void setTotalLine(int totalLine) {
        this.totalLine = totalLine;
    }

    public void setTotalRow(int totalRow) {
        this.totalRow = totalRow;
    }

    public void setBaseLineViewWidth(float baseLineViewWidth) {
        this.baseLineViewWidth = baseLineViewWidth;
    }

    public void setBaseRowViewHeight(float baseRowViewHeight) {
        this.baseRowViewHeight = baseRowViewHeight;
    }
}
