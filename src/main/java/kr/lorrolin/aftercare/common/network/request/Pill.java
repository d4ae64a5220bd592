/*
 * Records one medication intake with an s_no, a date string and a nested Medication holding a code
 * and a display name.
 */
package kr.lorrolin.aftercare.common.network.request;

public class Pill {
	int s_no;
	String date;
	
	Medication medication = new Medication();
	
	
	public String getDate() {
		return date;
	}
	public Medication getMedication() {
		return medication;
	}
	public int getS_no() {
		return s_no;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setMedication(Medication medication) {
		this.medication = medication;
	}
	public void setS_no(int s_no) {
		this.s_no = s_no;
	}

	/**
	 * Not static, so each Medication belongs to a Pill; code outside needs pill.new Medication()
	 * to build one.
	 */
	public class Medication{
		String code;
		String displayName;
		public String getCode() {
			return code;
		}
		public String getDisplayName() {
			return displayName;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}
	}
	
}
