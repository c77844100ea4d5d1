/*
 * Defines the offlineNews schema and, on creation, fills it with 100 placeholder rows that
 * OfflineNewsDatabase later overwrites in place, oldest savedTime first. An upgrade drops the
 * table and recreates it with fresh stubs, discarding cached news.
 */
package milaVex.ru.model.db.news.offline_news;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import milaVex.ru.model.db.news.NewsTable;

public class OfflineNewsTable extends NewsTable {

    public static final String TABLE = "offlineNews";
    /**
     * Keeps each feed's rows apart; the stubs carry 0.
     */
    public static final String FEED_TYPE_CODE = "feedTypeCode";
    /**
     * Each feed keeps its own rows, so (newsId, feedTypeCode) is UNIQUE, and feedTypeCode is NOT NULL.
     */
    private static final String DATABASE_CREATE = " CREATE TABLE " + TABLE + "(" +
            "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            "newsId INTEGER," +
            FEED_TYPE_CODE + " INTEGER NOT NULL," +
            "type TEXT," +
            "title TEXT," +
            "author TEXT," +
            "tags TEXT," +
            "imageUrl TEXT," +
            "fullText TEXT," +
            "dateTimeMillis BIGINT," +
            "blogParam TEXT," +
            "commentsCount INTEGER, " +
            "newsLink TEXT," +
            "rating TEXT," +
            "subscription TEXT," +
            "savedTime BIGINT," +
            "UNIQUE (newsId, " + FEED_TYPE_CODE + "))"
            ;

    /**
     * Creation and stub filling must happen together: the save path only updates existing rows, so
     * a table without stubs would never receive any news.
     */
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
        fillTableWithStubRows(db);
    }

    // Pre-fills the table with placeholder rows (negative newsId) that are later overwritten
    private static void fillTableWithStubRows(SQLiteDatabase db) {
        // This count is the cache's permanent capacity, shared by all feeds.
        int rowsCount = 100;
        try {
            db.beginTransaction();
            // rating and subscription are not listed, so stubs hold NULL there; the 13
            // placeholders bind in column order.
            SQLiteStatement statement = db.compileStatement(
                    "INSERT INTO " + TABLE +
                            " (newsId, " +
                            FEED_TYPE_CODE + ", " +
                            "type, title, author, tags, imageUrl, fullText, dateTimeMillis, blogParam, commentsCount, newsLink, savedTime)" +
                                    " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
            );
            for (int i = 0; i < rowsCount; i++) {
                // Ids run from -1 to -100. They are negative so readers can skip stubs with newsId
                // >= 0, and distinct so UNIQUE (newsId, feedTypeCode) holds for stubs that all
                // share feed code 0.
                statement.bindLong(1, -(i + 1));
                statement.bindLong(2, 0);
                statement.bindString(3, "");
                statement.bindString(4, "");
                statement.bindString(5, "");
                statement.bindString(6, "");
                statement.bindString(7, "");
                statement.bindString(8, "");
                statement.bindLong(9, 0);
                statement.bindString(10, "");
                statement.bindLong(11, 0);
                statement.bindString(12, "");
                // Each stub gets a distinct savedTime of 1 through 100, older than any real save, so
                // the stubs are overwritten first and a single row holds the minimum.
                statement.bindLong(13, i + 1);
                statement.execute();
                statement.clearBindings();
            }
            // Without this call, endTransaction in the finally rolls every stub back. Unlike the
            // database helpers, an exception here is not caught and reaches onCreate's caller.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }
}
