/*
 * Wraps the Universal Image Loader singleton to show images in ImageViews with preset options per
 * use case. init must configure the singleton with the custom disk cache before any load. Each
 * public load method first asks displayFeedImage whether the view needs this URL, builds its
 * options, and hands off to a private loadImage. loadImage either posts the display call to the
 * view or sets a stub resource when the URL is null. clearCache empties both caches that the
 * options write to.
 */
package milaVex.ru.controller.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import milaVex.ru.R;
import milaVex.ru.controller.other.CustomBitmapDisplayer;
import milaVex.ru.controller.other.CustomDiskCache;
import milaVex.ru.controller.other.CustomImageLoaderDrawable;

/**
 * Helper for image loading with Universal Image Loader
 */
public class ImageLoaderHelper {

    public static void clearCache() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    // Check that it has FAKE_OPACITY AND has the same url (otherwise it should be cancelled and loaded again)
    private static boolean displayFeedImage(ImageView imageView, String url) {
        Drawable imageDrawable = imageView.getDrawable();
        return
                imageDrawable == null ||
                imageDrawable.getOpacity() != CustomImageLoaderDrawable.FAKE_OPACITY ||
                !((CustomImageLoaderDrawable) imageDrawable).isSameUrl(url);
    }

    /**
     * Category icons are cached on disk only, never in memory, and empty or failed URLs show the
     * small icon stub; resetViewBeforeLoading clears the old image while the new one loads.
     */
    private static DisplayImageOptions getOptionsForCategories(Context context, String url) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_stub)
                .showImageOnFail(R.drawable.icon_stub)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .displayer(new CustomBitmapDisplayer(context, url))
                .build();
    }

    /**
     * The cache target follows the image preference. When images may load now (enabled, and on
     * Wi-Fi if Wi-Fi only is set), they go to disk and not memory; otherwise they go to memory
     * only. Example: Wi-Fi only on and mobile data gives a memory cache.
     */
    private static DisplayImageOptions getOptionsForDefault(Context context, String url) {
        boolean loadNewsListImagesToDisc = PrefsHelper.loadNewsListImagesToDisc(context);
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_stub_big)
                .showImageOnFail(R.drawable.image_stub_big)
                .cacheInMemory(!loadNewsListImagesToDisc)
                .cacheOnDisk(loadNewsListImagesToDisc)
                .resetViewBeforeLoading(true)
                .displayer(new CustomBitmapDisplayer(context, url))
                .build();
    }

    /**
     * Builds the same options as getOptionsForDefault, from the same preference.
     */
    private static DisplayImageOptions getOptionsForImageViewer(Context context, String url) {
        boolean loadNewsListImagesToDisc = PrefsHelper.loadNewsListImagesToDisc(context);
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_stub_big)
                .showImageOnFail(R.drawable.image_stub_big)
                .cacheInMemory(!loadNewsListImagesToDisc)
                .cacheOnDisk(loadNewsListImagesToDisc)
                .resetViewBeforeLoading(true)
                .displayer(new CustomBitmapDisplayer(context, url))
                .build();
    }

    /**
     * writeDebugLogs turns on the library's verbose logging; this init call must come before any
     * displayImage, which the library refuses on an unconfigured singleton.
     */
    public static void init(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(context)
                .diskCache(CustomDiskCache.create(context))
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    /* load image */

    // displayImage is run in the UI thread
    private static void loadImage(final DisplayImageOptions options,
                                  final ImageView imageView,
                                  final String url,
                                  final int resId) {
        // A null URL shows the stub resource at once, with no library call; otherwise posting
        // defers displayImage to the view's UI-thread queue.
        if (url != null) {
            imageView.post(new Runnable() {
                public void run() {
                    ImageViewAware imageAware = new ImageViewAware(imageView, false);
                    ImageLoader.getInstance().displayImage(url, imageAware, options);
                }
            });
        } else {
            imageView.setImageResource(resId);
        }
    }

    private static void loadImage(final DisplayImageOptions options,
                                  final ImageView imageView,
                                  final String url,
                                  final int resId,
                                  final ImageLoadingListener imageLoadingListener) {
        // Same as the overload above, but forwards the listener so the caller hears the library's
        // loading events.
        if (url != null) {
            imageView.post(new Runnable() {
                public void run() {
                    ImageViewAware imageAware = new ImageViewAware(imageView, false);
                    ImageLoader.getInstance().displayImage(url, imageAware, options, imageLoadingListener);
                }
            });
        } else {
            imageView.setImageResource(resId);
        }
    }

    /**
     * Skips the request when the view already shows this URL, avoiding the reset that
     * resetViewBeforeLoading would cause.
     */
    public static void loadImageForCategories(Context context, ImageView imageView, String url) {
        if (displayFeedImage(imageView, url)) {
            loadImage(getOptionsForCategories(context, url), imageView, url, R.drawable.icon_stub);
        }
    }

    public static void loadImageForDefault(Context context, ImageView imageView, String url) {
        if (displayFeedImage(imageView, url)) {
            loadImage(getOptionsForDefault(context, url), imageView, url, R.drawable.image_stub_big);
        }
    }

    public static void loadImageForImageViewer(Context context,
                                               ImageView imageView,
                                               String url,
                                               ImageLoadingListener imageLoadingListener) {
        if (displayFeedImage(imageView, url)) {
            loadImage(
                    getOptionsForImageViewer(context, url), imageView, url, R.drawable.image_stub_big, imageLoadingListener);
        }
    }
}
