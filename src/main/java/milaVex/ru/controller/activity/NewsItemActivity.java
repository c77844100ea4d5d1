/*
 * Shows one news item or blog post. It reads the id and type from the launching intent, then takes
 * the item from the offline database when the device is offline, or else from the in-memory cache
 * or the network. It then fills in the title, author, date, tags, HTML body, ratings, blog
 * subscription and recommendations. The loading, content and zero-data panels are switched by
 * showLoading, showArticle and showZeroData, and the options menu follows the menuEnabled flag.
 * Votes and subscription changes are posted through one NewApi instance and mirrored locally in
 * newsItem and the rating views, while several share buttons send the item's link to social
 * services.
 */
package milaVex.ru.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.plus.PlusShare;
import com.google.gson.reflect.TypeToken;
import com.vk.sdk.dialogs.VKShareDialog;

import milaVex.ru.R;
import milaVex.ru.controller.activity.base.BaseBackActivity;
import milaVex.ru.controller.adapter.RecommendedViewPagerAdapter;
import milaVex.ru.controller.helper.ImageLoaderHelper;
import milaVex.ru.controller.helper.WebViewHtmlHelper;
import milaVex.ru.controller.other.NewsItemWebViewClient;
import milaVex.ru.model.GetObjectCallback;
import milaVex.ru.model.api.BooleanResult;
import milaVex.ru.model.api.NewApi;
import milaVex.ru.model.api.news.objects.NewsItem;
import milaVex.ru.model.cache.NewsCache;
import milaVex.ru.model.db.news.favourites_news.FavouriteNewsDatabase;
import milaVex.ru.model.db.news.have_read_news.HaveReadNewsDatabase;
import milaVex.ru.model.db.news.offline_news.OfflineNewsDatabase;
import milaVex.ru.util.DateTimeUtils;
import milaVex.ru.util.IntentUtils;
import milaVex.ru.util.Logger;
import milaVex.ru.util.NetworkUtils;
import milaVex.ru.util.ViewUtils;
import milaVex.ru.view.PredicateLayout;

import java.util.HashMap;
import java.util.Map;

public class NewsItemActivity extends BaseBackActivity {

    private static final String SHARE_FACEBOOK_URL = "http://facebook.com/sharer.php?u=";
    private static final String SHARE_TWITTER_URL = "http://www.twitter.com/intent/tweet?url=";
    private static final String SHARE_GOOGLE_PLUS_URL = "https://developers.google.com/+/";
    /**
     * Package-private and static so NewsItemVkShareListener can log through it.
     */
    static final Logger logger = Logger.getLogger(NewsItemActivity.class);
    protected ScrollView vMain;
    protected View vLoading;
    protected View vZeroData;
    protected View vContent;
    protected WebView wvNewsContent;
    protected TextView tvTitle;
    protected TextView tvAuthor;

    /**
     * Read by onPrepareOptionsMenu, which hides the comments and favourites items while it is
     * false; it is changed only through showMenu and hideMenu, which also invalidate the menu so
     * the change takes effect.
     */
    protected boolean menuEnabled;

    private ImageView ivAuthorIcon;
    protected TextView tvDateTime;
    protected PredicateLayout plTagsContainer;
    protected int newsId;
    private String newsItemType;
    /**
     * Null until the offline, cache or network path delivers an item; the share, vote and menu
     * handlers read it at click time.
     */
    protected NewsItem newsItem;
    private View topRating;
    private View bottomRating;
    /**
     * Built once on first use and shared by detail loading and voting; the vote handler adds a
     * vote key that then stays in the map for later posts.
     */
    protected Map<String, String> requestParams;
    /**
     * Always carries type=blog; showMain adds the blog id once the item's blog parameters are
     * known, and both subscribe and unsubscribe post this same map.
     */
    private Map<String, String> subscribeParams;
    protected NewApi api;
    protected Button btnZeroDataAction;
    private FloatingActionButton shareButton;
    private View subscribeButton;
    private View unsubscribeBlock;
    private View blogSubscriptionBlock;
    private Toolbar toolbar;

    /**
     * Called only after newsByIdCacheExists returned true for newsId, so the cached item goes
     * straight to showMain.
     */
    private void getCachedData() {
        newsItem = NewsCache.getInstance().getNewsItemById(newsId);
        showMain();
    }

