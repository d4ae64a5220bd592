/*
 * Tests the band-driven exercise screen with the shadow Bluetooth adapter switched on and fresh
 * UrbanBleManager and ActivityDatabase singletons. setUp clears both private static instance
 * fields by reflection so no state carries over between tests, then initialises the database.
 * Without a saved band MAC the screen offers only setup; with one it loads today's totals, and
 * events fed into its exerciseListener lead to a rating dialog, uploads of workout and pulse
 * records, and clearing of the stored rows. The last test checks that the session timer stops
 * ticking once the activity is destroyed.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import static kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport.idleUntil;
import static kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import app.db.ActivityDatabase;
import kr.lorrolin.efilcarem.doctoranswer.R;
import standin.ApiServer;
import urban.ble.ExerciseData;
import urban.ble.UrbanBleManager;

@RunWith(RobolectricTestRunner.class)
public class ExerciseCroisePWB200ActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Bluetooth is reported as enabled for every test in this class.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Setting the static instance field to null drops the manager an earlier test created, so
        // each test starts from no manager.
        Field instance = UrbanBleManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field database = ActivityDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        ActivityDatabase.getOrCreate(app).initDatabase();   // as log-in does
    }

    /**
     * Casts to the AppCompat AlertDialog; the callers use it only when that kind of dialog is the
     * newest.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the text of the dialog's standard message view.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void withoutASavedBandOnlySetupIsOffered() {
        // No MAC has been saved in this test, so the screen opens with the setup prompt.
        ExerciseCroisePWB200Activity activity = Robolectric.buildActivity(ExerciseCroisePWB200Activity.class).setup().get();
        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.deviceSetFailMsg), message(dialog));

        // Confirming starts the band setup screen and finishes this one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SetCroisePWB200Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void todaysTotalsLoadAndStartingNeedsAConnectedBand() throws Exception {
        loginAs("patient01", "1234");
        // With a MAC saved, the screen skips the setup prompt and loads today's totals.
        UrbanBleManager.saveMac(app, "AA:BB:CC:DD:EE:01");
        ExerciseCroisePWB200Activity activity = Robolectric.buildActivity(ExerciseCroisePWB200Activity.class).setup().get();
        TextView result = activity.findViewById(R.id.txtRet);
        // Totals arrive asynchronously and the result text stays empty until then; with nothing
        // recorded today it shows text_BadEx and 0 steps.
        idleUntil(() -> result.getText().length() > 0);
        assertEquals(activity.getString(R.string.text_BadEx), result.getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(R.id.txtStep)).getText().toString());

        // Tapping the progress circle to start while no band is connected shows the disconnect
        // message.
        activity.findViewById(R.id.circular_progress).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.croiseDisconnectMsg), message(latestDialog()));
    }

    @Test
    public void aFinishedWorkoutIsRatedAndSentWithItsPulses() throws Exception {
        ApiServer server = loginAs("patient01", "1234");
        UrbanBleManager.saveMac(app, "AA:BB:CC:DD:EE:01");
        ExerciseCroisePWB200Activity activity = Robolectric.buildActivity(ExerciseCroisePWB200Activity.class).setup().get();
        idleUntil(() -> ((TextView) activity.findViewById(R.id.txtRet)).getText().length() > 0);

        // What the band reports during and at the end of a workout, as the manager hands it on.
        activity.exerciseListener.onRecord((byte) 57, 72);
        // End data of 400 steps, distance 250, 20 calories and time 14; the distance is later
        // posted as 2.5, that is 250 divided by 100.
        ExerciseData end = new ExerciseData();
        end.setSteps(400);
        end.setDistance(250);
        end.setCalories(20);
        end.setTime(14);
        // Ending the workout opens a rating dialog, so the wait is for an AppCompat alert that has
        // a ListView.
        activity.exerciseListener.onExerciseStop((byte) 0x37, end);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);

        // Choosing item 1 sends the workout with condition 2.
        ListView choices = latestDialog().getListView();
        choices.performItemClick(choices.getChildAt(1), 1, 1);   // "normal"
        // The rating sets off both uploads, and the wait ends once each server list holds one
        // record.
        idleUntil(() -> server.records("workout").size() == 1 && server.records("pulse").size() == 1);
        JsonObject workout = server.records("workout").get(0);
        assertEquals("2", workout.get("condition").getAsString());
        assertEquals("400", workout.getAsJsonObject("steps").get("value").getAsString());
        assertEquals("2.5", workout.getAsJsonObject("distance").get("value").getAsString());
        // The pulse from onRecord is sent with memo workout.
        assertEquals("workout", server.records("pulse").get(0).get("memo").getAsString());

        // Sent rows are cleared, and today's totals now include the workout.
        idleUntil(() -> ((TextView) activity.findViewById(R.id.txtStep)).getText().toString().equals("400")
                && ActivityDatabase.getInstance().getHeartRates().isEmpty());
        // The 400 steps now shown come from the uploaded workout, and both local tables are empty.
        assertEquals("400", ((TextView) activity.findViewById(R.id.txtStep)).getText().toString());
        assertEquals(0, ActivityDatabase.getInstance().getExercises().size());
        assertEquals(0, ActivityDatabase.getInstance().getHeartRates().size());
    }

    @Test
    public void theSessionTimerStopsWithTheScreen() throws Exception {
        // Logs in and saves a MAC so the screen gets as far as a running session.
        loginAs("patient01", "1234");
        UrbanBleManager.saveMac(app, "AA:BB:CC:DD:EE:01");
        ActivityController<ExerciseCroisePWB200Activity> screen = Robolectric.buildActivity(ExerciseCroisePWB200Activity.class).setup();
        ExerciseCroisePWB200Activity activity = screen.get();
        activity.exerciseListener.onDeviceStatus((byte) 0);   // the band has started the workout
        // Once the screen is destroyed the timer must not tick: the count read after destroy must
        // stay the same through a 1.5-second wait and another idle.
        screen.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        int ticks = activity.elapsedTicks;
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ticks, activity.elapsedTicks);
    }
}
