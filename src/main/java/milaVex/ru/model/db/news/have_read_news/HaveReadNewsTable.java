/*
 * Defines the haveReadNews schema: an autoincrement id plus a newsId and a type, with no
 * uniqueness on the pair. An upgrade drops and recreates the table.
 */
package milaVex.ru.model.db.news.have_read_news;

import android.database.sqlite.SQLiteDatabase;

public class HaveReadNewsTable {

    public static final String TABLE = "haveReadNews";

    public static final String ID = "id";
    public static final String NEWS_ID = "newsId";
    public static final String NEWS_TYPE = "newsType";

    private static final String DATABASE_CREATE = " CREATE TABLE " + TABLE + "(" +
            ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            NEWS_ID + " INTEGER," +
            NEWS_TYPE + " TEXT)";

    public static String[] columns() {
        // Builds a fresh array on each call, so a caller that modifies it affects no one else.
        return new String[]{ID, NEWS_ID, NEWS_TYPE};
    }

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table, which discards every read mark.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }
}
