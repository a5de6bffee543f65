/*
 * Shows the signed-in user's comment summary above a tabbed pager of comment lists.
 * onActivityCreated runs a fixed sequence: it attaches the pager adapter and binds the tabs, bolds
 * the first tab title, registers listeners, then fetches page 1 of the user's comments to fill the
 * count and rating labels. Three containers swap visibility so that one of loader, main content or
 * info label is shown at a time. The tab listener keeps only the selected tab's title bold.
 */
package com.norbevan.ppdukraineexam.view.comments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.MessageController;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.usercomments.UserCommentsResultWebData;
import com.norbevan.ppdukraineexam.web.model.usercomments.UserCommentsWebData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyCommentsViewFragment extends BaseFragment {

    private MyCommentsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabs;

    /**
     * Only one of these three is meant to be visible at once: the loader during the request, the
     * main container on success, and the info label on any failure.
     */
    private View loaderContainer, infoLabel, mainContainer;

    private TextView commentsCountTextView, commentatorRatingTextView;
    /**
     * Held as a plain View because it is only used as a click target that opens the rating
     * explanation.
     */
    private View commentatorRatingDetailsTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout params of the layout's root element are not
        // applied against the container.
        view = inflater.inflate(R.layout.my_comments_layout, null);
        viewPager = view.findViewById(R.id.viewPager);
        tabs = view.findViewById(R.id.tabs);

        loaderContainer = view.findViewById(R.id.loaderContainer);
        infoLabel = view.findViewById(R.id.infoLabel);
        mainContainer = view.findViewById(R.id.mainContainer);

        commentsCountTextView = view.findViewById(R.id.commentsCountTextView);
        commentatorRatingTextView = view.findViewById(R.id.commentatorRatingTextView);
        commentatorRatingDetailsTextView = view.findViewById(R.id.commentatorRatingDetailsTextView);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: setupComponents creates the tabs from the pager adapter, and
        // updateComponents reads the first tab's view, which does not exist until then.
        setupComponents();
        updateComponents();
        addListeners();
        loadData();
    }

    //region Process data
    private void loadData() {
        loaderContainer.setVisibility(View.VISIBLE);
        mainContainer.setVisibility(View.GONE);
        infoLabel.setVisibility(View.GONE);

        // Requests page 1 with a false flag; only the totals are read from the result here, while
        // the comments themselves are listed by the pages inside the pager.
        final User user = DataControllerHelper.getUser();
        final WebManager webManager = WebManager.getInstance();
        webManager.getUserComments(user.getId(), 1, false).enqueue(new Callback<UserCommentsWebData>() {
            @Override
            public void onResponse(Call<UserCommentsWebData> call, Response<UserCommentsWebData> response) {
                loaderContainer.setVisibility(View.GONE);
                UserCommentsWebData userCommentsWebData = response.body();
                // Retrofit returns a null body for unsuccessful HTTP responses as well as empty
                // ones, and both cases fall back to the info label.
                if (userCommentsWebData == null) {
                    mainContainer.setVisibility(View.GONE);
                    infoLabel.setVisibility(View.VISIBLE);
                } else {
                    if (userCommentsWebData.getError() == null) {
                        UserCommentsResultWebData userCommentsResultWebData = userCommentsWebData.getResult();
                        // Concatenation with an empty string turns each value into its text form
                        // before it is set on the label.
                        commentsCountTextView.setText("" + userCommentsResultWebData.getCommentsCount());
                        commentatorRatingTextView.setText("" + userCommentsResultWebData.getCommentatorRating());

                        mainContainer.setVisibility(View.VISIBLE);
                        infoLabel.setVisibility(View.GONE);
                    } else {
                        // An error object in the body is handled the same way as a missing body.
                        mainContainer.setVisibility(View.GONE);
                        infoLabel.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserCommentsWebData> call, Throwable t) {
                // Network or parse failures end the same way: the loader is hidden and the info
                // label is shown.
                loaderContainer.setVisibility(View.GONE);
                mainContainer.setVisibility(View.GONE);
                infoLabel.setVisibility(View.VISIBLE);
            }
        });
    }
    //endregion

    //region Other
    private void updateComponents() {
        // Make the title of the initially selected tab bold
        ViewGroup vg = (ViewGroup) tabs.getChildAt(0);
        // Walks the TabLayout's own views: its first child holds one view per tab, and each tab
        // view's child at index 1 is taken as the title TextView. Only tab 0 is bolded here,
        // matching the pager's initial page.
        LinearLayout vgTab = (LinearLayout) vg.getChildAt(0);
        TextView tabTextView = (TextView) vgTab.getChildAt(1);
        // Keeps the current typeface family and only adds bold.
        tabTextView.setTypeface(tabTextView.getTypeface(), Typeface.BOLD);
    }

    private void addListeners() {
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ViewGroup vg = (ViewGroup) tabs.getChildAt(0);
                // The tab's position indexes the same child as in updateComponents, so selecting
                // and deselecting toggle the weight of the matching title.
                LinearLayout vgTab = (LinearLayout) vg.getChildAt(tab.getPosition());
                TextView tabTextView = (TextView) vgTab.getChildAt(1);
                // Passing null resets to the default family with the given style, unlike
                // updateComponents, which keeps the existing family.
                tabTextView.setTypeface(null, Typeface.BOLD);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ViewGroup vg = (ViewGroup) tabs.getChildAt(0);
                LinearLayout vgTab = (LinearLayout) vg.getChildAt(tab.getPosition());
                TextView tabTextView = (TextView) vgTab.getChildAt(1);
                tabTextView.setTypeface(null, Typeface.NORMAL);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        commentatorRatingDetailsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Opens a message built from the rating-details string resource.
                new MessageController().showMessage(getContext(), R.string.commentator_rating_details);
            }
        });
    }
    //endregion

    //region Setters
    private void setupComponents() {
        // The child fragment manager makes the pages belong to this fragment, so they follow its
        // lifecycle.
        pagerAdapter = new MyCommentsPagerAdapter(controller, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Creates one tab per adapter page and keeps tab selection and pager position in sync.
        tabs.setupWithViewPager(viewPager);
    }
    //endregion

    //region Parent's methods
    @Override
    protected void updateBottomNavigationVisibility() {
        // Hides the bottom navigation while this screen is shown.
        controller.setBottomNavigationVisibility(false);
    }
    //endregion
}
