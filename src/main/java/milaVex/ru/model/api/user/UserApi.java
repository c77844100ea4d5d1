/*
 * Adapts the shared Api base to user requests: parseJsonObject reads the body as a UserResponse
 * using the inherited gson, and prepareObject casts the object back and runs its prepare step.
 */
package milaVex.ru.model.api.user;

import com.google.gson.reflect.TypeToken;

import milaVex.ru.model.api.Api;
import milaVex.ru.model.api.user.objects.UserResponse;

public class UserApi extends Api {
	@Override
	protected <T> T parseJsonObject(String json) {
		return gson.fromJson(json, new TypeToken<UserResponse>() {}.getType());
	}

	@Override
	protected <T> void prepareObject(T object) {
		((UserResponse)object).prepare();
	}
}
