/*
 * Robolectric tests of the comments screen, adding comments, replies and complaints, login, logout
 * and registration, and push token registration and push notifications. Comment screens are
 * started through CommentsActivity.start and rebuilt from the intent that Robolectric records,
 * then awaited until loading ends. Screens started for a result, such as login or add comment, are
 * built by hand, and their result code and intent are delivered back with receiveResult, because
 * Robolectric does not pass results between activities. Push handling is exercised by running the
 * services directly and reading the NotificationManager shadow and the tokens PortalStandIn
 * stores.
 */
package milaVex.ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.util.stream.Collectors.toList;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.GsonBuilder;

import milaVex.ru.controller.activity.AddCommentActivity;
import milaVex.ru.controller.activity.CommentsActivity;
import milaVex.ru.controller.activity.HomeActivity;
import milaVex.ru.controller.activity.LoginLogoutActivity;
import milaVex.ru.controller.activity.RegisterActivity;
import milaVex.ru.controller.adapter.CommentsAdapter;
import milaVex.ru.gcm.MyGcmListenerService;
import milaVex.ru.gcm.MyInstanceIDListenerService;
import milaVex.ru.gcm.RegistrationIntentService;
import milaVex.ru.model.api.NewApi;
import milaVex.ru.model.api.comments.objects.Comment;
import milaVex.ru.stub.PortalStandIn;
import milaVex.ru.util.PrefsUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

public class CommentsAccountPushTest extends AppTestCase {

    /**
     * Request path suffixes, matched through AppTestCase.requests and last.
     */
    private static final String GET = "comments/get.php", ADD = "comments/add.php";

    @Test // Job 10: the reply tree is shown flattened, parents before replies, indented by level; a recycled row drops a missing author
    public void commentsShowReplyTreeWithLevels() throws Exception {
        // Arguments are news id, expected comment count and the comment to highlight, where 0
        // means none.
        CommentsActivity a = openComments(1, 8, 0);
        // Each entry is id:level in display order: a parent comes before its replies, and a reply
        // is one level deeper. Example: 1, 2, 3 and 4 form a chain at levels 0 to 3.
        assertEquals("[1:0, 2:1, 3:2, 4:3, 5:1, 6:0, 7:1, 8:0]", tree(a));
        View row = row(a, 3);
        assertEquals("Agreed with Reader.", text(row, R.id.comment_text));
        assertEquals("Reader", text(row, R.id.repliedTo));
        // Row 3 is comment 4 at level 3, so the leveler holds one indent view per level.
        assertEquals(3, ((ViewGroup) row.findViewById(R.id.comment_leveler)).getChildCount());

        // Same date format as the server data; the JSON has no author, as for a removed user.
        Comment noAuthor = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(
                "{\"id\": 20, \"comment\": \"Removed user\", \"date\": \"2026-01-01 10:00:00\"}", Comment.class);
        // Row 0 already shows an author; passing it back as the convert view checks that binding
        // clears those fields.
        row = row(a, 0);
        adapter(a).setComments(new ArrayList<>(Collections.singletonList(noAuthor)));
        adapter(a).getView(0, row, list(a));
        assertEquals("", text(row, R.id.author));
        assertEquals("", text(row, R.id.author_rating));
    }

    @Test // Job 10: a refresh shows the comments posted meanwhile, without doubling the list
    public void refreshShowsNewCommentOnce() throws Exception {
        loginAsReader();
        CommentsActivity a = openComments(1, 8, 0);
        // A second screen on the same news posts a comment that the first screen has not loaded.
        CommentsActivity other = openComments(1, 8, 0);
        other.findViewById(R.id.add_comment).performClick();
        sendFromAddScreen(other, "Posted meanwhile");
        SwipeRefreshLayout srl = pullToRefresh(a.findViewById(R.id.comments_list_refresher));
        waitUntil(() -> adapter(a).getCount() != 8);
        // Exactly nine entries with the new comment 11 once at level 0: the refresh replaced the
        // list rather than appending to it.
        assertEquals("[1:0, 2:1, 3:2, 4:3, 5:1, 6:0, 7:1, 8:0, 11:0]", tree(a));
        assertEquals("Posted meanwhile", text(row(a, 8), R.id.comment_text));
        assertFalse(srl.isRefreshing());
    }

