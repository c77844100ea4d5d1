/*
 * Shows the news items kept in the local favourites database as a list, reusing the loading,
 * content and empty-state views inherited from NewsListFragment. Every resume starts an
 * asynchronous database read. Its callback switches the screen to the list or to the empty state.
 * The list view and its adapter are created lazily, the first time the main state is shown.
 * Tapping a row opens FavouriteNewsItemActivity for that item's news id.
 */
package milaVex.ru.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import milaVex.ru.R;
import milaVex.ru.controller.activity.FavouriteNewsItemActivity;
import milaVex.ru.controller.adapter.NewsAdapter;
import milaVex.ru.model.GetListCallback;
import milaVex.ru.model.api.news.objects.NewsItem;
import milaVex.ru.model.db.news.favourites_news.FavouriteNewsDatabase;

import java.util.List;

public class FavouriteNewsListFragment extends NewsListFragment
{

    // Методы фрагмента
    //----------------------------------------------------------------------------------------------
    @Override
    protected void onCreate()
    {
    }

    @Override
    protected void onCallOnResume()
    {
        // Reloading on every resume keeps the list in step with database changes made while
        // another screen was in front.
        loadData();
    }


    //----------------------------------------------------------------------------------------------
    @Override
    protected void loadData()
    {
        showLoading();
        FavouriteNewsDatabase.getNewsListAsync(new GetListCallback<NewsItem>()
        {
            @Override
            public void onFailure()
            {
                // The read finishes asynchronously and may arrive after the fragment has been
                // detached; getActivity() is then null, and touching views would fail.
                if (FavouriteNewsListFragment.this.getActivity() == null)
                    return;
                showZeroData();
            }

            @Override
            public void onSuccess(List<NewsItem> newsList)
            {
                if (FavouriteNewsListFragment.this.getActivity() == null)
                    return;
                // An empty result shows the zero-data view rather than an empty list.
                if (newsList.size() != 0)
                {
                    // showMain runs first, so on the first load the adapter it creates already
                    // exists when the news are set.
                    showMain();
                    FavouriteNewsListFragment.this.setNews(newsList);
                }
                else
                    showZeroData();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        initLayout(inflater, R.layout.favourite_news_list_screen);
        return vLayout;
    }

    @Override
    protected void showMain()
    {
        vMain.setVisibility(View.VISIBLE);
        vLoading.setVisibility(View.GONE);
        vZeroData.setVisibility(View.GONE);
        // The null check creates the list wiring once, on the first switch to the main state;
        // later calls only toggle visibility.
        if (lvNews == null)
        {
            lvNews = (ListView) vLayout.findViewById(R.id.news_list);
            // The adapter starts without data and is filled afterwards through setNews.
            newsAdapter = new NewsAdapter(getActivity(), null);
            lvNews.setAdapter(newsAdapter);
            lvNews.setOnItemClickListener(new ListView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Intent intent = new Intent(FavouriteNewsListFragment.this.getActivity(), FavouriteNewsItemActivity.class);
                    // Only the news id is passed to the detail screen, under the "NewsItem_KEY_ID"
                    // key.
                    intent.putExtra("NewsItem_KEY_ID", newsAdapter.getItem(position).getNewsId());
                    FavouriteNewsListFragment.this.startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void showZeroData()
    {
        vMain.setVisibility(View.GONE);
        vLoading.setVisibility(View.GONE);
        vZeroData.setVisibility(View.VISIBLE);
    }

}
