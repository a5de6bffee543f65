/*
 * Shows a ranking list of users in a RecyclerView: a row per entry, with its rank, name and value.
 * Rows belonging to the signed-in user get white text on a green background, and other rows get
 * dark text on white. The user and the three colours are read once, when the adapter is built. The
 * list shows at most ten rows until the top-100 flag is set. The owning fragment replaces the data
 * and flips that flag through the two setters.
 */
package com.norbevan.ppdukraineexam.view.rating;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.web.model.UserRatingWebData;

import java.util.List;

public class RatingListAdapter extends RecyclerView.Adapter<RatingListAdapter.RatingViewHolder> {
    private List<UserRatingWebData> data;
    private boolean isTop100;
    private User user;
    private int greenColor;
    private int whiteColor;
    private int darkColor;

    /**
     * The colours are resolved here so that each bind call reuses the same int values.
     */
    public RatingListAdapter(List<UserRatingWebData> data, boolean isTop100, MainActivity mainActivity) {
        this.data = data;
        this.isTop100 = isTop100;
        // The user is captured at construction, so a later sign-in or sign-out is not reflected in
        // row highlighting until a new adapter is made.
        user = DataControllerHelper.getUser();
        whiteColor = ContextCompat.getColor(mainActivity, R.color.white);
        greenColor = ContextCompat.getColor(mainActivity, R.color.site_like_positive_count);
        darkColor = ContextCompat.getColor(mainActivity, R.color.dark);
    }

    @Override
    public RatingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_rating_row_view, parent, false);
        return new RatingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RatingViewHolder holder, int position) {
        UserRatingWebData userRating = data.get(position);
        // The rank is the 1-based position in the list, not a value from the data, so it depends
        // on the server's ordering.
        holder.indexTextView.setText("" + (position + 1));
        holder.nameTextView.setText(userRating.getUserName());
        holder.valueTextView.setText(userRating.getValue());

        // Both branches set every colour, because recycled holders would otherwise keep the
        // highlight from a previous row.
        boolean isSelfUser = this.user.isAuthorized() && this.user.getId() == userRating.getUserId();
        if (isSelfUser) {
            holder.indexTextView.setTextColor(whiteColor);
            holder.nameTextView.setTextColor(whiteColor);
            holder.valueTextView.setTextColor(whiteColor);
            holder.mainContainer.setBackgroundColor(greenColor);
        } else {
            holder.indexTextView.setTextColor(darkColor);
            holder.nameTextView.setTextColor(darkColor);
            holder.valueTextView.setTextColor(darkColor);
            holder.mainContainer.setBackgroundColor(whiteColor);
        }
    }

    @Override
    public int getItemCount() {
        // Caps the visible rows at ten unless the top-100 flag is set; for example, 57 entries
        // give 10 rows with the flag off and 57 with it on, while 7 entries give 7 either way.
        return data.size() > 10 ? (isTop100 ? data.size() : 10) : data.size();
    }

    /**
     * The list passed in is kept by reference and the whole list is redrawn.
     */
    public void setData(List<UserRatingWebData> data){
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Redraws even when the flag is unchanged, so the row count from getItemCount is always
     * re-read.
     */
    public void setIsTop100(boolean isTop100){
        if(this.isTop100 != isTop100){
            this.isTop100 = isTop100;
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the three text views and the row container found in the inflated row layout.
     */
    public static class RatingViewHolder extends RecyclerView.ViewHolder {
        public TextView indexTextView;
        public TextView nameTextView;
        public TextView valueTextView;
        public LinearLayout mainContainer;

        public RatingViewHolder(@NonNull ViewGroup view) {
            super(view);
            indexTextView = view.findViewById(R.id.indexTextView);
            nameTextView = view.findViewById(R.id.nameTextView);
            valueTextView = view.findViewById(R.id.valueTextView);
            mainContainer = view.findViewById(R.id.mainContainer);
        }
    }
}
