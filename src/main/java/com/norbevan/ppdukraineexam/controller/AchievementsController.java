/*
 * Builds achievement lists and counts from the achievement list and status map that
 * DataControllerHelper supplies, and handles a tap on an achievement. Most methods treat an
 * achievement as done when the status map holds any non-null status for its id. The
 * watched-marking path instead reads each achievement's own getStatus. A tap on a new achievement
 * first stores OPENED_LETTER for it through DataController and then shows a details dialog. Any
 * other achievement shows the dialog at once, and the optional finish listener is called after the
 * dialog is shown.
 */
package com.norbevan.ppdukraineexam.controller;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.OnFinishListener;
import com.norbevan.ppdukraineexam.model.achievements.Achievement;
import com.norbevan.ppdukraineexam.model.achievements.AchievementStatusEnum;
import com.norbevan.ppdukraineexam.view.base.progressbar.CircleProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AchievementsController {

    public List<Achievement> getAllAvailableAchievements(){
        return DataControllerHelper.getAchievementList();
    }

    /**
     * Fetches the status map once and passes it to the two-argument isDone for every achievement,
     * rather than reading the map again for each item.
     */
    public List<Achievement> getAllDoneAchievements(){
        final HashMap<String, AchievementStatusEnum> statusEnumHashMap = DataControllerHelper.getAchievementStatusMap();
        List<Achievement> statsArr = new ArrayList<>();
        for (Achievement achievement : getAllAvailableAchievements()){
            if (isDone(achievement, statusEnumHashMap)){
                statsArr.add(achievement);
            }
        }
        return statsArr;
    }

    public boolean isDone(Achievement achievement){
        return isDone(achievement, DataControllerHelper.getAchievementStatusMap());
    }

    /**
     * Done means the map holds a non-null value for the id, whatever that status is. A missing id
     * and an id mapped to null both give false.
     */
    public boolean isDone(Achievement achievement, HashMap<String, AchievementStatusEnum> map){
       return map.get(achievement.getId()) != null;
    }

    /**
     * Returns a count, not a list: it counts map values that are non-null and not OPENED_LETTER,
     * so DONE and WATCHED both count. For example, the values {DONE, OPENED_LETTER, null, WATCHED}
     * give 2.
     */
    public int getAllAchievementsWithStatusNew(){
        HashMap<String, AchievementStatusEnum> map = DataControllerHelper.getAchievementStatusMap();
        int count = 0;
        for (AchievementStatusEnum item : map.values()){
            if (item != null && item != AchievementStatusEnum.OPENED_LETTER){
                count++;
            }
        }
        return count;
    }

    /**
     * Reads the status stored on each Achievement object rather than the status map used by
     * isDone.
     */
    private List<Achievement> getAllAchievementsWithStatusDone(){
        ArrayList<Achievement> arrayList = new ArrayList<>();
        List<Achievement> achievementList = DataControllerHelper.getAchievementList();
        for (Achievement achievement : achievementList){
            AchievementStatusEnum status = achievement.getStatus();
            if (status != null && status == AchievementStatusEnum.DONE){
                arrayList.add(achievement);
            }
        }

        return arrayList;
    }

    /**
     * Builds a fresh map that marks every DONE achievement as WATCHED. It stores nothing itself,
     * so the returned map holds the only record of the change.
     */
    public HashMap<String, AchievementStatusEnum> makeAllAchievementsStatusWatchedWithStatusDone(){
        List<Achievement> achievementList = getAllAchievementsWithStatusDone();
        HashMap<String, AchievementStatusEnum> achievementStatusMap = new HashMap<>();
        for (Achievement achievement : achievementList){
            achievementStatusMap.put(achievement.getId(), AchievementStatusEnum.WATCHED);
        }
        return achievementStatusMap;
    }

    /**
     * A new item keeps the loader visible until the update callback arrives. On success, the
     * dialog opens and the listener gets no error. On failure, the dialog and listener run only if
     * SessionController.checkSessionValid accepts the error message, and the listener then
     * receives that message; if the check fails, neither runs. Items that are not new skip the
     * update entirely.
     */
    public void achievementClicked(final Achievement item, final MainActivity controller, final OnFinishListener finishListener) {
        if (item.isNew()){
            controller.setLoaderVisibility(true);
            // Only this one id is sent, mapped to OPENED_LETTER, which is the status that
            // getAllAchievementsWithStatusNew leaves out of its count.
            final HashMap<String,AchievementStatusEnum> data = new HashMap<>();
            data.put(item.getId(), AchievementStatusEnum.OPENED_LETTER);
            DataController dataController = DataController.getInstance();
            dataController.updateDataSynchronized(DataProviderEnum.ACHIEVEMENT_STATISTICS, data, new OnCompletedListener() {
                @Override
                public void onSuccess(Object result) {
                    controller.setLoaderVisibility(false);
                    showDetailsDialog(item, controller);
                    if (finishListener != null) {
                        finishListener.onFinish(null, null);
                    }
                }

                @Override
                public void onFailed(String errorMessage) {
                    controller.setLoaderVisibility(false);
                    SessionController sessionController = new SessionController();
                    if (sessionController.checkSessionValid(errorMessage)) {
                        showDetailsDialog(item, controller);
                        if (finishListener != null) {
                            finishListener.onFinish(null, errorMessage);
                        }
                    }
                }
            });
        } else {
            showDetailsDialog(item, controller);
            if (finishListener != null) {
                finishListener.onFinish(null, null);
            }
        }
    }

    /**
     * Shows one of two states in a single layout. A done achievement shows its image, description
     * and the opened-letter container, and hides the progress views. A not-done achievement shows
     * the medal icon, the progress text, the circle progress and the closed-letter container. The
     * dialog is cancelable, so the back key also dismisses it besides the close icon.
     */
    private void showDetailsDialog(final Achievement achievement, MainActivity controller) {
        final Dialog dialog = new Dialog(controller);
        // Android requires window features to be requested before setContentView adds content, so
        // this call must stay ahead of that line.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.achievements_details_layout);

        ImageView closeImageView = (ImageView) dialog.findViewById(R.id.closeImageView);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView tvTitle = (TextView) dialog.findViewById(R.id.titleTextView);
        tvTitle.setText(achievement.getTitle());

        TextView conditionTextView = (TextView) dialog.findViewById(R.id.conditionTextView);
        conditionTextView.setText(achievement.getCondition());

        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        TextView tvProgress = (TextView) dialog.findViewById(R.id.progressTextView);
        CircleProgress pb = (CircleProgress) dialog.findViewById(R.id.progressBar);
        ImageView mailClosedContainer = (ImageView) dialog.findViewById(R.id.mailClosedContainer);
        LinearLayout mailOpenedContainer = (LinearLayout) dialog.findViewById(R.id.mailOpenedContainer);
        TextView tvPoints = (TextView) dialog.findViewById(R.id.pointsTextView);
        // The plus_points format string receives the points value as its only argument.
        tvPoints.setText(String.format(controller.getString(R.string.plus_points), achievement.getPoints()));
        TextView tvFrequency = (TextView) dialog.findViewById(R.id.frequencyTextView);
        String frequency;
        if (achievement.isRepeatable()){
            frequency = controller.getString(R.string.many_times);
        } else {
            frequency = controller.getString(R.string.one_time);
        }
        tvFrequency.setText(frequency);

        if (achievement.isDone()){
            // Loads images/achievements/<doneImageSrc>.png from assets. When getDrawableFromAssets
            // returns null, the bundled avatar_achievement drawable is used instead.
            Drawable drawable = Tools.getDrawableFromAssets("images/achievements/" + achievement.getDoneImageSrc() + ".png");
            if (drawable == null){
                image.setImageResource(R.drawable.avatar_achievement);
            } else {
                image.setImageDrawable(drawable);
            }
            // The description text is filled only for done achievements. In the other branch, the
            // view keeps whatever the layout gives it.
            TextView tvDescription = (TextView) dialog.findViewById(R.id.descriptionTextView);
            tvDescription.setText(achievement.getDescription());

            tvProgress.setVisibility(View.GONE);
            pb.setVisibility(View.GONE);
            mailOpenedContainer.setVisibility(View.VISIBLE);
            mailClosedContainer.setVisibility(View.GONE);
        } else { //not done
            image.setImageResource(R.drawable.icon_medal);
            tvProgress.setVisibility(View.VISIBLE);
            tvProgress.setText(achievement.getProgressString());

            mailOpenedContainer.setVisibility(View.GONE);
            mailClosedContainer.setVisibility(View.VISIBLE);

            pb.setProgress(achievement.getProgress());
            pb.setVisibility(View.VISIBLE);
        }

        dialog.setCancelable(true);
        dialog.show();
    }

}
