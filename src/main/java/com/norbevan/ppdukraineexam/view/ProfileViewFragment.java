/*
 * Shows the profile screen, choosing one of two layouts by whether the current user is authorized,
 * then fills in the name, rating, best exam time, performance score and avatar, a new-achievements
 * badge and the group row. Setup runs in a fixed order in onActivityCreated: look up the widgets,
 * fill them from the user and the controllers, then attach click handlers. Most handlers switch
 * the host to another view state through the inherited controller. Items that need an account send
 * an unauthorized user to the login state or show a message instead. Logging out goes through a
 * confirmation dialog, then clears the user and restarts the page.
 */
package com.norbevan.ppdukraineexam.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.AchievementsController;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.MessageController;
import com.norbevan.ppdukraineexam.controller.UserController;
import com.norbevan.ppdukraineexam.controller.UserStatisticsController;
import com.norbevan.ppdukraineexam.controller.ViewStateController;
import com.norbevan.ppdukraineexam.model.OnFinishListener;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;

public class ProfileViewFragment extends BaseFragment {

    private Button myCommentsButton;
    private TextView loginTextView;
    private TextView logoutTextView;
    private Button personalDataButton;
    private Button statisticsButton;
    private View settingsButton;
    private TextView fioTextView;
    private ImageView avatarImageView;
    private TextView ratingTextView;
    private TextView bestTimeTextView;
    private TextView academicPerformanceScoreTextView;
    private Button achievementsButton;
    private TextView newAchievementsCountTextView;
    private View myGroupButton;
    private View myGroupContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is fixed when the view is created, so it follows the user's authorization at
        // that moment. The null checks in addListeners allow a widget to be absent from whichever
        // layout was inflated.
        view = inflater.inflate(DataControllerHelper.getUser().isAuthorized()
                ? R.layout.profile_view
                : R.layout.quest_profile_view, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The lookups must run before updateViewComponents and addListeners, because both
        // dereference these fields.
        getComponentsFromLayout();

        setupVars();
        updateViewComponents();
        addListeners();
    }

    /**
     * Every lookup reads from the view inflated in onCreateView. An id that is missing from the
     * chosen layout leaves its field null.
     */
    private void getComponentsFromLayout() {
        loginTextView = view.findViewById(R.id.loginTextView);
        logoutTextView = view.findViewById(R.id.logoutTextView);
        personalDataButton = view.findViewById(R.id.personalDataButton);
        achievementsButton = view.findViewById(R.id.achievementsButton);
        statisticsButton = view.findViewById(R.id.statisticsButton);
        settingsButton = view.findViewById(R.id.settingsButton);
        fioTextView = view.findViewById(R.id.fioTextView);
        avatarImageView = view.findViewById(R.id.avatarImageView);
        ratingTextView = view.findViewById(R.id.ratingTextView);
        bestTimeTextView = view.findViewById(R.id.bestTimeTextView);
        academicPerformanceScoreTextView = view.findViewById(R.id.academicPerformanceScoreTextView);
        myCommentsButton = view.findViewById(R.id.myCommentsButton);
        newAchievementsCountTextView = view.findViewById(R.id.newAchievementsCountTextView);
        myGroupButton = view.findViewById(R.id.myGroupButton);
        myGroupContainer = view.findViewById(R.id.myGroupContainer);
    }

    private void updateViewComponents() {
        User user = DataControllerHelper.getUser();

        // Statistics are read only for authorized users, so for a guest the name, rating, time and
        // score views are left untouched. The achievements badge and group opacity below are set
        // for everyone.
        if(user.isAuthorized()) {
            UserStatisticsController statisticsController = new UserStatisticsController();
            fioTextView.setText(user.getFio());
            // The empty-string concatenation converts the rating value to its string form for
            // setText.
            ratingTextView.setText(statisticsController.getRating() + "");
            bestTimeTextView.setText(statisticsController.getBestTimeExamPassingInString());
            academicPerformanceScoreTextView.setText(statisticsController.getAcademicPerformanceScoreInString());

            String avatarSrc = user.getAvatarSrc();
            // A null or empty avatar address skips the image load, so the image view keeps
            // whatever the layout gave it.
            if(avatarSrc != null && avatarSrc.length() > 0) {
                Picasso.get().load(avatarSrc).into(avatarImageView);
            }
        }
        int newAchievementsCount = new AchievementsController().getAllAchievementsWithStatusNew();
        // The badge shows only for a positive count, so a count of 3 displays "3". Zero hides it
        // with GONE, so it takes no space.
        if(newAchievementsCount > 0) {
            newAchievementsCountTextView.setText("" + newAchievementsCount);
            newAchievementsCountTextView.setVisibility(View.VISIBLE);
        } else {
            newAchievementsCountTextView.setVisibility(View.GONE);
        }
        // The group row is at full opacity only when the user is authorized and has a group.
        // Otherwise it is dimmed to 0.45 but stays clickable, and its click handler explains why
        // the group screen can't open.
        myGroupContainer.setAlpha(user.isAuthorized() && user.isHasGroup() ? 1 : 0.45f);
    }

    private void setupVars() {
    }

    /**
     * The login, logout and group widgets are null-checked, but the other five are dereferenced
     * directly, so every inflated layout must contain those five.
     */
    private void addListeners() {
        if(loginTextView != null) {
            loginTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    controller.setState(ViewStateController.ViewStateEnum.LOGIN);
                }
            });
        }
        if(logoutTextView != null) {
            logoutTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The completion callback ignores both its arguments and logs out whenever it
                    // is invoked.
                    new MessageController().showLogoutDialog(controller, new OnFinishListener() {
                        @Override
                        public void onFinish(Object object, String errorMessage) {
                            logout();
                        }
                    });
                }
            });
        }
        personalDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                personalDataClicked();
            }
        });
        achievementsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.setState(ViewStateController.ViewStateEnum.ACHIEVEMENTS);
            }
        });
        statisticsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.setState(ViewStateController.ViewStateEnum.STATISTICS);
            }
        });
        myCommentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myCommentsClicked();
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.setState(ViewStateController.ViewStateEnum.SETTINGS);
            }
        });
        if(myGroupButton != null) {
            myGroupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The user is read at click time rather than captured during setup, so the
                    // check reflects the current authorization and group status.
                    User user = DataControllerHelper.getUser();
                    if (user.isAuthorized()) {
                        if (user.isHasGroup()) {
                            controller.setState(ViewStateController.ViewStateEnum.MY_GROUP);
                        } else {
                            new MessageController().showMessage(controller, R.string.how_to_get_into_group_description);
                        }
                    } else {
                        new MessageController().showNeedLoginMessage(controller);
                    }
                }
            });
        }
    }

    /**
     * Guests are sent to the login state instead of their comments; personalDataClicked below
     * follows the same rule.
     */
    private void myCommentsClicked() {
        if(DataControllerHelper.getUser().isAuthorized()) {
            controller.setState(ViewStateController.ViewStateEnum.MY_COMMENTS);
        } else {
            controller.setState(ViewStateController.ViewStateEnum.LOGIN);
        }
    }

    private void personalDataClicked() {
        if(DataControllerHelper.getUser().isAuthorized()) {
            controller.setState(ViewStateController.ViewStateEnum.PERSONAL_DATA);
        } else {
            controller.setState(ViewStateController.ViewStateEnum.LOGIN);
        }
    }

    /**
     * The user is logged out before restartPage, so anything rebuilt by the restart reads the
     * logged-out user.
     */
    private void logout() {
        new UserController().logout();
        controller.restartPage();
    }

}
