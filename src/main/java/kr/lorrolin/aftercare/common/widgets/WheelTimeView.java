/*
 * Builds a 12-hour time picker as a horizontal row: a two-entry period wheel, an hour wheel of 1
 * to 12, a ":" label, a minute wheel of 0 to 50 in steps of ten, and an empty spacer. Each wheel's
 * loop listener updates one of amPm, hour or minute and reports all three to the listener. setTime
 * converts a 24-hour hour into the same fields and wheel positions. The wheels are built in the
 * constructor, so setTime works right after construction; set the listener first if that call
 * should be reported.
 */
package kr.lorrolin.aftercare.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class WheelTimeView extends LinearLayout {
    OnTimeSelectedListener listener;
    WheelView hourWheel;
    WheelView minuteWheel;
    WheelView amPmWheel;
    /**
     * Position in the period wheel; setTime uses 0 for hours below 12 and 1 otherwise.
     */
    int amPm;
    // Matches the hour wheel's first position, which shows 1.
    int hour = 1;
    int minute;

    public WheelTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private int dpToPx(int dp){
        // Truncates to whole pixels: 84dp at density 2.625 is 220.5 and becomes 220.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    public void initViews(Context context) {
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER);
        addAmPmWheel(context);
        addHourWheel(context);
        addMinuteWheel(context);
    }

    public void addAmPmWheel(Context context) {
        amPmWheel = new WheelView(context);
        LayoutParams params = new LayoutParams(dpToPx(84), dpToPx(160));
        amPmWheel.setLayoutParams(params);
        amPmWheel.setInitPosition(0);
        amPmWheel.setCanLoop(false);
        amPmWheel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18F);
        amPmWheel.setDrawItemsCount(5);
        amPmWheel.setCenterLineColor(0);
        amPmWheel.setLoopListener(new WheelView.OnLoopListener() {
            @Override
            public void onLoop(int position) {
                amPm = position;
                if(listener != null) {
                    listener.onTimeSelected(position, hour, minute);
                }
            }
        });
        ArrayList<String> amPmVals = new ArrayList<>();
        amPmVals.add("오전");
        amPmVals.add("오후");
        amPmWheel.setDataList(amPmVals);
        this.addView(amPmWheel);
        // Asking ancestors not to intercept on each touch keeps an enclosing scrolling view from
        // taking over a drag on the wheel. Returning false leaves the event to the wheel's own
        // handling.
        amPmWheel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WheelTimeView.this.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    public void addHourWheel(Context context) {
        hourWheel = new WheelView(context);
        LayoutParams params = new LayoutParams(dpToPx(54), dpToPx(160));
        hourWheel.setLayoutParams(params);
        hourWheel.setInitPosition(0);
        hourWheel.setCanLoop(true);
        hourWheel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 38F);
        hourWheel.setDrawItemsCount(5);
        hourWheel.setCenterLineColor(0);
        hourWheel.setLoopListener(new WheelView.OnLoopListener() {
            @Override
            public void onLoop(int position) {
                // Positions 0 to 11 map to hours 1 to 12, matching hourVals.
                hour = position + 1;
                if(listener != null) {
                    listener.onTimeSelected(amPm, hour, minute);
                }
            }
        });
        ArrayList<String> hourVals = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            hourVals.add("" + i);
        }
        hourWheel.setDataList(hourVals);
        this.addView(hourWheel);

        TextView tv = new TextView(context);
        params = new LayoutParams(dpToPx(32), dpToPx(160));
        tv.setLayoutParams(params);
        tv.setGravity(Gravity.CENTER);
        tv.setText(":");
        // Colours the ":" like the wheel's centre text, in the same 38dp size.
        tv.setTextColor(hourWheel.getCenterTextColor());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 38F);
        this.addView(tv);
        hourWheel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WheelTimeView.this.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    public void addMinuteWheel(Context context) {
        minuteWheel = new WheelView(context);
        LayoutParams params = new LayoutParams(dpToPx(54), dpToPx(160));
        minuteWheel.setLayoutParams(params);
        minuteWheel.setInitPosition(0);
        minuteWheel.setCanLoop(true);
        minuteWheel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 38F);
        minuteWheel.setDrawItemsCount(7);
        minuteWheel.setCenterLineColor(0);
        minuteWheel.setLoopListener(new WheelView.OnLoopListener() {
            @Override
            public void onLoop(int position) {
                // Position 3 maps to 30, matching the labels built below.
                minute = position * 10;
                if(listener != null) {
                    listener.onTimeSelected(amPm, hour, minute);
                }
            }
        });
        ArrayList<String> minuteVals = new ArrayList<>();
        for (int i = 0; i <= 5; i++) {
            minuteVals.add("" + i * 10);

        }
        minuteWheel.setDataList(minuteVals);
        this.addView(minuteWheel);

        // An empty view after the minute wheel, the same 32dp width as the ":" label.
        TextView tv = new TextView(context);
        params = new LayoutParams(dpToPx(32), dpToPx(160));
        tv.setLayoutParams(params);
        this.addView(tv);
        minuteWheel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WheelTimeView.this.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    public void setTime(int hour, int minute) {

        // Maps 24-hour input to the 12-hour fields: 0 becomes period 0, hour 12; 9 stays period 0,
        // hour 9; 12 becomes period 1, hour 12; 15 becomes period 1, hour 3.
        if (hour < 12) {
            amPm = 0;
            if (hour == 0) {
                this.hour = 12;
            } else {
                this.hour = hour;
            }
        } else {
            amPm = 1;
            if (hour == 12) {
                this.hour = 12;
            } else {
                this.hour = hour - 12;
            }
        }
        // The minute is stored as given while its wheel gets minute / 10, so 35 is reported as 35
        // but placed at position 3, the "30" entry.
        this.minute = minute;
        amPmWheel.setInitPosition(amPm);
        // Positions are zero-based, one less than the hour shown.
        hourWheel.setInitPosition(this.hour - 1);
        minuteWheel.setInitPosition(this.minute / 10);
        if(listener != null) {
            listener.onTimeSelected(amPm, this.hour, this.minute);
        }
    }

    public void setOnSelectListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(int amPM, int hour, int minute);
    }

    public WheelTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews(context);
    }
}
