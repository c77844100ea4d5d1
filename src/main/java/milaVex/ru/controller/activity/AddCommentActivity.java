/*
 * Lets the user write a comment on a news item, a reply to a comment, or a complaint about one,
 * and returns RESULT_OK to the caller once the server accepts it. The two startForResult helpers
 * pack intent extras, and onCreate unpacks them into fields that drive both the layout and the
 * request parameters. Sending starts from the menu and posts through NewApi to one of two
 * endpoints. The sending flag and a delayed reset block repeat submissions.
 */
package milaVex.ru.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import milaVex.ru.R;
import milaVex.ru.controller.activity.base.BaseBackActivity;
import milaVex.ru.model.GetObjectCallback;
import milaVex.ru.model.api.BooleanResult;
import milaVex.ru.model.api.NewApi;
import milaVex.ru.model.api.comments.objects.AddCommentResponse;
import milaVex.ru.model.api.comments.objects.Comment;
import milaVex.ru.util.DateTimeUtils;
import milaVex.ru.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.helper.StringUtil;

public class AddCommentActivity extends BaseBackActivity {
    private NewApi api;
    /**
     * True from the start of a send until three seconds after its callback fires; while it is
     * true, the send menu item ignores taps.
     */
    private boolean sending;
    private EditText commentText;
    private int newsId;
    private String newsItemType;
    /**
     * Built once in initApiParams and reused for every ordinary send; the comment text is put in
     * just before posting.
     */
    private Map<String, String> requestParams;
    /**
     * Set only when the launching intent carries the reply text extra, which only the
     * Comment-taking startForResult adds.
     */
    private boolean replyToComment;
    private int replyToCommentId;
    private String replyToAuthorIconUrl;
    private String replyToAuthorName;
    private long replyToCommentTime;
    private String replyToCommentText;
    /**
     * Read only inside the reply branch of extractExtras, so a complaint is possible only when a
     * target comment was passed.
     */
    private boolean isComplaint;

    private void extractExtras() {
        Intent intent = getIntent();

        // A missing news id defaults to 0, and a missing type leaves newsItemType null, which then
        // goes into the type parameter as is.
        newsId = intent.getIntExtra("Comments_KEY_NEWS_ID", 0);
        newsItemType = intent.getStringExtra("Comments_KEY_NEWS_TYPE");

        if (intent.hasExtra("Comments_KEY_REPLY_COMMENT_TEXT")) {
            replyToComment = true;
            replyToCommentId = intent.getIntExtra("Comments_KEY_REPLY_COMMENT_ID", 0);
            replyToAuthorIconUrl = intent.getStringExtra("Comments_KEY_REPLY_COMMENT_AUTHOR_ICON");
            // If the date extra is absent, the quoted comment is shown as written now.
            replyToCommentTime = intent.getLongExtra("Comments_KEY_REPLY_COMMENT_DATE_TIME", System.currentTimeMillis());
            replyToAuthorName = intent.getStringExtra("Comments_KEY_REPLY_COMMENT_AUTHOR_NAME");
            replyToCommentText = intent.getStringExtra("Comments_KEY_REPLY_COMMENT_TEXT");
            isComplaint = intent.getBooleanExtra("Comments_KEY_COMPLAINT", false);
        }
    }

    /**
     * Copies newsId, newsItemType and the reply id from fields filled by extractExtras, so it must
     * run after it; a top-level comment sends only id and type.
     */
    private void initApiParams() {
        requestParams = new HashMap<>();

        requestParams.put("id", String.valueOf(newsId));
        requestParams.put("type", newsItemType);
        // A reply joins the tree under the comment it answers
        if (replyToComment) {
            requestParams.put("parent_id", String.valueOf(replyToCommentId));
        }
    }

    /**
     * Shows the quoted comment card only for replies and complaints; complaints also change the
     * title, the label text and the input hint.
     */
    private void initLayout() {
        if (isComplaint) {
            setTitle(R.string.title_new_complaint);
        }
        commentText = (EditText) findViewById(R.id.comment_text);
        if (replyToComment) {
            findViewById(R.id.reply_to_top_label).setVisibility(View.VISIBLE);
            findViewById(R.id.reply_to_comment).setVisibility(View.VISIBLE);
            if (isComplaint) {
                ((TextView)findViewById(R.id.reply_to_label)).setText(getString(R.string.complaint_to, replyToAuthorName));
                commentText.setHint(R.string.complaint_hint);
            } else {
                ((TextView)findViewById(R.id.reply_to_label)).setText(getString(R.string.reply_to, replyToAuthorName));
            }
            if (replyToAuthorIconUrl != null) {
                ImageView avatar = (ImageView) findViewById(R.id.reply_to_author_icon);
                Glide.with(this).load(replyToAuthorIconUrl).into(avatar);
            }
            ((TextView) findViewById(R.id.reply_to_author)).setText(replyToAuthorName);
            ((TextView) findViewById(R.id.reply_to_date_time)).setText(DateTimeUtils.getRelativeOrAbsoluteDateTime(this, replyToCommentTime));
            ((TextView) findViewById(R.id.reply_to_comment_text)).setText(replyToCommentText);
        } else {
            findViewById(R.id.reply_to_top_label).setVisibility(View.GONE);
            findViewById(R.id.reply_to_comment).setVisibility(View.GONE);
        }
    }

