/*
 * Tests for RecordPainActivity's three-page wizard: body areas on two pages, then a pain level on
 * a SeekBar. They also cover its save path against the ApiServer from loginAs, and
 * RecordPainCopingActivity, which chooses an advice text from the key_Pain_Lv extra. open builds a
 * new activity each time, and the small helpers read its views by id. The coping activity is
 * opened either from the wizard's intent or from one built directly with a level, so the level
 * bands can be checked without going through the wizard.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import static kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport.idleUntil;
import static kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import kr.lorrolin.aftercare.common.network.response.PainLast;
import kr.lorrolin.aftercare.stomachcancer.globals.UserInfo;
import kr.lorrolin.efilcarem.doctoranswer.R;
import standin.ApiServer;

/**
 * The pain record wizard and its coping advice against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordPainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RecordPainActivity activity;

    private void open() {
        activity = Robolectric.buildActivity(RecordPainActivity.class).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String page() {
        return ((TextView) activity.findViewById(R.id.txtPage)).getText().toString();
    }

    private int visible(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void wizardStepsThroughThreePagesWithIndicator() {
        open();
        // The indicator reads "page/3". The first page hides the previous button and the save
        // button.
        assertEquals("1/3", page());
        assertEquals(View.INVISIBLE, visible(R.id.btnPrev));
        assertEquals(View.INVISIBLE, visible(R.id.btnSave));

        click(R.id.btnNext);
        assertEquals("2/3", page());
        assertEquals(View.VISIBLE, visible(R.id.btnPrev));
        assertEquals(View.VISIBLE, visible(R.id.btnNext));
        assertEquals(View.INVISIBLE, visible(R.id.btnSave));

        click(R.id.btnNext);
        assertEquals("3/3", page());
        assertEquals(View.INVISIBLE, visible(R.id.btnNext));
        assertEquals(View.VISIBLE, visible(R.id.btnSave));
        // performClick runs the listener even on an invisible view. Pressing next on the last page
        // leaves the pager at index 2, and pressing previous on the first page leaves it at 0, so
        // the pager stays within its three pages.
        click(R.id.btnNext);
        assertEquals(2, activity.pager.getCurrentItem());

        click(R.id.btnPrev);
        click(R.id.btnPrev);
        assertEquals("1/3", page());
        click(R.id.btnPrev);
        assertEquals(0, activity.pager.getCurrentItem());
    }

    @Test
    public void saveWithoutAreaShowsMessageAndSendsNothing() throws Exception {
        ApiServer server = loginAs("patient01", "1234");
        open();
        // No area is selected before saving, so save only shows the recordPainNoSelect toast and
        // posts nothing.
        click(R.id.btnNext);
        click(R.id.btnNext);
        click(R.id.btnSave);
        assertEquals(app.getString(R.string.recordPainNoSelect), ShadowToast.getTextOfLatestToast());
        assertTrue(server.records("pain").isEmpty());
    }

    @Test
    public void savePostsOneEntryPerAreaWithLevelAndTime() throws Exception {
        ApiServer server = loginAs("patient01", "1234");
        // painLast is set to a non-null value so the test can check that a successful save clears
        // it.
        UserInfo.painLast = new PainLast();
        open();
        click(R.id.btn_record_scorad_03);
        click(R.id.btnNext);
        // back_06 is clicked twice and ends unselected, so each area button works as a toggle.
        // Only F03 and B05 are expected in the posted codes.
        click(R.id.btn_record_scorad_back_05);
        click(R.id.btn_record_scorad_back_06);
        click(R.id.btn_record_scorad_back_06);
        // The front-page area stays selected after the pager moves to the back page.
        assertTrue(activity.findViewById(R.id.btn_record_scorad_03).isSelected());
        click(R.id.btnNext);
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(6);
        click(R.id.btnSave);
        idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.data_save_success), ShadowToast.getTextOfLatestToast());
        assertNull(UserInfo.painLast);
        List<JsonObject> posted = server.records("pain");
        Set<String> codes = new TreeSet<>();
        for (JsonObject p : posted) {
            codes.add(p.getAsJsonObject("pain").get("code").getAsString());
            assertEquals(6, p.getAsJsonObject("pain").get("value").getAsInt());
            // Every entry carries a "yyyy-MM-dd HH:mm:ss" timestamp, and all entries share the
            // first one's timestamp: one time for the whole save.
            assertTrue(p.get("date").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
            assertEquals(posted.get(0).get("date"), p.get("date"));
        }
        assertEquals(Set.of("F03", "B05"), codes);
    }

    @Test
    public void saveAfterSessionEndsOffersLogIn() throws Exception {
        ApiServer server = loginAs("patient01", "1234");
        // After expireSessions the server turns down the old session, so saving brings up the
        // session time-over dialog instead of saving.
        server.expireSessions();
        open();
        click(R.id.btn_record_scorad_01);
        click(R.id.btnSave);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.network_session_time_over), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Starting LoginActivity happens on the main looper after the button click, so the looper
        // is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void levelPageOpensCopingTextForItsBand() {
        open();
        click(R.id.btnNext);
        click(R.id.btnNext);
        // The SeekBar starts at 0, and at level 0 the coping button opens nothing.
        click(R.id.btnEffectMgr);
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(5);
        click(R.id.btnEffectMgr);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        RecordPainCopingActivity coping = Robolectric.buildActivity(RecordPainCopingActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.recordPainTxtLv) + " 5",
                ((TextView) coping.findViewById(R.id.txtTitleSub)).getText().toString());
        // The screen shows the HTML string after parsing, so the expected text goes through
        // Html.fromHtml too before the compare.
        assertEquals(Html.fromHtml(app.getString(R.string.recordPainCoping2)).toString(),
                ((TextView) coping.findViewById(R.id.txtContents)).getText().toString());
    }

    private RecordPainCopingActivity coping(int level) {
        Intent intent = new Intent(app, RecordPainCopingActivity.class).putExtra("key_Pain_Lv", level);
        return Robolectric.buildActivity(RecordPainCopingActivity.class, intent).setup().get();
    }

    @Test
    public void copingBandsEndAtThreeAndSixAndLevelZeroCloses() {
        // Level 3 gives the first advice text and level 7 the third; level 5 gave the second in
        // the test above.
        int[][] bands = {{3, R.string.recordPainCoping1}, {7, R.string.recordPainCoping3}};
        for (int[] band : bands) {
            assertEquals(Html.fromHtml(app.getString(band[1])).toString(),
                    ((TextView) coping(band[0]).findViewById(R.id.txtContents)).getText().toString());
        }
        RecordPainCopingActivity none = coping(0);
        // At level 0 no text is set and the activity finishes right away.
        assertEquals("", ((TextView) none.findViewById(R.id.txtContents)).getText().toString());
        assertTrue(none.isFinishing());
    }
}
