/*
 * Drives the app under Robolectric to check the two library pages. On the digital page, a tile
 * either launches an installed app or opens its store details page, and visiting a tile clears its
 * "new" marker and lowers the library badge. On the paper page, each tile opens a distinct shop
 * web page. Both tests start the home screen through AppHost, select the library tab, wait for the
 * view state or the views, and then look up the wanted page with page(). A click is observed as
 * the next activity the main activity started, so each click is read back exactly once through
 * click().
 */
package com.norbevan.ppdukraineexam.view.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norbevan.ppdukraineexam.AppHost;
import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.ViewStateController.ViewStateEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashSet;
import java.util.Set;

/** J51 digital library, J52 paper library. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Package of the only app registered as installed in the shadow package manager; the digital
     * test expects its tile to launch it rather than open a store page.
     */
    private static final String INSTALLED = MainActivity.CAR_DRIVING_APP;

    /**
     * Looks among the child fragments of the fragment in content_frame for one of the given type
     * and returns its root view. When no such page is attached, it fails with the type's simple
     * name, so a missing tab reads as a clear assertion failure.
     */
    private static View page(Class<? extends Fragment> type) {
        Fragment tabs = MainActivity.getInstance().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * Returns the intent recorded by the activity's shadow for this click; that call consumes the
     * record, and it is null when the click started nothing.
     */
    private static Intent click(View view) {
        view.performClick();
        return shadowOf(MainActivity.getInstance()).getNextStartedActivity();
    }

    @Test
    public void digitalTilesRunTheAppOrOpenItsStorePage() {
        // The launcher activity and its MAIN/LAUNCHER filter are registered before startHome, so
        // they are already in place when the library page is first built.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName launcher = new ComponentName(INSTALLED, INSTALLED + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
        MainActivity activity = AppHost.startHome();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // The badge starts at 4, matching the four tiles that still show a "new" marker; the
        // installed app's tile shows none.
        assertEquals(4, navigation.getBadge(R.id.library).getNumber());
        navigation.setSelectedItemId(R.id.library);
        AppHost.runUntil(() -> AppHost.state() == ViewStateEnum.LIBRARY);
        AppHost.settle();

        View digital = page(DigitalLibraryViewFragment.class);
        assertEquals(View.GONE, digital.findViewById(R.id.carDrivingContainer).findViewWithTag("newImageView").getVisibility());
        assertEquals(View.VISIBLE, digital.findViewById(R.id.pddContainer).findViewWithTag("newImageView").getVisibility());
        // The installed app's tile starts its launcher component directly, and the badge stays at
        // 4.
        assertEquals(launcher, click(digital.findViewById(R.id.carDrivingContainer)).getComponent());
        assertEquals(4, navigation.getBadge(R.id.library).getNumber());
        int[] tiles = {R.id.pddContainer, R.id.carTutorialContainer, R.id.medicalAidContainer, R.id.myLawyerContainer};
        String[] apps = {MainActivity.PDD_APP, MainActivity.CAR_TUTORIAL_APP, MainActivity.MEDICAL_AID_APP, MainActivity.LAWYER_APP};
        for (int i = 0; i < tiles.length; i++) {
            assertEquals("market://details?id=" + apps[i], click(digital.findViewById(tiles[i])).getDataString());
            BadgeDrawable badge = navigation.getBadge(R.id.library);
            // The badge drops by one per store tile visited: 3 after the first, 0 after the
            // fourth. At zero the badge may be hidden instead of showing 0, so a hidden badge
            // counts as 0.
            assertEquals(3 - i, badge.isVisible() ? badge.getNumber() : 0);
        }
        // Leaving the library and returning rebuilds the page, so the view is looked up again; the
        // pdd tile's marker staying hidden shows the visit was kept.
        navigation.setSelectedItemId(R.id.tests);
        AppHost.settle();
        navigation.setSelectedItemId(R.id.library);
        AppHost.settle();
        digital = page(DigitalLibraryViewFragment.class);
        assertEquals(View.GONE, digital.findViewById(R.id.pddContainer).findViewWithTag("newImageView").getVisibility());

        // The repair manuals section holds two rows, the first with three tiles; the first tile
        // opens the store page of a fixed package.
        ViewGroup manuals = digital.findViewById(R.id.repairManualsContainer);
        assertEquals(View.VISIBLE, digital.findViewById(R.id.repairManualsTotalContainer).getVisibility());
        assertEquals(2, manuals.getChildCount());
        assertEquals(3, ((ViewGroup) manuals.getChildAt(0)).getChildCount());
        assertEquals("market://details?id=com.example.repairmanual.sedan",
                click(((ViewGroup) manuals.getChildAt(0)).getChildAt(0)).getDataString());
    }

    @Test
    public void paperTilesOpenTheirShopPages() {
        MainActivity activity = AppHost.startHome();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.library);
        // This test waits for the pager view rather than the view state, because it needs the
        // pager before it can switch to the paper page at index 1.
        AppHost.runUntil(() -> activity.findViewById(R.id.view_pager) != null);
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        AppHost.settle();
        View paper = page(PaperLibraryViewFragment.class);
        int[] tiles = {R.id.examContainer, R.id.pdd1Container, R.id.pdd2Container, R.id.carDrivingContainer,
                R.id.carStructureContainer, R.id.medicalAidContainer, R.id.lawyerContainer};
        Set<String> pages = new HashSet<>();
        for (int tile : tiles) {
            Intent intent = click(paper.findViewById(tile));
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertTrue(intent.getDataString(), intent.getDataString().startsWith("https://bizlit.com.ua/"));
            pages.add(intent.getDataString());
        }
        // Collecting the URIs in a set proves that no two tiles open the same page.
        assertEquals(tiles.length, pages.size());
    }
}
