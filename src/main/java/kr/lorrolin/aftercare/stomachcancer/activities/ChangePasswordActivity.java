/*
 * Reads both password fields and, once the new one has at least four characters, posts them as
 * form parameters through the ValleyMgr queue with a wait dialog. The response handler hides that
 * dialog, maps the body to ResponseResult and branches on its status code. Success stores the new
 * password and closes the screen, a session timeout offers the log-in screen, and any other code
 * shows the code and its message.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import android.os.Bundle;
import android.widget.EditText;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import app.net.ApiRequest;
import app.ui.BaseActivity;
import json.JsonMapper;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.aftercare.common.network.response.ResponseResult;
import kr.lorrolin.efilcarem.doctoranswer.R;
import logging.Logger;
import util.AppLog;

/**
 * Changes the log-in password: posts the current and the new one (pwd, new_pwd) to
 * Constant.SUB_URL_CHANGE_PASSWORD and keeps the new one for automatic log-in.
 */
public class ChangePasswordActivity extends BaseActivity {

    private EditText currentInput;
    private EditText newInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        setTitleResId(R.string.side_menu_10);
        setLeftClickListener(0, v -> finish());

        currentInput = findViewById(R.id.et_current_pw);
        newInput = findViewById(R.id.et_new_pw);
        findViewById(R.id.btn_submit).setOnClickListener(v -> requestChangePassword());
    }

    private void requestChangePassword() {
        String current = currentInput.getText().toString();
        String next = newInput.getText().toString();
        // Only the new password is checked here, e.g. "abc" is refused with a toast and nothing is
        // sent; the current one is left to the server.
        if (next.length() < 4) {
            AppLog.showToast(this, R.string.warning_pw_empty);
            return;
        }

        String url = Constant.SERVER_HOST_URL + Constant.SUB_URL_CHANGE_PASSWORD;
        Logger.log("NETWORK, request url : " + url);

        ApiRequest request = new ApiRequest(Request.Method.POST, url, response -> {
            // The answer can arrive after the screen is closed; returning first keeps dialogs and
            // toasts off a destroyed activity.
            if (isDestroyed()) {
                return;
            }
            ValleyMgr.getInstant().hideWaitDialog();
            try {
                ResponseResult result = new JsonMapper().fromJson(response, ResponseResult.class);
                int code = result.getResponseStatus().getCode();
                if (code == Constant.ResponseCodeSuccess) {
                    // The stored password changes only after the server reports success, so a
                    // refused change leaves automatic log-in on the old one.
                    LoginActivity.saveLoginPassword(getApplicationContext(), next);
                    AppLog.showToast(this, R.string.change_password_done);
                    finish();
                } else if (code == Constant.ResponseSeesionTimeOver) {
                    AppLog.showMoveDialog(this, LoginActivity.class, R.string.network_session_time_over, R.string.text_Confirm);
                } else {
                    AppLog.showErrorCodeDialog(this, R.string.change_password_fail, R.string.text_Confirm,
                            code, result.getResponseStatus().getMessage());
                }
            } catch (Exception e) {
                // A body that does not map, or a result without a status, ends up here and is
                // shown as a network failure.
                e.printStackTrace();
                AppLog.showAlertDialog(this, R.string.network_access_fail, R.string.text_Confirm);
            }
        }, error -> {
            error.printStackTrace();
            ValleyMgr.getInstant().hideWaitDialog();
            AppLog.showAlertDialog(this, R.string.network_access_fail, R.string.text_Confirm);
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map form-encoded as the POST body; current and next are the
                // texts read when the button was tapped.
                Map<String, String> params = new HashMap<>();
                params.put("pwd", current);
                params.put("new_pwd", next);
                return params;
            }
        };
        ValleyMgr.getInstant(getApplicationContext()).addAndShowWaitDialog(request, this, R.style.BlankDialog);
    }
}
