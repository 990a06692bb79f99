/*
 * Drives the app under Robolectric the way a phone and its user would, so tests read as user
 * steps. Launches go through the manifest's launcher intent, menu taps follow the recorded intent
 * into the next activity, and broadcasts and alarms idle the main looper so receivers have run
 * before a test checks the result. Lens data is written through Prefs and the 'lenseSettings'
 * store, settings through the default preferences, and alarms and widgets are read back from the
 * Robolectric shadows.
 */
package com.blogspot.prineria.lenses;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blogspot.prineria.lenses.days.Dates;
import com.blogspot.prineria.lenses.days.MainActivity;
import com.blogspot.prineria.lenses.days.Prefs;
import com.blogspot.prineria.lenses.widget.DaysWidgetProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** What the tests do as the phone and its user: start the app, place a widget, install apps. */
public final class Phone {
    /**
     * A long, so daysAgo * DAY in started() is computed in long arithmetic and cannot overflow
     * int.
     */
    public static final long DAY = 24L * 60 * 60 * 1000;

    private Phone() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher's intent, resolved from the manifest, into MainActivity. */
    public static ActivityController<MainActivity> start() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Fails the test if the manifest's launcher entry points anywhere but MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so the returned screen is
        // fully shown.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    public static MainActivity launch() {
        return start().get();
    }

    /** Taps a menu item and opens the activity that it starts. */
    public static <T extends Activity> ActivityController<T> openFromMenu(Activity from, int item, Class<T> type) {
        shadowOf(from).clickMenuItem(item);
        // The started intent is taken from the shadow and built into a real activity, since
        // Robolectric records startActivity instead of launching it.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
    }

    /** The options menu as the action bar shows it. */
    public static RoboMenu menu(Activity activity) {
        RoboMenu menu = new RoboMenu(activity);
        // Calling onPrepareOptionsMenu after onCreateOptionsMenu mirrors what the action bar does,
        // so items hidden or shown there appear as the user would see them.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Picks a row of the period list that the last menu item or tap opened. */
    public static void pickPeriod(int row) {
        // Works only while the latest AlertDialog is the period list; row indexes follow the
        // list's order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
    }

    public static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        // Idling the main looper delivers the broadcast, so receivers have run when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    public static SharedPreferences lenses() {
        return app().getSharedPreferences("lenseSettings", Context.MODE_PRIVATE);
    }

    /** A lens put on that many days ago, as the current version of the app stores it. */
    public static void started(int idx, int daysAgo, int period) {
        Prefs prefs = new Prefs(app());
        prefs.edit();
        // Writes the current config version too, so the launch does not run the conversion for
        // older versions over this data.
        prefs.putCfgVer(Prefs.CURRENT_CFG_VER);
        // Stores the midnight of now minus daysAgo days, a whole-day start; daysAgo 9 is the
        // midnight nine days before today.
        prefs.putStartDate(idx, Dates.midnight(System.currentTimeMillis() - daysAgo * DAY));
        prefs.putPeriod(idx, period);
        prefs.commit();
    }

    public static String text(Activity activity, int panel, int view) {
        return ((TextView) activity.findViewById(panel).findViewById(view)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search: the view itself is checked first, then each child subtree in order;
        // null when nothing matches.
        if (type.isInstance(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The alarm time: that many days from today's midnight, at hh:mm. */
    public static long at(int days, int hh, int mm) {
        Calendar c = Calendar.getInstance();
        // Starts from today's local midnight so the result depends only on days, hh and mm, not on
        // when the test runs.
        c.setTime(Dates.midnight(System.currentTimeMillis()));
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hh);
        c.set(Calendar.MINUTE, mm);
        return c.getTimeInMillis();
    }

    /** Alarms of one type: reminders are RTC_WAKEUP, the widget's daily alarm RTC. */
    public static List<ScheduledAlarm> alarms(int type) {
        List<ScheduledAlarm> result = new ArrayList<ScheduledAlarm>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (alarm.getType() == type) {
                result.add(alarm);
            }
        }
        return result;
    }

    public static void fire(ScheduledAlarm alarm) {
        shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        // Idling after firing lets the broadcast the alarm sends reach its receiver before the
        // test checks notifications or flags.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<ScheduledAlarm> reminders() {
        return alarms(AlarmManager.RTC_WAKEUP);
    }

    /** Places a widget as the home screen does: bound, enabled and updated. */
    public static int placeWidget() {
        // createWidget returns the new widget id, which is needed later to read its views.
        return shadowOf(AppWidgetManager.getInstance(app())).createWidget(DaysWidgetProvider.class, R.layout.widget);
    }

    public static TextView widgetView(int widgetId, int view) {
        return (TextView) shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widgetId).findViewById(view);
    }

    public static String widgetText(int widgetId, int view) {
        return widgetView(widgetId, view).getText().toString();
    }

    /** Installs a package, with a launcher activity when one is named. */
    public static void install(String packageName, String launcherActivity) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
        // With null only the package exists, which is enough for checks that just look the package
        // up; a name also registers a MAIN/LAUNCHER filter so the package can be launched.
        if (launcherActivity != null) {
            ComponentName component = new ComponentName(packageName, launcherActivity);
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }
}
