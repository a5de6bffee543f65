/*
 * Shows the score of a finished section-learning run as an animated reveal, then a pass or fail
 * badge, and only then enables the navigation buttons. onCreateView reads the run's
 * ExamingViewStateData and binds the views. init turns the counts into a percentage and starts
 * three parallel 1500 ms animations. The end of one of them triggers the badge's bounce, and the
 * end of the bounce attaches the button listeners. The next-section and reply buttons hand a
 * Section to the controller under "section", which the learning screen reads back.
 */
package com.norbevan.ppdukraineexam.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.controller.SectionsController;
import com.norbevan.ppdukraineexam.controller.ViewStateController.ViewStateEnum;
import com.norbevan.ppdukraineexam.model.Constants;
import com.norbevan.ppdukraineexam.model.ExamingViewStateData;
import com.norbevan.ppdukraineexam.model.Section;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;

public class LearnSectionResultViewFragment extends BaseFragment {

    private Button mainMenuButton;
    private Button sectionsButton;
    private Button nextSectionButton;
    private Button replyButton;

    private TextView resultBorderTextView;
    private ImageView resultRightImageView;
    private ImageView resultImageView;
    private TextView resultTextView;
    private View resultBorderContainer;
    /**
     * Whole-number share of right answers, truncated rather than rounded; init computes it before
     * animateResult, and both the counter and isPassed read it.
     */
    private int resultPercent;
    /**
     * Run results read from the controller; everything here assumes getAmountAnswers() is the
     * total the right answers are counted against.
     */
    private ExamingViewStateData stateData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shared through the controller's communication values, so whatever screen ran the section
        // must store it under "stateData" before switching here.
        stateData = (ExamingViewStateData) controller.getCommunicationValue("stateData");

        View view = inflater.inflate(R.layout.result_layout, null);

        resultImageView = view.findViewById(R.id.resultImageView);
        resultRightImageView = view.findViewById(R.id.resultRightImageView);
        resultTextView = view.findViewById(R.id.resultTextView);
        resultBorderTextView = view.findViewById(R.id.resultBorderTextView);
        resultBorderContainer = view.findViewById(R.id.resultBorderContainer);

        replyButton = view.findViewById(R.id.replyButton);
        nextSectionButton = view.findViewById(R.id.nextSectionButton);
        sectionsButton = view.findViewById(R.id.sectionsButton);
        mainMenuButton = view.findViewById(R.id.mainMenuButton);

        return view;
    }

    @Override
    protected void clearFields() {
        // Hides the score views so they only become visible once animateResult or
        // animateTotalVerdict reveals them.
        resultImageView.setVisibility(View.INVISIBLE);
        resultRightImageView.setVisibility(View.INVISIBLE);
        resultTextView.setVisibility(View.INVISIBLE);
        resultBorderContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void init() {
        int amountRightAnswers = stateData.getAmountRightAnswers();

        // Float division keeps the fraction before truncation: 7 right of 9 gives 0.777…, and
        // resultPercent becomes 77.
        float percent = (float) amountRightAnswers / (float) stateData.getAmountAnswers();
        resultPercent = (int) (percent * 100);

        animateResult(amountRightAnswers);
    }

    private void animateResult(int result) {
        // Relies on the image already having been measured when init runs, since both translations
        // are derived from this height.
        int startHeight = resultImageView.getMeasuredHeight();

        // Integer math multiplies before dividing: with a height of 300 and 7 right of 10 the
        // target is 300 - 2100 / 10 = 90, so the image rises by the share of right answers.
        int destinationHeight = startHeight - startHeight * result / stateData.getAmountAnswers();

        resultTextView.setText("");
        resultTextView.setVisibility(View.VISIBLE);

        // Starts a full height down so the slide up from there shows how much was answered
        // correctly.
        resultImageView.setTranslationY(startHeight);
        resultImageView.setVisibility(View.VISIBLE);
        resultImageView.animate()
                .translationY(destinationHeight)
                .setDuration(1500)
                .start();

        resultRightImageView.setTranslationY(startHeight);
        resultRightImageView.setVisibility(View.VISIBLE);
        // Only this animator carries an end listener, so the verdict follows the bar animation and
        // does not run twice.
        resultRightImageView.animate()
                .translationY(destinationHeight)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animateTotalVerdict(result);
                    }
                })
                .setDuration(1500)
                .start();

        // Counts the label from 0 to resultPercent over the same 1500 ms as the bars, so number
        // and bars finish together.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, resultPercent);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                resultTextView.setText(value + "%");
            }
        });
        valueAnimator.setDuration(1500);
        valueAnimator.start();
    }

    private void animateTotalVerdict(int result) {

        resultBorderContainer.setVisibility(View.VISIBLE);
        // Text and colour both follow isPassed, so the badge reads and looks the same way.
        resultBorderTextView.setText(
                controller.getString(isPassed(result) ? R.string.passed : R.string.failed)
        );

        int colorId = isPassed(result) ? R.color.green : R.color.red;
        resultBorderTextView.setTextColor(
                controller.getResources().getColor(colorId)
        );

        // Starts the badge 100 dp above its rest position; the later offsets are raw pixels, not
        // dp.
        resultBorderContainer.setTranslationY(-Tools.fromDPToPX(100));
        // Bounce in three steps: down past rest to 13, back to -5, then settle at 0, taking 350 +
        // 150 + 150 ms in total.
        resultBorderContainer.animate()
                .translationY(13)
                .setDuration(350)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Each step sets a new listener on the view's animator, replacing the
                        // previous one, so every end callback fires only for the step it belongs
                        // to.
                        resultBorderContainer.animate()
                                .translationY(-5)
                                .setDuration(150)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        resultBorderContainer.animate()
                                                .translationY(0)
                                                .setDuration(150)
                                                .setListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        super.onAnimationEnd(animation);
                                                        // Runs only after the last bounce step ends, so the
                                                        // buttons stay inert during the whole reveal.
                                                        screenAnimationCanceled();
                                                    }
                                                });
                                    }
                                });
                    }
                });
    }

    private void screenAnimationCanceled() {
        addListeners();
    }

    /**
     * Attached late on purpose: until the badge has settled, taps on these buttons do nothing.
     */
    private void addListeners() {
        mainMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.setState(ViewStateEnum.EDUCATION);
            }
        });

        sectionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.setState(ViewStateEnum.SECTIONS);
            }
        });

        nextSectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null next section means there is none after this one, which shows a toast
                // instead of changing state.
                Section nextSection = new SectionsController().getNextSection(stateData.getSection());
                if (nextSection != null) {
                    controller.setCommunicationValue("section", nextSection);
                    controller.setState(ViewStateEnum.LEARN_SECTION);
                } else {
                    Toast.makeText(controller, R.string.no_more_sections, Toast.LENGTH_LONG).show();
                }
            }
        });

        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reruns the same section by storing it again under "section", the key the
                // learning screen reads when it builds its ticket.
                controller.setCommunicationValue("section", stateData.getSection());
                controller.setState(ViewStateEnum.LEARN_SECTION);
            }
        });
    }

    private boolean isPassed(int result) {
        // Passing means the percentage is at least the share of questions allowed right in an
        // exam, in integer math; for example, a size of 20 with 2 allowed errors gives 18 * 100 /
        // 20 = 90.
        return resultPercent >= (Constants.EXAM_SIZE - Constants.EXAM_PASS_MAX_ERROR) * 100 / Constants.EXAM_SIZE;
    }
}
