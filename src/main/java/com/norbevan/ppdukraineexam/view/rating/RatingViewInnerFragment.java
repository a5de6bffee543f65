/*
 * Shows one ranking list with filters for period, region and the length of the list. Subclasses
 * choose only whether it ranks by points or by time. onActivityCreated fills the region spinner
 * and list adapter, syncs the filter labels, attaches listeners, then enables loading and fetches.
 * The period and region filters call loadData, which queries the web service asynchronously and
 * swaps the adapter's data, while the top-100 toggle only changes how many already-loaded rows the
 * adapter shows.
 */
package com.norbevan.ppdukraineexam.view.rating;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.MessageController;
import com.norbevan.ppdukraineexam.model.Region;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.UserRatingWebData;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RatingViewInnerFragment extends BaseFragment {
    private Spinner regionSpinner;
    private TextView byValueFilterTextView;
    private TextView byPeriodFilterTextView;
    private LinearLayout countFilterContainer;
    private TextView countFilterTextView;
    private TextView infoLabel;
    private ImageView countFilterImageView;
    private LinearLayout notExistInRatingDescriptionContainer;
    private RecyclerView recyclerView;
    private SegmentedGroup rangeSegment;

    private RatingListAdapter ratingAdapter;
    /**
     * The period filter starts on monthly.
     */
    private boolean isByMonth = true;
    /**
     * The list starts expanded to the full top 100, and this value is passed to the adapter at
     * setup.
     */
    private boolean isTop100 = true;
    /**
     * Stays false until views, adapter and listeners are ready, so listener callbacks firing
     * during setup can't start a request.
     */
    boolean isCanLoad = false;

    /**
     * True makes requests ask for POINTS, false for TIMES.
     */
    abstract boolean getIsByRating();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.rating_view_inner, null);

        regionSpinner = view.findViewById(R.id.regionSpinner);
        byPeriodFilterTextView = view.findViewById(R.id.byPeriodFilterTextView);
        byValueFilterTextView = view.findViewById(R.id.byValueFilterTextView);
        recyclerView = view.findViewById(R.id.recyclerView);
        countFilterContainer = view.findViewById(R.id.countFilterContainer);
        countFilterTextView = view.findViewById(R.id.countFilterTextView);
        infoLabel = view.findViewById(R.id.infoLabel);
        countFilterImageView = view.findViewById(R.id.countFilterImageView);
        rangeSegment = view.findViewById(R.id.rangeSegment);
        notExistInRatingDescriptionContainer = view.findViewById(R.id.notExistInRatingDescriptionContainer);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The order matters: loadData reads the spinner's selected item, which needs the spinner
        // adapter from setupComponents, and listeners use ratingAdapter.
        super.onActivityCreated(savedInstanceState);
        setupComponents();
        updateViewComponents();
        addListeners();

        // Loading is enabled only after every listener is attached, then the first fetch runs.
        isCanLoad = true;
        loadData();
    }

    private void setupComponents() {
        List<Region> regions = new ArrayList<>();
        // An extra first entry with id 0, labelled with the all-regions string, precedes the
        // regions from the data controller and is the initial selection.
        regions.add(new Region(0, getString(R.string.all_regions)));
        regions.addAll(DataControllerHelper.getRegions());
        ArrayAdapter<Region> adapter = new ArrayAdapter<>(controller, R.layout.spinner_row_view, regions.toArray(new Region[0]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        regionSpinner.setAdapter(adapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(controller);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts empty and is filled by the first successful response.
        ratingAdapter = new RatingListAdapter(new ArrayList<>(), isTop100, controller);
        recyclerView.setAdapter(ratingAdapter);
    }

    public void updateViewComponents(){
        User user = DataControllerHelper.getUser();
        // The "not in rating" explanation is shown only to signed-in users without a pro account;
        // this method is public so the pager adapter can rerun it when pro status changes.
        boolean isHideDescription = controller.isProAccount() || !user.isAuthorized();
        notExistInRatingDescriptionContainer.setVisibility(isHideDescription ? View.GONE : View.VISIBLE);
        updateFilterComponents();
    }

    private void updateFilterComponents() {
        // Labels mirror the current flags: while the full top 100 is shown, the toggle offers to
        // hide it and the arrow points one way (-90), otherwise the other (90).
        byPeriodFilterTextView.setText(isByMonth ? R.string.month_filter : R.string.all_time_filter);
        countFilterTextView.setText(isTop100 ? R.string.hide_top_100 : R.string.show_top_100);
        countFilterImageView.setRotation(isTop100 ? -90 : 90);
    }

    private void addListeners() {
        byPeriodFilterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the period label flips between monthly and total and reloads.
                isByMonth = !isByMonth;
                updateFilterComponents();
                loadData();
            }
        });

        countFilterContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No request is needed here, because the adapter already holds the full list and
                // only changes its row count.
                isTop100 = !isTop100;
                updateFilterComponents();
                ratingAdapter.setIsTop100(isTop100);
            }
        });

        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Any region choice, including a reselection of the initial item, reloads with the
                // spinner's current region.
                loadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        rangeSegment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Only the month button selects monthly, and any other checked id selects the
                // total period.
                isByMonth = id == R.id.monthButton;
                updateFilterComponents();
                loadData();
            }
        });

        notExistInRatingDescriptionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageController messageController = new MessageController();
                messageController.showNotExistInRatingDescriptionDialog(controller);
            }
        });
    }

    private void loadData() {
        // Calls made before setup completes are dropped, not queued.
        if(!isCanLoad) return;
        controller.setLoaderVisibility(true);
        RangeEnum rangeEnum = isByMonth ? RangeEnum.MONTHLY : RangeEnum.TOTAL;
        ValueTypeEnum valueTypeEnum = getIsByRating() ? ValueTypeEnum.POINTS : ValueTypeEnum.TIMES;
        // The selected item is cast to Region, so the spinner must hold only Region entries; the
        // all-regions entry sends id 0.
        int regionId = ((Region) regionSpinner.getSelectedItem()).getId();

        WebManager.getInstance()
                .getUsersRating(rangeEnum, regionId, valueTypeEnum)
                .enqueue(new Callback<List<UserRatingWebData>>() {
                    @Override
                    public void onResponse(Call<List<UserRatingWebData>> call, Response<List<UserRatingWebData>> response) {
                        // Retrofit gives a null body for unsuccessful HTTP responses, and then the
                        // previous data stays in place even though the list is shown again.
                        List<UserRatingWebData> newData = response.body();
                        recyclerView.setVisibility(View.VISIBLE);
                        infoLabel.setVisibility(View.GONE);
                        if(newData != null) {
                            ratingAdapter.setData(newData);
                        }
                        controller.setLoaderVisibility(false);
                    }

                    @Override
                    public void onFailure(Call<List<UserRatingWebData>> call, Throwable t) {
                        // On network failure, the list is hidden and the info label shown instead
                        // until a later response succeeds.
                        controller.setLoaderVisibility(false);
                        recyclerView.setVisibility(View.GONE);
                        infoLabel.setVisibility(View.VISIBLE);
                    }
                });
    }
}
