package kr.lorrolin.aftercare.common.network.request;

/**
 * A coded choice and its level, e.g. a side effect's code and the chosen grade.
 */
public class CodeValue {

	String code;
	int value;

	public void setCode(String code) {
		this.code = code;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
