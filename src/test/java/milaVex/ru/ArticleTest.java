/*
 * Robolectric tests of the article screen: opening from a feed, offline loading, voting, sharing,
 * favourites, blog subscription and the image viewer. Each test builds activities directly, drives
 * them by clicks and menu actions, and waits on the main looper through AppTestCase.waitUntil,
 * because loads and votes finish asynchronously. Server traffic is checked through the requests
 * PortalStandIn records, often by comparing counts taken before and after an action. The helpers
 * at the bottom open an article and wait until its page is marked loaded, open drawer items, and
 * read texts, HTML and vote counts from views.
 */
package milaVex.ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import milaVex.ru.controller.activity.FavouriteNewsItemActivity;
import milaVex.ru.controller.activity.HomeActivity;
import milaVex.ru.controller.activity.ImageViewerActivity;
import milaVex.ru.controller.activity.LoginLogoutActivity;
import milaVex.ru.controller.activity.NewsItemActivity;
import milaVex.ru.controller.adapter.BasePagerAdapter;
import milaVex.ru.controller.fragment.ImageViewerImageFragment;
import milaVex.ru.controller.other.CustomDiskCache;
import milaVex.ru.controller.other.CustomImageLoaderDrawable;
import milaVex.ru.model.api.news.objects.NewsItem;
import milaVex.ru.model.cache.NewsCache;
import milaVex.ru.model.db.news.offline_news.OfflineNewsDatabase;
import milaVex.ru.stub.PortalStandIn;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ArticleTest extends AppTestCase {

    private Application app;

    @Before
    public void setUpPrefs() {
        // Tests run in order against one application instance, so default preferences are written
        // before each test.
        app = RuntimeEnvironment.getApplication();
        // As the splash screen does on first start.
        PreferenceManager.setDefaultValues(app, R.xml.prefs_settings_main, false);
    }

    // Job 5: a feed row opens the article with its fields, HTML, recommendations; the row is then dimmed.
    @Test
    public void articleFromFeedShowsDetailAndIsMarkedRead() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("font_size", "20").commit();
        ActivityController<HomeActivity> home = openDrawerItem(2);
        ListView list = list(home.get(), 10);
        // Looks up the row by news id rather than assuming an index, because the feed may hold
        // other rows, such as non-news items.
        int pos = position(list, 15);
        // An unread row is fully opaque; after the article has been opened the same row is dimmed
        // to 0.7.
        assertEquals(1f, row(list, pos).findViewById(R.id.image).getAlpha(), 0);
        list.performItemClick(row(list, pos), pos, pos);
        // The started intent is replayed into a new activity, since Robolectric records started
        // activities but does not launch them.
        NewsItemActivity a = open(NewsItemActivity.class, shadowOf(home.get()).getNextStartedActivity());

        assertEquals("Games #15: new console announced", text(a, R.id.title));
        assertEquals("Maria Writer", text(a, R.id.author));
        assertFalse(text(a, R.id.date_time).isEmpty());
        // One child view per tag of this article.
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.tags_container)).getChildCount());
        String html = html(a);
        assertTrue(html.contains("Games #15: new console announced: the full story."));
        assertTrue(html.contains("font-size:20px;font-family:sans-serif;text-align:left"));
        assertEquals(5, ((ViewPager) a.findViewById(R.id.recommended_pager)).getAdapter().getCount());
        // The subscribe block applies only to blog posts, so it is hidden for a news item.
        assertEquals(View.GONE, a.findViewById(R.id.blog_subscribe_block).getVisibility());

        // row() builds a fresh view from the adapter, so the dimming reflects whatever the adapter
        // reports after the home screen resumes.
        home.pause().resume();
        assertEquals(0.7f, row(list, pos).findViewById(R.id.image).getAlpha(), 0.001);
    }

    // Job 5: offline, an item saved by a feed load comes from the offline database; an unknown one shows zero data.
    @Test
    public void offlineArticleComesFromOfflineDatabase() throws Exception {
        openDrawerItem(2);
        // The feed load stores items in the offline database in the background; the test must wait
        // for that before going offline.
        waitUntil(() -> OfflineNewsDatabase.getNewsItem(15) != null);
        // A null active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Baseline count; an unchanged count at the end shows that neither article asked for its
        // detail.
        int before = requests("news/detail.get.php").size();

        NewsItemActivity a = open(15, "news");
        assertEquals("Games #15: new console announced", text(a, R.id.title));
        // Built without open() because open() waits for a non-empty title, which an unknown
        // article never gets.
        Activity unknown = Robolectric.buildActivity(NewsItemActivity.class, intent(999, "news")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.zero_data).getVisibility());
        assertEquals(before, requests("news/detail.get.php").size());
    }

    // Job 6: a logged-in like is sent and raises the shown count.
    @Test
    public void likeIsSentAndCounted() throws Exception {
        loginAsReader();
        NewsItemActivity a = open(2, "news");
        // The seeded article starts with one like.
        assertEquals("1", count(a, R.id.likes_count));
        voteButton(a, R.id.like_button).performClick();
        waitUntil(() -> "2".equals(count(a, R.id.likes_count)));
        assertTrue(voteButton(a, R.id.like_button).isActivated());
        List<String> votes = requests("rating/vote.php");
        assertEquals(1, votes.size());
        // The trailing comma keeps ids such as 20 from matching; params are recorded as a map
        // string separated by commas.
        assertTrue(votes.get(0).contains("id=2,") && votes.get(0).contains("vote=1"));
    }

    // Job 6 rule: switching like to dislike moves one count, pressing the active button withdraws; the server agrees.
    @Test
    public void switchingAndWithdrawingVote() throws Exception {
        loginAsReader();
        NewsItemActivity a = open(2, "news");
        voteButton(a, R.id.like_button).performClick();
        waitUntil(() -> "2".equals(count(a, R.id.likes_count)));
        voteButton(a, R.id.dislike_button).performClick();
        // Dislikes are shown negated. Traced: likes 1 → 2 → 1 while dislikes go -2 → -3, then
        // withdrawing returns dislikes to -2.
        waitUntil(() -> "-3".equals(count(a, R.id.dislikes_count)));
        assertEquals("1", count(a, R.id.likes_count));
        assertFalse(voteButton(a, R.id.like_button).isActivated());

        // Removing the cached item makes the reopened screen fetch the article again, so its
        // counts and active button come from the server.
        NewsCache.getInstance().setNewsById(2, null);
        NewsItemActivity again = open(2, "news");
        assertEquals("-3", count(again, R.id.dislikes_count));
        assertTrue(voteButton(again, R.id.dislike_button).isActivated());
        voteButton(again, R.id.dislike_button).performClick();
        waitUntil(() -> "-2".equals(count(again, R.id.dislikes_count)));
        assertFalse(voteButton(again, R.id.dislike_button).isActivated());
        List<String> votes = requests("rating/vote.php");
        // Withdrawing sends vote=0 rather than repeating the dislike.
        assertTrue(votes.get(votes.size() - 1).contains("vote=0"));
    }

    // Job 6 rule: a vote the server refuses shows the failure toast, keeps the counts and re-enables the button.
    @Test
    public void refusedVoteKeepsCounts() throws Exception {
        loginAsReader();
        NewsItemActivity a = open(2, "news");
        // PortalStandIn is reseeded after login and load; the vote that follows is the one it
        // refuses.
        PortalStandIn.reset();
        voteButton(a, R.id.like_button).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.vote_news_item_failure), ShadowToast.getTextOfLatestToast());
        assertEquals("1", count(a, R.id.likes_count));
        // The button must be usable again after the failure.
        assertTrue(voteButton(a, R.id.like_button).isClickable());
    }

    // Job 6 issue: logged out, the vote waits for the login result; a cancelled login sends nothing.
    @Test
    public void loggedOutVoteRunsAfterLogin() throws Exception {
        NewsItemActivity a = open(2, "news");
        voteButton(a, R.id.like_button).performClick();
        // Logged out, the vote opens the login screen for a result instead of sending anything.
        IntentForResult cancelled = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(requests("rating/vote.php").isEmpty());

        voteButton(a, R.id.like_button).performClick();
        IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        // Request code 1 is the one whose result carries on with the pending vote.
        assertEquals(1, login.requestCode);
        assertEquals(LoginLogoutActivity.class.getName(), login.intent.getComponent().getClassName());
        // Logs in through a separate login screen; RESULT_OK is then delivered to the article by
        // hand, as Robolectric does not route results between activities.
        loginAsReader();
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        waitUntil(() -> "2".equals(count(a, R.id.likes_count)));
        // Exactly one vote: the cancelled attempt was not queued and replayed.
        assertEquals(1, requests("rating/vote.php").size());
        assertTrue(requests("rating/vote.php").get(0).contains("vote=1"));
    }

    // Job 7: the share FAB, Twitter, Facebook and Google+ buttons start their intents with the article link.
    @Test
    public void shareButtonsStartIntentsWithLink() throws Exception {
        NewsItemActivity a = open(1, "news");
        String link = "https://www.news-site.example/news/1";
        a.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Title and link are concatenated with no separator.
        assertEquals("Games #1: new console announced" + link, send.getStringExtra(Intent.EXTRA_TEXT));

        a.findViewById(R.id.shareTwitter).performClick();
        Intent twitter = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("http://www.twitter.com/intent/tweet?url=" + link, twitter.getDataString());
        a.findViewById(R.id.shareFB).performClick();
        assertEquals("http://facebook.com/sharer.php?u=" + link, shadowOf(a).getNextStartedActivity().getDataString());

        a.findViewById(R.id.shareGooglePlus).performClick();
        // Unlike the other share buttons, this one is started for a result.
        IntentForResult plus = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, plus.intent.getAction());
        assertEquals(link, plus.intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    // Job 7: the VK dialog shows the link; Send reports success with a toast, Cancel shows none.
    @Test
    public void vkShareSendToastsAndCancelDoesNot() throws Exception {
        NewsItemActivity a = open(1, "news");
        // The dialog's message must contain the article link.
        AlertDialog dialog = vkDialog(a);
        assertTrue(shadowOf(dialog).getMessage().toString().contains("https://www.news-site.example/news/1"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.vk_share_success), ShadowToast.getTextOfLatestToast());

        // Clears earlier toasts so a zero count proves that Cancel showed none.
        ShadowToast.reset();
        vkDialog(a).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    // Job 8: a saved article is listed in Favourites and opens from the database without a request.
    @Test
    public void favouriteIsListedAndOpensFromDatabase() throws Exception {
        NewsItemActivity a = open(4, "news");
        shadowOf(a).clickMenuItem(R.id.favourites);
        shadowOf(Looper.getMainLooper()).idle();
        // After adding, the menu item offers removal.
        assertEquals(app.getString(R.string.favourites_delete), favouritesTitle(a));

        // Drawer item 5 opens the favourites list; list() waits for its single row.
        ActivityController<HomeActivity> home = openDrawerItem(5);
        ListView list = list(home.get(), 1);
        assertEquals(1, list.getCount());
        assertEquals("Tech #4: sales report", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());
        // Baseline showing that opening the favourite makes no detail request.
        int before = requests("news/detail.get.php").size();
        list.performItemClick(row(list, 0), 0, 0);
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(FavouriteNewsItemActivity.class.getName(), intent.getComponent().getClassName());
        // FavouriteNewsItemActivity is a NewsItemActivity, so the same open() helper and view ids
        // apply.
        NewsItemActivity fav = open(FavouriteNewsItemActivity.class, intent);
        assertEquals("Tech #4: sales report", text(fav, R.id.title));
        assertTrue(html(fav).contains("Tech #4: sales report: the full story."));
        assertEquals(before, requests("news/detail.get.php").size());
    }

    // Job 8 rule: toggling favourites again removes the article, so the list shows zero data.
    @Test
    public void secondToggleRemovesFavourite() throws Exception {
        NewsItemActivity a = open(4, "news");
        shadowOf(a).clickMenuItem(R.id.favourites);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(a).clickMenuItem(R.id.favourites);
        shadowOf(Looper.getMainLooper()).idle();
        // Two toggles return the item to its "add" title.
        assertEquals(app.getString(R.string.favourites_add), favouritesTitle(a));
        View zero = content(openDrawerItem(5).get(), R.id.zero_data);
        // The favourites list loads asynchronously, so its zero-data view is awaited rather than
        // asserted at once.
        waitUntil(() -> zero.getVisibility() == View.VISIBLE);
    }

    // Job 8 issue: a vote on an article opened from favourites is sent (api used to be null there).
    @Test
    public void voteOnFavouriteArticle() throws Exception {
        NewsItemActivity a = open(2, "news");
        // Saved while logged out; the favourite copy is then opened after login.
        shadowOf(a).clickMenuItem(R.id.favourites);
        loginAsReader();
        // Only the id is passed; unlike intent(), no item type extra is set.
        Intent intent = new Intent(app, FavouriteNewsItemActivity.class).putExtra("NewsItem_KEY_ID", 2);
        NewsItemActivity fav = open(FavouriteNewsItemActivity.class, intent);
        voteButton(fav, R.id.like_button).performClick();
        waitUntil(() -> "2".equals(count(fav, R.id.likes_count)));
        // The first recorded vote, since no other vote was sent in this test.
        assertTrue(requests("rating/vote.php").get(0).contains("id=2,"));
    }

    // Job 9: subscribing then unsubscribing swaps the blocks and changes the server's subscription.
    @Test
    public void subscribeThenUnsubscribeBlog() throws Exception {
        loginAsReader();
        // Item 107 is opened as a blog post, so the subscribe block is shown.
        NewsItemActivity a = open(107, "blog_post");
        View subscribe = a.findViewById(R.id.blog_subscribe);
        View unsubscribeBlock = a.findViewById(R.id.unsubscribe_block);
        assertEquals(View.VISIBLE, subscribe.getVisibility());
        subscribe.performClick();
        waitUntil(() -> unsubscribeBlock.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, subscribe.getVisibility());
        // Checks the server side: the logged-in user is subscribed to blog 2.
        assertTrue(PortalStandIn.isSubscribed("reader", 2));
        unsubscribeBlock.findViewById(R.id.unsubscribe).performClick();
        waitUntil(() -> subscribe.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unsubscribeBlock.getVisibility());
        assertFalse(PortalStandIn.isSubscribed("reader", 2));
    }

    // Job 17: an image link opens the viewer at that image; Save writes a JPEG only when storage is mounted; new pages and other paths' images show apart.
    @Test
    public void imageLinkOpensViewerAndSaveWritesJpeg() throws Exception {
        NewsItemActivity a = open(1, "news");
        WebView wv = (WebView) a.findViewById(R.id.news_content);
        // Finds the first link in the page HTML that uses the app's custom image scheme.
        Matcher m = Pattern.compile("href=\"(iguidesimages://[^\"]+)\"").matcher(html(a));
        assertTrue(m.find());
        // Returning true means the WebView does not load the link; the app handles it by starting
        // the viewer.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, m.group(1)));
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());

        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.image_pager);
        // One image in the pager, opened at that image's index 0.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        Fragment page = ((BasePagerAdapter) pager.getAdapter()).getItem(0);
        assertTrue(page instanceof ImageViewerImageFragment);
        // The page's view exists only after the pager creates it, and the image is ready once the
        // loading indicator is gone.
        waitUntil(() -> page.getView() != null && page.getView().findViewById(R.id.loading).getVisibility() == View.GONE);
        assertTrue(((ImageView) page.getView().findViewById(R.id.image)).getDrawable() instanceof CustomImageLoaderDrawable);

        // With storage unmounted, Save reports failure and writes nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        shadowOf(viewer).clickMenuItem(R.id.save);
        assertEquals(app.getString(R.string.saving_image_failure), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.save));
        assertEquals(app.getString(R.string.saving_image_success), ShadowToast.getTextOfLatestToast());
        // Images are saved under the public Pictures directory in a folder named after the app.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.app_name));
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg"));
        try (FileInputStream in = new FileInputStream(files[0])) {
            // A JPEG file starts with the bytes 0xFF 0xD8, so this checks the written format, not
            // only the file extension.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }

        // A new fragment with the same arguments replaces the page, checking that a freshly added
        // page also gets shown.
        Fragment next = new ImageViewerImageFragment();
        next.setArguments(page.getArguments());
        ((BasePagerAdapter) pager.getAdapter()).setItems(new ArrayList<>(Collections.singletonList(next)));
        waitUntil(() -> next.getView() != null && next.getView().isShown());
        CustomDiskCache cache = CustomDiskCache.create(app);
        // Two URLs that differ only in their directory must map to different cache entries, so
        // same-named images from other paths are not confused.
        assertNotEquals(cache.get("https://www.news-portal.example/img/a/1.png"), cache.get("https://www.news-portal.example/img/b/1.png"));
    }

    /* helpers */

    private Intent intent(int id, String type) {
        // Extra keys the article screen reads for the item id and item type.
        return new Intent(app, NewsItemActivity.class).putExtra("NewsItem_KEY_ID", id).putExtra("NewsItem_KEY_ITEM_TYPE", type);
    }

    private NewsItemActivity open(int id, String type) throws Exception {
        return open(NewsItemActivity.class, intent(id, type));
    }

    /** Starts the article, waits for it and lets the WebView report the page loaded. */
    private static NewsItemActivity open(Class<? extends NewsItemActivity> cls, Intent intent) throws Exception {
        // Returns only after the title is filled, the page is reported finished and the main
        // content is visible.
        final NewsItemActivity a = Robolectric.buildActivity(cls, intent).setup().get();
        waitUntil(() -> !text(a, R.id.title).isEmpty());
        WebView wv = (WebView) a.findViewById(R.id.news_content);
        // Robolectric's WebView never loads pages, so the client's finish callback is fired by
        // hand; main content is shown only after it.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "http://www.news-site.example");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.main).getVisibility());
        return a;
    }

    private static ActivityController<HomeActivity> openDrawerItem(int position) {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ListView drawer = (ListView) home.get().findViewById(R.id.drawer_list);
        // Clicks by position with no row view; the drawer handler is expected to go by position
        // alone.
        drawer.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The list shown by the drawer's fragment, once it has at least the given rows. */
    private static ListView list(HomeActivity home, int rows) throws Exception {
        ListView list = (ListView) content(home, R.id.news_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= rows);
        return list;
    }

    private static View content(HomeActivity home, int id) {
        // Reads views from whichever fragment currently fills the content frame.
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(id);
    }

    private static int position(ListView list, int newsId) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof NewsItem && ((NewsItem) item).getNewsId() == newsId) {
                return i;
            }
        }
        // Fails the test when the news id is not listed.
        throw new AssertionError("no row for " + newsId);
    }

    private static View row(ListView list, int pos) {
        // A null convert view makes the adapter build a new row each time, so the result reflects
        // the adapter's current data; the row is not attached to the list.
        return list.getAdapter().getView(pos, null, list);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String html(Activity a) {
        // The HTML from the last loadDataWithBaseURL call, which is how the article body reaches
        // the WebView.
        return shadowOf((WebView) a.findViewById(R.id.news_content)).getLastLoadDataWithBaseURL().data;
    }

    private static View voteButton(Activity a, int id) {
        // Vote buttons are looked up inside the top rating block; they are TextViews that also
        // show their counts.
        return a.findViewById(R.id.raiting_top).findViewById(id);
    }

    private static String count(Activity a, int id) {
        return ((TextView) voteButton(a, id)).getText().toString();
    }

    private static String favouritesTitle(Activity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.favourites).getTitle().toString();
    }

    private static AlertDialog vkDialog(NewsItemActivity a) {
        a.findViewById(R.id.shareVK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is a DialogFragment found by its tag, which shows its AlertDialog after the
        // click and an idle.
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG");
        assertNotNull(f);
        return (AlertDialog) f.getDialog();
    }
}
