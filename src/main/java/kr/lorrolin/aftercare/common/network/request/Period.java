package kr.lorrolin.aftercare.common.network.request;

/**
 * A time span: from and to (or a single when), and its duration.
 */
public class Period {

	String from;
	String to;
	String when;
	Value duration = new Value("sec");

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setWhen(String when) {
		this.when = when;
	}

	public Value getDuration() {
		return duration;
	}
}
