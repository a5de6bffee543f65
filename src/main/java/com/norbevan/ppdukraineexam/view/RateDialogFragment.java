/*
 * Shows a non-cancelable five-star rating dialog. Tapping a star sets the rating to that star's
 * position and redraws the row, so that star and every one before it is filled. The rate button
 * passes the rating to the host activity and closes the dialog, or shows a short notice if no star
 * was chosen. Cancel closes the dialog and sends an analytics event through the activity's
 * tracker.
 */
package com.norbevan.ppdukraineexam.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;

import java.util.ArrayList;
import java.util.List;

public class RateDialogFragment extends DialogFragment {

    private List<ImageView> stars;
    /**
     * The number of filled stars, from 0 (nothing chosen yet) to 5. A value of 0 blocks
     * submission.
     */
    private int rating = 0;
    private Button rateButton;
    private TextView cancelButton;
    private MainActivity controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before the dialog gets its content, which may happen
        // before onViewCreated.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.rate_layout, container);

        // The list order defines star positions: star0 is at index 0 and star4 at index 4, so
        // clicking index i gives a rating of i + 1.
        stars = new ArrayList<>();
        stars.add((ImageView) view.findViewById(R.id.star0ImageView));
        stars.add((ImageView) view.findViewById(R.id.star1ImageView));
        stars.add((ImageView) view.findViewById(R.id.star2ImageView));
        stars.add((ImageView) view.findViewById(R.id.star3ImageView));
        stars.add((ImageView) view.findViewById(R.id.star4ImageView));
        rateButton = view.findViewById(R.id.rateButton);
        cancelButton = view.findViewById(R.id.cancelButton);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        // With cancel disabled, back presses and outside taps don't close the dialog, so the two
        // buttons are the only way out.
        this.setCancelable(false);

        // The cast requires the dialog to be shown from MainActivity, which supplies the rate
        // call, the tracker and the toast context.
        controller = (MainActivity) getActivity();
        updateComponents();
        addListeners();
    }

    private void updateComponents() {
        for(int i = 0; i < stars.size(); i++) {
            // Stars before the rating are filled: with a rating of 3, indices 0, 1 and 2 get the
            // filled icon and indices 3 and 4 get the border.
            stars.get(i).setImageResource(i < rating ? R.drawable.ic_star : R.drawable.ic_star_border);
        }
    }

    private void addListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RateDialogFragment.this.dismiss();

                // The event is sent through the activity reference stored in onViewCreated, not
                // looked up again after dismiss.
                controller.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("RATING")
                        .setAction("CLICK")
                        .setLabel("CANCEL")
                        .build());
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rating == 0) {
                    Toast.makeText(controller, R.string.rating_item_1, Toast.LENGTH_SHORT).show();
                } else {
                    controller.rate(rating);
                    RateDialogFragment.this.dismiss();
                }
            }
        });

        for(int i = 0; i < stars.size(); i++) {
            // A copy of the loop counter is taken because the anonymous listener can only capture
            // an effectively final local.
            int index = i;
            stars.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rating = index + 1;
                    updateComponents();
                }
            });
        }
    }
}
