/*
 * Runs the sign-in screen: on start it makes sure the runtime permissions were asked for, then
 * asks the server for the latest app version and either offers a download of a newer package or
 * moves on to login. Login comes from stored credentials when auto-login is on, or from the typed
 * id and password, and is posted as form fields. On a success code the patient profile and
 * settings are stored, push and sync services are started, pending walking records are uploaded,
 * and the screen hands off to the main or terms screen. Static helpers read and write the shared
 * login preferences file.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import json.JsonMapper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.net.ApiRequest;
import app.net.JsonPostRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.etc.InputStreamVolleyRequest;
import kr.lorrolin.aftercare.common.network.request.Walkout;
import kr.lorrolin.aftercare.common.network.response.AppVer;
import kr.lorrolin.aftercare.common.network.response.LoginResult;
import kr.lorrolin.aftercare.common.network.response.ResponseResult;
import kr.lorrolin.aftercare.stomachcancer.EfilcareMapplication;
import kr.lorrolin.aftercare.stomachcancer.globals.UserInfo;
import kr.lorrolin.aftercare.stomachcancer.services.MqttPushService;
import kr.lorrolin.efilcarem.doctoranswer.R;

import util.AppLog;
import util.PrefHelper;

import app.ui.BaseActivity;

import app.db.ActivityDatabase;

import logging.Logger;

import app.model.ExerciseRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Control passes along one chain: checkPermissions, then requestAppVersion, then checkAppVersion
 * or tryAutoLogin, then attemptLogin and requestLogin. Every failure along the way falls back to
 * tryAutoLogin or to re-enabling the inputs.
 */
public class LoginActivity extends BaseActivity {
    public static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Static, so every instance and the static preference helpers below share one helper for
     * string values in the login preferences file.
     */
    private static PrefHelper prefHelper = new PrefHelper();

    private EditText idInput;
    private EditText passwordInput;
    private Button deleteIdButton;
    private Button deletePasswordButton;
    Button signinButton;

