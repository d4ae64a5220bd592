/*
 * Shows terms text fetched from the server and records the user's acceptance. onCreate hides the
 * back button and starts a GET for the content; ValleyMgr shows a wait dialog that each response
 * or error path hides. Submit posts a PostTermsRequest. Success opens MainActivity and finishes
 * this screen, while a session timeout moves to LoginActivity. Because back presses are ignored,
 * these outcomes are the only ways off the screen.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.ui.BaseActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import json.JsonMapper;

import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.request.PostTermsRequest;
import kr.lorrolin.aftercare.common.network.response.GetTermsContentResponse;
import kr.lorrolin.aftercare.common.network.response.ResponseResult;
import kr.lorrolin.efilcarem.doctoranswer.R;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiRequest;
import app.net.JsonPostRequest;

import util.AppLog;

public class TermsActivity extends BaseActivity {

    Button submitButton;

    TextView contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms);

        setTitleResId(R.string.terms_01);
        // Hidden to match the empty onBackPressed, so the title bar offers no way out either.
        hideLeftButton();

        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(v -> onSubmitClicked(v));
        contentText = findViewById(R.id.tv_content);
        requestContent();
    }

    // back navigation is disabled until the terms are accepted
    @Override
    public void onBackPressed() {
    }

    /**
     * A JSONException while building the body is only printed; no request is sent and no dialog
     * appears.
     */
    private void onSubmitClicked(View v) {
        try {
            requestConsents();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The destroyed check comes first so a late response touches no views or dialogs. Only a
     * success code sets the text; other codes are logged and leave the view empty. Any exception,
     * such as a parse failure or a missing status, still hides the wait dialog in the catch.
     */
    private void handleContentResponse(String response) {
        try {
            if(isDestroyed()) {
                return;
            }

            ValleyMgr.getInstant().hideWaitDialog();

            JsonMapper mapper = new JsonMapper();
            GetTermsContentResponse result = mapper.fromJson(response, GetTermsContentResponse.class);

            Logger.log("response code : " + result.getResponseStatus().getCode()
                    + " , msg : " + result.getResponseStatus().getMessage());

            if (result.getResponseStatus().getCode() == Constant.ResponseCodeSuccess) {
                String content = result.getEntity().getContent();
                contentText.setText(content);
            }

        } catch (Exception e) {
            e.printStackTrace();
            ValleyMgr.getInstant().hideWaitDialog();
        }
    }

    private void handleContentError(VolleyError e) {
        e.printStackTrace();
        // Like the response, a late error leaves a closed screen alone.
        if (isDestroyed()) return;
        ValleyMgr.getInstant().hideWaitDialog();
        AppLog.showAlertDialog(TermsActivity.this, R.string.network_access_fail, R.string.text_Confirm);
    }


    /**
     * Each tap on submit builds and sends a fresh request. A JSONException from building the body
     * propagates to onSubmitClicked, which prints it.
     */
    private void requestConsents() throws JSONException {

        String url = Constant.SERVER_HOST_URL + Constant.SUB_URL_TERMS_REQUEST;

        Logger.log("NETWORK, request url : " + url);

        PostTermsRequest requestBody = new PostTermsRequest(new PostTermsRequest.Entry(1));
        JsonMapper mapper = new JsonMapper();

        // The request object is serialised to a JSON string by JsonMapper and parsed back into a
        // JSONObject, the form JsonPostRequest takes.
        JSONObject jsonRequest = new JSONObject(mapper.toJson(requestBody));

        JsonPostRequest request = new JsonPostRequest(Request.Method.POST, url, jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (isDestroyed()) {
                        return;
                    }

                    ValleyMgr.getInstant().hideWaitDialog();

                    JsonMapper mapper = new JsonMapper();
                    ResponseResult result = mapper.fromJson(response.toString(), ResponseResult.class);

                    Logger.log("response code : " + result.getResponseStatus().getCode()
                            + " , msg : " + result.getResponseStatus().getMessage());

                    // The three outcomes are split by status code: success moves on to
                    // MainActivity, ResponseSeesionTimeOver sends the user to LoginActivity, and
                    // any other code shows a dialog with that code and message.
                    if (result.getResponseStatus().getCode() == Constant.ResponseCodeSuccess) {
                        Intent intent = new Intent(TermsActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (result.getResponseStatus().getCode() == Constant.ResponseSeesionTimeOver) {
                        AppLog.showMoveDialog(TermsActivity.this, LoginActivity.class, R.string.network_session_time_over,  R.string.text_Confirm);
                    } else {
                        AppLog.showErrorCodeDialog(TermsActivity.this, R.string.network_access_fail, R.string.text_Confirm,
                                result.getResponseStatus().getCode(), result.getResponseStatus().getMessage());
                    }
                } catch (Exception e) {
                    // The wait dialog was already hidden above, so only the failure alert is
                    // needed here.
                    e.printStackTrace();
                    AppLog.showAlertDialog(TermsActivity.this, R.string.network_access_fail, R.string.text_Confirm);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                e.printStackTrace();
                // Like the response, a late error leaves a closed screen alone.
                if (isDestroyed()) return;
                ValleyMgr.getInstant().hideWaitDialog();
                AppLog.showAlertDialog(TermsActivity.this, R.string.network_access_fail, R.string.text_Confirm);
            }
        });
        // Queues the request and shows a BlankDialog-style wait dialog. The response listener and
        // the error listener each hide it again.
        ValleyMgr.getInstant().addAndShowWaitDialog(request, TermsActivity.this, R.style.BlankDialog);
    }

    public void requestContent() {
        String url = Constant.SERVER_HOST_URL + Constant.SUB_URL_TERMS_CONTENT;

        Logger.log("NETWORK, request url : " + url);

        // ApiRequest hands the raw response string to handleContentResponse and any VolleyError to
        // handleContentError.
        ApiRequest request = new ApiRequest(Request.Method.GET, url, content -> handleContentResponse(content),
                error -> handleContentError(error));

        ValleyMgr.getInstant().addAndShowWaitDialog(request, TermsActivity.this, R.style.BlankDialog);
    }

}
