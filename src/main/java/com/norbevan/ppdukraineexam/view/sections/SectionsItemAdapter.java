/*
 * Builds one row per exam section, showing the section's name, its question counts, a progress
 * bar, a percentage, and a bar whose width follows that progress. Rows reuse their subviews
 * through a holder stored in each row's tag. The adapter asks the hosting MainActivity for the pro
 * flag, strings and navigation, and it loads the set of unlocked section ids once, when it is
 * built. A row whose section id is in that set is drawn dark, shows its details and opens the
 * learn-section state on tap. Any other row is dimmed and only shows a toast.
 */
package com.norbevan.ppdukraineexam.view.sections;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.controller.MessageController;
import com.norbevan.ppdukraineexam.controller.SectionsController;
import com.norbevan.ppdukraineexam.controller.ViewStateController;
import com.norbevan.ppdukraineexam.model.SectionStatistic;
import com.norbevan.ppdukraineexam.model.SelectedSection;

import java.util.List;
import java.util.Set;

public class SectionsItemAdapter extends ArrayAdapter {

    /**
     * The constructor casts its Activity to MainActivity, so passing any other Activity throws
     * ClassCastException before the adapter exists.
     */
    protected MainActivity controller;

    private List<SectionStatistic> data;
    /**
     * Filled only in the constructor, so a later change to the unlocked sections shows up only in
     * a newly built adapter, not after notifyDataSetChanged.
     */
    private Set unlockedSectionSet;

    /**
     * The switch is read when a row is tapped, not when it is bound, so a shuffle choice made
     * after the list is drawn is the one passed on.
     */
    private Switch shuffleSwitch;

    public SectionsItemAdapter(Activity context, List<SectionStatistic> data, Switch shuffleSwitch) {
        // The row count comes from this array snapshot, while getItem reads the live list field,
        // so the list must keep its size after construction or positions stop matching.
        super(context, 0, data.toArray());
        this.controller = (MainActivity) context;
        this.data = data;
        this.shuffleSwitch = shuffleSwitch;

        this.unlockedSectionSet = new SectionsController().getUnlockedSectionSet();
    }


    /**
     * Holds a row's subviews so findViewById runs only when a row is first inflated, not on every
     * scroll.
     */
    static class ViewHolder {
        TextView nameTextView;
        TextView questionsCountTextView;
        TextView doneQuestionCountTextView;
        ProgressBar resultProgressBar;

        TextView proLabel;
        TextView proButton;

        TextView progressTextView;
        View progressContainer;

        View detailsContainer;
        View proContainer;
        View mainContainer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // reuse views
        ViewHolder viewHolder;
        // Only a newly inflated row looks up its subviews; a recycled row takes its holder back
        // from its tag.
        if (rowView == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            // With a null parent, the attach flag is ignored and the row is returned on its own
            // for the list to add.
            rowView = inflater.inflate(R.layout.section_item_view, null, true);

            viewHolder = new ViewHolder();

            viewHolder.nameTextView = (TextView) rowView.findViewById(R.id.nameTextView);
            viewHolder.questionsCountTextView = (TextView) rowView.findViewById(R.id.questionsCountTextView);
            viewHolder.doneQuestionCountTextView = (TextView) rowView.findViewById(R.id.doneQuestionCountTextView);
            viewHolder.resultProgressBar = (ProgressBar) rowView.findViewById(R.id.resultProgressBar);

            viewHolder.proLabel = (TextView) rowView.findViewById(R.id.proLabel);
            viewHolder.proContainer = rowView.findViewById(R.id.proContainer);
            viewHolder.proButton = rowView.findViewById(R.id.proButton);
            viewHolder.detailsContainer = rowView.findViewById(R.id.detailsContainer);
            viewHolder.mainContainer = rowView.findViewById(R.id.mainContainer);
            viewHolder.progressTextView = rowView.findViewById(R.id.progressTextView);
            viewHolder.progressContainer = rowView.findViewById(R.id.progressContainer);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // fill data
        final SectionStatistic item = getItem(position);
        viewHolder.nameTextView.setText(item.getName().toUpperCase());
        viewHolder.questionsCountTextView.setText(item.getQuestionsCount()+"");
        viewHolder.doneQuestionCountTextView.setText(item.getDoneQuestionsCount()+"");
        viewHolder.resultProgressBar.setProgress(item.getProgress());

        // Both branches set the panel's visibility because rows are recycled; a row reused after a
        // non-pro bind would otherwise keep a stale panel.
        if (controller.isProAccount()) {
            viewHolder.proContainer.setVisibility(View.GONE);
        } else {
            viewHolder.proContainer.setVisibility(View.VISIBLE);
            // The offer names 70% of the section's questions, rounded: 45 questions gives 31.5,
            // which becomes 32.
            int randomQuestionsCount = Math.round(item.getQuestionsCount() * 0.7f);
            String proText = controller.getString(R.string.pro_account_item_0, randomQuestionsCount);
            viewHolder.proLabel.setText(proText);

            viewHolder.proButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MessageController().showProAccountDialog(controller, R.layout.activate_pro_account_0_layout);
                }
            });
        }

        // Kept final so the click listener below captures the state as it was at bind time.
        final boolean isEnabled = unlockedSectionSet.contains(item.getSection().getId());
        if (isEnabled) {
            viewHolder.nameTextView.setTextColor(ResourcesCompat.getColor(controller.getResources(), R.color.dark, null));
            viewHolder.detailsContainer.setVisibility(View.VISIBLE);
            viewHolder.progressTextView.setVisibility(View.VISIBLE);
            // One decimal place in the default locale: 42.37 shows as "42.4%".
            viewHolder.progressTextView.setText(String.format("%.01f", item.getProgressInFloat()) + "%");
        } else {
            viewHolder.nameTextView.setTextColor(ResourcesCompat.getColor(controller.getResources(), R.color.dark_quater_alpha, null));
            viewHolder.detailsContainer.setVisibility(View.GONE);
            viewHolder.progressTextView.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, so a recycled row always acts on the item it now
        // shows.
        viewHolder.mainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnabled) {
                    // The chosen section and the current shuffle flag are stored under the key
                    // "section" before the state switch.
                    controller.setCommunicationValue("section", new SelectedSection(item.getSection(), shuffleSwitch.isChecked()));
                    controller.setState(ViewStateController.ViewStateEnum.LEARN_SECTION);
                } else {
                    Toast.makeText(controller, R.string.this_section_not_relate_to_choosed_category, Toast.LENGTH_LONG).show();
                }
            }
        });

        // The bar spans the screen width minus 26 dp, scaled by progress: 50% on a 1080 px screen
        // at density 3 (26 dp = 78 px) gives (1080 − 78) × 0.5 = 501 px.
        float progressFraction = item.getProgressInFloat() / 100f;
        int maxProgressWidth = MainActivity.SCREEN_WIDTH - Tools.fromDPToPX(26);
        int progressWidth = (int) (progressFraction * maxProgressWidth);
        ViewGroup.LayoutParams params = viewHolder.progressContainer.getLayoutParams();
        params.width = progressWidth;

        return rowView;
    }


    /**
     * Reads the list held by the adapter rather than the array given to super.
     */
    @Override
    public SectionStatistic getItem(int position) {
        return this.data.get(position);
    }

}
