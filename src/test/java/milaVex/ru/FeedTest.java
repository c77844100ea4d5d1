package milaVex.ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import milaVex.ru.controller.activity.LoginLogoutActivity;
import milaVex.ru.controller.activity.TagNewsActivity;
import milaVex.ru.controller.fragment.NewsListFragment;
import milaVex.ru.model.FeedType;
import milaVex.ru.model.GetListCallback;
import milaVex.ru.model.api.news.objects.NewsItem;
import milaVex.ru.model.cache.NewsCache;
import milaVex.ru.model.db.news.offline_news.OfflineNewsDatabase;
import milaVex.ru.stub.PortalStandIn;
import milaVex.ru.util.PrefsUtils;
import milaVex.ru.view.PredicateLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FeedTest extends AppTestCase {

    /**
     * Request path of the main feed; requests(MAIN) and last(MAIN) are filtered by it, and
     * expected strings are API plus this path plus the query map.
     */
    private static final String MAIN = "content.feed/items.get.php";

    /**
     * Application context, set before each test and used for system services, strings and
     * preferences.
     */
    private Context app;

    @Before
    public void settingDefaults() {
        app = RuntimeEnvironment.getApplication();
        // With readAgain false the defaults from prefs_settings_main are applied once, so keys
        // such as auto update have values before any feed reads them.
        PreferenceManager.setDefaultValues(app, R.xml.prefs_settings_main, false);
    }

    // Job 3: the feed shows the server's first page, load-more appends page 2, pull to refresh reloads page 1, a rebuilt view shows the list
    @Test
    public void feedLoadsAppendsNextPageAndRefreshesFirst() throws Exception {
        NewsListFragment feed = open(FeedType.MAIN_ALL_NEWS);
        waitForTitles(feed, 10);
        assertEquals(Arrays.asList("Games #1: new console announced", "Android notes part 1"), titles(feed).subList(0, 2));

        // Index 10 is the first row of page 2, so it proves the new page was appended after the
        // first 10 rather than replacing them.
        scrollToBottom(feed);
        waitForTitles(feed, 20);
        assertEquals("Tech #6: hands-on preview", titles(feed).get(10));
        assertEquals(API + MAIN + " {limit=10, page=2, type=main}", last(MAIN));

        // The refresher is returned so the test can check that its spinner is stopped once page 1
        // is back.
        SwipeRefreshLayout refresher = refresh(feed);
        waitForTitles(feed, 10);
        assertEquals(API + MAIN + " {limit=10, page=1, type=main}", last(MAIN));
        assertFalse(refresher.isRefreshing());

        // Page 2 is requested again, so the refresh reset the page counter instead of continuing
        // from 3.
        scrollToBottom(feed);
        waitForTitles(feed, 20);
        assertEquals(API + MAIN + " {limit=10, page=2, type=main}", last(MAIN));

        // Detach then attach rebuilds the view but keeps the fragment instance; seeing 20 titles
        // again means the rebuilt view reuses the loaded list instead of starting over at page 1.
        feed.getFragmentManager().beginTransaction().detach(feed).commitNow();
        feed.getFragmentManager().beginTransaction().attach(feed).commitNow();
        waitForTitles(feed, 20);
    }

    // Job 3 rules: a cached feed opens without a request, pages on after the cached pages, stops at pagesCount, pages again after a refresh and a try offline
    @Test
    public void cachedFeedResumesPagingAndStopsAtLastPage() throws Exception {
        NewsListFragment first = open(FeedType.MAIN_ALL_NEWS);
        waitForTitles(first, 10);
        scrollToBottom(first);
        waitForTitles(first, 20);
        // Request count before the second open; an unchanged count below proves that the second
        // fragment was filled from NewsCache.
        int sent = requests(MAIN).size();

        NewsListFragment second = open(FeedType.MAIN_ALL_NEWS);
        assertEquals(titles(first), titles(second));
        assertEquals(sent, requests(MAIN).size());

        // The size is captured before each scroll because the last page is short; the wait only
        // needs the list to grow.
        for (int page = 3; page <= 4; page++) {
            int shown = titles(second).size();
            scrollToBottom(second);
            waitUntil(() -> titles(second).size() > shown);
            assertEquals(API + MAIN + " {limit=10, page=" + page + ", type=main}", last(MAIN));
        }
        // One more scroll past the last page must send nothing: only pages 3 and 4 add requests,
        // and 38 titles means 10 + 10 + 10 + 8, so page 4 holds 8 items.
        scrollToBottom(second);
        assertEquals(View.GONE, footer(second).findViewById(R.id.loading_frame).getVisibility());
        assertEquals(sent + 2, requests(MAIN).size());
        assertEquals(38, titles(second).size());

        // After the refresh the first bottom scroll happens offline; reaching 20 titles afterwards
        // shows that the failed try neither advanced nor blocked paging.
        refresh(second);
        waitForTitles(second, 10);
        scrollToBottomOfflineThenOnline(second);
        waitForTitles(second, 20);
    }

    // Jobs 3 and 20: a feed loaded online is shown from its offline copy when offline and when auto update is off
    @Test
    public void savedFeedIsShownOfflineAndWithAutoUpdateOff() throws Exception {
        NewsListFragment online = open(FeedType.MAIN_ALL_NEWS);
        waitForTitles(online, 10);
        List<String> shown = titles(online);
        // The offline save runs on its own thread, so the test waits for it before clearing
        // memory; otherwise the offline open could find no copy.
        waitForOfflineCopy(FeedType.MAIN_ALL_NEWS, 10);

        // After this call the cache reports no list, yet getPagesCount still gives 4, so the next
        // open can only get its items from the offline database.
        NewsCache.getInstance().setNewsByFeedType(FeedType.MAIN_ALL_NEWS.getCode(), null, 0);
        assertFalse(NewsCache.getInstance().newsByFeedTypeCacheExists(FeedType.MAIN_ALL_NEWS.getCode()));
        assertEquals(4, NewsCache.getInstance().getPagesCount(FeedType.MAIN_ALL_NEWS));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection; the saved NetworkInfo restores it
        // later.
        shadowOf(cm).setActiveNetworkInfo(null);
        NewsListFragment offline = open(FeedType.MAIN_ALL_NEWS);
        waitForTitles(offline, 10);
        assertEquals(shown, titles(offline));

        shadowOf(cm).setActiveNetworkInfo(network);
        // With auto update off the feed must show the stored items and send no request, even
        // though the network is back.
        PrefsUtils.putBoolean(app, app.getString(R.string.prefs_key_auto_update), false);
        int sent = requests(MAIN).size();
        NewsListFragment noAutoUpdate = open(FeedType.MAIN_ALL_NEWS);
        waitForTitles(noAutoUpdate, 10);
        assertEquals(shown, titles(noAutoUpdate));
        assertEquals(sent, requests(MAIN).size());
    }

    // Job 20 (issue): two feeds sharing an item each keep their own offline copy
    @Test
    public void feedsSharingAnItemKeepTheirOwnOfflineCopies() throws Exception {
        // Popular is saved first and all news second, so the check below shows the later save did
        // not take over the shared rows.
        NewsListFragment popular = open(FeedType.MAIN_POPULAR);
        waitForTitles(popular, 10);
        waitForOfflineCopy(FeedType.MAIN_POPULAR, 10);
        NewsListFragment all = open(FeedType.MAIN_ALL_NEWS);
        waitForTitles(all, 10);
        List<String> shared = new ArrayList<>(titles(all));
        shared.retainAll(titles(popular));
        assertFalse(shared.isEmpty());

        waitForOfflineCopy(FeedType.MAIN_ALL_NEWS, 10);
        // Popular is compared as a set, so only which items it keeps is checked, not their order;
        // all news must match in order.
        assertEquals(new HashSet<>(titles(popular)), new HashSet<>(offlineTitles(FeedType.MAIN_POPULAR)));
        assertEquals(titles(all), offlineTitles(FeedType.MAIN_ALL_NEWS));
    }

    // Job 20: the 100-row pool takes a full page, and a later one replaces its oldest rows one by one
    @Test
    public void fullOfflinePoolTakesNewPages() throws Exception {
        // The first pass fills the pool with ids 1 to 100, the second saves ids 101 to 200; the
        // loop stops at 201.
        for (int first = 1; first <= 101; first += 100) {
            List<NewsItem> items = new ArrayList<>();
            for (int id = first; id < first + 100; id++) {
                NewsItem item = new NewsItem();
                item.setNewsId(id);
                item.setName("Item " + id);
                // Each item is one minute newer than the one before, so a higher id means a newer
                // date.
                item.setDate(new Date(id * 60000L));
                // Each item gets an empty tag list rather than none.
                item.setTags(new ArrayList<NewsItem.Tag>());
                items.add(item);
            }
            OfflineNewsDatabase.saveNewsList(FeedType.GAMES.getCode(), items);
            // After the second save the pool must hold Item 200 first and Item 101 last, so all
            // 100 rows of the first page were replaced.
            String newest = "Item " + (first + 99), oldest = "Item " + first;
            waitUntil(() -> {
                List<String> kept = offlineTitles(FeedType.GAMES);
                return kept.size() == 100 && kept.get(0).equals(newest) && kept.get(99).equals(oldest);
            });
        }
    }

    // Job 3 error path: a failed load shows the zero-data view whose retry loads the feed
    @Test
    public void failedLoadShowsZeroDataAndRetryLoads() throws Exception {
        loginAsReader();
        PortalStandIn.reset();
        NewsListFragment feed = open(FeedType.BLOGS_SUBSCRIPTIONS);
        waitUntil(() -> feed.getView().findViewById(R.id.zero_data).getVisibility() == View.VISIBLE);

        // The test logs out through LoginLogoutActivity and logs in again, so the retry runs with
        // a fresh session.
        Robolectric.buildActivity(LoginLogoutActivity.class).setup().get().findViewById(R.id.logout_go).performClick();
        loginAsReader();
        feed.getView().findViewById(R.id.zero_data_action).performClick();
        waitForTitles(feed, 6);
        assertEquals("Android notes part 1", titles(feed).get(0));
        assertEquals(View.GONE, feed.getView().findViewById(R.id.zero_data).getVisibility());
    }

    // Job 3: a subscription feed asks a logged-out user to log in; empty fields are refused; logging in loads the subscribed blog; leaving mid-login is safe
    @Test
    public void subscriptionFeedLogsInThroughItsFormAndLoadsSubscribedPosts() throws Exception {
        // The first fragment sends a login and is removed before the reply arrives; after the
        // request is seen, the main looper is idled 50 times with 10 ms sleeps, about 500 ms, so
        // the late reply reaches a fragment that has no view.
        NewsListFragment left = open(FeedType.MAIN_BLOGS_SUBSCRIPTIONS);
        ((EditText) left.getView().findViewById(R.id.input_login)).setText("reader");
        ((EditText) left.getView().findViewById(R.id.input_password)).setText("secret");
        left.getView().findViewById(R.id.login_go).performClick();
        left.getFragmentManager().beginTransaction().remove(left).commitNow();
        waitUntil(() -> !requests("user/get.php").isEmpty());
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // A new fragment still shows the login form, so the abandoned login did not log the user
        // in.
        NewsListFragment feed = open(FeedType.MAIN_BLOGS_SUBSCRIPTIONS);
        View form = feed.getView().findViewById(R.id.login_needed);
        assertEquals(View.VISIBLE, form.getVisibility());

        // With only the login filled, the click must show the fill-all-fields toast and send no
        // user request.
        int sent = requests("user/").size();
        ((EditText) form.findViewById(R.id.input_login)).setText("reader");
        form.findViewById(R.id.login_go).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.need_to_fill_all_fields), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, requests("user/").size());

        ((EditText) form.findViewById(R.id.input_password)).setText("secret");
        form.findViewById(R.id.login_go).performClick();
        waitForTitles(feed, 6);
        for (int k = 1; k <= 6; k++) {
            assertEquals("Android notes part " + k, titles(feed).get(k - 1));
        }
        assertEquals(View.GONE, form.getVisibility());
    }

    // Job 4: a tag in a feed row opens the tag feed of the item's type, which shows the server's items with that tag and pages on after a try offline
    @Test
    public void tagInFeedRowOpensTagFeedOfItsType() throws Exception {
        NewsListFragment feed = open(FeedType.MAIN_ALL_NEWS);
        waitForTitles(feed, 10);

        // Row 0 is the Games item; its tag feed shows 10 items, then 13 after the offline try and
        // the online scroll, so page 2 of the tag holds 3 items.
        Fragment games = openTag(feed, 0, "Games");
        waitForTitles(games, 10);
        scrollToBottomOfflineThenOnline(games);
        waitForTitles(games, 13);
        for (String title : titles(games)) {
            assertTrue(title, title.startsWith("Games #"));
        }
        assertEquals(API + "news/list.get.php {limit=10, page=2, tag_name=Games}",
                last("news/list.get.php"));

        // Row 1 carries the Android tag, whose feed holds six posts in order.
        Fragment android = openTag(feed, 1, "Android");
        waitForTitles(android, 6);
        assertEquals("Android notes part 1", titles(android).get(0));
        assertEquals("Android notes part 6", titles(android).get(5));
    }

    // Feed rule: every feed code maps back to its feed; an unknown code is refused
    @Test
    public void feedTypeCodesRoundTrip() {
        for (FeedType type : FeedType.values()) {
            assertEquals(type, FeedType.fromCode(type.getCode()));
        }
        try {
            // values().length is used as an unknown code; fromCode must throw a RuntimeException
            // for it.
            FeedType.fromCode(FeedType.values().length);
            fail();
        } catch (RuntimeException expected) {
            // unknown code
        }
    }

    /**
     * Each call builds a new host activity; commitNow adds the fragment at once, and idling the
     * looper runs the work it posts.
     */
    private static NewsListFragment open(FeedType type) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewsListFragment fragment = NewsListFragment.createInstance(type.getCode());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /**
     * The row view is built straight from the adapter and every tag child whose text equals tag is
     * clicked. The Intent that started is then used to build TagNewsActivity, whose title must be
     * the tag. Its tag_news_fragment is returned.
     */
    private static Fragment openTag(NewsListFragment feed, int row, String tag) throws Exception {
        ListView list = (ListView) feed.getView().findViewById(R.id.news_list);
        View item = list.getAdapter().getView(row, null, list);
        PredicateLayout tags = (PredicateLayout) item.findViewById(R.id.tags_container);
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (tag.equals(((TextView) tags.getChildAt(i)).getText().toString())) {
                tags.getChildAt(i).performClick();
            }
        }
        Intent intent = shadowOf(feed.getActivity()).getNextStartedActivity();
        TagNewsActivity screen = Robolectric.buildActivity(TagNewsActivity.class, intent).setup().get();
        assertEquals(tag, screen.getTitle().toString());
        return screen.getSupportFragmentManager().findFragmentById(R.id.tag_news_fragment);
    }

    /**
     * The adapter's last position is taken as the footer row; titles() leaves it out because its
     * item is null.
     */
    private static View footer(Fragment fragment) {
        ListView list = (ListView) fragment.getView().findViewById(R.id.news_list);
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    private static List<String> titles(Fragment fragment) {
        List<String> titles = new ArrayList<>();
        ListView list = (ListView) fragment.getView().findViewById(R.id.news_list);
        // A missing list or adapter gives an empty result, so polling can start before the view is
        // ready.
        if (list != null && list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item != null) {
                    titles.add(((NewsItem) item).getName());
                }
            }
        }
        return titles;
    }

    /**
     * R.id.main must also be visible, so having the right number of items alone does not end the
     * wait.
     */
    private static void waitForTitles(Fragment fragment, int count) throws Exception {
        waitUntil(() -> titles(fragment).size() == count
                && fragment.getView().findViewById(R.id.main).getVisibility() == View.VISIBLE);
    }

    /** Scrolls the list away from and back to its last row, as the ListView reports it. */
    private static void scrollToBottom(Fragment fragment) throws Exception {
        // mOnScrollListener is read by reflection because a ListView has no public getter for it.
        ListView list = (ListView) fragment.getView().findViewById(R.id.news_list);
        AbsListView.OnScrollListener listener =
                (AbsListView.OnScrollListener) field(AbsListView.class, list, "mOnScrollListener");
        int total = list.getAdapter().getCount();
        // With 20 rows the calls are (0, 1, 20) and then (19, 1, 20); in the second, 19 + 1
        // reaches the total.
        listener.onScroll(list, 0, 1, total);
        listener.onScroll(list, total - 1, 1, total);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SwipeRefreshLayout refresh(Fragment fragment) throws Exception {
        return pullToRefresh(fragment.getView().findViewById(R.id.news_list_refresher));
    }

    /** Scrolls to the bottom while offline, then again once back online. */
    private void scrollToBottomOfflineThenOnline(Fragment fragment) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored between the two scrolls.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        scrollToBottom(fragment);
        shadowOf(cm).setActiveNetworkInfo(network);
        scrollToBottom(fragment);
    }

    /**
     * The callback's result is put into a list so the polling lambda can see it; a failure adds an
     * empty list, so the wait still ends. Names come back in the database's order.
     */
    private static List<String> offlineTitles(FeedType type) throws Exception {
        final List<List<NewsItem>> read = new ArrayList<>();
        OfflineNewsDatabase.getNewsListAsync(type.getCode(), new GetListCallback<NewsItem>() {
            @Override
            public void onSuccess(List<NewsItem> result) {
                read.add(result);
            }

            @Override
            public void onFailure() {
                read.add(new ArrayList<NewsItem>());
            }
        });
        waitUntil(() -> !read.isEmpty());
        List<String> titles = new ArrayList<>();
        for (NewsItem item : read.get(0)) {
            titles.add(item.getName());
        }
        return titles;
    }

    /** The offline save runs on its own thread; waits until the feed's copy holds count items. */
    private static void waitForOfflineCopy(FeedType type, int count) throws Exception {
        waitUntil(() -> offlineTitles(type).size() == count);
    }

    /**
     * The field is looked up on the class that declares it, AbsListView, because getDeclaredField
     * does not search superclasses.
     */
    private static Object field(Class<?> cls, Object target, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
