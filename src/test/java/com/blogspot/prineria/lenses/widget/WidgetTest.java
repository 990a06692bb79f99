/*
 * Robolectric tests for the home-screen widget that shows the days left for each lens. The helpers
 * send the broadcasts and the configure intent that a home screen would send, so the tests
 * exercise DaysWidgetProvider, WidgetConfigActivity and WidgetUpdateReceiver as they are wired in
 * the manifest. The tests check that a colour tap confirms the widget, and that the counts refresh
 * on a daily alarm and on a clock change. They also check that removing the last widget stops the
 * alarm and switches the receiver off, while removing one widget drops only its own colour.
 */
package com.blogspot.prineria.lenses.widget;

import static com.blogspot.prineria.lenses.Phone.DAY;
import static com.blogspot.prineria.lenses.Phone.alarms;
import static com.blogspot.prineria.lenses.Phone.app;
import static com.blogspot.prineria.lenses.Phone.broadcast;
import static com.blogspot.prineria.lenses.Phone.fire;
import static com.blogspot.prineria.lenses.Phone.lenses;
import static com.blogspot.prineria.lenses.Phone.placeWidget;
import static com.blogspot.prineria.lenses.Phone.started;
import static com.blogspot.prineria.lenses.Phone.widgetText;
import static com.blogspot.prineria.lenses.Phone.widgetView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.GridView;
import android.widget.TextView;

import com.blogspot.prineria.lenses.R;
import com.blogspot.prineria.lenses.days.Dates;
import com.blogspot.prineria.lenses.days.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /** Robolectric delivers broadcasts to disabled receivers too, so the state is read instead. */
    private static boolean updateReceiverEnabled() throws Exception {
        PackageManager pm = app().getPackageManager();
        ComponentName receiver = new ComponentName(app(), WidgetUpdateReceiver.class);
        int state = pm.getComponentEnabledSetting(receiver);
        // && binds tighter than ||, so the receiver counts as on when it is explicitly enabled, or
        // when it is in its default state and its manifest entry is enabled;
        // MATCH_DISABLED_COMPONENTS lets the lookup find the receiver while it is disabled.
        return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                && pm.getReceiverInfo(receiver, PackageManager.MATCH_DISABLED_COMPONENTS).enabled;
    }

    /** What the home screen sends when the user removes a widget, the last one with disabled. */
    private static void remove(int widgetId, boolean last) {
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app(), DaysWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        if (last) {
            // The disabled broadcast is sent only for the last widget, matching the home screen;
            // removing one of several widgets leaves the others running.
            broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app(), DaysWidgetProvider.class));
        }
    }

    /** Opens the colour grid as the home screen does after placing the widget, and taps a cell. */
    private static Activity configure(int widgetId, int cell) {
        // The intent names only the package, so resolution goes through the manifest's intent
        // filters; the assertion checks that the configure action reaches WidgetConfigActivity.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(app().getPackageName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        assertEquals(WidgetConfigActivity.class.getName(),
                app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(WidgetConfigActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.grid_colors);
        assertEquals(30, grid.getAdapter().getCount());
        // Clicks cell by position and passes that cell's own view, as a real tap on the grid
        // would.
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, 0);
        return activity;
    }

    @Test
    public void colourTapConfirmsAndDrawsWidget() {
        // The first argument 0 feeds the left count, as the widget_days_L check below shows.
        started(0, 0, 14);
        int widget = placeWidget();

        Activity activity = configure(widget, 15);

        assertTrue(activity.isFinishing());
        // The home screen keeps a configured widget only if the activity finishes with RESULT_OK
        // and returns the same widget ID.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widget, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        TextView left = widgetView(widget, R.id.widget_days_L);
        assertEquals(0xFF1C4587, left.getCurrentTextColor());
        assertEquals("14", left.getText().toString());
    }

    @Test
    public void widgetShowsDaysRefreshesDailyAndOnClockChangeOnlyWhileItExists() throws Exception {
        assertFalse(updateReceiverEnabled());

        int widget = placeWidget();
        assertTrue(updateReceiverEnabled());
        // With no lens started, both counts are empty text rather than a number.
        assertEquals("", widgetText(widget, R.id.widget_days_L));
        assertEquals("", widgetText(widget, R.id.widget_days_R));
        assertEquals(1, alarms(AlarmManager.RTC).size());
        // The first refresh is due at the next midnight and repeats every DAY; for a widget placed
        // at 15:00, it first fires at 00:00. RTC does not wake the device.
        assertEquals(Dates.midnight(System.currentTimeMillis()).getTime() + DAY, alarms(AlarmManager.RTC).get(0).getTriggerAtMs());
        assertEquals(DAY, alarms(AlarmManager.RTC).get(0).getIntervalMs());

        started(0, 0, 14);
        started(1, 0, 30);
        // The counts change only when the alarm is fired, not when the lens data changes.
        fire(alarms(AlarmManager.RTC).get(0));
        assertEquals("14", widgetText(widget, R.id.widget_days_L));
        assertEquals("30", widgetText(widget, R.id.widget_days_R));

        started(0, 0, 7);
        // A clock change must also redraw the counts, here from 14 to 7.
        broadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        assertEquals("7", widgetText(widget, R.id.widget_days_L));

        widgetView(widget, R.id.widget_days_L).performClick();
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        remove(widget, true);
        // Removing the last widget must cancel the alarm and switch the receiver off again.
        assertTrue(alarms(AlarmManager.RTC).isEmpty());
        assertFalse(updateReceiverEnabled());
    }

    @Test
    public void removingWidgetDropsItsColour() {
        int first = placeWidget();
        int second = placeWidget();
        configure(first, 0);
        configure(second, 1);

        remove(first, false);

        // Each widget's colour is kept under its own key in lenses(), so deleting one widget
        // removes only that key.
        assertFalse(lenses().contains("widget_" + first + "_textColor"));
        assertTrue(lenses().contains("widget_" + second + "_textColor"));
    }
}
