// Stand-in for MPAndroidChart's ChartData: the data sets of a chart and their bounds.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends ILineDataSet> {
    protected final List<T> mDataSets = new ArrayList<>();
    protected float mXMin = Float.MAX_VALUE, mXMax = -Float.MAX_VALUE;
    protected float mYMin = Float.MAX_VALUE, mYMax = -Float.MAX_VALUE;

    public void addDataSet(T d) {
        if (d != null) {
            mDataSets.add(d);
            calcMinMax();
        }
    }

    /** Adds e to the data set at index, if there is one. */
    public void addEntry(Entry e, int dataSetIndex) {
        if (dataSetIndex >= 0 && dataSetIndex < mDataSets.size()) {
            mDataSets.get(dataSetIndex).addEntry(e);
            calcMinMax();
        }
    }

    public void notifyDataChanged() {
        calcMinMax();
    }

    /**
     * Rescans every entry of every set; the library's ChartData also keeps separate y bounds for
     * the left and right axis, which this stub does not.
     */
    protected void calcMinMax() {
        mXMin = mYMin = Float.MAX_VALUE;
        mXMax = mYMax = -Float.MAX_VALUE;
        for (T set : mDataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                mXMin = Math.min(mXMin, e.getX());
                mXMax = Math.max(mXMax, e.getX());
                mYMin = Math.min(mYMin, e.getY());
                mYMax = Math.max(mYMax, e.getY());
            }
        }
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    /** The data set at index, or null when there is none. */
    public T getDataSetByIndex(int index) {
        return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }
}