    @NonNull
    private String getNegativeLabel(int negativeRating) {
        // A zero count shows as "0" and anything else gets a leading minus, so 4 becomes "-4".
        return negativeRating == 0 ? String.valueOf(negativeRating) : "-" + String.valueOf(negativeRating);
    }

    @NonNull
    private String getNewsItemDetailsUrl() {
        // Only "blog_post" selects the blog endpoint, matching isBlog; a null or any other type
        // falls through to the news endpoint.
        if ("blog_post".equals(newsItemType)) {
            return "https://www.news-site.example/api/2.0/method/blog/post.get.php";
        } else {
            return "https://www.news-site.example/api/2.0/method/news/detail.get.php";
        }
    }

    /**
     * Used when the device is offline; a missing stored copy leads to the zero-data panel, whose
     * retry button then goes to loadData.
     */
    private void getOfflineData() {
        NewsItem data = OfflineNewsDatabase.getNewsItem(newsId);
        if (data != null) {
            newsItem = data;
            showMain();
        } else {
            showZeroData();
        }
    }

    private Map<String, String> getRequestParams() {
        // Created once, so later calls return the same map and anything put into it elsewhere
        // persists; the request asks for five recommendations.
        if (requestParams == null) {
            requestParams = new HashMap<>();
            requestParams.put("id", String.valueOf(newsId));
            requestParams.put("type", newsItemType);
            requestParams.put("recommendations_count", String.valueOf(5));
        }
        return requestParams;
    }

    private Map<String, String> getSubscribeParams() {
        if (subscribeParams == null) {
            subscribeParams = new HashMap<>();
            subscribeParams.put("type", "blog");
        }
        return subscribeParams;
    }

    private void hideMenu() {
        menuEnabled = false;
        invalidateOptionsMenu();
    }

    /**
     * Builds both parameter maps right after the extras are read, so they are filled with the
     * intent's id and type.
     */
    private void initApiParams() {
        getRequestParams();
        getSubscribeParams();
    }

