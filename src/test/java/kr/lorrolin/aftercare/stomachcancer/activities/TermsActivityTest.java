/*
 * Drives the terms screen for patient02 against the ApiServer that RecordTestSupport.loginAs
 * returns. open() builds the activity and idles until the terms text has arrived from the server.
 * One test checks the text and the title, checks that back does not close the screen, and checks
 * that agreeing finishes it and starts MainActivity. The other expires the server's sessions
 * first, then follows the session-over alert to LoginActivity.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import static kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport.idleUntil;
import static kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.lorrolin.efilcarem.doctoranswer.R;
import standin.ApiServer;

/**
 * The terms screen for patient02, who has not agreed yet.
 */
@RunWith(RobolectricTestRunner.class)
public class TermsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private TermsActivity open() throws InterruptedException {
        TermsActivity activity = Robolectric.buildActivity(TermsActivity.class).setup().get();
        TextView content = activity.findViewById(R.id.tv_content);
        // The text is loaded asynchronously, so an assert made right after setup would see an
        // empty view; idleUntil keeps polling until some text is present.
        idleUntil(() -> content.getText().length() > 0);
        return activity;
    }

    @Test
    public void showsTheServersTermsAndAgreeingOpensMain() throws Exception {
        loginAs("patient02", "5678");
        TermsActivity activity = open();
        assertTrue(((TextView) activity.findViewById(R.id.tv_content)).getText().toString().contains("개인정보 수집 및 이용 동의"));
        assertEquals(app.getString(R.string.terms_01), ((TextView) activity.findViewById(R.id.topTxtTitle)).getText().toString());
        activity.onBackPressed();
        // Back is ignored here: the screen is still not finishing after onBackPressed.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btn_submit).performClick();
        // Agreeing sends a request, and the screen finishes only once the answer has been handled.
        idleUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreeingAfterTheSessionEndedLeadsBackToLogIn() throws Exception {
        ApiServer server = loginAs("patient02", "5678");
        TermsActivity activity = open();
        // The sessions expire after the terms have loaded, so only the agree request meets the
        // ended session.
        server.expireSessions();
        activity.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.network_session_time_over), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the button's handling so that the log-in screen is started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
