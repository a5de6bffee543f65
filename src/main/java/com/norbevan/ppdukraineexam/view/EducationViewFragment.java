/*
 * Builds the main study menu: buttons that switch MainActivity to the sections, random ticket,
 * exceptions, favorites, exam and settings states. It also shows progress, exception and favorite
 * counts, and a switch between two question banks. On activity creation it reads the rating once
 * to decide whether the exam is unlocked, sets the switch from the stored bank type, fills the
 * views, attaches listeners and may show a promo dialog. Flipping the switch saves the new bank
 * type through DataController. The listener registered for QUESTION_BANK_TYPE then reloads the
 * questions and refreshes the views.
 */
package com.norbevan.ppdukraineexam.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.DataController;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.LocalPropertyController;
import com.norbevan.ppdukraineexam.controller.MessageController;
import com.norbevan.ppdukraineexam.controller.QuestionsController;
import com.norbevan.ppdukraineexam.controller.UserStatisticsController;
import com.norbevan.ppdukraineexam.controller.ViewStateController;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.OnFinishListener;
import com.norbevan.ppdukraineexam.model.OnPropertyChangeListener;
import com.norbevan.ppdukraineexam.model.localproperties.LocalPropertiesParams;
import com.norbevan.ppdukraineexam.model.question.QuestionBankTypeEnum;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;
import com.norbevan.ppdukraineexam.view.base.ProgressView;

public class EducationViewFragment extends BaseFragment implements LocalPropertiesParams {

    private LinearLayout questionOnSectionsButton;
    private LinearLayout randomTicketButton;
    private LinearLayout workOnExceptionsButton;
    private LinearLayout favoritesButton;
    private LinearLayout examButton;
    private ImageView settingsButton;
    private Switch questionBankTypeSwitch;
    private ProgressView progressView;
    private TextView exceptionsCountTextView;
    private TextView favoritesCountTextView;
    private TextView progressTextView;
    private TextView newQuestionsLabel;
    private TextView oldQuestionsLabel;
    private View lastUpdateContainer;
    private TextView lastUpdateTimeLabel;
    private TextView lastUpdateTimeTextView;

