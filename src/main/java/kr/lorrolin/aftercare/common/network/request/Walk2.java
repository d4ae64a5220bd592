/*
 * Same shape as Walk without steps_total: steps, distance and calories Values plus a Period, all
 * created up front so the getters are non-null.
 */
package kr.lorrolin.aftercare.common.network.request;

public class Walk2 {
	Value steps = new Value("steps");
	Value distance = new Value("km");
	Value calories = new Value("kcal");
	/**
	 * A fresh Period per instance, so two Walk2 objects never share one by default.
	 */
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
	
}
