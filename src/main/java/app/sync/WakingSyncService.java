/*
 * Runs an Android background service whose worker thread wakes about every ten seconds. On each
 * pass, when a user is logged in or auto-login is set, it shows due medication reminders and, at
 * fixed minutes of each hour, pulls step and pulse records from the band through UrbanBleManager.
 * It stores those records in ActivityDatabase and posts them to the server through the ValleyMgr
 * request queue. Minute-resolution stamps in shared preferences keep a fetch from running more
 * than once in the same minute. A server success clears the local table, and a session-timeout
 * response starts a silent re-login.
 */
package app.sync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;

import json.JsonMapper;
import app.net.ApiRequest;
import app.net.JsonPostRequest;
import app.db.ActivityDatabase;
import app.model.HeartRateRecord;
import app.model.WalkingRecord;
import logging.Logger;
import util.AppLog;
import app.util.ValueCodec;
import app.ble.BaseBleManager;
import urban.ble.ConnectCallback;
import urban.ble.ExerciseData;
import urban.ble.ExerciseListener;
import urban.ble.PedoSyncCallback;
import urban.ble.PpgSample;
import urban.ble.PpgSyncCallback;
import urban.ble.UrbanBleManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.request.Pulse;
import kr.lorrolin.aftercare.common.network.request.Walk2;
import kr.lorrolin.aftercare.common.network.request.Walks;
import kr.lorrolin.aftercare.common.network.response.LoginResult;
import kr.lorrolin.aftercare.common.network.response.ResponseResult;
import kr.lorrolin.aftercare.stomachcancer.activities.DrugTimeSettingActivity;
import kr.lorrolin.aftercare.stomachcancer.activities.LoginActivity;
import kr.lorrolin.aftercare.stomachcancer.globals.UserInfo;
import kr.lorrolin.efilcarem.doctoranswer.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A started service only: onBind returns null. onCreate opens the band manager and starts the
 * loop, and onDestroy sets the stop flag and detaches the band listener.
 */
public class WakingSyncService extends Service {
    /**
     * Reports whether a fetch-and-store step produced records. It may throw JSONException because
     * implementations go on to sendWalkActivity or sendPulseData, which build JSON bodies.
     */
    public interface ResultCallback {
        void onResult(boolean success) throws JSONException;
    }

    public static final String TAG = WakingSyncService.class.getSimpleName();

    /**
     * One preference file holds three values: the last live step count and the minute stamps of
     * the last walking and heart-rate fetches.
     */
    private static final String PREF_NAME = "PREF_SAVE_LAST_WAKING_INFO";
    private static final String KEY_LAST_STEP = "KEY_SAVE_LAST_WAKING_STEP";
    /**
     * Both sync stamps are stored as "yyyy.MM.dd HH:mm" strings, so each comparison works at
     * one-minute resolution.
     */
    private static final String KEY_WALKING_TIME = "KEY_SYNC_WAKING_TIME";
    private static final String KEY_HEARTRATE_TIME = "KEY_SYNC_HEARTRATE_TIME";

    /**
     * Minute past every hour at which stored walking rows are posted again, two minutes after the
     * minute-0 fetch.
     */
    private static final int WALKING_SEND_MINUTE = 2;
    /**
     * The pulse fetch runs two minutes before this, at minute 31, and stored pulse rows are posted
     * again at minute 33.
     */
    private static final int HEARTRATE_SEND_MINUTE = 33;

    /**
     * Application context assigned in onCreate; the instance methods and listeners rely on it, so
     * they must not run before onCreate.
     */
    private Context context;
    /**
     * Created in onCreate and handed to UrbanBleManager.open; the service does not use it
     * otherwise.
     */
    private Handler handler;

