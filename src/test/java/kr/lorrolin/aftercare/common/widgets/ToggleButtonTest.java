/*
 * Drives ToggleButton with synthetic touches along x at y = 10 and records each state the listener
 * reports. setBitmaps is called first because touches are judged against the bitmaps.
 */
package kr.lorrolin.aftercare.common.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.lorrolin.efilcarem.doctoranswer.R;

@RunWith(RobolectricTestRunner.class)
public class ToggleButtonTest {

    /**
     * Builds one event at x, dispatches it straight to onTouchEvent and returns it to the
     * MotionEvent pool.
     */
    private static void touch(ToggleButton button, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        button.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void tapFlipsTheStateAndDragSetsItByHalf() {
        Application app = RuntimeEnvironment.getApplication();
        ToggleButton button = new ToggleButton(app, null);
        button.setBitmaps(R.drawable.wholemenu_toggle_nor, R.drawable.wholemenu_toggle_pre, R.drawable.wholemenu_toggle);
        List<Boolean> states = new ArrayList<>();
        button.setOnStateChangedListener(states::add);

        // The tap at x = 10 turns the state true, and the drag from 90 ending at 10 reports false.
        // The last drag, ending at 90, adds no report.
        touch(button, MotionEvent.ACTION_DOWN, 10);
        touch(button, MotionEvent.ACTION_UP, 10);
        touch(button, MotionEvent.ACTION_DOWN, 90);
        touch(button, MotionEvent.ACTION_MOVE, 10);
        touch(button, MotionEvent.ACTION_UP, 10);
        touch(button, MotionEvent.ACTION_DOWN, 10);
        touch(button, MotionEvent.ACTION_MOVE, 90);
        touch(button, MotionEvent.ACTION_UP, 90);

        assertEquals(List.of(true, false), states);
    }

    @Test
    public void aTouchThatStartsOutsideTheBitmapChangesNothing() {
        ToggleButton button = new ToggleButton(RuntimeEnvironment.getApplication(), null);
        button.setBitmaps(R.drawable.wholemenu_toggle_nor, R.drawable.wholemenu_toggle_pre, R.drawable.wholemenu_toggle);
        List<Boolean> states = new ArrayList<>();
        button.setOnStateChangedListener(states::add);

        // x = 1000 lies past the bitmap, so neither the down nor the up may change the state.
        touch(button, MotionEvent.ACTION_DOWN, 1000);
        touch(button, MotionEvent.ACTION_UP, 1000);

        assertEquals(List.of(), states);
    }
}
