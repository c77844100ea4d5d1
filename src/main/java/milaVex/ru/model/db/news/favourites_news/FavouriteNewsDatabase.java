/*
 * Stores news items the user marks as favourites in the favouriteNews table, one row per newsId,
 * and reads them back as full NewsItem objects. On save, object-valued fields become Gson JSON
 * text and null strings become empty. Reading relies on the inherited cursor-to-item builders.
 * Database errors are caught and logged inside each method, so callers get false, null, an
 * onFailure callback or nothing instead of an exception.
 */
package milaVex.ru.model.db.news.favourites_news;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.google.gson.Gson;

import milaVex.ru.model.GetListCallback;
import milaVex.ru.model.api.news.objects.NewsItem;
import milaVex.ru.model.db.Database;
import milaVex.ru.model.db.news.NewsDatabase;
import milaVex.ru.util.Logger;

import java.util.Date;
import java.util.List;

public class FavouriteNewsDatabase extends NewsDatabase {

    private static final Logger logger = Logger.getLogger(FavouriteNewsDatabase.class);

    public static boolean containsNewsItem(int newsId) {
        Cursor c = null;
        try {
            String[] columns = new String[]{"id", "newsId"};
            // Only the match count is used, so the selected columns don't matter. newsId is an
            // int, so concatenating it into the selection can only produce a number.
            c = Database.getDb().query(FavouriteNewsTable.TABLE, columns,
                    "newsId = " + newsId, null, null, null, null);
            return c.getCount() > 0;
        } catch (Exception e) {
            logger.e("Cannot check favourite news item", e);
        } finally {
            if (c != null) c.close();
        }
        // Reached only after an exception, so a database error reads as "not a favourite".
        return false;
    }

    public static void deleteNewsItem(int newsId) {
        String theQuery = "newsId = " + newsId;
        try {
            // Removes every row with this newsId. Because the column is UNIQUE that is at most one
            // row, and an absent id is a no-op.
            Database.getDb().delete(FavouriteNewsTable.TABLE, theQuery, null);
        } catch (Exception e) {
            logger.e("Cannot delete news item: " + e);
        }
    }

    public static NewsItem getNewsItem(int newsId) {
        Cursor c = null;
        try {
            String[] columns = FavouriteNewsTable.columns();
            c = Database.getDb().query(FavouriteNewsTable.TABLE, columns,
                    "newsId = " + newsId, null, null, null, null);
            NewsItem item = null;
            // newsId is UNIQUE, so the first row is the only one; when no row matches, item stays
            // null.
            if (c.moveToFirst())
                item = createFullNewsItemFromCursor(c);
            return item;
        } catch (Exception e) {
            logger.e("Cannot select news item: " + e);
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    public static void getNewsListAsync(final GetListCallback<NewsItem> callback) {
        // The Handler binds to the calling thread's Looper, so this must be called from a Looper
        // thread such as the main thread. Both callbacks run there, not on the worker thread.
        final Handler handler = new Handler();
        new Thread() {
            @Override
            public void run() {
                Cursor c = null;
                try {
                    String[] columns = FavouriteNewsTable.columns();
                    // Sorted by publication time (dateTimeMillis), newest first, not by when the
                    // item was favourited.
                    c = Database.getDb().query(FavouriteNewsTable.TABLE, columns, null, null, null, null, "dateTimeMillis DESC");
                    final List<NewsItem> list = createNewsListOfFullItemsFromCursor(c);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(list);
                        }
                    });
                } catch (Exception e) {
                    logger.e("Cannot select news item: " + e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure();
                        }
                    });
                } finally {
                    // The list is fully built before the cursor closes here, so the posted
                    // callback only sees the list and never the cursor.
                    if (c != null) c.close();
                }
            }
        }.start();
    }

    public static void saveNewsItem(NewsItem item) {
        try {
            final ContentValues cv = new ContentValues();
            cv.put("newsId", item.getNewsId());
            cv.put("type", defaultIfNull(item.getType(), ""));
            cv.put("title", defaultIfNull(item.getName(), ""));
            final Gson gson = Database.getGson();
            // Gson writes a null field as the text "null", so these JSON columns always get a
            // string rather than SQL NULL.
            cv.put("author", gson.toJson(item.getAuthor()));
            cv.put("tags", gson.toJson(item.getTags()));
            cv.put("imageUrl", defaultIfNull(item.getImageUrl(), ""));
            cv.put("fullText", defaultIfNull(item.getDetailText(), ""));
            cv.put("dateTimeMillis", item.getDateMillis());
            cv.put("blogParam", gson.toJson(item.getBlogParam()));
            cv.put("commentsCount", item.getCommentsCount());
            cv.put("newsLink", defaultIfNull(item.getNewsLink(), ""));
            cv.put("rating", gson.toJson(item.getRating()));
            cv.put("subscription", gson.toJson(item.getSubscription()));
            cv.put("savedTime", new Date().getTime());

            // newsId is UNIQUE and conflicts are ignored, so saving an already-favourited item
            // keeps the old row unchanged, including its savedTime, rather than refreshing it.
            Database.getDb().insertWithOnConflict(FavouriteNewsTable.TABLE, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            logger.e("Cannot save news item: " + e);
        }
    }
}
