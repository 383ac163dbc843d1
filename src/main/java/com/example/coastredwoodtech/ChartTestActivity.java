/*
 * Shows a fixed grouped bar chart with two series and six x positions. onCreate inflates the
 * layout, initView finds the BarChart, and initData styles the x axis, builds the entries, groups
 * the bars and redraws. initView must run before initData, because initData uses mBarChart at
 * once.
 */
package com.example.coastredwoodtech;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

public class ChartTestActivity extends AppCompatActivity {
    private BarChart mBarChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_test);

        initView();
        initData();
    }

    void initView() {
        mBarChart = findViewById(R.id.test_bar_chart);
    }

    void initData() {
        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.RED);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        // Centred labels sit between axis positions, which lines them up with the groups that
        // groupBars lays out below.
        xAxis.setCenterAxisLabels(true);
        List<BarEntry> entries1 = new ArrayList<>();
        List<BarEntry> entries2 = new ArrayList<>();
        entries1.add(new BarEntry(1f, 80f));
        entries1.add(new BarEntry(2f, 60f));
        entries1.add(new BarEntry(3f, 50f));
        // no value at x = 4: groupBars pairs the sets' entries by index, so a zero bar keeps x = 5
        // and x = 6 in their own groups
        entries1.add(new BarEntry(4f, 0f));
        entries1.add(new BarEntry(5f, 70f));
        entries1.add(new BarEntry(6f, 60f));
        entries2.add(new BarEntry(1f, 50f));
        entries2.add(new BarEntry(2f, 30f));
        entries2.add(new BarEntry(3f, 50f));
        entries2.add(new BarEntry(4f, 40f));
        entries2.add(new BarEntry(5f, 50f));
        entries2.add(new BarEntry(6f, 80f));

        BarDataSet barDataSet1 = new BarDataSet(entries1, "BarDataSet1");
        barDataSet1.setColor(Color.RED);
        barDataSet1.setHighlightEnabled(true);
        barDataSet1.setHighLightColor(Color.BLACK);
        BarDataSet barDataSet2 = new BarDataSet(entries2, "BarDataSet2");


        BarData data = new BarData(barDataSet1, barDataSet2);
        // The width makes one group span exactly one x unit: (0.45 bar + 0.02 bar space) × 2 sets
        // + 0.06 group space = 1.0. That matches the unit steps between the entries' x values.
        data.setBarWidth(0.45f);

        mBarChart.setData(data);
        // groupBars must come after setData, because it moves the entries of the data already set.
        // Starting at x = 0, the six groups of width 1.0 fill x = 0 to 6.
        mBarChart.groupBars(0f, 0.06f, 0.02f);
        mBarChart.setFitBars(true);
        // With touch off, the chart ignores gestures, so the scale flag set below cannot be used
        // from the screen.
        mBarChart.setTouchEnabled(false);
        mBarChart.setDragEnabled(false);
        mBarChart.setScaleEnabled(true);
        mBarChart.setDoubleTapToZoomEnabled(false);
        mBarChart.setPinchZoom(false);
        // invalidate asks for the redraw that shows the new data and axis settings.
        mBarChart.invalidate();
    }
}
