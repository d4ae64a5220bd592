/*
 * Shows medication records in a RecyclerView, with each row giving a record's date, time and
 * display name, and the first row also hosting a line chart of graph values. Rows come from
 * medications, which addMedications fills, and the graph comes from medicineGraph, which
 * setMedicineGraph sets before binding. Binding row 0 configures the chart with an empty LineData,
 * then schedules populateChart on the main thread through an RxJava Completable whose subscription
 * is kept in disposables. Date parsing and formatting all happen inside onBindViewHolder.
 */
package app.bloodpressure;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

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

import kr.lorrolin.aftercare.common.network.response.GetMedicineGraphResponse;
import kr.lorrolin.aftercare.common.network.response.GetMedicineResponse;
import kr.lorrolin.efilcarem.doctoranswer.R;

public final class MedicineAdapter extends RecyclerView.Adapter<MedicineAdapter.MedicineViewHolder> {

   /**
    * Holds the row's views, looked up once from item_sub_medicine so that binding does not repeat
    * findViewById.
    */
   public static final class MedicineViewHolder extends RecyclerView.ViewHolder {

      private final TextView leftDate;
      private final TextView rightTime;
      private final TextView detailText;
      private final LineChart chart;
      private final LinearLayout graphLayout;
      private final TextView itemNameText;

      public MedicineViewHolder(View itemView) {
         super(itemView);
         this.leftDate = itemView.findViewById(R.id.report_detail_left_date);
         this.rightTime = itemView.findViewById(R.id.report_detail_right_time);
         this.detailText = itemView.findViewById(R.id.report_detail_1);
         this.chart = itemView.findViewById(R.id.line_chart_medicine);
         this.graphLayout = itemView.findViewById(R.id.ll_graph_medicine);
         this.itemNameText = itemView.findViewById(R.id.txt_item_name_medicine);
      }
      public final LinearLayout getGraphLayout() {
         return this.graphLayout;
      }
      public final TextView getItemNameText() {
         return this.itemNameText;
      }
      public final LineChart getChart() {
         return this.chart;
      }
      public final TextView getDetailText() {
         return this.detailText;
      }
      public final TextView getLeftDate() {
         return this.leftDate;
      }
      public final TextView getRightTime() {
         return this.rightTime;
      }
   }

   /**
    * Collects each chart-filling subscription made in bindChart; getDisposables exposes it so an
    * owner can dispose of them.
    */
   private final CompositeDisposable disposables;
   /**
    * Public and also set by setMedicineGraph; it supplies x-axis labels through getDate and y
    * values through getValues.
    */
   public GetMedicineGraphResponse.MedicineGraph medicineGraph;
   private List<GetMedicineResponse.Medication> medications;
   /**
    * Parses record dates in one fixed pattern with a numeric zone offset; dateFormat and
    * timeFormat then render the parsed Date in the device locale.
    */
   private final SimpleDateFormat isoDateFormat;
   private final SimpleDateFormat dateFormat;
   private final SimpleDateFormat timeFormat;

