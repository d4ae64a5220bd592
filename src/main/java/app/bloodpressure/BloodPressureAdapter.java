/*
 * Shows blood pressure readings as a RecyclerView list of cards, and the first card also holds a
 * line chart of systolic and diastolic values. The owning fragment fills the list with
 * addBloodPressures or clearBloodPressures and supplies the chart series with setGraph. Binding
 * formats each reading's date, values and optional extra notes. Binding position 0 also configures
 * the chart, attaches empty LineData, and schedules applyChartData on the main thread; each
 * scheduled task's Disposable is kept in disposables. The delete button asks for confirmation and
 * then sends a DELETE request; on success it clears the list and asks the fragment to reload the
 * reports and the graph.
 */
package app.bloodpressure;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.response.DeleteListBloodPressureResponse;
import kr.lorrolin.aftercare.common.network.response.GetBloodPressureGraphResponse;
import kr.lorrolin.aftercare.common.network.response.GetBloodPressureResponse;
import kr.lorrolin.aftercare.stomachcancer.activities.LoginActivity;
import kr.lorrolin.efilcarem.doctoranswer.R;

import logging.Logger;

import app.net.ApiRequest;

import util.AppLog;

/**
 * 혈압관련 기본 그래프와 리사이클러뷰를 보여준다.
 */
