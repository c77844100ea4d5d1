package milaVex.ru.util;

import android.util.Log;

/**
 * Writes to android.util.Log, tagged with the simple name of the class the logger was made for.
 */
public class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }

    public void d(String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public void d(String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }

    public void e(String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public void e(String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    // A message without arguments is logged as it is, so a '%' in it cannot break formatting.
    private static String format(String format, Object[] args) {
        return args.length == 0 ? format : String.format(format, args);
    }
}
