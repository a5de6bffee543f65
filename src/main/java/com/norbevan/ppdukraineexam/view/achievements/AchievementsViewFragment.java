/*
 * Shows the achievements screen. It loads achievement statistics through DataController and, when
 * some done achievements still need it, first writes a status map marking them watched. It then
 * sets up every achievement on a background thread and, back on the UI thread, builds a two-column
 * grid and a done/available counter. Control runs onActivityCreated, getDataSynchronized, optional
 * updateDataSynchronized, calculateAchievements, then setupComponents. The loader stays up until
 * setupComponents finishes, or until a failed update is judged an invalid session.
 */
package com.norbevan.ppdukraineexam.view.achievements;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.AchievementsController;
import com.norbevan.ppdukraineexam.controller.DataController;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.SessionController;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.achievements.Achievement;
import com.norbevan.ppdukraineexam.model.achievements.AchievementStatusEnum;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;

import java.util.HashMap;
import java.util.List;

public class AchievementsViewFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TextView doneAchievementsStatTextView;
    private Thread calculatingThread;
    private View loaderContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent. The views are looked up here because the loading callbacks
        // in onActivityCreated rely on them.
        view = inflater.inflate(R.layout.achievements_layout, null);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        doneAchievementsStatTextView = (TextView) view.findViewById(R.id.doneAchievementsStatTextView);
        loaderContainer = view.findViewById(R.id.loaderContainer);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the counter until setupComponents has written the done/available text.
        setLoadingVisibility(true);

        final DataController dataController = DataController.getInstance();
        dataController.getDataSynchronized(
                DataProviderEnum.ACHIEVEMENT_STATISTICS,
                new OnCompletedListener() {
                    @Override
                    public void onSuccess(Object object) {
                        // Returns the statuses to write back. Null or empty means nothing needs
                        // updating, so the update request is skipped and calculation starts at
                        // once.
                        HashMap<String, AchievementStatusEnum> statusHashMap = new AchievementsController().makeAllAchievementsStatusWatchedWithStatusDone();
                        if (statusHashMap != null && statusHashMap.size() > 0) {
                            // update status
                            dataController.updateDataSynchronized(DataProviderEnum.ACHIEVEMENT_STATISTICS, statusHashMap, new OnCompletedListener() {
                                @Override
                                public void onSuccess(Object object) {
                                    calculateAchievements();
                                }

                                @Override
                                public void onFailed(String errorMessage) {
                                    // After a failed update, calculation still runs if the session
                                    // check passes. Otherwise only the loader is hidden and the
                                    // grid stays empty.
                                    if (new SessionController().checkSessionValid(errorMessage)) {
                                        calculateAchievements();
                                    } else {
                                        setLoadingVisibility(false);
                                    }
                                }
                            });
                        } else {
                            calculateAchievements();
                        }
                    }
                }
        );
    }

    /**
     * Calls setup on each achievement off the main thread. All view changes are posted through
     * runOnUiThread, because Android views may only be touched on the main thread.
     */
    private void calculateAchievements() {
        calculatingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Achievement> achievementList = DataControllerHelper.getAchievementList();
                for (Achievement achievement : achievementList) {
                    achievement.setup();
                }

                controller.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupComponents(achievementList);
                        setLoadingVisibility(false);
                    }
                });
            }
        });
        calculatingThread.start();
    }

    @Override
    protected void updateBottomNavigationVisibility() {
        controller.setBottomNavigationVisibility(false);
    }

    private void setupComponents(List<Achievement> achievementList) {
        // Two columns per row in the achievements grid.
        RecyclerView.LayoutManager lm = new GridLayoutManager(controller, 2);
        recyclerView.setLayoutManager(lm);

        RecyclerView.Adapter adapter = new AchievementsListAdapter(achievementList, controller);
        recyclerView.setAdapter(adapter);

        AchievementsController achievementsController = new AchievementsController();
        // Builds the counter text from the controller's done and available lists; for example, 5
        // done of 20 available gives "5/20".
        String result = "" +
                achievementsController.getAllDoneAchievements().size() +
                "/" +
                achievementsController.getAllAvailableAchievements().size();
        doneAchievementsStatTextView.setText(result);
    }

    /**
     * Switches between loading and loaded states; the loader and the counter are always shown
     * opposite to each other.
     */
    private void setLoadingVisibility(boolean isLoading) {
        if (isLoading) {
            loaderContainer.setVisibility(View.VISIBLE);
            doneAchievementsStatTextView.setVisibility(View.GONE);
        } else {
            loaderContainer.setVisibility(View.GONE);
            doneAchievementsStatTextView.setVisibility(View.VISIBLE);
        }
    }
}
