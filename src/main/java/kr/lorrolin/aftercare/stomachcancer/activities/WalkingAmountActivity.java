package kr.lorrolin.aftercare.stomachcancer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.ui.BaseActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import urban.ble.ExerciseData;
import urban.ble.UrbanSyncCallback;

import java.util.Calendar;

import json.JsonMapper;

import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.request.Walks;
import kr.lorrolin.aftercare.common.network.response.ResponseResult;
import kr.lorrolin.aftercare.common.widgets.CircularProgressBarMc;
import kr.lorrolin.aftercare.stomachcancer.globals.UserInfo;
import kr.lorrolin.efilcarem.doctoranswer.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.JsonPostRequest;

import app.sync.WakingSyncService;

import urban.ble.UrbanBleManager;

import util.AppLog;

public class WalkingAmountActivity extends BaseActivity {

	public static final String TAG = WalkingAmountActivity.class.getSimpleName();

	CircularProgressBarMc progressBar;

	TextView stepText;
	TextView goalText;


	int goal = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_walking_amount);
		
		setTitleResId(R.string.walkingAmountTxt);
		setLeftClickListener(R.drawable.title_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		progressBar = (CircularProgressBarMc) findViewById(R.id.circular_progress);

        stepText = findViewById(R.id.txtStep);
        goalText = findViewById(R.id.txtGoal);

        // The empty-string concatenation turns the int into text for setText.
        goalText.setText(goal + "");

		findViewById(R.id.btnGraph).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WalkingAmountActivity.this, WebviewLandActivity.class);
				intent.putExtra("key_webview_url", Constant.SERVER_HOST_URL + Constant.SUB_WEBURL_GRAPH_STEP);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Clears the callback that startUrbanSync registered, as the activity goes away.
		UrbanBleManager.getInstance().clearCallback();
		super.onDestroy();
	}


	@Override
    protected void onResume() {
        super.onResume();

		// The stored count is shown at once, so the screen has a number even when no device is
		// connected and no sync runs.
		final int walkStep = WakingSyncService.getLastWakingStep(getApplicationContext());

		showStepCount(walkStep);


        try {
            startWalkingSync(walkStep);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	public void startWalkingSync(final int lastStepCount) throws JSONException {
		// Without a connected device there is no progress dialog and no sync; the screen keeps the
		// stored count.
		if(UrbanBleManager.getInstance().getState() != UrbanBleManager.State.CONNECTED) {
            return;
        }
		showProgress(R.style.BlankDialog);
        UrbanBleManager.getInstance().startUrbanSync(new UrbanSyncCallback() {
            @Override
            public void onFinished() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                    }
                });
            }

            @Override
            public void onFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                    }
                });
            }

            @Override
            public void onDeviceBusy() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppLog.showToast(WalkingAmountActivity.this, R.string.deviceUsing);
                    }
                });
            }

			@Override
			public void onTimeout() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
					}
				});
			}

			@Override
            public void onDataReceived(final ExerciseData exercise) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
						// Saved before showing and uploading, so the next onResume shows this
						// count even if the upload then fails.
						WakingSyncService.saveLastWakingStep(getApplicationContext(), exercise.getSteps());
                        showStepCount(exercise.getSteps());
                        try {
                            saveWalkingAmount(exercise.getSteps());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public void uploadWalkingAmount(final int walkStep) throws JSONException {
        String url = Constant.SERVER_HOST_URL + Constant.SUB_URL_INPUT_ACTIVITY;

		Walks walkData = new Walks();
		walkData.getSteps_total().setValue(walkStep + "");

        JsonMapper mapper = new JsonMapper();
        JSONObject jsonRequest = new JSONObject(mapper.toJson(walkData));

        AppLog.debug(TAG, "request url : " + url);
        AppLog.debug(TAG, "request json : " + jsonRequest);

        JsonPostRequest request = new JsonPostRequest(Request.Method.POST, url, jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    JsonMapper mapper = new JsonMapper();
                    ResponseResult result = mapper.fromJson(response.toString(), ResponseResult.class);

                    String msg = "response code : " + result.getResponseStatus().getCode()
                            + " , msg : " + result.getResponseStatus().getMessage();
                    AppLog.debug(TAG, msg);

                    if (isDestroyed()) {
                        return;
                    }

                    if (result.getResponseStatus().getCode() == Constant.ResponseCodeSuccess) {
                        boolean reqSaveTotalStep = UserInfo.schedule.getComplete().equalsIgnoreCase("Y") == true;
                        AppLog.debug(TAG, "reqSaveTotalStep is : " + reqSaveTotalStep + " , goal : " + goal + " , step : " + walkStep);
                        if (reqSaveTotalStep == false && goal <= walkStep) {
                            UserInfo.todoList = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                e.printStackTrace();
            }
        });
        // Uses add rather than addAndShowWaitDialog, so the upload runs without a wait dialog.
        ValleyMgr.getInstant(getApplicationContext()).add(request);
    }

    public void saveWalkingAmount(final int steps) throws JSONException {
		// Chooses the path by the current minute. Minutes 0 to 2 and 31 to 33 upload the steps
		// directly; for example, 10:32 gives 32 and uploads. Any other minute, such as 10:15, goes
		// through WakingSyncService instead.
		int minute = Calendar.getInstance().get(Calendar.MINUTE);
		// xx시 00분 ~ 02분까지 타임
		if(minute >= 0 && minute <= 2) {
			AppLog.debug(TAG, "reqSaveWalking : sync time pass");
			uploadWalkingAmount(steps);
		// xx시 31분 ~ 33분까지 타임
		} else if(minute >= 31 && minute <= 33){
			AppLog.debug(TAG, "reqSaveWalking : sync time pass");
			uploadWalkingAmount(steps);
		} else {
			WakingSyncService.fetchWalkData(getApplicationContext(), new WakingSyncService.ResultCallback() {
				@Override
				public void onResult(boolean result) throws JSONException {
					if(result) {
						WakingSyncService.sendWalkActivity(getApplicationContext(), false);
					}

					boolean reqSaveWalking =  UserInfo.schedule.getComplete().equalsIgnoreCase("Y") == true;
					AppLog.debug(TAG, "reqSaveWalking is : " + reqSaveWalking + " , goal : " + goal + " , step : " + steps);
					if(reqSaveWalking == false && goal <= steps) {
						UserInfo.todoList = null;
					}
				}
			});
		}
    }

    /**
     * Returns early once the activity is destroyed, because sync results can still arrive on the
     * UI thread after that.
     */
    public void showStepCount(final int steps) {
        if (isDestroyed() == true) {
            return;
        }
        stepText.setText(steps + "");

        // The float division keeps fractions until the cast truncates them. For example, 250 steps
        // gives 25, 999 gives 99.9 and then 99, and 1500 gives 150, which is passed on unchanged.
        float percent = (float) steps / (float) goal * 100;

        progressBar.setProgress((int) percent);
    }
}
