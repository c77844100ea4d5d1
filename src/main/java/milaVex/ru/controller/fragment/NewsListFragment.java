/*
 * Shows one news feed as a list with pull-to-refresh and page-by-page loading, choosing when the
 * view is created between a login form, the offline database, the in-memory NewsCache and a
 * network load. The show* methods switch between the main, loading, empty and login panels.
 * showMain builds the list, adapter and scroll helpers the first time content appears in a view.
 * Network results are written to NewsCache, and to OfflineNewsDatabase when offline mode is on,
 * before reaching the adapter. All feed requests share requestParams, and pagesCount limits how
 * far load-more can go.
 */
package milaVex.ru.controller.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import milaVex.ru.R;
import milaVex.ru.controller.activity.HomeActivity;
import milaVex.ru.controller.activity.NewsItemActivity;
import milaVex.ru.controller.activity.RegisterActivity;
import milaVex.ru.controller.adapter.NewsAdapter;
import milaVex.ru.controller.helper.EndlessScrollListHelper;
import milaVex.ru.controller.helper.PrefsHelper;
import milaVex.ru.gcm.RegistrationIntentService;
import milaVex.ru.model.FeedType;
import milaVex.ru.model.GetListCallback;
import milaVex.ru.model.GetObjectCallback;
import milaVex.ru.model.api.FeedApi;
import milaVex.ru.model.api.news.objects.ContentFeedResult;
import milaVex.ru.model.api.news.objects.NewsItem;
import milaVex.ru.model.api.user.User;
import milaVex.ru.model.api.user.objects.AuthorizeResponse;
import milaVex.ru.model.cache.NewsCache;
import milaVex.ru.model.db.news.offline_news.OfflineNewsDatabase;
import milaVex.ru.util.AuthenticationUtils;
import milaVex.ru.util.Logger;
import milaVex.ru.util.NetworkUtils;
import milaVex.ru.util.PrefsUtils;
import milaVex.ru.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsListFragment extends Fragment {

    /**
     * Bundle key under which pagesCount is saved in onSaveInstanceState and read back in
     * onViewStateRestored.
     */
    public static final String PAGES_COUNT_KEY = "PAGES_COUNT_KEY";

    private static final Logger logger = Logger.getLogger(NewsListFragment.class);

    /**
     * The swipe layout, list and retry button are bound lazily by showMain and showZeroData, and
     * initLayout resets them to null for each new view.
     */
    protected SwipeRefreshLayout srlNews;
    protected ListView lvNews;
    protected Button btnZeroDataAction;

    protected View vLayout;
    protected View vMain;
    protected View vLoginNeeded;
    protected View vLoading;
    protected View vZeroData;

    /**
     * Created by showMain together with the list. Code that calls setNews or addNews must run
     * after showMain has run at least once for the current view.
     */
    protected NewsAdapter newsAdapter;
    protected EndlessScrollListHelper endlessScrollHelper;

    protected View vLoadingFrame;
    /**
     * Server-reported page total for this feed; load-more requests a page only while the helper's
     * next index is below it.
     */
    private int pagesCount;

    /**
     * Backing list handed to the adapter. setNews replaces the reference, while addNews appends to
     * whatever list is current.
     */
    protected List<NewsItem> newsList;

    private boolean destroyed;
    private ViewGroup rootLayout;

    /**
     * Root-to-layout height difference seen on the first layout pass, used as the no-keyboard
     * reference. For example, with a baseline of 100 px, a later difference of 800 px counts as
     * keyboard shown and 100 px as hidden.
     */
    private Integer heightDiffBaseLine;
    protected FeedApi api;
    /**
     * Query parameters shared by every feed request; initApiParams fills them and the refresh and
     * load-more paths overwrite "page" in place.
     */
    protected Map<String, String> requestParams;
    private FeedType feedType;

    private View registerButton;
    /**
     * Guards against registering the layout listener twice and tells onDestroy whether there is
     * one to remove.
     */
    private boolean keyboardListenersAttached = false;

    // Detects the soft keyboard by comparing the root view height with the layout height
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
            logger.d("Current diff: %d", heightDiff);
            if (heightDiffBaseLine == null) {
                heightDiffBaseLine = heightDiff;
                logger.d("Set baseline diff: %d", heightDiff);
            }
            // A larger difference than the baseline means the window was shrunk, taken here as the
            // soft keyboard being open.
            if (heightDiff > heightDiffBaseLine) {
                onShowKeyboard();
            } else {
                onHideKeyboard();
            }
        }
    };

    /**
     * Looks up the activity's root_view and attaches the keyboard listener only if that view
     * exists; it is called only from onCreate, so if the view is missing then, no listener is
     * attached.
     */
    private void attachKeyboardListeners() {
        if (!keyboardListenersAttached) {
            rootLayout = (ViewGroup) getActivity().findViewById(R.id.root_view);
            if (rootLayout != null) {
                rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
                keyboardListenersAttached = true;
            }
        }
    }

    public NewsListFragment() {
    }

    /**
     * The feed type code stored here is read back by the no-argument onCreate, so fragments must
     * be created through this method.
     */
    public static NewsListFragment createInstance(int newsFeedType) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putInt("NewsList_KEY_NEWS_FEED_TYPE", newsFeedType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restores a feed from NewsCache without a request and positions the endless-scroll helper
     * after the cached pages. showMain runs first so that the adapter and helper exist before
     * setNews and setCurrentPage use them.
     */
    private void getCachedData() {

        List<NewsItem> newsByFeedType = NewsCache.getInstance().getNewsByFeedType(feedType.getCode());
        pagesCount = NewsCache.getInstance().getPagesCount(feedType);
        showMain();
        // A copy, since load-more adds each page to the cache and to this list
        setNews(new ArrayList<>(newsByFeedType));
        // Assumes pages of 10, matching the limit in initApiParams. For example, 30 cached items
        // give 3 pages, so the current page is set to 2; fewer than 10 items give -1.
        int pagesLoaded = newsByFeedType.size() / 10;
        endlessScrollHelper.setCurrentPage(pagesLoaded - 1);

    }

    /**
     * Fills the list from the offline database asynchronously, showing the loading panel until the
     * callback arrives.
     */
    private void getOfflineData() {
        showLoading();


        OfflineNewsDatabase.getNewsListAsync(feedType.getCode(), new GetListCallback<NewsItem>() {
            @Override
            public void onSuccess(List<NewsItem> newsList) {
                // The callback may arrive after the fragment has been detached, in which case the
                // views must not be touched.
                if (getActivity() == null) {
                    return;
                }
                if (newsList.size() != 0) {
                    showMain();
                    setNews(newsList);
                    // Stored items can't be extended page by page, so load-more is turned off and
                    // its footer hidden; a successful refresh turns it back on.
                    endlessScrollHelper.setEnabled(false);
                    vLoadingFrame.setVisibility(View.GONE);
                } else {
                    showZeroData();
                }
            }

            @Override
            public void onFailure() {
                if (getActivity() == null) {
                    return;
                }
                showZeroData();
            }
        });
    }

    /**
     * Keeps the register button out of the way while the keyboard covers the lower part of the
     * login form.
     */
    private void onHideKeyboard() {
        if (registerButton != null) {
            registerButton.setVisibility(View.VISIBLE);
        }
    }

    private void onShowKeyboard() {
        if (registerButton != null) {
            registerButton.setVisibility(View.GONE);
        }
    }

    private void showLoginNeeded() {

        vMain.setVisibility(View.GONE);
        vLoading.setVisibility(View.GONE);
        vZeroData.setVisibility(View.GONE);
        if (vLoginNeeded != null) {
            vLoginNeeded.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends a load-more page to the current list and gives the adapter the same list again so it
     * redraws with the new rows.
     */
    protected void addNews(List<NewsItem> news) {
        newsList.addAll(news);
        newsAdapter.setNews(newsList);
    }

    /**
     * Builds the base query for the feed type. GAMES and TECHNOLOGIES get only a type, with no
     * limit or page, and MAIN_BLOGS gets paging but no type. Load-more and refresh still add
     * "page" to every feed's map.
     */
    protected void initApiParams() {
        requestParams = new HashMap<>();

        switch (feedType) {
            case MAIN_ALL_NEWS:
                requestParams.put("type", "main");
                // Page size 10, which getCachedData's division by 10 depends on.
                requestParams.put("limit", String.valueOf(10));
                requestParams.put("page", String.valueOf(1));
                break;
            case GAMES:
                requestParams.put("type", "games");
                break;
            case MAIN_BLOGS:
                requestParams.put("limit", String.valueOf(10));
                requestParams.put("page", String.valueOf(1));
                break;
            case MAIN_POPULAR:
                requestParams.put("type", "popular");
                requestParams.put("limit", String.valueOf(10));
                requestParams.put("page", String.valueOf(1));
                break;
            case TECHNOLOGIES:
                requestParams.put("type", "technologies");
                break;
            default:
                requestParams.put("limit", String.valueOf(10));
                requestParams.put("page", String.valueOf(1));
                break;

        }
    }

    /**
     * Inflates the screen and finds its four state panels. When a login panel exists, it also
     * wires the sign-in and register buttons.
     */
    protected void initLayout(LayoutInflater inflater, int layout) {

        vLayout = inflater.inflate(layout, null);
        // A recreated view needs its list and retry button set up again.
        lvNews = null;
        btnZeroDataAction = null;
        vMain = vLayout.findViewById(R.id.main);
        vLoginNeeded = vLayout.findViewById(R.id.login_needed);
        vLoading = vLayout.findViewById(R.id.loading);
        vZeroData = vLayout.findViewById(R.id.zero_data);

        // The login panel is optional in the layout, so all login wiring and later visibility
        // changes check it for null.
        if (vLoginNeeded != null) {
            registerButton = vLoginNeeded.findViewById(R.id.register);
            final EditText etLogin = (EditText) vLoginNeeded.findViewById(R.id.input_login);
            final EditText etPassword = (EditText) vLoginNeeded.findViewById(R.id.input_password);
            final Button btnLoginGo = (Button) vLoginNeeded.findViewById(R.id.login_go);
            final View vLoginLoading = vLoginNeeded.findViewById(R.id.login_loading);

            btnLoginGo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Runs the checks in order: offline first, then empty fields, and only then
                    // shows the spinner in place of the button and starts the request.
                    if (NetworkUtils.deviceIsOffline(getContext())) {
                        Toast.makeText(getContext(), R.string.need_internet, Toast.LENGTH_SHORT).show();
                    } else {
                        String login = etLogin.getText().toString();
                        String password = etPassword.getText().toString();

                        if (login.isEmpty() || password.isEmpty()) {
                            Toast.makeText(getContext(), R.string.need_to_fill_all_fields, Toast.LENGTH_SHORT).show();
                        } else {
                            ViewUtils.showViewHideView(vLoginLoading, btnLoginGo);

                            HashMap<String, String> params = new HashMap<>();
                            params.put("login", login);
                            params.put("password", password);

                            // Signing in takes two requests: the first returns a token, and the
                            // second, sent with that token, fetches the user profile.
                            api.post("https://www.newsportal.example/api/2.0/method/user/auth.token.php", params, new GetObjectCallback<AuthorizeResponse>() {
                                @Override
                                public void onSuccess(final AuthorizeResponse authorizeResponse) {
                                    // The token is set before the activity check so that the
                                    // profile request that follows is sent with it.
                                    FeedApi.setUserToken(authorizeResponse.getUserToken());

                                    api.post("https://www.newsportal.example/api/2.0/method/user/get.php", null, new GetObjectCallback<User>() {

                                        @Override
                                        public void onSuccess(User user) {
                                            // The user may have left the screen meanwhile.
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            ViewUtils.showViewHideView(btnLoginGo, vLoginLoading);
                                            // Stores the session and then, if the stored flag
                                            // allows it (true when unset), tries to subscribe to
                                            // push notifications before loading the feed into the
                                            // now-unlocked screen.
                                            AuthenticationUtils.login(getContext(), user, authorizeResponse);

                                            if (PrefsUtils.getBoolean(getContext(), "GCM_AVAILABLE_BOOL", true)) {
                                                RegistrationIntentService.tryToSubscribeToPushNotifications(getActivity());
                                            }

                                            loadData();
                                        }

                                        @Override
                                        public void onFailure() {
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            // Any failure in either step clears partial sign-in
                                            // state, restores the button and reports a generic
                                            // failure.
                                            AuthenticationUtils.logout(getContext());
                                            ViewUtils.showViewHideView(btnLoginGo, vLoginLoading);
                                            Toast.makeText(getContext(), R.string.login_failure, Toast.LENGTH_SHORT).show();
                                        }

                                    }, new TypeToken<User>() {
                                    });
                                }

                                @Override
                                public void onFailure() {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    AuthenticationUtils.logout(getContext());
                                    ViewUtils.showViewHideView(btnLoginGo, vLoginLoading);
                                    Toast.makeText(getContext(), R.string.login_failure, Toast.LENGTH_SHORT).show();
                                }
                            }, new TypeToken<AuthorizeResponse>() {

                            });
                        }

                    }

                }
            });

            registerButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    RegisterActivity.start(getActivity());
                }
            });
        }

    }

    /**
     * Creates the helper starting at page 0 and adds the load-more footer. showMain calls this
     * before lvNews.setAdapter, the order older ListView versions require for footers.
     */
    protected void initNewsListEndlessScroll() {
        endlessScrollHelper = new EndlessScrollListHelper(0);
        endlessScrollHelper.setDelegate(new EndlessScrollListHelper.Delegate() {

            @Override
            public void loadMoreData() {
                loadDataOnLoadMore();
            }

        });
        lvNews.setOnScrollListener(endlessScrollHelper.getOnScrollListener());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.load_more, null);
        lvNews.addFooterView(view);
        vLoadingFrame = view.findViewById(R.id.loading_frame);
        vLoadingFrame.setVisibility(View.GONE);
    }

    /**
     * Pull-to-refresh reloads page 1 through loadDataOnRefresh, which stops the spinner in both
     * its callbacks.
     */
    protected void initNewsListRefresh() {
        srlNews.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDataOnRefresh();
            }
        });
        srlNews.setColorSchemeResources(R.color.cBlue1, R.color.cBlue2, R.color.cBlue3, R.color.cBlue4);
    }

    /**
     * Full reload from the network. It sends requestParams as they are, including whatever "page"
     * the last request left there.
     */
    protected void loadData() {
        showLoading();
        api.getNewsItems(feedType, requestParams, new GetObjectCallback<ContentFeedResult>() {

            @Override
            public void onSuccess(ContentFeedResult contentFeedResult) {
                if (getActivity() == null) {
                    return;
                }

                pagesCount = contentFeedResult.getPagesCount();
                logger.d("Pages count: %d", pagesCount);
                List<NewsItem> result = contentFeedResult.getResult();
                // The cache is written before the emptiness check, so an empty response also
                // replaces any cached list for this feed.
                NewsCache.getInstance().setNewsByFeedType(feedType.getCode(), result, pagesCount);
                if (result == null || result.size() == 0) {
                    showZeroData();
                } else {
                    // Only a non-empty result is saved for offline mode and shown; otherwise the
                    // empty panel with its retry button appears.
                    saveNewsForOfflineMode(getActivity(), result);
                    showMain();
                    setNews(result);
                }
            }

            @Override
            public void onFailure() {
                if (getActivity() == null) {
                    return;
                }
                showZeroData();
            }
        });
    }

    protected void loadDataOnLoadMore() {
        // When offline or past the last page no request is made, and the helper is told so that a
        // later arrival at the bottom can load again.
        if (!NetworkUtils.deviceIsOffline(getActivity())) {
            // The helper's index is compared with pagesCount and sent as a 1-based page. For
            // example, with pagesCount 3, index 2 requests page "3", while index 3 makes no
            // request.
            int nextPageIndex = endlessScrollHelper.getPageToLoad();
            logger.d("Next page index = %d, pagesCount = %d", nextPageIndex, pagesCount);
            if (nextPageIndex < pagesCount) {
                vLoadingFrame.setVisibility(View.VISIBLE);
                requestParams.put("page", String.valueOf(nextPageIndex + 1));
                api.getNewsItems(feedType, requestParams, new GetObjectCallback<ContentFeedResult>() {

                    @Override
                    public void onSuccess(ContentFeedResult result) {
                        if (getActivity() == null) {
                            return;
                        }

                        vLoadingFrame.setVisibility(View.GONE);
                        List<NewsItem> news = result == null ? null : result.getResult();

                        if (news == null || news.size() == 0) {
                            // An empty page is reported as a failure, so the helper doesn't move
                            // to the next page.
                            endlessScrollHelper.moreDataLoadFailure();
                        } else {
                            // Items already shown are dropped before caching and display, so pages
                            // that overlap after new posts don't produce repeated rows.
                            news = removeDuplicates(news);
                            NewsCache.getInstance().addNewsByFeedType(feedType.getCode(), news);
                            saveNewsForOfflineMode(getActivity(), news);
                            addNews(news);
                            endlessScrollHelper.moreDataLoadSuccess();
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (getActivity() == null) {
                            return;
                        }

                        vLoadingFrame.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.news_list_load_more_failed, Toast.LENGTH_SHORT).show();
                        endlessScrollHelper.moreDataLoadFailure();
                    }
                });
            } else {
                endlessScrollHelper.moreDataLoadFailure();
            }
        } else {
            endlessScrollHelper.moreDataLoadFailure();
        }
    }

    /**
     * Fetches page 1 again and, on success, replaces the list, turns load-more back on and rewinds
     * the helper to page 0.
     */
    protected void loadDataOnRefresh() {
        requestParams.put("page", String.valueOf(1));
        api.getNewsItems(feedType, requestParams, new GetObjectCallback<ContentFeedResult>() {

            @Override
            public void onSuccess(ContentFeedResult contentFeedResult) {
                if (getActivity() == null) {
                    return;
                }

                List<NewsItem> result = contentFeedResult.getResult();

                pagesCount = contentFeedResult.getPagesCount();
                // The cache and pagesCount are updated before the result is checked, while an
                // empty result leaves the displayed list unchanged.
                NewsCache.getInstance().setNewsByFeedType(feedType.getCode(), result, pagesCount);

                if (result == null || result.size() == 0) {
                    Toast.makeText(getActivity(), R.string.news_list_refresh_failed, Toast.LENGTH_SHORT).show();
                } else {
                    saveNewsForOfflineMode(getActivity(), result);
                    setNews(result);
                    endlessScrollHelper.setEnabled(true);
                    endlessScrollHelper.setCurrentPage(0);
                }

                // The spinner is stopped whatever the result, including on failure below.
                srlNews.setRefreshing(false);
            }

            @Override
            public void onFailure() {
                if (getActivity() == null) {
                    return;
                }

                Toast.makeText(getActivity(), R.string.news_list_refresh_failed, Toast.LENGTH_SHORT).show();
                srlNews.setRefreshing(false);
            }
        });
    }

    /**
     * Redraws the adapter, then reloads the feed if the login panel is still shown but a session
     * now exists.
     */
    protected void onCallOnResume() {
        if (newsAdapter != null) {
            newsAdapter.notifyDataSetChanged();
        }

        if (feedType != null) {
            switch (feedType) {
                case MAIN_POPULAR:
                case MAIN_ALL_NEWS:
                case MAIN_BLOGS:
                case MAIN_BLOGS_SUBSCRIPTIONS:
                    break;
                default:
                    break;
            }
        }

        if (vLoginNeeded.getVisibility() == View.VISIBLE && AuthenticationUtils.isLoggedIn(getContext())) {
            loadData();
        }
    }

    /**
     * Runs after newsList is created in the lifecycle onCreate. feedType must be read before
     * initApiParams, which switches on it.
     */
    protected void onCreate() {
        feedType = FeedType.fromCode(getArguments().getInt("NewsList_KEY_NEWS_FEED_TYPE"));
        initApiParams();
        api = new FeedApi();
        attachKeyboardListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newsList = new ArrayList<>();

        onCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the non-main feeds set the activity title; the main feeds leave it unchanged.
        switch (feedType) {
            case MAIN_POPULAR:
            case MAIN_ALL_NEWS:
            case MAIN_BLOGS:
            case MAIN_BLOGS_SUBSCRIPTIONS:
                break;
            default:
                getActivity().setTitle(feedType.getNameResourceId());
        }

        initLayout(inflater, R.layout.news_list_screen);

        // Subscription feeds need a session: without one, only the login form is shown and nothing
        // is loaded.
        if ((feedType == FeedType.MAIN_BLOGS_SUBSCRIPTIONS || feedType == FeedType.BLOGS_SUBSCRIPTIONS)
                && !AuthenticationUtils.isLoggedIn(getContext())) {
            showLoginNeeded();
        } else {
            // Sources are tried in order: offline database when there is no network, then the
            // in-memory cache, then the network if auto-update is on, and otherwise the offline
            // database.
            if (NetworkUtils.deviceIsOffline(getActivity())) {
                getOfflineData();
            } else if (NewsCache.getInstance().newsByFeedTypeCacheExists(feedType.getCode())) {
                getCachedData();
            } else if (PrefsUtils.getBoolean(getActivity(), R.string.prefs_key_auto_update)) {
                loadData();
            } else {
                getOfflineData();
            }
        }

        return vLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        destroyed = true;
        // The global layout listener is held by the activity's view tree, so it is removed here
        // when it was attached.
        if (keyboardListenersAttached) {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        onCallOnResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        logger.d("Save instance state");
        super.onSaveInstanceState(outState);
        outState.putInt(PAGES_COUNT_KEY, pagesCount);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            pagesCount = savedInstanceState.getInt(PAGES_COUNT_KEY);
            logger.d("Restore instance state, pagesCount = %d", pagesCount);
        }
    }

    /**
     * Keeps only items not already in newsList, judged by NewsItem's equals through contains, and
     * preserves their order; each check scans the whole current list.
     */
    protected List<NewsItem> removeDuplicates(List<NewsItem> news) {
        List<NewsItem> result = new ArrayList<>();
        for (NewsItem newsItem : news) {
            if (!newsList.contains(newsItem)) {
                result.add(newsItem);
            }
        }
        return result;
    }

    /**
     * Writes only when the offline-mode preference is on; the items are stored under this
     * fragment's feed code.
     */
    public void saveNewsForOfflineMode(Context context, List<NewsItem> news) {
        if (PrefsHelper.offlineModeOn(context)) {
            OfflineNewsDatabase.saveNewsList(feedType.getCode(), news);
        }

    }

    /**
     * Does nothing until showMain has created the list.
     */
    public void scrollListToTop() {
        if (lvNews != null) {
            lvNews.smoothScrollToPosition(0);
        }
    }

    /**
     * Takes the caller's list as the backing list, so later addNews calls append to that same
     * list.
     */
    protected void setNews(List<NewsItem> news) {
        this.newsList = news;
        newsAdapter.setNews(newsList);
    }

    protected void showLoading() {

        vMain.setVisibility(View.GONE);
        vLoading.setVisibility(View.VISIBLE);
        vZeroData.setVisibility(View.GONE);
        if (vLoginNeeded != null) {
            vLoginNeeded.setVisibility(View.GONE);
        }
    }

    /**
     * Besides switching panels, it builds the list once per view: a click opens the item, and a
     * long-press preview is added only when the host is a HomeActivity. Refresh and endless scroll
     * are wired before the adapter is set.
     */
    protected void showMain() {

        vMain.setVisibility(View.VISIBLE);
        vLoading.setVisibility(View.GONE);
        vZeroData.setVisibility(View.GONE);
        if (vLoginNeeded != null) {
            vLoginNeeded.setVisibility(View.GONE);
        }

        if (lvNews == null) {
            srlNews = (SwipeRefreshLayout) vLayout.findViewById(R.id.news_list_refresher);
            lvNews = (ListView) vLayout.findViewById(R.id.news_list);

            newsAdapter = new NewsAdapter(getActivity(), null);

            lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    NewsItem newsItem = newsAdapter.getItem(position);
                    if (newsItem != null) {
                        NewsItemActivity.start(getActivity(), newsItem.getNewsId(), newsItem.getType());
                    }
                }
            });

            if (getActivity() instanceof HomeActivity) {
                lvNews.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                        NewsItem newsItem = newsAdapter.getItem(position);
                        // The activity is checked again because the fragment may have been
                        // detached after the listener was installed.
                        if (newsItem != null && getActivity() != null) {
                            ((HomeActivity) getActivity()).showPreview(newsItem, newsAdapter);
                            return true;
                        }
                        return false;
                    }
                });
            }

            initNewsListRefresh();

            initNewsListEndlessScroll();

            lvNews.setAdapter(newsAdapter);
        }
    }

    /**
     * Shows the empty panel and binds its action button once per view to a full reload through
     * loadData.
     */
    protected void showZeroData() {

        vMain.setVisibility(View.GONE);
        vLoading.setVisibility(View.GONE);
        vZeroData.setVisibility(View.VISIBLE);
        if (vLoginNeeded != null) {
            vLoginNeeded.setVisibility(View.GONE);
        }

        if (btnZeroDataAction == null) {
            btnZeroDataAction = (Button) vLayout.findViewById(R.id.zero_data_action);
            btnZeroDataAction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }
}
