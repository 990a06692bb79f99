/*
 * Tests the main screen through what a user does: menu choices and taps set lens periods, the used
 * box skips a day, and the widget and reminder alarms follow each change. It also checks the
 * format and colour of the day count, and how the donate and mirror items depend on installed
 * packages and camera features. Each test launches through Phone, with the widget and reminders
 * set up before the launch so the screen's changes reach them.
 */
package com.blogspot.prineria.lenses.days;

import static com.blogspot.prineria.lenses.Phone.app;
import static com.blogspot.prineria.lenses.Phone.at;
import static com.blogspot.prineria.lenses.Phone.find;
import static com.blogspot.prineria.lenses.Phone.launch;
import static com.blogspot.prineria.lenses.Phone.menu;
import static com.blogspot.prineria.lenses.Phone.pickPeriod;
import static com.blogspot.prineria.lenses.Phone.placeWidget;
import static com.blogspot.prineria.lenses.Phone.reminders;
import static com.blogspot.prineria.lenses.Phone.settings;
import static com.blogspot.prineria.lenses.Phone.started;
import static com.blogspot.prineria.lenses.Phone.text;
import static com.blogspot.prineria.lenses.Phone.widgetText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.blogspot.prineria.lenses.Phone;
import com.blogspot.prineria.lenses.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final int L = R.id.days_fragment_L;
    /**
     * Named R_ because R is already the resource class.
     */
    private static final int R_ = R.id.days_fragment_R;

    private static CheckBox used(MainActivity activity, int panel) {
        return (CheckBox) activity.findViewById(panel).findViewById(R.id.used);
    }

    private static String days(MainActivity activity, int panel) {
        return text(activity, panel, R.id.days_left_num);
    }

    @Test
    public void launchShowsEmptyPanelsAdAndDefaults() {
        MainActivity activity = launch();

        assertEquals("Left", text(activity, L, R.id.days_header));
        assertEquals("Right", text(activity, R_, R.id.days_header));
        for (int panel : new int[] { L, R_ }) {
            // With no start stored a panel shows -- and its box can be neither checked nor used.
            assertEquals("--", days(activity, panel));
            assertFalse(used(activity, panel).isChecked());
            assertFalse(used(activity, panel).isEnabled());
        }
        AdView ad = find(activity.getWindow().getDecorView(), AdView.class);
        assertNotNull(ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The launch writes the reminder setting into the default preferences, so the key exists
        // although the test set nothing.
        assertTrue(settings().contains("remind"));
        assertEquals(Prefs.CURRENT_CFG_VER, new Prefs(activity).getCfgVer());
    }

    @Test
    public void newLensesForBothFromMenuFollowedByWidgetAndReminder() {
        // Reminders are turned on and the widget placed before the launch, so choosing a period
        // updates both.
        settings().edit().putBoolean("remind", true).commit();
        int widget = placeWidget();
        MainActivity activity = launch();

        shadowOf(activity).clickMenuItem(R.id.menu_new_LR);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Row 1 of the period list is 14 days and row 5 opens the dialog for another number.
        assertEquals("14 days", list.getListView().getAdapter().getItem(1));
        assertEquals("Other…", list.getListView().getAdapter().getItem(5));
        pickPeriod(1);

        for (int panel : new int[] { L, R_ }) {
            assertEquals("14", days(activity, panel));
            assertTrue(used(activity, panel).isChecked());
            assertTrue(used(activity, panel).isEnabled());
        }
        // With both lenses on the same day the widget shows the count on the right only and leaves
        // the left empty.
        assertEquals("", widgetText(widget, R.id.widget_days_L));
        assertEquals("14", widgetText(widget, R.id.widget_days_R));
        // One alarm for both, 14 - 3 days from today at 14:00.
        assertEquals(1, reminders().size());
        // The 3 days and 14:00 come from the untouched reminder settings.
        assertEquals(at(14 - 3, 14, 0), reminders().get(0).getTriggerAtMs());
    }

    @Test
    public void otherPeriodDialogNeedsNumberAndCancels() {
        MainActivity activity = launch();

        shadowOf(activity).clickMenuItem(R.id.menu_new_R);
        pickPeriod(5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View ok = dialog.findViewById(R.id.btn_ok);
        // OK stays disabled until the number field holds text.
        assertFalse(ok.isEnabled());
        ((EditText) dialog.findViewById(R.id.period_num)).setText("10");
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertFalse(dialog.isShowing());
        // The right-lens menu item sets only the right panel.
        assertEquals("--", days(activity, L));
        assertEquals("10", days(activity, R_));

        shadowOf(activity).clickMenuItem(R.id.menu_new_L);
        pickPeriod(5);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.period_num)).setText("20");
        // Cancel closes the dialog and leaves the left panel unset even with 20 typed.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("--", days(activity, L));
    }

    @Test
    public void tapOnNumberSetsThatLensOnly() {
        MainActivity activity = launch();

        activity.findViewById(L).findViewById(R.id.days_left_num).performClick();
        // Row 2 is 30 days; a tap on a panel's number sets only that lens.
        pickPeriod(2);

        assertEquals("30", days(activity, L));
        assertEquals("--", days(activity, R_));
    }

    @Test
    public void usedTodayBoxSkipsAndUndoes() {
        settings().edit().putBoolean("remind", true).commit();
        int widget = placeWidget();
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.menu_new_LR);
        pickPeriod(1);

        // Unchecking skips today for the left lens only, so left gains a day, 15, while right
        // keeps 14.
        used(activity, L).performClick();
        assertFalse(used(activity, L).isChecked());
        assertEquals("15", days(activity, L));
        assertEquals("14", days(activity, R_));
        // The lenses now differ, so the widget shows both counts and each lens gets its own alarm.
        assertEquals("15", widgetText(widget, R.id.widget_days_L));
        assertEquals(2, reminders().size());

        // Checking again removes the skip: the counts match, the widget's left field goes empty
        // and the alarms merge back to one.
        used(activity, L).performClick();
        assertEquals("14", days(activity, L));
        assertEquals("", widgetText(widget, R.id.widget_days_L));
        assertEquals(1, reminders().size());
    }

    @Test
    public void daysLeftShowTwoDigitsNeverBelowZeroRedOnLastDay() {
        // Left: 14 - 9 = 5, shown with two digits as 05. Right: 14 - 20 = -6, held at 00 and drawn
        // on red as the last day.
        started(0, 9, 14);
        started(1, 20, 14);
        MainActivity activity = launch();

        assertEquals("05", days(activity, L));
        assertEquals("00", days(activity, R_));
        View left = activity.findViewById(L).findViewById(R.id.days_left_num);
        View right = activity.findViewById(R_).findViewById(R.id.days_left_num);
        // Only the last-day count gets a red background; the others are transparent.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) left.getBackground()).getColor());
        assertEquals(Color.RED, ((ColorDrawable) right.getBackground()).getColor());
    }

    @Test
    public void donateOpensStorePage() {
        MainActivity activity = launch();
        assertTrue(menu(activity).findItem(R.id.menu_donate).isVisible());

        // Donating opens the store page of the paid package through a market: URI.
        shadowOf(activity).clickMenuItem(R.id.menu_donate);

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.blogspot.prineria.lensespay", store.getDataString());
    }

    @Test
    public void donateWithoutStoreAppShowsError() {
        MainActivity activity = launch();
        // With activity checking on, Robolectric fails startActivity when nothing can handle the
        // intent, so the app's error toast path runs.
        shadowOf(app()).checkActivities(true);

        shadowOf(activity).clickMenuItem(R.id.menu_donate);

        assertEquals("No store app is installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void donationHidesDonateAndAd() {
        ActivityController<MainActivity> controller = Phone.start();
        MainActivity activity = controller.get();

        // The paid package is installed after the launch; pause and resume make the screen look
        // again and hide donate and the ad.
        Phone.install("com.blogspot.prineria.lensespay", null);
        controller.pause().resume();

        assertFalse(menu(activity).findItem(R.id.menu_donate).isVisible());
        assertEquals(View.GONE, find(activity.getWindow().getDecorView(), AdView.class).getVisibility());
    }

    @Test
    public void mirrorShownWithFrontCameraAndMirrorApp() {
        MainActivity activity = launch();
        assertFalse(menu(activity).findItem(R.id.menu_mirror).isVisible());

        // Camera features alone do not show mirror; the mirror app with a launcher activity must
        // be installed too.
        for (String feature : new String[] { "android.hardware.camera", "android.hardware.camera.front", "android.hardware.camera.autofocus" }) {
            shadowOf(app().getPackageManager()).setSystemFeature(feature, true);
        }
        assertFalse(menu(activity).findItem(R.id.menu_mirror).isVisible());
        Phone.install(MirrorRunner.MIRROR_PACKAGE, MirrorRunner.MIRROR_PACKAGE + ".Mirror");
        assertTrue(menu(activity).findItem(R.id.menu_mirror).isVisible());

        shadowOf(activity).clickMenuItem(R.id.menu_mirror);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MirrorRunner.MIRROR_PACKAGE + ".Mirror", started.getComponent().getClassName());
        // Exactly one activity is started: the mirror app's.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
