/*
 * Robolectric tests that drive the app the way a user does: the splash screen, Home with its tabs
 * and drawer, push notifications, search, settings and About. Most tests begin with openHome,
 * which runs the splash, waits out its delay on the main looper clock and builds Home from the
 * intent the splash started. Data arrives asynchronously, so rows are read back through titles and
 * polled with waitUntil inside assertFirstTitle or an inline Callable. The tests share the default
 * SharedPreferences, the main looper clock and the HTTP server that answerSearch reaches by
 * reflection. answerSearch registers a handler that must be removed before the same search path
 * can be registered again.
 */
package milaVex.ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import milaVex.ru.controller.activity.AboutActivity;
import milaVex.ru.controller.activity.CommentsActivity;
import milaVex.ru.controller.activity.HomeActivity;
import milaVex.ru.controller.activity.LoginLogoutActivity;
import milaVex.ru.controller.activity.NewsItemActivity;
import milaVex.ru.controller.activity.SearchableActivity;
import milaVex.ru.controller.activity.SplashActivity;
import milaVex.ru.controller.fragment.FavouriteNewsListFragment;
import milaVex.ru.controller.fragment.MainNewsFragment;
import milaVex.ru.controller.fragment.NewsListFragment;
import milaVex.ru.controller.fragment.PrefsSettingsFragment;
import milaVex.ru.gcm.MyGcmListenerService;
import milaVex.ru.gcm.RegistrationIntentService;
import milaVex.ru.stub.PortalStandIn;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Builds on AppTestCase, which supplies waitUntil and loginAsReader.
 */
public class StartHomeTest extends AppTestCase {

    // Job 1: first-run settings are written, push registration starts, Home opens at 2 s, not before
    @Test
    public void splashWritesFirstRunSettingsAndOpensHomeAfterTwoSeconds() {
        // Uptime is taken before setup, so the delay is measured from before the splash was
        // created rather than from the end of setup.
        long created = SystemClock.uptimeMillis();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SharedPreferences prefs = prefs();
        assertEquals("sans-serif", prefs.getString("font_family", null));
        assertEquals("left", prefs.getString("text_align", null));
        assertEquals("asc", prefs.getString("comments_sort", null));
        assertTrue(prefs.getBoolean("auto_update", false));
        assertTrue(prefs.getBoolean("notification_comment", false));
        assertFalse(prefs.getBoolean("images_wifi", true));
        // getNextStartedService hands back the service the first-run splash started, which here
        // must be the push registration service.
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(splash).getNextStartedService().getComponent().getClassName());

        // Moves the clock to 1 ms before the 2 s mark; for example, if setup used 5 ms, created +
        // 1999 - now is 1994 ms of idling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 1999 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    // Job 1 rule: a later start keeps the user's choices and does not register push again
    @Test
    public void splashKeepsUserChoicesAndSkipsRegistrationOnceTokenSent() {
        // commit writes synchronously, so the splash reads these values. GCM_TOKEN_SENT_BOOL set
        // to true is the state in which registration is expected to be skipped.
        prefs().edit().putString("font_family", "serif").putString("text_align", "center")
                .putString("comments_sort", "desc").putBoolean("images_load", false)
                .putBoolean("GCM_TOKEN_SENT_BOOL", true).commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SharedPreferences prefs = prefs();
        assertEquals("serif", prefs.getString("font_family", null));
        assertEquals("center", prefs.getString("text_align", null));
        assertEquals("desc", prefs.getString("comments_sort", null));
        assertFalse(prefs.getBoolean("images_load", true));
        // auto_update was not stored beforehand, so its default is still filled in even though the
        // chosen keys are kept.
        assertTrue(prefs.getBoolean("auto_update", false));
        // Null means the splash started no service at all.
        assertNull(shadowOf(splash).getNextStartedService());
    }

