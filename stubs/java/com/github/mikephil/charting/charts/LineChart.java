// Stand-in for MPAndroidChart's LineChart (no registry serves the library): a View that draws each
// data set of its LineData as a line with circles at the points, the values above them and the x
// labels from the x axis's formatter, scaled to the left axis's bounds. Only the members the
// report adapters call; no touch gestures.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    /**
     * Only handed out for setup and never read by onDraw, so no right-axis labels are drawn,
     * unlike MPAndroidChart, which draws an enabled right axis.
     */
    private final YAxis mAxisRight = new YAxis();
    /**
     * Only handed out for setup and never drawn, unlike MPAndroidChart, whose chart draws an
     * enabled legend.
     */
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData mData;
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;
    /** The x value at the left edge of the visible window. */
    private float mLowestVisibleX;
    /**
     * These two flags are stored but never read here, whereas the library's touch handling uses
     * them.
     */
    private boolean mPinchZoomEnabled;
    private boolean mDoubleTapToZoomEnabled = true;
    private float mOffsetLeft, mOffsetTop, mOffsetRight, mOffsetBottom;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setData(LineData data) {
        mData = data;
        notifyDataSetChanged();
    }

    public LineData getData() {
        return mData;
    }

    /** Recomputes the bounds from the data and redraws. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        moveViewToX(mLowestVisibleX);
    }

    /** Shows the window of at most the maximum visible range that starts at x, kept inside the data. */
    public void moveViewToX(float xValue) {
        boolean hasData = mData != null && mData.getEntryCount() > 0;
        float min = mXAxis.getAxisMinimum(hasData ? mData.getXMin() : 0f);
        float max = hasData ? Math.max(min, mData.getXMax()) : min;
        mLowestVisibleX = Math.max(min, Math.min(xValue, max - Math.min(mVisibleXRangeMaximum, max - min)));
        invalidate();
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
        moveViewToX(mLowestVisibleX);
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    /** Extra space in dp around the drawing area. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mOffsetLeft = left;
        mOffsetTop = top;
        mOffsetRight = right;
        mOffsetBottom = bottom;
        invalidate();
    }

    private float px(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            return;
        }
        float labelSpace = mXAxis.isEnabled() ? px(mXAxis.getTextSize()) * 1.5f : 0f;
        float left = px(mOffsetLeft) + getPaddingLeft();
        float right = getWidth() - px(mOffsetRight) - getPaddingRight();
        float top = px(mOffsetTop) + getPaddingTop() + (mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? labelSpace : 0f);
        float bottom = getHeight() - px(mOffsetBottom) - getPaddingBottom()
                - (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? labelSpace : 0f);
        float xMin = mLowestVisibleX;
        float xMax = Math.max(xMin + 1f, Math.min(mData.getXMax(), xMin + mVisibleXRangeMaximum));
        float yMin = mAxisLeft.getAxisMinimum(mData.getYMin());
        float yMax = Math.max(yMin + 1f, mAxisLeft.getAxisMaximum(mData.getYMax()));
        float sx = (right - left) / (xMax - xMin);
        float sy = (bottom - top) / (yMax - yMin);

        mPaint.setTextAlign(Paint.Align.CENTER);
        if (mXAxis.isEnabled()) {
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextSize(px(mXAxis.getTextSize()));
            float step = mXAxis.getLabelStep(xMax - xMin);
            float labelY = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? getHeight() - px(mOffsetBottom) : top - labelSpace / 3f;
            for (float x = (float) Math.ceil(xMin / step) * step; x <= xMax; x += step) {
                float cx = left + (x - xMin) * sx;
                String label = mXAxis.getValueFormatter() != null ? mXAxis.getValueFormatter().getFormattedValue(x) : String.valueOf(x);
                canvas.drawText(label, cx, labelY, mPaint);
                if (mXAxis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(cx, top, cx, bottom, mPaint);
                }
            }
        }
        for (ILineDataSet set : mData.getDataSets()) {
            mPaint.setStrokeWidth(px(set.getLineWidth()));
            Entry prev = null;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e.getX() < xMin || e.getX() > xMax) {
                    continue;
                }
                float cx = left + (e.getX() - xMin) * sx;
                float cy = bottom - (e.getY() - yMin) * sy;
                if (prev != null) {
                    mPaint.setColor(set.getColor());
                    canvas.drawLine(left + (prev.getX() - xMin) * sx, bottom - (prev.getY() - yMin) * sy, cx, cy, mPaint);
                }
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(cx, cy, px(set.getCircleRadius()), mPaint);
                if (set.isDrawValuesEnabled()) {
                    mPaint.setTextSize(px(set.getValueTextSize()));
                    canvas.drawText(String.valueOf(e.getY()), cx, cy - px(set.getCircleRadius()) * 2f, mPaint);
                }
                mPaint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(cx, cy, px(set.getCircleRadius()) / 2f, mPaint);
                prev = e;
            }
        }
        if (mDescription.isEnabled() && mDescription.getText() != null && !mDescription.getText().isEmpty()) {
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(px(mDescription.getTextSize()));
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), right, bottom, mPaint);
        }
    }
}
