package milaVex.ru.controller.other;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import milaVex.ru.controller.activity.ImageViewerActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles taps on links in an article: image links made by WebViewHtmlHelper open the image
 * viewer, all other links open in the browser.
 */
public class NewsItemWebViewClient extends WebViewClient {

    private static final String IMAGE_LINK_PREFIX = "iguidesimages://";

    /**
     * Holds the article's image urls, filled by WebViewHtmlHelper.
     */
    public static class MediaProxy {
        private List<String> imagesUrls;

        public List<String> getImagesUrls() {
            return imagesUrls;
        }

        public void setImagesUrls(List<String> imagesUrls) {
            this.imagesUrls = imagesUrls;
        }
    }

    private final Activity activity;
    private final MediaProxy mediaProxy;

    public NewsItemWebViewClient(Activity activity, MediaProxy mediaProxy) {
        this.activity = activity;
        this.mediaProxy = mediaProxy;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(IMAGE_LINK_PREFIX)) {
            try {
                // The rest of the link is the URL-encoded image url.
                String imageUrl = URLDecoder.decode(url.substring(IMAGE_LINK_PREFIX.length()), "UTF-8");
                ImageViewerActivity.start(activity, new ArrayList<String>(mediaProxy.getImagesUrls()), imageUrl);
            } catch (UnsupportedEncodingException e) {
                // do nothing: UTF-8 is always supported
            }
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        return true;
    }
}