   /**
    * Does nothing without a graph. The x-axis labels come from getDate by index, so label i sits
    * under the entry with x = i, and granularity 1 stops fractional labels appearing between them.
    * The left axis is fixed to 0..10, so larger values fall outside the plotted range.
    */
   private final void bindChart(MedicineViewHolder holder) {
      if (this.medicineGraph == null) {
         return;
      }
      XAxis xAxis = holder.getChart().getXAxis();
      xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
      xAxis.setTextSize(10.0F);
      xAxis.setDrawGridLines(false);
      xAxis.setGranularity(1.0F);
      xAxis.setAxisMinimum(0.0F);
      xAxis.setGranularityEnabled(true);

      xAxis.setValueFormatter(new IndexAxisValueFormatter(medicineGraph.getDate()));
      LineChart chart = holder.getChart();

      chart.getAxisRight().setEnabled(false);
      chart.getAxisLeft().setAxisMaximum(10.0F);
      chart.getAxisLeft().setAxisMinimum(0.0F);
      Legend legend = chart.getLegend();
      legend.setTextSize(15.0F);
      legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
      legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
      legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
      legend.setDrawInside(false);
      // Installs an empty LineData now so that populateChart finds non-null data when it runs
      // later.
      LineData lineData = new LineData();
      holder.getChart().setData(lineData);
      // the values are filled in through a completable that is observed on the main thread
      Disposable disposable = Completable.complete().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
         @Override
         public final void run() {
            MedicineAdapter.this.populateChart(holder);
         }
      }).subscribe();
      this.disposables.add(disposable);
   }

   /**
    * Appends one entry per graph value to data set 0, creating that set on the first call. For
    * values 3 and 7 the entries are (0,3) and (1,7), labelled with the first two dates. Nothing
    * happens when the chart has no data.
    */
   private final void populateChart(MedicineViewHolder holder) {
      ChartData data = holder.getChart().getData();
      if (data != null) {
         // getDataSetByIndex returns null for an index that has no set, so this runs once per
         // fresh LineData.
         if (data.getDataSetByIndex(0) == null) {
            data.addDataSet(this.createLineDataSet(holder, "", ContextCompat.getColor(holder.getChart().getContext(), R.color.colorAccent)));
         }

         Iterable<?> values = this.medicineGraph.getValues();
         if (values != null) {
            int j = 0;
            //데이터들을 그래프뷰에 띄우기 위함.
            for (Object value : values) {
               // Values are truncated to int, so 4.8 plots as 4.
               int intValue = ((Number) value).intValue();
               data.addEntry(new Entry(j, intValue), 0);
               j++;
            }
         }
         // Both the data and the chart must be told about the new entries before the chart
         // recomputes its ranges and redraws.
         data.notifyDataChanged();

         LineChart chart = holder.getChart();
         chart.notifyDataSetChanged();
         // Scrolls to the last entry; because at most 100 x units are visible, longer series start
         // scrolled to their end.
         chart.moveViewToX(data.getEntryCount());
         chart.setVisibleXRangeMaximum(100.0F);
         chart.setPinchZoom(false);
         chart.setDoubleTapToZoomEnabled(false);

         Description description = chart.getDescription();
         description.setText("");
         chart.setBackgroundColor(ContextCompat.getColor(holder.getChart().getContext(), R.color.base_background));
         description.setTextSize(15.0F);
         chart.setExtraOffsets(8.0F, 16.0F, 8.0F, 16.0F);
      }
   }


   /**
    * The set starts with no entries, and populateChart adds them with addEntry. The circle hole
    * uses the chart background colour, so points draw as rings.
    */
   private LineDataSet createLineDataSet(MedicineViewHolder holder, String label, int lineColor) {
      LineDataSet dataSet = new LineDataSet(null, label);

      dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
      dataSet.setColor(lineColor);
      dataSet.setCircleColor(lineColor);
      dataSet.setValueTextSize(10.0F);
      dataSet.setLineWidth(2.0F);
      dataSet.setCircleRadius(3.0F);
      dataSet.setFillAlpha(0);
      int backgroundColor = ContextCompat.getColor(holder.getChart().getContext(), R.color.base_background);
      dataSet.setCircleHoleColor(backgroundColor);
      dataSet.setHighLightColor(Color.BLACK);
      dataSet.setDrawValues(true);
      return dataSet;
   }

   /**
    * Returns the live list rather than a copy, so changes made through it affect the rows shown.
    */
   public final List<GetMedicineResponse.Medication> getMedications() {
      return this.medications;
   }

   @Override
   public void onBindViewHolder(MedicineViewHolder holder, int position) {
      // Guards the get below when the list is empty.
      if (this.getItemCount() == 0) {
         return;
      }
      GetMedicineResponse.Medication medication = this.medications.get(position);
      // Holders are not recycled, so a bound row's views, chart included, are not reused for
      // another position.
      holder.setIsRecyclable(false);
      CharSequence displayName = null;
      // A null date is treated like an empty one, so only a non-empty string reaches the parser.
      CharSequence dateTemp = medication.getDate();
      if (dateTemp == null) {
         dateTemp = "";

      }
      boolean isDateEmpty = dateTemp.length() == 0;
      Date date;
      TextView textView;
      if (!isDateEmpty) {
         try {
            date = this.isoDateFormat.parse(medication.getDate());
         } catch (ParseException exception) {
            // A date that does not match isoDateFormat (an offset such as +09:00) is shown as no
            // date.
            date = null;
         }
         // Without a parsable date, the date and time views keep whatever text they already have.
         if (date != null) {
            textView = holder.getLeftDate();
            textView.setText(this.dateFormat.format(date));
            holder.getRightTime().setText(this.timeFormat.format(date));
         }
      }
      textView = holder.getDetailText();
      GetMedicineResponse.MedicationData medicine = medication.getMedication();

      if (medicine != null) {
         // Without medication data the name stays null, which TextView shows as empty text.
         displayName = medicine.getDisplayName();
      }

      textView.setText(displayName);
      LinearLayout graphLayout = holder.getGraphLayout();
      // Rows after the first hide the graph area.
      int visibility = View.VISIBLE;
      // Only position 0 binds the chart and sets the section heading.
      if (position == 0) {
         this.bindChart(holder);
         holder.getItemNameText().setText("복약");
      } else {
         visibility = View.GONE;
      }
      graphLayout.setVisibility(visibility);
   }

   @Override
   public MedicineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sub_medicine, parent, false);
      return new MedicineViewHolder(view);
   }

   @Override
   public int getItemCount() {
      return this.medications.size();
   }

   /**
    * Appends without notifying the RecyclerView, so new rows appear only after the caller sends a
    * change notification.
    */
   public final void addMedications(List<GetMedicineResponse.Medication> dataList) {
      this.medications.addAll(dataList);
   }

   public final void setMedicineGraph(GetMedicineGraphResponse.MedicineGraph medicineGraph) {
      this.medicineGraph = medicineGraph;
   }

   public final CompositeDisposable getDisposables() {
      return this.disposables;
   }

   /**
    * isoDateFormat parses with Locale.KOREAN, while the two display formats follow the device
    * default locale.
    */
   public MedicineAdapter() {
      this.disposables = new CompositeDisposable();
      this.medications = new ArrayList();
      this.isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.KOREAN);
      this.dateFormat = new SimpleDateFormat("yyyy년 M월 d일", Locale.getDefault());
      this.timeFormat = new SimpleDateFormat("a h:mm", Locale.getDefault());
   }
}
