/*
 * Groups a Period, an s_no number and a DisplayName for the exercise.
 */
package kr.lorrolin.aftercare.common.network.request;

public class Exercise {
	
	/**
	 * Created up front so getPeriod and getExercise return objects, not null, until a setter
	 * replaces them.
	 */
	Period period = new Period();
	int s_no; 
	DisplayName exercise = new DisplayName();
	
	public DisplayName getExercise() {
		return exercise;
	}
	public Period getPeriod() {
		return period;
	}
	public int getS_no() {
		return s_no;
	}
	public void setExercise(DisplayName exercise) {
		this.exercise = exercise;
	}
	public void setPeriod(Period period) {
		this.period = period;
	}
	public void setS_no(int s_no) {
		this.s_no = s_no;
	}
}
