/*
 * Checks the drug reminders that WakingSyncService posts under one notification id per slot. The
 * first test performs an auto log-in and finds the WakingSyncService intent among the started
 * services. It then sets slot 2 to the current minute, creates the service and polls until the
 * slot 2 notification appears, checking its texts and the day recorded in notiDays. The second
 * test calls notifyDrugSlot1 and notifyDrugSlot2 directly with an hour, a minute and a day string,
 * to check the enabled flag, the minute match and the once-a-day rule.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import app.sync.WakingSyncService;
import kr.lorrolin.aftercare.ApiStandIn;
import kr.lorrolin.efilcarem.doctoranswer.R;

/** The daily drug reminders of WakingSyncService, which the log-in starts. */
@RunWith(RobolectricTestRunner.class)
public class WakingSyncServiceDrugTest {
    /**
     * The ids under which the slot 1 and slot 2 reminders are read back from the shadow
     * NotificationManager.
     */
    private static final int SLOT1_ID = 305419889;
    private static final int SLOT2_ID = 305419890;

    /**
     * Builds a slot setting from its three fields, for the saveAlarmTime methods to store.
     */
    private static DrugTimeSettingActivity.AlarmTime at(boolean enabled, int hour, int minute) {
        DrugTimeSettingActivity.AlarmTime t = new DrugTimeSettingActivity.AlarmTime();
        t.enabled = enabled;
        t.hour = hour;
        t.minute = minute;
        return t;
    }

    /**
     * Shadow of the application's NotificationManager, used to look up posted notifications by id.
     */
    private static ShadowNotificationManager notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Before
    public void setUp() throws Exception {
        // Started before each test, so that the log-in in the first test has an API server to
        // reach.
        ApiStandIn.start();
    }

    @Test
    public void theLogInStartsTheServiceWhichRemindsWhenAnEnabledSlotsTimeComes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivityTest.autoLogin("patient01", "1234");
        Intent started = shadowOf(app).getNextStartedService();
        // Skips the other services that were started until it reaches the WakingSyncService
        // intent; if the log-in never started one, this leaves null, which the assert catches.
        while (started != null && !started.getComponent().getClassName().equals(WakingSyncService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);

        // The worker's first tick comes about 3.3 s after start: keep it inside this minute.
        while (Calendar.getInstance().get(Calendar.SECOND) >= 50) {
            // Sleeping in 200 ms steps until the second is below 50 leaves at least 10 s of the
            // minute, well over the 3.3 s before the first tick, so the hour and minute saved
            // below still match when the tick comes.
            Thread.sleep(200);
        }
        Calendar now = Calendar.getInstance();
        // Saves true through saveAllAlarm; slot 2 is then enabled at the current hour and minute.
        DrugTimeSettingActivity.saveAllAlarm(app, true);
        DrugTimeSettingActivity.saveAlarmTime2(app, at(true, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));

        // The service is created with the intent that the log-in sent, so it runs as the log-in
        // started it.
        ServiceController<WakingSyncService> controller = Robolectric.buildService(WakingSyncService.class, started).create();
        // Polls up to 100 times at 100 ms, about 10 s, for the slot 2 reminder.
        for (int i = 0; i < 100 && notifications().getNotification(SLOT2_ID) == null; i++) {
            Thread.sleep(100);
        }
        // The service is destroyed before the checks, so its worker posts nothing more while they
        // run.
        controller.destroy();

        Notification posted = notifications().getNotification(SLOT2_ID);
        assertNotNull(posted);
        assertEquals(app.getString(R.string.drugAlramTitle2), posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.drugAlramMsg2), posted.extras.getString(Notification.EXTRA_TEXT));
        // A count of one shows that nothing besides the slot 2 reminder was posted.
        assertEquals(1, notifications().size());
        // Calendar.MONTH is zero-based, hence the + 1, and no part is zero-padded, so March is
        // written as 3.
        String today = now.get(Calendar.YEAR) + "." + (now.get(Calendar.MONTH) + 1) + "." + now.get(Calendar.DAY_OF_MONTH);
        assertEquals(today, DrugTimeSettingActivity.loadAlarmTime2(app).notiDays);
    }

    @Test
    public void aSlotRemindsOnceADayOnlyWhenEnabledAndAtItsMinute() {
        Context app = RuntimeEnvironment.getApplication();
        // get() without create(): the notify methods are called directly, without the worker.
        WakingSyncService service = Robolectric.buildService(WakingSyncService.class).get();
        DrugTimeSettingActivity.saveAlarmTime1(app, at(true, 8, 0));
        DrugTimeSettingActivity.saveAlarmTime2(app, at(false, 8, 0));

        // At 8:01, slot 1 misses its 8:00 minute; slot 2 matches the minute but is disabled, so
        // neither posts.
        service.notifyDrugSlot1(8, 1, "2026.3.5");
        service.notifyDrugSlot2(8, 0, "2026.3.5");
        assertEquals(0, notifications().size());

        // Slot 1 posts at 8:00; after that notification is cancelled, a second call on the same
        // day posts nothing, so the already-reminded day is remembered independently of the
        // notification still being shown.
        service.notifyDrugSlot1(8, 0, "2026.3.5");
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(SLOT1_ID);
        service.notifyDrugSlot1(8, 0, "2026.3.5");
        assertNull(notifications().getNotification(SLOT1_ID));

        // A new day string lets the same slot remind again.
        service.notifyDrugSlot1(8, 0, "2026.3.6");
        assertNotNull(notifications().getNotification(SLOT1_ID));
    }
}
