/*
 * Builds the main screen from the toolbar, a drawer toggle and a drawer list filled from
 * R.array.drawer_menu_items. A tap on a drawer item closes the drawers and passes its position to
 * selectDrawerItem, which either swaps the fragment in content_frame or starts another activity.
 * On first creation the position 0 section is shown and the launch intent's extras are checked for
 * an article or its comments. Intents delivered later to a running instance go through onNewIntent
 * to the same check. A submitted search starts SearchableActivity.
 */
package milaVex.ru.controller.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import milaVex.ru.R;
import milaVex.ru.controller.activity.base.BaseActivity;
import milaVex.ru.controller.adapter.NewsAdapter;
import milaVex.ru.controller.fragment.FavouriteNewsListFragment;
import milaVex.ru.controller.fragment.MainNewsFragment;
import milaVex.ru.controller.fragment.NewsListFragment;
import milaVex.ru.controller.fragment.PrefsSettingsFragment;
import milaVex.ru.controller.helper.ImageLoaderHelper;
import milaVex.ru.model.FeedType;
import milaVex.ru.model.api.news.objects.NewsItem;

/**
 * Main screen: a toolbar with search, a navigation drawer and the chosen section in content_frame.
 * A notification's extras open the article or its comments.
 */
public class HomeActivity extends BaseActivity {

    /**
     * Kept as a field so the drawer item click listener can close the drawers before switching
     * sections.
     */
    private DrawerLayout drawerLayout;

    /**
     * The intent carries no extras, so openNotifiedItem opens nothing for it.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, HomeActivity.class));
    }

    /**
     * Drawer positions follow R.array.drawer_menu_items.
     */
    private void selectDrawerItem(int position) {
        Fragment fragment;
        // Position 0 and any position not listed fall through to MainNewsFragment. Only the
        // favourites case sets a title here.
        switch (position) {
            case 1:
                fragment = NewsListFragment.createInstance(FeedType.TECHNOLOGIES.getCode());
                break;
            case 2:
                fragment = NewsListFragment.createInstance(FeedType.GAMES.getCode());
                break;
            case 3:
                fragment = NewsListFragment.createInstance(FeedType.BLOGS.getCode());
                break;
            case 4:
                fragment = NewsListFragment.createInstance(FeedType.BLOGS_SUBSCRIPTIONS.getCode());
                break;
            case 5:
                setTitle(R.string.drawer_menu_favourites);
                fragment = new FavouriteNewsListFragment();
                break;
            case 6:
                fragment = new PrefsSettingsFragment();
                break;
            case 7:
                // Positions 7 and 8 start their own activities and return early, so content_frame
                // keeps its current fragment.
                AboutActivity.start(this);
                return;
            case 8:
                LoginLogoutActivity.start(this);
                return;
            default:
                fragment = new MainNewsFragment();
        }
        // replace removes whatever fragment was in content_frame. The transaction is not added to
        // the back stack, so Back does not return to the previous section.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    private void openNotifiedItem(Intent intent) {
        // The comments extras are checked first, so an intent carrying both keys opens the
        // comments. Missing int extras read as 0.
        if (intent.hasExtra("Comments_KEY_NEWS_ID")) {
            CommentsActivity.start(this,
                    intent.getIntExtra("Comments_KEY_NEWS_ID", 0),
                    intent.getIntExtra("Comments_KEY_HIGHLIGHT_COMMENT_ID", 0),
                    0,
                    intent.getStringExtra("Comments_KEY_NEWS_TYPE"));
        } else if (intent.hasExtra("NewsItem_KEY_ID")) {
            NewsItemActivity.start(this,
                    intent.getIntExtra("NewsItem_KEY_ID", 0),
                    intent.getStringExtra("NewsItem_KEY_ITEM_TYPE"));
        }
    }

    /**
     * Long-press preview of a feed item; a tap on it opens the article.
     */
    public void showPreview(final NewsItem newsItem, final NewsAdapter newsAdapter) {
        // The view is inflated without a parent because the dialog takes ownership of it.
        View view = getLayoutInflater().inflate(R.layout.preview_screen, null);
        ((TextView) view.findViewById(R.id.preview_title)).setText(Html.fromHtml(newsItem.getName()));
        ImageLoaderHelper.loadImageForDefault(this, (ImageView) view.findViewById(R.id.preview_image), newsItem.getImageUrl());
        // show() returns the dialog it built, and the click listener keeps it so it can dismiss
        // it.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).show();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                NewsItemActivity.start(HomeActivity.this, newsItem.getNewsId(), newsItem.getType());
                // The opened item is dimmed as read when the list is drawn again
                newsAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.root_view);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState sets the toolbar's drawer icon to match the drawer's current open or closed
        // state.
        drawerToggle.syncState();

        ListView drawerList = (ListView) findViewById(R.id.drawer_list);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_menu_items)));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                selectDrawerItem(position);
            }
        });

        // savedInstanceState is non-null when the activity is recreated, for example after
        // rotation. The fragment manager then restores content_frame itself, so skipping this
        // block avoids replacing that fragment and opening the notified item a second time.
        if (savedInstanceState == null) {
            selectDrawerItem(0);
            // Runs after the default section is committed, so the article or comments screen opens
            // on top of the main feed.
            openNotifiedItem(getIntent());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                startActivity(new Intent(HomeActivity.this, SearchableActivity.class)
                        .setAction(Intent.ACTION_SEARCH)
                        .putExtra(SearchManager.QUERY, query));
                // Returning true marks the submit as handled, so SearchView does not run its own
                // default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to SearchView's default handling.
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent instead of the one that
        // first created the activity.
        setIntent(intent);
        openNotifiedItem(intent);
    }
}
