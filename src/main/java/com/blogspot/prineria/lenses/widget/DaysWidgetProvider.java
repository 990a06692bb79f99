/*
 * Draws a home-screen widget showing up to two day counts from DayCalc, in a per-widget text color
 * stored in Prefs, and opens MainActivity when tapped. The first and last lifecycle callbacks
 * switch WidgetUpdateReceiver and the daily alarm on and off together. onUpdate and the static
 * updateAll both rebuild each instance through updateAndSetup, and onDeleted drops the stored
 * properties of removed widgets.
 */
package com.blogspot.prineria.lenses.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.blogspot.prineria.lenses.R;
import com.blogspot.prineria.lenses.days.Dates;
import com.blogspot.prineria.lenses.days.DayCalc;
import com.blogspot.prineria.lenses.days.MainActivity;
import com.blogspot.prineria.lenses.days.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DaysWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "Lenses widget";
    /**
     * Index 0 is the left text and index 1 the right; each index also serves as the slot number
     * passed to DayCalc.daysLeft.
     */
    private static final List<Integer> VIEWS = Arrays.asList(R.id.widget_days_L, R.id.widget_days_R);

    private final WidgetAlarmActivator alarm = new WidgetAlarmActivator();

    @Override
    public void onEnabled(Context context) {
        Log.d(TAG, "enabled");

        // Enable the widget update receiver.
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(context, WidgetUpdateReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        // The alarm's broadcasts target WidgetUpdateReceiver, which can only receive them while it
        // is enabled, so the component is switched on first.
        alarm.activate(context);
    }

    @Override
    public void onDisabled(Context context) {
        Log.d(TAG, "disabled");

        // The alarm is cancelled before its target receiver is disabled, mirroring the order used
        // in onEnabled.
        alarm.deactivate(context);

        // Disable the widget update receiver.
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(context, WidgetUpdateReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "update");

        for (int widgetId : appWidgetIds)
            updateAndSetup(context, appWidgetManager, widgetId);

        // AlarmManager replaces an alarm with an equal PendingIntent rather than adding another,
        // so calling this on every update does not stack alarms.
        alarm.activate(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.d(TAG, "delete");

        Prefs prefs = new Prefs(context);
        // Each widget's removal is opened and committed as its own edit.
        for (int widgetId : appWidgetIds) {
            prefs.edit();
            prefs.removeWidgetProps(widgetId);
            prefs.commit();
        }
    }

    /**
     * Asks the manager for every placed instance of this provider, so callers outside the widget
     * lifecycle need no id list.
     */
    public static void updateAll(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName widget = new ComponentName(context, DaysWidgetProvider.class);
        for (int widgetId : appWidgetManager.getAppWidgetIds(widget))
            updateAndSetup(context, appWidgetManager, widgetId);
    }

    public static void updateAndSetup(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        RemoteViews views = buildUpdateWithText(context, widgetId);
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    private static RemoteViews buildUpdateWithText(Context context, int widgetId) {
        Prefs prefs = new Prefs(context);
        int textColor = prefs.getWidgetTextColor(widgetId);
        DayCalc dayCalc = new DayCalc(prefs);
        // Counts are taken against today's midnight, so they stay the same for the whole day.
        Date today = Dates.midnight(System.currentTimeMillis());

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        List<Integer> daysLeft = new ArrayList<>(2);
        // daysLeft may return null for a slot; such a slot is shown as empty text below.
        for (int i = 0; i < 2; i++) daysLeft.add(dayCalc.daysLeft(i, today));

        // When both counts are equal only the right one is shown.
        int hidden = (daysLeft.get(0) != null && daysLeft.get(0).equals(daysLeft.get(1))) ? 0 : -1;
        // Example: counts 5 and 5 give hidden 0, so left shows "" and right shows "5"; counts 5
        // and null give hidden -1, so left shows "5" and right shows "".
        for (int i = 0; i < 2; i++) {
            String s = (i != hidden && daysLeft.get(i) != null) ? daysLeft.get(i).toString() : "";
            views.setTextViewText(VIEWS.get(i), s);
            views.setTextColor(VIEWS.get(i), textColor);
        }

        // All three views share one launcher intent, so tapping anywhere on the widget opens
        // MainActivity.
        views.setOnClickPendingIntent(R.id.widget_pic, pendingIntent(context));
        views.setOnClickPendingIntent(R.id.widget_days_L, pendingIntent(context));
        views.setOnClickPendingIntent(R.id.widget_days_R, pendingIntent(context));

        return views;
    }

    private static PendingIntent pendingIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName componentName = new ComponentName(context, MainActivity.class);
        intent.setComponent(componentName);
        // Request code 0 and an equal intent make every call resolve to the same PendingIntent,
        // which FLAG_UPDATE_CURRENT refreshes in place.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
