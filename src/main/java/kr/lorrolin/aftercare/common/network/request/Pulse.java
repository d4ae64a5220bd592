package kr.lorrolin.aftercare.common.network.request;

/**
 * One heart-rate reading: the rate in bpm, when it was measured and a memo.
 */
public class Pulse {

	String date;
	Value pulseRate = new Value("bpm");
	String memo;

	public Value getPulseRate() {
		return pulseRate;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