    /**
     * Requested as a group; checkPermissions treats a single missing grant as enough to show the
     * explanation screen.
     */
    String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    /**
     * Below API 23 permissions are granted at install time, so the version request starts at once.
     * On newer systems the explanation screen is shown first, and the chain continues from
     * onActivityResult and onRequestPermissionsResult.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean result = true;
            // 권한 없을 경우
            for (int i = 0; i < permissions.length; i++) {
                // Stops at the first missing grant. For example, if only the camera is denied, the
                // loop ends on the last entry with result false.
                if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    break;
                }
            }
            if (!result) {
                Intent intent = new Intent(this, PermissionInfoActivity.class);
                // Request code 10000 ties the return from the explanation screen to
                // onActivityResult. The screen's result code is ignored there.
                startActivityForResult(intent, 10000);
            } else {
                requestAppVersion();
            }
        } else {
            requestAppVersion();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10000) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Code 9999 routes the system's answer to onRequestPermissionsResult, which is the
                // only place this path goes on to the version check.
                requestPermissions(permissions, 9999);
            }
        }
    }

    /**
     * Non-null only after downloadAndInstallApp has started. Each download callback dismisses it
     * before doing anything else visible.
     */
    ProgressDialog downloadDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cleared on entry; a successful login sets it again.
        EfilcareMapplication.lastMessage = "";

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Status bar colour 0 is fully transparent. Together with the full-screen layout flags
        // above, this lets the login layout draw behind the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(0);
        }

        setContentView(kr.lorrolin.efilcarem.doctoranswer.R.layout.activity_login);

        // 권한 요청 및 버전 확인
        checkPermissions();

        // The version request started just above reports back later through callbacks that end in
        // tryAutoLogin, which reads these fields. They are assigned before onCreate returns.
        idInput = (EditText) findViewById(kr.lorrolin.efilcarem.doctoranswer.R.id.etId);

        passwordInput = (EditText) findViewById(kr.lorrolin.efilcarem.doctoranswer.R.id.etPw);
        passwordInput
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int id,
                                                  KeyEvent keyEvent) {
                        // Handles both the layout's login action id and IME_NULL, which is what an
                        // enter key on a hardware keyboard sends, so either one submits the form.
                        if (id == kr.lorrolin.efilcarem.doctoranswer.R.id.login
                                || id == EditorInfo.IME_NULL) {
                            attemptLogin();
                            return true;
                        }
                        return false;
                    }
                });
        // Each clear button empties its field, restores the grey background and hides itself.
        deleteIdButton = (Button) findViewById(R.id.btn_delete_id);
        deletePasswordButton = (Button) findViewById(R.id.btn_delete_password);

        deleteIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idInput.setText("");
                idInput.setBackgroundResource(R.drawable.rectangle_grey_f6f6f6_radius_2dp);
                deleteIdButton.setVisibility(View.INVISIBLE);
            }
        });
        deletePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
                passwordInput.setBackgroundResource(R.drawable.rectangle_grey_f6f6f6_radius_2dp);
                deletePasswordButton.setVisibility(View.INVISIBLE);
            }
        });
        // Both the button and the keyboard action go through attemptLogin, so they apply the same
        // validation.
        signinButton = (Button) findViewById(R.id.btnSignin);
        signinButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        // 설정 값 clear
        UserInfo.patient = null;
        // Clears any profile, to-do list and schedule left from an earlier session, so nothing
        // stale is read before the next login fills them again.
        UserInfo.todoList = null;
        UserInfo.schedule = null;

        // activity database 초기화
        ActivityDatabase database = ActivityDatabase.getOrCreate(getApplicationContext());
        // Prepares the local exercise store that uploadWalkouts reads after a successful login.
        database.initDatabase();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 9999) {
            // An interrupted request delivers no results, which counts as denied.
            int result = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
            // Only the first entry is read, which is coarse location when the whole array was
            // requested. Whatever it is, the version check still runs.
            AppLog.debug(TAG, "coarse location permission granted : " + result);
            switch (result) {
                case PackageManager.PERMISSION_GRANTED:
                    break;
                case PackageManager.PERMISSION_DENIED:
                    break;
            }
            requestAppVersion();
        }
    }

    private void showNetworkErrorDialog() {
        // The dialog is skipped for a destroyed activity, since a late network callback can arrive
        // after the screen is gone. Confirming retries through tryAutoLogin and not through the
        // version check.
        if (!isDestroyed()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    this);
            alertDialogBuilder.setMessage(
                    kr.lorrolin.efilcarem.doctoranswer.R.string.network_access_fail).setCancelable(
                    false).setPositiveButton(
                    kr.lorrolin.efilcarem.doctoranswer.R.string.text_Confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tryAutoLogin();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Both checks run before deciding, so both toasts can appear. Focus goes to the id field when
     * it is empty, because that check runs last.
     */
    private void attemptLogin() {
        String id = idInput.getText().toString();
        String password = passwordInput.getText().toString();

        View focusView = null;
        boolean cancel = false;

        // An empty password passes this check and is sent as is. A non-empty one shorter than four
        // characters, for example "abc", is refused.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            AppLog.showToast(this,
                    kr.lorrolin.efilcarem.doctoranswer.R.string.warning_pw_empty);
            focusView = passwordInput;
            cancel = true;
        }

        if (TextUtils.isEmpty(id)) {
            focusView = idInput;
            AppLog.showToast(this,
                    kr.lorrolin.efilcarem.doctoranswer.R.string.warning_id_empty);
            cancel = true;
        }

        // focusView is set whenever cancel is true, so requestFocus never runs on null.
        if (cancel) {
            focusView.requestFocus();
        } else {
            requestLogin();
        }
    }

    /**
     * Fetches the package bytes, writes them to the app's external files directory and hands the
     * file to the system installer. The progress dialog is shown before the request is queued, so
     * the callbacks always find it set.
     */
    private void downloadAndInstallApp(String url) {

        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, url,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        // A null body leads to no file, no installer and no dismissal.
                        if (response != null) {
                            try {
                                // Each download overwrites the same fixed file name, so only the
                                // latest package is kept.
                                String path = getExternalFilesDir(null).getPath();
                                String filePath = path + "/stomach.apk";

                                File folder = new File(path);
                                if (!folder.exists()) {
                                    folder.mkdirs();
                                }

                                // The stream is closed before the installer is started, so the
                                // file is complete when the installer reads it.
                                try (FileOutputStream outputStream = new FileOutputStream(new File(filePath))) {
                                    outputStream.write(response);
                                }

                                if (downloadDialog != null) {
                                    downloadDialog.dismiss();
                                }

                                // NEW_TASK lets the installer run apart from this screen, which
                                // finishes right after. The update then takes over from the login
                                // flow.
                                Intent promptInstall = new Intent(Intent.ACTION_VIEW)
                                        .setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
                                promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(promptInstall);

                                finish();
                            } catch (Exception e) {
                                if (downloadDialog != null) {
                                    downloadDialog.dismiss();
                                }
                                e.printStackTrace();
                                showNetworkErrorDialog();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                }

                error.printStackTrace();
                showNetworkErrorDialog();
            }
        }, null);

        // Not cancellable, so the user stays on this screen until a callback dismisses the dialog.
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setMessage(getString(R.string.appDownload));
        downloadDialog.setCancelable(false);
        downloadDialog.show();

        ValleyMgr.getInstant(getApplicationContext()).add(request);
    }

    /**
     * The login preferences file is the single store for every static accessor below. A boolean
     * missing from it reads as false, so a fresh install has auto-login off.
     */
    public static boolean isAppExitState(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                "login_setting_preference", Context.MODE_PRIVATE);
        return pref.getBoolean("KEY_APP_EXIT_STATE", false);
    }

    public static boolean isAutoLoginSetting(Context context) {

        SharedPreferences pref = context.getSharedPreferences(
                "login_setting_preference", Context.MODE_PRIVATE);
        return pref.getBoolean("KEY_AUTO_LOGIN_SETTING", false);
    }

    /**
     * Credentials go through the shared helper, and their keys are the same ones saveLoginId and
     * saveLoginPassword write.
     */
    public static String getLoginId(Context context) {

        return prefHelper.getString(context, "login_setting_preference",
                "KEY_LOGIN_ID");
    }

    public static String getLoginPassword(Context context) {

        return prefHelper.getString(context, "login_setting_preference",
                "KEY_LOGIN_PASSWORD");
    }

    public static boolean isTalkPushState(Context context) {

        SharedPreferences pref = context.getSharedPreferences(
                "login_setting_preference", Context.MODE_PRIVATE);
        return pref.getBoolean("KEY_TALK_PUSH_STATE", false);
    }

    public static String getUserNumber(Context context) {

        return prefHelper.getString(context, "login_setting_preference",
                "KEY_USER_NUMBER");
    }

    /**
     * Both hand-offs finish this activity, so going back does not return to the login form.
     */
    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void goToTerms() {
        startActivity(new Intent(this, TermsActivity.class));
        finish();
    }

    /**
     * Counts characters only; four is the shortest length accepted, and content is not checked.
     */
    private boolean isPasswordValid(String password) {
        return password.length() >= 4;
    }

    public static void savePushToken(Context context, String pushToken) {
        prefHelper.putString(context, "login_setting_preference",
                "KEY_PUSH_TOKEN", pushToken);
    }

    /**
     * commit writes synchronously, so the flag is on disk before the call returns.
     */
    public static void setAutoLoginSetting(Context context, boolean bCheck) {

        SharedPreferences preferences = context.getSharedPreferences(
                "login_setting_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_AUTO_LOGIN_SETTING", bCheck);
        // The same synchronous write pattern is used by setCheckDevice. The talk-state setters use
        // apply, which writes in the background.
        editor.commit();
    }

    public static void setCheckDevice(Context context, boolean bCheck) {

        SharedPreferences preferences = context.getSharedPreferences(
                "login_setting_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_CHECK_DEVICE", bCheck);
        editor.commit();
    }

    /**
     * Stored under the department key, even though the parameter is called docName.
     */
    public static void setDeptName(Context context, String docName) {

        prefHelper.putString(context, "login_setting_preference",
                "KEY_DEPT_NAME", docName);
    }

    public static void setUserDisease(Context context, String value) {

        prefHelper.putString(context, "login_setting_preference",
                "KEY_USER_DISEASE", value);
    }

    public static void setDoctorName(Context context, String docName) {

        prefHelper.putString(context, "login_setting_preference",
                "KEY_DOCTOR_NAME", docName);
    }

    public static void setHospitalCode(Context context, String hCode) {

        prefHelper.putString(context, "login_setting_preference",
                "KEY_HOSPITAL_CD", hCode);
    }

    public static void saveLoginId(Context context, String id) {

        prefHelper.putString(context, "login_setting_preference",
                "KEY_LOGIN_ID", id);
    }

    public static void saveLoginPassword(Context context, String password) {

        prefHelper.putString(context, "login_setting_preference",
                "KEY_LOGIN_PASSWORD", password);
    }

    public static void setTalkPushState(Context context, boolean bCheck) {

        SharedPreferences preferences = context.getSharedPreferences(
                "login_setting_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_TALK_PUSH_STATE", bCheck);
        editor.apply();
    }

    public static void setTalkWindowState(Context context, boolean bCheck) {

        SharedPreferences preferences = context.getSharedPreferences(
                "login_setting_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_TALK_WINDOW_STATE", bCheck);
        editor.apply();
    }

    public static void setUserName(Context context, String userName) {

        prefHelper.putString(context, "login_setting_preference",
                "KEY_USER_NAME", userName);
    }

    public static void setUserNumber(Context context, String userNumber) {

        prefHelper.putString(context, "login_setting_preference",
                "KEY_USER_NUMBER", userNumber);
    }

    /**
     * Called on every path after the version check, including failures. Stored credentials are put
     * into the fields so attemptLogin validates them and getParams sends them exactly as if typed.
     */
    public void tryAutoLogin() {
        if (isAutoLoginSetting(getApplicationContext())) {

            String id = getLoginId(getApplicationContext());
            String password = getLoginPassword(getApplicationContext());

            idInput.setText(id);
            passwordInput.setText(password);

            attemptLogin();
        } else {
            // Without auto-login the form is only enabled, and the user has to sign in by hand.
            setInputsEnabled(true);
        }
    }

    /**
     * Compares the server's integer version with the installed versionCode. For example, server 12
     * against installed 11 shows a non-cancellable update prompt, while 11 or lower goes straight
     * to tryAutoLogin.
     */
    public void checkAppVersion(AppVer appVerResponse) {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int version = pInfo.versionCode;

            if (appVerResponse.getAppVer() > version) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage(
                        kr.lorrolin.efilcarem.doctoranswer.R.string.appUpdateMsg).setCancelable(false).setPositiveButton(
                        kr.lorrolin.efilcarem.doctoranswer.R.string.appUpdate,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                downloadAndInstallApp(appVerResponse.getUrl());
                            }
                        }).create().show();
            } else {
                // 버전이 같거나 낮은 경우
                tryAutoLogin();
            }
        } catch (Exception e) {
            // A failure here is only printed. Neither auto-login nor the prompt runs, so the
            // screen stays as it is.
            e.printStackTrace();
        }
    }

    /**
     * Every outcome of this request, whether a success code, another code, a parse failure or a
     * network error, ends in either the update check or tryAutoLogin, so the screen always moves
     * on.
     */
    public void requestAppVersion() {
        String url = Constant.SERVER_HOST_URL + Constant.SUB_URL_APP_VER;
        Logger.info("request url : " + url);

        ApiRequest request = new ApiRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // The wait dialog is hidden before the destroyed check, so it is
                            // dismissed even when the rest of the response is ignored.
                            ValleyMgr.getInstant().hideWaitDialog();
                            if (isDestroyed()) {
                                return;
                            }

                            JsonMapper mapper = new JsonMapper();
                            AppVer appVerResponse = mapper.fromJson(response.toString(), AppVer.class);

                            Logger.debug("response code : "
                                    + appVerResponse.getResponseStatus().getCode()
                                    + " , msg : "
                                    + appVerResponse.getResponseStatus().getMessage());

                            // Only a success code leads to the version comparison. Any other code
                            // skips the update check and tries to log in.
                            if ((appVerResponse.getResponseStatus().getCode() == Constant.ResponseCodeSuccess)) {
                                checkAppVersion(appVerResponse);
                            } else {
                                tryAutoLogin();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            tryAutoLogin();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ValleyMgr.getInstant().hideWaitDialog();
                tryAutoLogin();
            }
        });
        // The wait dialog is shown together with queuing the request, and each callback hides it
        // again.
        ValleyMgr.getInstant(getApplicationContext())
                .addAndShowWaitDialog(request, this, R.style.BlankDialog);
    }

    /**
     * Posts the login form. On a success code the stored profile, preferences, services and
     * exercise upload are set up before navigation, and every failure enables the inputs and shows
     * an alert.
     */
    public void requestLogin() {

        String url = Constant.SERVER_HOST_URL + Constant.SUB_URL_LOGIN;
        Logger.info("NETWORK, request url : " + url);
        ApiRequest request = new ApiRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A response for a closed screen is dropped before any state is
                            // written.
                            if (isDestroyed())
                                return;
                            ValleyMgr.getInstant().hideWaitDialog();

                            JsonMapper mapper = new JsonMapper();
                            LoginResult loginResult = mapper.fromJson(response, LoginResult.class);

                            Logger.info("response code : " + loginResult.getResponseStatus().getCode()
                                    + " , msg : " + loginResult.getResponseStatus().getMessage());

                            if (loginResult.getResponseStatus().getCode() == Constant.ResponseCodeSuccess) {
                                EfilcareMapplication.lastMessage = "YOUR_SERVICE_KEY";

                                // A missing hospital code is replaced with a fixed code before the
                                // profile is saved, so the stored preference is never null from
                                // this path.
                                if (loginResult.getPatient().getHospitalCD() == null) {
                                    loginResult.getPatient().setHospitalCD("KNUH");
                                }

                                // The id is read from the field here, so it is whatever the field
                                // holds when the response arrives.
                                UserInfo.userId = idInput.getText().toString();
                                UserInfo.patient = loginResult.getPatient();
                                UserInfo.saveUserInfo(getApplicationContext(), UserInfo.patient);
                                setUserNumber(getApplicationContext(), loginResult.getPatient().getUserNumber());
                                setUserName(getApplicationContext(), loginResult.getPatient().getUserName());
                                setUserDisease(getApplicationContext(), loginResult.getPatient().getDiseaseCD());
                                setHospitalCode(getApplicationContext(), loginResult.getPatient().getHospitalCD());
                                // The talk-window and device-check flags are reset to false at
                                // each login.
                                setTalkWindowState(getApplicationContext(), false);
                                setCheckDevice(getApplicationContext(), false);
                                // The device's ANDROID_ID is stored for the push service before
                                // that service is started on the next line, so the service can
                                // find it.
                                getSharedPreferences("MqttPush", MODE_PRIVATE).edit().putString("deviceID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).commit();
                                startService(new Intent(MqttPushService.actionPrefix + ".START").setClass(getApplicationContext(), MqttPushService.class));

                                Log.e("j.doe", "reqLogin >>> isExit : " + isAppExitState(LoginActivity.this) + ", isPush : " + isTalkPushState(LoginActivity.this));

                                String loginId = idInput.getText().toString();
                                String loginPassword = passwordInput.getText().toString();
                                // Turning on auto-login and storing the typed credentials means
                                // tryAutoLogin will sign in again on the next launch.
                                setAutoLoginSetting(getApplicationContext(), true);
                                saveLoginId(getApplicationContext(), loginId);
                                saveLoginPassword(getApplicationContext(),
                                        loginPassword);
                                ValleyMgr.getInstant().saveJsessionId();
                                startService(new Intent(getApplicationContext(), app.sync.WakingSyncService.class));
                                // Can throw JSONException. In that case the catch below enables
                                // the inputs, shows the network alert, and the navigation is never
                                // scheduled.
                                uploadWalkouts();

                                // Navigation is delayed by 500 ms on the id field's handler. A
                                // consent value of 1 opens the main screen, and any other value
                                // opens the terms screen.
                                idInput.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loginResult.getConsent() == 1) {
                                            goToMain();
                                        } else {
                                            goToTerms();
                                        }
                                    }
                                }, 500);
                            } else {
                                // A non-success code is reported as a login error, which is
                                // different from the network alert used for exceptions and
                                // transport errors.
                                setInputsEnabled(true);
                                AppLog.showAlertDialog(LoginActivity.this,
                                        R.string.warning_login_error,
                                        R.string.text_Confirm);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            setInputsEnabled(true);
                            AppLog.showAlertDialog(LoginActivity.this,
                                    R.string.network_access_fail,
                                    R.string.text_Confirm);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Like the response, a late error leaves a closed screen alone.
                        if (isDestroyed()) return;
                        ValleyMgr.getInstant().hideWaitDialog();
                        setInputsEnabled(true);
                        AppLog.showAlertDialog(LoginActivity.this,
                                R.string.network_access_fail,
                                R.string.text_Confirm);
                    }
                }) {

            // 해당 request 에 전송할 로그인 파라미터를 입력한다.
            @Override
            protected Map<String, String> getParams() {
                // Both values are read from the fields when the request asks for its parameters,
                // so the form fields named j_username and j_password carry what the inputs hold at
                // that moment.
                Map<String, String> params = new HashMap<String, String>();

                String loginId = idInput.getText().toString();
                String loginPassword = passwordInput.getText().toString();

                params.put("j_username", loginId);
                params.put("j_password", loginPassword);

                return params;
            }

        };
        // Runs before the request is queued, so the login exchange uses a fresh cookie store.
        // saveJsessionId is called only after a success code.
        ValleyMgr.getInstant().initCookieManager();
        ValleyMgr.getInstant().addAndShowWaitDialog(request, this,
                R.style.BlankDialog);
    }

    /**
     * Sends every stored exercise record in one JSON array and clears the local store only when
     * the server returns a success code. After a failure the records stay and are sent again at
     * the next login.
     */
    public void uploadWalkouts() throws JSONException {
        ArrayList<ExerciseRecord> arrayList = ActivityDatabase.getInstance().getExercises();
        // With no records, no request is sent at all.
        if (arrayList.size() == 0) {
            // 업로드 기록 없는 경우
            return;
        }

        List<Walkout> recordList = new ArrayList<>();
        for (ExerciseRecord record : arrayList) {
            Walkout walkout = new Walkout();
            walkout.getSteps().setValue("" + record.getSteps());
            // The stored distance is divided by 100 as a float, so 250 becomes "2.5" and 7 becomes
            // "0.07".
            walkout.getDistance().setValue("" + (float) record.getDistance() / 100f);
            walkout.getCalories().setValue("" + record.getCalories());
            // Start and end times are formatted into text, giving the period of each walk.
            walkout.getPeriod().setFrom("" + AppLog.formatDateTime(record.getStartTime()));
            walkout.getPeriod().setTo("" + AppLog.formatDateTime(record.getEndTime()));
            walkout.setCondition(record.getMemo());
            recordList.add(walkout);
        }

        JsonMapper mapper = new JsonMapper();
        // The mapper's JSON text is parsed again into a JSONArray, because JsonPostRequest takes
        // an array body.
        JSONArray object = new JSONArray(mapper.toJson(recordList));
        String url = Constant.SERVER_HOST_URL + Constant.SUB_URL_WALKOUT;
        Logger.info("request url : " + url);
        Logger.info("request json : " + object);

        JsonPostRequest jsObjRequest = new JsonPostRequest(Request.Method.POST, url, object,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (isDestroyed())
                                return;

                            JsonMapper mapper = new JsonMapper();
                            ResponseResult responseResult = mapper.fromJson(response.toString(), ResponseResult.class);

                            Logger.info("response code : " + responseResult.getResponseStatus().getCode()
                                    + " , msg : " + responseResult.getResponseStatus().getMessage());

                            // Any code other than success leaves the records in place, the same as
                            // a transport error.
                            if (responseResult.getResponseStatus().getCode() == Constant.ResponseCodeSuccess) {
                                ActivityDatabase.getInstance().clearExercises();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Upload errors are only printed. The login flow has already moved on and does not
                // wait for this request.
                error.printStackTrace();
            }
        });

        ValleyMgr.getInstant().add(jsObjRequest);
    }

    /**
     * Enables or disables all three inputs together. The destroyed check keeps late callbacks from
     * touching the views of a closed screen.
     */
    public void setInputsEnabled(boolean enabled) {
        if (isDestroyed())
            return;

        signinButton.setEnabled(enabled);
        idInput.setEnabled(enabled);
        passwordInput.setEnabled(enabled);
    }
}