    /**
     * Returns 0 when nothing has been saved yet. The value is overwritten by every live exercise
     * event and reset to 0 at midnight.
     */
    public static int getLastWakingStep(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_LAST_STEP, 0);
    }

    /**
     * True only while the stored stamp equals the current minute. For example, a stamp written at
     * 10:31 makes every call during 10:31 return true and calls from 10:32 on return false, which
     * limits the pulse fetch to one per minute.
     */
    public static boolean isHeartRateSyncedNow(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String loadTime = pref.getString(KEY_HEARTRATE_TIME, "");
        String sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date());

        AppLog.log(TAG, " loadSyncHeartRateTime : " + loadTime + " , current : " + sdf);
        return sdf.equalsIgnoreCase(loadTime);
    }

    /**
     * Same minute-stamp check as isHeartRateSyncedNow, for the walking fetch at minute 0.
     */
    public static boolean isWalkingSyncedNow(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String loadTime = pref.getString(KEY_WALKING_TIME, "");
        String sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date());

        AppLog.log(TAG, " loadSyncWalkingTime : " + loadTime + " , current : " + sdf);
        return sdf.equalsIgnoreCase(loadTime);
    }

    // ================= urban =============
    boolean reconnecting = false;
    /**
     * reconnecting is true while a connect attempt started here has not reported back.
     * reconnectCount counts the passes that found such an attempt still pending.
     */
    int reconnectCount = 0;
    /**
     * Called at the end of every scheduler pass. It acts only when a MAC is saved and the band is
     * disconnected or still connecting. Trace: the first pass starts an attempt with the count at
     * 0, the next pass raises it to 1, and the third raises it to 2, drops the pending flag and
     * starts a fresh attempt. A stalled attempt is therefore retried about twenty seconds later.
     */
    private void reconnectDevice() {
        String mac = UrbanBleManager.loadMac(context);
        AppLog.log(TAG, "--- reconnect Croise device mac : " + mac + ", reConnectIng : " + reconnecting + ", isConnect : " + UrbanBleManager.getInstance().getConnectionState() + ", reConnectCnt : " + reconnectCount );

        if(mac != null && (UrbanBleManager.getInstance().getConnectionState() == BaseBleManager.ConnectionState.STATE_DISCONNECTED
                || UrbanBleManager.getInstance().getConnectionState() == BaseBleManager.ConnectionState.STATE_CONNECTING)) {
            // connecting
            if(reconnecting) {
                reconnectCount++;
            }

            if(reconnectCount >= 2) {
                reconnectCount = 0;
                reconnecting = false;
            }

            if(!reconnecting) {
                reconnecting = true;

                AppLog.log(TAG, "--- reconnect Croise device connect  try mac : " + mac);

                // The count restarts at 0 with every new attempt, so the two-pass limit applies to
                // this attempt alone.
                reconnectCount = 0;
                // The connect calls need the user's age, gender code, height and weight, read from
                // UserInfo each time an attempt starts.
                int age = UserInfo.getAge(context);
                int sex = UserInfo.getGenderCode(context);
                int height = UserInfo.getHeight(context);
                int weight = UserInfo.getWeight(context);
                AppLog.log(TAG, "*** Service UserInfo  age : "+ age + " , sex : "+ sex + " , height : "+ height + " , weight : " + weight);

                // 첫번째 연결은 스캔하여 연결
                if(firstConnectAttempt) {
                    UrbanBleManager.getInstance().scanAndConnect(mac, age, sex, height, weight, new ConnectCallback() {
                        @Override
                        public void onConnectResult(boolean isSuccess) {
                            AppLog.log(WakingSyncService.TAG, "---  scan  reconnect Croise onConnect isSuccess : " + isSuccess);
                            // Clearing the flag here lets the very next pass start another attempt
                            // at once if the band is still disconnected.
                            reconnecting = false;
                        }
                    });
                }
                // 처음 연결 실패시 원 연결방식으로 연결시도
                else
                {
                    UrbanBleManager.getInstance().connectDevice(mac, null, age, sex, height, weight, new ConnectCallback() {
                        @Override
                        public void onConnectResult(boolean isSuccess) {
                            AppLog.log(WakingSyncService.TAG, "--- reconnect Croise onConnect isSuccess : " + isSuccess);
                            reconnecting = false;
                        }
                    });
                }
            }
        }
        // This runs after the first call whatever happened, even when no MAC was saved or the band
        // was already connected. Only the service's first pass can therefore take the scanning
        // path; every later attempt uses connectDevice.
        firstConnectAttempt = false;
    }

    /**
     * Per service instance: true until reconnectDevice first runs.
     */
    boolean firstConnectAttempt = true;
    // ================= urban =============
    public static void requestLogin(final Context context) {
        // Does nothing unless auto-login is enabled. Otherwise it posts the saved id and password
        // as form fields to the login URL and reports nothing back to the caller.
        if(!LoginActivity.isAutoLoginSetting(context)) {
            return;
        }

        ApiRequest stringRequest = new ApiRequest(Request.Method.POST, Constant.SERVER_HOST_URL + Constant.SUB_URL_LOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    LoginResult loginResult = new JsonMapper().fromJson(response, LoginResult.class);
                    AppLog.log(TAG, "response code : " + loginResult.getResponseStatus().getCode() + " , msg : " + loginResult.getResponseStatus().getMessage());

                    // Only a success code updates the in-memory patient and the saved user info
                    // and stores the session id through ValleyMgr. Any other code, a parse failure
                    // or a network error is only logged.
                    if(loginResult.getResponseStatus().getCode() == Constant.ResponseCodeSuccess) {
                        LoginResult.Patient patient = loginResult.getPatient();
                        UserInfo.patient = patient;
                        UserInfo.saveUserInfo(context, patient);

                        ValleyMgr.getInstant().saveJsessionId();
                    }

                }  catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the credentials are
                // read at send time, not when requestLogin is called.
                Map<String, String> params = new HashMap<>();
                String id = LoginActivity.getLoginId(context);
                String pw = LoginActivity.getLoginPassword(context);

                params.put("j_username", id);
                params.put("j_password", pw);

                return params;
            }
        };
        // The queue is obtained with the context first and its cookie manager set up; the next
        // line then queues the login request on that same shared queue.
        ValleyMgr.getInstant(context).initCookieManager();
        ValleyMgr.getInstant().add(stringRequest);
    }

    /**
     * Posts every stored walking row in one request and returns early when none are stored. Rows
     * stay in the database unless the server answers with the success code, so a later call
     * resends them. isRequestLogin decides whether a session-timeout answer triggers requestLogin.
     */
    public static void sendWalkActivity(final Context context, final boolean isRequestLogin) throws JSONException {
        ArrayList<WalkingRecord> results = ActivityDatabase.getOrCreate(context).getWalkings();
        if(results.size() == 0) {
            return;
        }

        Walks walksObject = new Walks();
        int lastStep = getLastWakingStep(context);
        // The total is the last live step count from the band listener, not a sum of the rows
        // below.
        walksObject.getSteps_total().setValue("" + lastStep);
        List<Walk2> walkList = new ArrayList<>();
        for(WalkingRecord walkingData : results) {
            Walk2 walk = new Walk2();
            walk.getSteps().setValue("" + walkingData.getSteps());
            // Float division by 100: a stored distance of 1250 is sent as "12.5".
            walk.getDistance().setValue("" + (float)walkingData.getDistance()/100.f);
            walk.getCalories().setValue("" + walkingData.getCalories());
            // Start and end times are sent as strings formatted by AppLog.formatDateTime.
            walk.getPeriod().setFrom("" + AppLog.formatDateTime(walkingData.getStartTime()));
            walk.getPeriod().setTo("" + AppLog.formatDateTime(walkingData.getEndTime()));

            walkList.add(walk);
        }

        walksObject.setWalks(walkList);

        JsonMapper jsonMapper = new JsonMapper();
        // JsonMapper serialises the Walks object to text, and the text is parsed again into a
        // JSONObject because JsonPostRequest takes an org.json body.
        String rawJson = jsonMapper.toJson(walksObject);
        JSONObject jsonObject = new JSONObject(rawJson);

        AppLog.log(TAG, "request url : " + Constant.SERVER_HOST_URL + Constant.SUB_URL_INPUT_ACTIVITY);
        AppLog.log(TAG, "request json : " + jsonObject);
        AppLog.writeToFile(context, "NETWORK : request json : " + jsonObject);

        JsonPostRequest jobReq = new JsonPostRequest(Request.Method.POST, Constant.SERVER_HOST_URL + Constant.SUB_URL_INPUT_ACTIVITY, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ResponseResult responseResult = new JsonMapper().fromJson(response.toString(), ResponseResult.class);
                    AppLog.log(TAG, "response code : " + responseResult.getResponseStatus().getCode() + " , msg : " + responseResult.getResponseStatus().getMessage());
                    AppLog.writeToFile(context, "NETWORK : response code : " + responseResult.getResponseStatus().getCode() + " , msg : " + responseResult.getResponseStatus().getMessage());

                    // Clearing after a success empties the whole walking table, not just the rows
                    // that were read above.
                    if(responseResult.getResponseStatus().getCode() == Constant.ResponseCodeSuccess) {
                        // Clear
                        ActivityDatabase.getOrCreate(context).clearWalkings();
                    }
                    else if(responseResult.getResponseStatus().getCode() == Constant.ResponseSeesionTimeOver && isRequestLogin) {
                        // The login runs alone; the walking rows are not resent here and wait for
                        // the next scheduled post.
                        requestLogin(context);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        // The request is only queued; the outcome arrives later in the listeners above, on
        // Volley's delivery thread.
        ValleyMgr.getInstant(context).add(jobReq);
    }


    /**
     * commit writes synchronously. Callers are the band listener on each exercise event and the
     * midnight reset in checkWalkAndHeartRate.
     */
    public static void saveLastWakingStep(Context context, int data) {
        AppLog.log(TAG, " savelastWakingStep : " + data);
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();

        ed.putInt(KEY_LAST_STEP, data);
        ed.commit();
    }

    /**
     * Called before the fetch starts, so the remaining passes in the same minute see the stamp and
     * skip the fetch whether or not it succeeds.
     */
    public static void saveSyncHeartRateTime(Context context) {
        String time = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date());
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();

        ed.putString(KEY_HEARTRATE_TIME, time);
        ed.commit();

        AppLog.log(TAG, " saveSyncHeartRateTime : " + time);
    }

    /**
     * Same minute stamp as saveSyncHeartRateTime, under the walking key.
     */
    public static void saveSyncWalkingTime(Context context) {
        String time = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date());
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();

        ed.putString(KEY_WALKING_TIME, time);
        ed.commit();

        AppLog.log(TAG, " saveSyncWalkingTime : " + time);
    }

    /**
     * Band records carry only an hour and minute, so absolute times are rebuilt from the newest
     * record, the last index, backwards. The newest record ends today at its hour:minute, keeping
     * the seconds of now, or the day before if that time is later than now. Each older record ends
     * one hour earlier. Example: now 00:00 and newest 23:00 give currentMin 0 and recordMin 1380,
     * so lastTime is now minus 3,600,000 ms, yesterday at 23:00.
     */
    public static void saveUrbanInfoList(Context context, ArrayList<ExerciseData> data, ResultCallback callback) throws JSONException {
        long lastTime = 0L;
        boolean isOK = false;
        for(int i=data.size()-1 ; i>=0 ; i--) {
            ExerciseData chunk = data.get(i);

            // lastTime is 0 only on the first iteration, which anchors the time chain to the
            // clock.
            if(lastTime == 0L) {
                Calendar calendar = Calendar.getInstance();
                int currentMinTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
                int recordMinTime = chunk.getHour()*60 + chunk.getMinute();

                if(currentMinTime >= recordMinTime) {
                    lastTime = calendar.getTimeInMillis() - (currentMinTime - recordMinTime)*60*1000;
                } else {
                    // 기록 시각이 현재보다 늦으면 전날 기록으로 계산
                    lastTime = calendar.getTimeInMillis() - (currentMinTime*60*1000) - (24*60*60*1000 - recordMinTime*60*1000);
                }

            } else {
                // Each older record is taken to end exactly one hour before the record after it.
                lastTime = lastTime - (1*60*60*1000);
            }

            AppLog.log(TAG, " saveUrbanInfoList endTime : " + new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(lastTime)));
            try {
                // Each row covers the hour ending at lastTime. Every column is turned into a
                // string and passed through ValueCodec.encode before insertion.
                ActivityDatabase.getOrCreate(context).insertWalking(ValueCodec.encode(String.valueOf(lastTime - 1 * 60 * 60 * 1000)), ValueCodec.encode(String.valueOf(lastTime)),
                        ValueCodec.encode(String.valueOf(chunk.getSteps())), ValueCodec.encode(String.valueOf(chunk.getDistance())),
                        ValueCodec.encode(String.valueOf(chunk.getCalories())), ValueCodec.encode(String.valueOf(0)));

            } catch(Exception e) {
                e.printStackTrace();
            }

            // The flag is set after every record, including one whose insert threw. Any non-empty
            // list therefore reports true.
            isOK = true;
        }

        // With an empty list the loop never runs, so the callback receives false.
        if(callback != null) {
            callback.onResult(isOK);
        }
    }

    /**
     * Starts a pedometer sync on the shared band manager. onError, onTimeout, onDisconnected and
     * onConnected each report false. onComplete stores a non-empty result through
     * saveUrbanInfoList, which then reports to the callback.
     */
    public static void fetchWalkData(final Context context, final ResultCallback callback) throws JSONException {
        // Croise 동기화 시작
        UrbanBleManager.getInstance().startPedoSync(new PedoSyncCallback() {
            @Override
            public void onError() throws JSONException {
                if(callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onTimeout() throws JSONException {
                if(callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onDisconnected() throws JSONException {
                if(callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onConnected() throws JSONException {
                if(callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onComplete(boolean isSuccess, ArrayList<ExerciseData> exerciseDatas) throws JSONException {
                // A success flag with a null or empty list is treated the same as a failure.
                if(isSuccess && exerciseDatas != null && exerciseDatas.size() > 0) {
                    saveUrbanInfoList(context, exerciseDatas, callback);
                } else {
                    if(callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        });
    }

    //==== DRUG ====

    public void notifyDrugSlot1(int hour, int minute, String currentDay) {
        // Slot 1 fires only when the alarm is enabled, the clock matches its hour and minute, and
        // today's date string differs from the saved notiDays. The loop passes about six times in
        // a matching minute, and saving the date after the first notification stops the other
        // passes from repeating it.
        DrugTimeSettingActivity.AlarmTime loadAlarm = DrugTimeSettingActivity.loadAlarmTime1(getApplicationContext());
        if(loadAlarm.enabled) {
            if(hour == loadAlarm.hour && minute == loadAlarm.minute) {
                Logger.debug("Noti-1 Cureent Day : " + currentDay + ", SaveDate : " + loadAlarm.notiDays);

                if(!currentDay.equalsIgnoreCase(loadAlarm.notiDays)) {
                    AppLog.log(TAG, "Noti-1  Day : " + currentDay + ", show Notification ");

                    // Each slot uses its own fixed notification id, so a repeat replaces that
                    // slot's notification instead of adding another.
                    showNotification(305419889, getResources().getString(R.string.drugAlramTitle1), getResources().getString(R.string.drugAlramMsg1));

                    DrugTimeSettingActivity.saveNotiDays1(getApplicationContext(), currentDay);
                }
            }
        }
    }

    /**
     * Same checks as slot 1, using slot 2's saved alarm, date key and notification id.
     */
    public void notifyDrugSlot2(int hour, int minute, String currentDay) {
        DrugTimeSettingActivity.AlarmTime loadAlarm = DrugTimeSettingActivity.loadAlarmTime2(getApplicationContext());
        if(loadAlarm.enabled) {
            if(hour == loadAlarm.hour && minute == loadAlarm.minute) {
                Logger.debug("Noti-2 Cureent Day : " + currentDay + ", SaveDate : " + loadAlarm.notiDays);

                if(!currentDay.equalsIgnoreCase(loadAlarm.notiDays)) {
                    AppLog.log(TAG, "Noti-2  Day : " + currentDay + ", show Notification ");

                    showNotification(305419890, getResources().getString(R.string.drugAlramTitle2), getResources().getString(R.string.drugAlramMsg2));

                    DrugTimeSettingActivity.saveNotiDays2(getApplicationContext(), currentDay);
                }
            }
        }
    }

    /**
     * Same checks as slot 1, using slot 3's saved alarm, date key and notification id.
     */
    public void notifyDrugSlot3(int hour, int minute, String currentDay) {
        DrugTimeSettingActivity.AlarmTime loadAlarm = DrugTimeSettingActivity.loadAlarmTime3(getApplicationContext());
        if(loadAlarm.enabled) {
            if(hour == loadAlarm.hour && minute == loadAlarm.minute) {
                Logger.debug("Noti-3 Cureent Day : " + currentDay + ", SaveDate : " + loadAlarm.notiDays);

                if(!currentDay.equalsIgnoreCase(loadAlarm.notiDays)) {
                    AppLog.log(TAG, "Noti-3  Day : " + currentDay + ", show Notification ");

                    showNotification(305419891, getResources().getString(R.string.drugAlramTitle3), getResources().getString(R.string.drugAlramMsg3));

                    DrugTimeSettingActivity.saveNotiDays3(getApplicationContext(), currentDay);
                }
            }
        }
    }

    /**
     * The scheduler run on each worker pass. Minute 0 fetches walking data once per minute stamp,
     * and minute 2 reposts stored walking rows. Minute 31 fetches pulse data once per stamp, and
     * minute 33 reposts stored pulse rows. Every pass ends with a reconnect check.
     */
    public void checkWalkAndHeartRate(final int hour, final int minute) throws JSONException {
        AppLog.log(TAG, "checkWalkAndHearRate : start -  hh : " + hour + " , mm : " + minute + " / " + new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date()));

        // 00시가 되면 lastStep을 0으로 초기화
        if(hour == 0 && minute == 0) {
            // Resets the live step count only if a pass lands in the 00:00 minute. Several passes
            // there simply write 0 again.
            saveLastWakingStep(context, 0);
        }

        if(minute == 0) {
            // Example: a pass at 14:00:05 stamps "14:00" and starts the fetch, and the passes at
            // 14:00:15 to 14:00:55 see the stamp and skip.
            if(!isWalkingSyncedNow(context)) {
                saveSyncWalkingTime(context);

                // 매 정시 정각 동기화가 시작되지 않은 시간대가 있으면 동기화 실행
                fetchWalkData(context, new ResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess) throws JSONException {
                        if(isSuccess) {
                            sendWalkActivity(context, true);
                        }
                    }
                });
            }

        } else if(WALKING_SEND_MINUTE == minute) {
            // This repost is not stamped, so every pass during minute 2 calls it. After a
            // successful post has cleared the table, the later calls return early with nothing to
            // send.
            sendWalkActivity(context, true);
        }

        // 33 - 2 = 31, the minute at which the pulse fetch starts.
        if((HEARTRATE_SEND_MINUTE - 2) == minute) {
            if(!isHeartRateSyncedNow(context)) {
                saveSyncHeartRateTime(context);

                fetchHeartRateData(new ResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess) throws JSONException {
                        if(isSuccess) {
                            sendPulseData();
                        }
                    }
                });
            }
        } else if(HEARTRATE_SEND_MINUTE == minute) {
            // Like the walking repost, this runs on every pass in minute 33, and it returns early
            // once the table has been cleared.
            sendPulseData();
        }

        // Runs on every pass, whatever the minute, so connection loss is rechecked about every ten
        // seconds.
        reconnectDevice();
    }

    /**
     * Posts all stored heart-rate rows as one JSON array and returns early when none are stored. A
     * success clears the whole table. Unlike the walking post, a session-timeout answer always
     * starts requestLogin.
     */
    public void sendPulseData() throws JSONException {
        ArrayList<HeartRateRecord> results = ActivityDatabase.getOrCreate(context).getHeartRates();

        if(results.size() == 0) {
            return;
        }

        // List에 담기
        List<Pulse> pulseList = new ArrayList<Pulse>();
        for(HeartRateRecord rec : results) {
            Pulse data = new Pulse();
            data.getPulseRate().setValue("" + rec.getHeartRate());
            // The start time of each row is sent as the pulse date, and the stored memo is passed
            // through unchanged.
            data.setDate("" + AppLog.formatDateTime(rec.getStartTime()));
            data.setMemo(rec.getMemo());

            pulseList.add(data);
        }

        // JSON 변환
        JsonMapper jsonMapper = new JsonMapper();
        // The list is serialised by JsonMapper and parsed again as a JSONArray, the body type used
        // for this request; the response is still read as a JSONObject.
        String rawJson = jsonMapper.toJson(pulseList);
        JSONArray jsonArray = new JSONArray(rawJson);

        Logger.debug("request url : " + Constant.SERVER_HOST_URL + Constant.SUB_URL_PULSE);
        Logger.debug("request json : " + jsonArray);
        AppLog.writeToFile(context, "NETWORK : request json : " + jsonArray);

        // JSONRequest 구성
        JsonPostRequest jobReq = new JsonPostRequest(Request.Method.POST, Constant.SERVER_HOST_URL + Constant.SUB_URL_PULSE, jsonArray, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ResponseResult responseResult = new JsonMapper().fromJson(response.toString(), ResponseResult.class);
                    Logger.debug("response code : " + responseResult.getResponseStatus().getCode() + " , msg : " + responseResult.getResponseStatus().getMessage());

                    AppLog.writeToFile(context, "NETWORK : response code : " + responseResult.getResponseStatus().getCode() + " , msg : " + responseResult.getResponseStatus().getMessage());

                    if(responseResult.getResponseStatus().getCode() == Constant.ResponseCodeSuccess) {
                        // Clear
                        ActivityDatabase.getOrCreate(context).clearHeartRates();
                    } else if(responseResult.getResponseStatus().getCode() == Constant.ResponseSeesionTimeOver) {
                        requestLogin(context);
                    }
                }  catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });

        // getApplicationContext returns the same application context that onCreate stored in the
        // context field.
        ValleyMgr.getInstant(getApplicationContext()).add(jobReq);
    }

    // ================= HeartRate =============
    ExerciseListener croiseListener = new ExerciseListener() {
        // Registered on the band manager in onCreate. The connection events are only logged here,
        // and reconnecting is handled by the scheduler's polling.
        @Override
        public void onError() {
            AppLog.log(TAG, ">> CroiseStatus  onError");
        }

        @Override
        public void onTimeout() {
            AppLog.log(TAG, ">> CroiseStatus  onTimeout");
        }

        @Override
        public void onDisconnected() {
            AppLog.log(TAG, ">> CroiseStatus  onDisconnected");
        }

        @Override
        public void onConnected() {
            AppLog.log(TAG, ">> CroiseStatus  onConnected");
        }

        @Override
        public void onExerciseData(ExerciseData exerciseData) {
            // Each live exercise event overwrites the saved step count, which the next walking
            // post sends as steps_total.
            saveLastWakingStep(context, exerciseData.getSteps());
        }

        @Override
        public void onStatusCode(int code) {
        }
    };

    /**
     * Rebuilds timestamps in the same way as saveUrbanInfoList, but successive samples are half an
     * hour apart. Example: at 10:31 with a newest sample stamped 10:30, lastTime is now minus one
     * minute, and the older samples fall at 10:00, 09:30 and so on.
     */
    public void saveHeartRateList(ArrayList<PpgSample> data, ResultCallback callback) throws JSONException {
        long lastTime = 0L;
        boolean isOK = false;
        for(int i=data.size()-1 ; i>=0 ; i--) {
            PpgSample chunk = data.get(i);

            if(lastTime == 0L) {
                Calendar calendar = Calendar.getInstance();
                int currentMinTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
                int recordMinTime = chunk.getHour()*60 + chunk.getMinute();

                if(currentMinTime >= recordMinTime) {
                    lastTime = calendar.getTimeInMillis() - (currentMinTime - recordMinTime)*60*1000;
                } else {
                    // 기록 시각이 현재보다 늦으면 전날 기록으로 계산
                    lastTime = calendar.getTimeInMillis() - (currentMinTime*60*1000) - (24*60*60*1000 - recordMinTime*60*1000);
                }

            } else {
                lastTime = lastTime - (30*60*1000); // 30분 감소
            }

            AppLog.log(TAG, " saveUrbanInfoList endTime : " + new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(lastTime)));
            try {
                // Start and end are the same instant, and every row gets the memo "walk", encoded
                // like the other columns.
                ActivityDatabase.getOrCreate(context).insertHeartRate(ValueCodec.encode(String.valueOf(lastTime)),
                        ValueCodec.encode(String.valueOf(lastTime)),
                        ValueCodec.encode(String.valueOf(chunk.getHeartRate())),
                        ValueCodec.encode("walk"));

            } catch(Exception e) {
                e.printStackTrace();
            }
            // Set even when the insert threw, so any non-empty list reports true.
            isOK = true;
        }

        if(callback != null) {
            callback.onResult(isOK);
        }
    }

    /**
     * Posts a notification under the given id with sound, lights and vibration defaults. Because
     * setAutoCancel is false, tapping the notification does not dismiss it.
     */
    public void showNotification(int id, String title, String msg) {
        NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent();

        // The content intent is a broadcast of an empty Intent with request code 1. All three
        // slots share it, and FLAG_UPDATE_CURRENT reuses the same PendingIntent.
        PendingIntent intent = PendingIntent.getBroadcast(getApplicationContext(), 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Resources resources = this.getResources();
        Bitmap bmSrc = BitmapFactory.decodeResource(resources, R.drawable.aftercare_02);

        // The app drawable is scaled to the platform's large-icon size in pixels before it is set
        // as the large icon.
        int width = (int) resources.getDimension(android.R.dimen.notification_large_icon_width);
        int height = (int) resources.getDimension(android.R.dimen.notification_large_icon_height);

        Bitmap bmThumb = Bitmap.createScaledBitmap(bmSrc, width, height, false);

        Notification notification = new Notification.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(msg)
                .setTicker(title)
                .setLargeIcon(bmThumb)
                .setSmallIcon(R.drawable.push_white_aftercare)
                .setContentIntent(intent)
                .setAutoCancel(false)
                .setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_LIGHTS|Notification.DEFAULT_VIBRATE)
                    .build();

        nm.notify(id, notification);
    }
    // ================= HeartRate =============

    public void fetchHeartRateData(final ResultCallback callback) throws JSONException {
        // Croise 동기화 시작
        UrbanBleManager.getInstance().startPpgSync(new PpgSyncCallback() {
            // Mirrors fetchWalkData for the PPG sync: the four non-completion events report false,
            // and a non-empty result goes through saveHeartRateList to the callback.
            @Override
            public void onError() throws JSONException {
                if(callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onTimeout() throws JSONException {
                if(callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onDisconnected() throws JSONException {
                if(callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onConnected() throws JSONException {
                if(callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onComplete(boolean isSuccess, ArrayList<PpgSample> ppgSamples) throws JSONException {
                if(isSuccess && ppgSamples != null && ppgSamples.size() > 0) {
                    saveHeartRateList(ppgSamples, callback);
                } else {
                    if(callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        });
    }

    // =====
    public void sleepFor(int msec) {
        // An interrupt only ends the sleep early; the exception is ignored and the caller
        // continues.
        try {
            Thread.sleep(msec);
        } catch(Exception e) {}
    }

    /**
     * Set in onDestroy. The worker checks it only at the top of each pass, so a pass and a sleep
     * of up to ten seconds may still finish after destruction.
     */
    boolean stopped = false;
    /**
     * Holds the worker thread started in onCreate; onDestroy sets it back to null.
     */
    Thread workerThread = null;

    /**
     * Waits about 3.3 seconds after start-up, then loops until stopped, with a ten-second sleep
     * after each pass. The time between passes is therefore ten seconds plus the work done in the
     * pass.
     */
    Runnable workerTask = new Runnable() {
        @Override
        public void run() {
            AppLog.log(TAG, "Thread start");
            sleepFor(3333);

            while(!stopped) {
                String sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date());
                Logger.debug("time : " + sdf);

                try {
                    // 로그인 되어있거나 자동로그인 설정 되어있으면 크루아즈와 동기화 진행
                    if(UserInfo.isLoggedIn() || LoginActivity.isAutoLoginSetting(getApplicationContext())) {
                        // current date
                        Calendar calendar = Calendar.getInstance();
                        // Hour and minute are read once per pass, so the reminders and the
                        // scheduler see the same clock values.
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        int minute = calendar.get(Calendar.MINUTE);

                        // =============================================== 약 복용 시간 슬롯 기능 ===============================================
                        if(DrugTimeSettingActivity.isAllAlarmOn(getApplicationContext())) {
                            // Builds the date as year.month.day, with the month made 1-based and
                            // no zero padding. It must match the format the slots save as notiDays
                            // for the once-per-day check to hold.
                            String current_date = calendar.get(Calendar.YEAR) + "." + (calendar.get(Calendar.MONTH)+1) + "." + calendar.get(Calendar.DAY_OF_MONTH);
                            notifyDrugSlot1(hour, minute, current_date);
                            notifyDrugSlot2(hour, minute, current_date);
                            notifyDrugSlot3(hour, minute, current_date);

                        }
                        // =============================================== 약 복용 시간 슬롯 기능 ===============================================

                        checkWalkAndHeartRate(hour, minute);

                    } else {
                        AppLog.log(TAG, "Not Login & Not Auto Login ~");
                    }
                }catch (Exception e) {
                    // Exceptions are caught per pass, for example a JSONException while building a
                    // request, so one failure does not end the loop.
                    e.printStackTrace();
                }

                sleepFor(1000 * 10);
            }

            AppLog.log(TAG, "Thread end");
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored once here. The static helpers take their own context, but the instance methods
        // and listeners use this field.
        context = getApplicationContext();
        // The no-argument Handler is bound to the looper of the thread running onCreate, the main
        // thread for a service.
        handler = new Handler();

        AppLog.log(TAG, "onCreate ");

        // 크루아즈 초기화
        ActivityDatabase.getOrCreate(context);
        // The band manager is opened before the listener is set and before the worker thread
        // starts, so the first reconnect check finds it ready.
        UrbanBleManager.getInstance().open(context, handler);
        UrbanBleManager.getInstance().setListener(croiseListener);

        // Prevents a second worker thread if this point is reached while one is already held.
        if(workerThread == null) {
            workerThread = new Thread(workerTask);
            workerThread.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Signals the worker loop to end after its current pass; the thread itself is not
        // interrupted or joined.
        stopped = true;
        workerThread = null;
        // The band manager outlives the service; it keeps no listener of the destroyed one.
        UrbanBleManager.getInstance().setListener(null);

        AppLog.log(TAG, "onDestroy");
    }
}
