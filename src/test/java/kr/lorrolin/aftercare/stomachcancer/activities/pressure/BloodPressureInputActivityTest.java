/*
 * Tests the blood-pressure form after RecordTestSupport.loginAs logs patient01 in and returns the
 * ApiServer that records the posts. The helpers type into fields, click views and submit while
 * expecting a toast, and fill() sets every required value with dizziness as the symptom. The first
 * test fills one value at a time, checking each message in order and that nothing was posted. The
 * second posts a full reading and checks the JSON the server received. The third makes the request
 * fail after the form has been destroyed and expects no alert.
 */
package kr.lorrolin.aftercare.stomachcancer.activities.pressure;

import static kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport.idleUntil;
import static kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport;
import kr.lorrolin.efilcarem.doctoranswer.R;
import standin.ApiServer;

/**
 * The blood-pressure form against the API stand-in: its checks in their order, and the post.
 */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureInputActivityTest {

    private ApiServer server;
    private BloodPressureInputActivity activity;

    @Before
    public void setUp() throws Exception {
        // The log-in comes before the activity is built, so the form's request carries a session.
        server = loginAs("patient01", "1234");
        activity = Robolectric.buildActivity(BloodPressureInputActivity.class).setup().get();
    }

    /**
     * Systolic 128, diastolic 82, pulse 70, no medication, after a meal and dizziness: the values
     * needed to pass every check.
     */
    private void fill() {
        type(R.id.et_max, "128");
        type(R.id.et_min, "82");
        type(R.id.et_bpm, "70");
        ((RadioButton) activity.findViewById(R.id.rb_medicamente_no)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.radio_after)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.cb_symptom_dizziness)).setChecked(true);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Compares the newest toast with the given string; a submit that showed no toast would leave
     * an earlier one in place and fail the compare.
     */
    private void submitExpecting(int message) {
        click(R.id.btn_submit);
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checksEachMissingValueInOrder() {
        // With the form empty, the systolic check fails first; each following step fills the value
        // just reported, so the next submit meets the next check: diastolic, pulse, medication,
        // meal timing, then symptom.
        submitExpecting(R.string.pressure_30);
        type(R.id.et_max, "128");
        submitExpecting(R.string.pressure_31);
        type(R.id.et_min, "82");
        submitExpecting(R.string.pressure_32);
        type(R.id.et_bpm, "70");
        submitExpecting(R.string.pressure_33);
        // Clicking the yes button answers the medication question.
        click(R.id.rb_medicamente_yes);
        submitExpecting(R.string.pressure_34);
        click(R.id.radio_after);
        submitExpecting(R.string.pressure_35);
        // "etc" counts as a symptom only with its text
        click(R.id.cb_symptom_etc);
        // Checking etc reveals its text field; left empty, it still gets the symptom message.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_symptom_etc).getVisibility());
        submitExpecting(R.string.pressure_35);

        // None of the rejected submits reached the server.
        assertTrue(server.records("bloodpressure").isEmpty());
    }

    @Test
    public void postsTheReading() throws Exception {
        fill();
        ((CheckBox) activity.findViewById(R.id.cb_symptom_etc)).setChecked(true);
        // With its text filled in, etc counts as a symptom next to dizziness.
        type(R.id.et_symptom_etc, "손 떨림");
        click(R.id.btn_time);
        // The time button opens a TimePickerDialog; confirming 7:05 sets the time that appears in
        // the posted date.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        click(R.id.btn_submit);
        // The post is asynchronous, and the form finishes once the server has answered.
        idleUntil(activity::isFinishing);

        JsonObject reading = server.records("bloodpressure").get(0);
        assertEquals(128, reading.getAsJsonObject("systolic").get("value").getAsInt());
        assertEquals("mmHg", reading.getAsJsonObject("systolic").get("unit").getAsString());
        assertEquals("mmHg", reading.getAsJsonObject("diastolic").get("unit").getAsString());
        assertEquals(82, reading.getAsJsonObject("diastolic").get("value").getAsInt());
        assertEquals(70, reading.getAsJsonObject("heartRate").get("value").getAsInt());
        JsonObject extra = reading.getAsJsonObject("extra");
        // medication is 0 for the no button and meal is 1 for after a meal.
        assertEquals(0, extra.get("medication").getAsInt());
        assertEquals(1, extra.get("meal").getAsInt());
        // diagnosis holds only dizziness; the etc text is sent in its own etc field.
        assertEquals("어지러움", extra.getAsJsonArray("diagnosis").get(0).getAsString());
        assertEquals(1, extra.getAsJsonArray("diagnosis").size());
        assertEquals("손 떨림", extra.get("etc").getAsString());
        // Characters 11 to 15 of the date string hold the picked time.
        assertEquals("07:05", reading.get("date").getAsString().substring(11, 16));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailureAfterTheFormClosedShowsNoAlert() throws Exception {
        // A second form built through a controller, so that it can be destroyed; it replaces the
        // one from setUp.
        ActivityController<BloodPressureInputActivity> form = Robolectric.buildActivity(BloodPressureInputActivity.class).setup();
        activity = form.get();
        fill();
        // The next request fails, and the form is destroyed right after submitting, so the failure
        // arrives with no live screen to show an alert on.
        RecordTestSupport.failNextRequest(() -> {
            click(R.id.btn_submit);
            form.destroy();
        });
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
