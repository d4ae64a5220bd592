package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.ui.BaseFragment;
import common.Releasable;
import json.JsonMapper;
import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.response.GetTodoListResponse;
import kr.lorrolin.aftercare.common.network.response.GetTodoListResponse.Appointments;
import kr.lorrolin.aftercare.common.network.response.GetTodoListResponse.Schedule;
import kr.lorrolin.aftercare.stomachcancer.activities.DrugConfirmActivity;
import kr.lorrolin.aftercare.stomachcancer.activities.ExerciseActivity;
import kr.lorrolin.aftercare.stomachcancer.activities.LoginActivity;
import kr.lorrolin.aftercare.stomachcancer.activities.MealActivity;
import kr.lorrolin.aftercare.stomachcancer.activities.RecordEffectActivity;
import kr.lorrolin.aftercare.stomachcancer.activities.RecordPainActivity;
import kr.lorrolin.aftercare.stomachcancer.activities.pressure.BloodPressureInputActivity;
import kr.lorrolin.aftercare.stomachcancer.globals.UserInfo;
import kr.lorrolin.efilcarem.doctoranswer.R;
import logging.Logger;
import app.net.ApiRequest;
import util.AppLog;
import util.PrefsManager;

public class TodayFragment extends BaseFragment {

    /**
     * Every entry is released in onDestroyView.
     */
    ArrayList<Releasable> disposables  = new ArrayList<>();

    private GridView gridTodo;
    private TextView dateText;
    /**
     * Grid tile backgrounds, cycled by position; obtained in onCreateView and recycled in
     * onDestroyView.
     */
    private TypedArray bgDrawables;
    private RecyclerView medicineList;

    private TextView dayCountText;
    private TodayScheduleAdapter scheduleAdapter;
    private TodayAppointmentAdapter appointmentAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        inflateLayout(R.layout.fragment_main02);
        {
            dayCountText = (TextView) findViewById(R.id.txtJisu);

            bgDrawables = getResources().obtainTypedArray(R.array.today_grid_btn_bg);
            gridTodo = (GridView) findViewById(R.id.gridViewTodayTodo);
            scheduleAdapter = new TodayScheduleAdapter();
            gridTodo.setAdapter(scheduleAdapter);

            dateText = (TextView) findViewById(R.id.tv_main_today_todo_date);

            // Formats year, month and day separated by dots, with a trailing dot and space, in the
            // default locale. The text is set once per view creation, not on each resume.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd. ");

            String dateStr = dateFormat.format(new Date());
            dateText.setText(dateStr);
        }

        // The lambda only forwards the click to onGridItemClick, which logs it and opens the
        // schedule at that position.
        gridTodo.setOnItemClickListener((parent, view, position, id) -> TodayFragment.this.onGridItemClick(parent, view, position, id));

        medicineList = (RecyclerView) findViewById(R.id.gridViewTodayMedicine);
        medicineList.setLayoutManager(new LinearLayoutManager(medicineList.getContext()));
        appointmentAdapter = new TodayAppointmentAdapter();
        medicineList.setAdapter(appointmentAdapter);