    @Test // Job 10: the comment to highlight flashes orange in the list, also when it starts off screen
    public void highlightedCommentFlashes() throws Exception {
        // With frame callbacks paused, animation time advances only through idleFor in flashedRow.
        ShadowChoreographer.setPaused(true);
        assertEquals("Not so sure about that.", flashedRow(2));
        // Comment 8 is the last of eight rows, so it may start below the visible list.
        assertEquals("Boring.", flashedRow(8));
    }

    @Test // Job 10: no comments invites the first one; an empty refresh keeps the list; expected comments that did not load offer a retry
    public void zeroDataWriteFirstOrRetry() throws Exception {
        CommentsActivity none = openComments(2, 0, 0);
        assertEquals(none.getString(R.string.no_comments_yet), text(none, R.id.zero_data_phrase_first));
        assertEquals(none.getString(R.string.write_first_comment), text(none, R.id.zero_data_action));
        // Tapping the invitation must leave the content visible.
        none.findViewById(R.id.zero_data_action).performClick();
        assertEquals(View.VISIBLE, none.findViewById(R.id.main).getVisibility());
        SwipeRefreshLayout srl = pullToRefresh(none.findViewById(R.id.comments_list_refresher));
        // A refresh that returns no comments must not hide the content either.
        waitUntil(() -> !srl.isRefreshing());
        assertEquals(View.VISIBLE, none.findViewById(R.id.main).getVisibility());

        // Five comments are expected but news 2 has none, which the screen treats as a load
        // failure and offers a retry.
        CommentsActivity failed = openComments(2, 5, 0);
        assertEquals(failed.getString(R.string.comments_load_error), text(failed, R.id.zero_data_phrase_first));
        assertEquals(failed.getString(R.string.refresh), text(failed, R.id.zero_data_action));
        failed.findViewById(R.id.zero_data_action).performClick();
        // Four GETs in total: the first screen's open and its refresh, the second screen's open,
        // and the retry.
        waitUntil(() -> requests(GET).size() == 4 && failed.findViewById(R.id.zero_data).isShown());
    }

    @Test // Job 10: the long-press menu shows the comment; like and dislike change its shown rating
    public void commentMenuLikeAndDislike() throws Exception {
        loginAsReader();
        CommentsActivity a = openComments(1, 8, 0);
        // Position 4 holds comment 5 in the tree order shown above.
        longPress(a, 4);
        assertEquals(View.VISIBLE, a.findViewById(R.id.comment_menu).getVisibility());
        assertEquals("Clara", text(a, R.id.r_author));
        a.findViewById(R.id.like_comment).performClick();
        waitUntil(() -> "1".equals(text(row(a, 4), R.id.comment_rating)));
        assertEquals(a.getString(R.string.vote_comment_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.comment_menu).getVisibility());
        longPress(a, 4);
        a.findViewById(R.id.dislike_comment).performClick();
        // From a like, a dislike moves the rating from 1 to -1, not to 0.
        waitUntil(() -> "-1".equals(text(row(a, 4), R.id.comment_rating)));
    }

