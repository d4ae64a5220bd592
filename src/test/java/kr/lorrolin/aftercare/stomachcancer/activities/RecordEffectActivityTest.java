/*
 * Tests for RecordEffectActivity's 18-cell grid after a log-in through RecordTestSupport.loginAs.
 * Tapping a cell opens an AlertDialog with an option list. Picking an option closes the dialog and
 * sends one sideeffect record to the ApiServer. The test waits until the record exists and the
 * cell's icon shows as selected, then checks the posted code and value and that other cells stay
 * unselected.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import static kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport.idleUntil;
import static kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kr.lorrolin.efilcarem.doctoranswer.R;
import standin.ApiServer;

/**
 * The side-effect grid against the API stand-in: a tapped icon offers its option list, and the
 * choice is posted and marks the icon.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordEffectActivityTest {

    @Test
    public void postsTheChosenOptionAndMarksTheIcon() throws Exception {
        ApiServer server = loginAs("patient01", "1234");
        RecordEffectActivity activity = Robolectric.buildActivity(RecordEffectActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridViewTodayTodo);
        // The grid's adapter holds 18 entries.
        assertEquals(18, grid.getAdapter().getCount());

        // position 1 (vomiting) takes the per-day count options
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = dialog.getListView();
        // This cell's list has four options, and the option at index 2 is the one checked by its
        // text.
        assertEquals(4, options.getAdapter().getCount());
        assertEquals("하루 3~5회", options.getAdapter().getItem(2));

        // The posted value below is 2, the same as the chosen index, so the value sent is the
        // option's position in the list.
        options.performItemClick(options.getAdapter().getView(2, null, options), 2, 2);
        assertFalse(dialog.isShowing());
        // Both the post and the icon's new state come after Volley's reply is handled, so the wait
        // covers both conditions.
        idleUntil(() -> !server.records("sideeffect").isEmpty()
                && grid.getAdapter().getView(1, null, grid).findViewById(R.id.imgIcon).isSelected());

        JsonObject effect = server.records("sideeffect").get(0).getAsJsonObject("sideEffect");
        assertEquals("vomiting", effect.get("code").getAsString());
        assertEquals(2, effect.get("value").getAsInt());
        // getView binds a fresh row each time, so the selected state comes from the adapter's data
        // and not from a view kept from an earlier call.
        assertTrue(grid.getAdapter().getView(1, null, grid).findViewById(R.id.imgIcon).isSelected());
        assertFalse(grid.getAdapter().getView(0, null, grid).findViewById(R.id.imgIcon).isSelected());
    }
}
