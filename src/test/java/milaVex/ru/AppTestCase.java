package milaVex.ru;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;

import milaVex.ru.controller.activity.LoginLogoutActivity;
import milaVex.ru.model.cache.NewsCache;
import milaVex.ru.stub.PortalStandIn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests: the API stand-in seeded afresh, an empty memory cache (a process-wide
 * singleton that outlives a test), and a bounded wait that runs the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String API = "/api/2.0/method/";

    @Before
    public void resetPortalAndCache() throws Exception {
        PortalStandIn.start();
        PortalStandIn.reset();
        for (String name : new String[]{"newsByFeedTypeMap", "newsByIdMap"}) {
            Field field = NewsCache.class.getDeclaredField(name);
            field.setAccessible(true);
            ((SparseArray<?>) field.get(NewsCache.getInstance())).clear();
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The requests the stand-in recorded ("path {params}"), oldest first, whose path starts with API + path. */
    protected static List<String> requests(String path) {
        List<String> found = new ArrayList<>();
        synchronized (PortalStandIn.requests) {
            for (String request : PortalStandIn.requests) {
                if (request.startsWith(API + path)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    /** The newest of those, or null when there is none. */
    protected static String last(String path) {
        List<String> found = requests(path);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Pulls to refresh as the gesture does: the spinner turns on, then the listener runs. */
    protected static SwipeRefreshLayout pullToRefresh(View refresher) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout) refresher).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresher)).onRefresh();
        return (SwipeRefreshLayout) refresher;
    }

    /** Logs in as the stand-in's user through the login screen. */
    protected static void loginAsReader() throws Exception {
        final Activity login = Robolectric.buildActivity(LoginLogoutActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_login)).setText("reader");
        ((EditText) login.findViewById(R.id.input_password)).setText("secret");
        login.findViewById(R.id.login_go).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }
}
