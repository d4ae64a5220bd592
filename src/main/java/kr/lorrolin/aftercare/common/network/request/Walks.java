/*
 * Groups a steps_total Value with a list of Walk2 entries.
 */
package kr.lorrolin.aftercare.common.network.request;

import java.util.List;

public class Walks {

	Value steps_total = new Value("steps");
	/**
	 * Null until setWalks runs; getWalks returns null rather than an empty list.
	 */
	List<Walk2> walks = null;
	

	public Value getSteps_total() {
		return steps_total;
	}

	public List<Walk2> getWalks() {
		return walks;
	}

	public void setSteps_total(Value steps_total) {
		this.steps_total = steps_total;
	}

	public void setWalks(List<Walk2> walks) {
		this.walks = walks;
	}
}
