/*
 * Turns each incoming push message into a system notification that opens HomeActivity on the item
 * it refers to. The message's type selects news ("0"), comment ("2") or blog ("1") handling; each
 * kind can be switched off in preferences, and a comment message first makes a blocking lookup
 * that supplies the extras needed to open the right page. A bad id, an unknown type, a
 * switched-off kind or a failed lookup ends in the outer catch or an early return, and then no
 * notification is posted.
 */
package milaVex.ru.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import milaVex.ru.R;
import milaVex.ru.controller.activity.HomeActivity;
import milaVex.ru.model.GetObjectCallback;
import milaVex.ru.model.api.FindItem;
import milaVex.ru.model.api.NewApi;
import milaVex.ru.util.Logger;
import milaVex.ru.util.PrefsUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class MyGcmListenerService extends GcmListenerService {

    /**
     * Shared by all messages handled while the process lives; it starts at zero, so the first
     * notification id is 1.
     */
    private static final AtomicInteger notificationCounter = new AtomicInteger();
    private Logger logger = Logger.getLogger(MyGcmListenerService.class);
    private NewApi api = new NewApi();

    @Override
    public void onMessageReceived(String from, final Bundle data) {
        try {
            logger.d("Received message from %s: {%s}", from, data);

            String type = data.getString("type");
            // A missing or non-numeric id throws NumberFormatException here, caught below, so the
            // message is dropped.
            final int itemId = Integer.valueOf(data.getString("id"));

            final NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setAutoCancel(true);

            // The item id goes in for every type; for comments the same id also becomes the
            // highlighted comment id below.
            final Intent intent = new Intent(this, HomeActivity.class)
                    .putExtra("NewsItem_KEY_ID", itemId);

            // A missing type makes the string switch throw NullPointerException, which the outer
            // catch logs.
            switch (type) {
                case "0":
                    if (!PrefsUtils.getBoolean(this, R.string.prefs_key_notification_news)) {
                        logger.d("News notifications turned off");
                        return;
                    }
                    builder.setContentTitle(getString(R.string.notification_content_title_news_event));
                    builder.setContentText(data.getString("message"));
                    intent.putExtra("NewsItem_KEY_ITEM_TYPE", "news");
                    break;
                case "2":
                    if (!PrefsUtils.getBoolean(this, R.string.prefs_key_notification_comment)) {
                        logger.d("Comment notifications turned off");
                        return;
                    }
                    // The callback cannot assign a local variable, so this counter records whether
                    // onSuccess ran.
                    final AtomicInteger success = new AtomicInteger();
                    // Comment notifications use the message as title and set no content text.
                    builder.setContentTitle(data.getString("message"));
                    api.syncPost("https://portal.example/api/2.0/method/comments/find.php", new RequestParams("id", itemId),
                            new GetObjectCallback<FindItem>(){
                                @Override
                                public void onSuccess(FindItem findItem) {
                                    success.incrementAndGet();
                                    FindItem.ItemInfo itemInfo = findItem.getResult();
                                    intent.putExtra("Comments_KEY_HIGHLIGHT_COMMENT_ID", itemId);
                                    // These extras name the news item, its type and the page
                                    // holding the comment, taken from the lookup result.
                                    intent.putExtra("Comments_KEY_NEWS_ID", itemInfo.getItemId());
                                    intent.putExtra("Comments_KEY_NEWS_TYPE", itemInfo.getItemType());
                                    intent.putExtra("Comments_KEY_PAGE_NUM", itemInfo.getPage());

                                }

                                @Override
                                public void onFailure() {

                                }
                            }, new TypeToken<FindItem>(){}
                    );
                    // the request is synchronous; skip the notification if the comment lookup failed
                    if (success.get() == 0) {
                        return;
                    }
                    break;
                case "1":
                    if (!PrefsUtils.getBoolean(this, R.string.prefs_key_notification_blog)) {
                        logger.d("Blog notifications turned off");
                        return;
                    }
                    builder.setContentTitle(getString(R.string.notification_content_title_news_event));
                    builder.setContentText(data.getString("message"));
                    intent.putExtra("NewsItem_KEY_ITEM_TYPE", "blog_post");
                    break;
                default:
                    logger.e("Unsupported notification type: '%s'", type);
                    return;
            }

            // Intents differing only in extras would match the same PendingIntent, so each
            // notification's id is its request code and every tap opens its own item.
            int notificationId = notificationCounter.incrementAndGet();
            // FLAG_UPDATE_CURRENT replaces the extras if a pending intent with this request code
            // already exists, e.g. after the counter restarts in a new process.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, builder.build());
        } catch (Exception e) {
            // Any exception is logged with the whole bundle and the message is dropped.
            logger.e("Cannot handle event " + data, e);
        }
    }
}
