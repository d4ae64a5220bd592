// Stand-in for MPAndroidChart's ILineDataSet: what LineChart reads from a line data set to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    boolean addEntry(Entry e);
    int getEntryCount();
    Entry getEntryForIndex(int index);
    int getColor();
    float getLineWidth();
    int getCircleColor();
    float getCircleRadius();
    int getCircleHoleColor();
    boolean isDrawValuesEnabled();
    float getValueTextSize();
}
