/*
 * Turns stored preference switches into yes/no decisions about loading images and offline
 * articles, combining each enable switch with an optional Wi-Fi-only switch and the current
 * connection.
 */
package milaVex.ru.controller.helper;

import android.content.Context;

import milaVex.ru.R;
import milaVex.ru.util.NetworkUtils;
import milaVex.ru.util.PrefsUtils;

/**
 * Check preferences
 */
public class PrefsHelper {

    /* general methods */

    private static boolean loadImages(Context context) {
        boolean load = PrefsUtils.getBoolean(context, R.string.prefs_key_images_load);
        boolean onlyWiFi = PrefsUtils.getBoolean(context, R.string.prefs_key_images_wifi);
        // Example: with load on, Wi-Fi only on and the phone on mobile data, this is false; with
        // Wi-Fi only off it is true; with load off it is always false.
        return load && (!onlyWiFi || NetworkUtils.connectedToWiFi(context));
    }

    /**
     * Both image checks give the same answer from the same two switches.
     */
    public static boolean loadNewsItemImages(Context context) {
        return loadImages(context);
    }

    public static boolean loadNewsListImagesToDisc(Context context) {
        return loadImages(context);
    }

    /**
     * Same rule as loadImages, applied to the offline-article pair of switches.
     */
    public static boolean offlineModeOn(Context context) {
        boolean load = PrefsUtils.getBoolean(context, R.string.prefs_key_offline_articles_load);
        boolean onlyWiFi = PrefsUtils.getBoolean(context, R.string.prefs_key_offline_articles_wifi);
        return load && (!onlyWiFi || NetworkUtils.connectedToWiFi(context));
    }

}
