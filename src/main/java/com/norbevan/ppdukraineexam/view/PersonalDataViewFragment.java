/*
 * Profile editing screen: it loads the signed-in user and copies it into a working User. It then
 * fetches the cities of that user's region and, only when a city is set, the driving schools of
 * that city, and then fills the form. Changing region or city resets the ids that depend on it,
 * stores the typed fields into the working copy and reruns the same loading chain. An avatar goes
 * through the image picker, a resolution and size check, and an oval crop before it is shown. Save
 * validates phone and city, copies the form into the working user and sends it through
 * DataController.
 */
package com.norbevan.ppdukraineexam.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.controller.DataController;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.MessageController;
import com.norbevan.ppdukraineexam.controller.RegionsController;
import com.norbevan.ppdukraineexam.controller.SessionController;
import com.norbevan.ppdukraineexam.controller.ViewStateController;
import com.norbevan.ppdukraineexam.model.CityObject;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.DrivingSchoolObject;
import com.norbevan.ppdukraineexam.model.InsuranceEnum;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.Region;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PersonalDataViewFragment extends BaseFragment {
    private TextView saveTextView;
    private TextView fioLabel;
    private TextView emailLabel;
    private EditText fioEditText;
    private TextView errorTextView;
    private Spinner regionSpinner;
    private Spinner citySpinner;
    private Spinner drivingSchoolSpinner;
    private Spinner insuranceSpinner;
    private Spinner drivingLicenseSpinner;
    private TextView checkPhoneTextView;
    private TextView checkCityTextView;
    private MaskedEditText phoneEditText;
    private EditText carModelEditText;
    private View drivingSchoolSpinnerContainer;
    private ImageView avatarImageView;
    private ImageView plusImageView;
    private LoadingView loadingView;
    private LinearLayout mainContainer;
    private View changePasswordTextView;

    /**
     * Last positions handled by the region and city listeners; a callback reporting the same
     * position again is ignored, so it does not start another reload.
     */
    private int prevRegionPosition = 0;
    private int prevCityPosition = 0;
    /**
     * Working User that the form is filled from and written back to; it is created anew in
     * onActivityCreated and sent whole by save.
     */
    private User tempUser;
    /**
     * Cities of the current region, as returned by the last CITIES request.
     */
    private List<CityObject> cityList;
    /**
     * Driving schools of the current city, or an empty list when no city is chosen, so
     * updateComponents can always call addAll on it.
     */
    private List<DrivingSchoolObject> drivingSchoolList;
    /**
     * URI string of the last cropped image; while it is null the stored avatar is displayed and
     * save sends no avatar path.
     */
    private String choosedAvatarSrc;

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; a picked file longer than this is rejected before
     * cropping.
     */
    private static final long MAX_AVATAR_SIZE = 5 * 1024 * 1024;
    private static final int MAX_DIMENSION = 320;
    /**
     * Minimum pixel width and height of the decoded picked image; for example, a 299x400 image is
     * rejected.
     */
    private static final int MIN_WIDTH = 300;
    private static final int MIN_HEIGHT = 300;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.personal_data_layout, null);

        saveTextView = view.findViewById(R.id.saveTextView);
        fioLabel = view.findViewById(R.id.fioLabel);
        emailLabel = view.findViewById(R.id.emailLabel);
        fioEditText = view.findViewById(R.id.fioEditText);
        errorTextView = view.findViewById(R.id.errorTextView);
        regionSpinner = view.findViewById(R.id.regionSpinner);
        citySpinner = view.findViewById(R.id.citySpinner);
        drivingSchoolSpinnerContainer = view.findViewById(R.id.drivingSchoolSpinnerContainer);
        drivingLicenseSpinner = view.findViewById(R.id.drivingLicenseSpinner);
        insuranceSpinner = view.findViewById(R.id.insuranceSpinner);
        checkPhoneTextView = view.findViewById(R.id.checkPhoneTextView);
        checkCityTextView = view.findViewById(R.id.checkCityTextView);
        phoneEditText = view.findViewById(R.id.phoneEditText);
        drivingSchoolSpinner = view.findViewById(R.id.drivingSchoolSpinner);
        mainContainer = view.findViewById(R.id.mainContainer);
        carModelEditText = view.findViewById(R.id.carModelEditText);
        avatarImageView = view.findViewById(R.id.avatarImageView);
        plusImageView = view.findViewById(R.id.plusImageView);
        loadingView = view.findViewById(R.id.loadingView);
        changePasswordTextView = view.findViewById(R.id.changePasswordTextView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Full loading state until the user arrives; loadData then switches to the lighter alpha
        // overlay for its own requests.
        loadingView.showLoading();
        DataController.getInstance().getDataSynchronized(DataProviderEnum.USER, new OnCompletedListener() {
            @Override
            public void onSuccess(Object object) {
                User user = (User) object;
                // Edits go to a new User filled by setup from the loaded one, not to the loaded
                // object itself.
                tempUser = new User();
                tempUser.setup(user);
                clearErrorLabels();
                loadData();
            }
        });
    }

    /**
     * Region and city listeners are detached before the lists are refetched, so the adapters and
     * selections set in updateComponents run with none of them attached; addListeners puts them
     * back only after a successful load.
     */
    private void loadData() {
        loadingView.showAlphaLoading();
        clearListeners();
        // Retry action handed to the loading view; it reruns the whole chain from the city request
        // using the current tempUser ids.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        };
        DataController.getInstance().getDataSynchronized(DataProviderEnum.CITIES, tempUser.getRegionId(), new OnCompletedListener() {
            @Override
            public void onSuccess(Object data) {
                if (data == null) {
                    loadingFailed(task);
                } else {
                    cityList = (List<CityObject>) data;
                    // A city id of 0 means no city is chosen, which is the placeholder entry, so
                    // the driving school request is skipped.
                    if (tempUser.getCityId() == 0) {
                        drivingSchoolList = new ArrayList<>();
                        loadingCompleted();
                    } else {
                        DataController.getInstance().getDataSynchronized(DataProviderEnum.DRIVING_SCHOOLS, tempUser.getCityId(), new OnCompletedListener() {
                            @Override
                            public void onSuccess(Object data) {
                                if (data == null) {
                                    loadingFailed(task);
                                } else {
                                    drivingSchoolList = (List<DrivingSchoolObject>) data;
                                    loadingCompleted();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Widgets are filled before the listeners are attached, and only then is the loading overlay
     * removed.
     */
    private void loadingCompleted() {
        updateComponents();
        addListeners();
        loadingView.loadingCompleted();
    }

    private void loadingFailed(Runnable task) {
        loadingView.loadingFailed(task);
    }

    private void updateComponents() {
        // getContext returns null when the fragment is not attached; in that case no widget is
        // touched.
        Context context = getContext();
        if (context == null) {
            return;
        }

        fioEditText.setText(tempUser.getFio());
        fioLabel.setText(tempUser.getFio());
        emailLabel.setText(tempUser.getEmail());
        phoneEditText.setText(tempUser.getPhoneWithoutCode());
        carModelEditText.setText(tempUser.getCarModel());
        updateAvatarComponent();

        ArrayAdapter<String> drivingLicenseAdapter = new ArrayAdapter<>(context, R.layout.spinner_row_2_view,
                new String[]{getString(R.string.no), getString(R.string.have)});
        drivingLicenseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        drivingLicenseSpinner.setAdapter(drivingLicenseAdapter);
        // Position 0 is "no" and 1 is "have"; saveToTempData maps the position back with == 1.
        drivingLicenseSpinner.setSelection(tempUser.isDriversLicense() ? 1 : 0);

        ArrayAdapter<String> insuranceAdapter = new ArrayAdapter<>(context, R.layout.spinner_row_2_view, getResources().getStringArray(R.array.insurance_enum));
        insuranceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        insuranceSpinner.setAdapter(insuranceAdapter);
        // Spinner positions are InsuranceEnum ordinals, so the insurance_enum array must keep the
        // enum's order; saveToTempData reverses this with values()[position].
        insuranceSpinner.setSelection(tempUser.getInsurance().ordinal());

        ArrayAdapter<Region> regionAdapter = new ArrayAdapter<>(context, R.layout.spinner_row_2_view, DataControllerHelper.getRegions().toArray(new Region[0]));
        regionAdapter.setDropDownViewResource(R.layout.spinner_dropdown_view);
        regionSpinner.setAdapter(regionAdapter);
        int index = new RegionsController().getRegionListIndexOf(tempUser.getRegionId());
        regionSpinner.setSelection(index);

        // A placeholder with id 0 sits at position 0, so a user with cityId 0 lands on it. The
        // lookup probe carries only the user's id and an empty name, so it finds the row only if
        // CityObject equality ignores the name.
        List<CityObject> cityListsByRegionList = new ArrayList<>();
        cityListsByRegionList.add(new CityObject(0, getString(R.string.your_city)));
        cityListsByRegionList.addAll(cityList);
        ArrayAdapter<CityObject> cityAdapter = new ArrayAdapter<>(context, R.layout.spinner_row_2_view, cityListsByRegionList.toArray(new CityObject[0]));
        cityAdapter.setDropDownViewResource(R.layout.spinner_dropdown_view);
        citySpinner.setAdapter(cityAdapter);
        citySpinner.setSelection(cityListsByRegionList.indexOf(new CityObject(tempUser.getCityId(), "")));

        // Same placeholder scheme as the city list: id 0 at position 0 stands for "no school
        // chosen".
        List<DrivingSchoolObject> drivingSchoolListTemp = new ArrayList<>();
        drivingSchoolListTemp.add(new DrivingSchoolObject(0, getString(R.string.choose_driving_school)));
        drivingSchoolListTemp.addAll(drivingSchoolList);

        ArrayAdapter<DrivingSchoolObject> drivingSchoolAdapter = new ArrayAdapter<>(context, R.layout.spinner_row_2_view, drivingSchoolListTemp.toArray(new DrivingSchoolObject[0]));
        drivingSchoolAdapter.setDropDownViewResource(R.layout.spinner_dropdown_view);
        drivingSchoolSpinner.setAdapter(drivingSchoolAdapter);
        drivingSchoolSpinner.setSelection(drivingSchoolListTemp.indexOf(new DrivingSchoolObject(tempUser.getDrivingSchoolId(), "")));

        // Driving schools depend on a city, so the spinner is disabled and given the disabled
        // background until a city id above 0 is set.
        if (tempUser.getCityId() > 0) {
            drivingSchoolSpinner.setEnabled(true);
            drivingSchoolSpinnerContainer.setBackgroundResource(R.drawable.edittext_background_with_out_padding_on_right);
        } else {
            drivingSchoolSpinner.setEnabled(false);
            drivingSchoolSpinnerContainer.setBackgroundResource(R.drawable.edittext_disabled_background_with_out_padding_on_right);
        }
    }

    /**
     * A freshly cropped image takes priority over the stored avatar. The stored one is loaded only
     * when it is non-empty. A load failure of the cropped image only prints its stack trace.
     */
    private void updateAvatarComponent() {
        if (choosedAvatarSrc == null) {
            String avatarSrc = tempUser.getAvatarSrc();
            if (avatarSrc != null && avatarSrc.length() > 0) {
                Picasso.get().load(avatarSrc).into(avatarImageView);
            }
        } else {
            Picasso.get()
                    .load(choosedAvatarSrc)
                    .fit()
                    .centerInside()
                    .into(avatarImageView, new Callback.EmptyCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                        }
                    });
        }
    }

    @Override
    protected void updateBottomNavigationVisibility() {
        // The bottom navigation bar is hidden while this screen is shown.
        controller.setBottomNavigationVisibility(false);
    }

    /**
     * errorTextView becomes INVISIBLE and keeps its space, while the two field hints become GONE
     * and collapse.
     */
    private void clearErrorLabels() {
        errorTextView.setVisibility(View.INVISIBLE);
        checkPhoneTextView.setVisibility(View.GONE);
        checkCityTextView.setVisibility(View.GONE);
    }

    /**
     * Only the save, region and city listeners are removed; the other click and selection
     * listeners stay until addListeners replaces them.
     */
    private void clearListeners() {
        saveTextView.setOnClickListener(null);
        regionSpinner.setOnItemSelectedListener(null);
        citySpinner.setOnItemSelectedListener(null);
    }

    private void addListeners() {
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != prevRegionPosition) {
                    prevRegionPosition = position;
                    Region region = (Region) regionSpinner.getSelectedItem();
                    // When a new region is chosen, city and school are reset to 0. The typed
                    // fields are captured first because updateComponents will rewrite every widget
                    // from tempUser after the reload.
                    if (region.getId() != tempUser.getRegionId()) {
                        tempUser.setRegionId(region.getId());
                        tempUser.setCityId(0);
                        tempUser.setDrivingSchoolId(0);
                        saveToTempData();
                        loadData();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != prevCityPosition) {
                    prevCityPosition = position;
                    CityObject city = (CityObject) citySpinner.getSelectedItem();
                    if (city.getId() != tempUser.getCityId()) {
                        tempUser.setCityId(city.getId());
                        tempUser.setDrivingSchoolId(0);
                        // Choosing a real city hides the "choose a city" hint; the placeholder, id
                        // 0, leaves it as it is.
                        if (city.getId() != 0) {
                            checkCityTextView.setVisibility(View.GONE);
                        }
                        saveToTempData();
                        loadData();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        drivingSchoolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A driving school choice only updates the id; nothing depends on it, so no reload
                // is needed.
                DrivingSchoolObject drivingSchool = (DrivingSchoolObject) drivingSchoolSpinner.getSelectedItem();
                if (drivingSchool.getId() != tempUser.getDrivingSchoolId()) {
                    tempUser.setDrivingSchoolId(drivingSchool.getId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        avatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAvatarClicked();
            }
        });

        plusImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAvatarClicked();
            }
        });

        changePasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.setState(ViewStateController.ViewStateEnum.CHANGE_PASSWORD);
            }
        });
    }

    /**
     * Opens the picker for a single image without videos; the result comes back through
     * onActivityResult.
     */
    private void onAvatarClicked() {
        ImagePicker.create(PersonalDataViewFragment.this)
                .single()
                .theme(R.style.AppTheme)
                .includeVideo(false)
                .start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two results arrive here. A picker result goes to the Image overload, which checks it and
        // starts the crop. A successful crop result goes to the Uri overload, which stores and
        // shows it. super is called in every case.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            tryToUsePickedImage(ImagePicker.getFirstImageOrNull(data));
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                tryToUsePickedImage(result.getUri());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The whole file is decoded just to read its dimensions. A file that cannot be decoded gives a
     * null bitmap and gets the same "small resolution" message. The size check runs only after the
     * resolution check passes.
     */
    private void tryToUsePickedImage(Image image) {
        MessageController messageController = new MessageController();

        Uri uri = Uri.parse("file://" + image.getPath());
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
        if (bitmap == null || bitmap.getWidth() < MIN_WIDTH || bitmap.getHeight() < MIN_HEIGHT) {
            messageController.showMessage(getContext(), R.string.image_small_resolution, R.string.image_small_resolution_description);
            return;
        }

        File imageFile = new File(uri.getPath());
        if (imageFile.length() > MAX_AVATAR_SIZE) {
            messageController.showMessage(getContext(), R.string.image_big_size, R.string.image_big_size_description);
            return;
        }

        // The crop is square (1:1) with an oval frame. It is started with the hosting controller
        // and this fragment, so its result is delivered to this fragment under
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(uri)
                .setCropShape(CropImageView.CropShape.OVAL)
                .setAspectRatio(1, 1)
                .start(controller, this);
    }

    /**
     * Only keeps and displays the cropped image; it is sent to the server later, by save.
     */
    private void tryToUsePickedImage(Uri uri) {
        choosedAvatarSrc = uri.toString();
        updateAvatarComponent();
    }

    /**
     * Copies the free-text fields and the two fixed spinners into tempUser. Region, city and
     * school ids are not set here because the selection listeners write them as they change.
     */
    private void saveToTempData() {
        tempUser.setFio(fioEditText.getText().toString());
        tempUser.setPhone(phoneEditText.getText().toString());
        tempUser.setDriversLicense(drivingLicenseSpinner.getSelectedItemPosition() == 1);
        tempUser.setCarModel(carModelEditText.getText().toString());
        tempUser.setInsurance(InsuranceEnum.values()[insuranceSpinner.getSelectedItemPosition()]);
    }

    private void save() {
        if (!checkFields()) {
            return;
        }
        // The form is copied into tempUser only after validation passes, so a failed check changes
        // nothing in the working user.
        loadingView.showAlphaLoading();
        saveToTempData();
        // With no cropped image, getRealPath returns null, so avatarSrc is set to null.
        tempUser.setAvatarSrc(getRealPath(choosedAvatarSrc));
        DataController.getInstance().updateDataSynchronized(DataProviderEnum.USER, tempUser, new OnCompletedListener() {
            @Override
            public void onSuccess(Object object) {
                // After a successful update the form is rebuilt from tempUser and a confirmation
                // dialog is shown.
                loadingView.hideAlphaLoading();
                updateComponents();
                MessageController messageController = new MessageController();
                messageController.showMessage(getContext(), R.string.changes_saved, R.string.changes_saved_description);
            }

            @Override
            public void onFailed(String message) {
                loadingView.hideAlphaLoading();
                // The connection error is shown only when SessionController reports the failure
                // message as a valid session; otherwise this callback displays nothing.
                if (new SessionController().checkSessionValid(message)) {
                    showError(R.string.check_internet_connection);
                }
            }
        });
    }

    /**
     * Turns the stored URI string back into a file name through Tools; null or empty input gives
     * null.
     */
    private String getRealPath(String choosedAvatarSrc) {
        if (choosedAvatarSrc == null || choosedAvatarSrc.length() == 0) {
            return null;
        }
        return Tools.uriToFilename(getContext(), Uri.parse(choosedAvatarSrc));
    }

    private boolean checkFields() {
        boolean result = true;

        // Both checks always run, so the phone hint and the city hint can appear together.
        clearErrorLabels();

        // The raw digits get a "+380" prefix. For example, raw "671234567" gives "+380671234567",
        // which passes because "0671234567" is 0 followed by nine digits. Raw "67123" gives
        // "+38067123", which fails and shows the hint. An empty field gives "+380", length 4,
        // which is skipped, so an empty phone is accepted.
        String phone = "+380" + phoneEditText.getRawText();
        String regexStr = "^\\+?3?8?(0\\d{9})$";
        if (phone.length() > 4 && !phone.matches(regexStr)) {
            checkPhoneTextView.setVisibility(View.VISIBLE);
            result = false;
        }
        // The placeholder city, id 0, counts as missing, so a city is required to save.
        CityObject city = (CityObject) citySpinner.getSelectedItem();
        if (city.getId() == 0) {
            checkCityTextView.setVisibility(View.VISIBLE);
            result = false;
        }

        return result;
    }

    /**
     * Maps known server error keys to messages: both login keys share one message, and any other
     * non-empty key falls back to the connection message. Null or empty keys are ignored.
     */
    private void showError(String errorKey) {
        if (errorKey == null || errorKey.equals("")) {
            return;
        }

        if (errorKey.equals("email not registered")) {
            showError(R.string.wrong_email_or_password);
        } else if (errorKey.equals("password incorrect")) {
            showError(R.string.wrong_email_or_password);
        } else if (errorKey.equals("too many device ids")) {
            showError(R.string.too_many_device_ids);
        } else {
            showError(R.string.check_internet_connection);
        }
    }

    private void showError(int resId) {
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(resId);
    }
}
