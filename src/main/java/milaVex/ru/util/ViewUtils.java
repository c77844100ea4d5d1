package milaVex.ru.util;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;

import milaVex.ru.controller.activity.TagNewsActivity;
import milaVex.ru.model.api.news.objects.NewsItem;
import milaVex.ru.view.PredicateLayout;

/**
 * View helpers shared by activities and adapters.
 */
public class ViewUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int getScreenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (metrics.widthPixels / metrics.density);
    }

    public static void hideSoftKeyboard(View view, Context context) {
        InputMethodManager manager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the button while the list scrolls down and shows it while it scrolls up. It listens on
     * the view tree, so the list's own OnScrollListener (set before or after) stays in place.
     */
    public static void makeFABHiding(final ListView listView, final FloatingActionButton button) {
        listView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    private int lastPosition;
                    private int lastTop;

                    @Override
                    public void onScrollChanged() {
                        View firstChild = listView.getChildAt(0);
                        int position = listView.getFirstVisiblePosition();
                        int top = firstChild == null ? 0 : firstChild.getTop();
                        // Positive when the content moved up, i.e. the list scrolled down.
                        int scrolledDown = position != lastPosition
                                ? position - lastPosition
                                : lastTop - top;
                        hideOrShow(button, scrolledDown);
                        lastPosition = position;
                        lastTop = top;
                    }
                });
    }

    /**
     * Same as for a list, for a ScrollView.
     */
    public static void makeFABHiding(final ScrollView scrollView, final FloatingActionButton button) {
        scrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    private int lastScrollY;

                    @Override
                    public void onScrollChanged() {
                        int scrollY = scrollView.getScrollY();
                        hideOrShow(button, scrollY - lastScrollY);
                        lastScrollY = scrollY;
                    }
                });
    }

    /**
     * Makes the links in the TextView clickable. Plain text is read as HTML first, so an
     * {@code <a href>} in it becomes a link.
     */
    public static void makeTextViewALink(Activity activity, int textViewId) {
        TextView textView = (TextView) activity.findViewById(textViewId);
        CharSequence text = textView.getText();
        if (!(text instanceof Spanned)) {
            textView.setText(Html.fromHtml(text.toString()));
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Replaces the container's children with one TextView per tag. A tap on a tag opens the news
     * with that tag and the item's type.
     */
    public static void populateTags(final Context context, PredicateLayout tagsContainer,
                                    final NewsItem newsItem) {
        tagsContainer.removeAllViews();
        for (final NewsItem.Tag tag : newsItem.getTags()) {
            TextView tvTag = new TextView(context);
            tvTag.setText(tag.getName());
            tvTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TagNewsActivity.start(context, tag.getName(), newsItem.getType());
                }
            });
            tagsContainer.addView(tvTag);
        }
    }

    /**
     * A null or empty text hides the view; otherwise the text is set and the view shown.
     */
    public static void setTextInTextViewOrHideIfNoText(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    public static void showViewHideView(View viewToShow, View viewToHide) {
        viewToShow.setVisibility(View.VISIBLE);
        viewToHide.setVisibility(View.GONE);
    }

    private static void hideOrShow(FloatingActionButton button, int scrolledDown) {
        if (scrolledDown > 0) {
            button.hide(true);
        } else if (scrolledDown < 0) {
            button.show(true);
        }
    }
}
