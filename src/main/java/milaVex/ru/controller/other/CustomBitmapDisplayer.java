/*
 * Displays each bitmap that the image loader delivers by wrapping it in a
 * CustomImageLoaderDrawable tagged with the url given at construction, then setting that drawable
 * on the target view. A null bitmap leaves the target unchanged.
 */
package milaVex.ru.controller.other;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class CustomBitmapDisplayer implements BitmapDisplayer {
    private Context context;
    private final String url;
    public CustomBitmapDisplayer(Context context, String url){
        this.context = context;
        this.url = url;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        if(bitmap!=null){
            // Resources are taken from the application context and set the drawable's target
            // density.
            Resources res = context.getApplicationContext().getResources();
            CustomImageLoaderDrawable customImageLoaderDrawable = new CustomImageLoaderDrawable(res, bitmap, url);
            imageAware.setImageDrawable(customImageLoaderDrawable);
        }
    }
}
