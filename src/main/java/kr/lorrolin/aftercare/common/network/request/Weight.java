/*
 * Records one weight reading with a date string and an s_no; the Value starts built with the unit
 * string kg.
 */
package kr.lorrolin.aftercare.common.network.request;

public class Weight {
	String date;
	Value weight = new Value("kg");
	int s_no;
	
	public String getDate() {
		return date;
	}
	public int getS_no() {
		return s_no;
	}
	public Value getWeight() {
		return weight;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setS_no(int s_no) {
		this.s_no = s_no;
	}
	public void setWeight(Value weight) {
		this.weight = weight;
	}

	
}
