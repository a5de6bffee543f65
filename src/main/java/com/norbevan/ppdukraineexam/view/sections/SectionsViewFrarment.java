/*
 * Shows the section list with a switch that sets whether questions are shuffled in learn-section
 * mode. The layout is inflated only once, into the inherited view field, and later calls return
 * the same hierarchy. When the activity is created, the switch is restored from a local property
 * and then saved again on each change. The list gets a fresh adapter built from newly computed
 * section statistics, and a change in pro status rebinds the rows so their offer panels follow it.
 */
package com.norbevan.ppdukraineexam.view.sections;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.LocalPropertyController;
import com.norbevan.ppdukraineexam.controller.SectionStatisticsController;
import com.norbevan.ppdukraineexam.model.SectionStatistic;
import com.norbevan.ppdukraineexam.view.base.ProStatusObserverFragment;

import java.util.List;

public class SectionsViewFrarment extends ProStatusObserverFragment {

    protected LinearLayout statisticLayout;
    protected ListView listView;
    private SectionsItemAdapter adapter;

    private Switch shuffleSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view field is kept across calls, so the lookups below run only on first inflation.
        if (view == null) {
            view = inflater.inflate(R.layout.sections_view_layout, null);

            listView = (ListView) view.findViewById(R.id.sectionsListView);
            shuffleSwitch = (Switch) view.findViewById(R.id.shuffleSwitch);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The saved value is applied before the listener is attached, so restoring it does not
        // write the property back.
        shuffleSwitch.setChecked(new LocalPropertyController().getBoolean("IS_SHUFFLE_QUESTIONS_IN_LEARN_SECTION_MODE"));
        shuffleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                new LocalPropertyController().setProperty("IS_SHUFFLE_QUESTIONS_IN_LEARN_SECTION_MODE", isChecked);
            }
        });

        // A new adapter is built here, so the statistics and the unlocked-section set are read
        // again each time this runs.
        this.adapter = new SectionsItemAdapter(controller, createData(), shuffleSwitch);
        listView.setAdapter(adapter);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void updateBottomNavigationVisibility() {
        // The bottom navigation is hidden while this screen is shown.
        controller.setBottomNavigationVisibility(false);
    }

    protected List<SectionStatistic> createData() {
        return new SectionStatisticsController().createSectionStatisticList();
    }

    @Override
    protected void onProStatusChanged(boolean isPro) {
        // Rebinding makes getView read isProAccount again, which shows or hides each row's offer
        // panel.
        adapter.notifyDataSetChanged();
    }
}