public final class BloodPressureAdapter extends RecyclerView.Adapter<BloodPressureAdapter.ViewHolder> {
    /**
     * Read by the delete callbacks through getFragment() and requireActivity(), so it must be set
     * before any delete button is tapped, or those calls throw.
     */
    public BloodPressureReportFragment fragment;
    /**
     * Chart source for the first card; while it is null, setupChart does nothing and the chart
     * stays unconfigured.
     */
    private GetBloodPressureGraphResponse.BloodPressureGraph graph;
    /**
     * Collects the subscriptions that fill the chart; getDisposables exposes it so the owner can
     * clear or dispose them.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Backing rows; a bind position indexes straight into this list.
     */
    private List<GetBloodPressureResponse.BloodPressure> bloodPressures = new ArrayList<>();
    /**
     * Parses server timestamps; the Z field takes an RFC 822 offset written like +0900 after the
     * seconds.
     */
    private final SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.KOREAN);
    /**
     * Builds the left-hand date label in the pattern's Korean year/month/day form, with digits
     * from the default locale.
     */
    private final SimpleDateFormat displayDateFormat = new SimpleDateFormat("yyyy년 M월 d일", Locale.getDefault());
    /**
     * Gives a 12-hour time with the locale's AM/PM marker first; in an English locale, 14:05
     * becomes "PM 2:05".
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("a h:mm", Locale.getDefault());

    /**
     * Looks up every child view of one item_sub_blood_pressure item once, so binding does no
     * further findViewById calls.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView dateLeftText;
        private final TextView timeRightText;
        private final TextView detail1Text;
        private final TextView detail2Text;
        private final TextView detail3Text;
        private final TextView whenText;
        private final TextView medicationText;
        private final TextView mealText;
        private final TextView diagnosisText;
        private final TextView diagnosisEtcText;
        private final LinearLayout medicationLayout;
        private final LinearLayout mealLayout;
        private final LinearLayout diagnosisLayout;
        private final LinearLayout diagnosisEtcLayout;
        private final LineChart lineChart;
        private final LinearLayout itemGraphLayout;
        private final TextView itemNameText;
        private final ImageButton deleteButton;

        public ViewHolder(View itemView) {
            super(itemView);
            this.dateLeftText = itemView.findViewById(R.id.report_detail_left_date);
            this.timeRightText = itemView.findViewById(R.id.report_detail_right_time);
            this.detail1Text = itemView.findViewById(R.id.report_detail_1);
            this.detail2Text = itemView.findViewById(R.id.report_detail_2);
            this.detail3Text = itemView.findViewById(R.id.report_detail_3);
            this.whenText = itemView.findViewById(R.id.report_when);
            this.medicationText = itemView.findViewById(R.id.report_medication);
            this.mealText = itemView.findViewById(R.id.report_meal);
            this.diagnosisText = itemView.findViewById(R.id.report_diagnosis);
            this.diagnosisEtcText = itemView.findViewById(R.id.report_diagnosis_etc);
            this.medicationLayout = itemView.findViewById(R.id.ll_medication);
            this.mealLayout = itemView.findViewById(R.id.ll_meal);
            this.diagnosisLayout = itemView.findViewById(R.id.ll_diagnosis);
            this.diagnosisEtcLayout = itemView.findViewById(R.id.ll_diagnosis_etc);
            this.lineChart = itemView.findViewById(R.id.line_chart);
            this.itemGraphLayout = itemView.findViewById(R.id.ll_graph_blood_pressure);
            this.itemNameText = itemView.findViewById(R.id.txt_item_name_blood_pressure);
            this.deleteButton = itemView.findViewById(R.id.btn_report_delete_data);
        }

        public final LinearLayout getItemGraphLayout() {
            return this.itemGraphLayout;
        }

        public final TextView getItemNameText() {
            return this.itemNameText;
        }

        public final LineChart getLineChart() {
            return this.lineChart;
        }

        public final LinearLayout getDiagnosisLayout() {
            return this.diagnosisLayout;
        }

        public final LinearLayout getDiagnosisEtcLayout() {
            return this.diagnosisEtcLayout;
        }

        public final LinearLayout getMealLayout() {
            return this.mealLayout;
        }

        public final LinearLayout getMedicationLayout() {
            return this.medicationLayout;
        }

        public final ImageButton getDeleteButton() {
            return this.deleteButton;
        }

        public final TextView getDetail1Text() {
            return this.detail1Text;
        }

        public final TextView getDetail2Text() {
            return this.detail2Text;
        }

        public final TextView getDetail3Text() {
            return this.detail3Text;
        }

        public final TextView getDateLeftText() {
            return this.dateLeftText;
        }

        public final TextView getTimeRightText() {
            return this.timeRightText;
        }

        public final TextView getDiagnosisText() {
            return this.diagnosisText;
        }

        public final TextView getDiagnosisEtcText() {
            return this.diagnosisEtcText;
        }

        public final TextView getMealText() {
            return this.mealText;
        }

        public final TextView getMedicationText() {
            return this.medicationText;
        }

        public final TextView getWhenText() {
            return this.whenText;
        }
    }

    @Override
    public int getItemCount() {
        return this.bloodPressures.size();
    }

    /**
     * Appends without calling notifyDataSetChanged, so callers must notify the adapter; a null
     * list makes ArrayList.addAll throw.
     */
    public final void addBloodPressures(List<GetBloodPressureResponse.BloodPressure> dataList) {
        this.bloodPressures.addAll(dataList);
    }

    public final void clearBloodPressures() {
        this.bloodPressures.clear();
    }

    public final CompositeDisposable getDisposables() {
        return this.disposables;
    }

    /**
     * Returns the live list, not a copy; changes made through it change the rows directly.
     */
    public final List<GetBloodPressureResponse.BloodPressure> getBloodPressures() {
        return this.bloodPressures;
    }

    public final BloodPressureReportFragment getFragment() {
        return this.fragment;
    }

    public final void setFragment(BloodPressureReportFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only read when position 0 is bound, so a new graph is shown only after that row is bound
     * again.
     */
    public final void setGraph(GetBloodPressureGraphResponse.BloodPressureGraph bloodPressureGraph) {
        this.graph = bloodPressureGraph;
    }

    /**
     * Configures axes and legend, then defers filling the data set, so the chart is drawn from
     * graph at the time applyChartData runs.
     */
    private final void setupChart(final BloodPressureAdapter.ViewHolder holder) {
        if (this.graph != null) {
            XAxis xAxis = holder.getLineChart().getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextSize(10.0F);
            xAxis.setDrawGridLines(false);
            // A granularity of 1 starting at 0 keeps x labels on whole indexes, and
            // IndexAxisValueFormatter turns index n into dates.get(n).
            xAxis.setGranularity(1.0F);
            xAxis.setAxisMinimum(0.0F);
            xAxis.setGranularityEnabled(true);
            List<String> dates = this.graph.getDate();
            xAxis.setValueFormatter(new IndexAxisValueFormatter(dates));
            LineChart chart = holder.getLineChart();
            // Only the left axis is shown, fixed from 50 to 300 whatever the data holds.
            chart.getAxisRight().setEnabled(false);
            chart.getAxisLeft().setAxisMaximum(300.0F);
            chart.getAxisLeft().setAxisMinimum(50.0F);
            Legend legend = chart.getLegend();
            legend.setTextSize(15.0F);
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
            legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            legend.setDrawInside(false);
            // A fresh, empty LineData replaces any earlier one on each bind, so applyChartData
            // finds no data sets and adds new ones instead of adding entries to old sets.
            LineData lineData = new LineData();
            holder.getLineChart().setData(lineData);
            // Fill the chart once the empty data has been attached.
            Disposable disposable = Completable.complete().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
                @Override
                public final void run() {
                    applyChartData(holder);
                }
            }).subscribe();
            // The action runs after observeOn hands it to the main thread, which is later than
            // this bind call; the handle is kept so it can be disposed.
            this.disposables.add(disposable);
        }
    }

    /**
     * Adds the two data sets when none exist yet, plots the graph series, and then refreshes and
     * styles the chart.
     */
    private final void applyChartData(BloodPressureAdapter.ViewHolder holder) {
        LineData lineData = holder.getLineChart().getData();
        if (lineData != null) {
            // Set 0 is systolic (accent color) and set 1 is diastolic (blue); both labels are
            // empty, so the legend entries have no text.
            if (lineData.getDataSetByIndex(0) == null) {
                lineData.addDataSet(createDataSet(holder, "", ContextCompat.getColor(holder.getLineChart().getContext(), R.color.colorAccent)));
                lineData.addDataSet(createDataSet(holder, "", ContextCompat.getColor(holder.getLineChart().getContext(), R.color.blue_2_00799f)));
            }

            // Each value is cast to Number, so a non-numeric element throws; element n goes to x =
            // n, lining it up with dates.get(n). For example, systolic [120, 130] gives entries
            // (0,120) and (1,130).
            Iterable<?> systolic = this.graph.getSystolic();
            if (systolic != null) {
                int index = 0;
                for (Object value : systolic) {
                    float v = ((Number) value).floatValue();
                    lineData.addEntry(new Entry(index, v), 0);
                    index++;
                }
            }

            // Diastolic values use the same indexing, so both lines share the x labels.
            Iterable<?> diastolic = this.graph.getDiastolic();
            if (diastolic != null) {
                int index = 0;
                for (Object value : diastolic) {
                    float v = ((Number) value).floatValue();
                    lineData.addEntry(new Entry(index, v), 1);
                    index++;
                }
            }

            // The data and the chart are notified so the chart recomputes its bounds before the
            // viewport moves.
            lineData.notifyDataChanged();
            LineChart chart = holder.getLineChart();
            chart.notifyDataSetChanged();
            // getEntryCount counts both sets together, so five readings each give 10 and the
            // request goes past the last index, 4.
            chart.moveViewToX(lineData.getEntryCount());
            // At most 100 x positions are visible at once; a longer series has to be scrolled
            // sideways.
            chart.setVisibleXRangeMaximum(100.0F);
            chart.setPinchZoom(false);
            chart.setDoubleTapToZoomEnabled(false);
            Description description = chart.getDescription();
            description.setText("");
            chart.setBackgroundColor(ContextCompat.getColor(holder.getLineChart().getContext(), R.color.base_background));
            description.setTextSize(15.0F);
            chart.setExtraOffsets(8.0F, 16.0F, 8.0F, 16.0F);
        }
    }

    /**
     * Builds an empty set drawn against the left axis; entries arrive later through
     * LineData.addEntry with this set's index.
     */
    private final LineDataSet createDataSet(BloodPressureAdapter.ViewHolder holder, String label, int color) {
        LineDataSet dataSet = new LineDataSet(null, label);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setColor(color);
        dataSet.setCircleColor(color);
        dataSet.setValueTextSize(10.0F);
        dataSet.setLineWidth(2.0F);
        dataSet.setCircleRadius(3.0F);
        dataSet.setFillAlpha(0);
        dataSet.setCircleHoleColor(ContextCompat.getColor(holder.getLineChart().getContext(), R.color.base_background));
        dataSet.setHighLightColor(Color.BLACK);
        // Each point's numeric value is drawn above it.
        dataSet.setDrawValues(true);
        return dataSet;
    }

    /**
     * Fills one card from bloodPressures.get(position); only the card at position 0 keeps its
     * chart section visible.
     */
    @Override
    public void onBindViewHolder(BloodPressureAdapter.ViewHolder holder, int position) {
        if (this.getItemCount() == 0) {
            return;
        }

        final GetBloodPressureResponse.BloodPressure data = this.bloodPressures.get(position);
        int graphVisibility = View.VISIBLE;
        // A non-recyclable holder is not put back into the pool for reuse, so views, listeners and
        // chart state from one row are never reused for another.
        holder.setIsRecyclable(false);
        CharSequence date = data.getDate();
        // A null or empty date, or one that fails to parse, leaves the date and time views as they
        // were inflated.
        if (date != null && date.length() != 0) {
            Date parsedDate;
            try {
                parsedDate = this.serverDateFormat.parse(data.getDate());
            } catch (ParseException e) {
                // A date string that does not match serverDateFormat (an offset such as +09:00)
                // leaves the date and time blank, as a missing date does.
                parsedDate = null;
            }
            if (parsedDate != null) {
                holder.getDateLeftText().setText(this.displayDateFormat.format(parsedDate));
                holder.getTimeRightText().setText(this.timeFormat.format(parsedDate));
            }
        }

        // Systolic goes to detail 1 as value, a space, then unit; value 120 with unit "mmHg"
        // becomes "120.0 mmHg", and a missing value or unit gives 0.0 or an empty unit.
        TextView systolicText = holder.getDetail1Text();
        StringBuilder systolicBuilder = new StringBuilder();
        GetBloodPressureResponse.Systolic systolic = data.getSystolic();
        Float systolicValue;
        float systolicFloat;
        if (systolic != null && (systolicValue = systolic.getValue()) != null) {
            systolicFloat = systolicValue;
        } else {
            systolicFloat = 0.0F;
        }
        StringBuilder systolicWithValue = systolicBuilder.append(systolicFloat).append(' ');
        GetBloodPressureResponse.Systolic systolicForUnit = data.getSystolic();
        String systolicUnit;
        if (systolicForUnit == null || (systolicUnit = systolicForUnit.getUnit()) == null) {
            systolicUnit = "";
        }
        systolicText.setText(systolicWithValue.append(systolicUnit).toString());

        // Detail 2 holds the pulse rate, under the same rules: a missing value shows as 0.0 and a
        // missing unit as empty text.
        TextView pulseRateText = holder.getDetail2Text();
        StringBuilder pulseRateBuilder = new StringBuilder();
        GetBloodPressureResponse.PulseRate pulseRate = data.getPulseRate();
        Float pulseRateValue;
        float pulseRateFloat;
        if (pulseRate != null && (pulseRateValue = pulseRate.getValue()) != null) {
            pulseRateFloat = pulseRateValue;
        } else {
            pulseRateFloat = 0.0F;
        }
        StringBuilder pulseRateWithValue = pulseRateBuilder.append(pulseRateFloat).append(' ');
        GetBloodPressureResponse.PulseRate pulseRateForUnit = data.getPulseRate();
        String pulseRateUnit;
        if (pulseRateForUnit == null || (pulseRateUnit = pulseRateForUnit.getUnit()) == null) {
            pulseRateUnit = "";
        }
        pulseRateText.setText(pulseRateWithValue.append(pulseRateUnit).toString());

        // Detail 3 holds the diastolic value, again defaulting to 0.0 and to an empty unit.
        TextView diastolicText = holder.getDetail3Text();
        StringBuilder diastolicBuilder = new StringBuilder();
        float diastolicFloat = 0.0F;
        GetBloodPressureResponse.Diastolic diastolic = data.getDiastolic();
        if (diastolic != null) {
            Float diastolicValue = diastolic.getValue();
            if (diastolicValue != null) {
                diastolicFloat = diastolicValue;
            }
        }
        StringBuilder diastolicWithValue = diastolicBuilder.append(diastolicFloat).append(' ');
        String diastolicUnit = "";
        GetBloodPressureResponse.Diastolic diastolicForUnit = data.getDiastolic();
        if (diastolicForUnit != null) {
            String unit = diastolicForUnit.getUnit();
            if (unit != null) {
                diastolicUnit = unit;
            }
        }
        diastolicText.setText(diastolicWithValue.append(diastolicUnit).toString());

        // A null whenTime shows as empty text, since TextView treats null as empty.
        holder.getWhenText().setText(data.getWhenTime());
        // All four extra rows start hidden and become visible only when their text is non-empty;
        // with no extra, all four stay hidden.
        holder.getMedicationLayout().setVisibility(View.GONE);
        holder.getMealLayout().setVisibility(View.GONE);
        holder.getDiagnosisLayout().setVisibility(View.GONE);
        holder.getDiagnosisEtcLayout().setVisibility(View.GONE);
        if (data.getExtra() != null) {
            if (data.getExtra().getMedicationText().length() > 0) {
                holder.getMedicationLayout().setVisibility(View.VISIBLE);
            }

            if (data.getExtra().getMealText().length() > 0) {
                holder.getMealLayout().setVisibility(View.VISIBLE);
            }

            if (data.getExtra().getDiagnosisText().length() > 0) {
                holder.getDiagnosisLayout().setVisibility(View.VISIBLE);
            }

            // etc is the only extra field checked for null here; the other three are read with
            // length() straight away.
            CharSequence etc = data.getExtra().getEtc();
            if (etc != null && etc.length() != 0) {
                holder.getDiagnosisEtcLayout().setVisibility(View.VISIBLE);
            }

            holder.getMedicationText().setText(data.getExtra().getMedicationText());
            holder.getMealText().setText(data.getExtra().getMealText());
            holder.getDiagnosisText().setText(data.getExtra().getDiagnosisText());
            holder.getDiagnosisEtcText().setText(data.getExtra().getEtc());
        }

        // The listener keeps this row's data, so the confirmation deletes the tapped reading. The
        // dialog cannot be cancelled, so the user has to pick Yes or No.
        holder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Logger.debug("id: %s", data.getId());
                Context context = view.getContext();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.pressure_36).setCancelable(false).setPositiveButton(R.string.text_Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        String id = data.getId();
                        // A row without an id sends no request even after the user confirms.
                        if (id != null) {
                            deleteBloodPressure(id);
                        }
                    }
                }).setNegativeButton(R.string.text_No, null);
                builder.create().show();
            }
        });
        LinearLayout graphLayout = holder.getItemGraphLayout();
        // Only the first card builds the chart and sets the item name label; every other card
        // collapses the graph section.
        if (position == 0) {
            this.setupChart(holder);
            holder.getItemNameText().setText("혈압");
        } else {
            graphVisibility = View.GONE;
        }

        graphLayout.setVisibility(graphVisibility);
    }

    /**
     * Inflates a new item view without attaching it to the parent; RecyclerView attaches it
     * itself.
     */
    @Override
    public BloodPressureAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sub_blood_pressure, parent, false);
        return new BloodPressureAdapter.ViewHolder(view);
    }

    /**
     * Builds the URL as host plus delete path plus "/" plus the id, and sends the DELETE request
     * through ValleyMgr.
     */
    private final void deleteBloodPressure(String id) {
        String url = Constant.SERVER_HOST_URL + Constant.SUB_URL_REQ_DELETE_BLOODPRESSURE + "/" + id;
        Logger.debug("NETWORK, request url : " + url);
        ApiRequest request = new ApiRequest(Request.Method.DELETE, url, new Response.Listener<String>() {
            @Override
            public final void onResponse(String response) {
                Activity activity = getFragment().getActivity();
                // The callback may arrive after the screen is gone (the fragment detached or its
                // activity destroyed). In that case it returns before touching the wait dialog or
                // the adapter.
                if (activity == null || activity.isDestroyed()) {
                    return;
                }
                ValleyMgr.getInstant().hideWaitDialog();
                // The body is parsed with Gson; any code other than ResponseCodeSuccess is only
                // logged.
                DeleteListBloodPressureResponse result = new Gson().fromJson(response, DeleteListBloodPressureResponse.class);
                Logger.debug("code: %d\nmessage: %s", result.getResponseStatus().getCode(),
                        result.getResponseStatus().getMessage());
                if (result.getResponseStatus().getCode() == Constant.ResponseCodeSuccess) {
                    // Clears the fragment adapter's list before resetting the offset, reloading
                    // and requesting the graph, so the reloaded pages are not appended after the
                    // old rows.
                    getFragment().getRecyclerViewAdapter().clearBloodPressures();
                    getFragment().resetOffset();
                    getFragment().loadReports();
                    getFragment().requestGraph();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                // Every Volley error on delete shows the session-expired message and starts
                // LoginActivity, unless the screen is already gone.
                error.printStackTrace();
                // This path hides the wait dialog before checking the activity, so the dialog is
                // dismissed even when the screen is gone.
                ValleyMgr.getInstant().hideWaitDialog();
                Activity activity = getFragment().getActivity();
                if (activity != null && !activity.isDestroyed()) {
                    AppLog.showMoveDialog(activity, LoginActivity.class,
                            R.string.network_session_time_over, R.string.text_Confirm);
                }
            }
        }) {};
        ValleyMgr valleyMgr = ValleyMgr.getInstant();
        // requireActivity throws IllegalStateException if the fragment is no longer attached when
        // the request is made.
        valleyMgr.addAndShowWaitDialog(request, this.fragment.requireActivity(), R.style.BlankDialog);
    }
}
