/*
 * Binds a list of SectionStatistic objects to ListView rows, one row per section. Each row shows
 * the upper-cased name, three question counts, a progress percentage with a matching bar, and a
 * coloured status circle. getView reuses recycled rows through a ViewHolder kept in the view tag,
 * so child views are looked up only when a row is first inflated. Rows read their item from the
 * list given to the constructor, and getStatusViewBackground picks the circle from the progress
 * value.
 */
package com.norbevan.ppdukraineexam.view.exceptions;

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

/**
 * The superclass gets an array made from the list at construction, and the row count comes from
 * it. getItem reads the list field instead, so the list should keep its size while this adapter is
 * in use.
 */
public class MyExceptionsContentItemAdapter extends ArrayAdapter {
    protected MainActivity controller;
    private List<SectionStatistic> data;

    /**
     * Caches the child views of one inflated row, so a recycled row is filled without repeating
     * findViewById.
     */
    static class ViewHolder {

        TextView nameTextView;
        TextView questionsCountTextView;
        TextView answeredQuestionsCountTextView;
        TextView doneQuestionCountTextView;
        TextView progressTextView;

        ProgressBar resultProgressBar;
        View statusView;
    }

    public MyExceptionsContentItemAdapter(Activity context, List<SectionStatistic> data) {
        super(context, 0, data.toArray());
        // The cast throws ClassCastException if the adapter is built with an Activity other than
        // MainActivity.
        controller = (MainActivity)context;
        this.data = data;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder buffer
        ViewHolder holder;
        // check if the view already exists if so, no need to inflate and findViewById again!
        if (convertView == null) {
            // inflate the layout
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.exceptions_content_item_view, null, true);
            // well set up the ViewHolder
            holder = new ViewHolder();

            holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            holder.questionsCountTextView = (TextView) convertView.findViewById(R.id.questionsCountTextView);
            holder.answeredQuestionsCountTextView = (TextView) convertView.findViewById(R.id.answeredQuestionsCountTextView);
            holder.doneQuestionCountTextView = (TextView) convertView.findViewById(R.id.doneQuestionCountTextView);
            holder.progressTextView = (TextView) convertView.findViewById(R.id.progressTextView);

            holder.resultProgressBar = (ProgressBar) convertView.findViewById(R.id.resultProgressBar);
            holder.statusView = convertView.findViewById(R.id.statusView);

            // store the holder with the view.
            convertView.setTag(holder);
        } else {
            // we've just avoided calling findViewById() on resource everytime
            // just use the viewHolder
            holder = (ViewHolder) convertView.getTag();
        }

        // Calls the typed override below, which reads from the data list.
        SectionStatistic sectionStatistic = getItem(position);

        holder.nameTextView.setText(sectionStatistic.getName().toUpperCase());
        // Appending an empty string turns the int into text; passing the int straight to setText
        // would treat it as a string resource id.
        holder.questionsCountTextView.setText(sectionStatistic.getQuestionsCount() + "");
        holder.answeredQuestionsCountTextView.setText(sectionStatistic.getAnsweredQuestionsCount() + "");
        holder.doneQuestionCountTextView.setText(sectionStatistic.getDoneQuestionsCount() + "");
        // The same progress value drives both the percent label and the bar, for example 45 shows
        // "45%" and a bar at 45.
        holder.progressTextView.setText(sectionStatistic.getProgressToMyExceptionsMode() + "%");
        holder.resultProgressBar.setProgress(sectionStatistic.getProgressToMyExceptionsMode());
        holder.statusView.setBackgroundResource(getStatusViewBackground(sectionStatistic));
        return convertView;
    }

    /**
     * Picks the status circle from progress. At 0 it is white when nothing has been answered and
     * red otherwise. Values from 1 to 29, and any negative value, give red. 30 to 69 give yellow,
     * and 70 or more give green. For example, progress 45 returns circle_yellow.
     */
    private int getStatusViewBackground(SectionStatistic sectionStatistic){
        int progress = sectionStatistic.getProgressToMyExceptionsMode();
        if(progress == 0){
            if(sectionStatistic.getAnsweredQuestionsCount() == 0) {
                return R.drawable.white_circle_button;
            } else {
                return R.drawable.circle_red;
            }
        } else if (progress < 30){
            return R.drawable.circle_red;
        } else if(progress < 70){
            return R.drawable.circle_yellow;
        } else {
            return R.drawable.circle_green;
        }
    }

    /**
     * Overrides the untyped ArrayAdapter.getItem, so getView gets a SectionStatistic without a
     * cast.
     */
    public SectionStatistic getItem(int position){
        return data.get(position);
    }
}
