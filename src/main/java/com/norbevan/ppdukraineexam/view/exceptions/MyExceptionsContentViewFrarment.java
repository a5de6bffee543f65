/*
 * Shows per-section statistics for the "my exceptions" mode. A switch chooses between all sections
 * and only those that have answered questions and progress below 100. The switch state is saved
 * under a local property key. onActivityCreated restores it before the list is built, and each
 * toggle saves the new value and rebuilds the list. Tapping a row hands the section to the host
 * controller and changes the view state, or shows a message when the section has nothing to
 * review.
 */
package com.norbevan.ppdukraineexam.view.exceptions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.LocalPropertyController;
import com.norbevan.ppdukraineexam.controller.MessageController;
import com.norbevan.ppdukraineexam.controller.SectionStatisticsController;
import com.norbevan.ppdukraineexam.controller.ViewStateController;
import com.norbevan.ppdukraineexam.model.SectionStatistic;
import com.norbevan.ppdukraineexam.model.SelectedSection;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * view and controller are inherited from BaseFragment; onCreateView fills view, and the other
 * methods use controller as the host activity.
 */
public class MyExceptionsContentViewFrarment extends BaseFragment {

    private Switch allSwitch;
    private TextView infoLabel;
    protected LinearLayout statisticLayout;
    protected ListView listView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.exceptions_content_layout, null);

        listView = (ListView)view.findViewById(R.id.sectionsListView);
        allSwitch = view.findViewById(R.id.allSwitch);
        infoLabel = view.findViewById(R.id.infoLabel);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The switch must be restored before updateData, because createData reads isChecked. It is
        // also set before addListeners, so restoring it does not fire the listener, which would
        // save the value again and rebuild the list.
        allSwitch.setChecked(new LocalPropertyController().getBoolean("IS_SHOW_ALL_SECTIONS_IN_MY_EXCEPTIONS_MODE"));
        updateData();
        addListeners();

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Hides the host's bottom navigation while this screen is shown.
     */
    protected void updateBottomNavigationVisibility() {
        controller.setBottomNavigationVisibility(false);
    }

    /**
     * Builds a new adapter on each call rather than updating the old one. An empty list hides the
     * ListView and shows infoLabel in its place.
     */
    private void updateData(){
        List<SectionStatistic> dataList = createData();
        MyExceptionsContentItemAdapter adapter = new MyExceptionsContentItemAdapter(controller, dataList);
        listView.setAdapter(adapter);

        if(dataList.size() > 0){
            listView.setVisibility(View.VISIBLE);
            infoLabel.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            infoLabel.setVisibility(View.VISIBLE);
        }
    }

    protected void addListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int index, long l) {
                // Returns the adapter's item at the tapped index, which is always a
                // SectionStatistic here.
                SectionStatistic sectionStatistic = (SectionStatistic) listView.getItemAtPosition(index);
                // Uses the same test as the filter in createData, so it only matters when the
                // switch shows all sections. For example, a row with progress 100, or with 0
                // answered questions, shows the message instead of opening the section.
                if(sectionStatistic.getProgressToMyExceptionsMode() != 100 && sectionStatistic.getAnsweredQuestionsCount() != 0) {
                    // The section is stored under the "section" key before setState, so it is
                    // already in place when the state changes.
                    controller.setCommunicationValue("section", new SelectedSection(sectionStatistic.getSection(), false));
                    controller.setState(ViewStateController.ViewStateEnum.MY_EXСEPTIONS);
                } else {
                    new MessageController().showMessage(MyExceptionsContentViewFrarment.this.getContext(), R.string.section_has_no_exceptions);
                }
            }
        });

        allSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The new value is saved before the rebuild, so the list and the stored setting
                // always agree.
                new LocalPropertyController().setProperty("IS_SHOW_ALL_SECTIONS_IN_MY_EXCEPTIONS_MODE", isChecked);
                updateData();
            }
        });
    }

    /**
     * Fetches a fresh statistics list on every call. When the switch is off, sections with no
     * answered questions or with progress at 100 are dropped.
     */
    protected List<SectionStatistic> createData(){
        List<SectionStatistic> dataList = new SectionStatisticsController().createSectionStatisticList();
        if(allSwitch.isChecked()) {
            return dataList;
        } else {
            List<SectionStatistic> filteredList = new ArrayList();
            for(SectionStatistic sectionStatistic : dataList){
                if(sectionStatistic.getAnsweredQuestionsCount() != 0 && sectionStatistic.getProgressToMyExceptionsMode() != 100){
                    filteredList.add(sectionStatistic);
                }
            }
            return filteredList;
        }
    }
}
