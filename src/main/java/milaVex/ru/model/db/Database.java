/*
 * Keeps one SQLiteOpenHelper for news.db in a static field, set by init. getDb opens the file on
 * first use, creating or upgrading it as needed. onCreate and onUpgrade pass the call to the
 * favourites, have-read and offline tables in that fixed order. The cursor helpers look columns up
 * by name.
 */
package milaVex.ru.model.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import milaVex.ru.model.db.news.favourites_news.FavouriteNewsTable;
import milaVex.ru.model.db.news.have_read_news.HaveReadNewsTable;
import milaVex.ru.model.db.news.offline_news.OfflineNewsTable;

/**
 * The app's SQLite database with its tables, plus cursor helpers. The Application calls init
 * before anything calls getDb.
 */
public class Database extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "news.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new versions on
     * the next open.
     */
    private static final int DATABASE_VERSION = 1;

    private static final Gson gson = new Gson();
    private static Database instance;

    private Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static void init(Context context) {
        // The application context is stored so the singleton does not hold on to an Activity. A
        // second call replaces the instance.
        instance = new Database(context.getApplicationContext());
    }

    public static SQLiteDatabase getDb() {
        // Throws NullPointerException if init has not run. The first call may create or upgrade
        // the file on disk.
        return instance.getWritableDatabase();
    }

    /**
     * Gson for the JSON columns.
     */
    public static Gson getGson() {
        return gson;
    }

    public static int getInt(Cursor cursor, String columnName) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no column of
        // that name.
        return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
    }

    public static long getLong(Cursor cursor, String columnName) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
    }

    public static String getString(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, and creates all three tables in one
        // go.
        FavouriteNewsTable.onCreate(db);
        HaveReadNewsTable.onCreate(db);
        OfflineNewsTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        FavouriteNewsTable.onUpgrade(db, oldVersion, newVersion);
        HaveReadNewsTable.onUpgrade(db, oldVersion, newVersion);
        OfflineNewsTable.onUpgrade(db, oldVersion, newVersion);
    }
}
