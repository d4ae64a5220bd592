/*
 * Holds oximetry, pulse rate, a sample wave, blood pressure, heart rate, a mean pressure and
 * temperature in one record, plus a mode number, an s_no and a date string.
 */
package kr.lorrolin.aftercare.common.network.request;

public class Spo2PressureTemp {

	/**
	 * Defaults to 0 until setMode runs.
	 */
	int mode;
	int s_no;
	String date;
	Value pulseOximetry = new Value("%");
	Value pulseRate = new Value("bpm");
	/**
	 * Preallocated with 7100 zeroed entries; getWave returns this same array, not a copy, so
	 * writes through it change the record, and setWave swaps in the caller's array of any length.
	 */
	short wave[] = new short[7100];
	
	Value systolic = new Value("mmHg");
	Value diastolic = new Value("mmHg");
	Value heartRate = new Value("bpm");
	/**
	 * Mean uses mmHg like the two pressures, while heartRate uses bpm.
	 */
	Value mean = new Value("mmHg");
	Value temperature = new Value("°C");
	
	
	
	public String getDate() {
		return date;
	}
	public Value getDiastolic() {
		return diastolic;
	}
	public Value getHeartRate() {
		return heartRate;
	}
	public Value getMean() {
		return mean;
	}
	public int getMode() {
		return mode;
	}
	public Value getPulseOximetry() {
		return pulseOximetry;
	}
	public Value getPulseRate() {
		return pulseRate;
	}
	public int getS_no() {
		return s_no;
	}
	public Value getSystolic() {
		return systolic;
	}
	
	public Value getTemperature() {
		return temperature;
	}
	public short[] getWave() {
		return wave;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setDiastolic(Value diastolic) {
		this.diastolic = diastolic;
	}
	public void setHeartRate(Value heartRate) {
		this.heartRate = heartRate;
	}
	public void setMean(Value mean) {
		this.mean = mean;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public void setPulseOximetry(Value pulseOximetry) {
		this.pulseOximetry = pulseOximetry;
	}
	public void setPulseRate(Value pulseRate) {
		this.pulseRate = pulseRate;
	}
	public void setS_no(int s_no) {
		this.s_no = s_no;
	}
	public void setSystolic(Value systolic) {
		this.systolic = systolic;
	}
	public void setTemperature(Value temperature) {
		this.temperature = temperature;
	}
	public void setWave(short[] wave) {
		this.wave = wave;
	}
}
