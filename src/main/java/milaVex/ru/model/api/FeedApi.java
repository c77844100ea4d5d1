/*
 * Sends the given parameters to the url of the chosen FeedType. The parsed result is passed to a
 * wrapping callback, which stamps every item with that feed type before handing the result to the
 * caller's callback.
 */
package milaVex.ru.model.api;

import com.google.gson.reflect.TypeToken;

import milaVex.ru.model.FeedType;
import milaVex.ru.model.GetObjectCallback;
import milaVex.ru.model.api.news.objects.ContentFeedResult;
import milaVex.ru.model.api.news.objects.NewsItem;

import java.util.Map;

/**
 * Loads feed pages.
 */
public class FeedApi extends NewApi {

    /**
     * Posts to the feed's url. Every returned item gets this feed type.
     */
    public void getNewsItems(final FeedType feedType, Map<String, String> params,
                             final GetObjectCallback<ContentFeedResult> callback) {
        // The caller's callback is wrapped so the items can be tagged first. Failures are
        // forwarded unchanged.
        post(feedType.getApiFeedUrl(), params, new GetObjectCallback<ContentFeedResult>() {
            @Override
            public void onSuccess(ContentFeedResult result) {
                // A result with no item list is passed on as it is, without tagging.
                if (result.getResult() != null) {
                    for (NewsItem item : result.getResult()) {
                        item.setFeedType(feedType);
                    }
                }
                callback.onSuccess(result);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        }, new TypeToken<ContentFeedResult>() {});
    }
}
