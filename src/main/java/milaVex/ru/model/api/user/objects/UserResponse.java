/*
 * Status reply for user requests: Gson fills the message, the success flag and the numeric
 * "authorized" code, and prepare turns that code into the userAuthorized boolean. Until prepare
 * runs, isUserAuthorized reports whatever Gson or a setter last stored, false by default.
 */
package milaVex.ru.model.api.user.objects;

import com.google.gson.annotations.SerializedName;

public class UserResponse {
	@SerializedName("message") private String description;
	@SerializedName("status") private boolean requestSuccessful;
	private boolean userAuthorized;
	@SerializedName("authorized") private int authorizedCode;
	
	public String getDescription() {
		return description;
	}
	
	public boolean isRequestSuccessful() {
		return requestSuccessful;
	}
	
	public boolean isUserAuthorized() {
		return userAuthorized;
	}
	
	/**
	 * Must be called after parsing response JSON in order to transform {@link #authorizedCode}
	 * to {@link #userAuthorized}.
	 */
	public void prepare() {
		// Only code 1 counts as authorized; 0, 2, or a missing key (parsed as 0) all give false.
		// This also overwrites any value set earlier with setUserAuthorized.
		userAuthorized = authorizedCode == 1;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setRequestSuccessful(boolean requestSuccessful) {
		this.requestSuccessful = requestSuccessful;
	}
	
	public void setUserAuthorized(boolean userAuthorized) {
		this.userAuthorized = userAuthorized;
	}
}
