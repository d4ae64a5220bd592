/*
 * Runs one workout session with a Bluetooth fitness tracker: it checks that a device is registered
 * and Bluetooth is on, loads today's workout totals from the server, then starts or stops
 * measurement on the tracker when the circular progress bar is tapped. While a session runs, a
 * one-second Timer redraws time and progress from the server totals plus the latest ExerciseData
 * pushed through exerciseListener. If 70 ticks pass with no change in the device's reported time,
 * the session is ended. When the device reports a stop, the record goes into the local
 * ActivityDatabase, the user picks a result in ExerciseResultDialog, and stored workout and
 * heart-rate rows are posted to the server and cleared once it accepts them. The fields running,
 * timer, lastStatus, elapsedTicks, startTime and alertDialog are shared by BLE callbacks, timer
 * ticks and click handlers, and view work is routed through runOnUiThread.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ble.BaseBleManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.db.ActivityDatabase;

import urban.ble.UrbanBleManager;

import app.dialog.CroiseHelpDialog;
import app.dialog.ExerciseResultDialog;

import urban.ble.ExerciseCallback;
import urban.ble.ExerciseData;

import json.JsonMapper;

import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.request.Pulse;
import kr.lorrolin.aftercare.common.network.request.Walkout;
import kr.lorrolin.aftercare.common.network.response.ExerciseToday;
import kr.lorrolin.aftercare.common.network.response.ResponseResult;
import kr.lorrolin.aftercare.common.widgets.CircularProgressBarMc;
import kr.lorrolin.aftercare.stomachcancer.globals.UserInfo;
import kr.lorrolin.efilcarem.doctoranswer.R;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.ExerciseRecord;
import app.model.HeartRateRecord;

import app.net.ApiRequest;
import app.net.JsonPostRequest;

import app.ui.BaseActivity;

import util.AppLog;
import app.util.ValueCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ExerciseCroisePWB200Activity extends BaseActivity{

    public static final String TAG = ExerciseCroisePWB200Activity.class.getSimpleName();

    CircularProgressBarMc progressBar;
    /**
     * Created in onExerciseStarted and cancelled and set to null in stopExerciseUi, so each
     * session gets a fresh Timer; other error paths cancel it without clearing the field.
     */
    Timer timer;
    TextView timeText, goalText, resultText, stateText, stepText, calText;
    Vibrator vibrator;


    /**
     * True from the device's start confirmation until a stop or error path clears it. It decides
     * whether a tap on the progress bar starts a session or asks to stop it, and whether back
     * leaves at once or asks first.
     */
    boolean running =false;
    /**
     * Daily goal and the divisor for every progress percentage. It is fixed at 30 in the shown
     * code; updateProgressUi still checks it for zero before dividing.
     */
    int targetMinutes =30;
    /**
     * Timer ticks since the tracker last reported a changed time. onExerciseUpdate and
     * startMeasuring reset it to 0, and at 70 the timer task treats the session as lost. The value
     * modulo 60 also fills the last field of the time display.
     */
    int elapsedTicks =0;
    /**
     * Holds only the dialog this screen may need to close later. dismissAlertDialog reads it, and
     * the start, stop and error paths call that helper before they show something new.
     */
    AlertDialog alertDialog = null;
    /**
     * Set only by the back-button confirmation. A successful workout upload then closes the screen
     * instead of refreshing it. It is cleared only on that success branch.
     */
    boolean finishAfterSave = false;
    /**
     * Makes the goal vibration fire at most once per session; onExerciseStarted clears it.
     */
    boolean vibrated = false;
    /**
     * Today's server totals. Until the first successful response this is a fresh ExerciseToday,
     * and the timer, updateProgressUi and updateStepAndCal all read its workout values as the base
     * they add session figures to.
     */
    ExerciseToday todayExercise = new ExerciseToday();
    /**
     * Latest ExerciseData from the tracker for the current session. It stays null until the first
     * update arrives, and startMeasuring clears it so a previous session's figures are not added
     * to the display.
     */
    ExerciseData lastStatus = null;
    /**
     * Set by saveStoppedRecord to the stop time minus the device's workout time. saveWorkoutCount
     * uses it, encoded, as the key when it attaches the user's result choice to the stored row.
     */
    long startTime =0;

    /**
     * Registered in onCreate and unregistered in onDestroy. Only the tracker status action leads
     * to refreshTrackerStatus; any other action delivered here is ignored.
     */
    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("kr.lifesematics.aftercare.ACTION_CROISE_STATUS".equals(intent.getAction())) {
                refreshTrackerStatus();
            }
        }
    };

    /**
     * Shows a dialog only when Bluetooth is off. Yes asks BaseBleManager to turn it on, and No
     * closes the screen. The dialog cannot be cancelled, so the user must pick one, and it is kept
     * in alertDialog so that a later start or stop closes it.
     */
    private void showBluetoothOffDialog() {
        if (BaseBleManager.isBluetoothEnabled(this) == false) {
            dismissAlertDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.bluetoothOffMsg).setCancelable(false)
                    .setPositiveButton(R.string.text_Yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BaseBleManager.enableBluetooth(ExerciseCroisePWB200Activity.this);
                        }
                    }).setNegativeButton(R.string.text_No, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }


    /**
     * Only the dialog stored in alertDialog is tracked. Dialogs shown directly with
     * builder.create().show() are not dismissed here. Clearing the field makes a second call do
     * nothing.
     */
    private void dismissAlertDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            AppLog.debug(TAG, "alertPopup.dismiss");
        }
        alertDialog = null;
    }
    /**
     * Callbacks for a session started by startMeasuring. Each callback that touches views does so
     * through runOnUiThread, directly or via showConnectError, showDisconnectEndDialog,
     * stopExerciseUi or updateStepAndCal.
     */
    ExerciseCallback exerciseListener =new ExerciseCallback() {
        @Override
        public void onConnectFailed() {
            // Passing 0 makes showConnectError fall back to its generic connection-failure
            // message.
            showConnectError(0);
        }

        @Override
        public void onTimeOut() {
            showConnectError(R.string.deviceTimeOut);
        }

        @Override
        public void onDeviceUsing() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppLog.showToast(ExerciseCroisePWB200Activity.this, R.string.deviceUsing);
                }
            });

        }

        @Override
        public void onDisconnect() {
            AppLog.debug(TAG, "--------- setExerciseListener :  onDisconnect ");
            // Clears the manager's callback before the end dialog appears, as every stop path here
            // does before it tears down the UI.
            UrbanBleManager.getInstance().clearCallback();
            showDisconnectEndDialog();
        }

        @Override
        public void onExerciseStop(byte result, ExerciseData d) {
            AppLog.debug(TAG, "onExerciseStop    ");
            UrbanBleManager.getInstance().clearCallback();
            lastStatus = d;
            saveStoppedRecord(d);
            updateStepAndCal(d.getSteps(), d.getCalories());
            stopExerciseUi(true);
        }

        @Override
        public void onExerciseUpdate(ExerciseData d) {
            if (lastStatus != null) {
                if (lastStatus.getTime() != d.getTime()) {
                    elapsedTicks = 0;
                }
            } else {
                elapsedTicks = 0;
            }


            lastStatus = d;
            updateStepAndCal(d.getSteps(), d.getCalories());
        }

        @Override
        public void onDeviceStatus(byte status) {
            // 1: an earlier exercise is still running, 0: exercise started, 4: charging
            if (status == 1) {
                // Asks whether to end the earlier session; confirming it runs endOldExercise with
                // stopListener.
                showOldExerciseEndDialog();
            } else if (status == 0) {
                // Only this status starts the timer and flips the screen into its running state.
                onExerciseStarted();
            } else if( status == 4){
               showConnectError(R.string.deviceConnetChargingMsg);
            } else {
                // Any status not handled above ends the attempt with the generic connection error.
                showConnectError(0);
            }

        }

        @Override
        public void onRecord(byte result, final int size) {
            if (result == 57) {
                final long curTime = System.currentTimeMillis();
                try {
                    ActivityDatabase.getOrCreate(getApplicationContext()).insertHeartRate(ValueCodec.encode(String.valueOf(curTime)),
                            ValueCodec.encode(String.valueOf(curTime)), ValueCodec.encode(String.valueOf(size)), ValueCodec.encode("workout"));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Callbacks for the stop requests made by stopExercise, endExerciseWithDevice and
     * endOldExercise. Unlike exerciseListener, it ignores updates and records, and a disconnect
     * here shows only the generic error instead of offering to end the session.
     */
    ExerciseCallback stopListener =new ExerciseCallback() {
        @Override
        public void onConnectFailed() {
            showConnectError(0);
        }

        @Override
        public void onTimeOut() {
            showConnectError(R.string.deviceTimeOut);
        }

        @Override
        public void onDeviceUsing() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppLog.showToast(ExerciseCroisePWB200Activity.this,R.string.deviceUsing);
                }
            });

        }

        @Override
        public void onDisconnect() {
            AppLog.debug(TAG, "--------- setExerciseListener :  onDisconnect ");
            UrbanBleManager.getInstance().clearCallback();
            showConnectError(0);
        }

        @Override
        public void onExerciseStop(byte result, ExerciseData d) {
            // Unlike the session listener's stop, this one leaves lastStatus as it was; the saved
            // row and the upload come from the ExerciseData passed in.
            UrbanBleManager.getInstance().clearCallback();
            saveStoppedRecord(d);
            updateStepAndCal(d.getSteps(), d.getCalories());
            stopExerciseUi(true);
        }

        @Override
        public void onRecord(byte result, final int size) {

        }

        @Override
        public void onExerciseUpdate(ExerciseData d) {

        }

        @Override
        public void onDeviceStatus(byte status) throws JSONException {
            // A still-running exercise (status 1) is stopped on the device, and the result is
            // expected later through onExerciseStop. Status 0 does nothing, 4 shows the charging
            // message, and any other value shows the generic error.
            if (status == 1) {
                UrbanBleManager.getInstance().requestExerciseStop();
            } else if( status == 0){
            }else if( status == 4){
                showConnectError(R.string.deviceConnetChargingMsg);
            }else {
                showConnectError(0);
            }
        }
    };

    /**
     * Sets up views and the tap handler, then checks for a registered device. With no device, it
     * offers the setup screen and returns before the Bluetooth check and the server request. The
     * receiver is registered before that early return, so onDestroy can unregister it on every
     * path.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exercise);

        setTitleResId(R.string.exerciseTxt);
        setLeftClickListener(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Registered here so any status broadcast redraws the tracker icon while the screen
        // exists.
        IntentFilter filter = new IntentFilter("kr.lifesematics.aftercare.ACTION_CROISE_STATUS");
        registerReceiver(statusReceiver, filter);


        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);


        goalText = findViewById(R.id.txtTodayGoal);
        stateText = findViewById(R.id.txtState);
        timeText = findViewById(R.id.txtTime);
        resultText = findViewById(R.id.txtRet);

        stepText = findViewById(R.id.txtStep);
        calText = findViewById(R.id.txtCal);

        // Shows the goal in minutes, for example the goal label followed by "30" and the minute
        // label.
        goalText.setText(getText(R.string.exerciseToayGoal) +" "+ targetMinutes + " " + getText(R.string.time_minute));

        progressBar = findViewById(R.id.circular_progress);
        // A maximum of 100 makes progress a percentage. The timer compares its percentage with
        // getMaxProgress to decide on the goal vibration.
        progressBar.setMaxProgress(100);

        progressBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap starts a session when none is running; otherwise it asks for confirmation
                // before stopping.
                if (running == false) {


                    try {
                        // startMeasuring declares JSONException; here it is only printed, and the
                        // tap has no further effect.
                        startMeasuring();
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                } else {
                    // Kept in alertDialog so that stopExercise and later dialogs close it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ExerciseCroisePWB200Activity.this);
                    builder.setMessage(R.string.exerciseEndMsg)
                            .setPositiveButton(R.string.text_Yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        stopExercise();
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            }).setNegativeButton(R.string.text_No, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ;
                        }
                    });
                    alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });



        // No stored device means no session is possible, so the user is sent to setup or leaves.
        if (UrbanBleManager.getDevice(getApplication()) == null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.deviceSetFailMsg).setCancelable(false)
                    .setPositiveButton(R.string.text_Yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = null;

                            // Setup opens as a new screen and this one finishes, so returning from
                            // setup does not land back here.
                            intent = new Intent(ExerciseCroisePWB200Activity.this, SetCroisePWB200Activity.class);
                            startActivity(intent);
                            finish();
                        }
                    }).setNegativeButton(R.string.text_No, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
            return;

        } 
        // The server request below is sent whether or not the Bluetooth dialog appears.
        showBluetoothOffDialog();
        
        requestTodayExercise(true);

         
    }


    /**
     * Fetches today's totals with a GET. showProgress controls both the wait dialog and whether
     * failures are shown to the user. The silent refresh after a workout upload passes false, so
     * its errors only reach the log.
     */
    public void requestTodayExercise(final boolean showProgress) {
        final String url = Constant.SERVER_HOST_URL + Constant.SUB_URL_WALKOUT_DAY;
        Logger.log("request url : " + url);

        ApiRequest request = new ApiRequest(Request.Method.GET, url, new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {
                try {

                    // A response that arrives after the screen is gone returns here before it
                    // touches any view or dialog.
                    if (isDestroyed()) {
                        return;
                    }

                    if (showProgress) {
                        ValleyMgr.getInstant().hideWaitDialog();
                    }


                    JsonMapper mapper = new JsonMapper();

                    // Parse failures and missing fields throw into the catch below, which shows a
                    // generic failure only when showProgress is set.
                    ExerciseToday data = mapper.fromJson(response, ExerciseToday.class);
                    Logger.log("response code : " + data.getResponseStatus().getCode() + " , msg : " + data.getResponseStatus().getMessage());


                    // 100: success, 980: session expired
                    if (data.getResponseStatus().getCode() == Constant.ResponseCodeSuccess) {
                        todayExercise = data;
                        Logger.log("getTime_result : " + data.getWorkout().getTime_result());

                        int curExMin =  data.getWorkout().getTime_result();
                        if( curExMin >= targetMinutes ){
                            // goal reached: clear the cached todo list
                            UserInfo.todoList = null;
                        }
                        // Redraws steps, calories, time and progress from the stored totals alone.
                        updateProgressUi();

                    } else if (data.getResponseStatus().getCode() == Constant.ResponseSeesionTimeOver) {
                        if (showProgress) {
                            AppLog.showMoveDialog(ExerciseCroisePWB200Activity.this, LoginActivity.class, R.string.network_session_time_over, R.string.text_Confirm);
                        }
                    } else {
                        if (showProgress) {
                            AppLog.showErrorCodeDialog(ExerciseCroisePWB200Activity.this, R.string.network_access_fail, R.string.text_Confirm, data.getResponseStatus().getCode(), data.getResponseStatus().getMessage());
                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    if (showProgress) {
                        AppLog.showAlertDialog(ExerciseCroisePWB200Activity.this, R.string.network_access_fail, R.string.text_Confirm);
                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Like the response, a late error leaves a closed screen alone.
                if (showProgress && !isDestroyed()) {
                    ValleyMgr.getInstant().hideWaitDialog();
                    AppLog.showAlertDialog(ExerciseCroisePWB200Activity.this, R.string.network_access_fail, R.string.text_Confirm);
                }

            }
        });


        // With progress, ValleyMgr queues the request and shows a wait dialog that the response or
        // error handler hides; without it, the request is simply queued.
        if (showProgress) {
            ValleyMgr.getInstant().addAndShowWaitDialog(request, this, R.style.BlankDialog);
        } else {
            ValleyMgr.getInstant().add(request);
        }


    }



    /**
     * Reads every stored exercise row, maps each to a Walkout and posts them as one JSON array.
     * With no rows it returns before any request, so neither the finish nor the refresh below
     * happens.
     */
    public void uploadWorkoutRecords(final boolean showProgress) throws JSONException {

        final String url = Constant.SERVER_HOST_URL + Constant.SUB_URL_WALKOUT;


        List<Walkout> arr = new ArrayList();

        ArrayList<ExerciseRecord> workoutlist = ActivityDatabase.getInstance().getExercises();



        if (workoutlist.size() == 0) {
            return;
        }

        for (ExerciseRecord v : workoutlist) {
            Walkout item = new Walkout();

            item.getSteps().setValue("" + v.getSteps());
            // Divides the stored distance by 100 as a float, so 250 is sent as "2.5".
            item.getDistance().setValue("" + (float) v.getDistance() / 100);
            item.getCalories().setValue("" + v.getCalories());

            // Both ends of the period are formatted by AppLog.formatDateTime from the stored
            // times.
            item.getPeriod().setFrom("" + AppLog.formatDateTime(v.getStartTime()));
            item.getPeriod().setTo("" + AppLog.formatDateTime(v.getEndTime()));

            // The memo holds the result choice that saveWorkoutCount wrote before calling this
            // method.
            item.setCondition(v.getMemo());

            arr.add(item);
        }


        JsonMapper mapper = new JsonMapper();


        // Serialises the list to a JSON string and re-parses it into a JSONArray for the request
        // body; a malformed string throws the declared JSONException.
        JSONArray jsonBody = new JSONArray(mapper.toJson(arr));

        Logger.log("request url : " + url);
        Logger.log("request json : " + jsonBody);


        JsonPostRequest request = new JsonPostRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonResponse) {
                try {

                    if (isDestroyed()) {
                        return;
                    }

                    if (showProgress) {
                        ValleyMgr.getInstant().hideWaitDialog();
                    }


                    JsonMapper mapper = new JsonMapper();

                    ResponseResult data = mapper.fromJson(jsonResponse.toString(), ResponseResult.class);
                    Logger.log("response code : " + data.getResponseStatus().getCode() + " , msg : " + data.getResponseStatus().getMessage());


                    if (data.getResponseStatus().getCode() == Constant.ResponseCodeSuccess) {
                        // Rows are cleared only after the server accepts them, so a failed post
                        // leaves them stored for the next upload.
                        ActivityDatabase.getInstance().clearExercises();
                        // The back-button path closes the screen here. Otherwise the totals are
                        // refreshed silently and a toast confirms the save.
                        if (finishAfterSave) {
                            finish();
                        } else {
                            requestTodayExercise(false);
                            AppLog.showToast(ExerciseCroisePWB200Activity.this, R.string.croiseExerciseStartMsg);
                        }
                        // Cleared only after a successful save; after a failed upload the flag
                        // stays set.
                        finishAfterSave = false;

                    } else if (data.getResponseStatus().getCode() == Constant.ResponseSeesionTimeOver) {
                        if (showProgress) {
                            AppLog.showMoveDialog(ExerciseCroisePWB200Activity.this, LoginActivity.class, R.string.network_session_time_over, R.string.text_Confirm);
                        }
                    } else {
                        if (showProgress) {
                            AppLog.showErrorCodeDialog(ExerciseCroisePWB200Activity.this, R.string.network_access_fail, R.string.text_Confirm, data.getResponseStatus().getCode(), data.getResponseStatus().getMessage());
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    if (showProgress) {
                        AppLog.showAlertDialog(ExerciseCroisePWB200Activity.this, R.string.network_access_fail, R.string.text_Confirm);
                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Like the response, a late error leaves a closed screen alone.
                if (showProgress && !isDestroyed()) {
                    ValleyMgr.getInstant().hideWaitDialog();
                    AppLog.showAlertDialog(ExerciseCroisePWB200Activity.this, R.string.network_access_fail, R.string.text_Confirm);
                }

            }
        });


        if (showProgress) {
            ValleyMgr.getInstant().addAndShowWaitDialog(request, this, R.style.BlankDialog);
        } else {
            ValleyMgr.getInstant().add(request);
        }

    }


    /**
     * Posts every stored heart-rate row in the same way as the workout upload. An empty table
     * returns at once, showing the end toast only when showProgress is set. saveWorkoutCount
     * passes false, so on that path this upload shows no toasts or dialogs.
     */
    public void uploadPulseRecords(final boolean showProgress)  throws JSONException {
        final String url = Constant.SERVER_HOST_URL + Constant.SUB_URL_PULSE;


        ArrayList<HeartRateRecord> pulselist = ActivityDatabase.getInstance().getHeartRates();

        if (pulselist.size() == 0) {
            if (showProgress) {
                AppLog.showToast(ExerciseCroisePWB200Activity.this, R.string.exerciseEnd);

            }
            return;
        }

        List<Pulse> arr = new ArrayList();

        for (HeartRateRecord v : pulselist) {
            Pulse item = new Pulse();

            // Sends the heart rate as a string value, dated by its start time.
            item.getPulseRate().setValue("" + v.getHeartRate());
            item.setDate("" + AppLog.formatDateTime(v.getStartTime()));
            item.setMemo(v.getMemo());

            arr.add(item);
        }


        JsonMapper mapper = new JsonMapper();


        JSONArray jsonBody = new JSONArray(mapper.toJson(arr));

        Logger.log("request url : " + url);
        Logger.log("request json : " + jsonBody);


        JsonPostRequest request = new JsonPostRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonResponse) {
                try {

                    if (isDestroyed()) {
                        return;
                    }

                    if (showProgress) {
                        ValleyMgr.getInstant().hideWaitDialog();
                    }


                    JsonMapper mapper = new JsonMapper();

                    ResponseResult data = mapper.fromJson(jsonResponse.toString(), ResponseResult.class);
                    Logger.log("response code : " + data.getResponseStatus().getCode() + " , msg : " + data.getResponseStatus().getMessage());


                    if (data.getResponseStatus().getCode() == Constant.ResponseCodeSuccess) {
                        // Clears the stored heart-rate rows only after the server accepts them.
                        ActivityDatabase.getInstance().clearHeartRates();
                        if (showProgress) {
                            AppLog.showToast(ExerciseCroisePWB200Activity.this, R.string.exerciseEnd);
                        }

                    } else if (data.getResponseStatus().getCode() == Constant.ResponseSeesionTimeOver) {
                        if (showProgress) {
                            AppLog.showMoveDialog(ExerciseCroisePWB200Activity.this, LoginActivity.class, R.string.network_session_time_over, R.string.text_Confirm);
                        }
                    } else {
                        if (showProgress) {
                            AppLog.showErrorCodeDialog(ExerciseCroisePWB200Activity.this, R.string.network_access_fail, R.string.text_Confirm, data.getResponseStatus().getCode(), data.getResponseStatus().getMessage());
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    if (showProgress) {
                        AppLog.showAlertDialog(ExerciseCroisePWB200Activity.this, R.string.network_access_fail, R.string.text_Confirm);
                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Like the response, a late error leaves a closed screen alone.
                if (showProgress && !isDestroyed()) {
                    ValleyMgr.getInstant().hideWaitDialog();
                    AppLog.showAlertDialog(ExerciseCroisePWB200Activity.this, R.string.network_access_fail, R.string.text_Confirm);
                }

            }
        });


        if (showProgress) {
            ValleyMgr.getInstant().addAndShowWaitDialog(request, this, R.style.BlankDialog);
        } else {
            ValleyMgr.getInstant().add(request);
        }
    }
    
    
    /**
     * Works the start time back from the device's time value taken as minutes. For example, a time
     * of 20 gives a start 1,200,000 ms before now. All values are stored as strings encoded by
     * ValueCodec. An insert failure is printed and swallowed, so if no other rows exist,
     * saveWorkoutCount later shows the too-short toast.
     */
    public void saveStoppedRecord(ExerciseData d) {
        long curTime = System.currentTimeMillis();
        startTime = curTime - (d.getTime() * 60 * 1000);
        try {
            ActivityDatabase.getOrCreate(getApplicationContext()).insertExercise(ValueCodec.encode(String.valueOf(startTime)),
                    ValueCodec.encode(String.valueOf(curTime)), ValueCodec.encode(String.valueOf(d.getSteps())), ValueCodec.encode(String.valueOf(d.getDistance())),ValueCodec.encode(String.valueOf(d.getCalories())));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps the manager's state to the icon and action of the title bar's right button. Any state
     * other than the three handled leaves the button as it was. Called from onResume and from
     * statusReceiver.
     */
    public void refreshTrackerStatus() {

        if (isDestroyed()) {
            return;
        }

        UrbanBleManager.State state = UrbanBleManager.getInstance().getState();
        AppLog.debug(TAG, "Croise status : " + state);

        if (state == UrbanBleManager.State.NOT_SETTING) {
            setRightButton(R.drawable.title_tracker_dis, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Unlike the check in onCreate, this dialog is not kept in alertDialog, and it
                    // opens setup without finishing this screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ExerciseCroisePWB200Activity.this);
                    builder.setMessage(R.string.deviceSetFailMsg).setCancelable(false)
                            .setPositiveButton(R.string.text_Yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent(ExerciseCroisePWB200Activity.this, SetCroisePWB200Activity.class);
                                    startActivity(intent);

                                }
                            }).setNegativeButton(R.string.text_No, null);
                    builder.create().show();
                }
            });
        } else if (state == UrbanBleManager.State.DISCONNECTED) {

            setRightButton(R.drawable.title_tracker_nor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new CroiseHelpDialog(ExerciseCroisePWB200Activity.this).show();

                }
            });
        } else if (state == UrbanBleManager.State.CONNECTED) {
            setRightButton(R.drawable.title_tracker_sel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AppLog.showToast(ExerciseCroisePWB200Activity.this, R.string.deviceConnectedMsg);


                }
            });
        }

    }

    /**
     * Switches the screen to its running state on the UI thread. Any earlier timer is cancelled
     * before a new one is made, so only one task ticks. The first tick comes after one second, and
     * each later tick follows one second after the last.
     */
    private void onExerciseStarted() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stateText.setText(R.string.text_Stop);
                dismissProgress();
                running = true;
                vibrated = false;

                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timer.schedule(new WorkoutTimerTask(), 1000, 1000);

                progressBar.setBackgroundResource(R.drawable.graph_btn_pre);

                AppLog.showToast(ExerciseCroisePWB200Activity.this, R.string.exerciseStart);
            }
        });
    }


    /**
     * Shows a progress dialog whose cancellation resets the UI without saving anything, then asks
     * a connected device to stop. The result arrives through stopListener.onExerciseStop. If the
     * device is not connected, an error dialog replaces the progress dialog.
     */
    public void stopExercise() throws JSONException {


        dismissAlertDialog();
        showProgressDialog(R.style.BlankDialog, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                stopExerciseUi(false);
            }
        });


        if (UrbanBleManager.getInstance().getConnectionState() == BaseBleManager.ConnectionState.STATE_CONNECTED) {

            UrbanBleManager.getInstance().startExerciseStop(stopListener);

        } else {
            showErrorDialog(R.string.croiseDisconnectMsg);
        }

    }

    /**
     * Does the same as stopExercise, except that a device that is not connected leads to a dialog
     * offering another try instead of a plain error.
     */
    public void endExerciseWithDevice() throws JSONException {
        dismissAlertDialog();
        showProgressDialog(R.style.BlankDialog, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                stopExerciseUi(false);
            }
        });


        if (UrbanBleManager.getInstance().getConnectionState() == BaseBleManager.ConnectionState.STATE_CONNECTED) {

            UrbanBleManager.getInstance().startExerciseStop(stopListener);
        } else {

            showDisconnectEndFailDialog();
        }
    }

    /**
     * Called after the device reports an earlier unfinished session. It stops that session with
     * stopListener in the same way as stopExercise.
     */
    public void endOldExercise()  throws JSONException{
        dismissAlertDialog();
        showProgressDialog(R.style.BlankDialog, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {


                stopExerciseUi(false);
            }
        });


        if (UrbanBleManager.getInstance().getConnectionState() == BaseBleManager.ConnectionState.STATE_CONNECTED) {
            UrbanBleManager.getInstance().startExerciseStop(stopListener);
        } else {
            showErrorDialog(R.string.croiseDisconnectMsg);
        }

    }

    /**
     * Shared teardown for every end of a session. It clears the callback, closes the BLE manager,
     * closes the dialogs, cancels the timer and resets the start label. upload is true only when
     * the device reported a stop, and only then is the user asked for a result and the stored rows
     * posted.
     */
    private void stopExerciseUi(final boolean upload) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UrbanBleManager.getInstance().clearCallback();
                UrbanBleManager.getInstance().close();

                stateText.setText(R.string.text_Start);

                dismissProgress();
                dismissAlertDialog();

                running = false;


                if (timer != null) {
                    timer.cancel();

                }
                // Clearing the field lets onExerciseStarted and onDestroy tell that no timer is
                // active.
                timer = null;


                progressBar.setBackgroundResource(R.drawable.graph_btn_nor);

                if (upload) saveWorkoutCount();

            }
        });
    }

    /**
     * Resets the session state before asking the device to start, so stale figures from an earlier
     * session are not shown. The device answers through exerciseListener.onDeviceStatus, and
     * status 0 starts the timer.
     */
    public void startMeasuring() throws JSONException {
        dismissAlertDialog();
        showProgressDialog(R.style.BlankDialog, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                stopExerciseUi(false);
            }
        });
        lastStatus = null;
        startTime =0;
        elapsedTicks = 0;
        if (UrbanBleManager.getInstance().getConnectionState() == BaseBleManager.ConnectionState.STATE_CONNECTED) {
            UrbanBleManager.getInstance().startExerciseMeasure(false, exerciseListener);
        } else {
            showErrorDialog( R.string.croiseDisconnectMsg);
        }
    }

    /**
     * Tears down the session without uploading, then shows a dialog. An errorMessage of 0 or less
     * selects the generic connection-failure text, so showConnectError(0) shows
     * deviceConnetFailMsg and showConnectError(R.string.deviceTimeOut) shows the timeout text.
     */
    public void showConnectError(final int errorMessage) {
        stopExerciseUi(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                running = false;

                if (timer != null) {
                    timer.cancel();

                }


                dismissProgress();
                dismissAlertDialog();

                int errorMsg = R.string.deviceConnetFailMsg;
                if ( errorMessage > 0 ) {
                    errorMsg = errorMessage;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(ExerciseCroisePWB200Activity.this);
                builder.setMessage( errorMsg).setPositiveButton(R.string.text_Confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        });


    }

    /**
     * Tears down the session, then shows a dialog that cannot be cancelled and has one button,
     * which tries to end the session on the device. Reached from a BLE disconnect and from a stall
     * of 70 timer ticks.
     */
    public void showDisconnectEndDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                stopExerciseUi(false);

                AlertDialog.Builder builder = new AlertDialog.Builder(ExerciseCroisePWB200Activity.this);
                builder.setMessage(R.string.croiseDisconnectAndEndMsg).setCancelable(false)
                        .setPositiveButton(R.string.croiseExerciseEnd, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    endExerciseWithDevice();
                                }catch (JSONException e){

                                    e.printStackTrace();
                                }
                            }
                        });

                builder.create().show();
            }
        });
    }

    /**
     * Shown when ending with the device fails because it is not connected. It resets the running
     * state and closes BLE, then offers a retry through endExerciseWithDevice or a plain close.
     */
    public void showDisconnectEndFailDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                running = false;

                if (timer != null) {
                    timer.cancel();

                }


                dismissProgress();
                dismissAlertDialog();


                UrbanBleManager.getInstance().close();


                AlertDialog.Builder builder = new AlertDialog.Builder(ExerciseCroisePWB200Activity.this);
                builder.setMessage(R.string.croiseDisconnectAndEndFailMsg).setCancelable(false)
                        .setPositiveButton(R.string.croiseExerciseRetay, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    endExerciseWithDevice();
                                }catch (JSONException e){

                                    e.printStackTrace();
                                }
                            }
                        }).setNegativeButton(R.string.text_Close, null);
                builder.create().show();
            }
        });
    }

    /**
     * Replaces the progress dialog and any kept dialog with a message that has one confirm button.
     * The running state and timer stay as they were.
     */
    public void showErrorDialog(final int msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                dismissAlertDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(ExerciseCroisePWB200Activity.this);
                builder.setMessage(msg).setPositiveButton(R.string.text_Confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        });


    }

    /**
     * Asks the user to end a session the device reports as still running from before. The dialog
     * cannot be cancelled and has one button, which runs endOldExercise.
     */
    public void showOldExerciseEndDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                dismissAlertDialog();

                AlertDialog.Builder builder = new AlertDialog.Builder(ExerciseCroisePWB200Activity.this);
                builder.setMessage(R.string.croiseOldExerciseEndMsg).setCancelable(false)
                        .setPositiveButton(R.string.croiseExerciseEnd, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    endOldExercise();
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                        });
                builder.create().show();


            }
        });
    }

    /**
     * Runs on the Timer's background thread and posts all of its work to the UI thread, where the
     * views and shared fields are changed.
     */
    class WorkoutTimerTask extends TimerTask {

        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    elapsedTicks++;

                    int curExMin =  todayExercise.getWorkout().getTime_result();
                    // For example, a server value of 45 is shown as 00:45 in the first two fields.
                    int min = curExMin / 60;
                    int sec = curExMin % 60;

                    float per = 0f;

                    if (lastStatus != null) {

                        int curDevMin = lastStatus.getTime() / 60;
                        int curDevSec = lastStatus.getTime() % 60;
                        min += curDevMin;
                        // Adds the device's time in the same split. A server value of 45 plus a
                        // device time of 20 gives 0 and 65, which the carry below turns into
                        // 01:05.
                        sec += curDevSec;
                        // 60 or more in the second field carries into the first.
                        min += sec / 60;
                        sec %= 60;

                        // For example, a server value of 10, a device time of 5 and a goal of 30
                        // give 15 / 30 × 100 = 50.0. The cast below truncates the result, so 66.7
                        // would show as 66.
                        per = ((float) (curExMin + lastStatus.getTime()) / (float) targetMinutes) * 100f;
                    } else {

                        per = ((float) curExMin / (float) targetMinutes) * 100f;
                    }


                    // The third field is the stall counter modulo 60, so it counts 0 to 59 and
                    // restarts whenever the device's time changes.
                    String t = String.format("%02d:%02d:%02d", min, sec, (elapsedTicks  % 60));
                    timeText.setText(t);


                    progressBar.setProgress((int) per);

                    updateResultText(per);
                    AppLog.debug(TAG, "time : " + t + " , per : " + per+", timeOut : "+elapsedTicks);

                    // At 70 ticks with no change in the device's time, the session ends through
                    // the disconnect dialog. The return skips the vibration check, and the
                    // teardown cancels this timer.
                    if(elapsedTicks >= 70){
                        showDisconnectEndDialog();
                        return;
                    }else if (per >= progressBar.getMaxProgress() && curExMin < targetMinutes && vibrated == false) {
                        vibrator.vibrate(2500);

                        vibrated = true;
                    }
                }
            });

        }
    }

    
    /**
     * Draws the idle screen from the server totals alone. A zero total or zero goal shows 0
     * progress, the lowest rating and 00:00:00. Otherwise, for example, a total of 15 with a goal
     * of 30 shows 50 and 00:15:00.
     */
    private void updateProgressUi(){

        int curExMin = todayExercise.getWorkout().getTime_result();

        stepText.setText(""+todayExercise.getWorkout().getStep_result());
        calText.setText(""+todayExercise.getWorkout().getCal_result());


        int min = 0;
        int sec = 0;


        if( targetMinutes != 0 && curExMin != 0){

            float per = ((float) curExMin / (float) targetMinutes) * 100f;
            progressBar.setProgress((int) per);
            updateResultText(per);
            min = curExMin / 60;
            sec = curExMin % 60;


        }else{
            progressBar.setProgress(0);
            updateResultText(0);
        }


        String t = String.format("%02d:%02d:%02d", min, sec, 0);
        timeText.setText(t);



        return;
    
    }


    /**
     * Rating tiers: below 50 is the lowest rating, 50 up to below 99 is the middle one, and 99 or
     * more is the top one. For example, 98.9 gives the middle rating and 99.0 the top.
     */
    private void updateResultText(float per){

        if (per < 50) {
            resultText.setText(R.string.text_BadEx);
        } else if (per < 99 ) {
            resultText.setText(R.string.text_NormalEx);
        } else {
            resultText.setText(R.string.text_GoodEx);
        }
    }
    /**
     * Runs after the device reports a stop. With no stored rows it shows the too-short toast but
     * still opens the result dialog. The chosen value is written as the memo of the row keyed by
     * the encoded startTime, then the workout upload runs with a wait dialog and the heart-rate
     * upload runs silently. The two requests are queued back to back, and nothing orders their
     * responses.
     */
    private void saveWorkoutCount(){

        if (ActivityDatabase.getInstance().getExercises().size() == 0) {
            AppLog.showToast(ExerciseCroisePWB200Activity.this, R.string.exerciseShortTime);
        }
        new ExerciseResultDialog(ExerciseCroisePWB200Activity.this).show(new ExerciseResultDialog.ResultChoiceListener() {
            @Override
            public void onChoice(int choice) throws JSONException{
                try {
                    ActivityDatabase.getInstance().updateExerciseMemo(ValueCodec.encode(String.valueOf(startTime)), ValueCodec.encode(""+choice));
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Both calls throw JSONException only out of onChoice; the memo update before them
                // has already been swallowed on failure.
                uploadWorkoutRecords(true);
                uploadPulseRecords(false);

            }
        });
    }


    /**
     * Shows today's server totals plus the session's values. For example, 3000 stored steps and
     * 450 from the device display 3450. It logs on the calling thread and changes views only on
     * the UI thread, skipping them once the screen is destroyed.
     */
    private void updateStepAndCal(final int step, final int kcal) {



        AppLog.debug(TAG," old step : "+ todayExercise.getWorkout().getStep_result() + " old kcal : " + todayExercise.getWorkout().getCal_result());
        AppLog.debug(TAG," new step : "+ step + " new kcal : " + kcal);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isDestroyed()) {
                    return;
                }
                stepText.setText((todayExercise.getWorkout().getStep_result() + step) + "");
                calText.setText((todayExercise.getWorkout().getCal_result() + kcal) + "");
            }
        });
    }

    public void onBackPressed(){
        // With no session running, back behaves normally.
        if( running == false){
            super.onBackPressed();
            return;
        }

        dismissAlertDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(ExerciseCroisePWB200Activity.this);

        builder.setMessage(R.string.exerciseEndMsg)
        .setPositiveButton(R.string.text_Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Marks that a successful upload after this stop should close the screen.
                finishAfterSave = true;
                try {
                    stopExercise();
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }).setNegativeButton(R.string.text_No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ;
            }
        });
        // Kept in alertDialog so that stopExercise closes it when it starts.
        alertDialog = builder.create();


        alertDialog.show();

    } 

    protected void onDestroy() {
        // Closes the BLE manager and cancels any timer before the receiver registered in onCreate
        // is removed.
        UrbanBleManager.getInstance().close();
        // A running session's timer goes with the screen, so no tick reaches it afterwards.
        if (timer != null) {
            timer.cancel();
        }

        // onCreate registers the receiver before any early return, so it is registered on every
        // path that reaches here.
        unregisterReceiver(statusReceiver);
        super.onDestroy();

    }


    protected void onResume() {

        // The tracker state can change while the screen is hidden, so the icon is redrawn each
        // time the screen returns.
        refreshTrackerStatus();

        super.onResume();
    }
}
