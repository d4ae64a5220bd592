/*
 * Registers a medication statement on ApiServer with a direct JsonPostRequest, then opens
 * DrugConfirmActivity and waits for its list to show that one medication. It taps the row and
 * checks both the medication report posted for it and the relabelled row.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import static kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport.idleUntil;
import static kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport.loginAs;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.android.volley.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import app.net.JsonPostRequest;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.efilcarem.doctoranswer.R;
import standin.ApiServer;

/**
 * The medication tile against the API stand-in: confirming a registered medication posts its
 * report.
 */
@RunWith(RobolectricTestRunner.class)
public class DrugConfirmActivityTest {

    @Test
    public void confirmingPostsTheMedicationReport() throws Exception {
        ApiServer server = loginAs("patient01", "1234");
        // Both listeners set the flag, so the wait ends whether the registration succeeds or
        // fails.
        AtomicBoolean registered = new AtomicBoolean();
        JSONObject statement = new JSONObject("{\"entry\":{\"medication\":\"타이레놀\",\"quantity\":2,\"memo\":\"식후\",\"effectives\":[\"08:00\"]}}");
        ValleyMgr.getInstant().add(new JsonPostRequest(Request.Method.POST, Constant.SERVER_HOST_URL + Constant.SUB_URL_MEDICATION_STATEMENTS,
                statement, response -> registered.set(true), error -> registered.set(true)));
        idleUntil(registered::get);

        DrugConfirmActivity activity = Robolectric.buildActivity(DrugConfirmActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_medication);
        idleUntil(() -> list.getAdapter().getCount() == 1);
        // The row label is the medication name followed by the statement's quantity 2 with its
        // unit.
        assertEquals("타이레놀 2정", list.getAdapter().getItem(0));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Waits until the report has reached the server and the row shows the completion suffix.
        idleUntil(() -> !server.records("medication").isEmpty() && list.getAdapter().getItem(0).toString().endsWith("(복용 완료)"));

        // The report's statementkey must equal the _id the server gave the registered statement,
        // which ties the report to that medication.
        assertEquals(server.records("statement").get(0).get("_id").getAsString(),
                server.records("medication").get(0).getAsJsonObject("entry").get("statementkey").getAsString());
        assertEquals("타이레놀 2정 (복용 완료)", list.getAdapter().getItem(0));
    }
}
