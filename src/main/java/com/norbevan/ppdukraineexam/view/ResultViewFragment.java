/*
 * Shows an exam result from the ExamingViewStateData that an earlier screen stores as "stateData".
 * clearFields hides the animated parts. init then raises two images and counts a number up to the
 * right answers. After that, a pass or fail banner drops in with a bounce. Button listeners are
 * attached only after the last bounce ends, so taps during the animation do nothing. The buttons
 * lead to EDUCATION, SECTIONS, LEARN_SECTION with a "ticketNumber" value, or EXAM.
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
import com.norbevan.ppdukraineexam.controller.ViewStateController.ViewStateEnum;
import com.norbevan.ppdukraineexam.model.Constants;
import com.norbevan.ppdukraineexam.model.ExamingViewStateData;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;

public class ResultViewFragment extends BaseFragment{

    // The app numbers no tickets (every run has ticket number -1), so there is no ticket count.
    private static final int TICKETS_COUNT = 0;

    private ImageView resultImageView;
    private ImageView resultRightImageView;
    private TextView resultTextView;
    private TextView resultBorderTextView;
    private Button mainMenuButton;
    private Button ticketsButton;
    private Button nextTicketButton;
    private Button replyButton;
    private View resultBorderContainer;
    private ExamingViewStateData stateData;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before this state is shown; a missing value makes the -1 check below throw
        // NullPointerException.
        stateData = (ExamingViewStateData)controller.getCommunicationValue("stateData");

        View layout = inflater.inflate(R.layout.result_layout, null);
        resultImageView = (ImageView)layout.findViewById(R.id.resultImageView);
        resultRightImageView = (ImageView)layout.findViewById(R.id.resultRightImageView);
        resultTextView = (TextView)layout.findViewById(R.id.resultTextView);
        resultBorderTextView = (TextView)layout.findViewById(R.id.resultBorderTextView);
        resultBorderContainer = layout.findViewById(R.id.resultBorderContainer);
        replyButton = (Button)layout.findViewById(R.id.replyButton);
        nextTicketButton = (Button)layout.findViewById(R.id.nextSectionButton);
        ticketsButton = (Button)layout.findViewById(R.id.sectionsButton);
        mainMenuButton = (Button)layout.findViewById(R.id.mainMenuButton);

        // An unnumbered run has no next ticket or ticket list, so both of those buttons are
        // hidden.
        if (stateData.getTicketNumber() == -1){
            nextTicketButton.setVisibility(View.GONE);
            ticketsButton.setVisibility(View.GONE);
        }

        mainMenuButton.setText(R.string.back_to_menu);
        return layout;
    }

    @Override
    protected void clearFields() {
        // INVISIBLE rather than GONE keeps each view's space and measured size, which
        // animateResult reads through getMeasuredHeight.
        resultImageView.setVisibility(View.INVISIBLE);
        resultRightImageView.setVisibility(View.INVISIBLE);
        resultTextView.setVisibility(View.INVISIBLE);
        resultBorderContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void init(){
        animateResult(stateData.getAmountRightAnswers());
    }

    private void animateResult(final int result){
        // The aim offset falls by one step of height/EXAM_SIZE per right answer. Were the height
        // 410 and EXAM_SIZE 20, integer division gives a step of 20. So 18 right ends at
        // 410-360=50, and a full score still stops 10 px short of 0.
        final int imageHeight = resultImageView.getMeasuredHeight();
        final int imageAimValue = imageHeight - (imageHeight / Constants.EXAM_SIZE) * result;
        // Clearing first keeps an old number from showing before the counter's first update.
        resultTextView.setText("");

        resultTextView.setVisibility(View.VISIBLE);

        // Each image starts a full height lower, below its resting place, and rises over 1500 ms.
        resultImageView.setTranslationY(imageHeight);
        resultImageView.setVisibility(View.VISIBLE);
        resultImageView.animate().translationY(imageAimValue).setDuration(1500).start();

        resultRightImageView.setTranslationY(imageHeight);
        resultRightImageView.setVisibility(View.VISIBLE);
        // Only this image chains to the verdict. Both images share the 1500 ms duration, so they
        // finish together.
        resultRightImageView.animate().translationY(imageAimValue).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animateTotalVerdict(result);
            }
        }).setDuration(1500).start();

        // The counter runs from 0 to the result over the same 1500 ms, in step with the images.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, result);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer)animation.getAnimatedValue();
                // The number is concatenated so setText gets text and not a resource id.
                resultTextView.setText(currentValue + "");
            }
        });
        valueAnimator.setDuration(1500);
        valueAnimator.start();
    }

    private void animateTotalVerdict(final int resultValue){
        resultBorderContainer.setVisibility(View.VISIBLE);
        resultBorderTextView.setText(controller.getString(isPassed(resultValue) ? R.string.passed : R.string.failed));

        // Green for a pass and red for a fail, using the same test as the label.
        int color = controller.getResources().getColor(isPassed(resultValue) ? R.color.green : R.color.red);
        resultBorderTextView.setTextColor(color);

        // The banner starts 100 dp above its place, drops to 13 px past it in 350 ms, bounces back
        // to -5, then settles at 0. The whole move takes 650 ms before the listeners are attached.
        resultBorderContainer.setTranslationY(-Tools.fromDPToPX(100));
        resultBorderContainer.animate().translationY(13).setDuration(350).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                resultBorderContainer.animate().translationY(-5).setDuration(150).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        resultBorderContainer.animate().translationY(0).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                screenAnimationCanceled();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Called only from the end of the final bounce. This is the single point where the buttons
     * become active.
     */
    private void screenAnimationCanceled(){
        addListeners();
    }
    
    private void addListeners(){
        mainMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.setState(ViewStateEnum.EDUCATION);
            }
        });

        ticketsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.setState(ViewStateEnum.SECTIONS);
            }
        });

        nextTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves on only for a numbered run whose number is below TICKETS_COUNT - 1.
                // Otherwise it shows the no_more_sections toast.
                if (stateData.getTicketNumber() != -1 && stateData.getTicketNumber() < TICKETS_COUNT - 1){
                    controller.setCommunicationValue("ticketNumber", stateData.getTicketNumber() + 1);
                    controller.setState(ViewStateEnum.LEARN_SECTION);
                } else {
                    Toast.makeText(controller, R.string.no_more_sections, Toast.LENGTH_LONG).show();
                }
            }
        });

        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A numbered run reopens the same ticket in LEARN_SECTION. An unnumbered run
                // starts a fresh EXAM.
                if (stateData.getTicketNumber() != -1){
                    controller.setCommunicationValue("ticketNumber", stateData.getTicketNumber());
                    controller.setState(ViewStateEnum.LEARN_SECTION);
                } else {
                    controller.setState(ViewStateEnum.EXAM);
                }
            }
        });
    }

    private boolean isPassed(int value){
        // Passes when errors do not exceed EXAM_PASS_MAX_ERROR. Were EXAM_SIZE 20 and the limit 2,
        // 18 right would pass and 17 would fail.
        return value >= Constants.EXAM_SIZE - Constants.EXAM_PASS_MAX_ERROR;
    }
}
