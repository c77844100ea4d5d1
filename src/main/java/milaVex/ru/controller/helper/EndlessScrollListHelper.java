/*
 * Turns list scroll events into one-at-a-time "load more" requests to a delegate and tracks how
 * many pages are loaded. setDelegate must be called before getOnScrollListener, because the
 * listener is built there. The caller must answer each request with moreDataLoadSuccess or
 * moreDataLoadFailure to clear the loading flag.
 */
package milaVex.ru.controller.helper;

import android.widget.AbsListView;

/**
 * Class for implementing list with endless scroll
 */
public class EndlessScrollListHelper {
    public interface Delegate {
        public void loadMoreData();
    }

    private AbsListView.OnScrollListener onScrollListener;
    private Delegate delegate;
    private int currentPage;
    private boolean enabled;
    /**
     * Set when a request is triggered and cleared on success or failure; while set, no further
     * request fires.
     */
    private boolean isLoading;
    /**
     * Remembers that the bottom was already reached, so staying there fires only once; after a
     * failure the user must scroll away and back to retry.
     */
    private boolean lastItemAlreadyAtBottom;

    /**
     * @param currentPage page that is already loaded
     */
    public EndlessScrollListHelper(int currentPage) {
        this.currentPage = currentPage;
        enabled = true;
        isLoading = false;
        lastItemAlreadyAtBottom = false;
    }

    /* public methods */

    public AbsListView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public int getPageToLoad() {
        // With currentPage 0, the page to load is 1.
        return currentPage + 1;
    }

    public void moreDataLoadFailure() {
        isLoading = false;
    }

    public void moreDataLoadSuccess() {
        isLoading = false;
        // Only success advances the page, so a failed page is requested again on the next trigger.
        currentPage++;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
        initOnScrollListener();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /* private methods */

    private void initOnScrollListener() {
        onScrollListener = new AbsListView.OnScrollListener() {
            /**
             * @param firstVisibleItem the index of the first visible cell
             * @param visibleItemCount the number of visible cells
             * @param totalItemCount the number of items in the list adaptor
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Nothing happens while disabled, with an empty list or during a load, and the
                // bottom flag is not updated in these cases.
                if (!enabled || totalItemCount == 0 || isLoading) {
                    return;
                }

                if (isLastItem(firstVisibleItem, visibleItemCount, totalItemCount)) {
                    if (!lastItemAlreadyAtBottom) {
                        lastItemAlreadyAtBottom = true;
                        isLoading = true;
                        delegate.loadMoreData();
                    }
                } else {
                    lastItemAlreadyAtBottom = false;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
        };
    }

    private boolean isLastItem(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The bottom is reached when the visible window ends at the last item: first 5 plus 5
        // visible equals 10 total.
        return firstVisibleItem + visibleItemCount == totalItemCount;
    }
}
