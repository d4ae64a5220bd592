/*
 * Extends the app bar's default nested-scroll handling. In each pre-scroll and scroll callback the
 * default code runs first, then a non-touch scroll is stopped if the app bar already sits at the
 * end it is being pushed toward. Both callbacks pass their vertical distance to the shared check,
 * which reads the offset the default handling has just applied.
 */
package kr.lorrolin.aftercare.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public FixAppBarLayoutBehavior() {
        super();
    }

    /**
     * CoordinatorLayout calls this constructor when the behavior is named in layout XML.
     */
    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Acts only on non-touch scrolls. The offset from getTopAndBottomOffset() is compared to 0 and
     * to the negative total scroll range, which are the two ends of the app bar's travel. When a
     * scroll pushes further toward the end already reached, target gets
     * ViewCompat.stopNestedScroll with type 1.
     */
    private void stopNestedScrollIfNeeded(int dyUnconsumed,
                                          AppBarLayout child, View target, int type) {
        if(type == ViewCompat.TYPE_NON_TOUCH) {
            int currentOffset = getTopAndBottomOffset();
            // For example, with a total scroll range of 150, an offset of -150 and a dy of 40, the
            // condition holds; an offset of -80 would let the scroll continue.
            if(
                    (dyUnconsumed < 0 && currentOffset == 0)
                            || (dyUnconsumed > 0 && currentOffset == -child.getTotalScrollRange())
            ) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout,
                                  @NonNull AppBarLayout child,
                                  @NonNull View target,
                                  int dx,
                                  int dy,
                                  @NonNull int[] consumed,
                                  int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // Runs after super so the offset includes any movement the pre-scroll just applied. The
        // whole dy counts here.
        stopNestedScrollIfNeeded(dy, child, target, type);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                               @NonNull AppBarLayout child,
                               @NonNull View target,
                               int dxConsumed,
                               int dyConsumed,
                               int dxUnconsumed,
                               int dyUnconsumed,
                               int type,
                               @NonNull int[] consumed) {
        super.onNestedScroll(
                coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed
        );
        stopNestedScrollIfNeeded(dyUnconsumed, child, target, type);
    }
}
