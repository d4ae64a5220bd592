/*
 * Shows one drug's details in two tabs, fetched from the server with the drug code passed in the
 * "key_drug_cd" intent extra. onCreate wires the back button, the two tabs and the image button,
 * then calls requestDrugInfo. The GET response fills the tab text views and stores the image path
 * and name. The image button later hands those two values to DrugImageShowActivity. Until a
 * successful response has set both values, the button only shows a toast. A session-timeout code
 * sends the user to LoginActivity, and other codes or failures show an error dialog.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.BaseActivity;

import json.JsonMapper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.net.ApiRequest;

import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.response.DrugInfo;
import kr.lorrolin.efilcarem.doctoranswer.R;

import util.AppLog;

import logging.Logger;

public class DrugInfoActivity extends BaseActivity {

    // region Variables

    String drugCode;
    /**
     * Each tab button's selected state always matches which of the two layouts is visible, because
     * the click handlers change both together.
     */
    Button tab01Button, tab02Button;
    View tab01Layout, tab02Layout;
    Button popupButton;

    /**
     * These start empty so the image button's check fails until a successful response has filled
     * them.
     */
    String imgPath = "";
    String imgName = "";
    // endregion

    /**
     * 약 정보 조회하기
     */
    public void requestDrugInfo() {
        // The drug code is appended as the last piece of the URL, with no separator added here, so
        // the sub path constant must end where the code begins.
        String url = Constant.SERVER_HOST_URL + Constant.SUB_URL_DRUG_INFO + drugCode;

        Logger.log("request url : " + url);
        ApiRequest drugInfoReq = new ApiRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A response can arrive after the screen has been closed; returning
                            // early keeps it from touching views or showing dialogs on a destroyed
                            // activity.
                            if (isDestroyed()) return;

                            // Closes the wait dialog that addAndShowWaitDialog opened when the
                            // request was queued.
                            ValleyMgr.getInstant().hideWaitDialog();

                            JsonMapper mapper = new JsonMapper();
                            // A body that fails to parse, or a missing status or drug object,
                            // throws here and falls through to the catch, which shows the generic
                            // network failure dialog.
                            DrugInfo result = mapper.fromJson(response.toString(), DrugInfo.class);

                            Logger.log("response code : " + result.getResponseStatus().getCode() + " , msg : " + result.getResponseStatus().getMessage());

                            // Only the success code fills the screen; the session-timeout code and
                            // every other code leave the fields and image values unchanged.
                            if (result.getResponseStatus().getCode() == Constant.ResponseCodeSuccess) {
                                ((TextView) findViewById(R.id.txtTab01_name)).setText(result.getDrug().getDrug_nm());
                                ((TextView) findViewById(R.id.txtTab01_type)).setText(result.getDrug().getDrug_type_nm());
                                ((TextView) findViewById(R.id.txtTab01_effect)).setText(result.getDrug().getEffect());
                                ((TextView) findViewById(R.id.txtTab01_caution)).setText(result.getDrug().getCaution());
                                ((TextView) findViewById(R.id.txtTab02_side_effect)).setText(result.getDrug().getSide_effect());

                                // Kept for the image button, which needs both the path and the
                                // file name before it opens the image screen.
                                imgPath = result.getImgPath();
                                imgName = result.getDrug().getImg();
                            } else if (result.getResponseStatus().getCode() == Constant.ResponseSeesionTimeOver) {
                                AppLog.showMoveDialog(DrugInfoActivity.this, LoginActivity.class, R.string.network_session_time_over, R.string.text_Confirm);
                            } else {
                                AppLog.showErrorCodeDialog(DrugInfoActivity.this, R.string.network_access_fail, R.string
                                        .text_Confirm, result.getResponseStatus().getCode(), result.getResponseStatus().getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.showAlertDialog(DrugInfoActivity.this, R.string.network_access_fail, R.string.text_Confirm);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        // Like the response, a late error leaves a closed screen alone.
                        if (isDestroyed()) return;
                        ValleyMgr.getInstant().hideWaitDialog();
                        AppLog.showAlertDialog(DrugInfoActivity.this, R.string.network_access_fail, R.string.text_Confirm);
                    }
                }
        );

        // Queues the request and shows a blank-styled wait dialog; both the response and the error
        // callback hide it.
        ValleyMgr.getInstant().addAndShowWaitDialog(drugInfoReq, DrugInfoActivity.this, R.style.BlankDialog);
    }

    // region Override Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_info);

        setTitleResId(R.string.drugInfo);

        setLeftClickListener(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        popupButton = (Button) findViewById(R.id.imgShowPopupBtn);
        tab01Button = (Button) findViewById(R.id.btnTab01);
        tab02Button = (Button) findViewById(R.id.btnTab02);

        tab01Layout = findViewById(R.id.layoutTab01);
        tab02Layout = findViewById(R.id.layoutTab02);

        tab01Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.debug("tab 01");
                tab01Button.setSelected(true);
                tab02Button.setSelected(false);

                tab01Layout.setVisibility(View.VISIBLE);
                tab02Layout.setVisibility(View.GONE);
            }
        });

        // This looks up the same view that tab02Button already holds, so the listener lands on the
        // second tab button.
        findViewById(R.id.btnTab02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.debug("tab 02");
                tab01Button.setSelected(false);
                tab02Button.setSelected(true);
                tab01Layout.setVisibility(View.GONE);
                tab02Layout.setVisibility(View.VISIBLE);
            }
        });

        popupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.info("btnShowDrugImage Click !");

                Intent intent = new Intent(DrugInfoActivity.this, DrugImageShowActivity.class);

                // Both values must be non-null and non-empty. For example, a drug with an image
                // path but an empty image name still gets the toast instead of the image screen.
                if (imgPath != null && !imgPath.isEmpty() && imgName != null && !imgName.isEmpty()) {
                    intent.putExtra("getImgPath", imgPath);
                    intent.putExtra("getImg", imgName);

                    startActivity(intent);
                } else {
                    Toast.makeText(DrugInfoActivity.this, "약품 이미지가 존재하지 않습니다. 관리자에게 문의하세요.", Toast.LENGTH_SHORT).show();
                }

            }
        });


        // Only the button's selected state is set here; which tab layout shows first depends on
        // the visibility given in the layout file.
        tab01Button.setSelected(true);

        // The code must be read before the request is built, because requestDrugInfo puts it
        // straight into the URL.
        drugCode = getIntent().getStringExtra("key_drug_cd");

        requestDrugInfo();
    }
    // endregion
}
