package milaVex.ru.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Date;

/**
 * Formats dates for display.
 */
public class DateTimeUtils {

    /**
     * Times less than a day away are shown relative to now, e.g. "5 minutes ago"; older ones as
     * date and time.
     */
    public static String getRelativeOrAbsoluteDateTime(Context context, long millis) {
        long now = System.currentTimeMillis();
        if (Math.abs(now - millis) < DateUtils.DAY_IN_MILLIS) {
            return DateUtils.getRelativeTimeSpanString(millis, now, DateUtils.MINUTE_IN_MILLIS).toString();
        }
        return DateUtils.formatDateTime(context, millis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }

    public static String getRelativeOrAbsoluteDateTime(Context context, Date date) {
        return getRelativeOrAbsoluteDateTime(context, date.getTime());
    }
}
