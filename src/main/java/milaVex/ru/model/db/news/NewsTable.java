/*
 * Names the columns of the news table and defines its schema: DATABASE_CREATE_TEMPLATE takes the
 * table name in its %s slot, and COLUMNS lists every column in the same order as the schema.
 * NewsDatabase reads rows back by these names.
 */
package milaVex.ru.model.db.news;

/**
 * Definition for news table.
 */
public class NewsTable {
	public static final String AUTHOR = "author";
	public static final String BLOG_PARAM = "blogParam";
	public static final String COMMENTS_COUNT = "commentsCount";
	public static final String DATE_TIME_MILLIS = "dateTimeMillis";
	/**
	 * In SQL this column is named "fullText", even though the constant is DETAIL_TEXT.
	 */
	public static final String DETAIL_TEXT = "fullText";
	public static final String ID = "id";
	public static final String IMAGE_URL = "imageUrl";
	public static final String NEWS_ID = "newsId";
	public static final String NEWS_LINK = "newsLink";
	public static final String RATING = "rating";
	public static final String SAVED_TIME = "savedTime";
	public static final String SUBSCRIPTION = "subscription";
	public static final String TAGS = "tags";
	public static final String TITLE = "title";
	public static final String TYPE = "type";
	protected static final String DATABASE_CREATE_TEMPLATE = " CREATE TABLE %s (" +
			ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
			NEWS_ID + " INTEGER UNIQUE," +
			TYPE + " TEXT," +
			TITLE + " TEXT," +
			AUTHOR + " TEXT," + // Json
			TAGS + " TEXT," + // Json
			IMAGE_URL + " TEXT," +
			DETAIL_TEXT + " TEXT," +
			DATE_TIME_MILLIS + " BIGINT," +
			BLOG_PARAM + " TEXT," + // Json
			COMMENTS_COUNT + " INTEGER, " +
			NEWS_LINK + " TEXT," +
			RATING + " TEXT," + // Json
			SUBSCRIPTION + " TEXT," +  // Json
			SAVED_TIME + " BIGINT" +
			")";
	public static final String[] COLUMNS = {
			ID,
			NEWS_ID,
			TYPE,
			TITLE,
			AUTHOR,
			TAGS,
			IMAGE_URL,
			DETAIL_TEXT,
			DATE_TIME_MILLIS,
			BLOG_PARAM,
			COMMENTS_COUNT,
			NEWS_LINK,
			RATING,
			SUBSCRIPTION,
			SAVED_TIME
	};
	
	public static String[] columns() {
		// Returns the shared array itself, so changing one of its elements changes it for every
		// caller.
		return COLUMNS;
	}
}
