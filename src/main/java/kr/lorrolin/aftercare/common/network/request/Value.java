package kr.lorrolin.aftercare.common.network.request;

/**
 * A measured value as text with its unit, e.g. {"value":"120","unit":"mmHg"}.
 */
public class Value {

	String value;
	String unit;

	public Value(String unit) {
		this.unit = unit;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
