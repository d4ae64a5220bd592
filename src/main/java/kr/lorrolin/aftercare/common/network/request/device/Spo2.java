/*
 * Holds one pulse-oximeter reading as a mutable bean: a serial number, a date string, an integer
 * mode, and pulse rate and saturation as Values preset with "bpm" and "%" labels, plus a sample
 * waveform.
 */
package kr.lorrolin.aftercare.common.network.request.device;

import kr.lorrolin.aftercare.common.network.request.Value;

public class Spo2 {
    int     s_no;
    String  date;
    int     mode;
    Value   pulseRate = new Value("bpm");
    Value   pulseOximetry = new Value("%");
    /**
     * Starts as 7500 zeroed samples, and getWave hands out this same array rather than a copy, so
     * writes through it change the stored wave; setWave may install any length or null.
     */
    short[] wave = new short[7500];

    public String getDate() {
        return date;
    }

    public int getMode() {
        return mode;
    }

    public Value getPulseOximetry() {
        return pulseOximetry;
    }

    public Value getPulseRate() {
        return pulseRate;
    }

    public int getS_no() {
        return s_no;
    }

    public short[] getWave() {
        return wave;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPulseOximetry(Value pulseOximetry) {
        this.pulseOximetry = pulseOximetry;
    }

    public void setPulseRate(Value pulseRate) {
        this.pulseRate = pulseRate;
    }

    public void setS_no(int s_no) {
        this.s_no = s_no;
    }

    public void setWave(short[] wave) {
        this.wave = wave;
    }
}
