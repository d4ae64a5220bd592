package kr.lorrolin.aftercare.stomachcancer.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.ui.BaseActivity;

import json.JsonMapper;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.net.JsonPostRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.request.Meal;
import kr.lorrolin.aftercare.common.network.response.ResponseResult;
import kr.lorrolin.aftercare.stomachcancer.globals.UserInfo;
import kr.lorrolin.efilcarem.doctoranswer.R;

import util.AppLog;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import upload.FileUploader;

import databinding.ActivityMealBinding;

public class MealActivity extends BaseActivity {

    /**
     * Snapshot of the construction time, used only to seed the pickers and the initial labels. The
     * value actually saved lives in calendar.
     */
    int year;
    int month;
    int day;
    int hour;
    int minute;
    ActivityMealBinding binding;
    Calendar calendar;
    /**
     * Code sent as the period's "when" value. The radio group and the spinner both overwrite it,
     * so whichever changed last wins.
     */
    String mealType = "CM";
    /**
     * Request code that lets onActivityResult recognise the image picker's result.
     */
    static int requestCodeImage = 1000;
    MealRecyclerViewAdapter photoAdapter = null;

    /**
     * onCreate replaces this with a fresh instance, so the one built here is not the one that
     * receives selections or supplies file keys.
     */
    FileUploader imageHelper = new FileUploader(this);

