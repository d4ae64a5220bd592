/*
 * Holds walking figures for one Period as Values: steps, steps_total, distance built with km and
 * calories built with kcal.
 */
package kr.lorrolin.aftercare.common.network.request;

public class Walk {
	Value steps = new Value("steps");
	/**
	 * Shares the steps unit string with steps but is a separate object, so setting one leaves the
	 * other unchanged.
	 */
	Value steps_total = new Value("steps");
	Value distance = new Value("km");
	Value calories = new Value("kcal");
	Period period = new Period();
	
	public Value getCalories() {
		return calories;
	}
	public Value getDistance() {
		return distance;
	}
	public Period getPeriod() {
		return period;
	}
	public Value getSteps() {
		return steps;
	}
	public Value getSteps_total() {
		return steps_total;
	}
	public void setCalories(Value calories) {
		this.calories = calories;
	}
	public void setDistance(Value distance) {
		this.distance = distance;
	}
	public void setPeriod(Period period) {
		this.period = period;
	}
	public void setSteps(Value steps) {
		this.steps = steps;
	}
	public void setSteps_total(Value steps_total) {
		this.steps_total = steps_total;
	}
}
