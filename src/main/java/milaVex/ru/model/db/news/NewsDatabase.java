/*
 * Rebuilds NewsItem objects from news table rows: plain columns are read directly, and JSON text
 * columns are parsed into nested types with the shared Gson from Database. Full items restore
 * every stored column, while short items carry only the news id.
 */
package milaVex.ru.model.db.news;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import milaVex.ru.model.api.news.objects.NewsItem;
import milaVex.ru.model.db.Database;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds news items from database cursors.
 */
public class NewsDatabase {
	protected static NewsItem createFullNewsItemFromCursor(Cursor cursor) {
		NewsItem newsItem = new NewsItem();
		
		newsItem.setNewsId(Database.getInt(cursor, NewsTable.NEWS_ID));
		newsItem.setType(Database.getString(cursor, NewsTable.TYPE));
		final Gson gson = Database.getGson();
		// Tags, author, blog, rating and subscription are stored as JSON text. Gson's fromJson
		// returns null when given null text, and a null tags value later reads as an empty list
		// through getTags.
		List<NewsItem.Tag> tags = gson.fromJson(
				Database.getString(cursor, NewsTable.TAGS),
				new TypeToken<List<NewsItem.Tag>>() {}.getType()
		);
		newsItem.setTags(tags);
		
		newsItem.setName(Database.getString(cursor, NewsTable.TITLE));
		newsItem.setAuthor(
				gson.fromJson(Database.getString(cursor, NewsTable.AUTHOR), NewsItem.Author.class)
		);
		newsItem.setImageUrl(
				Database.getString(cursor, NewsTable.IMAGE_URL)
		);
		newsItem.setDetailText(
				Database.getString(cursor, NewsTable.DETAIL_TEXT)
		);
		// Fields that have no column, such as feedType, recommended and advertisement, keep their
		// defaults.
		newsItem.setDate(
				new Date(Database.getLong(cursor, NewsTable.DATE_TIME_MILLIS))
		);
		newsItem.setCommentsCount(
				Database.getInt(cursor, NewsTable.COMMENTS_COUNT)
		);
		newsItem.setBlogParam(
				gson.fromJson(Database.getString(cursor, NewsTable.BLOG_PARAM), NewsItem.BlogParam.class)
		);
		newsItem.setNewsLink(
				Database.getString(cursor, NewsTable.NEWS_LINK)
		);
		newsItem.setRating(
				gson.fromJson(Database.getString(cursor, NewsTable.RATING), NewsItem.Rating.class)
		);
		newsItem.setSubscription(
				gson.fromJson(Database.getString(cursor, NewsTable.SUBSCRIPTION), NewsItem.Subscription.class)
		);
		
		return newsItem;
	}
	
	protected static List<NewsItem> createNewsListOfFullItemsFromCursor(Cursor cursor) {
		List<NewsItem> newsList = new ArrayList<NewsItem>(cursor.getCount());
		// A fresh cursor sits before its first row, so this loop visits every row; a cursor that
		// has already been moved would skip the rows before its position. The cursor stays open,
		// so the caller must close it.
		while (cursor.moveToNext()) {
			newsList.add(createFullNewsItemFromCursor(cursor));
		}
		return newsList;
	}
	
	protected static List<NewsItem> createNewsListOfShortItemsFromCursor(Cursor cursor) {
		List<NewsItem> newsList = new ArrayList<NewsItem>(cursor.getCount());
		
		// moveToFirst is false for an empty result, which gives an empty list. The cursor is
		// closed here in both cases, so callers must not use it afterwards.
		if (cursor.moveToFirst()) {
			do {
				newsList.add(createShortNewsItemFromCursor(cursor));
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		return newsList;
	}
	
	protected static NewsItem createShortNewsItemFromCursor(Cursor cursor) {
		NewsItem newsItem = new NewsItem();
		newsItem.setNewsId(
				Database.getInt(cursor, NewsTable.NEWS_ID)
		);
		return newsItem;
	}
	
	protected static <T> T defaultIfNull(T value, T defaultValue) {
		return value != null ? value : defaultValue;
	}
}
