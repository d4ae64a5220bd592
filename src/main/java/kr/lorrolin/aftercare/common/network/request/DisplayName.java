/*
 * Holds one display name string with a getter and setter.
 */
package kr.lorrolin.aftercare.common.network.request;

public class DisplayName {
	String displayName;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
}
