/*
 * Collects the name and city that complete a registration, then sends it. The User from
 * controller.getRegistrationData() is shared with step 1 and is filled in place just before the
 * request. Picking a region reloads the city spinner through DataController, and tapping register
 * checks both fields. On success the app moves to the login screen with an activation dialog over
 * it.
 */
package com.norbevan.ppdukraineexam.view.registration;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.DataController;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.ViewStateController;
import com.norbevan.ppdukraineexam.model.CityObject;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.Region;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.BaseResponseWebData;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Second registration step: name and city for the e-mail and password of controller's
 * registration data, then registration and the notice that the account waits for activation by
 * e-mail. The view is kept, so going back to step 1 and forward again keeps what was entered.
 */
public class Registration2ViewFragment extends BaseFragment {

    private EditText fioEditText;
    private TextView checkFioTextView;
    private Spinner regionSpinner;
    private Spinner citySpinner;
    private TextView checkCityTextView;
    private TextView errorTextView;
    private TextView registrationTextView;

    /**
     * The same object step 1 filled; it is read again on every init, so a replaced object is
     * picked up.
     */
    private User registrationData;
    /**
     * The last name copied into the field; comparing against it keeps the user's own edits when
     * they come back with the same incoming name.
     */
    private String offeredFio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Widgets and the region spinner are set up only on the first creation; later creations
        // return the kept view with its text and selections.
        if (view == null) {
            view = inflater.inflate(R.layout.registration2_layout, null);
            fioEditText = view.findViewById(R.id.fioEditText);
            checkFioTextView = view.findViewById(R.id.checkFioTextView);
            regionSpinner = view.findViewById(R.id.regionSpinner);
            citySpinner = view.findViewById(R.id.citySpinner);
            checkCityTextView = view.findViewById(R.id.checkCityTextView);
            errorTextView = view.findViewById(R.id.errorTextView);
            registrationTextView = view.findViewById(R.id.registrationTextView);
            setupRegionSpinner();
        }
        return view;
    }

    @Override
    public void init() {
        super.init();
        registrationData = controller.getRegistrationData();
        // The name from a social login is offered each time a new one comes in.
        if (registrationData.getFio() != null && !registrationData.getFio().equals(offeredFio)) {
            offeredFio = registrationData.getFio();
            fioEditText.setText(offeredFio);
        }
        updateComponents();
        // setOnClickListener replaces any earlier listener, so binding on each init does not stack
        // handlers.
        addListeners();
    }

    @Override
    protected void updateBottomNavigationVisibility() {
        // Registration is a full-screen step, so the bottom bar is hidden.
        controller.setBottomNavigationVisibility(false);
    }

    private void updateComponents() {
        checkFioTextView.setVisibility(View.INVISIBLE);
        checkCityTextView.setVisibility(View.INVISIBLE);
        errorTextView.setVisibility(View.INVISIBLE);
    }

    private void setupRegionSpinner() {
        // Regions come from DataControllerHelper and are shown by name through Region.toString().
        ArrayAdapter<Region> regionAdapter = new ArrayAdapter<>(controller, R.layout.spinner_row_2_view, DataControllerHelper.getRegions().toArray(new Region[0]));
        regionAdapter.setDropDownViewResource(R.layout.spinner_dropdown_view);
        regionSpinner.setAdapter(regionAdapter);
        // The first selection, made when the spinner is laid out, loads the first region's cities.
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadCities(((Region) regionSpinner.getSelectedItem()).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * The city list starts with the "your city" placeholder (id 0), which does not count as a choice.
     */
    private void loadCities(int regionId) {
        controller.setLoaderVisibility(true);
        // Cities arrive in the callback, and the loader stays visible until it fires.
        DataController.getInstance().getDataSynchronized(DataProviderEnum.CITIES, regionId, new OnCompletedListener() {
            @Override
            public void onSuccess(Object data) {
                controller.setLoaderVisibility(false);
                List<CityObject> cityList = new ArrayList<>();
                cityList.add(new CityObject(0, controller.getString(R.string.your_city)));
                // null means the load failed: the error shows and the list holds only the
                // placeholder, so the city check will refuse registration.
                if (data == null) {
                    showError(R.string.check_internet_connection);
                } else {
                    cityList.addAll((List<CityObject>) data);
                }
                // A new adapter on each load resets the city choice to the placeholder whenever
                // the region changes.
                ArrayAdapter<CityObject> cityAdapter = new ArrayAdapter<>(controller, R.layout.spinner_row_2_view, cityList.toArray(new CityObject[0]));
                cityAdapter.setDropDownViewResource(R.layout.spinner_dropdown_view);
                citySpinner.setAdapter(cityAdapter);
            }
        });
    }

    private void addListeners() {
        registrationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void register() {
        // Trimmed, so a name made only of spaces counts as empty.
        String fio = fioEditText.getText().toString().trim();
        CityObject city = (CityObject) citySpinner.getSelectedItem();
        if (checkFields(fio, city)) {
            // Written into the shared object only after both checks pass.
            registrationData.setFio(fio);
            registrationData.setCityId(city.getId());
            register(registrationData);
        }
    }

    private boolean checkFields(String fio, CityObject city) {
        // Hints from an earlier attempt are hidden first; both fields are checked so both hints
        // can show together.
        updateComponents();
        boolean result = true;
        if (fio.equals("")) {
            checkFioTextView.setVisibility(View.VISIBLE);
            result = false;
        }
        // null covers a spinner with no adapter or no items yet; id 0 is the placeholder.
        if (city == null || city.getId() == 0) {
            checkCityTextView.setVisibility(View.VISIBLE);
            result = false;
        }
        return result;
    }

    private void register(User user) {
        // The loader is hidden on both the response path and the failure path before anything else
        // is shown.
        controller.setLoaderVisibility(true);
        WebManager.getInstance().registerUser(user).enqueue(new Callback<BaseResponseWebData>() {
            @Override
            public void onResponse(Call<BaseResponseWebData> call, Response<BaseResponseWebData> response) {
                controller.setLoaderVisibility(false);
                BaseResponseWebData body = response.body();
                // Retrofit gives a null body for a non-2xx reply; that case and a server error
                // both show the generic connection message.
                if (body == null || body.getError() != null) {
                    showError(R.string.check_internet_connection);
                } else {
                    // The login screen is set first, so the dialog opens over it.
                    controller.setState(ViewStateController.ViewStateEnum.LOGIN);
                    showConfirmEmailDialog();
                }
            }

            @Override
            public void onFailure(Call<BaseResponseWebData> call, Throwable t) {
                controller.setLoaderVisibility(false);
                showError(R.string.check_internet_connection);
            }
        });
    }

    private void showError(int errorTextId) {
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(errorTextId);
    }

    private void showConfirmEmailDialog() {
        final Dialog dialog = new Dialog(controller);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the layout's own shape show without the default
        // frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.activate_email_dialog_layout);
        dialog.findViewById(R.id.closeImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Not cancelable: back or an outside tap leaves it open, and only the close icon dismisses
        // it.
        dialog.setCancelable(false);
        dialog.show();
    }
}
