package org.app.mbooster.util;

/**
 * Called when a list has scrolled to its end and the next page should be fetched.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