    /**
     * Fields are copied from Calendar once here, so month is zero-based as Calendar returns it.
     * For example, March gives 2 and is shown as 3.
     */
    public MealActivity() {
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Any id other than rb_CM or rb_CD maps to the CV default set on the first line.
     */
    private void onMealTypeChecked(RadioGroup group, int checkedId) {
        mealType = "CV";
        if(checkedId == R.id.rb_CM){
            mealType = "CM";
        }else if(checkedId == R.id.rb_CD) {
            mealType = "CD";
        }

    }

    /**
     * The picker always opens at the construction-time date, because the callback's parameters
     * shadow the fields and leave them unchanged. setMaxDate blocks future days.
     */
    private void showDatePicker(View v){
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                binding.dateText.setText(year + "년 " + (month + 1) + "월 " + day + "일");
                // set(year, month, day) keeps the hour and minute already in calendar, so date and
                // time can be picked in either order.
                calendar.set(year, month, day);
            }
        }, year, month, day);
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        dialog.show();
    }

    /**
     * false asks for a 12-hour dial, but the label shows the 24-hour value without zero padding.
     * For example, 2:05 PM is shown as "14시 5분".
     */
    private void showTimePicker(View v){
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                binding.timeText.setText(hourOfDay + "시 " + minute + "분");
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
            }
        }, hour, minute, false);
        dialog.show();
    }

    /**
     * A JSONException from building the body is only printed, and the user sees nothing.
     */
    private void onSaveClicked(View v){
        try {
            submitMeal();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Allows several images per pick. The result returns to onActivityResult under
     * requestCodeImage.
     */
    private void openImagePicker(View v){
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, requestCodeImage);
    }

    /**
     * The destroyed check comes first so no toast or dialog targets a finished activity. Only then
     * is the wait dialog from submitMeal closed and the body parsed into ResponseResult. Any
     * exception while parsing or reading the status falls through to the generic failure alert.
     */
    private void handleSaveResponse(JSONObject response) {
        try {
            if (this.isDestroyed())
                return;

            // 대기창 종료
            ValleyMgr.getInstant().hideWaitDialog();

            JsonMapper mapper = new JsonMapper();
            ResponseResult result = mapper.fromJson(response.toString(), ResponseResult.class);

            // 성공 요청
            if (result.getResponseStatus().getCode() == Constant.ResponseCodeSuccess) {
                AppLog.showToast(MealActivity.this, R.string.data_save_success);
                // 데이터 저장 성공의 경우 TodoList 정보를 Clear 한다
                UserInfo.todoList = null;
                finish();
            }
            // 타임아웃 발생
            else if (result.getResponseStatus().getCode() == Constant.ResponseSeesionTimeOver) {
                // On session expiry the user is offered a move to LoginActivity.
                AppLog.showMoveDialog(MealActivity.this, LoginActivity.class, R.string.network_session_time_over, R.string.text_Confirm);
            }
            // 그 밖의 경우
            else {
                Logger.debug(result.toString());
                AppLog.showErrorCodeDialog(MealActivity.this, R.string.network_access_fail, R.string.text_Confirm
                        , result.getResponseStatus().getCode(), result.getResponseStatus().getMessage());
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(e.getMessage());
            AppLog.showAlertDialog(MealActivity.this, R.string.network_access_fail, R.string.text_Confirm);
        }
    }

    private void handleSaveError(VolleyError error){
        error.printStackTrace();
        // A late error, like a late response, leaves a closed screen alone.
        if (this.isDestroyed())
            return;
        ValleyMgr.getInstant().hideWaitDialog();
        Logger.debug("error");
        AppLog.showAlertDialog(MealActivity.this, R.string.network_access_fail, R.string.text_Confirm);
    }

    /**
     * Must run after onCreate, since it reads binding and the uploader created there. It also
     * needs UserInfo.schedule to be set and the uploader's live data to already hold a value.
     */
    public void submitMeal() throws JSONException {
        Meal meal = new Meal();

        meal.setS_no(UserInfo.schedule.getS_no());
        meal.getFood().setDisplayName("empty");
        Date now = new Date(System.currentTimeMillis());

        // 현재 시각보다 10분 넘게 이후인 시간은 저장하지 않음
        if(calendar.getTime().getTime() - now.getTime() > 1000*60*10) {
            Toast.makeText(this, "올바르지 않은 시간 설정.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Uses the default time zone and a 24-hour HH, so 2:05 PM becomes "14:05". Seconds keep
        // whatever calendar held at construction, since the pickers set only hour and minute.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        meal.getPeriod().setFrom(format.format(calendar.getTime()));
        meal.getPeriod().setWhen(mealType);
        meal.setMemo(binding.memoEdit.getText().toString().trim());
        // Sends only the keys the uploader holds right now; nothing here waits for pending
        // uploads.
        meal.setImages(imageHelper.getFileInfosLiveData().getValue().getFileKeys());

        JsonMapper mapper = new JsonMapper();
        // The mapper's string is reparsed into a JSONObject. A parse failure throws JSONException
        // up to onSaveClicked.
        JSONObject params = new JSONObject(mapper.toJson(meal));

        String url = Constant.SERVER_HOST_URL + Constant.SUB_URL_MEAL;
        Logger.debug(url);
        Logger.debug(params.toString());

        JsonPostRequest request = new JsonPostRequest(Request.Method.POST, url, params,
                (response) -> handleSaveResponse(response),
                (error) -> handleSaveError(error));

        // Queues the request and shows the wait dialog that both handlers close.
        ValleyMgr.getInstant().addAndShowWaitDialog(request, this, R.style.BlankDialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes, or a cancelled picker, are ignored.
        if(requestCode == requestCodeImage && resultCode == RESULT_OK){
            // 구글 드라이브 저장소에서 선택된 결과는 처리하지 않음
            if(data.toString().contains("com.google.android.apps.docs.storage"))
                return;

            // Reaching this line means a non-Drive selection, because Drive results are filtered
            // out above by matching their authority in the intent's string form. The files go to
            // the uploader together with the adapter that displays them, and then pending uploads
            // are started for this activity.
            imageHelper.onFilesSelected(this, data, photoAdapter);
            imageHelper.uploadPending(this);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // binding must exist before any listener below is set, because every one of them reaches
        // its views through it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_meal);
        // This instance replaces the field-initialised one. Both submitMeal and onActivityResult
        // use it.
        imageHelper = new FileUploader(this);

        setTitleText("식이 기록");
        setLeftClickListener(R.drawable.title_back, (view -> onBackClick(view)));

        photoAdapter = new MealRecyclerViewAdapter();
        binding.photoList.setLayoutManager(new LinearLayoutManager(binding.photoList.getContext(), LinearLayoutManager.HORIZONTAL, false));
        photoAdapter.setEditable(true);
        binding.photoList.setAdapter(photoAdapter);

        binding.mealTypeGroup.setOnCheckedChangeListener((view, checkedId)-> onMealTypeChecked(view, checkedId));
        // check() fires the listener registered just above, so the radio group sets mealType to CM
        // here.
        binding.mealTypeGroup.check(R.id.rb_CM);

        binding.dateText.setText(year + "년 " + (month + 1) + "월 " + day + "일");
        binding.timeText.setText(hour + "시 " + minute + "분");

        binding.dateText.setOnClickListener((view -> showDatePicker(view)));
        binding.timeText.setOnClickListener((view -> showTimePicker(view)));
        binding.saveButton.setOnClickListener((view -> onSaveClicked(view)));

        String[] time = getResources().getStringArray(R.array.meal_time);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, time);
        binding.mealTimeSpinner.setAdapter(adapter);
        binding.mealTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner positions 0, 1 and 2 give CM, CD and CV, matching the radio buttons. Any
                // later position gives PARS.
                switch (i){
                    case 0:
                        mealType = "CM";
                        break;
                    case 1:
                        mealType = "CD";
                        break;
                    case 2:
                        mealType = "CV";
                        break;
                    default:
                        mealType = "PARS";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        binding.addPhotoButton.setOnClickListener(v -> openImagePicker(v));
    }
}
