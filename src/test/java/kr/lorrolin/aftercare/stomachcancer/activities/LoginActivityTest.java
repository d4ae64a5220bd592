/*
 * Drives LoginActivity against the ApiServer started in setUp, covering the permission explanation
 * and request, the version check, automatic and typed log-in, and where each path leads. open
 * grants every permission and waits until either the sign-in button is enabled or an AppCompat
 * alert appears, which is how the version check's answer shows. type fills both fields and clicks
 * sign-in. next waits for the screen to finish and for its delayed start, then skips intents for
 * other packages. autoLogin and next are static and package-visible, so other tests in this
 * package can log in the same way.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import static kr.lorrolin.aftercare.stomachcancer.activities.RecordTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

import app.db.ActivityDatabase;
import kr.lorrolin.aftercare.ApiStandIn;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.aftercare.stomachcancer.globals.UserInfo;
import kr.lorrolin.efilcarem.doctoranswer.R;
import standin.ApiServer;

/**
 * The app's start (LoginActivity) against the API stand-in: permissions, version check, automatic
 * and typed log-in, and where each ends. `mvn test -Dtest=LoginActivityTest#startAsksPermissionsChecksVersionAndLogsInAutomatically`
 * is the app's start command (README).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The five permissions the screen requests; assertArrayEquals compares them in this order with
     * what the screen asked for.
     */
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // A server is started before each test and kept so tests can publish an app version or
        // read posted records.
        server = ApiStandIn.start();
        ValleyMgr.closeInstant();
    }

    /** Starts the log-in screen with every permission granted, once the version check is answered. */
    private void open() throws InterruptedException {
        // Granting first keeps the screen from opening the permission explanation, so it goes
        // straight on to the version check.
        shadowOf(app).grantPermissions(PERMISSIONS);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The button is enabled once the version check passes; a newer version instead shows the
        // update dialog and leaves the button disabled.
        idleUntil(() -> activity.signinButton.isEnabled() || ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
    }

    private void type(String id, String password) {
        ((EditText) activity.findViewById(R.id.etId)).setText(id);
        ((EditText) activity.findViewById(R.id.etPw)).setText(password);
        activity.findViewById(R.id.btnSignin).performClick();
    }

    /** Idles until the log-in screen has started its next screen (after its half-second pause). */
    static Intent next(Activity from) throws InterruptedException {
        ShadowActivity shadow = shadowOf(from);
        idleUntil(from::isFinishing);
        // Idling 600 ms of main-looper time covers the half-second pause before the next screen
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent intent = shadow.getNextStartedActivity();
        // Skips intents whose component is in another package and returns the first one for this
        // package, one with no component, or null when none are left.
        while (intent != null && intent.getComponent() != null
                && !intent.getComponent().getPackageName().equals(from.getPackageName())) {
            intent = shadow.getNextStartedActivity();
        }
        return intent;
    }

    /** Logs in through LoginActivity's automatic log-in with the saved id and password. */
    static Intent autoLogin(String id, String password) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Saving the id, the password and the auto-login flag before the build makes the screen
        // log in by itself once permissions are granted.
        LoginActivity.saveLoginId(app, id);
        LoginActivity.saveLoginPassword(app, password);
        LoginActivity.setAutoLoginSetting(app, true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // UserInfo.patient is set when the log-in answer arrives, so it marks a finished log-in.
        idleUntil(() -> UserInfo.patient != null);
        return next(login);
    }

    private String alertMessage() throws InterruptedException {
        // Waits for any alert, since error alerts appear only after the network reply.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void startAsksPermissionsChecksVersionAndLogsInAutomatically() throws Exception {
        LoginActivity.saveLoginId(app, "patient01");
        LoginActivity.saveLoginPassword(app, "1234");
        LoginActivity.setAutoLoginSetting(app, true);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Without granted permissions the screen first starts PermissionInfoActivity for a result,
        // with request code 10000.
        ShadowActivity.IntentForResult info = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PermissionInfoActivity.class.getName(), info.intent.getComponent().getClassName());
        assertEquals(10000, info.requestCode);
        PermissionInfoActivity explain = Robolectric.buildActivity(PermissionInfoActivity.class, info.intent).setup().get();
        // Confirming sets RESULT_OK, which is handed back to the log-in screen as the result of
        // that request.
        explain.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(explain).getResultCode());
        shadowOf(activity).receiveResult(info.intent, Activity.RESULT_OK, null);
        // On RESULT_OK the screen requests all five permissions with code 9999.
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(9999, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(PERMISSIONS);
        // Permissions are granted in the shadow application, and then the result is delivered with
        // five zeros, each equal to PERMISSION_GRANTED, so the start continues.
        activity.onRequestPermissionsResult(9999, PERMISSIONS, new int[]{0, 0, 0, 0, 0});
        idleUntil(() -> UserInfo.patient != null);
        // Auto-login fills the id field with the saved id.
        assertEquals("patient01", ((EditText) activity.findViewById(R.id.etId)).getText().toString());

        Intent main = next(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The main screen built from the returned intent shows three tabs.
        assertEquals(3, mainActivity.tabLayout.getTabCount());
    }

    @Test
    public void anInterruptedPermissionRequestStillLogsIn() throws Exception {
        LoginActivity.saveLoginId(app, "patient01");
        LoginActivity.saveLoginPassword(app, "1234");
        LoginActivity.setAutoLoginSetting(app, true);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty permissions result, as after an interrupted request, still lets auto-login go
        // ahead.
        activity.onRequestPermissionsResult(9999, new String[0], new int[0]);
        idleUntil(() -> UserInfo.patient != null);
        assertEquals("홍길동", UserInfo.patient.getUserName());
    }

    @Test
    public void newerVersionOffersOnlyTheUpdateAndHandsTheFileToTheInstaller() throws Exception {
        // Bytes published as the app file; the test only compares them with the downloaded file.
        byte[] apk = {80, 75, 3, 4, 1, 2, 3};
        // Publishing version 7 makes the server report a version newer than the running app.
        server.publishApp(7, apk);
        // Auto-login is on, yet the update dialog takes its place, so no patient is ever set.
        LoginActivity.setAutoLoginSetting(app, true);
        open();

        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof androidx.appcompat.app.AlertDialog);
        assertFalse(activity.signinButton.isEnabled());
        ((androidx.appcompat.app.AlertDialog) update).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The update dialog's positive button downloads the file and finishes the screen.
        idleUntil(activity::isFinishing);

        // The install intent is a VIEW of the package-archive type that points at a file holding
        // exactly the published bytes.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertNull(UserInfo.patient);
    }

    @Test
    public void logInSavesThePatientAndSessionUploadsWorkoutsAndOpensMain() throws Exception {
        open();
        // A workout row stored before log-in is uploaded once the session opens and is then
        // deleted from the local database.
        ActivityDatabase.getInstance().saveExercise("1700000000000", "1700000600000", "1200", "950", "48");
        type("patient01", "1234");
        idleUntil(() -> UserInfo.patient != null && !server.records("workout").isEmpty());

        assertEquals("홍길동", UserInfo.patient.getUserName());
        assertEquals("patient01", UserInfo.userId);
        // The user number and height come from the server's log-in answer and are saved for later
        // use.
        assertEquals("10001", LoginActivity.getUserNumber(app));
        assertEquals(170, UserInfo.getHeight(app));
        assertTrue(LoginActivity.isAutoLoginSetting(app));
        // A typed log-in saves the password and turns auto-login on.
        assertEquals("1234", LoginActivity.getLoginPassword(app));
        // The session cookie is copied into the WebView CookieManager for the server host.
        assertTrue(android.webkit.CookieManager.getInstance().getCookie(Constant.SERVER_HOST_URL).contains("JSESSIONID"));
        assertEquals(1, server.records("workout").size());
        assertEquals("1200", server.records("workout").get(0).getAsJsonObject("steps").get("value").getAsString());
        idleUntil(() -> ActivityDatabase.getInstance().getExercises().isEmpty());
        assertTrue(ActivityDatabase.getInstance().getExercises().isEmpty());

        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void termsNotAgreedOpensTerms() throws Exception {
        open();
        // This account has not agreed to the terms, so log-in leads to TermsActivity.
        type("patient02", "5678");
        idleUntil(() -> UserInfo.patient != null);
        assertEquals(TermsActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void emptyIdAndShortPasswordAreRefusedBeforeSending() throws Exception {
        open();
        // An empty id is refused with its toast before any request is made.
        type("", "1234");
        assertEquals(app.getString(R.string.warning_id_empty), ShadowToast.getTextOfLatestToast());
        // A three-character password is refused too, and focus moves to the password field.
        type("patient01", "123");
        assertEquals(app.getString(R.string.warning_pw_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.etPw).hasFocus());
        assertTrue(activity.signinButton.isEnabled());

        // The id clear button empties only the id and hides itself; the password's clear button
        // stays visible because that field still holds text.
        activity.findViewById(R.id.btn_delete_id).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.etId)).getText().toString());
        assertEquals("123", ((EditText) activity.findViewById(R.id.etPw)).getText().toString());
        assertEquals(android.view.View.INVISIBLE, activity.findViewById(R.id.btn_delete_id).getVisibility());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.btn_delete_password).getVisibility());
        assertNull(UserInfo.patient);
    }

    @Test
    public void wrongPasswordAndNoServerShowAlerts() throws Exception {
        open();
        // A wrong password shows the log-in error alert and sets no patient.
        type("patient01", "9999");
        assertEquals(app.getString(R.string.warning_login_error), alertMessage());
        assertNull(UserInfo.patient);

        int port;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so requests to it fail to connect.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Pointing the host URL at that port makes the next log-in fail with the network alert;
        // reset clears the earlier alert so alertMessage waits for the new one.
        Constant.SERVER_HOST_URL = "http://127.0.0.1:" + port + "/em";
        ShadowAlertDialog.reset();
        type("patient01", "1234");
        assertEquals(app.getString(R.string.network_access_fail), alertMessage());
        // After the failed request the sign-in button is enabled again.
        assertTrue(activity.signinButton.isEnabled());
        assertNull(UserInfo.patient);
    }
}
