// Stand-in for MPAndroidChart (com.github.mikephil.charting, served only by JitPack, which these machines do not reach): the data sets of a bar chart and their bar width.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

public class BarData {
    private final List<BarDataSet> dataSets;
    private float barWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    /**
     * Puts the sets' bars for the same x side by side: the n-th distinct x becomes the group that
     * starts at fromX + n * groupWidth, groupWidth being (barWidth + barSpace) * sets + groupSpace;
     * each entry moves to the centre of its set's slot in that group.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        TreeSet<Float> xs = new TreeSet<>();
        for (BarDataSet set : dataSets) {
            for (BarEntry entry : set.getEntries()) xs.add(entry.getX());
        }
        List<Float> groups = new ArrayList<>(xs);
        float groupWidth = (barWidth + barSpace) * dataSets.size() + groupSpace;
        for (int s = 0; s < dataSets.size(); s++) {
            for (BarEntry entry : dataSets.get(s).getEntries()) {
                float groupStart = fromX + groups.indexOf(entry.getX()) * groupWidth;
                entry.setX(groupStart + groupSpace / 2 + s * (barWidth + barSpace) + barSpace / 2 + barWidth / 2);
            }
        }
    }
}