    /**
     * Computed once per onActivityCreated from the rating; updateViewComponents only reads it and
     * never refreshes it.
     */
    private boolean isExamUnlocked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.education_view, null);
        questionOnSectionsButton = (LinearLayout) view.findViewById(R.id.questionOnSectionsButton);
        randomTicketButton = (LinearLayout) view.findViewById(R.id.randomTicketButton);
        workOnExceptionsButton = (LinearLayout) view.findViewById(R.id.workOnExceptionsButton);
        favoritesButton = (LinearLayout) view.findViewById(R.id.favoritesButton);
        examButton = (LinearLayout) view.findViewById(R.id.examButton);
        settingsButton = (ImageView) view.findViewById(R.id.settingsButton);
        progressView = (ProgressView) view.findViewById(R.id.progressView);
        exceptionsCountTextView = (TextView) view.findViewById(R.id.exceptionsCountTextView);
        favoritesCountTextView = (TextView) view.findViewById(R.id.favoritesCountTextView);
        progressTextView = (TextView) view.findViewById(R.id.progressTextView);
        questionBankTypeSwitch = (Switch) view.findViewById(R.id.questionsTypeSwitch);
        newQuestionsLabel = (TextView) view.findViewById(R.id.newQuestionsLabel);
        oldQuestionsLabel = (TextView) view.findViewById(R.id.oldQuestionsLabel);
        lastUpdateContainer = view.findViewById(R.id.lastUpdateContainer);
        lastUpdateTimeLabel = (TextView) view.findViewById(R.id.lastUpdateTimeLabel);
        lastUpdateTimeTextView = (TextView) view.findViewById(R.id.lastUpdateTimeTextView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UserStatisticsController userStatisticsController = new UserStatisticsController();
        int rating = userStatisticsController.getRating();
        // A rating of 1000 or more unlocks the exam; 999 leaves it locked, dimmed, and answering
        // taps with a message.
        isExamUnlocked = rating >= 1000;
        // The switch state is set before addListeners attaches its change listener, so this
        // initial setChecked does not save a bank type or show the loader.
        setupViewComponents();
        updateViewComponents();
        addListeners();
        tryShowPddPromoDialog();
    }

    private void tryShowPddPromoDialog() {
        final LocalPropertyController localPropertyController = new LocalPropertyController();
        // All three conditions must hold: the other app is not installed, the promo flag is unset,
        // and the run count exceeds 10, so the 11th run is the earliest that qualifies.
        if (!this.controller.isAppInstalled(MainActivity.PDD_APP)
                && !localPropertyController.getBoolean("IS_PDD_PROMO_SHOWED")
                && localPropertyController.getTestRunCount().intValue() > 10) {
            MessageController messageController = new MessageController();
            messageController.showTemplateDialog(
                    R.layout.install_pdd_big_dialog,
                    false,
                    false,
                    new OnFinishListener() {
                        @Override
                        public void onFinish(Object object, String errorString) {
                            EducationViewFragment.this.controller
                                    .runAppOrOpenPlayMarket(MainActivity.PDD_APP);
                            // The flag is written only inside the dialog's finish callback; once
                            // set, the second condition above keeps the promo from showing again.
                            localPropertyController.setProperty("IS_PDD_PROMO_SHOWED", true);
                        }
                    });
        }
    }

    private void setupViewComponents() {
        // Checked means GREENWAY; unchecked covers every other bank type.
        questionBankTypeSwitch.setChecked(DataControllerHelper.getQuestionBankType() == QuestionBankTypeEnum.GREENWAY);
    }

    private void tryShowNewQuestionsDialog() {
        LocalPropertyController localPropertyController = new LocalPropertyController();
        if (localPropertyController.isNewQuestionsDialogShowed()) {
            return;
        }
        MessageController messageController = new MessageController();
        messageController.showMessage(this.controller, R.string.dear_friends, R.string.new_questions_description);
        localPropertyController.setProperty("IS_NEW_QUESTIONS_DIALOG_SHOWED", true);
    }

    private void updateViewComponents() {
        UserStatisticsController userStatisticsController = new UserStatisticsController();
        // The same value drives progressView and the text label with a percent sign, so 42 shows
        // as "42%".
        int progress = userStatisticsController.getDisplayTotalProgressValue();
        progressView.setValue(progress);
        progressTextView.setText(progress + "%");

        exceptionsCountTextView.setText("" + userStatisticsController.getTotalExceptionsCount());

        int favoritesCount = DataController.getInstance().getSize(DataProviderEnum.FAVORITES);
        favoritesCountTextView.setText("" + favoritesCount);

        // Dimmed buttons stay clickable; their click handlers decide whether to navigate or show a
        // message.
        float alpha = favoritesCount > 0 ? 1 : 0.45f;
        favoritesButton.setAlpha(alpha);

        float examAlpha = isExamUnlocked ? 1 : 0.45f;
        examButton.setAlpha(examAlpha);

        // With GREENWAY the old-questions label is fully opaque and the new-questions label is
        // dimmed to 0.4; any other bank type gets the reverse.
        if (DataControllerHelper.getQuestionBankType() == QuestionBankTypeEnum.GREENWAY) {
            newQuestionsLabel.setAlpha(0.4f);
            oldQuestionsLabel.setAlpha(1f);
        } else {
            newQuestionsLabel.setAlpha(1f);
            oldQuestionsLabel.setAlpha(0.4f);
        }

        updateQuestionBankLastUpdateTimeViewComponents();
    }

    private void updateQuestionBankLastUpdateTimeViewComponents() {
        QuestionsController questionsController = new QuestionsController(false);
        String lastUpdateTimeString = questionsController.getQuestionBankLastUpdateTime();
        // INVISIBLE keeps the row's layout space when no last update time is available.
        if (lastUpdateTimeString == null) {
            lastUpdateContainer.setVisibility(View.INVISIBLE);
        } else {
            lastUpdateContainer.setVisibility(View.VISIBLE);
            lastUpdateTimeTextView.setText(lastUpdateTimeString);
        }
    }

    private void addListeners() {
        questionOnSectionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.setState(ViewStateController.ViewStateEnum.SECTIONS);
            }
        });

        randomTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.setState(ViewStateController.ViewStateEnum.RANDOM_TICKET);
            }
        });

        workOnExceptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.setState(ViewStateController.ViewStateEnum.MY_EXCEPTIONS_CONTENT);
            }
        });

        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decides with DataControllerHelper.isHasFavorites rather than the count on
                // screen; without favorites a message is shown instead of navigating.
                if (DataControllerHelper.isHasFavorites()) {
                    controller.setState(ViewStateController.ViewStateEnum.FAVORITES);
                } else {
                    MessageController messageController = new MessageController();
                    messageController.showMessage(getContext(), R.string.favorites_has_no_data);
                }
            }
        });

        examButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isExamUnlocked) {
                    controller.setState(ViewStateController.ViewStateEnum.EXAM);
                } else {
                    MessageController messageController = new MessageController();
                    messageController.showMessage(EducationViewFragment.this.controller, R.string.to_unlock_exam_message);
                }
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.setState(ViewStateController.ViewStateEnum.SETTINGS);
            }
        });

        questionBankTypeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                // The loader appears at once, and the save is posted 250 ms later through the
                // switch's handler.
                controller.setLoaderVisibility(true);
                questionBankTypeSwitch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DataController.getInstance().updateDataSynchronized(
                                DataProviderEnum.QUESTION_BANK_TYPE,
                                isChecked ? QuestionBankTypeEnum.GREENWAY : QuestionBankTypeEnum.GSC,
                                new OnCompletedListener() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        // Only onSuccess is overridden here, and it hides the
                                        // loader before showing the message.
                                        controller.setLoaderVisibility(false);
                                        MessageController messageController = new MessageController();
                                        messageController.showMessage(EducationViewFragment.this.controller,
                                                isChecked ? R.string.use_old_questions_desription : R.string.use_new_questions_desription);
                                    }
                                });
                    }
                }, 250);
            }
        });

        // Registered each time addListeners runs. The listener field has an instance initializer,
        // so it is already set before this method can be called.
        DataController.getInstance().addListener(DataProviderEnum.QUESTION_BANK_TYPE, questionBankTypeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reacts to any change of QUESTION_BANK_TYPE by reloading the questions before redrawing, so
     * progress and counts reflect the new bank.
     */
    private OnPropertyChangeListener questionBankTypeListener = new OnPropertyChangeListener() {
        @Override
        public void onChanged(Object value) {
            DataController.getInstance().reloadQuestions();
            updateViewComponents();
        }

        @Override
        public Class getSourceClass() {
            // Reports this fragment class as the listener's source class.
            return EducationViewFragment.class;
        }
    };
}
