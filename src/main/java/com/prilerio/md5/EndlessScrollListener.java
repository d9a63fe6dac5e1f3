/*
 * Drives paged loading for a list: onScroll asks the subclass's loadMore for the next page when
 * the last visible row nears the end. It then waits until the item count grows before asking
 * again.
 */
package com.prilerio.md5;

import android.widget.AbsListView;

/**
 * Calls loadMore once each time the list nears its end, after the previous load added items.
 * loadMore returns whether a load was started.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // loading starts true, so the first growth in item count (the first page arriving) counts
        // as page 1. If loadMore returns false, loading stays false and the next scroll asks
        // again.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        // Example: 10 items with first visible 3 and 5 visible gives 3+5+5=13, which is at least
        // 10, so page currentPage+1 is requested.
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = loadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public abstract boolean loadMore(int page, int totalItemsCount);
}
