/*
 * Lists search results as search_result_item rows, each showing an HTML-decoded title and an
 * image. The adapter keeps its own NewsItem list, which getCount, getItem and getPosition read.
 * getView reuses rows through the ItemHolder kept in each row's tag.
 */
package milaVex.ru.controller.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import milaVex.ru.R;
import milaVex.ru.controller.helper.ImageLoaderHelper;
import milaVex.ru.model.api.news.objects.NewsItem;
import milaVex.ru.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends ArrayAdapter<NewsItem> {
    private static final Logger logger = Logger.getLogger(SearchResultAdapter.class);

    private List<NewsItem> news;

    public SearchResultAdapter(Context context,
                               List<NewsItem> news) {
        super(context, 0);

        this.news = news == null ? new ArrayList<NewsItem>() : news;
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
        ItemHolder holder;
        // Any non-null recycled view must carry an ItemHolder tag. There is no FrameLayout check
        // here.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.search_result_item, null);
            holder = new ItemHolder();

            holder.title = (TextView) v.findViewById(R.id.item_title);
            holder.image = (ImageView) v.findViewById(R.id.item_icon);

            v.setTag(holder);
        } else {
            holder = (ItemHolder) v.getTag();
        }

        NewsItem item = getItem(position);

        if (item != null) {
            holder.title.setText(Html.fromHtml(item.getName()));

	        // The image is requested on each bind, so a reused row is refilled for its new item.
	        ImageLoaderHelper.loadImageForDefault(getContext(), holder.image, item.getImageUrl());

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
    }
}
