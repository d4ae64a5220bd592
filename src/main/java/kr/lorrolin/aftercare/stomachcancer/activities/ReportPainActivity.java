/*
 * Shows the most recently recorded pain on front and back body images, with a date line and a
 * level picture. onResume uses the cached UserInfo.painLast when it is present and otherwise
 * requests it from the server. showPainLast marks each image whose tag matches a returned code and
 * refreshes the cache. RecordPainActivity clears that cache after a successful save, so returning
 * here fetches again. Buttons switch between front and back views, open the entry screen, or open
 * a graph page in a web view.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.net.ApiRequest;

import com.android.volley.Request;

import java.util.ArrayList;

import json.JsonMapper;

import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.response.PainLast;
import kr.lorrolin.aftercare.stomachcancer.globals.UserInfo;
import kr.lorrolin.efilcarem.doctoranswer.R;

import logging.Logger;

import app.ui.BaseActivity;

public class ReportPainActivity extends BaseActivity {
    TextView        dateText;
    ImageView levelImage;

    private View frontLayout;
    private View rearLayout;
    protected Context context;

    /**
     * Filled once in initViews with ten front images followed by six back images. Each image's tag
     * is the code matched against the server's pain codes.
     */
    ArrayList<ImageView> painImages = new ArrayList<>();

    /**
     * Shows only the front layout and marks the front tab button selected. onRearTabClick does the
     * mirror image.
     */
    private void onFrontTabClick(View v) {
        Logger.info("tab Front ");

        frontLayout.setVisibility(View.VISIBLE);
        rearLayout.setVisibility(View.GONE);

        findViewById(R.id.btnPainFront).setSelected(true);
        findViewById(R.id.btnPainRear).setSelected(false);
    }


    private void onRearTabClick(View v) {
        Logger.info("tab Rear ");

        frontLayout.setVisibility(View.GONE);
        rearLayout.setVisibility(View.VISIBLE);

        findViewById(R.id.btnPainFront).setSelected(false);
        findViewById(R.id.btnPainRear).setSelected(true);
    }

    private void onInputClick(View v) {
        // After a save there, UserInfo.painLast is null, so this screen's onResume fetches again.
        startActivity(new Intent(context, RecordPainActivity.class));
    }

    private void onGraphClick(View v) {
        Intent intent = new Intent(context, WebviewLandActivity.class);
        intent.putExtra("key_webview_url", Constant.SERVER_HOST_URL + Constant.SUB_WEBURL_PAIN);  //조회화면 url
        startActivity(intent);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * A response that arrives after destruction is dropped. Non-success codes are ignored without
     * any message, so the views keep their previous content.
     */
    private void onPainLastResponse(String result) {
        Logger.info("response: %s", result);
        if(isDestroyed()) {
            return;
        }

        JsonMapper mapper = new JsonMapper();
        PainLast response = mapper.fromJson(result, PainLast.class);
        if(response.getResponseStatus().getCode() == Constant.ResponseCodeSuccess) {
            showPainLast(response);
        }
    }

    /**
     * Reads the hour from characters 0–1 and the minutes from 3–4. "14:05:00" gives hour 2 with
     * the PM label plus hour and minute units. Hour 12 stays 12 with PM, hour 0 stays 0 with AM,
     * and zero minutes are left out.
     */
    public String formatTime(String time) {
        int hour = Integer.parseInt(time.substring(0, 2));
        int min = Integer.parseInt(time.substring(3, 5));
        String ampmStr = "";
        if (hour > 12) {
            hour -= 12;
            ampmStr = getString(R.string.time_pm);
        } else if (hour == 12) {
            ampmStr = getString(R.string.time_pm);
        } else {
            ampmStr = getString(R.string.time_am);
        }

        String timeStr = "";
        if (min > 0) {
            timeStr = ampmStr + " " + String.valueOf(hour) + getString(R.string.time_hour) + " " + String.valueOf(min) + getString(R.string.time_minute);
        } else {
            timeStr = ampmStr + " " + String.valueOf(hour) + getString(R.string.time_hour);
        }

        return timeStr;
    }
    /**
     * Takes the year from characters 0–3, the month from 5–6 and the day from 8–9. Parsing drops
     * leading zeros, so month "07" prints as 7 before its unit.
     */
    public String formatDate(String date) {
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(5, 7));
        int day = Integer.parseInt(date.substring(8, 10));

        return String.valueOf(year) + getString(R.string.time_year) + " "
                + String.valueOf(month) + getString(R.string.time_month) + " "
                + String.valueOf(day) + getString(R.string.time_day);
    }

    public void collectFrontImages() {

        painImages.add((ImageView) findViewById(R.id.img_record_scorad_01));
        painImages.add((ImageView) findViewById(R.id.img_record_scorad_02));
        painImages.add((ImageView) findViewById(R.id.img_record_scorad_03));
        painImages.add((ImageView) findViewById(R.id.img_record_scorad_04));
        painImages.add((ImageView) findViewById(R.id.img_record_scorad_05));
        painImages.add((ImageView) findViewById(R.id.img_record_scorad_06));
        painImages.add((ImageView) findViewById(R.id.img_record_scorad_07));
        painImages.add((ImageView) findViewById(R.id.img_record_scorad_08));
        painImages.add((ImageView) findViewById(R.id.img_record_scorad_09));
        painImages.add((ImageView) findViewById(R.id.img_record_scorad_10));
    }
    /**
     * Must run after setContentView, since it looks up views from that layout. The front tab
     * starts out selected.
     */
    public void initViews() {
        collectFrontImages();
        collectRearImages();
        dateText = findViewById(R.id.txtRecordPainDate);
        levelImage = findViewById(R.id.imgRecordPainLv);

        frontLayout = findViewById(R.id.layoutPainImageFront);
        rearLayout = findViewById(R.id.layoutPainImageRear);

        findViewById(R.id.btnPainFront).setSelected(true);
        findViewById(R.id.btnPainFront).setOnClickListener(v -> onFrontTabClick(v));
        findViewById(R.id.btnPainRear).setOnClickListener(v -> onRearTabClick(v));
        findViewById(R.id.btnInput).setOnClickListener(v -> onInputClick(v));
        findViewById(R.id.btnGraph).setOnClickListener(v -> onGraphClick(v));
    }
    public void collectRearImages() {
        painImages.add((ImageView) findViewById(R.id.img_record_scorad_back_01));
        painImages.add((ImageView) findViewById(R.id.img_record_scorad_back_02));
        painImages.add((ImageView) findViewById(R.id.img_record_scorad_back_03));
        painImages.add((ImageView) findViewById(R.id.img_record_scorad_back_04));
        painImages.add((ImageView) findViewById(R.id.img_record_scorad_back_05));
        painImages.add((ImageView) findViewById(R.id.img_record_scorad_back_06));
    }
    /**
     * A null pain list returns before the cache is updated or any view changes. Each image is
     * first deselected, then selected if any entry's code matches its tag.
     */
    public void showPainLast(PainLast last) {
        if(last.getPain() == null) {
            return;
        }

        UserInfo.painLast = last;

        String painDate = "";
        int painLevel = 0;

        for(ImageView img : painImages) {
            img.setSelected(false);

            for (PainLast.Pain pain : last.getPain()) {
                String code = pain.getCode();
                painLevel = pain.getValue();
                painDate = pain.getDate();

                // The match ignores case. Each image's tag must be a String, or the cast throws.
                if (code.equalsIgnoreCase((String) img.getTag())) {
                    img.setSelected(true);
                    break;
                }
            }
        }

        // Expects a date-time string with the date in characters 0–9 and the time in 11–18. An
        // empty or null date leaves the date text unchanged.
        if (painDate != null && painDate.length() > 0) {
            String date = formatDate(painDate.substring(0, 10));
            String time = formatTime(painDate.substring(11,19));
            dateText.setText(date + "\n" + time);
        }
        // Picks the drawable at index painLevel from the level array. The TypedArray must be
        // recycled after use, which is done straight after.
        TypedArray numberEffect = getResources().obtainTypedArray(R.array.record_number_effect);
        levelImage.setImageResource(numberEffect.getResourceId(painLevel, 0));
        numberEffect.recycle();
    }

    public void requestPainLast() {
        String url = Constant.SERVER_HOST_URL + Constant.SUB_URL_PAIN_LAST;
        Logger.info("request url : " + url);

        // A GET with no body. Errors are only printed, so the screen keeps whatever it showed
        // before.
        ApiRequest request = new ApiRequest(Request.Method.GET, url, p -> onPainLastResponse(p), throwable -> throwable.printStackTrace());
        ValleyMgr.getInstant(this).add(request);
    }

    //------------------------------------------------------------------------------
    // Life Cycle
    //------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_pain);

        setTitleResId(R.string.painTitle);
        setLeftClickListener(R.drawable.title_back, v -> onBackClick(v));

        // Set before initViews, because the input and graph click handlers build their Intents
        // with this context.
        context = this;
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no cached result, a fetch is requested and performClick resets the view to the
        // front tab. A cached result is shown directly and leaves the current tab as it was.
        if(UserInfo.painLast == null) {
            requestPainLast();

            findViewById(R.id.btnPainFront).performClick();
        }
        else {
            showPainLast(UserInfo.painLast);
        }
    }
}
