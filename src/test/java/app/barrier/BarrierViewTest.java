/*
 * Checks that a BarrierView in a ConstraintLayout takes its position from the views it references.
 * Two boxes start at the parent's left and a third follows the barrier, so after layout the third
 * must start where the wider box ends.
 */
package app.barrier;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BarrierViewTest {

    /**
     * Adds a 50-pixel-high view of the given width at the parent's top; a leftToRightOf of 0 pins
     * it to the parent's left, and any other value is the id of the view it follows.
     */
    private static View box(Context context, ConstraintLayout parent, int width, int leftToRightOf) {
        View view = new View(context);
        view.setId(View.generateViewId());
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(width, 50);
        if (leftToRightOf == 0) {
            params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        } else {
            params.leftToRight = leftToRightOf;
        }
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        parent.addView(view, params);
        return view;
    }

    @Test
    public void anEndBarrierSitsAfterTheWidestReferencedView() {
        Context context = RuntimeEnvironment.getApplication();
        ConstraintLayout layout = new ConstraintLayout(context);
        View narrow = box(context, layout, 100, 0);
        View wide = box(context, layout, 200, 0);
        BarrierView barrier = new BarrierView(context);
        barrier.setId(View.generateViewId());
        barrier.setType(6);
        barrier.setReferencedIds(new int[] {narrow.getId(), wide.getId()});
        layout.addView(barrier, new ConstraintLayout.LayoutParams(0, 0));
        View next = box(context, layout, 50, barrier.getId());

        layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1000, 500);

        assertEquals(6, barrier.getType());
        assertEquals(View.GONE, barrier.getVisibility());
        // Both referenced boxes start at x 0, so their right edges are 100 and 200; the barrier
        // follows the larger, giving 200.
        assertEquals(200, next.getLeft());
    }
}
