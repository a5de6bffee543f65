/*
 * Builds the main menu screen: the inflated layout's menu rows, header buttons and total-progress
 * badge are looked up once and then wired to the controller activity. On the first showing in a
 * process, init runs a staged entry animation (rows sliding in, a logo bounce, then a stroke and
 * message reveal) and attaches listeners only when the message fade ends. Later showings attach
 * them straight away, and clearFields prepares the views for whichever path applies. Each row
 * pairs a text view and a "light" frame with a VIEW_STATE; MenuItemListener animates the press
 * and, on release, maps that state to a ViewStateEnum for controller.setState. PRO status changes
 * reach updateProLabel through onProStatusChanged.
 */
package com.norbevan.ppdukraineexam.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.controller.CategoriesController;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.MessageController;
import com.norbevan.ppdukraineexam.controller.QuestionsController;
import com.norbevan.ppdukraineexam.controller.SectionStatisticsController;
import com.norbevan.ppdukraineexam.controller.SectionsController;
import com.norbevan.ppdukraineexam.controller.UserStatisticsController;
import com.norbevan.ppdukraineexam.controller.ViewStateController.ViewStateEnum;
import com.norbevan.ppdukraineexam.model.LanguageEnum;
import com.norbevan.ppdukraineexam.model.SectionStatistic;
import com.norbevan.ppdukraineexam.view.base.ProStatusObserverFragment;
import com.norbevan.ppdukraineexam.viewcontroller.ViewStateController;

import java.util.Set;

/**
 * Menu fragment
 */

public class MenuViewFragment extends ProStatusObserverFragment {

    /**
     * Each menu row is a text view plus a frame "light" beside it. A light rests at alpha 0.25,
     * goes to 1 while its row is pressed, and slides in from the left during the entry animation.
     */
    private TextView pddTextView;
    private FrameLayout pddLight;
    private TextView rateTextView;
    private FrameLayout rateLight;
    private TextView sectionsTextView;
    private FrameLayout sectionsLight;
    private TextView testTextView;
    private FrameLayout testLight;
    private TextView favoritesTextView;
    private FrameLayout favoritesLight;
    private TextView exeptionsTextView;
    private FrameLayout exeptionsLight;
    private TextView randomTicketTextView;
    private FrameLayout randomTicketLight;
    private TextView privacyPolicyTextView;
    private FrameLayout privacyPolicyLight;

    private ImageView logoImageView;
    private TextView messageTextView;
    private FrameLayout leftStroke;
    private FrameLayout rightStroke;
    private LinearLayout mainLayout;

    private View sectionsContainer;

    private TextView localeButton;
    private TextView categoryButton;
    private TextView proAccountButton;
    private TextView signsTextView;
    private FrameLayout signsLight;
    /**
     * Shown only for free accounts; updateProLabel hides it under PRO.
     */
    private ImageView loginButton;
    /**
     * The badge text inside this container is shifted upward by the progress fraction of the
     * container's height, so the container's measured height sets the scale.
     */
    private View totalProgressContainer;
    private TextView totalProgressTextView;
    private View totalProgressButton;

    // The entry animation plays once per app process.
    private static boolean mainMenuAnimationShowed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every later method reads the fields assigned below, so they must all be set here before
        // onActivityCreated calls updateComponents.
        view = inflater.inflate(R.layout.menu_layout, null);

        mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
        logoImageView = (ImageView) view.findViewById(R.id.logoImageView);
        pddTextView = (TextView) view.findViewById(R.id.pddTextView);
        pddLight = (FrameLayout) view.findViewById(R.id.pddLight);
        rateTextView = (TextView) view.findViewById(R.id.rateTextView);
        rateLight = (FrameLayout) view.findViewById(R.id.rateLight);
        sectionsTextView = (TextView) view.findViewById(R.id.sectionsTextView);
        sectionsLight = (FrameLayout) view.findViewById(R.id.sectionsLight);
        testTextView = (TextView) view.findViewById(R.id.testTextView);
        testLight = (FrameLayout) view.findViewById(R.id.testLight);
        favoritesTextView = (TextView) view.findViewById(R.id.favoritesTextView);
        favoritesLight = (FrameLayout) view.findViewById(R.id.favoritesLight);
        exeptionsTextView = (TextView) view.findViewById(R.id.exeptionsTextView);
        exeptionsLight = (FrameLayout) view.findViewById(R.id.exeptionsLight);
        randomTicketTextView = (TextView) view.findViewById(R.id.randomTicketTextView);
        randomTicketLight = (FrameLayout) view.findViewById(R.id.randomTicketLight);
        messageTextView = (TextView) view.findViewById(R.id.messageTextView);
        leftStroke = (FrameLayout) view.findViewById(R.id.leftStroke);
        rightStroke = (FrameLayout) view.findViewById(R.id.rightStroke);
        sectionsContainer= view.findViewById(R.id.sectionsContainer);
        localeButton = (TextView) view.findViewById(R.id.localeButton);
        categoryButton = (TextView) view.findViewById(R.id.categoryButton);
        proAccountButton = (TextView) view.findViewById(R.id.proAccountButton);
        loginButton = (ImageView) view.findViewById(R.id.loginButton);
        privacyPolicyTextView = (TextView) view.findViewById(R.id.privacyPolicyTextView);
        privacyPolicyLight = (FrameLayout) view.findViewById(R.id.privacyPolicyLight);
        signsTextView = (TextView) view.findViewById(R.id.signsTextView);
        signsLight = (FrameLayout) view.findViewById(R.id.signsLight);
        totalProgressContainer = view.findViewById(R.id.totalProgressContainer);
        totalProgressTextView = (TextView) view.findViewById(R.id.totalProgressTextView);
        totalProgressButton = view.findViewById(R.id.totalProgressButton);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Texts are read from resources and counters are recomputed each time the activity is
        // created, so a locale or category change shows up once the fragment is rebuilt.
        updateComponents();
    }

    @Override
    public void init() {
        // Both branches attach listeners, but on the first showing this happens only after the
        // whole animation sequence ends (see animationsfinished), so rows cannot be tapped while
        // they are still sliding in.
        if(mainMenuAnimationShowed) {
            addListeners();
        } else {
            startAnimation();
        }
        super.init();
    }

    private void addListeners() {
        // Rows use touch listeners rather than click listeners so that press and release can each
        // be animated; each listener carries its row's own text, light and target state.
        testTextView.setOnTouchListener(new MenuItemListener(testTextView, testLight, ViewStateController.VIEW_STATE.EXAM));
        pddTextView.setOnTouchListener(new MenuItemListener(pddTextView, pddLight, ViewStateController.VIEW_STATE.RULES));
        rateTextView.setOnTouchListener(new MenuItemListener(rateTextView, rateLight, ViewStateController.VIEW_STATE.RATE));
        sectionsTextView.setOnTouchListener(new MenuItemListener(sectionsTextView, sectionsLight, ViewStateController.VIEW_STATE.SECTIONS));
        favoritesTextView.setOnTouchListener(new MenuItemListener(favoritesTextView, favoritesLight, ViewStateController.VIEW_STATE.FAVORITES));
        signsTextView.setOnTouchListener(new MenuItemListener(signsTextView, signsLight, ViewStateController.VIEW_STATE.SIGNS));
        randomTicketTextView.setOnTouchListener(new MenuItemListener(randomTicketTextView, randomTicketLight, ViewStateController.VIEW_STATE.RANDOM_TICKET));
        privacyPolicyTextView.setOnTouchListener(new MenuItemListener(privacyPolicyTextView, privacyPolicyLight, ViewStateController.VIEW_STATE.PRIVACY_POLICY));
        exeptionsTextView.setOnTouchListener(new MenuItemListener(exeptionsTextView, exeptionsLight, ViewStateController.VIEW_STATE.MY_EXEPTIONS_CONTENT));

        localeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles between the two languages: with UA active it passes "ru", and
                // with any other locale it passes "uk_UA", matching the label set in
                // updateLanguageButtons.
                String locale = DataControllerHelper.getLocale() == LanguageEnum.UA ? "ru" : "uk_UA";
                changeLocale(locale);
            }
        });
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.setState(ViewStateEnum.CATEGORY);
            }
        });
        proAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches open the same dialog method and differ only in layout: layout 3
                // for PRO accounts, layout 2 for free ones.
                if(controller.isProAccount()) {
                    new MessageController().showProAccountDialog(controller, R.layout.activate_pro_account_3_layout);
                } else {
                    new MessageController().showProAccountDialog(controller, R.layout.activate_pro_account_2_layout);
                }
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.setState(ViewStateEnum.LOGIN);
            }
        });
        totalProgressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressExplanationDialog();
            }
        });
    }

    private void showProgressExplanationDialog() {
        // The dialog is bound to the controller activity. No title bar and a transparent window
        // background let the layout's own shape show, and the window animation style is set before
        // the content.
        final Dialog dialog = new Dialog(controller);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.progress_explanation_layout);
        // Total, answered and available counts each come from controller instances created per
        // call, so the dialog reflects the data at the moment it opens.
        int totalQuestionsCount = new QuestionsController().getTotalQuestionsCountByCategories();

        TextView totalQuestionsTextView = (TextView) dialog.findViewById(R.id.totalQuestionsTextView);
        totalQuestionsTextView.setText(totalQuestionsCount+"");

        TextView rightAnswersTextView = (TextView) dialog.findViewById(R.id.rightAnswersTextView);
        rightAnswersTextView.setText(new QuestionsController().getTotalDoneQuestionsCountByCategories()+"");

        TextView availableQuestionsTextView = (TextView) dialog.findViewById(R.id.availableQuestionsTextView);
        availableQuestionsTextView.setText(getAvailableQuestionsCountByCategories()+"");

        TextView progressTextView = (TextView) dialog.findViewById(R.id.totalProgressTextView);
        // The dialog shows getDisplayTotalProgressValue with a percent sign, while the badge shows
        // getTotalProgressValue scaled by 100; the two values come from different methods.
        progressTextView.setText(new UserStatisticsController().getDisplayTotalProgressValue() + "%");

        Button proAccountButton = (Button) dialog.findViewById(R.id.proAccountButton);
        // The upgrade button and its label are hidden for PRO. A tap dismisses the dialog first
        // and then starts the purchase, passing "EXAM_RESULT".
        proAccountButton.setVisibility(controller.isProAccount() ? View.GONE : View.VISIBLE);
        proAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                controller.buyProAccountUsingGoogle("EXAM_RESULT");
            }
        });
        TextView challengeLabel = (TextView) dialog.findViewById(R.id.proAccountLabel);
        challengeLabel.setVisibility(controller.isProAccount() ? View.GONE : View.VISIBLE);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Questions available to the user: the unlocked part (all of it with PRO) of each section of
     * the user's categories.
     */
    private int getAvailableQuestionsCountByCategories() {
        Set<Integer> unlockedSectionSet = new SectionsController().getUnlockedSectionSet();
        QuestionsController questionsController = new QuestionsController();
        int count = 0;
        for (SectionStatistic sectionStatistic : new SectionStatisticsController().createSectionStatisticList()) {
            // Sections missing from the unlocked set add nothing, so an empty set yields 0. Each
            // included section adds whatever getUnlockedSize returns for its question count.
            if (unlockedSectionSet.contains(sectionStatistic.getSection().getId())) {
                count += questionsController.getUnlockedSize(sectionStatistic.getQuestionsCount());
            }
        }
        return count;
    }

    /**
     * "uk_UA" and any other code but "ru" mean UA; the saved locale takes effect on the restart.
     */
    private void changeLocale(String locale) {
        LanguageViewFragment.changeLocale(controller, LanguageEnum.fromName(locale));
    }

    private void updateComponents() {
        // Texts are set in code from string resources rather than left to the layout, and the
        // category button shows the user's current categories.
        pddTextView.setText(R.string.lay_lib_pdd);
        rateTextView.setText(R.string.lay_btn_rate);
        sectionsTextView.setText(R.string.lay_menu_sections);
        testTextView.setText(R.string.lay_menu_exam);
        favoritesTextView.setText(R.string.lay_menu_favorites);
        exeptionsTextView.setText(R.string.lay_menu_mistakes);
        categoryButton.setText(new CategoriesController().getUserCategoriesString());
        updateLanguageButtons();
        updateProLabel();
        updateTotalProgressView();
    }

    private void updateTotalProgressView() {
        // post defers the work until after layout, because getHeight returns 0 before the
        // container is measured and the translation would be zero. With height 200 px and progress
        // 0.4, the text shows "40", gets the yellow circle and moves up 80 px. The cast truncates,
        // so 0.999 shows "99".
        totalProgressContainer.post(new Runnable() {
            @Override
            public void run() {
                final float progress = new UserStatisticsController().getTotalProgressValue();
                final float height = totalProgressContainer.getHeight();
                final float translationValue = height * -progress;
                totalProgressTextView.setText(""+(int)(progress * 100));
                totalProgressTextView.setBackgroundResource(getColorForTotalProgressView(progress));
                totalProgressTextView.animate().translationY(translationValue);
            }
        });

    }

    public void updateProLabel() {
        // PRO hides the login button and switches to the yellow "PRO" style; free accounts get the
        // white "FREE" style and a visible login button.
        if(controller.isProAccount()) {
            loginButton.setVisibility(View.GONE);
            proAccountButton.setText("PRO");
            proAccountButton.setBackgroundResource(R.drawable.yellow_circle_button);
            proAccountButton.setTextColor(ContextCompat.getColor(controller, R.color.yellow_A700));
        }
        else {
            loginButton.setVisibility(View.VISIBLE);
            proAccountButton.setText("FREE");
            proAccountButton.setBackgroundResource(R.drawable.white_circle_button);
            proAccountButton.setTextColor(ContextCompat.getColor(controller, R.color.dark));
        }
    }

    @Override
    protected void clearFields() {
        // Once the entry animation has played, init will not animate the rows again, so only the
        // strokes are removed and every light is returned to its resting alpha of 0.25.
        if (mainMenuAnimationShowed) {
            leftStroke.setVisibility(View.GONE);
            rightStroke.setVisibility(View.GONE);

            rateLight.setAlpha(0.25f);
            sectionsLight.setAlpha(0.25f);
            testLight.setAlpha(0.25f);
            pddLight.setAlpha(0.25f);
            exeptionsLight.setAlpha(0.25f);
            privacyPolicyLight.setAlpha(0.25f);
            favoritesLight.setAlpha(0.25f);
            randomTicketLight.setAlpha(0.25f);
            signsLight.setAlpha(0.25f);
        } else {
            // Views are made INVISIBLE rather than GONE so they keep their layout position and
            // size, which makeAnimations and startMessageAnimation read through getX and getWidth.
            pddTextView.setVisibility(View.INVISIBLE);
            pddLight.setVisibility(View.INVISIBLE);
            rateTextView.setVisibility(View.INVISIBLE);
            rateLight.setVisibility(View.INVISIBLE);
            logoImageView.setVisibility(View.INVISIBLE);
            favoritesLight.setVisibility(View.INVISIBLE);
            favoritesTextView.setVisibility(View.INVISIBLE);
            exeptionsTextView.setVisibility(View.INVISIBLE);
            exeptionsLight.setVisibility(View.INVISIBLE);
            sectionsLight.setVisibility(View.INVISIBLE);
            sectionsTextView.setVisibility(View.INVISIBLE);
            testLight.setVisibility(View.INVISIBLE);
            testTextView.setVisibility(View.INVISIBLE);
            randomTicketLight.setVisibility(View.INVISIBLE);
            randomTicketTextView.setVisibility(View.INVISIBLE);
            privacyPolicyLight.setVisibility(View.INVISIBLE);
            privacyPolicyTextView.setVisibility(View.INVISIBLE);
            signsLight.setVisibility(View.INVISIBLE);
            signsTextView.setVisibility(View.INVISIBLE);
            leftStroke.setVisibility(View.INVISIBLE);
            rightStroke.setVisibility(View.INVISIBLE);
            messageTextView.setVisibility(View.INVISIBLE);
        }
    }

    private void updateLanguageButtons() {
        // The label names the language the button switches to, not the current one: with UA active
        // it shows "RU".
        localeButton.setText(DataControllerHelper.getLocale() == LanguageEnum.UA ? "RU" : "UA");
    }

    /**
     * Rows are staggered by 250 ms each: row n starts at n × 250 ms and slides for 500 ms, so row
     * 7 starts at 1750 ms and the last row, 8, at 2000 ms. The logo bounce runs for 1750 ms, and
     * the message sequence waits for it.
     */
    private void startAnimation() {
        // Rows enter in the order of these calls, serial 0 first.
        makeAnimations(sectionsLight, sectionsTextView, 250, 0);
        makeAnimations(randomTicketLight, randomTicketTextView, 250, 1);
        makeAnimations(exeptionsLight, exeptionsTextView, 250, 2);
        makeAnimations(favoritesLight, favoritesTextView, 250, 3);
        makeAnimations(testLight, testTextView, 250, 4);
        makeAnimations(pddLight, pddTextView, 250, 5);
        makeAnimations(rateLight, rateTextView, 250, 6);
        makeAnimations(privacyPolicyLight, privacyPolicyTextView, 250, 7);
        makeAnimations(signsLight, signsTextView, 250, 8);

        // The logo starts 100 dp above its place and bounces down to a translation of 13 px. Only
        // when that 1750 ms animation ends does the message sequence start, with a base duration
        // of 250 ms.
        logoImageView.setVisibility(View.VISIBLE);
        logoImageView.setTranslationY(-Tools.fromDPToPX(100));
        logoImageView.animate().translationY(13).setDuration(1750).setInterpolator(new BounceInterpolator()).
                setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        startMessageAnimation(250);
                    }
                });
    }

    private void startMessageAnimation(final int duration) {
        // Both strokes start just off their own side, shifted by their own width, and travel
        // SCREEN_WIDTH plus that width in opposite directions over 2 × duration. With duration
        // 250, a 40 px stroke and SCREEN_WIDTH 1080, the left one moves from -40 to 1080 in 500
        // ms.
        leftStroke.setVisibility(View.VISIBLE);
        leftStroke.setTranslationX(-leftStroke.getWidth());
        leftStroke.animate().translationXBy(MainActivity.SCREEN_WIDTH + leftStroke.getWidth()).setDuration(duration * 2).setStartDelay(0).start();
        rightStroke.setVisibility(View.VISIBLE);
        rightStroke.setTranslationX((rightStroke.getWidth()));
        rightStroke.animate().translationXBy(-(MainActivity.SCREEN_WIDTH + rightStroke.getWidth())).setDuration(duration * 2).setStartDelay(0).start();
        messageTextView.setVisibility(View.VISIBLE);
        // The message fades in after a delay of half the duration (125 ms for 250) over 2 ×
        // duration. Its end marks the whole sequence as done, about 2375 ms after startAnimation
        // began.
        messageTextView.setAlpha(0);
        messageTextView.animate().alpha(1).setStartDelay((int) (duration * 0.5)).setDuration(duration * 2).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animationsfinished();
            }
        }).start();
    }

    private void animationsfinished() {
        // Setting the static flag before adding listeners means later showings in this process
        // take the direct branch in both init and clearFields.
        mainMenuAnimationShowed = true;
        addListeners();
    }

    private void makeAnimations(final View light, final TextView text, final int duration, int serialNumber) {
        // The text starts a full screen width to the right and slides back to 0 over 2 × duration,
        // delayed by duration × serialNumber, overshooting with tension 1.5.
        text.setVisibility(View.VISIBLE);
        text.setTranslationX(MainActivity.SCREEN_WIDTH);
        text.animate().translationX(0).setDuration(duration * 2).setStartDelay(duration * serialNumber).
                setInterpolator(new OvershootInterpolator(1.5f)).start();
        light.setVisibility(View.VISIBLE);
        light.setAlpha(0);
        // A translationX of -getX moves the light back to its parent's left edge, so it slides in
        // from the left while the text comes from the right. getX is only meaningful once the
        // layout has been measured.
        light.setTranslationX(-light.getX());
        light.animate().translationX(0).setDuration(duration).setStartDelay(duration * serialNumber).
                setInterpolator(new AccelerateDecelerateInterpolator()).start();
        // This chain reuses the light's animator, which still holds the start delay set above, so
        // the fade-in waits for the same slot. When it ends, the light drops to 0.25. That last
        // animation sets a delay of 0 and clears the listener, so later press animations on the
        // same animator neither wait nor trigger this drop again.
        light.animate().alpha(1).setDuration(duration).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                light.animate().alpha(0.25f).setDuration(duration).setStartDelay(0).setListener(null).start();
            }
        }).start();
    }

    @Override
    protected void onProStatusChanged(boolean isPro) {
        updateProLabel();
    }

    private class MenuItemListener implements View.OnTouchListener {
        /**
         * Press feedback lasts 50 ms each way.
         */
        final int duration = 50;
        private View text;
        private View light;
        private ViewStateController.VIEW_STATE viewState;

        public MenuItemListener(View text, View light, ViewStateController.VIEW_STATE viewState) {
            this.text = text;
            this.light = light;
            this.viewState = viewState;
            // A view's animator keeps its settings between uses, and makeAnimations left a start
            // delay on this one, so resetting the delay to 0 keeps press feedback immediate.
            text.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setStartDelay(0);
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // Returning true for ACTION_DOWN claims the gesture, so this listener receives
                    // the MOVE, UP and CANCEL events that follow. On press, the text shifts 8 dp
                    // right and the light goes to full alpha.
                    text.setBackgroundResource(R.drawable.white_button_pressed_shape);
                    text.animate().translationX(Tools.fromDPToPX(8)).setDuration(duration).start();
                    light.animate().alpha(1).setDuration(duration).
                            start();

                    return true;
                }
                // Release, cancel and outside all restore the resting look, but only ACTION_UP
                // navigates, so a cancelled gesture opens nothing.
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    text.setBackgroundResource(R.drawable.question_number_default);
                    text.animate().translationX(0).setDuration(duration).start();
                    light.animate().alpha(0.25f).setDuration(duration).
                            start();

                    if(action == MotionEvent.ACTION_UP) {
                        if (viewState != null) {
                            switch (viewState) {
                                // FAVORITES opens only when favorites exist and otherwise shows a
                                // message. SIGNS, RATE and MY_EXEPTIONS_CONTENT each need their
                                // own case because none maps to a same-named ViewStateEnum
                                // constant; MY_EXEPTIONS_CONTENT is spelled differently from
                                // MY_EXCEPTIONS_CONTENT.
                                case FAVORITES: {
                                    if (DataControllerHelper.isHasFavorites()) {
                                        controller.setState(ViewStateEnum.FAVORITES);
                                    } else {
                                        new MessageController().showMessage(controller, R.string.favorites_has_no_data);
                                    }
                                    break;
                                }
                                case SIGNS: {
                                    controller.runAppOrOpenPlayMarket("com.norbevan.signsukraineexamlight");
                                    break;
                                }
                                case RATE: {
                                    controller.showRateDialog();
                                    break;
                                }
                                case MY_EXEPTIONS_CONTENT: {
                                    controller.setState(ViewStateEnum.MY_EXCEPTIONS_CONTENT);
                                    break;
                                }
                                // valueOf throws IllegalArgumentException for a name ViewStateEnum
                                // lacks, so a new row state needs either a same-named constant
                                // there or its own case here.
                                default: {
                                    // EXAM, RULES, SECTIONS, RANDOM_TICKET and PRIVACY_POLICY have
                                    // the same names in ViewStateEnum.
                                    controller.setState(ViewStateEnum.valueOf(viewState.name()));
                                    break;
                                }
                            }
                        }
                    }
                    return true;
                }
                // Moves are consumed so the row keeps the gesture; any other action returns false
                // and is left to the view.
                case MotionEvent.ACTION_MOVE: {
                    return true;
                }
                default: {
                    return false;
                }
            }
        }
    }

    private int getColorForTotalProgressView(float value) {
        // Progress in 0–1 falls into three bands: up to 0.3 is red, above 0.3 up to 0.7 is yellow,
        // and above 0.7 is green. For example, 0.3 gives red and 0.71 gives green.
        if(value <= 0.3f) {
            return R.drawable.circle_red;
        } else if(value > 0.3f && value <= 0.7){
            return R.drawable.circle_yellow;
        } else {
            return R.drawable.circle_green;
        }
    }


}
