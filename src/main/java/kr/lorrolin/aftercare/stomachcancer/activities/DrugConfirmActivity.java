/*
 * Fetches the medication statements with a GET, maps each entry of the response's entities array
 * into the medications list and shows one adapter row per entry. A tap sends a report for that
 * entry's statement key. On success the entry is marked taken locally and the rows are rebuilt,
 * without fetching again. Both requests share handleError, and every handler returns early once
 * the activity is destroyed.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.net.ApiRequest;
import app.net.JsonPostRequest;
import app.ui.BaseActivity;
import json.JsonMapper;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.aftercare.common.network.request.PostMedicationReportsRequest;
import kr.lorrolin.aftercare.common.network.response.GetTodoListResponse;
import kr.lorrolin.aftercare.common.network.response.ResponseResult;
import kr.lorrolin.aftercare.stomachcancer.globals.UserInfo;
import kr.lorrolin.efilcarem.doctoranswer.R;
import logging.Logger;
import util.AppLog;

/**
 * Medication tile: lists the patient's medication statements; tapping one confirms today's dose
 * by posting a medication report for its statement key.
 */
public class DrugConfirmActivity extends BaseActivity {

    /**
     * Rows in adapter follow this list's order, because showMedications rebuilds them from it, so
     * the click position indexes straight into it.
     */
    private final List<GetTodoListResponse.Medication> medications = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_confirm);
        setTitleResId(R.string.drug_confirm_title);
        setLeftClickListener(R.drawable.title_back, view -> finish());

        ListView list = findViewById(R.id.lv_medication);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        // The empty view shows while the adapter has no rows, which includes the time before the
        // first answer arrives.
        list.setEmptyView(findViewById(R.id.tv_no_medication));
        list.setOnItemClickListener((parent, view, position, id) -> {
            try {
                sendReport(medications.get(position));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        String url = Constant.SERVER_HOST_URL + Constant.SUB_URL_MEDICATION_STATEMENTS;
        Logger.debug("request url : " + url);
        // This GET is queued without a wait dialog, unlike the report request.
        ValleyMgr.getInstant(this).add(new ApiRequest(Request.Method.GET, url,
                response -> handleStatements(response), error -> handleError(error)));
    }

    private void handleStatements(String response) {
        if (isDestroyed()) return;
        try {
            JsonMapper mapper = new JsonMapper();
            // The body is read twice: through Gson for the status code, then as a JSONObject for
            // the raw entities array.
            ResponseResult result = mapper.fromJson(response, ResponseResult.class);
            if (result.getResponseStatus().getCode() == Constant.ResponseSeesionTimeOver) {
                AppLog.showMoveDialog(this, LoginActivity.class, R.string.network_session_time_over, R.string.text_Confirm);
                return;
            }
            // Any other code without entities (none registered) leaves the list empty.
            JSONArray entities = new JSONObject(response).optJSONArray("entities");
            for (int i = 0; entities != null && i < entities.length(); i++) {
                // Each entity is turned back into text and mapped on its own, then added after any
                // entries already in the list.
                medications.add(mapper.fromJson(entities.get(i).toString(), GetTodoListResponse.Medication.class));
            }
            showMedications();
        } catch (JSONException e) {
            // Reached when the body is not a JSON object or an entity can't be read.
            e.printStackTrace();
            AppLog.showAlertDialog(this, R.string.network_access_fail, R.string.text_Confirm);
        }
    }

    private void showMedications() {
        adapter.clear();
        for (GetTodoListResponse.Medication medication : medications) {
            // Each row is drug_confirm_item filled with the name and quantity; status 1 appends
            // the taken label.
            String text = getString(R.string.drug_confirm_item, medication.getMedication(), medication.getQuantity());
            adapter.add(medication.getStatus() == 1 ? text + " " + getString(R.string.drug_confirm_taken) : text);
        }
    }

    public void sendReport(GetTodoListResponse.Medication medication) throws JSONException {
        // The report pairs the statement key with the current date and time from AppLog.
        PostMedicationReportsRequest report = new PostMedicationReportsRequest(new PostMedicationReportsRequest.Entry(
                medication.getStatementkey(), AppLog.getCurrentDateTime()));
        // Gson writes the request object and JSONObject reads it back, because JsonPostRequest
        // takes a JSONObject body.
        JSONObject body = new JSONObject(new JsonMapper().toJson(report));
        String url = Constant.SERVER_HOST_URL + Constant.SUB_URL_MEDICATION_REPORTS;
        Logger.debug("request url : " + url + "\n" + body);

        JsonPostRequest request = new JsonPostRequest(Request.Method.POST, url, body,
                response -> handleReport(response, medication), error -> handleError(error));
        // The wait dialog shown here is hidden by handleReport or handleError.
        ValleyMgr.getInstant().addAndShowWaitDialog(request, this, R.style.BlankDialog);
    }

    private void handleReport(JSONObject response, GetTodoListResponse.Medication medication) {
        if (isDestroyed()) return;
        ValleyMgr.getInstant().hideWaitDialog();
        ResponseResult result = new JsonMapper().fromJson(response.toString(), ResponseResult.class);
        if (result.getResponseStatus().getCode() == Constant.ResponseCodeSuccess) {
            AppLog.showToast(this, R.string.data_save_success);
            // 데이터 저장 성공의 경우 TodoList 정보를 Clear 한다
            UserInfo.todoList = null;
            // Marking the entry in place and rebuilding the rows shows the taken label at once; it
            // is the same list object the click handler indexes.
            medication.setStatus(1);
            showMedications();
        } else if (result.getResponseStatus().getCode() == Constant.ResponseSeesionTimeOver) {
            AppLog.showMoveDialog(this, LoginActivity.class, R.string.network_session_time_over, R.string.text_Confirm);
        } else {
            AppLog.showErrorCodeDialog(this, R.string.network_access_fail, R.string.text_Confirm,
                    result.getResponseStatus().getCode(), result.getResponseStatus().getMessage());
        }
    }

    private void handleError(VolleyError error) {
        // The trace is printed before the destroyed check, so it is logged even for a closed
        // screen.
        error.printStackTrace();
        // Like the response, a late error leaves a closed screen alone.
        if (isDestroyed()) return;
        ValleyMgr.getInstant().hideWaitDialog();
        AppLog.showAlertDialog(this, R.string.network_access_fail, R.string.text_Confirm);
    }
}
