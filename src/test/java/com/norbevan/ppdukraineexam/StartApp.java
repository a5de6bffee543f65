/*
 * Command-line entry that runs the app under Robolectric and prints its home screen. main sets the
 * VM name, runs this class's single test through JUnitCore and turns the result into the exit
 * code. start brings the app to the home screen through AppHost, then prints the view state, the
 * visible text under content_frame, the bottom navigation items with the selected one starred, and
 * the library badge.
 */
package com.norbevan.ppdukraineexam;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): launches the app as a user does, under Robolectric, runs it
 * through the splash to the home screen and prints what the screen shows.
 * Its name does not end in Test, so the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        // Retrofit and OkHttp pick their Android platform by this name, as on a device
        System.setProperty("java.vm.name", "Dalvik");
        // Runs only this class; the process exits 0 when the test passed and 1 otherwise.
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        MainActivity activity = AppHost.startHome();
        System.out.println("== state: " + AppHost.state());
        System.out.println("== screen:");
        print(activity.findViewById(R.id.content_frame));
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        Menu menu = navigation.getMenu();
        System.out.println("== bottom navigation:");
        for (int i = 0; i < menu.size(); i++) {
            // The selected item gets "  * " and the others four spaces, so the titles line up.
            System.out.println((menu.getItem(i).getItemId() == navigation.getSelectedItemId() ? "  * " : "    ")
                    + menu.getItem(i).getTitle());
        }
        BadgeDrawable badge = navigation.getBadge(R.id.library);
        // The number is printed only when a badge exists and is visible, otherwise "none".
        System.out.println("== library badge: " + (badge != null && badge.isVisible() ? badge.getNumber() : "none"));
    }

    /**
     * Prints depth-first in child order; a view that is INVISIBLE or GONE is skipped together with
     * its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button is a TextView subclass, so buttons are printed too, with their text in brackets:
        // a button reading Start prints "  [Start]". Empty texts print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof Button ? "  [" : "  ") + ((TextView) view).getText()
                    + (view instanceof Button ? "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