        return getRootView();

    }

    private void onGridItemClick(final AdapterView<?> parent, View view, int position, long id) {
        Logger.log("onItemClick position : " + position);

        openSchedule(position);
    }

    @Override
    public void onDestroyView() {
        for (Releasable disposable : disposables) {
            disposable.release();
        }
        bgDrawables.recycle();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning from a recording screen fetches the list again and
        // redraws tile completion.
        requestTodoList();
    }

    public class TodayScheduleAdapter extends BaseAdapter {
        private class ScheduleViewHolder {
            View layoutView;
            ImageView iconView;
            TextView labelView;
        }

        /**
         * requireActivity throws IllegalStateException when the fragment is detached; the adapter
         * is created in onCreateView, while it is attached.
         */
        LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            if (UserInfo.todoList == null) return 0;

            return UserInfo.todoList.getSchedule().size();
        }

        @Override
        public Schedule getItem(int position) {
            if (UserInfo.todoList == null) return null;

            return UserInfo.todoList.getSchedule().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private View createItemView(ViewGroup parent, ScheduleViewHolder viewHolder) {
            final View view = inflater.inflate(R.layout.item_today_grid_t1, parent, false);

            viewHolder.layoutView = view.findViewById(R.id.layoutType);
            viewHolder.iconView = view.findViewById(R.id.imgType);
            viewHolder.labelView = view.findViewById(R.id.txtType);
            view.setTag(viewHolder);

            return view;
        }

        /**
         * Sets the same selected state on the tile layout and on both of its children, so all
         * three show the done look together.
         */
        public void setItemSelected(ScheduleViewHolder viewHolder, boolean isSelected) {
            viewHolder.layoutView.setSelected(isSelected);
            viewHolder.iconView.setSelected(isSelected);
            viewHolder.labelView.setSelected(isSelected);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Backgrounds repeat by position: with four entries in the array, position 5 uses
            // index 1.
            final int bgResInt = position % bgDrawables.length();
            Schedule schedule = getItem(position);
            // Each call inflates a new row with a new holder through createItemView.
            ScheduleViewHolder viewHolder = new ScheduleViewHolder();

            View view = createItemView(parent, viewHolder);

            viewHolder.layoutView.setBackgroundResource(bgDrawables.getResourceId(bgResInt, 0));

            // A tile counts as done only when its complete value equals "Y" ignoring case;
            // anything else draws it unselected.
            boolean isComplete = schedule.getComplete().equalsIgnoreCase("Y");
            setItemSelected(viewHolder, isComplete);

            // The icon and label come from the sub type. For the three pcc types, and for any
            // value not listed, the layout's own icon and text stay. "blank" makes the tile
            // INVISIBLE, so it still takes its grid cell.
            switch (schedule.getSub_type()) {
                case "pain":
                    viewHolder.iconView.setImageResource(R.drawable.today_icon07);
                    viewHolder.labelView.setText(R.string.todayPain);
                    break;
                case "bloodpressure":
                    viewHolder.iconView.setImageResource(R.drawable.today_icon13);
                    viewHolder.labelView.setText(R.string.todayPressure);
                    break;
                case "medication":
                    viewHolder.iconView.setImageResource(R.drawable.today_icon01);
                    viewHolder.labelView.setText(R.string.todayPill);
                    break;
                case "meal":
                    viewHolder.iconView.setImageResource(R.drawable.today_icon_15);
                    viewHolder.labelView.setText(R.string.todayMeal);
                    break;
                case "exercise":
                    viewHolder.iconView.setImageResource(R.drawable.today_icon09);
                    viewHolder.labelView.setText(R.string.todayExercise);
                    break;
                case "pccrp":

                    break;
                case "pccwound":

                    break;
                case "pccdischarge":

                    break;
                case "sideeffect":
                    viewHolder.iconView.setImageResource(R.drawable.today_icon06);
                    viewHolder.labelView.setText(R.string.todaySideEffect);
                    break;
                case "temperature":
                    viewHolder.iconView.setImageResource(R.drawable.today_icon03);
                    viewHolder.labelView.setText(R.string.todayTemperature);
                    break;
                case "bttemperature":
                    viewHolder.iconView.setImageResource(R.drawable.today_icon03);
                    viewHolder.labelView.setText(R.string.todayTemp);
                    break;
                case "spo2":
                    viewHolder.iconView.setImageResource(R.drawable.today_icon12);
                    viewHolder.labelView.setText(R.string.todaySpo2);
                    break;
                case "weight":
                    viewHolder.iconView.setImageResource(R.drawable.today_icon05);
                    viewHolder.labelView.setText(R.string.todayWeight);
                    break;
                case "glucose":
                    viewHolder.iconView.setImageResource(R.drawable.today_icon11);
                    viewHolder.labelView.setText(R.string.todayGlucose);
                    break;
                case "sbt":
                    viewHolder.iconView.setImageResource(R.drawable.today_icon14);
                    viewHolder.labelView.setText(R.string.todaySbt);
                    break;
                case "smartband":
                    viewHolder.iconView.setImageResource(R.drawable.today_icon15);
                    viewHolder.labelView.setText(R.string.todaySmartBand);
                    break;
                case "blank":
                    viewHolder.layoutView.setVisibility(View.INVISIBLE);
                    break;
            }

            return view;
        }
    }

    public void openSchedule(int position) {
        GetTodoListResponse.Schedule schedule = scheduleAdapter.getItem(position);
        // The tapped schedule is kept in the static UserInfo.schedule before any activity starts.
        UserInfo.schedule = schedule;

        Logger.log("schedule.getSub_type(): %s", schedule.getSub_type());

        Intent intent = null;
        // Only pain, bloodpressure, medication, meal, exercise and sideeffect start an activity;
        // every other listed type, and any unlisted one, does nothing.
        switch (schedule.getSub_type()) {
            case "pain":
                intent = new Intent(getActivity(), RecordPainActivity.class);
                startActivity(intent);
                break;
            case "bloodpressure":
                intent = new Intent(getActivity(), BloodPressureInputActivity.class);
                startActivity(intent);
                break;
            case "medication":
                intent = new Intent(getActivity(), DrugConfirmActivity.class);
                startActivity(intent);
                break;
            case "meal":
                intent = new Intent(getActivity(), MealActivity.class);
                startActivity(intent);
                break;
            case "exercise":
                intent = new Intent(getActivity(), ExerciseActivity.class);
                startActivity(intent);
                break;
            case "pccrp":

                break;
            case "pccwound":

                break;
            case "pccdischarge":

                break;
            case "sideeffect":
                intent = new Intent(getActivity(), RecordEffectActivity.class);
                startActivity(intent);
                break;
            case "temperature":

                break;
            case "bttemperature":

                break;
            case "spo2":

                break;
            case "weight":

                break;
            case "glucose":

                break;
            case "sbt":

                break;
            case "smartband":

                break;
            case "blank":

                break;
        }
    }

    /**
     * Stores the list, redraws the grid and sets the day counter. Example: a day value of 3 shows
     * "3일차", while a negative day leaves the old text. Any exception is caught and printed, so
     * steps already done before it stay in effect.
     */
    public void refreshUi(GetTodoListResponse todoList) {
        Logger.log("reRreshUI 2");

        try {

            UserInfo.todoList = todoList;

            scheduleAdapter.notifyDataSetChanged();

            if (todoList.getDay() >= 0) {
                dayCountText.setText(todoList.getDay() + "일차");
            }
            boolean isPcc = false;

            // Scans schedules whose s_type equals "06" ignoring case; for each one the flag is set
            // from whether its sub type is "01", and the scan stops at the first match.
            for (final Schedule schedule : todoList.getSchedule()) {

                if (schedule.getS_type().equalsIgnoreCase("06")) {
                    switch (schedule.getSub_type()) {
                        case "01":
                            isPcc = true;
                            break;

                        default:
                            isPcc = false;
                            break;
                    }

                    if (isPcc) {
                        break;
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the URL from the server host and the schedule path and adds a GET request to the
     * shared Volley queue; the result comes back in onTodoListResponse or onTodoListError.
     */
    public void requestTodoList() {
        String url = Constant.SERVER_HOST_URL + Constant.SUB_URL_TODAY_SCHEDULE;
        Logger.log("request url : " + url);

        ApiRequest request = new ApiRequest(Request.Method.GET, url,
                this::onTodoListResponse, this::onTodoListError);
        ValleyMgr.getInstant(getContext()).add(request);
    }

    private void onTodoListResponse(String response) {
        Log.e("dev.log", "reqGetList response String : " + response);

        // 아직 엑티비티가 살아 있는지 확인
        if (isActivityDestroyed()) return;

        // Done after the activity check so a response arriving after the screen is gone never
        // touches views.
        JsonMapper jsonMapper = new JsonMapper();
        GetTodoListResponse todoList = jsonMapper.fromJson(response, GetTodoListResponse.class);

        // Only code 100 changes the lists; 980 leads to log-in and any other code shows the error.
        if (todoList.getResponseStatus().getCode() == Constant.ResponseCodeSuccess) {
            // refreshUi runs only when the schedule list is not empty; with an empty schedule the
            // grid keeps the list it had unless the appointment branch below stores this response.
            if (!todoList.getSchedule().isEmpty()) {

                // The smartband tile is built here with the fixed values shown. If the stored
                // check date equals today's date string, its completion comes from the stored
                // boolean. Otherwise today's date is stored and the flag reset to false, leaving
                // the tile "N". Example: the first response of a new day resets the flag, and a
                // later response that day shows "Y" once KeyCheckSmartBand has been set to true.
                String checkDate = AppLog.getCurrentDate();
                GetTodoListResponse.Schedule smartband = new GetTodoListResponse.Schedule("N", 20000, "", "smartband", "");
                PrefsManager prefs = PrefsManager.INSTANCE;
                if (checkDate.equals(prefs.getString("KeyCheckDate", ""))) {
                    boolean isChecked = prefs.getBoolean("KeyCheckSmartBand", false);
                    smartband.setComplete(isChecked ? "Y" : "N");
                } else {
                    prefs.putString("KeyCheckDate", checkDate);
                    prefs.putBoolean("KeyCheckSmartBand", false);
                }
                // Added at the end of the list, so the smartband tile is always drawn as the last
                // grid tile.
                todoList.getSchedule().add(smartband);

                Logger.log("response code : " + todoList.getResponseStatus().getCode() + " , msg : " + todoList.getResponseStatus().getMessage());

                refreshUi(todoList);

            }

            // With no appointments, the no-data layout is shown and the appointment list is
            // notified, so rows of an earlier response go.
            if ((todoList.getAppointments() == null || todoList.getAppointments().isEmpty())) {
                appointmentAdapter.notifyDataSetChanged();
                findViewById(R.id.layout_no_data_medicine).setVisibility(View.VISIBLE);
            } else {
                Logger.log("response code : " + todoList.getResponseStatus().getCode() + " , msg : " + todoList.getResponseStatus().getMessage());

                // The whole response is stored even when its schedule list was empty, so the grid
                // and the appointment list both switch to this response.
                UserInfo.todoList = todoList;
                scheduleAdapter.notifyDataSetChanged();
                appointmentAdapter.notifyDataSetChanged();
                findViewById(R.id.layout_no_data_medicine).setVisibility(View.GONE);
            }
        } else if (todoList.getResponseStatus().getCode() == Constant.ResponseSeesionTimeOver) {
            // 로그인 필요
            AppLog.showMoveDialog(requireActivity(), LoginActivity.class, R.string.network_session_time_over, R.string.text_Confirm);
        } else {
            // Any other code shows a failure dialog with the server's code and message.
            AppLog.showErrorCodeDialog(requireActivity(), R.string.network_access_fail, R.string.text_Confirm, todoList.getResponseStatus().getCode(), todoList.getResponseStatus().getMessage());
        }
    }

    /**
     * Network or parse errors from Volley end here and show a generic access-failure alert.
     */
    private void onTodoListError(VolleyError error) {
        error.printStackTrace();
        AppLog.showAlertDialog(requireActivity(), R.string.network_access_fail, R.string.text_Confirm);
    }

    public class TodayAppointmentAdapter extends RecyclerView.Adapter<TodayAppointmentAdapter.AppointmentViewHolder> {

        TodayAppointmentAdapter() {}

        @Override
        public int getItemCount() {
            // The count is 0 when there is no list or no appointments; otherwise it is the size of
            // the same appointment list that onBindViewHolder reads.
            return UserInfo.todoList != null && UserInfo.todoList.getAppointments() != null ? UserInfo.todoList.getAppointments().size() : 0;
        }

        @Override
        public AppointmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The inflater comes from the parent's context, so this adapter does not depend on the
            // fragment's activity.
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.item_next_date, parent, false);
            return new AppointmentViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull AppointmentViewHolder holder, int position) {
            // Reads the static list at bind time, so rows always show whichever response was
            // stored last.
            Appointments item = UserInfo.todoList.getAppointments().get(position);
            holder.dateText.setText(item.getDate());
            holder.specialtyText.setText(item.getSpecialty());
            holder.doctorText.setText(item.getDoctor());
        }

        public class AppointmentViewHolder extends RecyclerView.ViewHolder {
            TextView dateText;
            TextView specialtyText;
            TextView doctorText;

            AppointmentViewHolder(View view) {
                super(view);
                dateText = view.findViewById(R.id.tv_date);
                specialtyText = view.findViewById(R.id.tv_department);
                doctorText = view.findViewById(R.id.tv_doctor_name);
            }
        }
    }


}
