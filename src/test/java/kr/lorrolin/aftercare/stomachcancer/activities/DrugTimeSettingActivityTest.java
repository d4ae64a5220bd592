/*
 * Checks the alarm-time screen, whose per-slot AlarmTime values are read and written through
 * DrugTimeSettingActivity's static load and save methods and are saved as soon as a toggle or
 * wheel changes. The touch helper sends raw MotionEvents at x 10 and a chosen y, and dragUp chains
 * them so a WheelTimeView child scrolls by whole rows. Each test stores a slot before open builds
 * the activity, because the screen shows stored values when it starts, then reads the slot back
 * after each gesture.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kr.lorrolin.aftercare.common.widgets.WheelTimeView;
import kr.lorrolin.efilcarem.doctoranswer.R;

@RunWith(RobolectricTestRunner.class)
public class DrugTimeSettingActivityTest {

    /**
     * Builds a single-pointer event with equal down and event times, dispatches it straight to the
     * view, and recycles it because MotionEvent.obtain takes events from a shared pool.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags wheel number {@code index} of the time view up by {@code rows} rows (0 half of day, 1 hour, 3 minute). */
    private static void dragUp(WheelTimeView timeView, int index, int rows, int drawItems) {
        // A row's height is the wheel's height divided by how many items it draws (5 or 7 here); a
        // 350-pixel wheel drawing 7 items gives 50 pixels per row.
        View wheel = timeView.getChildAt(index);
        float row = (float) wheel.getHeight() / drawItems;
        // Each move goes one row higher than the last, starting at y 100, so with 50-pixel rows a
        // two-row drag ends at y 0.
        touch(wheel, MotionEvent.ACTION_DOWN, 100);
        for (int i = 1; i <= rows; i++) {
            touch(wheel, MotionEvent.ACTION_MOVE, 100 - i * row);
        }
        touch(wheel, MotionEvent.ACTION_UP, 100 - rows * row);
    }

    /**
     * Idling after setup runs the work the activity posted while starting, so the views hold the
     * stored values before any assertion.
     */
    private static DrugTimeSettingActivity open() {
        DrugTimeSettingActivity activity = Robolectric.buildActivity(DrugTimeSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void togglesAndWheelsSaveTheAlarmTimesAtOnce() {
        Context app = RuntimeEnvironment.getApplication();
        // Slot 1 is stored as on at 7:05 before the screen opens.
        DrugTimeSettingActivity.AlarmTime stored = new DrugTimeSettingActivity.AlarmTime();
        stored.enabled = true;
        stored.hour = 7;
        stored.minute = 5;
        DrugTimeSettingActivity.saveAlarmTime1(app, stored);
        DrugTimeSettingActivity activity = open();

        // A down and up pair on the all-alarms toggle turns it on; the setting is saved at once
        // and a toast is shown.
        touch(activity.findViewById(R.id.tbAlarmAll), MotionEvent.ACTION_DOWN, 10);
        touch(activity.findViewById(R.id.tbAlarmAll), MotionEvent.ACTION_UP, 10);
        assertTrue(DrugTimeSettingActivity.isAllAlarmOn(app));
        assertEquals(app.getString(R.string.alramMsg), ShadowToast.getTextOfLatestToast());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSub1).getVisibility());
        // Slot 1 shows 7:05: the hour is not padded, the minutes are.
        assertEquals("7:05", ((TextView) activity.findViewById(R.id.txtTime1)).getText().toString());
        WheelTimeView timeView1 = activity.findViewById(R.id.timeView1);
        // Hour wheel up one row turns 7 into 8, and the load right after shows it is already
        // saved.
        dragUp(timeView1, 1, 1, 5);
        assertEquals(8, DrugTimeSettingActivity.loadAlarmTime1(app).hour);
        // Minute wheel, which draws seven items, dragged up two rows; the minute read back below
        // is 20.
        dragUp(timeView1, 3, 2, 7);
        // Half-of-day wheel up one row switches to the afternoon, so hour 8 is stored as 20 while
        // the label shows 8:20 beside the PM text.
        dragUp(timeView1, 0, 1, 5);
        DrugTimeSettingActivity.AlarmTime slot1 = DrugTimeSettingActivity.loadAlarmTime1(app);
        assertEquals(20, slot1.hour);
        assertEquals(20, slot1.minute);
        assertEquals(activity.getString(R.string.time_pm), ((TextView) activity.findViewById(R.id.txtAmPm1)).getText().toString());
        assertEquals("8:20", ((TextView) activity.findViewById(R.id.txtTime1)).getText().toString());

        // Slot 2 was never stored, so its settings area starts hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutSub2).getVisibility());
        touch(activity.findViewById(R.id.tbAlarm2), MotionEvent.ACTION_DOWN, 10);
        touch(activity.findViewById(R.id.tbAlarm2), MotionEvent.ACTION_UP, 10);
        // Turning slot 2 on stores it as enabled with the current hour of day as its hour, and
        // shows its settings area.
        DrugTimeSettingActivity.AlarmTime slot2 = DrugTimeSettingActivity.loadAlarmTime2(app);
        assertTrue(slot2.enabled);
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), slot2.hour);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSub2).getVisibility());
    }

    @Test
    public void twelveOClockIsZeroInTheMorningAndTwelveInTheAfternoon() {
        Context app = RuntimeEnvironment.getApplication();
        // Slot 3 stored at hour 0 and minute 30, which the screen must show as 12:30.
        DrugTimeSettingActivity.AlarmTime stored = new DrugTimeSettingActivity.AlarmTime();
        stored.enabled = true;
        stored.hour = 0;
        stored.minute = 30;
        DrugTimeSettingActivity.saveAlarmTime3(app, stored);
        // Notify days are saved for slot 3, yet after the screen opens loadAlarmTime3 reports
        // none.
        DrugTimeSettingActivity.saveNotiDays3(app, "2026.1.1");
        DrugTimeSettingActivity activity = open();
        assertEquals("12:30", ((TextView) activity.findViewById(R.id.txtTime3)).getText().toString());
        assertEquals("", DrugTimeSettingActivity.loadAlarmTime3(app).notiDays);

        WheelTimeView timeView3 = activity.findViewById(R.id.timeView3);
        // The half-of-day wheel stops at its last item; the hour wheel goes round from 12 to 1.
        dragUp(timeView3, 0, 3, 5);
        assertEquals(12, DrugTimeSettingActivity.loadAlarmTime3(app).hour);
        // One row up on the hour wheel goes from 12 round to 1 in the afternoon, stored as 13.
        dragUp(timeView3, 1, 1, 5);
        assertEquals(13, DrugTimeSettingActivity.loadAlarmTime3(app).hour);
    }
}
