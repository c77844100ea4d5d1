/*
 * Runs a news search for the query carried by an ACTION_SEARCH intent, whether the intent started
 * the activity or arrived later. The title shows the query, and the search results replace the
 * list contents. A null result list is treated the same as a failed request. Tapping a row opens
 * the article screen with that item's id and type.
 */
package milaVex.ru.controller.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import milaVex.ru.R;
import milaVex.ru.controller.activity.base.BaseBackActivity;
import milaVex.ru.controller.adapter.SearchResultAdapter;
import milaVex.ru.model.GetObjectCallback;
import milaVex.ru.model.api.NewApi;
import milaVex.ru.model.api.news.objects.ContentFeedResult;
import milaVex.ru.model.api.news.objects.NewsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchableActivity extends BaseBackActivity {

    private static final String TAG = "SearchableActivity";

    private SearchResultAdapter adapter;

    private NewApi api;

    /**
     * Each successful search replaces the list contents with the returned items, and a null result
     * list is routed to the same toast as a failed request.
     */
    private void doSearch(final String query) {
        api.post("https://www.news-site.example/api/2.0/method/search/get.php", getParams(query), new GetObjectCallback<ContentFeedResult>() {
            @Override
            public void onSuccess(ContentFeedResult model) {
                if (model.getResult() != null) {
                    adapter.setNews(model.getResult());
                } else {
                    onFailure();
                }
            }

            @Override
            public void onFailure() {
                Toast.makeText(SearchableActivity.this, R.string.search_error, Toast.LENGTH_SHORT).show();
            }
        }, new TypeToken<ContentFeedResult>() {});
    }

    /**
     * Always asks for page 1 with up to 10 items; the numbers go in as strings, so the map holds
     * limit "10", page "1" and the raw query.
     */
    private Map<String, String> getParams(String query) {
        final Map<String, String> params = new HashMap<>();
        // TODO: Move hardcoded value to constant
        params.put("limit", String.valueOf(10));
        params.put("page", String.valueOf(1));
        params.put("query", query);

        return params;
    }

    private void handleIntent(Intent intent) {
        // Intents with any other action are ignored, leaving the title and the list unchanged.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // The query is inserted into the search_title format string.
            setTitle(getString(R.string.search_title, query));
            doSearch(query);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchableActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = new NewApi();

        setContentView(R.layout.search_screen);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView lvSearchResult = (ListView) findViewById(R.id.search_result);
        // The adapter starts with an empty list, which doSearch later fills.
        adapter = new SearchResultAdapter(this, new ArrayList<NewsItem>());
        lvSearchResult.setAdapter(adapter);

        lvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsItem result = adapter.getItem(position);

                // A null item is ignored; otherwise the item's news id and type open the article
                // screen.
                if (result != null) {
                    NewsItemActivity.start(SearchableActivity.this, result.getNewsId(), result.getType());
                }
            }
        });

        // Handles the intent that started the activity; later searches arrive through onNewIntent.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // After handling the new intent make it the activity's intent
        setIntent(intent);
        // Handle the new intent
        handleIntent(intent);
    }
}
