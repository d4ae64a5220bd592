/*
 * Describes a meal entry with a Period, an s_no, the food's DisplayName, a list of image strings
 * and a memo.
 */
package kr.lorrolin.aftercare.common.network.request;

import java.util.List;

public class Meal {
	
	Period period = new Period();
	int s_no; 
	DisplayName food = new DisplayName();
	/**
	 * Unlike period and food, images and memo start null, so callers must check them before use.
	 */
	List<String> images;
	String memo;
	
	public DisplayName getFood() {
		return food;
	}
	public List<String> getImages() {
		return images;
	}
	public String getMemo() {
		return memo;
	}
	public Period getPeriod() {
		return period;
	}
	public int getS_no() {
		return s_no;
	}
	public void setFood(DisplayName food) {
		this.food = food;
	}
	public void setImages(List<String> images) {
		this.images = images;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public void setPeriod(Period period) {
		this.period = period;
	}
	public void setS_no(int s_no) {
		this.s_no = s_no;
	}
}
