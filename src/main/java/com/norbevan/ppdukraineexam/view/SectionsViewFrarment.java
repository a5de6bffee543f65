/*
 * Lists per-section statistics in a ListView through SectionsItemAdapter. The layout is inflated
 * once and reused each time the fragment creates its view. The adapter and its data are rebuilt in
 * every onActivityCreated from createData, which subclasses can override. A change in pro status
 * only redraws the existing rows.
 */
package com.norbevan.ppdukraineexam.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.SectionStatisticsController;
import com.norbevan.ppdukraineexam.model.SectionStatistic;
import com.norbevan.ppdukraineexam.view.base.ProStatusObserverFragment;
import com.norbevan.ppdukraineexam.viewcontroller.SectionsItemAdapter;

import java.util.List;

public class SectionsViewFrarment extends ProStatusObserverFragment{

    protected ListView listView;
    protected LinearLayout statisticLayout;
    private View view;
    private SectionsItemAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view keeps the same ListView; only the adapter below is replaced.
        if (view == null) {
            view = inflater.inflate(R.layout.sections_view_layout, null);
            listView = (ListView) view.findViewById(R.id.sectionsListView);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        adapter = new SectionsItemAdapter(controller, createData());
        listView.setAdapter(adapter);
        // The adapter is set before super, so onProStatusChanged, which dereferences it, finds it
        // set if the base class calls it from there.
        super.onActivityCreated(savedInstanceState);
    }

    protected List<SectionStatistic> createData(){
        return new SectionStatisticsController().createSectionStatisticList();
    }

    @Override
    protected void onProStatusChanged(boolean isPro) {
        // Rows are redrawn from the current list; the statistics are not rebuilt.
        adapter.notifyDataSetChanged();
    }
}
