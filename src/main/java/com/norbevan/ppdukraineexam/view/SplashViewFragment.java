/*
 * Runs the startup splash: it animates the logo pieces in, then loads app data while a progress
 * bar tracks it, and after progress passes 50 it shows when the question bank was last updated.
 * Two flags, one set when loading finishes and one set when the last-update animation finishes,
 * gate the next step, which runs once both are set. Then an authorized user is logged in again on
 * the server to refresh the stored record. After that the screen moves to login, a
 * back-compatibility dialog or the home screen. This state lives in fields shared by the
 * animation, loading and network callbacks.
 */
package com.norbevan.ppdukraineexam.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.DataController;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.LocalPropertyController;
import com.norbevan.ppdukraineexam.controller.MessageController;
import com.norbevan.ppdukraineexam.controller.QuestionsController;
import com.norbevan.ppdukraineexam.controller.SyncDataController;
import com.norbevan.ppdukraineexam.controller.UserController;
import com.norbevan.ppdukraineexam.controller.ViewStateController;
import com.norbevan.ppdukraineexam.data.UserDataProvider;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.OnProgressListener;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.LoginResponseWebData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashViewFragment extends BaseFragment {

    private View loadingContainer;
    private View leftImageView;
    private View rightImageView;
    private ProgressBar loadingProgressBar;
    private View lastUpdateContainer;
    private TextView lastUpdateTimeTextView;
    private TextView lastUpdateTimeLabel;

    /**
     * Ensures the last-update animation starts only once, even though progress reports above 50
     * keep arriving.
     */
    private boolean isLastUpdateTimeAnimationStarted = false;
    /**
     * Set when loading completes. Together with isLastUpdateTimeAnimationShowed it gates
     * tryCancelAnimation.
     */
    private boolean isDataLoaded = false;
    private boolean isLastUpdateTimeAnimationShowed = false;
    /**
     * Set only when the server answers the auto-login with an error. It then forces a logout and a
     * switch to the login screen.
     */
    private boolean isReloginNeeded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.splash_layout, null);

        loadingProgressBar = view.findViewById(R.id.loadingProgressBar);
        loadingContainer = view.findViewById(R.id.loadingContainer);
        leftImageView = view.findViewById(R.id.leftImageView);
        rightImageView = view.findViewById(R.id.rightImageView);
        lastUpdateContainer = view.findViewById(R.id.lastUpdateContainer);
        lastUpdateTimeLabel = view.findViewById(R.id.lastUpdateTimeLabel);
        lastUpdateTimeTextView = view.findViewById(R.id.lastUpdateTimeTextView);

        return view;
    }

    @Override
    public void init() {
        // The entrance animation is the starting point, and loading begins only when it ends.
        startAnimation();
    }

    private void startAnimation() {
        // Everything starts transparent, and the two images start offset to the sides, so the
        // animations below slide them in from x = -200 and x = 500 to their layout positions.
        loadingContainer.setAlpha(0);
        lastUpdateContainer.setAlpha(0);
        leftImageView.setTranslationX(-200);
        leftImageView.setAlpha(0);
        rightImageView.setTranslationX(500);
        rightImageView.setAlpha(0);

        leftImageView
                .animate()
                .alpha(1)
                .setDuration(750)
                .translationX(0)
                .start();

        rightImageView
                .animate()
                .alpha(1)
                .setDuration(750)
                .translationX(0)
                .start();

        // The end of this container's animation starts loadData, so data loading waits for the
        // full 750 ms entrance.
        loadingContainer
                .animate()
                .alpha(1)
                .setDuration(750)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        loadData();
                    }
                })
                .start();
    }

    private void loadData() {
        boolean isFirstLaunch = new LocalPropertyController().isFirstLaunch();
        DataController.getInstance().load(isFirstLaunch, new OnProgressListener() {
            @Override
            public void onProgress(int progress) {
                // Each report animates from the bar's current value to the new one over 200 ms
                // instead of jumping, for example from 30 to 60.
                ProgressBarAnimation anim = new ProgressBarAnimation(loadingProgressBar, loadingProgressBar.getProgress(), progress);
                anim.setDuration(200);
                loadingProgressBar.startAnimation(anim);
                // Crossing 50 triggers the last-update display. Later reports skip it because the
                // started flag is already set.
                if(progress > 50 && !isLastUpdateTimeAnimationStarted) {
                    startLastUpdateTimeAnimation();
                }
            }
        }, new OnCompletedListener() {
            @Override
            public void onSuccess(Object model) {
                // Success always animates the bar to 100, even if the last report was lower.
                ProgressBarAnimation anim = new ProgressBarAnimation(loadingProgressBar, loadingProgressBar.getProgress(), 100);
                anim.setDuration(200);
                loadingProgressBar.startAnimation(anim);

                isDataLoaded = true;
                tryCancelAnimation();
            }
        });

    }

    /**
     * Called from both the loading callback and the last-update animation. Only a call that finds
     * both flags set proceeds, so the data-loaded notice and auto-login wait for both.
     */
    private void tryCancelAnimation() {
        if(isDataLoaded && isLastUpdateTimeAnimationShowed) {
            controller.dataLoaded();
            autoLogin();
        }
    }

    private void startLastUpdateTimeAnimation() {
        isLastUpdateTimeAnimationStarted = true;

        String lastUpdateTimeString = new QuestionsController(false).getQuestionBankLastUpdateTime();
        // With no stored update time there is nothing to show, so the animation is counted as
        // shown at once and the gate is checked immediately.
        if(lastUpdateTimeString == null) {
            isLastUpdateTimeAnimationShowed = true;
            tryCancelAnimation();
            return;
        }
        lastUpdateTimeTextView.setText(lastUpdateTimeString);

        // The label and the value slide toward each other from opposite sides while the container
        // fades in over 1000 ms.
        lastUpdateTimeLabel.setTranslationX(-200);
        lastUpdateTimeTextView.setTranslationX(200);

        lastUpdateTimeLabel
                .animate()
                .translationX(0)
                .setDuration(1000)
                .start();
        lastUpdateTimeTextView
                .animate()
                .translationX(0)
                .setDuration(1000)
                .start();

        lastUpdateContainer
                .animate()
                .alpha(1)
                .setDuration(1000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After the fade-in, the value text dims to 0.25 alpha and back, 250 ms
                        // each way. Only the end of that blink marks the animation as shown.
                        lastUpdateTimeTextView
                                .animate()
                                .setDuration(250)
                                .setStartDelay(0)
                                .alpha(0.25f)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        lastUpdateTimeTextView
                                                .animate()
                                                .setDuration(250)
                                                .setStartDelay(0)
                                                .alpha(1)
                                                .setListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        isLastUpdateTimeAnimationShowed = true;
                                                        tryCancelAnimation();
                                                    }
                                                })
                                                .start();
                                    }
                                })
                                .start();
                    }
                })
                .start();
    }

    @Override
    protected void updateBottomNavigationVisibility() {
        controller.setBottomNavigationVisibility(false);
    }

    /**
     * Only an authorized user is logged in again; a guest goes straight to the final step. A
     * missing response body or a network failure leaves the user unchanged and still completes the
     * splash.
     */
    private void autoLogin() {
        User user = DataControllerHelper.getUser();
        if(user.isAuthorized()) {
            WebManager.getInstance().loginUser(user, false).enqueue(new Callback<LoginResponseWebData>() {
                @Override
                public void onResponse(Call<LoginResponseWebData> call, Response<LoginResponseWebData> response) {
                    LoginResponseWebData data = response.body();
                    if(data != null) {
                        // A null error means success, and the stored user is updated from the
                        // reply. An error marks that a fresh login is needed, and the user is
                        // saved in either case.
                        if(data.getError() == null) {
                            UserDataProvider.update(user, data);
                        } else {
                            isReloginNeeded = true;
                        }
                        DataControllerHelper.saveUser(user);
                    }
                    splashWorkCompleted();
                }

                @Override
                public void onFailure(Call<LoginResponseWebData> call, Throwable t) {
                    t.printStackTrace();
                    splashWorkCompleted();
                }
            });
        } else {
            splashWorkCompleted();
        }
    }

    private void splashWorkCompleted() {
        // Arriving from an activation email skips the forced relogin, even when the server
        // rejected the stored login.
        if(isReloginNeeded && !controller.isFromActivationEmail()) {
            new UserController().logout();
            // Passes the flag to the login screen through the activity under this key.
            controller.setCommunicationValue("IS_RELOGIN_NEEDED_KEY", isReloginNeeded);
            controller.setState(ViewStateController.ViewStateEnum.LOGIN);
        } else {
            LocalPropertyController localPropertyController = new LocalPropertyController();
            // The back-compatibility dialog is shown only on first launch, for an authorized user,
            // when the sync controller reports data.
            boolean isNeedToSyncData = localPropertyController.isFirstLaunch()
                    && DataControllerHelper.getUser().isAuthorized()
                    && SyncDataController.getInstance().isHasData();
            if(isNeedToSyncData) {
                new MessageController().showBackCompatibilityDialog(controller);
            } else {
                // The first-launch mark is recorded only on this path, so a launch that ends in
                // the dialog or at login still counts as first on the next start.
                localPropertyController.setupIsFirstLaunch();
                controller.goToHomeScreen();
            }
        }
    }

    public void onActivityCreated() {

    }

    /**
     * Animates a progress bar between two values by setting its progress on every animation frame.
     */
    public class ProgressBarAnimation extends Animation {
        private ProgressBar progressBar;
        private float from;
        private float to;

        public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
            this.progressBar = progressBar;
            this.from = from;
            this.to = to;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // The value is a straight mix of from and to by interpolatedTime. For example, from 20
            // to 60 at 0.5 gives 40, which is truncated to an int when set.
            float value = from + (to - from) * interpolatedTime;
            progressBar.setProgress((int) value);
        }
    }
}
