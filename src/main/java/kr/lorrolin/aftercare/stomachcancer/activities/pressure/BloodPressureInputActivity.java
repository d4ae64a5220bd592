/*
 * Collects one blood pressure reading on a form screen and posts it to the server as JSON.
 * onCreate finds the views, fills the date and time buttons with the current moment and wires the
 * listeners. The pickers write into the shared readingTime calendar, while the radio listeners
 * record both a chosen flag and a 0/1 state in fields. On submit, validateInput must pass before
 * sendBloodPressure builds a PostBloodPressureRequest from those fields and the checked symptom
 * boxes and queues it through ValleyMgr, whose wait dialog the callbacks hide. A success code
 * closes the screen; other outcomes show a dialog and leave the form open.
 */
package kr.lorrolin.aftercare.stomachcancer.activities.pressure;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import app.ui.BaseActivity;

import json.JsonMapper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.net.JsonPostRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.request.PostBloodPressureRequest;
import kr.lorrolin.aftercare.common.network.response.ResponseResult;
import kr.lorrolin.aftercare.stomachcancer.activities.LoginActivity;
import kr.lorrolin.efilcarem.doctoranswer.R;

import util.AppLog;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodPressureInputActivity extends BaseActivity {

    // Views
    EditText systolicInput;
    EditText diastolicInput;
    EditText heartRateInput;

    CheckBox noneCheckBox;
    CheckBox dizzinessCheckBox;
    CheckBox poundingCheckBox;
    CheckBox headacheCheckBox;
    CheckBox breathCheckBox;
    CheckBox shortBreathCheckBox;
    CheckBox etcCheckBox;

    EditText etcInput;

    RadioGroup medicamenteGroup;
    /**
     * Stays false until the user picks an option in the group; validateInput rejects the form
     * while it is false, so the default state of 0 is never sent unchosen.
     */
    boolean medicamenteChecked;
    /**
     * 0 when the rb_medicamente_no button is chosen, 1 for any other button in the group.
     */
    int medicamenteState = 0;

    RadioGroup mealGroup;
    /**
     * Same role as medicamenteChecked, for the meal group.
     */
    boolean mealChecked;
    /**
     * 0 for radio_before, 1 for any other button in the meal group.
     */
    int mealState = 0;

    Button dateButton;
    Button timeButton;

    Button submitButton;

    /**
     * Time of the reading sent to the server; it starts at the moment the screen is built and is
     * changed only by the date and time picker callbacks.
     */
    Calendar readingTime = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure_input);

        setTitleText(getString(R.string.pressure_01));
        setLeftClickListener(R.drawable.title_back, (view) -> { closeActivity(view); } );

        noneCheckBox = findViewById(R.id.cb_symptom_none);
        dizzinessCheckBox = findViewById(R.id.cb_symptom_dizziness);
        poundingCheckBox = findViewById(R.id.cb_symptom_pounding);
        headacheCheckBox = findViewById(R.id.cb_symptom_headache);
        breathCheckBox = findViewById(R.id.cb_symptom_breath);
        shortBreathCheckBox = findViewById(R.id.cb_symptom_shortness_breath);
        etcCheckBox = findViewById(R.id.cb_symptom_etc);
        etcInput = findViewById(R.id.et_symptom_etc);
        submitButton = findViewById(R.id.btn_submit);

        // 혈압, bpm
        systolicInput = findViewById(R.id.et_max);
        diastolicInput = findViewById(R.id.et_min);
        heartRateInput = findViewById(R.id.et_bpm);

        // 복용, 식사 여부
        medicamenteGroup = findViewById(R.id.rg_medicamente);
        mealGroup = findViewById(R.id.rg_meal);

        // 일시
        dateButton = findViewById(R.id.btn_date);
        timeButton = findViewById(R.id.btn_time);

        // These values are captured once here and reused by the click lambdas below, so each
        // picker opens at the time the screen was created.
        final Calendar c = Calendar.getInstance();
        final int mYear = c.get(Calendar.YEAR);
        final int mMonth = c.get(Calendar.MONTH);
        final int mDay = c.get(Calendar.DAY_OF_MONTH);
        final int mHour = c.get(Calendar.HOUR_OF_DAY);
        final int mMin = c.get(Calendar.MINUTE);

        // Month is zero-based in Calendar, hence the +1: January reads as 1월.
        dateButton.setText(mYear + "년 " + (mMonth + 1) + "월 "  + mDay + "일");
        timeButton.setText(mHour + "시 " + mMin + "분");

        // Sets the label for the starting hour; the time picker callback calls this again after
        // each change.
        updateWhenLabel(mHour);

        dateButton.setOnClickListener((v) -> { showDatePicker(mYear, mMonth, mDay, v); });
        timeButton.setOnClickListener((v) -> { showTimePicker(mHour, mMin, v); });

        etcCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> { onEtcCheckChanged(buttonView, isChecked); });
        // Run once here so the etc field starts in the state that matches the box, before any
        // check change fires the listener.
        updateEtcVisibility();

        medicamenteGroup.setOnCheckedChangeListener((group, checkId) -> { onMedicamenteChanged(group, checkId); });
        mealGroup.setOnCheckedChangeListener((group, checkId) -> { onMealChanged(group, checkId); });

        submitButton.setOnClickListener((v) -> { onSubmitClicked(v); });
    }

    /**
     * Picks one of two labels by the hour of the reading, split at 14:00: an hour of 13 (any
     * minute) gives pressure_12, and an hour of 14 or later gives pressure_13.
     */
    private void updateWhenLabel(int hour) {
        TextView textView = findViewById(R.id.tv_when);
        if(hour < 14) {
            textView.setText(R.string.pressure_12);
        } else {
            textView.setText(R.string.pressure_13);
        }
    }

    private void closeActivity(View view) {
        finish();
    }

    private void showDatePicker(final int mYear, final int mMonth, final int mDay, View view) {
        DatePickerDialog dpd = new DatePickerDialog(BloodPressureInputActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        dateButton.setText(year + "년 " + (monthOfYear + 1) + "월 "  + dayOfMonth + "일");
                        // Only year, month and day change here; the hour and minute already in
                        // readingTime are kept.
                        readingTime.set(year, monthOfYear, dayOfMonth);
                    }
                }, mYear, mMonth, mDay);
        // Caps the picker at now, so a date after today cannot be chosen; the time picker has no
        // such cap.
        dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
        dpd.show();
    }

    private void showTimePicker(final int mHour, final int mMin, View view) {
        TimePickerDialog tpd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                timeButton.setText(hourOfDay + "시 " + minute + "분");
                // Hour and minute are set separately so the chosen date in readingTime stays
                // untouched.
                readingTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                readingTime.set(Calendar.MINUTE, minute);

                updateWhenLabel(hourOfDay);
            }
        }, mHour, mMin, false);
        tpd.show();
    }

    private void onEtcCheckChanged(CompoundButton buttonView, boolean isChecked) {
        updateEtcVisibility();
    }

    private void updateEtcVisibility() {
        if(etcCheckBox.isChecked()) {
            etcInput.setVisibility(View.VISIBLE);
            etcInput.requestFocus();
        } else {
            // INVISIBLE hides the field but keeps its space in the layout, so the rows around it
            // do not move. Text typed earlier stays in the field, but sendBloodPressure sends it
            // only while the box is checked.
            etcInput.setVisibility(View.INVISIBLE);
        }
    }

    private void onMedicamenteChanged(RadioGroup group, int checkId) {
        medicamenteChecked = true;
        // Any id other than the no button counts as 1.
        if(checkId == R.id.rb_medicamente_no) {
            medicamenteState = 0;
        } else {
            medicamenteState = 1;
        }
    }

    private void onMealChanged(RadioGroup group, int checkId) {
        mealChecked = true;
        if(checkId == R.id.radio_before) {
            mealState = 0;
        } else {
            mealState = 1;
        }
    }

    /**
     * Nothing is sent unless every check in validateInput passes. A JSONException while building
     * the body is only printed, so the user sees no message and the form stays open.
     */
    private void onSubmitClicked(View view) {
        if (!validateInput()) {
            return;
        }

        try {
            sendBloodPressure();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * All flags are computed first, then only the first missing item gets a toast, in the order
     * systolic, diastolic, heart rate, medication, meal, symptom. For example, with systolic
     * filled but diastolic empty and no symptom ticked, only pressure_31 appears and focus moves
     * to the diastolic field. The return value is true only when every flag holds.
     */
    private boolean validateInput() {
        boolean hasSystolic = !systolicInput.getText().toString().isEmpty();
        boolean hasDiastolic = !diastolicInput.getText().toString().isEmpty();
        boolean hasHeartRate = !heartRateInput.getText().toString().isEmpty();

        // Logs only whether the etc text is non-empty, not the text itself.
        Logger.debug("기타: %s", !etcInput.getText().toString().isEmpty());
        // A checked etc box with an empty text field does not count as a symptom.
        boolean hasSymptom = noneCheckBox.isChecked() ||
                dizzinessCheckBox.isChecked() ||
                poundingCheckBox.isChecked() ||
                headacheCheckBox.isChecked() ||
                breathCheckBox.isChecked() ||
                shortBreathCheckBox.isChecked() ||
                (etcCheckBox.isChecked() && !etcInput.getText().toString().isEmpty());

        if(!hasSystolic) {
            Toast.makeText(this, R.string.pressure_30, Toast.LENGTH_SHORT).show();
            systolicInput.requestFocus();
        } else if(!hasDiastolic) {
            Toast.makeText(this, R.string.pressure_31, Toast.LENGTH_SHORT).show();
            diastolicInput.requestFocus();
        } else if(!hasHeartRate) {
            Toast.makeText(this, R.string.pressure_32, Toast.LENGTH_SHORT).show();
            heartRateInput.requestFocus();
        } else if(!medicamenteChecked) {
            Toast.makeText(this, R.string.pressure_33, Toast.LENGTH_SHORT).show();
        } else if(!mealChecked) {
            Toast.makeText(this, R.string.pressure_34, Toast.LENGTH_SHORT).show();
        } else if(!hasSymptom) {
            Toast.makeText(this, R.string.pressure_35, Toast.LENGTH_SHORT).show();
        }

        return hasSystolic && hasDiastolic && hasHeartRate && medicamenteChecked && mealChecked && hasSymptom;
    }

    private void sendBloodPressure() throws JSONException {

        // Host and path come from Constant and are joined with no separator added here.
        String url = Constant.SERVER_HOST_URL + Constant.SUB_URL_BLOODPRESSURE;
        Logger.debug("NETWORK, request url : " + url);

        // Labels are added in the fixed order of the boxes below, not in the order they were
        // ticked.
        List<String> symptoms = new ArrayList<>();
        if(noneCheckBox.isChecked()) {
            // Line breaks are removed so that a label wrapped in the layout is sent as one string.
            // The etc text is not put in this list; it goes separately as the last Extra argument,
            // and only while the etc box is checked.
            symptoms.add(noneCheckBox.getText().toString().replace("\n", ""));
        }
        if(dizzinessCheckBox.isChecked()) {
            symptoms.add(dizzinessCheckBox.getText().toString().replace("\n", ""));
        }
        if(poundingCheckBox.isChecked()) {
            symptoms.add(poundingCheckBox.getText().toString().replace("\n", ""));
        }
        if(headacheCheckBox.isChecked()) {
            symptoms.add(headacheCheckBox.getText().toString().replace("\n", ""));
        }
        if(breathCheckBox.isChecked()) {
            symptoms.add(breathCheckBox.getText().toString().replace("\n", ""));
        }
        if( shortBreathCheckBox.isChecked()) {
            symptoms.add(shortBreathCheckBox.getText().toString().replace("\n", ""));
        }

        // Each numeric field is parsed with Integer.parseInt and paired with its unit string; the
        // reading time is formatted from readingTime's epoch millis by AppLog.formatDateTime.
        PostBloodPressureRequest request = new PostBloodPressureRequest(
                new PostBloodPressureRequest.Systolic(Integer.parseInt (systolicInput.getText().toString()), "mmHg"),
                new PostBloodPressureRequest.Diastolic(Integer.parseInt (diastolicInput.getText().toString()), "mmHg"),
                new PostBloodPressureRequest.HeartRate(Integer.parseInt (heartRateInput.getText().toString()), "BPM"),
                AppLog.formatDateTime(readingTime.getTimeInMillis()),
                new PostBloodPressureRequest.Extra(medicamenteState, mealState, symptoms, etcCheckBox.isChecked() ? etcInput.getText().toString() : ""));

        // The request object is turned into a JSON string by JsonMapper and then parsed into a
        // JSONObject, since JsonPostRequest takes a JSONObject body; the JSONObject constructor
        // can throw the JSONException this method declares.
        JsonMapper mapper = new JsonMapper();
        JSONObject jsonBody = new JSONObject(mapper.toJson(request));
        JsonPostRequest jsonRequest = new JsonPostRequest(Request.Method.POST,
                url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The check comes first so a reply that arrives after the screen is gone
                    // touches neither the wait dialog nor any new dialog.
                    if (isDestroyed()) {
                        return;
                    }

                    ValleyMgr.getInstant().hideWaitDialog();
                    JsonMapper mapper = new JsonMapper();
                    ResponseResult info = mapper.fromJson(response.toString(), ResponseResult.class);
                    Logger.debug("response code : " + info.getResponseStatus().getCode() + " , msg : " + info.getResponseStatus().getMessage());

                    // Only the success code closes the screen; a session timeout offers a dialog
                    // leading to LoginActivity, and any other code shows the server's code and
                    // message.
                    if (info.getResponseStatus().getCode() == Constant.ResponseCodeSuccess) {
                        finish();
                    } else if(info.getResponseStatus().getCode() == Constant.ResponseSeesionTimeOver) {
                        AppLog.showMoveDialog(BloodPressureInputActivity.this,LoginActivity.class, R.string.network_session_time_over, R.string.text_Confirm);
                    } else {
                        AppLog.showErrorCodeDialog(BloodPressureInputActivity.this, R.string.network_access_fail, R.string.text_Confirm
                                ,info.getResponseStatus().getCode() , info.getResponseStatus().getMessage());
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply, such as a body that does not map to
                    // ResponseResult, ends in the same generic failure alert as a network error.
                    e.printStackTrace();
                    AppLog.showAlertDialog(BloodPressureInputActivity.this, R.string.network_access_fail, R.string.text_Confirm);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Like the response, an error for a closed screen shows nothing.
                if (isDestroyed()) {
                    return;
                }
                // Hides the dialog shown by addAndShowWaitDialog before the failure alert.
                ValleyMgr.getInstant().hideWaitDialog();
                AppLog.showAlertDialog(BloodPressureInputActivity.this, R.string.network_access_fail, R.string.text_Confirm);
            }
        });

        // Queues the request and shows the wait dialog styled with BlankDialog. Both callbacks
        // above hide it again, except when the activity is already destroyed.
        ValleyMgr.getInstant().addAndShowWaitDialog(jsonRequest, this, R.style.BlankDialog);
    }
}
