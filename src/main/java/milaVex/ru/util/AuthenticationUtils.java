package milaVex.ru.util;

import android.content.Context;

import milaVex.ru.model.api.NewApi;
import milaVex.ru.model.api.user.User;
import milaVex.ru.model.api.user.objects.AuthorizeResponse;

/**
 * Keeps the login state in preferences: the user token and the user's login.
 */
public class AuthenticationUtils {

    private static final String KEY_USER_LOGIN = "KEY_USER_LOGIN";
    private static final String KEY_USER_TOKEN = "KEY_USER_TOKEN";

    public static String getLoggedInUser(Context context) {
        return PrefsUtils.getString(context, KEY_USER_LOGIN);
    }

    /**
     * Returns the stored token, or null when no user is logged in.
     */
    public static String getUserToken(Context context) {
        String token = PrefsUtils.getString(context, KEY_USER_TOKEN);
        return token.isEmpty() ? null : token;
    }

    public static boolean isLoggedIn(Context context) {
        return getUserToken(context) != null;
    }

    /**
     * Stores the token and the login and sends the token with every later API request.
     */
    public static void login(Context context, User user, AuthorizeResponse authorizeResponse) {
        PrefsUtils.putString(context, KEY_USER_TOKEN, authorizeResponse.getUserToken());
        PrefsUtils.putString(context, KEY_USER_LOGIN, user.getLogin());
        NewApi.setUserToken(authorizeResponse.getUserToken());
    }

    public static void logout(Context context) {
        PrefsUtils.putString(context, KEY_USER_TOKEN, null);
        PrefsUtils.putString(context, KEY_USER_LOGIN, null);
        NewApi.setUserToken(null);
    }
}
