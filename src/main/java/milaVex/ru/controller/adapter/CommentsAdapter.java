/*
 * Renders Comment objects as list rows. getView inflates comments_item or reuses a row through the
 * ItemHolder stored as its tag. populateCommentView then fills that holder: device icon, author
 * name, rating and avatar, comment rating, date, HTML text with img tags removed, indentation
 * boxes for reply depth, and the replied-to author. populateCommentView is public and static, so
 * it can fill any ItemHolder, not only rows of this adapter. The adapter keeps its own comments
 * list and overrides getCount and getItem instead of using ArrayAdapter's storage.
 */
package milaVex.ru.controller.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import milaVex.ru.R;
import milaVex.ru.controller.helper.ImageLoaderHelper;
import milaVex.ru.model.api.comments.objects.Comment;
import milaVex.ru.util.DateTimeUtils;
import milaVex.ru.util.Logger;
import milaVex.ru.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends ArrayAdapter<Comment> {
    private static final Logger logger = Logger.getLogger(CommentsAdapter.class);

    /**
     * Backing list read by getCount, getItem and getPosition. The list passed in is kept, not
     * copied.
     */
    private List<Comment> comments;

    public CommentsAdapter(Context context,
                           List<Comment> comments) {
        // The resource id 0 is never used, because getView inflates comments_item itself.
        super(context, 0);

        this.comments = comments == null ? new ArrayList<Comment>() : comments;
    }

    /**
     * Empties and hides the images container so a reused row shows no images from an earlier
     * comment.
     */
    private static void addImages(Context context,
                                  CommentsAdapter.ItemHolder holder,
                                  Comment comment) {
        // Clear previous images:
        holder.imagesContainer.removeAllViews();
        holder.imagesContainer.setVisibility(View.GONE);
    }

    /**
     * Appends one fixed 18dp square to the leveler row. The caller decides how many squares to
     * add.
     */
    private static void addLevel(Context context,
                                 CommentsAdapter.ItemHolder holder,
                                 boolean isLastLevel) {
        View view = new View(context);
        int p = ViewUtils.dpToPx(context, 6);
        view.setPadding(p, p, p, p);
        int size = ViewUtils.dpToPx(context, 18);
        view.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        holder.commentsLeveler.addView(view);
    }

    private static void addLevels(Context context,
                                  CommentsAdapter.ItemHolder holder,
                                  Comment comment) {
        // Rows are reused, so the previous comment's boxes must be removed before new ones are
        // added.
        holder.commentsLeveler.removeAllViews();

        int screenWidth = ViewUtils.getScreenWidthDp(context);

        // Each level is drawn as an 18dp box. If all the boxes fit in a third of the screen width,
        // one box is added per level. For example, a 360dp screen gives a 120dp limit, so level 5
        // (90dp) gets five boxes.
        if (comment.getLevel() * 18 < screenWidth / 3) {
            for (int currentLevel = 0; currentLevel < comment.getLevel(); currentLevel++) {
                addLevel(context, holder, false);
            }
        } else { // Builds compressed level view:
            // Deeper comments are capped at (screenWidth / 3) / 18 + 1 boxes. On a 360dp screen,
            // level 10 gives 120 / 18 + 1 = 7 boxes.
            for (int currentLevel = 0, numLevels = (screenWidth / 3) / 18 + 1; currentLevel < numLevels; currentLevel++) {
                addLevel(context, holder, isLastLevelOfCommentWithExceedingLevels(comment, numLevels, currentLevel));
            }
        }
    }

	/**
	 * True only for the final box, and only when the comment's level exceeds the number of boxes
	 * drawn. With 7 boxes and level 10, that is currentLevel 6.
	 */
	private static boolean isLastLevelOfCommentWithExceedingLevels(Comment comment, int numLevels, int currentLevel) {
		return comment.getLevel() > numLevels && currentLevel == numLevels - 1;
	}

	public static void populateCommentView(Context context,
                                            CommentsAdapter.ItemHolder holder,
                                            Comment comment) {
        // Any app value other than android or ios, including null, hides the device icon. Every
        // branch sets visibility because the row may be recycled.
        String device = comment.getApp();
        if (device == null) {
            holder.authorDevice.setVisibility(View.GONE);
        } else if (device.equals("android")) {
	        holder.authorDevice.setVisibility(View.VISIBLE);
            holder.authorDevice.setImageResource(R.drawable.ic_android);
        } else if (device.equals("ios")) {
	        holder.authorDevice.setVisibility(View.VISIBLE);
            holder.authorDevice.setImageResource(R.drawable.ic_apple);
        } else {
            holder.authorDevice.setVisibility(View.GONE);
        }

	    Comment.Author author = comment.getAuthor();
	    // A recycled row drops the last author first, so a missing author or name shows none.
	    holder.author.setText("");
	    holder.authorRating.setText("");
	    // The default avatar is set first, so a row with no author or no image URL still shows it.
	    holder.authorIcon.setImageResource(R.drawable.ic_author_milavex);
        if (author != null) {
            if(author.getName() != null) {
                holder.author.setText(author.getName());
            }
	        // With a null author rating, populateRating returns without touching the view, so the
	        // field stays empty from the reset above.
	        populateRating(context, holder.authorRating, author.getRating());
	        if (author.getImageUrl() != null) {
		        ImageLoaderHelper.loadImageForDefault(
				        context,
				        holder.authorIcon,
						author.getImageUrl()
		        );
	        } else {
		        holder.authorIcon.setImageResource(R.drawable.ic_author_milavex);
	        }
        }

	    // Colors the comment's own score with the same zero, positive and negative rules as the
	    // author rating.
	    populateRating(context, holder.commentRating, comment.getRating());

        String dateTime = DateTimeUtils.getRelativeOrAbsoluteDateTime(context, comment.getDate());
        holder.dateTime.setText(dateTime);

        String content = comment.getText();
        // getText must not be null here. The pattern is greedy, so it removes everything from the
        // first <img to the last > on the same line. For example, a<img src=x>b<i>c</i> becomes a.
        content = content.replaceAll("<img.+(img)*>", "");

        holder.text.setText(Html.fromHtml(content));

        // Comments with a negative total are drawn in neutral grey instead of black. A null rating
        // counts as not negative.
        if (comment.getRating() != null && comment.getRating().getTotal() < 0) {
            holder.text.setTextColor(context.getResources().getColor(R.color.grey_neutral));
        } else {
            holder.text.setTextColor(context.getResources().getColor(R.color.cBlack));
        }

        addImages(context, holder, comment);

        // The leveler may be absent from the inflated layout, in which case findViewById gave null
        // and indentation is skipped.
        if (holder.commentsLeveler != null) {
            addLevels(context, holder, comment);
        }

	    Comment parent = comment.getParent();

	    // The label and icon show only when the parent, its author and the author's name are all
	    // present. Otherwise both are hidden, so a reused row drops an earlier reply target.
	    if (parent != null
			    && parent.getAuthor() != null
			    && parent.getAuthor().getName() != null) {
		    holder.repliedTo.setVisibility(View.VISIBLE);
		    holder.repliedToIcon.setVisibility(View.VISIBLE);
		    holder.repliedTo.setText(parent.getAuthor().getName());
	    } else {
		    holder.repliedTo.setVisibility(View.GONE);
		    holder.repliedToIcon.setVisibility(View.GONE);
	    }
    }

	/**
	 * Writes the total and picks grey for zero, green above zero and red below. A null rating
	 * leaves the view as it was.
	 */
	private static void populateRating(Context context, TextView ratingTextView, Comment.Rating rating) {
		if (rating == null) {
			return;
		}

		Resources res = context.getResources();
		if (rating.getTotal() == 0) {
			ratingTextView.setTextColor(res.getColor(R.color.grey_neutral));
			ratingTextView.setText(String.valueOf(rating.getTotal()));
		} else if (rating.getTotal() > 0) {
			ratingTextView.setTextColor(res.getColor(R.color.green_positive));
			ratingTextView.setText(String.valueOf(rating.getTotal()));
		} else {
			ratingTextView.setTextColor(res.getColor(R.color.red_negative));
			ratingTextView.setText(String.valueOf(rating.getTotal()));
		}
	}

	public List<Comment> getComments() {
        return comments;
    }

    @Override
	public int getCount() {
        return comments.size();
    }

    @Override
	public Comment getItem(int position) {
        // A position past the end is logged and answered with null, which getView treats as
        // nothing to draw. Negative positions are not checked and go straight to List.get.
        if (position < comments.size()) {
            return comments.get(position);
        } else {
            logger.e("Error occurred: comments list size: %d, expected: %d",
                    comments.size(), position);
            return null;
        }
    }

	/**
	 * This overload takes an int and returns its argument unchanged. It is not an ArrayAdapter
	 * override.
	 */
	public int getPosition(int item) {
		return item;
	}

    @Override
	public int getPosition(Comment item) {
        // A null item maps to position 0, and an item not in the list maps to -1, as indexOf
        // returns.
        return item != null ? comments.indexOf(item) : 0;
    }

    @Override
	public View getView(int position, View v, ViewGroup vg) {
        Context context = getContext();

        CommentsAdapter.ItemHolder holder;
        // A recycled FrameLayout is not reused as a comment row and is replaced by a fresh
        // inflation. Any other view must carry an ItemHolder tag.
        if (v == null || v instanceof FrameLayout) {
            v = LayoutInflater.from(context).inflate(R.layout.comments_item, null);
            holder = new CommentsAdapter.ItemHolder();
            holder.commentsLeveler = (LinearLayout) v.findViewById(R.id.comment_leveler);
            holder.author = (TextView) v.findViewById(R.id.author);
            holder.authorIcon = (ImageView) v.findViewById(R.id.author_icon);
            holder.authorDevice = (ImageView) v.findViewById(R.id.device_icon);
            holder.dateTime = (TextView) v.findViewById(R.id.date_time);
            holder.text = (TextView) v.findViewById(R.id.comment_text);
            holder.imagesContainer = (LinearLayout) v.findViewById(R.id.images_container);
            holder.authorRating = (TextView) v.findViewById(R.id.author_rating);
            holder.commentRating = (TextView) v.findViewById(R.id.comment_rating);
	        holder.repliedToIcon = v.findViewById(R.id.repliedToIcon);
	        holder.repliedTo = (TextView) v.findViewById(R.id.repliedTo);
            v.setTag(holder);
        } else {
            holder = (CommentsAdapter.ItemHolder) v.getTag();
        }
        // For a position past the end of the list, the row is returned showing whatever it last
        // held.
        Comment comment = getItem(position);

        if (comment != null) {
            populateCommentView(context, holder, comment);
        }

        return v;
    }

    public void setComments(List<Comment> comments) {
        // Stored as given. Unlike in the constructor, null is not replaced with an empty list, and
        // getCount needs a non-null list.
        this.comments = comments;
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views so a reused row skips findViewById. populateCommentView reads
     * every field, and only commentsLeveler is allowed to be null.
     */
    public static class ItemHolder {
        public TextView author;
        public ImageView authorIcon;
        public ImageView authorDevice;
        public TextView dateTime;
        public TextView text;
        public LinearLayout imagesContainer;
        public LinearLayout commentsLeveler;
        public TextView authorRating;
        public TextView commentRating;
		public View repliedToIcon;
		public TextView repliedTo;
	}
}
