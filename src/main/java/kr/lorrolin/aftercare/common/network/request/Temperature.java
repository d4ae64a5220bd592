/*
 * Records one temperature reading with a date and an s_no; the Value starts built with the unit
 * string °C, so getTemperature is non-null by default.
 */
package kr.lorrolin.aftercare.common.network.request;

public class Temperature {

	String date;
	Value temperature = new Value("°C");
	int s_no;
	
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
