/*
 * Runs the exercise screen after a log-in, with UserInfo.schedule set before the activity is
 * built; the posted record carries that schedule's number as s_no. The start button shows the
 * timer and counts elapsedSeconds, the stop button enables submit, and submit posts an exercise
 * record to the server and finishes the activity. The second test makes that post fail after the
 * screen has been destroyed and checks that no alert appears.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import static kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport.idleUntil;
import static kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.lorrolin.aftercare.common.network.response.GetTodoListResponse;
import kr.lorrolin.aftercare.stomachcancer.globals.UserInfo;
import kr.lorrolin.efilcarem.doctoranswer.R;
import standin.ApiServer;

/**
 * The exercise screen against the API stand-in: category, start and stop, then submit.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseActivityTest {

    @Test
    public void timesTheExerciseAndSubmitsIt() throws Exception {
        ApiServer server = loginAs("patient01", "1234");
        // The 5 in this schedule comes back as s_no in the posted record.
        UserInfo.schedule = new GetTodoListResponse.Schedule("N", 5, "11", "exercise", "");
        ExerciseActivity activity = Robolectric.buildActivity(ExerciseActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.sp_exercise)).setSelection(2);
        View submit = activity.findViewById(R.id.btn_submit);
        // With spinner position 2 chosen, submit still stays disabled until a timed session has
        // been stopped.
        assertFalse(submit.isEnabled());

        activity.findViewById(R.id.tv_start).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_timer).getVisibility());
        // Waits for at least two ticks of the activity's timer.
        idleUntil(() -> activity.elapsedSeconds >= 2);
        // the text is drawn before each tick counts, so it shows one second less
        assertEquals(String.format("00:00:%02d", activity.elapsedSeconds - 1),
                ((TextView) activity.findViewById(R.id.txtTime)).getText().toString());

        activity.findViewById(R.id.tv_stop).performClick();
        assertTrue(submit.isEnabled());
        // Read after stop, so it is the count the posted duration must equal.
        int elapsed = activity.elapsedSeconds;
        submit.performClick();
        idleUntil(activity::isFinishing);

        JsonObject exercise = server.records("exercise").get(0);
        assertEquals("스트레칭", exercise.getAsJsonObject("exercise").get("displayName").getAsString());
        assertEquals(5, exercise.get("s_no").getAsInt());
        JsonObject duration = exercise.getAsJsonObject("period").getAsJsonObject("duration");
        // The duration is sent as a string of whole seconds with unit sec.
        assertEquals(String.valueOf(elapsed), duration.get("value").getAsString());
        assertEquals("sec", duration.get("unit").getAsString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailureAfterTheScreenClosedShowsNoAlert() throws Exception {
        // Same log-in and schedule as the first test, but the server's answer is made to fail.
        loginAs("patient01", "1234");
        UserInfo.schedule = new GetTodoListResponse.Schedule("N", 5, "11", "exercise", "");
        ActivityController<ExerciseActivity> screen = Robolectric.buildActivity(ExerciseActivity.class).setup();
        screen.get().findViewById(R.id.tv_start).performClick();
        idleUntil(() -> screen.get().elapsedSeconds > 0);
        screen.get().findViewById(R.id.tv_stop).performClick();
        // The click sends the request that fails and destroy follows at once, so the failure
        // reaches a screen that is already gone and must not raise an alert.
        RecordTestSupport.failNextRequest(() -> {
            screen.get().findViewById(R.id.btn_submit).performClick();
            screen.destroy();
        });
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
