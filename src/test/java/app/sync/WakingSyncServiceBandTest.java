/*
 * Exercises WakingSyncService's band and pulse uploads against ApiServer, logging in with
 * RecordTestSupport.loginAs and waiting with idleUntil. setUp gives each test an empty
 * ActivityDatabase. The band test stores hourly ExerciseData with saveUrbanInfoList and checks the
 * WalkingRecord rows, then sends them with the day's total. The pulse test checks that heart-rate
 * rows outlive an expired session and are sent and removed after logging in again.
 */
package app.sync;

import static kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport.idleUntil;
import static kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.db.ActivityDatabase;
import app.model.WalkingRecord;
import app.util.ValueCodec;
import standin.ApiServer;
import urban.ble.ExerciseData;

@RunWith(RobolectricTestRunner.class)
public class WakingSyncServiceBandTest {

    private Application app;
    private ActivityDatabase db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing the static singleton held in instance makes getOrCreate build a new database,
        // so no rows leak in from an earlier test.
        Field instance = ActivityDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        db = ActivityDatabase.getOrCreate(app);
        db.initDatabase();
    }

    /**
     * A band sample at hour:00 with the given steps, a fixed distance of 1234 and 9 calories.
     */
    private static ExerciseData hour(int hour, int steps) {
        ExerciseData d = new ExerciseData();
        d.setHour(hour);
        d.setMinute(0);
        d.setSteps(steps);
        d.setDistance(1234);
        d.setCalories(9);
        return d;
    }

    @Test
    public void bandHoursAreStoredBackFromTheNewestAndSentWithTheDaysTotal() throws Exception {
        ApiServer server = loginAs("patient01", "1234");
        Calendar now = Calendar.getInstance();
        int thisHour = now.get(Calendar.HOUR_OF_DAY);
        ArrayList<ExerciseData> band = new ArrayList<>();
        // (thisHour + 23) % 24 is the previous hour, and 23 when thisHour is 0. The one-hour gaps
        // asserted below hold even then, so end times are counted back from the newest entry
        // rather than taken from each entry's hour on today's date.
        band.add(hour((thisHour + 23) % 24, 300));
        band.add(hour(thisHour, 120));
        // The array lets the lambda keep the answer. Checking it right away needs the callback to
        // have run before saveUrbanInfoList returns.
        final boolean[] result = {false};
        WakingSyncService.saveUrbanInfoList(app, band, ok -> result[0] = ok);
        assertTrue(result[0]);

        // The newest record ends at its hour:00 today (seconds kept); the one before, an hour earlier.
        List<WalkingRecord> rows = db.getWalkings();
        assertEquals(2, rows.size());
        assertEquals(300, rows.get(0).getSteps());
        assertEquals(3600000L, rows.get(1).getEndTime() - rows.get(0).getEndTime());
        assertEquals(3600000L, rows.get(1).getEndTime() - rows.get(1).getStartTime());
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(rows.get(1).getEndTime());
        assertEquals(thisHour, end.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, end.get(Calendar.MINUTE));

        WakingSyncService.saveLastWakingStep(app, 420);
        WakingSyncService.sendWalkActivity(app, true);
        idleUntil(() -> db.getWalkings().isEmpty());
        JsonObject sent = server.records("activity").get(0);
        // 420 is the value given to saveLastWakingStep, which here also equals 300 + 120. Each
        // walk's distance of 1234 is sent as "12.34".
        assertEquals("420", sent.getAsJsonObject("steps_total").get("value").getAsString());
        assertEquals(2, sent.getAsJsonArray("walks").size());
        assertEquals("12.34", sent.getAsJsonArray("walks").get(0).getAsJsonObject()
                .getAsJsonObject("distance").get("value").getAsString());
    }

    @Test
    public void pulsesAreSentAsOneListAndKeptWhenTheSessionHasExpired() throws Exception {
        ApiServer server = loginAs("patient01", "1234");
        db.insertHeartRate(ValueCodec.encode("1700000000000"), ValueCodec.encode("1700000000000"),
                ValueCodec.encode("71"), ValueCodec.encode("walk"));
        db.insertHeartRate(ValueCodec.encode("1700001800000"), ValueCodec.encode("1700001800000"),
                ValueCodec.encode("75"), ValueCodec.encode("walk"));
        ServiceController<WakingSyncService> controller = Robolectric.buildService(WakingSyncService.class).create();
        WakingSyncService service = controller.get();

        server.expireSessions();
        service.sendPulseData();
        // The condition never holds, so the looper runs for idleUntil's full wait and the rejected
        // send is over before the rows are counted.
        idleUntil(() -> false);
        assertEquals(2, db.getHeartRates().size());

        loginAs("patient01", "1234");
        service.sendPulseData();
        idleUntil(() -> db.getHeartRates().isEmpty());
        // Both readings reach the server in insertion order, each keeping its memo.
        assertEquals(2, server.records("pulse").size());
        assertEquals("75", server.records("pulse").get(1).getAsJsonObject("pulseRate").get("value").getAsString());
        assertEquals("walk", server.records("pulse").get(1).get("memo").getAsString());
        controller.destroy();
    }
}
