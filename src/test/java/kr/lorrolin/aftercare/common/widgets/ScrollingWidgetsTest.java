/*
 * Checks the custom scrolling widgets. The two expandable lists are measured inside a
 * 50-pixel-high parent with exact specs and must still take the full height of their 40-pixel
 * rows. FixAppBarLayoutBehavior is driven with nested-scroll calls from a stub child that records
 * each stop. MainTabPager must refuse touches yet follow setCurrentItem, and WheelTimeView must
 * report its shown time on a tap before setTime is ever called.
 */
package kr.lorrolin.aftercare.common.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.NestedScrollingChild2;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.R;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScrollingWidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fixed row height in pixels; the expected heights are multiples of it, such as 4 * 40 = 160.
     */
    private static final int ROW = 40;

    private TextView row(String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW));
        return view;
    }

    /**
     * Adds the view to a FrameLayout so it has LayoutParams, then measures it at exactly 300 by
     * height pixels. A view that obeyed this spec would come out height pixels tall.
     */
    private static void measureIn(View view, int height) {
        FrameLayout parent = new FrameLayout(view.getContext());
        parent.addView(view, new FrameLayout.LayoutParams(300, height));
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    @Test
    public void expandableGridTakesTheHeightOfAllItsRows() {
        ExpandableHeightGridView grid = new ExpandableHeightGridView(context, null);
        grid.setNumColumns(1);
        // The resource id 0 is never used, because getView is overridden to build each row.
        grid.setAdapter(new ArrayAdapter<String>(context, 0, List.of("a", "b", "c", "d")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return row(getItem(position));
            }
        });

        measureIn(grid, 50);

        // Four rows in one column give 160 pixels, more than the 50 the parent allowed, and the
        // same height is written into the grid's LayoutParams.
        assertEquals(4 * ROW, grid.getMeasuredHeight());
        assertEquals(4 * ROW, grid.getLayoutParams().height);
    }

    @Test
    public void expandableRecyclerViewTakesTheHeightOfAllItsRows() {
        ExpandableHeightRecyclerView list = new ExpandableHeightRecyclerView(context, null);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(row("")) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });

        measureIn(list, 50);

        // Five items of 40 pixels give 200, again past the 50-pixel spec, and that height is also
        // written into the LayoutParams.
        assertEquals(5 * ROW, list.getMeasuredHeight());
        assertEquals(5 * ROW, list.getLayoutParams().height);
    }

    /** A scrolling child that records the nested scrolls it is told to stop. */
    private static final class Target extends View implements NestedScrollingChild2 {
        /**
         * The nested-scroll types passed to stopNestedScroll, in call order.
         */
        final List<Integer> stopped = new ArrayList<>();

        Target(Context context) {
            super(context);
        }

        /**
         * The child always accepts a nested scroll, claims a parent and consumes nothing, so the
         * behavior's decisions show only in stopped.
         */
        @Override public boolean startNestedScroll(int axes, int type) { return true; }
        @Override public void stopNestedScroll(int type) { stopped.add(type); }
        @Override public boolean hasNestedScrollingParent(int type) { return true; }
        @Override public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                int dyUnconsumed, int[] offsetInWindow, int type) { return false; }
        @Override public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow,
                int type) { return false; }
    }

    @Test
    public void appBarStopsAFlingThatRunsIntoItsEnd() {
        // AppBarLayout needs a Material Components theme on its context, so it is built from this
        // themed wrapper.
        Context themed = new ContextThemeWrapper(context, R.style.Theme_MaterialComponents_Light_NoActionBar);
        CoordinatorLayout coordinator = new CoordinatorLayout(themed);
        AppBarLayout appBar = new AppBarLayout(themed);
        coordinator.addView(appBar);
        Target target = new Target(context);
        FixAppBarLayoutBehavior behavior = new FixAppBarLayoutBehavior();

        // A touch-driven pre-scroll of dy -10 stops nothing.
        behavior.onNestedPreScroll(coordinator, appBar, target, 0, -10, new int[2], ViewCompat.TYPE_TOUCH);
        assertEquals(List.of(), target.stopped);
        // The same pre-scroll as a fling (TYPE_NON_TOUCH) and a fling scroll with 10 unconsumed
        // pixels each stop the child's non-touch scroll once.
        behavior.onNestedPreScroll(coordinator, appBar, target, 0, -10, new int[2], ViewCompat.TYPE_NON_TOUCH);
        behavior.onNestedScroll(coordinator, appBar, target, 0, 0, 0, 10, ViewCompat.TYPE_NON_TOUCH, new int[2]);
        assertEquals(List.of(ViewCompat.TYPE_NON_TOUCH, ViewCompat.TYPE_NON_TOUCH), target.stopped);
    }

    @Test
    public void mainTabPagerIgnoresSwipesButChangesPagesFromCode() {
        MainTabPager pager = new MainTabPager(context, null);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 3; }
            @Override public boolean isViewFromObject(@NonNull View view, @NonNull Object object) { return view == object; }
            @NonNull @Override public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 10, 0);

        // A down event is neither intercepted nor handled, so a swipe never starts paging.
        // setCurrentItem without smooth scrolling still moves to page 2.
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
        pager.setCurrentItem(2, false);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void timeWheelReportsTheHourItShowsBeforeAnySetTime() {
        WheelTimeView wheels = new WheelTimeView(context, null);
        List<String> times = new ArrayList<>();
        // The listener records amPm, hour and minute as one string per report.
        wheels.setOnSelectListener((amPm, hour, minute) -> times.add(amPm + " " + hour + ":" + minute));

        long now = SystemClock.uptimeMillis();
        // A down and then an up at the same spot and time make a tap with no movement; each event
        // is recycled after dispatch.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
            wheels.minuteWheel.onTouchEvent(event); // a tap that settles on the minute shown, 0
            event.recycle();
        }

        // Exactly one report arrives, with amPm 0, hour 1 and minute 0, and no setTime call was
        // made beforehand.
        assertEquals(List.of("0 1:0"), times);
    }
}
