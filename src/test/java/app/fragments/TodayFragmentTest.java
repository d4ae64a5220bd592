/*
 * Opens TodayFragment in a BaseActivity after loginAs has signed a patient in, then reads the grid
 * of to-do tiles and the appointment list filled from the server. open waits until the grid has
 * tiles. tile gets one position's view straight from the grid's adapter so its label and selected
 * state can be checked. Login, a pause-resume refresh, tile clicks and an expired session each
 * drive the fragment through its requests, with idleUntil waiting for the replies.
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
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import app.net.JsonPostRequest;
import app.ui.BaseActivity;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.aftercare.stomachcancer.activities.DrugConfirmActivity;
import kr.lorrolin.aftercare.stomachcancer.activities.ExerciseActivity;
import kr.lorrolin.aftercare.stomachcancer.activities.LoginActivity;
import kr.lorrolin.aftercare.stomachcancer.activities.MealActivity;
import kr.lorrolin.aftercare.stomachcancer.activities.RecordEffectActivity;
import kr.lorrolin.aftercare.stomachcancer.activities.RecordPainActivity;
import kr.lorrolin.aftercare.stomachcancer.activities.pressure.BloodPressureInputActivity;
import kr.lorrolin.aftercare.stomachcancer.globals.UserInfo;
import kr.lorrolin.efilcarem.doctoranswer.R;
import standin.ApiServer;

/**
 * The Today tab against the API stand-in: tiles and appointments, the tile's screen, session over.
 */
@RunWith(RobolectricTestRunner.class)
public class TodayFragmentTest {

    private ActivityController<BaseActivity> controller;
    private TodayFragment fragment;
    private GridView grid;

    @Before
    public void setUp() {
        UserInfo.todoList = null;
        UserInfo.schedule = null;
    }

    private void open() throws InterruptedException {
        controller = Robolectric.buildActivity(BaseActivity.class).setup();
        fragment = new TodayFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        grid = fragment.getRootView().findViewById(R.id.gridViewTodayTodo);
        // Waiting for a non-empty grid gives the asynchronous load time to finish before any test
        // reads it.
        idleUntil(() -> grid.getAdapter().getCount() > 0);
    }

    private View tile(int position) {
        // A null convert view asks the adapter for a new tile on each call.
        return grid.getAdapter().getView(position, null, new FrameLayout(controller.get()));
    }

    @Test
    public void showsTilesWithDoneStateAndAppointments() throws Exception {
        loginAs("patient01", "1234");
        AtomicBoolean posted = new AtomicBoolean();
        // A blood pressure posted before opening is what marks that tile as done.
        JSONObject pressure = new JSONObject("{\"systolic\":{\"value\":120,\"unit\":\"mmHg\"},\"date\":\"2026-01-01 08:00:00\"}");
        ValleyMgr.getInstant().add(new JsonPostRequest(Request.Method.POST, Constant.SERVER_HOST_URL + Constant.SUB_URL_BLOODPRESSURE,
                pressure, response -> posted.set(true), error -> posted.set(true)));
        idleUntil(posted::get);

        open();

        assertEquals(7, grid.getAdapter().getCount());
        assertEquals("스마트밴드", ((TextView) tile(6).findViewById(R.id.txtType)).getText().toString());
        TextView meal = tile(0).findViewById(R.id.txtType);
        assertEquals("식사", meal.getText().toString());
        assertFalse(meal.isSelected());
        TextView pressureTile = tile(2).findViewById(R.id.txtType);
        assertEquals("혈압", pressureTile.getText().toString());
        // Tile 2, blood pressure, shows as selected because a reading was posted, while the meal
        // tile, with no record, stays unselected.
        assertTrue(pressureTile.isSelected());
        assertTrue(((TextView) fragment.getRootView().findViewById(R.id.txtJisu)).getText().toString().endsWith("일차"));

        RecyclerView appointments = fragment.getRootView().findViewById(R.id.gridViewTodayMedicine);
        RecyclerView.Adapter adapter = appointments.getAdapter();
        assertEquals(2, adapter.getItemCount());
        // The list is never laid out in this test, so position 1 is bound by hand to read the
        // second appointment's department.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(appointments, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals("종양내과", ((TextView) holder.itemView.findViewById(R.id.tv_department)).getText().toString());
        assertEquals(View.GONE, fragment.getRootView().findViewById(R.id.layout_no_data_medicine).getVisibility());
    }

    @Test
    public void withoutAppointmentsShowsTheNoDataView() throws Exception {
        // patient02 is the account that has no appointments.
        loginAs("patient02", "5678");
        open();

        assertEquals(0, ((RecyclerView) fragment.getRootView().findViewById(R.id.gridViewTodayMedicine)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, fragment.getRootView().findViewById(R.id.layout_no_data_medicine).getVisibility());
    }

    @Test
    public void aRefreshWithoutAppointmentsEmptiesTheirList() throws Exception {
        loginAs("patient01", "1234");
        open();
        RecyclerView.Adapter adapter = ((RecyclerView) fragment.getRootView().findViewById(R.id.gridViewTodayMedicine)).getAdapter();
        idleUntil(() -> adapter.getItemCount() == 2);
        AtomicBoolean notified = new AtomicBoolean();
        // The observer is registered after the first load, so it catches the refresh's
        // notification; onChanged means a full change rather than item-range events.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notified.set(true);
            }
        });

        // Signing in as patient02 switches the session, and the resume that follows reloads with
        // no appointments.
        loginAs("patient02", "5678");
        controller.pause().resume();
        idleUntil(() -> adapter.getItemCount() == 0);

        assertTrue(notified.get());
        assertEquals(View.VISIBLE, fragment.getRootView().findViewById(R.id.layout_no_data_medicine).getVisibility());
    }

    @Test
    public void tileOpensItsScreenWithTheScheduleSet() throws Exception {
        loginAs("patient01", "1234");
        open();

        // Tiles 0 to 5 in grid order, paired with the screen each opens; the seventh tile is left
        // out.
        Class<?>[] screens = {MealActivity.class, RecordPainActivity.class, BloodPressureInputActivity.class,
                DrugConfirmActivity.class, ExerciseActivity.class, RecordEffectActivity.class};
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(tile(i), i, i);
            // Each click stores a schedule whose s_no is the tile position plus one; for example,
            // tile 2 gives 3 and opens the blood-pressure input screen.
            assertEquals(i + 1, UserInfo.schedule.getS_no());
            assertEquals(screens[i].getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void sessionOverLeadsToLogIn() throws Exception {
        ApiServer server = loginAs("patient01", "1234");
        open();
        // Expiring sessions on the server makes the requests from the next resume fail as signed
        // out.
        server.expireSessions();

        controller.pause().resume();
        // getLatestAlertDialog tracks the platform AlertDialog, the type the session dialog uses.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(controller.get().getString(R.string.network_session_time_over), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
        assertEquals(LoginActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
