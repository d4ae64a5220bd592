/*
 * Shows and stores three daily medication alarm slots plus one master on/off flag, all kept in the
 * "PREF_SAVE_DRUG_ALRAM" SharedPreferences file. Static load and save methods read and write each
 * slot's enabled flag, hour, minute and notification-day string under keys that differ only by the
 * slot digit. When the screen opens, onCreate restores the master toggle and calls the three
 * setupAlarm methods. Each setup method wires a toggle and a wheel time picker to a cached
 * AlarmTime field, then fills that field from preferences. Every user change updates the cached
 * field and writes it back at once.
 */
package kr.lorrolin.aftercare.stomachcancer.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import app.ui.BaseActivity;
import kr.lorrolin.aftercare.common.widgets.ToggleButton;
import kr.lorrolin.aftercare.common.widgets.WheelTimeView;
import kr.lorrolin.efilcarem.doctoranswer.R;

import util.AppLog;

/**
 * Each slot is handled by its own copy of the same code (setupAlarmN, loadAlarmTimeN,
 * saveAlarmTimeN, saveNotiDaysN), so a change to one slot usually has to be repeated in the other
 * two.
 */
public class DrugTimeSettingActivity extends BaseActivity {
    /**
     * Per-slot containers that are shown while the slot is enabled and hidden with GONE while it
     * is off.
     */
    private View subLayout1, subLayout2, subLayout3;

    private ToggleButton allToggle = null;
    private ToggleButton toggle1 = null;
    private ToggleButton toggle2 = null;
    private ToggleButton toggle3 = null;

    /**
     * Slot pickers: setTime is given a 24-hour hour, while the selection callback reports a
     * 12-hour hour with a separate am/pm flag.
     */
    private WheelTimeView timeWheel1, timeWheel2, timeWheel3;
    private TextView amPmText1, amPmText2, amPmText3;
    private TextView timeText1, timeText2, timeText3;

    /**
     * Cached copies of the stored slots, which the listeners mutate and save. They are filled only
     * at the end of each setupAlarmN, so a callback that ran before that point would find them
     * null.
     */
    AlarmTime alarmTime1;
    AlarmTime alarmTime2;
    AlarmTime alarmTime3;

    /**
     * Plain holder for one slot's persisted values; hour is 0–23 as produced by
     * Calendar.HOUR_OF_DAY or the am/pm conversion.
     */
    public static class AlarmTime {
        public boolean enabled;
        public int hour;
        public int minute;
        /**
         * Stored as an opaque string; this class only copies it or blanks it and never parses it.
         */
        public String notiDays;
    }
    /**
     * Missing keys fall back to disabled, the current wall-clock hour and minute, and an empty day
     * string, so a never-saved slot loads as "off at now".
     */
    public static AlarmTime loadAlarmTime1(Context context) {
        AlarmTime t = new AlarmTime();
        // The Calendar is used only for the defaults, so the fallback time depends on when the
        // load runs.
        Calendar c = Calendar.getInstance();
        SharedPreferences pref = context.getSharedPreferences("PREF_SAVE_DRUG_ALRAM", Context.MODE_PRIVATE);
        t.enabled = pref.getBoolean("KEY_SAVE_DRUG_ALRAM_TIME_1_SAVE_TIME_SUB_SET", false);
        t.hour = pref.getInt("KEY_SAVE_DRUG_ALRAM_TIME_1_SAVE_TIME_SUB_HOUR", c.get(Calendar.HOUR_OF_DAY));
        t.minute = pref.getInt("KEY_SAVE_DRUG_ALRAM_TIME_1_SAVE_TIME_SUB_MINTUE", c.get(Calendar.MINUTE));
        t.notiDays = pref.getString("KEY_SAVE_DRUG_ALRAM_TIME_1_SAVE_TIME_NotiDay", "");
        return t;
    }
    public static AlarmTime loadAlarmTime2(Context context) {
        AlarmTime t = new AlarmTime();
        Calendar c = Calendar.getInstance();

        SharedPreferences pref = context.getSharedPreferences("PREF_SAVE_DRUG_ALRAM", Context.MODE_PRIVATE);
        t.enabled = pref.getBoolean("KEY_SAVE_DRUG_ALRAM_TIME_2_SAVE_TIME_SUB_SET", false);
        t.hour = pref.getInt("KEY_SAVE_DRUG_ALRAM_TIME_2_SAVE_TIME_SUB_HOUR", c.get(Calendar.HOUR_OF_DAY));
        t.minute = pref.getInt("KEY_SAVE_DRUG_ALRAM_TIME_2_SAVE_TIME_SUB_MINTUE", c.get(Calendar.MINUTE));
        t.notiDays = pref.getString("KEY_SAVE_DRUG_ALRAM_TIME_2_SAVE_TIME_NotiDay", "");
        return t;
    }
    public static AlarmTime loadAlarmTime3(Context context) {
        AlarmTime t = new AlarmTime();
        Calendar c = Calendar.getInstance();

        SharedPreferences pref = context.getSharedPreferences("PREF_SAVE_DRUG_ALRAM", Context.MODE_PRIVATE);
        t.enabled = pref.getBoolean("KEY_SAVE_DRUG_ALRAM_TIME_3_SAVE_TIME_SUB_SET", false);
        t.hour = pref.getInt("KEY_SAVE_DRUG_ALRAM_TIME_3_SAVE_TIME_SUB_HOUR", c.get(Calendar.HOUR_OF_DAY));
        t.minute = pref.getInt("KEY_SAVE_DRUG_ALRAM_TIME_3_SAVE_TIME_SUB_MINTUE", c.get(Calendar.MINUTE));
        t.notiDays = pref.getString("KEY_SAVE_DRUG_ALRAM_TIME_3_SAVE_TIME_NotiDay", "");
        return t;
    }
    /**
     * Master flag, defaulting to false when never saved; it is stored apart from the three
     * per-slot enabled flags, and nothing here ties them together.
     */
    public static boolean isAllAlarmOn(Context context) {
        SharedPreferences pref = context.getSharedPreferences("PREF_SAVE_DRUG_ALRAM", Context.MODE_PRIVATE);
        return pref.getBoolean("_SAVE_TIME_SUB_ALL", false);
    }

