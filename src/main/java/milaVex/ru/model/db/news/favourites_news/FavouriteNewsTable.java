/*
 * Defines the favouriteNews schema with one row per newsId, creates the table, and on upgrade
 * drops and recreates it.
 */
package milaVex.ru.model.db.news.favourites_news;

import android.database.sqlite.SQLiteDatabase;

import milaVex.ru.model.db.news.NewsTable;

public class FavouriteNewsTable extends NewsTable {

    public static final String TABLE = "favouriteNews";
    /**
     * author, tags, blogParam, rating and subscription hold Gson JSON text; savedTime holds epoch
     * milliseconds.
     */
    private static final String DATABASE_CREATE = String.format(" CREATE TABLE %s (" +
                    "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    "newsId INTEGER UNIQUE," +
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
                    "savedTime BIGINT)",
            TABLE);

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so stored favourites are deleted rather than
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }
}
