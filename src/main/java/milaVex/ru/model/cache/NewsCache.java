/*
 * Keeps news in memory behind one instance that the holder class creates on the first getInstance
 * call, shared by every caller. For each feed-type code it stores a list of items and a page
 * count, and it separately maps news ids to single items.
 */
package milaVex.ru.model.cache;

import android.util.SparseArray;

import milaVex.ru.model.FeedType;
import milaVex.ru.model.api.news.objects.NewsItem;

import java.util.ArrayList;
import java.util.List;

public class NewsCache {
	private static class SingletonHolder {
		private static final NewsCache cache = new NewsCache();
	}
	
	private SparseArray<List<NewsItem>> newsByFeedTypeMap = new SparseArray<List<NewsItem>>();
	private SparseArray<NewsItem> newsByIdMap = new SparseArray<NewsItem>();
	private SparseArray<Integer> pagesCountByFeedType = new SparseArray<Integer>();
	
	private NewsCache() {
	}
	
	public static NewsCache getInstance() {
		return SingletonHolder.cache;
	}
	
	public void addNewsByFeedType(int feedTypeCode, List<NewsItem> items) {
		// With no list stored for this code, get returns null and this throws
		// NullPointerException, so setNewsByFeedType must run first.
		newsByFeedTypeMap.get(feedTypeCode).addAll(items);
	}
	
	public List<NewsItem> getNewsByFeedType(int feedTypeCode) {
		return newsByFeedTypeMap.get(feedTypeCode);
	}
	
	public NewsItem getNewsItemById(int newsId) {
		return newsByIdMap.get(newsId);
	}
	
	public int getPagesCount(FeedType feedType) {
		// For a feed type that was never set, get returns null and unboxing it throws
		// NullPointerException.
		return pagesCountByFeedType.get(feedType.getCode()).intValue();
	}
	
	public boolean newsByFeedTypeCacheExists(int feedTypeCode) {
		List<NewsItem> cache = newsByFeedTypeMap.get(feedTypeCode);
		return cache != null && !cache.isEmpty();
	}
	
	public boolean newsByIdCacheExists(int newsId) {
		return newsByIdMap.get(newsId) != null;
	}
	
	public void setNewsByFeedType(int feedTypeCode, List<NewsItem> items, int pagesCount) {
		if (items == null) {
			// Removing drops the list but leaves the page count from an earlier set in place.
			newsByFeedTypeMap.remove(feedTypeCode);
			return;
		}
		// Copying means later appends never touch the caller's list, and they still work even if
		// that list is immutable.
		ArrayList<NewsItem> newItems = new ArrayList<NewsItem>(items);
		newsByFeedTypeMap.put(feedTypeCode, newItems);
		pagesCountByFeedType.put(feedTypeCode, pagesCount);
	}
	
	public void setNewsById(int newsId, NewsItem newsItem) {
		newsByIdMap.put(newsId, newsItem);
	}
}
