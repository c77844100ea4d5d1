package milaVex.ru.util;

import android.content.Context;
import android.content.Intent;

/**
 * Starts common intents.
 */
public class IntentUtils {

    /**
     * Lets the user pick an app to send the text with.
     */
    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
