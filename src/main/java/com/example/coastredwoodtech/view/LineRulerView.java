/*
 * Draws a row of column numbers, 1 to line, on a rounded bar below the toolbar, keeping each label
 * centred over its column as the grid is panned and zoomed. translationView and scaleView compose
 * moves onto a shared Matrix, and drawNumber reads back its x scale and translation to place the
 * labels. setData builds the labels and resets that matrix, so the view draws nothing until
 * setData is given a positive count.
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

public class LineRulerView extends View {
    Canvas mCanvas;
    private Context mContext;
    int line;
    float toolBarHeight;
    float leftLine;
    float topLine;
    float lineViewWidth;
    float radius;
    float fontSize;
    float numberHeight;
    Paint lineNumberPaint;
    RectF rectF;
    Matrix matrix;
    int viewWidth;
    float lineNumberTxtHeight;
    float density = getResources().getDisplayMetrics().density;

    ArrayList<String> lineNumbers;
    Paint.FontMetrics lineNumberPaintFontMetrics;
    float[] m;

    public LineRulerView(Context context) {
        super(context);
    }

    public LineRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public LineRulerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    {
        // This instance initialiser runs in every constructor right after super(...) and before
        // the constructor body, so these resource sizes are set whichever constructor is used.
        matrix = new Matrix();
        m = new float[9];
        toolBarHeight = getResources().getDimension(R.dimen.dp_40);
        numberHeight = getResources().getDimension(R.dimen.dp_12);
        topLine = toolBarHeight;
        fontSize = getResources().getDimension(R.dimen.sp_9);
        radius = getResources().getDimension(R.dimen.dp_5);

    }

    void init(){
        lineNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lineNumberPaint.setTextSize(fontSize);
        // This is the width of the glyph "0".
        lineNumberTxtHeight = lineNumberPaint.measureText("0");
        lineNumberPaintFontMetrics = lineNumberPaint.getFontMetrics();
        lineNumberPaint.setTextAlign(Paint.Align.CENTER);
        rectF = new RectF();
        lineNumbers = new ArrayList<String>();
        for (int i = 0; i < line; i++) {
            lineNumbers.add((i + 1) + "");
        }
        // Each setData starts again from the leftLine shift alone. Call setLeftLine before setData.
        matrix.setTranslate(leftLine, 0);
    }

    public void setData(int line){
        this.line = line;
        init();
        invalidate();
    }

    public void setTopLine(float topline){
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
        invalidate();
    }

    public void setLeftLine(float leftLine) {
        this.leftLine = leftLine;
    }

    public void setLineViewWidth(float lineViewWidth) {
        // Stored in pixels: the dp width is multiplied by density here, and drawNumber uses it as
        // one column's width before scaling.
        this.lineViewWidth = lineViewWidth * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This also guards the paint: lineNumberPaint is only created in init, which runs from
        // setData, and line stays 0 until then.
        if (line <= 0) {
            return;
        }
        mCanvas = canvas;
        drawNumber(mCanvas);

    }


    void drawNumber(Canvas mCanvas) {
        lineNumberPaint.setColor(getResources().getColor(R.color.ruler_background));
        int translateX = (int) getTranslateX();
        float matrixScaleX = getMatrixScaleX();
        rectF.top = topLine;
        rectF.bottom = topLine + numberHeight;
        // The bar's left and right edges come from dimension resources, not from viewWidth or the
        // matrix, so the bar stays fixed while the numbers move.
        rectF.left = getResources().getDimension(R.dimen.dp_12);
        rectF.right = getResources().getDimension(R.dimen.dp_359);
        mCanvas.drawRoundRect(rectF,radius,radius,lineNumberPaint);
        lineNumberPaint.setColor(getResources().getColor(R.color.ruler_font_color));
        for (int i = 0; i < line; i++) {
            // This is the midpoint of column i's scaled edges, where the centred label goes. For
            // example, width 50, scale 1, translateX 10 and i=2 give (110+160)/2 = 135.
            float mx = (lineViewWidth * i * matrixScaleX + translateX + lineViewWidth * (i + 1) * matrixScaleX + translateX)/2;
            // The baseline sits one font size below the toolbar height plus half the space the
            // font leaves free in the bar; e.g. toolbar 80, bar 24 and font 18 give 80+18+3 = 101.
            float my = toolBarHeight + fontSize+ (numberHeight - fontSize)/2;
            // Labels whose centre falls within 18 dp of the left edge are skipped.
            if (mx > 18 * density) {
                mCanvas.drawText(lineNumbers.get(i), mx, my, lineNumberPaint);
            }
        }

    }

    private float getTranslateX() {
        // getValues copies all nine matrix entries into the shared m array, and each getter then
        // picks one entry.
        matrix.getValues(m);
        return m[Matrix.MTRANS_X];
    }

    private float getTranslateY() {
        matrix.getValues(m);
        return m[Matrix.MTRANS_Y];
    }

    private float getMatrixScaleY() {
        matrix.getValues(m);
        return m[Matrix.MSCALE_Y];
    }

    private float getMatrixScaleX() {
        matrix.getValues(m);
        return m[Matrix.MSCALE_X];
    }

    public void translationView(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        invalidate();
    }

    public void scaleView(float x, float y, float px, float py) {
        // postScale applies after the current transform, around pivot (px, py). With translateX
        // 10, postScale(2, 1, 100, 0) gives x' = 2x - 80, that is, scale 2 and translation -80.
        matrix.postScale(x, y, px, py);
        invalidate();
    }


}
