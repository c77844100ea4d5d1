package milaVex.ru.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences. Keys are given as strings or as ids of
 * string resources holding the key.
 */
public class PrefsUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    /**
     * A missing value reads as false. The settings screen defaults are stored at start by
     * PreferenceManager.setDefaultValues.
     */
    public static boolean getBoolean(Context context, int keyResId) {
        return getBoolean(context, context.getString(keyResId), false);
    }

    /**
     * A missing value reads as "".
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static String getString(Context context, int keyResId) {
        return getString(context, context.getString(keyResId));
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * A null value removes the key.
     */
    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
