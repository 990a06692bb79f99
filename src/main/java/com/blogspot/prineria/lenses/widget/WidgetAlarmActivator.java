/*
 * Schedules a repeating wall-clock alarm that broadcasts ACTION_UPDATE_WIDGET to
 * WidgetUpdateReceiver once a day, starting at the next midnight. Both methods build an equal
 * PendingIntent, so deactivate cancels exactly what activate set.
 */
package com.blogspot.prineria.lenses.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.blogspot.prineria.lenses.days.Dates;

public class WidgetAlarmActivator {
    /**
     * One day in milliseconds, 86,400,000, which still fits in int arithmetic.
     */
    private static final long INTERVAL = 1000 * 60 * 60 * 24;

    public void activate(Context context) {
        // Example: at 15:00 this gives today's midnight plus 24 hours, which is the next midnight.
        long firstTime = Dates.midnight(System.currentTimeMillis()).getTime() + INTERVAL;
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, so a firing missed during sleep is delivered on the next
        // wake.
        alarms.setRepeating(AlarmManager.RTC, firstTime, INTERVAL, createAlarmBroadcast(context));
    }

    public void deactivate(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(createAlarmBroadcast(context));
    }

    private PendingIntent createAlarmBroadcast(Context context) {
        Intent i = new Intent(WidgetUpdateReceiver.ACTION_UPDATE_WIDGET);
        i.setClass(context, WidgetUpdateReceiver.class);
        return PendingIntent.getBroadcast(context, 0, i, 0);
    }
}
