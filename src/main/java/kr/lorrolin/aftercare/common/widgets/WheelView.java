/*
 * Scrolls a column of text rows by touch, using two fields: selected is the list position at the
 * centre, and offsetY is how far the rows are shifted from rest, in pixels. onTouchEvent adds drag
 * distance to offsetY and moves selected each time the shift passes half a row. onDraw paints the
 * rows from those two values, and positionAt maps a row to a list position, wrapping when looping
 * is on.
 */
package kr.lorrolin.aftercare.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. A drag scrolls it; on release it settles on the nearest item
 * and tells the loop listener that item's position. With looping on, the items repeat past either
 * end.
 */
public class WheelView extends View {
    private List<String> dataList = new ArrayList<>();
    private int selected;
    private boolean canLoop = true;
    private int drawItemsCount = 5;
    private int centerTextColor = 0xff313131;
    private int outerTextColor = 0xffafafaf;
    private int centerLineColor = 0xffc5c5c5;
    private float offsetY;
    private float lastY;
    private OnLoopListener loopListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnLoopListener {
        void onLoop(int position);
    }

    public WheelView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18F);
    }

    public void setInitPosition(int position) {
        selected = position;
        offsetY = 0;
        invalidate();
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setTextSize(int unit, float size) {
        paint.setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setDrawItemsCount(int count) {
        drawItemsCount = count;
    }

    public void setCenterLineColor(int color) {
        centerLineColor = color;
    }

    public void setLoopListener(OnLoopListener listener) {
        loopListener = listener;
    }

    public void setDataList(List<String> list) {
        dataList = list;
        invalidate();
    }

    public int getCenterTextColor() {
        return centerTextColor;
    }

    /**
     * Rows share the view's height equally, e.g. 250 px over 5 rows gives 50 px; before layout,
     * when the height is 0, twice the text size stands in.
     */
    private float itemHeight() {
        return getHeight() > 0 ? (float) getHeight() / drawItemsCount : paint.getTextSize() * 2;
    }

    /** Position shown i rows below the centre, or -1 past an end when looping is off. */
    private int positionAt(int i) {
        // Callers reach this only with a non-empty list, since onDraw and onTouchEvent return
        // first on empty; the double modulo keeps negatives in range, e.g. n 10 and p -1 give -1 %
        // 10 = -1, then (-1 + 10) % 10 = 9.
        int n = dataList.size();
        int p = selected + i;
        if (canLoop) {
            return ((p % n) + n) % n;
        }
        return p < 0 || p >= n ? -1 : p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dataList.isEmpty()) {
            return;
        }
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        // One extra row on each side covers rows half scrolled in from the edges: 5 visible rows
        // give half 3, so rows -3 to 3 are drawn.
        int half = drawItemsCount / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int p = positionAt(i);
            if (p < 0) {
                continue;
            }
            float y = centerY + i * h + offsetY;
            paint.setColor(i == 0 && Math.abs(offsetY) < h / 2 ? centerTextColor : outerTextColor);
            canvas.drawText(dataList.get(p), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
        paint.setColor(centerLineColor);
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, paint);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dataList.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offsetY += event.getY() - lastY;
                lastY = event.getY();
                float h = itemHeight();
                // Moving content down by one row brings the previous item to the centre.
                while (offsetY > h / 2 && (canLoop || selected > 0)) {
                    // Each pass moves one row, so a fast drag across several rows steps selected
                    // once per row; with looping off the loop stops at the first item and offsetY
                    // keeps the rest of the drag.
                    offsetY -= h;
                    selected = positionAt(-1);
                }
                while (offsetY < -h / 2 && (canLoop || selected < dataList.size() - 1)) {
                    offsetY += h;
                    selected = positionAt(1);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // selected already follows the nearest item, since it changed at each half-row
                // crossing, so zeroing the shift is the whole snap.
                offsetY = 0;
                if (loopListener != null) {
                    loopListener.onLoop(selected);
                }
                break;
        }
        invalidate();
        // Returning true claims the gesture, so the later move and up events of the same touch
        // arrive here.
        return true;
    }
}
