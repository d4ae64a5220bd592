/*
 * Keeps a ViewPager from reacting to drags. With swipeEnabled false, both touch hooks return
 * false, so the pager neither intercepts nor consumes touches, and pages change only through code.
 */
package kr.lorrolin.aftercare.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MainTabPager extends ViewPager {

    private boolean swipeEnabled = false;

    public MainTabPager(Context context, AttributeSet attrs) {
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.swipeEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }
}
