/*
 * Holds the user token that authorization returns, read from the JSON key "user_token".
 */
package milaVex.ru.model.api.user.objects;

import com.google.gson.annotations.SerializedName;

public class AuthorizeResponse {
	@SerializedName("user_token") private String userToken;

	public String getUserToken() {
		return userToken;
	}
}
