/*
 * Records one timed exercise session and posts it to the server. Start hides the start button and
 * begins a one-second Timer whose task advances the on-screen clock and elapsedSeconds on the UI
 * thread. Stop cancels that timer, stamps endTime and enables submit. Submit rejects a zero count,
 * then sendExercise packs the category, schedule number, start and end times and duration into an
 * Exercise and posts it through ValleyMgr behind a wait dialog. The response or error callback
 * hides that dialog, ignores results that arrive after destruction, and either closes the screen
 * or shows a dialog.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import json.JsonMapper;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.net.JsonPostRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.request.Exercise;
import kr.lorrolin.aftercare.common.network.response.ResponseResult;
import kr.lorrolin.aftercare.stomachcancer.globals.UserInfo;
import kr.lorrolin.efilcarem.doctoranswer.R;

import util.AppLog;

import app.ui.BaseActivity;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseActivity extends BaseActivity {
    Button submitButton;
    TextView startButton;
    TextView stopButton;
    TextView timeText;
    RelativeLayout timerLayout;

    Spinner categorySpinner;
    String[] categoryNames;

    /**
     * Set by onStartClicked and onStopClicked; sendExercise formats both, and only the stop button
     * enables submit, so both are set before a submit.
     */
    Date startTime;
    Date endTime;

    /**
     * Written only on the UI thread by the timer task, and kept after stop so the submitted
     * duration matches the last tick.
     */
    int elapsedSeconds = 0;
    /**
     * Replaced in startTimer, because a cancelled Timer cannot schedule new tasks.
     */
    Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_alone);
        setTitleText("운동 기록");
        setLeftClickListener(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(view -> {onExitClicked(view);});
        timeText = findViewById(R.id.txtTime);
        startButton = findViewById(R.id.tv_start);
        stopButton = findViewById(R.id.tv_stop);
        timerLayout = findViewById(R.id.rl_timer);
        final EditText exerciseName = findViewById(R.id.et_exercise_name);

        submitButton.setEnabled(false);
        // This replaces the exit listener set above, so a click on this button runs
        // onSubmitClicked.
        submitButton.setOnClickListener(view -> {onSubmitClicked(view);});

        startButton.setOnClickListener(view -> {onStartClicked(view);});
        stopButton.setOnClickListener(view -> {onStopClicked(view);});

        // Keeps the display awake while a session is being timed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        categorySpinner = findViewById(R.id.sp_exercise);
        categoryNames = getResources().getStringArray(R.array.exercise_category);
        // Uses the same array as categoryNames, so the spinner position indexes categoryNames
        // directly in sendExercise.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, categoryNames);
        categorySpinner.setAdapter(spinnerAdapter);
    }

    @Override
    public void onDestroy() {
        // Stops the timer thread so no further ticks post UI updates to a destroyed activity.
        timer.cancel();
        super.onDestroy();
    }

    private void onExitClicked(View v) {
        finish();
    }

    private void onSubmitClicked(View v) {
        // The first tick runs at once and raises the count to 1, so zero here means no tick has
        // run.
        if (elapsedSeconds == 0) {
            Toast.makeText(this, "운동 시간을 측정해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            sendExercise();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onStartClicked(View v) {
        startButton.setVisibility(View.GONE);
        timerLayout.setVisibility(View.VISIBLE);
        // The start button is hidden here, so a session can be started only once per screen.
        startTime = Calendar.getInstance().getTime();

        startTimer();
    }

    private void onStopClicked(View v) {
        stopButton.setEnabled(false);
        stopButton.setVisibility(View.GONE);
        endTime = Calendar.getInstance().getTime();
        submitButton.setEnabled(true);
        // Stops counting; elapsedSeconds keeps its value for the submit.
        timer.cancel();
    }

    private void handleResponse(JSONObject response)
    {
        // The request can finish after the user leaves the screen, and a dialog must not be shown
        // on a destroyed activity.
        if (isDestroyed()) return;
        try {
            ValleyMgr.getInstant().hideWaitDialog();
            JsonMapper mapper = new JsonMapper();
            ResponseResult result = mapper.fromJson(response.toString(), ResponseResult.class);
            Logger.debug(response.toString());
            if (result.getResponseStatus().getCode() == Constant.ResponseCodeSuccess) {
                AppLog.showToast(this, R.string.data_save_success);
                // Clears the cached to-do list so other screens reload it with this entry saved.
                UserInfo.todoList = null;
                finish();
            }
            else if(result.getResponseStatus().getCode() == Constant.ResponseSeesionTimeOver) {
                // session expired: send the user back to the login screen
                AppLog.showMoveDialog(this, LoginActivity.class, R.string.network_session_time_over, R.string.text_Confirm);
            }
            else {
                AppLog.showErrorCodeDialog(this, R.string.network_access_fail, R.string.text_Confirm, result.getResponseStatus().getCode(), result.getResponseStatus().getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.showAlertDialog(this, R.string.network_access_fail, R.string.text_Confirm);
        }
    }

    private void handleError(VolleyError error) {
        error.printStackTrace();
        // The error, too, can arrive after the activity is gone.
        if (isDestroyed()) return;
        ValleyMgr.getInstant().hideWaitDialog();
        AppLog.showAlertDialog(this, R.string.network_access_fail, R.string.text_Confirm);
    }

    public void sendExercise() throws JSONException {
        Exercise exercise = new Exercise();

        // The selected position indexes the same array that fills the spinner.
        exercise.getExercise().setDisplayName(categoryNames[categorySpinner.getSelectedItemPosition()]);
        exercise.setS_no(UserInfo.schedule.getS_no());
        exercise.getPeriod().setWhen(null);

        // Both times use the device's default time zone with no zone marker in the text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String startStr = sdf.format(startTime);
        exercise.getPeriod().setFrom(startStr);

        String endStr = sdf.format(endTime);
        exercise.getPeriod().setTo(endStr);
        exercise.getPeriod().getDuration().setUnit("sec");
        // Sent as a decimal string of seconds, for example "3725", not derived from the gap
        // between from and to.
        exercise.getPeriod().getDuration().setValue(String.valueOf(elapsedSeconds));

        JsonMapper jsonMapper = new JsonMapper();
        JSONObject obj = new JSONObject(jsonMapper.toJson(exercise));
        String url = Constant.SERVER_HOST_URL + Constant.SUB_URL_EXERCISE;
        Logger.debug("url:" + url + "\n" + obj);

        JsonPostRequest jsObjRequest = new JsonPostRequest(Request.Method.POST
            , url
            , obj
            , response -> handleResponse(response)
            , error -> handleError(error));

        // Queues the request and shows the wait dialog that handleResponse and handleError hide.
        ValleyMgr.getInstant().addAndShowWaitDialog(jsObjRequest, this, R.style.BlankDialog);
    }

    public void startTimer() {
        TimerTask task = new TimerTask() {
            private void updateTimerText() {
                // The value shown is the count before this tick's increment. For example, 3725
                // gives 5 seconds, 62 % 60 = 2 minutes and 1 hour, shown as 01:02:05.
                if(elapsedSeconds != 0) {

                    int secondsPart = elapsedSeconds % 60;
                    int minutesPart = (elapsedSeconds / 60) % 60;
                    // Hours wrap at 24, so a 25-hour session would show 01.
                    int hoursPart = (elapsedSeconds / 3600) % 24;

                    timeText.setText(String.format("%02d:%02d:%02d", hoursPart, minutesPart, secondsPart));
                } else {
                    timeText.setText("00:00:00");
                }

                elapsedSeconds++;
            }

            @Override
            public void run() {
                // TimerTask runs on a background thread, and views can only be touched on the UI
                // thread, which also keeps elapsedSeconds single-threaded.
                runOnUiThread(this::updateTimerText);
            }
        };

        // ticks once per second, starting immediately; the unused timer from the field goes first
        timer.cancel();
        // A cancelled Timer throws if asked to schedule again, so a fresh one is needed.
        timer = new Timer();
        timer.schedule(task, 0, 1000);
    }
}
