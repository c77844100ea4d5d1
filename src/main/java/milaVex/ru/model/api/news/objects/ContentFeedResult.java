/*
 * One page of a news feed as parsed by Gson: the items under "result" and the total page count
 * from "pages_count", which is zero when absent.
 */
package milaVex.ru.model.api.news.objects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContentFeedResult {
	@SerializedName("pages_count") private int pagesCount;
	private List<NewsItem> result;
	
	public int getPagesCount() {
		return pagesCount;
	}
	
	public List<NewsItem> getResult() {
		return result;
	}
	
	public void setPagesCount(int pagesCount) {
		this.pagesCount = pagesCount;
	}
	
	public void setResult(List<NewsItem> result) {
		this.result = result;
	}
}
