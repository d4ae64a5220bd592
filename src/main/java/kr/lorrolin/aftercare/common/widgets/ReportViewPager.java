/*
 * Stops a ViewPager from paging on drags. While swipeEnabled is false, it declines to intercept or
 * consume any touch.
 */
package kr.lorrolin.aftercare.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ReportViewPager extends ViewPager {

    /**
     * Boxed, so it is unboxed on every touch; the constructor sets it before any event arrives.
     */
    private Boolean swipeEnabled;

    public ReportViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        swipeEnabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.swipeEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }


    @Override public boolean onTouchEvent(MotionEvent event) {
        if (this.swipeEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }
}
