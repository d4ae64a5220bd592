/*
 * Lets a RecyclerView take the height of all its items. When expanded, measurement gets the
 * largest AT_MOST height, and the measured height is copied into the layout params.
 */
package kr.lorrolin.aftercare.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ExpandableHeightRecyclerView extends RecyclerView {
    private boolean expanded;

    public ExpandableHeightRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Nothing else assigns expanded, so onMeasure takes the full-height branch.
        this.expanded = true;
    }

    private boolean isExpanded() {
        return this.expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpanded()) {
            // 16777215 is the largest size a measure spec can hold
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, View.MeasureSpec.AT_MOST));
            getLayoutParams().height = getMeasuredHeight();
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
