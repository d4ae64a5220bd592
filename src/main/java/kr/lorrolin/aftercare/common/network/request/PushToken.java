/*
 * Pairs a user number with a push token string; user_no defaults to 0 and push_token to null.
 */
package kr.lorrolin.aftercare.common.network.request;

public class PushToken {
	
	int user_no;
	String push_token;
	
	public String getPush_token() {
		return push_token;
	}
	public int getUser_no() {
		return user_no;
	}
	public void setPush_token(String push_token) {
		this.push_token = push_token;
	}
	public void setUser_no(int user_no) {
		this.user_no = user_no;
	}
	
}