    // The notification days are always cleared when the alarm time is saved.
    public static void saveAlarmTime1(Context context, AlarmTime time) {
        SharedPreferences pref = context.getSharedPreferences("PREF_SAVE_DRUG_ALRAM", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();

        // Writes the enabled flag, hour and minute together in one editor, so they land as a unit.
        // To keep notification days, call saveNotiDays1 after this method, because this method
        // blanks them.
        e.putBoolean("KEY_SAVE_DRUG_ALRAM_TIME_1_SAVE_TIME_SUB_SET", time.enabled);
        e.putInt("KEY_SAVE_DRUG_ALRAM_TIME_1_SAVE_TIME_SUB_HOUR", time.hour);
        e.putInt("KEY_SAVE_DRUG_ALRAM_TIME_1_SAVE_TIME_SUB_MINTUE", time.minute);
        e.putString("KEY_SAVE_DRUG_ALRAM_TIME_1_SAVE_TIME_NotiDay", "");

        // commit writes synchronously before returning, so a load that runs straight afterwards
        // sees the new values.
        e.commit();
    }
    /**
     * Same as saveAlarmTime1 for slot 2, including blanking its day string.
     */
    public static void saveAlarmTime2(Context context, AlarmTime time) {
        SharedPreferences pref = context.getSharedPreferences("PREF_SAVE_DRUG_ALRAM", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();

        e.putBoolean("KEY_SAVE_DRUG_ALRAM_TIME_2_SAVE_TIME_SUB_SET", time.enabled);
        e.putInt("KEY_SAVE_DRUG_ALRAM_TIME_2_SAVE_TIME_SUB_HOUR", time.hour);
        e.putInt("KEY_SAVE_DRUG_ALRAM_TIME_2_SAVE_TIME_SUB_MINTUE", time.minute);
        e.putString("KEY_SAVE_DRUG_ALRAM_TIME_2_SAVE_TIME_NotiDay", "");

        e.commit();
    }
    /**
     * Same as saveAlarmTime1 for slot 3, including blanking its day string.
     */
    public static void saveAlarmTime3(Context context, AlarmTime time) {
        SharedPreferences pref = context.getSharedPreferences("PREF_SAVE_DRUG_ALRAM", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();

        e.putBoolean("KEY_SAVE_DRUG_ALRAM_TIME_3_SAVE_TIME_SUB_SET", time.enabled);
        e.putInt("KEY_SAVE_DRUG_ALRAM_TIME_3_SAVE_TIME_SUB_HOUR", time.hour);
        e.putInt("KEY_SAVE_DRUG_ALRAM_TIME_3_SAVE_TIME_SUB_MINTUE", time.minute);
        e.putString("KEY_SAVE_DRUG_ALRAM_TIME_3_SAVE_TIME_NotiDay", "");

        e.commit();
    }
    /**
     * Writes only the master flag; the three slots keep their own enabled values.
     */
    public static void saveAllAlarm(Context context, boolean enabled) {
        SharedPreferences pref = context.getSharedPreferences("PREF_SAVE_DRUG_ALRAM", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();

        e.putBoolean("_SAVE_TIME_SUB_ALL", enabled);

        e.commit();
    }

    /**
     * Touches only the day key of slot 1, so it must run after saveAlarmTime1 or that call will
     * erase the value it wrote.
     */
    public static void saveNotiDays1(Context context, String notiDays) {
        SharedPreferences pref = context.getSharedPreferences("PREF_SAVE_DRUG_ALRAM", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putString("KEY_SAVE_DRUG_ALRAM_TIME_1_SAVE_TIME_NotiDay", notiDays);
        e.commit();
    }
    public static void saveNotiDays2(Context context, String notiDays) {
        SharedPreferences pref = context.getSharedPreferences("PREF_SAVE_DRUG_ALRAM", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putString("KEY_SAVE_DRUG_ALRAM_TIME_2_SAVE_TIME_NotiDay", notiDays);
        e.commit();
    }
    public static void saveNotiDays3(Context context, String notiDays) {
        SharedPreferences pref = context.getSharedPreferences("PREF_SAVE_DRUG_ALRAM", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putString("KEY_SAVE_DRUG_ALRAM_TIME_3_SAVE_TIME_NotiDay", notiDays);
        e.commit();
    }

    /**
     * Restores the master toggle, then builds the three slots in order 1, 2, 3; each slot is
     * independent of the others.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_time_setting);
        setTitleResId(R.string.drugTimeSetting);
        setLeftClickListener(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrugTimeSettingActivity.this.finish();
            }
        });

        allToggle = (ToggleButton)findViewById(R.id.tbAlarmAll);
        // The toggle is forced off before its listener exists. The stored state is applied after
        // the listener is attached.
        allToggle.setInitState(false);
        allToggle.setBitmaps(R.drawable.wholemenu_toggle_nor, R.drawable.wholemenu_toggle_pre, R.drawable.wholemenu_toggle);
        allToggle.setOnStateChangedListener(new ToggleButton.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean isOn) {
                AppLog.log("toggle", "isOn : "+isOn);
                saveAllAlarm(getApplicationContext(), isOn);
                Toast.makeText(getApplicationContext(), R.string.alramMsg, Toast.LENGTH_SHORT).show();
            }
        });
        // Reads the persisted master flag; a fresh install yields false, so the master toggle
        // starts off.
        boolean enable = isAllAlarmOn(getApplicationContext());
        allToggle.setInitState(enable);

        setupAlarm1();
        setupAlarm2();
        setupAlarm3();
    }

    /**
     * Looks up every view before the first callback can run, and loads alarmTime1 last. The
     * listeners read their fields only when invoked, so the assignment order inside this method
     * does not matter for them.
     */
    public void setupAlarm1() {
        subLayout1 = findViewById(R.id.layoutSub1);

        toggle1 = (ToggleButton)findViewById(R.id.tbAlarm1);
        // Reset to off before the listener is attached; the real state is applied at the end of
        // this method once alarmTime1 is loaded.
        toggle1.setInitState(false);
        toggle1.setBitmaps(R.drawable.wholemenu_toggle_nor, R.drawable.wholemenu_toggle_pre, R.drawable.wholemenu_toggle);
        toggle1.setOnStateChangedListener(new ToggleButton.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean isOn) {
                AppLog.log("toggle", "isOn : "+isOn);
                // Turning the slot on discards any earlier time and starts from the current
                // moment. For example, toggling at 14:37 sets the wheel and alarmTime1 to hour 14,
                // minute 37.
                if(isOn) {
                    Calendar c = Calendar.getInstance();
                    timeWheel1.setTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
                    subLayout1.setVisibility(View.VISIBLE);
                    alarmTime1.hour = c.get(Calendar.HOUR_OF_DAY);
                    alarmTime1.minute = c.get(Calendar.MINUTE);
                } else {
                    // Turning off keeps the previous hour and minute in alarmTime1; only the
                    // enabled flag changes. The notification days are still blanked by the save
                    // call.
                    subLayout1.setVisibility(View.GONE);
                }
                alarmTime1.enabled = isOn;
                saveAlarmTime1(getApplicationContext(), alarmTime1);
            }
        });

        amPmText1 = (TextView)findViewById(R.id.txtAmPm1);
        timeText1 = (TextView)findViewById(R.id.txtTime1);
        timeWheel1 = (WheelTimeView)findViewById(R.id.timeView1);
        // Any wheel selection marks the slot enabled and saves at once, whatever the toggle
        // currently shows.
        timeWheel1.setOnSelectListener(new WheelTimeView.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(int ampm, int hour, int minute) {
                alarmTime1.enabled = true;
                alarmTime1.minute = minute;
                // convert the wheel's 12-hour value to a 24-hour hour
                if(ampm == 0) {
                    amPmText1.setText(R.string.time_am);
                    // Midnight case: a wheel reading of 12 with the AM flag becomes hour 0, and
                    // any other AM hour such as 7 stays 7.
                    if(hour == 12) {
                        alarmTime1.hour = 0;
                    } else {
                        alarmTime1.hour = hour;
                    }
                } else {
                    // PM branch: 12 PM stays 12 (noon), and other hours add 12, so 7 PM becomes
                    // 19.
                    amPmText1.setText(R.string.time_pm);
                    if(hour == 12)
                        alarmTime1.hour = 12;
                    else
                        alarmTime1.hour = hour + 12;
                }
                // The label shows the wheel's 12-hour value, not the stored 24-hour one. For
                // example, 7 PM and minute 5 display as "7:05", with the am/pm word in amPmText1.
                timeText1.setText(String.format("%d:%02d", hour, minute));
                saveAlarmTime1(getApplicationContext(), alarmTime1);
            }
        });

        // Overwrites any values the listeners may have set earlier, so the screen always starts
        // from what is stored.
        alarmTime1 = loadAlarmTime1(getApplicationContext());

        // The wheel and time label are only positioned for an enabled slot; a disabled slot stays
        // hidden, and its stored hour and minute are left unused until the user turns it on.
        if(alarmTime1.enabled) {
            subLayout1.setVisibility(View.VISIBLE);
            toggle1.setInitState(true);
            timeWheel1.setTime(alarmTime1.hour, alarmTime1.minute);
        } else {
            subLayout1.setVisibility(View.GONE);
            toggle1.setInitState(false);
        }
    }

    /**
     * Same flow as setupAlarm1, bound to slot 2's views, cached alarmTime2 and slot-2 preference
     * keys.
     */
    public void setupAlarm2() {
        subLayout2 = findViewById(R.id.layoutSub2);

        toggle2 = (ToggleButton)findViewById(R.id.tbAlarm2);
        toggle2.setInitState(false);
        toggle2.setBitmaps(R.drawable.wholemenu_toggle_nor, R.drawable.wholemenu_toggle_pre, R.drawable.wholemenu_toggle);
        toggle2.setOnStateChangedListener(new ToggleButton.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean isOn) {
                AppLog.log("toggle", "isOn : "+isOn);
                if(isOn) {
                    Calendar c = Calendar.getInstance();
                    timeWheel2.setTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
                    subLayout2.setVisibility(View.VISIBLE);
                    alarmTime2.hour = c.get(Calendar.HOUR_OF_DAY);
                    alarmTime2.minute = c.get(Calendar.MINUTE);
                } else {
                    subLayout2.setVisibility(View.GONE);
                }
                alarmTime2.enabled = isOn;
                saveAlarmTime2(getApplicationContext(), alarmTime2);
            }
        });

        amPmText2 = (TextView)findViewById(R.id.txtAmPm2);
        timeText2 = (TextView)findViewById(R.id.txtTime2);
        timeWheel2 = (WheelTimeView)findViewById(R.id.timeView2);
        // Same 12-hour to 24-hour conversion as slot 1: 12 AM gives 0, 12 PM gives 12, other PM
        // hours add 12.
        timeWheel2.setOnSelectListener(new WheelTimeView.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(int ampm, int hour, int minute) {
                alarmTime2.enabled = true;
                alarmTime2.minute = minute;
                if(ampm == 0) {
                    amPmText2.setText(R.string.time_am);
                    if(hour == 12)
                        alarmTime2.hour = 0;
                    else
                        alarmTime2.hour = hour;
                } else {
                    amPmText2.setText(R.string.time_pm);
                    if(hour == 12)
                        alarmTime2.hour = 12;
                    else
                        alarmTime2.hour = hour + 12;
                }
                timeText2.setText(String.format("%d:%02d", hour, minute));
                saveAlarmTime2(getApplicationContext(), alarmTime2);
            }
        });

        // Loaded after the listeners are attached, so the stored state replaces anything set
        // earlier.
        alarmTime2 = loadAlarmTime2(getApplicationContext());

        if(alarmTime2.enabled) {
            subLayout2.setVisibility(View.VISIBLE);
            toggle2.setInitState(true);
            timeWheel2.setTime(alarmTime2.hour, alarmTime2.minute);
        } else {
            subLayout2.setVisibility(View.GONE);
            toggle2.setInitState(false);
        }
    }

    /**
     * Same flow as setupAlarm1, bound to slot 3's views, cached alarmTime3 and slot-3 preference
     * keys.
     */
    public void setupAlarm3() {
        subLayout3 = findViewById(R.id.layoutSub3);

        toggle3 = (ToggleButton)findViewById(R.id.tbAlarm3);
        toggle3.setInitState(false);
        toggle3.setBitmaps(R.drawable.wholemenu_toggle_nor, R.drawable.wholemenu_toggle_pre, R.drawable.wholemenu_toggle);
        toggle3.setOnStateChangedListener(new ToggleButton.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean isOn) {
                AppLog.log("toggle", "isOn : "+isOn);
                if(isOn) {
                    Calendar c = Calendar.getInstance();
                    timeWheel3.setTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
                    subLayout3.setVisibility(View.VISIBLE);
                    alarmTime3.hour = c.get(Calendar.HOUR_OF_DAY);
                    alarmTime3.minute = c.get(Calendar.MINUTE);
                } else {
                    subLayout3.setVisibility(View.GONE);
                }
                alarmTime3.enabled = isOn;
                saveAlarmTime3(getApplicationContext(), alarmTime3);
            }
        });

