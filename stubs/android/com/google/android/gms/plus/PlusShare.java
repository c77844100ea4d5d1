/*
 * Stand-in for Google Play services' PlusShare (not served by Maven Central): the Builder makes a
 * plain ACTION_SEND intent, so any app that takes shared text can handle it. The text goes in
 * Intent.EXTRA_TEXT and the content URL, as a string, in the extra
 * "com.google.android.apps.plus.CONTENT_URL" (not in the intent's data, which would stop the
 * type from matching ACTION_SEND handlers).
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {

    public static class Builder {

        private static final String EXTRA_CONTENT_URL = "com.google.android.apps.plus.CONTENT_URL";

        private final Intent intent = new Intent(Intent.ACTION_SEND);

        /** The activity is the one that will start the intent; the builder needs nothing from it. */
        public Builder(Activity activity) {
        }

        public Builder setType(String mimeType) {
            intent.setType(mimeType);
            return this;
        }

        public Builder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            if (uri == null) {
                intent.removeExtra(EXTRA_CONTENT_URL);
            } else {
                intent.putExtra(EXTRA_CONTENT_URL, uri.toString());
            }
            return this;
        }

        public Intent getIntent() {
            return new Intent(intent);
        }
    }
}
