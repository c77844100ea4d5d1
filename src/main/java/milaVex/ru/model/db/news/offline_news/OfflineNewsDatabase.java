/*
 * Caches each feed's latest news in the fixed-size offlineNews table for offline reading. On a
 * background thread, saveNewsList reads the newsIds a feed already stores and splits the incoming
 * list into unseen and known items. It writes unseen items over the rows with the oldest
 * savedTime, then refreshes savedTime on known ones. Nothing here inserts rows, so the row count
 * set at table creation stays fixed and old items are recycled. getNewsListAsync reads one feed
 * back, skipping placeholder rows, and reports through a callback on the caller's thread.
 */
package milaVex.ru.model.db.news.offline_news;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;

import com.google.gson.Gson;

import milaVex.ru.model.GetListCallback;
import milaVex.ru.model.api.news.objects.NewsItem;
import milaVex.ru.model.db.Database;
import milaVex.ru.model.db.news.NewsDatabase;
import milaVex.ru.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OfflineNewsDatabase extends NewsDatabase {

    private static final Logger logger = Logger.getLogger(OfflineNewsDatabase.class);

    /**
     * Returns the items of list whose newsId appears nowhere in source, in list's order. For
     * source ids {1, 2} and list ids {2, 3}, it returns the item with id 3.
     */
    private static List<NewsItem> createListToSave(List<NewsItem> source, List<NewsItem> list) {
        List<NewsItem> result = new ArrayList<>();
        boolean shouldSave;
        for (NewsItem newsItem : list) {
            shouldSave = true;
            for (NewsItem sourceItem : source) {
                if (sourceItem.getNewsId() == newsItem.getNewsId()) {
                    shouldSave = false;
                    break;
                }
            }
            if (shouldSave) {
                result.add(newsItem);
            }
        }
        return result;
    }

    /**
     * Counterpart of createListToSave: returns the items of list whose newsId is present in
     * source, using the incoming objects rather than the stored ones. With the same {1, 2} and {2,
     * 3}, it returns item 2, so the two results split list with no overlap.
     */
    private static List<NewsItem> createListToUpdate(List<NewsItem> source, List<NewsItem> list) {
        List<NewsItem> result = new ArrayList<>();
        NewsItem sourceNewsItem;
        for (NewsItem newsItem : list) {
            sourceNewsItem = null;
            for (NewsItem sourceItem : source) {
                if (sourceItem.getNewsId() == newsItem.getNewsId()) {
                    // There is no break, so the scan always runs to the end; only whether some
                    // match was found matters.
                    sourceNewsItem = sourceItem;
                }
            }
            if (sourceNewsItem != null) {
                result.add(newsItem);
            }
        }
        return result;
    }

    public static NewsItem getNewsItem(int newsId) {
        Cursor c = null;
        try {
            String[] columns = OfflineNewsTable.columns();
            c = Database.getDb().query(OfflineNewsTable.TABLE, columns,
                    "newsId = " + newsId, null, null, null, null);
            // A newsId can be stored once per feed, so when several feeds hold it, this returns
            // whichever matching row comes first. No match returns null.
            if (c.moveToFirst()) {
                return createFullNewsItemFromCursor(c);
            }
        } catch (Exception e) {
            logger.e("Cannot select news item", e);
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    public static void getNewsListAsync(final int feedTypeCode, final GetListCallback<NewsItem> callback) {
        // Must be called on a Looper thread; both callbacks are posted back to it.
        final Handler handler = new Handler();
        new Thread() {
            @Override
            public void run() {
                Cursor c = null;
                try {
                    String[] columns = OfflineNewsTable.columns();
                    c = Database.getDb().query(OfflineNewsTable.TABLE, columns,
                            OfflineNewsTable.FEED_TYPE_CODE + " = " + feedTypeCode + " AND " +
                                    "newsId >= 0", null, null, null, "dateTimeMillis DESC");
                    final List<NewsItem> list = createNewsListOfFullItemsFromCursor(c);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(list);
                        }
                    });
                } catch (Exception e) {
                    logger.e("Cannot select news items", e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure();
                        }
                    });
                } finally {
                    if (c != null) c.close();
                }
            }
        }.start();
    }

    // Each new item overwrites one row with the oldest savedTime (items saved together share one)
    private static void saveNewNewsItems(int feedTypeCode, List<NewsItem> newsItems) {
        // The subquery picks the oldest row across the whole table, whatever its feed, so saving
        // into one feed can recycle another feed's rows. Stubs, with savedTime 1 to 100, are taken
        // before any real save.
        try {
            Database.getDb().beginTransaction();
            SQLiteStatement statement = Database.getDb().compileStatement(
                    "UPDATE offlineNews SET newsId = ?, type = ?, title = ?, author = ?, tags = ?, imageUrl = ?, fullText = ?, dateTimeMillis = ?, blogParam = ?, commentsCount = ?, newsLink = ?, rating = ?, subscription = ?, savedTime = ?, feedTypeCode = ? WHERE id = (SELECT id FROM offlineNews ORDER BY savedTime LIMIT 1);"
            );
            // Each execution re-runs the subquery, and the row just written now carries the
            // current time. Successive items therefore take successive oldest rows: three items
            // over fresh stubs take the rows with savedTime 1, 2 and 3.
            for (NewsItem newsItem : newsItems) {
                statement.bindLong(1, newsItem.getNewsId());
                statement.bindString(2, defaultIfNull(newsItem.getType(), ""));
                statement.bindString(3, defaultIfNull(newsItem.getName(), ""));
                Gson gson = Database.getGson();
                statement.bindString(4, gson.toJson(newsItem.getAuthor()));
                statement.bindString(5, gson.toJson(newsItem.getTags()));
                statement.bindString(6, defaultIfNull(newsItem.getImageUrl(), ""));
                statement.bindString(7, defaultIfNull(newsItem.getDetailText(), ""));
                statement.bindLong(8, newsItem.getDateMillis());
                statement.bindString(9, gson.toJson(newsItem.getBlogParam()));
                statement.bindLong(10, newsItem.getCommentsCount());
                statement.bindString(11, defaultIfNull(newsItem.getNewsLink(), ""));
                statement.bindString(12, gson.toJson(newsItem.getRating()));
                statement.bindString(13, gson.toJson(newsItem.getSubscription()));
                statement.bindLong(14, new Date().getTime());
                // This also moves the recycled row into this feed.
                statement.bindLong(15, feedTypeCode);
                // A clash on UNIQUE (newsId, feedTypeCode) throws here. The catch then skips
                // setTransactionSuccessful, so endTransaction rolls back the whole batch.
                statement.execute();
                statement.clearBindings();
            }
            Database.getDb().setTransactionSuccessful();
        } catch (Exception e) {
            logger.e("Cannot update table: " + e);
        } finally {
            Database.getDb().endTransaction();
        }
    }

    public static void saveNewsList(final int feedTypeCode, final List<NewsItem> newsList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor c = null;
                try {
                    String[] columns = new String[]
                            {
                                    "id",
                                    OfflineNewsTable.FEED_TYPE_CODE,
                                    "newsId"
                            };
                    c = Database.getDb().query(OfflineNewsTable.TABLE, columns,
                            OfflineNewsTable.FEED_TYPE_CODE + " = " + feedTypeCode,
                            null, null, null, null);
                    // Only id, feedTypeCode and newsId are read, which is enough for the newsId
                    // comparisons in the two split helpers.
                    List<NewsItem> savedNews = createNewsListOfShortItemsFromCursor(c);
                    final List<NewsItem> itemsToSave = createListToSave(savedNews, newsList);
                    final List<NewsItem> itemsToUpdate = createListToUpdate(savedNews, newsList);
                    // New items are written before known ones are refreshed. If a known item's row
                    // is among the oldest, it may be recycled first, and its refresh then matches
                    // no row.
                    saveNewNewsItems(feedTypeCode, itemsToSave);
                    updateSavedNewsItems(feedTypeCode, itemsToUpdate);
                } catch (Exception e) {
                    logger.e("Cannot save offline news database", e);
                } finally {
                    if (c != null) c.close();
                }
            }
        }).start();
    }

    private static void updateSavedNewsItems(int feedTypeCode, List<NewsItem> newsItems) {
        try {
            Database.getDb().beginTransaction();
            // Setting savedTime to now marks a still-listed item as recent, which moves it to the
            // back of the recycling order used by saveNewNewsItems.
            SQLiteStatement statement =
                    Database.getDb().compileStatement("UPDATE " + OfflineNewsTable.TABLE + " SET " +
                            "savedTime = ?" +
                            " WHERE newsId = ? AND " +
                            OfflineNewsTable.FEED_TYPE_CODE + " = ?");
            for (NewsItem newsItem : newsItems) {
                statement.bindLong(1, new Date().getTime());
                statement.bindLong(2, newsItem.getNewsId());
                statement.bindLong(3, feedTypeCode);
                statement.execute();
                statement.clearBindings();
            }
            Database.getDb().setTransactionSuccessful();
        } catch (Exception e) {
            logger.d("Cannot update saved news items");
        } finally {
            Database.getDb().endTransaction();
        }
    }
}
