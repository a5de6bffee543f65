/*
 * Binds SectionStatistic entries to rows that show a section's name, question counts, a progress
 * percent with a progress bar, and a coloured status dot. Rows are recycled through a ViewHolder
 * stored in each view's tag, so the row layout is inflated only when no old view is offered. The
 * superclass gets an array copy of the list and uses it for the row count. getItem is overridden
 * to read the live list, so the list must not get shorter after construction.
 */
package com.norbevan.ppdukraineexam.viewcontroller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.model.SectionStatistic;

import java.util.List;

public class MyExeptionsContentItemAdapter extends ArrayAdapter {

    private List<SectionStatistic> data;

    protected MainActivity controller;

    public MyExeptionsContentItemAdapter(Activity activity,
                                         List<SectionStatistic> data) {
        // The resource id is 0 because getView inflates its own layout and never uses the
        // superclass's row resource. toArray gives the superclass a snapshot copy of the list.
        super(activity, 0, data.toArray());
        // The activity passed in must be a MainActivity, or this cast throws ClassCastException.
        controller = (MainActivity) activity;
        this.data = data;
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
            // The layout is inflated with no parent, so any layout params on its root element are
            // not applied. getContext() is the activity given to the constructor, which is why
            // this cast holds.
            convertView = ((Activity) getContext()).getLayoutInflater()
                    .inflate(R.layout.exceptions_content_item_view, null, true);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            viewHolder.questionsCountTextView = (TextView) convertView.findViewById(R.id.questionsCountTextView);
            viewHolder.answeredQuestionsCountTextView = (TextView) convertView.findViewById(R.id.answeredQuestionsCountTextView);
            viewHolder.doneQuestionCountTextView = (TextView) convertView.findViewById(R.id.doneQuestionCountTextView);
            viewHolder.progressTextView = (TextView) convertView.findViewById(R.id.progressTextView);
            viewHolder.resultProgressBar = (ProgressBar) convertView.findViewById(R.id.resultProgressBar);
            viewHolder.statusView = convertView.findViewById(R.id.statusView);
            convertView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SectionStatistic item = getItem(position);

        viewHolder.nameTextView.setText(item.getName().toUpperCase());
        // Appending "" turns the int into text. A bare int passed to setText would be read as a
        // string resource id.
        viewHolder.questionsCountTextView.setText(item.getQuestionsCount() + "");
        viewHolder.answeredQuestionsCountTextView.setText(item
                .getAnsweredQuestionsCount() + "");
        viewHolder.doneQuestionCountTextView.setText(item.getDoneQuestionsCount() + "");
        viewHolder.progressTextView.setText(item
                .getProgressToMyExceptionsMode() + "%");
        viewHolder.resultProgressBar
                .setProgress(item.getProgressToMyExceptionsMode());
        viewHolder.statusView
                .setBackgroundResource(getStatusViewBackground(item));
        return convertView;
    }

    /**
     * Picks the dot colour from the progress percent. At 0 the dot is white if nothing has been
     * answered and red if some questions were answered. Below 30 it is red, from 30 to 69 yellow,
     * and from 70 up green. For example, 29 gives red, 30 gives yellow and 70 gives green.
     */
    private int getStatusViewBackground(SectionStatistic item) {
        int passPercent = item.getProgressToMyExceptionsMode();
        if (passPercent == 0) {
            if (item.getAnsweredQuestionsCount() == 0) {
                return R.drawable.white_circle_button;
            } else {
                return R.drawable.circle_red;
            }
        } else if (passPercent < 30) {
            return R.drawable.circle_red;
        } else if (passPercent < 70) {
            return R.drawable.circle_yellow;
        }
        return R.drawable.circle_green;
    }

    @Override
    public SectionStatistic getItem(int position) {
        // Reads the list held here rather than the superclass's array copy, so edits made to the
        // list entries appear on the next bind.
        return data.get(position);
    }

    // View lookup cache
    static class ViewHolder {
        TextView nameTextView;
        ProgressBar resultProgressBar;
        TextView questionsCountTextView;
        TextView answeredQuestionsCountTextView;
        TextView doneQuestionCountTextView;
        TextView progressTextView;
        View statusView;

    }

}
