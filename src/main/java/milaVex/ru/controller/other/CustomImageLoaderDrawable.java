/*
 * Bitmap drawable that remembers the url it was loaded from, so callers can check whether a view
 * already shows a given image.
 */
package milaVex.ru.controller.other;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

public class CustomImageLoaderDrawable extends BitmapDrawable {

    public static int FAKE_OPACITY = -7;

    private final String url;

    public CustomImageLoaderDrawable(Resources resources, Bitmap bitmap, String url){
        super(resources, bitmap);
        this.url = url;
    }

    @Override
    public int getOpacity(){
        return FAKE_OPACITY;
    }

    public boolean isSameUrl(String otherUrl){
        // Null or empty input always gives false, even when the stored url is empty.
        return !TextUtils.isEmpty(otherUrl) && otherUrl.equals(url);
    }
}
