/*
 * Records which news items have been read in the haveReadNews table, keyed by the pair of newsId
 * and type. Add, check and remove each open the shared database themselves and catch errors around
 * their database work after a debug log. A failed check therefore reads as unread, and a failed
 * add or remove is silently skipped.
 */
package milaVex.ru.model.db.news.have_read_news;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import milaVex.ru.model.db.Database;
import milaVex.ru.util.Logger;

public class HaveReadNewsDatabase {

    private static final Logger logger = Logger.getLogger(HaveReadNewsDatabase.class);

    public static void addNewsItem(int newsId, String type) {
        logger.d("Add news item [%s, %s]", type, newsId);
        try {
            final ContentValues cv = new ContentValues();
            // The id is stored as text, but the INTEGER column's affinity stores it as a number,
            // so the numeric comparisons in the other methods still match.
            cv.put(HaveReadNewsTable.NEWS_ID, String.valueOf(newsId));
            cv.put(HaveReadNewsTable.NEWS_TYPE, type);
            // The table has no UNIQUE constraint on the pair, so CONFLICT_IGNORE has nothing to
            // ignore, and marking the same item twice adds a second row.
            Database.getDb().insertWithOnConflict(HaveReadNewsTable.TABLE, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            logger.d("Cannot insert into HaveReadNewsDatabase", e);
        }
    }

    public static boolean containsNewsItem(int newsId, String type) {
        Cursor c = null;
        try {
            String[] columns = HaveReadNewsTable.columns();
            c = Database.getDb().query(HaveReadNewsTable.TABLE, columns,
                    HaveReadNewsTable.NEWS_ID + " = " + newsId + " AND " +
                            HaveReadNewsTable.NEWS_TYPE + " = ?",
                    new String[]{type}, null, null, null);
            // Any count above zero counts as read, so duplicate rows from repeated adds don't
            // change the answer.
            return c.getCount() > 0;
        } catch (Exception e) {
            logger.d("Cannot SELECT from HaveReadNewsDatabase", e);
        } finally {
            if (c != null) try {
                c.close();
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    public static void removeNewsItem(int newsId, String type) {
        logger.d("Remove news item [%s, %s]", type, newsId);
        try {
            Database.getDb().delete(HaveReadNewsTable.TABLE,
                    HaveReadNewsTable.NEWS_ID + " = ? " +
                            " AND " + HaveReadNewsTable.NEWS_TYPE + " = ?;",
                    new String[]{String.valueOf(newsId), type});
        } catch (Exception e) {
            logger.d("Cannot remove from HaveReadNewsDatabase", e);
        }
    }
}
