// Stand-in for MPAndroidChart (com.github.mikephil.charting, served only by JitPack, which these machines do not reach): the data sets of a bar chart and their bar width.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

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
     * Puts the sets' bars side by side by entry index, as the library does: the i-th entry of each
     * set goes into the group that starts at fromX + i * groupWidth, groupWidth being
     * (barWidth + barSpace) * sets + groupSpace; each entry moves to the centre of its set's slot.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        float groupWidth = (barWidth + barSpace) * dataSets.size() + groupSpace;
        for (int s = 0; s < dataSets.size(); s++) {
            List<BarEntry> entries = dataSets.get(s).getEntries();
            for (int i = 0; i < entries.size(); i++) {
                entries.get(i).setX(fromX + i * groupWidth + groupSpace / 2 + s * (barWidth + barSpace) + barSpace / 2 + barWidth / 2);
            }
        }
    }
}
