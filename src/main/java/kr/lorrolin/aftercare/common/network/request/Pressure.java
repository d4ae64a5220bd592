/*
 * Records one blood pressure reading as systolic, diastolic and pulse-rate Values, with a date
 * string and an s_no.
 */
package kr.lorrolin.aftercare.common.network.request;

public class Pressure {

	String date;
	/**
	 * Each Value is built up front with its unit string, so the getters never return null unless a
	 * setter passes null.
	 */
	Value systolic = new Value("mmHg");
	Value diastolic = new Value("mmHg");
	Value pulseRate = new Value("bpm");
	int s_no;
	
	public String getDate() {
		return date;
	}
	public Value getDiastolic() {
		return diastolic;
	}
	public Value getPulseRate() {
		return pulseRate;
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
	public void setPulseRate(Value pulseRate) {
		this.pulseRate = pulseRate;
	}
	public void setS_no(int s_no) {
		this.s_no = s_no;
	}
	public void setSystolic(Value systolic) {
		this.systolic = systolic;
	}
}
