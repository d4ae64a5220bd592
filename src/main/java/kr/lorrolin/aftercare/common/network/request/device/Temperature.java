/*
 * Holds one temperature reading: a serial number, a date string and a Value preset with a "°C"
 * label, which stays non-null until setTemperature replaces it.
 */
package kr.lorrolin.aftercare.common.network.request.device;

import kr.lorrolin.aftercare.common.network.request.Value;

public class Temperature {
    int s_no;
    String date;
    Value temperature = new Value("°C");

    public String getDate() {
        return date;
    }

    public int getS_no() {
        return s_no;
    }

    public Value getTemperature() {
        return temperature;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setS_no(int s_no) {
        this.s_no = s_no;
    }

    public void setTemperature(Value temperature) {
        this.temperature = temperature;
    }
}
