/*
 * Checks the walking-amount screen when no band is present. setUp nulls the UrbanBleManager
 * singleton, and the test saves 450 steps through WakingSyncService.saveLastWakingStep before
 * opening the screen. It checks the step and goal texts, checks that no dialog appeared, and
 * checks that the graph button opens WebviewLandActivity with the step-graph URL.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import app.sync.WakingSyncService;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.efilcarem.doctoranswer.R;
import urban.ble.UrbanBleManager;

@RunWith(RobolectricTestRunner.class)
public class WalkingAmountActivityTest {

    @Before
    public void setUp() throws Exception {
        // Clears the singleton so that no manager from another test is found when the screen
        // starts.
        Field instance = UrbanBleManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void showsTheLastStepsAgainstTheGoalWithoutSyncingAnAbsentBand() {
        Application app = RuntimeEnvironment.getApplication();
        WakingSyncService.saveLastWakingStep(app, 450);
        WalkingAmountActivity activity = Robolectric.buildActivity(WalkingAmountActivity.class).setup().get();

        assertEquals("450", ((TextView) activity.findViewById(R.id.txtStep)).getText().toString());
        // This test sets no goal, so 1000 is the value the screen shows without one.
        assertEquals("1000", ((TextView) activity.findViewById(R.id.txtGoal)).getText().toString());
        // No dialog of any kind was shown during setup.
        assertNull(ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.btnGraph).performClick();
        Intent graph = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewLandActivity.class.getName(), graph.getComponent().getClassName());
        // The URL is the host followed by the step-graph path, passed in the key_webview_url
        // extra.
        assertEquals(Constant.SERVER_HOST_URL + Constant.SUB_WEBURL_GRAPH_STEP, graph.getStringExtra("key_webview_url"));
    }
}
