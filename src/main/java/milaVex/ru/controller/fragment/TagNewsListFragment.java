/*
 * Shows a paged list of news or blog posts that share one tag, taken from the hosting
 * TagNewsActivity. onCreate reads the tag and item type, builds the request parameters and creates
 * the feed API; onCreateView then inflates the layout and runs the first load. The first load,
 * endless-scroll load more and pull-to-refresh all post to the same URL and share one mutable
 * parameter map, rewriting only its "page" entry. The page count returned by the server limits how
 * far load more can go.
 */
package milaVex.ru.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import milaVex.ru.R;
import milaVex.ru.controller.activity.TagNewsActivity;
import milaVex.ru.model.GetObjectCallback;
import milaVex.ru.model.api.FeedApi;
import milaVex.ru.model.api.news.objects.ContentFeedResult;
import milaVex.ru.model.api.news.objects.NewsItem;
import milaVex.ru.util.NetworkUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Fragment that displays TagNewsActivity (list of news with same tag)
 */
public class TagNewsListFragment extends NewsListFragment {
    /* api */

    private String newsItemType;

    /**
     * Picks the endpoint by item type: exactly "news" selects the news list, and any other value,
     * including null, selects blog posts; putting the constant first avoids a null dereference.
     */
    public String getUrl() {
        return ("news".equals(newsItemType)) ?
                "https://www.news-portal.example/api/2.0/method/news/list.get.php" :
                "https://www.news-portal.example/api/2.0/method/blog/posts.get.php";
    }

    /**
     * Starts at page 1 with 10 items per page, and later loads overwrite only the page entry. It
     * must run after tag is read, because it copies tag into the map.
     */
    @Override
    protected void initApiParams() {
        // put required request parameters
        requestParams = new HashMap<String, String>();
        requestParams.put("tag_name", tag);
        requestParams.put("limit", String.valueOf(10));
        requestParams.put("page", String.valueOf(1));
    }

    private String tag;
    /**
     * Total pages reported by the server. It stays 0 until a first successful response, which
     * makes load more stop at once.
     */
    private int pagesCount; // is used in loadDataOnLoadMore

    /* -------------------------------------------------------------------------
     * Base
     */

    @Override
    protected void loadData() {
        showLoading();
        api.post(getUrl(), requestParams, new GetObjectCallback<ContentFeedResult>() {
            @Override
            public void onFailure() {
                // The response may arrive after the fragment has left its activity; returning
                // early avoids touching detached views.
                if (getActivity() == null) {
                    return;
                }
                showZeroData();
            }

            @Override
            public void onSuccess(ContentFeedResult result) {
                if (getActivity() == null) {
                    return;
                }

                // A null result leaves pagesCount unchanged, and a missing or empty list shows the
                // empty-state view instead of the list.
                if (result != null) {
                    pagesCount = result.getPagesCount();
                }

                List<NewsItem> items = (result == null) ? null : result.getResult();
                if (items == null || items.size() == 0) {
                    showZeroData();
                } else {
                    showMain();
                    setNews(items);
                }
            }
        }, new TypeToken<ContentFeedResult>() {});
    }

    @Override
    protected void onCreate() {
        // The host must be a TagNewsActivity or the cast fails; initApiParams comes after reading
        // the tag because it puts the tag into the parameters.
        TagNewsActivity activity = ((TagNewsActivity) getActivity());
        tag = activity.getTag();
        newsItemType = activity.getNewsItemType();

        initApiParams();

        api = new FeedApi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initLayout(inflater, R.layout.news_list_screen);
        loadData();

        return vLayout;
    }

    /* -------------------------------------------------------------------------
     * On endless scroll
     */

    @Override
    protected void loadDataOnLoadMore() {
        // When offline or out of pages, moreDataLoadFailure clears the helper's loading flag
        // without a request, so a later scroll can try again.
        if (NetworkUtils.deviceIsOffline(getActivity())) {
            endlessScrollHelper.moreDataLoadFailure();
            return;
        }

        // The helper counts pages from 0 and the API from 1, hence pageToLoad + 1. Example with
        // pagesCount 3 and the helper at 0: pageToLoad 1 requests page 2; after success,
        // pageToLoad 2 requests page 3; then 3 >= 3 stops.
        final int pageToLoad = endlessScrollHelper.getPageToLoad();
        if (pageToLoad >= pagesCount) {
            endlessScrollHelper.moreDataLoadFailure();
            return;
        }

        vLoadingFrame.setVisibility(View.VISIBLE);
        requestParams.put("page", String.valueOf(pageToLoad + 1));
        api.post(getUrl(), requestParams, new GetObjectCallback<ContentFeedResult>() {
            @Override
            public void onFailure() {
                if (getActivity() == null) {
                    return;
                }
                vLoadingFrame.setVisibility(View.GONE);
                Toast.makeText(getActivity(), R.string.news_list_load_more_failed, Toast.LENGTH_SHORT).show();
                endlessScrollHelper.moreDataLoadFailure();
            }

            @Override
            public void onSuccess(ContentFeedResult result) {
                if (getActivity() == null) {
                    return;
                }
                vLoadingFrame.setVisibility(View.GONE);

                List<NewsItem> items = (result == null) ? null : result.getResult();
                if (items == null || items.size() == 0) {
                    endlessScrollHelper.moreDataLoadFailure();
                } else {
                    // New items pass through removeDuplicates before being appended, and only a
                    // non-empty batch advances the helper's page.
                    items = removeDuplicates(items);
                    addNews(items);
                    endlessScrollHelper.moreDataLoadSuccess();
                }
            }
        }, new TypeToken<ContentFeedResult>() {});
    }

    /* -------------------------------------------------------------------------
     * On refresh
     */

    @Override
    protected void loadDataOnRefresh() {
        // Refresh goes back to page 1. On success the list is replaced, endless scroll is
        // re-enabled and the helper is reset to 0, so load more continues from page 2.
        requestParams.put("page", String.valueOf(1));
        api.post(getUrl(), requestParams, new GetObjectCallback<ContentFeedResult>() {
            @Override
            public void onFailure() {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), R.string.news_list_refresh_failed, Toast.LENGTH_SHORT).show();
                srlNews.setRefreshing(false);
            }

            @Override
            public void onSuccess(ContentFeedResult result) {
                if (getActivity() == null) {
                    return;
                }

                if (result != null) {
                    pagesCount = result.getPagesCount();
                }

                List<NewsItem> items = (result == null) ? null : result.getResult();
                if (items == null || items.size() == 0) {
                    Toast.makeText(getActivity(), R.string.news_list_refresh_failed, Toast.LENGTH_SHORT).show();
                } else {
                    setNews(items);
                    endlessScrollHelper.setEnabled(true);
                    endlessScrollHelper.setCurrentPage(0);
                }

                // Stops the refresh spinner whether or not the response had items; the failure
                // path does the same.
                srlNews.setRefreshing(false);
            }
        }, new TypeToken<ContentFeedResult>() {});
    }
}
