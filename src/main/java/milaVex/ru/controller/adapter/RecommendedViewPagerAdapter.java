/*
 * Pages news items for a ViewPager, building one recommended_news_item view per page on demand.
 * instantiateItem inflates the view, loads the image with Glide, and fills the title, comment
 * count and tags. It wires a page tap to NewsItemActivity and a comment-count tap to
 * CommentsActivity. It then adds the view to the container and returns the view itself as the page
 * key. isViewFromObject matches by identity, and destroyItem removes that same view.
 */
package milaVex.ru.controller.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import milaVex.ru.R;
import milaVex.ru.controller.activity.CommentsActivity;
import milaVex.ru.controller.activity.NewsItemActivity;
import milaVex.ru.model.api.news.objects.NewsItem;
import milaVex.ru.util.ViewUtils;
import milaVex.ru.view.PredicateLayout;

import java.util.List;

public class RecommendedViewPagerAdapter extends PagerAdapter {
	private List<NewsItem> newsItems;
	private Context context;

	/**
	 * The list is kept, not copied. getCount reads its size on each call, so the list must stay
	 * non-null.
	 */
	public RecommendedViewPagerAdapter(@NonNull List<NewsItem> newsItems, Context context) {
		this.newsItems = newsItems;
		this.context = context;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return newsItems.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// attachToRoot is false because the view is added to the container explicitly below, after
		// it is filled.
		View view = LayoutInflater.from(context).inflate(R.layout.recommended_news_item, container, false);

		final NewsItem newsItem = newsItems.get(position);

		// Tapping the page opens the news item. The comment-count frame gets its own listener
		// below.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsItemActivity.start(context, newsItem.getNewsId(), newsItem.getType());
			}
		});

		ImageView newsPromoImageView = (ImageView) view.findViewById(R.id.image);
		Glide.with(context).load(newsItem.getImageUrl()).into(newsPromoImageView);
		TextView titleTextView = (TextView) view.findViewById(R.id.title);
		titleTextView.setText(Html.fromHtml(newsItem.getName()));
		final TextView commentsCount = (TextView) view.findViewById(R.id.comments_count);
		final View commentsCountFrame = view.findViewById(R.id.comments_count_frame);
		final PredicateLayout tagsContainer = (PredicateLayout) view.findViewById(R.id.tags_container);
		commentsCount.setText(String.valueOf(newsItem.getCommentsCount()));
		commentsCountFrame.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommentsActivity.start(
								context,
								newsItem.getNewsId(),
								newsItem.getCommentsCount(),
								newsItem.getType()
						);
					}
				});
		ViewUtils.populateTags(context, tagsContainer, newsItem);

		// The returned view is the key that isViewFromObject and destroyItem later receive.
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
