/*
 * Runs ReportTabsFragment inside a real BaseActivity against the ApiServer that loginAs starts and
 * signs into. Test data goes through the app's own Volley queue by post. open then attaches the
 * fragment and lays out the window at a fixed 480 by 800 so the RecyclerViews bind rows. The
 * pager's adapter hands out the blood-pressure page at item 0 and the medication page at item 1,
 * and firstRow supplies a bound first row whose chart and texts are read. Most steps wait with
 * idleUntil because replies arrive asynchronously on the main looper.
 */
package app.fragments;

import static kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport.idleUntil;
import static kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicBoolean;

import app.bloodpressure.BloodPressureAdapter;
import app.bloodpressure.BloodPressureReportFragment;
import app.bloodpressure.MedicineAdapter;
import app.bloodpressure.MedicineReportFragment;
import app.net.JsonPostRequest;
import app.ui.BaseActivity;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.aftercare.common.network.response.GetBloodPressureResponse;
import kr.lorrolin.aftercare.common.widgets.ReportViewPager;
import kr.lorrolin.aftercare.stomachcancer.activities.LoginActivity;
import kr.lorrolin.efilcarem.doctoranswer.R;
import standin.ApiServer;

/**
 * The Report tab against the API stand-in: the two tabs, the blood-pressure and medication lists
 * with their charts, deleting a blood pressure, and a network error.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTabsFragmentTest {

    /**
     * The handle returned by login, used to count stored records directly.
     */
    private ApiServer server;
    private ActivityController<BaseActivity> controller;
    private ReportTabsFragment fragment;

    @Before
    public void setUp() throws Exception {
        server = loginAs("patient01", "1234");
    }

    /**
     * Picks the JsonPostRequest constructor that matches the body, an array or an object. Success
     * and error both set done, so a failed post ends the wait instead of hanging it.
     */
    private static void post(String path, Object body) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        String url = Constant.SERVER_HOST_URL + path;
        ValleyMgr.getInstant().add(body instanceof JSONArray
                ? new JsonPostRequest(Request.Method.POST, url, (JSONArray) body, r -> done.set(true), e -> done.set(true))
                : new JsonPostRequest(Request.Method.POST, url, (JSONObject) body, r -> done.set(true), e -> done.set(true)));
        idleUntil(done::get);
    }

    /** Posts count blood pressures, one a day from 2026-10-01 08:00, systolic 100 + day. */
    private static void postBloodPressures(int count) throws Exception {
        JSONArray list = new JSONArray();
        // Systolic rises by one per day, so with 35 posts the oldest reading is 100 and the newest
        // 134, which later assertions rely on.
        for (int i = 0; i < count; i++) {
            list.put(new JSONObject("{\"systolic\":{\"value\":" + (100 + i) + ",\"unit\":\"mmHg\"},"
                    + "\"diastolic\":{\"value\":80,\"unit\":\"mmHg\"},\"heartRate\":{\"value\":70,\"unit\":\"bpm\"},"
                    + "\"date\":\"" + LocalDate.of(2026, 10, 1).plusDays(i) + " 08:00:00\","
                    + "\"extra\":{\"medication\":1,\"meal\":0,\"diagnosis\":[\"두통\"],\"etc\":\"\"}}"));
        }
        // The whole list goes to the blood-pressure endpoint in one request.
        post(Constant.SUB_URL_BLOODPRESSURE, list);
    }

    private void open() {
        // setup() takes the activity through create, start and resume, and commitNow attaches the
        // fragment at once so its views exist before layout.
        controller = Robolectric.buildActivity(BaseActivity.class).setup();
        fragment = new ReportTabsFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        layout();
    }

    private void layout() {
        // Measures the decor view at exactly 480 by 800 and lays it out; without a size the
        // RecyclerViews bind no rows, so this is redone after each scroll.
        View root = controller.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    private ReportViewPager pager() {
        return fragment.getRootView().findViewById(R.id.report_view_pager);
    }

    private BloodPressureReportFragment bloodPressure() {
        // The pager adapter holds the blood-pressure page at index 0 and the medication page at
        // index 1, and both casts assume those types.
        return (BloodPressureReportFragment) ((ReportPagerAdapter) pager().getAdapter()).getItem(0);
    }

    private MedicineReportFragment medicine() {
        return (MedicineReportFragment) ((ReportPagerAdapter) pager().getAdapter()).getItem(1);
    }

    private static RecyclerView list(androidx.fragment.app.Fragment page) {
        return page.requireView().findViewById(R.id.report_detail_recycler_view);
    }

    /** Scrolls the list to its top and lays it out until its first row is bound. */
    private RecyclerView.ViewHolder firstRow(RecyclerView list) throws InterruptedException {
        // The holder for position 0 exists only after a layout pass has bound it, and that may
        // wait on data still arriving, hence the idle loop.
        list.scrollToPosition(0);
        layout();
        idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        return list.findViewHolderForAdapterPosition(0);
    }

    /** Idles the main looper a while, so the replies on their way arrive. */
    private static void settle() throws InterruptedException {
        // A one-element array is a counter the lambda can change; the condition turns true on the
        // 31st check, so the wait ends after a fixed number of checks rather than on any state.
        int[] ticks = {0};
        idleUntil(() -> ++ticks[0] > 30);
    }

    /**
     * Each tab carries a custom view whose CheckedTextView marks the selected tab.
     */
    private static boolean checked(TabLayout tabs, int index) {
        return ((CheckedTextView) tabs.getTabAt(index).getCustomView().findViewById(R.id.cube_outer_layout)).isChecked();
    }

    @Test
    public void selectingATabShowsItsPageAndHighlightsIt() {
        open();
        TabLayout tabs = fragment.getRootView().findViewById(R.id.report_tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertTrue(checked(tabs, 0));
        assertFalse(checked(tabs, 1));

        // Selecting tab 1 must move the pager to page 1, swap the checked state and turn the tab
        // label white.
        tabs.getTabAt(1).select();

        assertEquals(1, pager().getCurrentItem());
        assertTrue(checked(tabs, 1));
        assertFalse(checked(tabs, 0));
        TextView name = tabs.getTabAt(1).getCustomView().findViewById(R.id.cube_name);
        assertEquals("복약", name.getText().toString());
        assertEquals(controller.get().getColor(R.color.white), name.getCurrentTextColor());
    }

    @Test
    public void bloodPressuresPageInThirtyAtATimeUnderTheirChart() throws Exception {
        // With 35 readings, the first page of 30 loads on open and the last 5 are left for a
        // second page.
        postBloodPressures(35);
        open();
        BloodPressureAdapter adapter = bloodPressure().getRecyclerViewAdapter();
        idleUntil(() -> adapter.getItemCount() == 30);
        assertEquals(30, adapter.getItemCount());

        BloodPressureAdapter.ViewHolder first = (BloodPressureAdapter.ViewHolder) firstRow(list(bloodPressure()));
        LineChart chart = first.getLineChart();
        // 70 entries are two data sets of 35, systolic and diastolic, so the chart covers all
        // readings, not just the 30 listed. Set 0 starts at 100, the oldest systolic, so the chart
        // runs oldest first.
        idleUntil(() -> chart.getData() != null && chart.getData().getEntryCount() == 70);
        LineData data = chart.getData();
        assertEquals(2, data.getDataSets().size());
        assertEquals(100f, data.getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
        assertEquals(80f, data.getDataSetByIndex(1).getEntryForIndex(34).getY(), 0f);
        assertEquals("10/01", chart.getXAxis().getValueFormatter().getFormattedValue(0));
        assertEquals(View.VISIBLE, first.getItemGraphLayout().getVisibility());
        // The list runs newest first: row 0 shows the last day and systolic 134, which is 100 plus
        // 34. Medication 1 in the posted extra gives the label checked here, and the empty etc
        // text hides the extra diagnosis line.
        assertEquals("2026년 11월 4일", first.getDateLeftText().getText().toString());
        assertEquals("134.0 mmHg", first.getDetail1Text().getText().toString());
        assertEquals("복용", first.getMedicationText().getText().toString());
        assertEquals("두통", first.getDiagnosisText().getText().toString());
        assertEquals(View.GONE, first.getDiagnosisEtcLayout().getVisibility());

        // Scrolling to the last row asks for the next page, the one after the first.
        list(bloodPressure()).scrollToPosition(29);
        layout();
        idleUntil(() -> adapter.getItemCount() == 35);
        assertEquals(35, adapter.getItemCount());
        // Index 34 holds the oldest reading, systolic 100, so the second page continued the
        // newest-first order; getOffset reads 2 after two pages.
        assertEquals(100f, adapter.getBloodPressures().get(34).getSystolic().getValue(), 0f);
        assertEquals(2, bloodPressure().getOffset());
    }

    @Test
    public void deletingAfterConfirmReloadsTheFirstPageAndTheChart() throws Exception {
        postBloodPressures(35);
        open();
        BloodPressureAdapter adapter = bloodPressure().getRecyclerViewAdapter();
        idleUntil(() -> adapter.getItemCount() == 30);
        // Both pages are loaded first, so the deletion must also discard the second page.
        list(bloodPressure()).scrollToPosition(29);
        layout();
        idleUntil(() -> adapter.getItemCount() == 35);

        BloodPressureAdapter.ViewHolder first = (BloodPressureAdapter.ViewHolder) firstRow(list(bloodPressure()));
        first.getDeleteButton().performClick();
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(controller.get().getString(R.string.pressure_36),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Cancelling must leave the server untouched, with all 35 records.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(35, server.records("bloodpressure").size());

        first.getDeleteButton().performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirmed delete the list reloads from the start: 30 rows, not the 34 left.
        idleUntil(() -> server.records("bloodpressure").size() == 34 && adapter.getItemCount() == 30);

        assertEquals(30, adapter.getItemCount());
        // The deleted row was the newest, systolic 134, so 133 now heads the list and getOffset is
        // back to 1.
        assertEquals(133f, adapter.getBloodPressures().get(0).getSystolic().getValue(), 0f);
        assertEquals(1, bloodPressure().getOffset());
        LineChart chart = ((BloodPressureAdapter.ViewHolder) firstRow(list(bloodPressure()))).getLineChart();
        // 68 entries are two sets of the 34 remaining readings.
        idleUntil(() -> chart.getData() != null && chart.getData().getEntryCount() == 68);
        assertEquals(68, chart.getData().getEntryCount());
    }

    @Test
    public void afterASecondResumeOneScrollToTheEndShowsEachRowOnce() throws Exception {
        postBloodPressures(35);
        open();
        // Opens the screen, then runs two pause-resume rounds. Each round reloads the first page,
        // and the test waits for it so the scroll below starts from a settled list.
        for (int i = 0; i < 3; i++) {
            if (i > 0) controller.pause().resume();
            layout();
            idleUntil(() -> bloodPressure().getRecyclerViewAdapter().getItemCount() == 30);
        }
        BloodPressureAdapter adapter = bloodPressure().getRecyclerViewAdapter();
        list(bloodPressure()).scrollToPosition(29);
        layout();
        idleUntil(() -> adapter.getItemCount() >= 35);
        // One more idle lets any extra page that is still on its way reach the adapter before the
        // rows are counted.
        shadowOf(Looper.getMainLooper()).idle();

        // 35 distinct ids and 35 rows mean no page was added twice, and one decoration per list
        // means resuming did not add another each time.
        assertEquals(35, adapter.getBloodPressures().stream().map(b -> b.getId()).distinct().count());
        assertEquals(35, adapter.getItemCount());
        assertEquals(1, list(bloodPressure()).getItemDecorationCount());
        assertEquals(1, list(medicine()).getItemDecorationCount());
    }

    @Test
    public void scrollingAgainWhileAPageIsOnItsWayAddsItOnce() throws Exception {
        postBloodPressures(35);
        // One medication statement, then 35 reports that point at it through the _id the server
        // assigned, so the medication list also has a second page.
        post(Constant.SUB_URL_MEDICATION_STATEMENTS, new JSONObject("{\"entry\":{\"medication\":\"타이레놀\",\"quantity\":2}}"));
        String key = server.records("statement").get(0).get("_id").getAsString();
        for (int i = 0; i < 35; i++) {
            post(Constant.SUB_URL_MEDICATION_REPORTS, new JSONObject("{\"entry\":{\"statementkey\":\"" + key
                    + "\",\"date\":\"" + LocalDate.of(2026, 10, 1).plusDays(i) + " 08:00:00\"}}"));
        }
        open();
        RecyclerView[] lists = {list(bloodPressure()), list(medicine())};
        idleUntil(() -> lists[0].getAdapter().getItemCount() == 30 && lists[1].getAdapter().getItemCount() == 30);
        for (RecyclerView list : lists) {
            list.scrollToPosition(29);
            layout();
            // Scrolling up 5 pixels and back down reaches the end of the list again while the
            // second page is still on its way, which is a second chance to request it.
            list.scrollBy(0, -5);
            list.scrollBy(0, 5);
        }
        idleUntil(() -> lists[0].getAdapter().getItemCount() >= 35 && lists[1].getAdapter().getItemCount() >= 35);
        // Waits past the first arrival, so a duplicate reply would have time to land before the
        // exact counts are checked.
        settle();

        assertEquals(35, lists[0].getAdapter().getItemCount());
        assertEquals(35, lists[1].getAdapter().getItemCount());
    }

    @Test
    public void repliesThatArriveAfterTheScreenIsGoneAreIgnored() throws Exception {
        postBloodPressures(2);
        // Two rounds, the first against the server and the second against an unreachable host, so
        // replies come once as data and once as errors.
        for (String host : new String[]{server.baseUrl(), "http://127.0.0.1:1/em"}) {
            open();
            idleUntil(() -> bloodPressure().getRecyclerViewAdapter().getItemCount() > 0);
            BloodPressureAdapter.ViewHolder row = (BloodPressureAdapter.ViewHolder) firstRow(list(bloodPressure()));
            settle();

            // A delete confirmed, lists and charts asked for again, and the screen gone before
            // any reply: first with the server there, then with it unreachable.
            Constant.SERVER_HOST_URL = host;
            row.getDeleteButton().performClick();
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The teardown is queued on the main looper rather than run inline, so the confirm
            // click's work is already under way. The resume inside the teardown asks for data once
            // more before the destroy.
            new Handler(Looper.getMainLooper()).post(() -> controller.pause().resume().pause().stop().destroy());
            settle();
        }
        // Only the first round's delete reached the server, so 1 of the 2 readings remains.
        assertEquals(1, server.records("bloodpressure").size());
    }

    @Test
    public void pagesDestroyedBeforeTheirFirstResumeCloseQuietly() {
        // create() alone leaves the activity never started or resumed, so neither page reaches its
        // first resume; the test passes as long as destroy throws nothing.
        ActivityController<BaseActivity> created = Robolectric.buildActivity(BaseActivity.class).create();
        created.get().getSupportFragmentManager().beginTransaction().add(new BloodPressureReportFragment(), "bp")
                .add(new MedicineReportFragment(), "medicine").commitNow();
        created.destroy();
    }

    @Test
    public void medicationReportsListWithTheirChart() throws Exception {
        post(Constant.SUB_URL_MEDICATION_STATEMENTS, new JSONObject("{\"entry\":{\"medication\":\"타이레놀\",\"quantity\":2}}"));
        String key = server.records("statement").get(0).get("_id").getAsString();
        // Two reports fall on the first day and one on the second, all for the one statement with
        // quantity 2.
        for (String date : new String[]{"2026-12-01 08:00:00", "2026-12-01 20:00:00", "2026-12-02 08:00:00"}) {
            post(Constant.SUB_URL_MEDICATION_REPORTS, new JSONObject("{\"entry\":{\"statementkey\":\"" + key + "\",\"date\":\"" + date + "\"}}"));
        }
        open();
        ((TabLayout) fragment.getRootView().findViewById(R.id.report_tab_layout)).getTabAt(1).select();
        MedicineAdapter adapter = medicine().getRecyclerViewAdapter();
        idleUntil(() -> adapter.getItemCount() == 3 && adapter.medicineGraph != null);

        MedicineAdapter.MedicineViewHolder first = (MedicineAdapter.MedicineViewHolder) firstRow(list(medicine()));
        assertEquals("타이레놀", first.getDetailText().getText().toString());
        // Row 0 is the newest report, from the second day.
        assertEquals("2026년 12월 2일", first.getLeftDate().getText().toString());
        assertEquals("복약", first.getItemNameText().getText().toString());
        LineChart chart = first.getChart();
        idleUntil(() -> chart.getData() != null && chart.getData().getEntryCount() == 2);
        // The y values are 2 and 1, the number of reports on each day rather than the quantity 2;
        // x value 1 is the second day.
        assertEquals(2f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
        assertEquals(1f, chart.getData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0f);
        assertEquals("12/02", chart.getXAxis().getValueFormatter().getFormattedValue(1));
    }

    @Test
    public void emptyReportsShowTheNoDataLayout() throws Exception {
        open();
        // Both pages load on open without a tab being selected, so the test waits on both no-data
        // layouts together.
        idleUntil(() -> medicine().requireView().findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE
                && bloodPressure().requireView().findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, bloodPressure().requireView().findViewById(R.id.layout_no_data).getVisibility());
        assertEquals(View.VISIBLE, medicine().requireView().findViewById(R.id.layout_no_data).getVisibility());
        assertEquals(0, bloodPressure().getRecyclerViewAdapter().getItemCount());
    }

    @Test
    public void aNetworkErrorShowsTheSessionDialogThatLeadsToLogIn() throws Exception {
        // An unreachable host makes the first request fail with a network error.
        Constant.SERVER_HOST_URL = "http://127.0.0.1:1/em";
        open();
        // The expected dialog is the platform AlertDialog, unlike the support-library confirm
        // dialog in the delete tests.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(controller.get().getString(R.string.network_session_time_over),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity reports the intent that the positive button started.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBloodPressureWithoutAReadableDateHasNoMorningOrEveningLabel() {
        // Neither a missing date nor a date in the offset form with a T separator yields a label
        // from getWhenTime.
        assertEquals("", new GetBloodPressureResponse.BloodPressure().getWhenTime());
        GetBloodPressureResponse.BloodPressure colon = new GetBloodPressureResponse.BloodPressure(null, null,
                "2024-03-05T08:30:00+09:00", null, null, null, null);
        assertEquals("", colon.getWhenTime());

        // Its row is bound with no date, as a row without one is.
        BloodPressureAdapter adapter = new BloodPressureAdapter();
        // Two rows make position 1 exist, and binding it must leave the left date empty.
        adapter.addBloodPressures(java.util.List.of(colon, colon));
        BloodPressureAdapter.ViewHolder row = adapter.onCreateViewHolder(
                new android.widget.FrameLayout(org.robolectric.RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals("", row.getDateLeftText().getText().toString());
    }
}