    /**
     * Adds one indicator dot per adapter page to the panel, each with equal left and right
     * margins, and marks the first dot as selected to match the pager starting at page 0.
     */
    private ImageView[] setUiPageViewController(RecommendedViewPagerAdapter adapter, LinearLayout sliderDotsPanel) {
        int dotsCount = adapter.getCount();
        ImageView[] dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.indicator_not_selected));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            int margin = getResources().getDimensionPixelSize(R.dimen.slide_view_indicator_margin);
            params.setMargins(margin, 0, margin, 0);
            sliderDotsPanel.addView(dots[i], params);
        }

        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.indicator_selected));
        return dots;
    }

    private void shareFB() {

        // The item link is appended to the share endpoint and the result is opened with an
        // ACTION_VIEW intent.
        String facebookUrl = NewsItemActivity.SHARE_FACEBOOK_URL + newsItem.getNewsLink();
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse(facebookUrl));
        startActivity(sendIntent);
    }

    private void shareGPlus() {
        // Builds a plain-text Google+ share intent whose text is the item link; it is started for
        // a result with request code 0, which onActivityResult only passes on to the superclass.
        Intent shareIntent = new PlusShare.Builder(this)
                .setType("text/plain")
                .setText(newsItem.getNewsLink())
                .setContentUrl(Uri.parse(NewsItemActivity.SHARE_GOOGLE_PLUS_URL))
                .getIntent();
        startActivityForResult(shareIntent, 0);
    }

    private void shareVK() {
        // Uses the item name both as the post text and as the attachment title; the outcome goes
        // to NewsItemVkShareListener, which shows a toast on success and logs on cancel.
        new VKShareDialog()
                .setText(newsItem.getName())
                .setAttachmentLink(newsItem.getName(), newsItem.getNewsLink())
                .setShareDialogListener(new NewsItemVkShareListener(this))
                .show(getSupportFragmentManager(), "VK_SHARE_DIALOG");
    }

    private void shareTwitter() {
        // Same pattern as shareFB: the link is appended to the tweet endpoint and opened with
        // ACTION_VIEW.
        String twitterUrl = NewsItemActivity.SHARE_TWITTER_URL + newsItem.getNewsLink();
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse(twitterUrl));
        startActivity(sendIntent);
    }

    /**
     * Reached from the web view client's onPageFinished, so the main panel and share button appear
     * only once the article HTML has loaded; showMain also calls it directly on its later calls.
     */
    private void showArticle() {
        showMenu();
        shareButton.setVisibility(View.VISIBLE);
        vMain.setVisibility(View.VISIBLE);
        vLoading.setVisibility(View.GONE);
        vZeroData.setVisibility(View.GONE);
    }

    private void showMenu() {
        menuEnabled = true;
        invalidateOptionsMenu();
    }

    /**
     * Launch helper; the extra keys must match the ones read in extractExtras.
     */
    public static void start(Context context, int newsId, String newsItemType) {
        Intent starter = new Intent(context, NewsItemActivity.class);
        starter.putExtra("NewsItem_KEY_ID", newsId);
        starter.putExtra("NewsItem_KEY_ITEM_TYPE", newsItemType);
        context.startActivity(starter);
    }

    private void updateLikeButtons() {
        // Both rating bars show the same rating, so every change is applied to each copy.
        updateLikeButtons(newsItem.getRating(), topRating);
        updateLikeButtons(newsItem.getRating(), bottomRating);
    }

    private void updateLikeButtons(NewsItem.Rating rating, View vRating) {
        // A null rating leaves the views untouched. Both buttons are deactivated before the user's
        // vote is applied, so at most one ends up active, and that activated state later decides
        // whether a click withdraws the vote.
        if (rating != null) {
            logger.d("update Like buttons");
            View vLike = vRating.findViewById(R.id.like_button);
            View vDislike = vRating.findViewById(R.id.dislike_button);

            TextView tvLikesCount = (TextView) vLike.findViewById(R.id.likes_count);
            TextView tvDislikesCount = (TextView) vDislike.findViewById(R.id.dislikes_count);

            tvLikesCount.setText(String.valueOf(rating.getPositive()));
            tvDislikesCount.setText(getNegativeLabel(rating.getNegative()));

            vLike.setActivated(false);
            vDislike.setActivated(false);

            if (rating.getUserVote() != null) {
                logger.d("News item voted: %s",
                        rating.getUserVote().isPositive() ? "+" : "-"
                );
                if (rating.getUserVote().isPositive()) {
                    vLike.setActivated(true);
                } else {
                    vDislike.setActivated(true);
                }
            }
            logger.d("update Like buttons - END");
        }
    }

    /**
     * Applies a successful vote to the local counters without reloading. Type 0 withdraws the
     * vote: it is cleared and the clicked side's count drops. Otherwise any existing vote is on
     * the other side, because the clicked button was not active, so that side drops first.
     * Example: 10 likes and 3 dislikes with a like recorded, then dislike is clicked: the vote is
     * -1, positive becomes 9, negative becomes 4, and the stored vote turns negative.
     */
    private void updateNewsItemRating(int type, boolean isLike) {
        if (type == 0) {
            newsItem.getRating().setUserVote(null);
            if (isLike) {
                newsItem.getRating().decrementPositive();
            } else {
                newsItem.getRating().decrementNegative();
            }
        } else {
            if (newsItem.getRating().getUserVote() != null) {
                if (isLike) {
                    newsItem.getRating().decrementNegative();
                } else {
                    newsItem.getRating().decrementPositive();
                }
            }
            if (isLike) {
                newsItem.getRating().incrementPositive();
            } else {
                newsItem.getRating().incrementNegative();
            }
            NewsItem.UserVote vote = new NewsItem.UserVote();
            vote.setPositive(isLike);
            newsItem.getRating().setUserVote(vote);
        }
    }

    protected void extractExtras() {
        // A missing id falls back to 0 and a missing type to null, which makes isBlog false.
        newsId = getIntent().getIntExtra("NewsItem_KEY_ID", 0);
        newsItemType = getIntent().getStringExtra("NewsItem_KEY_ITEM_TYPE");
        logger.d("Opening NewsItem [%s, %d]", newsItemType, newsId);
    }

    /**
     * Must run before any data path, since showLoading, showMain and showZeroData use the panels
     * and share button found here.
     */
    protected void initLayout() {
        setContentView(R.layout.news_screen);
        vMain = (ScrollView) findViewById(R.id.main);
        vLoading = findViewById(R.id.loading);
        vZeroData = findViewById(R.id.zero_data);

        //initializing toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        initSocialShareButtons();

        shareButton = (FloatingActionButton) findViewById(R.id.share);
        // showLoading and showZeroData hide this button and showArticle shows it; the click reads
        // newsItem at that moment.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.shareText(
                        NewsItemActivity.this, newsItem.getName() + newsItem.getNewsLink());
            }
        });


        plTagsContainer = (PredicateLayout) findViewById(R.id.tags_container);
        plTagsContainer.setAlignCenter(true);

        // The two rating bars share the same child ids, so each button is looked up inside its own
        // container.
        topRating = findViewById(R.id.raiting_top);
        bottomRating = findViewById(R.id.raiting_bottom);

        initRatingButtons();

        ViewUtils.makeFABHiding(vMain, shareButton);

        blogSubscriptionBlock = findViewById(R.id.blog_subscribe_block);
        // Whether the subscription block shows is decided here by type alone; showMain hides it
        // again when the loaded item has no subscription data.
        if (isBlog()) {
            blogSubscriptionBlock.setVisibility(View.VISIBLE);
            subscribeButton = findViewById(R.id.blog_subscribe);
            subscribeButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            api.post(
                                    "https://www.news-site.example/api/2.0/method/notices/subscribe.php",
                                    getSubscribeParams(),
                                    new GetObjectCallback<BooleanResult>() {
                                        @Override
                                        public void onFailure() {
                                        }

                                        @Override
                                        public void onSuccess(BooleanResult data) {
                                            // On success the subscribe button and the unsubscribe
                                            // block swap, and the item's subscription flag
                                            // follows; a failure changes nothing.
                                            subscribeButton.setVisibility(View.GONE);
                                            unsubscribeBlock.setVisibility(View.VISIBLE);
                                            if (newsItem != null && newsItem.getSubscription() != null) {
                                                newsItem.getSubscription().setSubscribed(true);
                                            }
                                        }
                                    }, new TypeToken<BooleanResult>() {
                                    }
                            );
                        }
                    }
            );
            findViewById(R.id.unsubscribe).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Mirrors the subscribe handler: the same parameter map goes to the
                            // unsubscribe endpoint, and success swaps the views back and clears
                            // the flag.
                            api.post("https://www.news-site.example/api/2.0/method/notices/unsubscribe.php", getSubscribeParams(), new GetObjectCallback<BooleanResult>() {
                                        @Override
                                        public void onFailure() {
                                        }

                                        @Override
                                        public void onSuccess(BooleanResult data) {
                                            subscribeButton.setVisibility(View.VISIBLE);
                                            unsubscribeBlock.setVisibility(View.GONE);
                                            if (newsItem != null && newsItem.getSubscription() != null) {
                                                newsItem.getSubscription().setSubscribed(false);
                                            }
                                        }
                                    }, new TypeToken<BooleanResult>() {
                                    }
                            );
                        }
                    }
            );
        } else {
            blogSubscriptionBlock.setVisibility(View.GONE);
        }
    }

    public boolean isBlog() {
        return "blog_post".equals(newsItemType);
    }

    /**
     * Shows the loading panel, then posts the shared request params to the type-specific details
     * endpoint. Success stores the item in NewsCache under newsId before showing it, so the next
     * open of this id can read from the cache; failure shows the zero-data panel with its retry
     * button.
     */
    private void loadData() {
        showLoading();
        api.post(
                getNewsItemDetailsUrl(),
                getRequestParams(),
                new GetObjectCallback<NewsItem>() {
                    @Override
                    public void onFailure() {
                        showZeroData();
                    }

                    @Override
                    public void onSuccess(NewsItem object) {
                        NewsCache.getInstance().setNewsById(newsId, object);
                        newsItem = object;
                        showMain();
                    }
                },
                new TypeToken<NewsItem>() {
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Order matters: the extras supply the id and type used by the parameter maps and by isBlog in
     * initLayout, and the layout must exist before any data path switches panels. When offline it
     * always reads the offline database; when online, a cache hit avoids the network request.
     */
    protected void onCallOnCreate() {
        extractExtras();
        initApiParams();
        api = new NewApi();
        initLayout();

        if (NetworkUtils.deviceIsOffline(this)) {
            getOfflineData();
        } else {
            if (NewsCache.getInstance().newsByIdCacheExists(newsId)) {
                getCachedData();
            } else {
                loadData();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCallOnCreate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.news_menu, menu);

        // The comments item uses a custom action view, so it gets its own click listener, which
        // opens CommentsActivity just as onOptionsItemSelected does.
        View commentsActionView = menu.findItem(R.id.comments).getActionView();
        commentsActionView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommentsActivity.start(
                                NewsItemActivity.this, newsItem.getNewsId(), newsItem.getCommentsCount(), newsItemType);
                    }
                }
        );

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.comments:
                CommentsActivity.start(this, newsItem.getNewsId(), newsItem.getCommentsCount(), newsItemType);
                break;
            case R.id.favourites:
                // Toggles the item in the favourites database; invalidateOptionsMenu then makes
                // onPrepareOptionsMenu reset both the icon and the title from the database state.
                if (FavouriteNewsDatabase.containsNewsItem(newsId)) {
                    FavouriteNewsDatabase.deleteNewsItem(newsId);
                    item.setIcon(R.drawable.ic_favourite_off);
                } else {
                    FavouriteNewsDatabase.saveNewsItem(newsItem);
                    item.setIcon(R.drawable.ic_favourite_on);
                }
                invalidateOptionsMenu();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The web view exists only after showMain's first pass, hence the null checks here and in
        // onResume; the calls are forwarded so the web view pauses and resumes with the activity.
        if (wvNewsContent != null) {
            wvNewsContent.onPause();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Comments and favourites show only once showMenu has run and an item is present; the
        // comment count in the action view is refreshed on each invalidation.
        if (menuEnabled && newsItem != null) {
            MenuItem favouritesMenuItem = menu.findItem(R.id.favourites);
            if (FavouriteNewsDatabase.containsNewsItem(newsId)) {
                favouritesMenuItem.setTitle(R.string.favourites_delete);
                favouritesMenuItem.setIcon(R.drawable.ic_favourite_on);
            } else {
                favouritesMenuItem.setTitle(R.string.favourites_add);
                favouritesMenuItem.setIcon(R.drawable.ic_favourite_off);
            }

            TextView commentsCount =
                    (TextView) menu.findItem(R.id.comments).getActionView().findViewById(R.id.comments_count);
            commentsCount.setText(String.valueOf(newsItem.getCommentsCount()));
        } else {
            menu.findItem(R.id.comments).setVisible(false);
            menu.findItem(R.id.favourites).setVisible(false);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wvNewsContent != null) {
            wvNewsContent.onResume();
        }
    }

    /**
     * Hides the menu and share button as well, so no handler that reads newsItem can be triggered
     * while loading.
     */
    protected void showLoading() {
        hideMenu();
        shareButton.setVisibility(View.GONE);
        vMain.setVisibility(View.GONE);
        vLoading.setVisibility(View.VISIBLE);
        vZeroData.setVisibility(View.GONE);
    }

    protected void showMain() {
        logger.d("showMain");
        // vContent marks that the views are already populated: the first call binds the views and
        // fills everything, while later calls skip straight to showArticle without binding or
        // filling them again.
        if (vContent == null) {
            vContent = findViewById(R.id.content);
            tvTitle = (TextView) findViewById(R.id.title);
            tvAuthor = (TextView) findViewById(R.id.author);
            ivAuthorIcon = (ImageView) findViewById(R.id.author_icon);
            tvDateTime = (TextView) findViewById(R.id.date_time);
            wvNewsContent = (WebView) findViewById(R.id.news_content);


            updateLikeButtons();

            logger.d("populate tags");
            ViewUtils.populateTags(this, plTagsContainer, newsItem);
            logger.d("populate tags - END");

            // The name is parsed as HTML so that entities and tags in it render as text.
            tvTitle.setText(Html.fromHtml(newsItem.getName()));
            final NewsItem.Author newsItemAuthor = newsItem.getAuthor();
            String authorName = newsItemAuthor != null ? newsItemAuthor.getName() : null;
            ViewUtils.setTextInTextViewOrHideIfNoText(tvAuthor, authorName);

            // The author icon is made visible only when an image URL exists; otherwise it keeps
            // its visibility from the layout.
            if (newsItemAuthor != null && newsItemAuthor.getImageUrl() != null) {
                ivAuthorIcon.setVisibility(View.VISIBLE);
                ImageLoaderHelper.loadImageForDefault(this, ivAuthorIcon, newsItemAuthor.getImageUrl());
            }

            String dateTime = DateTimeUtils.getRelativeOrAbsoluteDateTime(this, newsItem.getDateMillis());
            tvDateTime.setText(dateTime);

            wvNewsContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            wvNewsContent.getSettings().setJavaScriptEnabled(true);

            String detailText = newsItem.getDetailText();

            // The same MediaProxy instance goes to the HTML rewrite and to the web view client;
            // the rewrite's last argument is true only when the device is online.
            NewsItemWebViewClient.MediaProxy mediaProxy = new NewsItemWebViewClient.MediaProxy();
            String modifiedHtmlWithImageProxy =
                    WebViewHtmlHelper.getHtmlWithModifiedMediaContents(this, detailText, mediaProxy,
                            !NetworkUtils.deviceIsOffline(this)
                    );

            String formattedHtml =
                    WebViewHtmlHelper.getFormattedHtmlString(this, modifiedHtmlWithImageProxy);

            // An anonymous subclass, so the activity switches to the article panel only after the
            // page finishes loading.
            NewsItemWebViewClient newsItemWebViewClient = new NewsItemWebViewClient(this, mediaProxy) {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    NewsItemActivity.this.showArticle();
                }
            };
            wvNewsContent.setWebViewClient(newsItemWebViewClient);
            logger.d("Load data with base URL");
            // The fixed base URL lets relative links and resources in the article resolve against
            // the site's host.
            wvNewsContent.loadDataWithBaseURL(
                    "http://www.news-site.example", formattedHtml, "text/html", "UTF-8", null
            );
            logger.d("Load data with base URL - END");

            // Blog specific section
            TextView subscribersCount = (TextView) findViewById(R.id.subscribers_count);
            NewsItem.Subscription subscription = newsItem.getSubscription();
            // The blog details need both a blog type and subscription data; otherwise the
            // subscriber count and the whole subscription block are hidden.
            if (isBlog() && subscription != null) {
                TextView blogName = (TextView) findViewById(R.id.blog_name);
                NewsItem.BlogParam blogParam = newsItem.getBlogParam();
                if (blogParam != null) {
                    // Adds the blog id to the shared subscribe params, which the subscribe and
                    // unsubscribe buttons post later; a null name shows as an empty string in the
                    // label.
                    getSubscribeParams().put("id", String.valueOf(blogParam.getBlogId()));
                    String name = blogParam.getName() == null ? "" : blogParam.getName();
                    blogName.setText(getString(R.string.blog_name, name));
                } else {
                    blogName.setVisibility(View.GONE);
                }
                unsubscribeBlock = findViewById(R.id.unsubscribe_block);
                // The initial state of the button and the unsubscribe block follows the
                // subscription flag in the loaded item.
                if (subscription.isSubscribed()) {
                    subscribeButton.setVisibility(View.GONE);
                    unsubscribeBlock.setVisibility(View.VISIBLE);
                } else {
                    subscribeButton.setVisibility(View.VISIBLE);
                    unsubscribeBlock.setVisibility(View.GONE);
                }
                subscribersCount.setText(
                        getString(R.string.blog_subscribers_count, subscription.getSubscribersCount())
                );
            } else {
                subscribersCount.setVisibility(View.GONE);
                blogSubscriptionBlock.setVisibility(View.GONE);
            }
            // Blog specific section - end

            final View recommendationsBlock = findViewById(R.id.recommendations);
            // Recommendations show only for a non-null, non-empty list; the pager starts at page 0
            // to match the dot marked in setUiPageViewController.
            if (newsItem.getRecommended() != null && !newsItem.getRecommended().isEmpty()) {
                logger.d("Recommendations: %s", newsItem.getRecommended());
                final RecommendedViewPagerAdapter adapter =
                        new RecommendedViewPagerAdapter(newsItem.getRecommended(), this);
                ViewPager pager = (ViewPager) findViewById(R.id.recommended_pager);
                pager.setAdapter(adapter);
                pager.setCurrentItem(0);
                final ImageView[] dots = setUiPageViewController(adapter, (LinearLayout) findViewById(R.id.view_pager_indicator));
                pager.addOnPageChangeListener(
                        new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrollStateChanged(int arg0) {
                            }

                            @Override
                            public void onPageScrolled(int arg0, float arg1, int arg2) {
                            }

                            @Override
                            public void onPageSelected(int position) {

                                // Every dot is reset before the chosen one is marked, so only one
                                // is highlighted at a time; for example, with 3 pages, selecting
                                // page 2 clears dots 0 to 2 and then highlights dot 2.
                                for (int i = 0; i < adapter.getCount(); i++) {
                                    dots[i].setImageDrawable(getResources().getDrawable(R.drawable.indicator_not_selected));
                                }
                                dots[position].setImageDrawable(getResources().getDrawable(R.drawable.indicator_selected));
                            }
                        }
                );
                recommendationsBlock.setVisibility(View.VISIBLE);
            } else {
                logger.d("No recommendations");
                recommendationsBlock.setVisibility(View.GONE);
            }
        } else {
            showArticle();
        }
        logger.d("Have read news database");
        // Recorded as read on every showMain call, including the cache and offline paths.
        HaveReadNewsDatabase.addNewsItem(newsItem.getNewsId(), newsItemType);
        logger.d("Have read news database - END");
        logger.d("showMain - END");
    }

    protected void showZeroData() {
        hideMenu();
        shareButton.setVisibility(View.GONE);
        vMain.setVisibility(View.GONE);
        vLoading.setVisibility(View.GONE);
        vZeroData.setVisibility(View.VISIBLE);

        // The retry listener is attached only on the first display; it calls loadData, which
        // switches back to the loading panel.
        if (btnZeroDataAction == null) {
            btnZeroDataAction = (Button) findViewById(R.id.zero_data_action);
            btnZeroDataAction.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData();
                        }
                    }
            );
        }
    }

    /**
     * Each of the four buttons gets its own listener bound to that button, so the activated check
     * and the clickable lock apply only to the pressed copy.
     */
    private void initRatingButtons() {
        View likeButtonTop = topRating.findViewById(R.id.like_button);
        View dislikeButtonTop = topRating.findViewById(R.id.dislike_button);

        likeButtonTop.setOnClickListener(createVoteOnClickListener(likeButtonTop, true));
        dislikeButtonTop.setOnClickListener(createVoteOnClickListener(dislikeButtonTop, false));


        View likeButtonBottom = bottomRating.findViewById(R.id.like_button);
        View dislikeButtonBottom = bottomRating.findViewById(R.id.dislike_button);

        likeButtonBottom.setOnClickListener(createVoteOnClickListener(likeButtonBottom, true));
        dislikeButtonBottom.setOnClickListener(createVoteOnClickListener(dislikeButtonBottom, false));

    }

    @NonNull
    private View.OnClickListener createVoteOnClickListener(final View button, final boolean isLike) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voting needs a logged-in user; otherwise the same runnable is passed to
                // showLoginForTask.
                Runnable runnable = createVoteRunnable();
                if (isAuthenticated()) {
                    runnable.run();
                } else {
                    showLoginForTask(runnable);
                }
            }

            @NonNull
            private Runnable createVoteRunnable() {
                return new Runnable() {
                    @Override
                    public void run() {
                        // An active button withdraws the vote (0), otherwise +1 for like, -1 for dislike
                        final int vote = button.isActivated() ? 0 : isLike ? 1 : -1;
                        // The vote goes into the shared request map, so the post carries id, type,
                        // recommendations_count and vote; the key stays in the map afterwards.
                        getRequestParams().put("vote", String.valueOf(vote));
                        // Clicks on this button are blocked until the request ends; both callbacks
                        // re-enable it.
                        button.setClickable(false);
                        api.post(
                                "https://www.news-site.example/api/2.0/method/rating/vote.php",
                                getRequestParams(),
                                new GetObjectCallback<BooleanResult>() {
                                    @Override
                                    public void onFailure() {
                                        Toast.makeText(NewsItemActivity.this, R.string.vote_news_item_failure, Toast.LENGTH_SHORT).show();
                                        button.setClickable(true);
                                    }

                                    @Override
                                    public void onSuccess(BooleanResult object) {
                                        // A response whose isSuccess is false goes through
                                        // onFailure, which shows the failure toast; the local
                                        // counters change only on success.
                                        if (object.isSuccess()) {
                                            updateNewsItemRating(vote, isLike);
                                            updateLikeButtons();
                                        } else {
                                            onFailure();
                                        }
                                        button.setClickable(true);
                                    }
                                },
                                new TypeToken<BooleanResult>() {
                                }
                        );
                    }
                };
            }
        };
    }

    private void initSocialShareButtons() {
        // Each share button only forwards to its share method, and those methods read newsItem at
        // click time.
        findViewById(R.id.shareTwitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTwitter();
            }
        });

        findViewById(R.id.shareVK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareVK();
            }
        });

        findViewById(R.id.shareFB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFB();
            }
        });

        findViewById(R.id.shareGooglePlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareGPlus();
            }
        });


    }
}
