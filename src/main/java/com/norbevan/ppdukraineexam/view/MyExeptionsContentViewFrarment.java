/*
 * Lists sections with their statistics so the user can open a review of the questions they got
 * wrong in one section. createData builds the list, updateData wraps it in a new adapter, and the
 * switch rebuilds the adapter each time it flips. A tapped row either shows a message or hands its
 * section to the next screen through the controller's communication value and then changes state.
 */
package com.norbevan.ppdukraineexam.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.MessageController;
import com.norbevan.ppdukraineexam.controller.SectionStatisticsController;
import com.norbevan.ppdukraineexam.controller.ViewStateController;
import com.norbevan.ppdukraineexam.model.SectionStatistic;
import com.norbevan.ppdukraineexam.model.SelectedSection;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;
import com.norbevan.ppdukraineexam.viewcontroller.MyExeptionsContentItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyExeptionsContentViewFrarment extends BaseFragment {

    protected ListView listView;
    protected LinearLayout statisticLayout;
    private Switch allSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exceptions_content_layout, null);
        listView = (ListView) view.findViewById(R.id.sectionsListView);
        allSwitch = (Switch) view.findViewById(R.id.allSwitch);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapter is set before listeners are attached. createData reads allSwitch, so
        // onCreateView must already have assigned both views.
        updateData();
        addListeners();
        super.onActivityCreated(savedInstanceState);
    }

    private void updateData() {
        MyExeptionsContentItemAdapter adapter = new MyExeptionsContentItemAdapter(controller, createData());
        listView.setAdapter(adapter);
    }

    protected void addListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SectionStatistic sectionStatistic = (SectionStatistic) listView.getItemAtPosition(i);
                // This is the same test createData uses to drop rows, so with the switch off every
                // listed row navigates; the message appears only for rows that the "all" mode adds
                // back.
                if(sectionStatistic.getProgressToMyExceptionsMode() == 100
                        || sectionStatistic.getAnsweredQuestionsCount() == 0) {
                    new MessageController().showMessage(controller, R.string.section_has_no_exceptions);
                } else {
                    // The section is stored under the "section" key, wrapped with false, before
                    // the state change, so the next screen can read it.
                    controller.setCommunicationValue("section", new SelectedSection(sectionStatistic.getSection(), false));
                    controller.setState(ViewStateController.ViewStateEnum.MY_EXСEPTIONS);
                }
            }
        });
        allSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateData();
            }
        });
    }

    protected List<SectionStatistic> createData() {
        List<SectionStatistic> sectionStatisticList = new SectionStatisticsController().createSectionStatisticList();
        // Checked shows every section; unchecked keeps only sections with at least one answered
        // question and a progress value other than 100.
        if(allSwitch.isChecked())
            return sectionStatisticList;
        else {
            List<SectionStatistic> data = new ArrayList<>();
            for(SectionStatistic sectionStatistic : sectionStatisticList) {
                if(sectionStatistic.getAnsweredQuestionsCount() == 0
                        || sectionStatistic.getProgressToMyExceptionsMode() == 100)
                    continue;
                data.add(sectionStatistic);
            }
            return data;
        }
    }



}