    private void onFailure() {
        Toast.makeText(this, R.string.add_comment_failure, Toast.LENGTH_SHORT).show();
    }

    /**
     * Marks the start of a send: hides the keyboard, shows the progress bar and sets sending so
     * further taps are ignored.
     */
    private void onSendComment() {
        ViewUtils.hideSoftKeyboard(commentText, this);

        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        sending = true;
    }

    private void onSendResult() {
        // Waits 3000 ms before hiding the progress bar and clearing sending, so for three seconds
        // after any result, success or failure, a new send is refused.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                ViewUtils.hideSoftKeyboard(commentText, AddCommentActivity.this);

                sending = false;
            }
        }, 3000L);
    }

    /**
     * Opens the screen for a reply (complaint false) or a complaint (complaint true) about the
     * given comment; the comment must have an author and a date, since both are dereferenced here.
     */
    public static void startForResult(CommentsActivity activity, int newsId, String newsType, Comment comment, boolean complaint) {
        Intent intent = new Intent(activity, AddCommentActivity.class)
                .putExtra("Comments_KEY_NEWS_ID", newsId)
                .putExtra("Comments_KEY_NEWS_TYPE", newsType)
                .putExtra("Comments_KEY_REPLY_COMMENT_AUTHOR_ICON", comment.getAuthor().getImageUrl())
                .putExtra("Comments_KEY_REPLY_COMMENT_AUTHOR_NAME", comment.getAuthor().getName())
                .putExtra("Comments_KEY_REPLY_COMMENT_DATE_TIME", comment.getDate().getTime())
                .putExtra("Comments_KEY_REPLY_COMMENT_TEXT", comment.getText())
                .putExtra("Comments_KEY_REPLY_COMMENT_ID", comment.getId())
                .putExtra("Comments_KEY_COMPLAINT", complaint);

        // Both starters use request code 2, so the caller cannot tell a new comment from a reply
        // or complaint by the code alone.
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Top-level comment: only the news id and type are passed, so extractExtras leaves
     * replyToComment false.
     */
    public static void startForResult(Activity context, int newsId, String newsType) {
        context.startActivityForResult(new Intent(context, AddCommentActivity.class)
                .putExtra("Comments_KEY_NEWS_ID", newsId)
                .putExtra("Comments_KEY_NEWS_TYPE", newsType), 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.comments_add_screen);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Order matters: both initLayout and initApiParams read fields that extractExtras sets
        // from the intent.
        extractExtras();
        initLayout();
        initApiParams();

        api = new NewApi();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_comment_menu, menu);

        MenuItem sendComment = menu.findItem(R.id.send_comment);
        sendComment.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Empty input, or a send already in flight, makes the tap a no-op; text made only
                // of spaces still passes the length check.
                if (commentText.length() > 0 && !sending) {
                    onSendComment();
                    if (isComplaint) {
                        // A complaint uses its own parameter map keyed by the target comment id
                        // and ignores requestParams, so the news id and type are not sent.
                        Map<String, String> complaintRequestParams = new HashMap<>();
                        complaintRequestParams.put("id", String.valueOf(replyToCommentId));
                        complaintRequestParams.put("complaint", commentText.getText().toString());
                        api.post("https://www.news-site.example/api/2.0/method/comments/add.complaint.php", complaintRequestParams,
                                new GetObjectCallback<BooleanResult>() {
                            @Override
                            public void onFailure() {
                                onSendResult();
                                AddCommentActivity.this.onFailure();
                            }

                            @Override
                            public void onSuccess(BooleanResult result) {
                                onSendResult();

                                // A response that parses but reports false is handled like a
                                // network failure: a toast is shown and the screen stays open.
                                if (result.isSuccess()) {
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    AddCommentActivity.this.onFailure();
                                }
                            }
                        }, new TypeToken<BooleanResult>(){});
                    } else {
                        // put replaces the previous comment value, so a retry after a failure
                        // sends the text currently in the field.
                        requestParams.put("comment", commentText.getText().toString());
                        api.post("https://www.news-site.example/api/2.0/method/comments/add.php", requestParams,
                                new GetObjectCallback<AddCommentResponse>() {
                                    @Override
                                    public void onFailure() {
                                        onSendResult();
                                        AddCommentActivity.this.onFailure();
                                    }

                                    @Override
                                    public void onSuccess(AddCommentResponse response) {
                                        onSendResult();

                                        // jsoup's isBlank treats null and whitespace as blank, so
                                        // any response without error text counts as accepted and
                                        // closes the screen with RESULT_OK.
                                        if (!StringUtil.isBlank(response.getError())) {
                                            AddCommentActivity.this.onFailure();
                                        } else {
                                            setResult(RESULT_OK);
                                            finish();
                                        }

                                    }
                                }, new TypeToken<AddCommentResponse>() {
                                }
                        );
                    }

                }

                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hides the keyboard before the up arrow is passed to the base class.
        if (item.getItemId() == android.R.id.home) {
            ViewUtils.hideSoftKeyboard(commentText, this);
        }

        return super.onOptionsItemSelected(item);
    }
}
