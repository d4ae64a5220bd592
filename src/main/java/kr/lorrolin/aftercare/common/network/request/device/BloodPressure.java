/*
 * Holds one blood-pressure reading as a plain mutable bean: a serial number, a date string and
 * four Value fields. Each Value is created up front with a unit label ("mmHg" or "bpm"), so every
 * Value getter returns a non-null object until a setter replaces it.
 */
package kr.lorrolin.aftercare.common.network.request.device;

import kr.lorrolin.aftercare.common.network.request.Value;

public class BloodPressure {
    int s_no;
    String date;
    Value systolic = new Value("mmHg");
    Value diastolic = new Value("mmHg");
    Value heartRate = new Value("bpm");
    Value mean = new Value("mmHg");

    public String getDate() {
        return date;
    }

    public Value getDiastolic() {
        return diastolic;
    }

    public Value getHeartRate() {
        return heartRate;
    }

    public Value getMean() {
        return mean;
    }

    public int getS_no() {
        return s_no;
    }

    public Value getSystolic() {
        return systolic;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDiastolic(Value diastolic) {
        this.diastolic = diastolic;
    }

    public void setHeartRate(Value heartRate) {
        this.heartRate = heartRate;
    }

    public void setMean(Value mean) {
        this.mean = mean;
    }

    public void setS_no(int s_no) {
        this.s_no = s_no;
    }

    /**
     * Swapping in a new Value drops the preset label; the stored object then carries whatever unit
     * it was built with, or null.
     */
    public void setSystolic(Value systolic) {
        this.systolic = systolic;
    }
}