        amPmText3 = (TextView)findViewById(R.id.txtAmPm3);
        timeText3 = (TextView)findViewById(R.id.txtTime3);
        timeWheel3 = (WheelTimeView)findViewById(R.id.timeView3);
        timeWheel3.setOnSelectListener(new WheelTimeView.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(int ampm, int hour, int minute) {
                alarmTime3.enabled = true;
                alarmTime3.minute = minute;
                if(ampm == 0) {
                    amPmText3.setText(R.string.time_am);
                    if(hour == 12)
                        alarmTime3.hour = 0;
                    else
                        alarmTime3.hour = hour;
                } else {
                    amPmText3.setText(R.string.time_pm);
                    if(hour == 12)
                        alarmTime3.hour = 12;
                    else
                        alarmTime3.hour = hour + 12;
                }
                // Displays the wheel's 12-hour hour while alarmTime3 keeps the converted 24-hour
                // value. For example, 12 AM shows "12:00" but stores hour 0.
                timeText3.setText(String.format("%d:%02d", hour, minute));
                saveAlarmTime3(getApplicationContext(), alarmTime3);
            }
        });

        // Loaded last, as in the other slots; a missing record yields a disabled slot at the
        // current time.
        alarmTime3 = loadAlarmTime3(getApplicationContext());

        if(alarmTime3.enabled) {
            subLayout3.setVisibility(View.VISIBLE);
            toggle3.setInitState(true);
            timeWheel3.setTime(alarmTime3.hour, alarmTime3.minute);
        } else {
            subLayout3.setVisibility(View.GONE);
            toggle3.setInitState(false);
        }
    }
}
