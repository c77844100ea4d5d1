/*
 * Shows news items as news_list_item rows, keeping its own list instead of ArrayAdapter's storage.
 * getView inflates a row or reuses it through its ItemHolder tag. It then fills the HTML title,
 * image, comment count and tags, and sets the image alpha from HaveReadNewsDatabase. Tapping the
 * comment-count frame opens CommentsActivity with that item's id, comment count and type.
 */
package milaVex.ru.controller.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import milaVex.ru.R;
import milaVex.ru.controller.activity.CommentsActivity;
import milaVex.ru.controller.helper.ImageLoaderHelper;
import milaVex.ru.model.api.news.objects.NewsItem;
import milaVex.ru.model.db.news.have_read_news.HaveReadNewsDatabase;
import milaVex.ru.util.Logger;
import milaVex.ru.util.ViewUtils;
import milaVex.ru.view.PredicateLayout;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends ArrayAdapter<NewsItem> {
    private static final Logger logger = Logger.getLogger(NewsAdapter.class);

    /**
     * The list is kept, not copied. getCount, getItem and getPosition all read it directly.
     */
    private List<NewsItem> news;

    public NewsAdapter(Context context,
                       List<NewsItem> newsList) {
        super(context, 0);

        if (newsList == null) {
            newsList = new ArrayList<>();
        }
        this.news = newsList;
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public NewsItem getItem(int position) {
        // A position past the end is logged and answered with null, and getView then leaves the
        // row unchanged.
        if (position < news.size()) {
            return news.get(position);
        } else {
            logger.e("Error occurred: news list size: %d, expected: %d",
                    news.size(), position);
            return null;
        }
    }

    public List<NewsItem> getNews() {
        return news;
    }

    @Override
    public int getPosition(NewsItem item) {
        // A null item maps to 0, and an item not in the list maps to -1.
        return item != null ? news.indexOf(item) : 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup vg) {
        final ItemHolder holder;
        // A recycled FrameLayout is inflated afresh instead of being read for a holder tag.
        if (v == null || v instanceof FrameLayout) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.news_list_item, null);
            holder = new ItemHolder();
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.image = (ImageView) v.findViewById(R.id.image);
            holder.commentsCount = (TextView) v.findViewById(R.id.comments_count);
            holder.commentsCountFrame = v.findViewById(R.id.comments_count_frame);
            holder.tagsContainer = (PredicateLayout) v.findViewById(R.id.tags_container);
            v.setTag(holder);
        } else {
            holder = (ItemHolder) v.getTag();
        }
        final NewsItem item = getItem(position);

        if (item != null) {
            holder.title.setText(Html.fromHtml(item.getName()));
            ImageLoaderHelper.loadImageForDefault(getContext(), holder.image, item.getImageUrl());
            holder.commentsCount.setText(String.valueOf(item.getCommentsCount()));
            // A new listener is set on each bind, so a reused row opens comments for the item it
            // now shows, captured through the final item.
            holder.commentsCountFrame.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommentsActivity.start(
                                    getContext(),
                                    item.getNewsId(),
                                    item.getCommentsCount(),
                                    item.getType()
                            );
                        }
                    });
            ViewUtils.populateTags(getContext(), holder.tagsContainer, item);

            // Already read news are shown with a dimmed image
            if (HaveReadNewsDatabase.containsNewsItem(item.getNewsId(), item.getType())) {
                holder.image.setAlpha(0.7f);
            } else {
                // Reset to full opacity, since a reused row may still hold 0.7 from an item that
                // was already read.
                holder.image.setAlpha(1f);
            }
        }
        return v;
    }

    /**
     * Stored as given and not null-checked, unlike the constructor's argument.
     */
    public void setNews(List<NewsItem> news) {
        this.news = news;
        notifyDataSetChanged();
    }

    private class ItemHolder {
        TextView title;
        ImageView image;
        TextView commentsCount;
        PredicateLayout tagsContainer;
        View commentsCountFrame;
    }
}
