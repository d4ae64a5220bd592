/*
 * Pairs a date string with a CodeValue for pain; both start null.
 */
package kr.lorrolin.aftercare.common.network.request;

public class Pain {

	String date;
	CodeValue pain;
	
	public String getDate() {
		return date;
	}
	public CodeValue getPain() {
		return pain;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setPain(CodeValue pain) {
		this.pain = pain;
	}
}
