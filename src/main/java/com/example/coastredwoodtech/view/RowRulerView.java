/*
 * Draws a vertical strip of row numbers, 1 to row, that follows the pan and zoom of a companion
 * view. Callers feed translationView and scaleView, which accumulate into a Matrix, and onDraw
 * reads its vertical translation and scale to place each label. Call setTopLine and
 * setRowViewHeight before setData, because setData rebuilds the paint and labels and resets the
 * matrix to the top-line offset. Nothing is drawn until setData has been given a positive row
 * count.
 */
package com.example.coastredwoodtech.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.example.coastredwoodtech.R;

import java.util.ArrayList;

/**
 * 座位图标尺自定义view
 * 包含图形矩阵和数字位移变换反馈
 */
public class RowRulerView extends View {
    private final boolean DBG = false;
    private String TAG = "SeatScale";
    Matrix matrix = new Matrix();
    Canvas mCanvas;
    int row;
    Paint lineNumberPaint;
    Paint.FontMetrics lineNumberPaintFontMetrics;
    ArrayList<String> rowNumbers;
    RectF rectF;
    float density = getResources().getDisplayMetrics().density;
    float lineNumberTxtHeight;
    float radius = getResources().getDimension(R.dimen.dp_5);
    float leftLine = 0;
    float numberWidth = getResources().getDimension(R.dimen.dp_12);
    float fontSize = getResources().getDimension(R.dimen.sp_9);
    float rowViewHeight;
    int viewHeight;
    /**
     * Scratch buffer for Matrix.getValues, shared by the four getters below.
     */
    float[] m = new float[9];
    float topLine;

    public RowRulerView(Context context) {
        super(context);
    }

    public RowRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public RowRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(int row) {
        this.row = row;
        init();
        invalidate();
    }

    public void setRowViewHeight(float rowViewHeight) {
        // Stored in pixels; for example, 30 dp at density 2 becomes 60.
        this.rowViewHeight = density * rowViewHeight;
    }


    public void setTopLine(float topLine) {
        this.topLine = topLine;
    }

    public void setLeftLine(float leftLine) {
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
        invalidate();
    }

    private void init() {
        lineNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lineNumberPaint.setTextSize(fontSize);
        lineNumberTxtHeight = lineNumberPaint.measureText("0");
        lineNumberPaintFontMetrics = lineNumberPaint.getFontMetrics();
        lineNumberPaint.setTextAlign(Paint.Align.CENTER);
        rectF = new RectF();
        rowNumbers = new ArrayList<>();
        for (int i = 0; i < row; i++) {
            rowNumbers.add("" + (i + 1));
        }
        //init translate
        matrix.setTranslate(0, topLine);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //row行列标数字
        if (row <= 0) {
            return;
        }
        mCanvas = canvas;
        drawNumber(canvas);
    }

    void drawNumber(Canvas canvas) {
        System.currentTimeMillis();
        //左侧行列标数字竖排画
        lineNumberPaint.setColor(getResources().getColor(R.color.ruler_background));
        int top = (int) getTranslateY();
        float matrixScaleY = getMatrixScaleY();//固定左边的主要代码
        rectF.top = numberWidth + getResources().getDimension(R.dimen.dp_40);
        rectF.bottom = getResources().getDimension(R.dimen.dp_566);
        rectF.left = leftLine;
        rectF.right = rectF.left + numberWidth;
        canvas.drawRoundRect(rectF, radius, radius, lineNumberPaint);

        lineNumberPaint.setColor(getResources().getColor(R.color.ruler_font_color));
        for (int i = 0; i < row; i++) {
            // The baseline centres the text in its scaled row: the average of row top and row
            // bottom, minus half of the font's top plus bottom. Example: top 0, row height 60,
            // scale 1, i 0, font top -10 and bottom 3 give (60 + 0 - 3 + 10) / 2 = 33.5.
            float y = (top + ((1 + i) * rowViewHeight * matrixScaleY) + (top + i * rowViewHeight * matrixScaleY) - lineNumberPaintFontMetrics.bottom - lineNumberPaintFontMetrics.top) / 2;
            // Labels at or above a point 18 dp below the strip's top are skipped, so rows scrolled
            // upward don't draw over the strip's upper end.
            if (y > rectF.top + (18 * density)) {
                canvas.drawText(rowNumbers.get(i), numberWidth / 2, y, lineNumberPaint);
            }
        }
    }

    /**
     * matrix get value
     * 从array中找出translate的x
     *
     * @return
     */
    private float getTranslateX() {
        // Matrix values form a row-major 3x3 array: index 2 is translate x, 5 is translate y, 4 is
        // scale y and 0 is scale x.
        matrix.getValues(m);
        float x = m[2];
        return x;
    }

    private float getTranslateY() {
        matrix.getValues(m);
        return m[5];
    }

    private float getMatrixScaleY() {
        matrix.getValues(m);
        return m[4];
    }

    private float getMatrixScaleX() {
        matrix.getValues(m);
        return m[0];
    }

    public void translationView(float x, float y) {
        // Post-concatenation applies the move on top of the current state, so repeated calls add
        // up.
        matrix.postTranslate(x, y);
        invalidate();
    }

    public void scaleView(float x, float y, float zoomX, float zoomY) {
        matrix.postScale(x, y, zoomX, zoomY);
        invalidate();
    }
}
