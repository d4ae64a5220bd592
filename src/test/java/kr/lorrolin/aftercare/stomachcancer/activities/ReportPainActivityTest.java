/*
 * Tests for ReportPainActivity, which shows the last pain record: selected body areas, date, level
 * image, and buttons that open the wizard and the graph page. setUp clears the static
 * UserInfo.painLast, so on open the screen either asks the server or draws a value that the test
 * has put there. The first test posts two pain entries straight to the ApiServer, then opens the
 * screen and treats the date text being filled in as the sign that the report arrived. The other
 * tests check the buttons' intents, drawing from a cached PainLast, and formatTime.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import static kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport.idleUntil;
import static kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import app.net.JsonPostRequest;
import json.JsonMapper;
import kr.lorrolin.aftercare.ApiStandIn;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.aftercare.common.network.response.PainLast;
import kr.lorrolin.aftercare.stomachcancer.globals.UserInfo;
import kr.lorrolin.efilcarem.doctoranswer.R;

/**
 * The last pain report against the API stand-in: areas by code, date, level, and its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportPainActivityTest {

    private ReportPainActivity activity;

    @Before
    public void setUp() {
        // painLast is static and outlives a test, so it is cleared to keep one test's report out
        // of the next.
        UserInfo.painLast = null;
    }

    private void open() {
        activity = Robolectric.buildActivity(ReportPainActivity.class).setup().get();
    }

    private boolean selected(int id) {
        return activity.findViewById(id).isSelected();
    }

    private String dateText() {
        return ((TextView) activity.findViewById(R.id.txtRecordPainDate)).getText().toString();
    }

    @Test
    public void showsLastPainAreasDateAndLevel() throws Exception {
        loginAs("patient01", "1234");
        AtomicBoolean posted = new AtomicBoolean();
        JSONArray pains = new JSONArray("[{\"date\":\"2026-03-05 14:05:00\",\"pain\":{\"code\":\"F03\",\"value\":6}},"
                + "{\"date\":\"2026-03-05 14:05:00\",\"pain\":{\"code\":\"B05\",\"value\":6}}]");
        // The entries are posted directly, so the report the screen asks for has data. Both
        // callbacks set the flag, so a failed post also ends the wait.
        ValleyMgr.getInstant().add(new JsonPostRequest(Request.Method.POST, Constant.SERVER_HOST_URL + Constant.SUB_URL_PAIN,
                pains, r -> posted.set(true), e -> posted.set(true)));
        idleUntil(posted::get);

        open();
        // The date stays empty until the report's reply is handled.
        idleUntil(() -> !dateText().isEmpty());

        // Times use a 12-hour clock with 오전 or 오후: 14:05 shows as "오후 2시 5분".
        assertEquals("2026년 3월 5일\n오후 2시 5분", dateText());
        // Each posted code selects an area image. The unselected checks show that the other areas
        // stay off.
        assertTrue(selected(R.id.img_record_scorad_03));
        assertFalse(selected(R.id.img_record_scorad_01));
        assertTrue(selected(R.id.img_record_scorad_back_03));
        assertFalse(selected(R.id.img_record_scorad_back_01));
        ImageView level = activity.findViewById(R.id.imgRecordPainLv);
        // Level 6 selects the record_progress_num_06 drawable, which the shadow reports by its
        // resource id.
        assertEquals(R.drawable.record_progress_num_06, shadowOf(level.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.btnPainRear).performClick();
        // The rear button shows the rear layout, removes the front one from layout, and moves the
        // selected state from the front button to the rear button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutPainImageRear).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutPainImageFront).getVisibility());
        assertTrue(selected(R.id.btnPainRear));
        assertFalse(selected(R.id.btnPainFront));
    }

    @Test
    public void inputOpensWizardAndGraphOpensPainGraphPage() throws Exception {
        ApiStandIn.start();
        open();
        activity.findViewById(R.id.btnInput).performClick();
        assertEquals(RecordPainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btnGraph).performClick();
        Intent graph = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewLandActivity.class.getName(), graph.getComponent().getClassName());
        // The graph page is the server host followed by the graph path with type=2, opened in the
        // landscape web view.
        assertEquals(Constant.SERVER_HOST_URL + "/graph/pain?type=2", graph.getStringExtra("key_webview_url"));
    }

    @Test
    public void cachedReportRedrawsWithoutRequest() throws Exception {
        ApiStandIn.start();
        UserInfo.painLast = new JsonMapper().fromJson("{\"responseStatus\":{\"code\":100},"
                + "\"pain\":[{\"code\":\"f10\",\"value\":10,\"date\":\"2026-11-20 12:00:00\"}]}", PainLast.class);
        open();
        // The lowercase code "f10" still selects area 10. No request is awaited, so the cached
        // report is drawn as the screen opens.
        assertTrue(selected(R.id.img_record_scorad_10));
        // With zero minutes the minute part is left out, and noon shows as "오후 12시".
        assertEquals("2026년 11월 20일\n오후 12시", dateText());
    }

    @Test
    public void timeBeforeNoonIsMorningWithMinutes() throws Exception {
        ApiStandIn.start();
        open();
        // Before noon the hour is not turned into 12: 00:30 becomes "오전 0시 30분".
        assertEquals("오전 0시 30분", activity.formatTime("00:30:00"));
    }
}
