/*
 * Form for registering a medication reminder from a pill name, an integer amount, a memo and one
 * or more times of day. Times chosen in a TimePickerDialog are formatted as HH:mm and collected in
 * the inner adapter's list. A horizontal RecyclerView shows that list, and each entry can be
 * deleted there. Submitting validates the four inputs, builds a PostMedicationStatementsRequest
 * from the text fields and the adapter's list, and POSTs it as JSON with a wait dialog showing. On
 * success the screen shows a toast and finishes, a session-timeout code moves to LoginActivity,
 * and anything else shows an error dialog.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.BaseActivity;

import json.JsonMapper;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.net.JsonPostRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.request.PostMedicationStatementsRequest;
import kr.lorrolin.aftercare.common.network.response.ResponseResult;
import kr.lorrolin.efilcarem.doctoranswer.R;

import util.AppLog;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DrugSettingActivity extends BaseActivity {

    /**
     * Holds the chosen times. Its list is both what the RecyclerView displays and what
     * saveMedication sends.
     */
    private DrugTimeAdapter timeAdapter;

    Button submitButton;
    ImageView timeButton;
    EditText pillNameEdit;
    EditText amountEdit;
    EditText memoEdit;
    RecyclerView timesList;

    /**
     * 상단 <- 표시 버튼을 누를 경우 이전화면으로 돌아감
     */
    private void closeActivity(View v) {
        finish();
    }

    /**
     * 데이터 확인 후 전송
     */
    private void submit(View v) {
        // saveMedication runs only when validateInput passes. A JSON failure is only printed, and
        // a non-integer amount gets the same message as an empty amount.
        if (validateInput()) {
            try {
                saveMedication("");
            } catch (JSONException e) {
                // JSON 결합 실패
                e.printStackTrace();
            } catch (NumberFormatException e) {
                // 복용량이 정수가 아님 (소수, 너무 큰 수, 숫자 아닌 글자)
                Toast.makeText(this, R.string.drug_setting_15, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 시간 설정 후 추가
     */
    private void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The minutes are zero-padded in 24-hour form whatever the picker shows. For example, 9
        // and 5 become "09:05", and 21 and 30 become "21:30".
        String time = String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minute);
        Logger.log("time: %s", time);
        timeAdapter.addTime(time);
        timeAdapter.notifyDataSetChanged();
        // After addTime the count is at least 1, so the last index is valid and the list scrolls
        // to the newly added time.
        timesList.smoothScrollToPosition(timeAdapter.getItemCount() - 1);
    }

    /**
     * 시간 설정창 표시
     *
     * @param h 기본시
     * @param m 기본분
     */
    private void showTimePicker(int h, int m, View v) {
        // The false argument makes the picker use 12-hour mode. h and m are the clock values
        // captured in onCreate, so the picker opens at the time the screen was opened, not the
        // time of the click.
        new TimePickerDialog(this, (view, hourOfDay, minute) -> onTimeSet(view, hourOfDay, minute), h, m, false).show();
    }

    // 저장된 데이터 전송 후 호출될 콜백
    private void onSaveResponse(JSONObject response) {
        try {
            // A late response after the screen is closed is ignored, so finish and the dialogs
            // never run on a destroyed activity.
            if (isDestroyed()) return;

            ValleyMgr.getInstant().hideWaitDialog();

            JsonMapper mapper = new JsonMapper();
            ResponseResult result = mapper.fromJson(response.toString(), ResponseResult.class);

            // Success closes this screen, so the user returns to whichever screen opened it.
            if (result.getResponseStatus().getCode() == Constant.ResponseCodeSuccess) {
                AppLog.showToast(this, R.string.data_save_success);
                finish();
            } else if (result.getResponseStatus().getCode() == Constant.ResponseSeesionTimeOver) {
                AppLog.showMoveDialog(this, LoginActivity.class, R.string.network_session_time_over, R.string.text_Confirm);
            } else {
                AppLog.showErrorCodeDialog(this, R.string.network_access_fail, R.string
                        .text_Confirm, result.getResponseStatus().getCode(), result.getResponseStatus().getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.showAlertDialog(this, R.string.network_access_fail, R.string.text_Confirm);
        }
    }

    private void onSaveError(VolleyError error) {
        error.printStackTrace();
        // Like the response, a late error leaves a closed screen alone.
        if (isDestroyed()) return;
        ValleyMgr.getInstant().hideWaitDialog();
        AppLog.showAlertDialog(this, R.string.network_access_fail, R.string.text_Confirm);
    }

    /**
     * The checks run in a fixed order: name, at least one time, amount, then memo. Only the first
     * missing item gets a message, and the method returns true only when all four are present. The
     * amount is checked only for emptiness here; its integer form is checked when it is parsed in
     * saveMedication.
     */
    private boolean validateInput() {
        boolean flag = false;
        if (pillNameEdit.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.drug_setting_13), Toast.LENGTH_SHORT).show();
        } else if (timeAdapter.times.size() == 0) {
            Toast.makeText(this, R.string.drug_setting_14, Toast.LENGTH_SHORT).show();
        } else if (amountEdit.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.drug_setting_15, Toast.LENGTH_SHORT).show();
        } else if (memoEdit.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.drug_setting_16, Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * /em/v/0.9/clinics/medication/statements
     * 복용알림 등록
     */
    public void saveMedication(String strUrl) throws JSONException {

        // The amount text goes through Integer.parseInt, so it has to be a plain integer such as
        // "2"; anything else throws NumberFormatException, which submit answers with the amount
        // message.
        PostMedicationStatementsRequest obj = new PostMedicationStatementsRequest(new PostMedicationStatementsRequest.Entry(
                pillNameEdit.getText().toString(),
                Integer.parseInt(amountEdit.getText().toString()),
                memoEdit.getText().toString(),
                timeAdapter.times
        ));

        JsonMapper mapper = new JsonMapper();
        // The request object is turned into a JSON string and then into an org.json object,
        // because JsonPostRequest takes a JSONObject. A JSONException from this step goes back to
        // submit.
        JSONObject jobj = new JSONObject(mapper.toJson(obj));
        String strReqUrl = Constant.SERVER_HOST_URL + Constant.SUB_URL_MEDICATION_STATEMENTS;

        Logger.log("request url : " + strReqUrl + "\n" + jobj);

        // requested for saving to the server
        JsonPostRequest jsObjRequest = new JsonPostRequest(
                Request.Method.POST,
                strReqUrl,
                jobj,
                response -> onSaveResponse(response),
                error -> onSaveError(error)
        );
        // Queues the POST and shows the wait dialog; onSaveResponse and onSaveError both hide it.
        ValleyMgr.getInstant().addAndShowWaitDialog(jsObjRequest, DrugSettingActivity.this, R.style.BlankDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_setting);
        setTitleResId(R.string.drug_setting_01);

        // 상단 닫기 버튼
        setLeftClickListener(R.drawable.title_back, (view) -> {
            closeActivity(view);
        });

        submitButton = (Button) findViewById(R.id.btn_submit);
        timeButton = (ImageView) findViewById(R.id.btn_time);
        pillNameEdit = (EditText) findViewById(R.id.et_pill_name);
        amountEdit = (EditText) findViewById(R.id.et_amount);
        memoEdit = (EditText) findViewById(R.id.et_memo);

        // Read once when the screen is created; every later picker opens at this same hour and
        // minute.
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        timeAdapter = new DrugTimeAdapter();

        timesList = (RecyclerView) findViewById(R.id.rv_times);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        // Horizontal layout, so the chosen times line up in a single row.
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        timesList.setLayoutManager(llm);
        timesList.setAdapter(timeAdapter);

        submitButton.setOnClickListener((view) -> submit(view));
        // The lambda captures the hour and minute from onCreate, which is why the picker's default
        // does not move forward with the clock.
        timeButton.setOnClickListener((view) -> showTimePicker(hour, minute, view));
    }

    public class DrugTimeAdapter extends RecyclerView.Adapter {

        private ArrayList<String> times;

        public DrugTimeAdapter() {
            this.times = new ArrayList<>();
        }

        public void addTime(String time) {
            this.times.add(time);
        }

        public class TimeViewHolder extends RecyclerView.ViewHolder {
            public TextView timeText;
            public ImageView deleteButton;

            public TimeViewHolder(View v) {
                super(v);
                timeText = (TextView) v.findViewById(R.id.tv_time);
                deleteButton = (ImageView) v.findViewById(R.id.iv_delete);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_drug_setting_time, parent, false);
            RecyclerView.ViewHolder viewHolder = new TimeViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Returns early when the list is empty, so times.get is never called on an empty list.
            if (getItemCount() == 0) {
                return;
            }

            String data = times.get(position);

            TimeViewHolder viewHolder = (TimeViewHolder) holder;
            // The holder is kept out of recycling, and each bind sets a delete listener that holds
            // the position as it stood at bind time.
            viewHolder.setIsRecyclable(false);
            viewHolder.timeText.setText(data);
            // The delete listener holds the position it was bound with. Because removeTime
            // triggers a full rebind, the remaining buttons get their new positions.
            viewHolder.deleteButton.setOnClickListener((view) -> removeTime(position, view));
        }

        /**
         * 기존에 설정된 시간 제거
         */
        private void removeTime(int position, View v) {
            // Removes the time by index. notifyDataSetChanged then rebinds every row, so the later
            // rows and their delete positions shift down by one.
            times.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Logs the size on every call, and RecyclerView calls this often during layout and
            // binding.
            Logger.log("datas.size(): %d", times.size());
            return times.size();
        }
    }
}
