/*
 * Base for a paged list of the signed-in user's comments; each subclass picks the flag sent with
 * every request through isByOrder. The first page loads behind a full-screen loader and ends in
 * the list, a no-comments message or an info label. Later pages are fetched when a scroll listener
 * reaches the end of the list. The fields isLoading, currentPage and isLastPage are shared between
 * that listener and the request callbacks. The callbacks append results to the adapter and decide
 * when paging stops.
 */
package com.norbevan.ppdukraineexam.view.comments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.CommentsController;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.model.CommentObject;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;
import com.norbevan.ppdukraineexam.view.base.PaginationScrollListener;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.usercomments.UserCommentsWebData;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class MyCommentsViewInnerFragment extends BaseFragment {

    private TextView infoLabel;
    private View loaderContainer;
    private RecyclerView recyclerView;

    private MyCommentsAdapter adapter;
    /**
     * Set true before a next-page request and back to false in both callbacks, so the scroll
     * listener does not start a second request in the meantime.
     */
    private boolean isLoading = false;
    /**
     * Page sent with each request: the first load uses 0, and each scroll-triggered load adds one
     * before fetching, giving 1, 2, 3 and so on.
     */
    private int currentPage = 0;
    /**
     * Nothing in this class sets it back to false, so any empty, failed or error page stops
     * further paging for the life of this view.
     */
    private boolean isLastPage = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_comments_inner_layout, null);
        recyclerView = view.findViewById(R.id.recyclerView);
        infoLabel = view.findViewById(R.id.infoLabel);
        loaderContainer = view.findViewById(R.id.loaderContainer);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupComponents();
        addListeners();
        loadFirstPage();
    }

    //region Setters
    private void setupComponents() {
        // The hosting controller serves as the context for both the layout manager and the
        // adapter.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(controller);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // Items run top to bottom with the first comment at the top.
        linearLayoutManager.setReverseLayout(false);
        adapter = new MyCommentsAdapter(controller);

        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setAdapter(adapter);
    }
    //endregion

    //region Other
    private void addListeners() {
        // The cast holds because setupComponents installed a LinearLayoutManager, so addListeners
        // must run after it.
        recyclerView.addOnScrollListener(new PaginationScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            protected void loadMoreItems() {
                // The flag and page are updated before the request, so a later scroll event
                // already sees isLoading and loadNextPage sends the new page number.
                isLoading = true;
                currentPage += 1;
                loadNextPage();
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
    }
    //endregion

    //region Process data
    private void loadNextPage() {
        final User user = DataControllerHelper.getUser();
        final WebManager webManager = WebManager.getInstance();
        // The footer adds a loading row at the end of the list; each callback removes it first, so
        // it never stays after a reply.
        adapter.addLoadingFooter();

        webManager.getUserComments(user.getId(), currentPage, isByOrder()).enqueue(new Callback<UserCommentsWebData>() {
            @Override
            public void onResponse(Call<UserCommentsWebData> call, Response<UserCommentsWebData> response) {
                adapter.removeLoadingFooter();
                // Clearing the flag here lets the scroll listener ask for the next page again.
                isLoading = false;

                UserCommentsWebData userCommentsWebData = response.body();
                if (userCommentsWebData == null) {
                    // A missing body is treated as the end of the list and is not retried.
                    isLastPage = true;
                } else {
                    if (userCommentsWebData.getError() == null) {
                        final CommentsController commentsController = new CommentsController();
                        List<CommentObject> comments = commentsController.getComments(userCommentsWebData);
                        // An empty page means there are no further comments; rows already shown
                        // stay in the adapter.
                        if (comments.size() == 0) {
                            isLastPage = true;
                        } else {
                            adapter.addAll(comments);
                        }
                    } else {
                        isLastPage = true;
                    }
                }
            }

            @Override
            public void onFailure(Call<UserCommentsWebData> call, Throwable t) {
                adapter.removeLoadingFooter();
                isLoading = false;

                // A failed request also ends paging, so scrolling again will not request more
                // pages.
                isLastPage = true;
            }
        });
    }

    private void loadFirstPage() {
        loaderContainer.setVisibility(View.VISIBLE);
        // The list and the label stay hidden until the first reply decides which one to show.
        recyclerView.setVisibility(View.GONE);
        infoLabel.setVisibility(View.GONE);

        final User user = DataControllerHelper.getUser();
        final WebManager webManager = WebManager.getInstance();
        webManager.getUserComments(user.getId(), currentPage, isByOrder()).enqueue(new Callback<UserCommentsWebData>() {
            @Override
            public void onResponse(Call<UserCommentsWebData> call, Response<UserCommentsWebData> response) {
                loaderContainer.setVisibility(View.GONE);
                // The loader is hidden first; after that, the reply is ignored if the fragment has
                // no context, since getResources below needs one.
                if (getContext() == null) {
                    return;
                }
                UserCommentsWebData userCommentsWebData = response.body();
                if (userCommentsWebData == null) {
                    recyclerView.setVisibility(View.GONE);
                    infoLabel.setVisibility(View.VISIBLE);
                } else {
                    if (userCommentsWebData.getError() == null) {
                        final CommentsController commentsController = new CommentsController();
                        List<CommentObject> comments = commentsController.getComments(userCommentsWebData);
                        if (comments.size() == 0) {
                            // Marking the last page on an empty first page stops the scroll
                            // listener from requesting page 1; the list stays hidden and the label
                            // switches to the no-comments text.
                            isLastPage = true;

                            infoLabel.setText(MyCommentsViewInnerFragment.this.getResources().getString(R.string.no_comments));
                            infoLabel.setVisibility(View.VISIBLE);
                        } else {
                            // The list becomes visible only on a non-empty first page; later pages
                            // append to this same adapter.
                            adapter.addAll(comments);

                            recyclerView.setVisibility(View.VISIBLE);
                            infoLabel.setVisibility(View.GONE);
                        }
                    } else {
                        // An error reply shows the label with the text it already has, not the
                        // no-comments text.
                        recyclerView.setVisibility(View.GONE);
                        infoLabel.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserCommentsWebData> call, Throwable t) {
                // A failed first request hides the list and shows the label; no retry is made
                // here.
                loaderContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                infoLabel.setVisibility(View.VISIBLE);
            }
        });
    }
    //endregion

    //region Parent's methods
    @Override
    protected void updateBottomNavigationVisibility() {
        // Hides the bottom navigation while this page is shown.
        controller.setBottomNavigationVisibility(false);
    }
    //endregion

    public abstract boolean isByOrder();
}
