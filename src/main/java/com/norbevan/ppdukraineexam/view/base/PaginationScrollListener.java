/*
 * Subclasses supply the load and the two state checks; the layout manager passed in must be the
 * list's own, since positions are read from it.
 */
package com.norbevan.ppdukraineexam.view.base;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled to its last item, unless a page is loading or
 * the last page has come.
 */
public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;

    public PaginationScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        // For 20 items with item 15 first and 5 children shown, 15 + 5 >= 20, so a page loads;
        // position -1 (as on an empty list) never loads. loadMoreItems runs on every scroll that
        // meets this test, so isLoading must turn true at once.
        if (!isLoading() && !isLastPage() && firstVisibleItemPosition >= 0
                && firstVisibleItemPosition + layoutManager.getChildCount() >= layoutManager.getItemCount()) {
            loadMoreItems();
        }
    }

    protected abstract void loadMoreItems();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}
