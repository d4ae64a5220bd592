package kr.lorrolin.aftercare.stomachcancer.activities;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.JsonPostRequest;
import app.ui.BaseActivity;
import json.JsonMapper;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.aftercare.common.network.request.PostMedicationReportsRequest;
import kr.lorrolin.aftercare.common.network.response.ResponseResult;
import kr.lorrolin.aftercare.stomachcancer.globals.UserInfo;
import kr.lorrolin.efilcarem.doctoranswer.R;
import logging.Logger;
import util.AppLog;

/**
 * Medication tile: confirming posts a medication report for the chosen schedule (its number is
 * the statement key) at the current time.
 */
public class DrugConfirmActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_confirm);
        setTitleResId(R.string.drug_confirm_title);
        setLeftClickListener(R.drawable.title_back, view -> finish());

        findViewById(R.id.btn_confirm).setOnClickListener(view -> {
            try {
                sendReport();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    public void sendReport() throws JSONException {
        PostMedicationReportsRequest report = new PostMedicationReportsRequest(new PostMedicationReportsRequest.Entry(
                String.valueOf(UserInfo.schedule.getS_no()), AppLog.getCurrentDateTime()));
        JSONObject body = new JSONObject(new JsonMapper().toJson(report));
        String url = Constant.SERVER_HOST_URL + Constant.SUB_URL_MEDICATION_REPORTS;
        Logger.debug("request url : " + url + "\n" + body);

        JsonPostRequest request = new JsonPostRequest(Request.Method.POST, url, body,
                response -> handleResponse(response), error -> handleError(error));
        ValleyMgr.getInstant().addAndShowWaitDialog(request, this, R.style.BlankDialog);
    }

    private void handleResponse(JSONObject response) {
        if (isDestroyed()) return;
        ValleyMgr.getInstant().hideWaitDialog();
        ResponseResult result = new JsonMapper().fromJson(response.toString(), ResponseResult.class);
        if (result.getResponseStatus().getCode() == 100) {
            AppLog.showToast(this, R.string.data_save_success);
            UserInfo.todoList = null;
            finish();
        } else if (result.getResponseStatus().getCode() == 980) {
            AppLog.showMoveDialog(this, LoginActivity.class, R.string.network_session_time_over, R.string.text_Confirm);
        } else {
            AppLog.showErrorCodeDialog(this, R.string.network_access_fail, R.string.text_Confirm,
                    result.getResponseStatus().getCode(), result.getResponseStatus().getMessage());
        }
    }

    private void handleError(VolleyError error) {
        error.printStackTrace();
        ValleyMgr.getInstant().hideWaitDialog();
        AppLog.showAlertDialog(this, R.string.network_access_fail, R.string.text_Confirm);
    }
}
