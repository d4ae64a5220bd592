/*
 * Drives the medication-setting screen under Robolectric after logging in through
 * RecordTestSupport.loginAs, whose ApiServer keeps the records the screen posts. Three helpers
 * support the tests: one clicks submit and compares the newest toast, one adds a time through the
 * time button's TimePickerDialog, and one lays out the time list so its rows exist as children.
 * The first test walks the refusal messages in the order the screen checks its fields (name,
 * times, amount, memo), then saves once and reads the posted statement back. The second expires
 * the server's sessions before submitting and follows the log-in prompt.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.lorrolin.efilcarem.doctoranswer.R;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DrugSettingActivityTest {
    /**
     * Server returned by the log-in in setUp; its records("statement") list is where the
     * assertions read what the screen posted.
     */
    private ApiServer server;
    private DrugSettingActivity activity;

    @Before
    public void setUp() throws Exception {
        // Log-in runs before the activity is built, so a submit has a session to use; the second
        // test expires that session on this same server.
        server = RecordTestSupport.loginAs("patient01", "1234");
        activity = Robolectric.buildActivity(DrugSettingActivity.class).setup().get();
    }

    /**
     * Clicks submit and compares the newest toast with the string for the given id, so each call
     * checks exactly one refusal or success message.
     */
    private void submitExpecting(int messageId) {
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(activity.getString(messageId), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each call adds one time: updateTime sets the picker, the positive-button click hands the
     * time to the activity, and idling the main looper lets the list change before the caller
     * reads it.
     */
    private void pickTime(int hour, int minute) {
        activity.findViewById(R.id.btn_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measuring and laying out the list at a fixed 1000 by 100 size binds its rows, so
     * getChildCount and getChildAt see the current items after each add or delete.
     */
    private RecyclerView times() {
        RecyclerView list = activity.findViewById(R.id.rv_times);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 100);
        return list;
    }

    @Test
    public void eachMissingInputHasItsMessageAndSavePostsTheStatement() throws Exception {
        submitExpecting(R.string.drug_setting_13);
        ((EditText) activity.findViewById(R.id.et_pill_name)).setText("가스모틴정");
        submitExpecting(R.string.drug_setting_14);

        // Adds 7:05 and 21:30; the first row reads 07:05, so the hour is padded to two digits as
        // well as the minutes.
        pickTime(7, 5);
        pickTime(21, 30);
        RecyclerView list = times();
        assertEquals(2, list.getChildCount());
        assertEquals("07:05", ((TextView) list.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
        // Deleting the first row leaves only 21:30, the single value later expected in the posted
        // effectives array.
        list.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        list = times();
        assertEquals(1, list.getChildCount());
        assertEquals("21:30", ((TextView) list.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());

        // With a name and one time set, the next missing field is the amount (message 15), and
        // after it the memo (message 16).
        submitExpecting(R.string.drug_setting_15);
        ((EditText) activity.findViewById(R.id.et_amount)).setText("2");
        submitExpecting(R.string.drug_setting_16);
        ((EditText) activity.findViewById(R.id.et_memo)).setText("식전");
        // an amount too big for a whole number is asked for again
        ((EditText) activity.findViewById(R.id.et_amount)).setText("99999999999");
        // 99999999999 has eleven digits and is above Integer.MAX_VALUE (2147483647), so the amount
        // check refuses it even though every other field is filled.
        submitExpecting(R.string.drug_setting_15);
        ((EditText) activity.findViewById(R.id.et_amount)).setText("2");
        // None of the refused submits so far has posted anything.
        assertTrue(server.records("statement").isEmpty());

        activity.findViewById(R.id.btn_submit).performClick();
        // The save completes asynchronously and the activity finishes on success, so the test
        // waits for isFinishing before reading the toast and the records.
        RecordTestSupport.idleUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.data_save_success), ShadowToast.getTextOfLatestToast());
        List<JsonObject> posted = server.records("statement");
        assertEquals(1, posted.size());
        JsonObject entry = posted.get(0).getAsJsonObject("entry");
        assertEquals("가스모틴정", entry.get("medication").getAsString());
        assertEquals(2, entry.get("quantity").getAsInt());
        assertEquals("식전", entry.get("memo").getAsString());
        // effectives is compared as JSON text: an array holding the one remaining time string.
        assertEquals("[\"21:30\"]", entry.get("effectives").toString());
    }

    @Test
    public void anExpiredSessionKeepsTheFormOpenAndOffersTheLogIn() throws Exception {
        ((EditText) activity.findViewById(R.id.et_pill_name)).setText("가스모틴정");
        // The form is complete, so only the expired session can stop the save.
        pickTime(8, 0);
        ((EditText) activity.findViewById(R.id.et_amount)).setText("1");
        ((EditText) activity.findViewById(R.id.et_memo)).setText("식후");
        // Every session the server knows is now invalid, so the next request is answered as a
        // timed-out session.
        server.expireSessions();

        activity.findViewById(R.id.btn_submit).performClick();
        // TimePickerDialog is itself an AlertDialog and stays the newest one until another
        // appears, so the wait is for an alert of some other kind.
        RecordTestSupport.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof TimePickerDialog));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.network_session_time_over), shadowOf(alert).getMessage().toString());
        assertFalse(activity.isFinishing());
        assertTrue(server.records("statement").isEmpty());
        // Confirming the session alert starts LoginActivity while this form remains open.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
