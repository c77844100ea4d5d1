/*
 * Shows the threaded comments of one news item and lets the user reply, complain and vote.
 * onCreate reads the intent extras, builds the request parameters and calls loadData. Each load
 * switches among the loading, main and zero-data views. setComments flattens the reply tree
 * depth-first into one list for the adapter, then scrolls to and flashes the comment to highlight.
 * A long press opens an overlay menu whose actions run at once when authenticated or wait behind
 * showLoginForTask. The list views are built lazily on the first showMain, so showMain must run
 * before setComments touches the adapter.
 */
package milaVex.ru.controller.activity;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.google.gson.reflect.TypeToken;

import milaVex.ru.R;
import milaVex.ru.controller.activity.base.BaseBackActivity;
import milaVex.ru.controller.adapter.CommentsAdapter;
import milaVex.ru.controller.helper.EndlessScrollListHelper;
import milaVex.ru.model.GetObjectCallback;
import milaVex.ru.model.api.BooleanResult;
import milaVex.ru.model.api.NewApi;
import milaVex.ru.model.api.comments.objects.Comment;
import milaVex.ru.model.api.comments.objects.CommentsResult;
import milaVex.ru.util.Logger;
import milaVex.ru.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentsActivity extends BaseBackActivity {

    private static final Logger logger = Logger.getLogger(CommentsActivity.class);

    /**
     * One of vMain, vLoading and vZeroData is visible at a time; each show method also hides the
     * comment menu overlay.
     */
    private View vMain;
    private View vLoading;
    private View vZeroData;
    private View vCommentMenuFrame;
    private View vLoadingFrame;

    /**
     * Stays null until the first showMain, which uses that null as its one-time setup flag.
     */
    private ListView lvComments;
    private SwipeRefreshLayout srlComments;
    private EndlessScrollListHelper endlessScrollHelper;
    private NewApi api;

    /**
     * Flattened comment tree in display order; setComments replaces it with a new list on each
     * load.
     */
    private List<Comment> comments;
    private CommentsAdapter commentsAdapter;

    /**
     * Built once from the extras and sent unchanged by both the full load and the pull-to-refresh.
     */
    private HashMap<String, String> requestCommentsParams;

    // zero data views
    private Button btnZeroDataAction;
    private TextView tvZeroDataPhraseFirst;
    private TextView tvZeroDataPhraseSecond;

    // count of comments at start
    private int commentsCount;

    /**
     * A value of 0 for highlightCommentId means no highlight, because the extra defaults to 0 and
     * setComments only searches when the id is above 0.
     */
    private int newsId = 0;
    private int highlightCommentId = 0;
    private String newsItemType = null;

    /**
     * First visible row index from the previous scroll callback, compared with the new one to tell
     * scroll direction.
     */
    private int mPreviousVisibleItem;

    /**
     * Appends to the current flattened list and hands the whole list to the adapter again.
     */
    private void addComments(List<Comment> newComments) {
        comments.addAll(newComments);
        commentsAdapter.setComments(comments);
    }

    private void extractExtras() {
        // Keys match those written by the start methods; absent ints read as 0 and an absent type
        // reads as null.
        newsId = getIntent().getIntExtra("Comments_KEY_NEWS_ID", 0);
        commentsCount = getIntent().getIntExtra("Comments_KEY_COMMENTS_COUNT", 0);
        newsItemType = getIntent().getStringExtra("Comments_KEY_NEWS_TYPE");
        highlightCommentId = getIntent().getIntExtra("Comments_KEY_HIGHLIGHT_COMMENT_ID", 0);
        logger.d("Open %s-%s comments and highlight %s", newsItemType, newsId, highlightCommentId);
    }

    /**
     * commentPosition is an adapter position, not an index into comments.
     */
    private void highlightComment(final Context context, final int commentPosition) {
        logger.d("Highlight comment with index = %s", commentPosition);
        // Jumps to the row, then posts the rest so it runs after the list has laid out the rows
        // and getViewByPosition finds the shown one.
        lvComments.setSelection(commentPosition);
        lvComments.post(new Runnable() {
            @Override public void run() {
                final View commentView = getViewByPosition(commentPosition, lvComments);
                // Animates the row's backgroundColor from orange to white over the 3000 ms set
                // below, with ArgbEvaluator blending each channel; at 1500 ms the colour is
                // halfway between the two.
                final ObjectAnimator animator = ObjectAnimator.ofObject(
                        commentView, "backgroundColor", new ArgbEvaluator(),
                        ContextCompat.getColor(context, R.color.cOrange),
                        ContextCompat.getColor(context, R.color.cWhite));

                // Any layout change on the row cancels the fade, so it stops painting a row whose
                // layout has moved or been rebound.
                final View.OnLayoutChangeListener changeListener =
                        new View.OnLayoutChangeListener() {
                            @Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                animator.cancel();
                            }
                        };
                commentView.addOnLayoutChangeListener(changeListener);

                animator.addListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animation) {
                    }

                    // Ending and cancelling both restore the row's selector background and detach
                    // the layout listener, so the row goes back to its normal look either way.
                    @Override public void onAnimationEnd(Animator animation) {
                        commentView.setBackgroundResource(R.drawable.sel_bg_comment_item);
                        commentView.removeOnLayoutChangeListener(changeListener);
                    }

                    @Override public void onAnimationCancel(Animator animation) {
                        commentView.setBackgroundResource(R.drawable.sel_bg_comment_item);
                        commentView.removeOnLayoutChangeListener(changeListener);
                    }

                    @Override public void onAnimationRepeat(Animator animation) {
                    }
                });
                animator.setDuration(3000);
                animator.start();
            }
        });
    }

    /**
     * The FAB opens the add-comment screen; when not logged in, showLoginForTask keeps the same
     * call and runs it after login.
     */
    private void initAddCommentButton(final ListView listView) {
        final FloatingActionButton newComment = (FloatingActionButton) findViewById(R.id.add_comment);
        newComment.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(isAuthenticated()) {
                    onClickAddComment();
                } else {
                    showLoginForTask(new Runnable() {
                        @Override public void run() {
                            onClickAddComment();
                        }
                    });
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {}

            // Hides the FAB when the first visible index grows and shows it when it shrinks:
            // previous 3 and now 5 hides it, then 4 shows it again; an equal index leaves it as it
            // is.
            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem > mPreviousVisibleItem) {
                    newComment.hide(true);
                } else if (firstVisibleItem < mPreviousVisibleItem) {
                    newComment.show(true);
                }
                mPreviousVisibleItem = firstVisibleItem;
            }
        });
        ViewUtils.makeFABHiding(listView, newComment);
    }

    /**
     * Must run after extractExtras, since it reads newsId and newsItemType; id goes as a decimal
     * string and type may be null.
     */
    private void initApiParams() {
        requestCommentsParams = new HashMap<>();
        requestCommentsParams.put("id", String.valueOf(newsId));
        requestCommentsParams.put("type", newsItemType);
    }

    private void initCommentsEndlessScroll() {
    }

    /**
     * Pull-to-refresh goes through loadDataOnRefresh, which keeps the current list when the
     * request fails or returns nothing.
     */
    private void initCommentsRefresh() {
        srlComments.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                loadDataOnRefresh();
            }
        });
        srlComments.setColorSchemeResources(R.color.cBlue1, R.color.cBlue2, R.color.cBlue3, R.color.cBlue4);
    }

    /**
     * Replaces the whole screen with the loading view first. A null result, null list or empty
     * list all lead to zero data, and so does a failed request.
     */
    private void loadData() {
        showLoading();
        api.post("https://www.news-portal.example/api/2.0/method/comments/get.php", requestCommentsParams, new GetObjectCallback<CommentsResult>() {
            @Override public void onSuccess(CommentsResult result) {
                List<Comment> comments = result != null ? result.getComments() : null;
                if (comments != null && comments.size() != 0) {
                    // showMain has to come first: on the first load it creates commentsAdapter,
                    // which setComments then uses.
                    showMain();
                    setComments(comments);
                } else
                    showZeroData();
            }

            @Override public void onFailure() {
                showZeroData();
            }
        },
        new TypeToken<CommentsResult>() {});
    }

    private void loadDataOnLoadMore() {
        endlessScrollHelper.getPageToLoad();
        vLoadingFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike loadData, this shows no loading view; the swipe spinner is the only progress sign,
     * and every branch turns it off. An empty result or a failure leaves the shown list as it is;
     * a failure also shows a toast.
     */
    private void loadDataOnRefresh() {
        api.post("https://www.news-portal.example/api/2.0/method/comments/get.php", requestCommentsParams, new GetObjectCallback<CommentsResult>() {
            @Override public void onSuccess(CommentsResult result) {
                List<Comment> comments = result != null ? result.getComments() : null;
                if (comments != null && comments.size() != 0) {
                    showMain();
                    setComments(comments);
                    srlComments.setRefreshing(false);
                } else
                    srlComments.setRefreshing(false);
            }

            @Override public void onFailure() {
                Toast.makeText(CommentsActivity.this, R.string.comments_refresh_failed, Toast.LENGTH_SHORT).show();
                srlComments.setRefreshing(false);
            }
        },
        new TypeToken<CommentsResult>() {});
    }

    /**
     * Depth-first walk that adds each comment before its replies. For A with replies B (which has
     * reply C) and D, the result is A level 0, B level 1 with parent A, C level 2 with parent B,
     * then D level 1 with parent A. Top-level comments get no parent set, a null child list ends a
     * branch, and recursion depth equals reply depth.
     */
    private void makeTreeFlat(List<Comment> result, Comment parent, List<Comment> children, int level) {
        if (children != null) {
            for (Comment child : children) {
                logger.d("Set level %s for comment %d", level, child.getId());
                if (parent != null)
                    child.setParent(parent);
                child.setLevel(level);
                result.add(child);

                makeTreeFlat(result, child, child.getChildComments(), level + 1);
            }
        }
    }

    private void onClickAddComment() {
        AddCommentActivity.startForResult(CommentsActivity.this, newsId, newsItemType);
    }

    /**
     * Keeps only the new comments that comments.contains does not find, so matching goes by
     * Comment's equals; each check scans the whole current list.
     */
    private List<Comment> removeDuplicates(List<Comment> newComments) {
        List<Comment> result = new ArrayList<>();
        for (Comment comment : newComments) {
            if (!comments.contains(comment))
                result.add(comment);
        }
        return result;
    }

    /**
     * Starts a new list rather than clearing the old one, then flattens the tree into it.
     */
    private void setComments(List<Comment> newComments) {
        comments = new ArrayList<>();
        makeTreeFlat(comments, null, newComments, 0);
        commentsAdapter.setComments(comments);

        // Searches the flattened list for the first comment with the wanted id and converts its
        // index with getPosition before highlighting. highlightCommentId is never cleared, so each
        // later reload (after a vote, refresh or new comment) scrolls to it and flashes it again.
        if (highlightCommentId > 0) {
            for (int i = 0; i < comments.size(); i++) {
                if (comments.get(i).getId() == highlightCommentId) {
                    highlightComment(this, commentsAdapter.getPosition(i));
                    break;
                }
            }
        }
    }

    /**
     * Fills an ItemHolder with the overlay's own views, so populateCommentView draws the chosen
     * comment with the same code used for list rows. The listeners are set again on each opening
     * so that they hold the current comment.
     */
    private void showCommentMenu(final Comment comment) {
        CommentsAdapter.ItemHolder itemHolder = new CommentsAdapter.ItemHolder();
        itemHolder.author = (TextView) findViewById(R.id.r_author);
        itemHolder.authorIcon = (ImageView) findViewById(R.id.r_author_icon);
        itemHolder.authorDevice = (ImageView) findViewById(R.id.r_device_icon);
        itemHolder.dateTime = (TextView) findViewById(R.id.r_date_time);
        itemHolder.text = (TextView) findViewById(R.id.r_comment_text);
        itemHolder.imagesContainer = (LinearLayout) findViewById(R.id.r_images_container);
        itemHolder.authorRating = (TextView) findViewById(R.id.r_author_rating);
        itemHolder.commentRating = (TextView) findViewById(R.id.r_comment_rating);
        itemHolder.repliedToIcon = findViewById(R.id.r_repliedToIcon);
        itemHolder.repliedTo = (TextView) findViewById(R.id.r_repliedTo);

        findViewById(R.id.complain_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Complain and reply open the same screen with this comment; the last
                        // argument is true for complain and false for reply.
                        if (isAuthenticated())
                            AddCommentActivity.startForResult(CommentsActivity.this, newsId, newsItemType, comment, true);
                        else
                            showLoginForTask(new Runnable() {
                                @Override
                                public void run() {
                                    AddCommentActivity.startForResult(CommentsActivity.this, newsId, newsItemType, comment, true);
                                }
                            });
                    }
                });
        findViewById(R.id.like_comment).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Votes go as +1 for like and -1 for dislike.
                        voteComment(comment, 1);
                    }
                });
        findViewById(R.id.dislike_comment).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        voteComment(comment, -1);
                    }
                });
        findViewById(R.id.reply_to_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAuthenticated())
                            AddCommentActivity.startForResult(CommentsActivity.this, newsId, newsItemType, comment, false);
                        else
                            showLoginForTask(new Runnable() {
                                @Override
                                public void run() {
                                    AddCommentActivity.startForResult(CommentsActivity.this, newsId, newsItemType, comment, false);
                                }
                            });
                    }
                });

        CommentsAdapter.populateCommentView(this, itemHolder, comment);
        vCommentMenuFrame.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        vCommentMenuFrame.setVisibility(View.GONE);
        vMain.setVisibility(View.GONE);
        vLoading.setVisibility(View.VISIBLE);
        vZeroData.setVisibility(View.GONE);
    }

    /**
     * invalidateOptionsMenu makes the toolbar menu rebuild for the new state. The setup block runs
     * once, because it assigns lvComments. The adapter starts with a null list, and setComments
     * fills it later.
     */
    private void showMain() {
        invalidateOptionsMenu();

        vMain.setVisibility(View.VISIBLE);
        vLoading.setVisibility(View.GONE);
        vZeroData.setVisibility(View.GONE);
        vCommentMenuFrame.setVisibility(View.GONE);

        if (lvComments == null) {
            srlComments = (SwipeRefreshLayout) findViewById(R.id.comments_list_refresher);
            lvComments = (ListView) findViewById(R.id.comments_list);
            commentsAdapter = new CommentsAdapter(this, null);
            lvComments.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                        long id) {

                    Comment comment = commentsAdapter.getItem(position);
                    if (comment != null) {
                        showCommentMenu(comment);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            initCommentsRefresh();
            initCommentsEndlessScroll();
            lvComments.setAdapter(commentsAdapter);
            initAddCommentButton(lvComments);
        }
    }

    /**
     * The button and texts are found once and then reused on later calls.
     */
    private void showZeroData() {
        vCommentMenuFrame.setVisibility(View.GONE);
        vMain.setVisibility(View.GONE);
        vLoading.setVisibility(View.GONE);
        vZeroData.setVisibility(View.VISIBLE);
        if (btnZeroDataAction == null) {
            btnZeroDataAction = (Button) findViewById(R.id.zero_data_action);
            tvZeroDataPhraseFirst = (TextView) findViewById(R.id.zero_data_phrase_first);
            tvZeroDataPhraseSecond = (TextView) findViewById(R.id.zero_data_phrase_second);
            btnZeroDataAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickAddComment();
                }
            });
        }

        // A positive starting count means comments were expected, so an empty result counts as a
        // load error and the button retries loadData. Otherwise the button opens the empty main
        // list, where the add-comment FAB is.
        if (commentsCount > 0) {
            tvZeroDataPhraseFirst.setText(R.string.comments_load_error);
            tvZeroDataPhraseSecond.setText("");
            btnZeroDataAction.setText(R.string.refresh);
            btnZeroDataAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        } else {
            tvZeroDataPhraseFirst.setText(R.string.no_comments_yet);
            tvZeroDataPhraseSecond.setText(R.string.please_write_a_comment);
            btnZeroDataAction.setText(R.string.write_first_comment);
            btnZeroDataAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMain();
                }
            });
        }
    }

    /**
     * Passes a comment id to highlight; the overload below leaves it out, so extractExtras reads 0
     * and nothing is highlighted.
     */
    public static void start(Context context, int newsId, int highlightCommentId, int commentsCount, String newsItemType) {
        context.startActivity(new Intent(context, CommentsActivity.class)
                .putExtra("Comments_KEY_NEWS_ID", newsId)
                .putExtra("Comments_KEY_HIGHLIGHT_COMMENT_ID", highlightCommentId)
                .putExtra("Comments_KEY_COMMENTS_COUNT", commentsCount)
                .putExtra("Comments_KEY_NEWS_TYPE", newsItemType));
    }

    public static void start(Context context, int newsId, int commentsCount, String newsItemType) {
        context.startActivity(new Intent(context, CommentsActivity.class)
                .putExtra("Comments_KEY_NEWS_ID", newsId)
                .putExtra("Comments_KEY_COMMENTS_COUNT", commentsCount)
                .putExtra("Comments_KEY_NEWS_TYPE", newsItemType));
    }

    /**
     * Sends the comment id and the vote as strings. On success it hides the menu and calls
     * loadData, which redraws the whole list through the loading view. A false result shows the
     * same failure toast as a failed request.
     */
    private void voteComment(final Comment comment, final int voteType) {

        Runnable voteCommentTask = new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(comment.getId()));
                params.put("vote", String.valueOf(voteType));
                api.post("https://www.news-portal.example/api/2.0/method/comments/vote.php", params, new GetObjectCallback<BooleanResult>() {
                            @Override
                            public void onSuccess(BooleanResult result) {
                                if (result.isSuccess()) {
                                    Toast.makeText(CommentsActivity.this, R.string.vote_comment_success, Toast.LENGTH_SHORT).show();
                                    vCommentMenuFrame.setVisibility(View.GONE);
                                    loadData();
                                } else {
                                    onFailure();
                                }
                            }

                            @Override
                            public void onFailure() {
                                Toast.makeText(CommentsActivity.this, R.string.vote_comment_failure, Toast.LENGTH_LONG).show();
                            }
                        },
                        new TypeToken<BooleanResult>() {});
            }
        };
        if (isAuthenticated())
            voteCommentTask.run();
        else
            showLoginForTask(voteCommentTask);
    }

    //! Helper method
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the login that BaseActivity's waiting task (add, reply, complain, vote)
        // needs, and an OK result for request 2 reloads the list. Other codes are ignored.
        switch (requestCode) {
            case 1: {
                super.onActivityResult(requestCode, resultCode, data);
            } break;
            case 2: {
                if (resultCode == RESULT_OK) {
                    loadData();
                }
            } break;
        }
    }

    /**
     * Order matters: extras come before the params built from them, the comments list exists
     * before any load, and setContentView comes before every findViewById. loadData runs last,
     * once all the state views are found.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        extractExtras();
        initApiParams();
        api = new NewApi();

        comments = new ArrayList<>();

        setContentView(R.layout.comments_screen);
        vMain = findViewById(R.id.main);
        vLoading = findViewById(R.id.loading);
        vZeroData = findViewById(R.id.zero_data);
        vCommentMenuFrame = findViewById(R.id.comment_menu);
        // A tap anywhere on the overlay frame closes the comment menu.
        vCommentMenuFrame.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vCommentMenuFrame.setVisibility(View.GONE);
                    }
                });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadData();
    }

}
