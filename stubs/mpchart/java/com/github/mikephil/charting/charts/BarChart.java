// Stand-in for MPAndroidChart (com.github.mikephil.charting, served only by JitPack, which these machines do not reach): draws the bars of its data between the smallest and largest x, from 0 up to the tallest bar.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public void groupBars(float fromX, float groupSpace, float barSpace) {
        data.groupBars(fromX, groupSpace, barSpace);
        invalidate();
    }

    /**
     * These switches are ignored: this stub takes no touch input, never zooms or pans, and always
     * fits all bars into its width.
     */
    public void setFitBars(boolean fitBars) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this draws nothing, while the library shows its no-data text.
        if (data == null) return;
        float half = data.getBarWidth() / 2;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 0;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getEntries()) {
                minX = Math.min(minX, entry.getX() - half);
                maxX = Math.max(maxX, entry.getX() + half);
                maxY = Math.max(maxY, entry.getY());
            }
        }
        if (maxY <= 0 || maxX <= minX) return;
        float scaleX = getWidth() / (maxX - minX);
        float scaleY = getHeight() / maxY;
        for (BarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            for (BarEntry entry : set.getEntries()) {
                canvas.drawRect((entry.getX() - half - minX) * scaleX, getHeight() - entry.getY() * scaleY,
                        (entry.getX() + half - minX) * scaleX, getHeight(), paint);
            }
        }
        // Only the axis line is drawn here; the library also draws labels, grid lines, a legend
        // and a description.
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getTextColor());
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? getHeight() - 1 : 0;
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
    }
}
