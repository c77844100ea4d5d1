package milaVex.ru.controller.helper;

import android.content.Context;

import milaVex.ru.R;
import milaVex.ru.controller.other.NewsItemWebViewClient;
import milaVex.ru.util.PrefsUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.helper.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The class is responsible for html modification:
 * - text font and alignment set in preferences
 * - images source (if image loading is switched off)
 * - images wrapper link (if tap-and-zoom is enabled)
 */
public class WebViewHtmlHelper {

    /* public */

    public static String getFormattedHtmlString(Context context, String htmlText) {
        // fills the html template with the text, font size, font family and text alignment
        String fontSizeStr = PrefsUtils.getString(context, R.string.prefs_key_font_size);
        // A blank or missing value falls back to 16. A non-numeric value makes Integer.valueOf
        // throw NumberFormatException.
        fontSizeStr = StringUtil.isBlank(fontSizeStr) ? "16" : fontSizeStr;
        int fontSize = Integer.valueOf(fontSizeStr);
        String fontFamily = PrefsUtils.getString(context, R.string.prefs_key_font_family);
        String textAlign = PrefsUtils.getString(context, R.string.prefs_key_text_align);

        // The template receives, in order, the text, the font size, the font family and the text
        // alignment.
        return String.format(
                context.getString(R.string.news_text_html_template), htmlText, fontSize, fontFamily, textAlign
        );
    }

    public static String getHtmlWithModifiedMediaContents(Context context,
                                                          String htmlContent,
                                                          NewsItemWebViewClient.MediaProxy imageProxy,
                                                          boolean tapAndZoomEnabled) {
        Document doc = Jsoup.parse(htmlContent);

        // 1. Images
        Elements media = doc.select("img");
        // A fresh list is created on each call, so it holds only this document's image urls.
        imageProxy.setImagesUrls(new ArrayList<String>());
        for (Element el : media) {
            replaceImage(context, doc, el, imageProxy.getImagesUrls(), tapAndZoomEnabled);
        }

        return doc.toString();
    }

    /* private */

    private static void replaceImage(Context context,
                                     Document doc,
                                     Element imageEl,
                                     List<String> imageUrls,
                                     boolean tapAndZoomEnabled) {
        // 1. turn the original img into a link wrapping a copy of it
        Element newEl = doc.createElement("img");
        // src is copied before the rename. The renamed link keeps all the original attributes,
        // while the new img carries only src.
        newEl.attr("src", imageEl.attr("src"));
        imageEl.tagName("a");
        imageEl.appendChild(newEl);
        imageEl.appendChild(doc.createElement("br"));

        // 2. store original value in data-src
        newEl.attr("data-src", newEl.attr("src"));

        // 3. set error callback
        newEl.attr("onError", "onImageLoadError(this);");

        // 4. change src if images loading switched off
        boolean loadImages = PrefsHelper.loadNewsItemImages(context);
        // data-src is set before src may be swapped, so it always keeps the real url for the link.
        if (!loadImages) {
            // Loads the stub from the app's own drawable resources.
            newEl.attr("src", "file:///android_res/drawable/image_stub_small.png");
        }

        // 5. wrap image with link to be able to open it later
        if (tapAndZoomEnabled && loadImages && !newEl.parent().hasAttr("href")) {
            try {
                // A link is added only when the original img had no href. The target is the custom
                // scheme followed by the URL-encoded original url.
                newEl.parent().attr("href", "iguidesimages://" + URLEncoder.encode(newEl.attr("data-src"), "utf8"));
            } catch (UnsupportedEncodingException e) {
                // do nothing
            }
        }

        // Records the src that is actually shown, which is the stub path when image loading is
        // off.
        imageUrls.add(newEl.attr("src"));
    }
}
