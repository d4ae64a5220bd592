/*
 * Holds steps, distance and calories Values with a Period and a condition string; the four objects
 * are created up front, while condition starts null.
 */
package kr.lorrolin.aftercare.common.network.request;

public class Walkout {
	
	Value steps = new Value("steps");
	Value distance = new Value("km");
	Value calories = new Value("kcal");
	Period period = new Period();
	/**
	 * The only field left null by default, so check it before use.
	 */
	String condition;
	public Value getCalories() {
		return calories;
	}
	public String getCondition() {
		return condition;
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
	public void setCondition(String condition) {
		this.condition = condition;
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
