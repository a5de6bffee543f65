/*
 * Shows a small pulsing dot centred in a FrameLayout. setup adds a hidden 5dp child view with the
 * anim_circle background. startAnimation makes the dot visible and plays the scale-up animation;
 * each time that animation ends, a restart is posted one second later, so the dot keeps pulsing
 * while it stays visible. stopAnimation drops the pending restart, cancels the running animation
 * and hides the dot, and isAnimated records which of the two states the view is in.
 */
package com.norbevan.ppdukraineexam.view.base.animation;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;

public class BlinkAnimationView extends FrameLayout {

    /**
     * The dot itself. Every constructor creates it through setup, and all the animation methods
     * act on it.
     */
    private View animationView;
    /**
     * Runs the delayed restart. A new one is created at each animation end, and stopAnimation
     * clears it.
     */
    private Handler animationHandler;
    private boolean isAnimated;

    public BlinkAnimationView(@NonNull Context context) {
        super(context);
        setup(context);
    }

    public BlinkAnimationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public BlinkAnimationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    private void setup(Context context) {
        animationView = new View(context);
        animationView.setTag("animationView");
        animationView.setBackgroundResource(R.drawable.anim_circle);

        // A 5dp square converted to pixels, centred in this layout by its gravity.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Tools.fromDPToPX(5), Tools.fromDPToPX(5));
        layoutParams.gravity = Gravity.CENTER;

        animationView.setLayoutParams(layoutParams);
        // The dot stays hidden until startAnimation.
        animationView.setVisibility(GONE);

        addView(animationView);

        addListeners();
    }

    private void addListeners() {
    }

    private Animation getResizeAnimation(boolean isIncrease) {
        Animation animation;
        if(isIncrease) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_up_card);
        } else {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_down_card);
        }

        // Fill-after keeps the dot at its final scale once the animation ends, so it does not snap
        // back during the one-second pause before the restart.
        animation.setFillAfter(true);

        return animation;
    }

    public void startAnimation() {
        isAnimated = true;
        animationView.setVisibility(VISIBLE);

        final Animation animation = getResizeAnimation(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // Restart the same animation after a pause while the view is still shown
                animationHandler = new Handler(getContext().getMainLooper());
                animationHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The visibility check means a restart that fires after stopAnimation has
                        // hidden the dot does nothing.
                        if(animationView != null && animationView.getVisibility() == VISIBLE) {
                            animationView.startAnimation(animation);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        animationView.startAnimation(animation);
    }

    public boolean isAnimated() {
        return this.isAnimated;
    }

    public void stopAnimation() {
        // This only acts on a started view; calling it on an idle view just leaves isAnimated
        // false.
        if(isAnimated) {
            if(animationHandler != null) {
                // A null token removes every pending runnable and message posted to this handler.
                animationHandler.removeCallbacksAndMessages(null);
                animationHandler = null;
            }

            if(animationView != null) {
                if(animationView.getAnimation() != null) {
                    animationView.getAnimation().cancel();
                }

                animationView.setVisibility(GONE);
            }

        }
        isAnimated = false;
    }
}
