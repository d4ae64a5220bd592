/*
 * Pairs a date string with a CodeValue for a side effect; both stay null until they are set.
 */
package kr.lorrolin.aftercare.common.network.request;

public class Effect {

	String date;
	CodeValue sideEffect;
	
	public String getDate() {
		return date;
	}
	public CodeValue getSideEffect() {
		return sideEffect;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setSideEffect(CodeValue sideEffect) {
		this.sideEffect = sideEffect;
	}
}
