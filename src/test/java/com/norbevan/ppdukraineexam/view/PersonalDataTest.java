/*
 * Walks the personal data screen as a logged-in user, reached from the profile tab. The first test
 * edits the text fields and the dependent region, city and school spinners, checks the validation
 * messages, then saves and compares what the server returns and the local user. The second test
 * answers the avatar picker's ACTION_GET_CONTENT request with files and checks the resolution and
 * size limits and the square crop that is uploaded. v finds views through AppHost.screenView.
 * loaded waits for the save button's listener, which the test treats as the screen being ready
 * after each change.
 */
package com.norbevan.ppdukraineexam.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norbevan.ppdukraineexam.AppHost;
import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.RegionsController;
import com.norbevan.ppdukraineexam.model.CityObject;
import com.norbevan.ppdukraineexam.model.InsuranceEnum;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.LoginResponseWebData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** J44 edit personal data, J45 change the avatar. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataTest {

    /**
     * Set by open at the start of each test; every helper reads views through it.
     */
    private MainActivity activity;

    @Test
    public void editRegionCitySchoolPhoneAndSave() throws Exception {
        open("pd-edit@example.com");
        // For this user the initial selection is the region with id 1 and city 19. The school
        // spinner is enabled and has 3 entries.
        assertEquals(1, DataControllerHelper.getRegions().get(((Spinner) v(R.id.regionSpinner)).getSelectedItemPosition()).getId());
        assertEquals(19, ((CityObject) ((Spinner) v(R.id.citySpinner)).getSelectedItem()).getId());
        assertEquals(3, ((Spinner) v(R.id.drivingSchoolSpinner)).getCount());
        assertTrue(v(R.id.drivingSchoolSpinner).isEnabled());

        ((TextView) v(R.id.fioEditText)).setText("New Name");
        ((Spinner) v(R.id.regionSpinner)).setSelection(new RegionsController().getRegionListIndexOf(25));
        loaded();
        assertEquals(0, ((CityObject) ((Spinner) v(R.id.citySpinner)).getSelectedItem()).getId());
        assertFalse(v(R.id.drivingSchoolSpinner).isEnabled());
        assertEquals("New Name", ((TextView) v(R.id.fioEditText)).getText().toString());
        ((TextView) v(R.id.phoneEditText)).setText("50123");
        v(R.id.saveTextView).performClick();
        assertEquals(View.VISIBLE, v(R.id.checkCityTextView).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.checkPhoneTextView).getVisibility());

        ((Spinner) v(R.id.regionSpinner)).setSelection(new RegionsController().getRegionListIndexOf(1));
        loaded();
        ((Spinner) v(R.id.citySpinner)).setSelection(2);
        loaded();
        assertEquals(44, ((CityObject) ((Spinner) v(R.id.citySpinner)).getSelectedItem()).getId());
        assertEquals(1, ((Spinner) v(R.id.drivingSchoolSpinner)).getCount());
        ((Spinner) v(R.id.citySpinner)).setSelection(1);
        loaded();
        Spinner schools = v(R.id.drivingSchoolSpinner);
        assertTrue(schools.isEnabled());
        assertEquals(3, schools.getCount());
        schools.setSelection(2);
        ((TextView) v(R.id.phoneEditText)).setText("501234567");
        assertEquals("+380 (50) 123-45-67", ((TextView) v(R.id.phoneEditText)).getText().toString());
        ((Spinner) v(R.id.drivingLicenseSpinner)).setSelection(1);
        ((Spinner) v(R.id.insuranceSpinner)).setSelection(2);
        ((TextView) v(R.id.carModelEditText)).setText("Skoda");
        // settle lets the spinner selection callbacks run before save reads the fields.
        AppHost.settle();
        v(R.id.saveTextView).performClick();
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.changes_saved_description),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTextView)).getText().toString());

        User user = DataControllerHelper.getUser();
        // Logs in again through WebManager to read back what the server stored. The joined string
        // lists the name, region, city, school, phone, licence, car model and insurance.
        LoginResponseWebData server = WebManager.getInstance().loginUser(user, false).execute().body();
        assertEquals("New Name|1|19|2|+380 (50) 123-45-67|1|Skoda|3", server.getFio() + "|" + server.getRegionId() + "|"
                + server.getCityId() + "|" + server.getDrivingSchoolId() + "|" + server.getPhone() + "|"
                + server.getDriversLicense() + "|" + server.getCarModel() + "|" + server.getInsurance());
        // The local user matches: school position 2 gives id 2, insurance comes from enum position
        // 2, and the phone is kept without its code.
        assertEquals(2, user.getDrivingSchoolId());
        assertEquals(InsuranceEnum.values()[2], user.getInsurance());
        assertEquals("(50) 123-45-67", user.getPhoneWithoutCode());
    }

    @Test
    public void avatarIsCheckedCroppedAndUploaded() throws Exception {
        // Picasso's provider, which a device installs from Picasso's own manifest
        open("pd-avatar@example.com");
        // A 200 x 400 image gets the small-resolution message, whereas 400 x 400 later gets past
        // that check.
        pick(image("small", 200, 400, 0));
        assertMessage(R.string.image_small_resolution_description);
        // With invalid image data no longer allowed, the text file cannot be decoded and is
        // reported with the same small-resolution message.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File text = new File(activity.getCacheDir(), "note.txt");
        Files.write(text.toPath(), "not an image".getBytes());
        pick(text);
        assertMessage(R.string.image_small_resolution_description);
        // Padding a file to one byte over 5 MiB triggers the size message instead.
        pick(image("big", 400, 400, 5 * 1024 * 1024 + 1));
        assertMessage(R.string.image_big_size_description);

        // A 600 x 400 image passes. After saving, the avatar URL lies under the server's files
        // path, and the uploaded image is a 400 x 400 square cut to the shorter side.
        pick(image("good", 600, 400, 0));
        AppHost.settle();
        v(R.id.saveTextView).performClick();
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String avatar = DataControllerHelper.getUser().getAvatarSrc();
        assertTrue(avatar, avatar.startsWith(AppHost.server().baseUrl() + "files/"));
        BufferedImage uploaded = ImageIO.read(new java.net.URL(avatar));
        assertEquals(uploaded.getWidth(), uploaded.getHeight());
        assertEquals(400, uploaded.getWidth());
    }

    private void open(String email) {
        activity = AppHost.startHome();
        AppHost.logIn(email, "secret1");
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.profile);
        AppHost.runUntil(() -> v(R.id.personalDataButton) != null);
        v(R.id.personalDataButton).performClick();
        AppHost.runUntil(() -> current() instanceof PersonalDataViewFragment);
        loaded();
    }

    private void loaded() {
        AppHost.settle();
        AppHost.runUntil(() -> v(R.id.saveTextView).hasOnClickListeners());
    }

    private File image(String name, int width, int height, long size) throws Exception {
        // Writes a blank PNG to the cache dir. When size is positive, the file is extended to that
        // length, which changes its byte count but not its pixel size.
        File file = new File(activity.getCacheDir(), name + ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        if (size > 0) {
            try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
                f.setLength(size);
            }
        }
        return file;
    }

    private void pick(File image) {
        // Resets the dialogs, so that getLatestDialog in assertMessage only sees one raised by
        // this pick.
        ShadowDialog.reset();
        v(R.id.avatarImageView).performClick();
        // The avatar click must start an ACTION_GET_CONTENT request. The test answers it with
        // RESULT_OK and a file URI, as a picker would.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        AppHost.settle();
    }

    private void assertMessage(int textId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(textId), ((TextView) dialog.findViewById(R.id.messageTextView)).getText().toString());
        // Clicks Yes to close the dialog before the next pick.
        dialog.findViewById(R.id.yesButton).performClick();
    }

    private Fragment current() {
        // Returns the fragment currently in the content frame, which open uses to wait for the
        // personal data screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private <T extends View> T v(int id) {
        return AppHost.screenView(activity, id);
    }
}
