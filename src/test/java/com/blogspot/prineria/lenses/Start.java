/*
 * Launches the main screen through the launcher intent and prints its title, each panel's header
 * with its days-left number, and the titles of the visible options menu items.
 */
package com.blogspot.prineria.lenses;

import android.app.Activity;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * Starts the app as the launcher does, under Robolectric, and prints what the main screen shows.
 * Run it with the README's start command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Activity activity = Phone.launch();

        System.out.println("== " + activity.getTitle());
        // The same header and number ids are looked up inside each panel, so the ids repeat per
        // panel.
        for (int id : new int[] { R.id.days_fragment_L, R.id.days_fragment_R }) {
            System.out.println(Phone.text(activity, id, R.id.days_header) + ": " + Phone.text(activity, id, R.id.days_left_num));
        }

        RoboMenu menu = Phone.menu(activity);
        System.out.println("Menu:");
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Hidden items, such as mirror without a mirror app, are left out, as the action bar
            // would leave them.
            if (item.isVisible()) {
                System.out.println("  " + item.getTitle());
            }
        }
    }
}
