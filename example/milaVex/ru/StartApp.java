/*
 * Boots the app under Robolectric and prints what the first screen shows. SplashActivity is built,
 * and the main looper's clock is moved on so that its delayed start runs. The intent it recorded
 * is then used to build HomeActivity. The looper is pumped until the first feed list has items,
 * and then the title, the tab titles and the first items are written to standard output.
 */
package milaVex.ru;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import milaVex.ru.controller.activity.HomeActivity;
import milaVex.ru.controller.activity.SplashActivity;
import milaVex.ru.model.api.news.objects.NewsItem;
import milaVex.ru.stub.PortalStandIn;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the API stand-in serves the portal, SplashActivity opens HomeActivity after
 * 2 s, the main feed loads and what the screen shows is printed. Run: mvn -q test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        PortalStandIn.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idleFor moves the paused main looper's clock on by two seconds and runs every task
        // posted with a delay up to that point, including the splash screen's delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Robolectric only records the started intent and does not launch it, so HomeActivity is
        // built by hand from it and gets the same extras.
        Intent next = shadowOf(splash).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();

        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        // The fragment in content_frame hosts its own child fragments, and the first of these is
        // taken as the page holding the list.
        Fragment first = home.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().getFragments().get(0);
        ListView list = (ListView) first.getView().findViewById(R.id.news_list);
        // Each round runs the main looper's pending tasks and then sleeps 10 ms, so an answer
        // arriving from another thread has time to post its callback. The loop stops once the list
        // has an adapter with at least 2 entries, or after 1000 rounds (about 10 s of sleeping).
        for (int i = 0; i < 1000 && (list == null || list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            list = (ListView) first.getView().findViewById(R.id.news_list);
        }

        System.out.println("Screen: " + home.getTitle());
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // The current tab is wrapped in brackets, so with 3 tabs and current item 1 this
            // builds "A [B] C".
            tabs.append(i == pager.getCurrentItem() ? "[" + pager.getAdapter().getPageTitle(i) + "] " : pager.getAdapter().getPageTitle(i) + " ");
        }
        System.out.println("Tabs: " + tabs.toString().trim());
        // The last adapter entry is never printed: with 8 entries items 0 to 4 print, and with 3
        // entries only items 0 and 1 print.
        for (int i = 0; i < Math.min(5, list.getAdapter().getCount() - 1); i++) {
            NewsItem item = (NewsItem) list.getAdapter().getItem(i);
            System.out.println("  " + item.getName() + " (" + item.getCommentsCount() + " comments)");
        }
    }
}
