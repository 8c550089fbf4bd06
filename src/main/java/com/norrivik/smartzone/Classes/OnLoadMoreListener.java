package com.norrivik.smartzone.Classes;

/**
 * Called by a paged list when its last row shows.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
