/*
 * Fills in the change-password form and submits it to ApiServer after logging in through
 * RecordTestSupport.loginAs. A correct current password must close the screen, show the done toast
 * and replace the password stored for log-in. A wrong one must leave the screen open behind an
 * alert that carries the server's code.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import static kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport.idleUntil;
import static kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kr.lorrolin.efilcarem.doctoranswer.R;

/**
 * Changing the password from the side menu's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens a fresh ChangePasswordActivity, types both passwords and taps submit. The reply still
     * has to be waited for with idleUntil.
     */
    private ChangePasswordActivity submit(String current, String next) {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_current_pw)).setText(current);
        ((EditText) activity.findViewById(R.id.et_new_pw)).setText(next);
        activity.findViewById(R.id.btn_submit).performClick();
        return activity;
    }

    @Test
    public void postsTheChangeAndKeepsTheNewPasswordForLogIn() throws Exception {
        loginAs("patient01", "1234");
        // A stored password is put in place first so the test can see it replaced by the new one.
        LoginActivity.saveLoginPassword(app, "1234");
        ChangePasswordActivity activity = submit("1234", "4321");
        idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.change_password_done), ShadowToast.getTextOfLatestToast());
        assertEquals("4321", LoginActivity.getLoginPassword(app));
    }

    @Test
    public void wrongCurrentPasswordShowsTheServersCode() throws Exception {
        loginAs("patient01", "1234");
        ChangePasswordActivity activity = submit("0000", "4321");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The alert text is the failure string, a line break, then the server's code in brackets:
        // 920 for the wrong current password here.
        assertTrue(message, message.startsWith(app.getString(R.string.change_password_fail) + "\n(920)"));
        assertFalse(activity.isFinishing());
    }
}
