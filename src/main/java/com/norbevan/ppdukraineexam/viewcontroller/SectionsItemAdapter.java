/*
 * Binds SectionStatistic entries to section rows and makes each row open that section for study. A
 * row is enabled when its section's id is in the unlocked set, which is read once when the adapter
 * is built. Enabled rows show details and a one-decimal percent; locked rows are greyed out and
 * only show a toast when tapped. Accounts without pro see an upsell block under every row,
 * whatever its lock state. Tapping an enabled row stores the chosen section in MainActivity and
 * then switches the view state to LEARN_SECTION.
 */
package com.norbevan.ppdukraineexam.viewcontroller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.MessageController;
import com.norbevan.ppdukraineexam.controller.SectionsController;
import com.norbevan.ppdukraineexam.controller.ViewStateController.ViewStateEnum;
import com.norbevan.ppdukraineexam.model.SectionStatistic;
import com.norbevan.ppdukraineexam.model.SelectedSection;

import java.util.List;
import java.util.Set;

public class SectionsItemAdapter extends ArrayAdapter {

    private List<SectionStatistic> data;
    private Set unlockedSectionSet;

    protected MainActivity controller;

    public SectionsItemAdapter(Activity activity,
                                         List<SectionStatistic> data) {
        // The superclass receives an array snapshot that sets the row count. getItem reads the
        // live list, so the two must stay the same size.
        super(activity, 0, data.toArray());
        controller = (MainActivity) activity;
        this.data = data;
        // The unlocked set is read only here, so sections unlocked later do not show as enabled
        // until a new adapter is created.
        this.unlockedSectionSet = new SectionsController().getUnlockedSectionSet();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get data item for this position
        // Check if an existing view is being reused, otherwise inflate the
        // view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {
            // If there's no view to re-use, inflate a brand new view for row
            viewHolder = new ViewHolder();
            // getContext() is the activity from the constructor. The row layout is inflated with
            // no parent.
            convertView = ((Activity) getContext()).getLayoutInflater()
                    .inflate(R.layout.section_item_view, null, true);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            viewHolder.questionsCountTextView = (TextView) convertView.findViewById(R.id.questionsCountTextView);
            viewHolder.doneQuestionCountTextView = (TextView) convertView.findViewById(R.id.doneQuestionCountTextView);
            viewHolder.resultProgressBar = (ProgressBar) convertView.findViewById(R.id.resultProgressBar);
            viewHolder.proLabel = (TextView) convertView.findViewById(R.id.proLabel);
            viewHolder.proContainer = convertView.findViewById(R.id.proContainer);
            viewHolder.proButton = (TextView) convertView.findViewById(R.id.proButton);
            viewHolder.detailsContainer = convertView.findViewById(R.id.detailsContainer);
            viewHolder.mainContainer = convertView.findViewById(R.id.mainContainer);
            viewHolder.progressTextView = (TextView) convertView.findViewById(R.id.progressTextView);
            convertView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SectionStatistic item = getItem(position);

        viewHolder.nameTextView.setText(item.getName().toUpperCase());
        // Appending "" turns the int into text so setText does not treat it as a resource id.
        viewHolder.questionsCountTextView.setText(item.getQuestionsCount() + "");
        viewHolder.doneQuestionCountTextView.setText(item
                .getDoneQuestionsCount() + "");
        viewHolder.resultProgressBar.setProgress(item.getProgress());


        if (controller.isProAccount()) {
            viewHolder.proContainer.setVisibility(View.GONE);
        } else {
            viewHolder.proContainer.setVisibility(View.VISIBLE);
            // The label shows 70% of the section's question count, rounded to the nearest whole
            // number. For example, 25 questions gives 17.5, which rounds to 18.
            String text = controller.getString(R.string.pro_account_item_0, Math.round(item.getQuestionsCount()*0.7f));
            viewHolder.proLabel.setText(text);
            // A new listener is set on every bind, so a recycled row never opens the dialog for an
            // earlier row.
            viewHolder.proButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new MessageController().showProAccountDialog(controller, R.layout.activate_pro_account_0_layout);
                }
            });
        }

        // The raw set is checked with equals against the section id object. isEnabled is final so
        // the click listener below can capture it.
        final boolean isEnabled = unlockedSectionSet.contains(item.getSection().getId());

        if (isEnabled) {
            viewHolder.nameTextView.setTextColor(ResourcesCompat.getColor(controller.getResources(), R.color.dark, null));
            viewHolder.detailsContainer.setVisibility(View.VISIBLE);
            viewHolder.progressTextView.setVisibility(View.VISIBLE);
            // "%.01f" keeps one decimal, so 42.857 is shown as "42.9%". The default locale decides
            // the decimal separator.
            viewHolder.progressTextView.setText( String.format("%.01f", item.getProgressInFloat()) + "%");
        } else {
            viewHolder.nameTextView.setTextColor(ResourcesCompat.getColor(controller.getResources(), R.color.dark_quater_alpha, null));
            viewHolder.detailsContainer.setVisibility(View.GONE);
            viewHolder.progressTextView.setVisibility(View.GONE);
        }

        // Every bind sets the listener again so recycled rows act on their current item and lock
        // state.
        viewHolder.mainContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isEnabled) {
                    // The selection is stored before setState so it is already in place when the
                    // LEARN_SECTION screen is built.
                    controller.setCommunicationValue("section", new SelectedSection(item.getSection(), false));
                    controller.setState(ViewStateEnum.LEARN_SECTION);
                } else {
                    Toast.makeText(controller, R.string.this_section_not_relate_to_choosed_category, Toast.LENGTH_LONG).show();
                }
            }
        });

        return convertView;
    }

    @Override
    public SectionStatistic getItem(int position) {
        // Reads the constructor's list directly instead of the superclass's array copy.
        return data.get(position);
    }

    // View lookup cache
    static class ViewHolder {
        TextView nameTextView;
        ProgressBar resultProgressBar;
        TextView questionsCountTextView;
        TextView doneQuestionCountTextView;
        TextView progressTextView;
        View detailsContainer;
        public TextView proLabel;
        public TextView proButton;
        public View proContainer;
        View mainContainer;

    }

}