    // Job 2: the Main tabs show their feeds and each drawer item opens its section
    @Test
    public void homeShowsMainTabsAndDrawerOpensSections() throws Exception {
        HomeActivity home = openHome().get();
        Fragment main = content(home);
        assertTrue(main instanceof MainNewsFragment);
        // The pager sits inside the Main fragment's view, so it is looked up there and not in the
        // activity.
        ViewPager pager = (ViewPager) main.getView().findViewById(R.id.viewpager);
        int[] tabs = {R.string.feed_type_popular, R.string.feed_type_main, R.string.drawer_menu_blogs,
                R.string.drawer_menu_blogs_subscriptions};
        // A null entry means the tab shows the login form instead of a feed; assertFirstTitle
        // checks login_needed in that case.
        String[] firstTitles = {"Tech #24: patch notes", "Games #1: new console announced",
                "Android notes part 1", null};
        for (int i = 0; i < 4; i++) {
            assertEquals(home.getString(tabs[i]), pager.getAdapter().getPageTitle(i).toString());
            // "android:switcher:<pager id>:<index>" is the tag FragmentPagerAdapter gives each
            // page, so page i is found by its index.
            Fragment page = main.getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
            assertFirstTitle(page.getView(), firstTitles[i]);
        }

        ListView drawer = (ListView) home.findViewById(R.id.drawer_list);
        // Indexed by drawer position 0 to 6. sectionTitles covers only positions 0 to 4, and only
        // 1 to 4 are checked.
        Class<?>[] kinds = {MainNewsFragment.class, NewsListFragment.class, NewsListFragment.class,
                NewsListFragment.class, NewsListFragment.class, FavouriteNewsListFragment.class,
                PrefsSettingsFragment.class};
        String[] sectionTitles = {null, "Tech #2: review of the week", "Games #1: new console announced",
                "Android notes part 1", null};
        // Position 0 comes last, so the Main section is checked when it is reopened after the
        // other sections have replaced it.
        for (int pos : new int[]{1, 2, 3, 4, 5, 6, 0}) {
            Fragment section = openSection(home, pos);
            assertEquals(kinds[pos], section.getClass());
            // assertEquals uses equals, so the drawer item at pos must be a String equal to the
            // activity title.
            assertEquals(drawer.getAdapter().getItem(pos), home.getTitle().toString());
            if (pos >= 1 && pos <= 4) {
                assertFirstTitle(section.getView(), sectionTitles[pos]);
            }
        }
        // Positions 7 and 8 start activities instead of replacing the content frame.
        openSection(home, 7);
        assertEquals(AboutActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        openSection(home, 8);
        assertEquals(LoginLogoutActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    // Job 2: a long press on a feed row previews its title; a tap on the preview opens the article
    @Test
    public void longPressPreviewShowsTitleAndOpensArticle() throws Exception {
        HomeActivity home = openHome().get();
        View page = content(home).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView();
        assertFirstTitle(page, "Tech #24: patch notes");
        ListView list = (ListView) page.findViewById(R.id.news_list);
        // The listener is called directly with position 0 and id 0, passing a freshly built row
        // view.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        TextView title = (TextView) preview.findViewById(R.id.preview_title);
        assertEquals("Tech #24: patch notes", title.getText().toString());

        ((View) title.getParent()).performClick();
        assertFalse(preview.isShowing());
        Intent article = nextStarted(home);
        assertEquals(NewsItemActivity.class.getName(), article.getComponent().getClassName());
        // 24 is the number in the previewed title "Tech #24".
        assertEquals(24, article.getIntExtra("NewsItem_KEY_ID", 0));
        assertEquals("news", article.getStringExtra("NewsItem_KEY_ITEM_TYPE"));
    }

    // Job 2 + rule: a comment push reaching the running Home opens the comments, not the item with
    // the comment's id that it also carries in NewsItem_KEY_ID; an article push opens the article
    @Test
    public void notificationOpensArticleOrHighlightedComments() throws Exception {
        ActivityController<HomeActivity> running = openHome();
        // Type "2" with id "4" is a comment message; the next line shows the notification puts the
        // comment id 4 into NewsItem_KEY_ID.
        Intent commentPush = pushIntent("2", "4");
        assertEquals(4, commentPush.getIntExtra("NewsItem_KEY_ID", 0));
        // newIntent delivers the push to the Home that is already running, as a tap on the
        // notification would.
        running.newIntent(commentPush);
        Intent comments = nextStarted(running.get());
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        // The comments open for news 1 with comment 4 highlighted, not for an item with id 4.
        assertEquals(1, comments.getIntExtra("Comments_KEY_NEWS_ID", 0));
        assertEquals(4, comments.getIntExtra("Comments_KEY_HIGHLIGHT_COMMENT_ID", 0));
        assertEquals("news", comments.getStringExtra("Comments_KEY_NEWS_TYPE"));
        // Null here means the push started exactly one activity.
        assertNull(nextStarted(running.get()));

        // This Home is launched from the push itself: type "1" with id "103" must open item 103 as
        // a blog_post.
        HomeActivity launched = Robolectric.buildActivity(HomeActivity.class, pushIntent("1", "103"))
                .setup().get();
        Intent article = nextStarted(launched);
        assertEquals(NewsItemActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(103, article.getIntExtra("NewsItem_KEY_ID", 0));
        assertEquals("blog_post", article.getStringExtra("NewsItem_KEY_ITEM_TYPE"));
    }

    // Job 14: the search action sends the query to SearchableActivity, which lists the server's
    // matches; a tapped result opens its article
    @Test
    public void searchFromHomeListsMatchesAndOpensTappedResult() throws Exception {
        HomeActivity home = openHome().get();
        MenuItem item = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        // Expanding the item creates its SearchView; setQuery with submit true sends the query as
        // the user's search action.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("android", true);
        Intent search = nextStarted(home);
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals(SearchableActivity.class.getName(), search.getComponent().getClassName());

        // Robolectric does not launch the started activity, so the captured search intent is used
        // to build SearchableActivity by hand.
        final SearchableActivity results = Robolectric.buildActivity(SearchableActivity.class, search)
                .setup().get();
        assertEquals(results.getString(R.string.search_title, "android"), results.getTitle().toString());
        final ListView list = (ListView) results.findViewById(R.id.search_result);
        // Results arrive asynchronously; the wait ends once 9 rows with item_title are shown.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles(list, R.id.item_title).size() == 9;
            }
        });
        List<String> shown = titles(list, R.id.item_title);
        assertEquals("Android notes part 1", shown.get(0));
        assertEquals("Games #7: Android update arrives", shown.get(6));

        // Row 6 is "Games #7: Android update arrives", so the article opened must have id 7.
        list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6);
        Intent article = nextStarted(results);
        assertEquals(NewsItemActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(7, article.getIntExtra("NewsItem_KEY_ID", 0));
        assertEquals("news", article.getStringExtra("NewsItem_KEY_ITEM_TYPE"));
    }

    // Job 14 errors: an HTTP error or an answer without results shows search_error and keeps the list
    @Test
    public void failingSearchShowsErrorToastAndKeepsList() throws Exception {
        // "#12:" matches exactly one item, which gives a known list to check against after the
        // failing searches.
        final ActivityController<SearchableActivity> controller = Robolectric.buildActivity(
                SearchableActivity.class, searchIntent("#12:")).setup();
        final ListView list = (ListView) controller.get().findViewById(R.id.search_result);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles(list, R.id.item_title).equals(Arrays.asList("Tech #12: interview with developers"));
            }
        });
        final String error = controller.get().getString(R.string.search_error);
        // Each pair is a status and a body: a 500 error, and a 200 answer whose pages_count is 0.
        for (Object[] answer : new Object[][]{{500, "{\"error\": \"down\"}"}, {200, "{\"pages_count\": 0}"}}) {
            // Clearing toasts keeps a toast from the previous pair from satisfying the wait.
            ShadowToast.reset();
            // From here until removal, searches get this status and body.
            HttpContext context = answerSearch((Integer) answer[0], (String) answer[1]);
            try {
                controller.newIntent(searchIntent("android"));
                waitUntil(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return error.equals(ShadowToast.getTextOfLatestToast());
                    }
                });
            } finally {
                // Removal runs even if the wait fails, so later searches are not answered by this
                // handler, and the next pair can register the same path again (HttpServer rejects
                // a path that is already registered).
                context.getServer().removeContext(context);
            }
            // After the error the list still holds the earlier single result.
            assertEquals(Arrays.asList("Tech #12: interview with developers"), titles(list, R.id.item_title));
        }
    }

    // Job 15: the login item follows the login state on resume; clear cache empties the disk cache
    @Test
    public void settingsShowLoginStateAndClearImageCache() throws Exception {
        ActivityController<HomeActivity> controller = openHome();
        HomeActivity home = controller.get();
        // Drawer position 6 is the settings section.
        PrefsSettingsFragment settings = (PrefsSettingsFragment) openSection(home, 6);
        Preference login = settings.findPreference("login");
        Preference reg = settings.findPreference("reg");
        assertEquals(home.getString(R.string.prefs_settings_main_login_enter), login.getTitle());
        assertNull(login.getSummary());
        assertTrue(reg.isEnabled());

        loginAsReader();
        // The login item is refreshed on resume, so pause and resume are needed after logging in.
        controller.pause().resume();
        assertEquals(home.getString(R.string.prefs_settings_main_login_login), login.getTitle());
        assertEquals("reader", login.getSummary());
        assertFalse(reg.isEnabled());

        // mkdirs creates the cache directory if the loader has not made it yet, so the test file
        // can be written into it.
        File dir = ImageLoader.getInstance().getDiskCache().getDirectory();
        dir.mkdirs();
        File cached = new File(dir, "a.png");
        assertTrue(cached.createNewFile());
        ListView prefsList = (ListView) settings.getView().findViewById(android.R.id.list);
        ListAdapter adapter = prefsList.getAdapter();
        // The clear_cache row is located by key through the adapter, so the test does not depend
        // on its list position.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object pref = adapter.getItem(i);
            if (pref instanceof Preference && "clear_cache".equals(((Preference) pref).getKey())) {
                prefsList.performItemClick(adapter.getView(i, null, prefsList), i, i);
            }
        }
        assertEquals(home.getString(R.string.cache_cleared), ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
    }

    // Job 16: the version line shows the installed versionName; the links are clickable
    @Test
    public void aboutShowsInstalledVersionAndClickableLinks() {
        Context app = RuntimeEnvironment.getApplication();
        // The versionName is set in the package manager's stored info before AboutActivity is
        // built, so the activity reads 3.2.1.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .versionName = "3.2.1";
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.app_version, "3.2.1"),
                ((TextView) about.findViewById(R.id.version)).getText().toString());
        for (int id : new int[]{R.id.about_contacts, R.id.about_give_feedback, R.id.about_report_issue}) {
            TextView link = (TextView) about.findViewById(id);
            assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
            Spanned text = (Spanned) link.getText();
            URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
            // Each link view must hold exactly one URLSpan, and that span must be a mailto:
            // address.
            assertTrue(spans.length == 1 && spans[0].getURL().startsWith("mailto:"));
        }
    }

    private static SharedPreferences prefs() {
        // Reads the same default preferences file that the splash and the settings screen write.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Launches the app as the user does: the splash screen, then Home after its delay. */
    private static ActivityController<HomeActivity> openHome() {
        // Two seconds of idling covers the splash delay, after which the Home intent is waiting to
        // be taken.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent home = shadowOf(splash).getNextStartedActivity();
        // Home is built from the splash's own intent, so any extras the splash sets are passed
        // through as they would be.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        // 100 ms of idling lets work posted during Home's setup run before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return controller;
    }

    private static Fragment content(HomeActivity home) {
        // content_frame holds whichever section the drawer last opened.
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static Fragment openSection(HomeActivity home, int position) {
        ListView drawer = (ListView) home.findViewById(R.id.drawer_list);
        // Position and id are passed as the same value; idling afterwards runs the fragment
        // transaction so content returns the new section.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return content(home);
    }

    private static Intent nextStarted(Activity activity) {
        // Each call consumes one started intent; a later call returns the next one, or null when
        // none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<String> titles(ListView list, int titleId) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter, meaning the list is not bound yet, gives an empty list, so pollers keep
        // waiting instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A new row is built for each position, and rows without a titleId view are skipped
            // rather than counted.
            TextView title = (TextView) adapter.getView(i, null, list).findViewById(titleId);
            if (title != null) {
                out.add(title.getText().toString());
            }
        }
        return out;
    }

    /** Waits until the feed in root shows firstTitle on top; null: the login form is shown. */
    private static void assertFirstTitle(final View root, final String firstTitle) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (firstTitle == null) {
                    return root.findViewById(R.id.login_needed).getVisibility() == View.VISIBLE;
                }
                List<String> shown = titles((ListView) root.findViewById(R.id.news_list), R.id.title);
                // An empty feed returns false, so the wait continues instead of failing on get(0).
                return !shown.isEmpty() && firstTitle.equals(shown.get(0));
            }
        });
    }

    /** The Home intent of the notification the push service posts for this message. */
    private static Intent pushIntent(String type, String id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing the notifications first means get(0) below is the one posted for this message.
        manager.cancelAll();
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("id", id);
        data.putString("message", "m");
        // Calling onMessageReceived directly on a created service runs it on the test thread, so
        // the notification exists when this call returns.
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("sender", data);
        // The notification's PendingIntent shadow gives back the intent it was built with, which
        // is the intent a tap on the notification would send.
        return shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    private static Intent searchIntent(String query) {
        // Builds the same ACTION_SEARCH intent with SearchManager.QUERY that a submitted
        // SearchView produces.
        return new Intent(RuntimeEnvironment.getApplication(), SearchableActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    /** Makes the stand-in answer searches with this status and body until the context is removed. */
    private static HttpContext answerSearch(final int status, String body) throws Exception {
        // The static "server" field of PortalStandIn is read with field.get(null), since it
        // belongs to the class and not to an instance.
        Field field = PortalStandIn.class.getDeclaredField("server");
        field.setAccessible(true);
        // The body is encoded once, and its byte length becomes the Content-Length sent in the
        // headers.
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        return ((HttpServer) field.get(null)).createContext("/api/2.0/method/search/get.php", exchange -> {
            // Headers must be sent before the body is written; close then ends the exchange so the
            // client sees a complete answer.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }
}
