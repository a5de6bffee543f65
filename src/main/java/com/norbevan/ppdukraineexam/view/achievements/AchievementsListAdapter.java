/*
 * Binds a list of Achievement items into grid rows. The view holder caches each row's child views.
 * onBindViewHolder chooses between a done look (an asset image, highlighted when new) and an
 * in-progress look (a medal icon with a progress circle and text). A row click is passed to
 * AchievementsController, whose finish callback clears the row's new highlight. The list reference
 * passed to the constructor is stored as is and backs both binding and the item count.
 */
package com.norbevan.ppdukraineexam.view.achievements;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.controller.AchievementsController;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.model.OnFinishListener;
import com.norbevan.ppdukraineexam.model.achievements.Achievement;
import com.norbevan.ppdukraineexam.model.achievements.AchievementStatusEnum;
import com.norbevan.ppdukraineexam.view.base.progressbar.CircleProgress;

import java.util.HashMap;
import java.util.List;

public class AchievementsListAdapter extends RecyclerView.Adapter<AchievementsListAdapter.ThisViewHolder> {

    /**
     * Looks up each child view once when the row is created, so binding does not search the row's
     * view tree again.
     */
    public static class ThisViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;
        public TextView conditionTextView;
        public TextView progressTextView;
        public CircleProgress progressBar;
        public ImageView image;
        public ImageView imageNew;
        public View mainContainer;

        public ThisViewHolder(ViewGroup v) {
            super(v);

            progressTextView = (TextView) v.findViewById(R.id.progressTextView);
            titleTextView = (TextView) v.findViewById(R.id.titleTextView);
            conditionTextView = (TextView) v.findViewById(R.id.conditionTextView);

            image = (ImageView) v.findViewById(R.id.image);
            mainContainer = v.findViewById(R.id.mainContainer);
            progressBar = (CircleProgress) v.findViewById(R.id.progressBar);
            imageNew = (ImageView) v.findViewById(R.id.imageNew);
        }
    }

    private HashMap<String, AchievementStatusEnum> statusMap;

    private MainActivity controller;
    private List<Achievement> data;
    private AchievementsController achievementsController;

    /**
     * The achievements controller is created once per adapter and shared by every row's click
     * listener.
     */
    public AchievementsListAdapter(List<Achievement> data, MainActivity controller) {
        statusMap = DataControllerHelper.getAchievementStatusMap();
        this.data = data;
        this.controller = controller;
        this.achievementsController = new AchievementsController();
    }

    @Override
    public AchievementsListAdapter.ThisViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.achievements_row_view, parent, false);
        ThisViewHolder vh = new ThisViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ThisViewHolder holder, int position) {
        // Declared final so the click listener below can capture the bound item.
        final Achievement item = data.get(position);
        holder.titleTextView.setText(item.getTitle());
        holder.conditionTextView.setText(item.getCondition());

        // Rows are recycled, so each branch sets image, visibility and background explicitly.
        // Otherwise a reused row would keep the previous item's state.
        if (item.isDone()) {
            // The asset path is built from the done image name; for example, "badge" becomes
            // "images/achievements/badge.png". A null drawable falls back to the default
            // achievement avatar.
            Drawable imageDraw = Tools.getDrawableFromAssets("images/achievements/" + item.getDoneImageSrc() + ".png");
            if (imageDraw == null) {
                holder.image.setImageResource(R.drawable.avatar_achievement);
            } else {
                holder.image.setImageDrawable(imageDraw);
            }

            holder.progressTextView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);

            if (item.isNew()) {
                holder.mainContainer.setBackgroundResource(R.drawable.green_rect_with_border);
                holder.imageNew.setVisibility(View.VISIBLE);
            } else {
                // A resource id of 0 removes the highlight background that a previously bound new
                // item may have set.
                holder.mainContainer.setBackgroundResource(0);
                holder.imageNew.setVisibility(View.GONE);
            }
        } else {
            holder.image.setImageResource(R.drawable.icon_medal);

            holder.progressTextView.setVisibility(View.VISIBLE);
            // Progress text and the circle are both filled from the item, so the text and the
            // drawn arc come from the same achievement state.
            holder.progressTextView.setText(item.getProgressString());
            holder.progressBar.setProgress(item.getProgress());
            holder.progressBar.setVisibility(View.VISIBLE);

            holder.mainContainer.setBackgroundResource(0);
            holder.imageNew.setVisibility(View.GONE);
        }

        // A fresh listener replaces the old one on every bind, so it always refers to the item
        // bound last.
        holder.mainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                achievementsController.achievementClicked(item, controller, new OnFinishListener() {
                    @Override
                    public void onFinish(Object result, String errorMessage) {
                        // The finish callback ignores its result and error arguments and always
                        // clears the new highlight on this holder.
                        holder.mainContainer.setBackgroundResource(0);
                        holder.imageNew.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the stored list's current size.
        return data.size();
    }
}