    @Test // Job 10: a like tapped while logged out is sent once the login it asks for succeeds
    public void likeWhileLoggedOutIsSentAfterLogin() throws Exception {
        CommentsActivity a = openComments(1, 8, 0);
        longPress(a, 4);
        a.findViewById(R.id.like_comment).performClick();
        IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        LoginLogoutActivity login = Robolectric.buildActivity(LoginLogoutActivity.class, req.intent).setup().get();
        // Without a calling activity the login screen's result would not be recorded by
        // Robolectric.
        shadowOf(login).setCallingActivity(a.getComponentName());
        logIn(login, "reader", "secret");
        waitUntil(login::isFinishing);
        // Hands the login result back so the pending like is sent.
        shadowOf(a).receiveResult(req.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        waitUntil(() -> "1".equals(text(row(a, 4), R.id.comment_rating)));
    }

    @Test // Job 11: a sent comment shows after the comments screen reloads; an empty text sends nothing
    public void addedCommentAppearsAfterReload() throws Exception {
        loginAsReader();
        CommentsActivity a = openComments(1, 8, 0);
        a.findViewById(R.id.add_comment).performClick();
        // The empty text goes first; one add request in total shows that it was not sent.
        sendFromAddScreen(a, "", "Hello from Reader");
        assertEquals(1, requests(ADD).size());
        waitUntil(() -> adapter(a).getCount() == 9);
        assertEquals("Hello from Reader", text(row(a, 8), R.id.comment_text));
        assertEquals("Reader", text(row(a, 8), R.id.author));
    }

    @Test // Job 11: a reply from the menu is sent with its parent and shows under it after the reload
    public void replyJoinsTreeUnderItsParent() throws Exception {
        loginAsReader();
        CommentsActivity a = openComments(1, 8, 0);
        longPress(a, 4);
        a.findViewById(R.id.reply_to_button).performClick();
        sendFromAddScreen(a, "You are welcome");
        // The reply carries comment 5, the one at position 4, as its parent.
        assertTrue(requests(ADD).get(0).contains("parent_id=5"));
        waitUntil(() -> adapter(a).getCount() == 9);
        // The new comment 11 lands right after its parent 5 (level 1) at level 2, ahead of comment
        // 6.
        assertEquals("[1:0, 2:1, 3:2, 4:3, 5:1, 11:2, 6:0, 7:1, 8:0]", tree(a));
        // Row 5 is the reply, which names its parent's author.
        assertEquals("Clara", text(row(a, 5), R.id.repliedTo));
    }

    @Test // Job 11: a complaint from the menu is recorded for that comment, not posted as one
    public void complaintIsRecorded() throws Exception {
        loginAsReader();
        CommentsActivity a = openComments(1, 8, 0);
        // Position 7 is comment 8.
        longPress(a, 7);
        a.findViewById(R.id.complain_button).performClick();
        sendFromAddScreen(a, "Rude");
        assertEquals(Collections.singletonList("8 reader: Rude"), PortalStandIn.complaints());
        // The comment count stays at 8, so the complaint was not posted as a comment.
        assertEquals(8, PortalStandIn.commentsCount(1));
    }

    @Test // Job 12: login gets token then user; the token goes with later requests, survives a restart, logout clears it
    public void loginTokenSurvivesRestartUntilLogout() throws Exception {
        loginAsReader();
        // Login first asks for a token, and the user fetch that follows already sends it.
        assertTrue(PortalStandIn.requests.get(0).startsWith("/api/2.0/method/user/auth.token.php {login=reader, password=secret"));
        String get = PortalStandIn.requests.get(1);
        assertTrue(get.startsWith("/api/2.0/method/user/get.php {user_token="));
        // Cuts the user_token entry through the closing brace of the recorded params.
        String token = get.substring(get.indexOf("user_token=")).replace("}", "");
        // Clearing the in-memory token and rerunning App.onCreate imitates a restart; the next GET
        // shows that the token was restored from storage.
        NewApi.setUserToken(null);
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        openComments(1, 8, 0);
        assertTrue(last(GET).contains(token));

        LoginLogoutActivity screen = Robolectric.buildActivity(LoginLogoutActivity.class).setup().get();
        assertEquals("reader", text(screen, R.id.username));
        screen.findViewById(R.id.logout_go).performClick();
        // Logout closes the screen at once.
        assertTrue(screen.isFinishing());
        openComments(1, 8, 0);
        assertFalse(last(GET).contains("user_token"));
    }

    @Test // Job 12: empty fields and offline send nothing; a wrong password fails and stays logged out
    public void loginRefusals() throws Exception {
        LoginLogoutActivity l = Robolectric.buildActivity(LoginLogoutActivity.class).setup().get();
        // An empty password is refused locally, before any network check.
        logIn(l, "reader", "");
        assertEquals(l.getString(R.string.need_to_fill_all_fields), ShadowToast.getTextOfLatestToast());
        ConnectivityManager cm = (ConnectivityManager) l.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline attempt.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        logIn(l, "reader", "secret");
        assertEquals(l.getString(R.string.need_internet), ShadowToast.getTextOfLatestToast());
        // Neither refused attempt reached the server.
        assertTrue(PortalStandIn.requests.isEmpty());
        shadowOf(cm).setActiveNetworkInfo(online);
        logIn(l, "reader", "wrong");
        // The failure toast arrives asynchronously, after the server refuses the password.
        waitUntil(() -> l.getString(R.string.login_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(l.isFinishing());
        assertTrue(l.findViewById(R.id.login_go).isShown());
        openComments(1, 8, 0);
        assertFalse(last(GET).contains("user_token"));
    }

    @Test // Job 13: a registration shows the success message, and the new login can then log in
    public void registerThenLogIn() throws Exception {
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register(r, "newbie", "newbie@example.org", "pw123", "pw123");
        waitUntil(() -> r.findViewById(R.id.register_success).isShown());
        // Builds the expected text the way the screen shows it: the formatted resource read as
        // HTML and reduced to plain text.
        String expected = Html.fromHtml(r.getString(R.string.register_success, "newbie", "newbie@example.org")).toString();
        assertEquals(expected, text(r, R.id.register_success));
        LoginLogoutActivity l = Robolectric.buildActivity(LoginLogoutActivity.class).setup().get();
        logIn(l, "newbie", "pw123");
        waitUntil(l::isFinishing);
        // A fresh login screen showing the name proves the new account is logged in.
        assertEquals("newbie", text(Robolectric.buildActivity(LoginLogoutActivity.class).setup().get(), R.id.username));
    }

    @Test // Job 13: empty fields, differing passwords send nothing; the server's refusal shows, the form stays
    public void registerRefusals() throws Exception {
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register(r, "newbie", "", "pw123", "pw123");
        assertEquals(r.getString(R.string.need_to_fill_all_fields), ShadowToast.getTextOfLatestToast());
        register(r, "newbie", "newbie@example.org", "pw123", "pw124");
        assertEquals(r.getString(R.string.passwords_do_not_match), ShadowToast.getTextOfLatestToast());
        assertTrue(PortalStandIn.requests.isEmpty());
        register(r, "reader", "other@example.org", "pw123", "pw123");
        // The login already exists on the server, whose own message is shown as the toast.
        waitUntil(() -> "Login reader is already taken".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(r.findViewById(R.id.register_frame).isShown());
        assertTrue(r.findViewById(R.id.register_go).isShown());
        assertFalse(r.findViewById(R.id.register_success).isShown());
    }

    @Test // Job 18: after login the instance token is posted with the user token; a refresh posts it again
    public void pushTokenRegisteredAfterLoginAndOnRefresh() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        loginAsReader();
        // Login starts RegistrationIntentService; runRegistration runs it and waits for the token
        // to be posted.
        runRegistration(shadowOf(app).getNextStartedService());
        // Same sender id and scope as the registration, so this is the token the service posted.
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertEquals(Collections.singletonList(token), PortalStandIn.pushTokens());
        assertTrue(last("push/token.add.php").contains("user_token="));

        // Clearing the sent flag and running the instance id listener imitates a token refresh,
        // which registers again.
        PrefsUtils.putBoolean(app, "GCM_TOKEN_SENT_BOOL", false);
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        runRegistration(shadowOf(app).getNextStartedService());
        assertEquals(2, PortalStandIn.pushTokens().size());
        assertEquals(token, PortalStandIn.pushTokens().get(1));
    }

    @Test // Job 19: a news push makes a notification whose tap opens HomeActivity on that news
    public void newsPushOpensTheNews() throws Exception {
        notificationSettings(true, true, true);
        // Type "0" is a news push; the id and message arrive as strings.
        push("0", "5", "Big news");
        Notification n = notifications().get(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_content_title_news_event),
                n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Big news", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(5, tap.getIntExtra("NewsItem_KEY_ID", 0));
        assertEquals("news", tap.getStringExtra("NewsItem_KEY_ITEM_TYPE"));
    }

    @Test // Job 19: a comment push opens its news at the comment, a blog push its post, each its own
    public void commentAndBlogPushesOpenTheirOwnTargets() throws Exception {
        notificationSettings(true, true, true);
        // Type "2" is a comment push; the app looks up which news comment 3 belongs to and gets
        // news 1.
        push("2", "3", "Reader replied");
        push("1", "101", "New post");
        List<Notification> all = notifications();
        assertEquals(2, all.size());
        for (Notification n : all) {
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            // The comment notification is titled with the message, unlike the news one, which
            // tells the two apart.
            if ("Reader replied".equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())) {
                assertEquals(3, tap.getIntExtra("Comments_KEY_HIGHLIGHT_COMMENT_ID", 0));
                assertEquals(1, tap.getIntExtra("Comments_KEY_NEWS_ID", 0));
                assertEquals("news", tap.getStringExtra("Comments_KEY_NEWS_TYPE"));
            } else {
                // The blog notification opens the post itself, with no comments extras.
                assertFalse(tap.hasExtra("Comments_KEY_NEWS_ID"));
                assertEquals(101, tap.getIntExtra("NewsItem_KEY_ID", 0));
                assertEquals("blog_post", tap.getStringExtra("NewsItem_KEY_ITEM_TYPE"));
            }
        }
    }

    @Test // Job 19: each push type is dropped when its setting is off; an unknown comment gives none
    public void pushesWithoutNotification() throws Exception {
        notificationSettings(false, true, true);
        push("0", "5", "news");
        notificationSettings(true, false, true);
        push("1", "101", "blog");
        notificationSettings(true, true, false);
        push("2", "3", "comment");
        notificationSettings(true, true, true);
        // Each push type is sent while its own setting is off, so none notifies. Only this comment
        // push, with every setting on, looks its comment up, giving exactly one find request; the
        // unknown comment then gives no notification.
        push("2", "999", "gone");
        assertTrue(notifications().isEmpty());
        assertEquals(1, requests("comments/find.php").size());
    }

    private static CommentsActivity startComments(int newsId, int count, int highlight) {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records the started intent, which is replayed to build the activity.
        CommentsActivity.start(app, newsId, highlight, count, "news");
        return Robolectric.buildActivity(CommentsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static CommentsActivity openComments(int newsId, int count, int highlight) throws Exception {
        CommentsActivity a = startComments(newsId, count, highlight);
        // Waits only for loading to end; the list may still be empty or show zero data.
        waitUntil(() -> !a.findViewById(R.id.loading).isShown());
        return a;
    }

    private static String flashedRow(int commentId) throws Exception {
        CommentsActivity a = startComments(1, 8, commentId);
        // One-element arrays let the lambda keep state across polls.
        String[] flashed = {null};
        int[] frames = {0};
        waitUntil(() -> {
            // Advances about one frame of animation time per poll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            ListView lv = list(a);
            for (int i = 0; i < lv.getChildCount(); i++) {
                // A flashing row carries a ColorDrawable background; the last such row seen is
                // reported.
                if (lv.getChildAt(i).getBackground() instanceof ColorDrawable) {
                    flashed[0] = text(lv.getChildAt(i), R.id.comment_text);
                }
            }
            // Gives up after 60 frames once rows exist, returning null so the caller's assertion
            // fails.
            return flashed[0] != null || (lv.getChildCount() > 0 && ++frames[0] > 60);
        });
        return flashed[0];
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.comments_list);
    }

    private static CommentsAdapter adapter(Activity a) {
        return (CommentsAdapter) list(a).getAdapter();
    }

    private static View row(Activity a, int position) {
        // A null convert view builds a fresh, unattached row from the adapter's current data.
        return adapter(a).getView(position, null, list(a));
    }

    private static String tree(Activity a) {
        return adapter(a).getComments().stream().map(c -> c.getId() + ":" + c.getLevel()).collect(toList()).toString();
    }

    private static void longPress(Activity a, int position) {
        ListView lv = list(a);
        // Calls the listener directly with no row view, as the menu is expected to go by position.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, position);
    }

    private static void sendFromAddScreen(CommentsActivity from, String... texts) throws Exception {
        // The add screen was started for a result by the click made just before this call.
        IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
        AddCommentActivity add = Robolectric.buildActivity(AddCommentActivity.class, req.intent).setup().get();
        for (String text : texts) {
            ((EditText) add.findViewById(R.id.comment_text)).setText(text);
            // Idles after setting the text so changes the screen reacts to are handled before the
            // send action.
            shadowOf(Looper.getMainLooper()).idle();
            ((Toolbar) add.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.send_comment, 0);
        }
        waitUntil(add::isFinishing);
        // Delivers the add screen's result so the comments screen reloads.
        shadowOf(from).receiveResult(req.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }


    private static String text(Activity a, int id) {
        // Searches the whole window, including views outside the content layout.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void logIn(Activity l, String... loginPassword) {
        submit(l, R.id.login_go, new int[]{R.id.input_login, R.id.input_password}, loginPassword);
    }

    private static void register(Activity r, String... loginEmailPasswords) {
        submit(r, R.id.register_go, new int[]{R.id.input_login, R.id.input_email, R.id.input_password,
                R.id.input_password_confirm}, loginEmailPasswords);
    }

    private static void submit(Activity a, int button, int[] fields, String[] values) {
        // Values pair with fields by index; a shorter values array would throw.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) a.findViewById(fields[i])).setText(values[i]);
        }
        a.findViewById(button).performClick();
    }

    private static void runRegistration(Intent started) throws Exception {
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        int before = PortalStandIn.pushTokens().size();
        Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);
        Application app = RuntimeEnvironment.getApplication();
        // Waits for both a newly stored token and the sent flag, as both are written once
        // registration completes.
        waitUntil(() -> PortalStandIn.pushTokens().size() > before
                && PrefsUtils.getBoolean(app, "GCM_TOKEN_SENT_BOOL", false));
    }

    private static void notificationSettings(boolean news, boolean blog, boolean comment) {
        Application app = RuntimeEnvironment.getApplication();
        PrefsUtils.putBoolean(app, app.getString(R.string.prefs_key_notification_news), news);
        PrefsUtils.putBoolean(app, app.getString(R.string.prefs_key_notification_blog), blog);
        PrefsUtils.putBoolean(app, app.getString(R.string.prefs_key_notification_comment), comment);
    }

    private static void push(String type, String id, String message) throws Exception {
        // Push data arrives as string extras, so type and id are passed as strings.
        Intent intent = new Intent().putExtra("from", "portal").putExtra("type", type)
                .putExtra("id", id).putExtra("message", message);
        final MyGcmListenerService s = Robolectric.buildService(MyGcmListenerService.class, intent)
                .create().startCommand(0, 1).get();
        // The listener service stops itself once it has handled the push.
        waitUntil(() -> shadowOf(s).isStoppedBySelf());
    }

    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }
}
