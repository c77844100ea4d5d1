/*
 * Models a news item or blog post, built either by Gson from API JSON or field by field through
 * the setters, as NewsDatabase does from a table row. Nested types hold the author, blog data, the
 * rating with the current user's vote, subscription state and tags. Two getters add fallbacks:
 * getTags never returns null, and getType infers a type when none is stored. Rating and
 * Subscription have mutators, so a vote or subscription change can be applied to an item already
 * in memory.
 */
package milaVex.ru.model.api.news.objects;

import com.google.gson.annotations.SerializedName;

import milaVex.ru.model.FeedType;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jsoup.helper.StringUtil;

/**
 * <p>
 * News item.
 * </p>
 */
public class NewsItem {
	/**
	 * Author of the item; toString yields only the name, which is null when the JSON had none.
	 */
	public static class Author {
		private String id;
		private String name;
		@SerializedName("image") private String imageUrl;

		public String getImageUrl() {
			return imageUrl;
		}

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Blog data from the JSON "blog" object; whether it is present is what getType uses to tell a
	 * blog post from news when type is blank.
	 */
	public static class BlogParam {
		private String name;
		@SerializedName("id") private int blogId;
		private int rating;
		private boolean corporate;

		public int getBlogId() {
			return blogId;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Vote counts plus the current user's vote from "user_vote", which stays null when that key is
	 * absent.
	 */
	public static class Rating {
		@SerializedName("user_vote") private UserVote userVote;
		private int positive;
		private int negative;
		private int total;

		/**
		 * The four step methods each change only positive or negative by one; total keeps its
		 * parsed value, and the vote object is replaced separately through setUserVote. For
		 * example, turning a positive vote into a negative one would take decrementPositive,
		 * incrementNegative and a UserVote whose positive is false.
		 */
		public void decrementNegative() {
			--negative;
		}

		public void decrementPositive() {
			--positive;
		}

		public int getNegative() {
			return negative;
		}

		public int getPositive() {
			return positive;
		}

		public UserVote getUserVote() {
			return userVote;
		}

		public void incrementNegative() {
			++negative;
		}

		public void incrementPositive() {
			++positive;
		}

		public void setUserVote(UserVote userVote) {
			this.userVote = userVote;
		}
	}

	/**
	 * subscribed can be changed locally with setSubscribed, while subscribersCount has no setter
	 * and stays as parsed.
	 */
	public static class Subscription {
		@SerializedName("subscribers_count") private int subscribersCount;
		private boolean subscribed;

		public int getSubscribersCount() {
			return subscribersCount;
		}

		public boolean isSubscribed() {
			return subscribed;
		}

		public void setSubscribed(boolean subscribed) {
			this.subscribed = subscribed;
		}
	}

	public static class Tag {
		private String name;
		private String code;

		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return "Tag{name='" + name + "', code='" + code + "'}";
		}
	}

	/**
	 * An upvote and a downvote are the same object with true or false, so having no vote at all
	 * shows only as a null UserVote in Rating.
	 */
	public static class UserVote {
		private boolean positive;

		public boolean isPositive() {
			return positive;
		}

		public void setPositive(boolean positive) {
			this.positive = positive;
		}
	}

	@SerializedName("is_advertisement") private boolean advertisement;
	private Author author;
	@SerializedName("blog") private BlogParam blogParam;
	@SerializedName("comments_count") private int commentsCount;
	private Date date;
	@SerializedName("detail_text") private String detailText;
	@SerializedName("image") private String imageUrl;
	/**
	 * It has no SerializedName, so Gson fills it only from a JSON key named "feedType". The news
	 * table has no column for it, so items rebuilt by NewsDatabase leave it null.
	 */
	private FeedType feedType;
	private String name;
	@SerializedName("id") private int newsId;
	@SerializedName("url") private String newsLink;
	private Rating rating;
	/**
	 * Nested items of the same type; the news table has no column for them, so items built from
	 * the database leave this null.
	 */
	private List<NewsItem> recommended;
	private Subscription subscription;
	private List<Tag> tags;
	private String type;

	public Author getAuthor() {
		return author;
	}

	public BlogParam getBlogParam() {
		return blogParam;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Returns 0 when date is null, so an undated item sorts before every real date in an ascending
	 * order by this value.
	 */
	public long getDateMillis() {
		return date != null ? date.getTime() : 0;
	}

	public String getDetailText() {
		return detailText;
	}

	public FeedType getFeedType() {
		return feedType;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getName() {
		return name;
	}

	public int getNewsId() {
		return newsId;
	}

	public String getNewsLink() {
		return newsLink;
	}

	public Rating getRating() {
		return rating;
	}

	public List<NewsItem> getRecommended() {
		return recommended;
	}

	public Subscription getSubscription() {
		return subscription;
	}

	/**
	 * Returns list of tags for this news item if the tags exist.
	 * If the tags don't exist returns empty list instead of {@code null}.
	 */
	public List<Tag> getTags() {
		// When tags is null the returned empty list is immutable, so an add on it throws
		// UnsupportedOperationException; otherwise the stored list itself is returned.
		return  tags == null ? Collections.<Tag>emptyList() : tags;
	}

	public String getType() {
		// jsoup's isBlank is true for a null, empty or whitespace-only type. In that case a
		// missing blog gives "news" and a present one gives "blog_post"; for example type "  "
		// with blogParam set yields "blog_post". A non-blank type is returned as stored.
		return StringUtil.isBlank(type) ? (getBlogParam() == null ? "news" : "blog_post") : type;
	}

	public boolean isAdvertisement() {
		return advertisement;
	}

	public void setAdvertisement(boolean advertisement) {
		this.advertisement = advertisement;
	}

	public void setAuthor(Author author) {
		this.author = author;
	}

	public void setBlogParam(BlogParam blogParam) {
		this.blogParam = blogParam;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setDetailText(String detailText) {
		this.detailText = detailText;
	}

	public void setFeedType(FeedType feedType) {
		this.feedType = feedType;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public void setNewsLink(String newsLink) {
		this.newsLink = newsLink;
	}

	public void setRating(Rating rating) {
		this.rating = rating;
	}

	public void setRecommended(List<NewsItem> recommended) {
		this.recommended = recommended;
	}

	public void setSubscription(Subscription subscription) {
		this.subscription = subscription;
	}

	public void setTags(List<Tag> tags) {
		this.tags = tags;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Prints the raw type field rather than getType, so a blank type shows here as null or
		// blank even though getType would infer one.
		return "NewsItem{" +
				"newsId=" + newsId +
				", type='" + type + '\'' +
				", name='" + name + '\'' +
				", newsLink='" + newsLink + '\'' +
				'}';
	}
}
