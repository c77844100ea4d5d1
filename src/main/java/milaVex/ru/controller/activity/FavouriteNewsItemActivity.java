/*
 * Shows a favourite news item taken from FavouriteNewsDatabase by newsId through the parent
 * screen's onCallOnCreate hook: the extras are read, the layout is built, then the stored item is
 * shown.
 */
package milaVex.ru.controller.activity;

import milaVex.ru.model.api.NewApi;
import milaVex.ru.model.db.news.favourites_news.FavouriteNewsDatabase;

public class FavouriteNewsItemActivity extends NewsItemActivity {

    private void getData() {
        showLoading();
        newsItem = FavouriteNewsDatabase.getNewsItem(newsId);
        showMain();
    }


    @Override protected void onCallOnCreate() {
        extractExtras();
        api = new NewApi();
        initLayout();
        getData();
    }

}
