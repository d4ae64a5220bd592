/*
 * Records one glucose reading: a condition string, a date string, an s_no and the reading as a
 * Value.
 */
package kr.lorrolin.aftercare.common.network.request;

public class Glucose {
	String condition;
	String date;
	/**
	 * Starts as a Value built with the unit string mg/dL.
	 */
	Value glucose = new Value("mg/dL");
	int s_no;
	
	public String getCondition() {
		return condition;
	}
	public String getDate() {
		return date;
	}
	public Value getGlucose() {
		return glucose;
	}
	public int getS_no() {
		return s_no;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setGlucose(Value glucose) {
		this.glucose = glucose;
	}
	public void setS_no(int s_no) {
		this.s_no = s_no;
	}
}
