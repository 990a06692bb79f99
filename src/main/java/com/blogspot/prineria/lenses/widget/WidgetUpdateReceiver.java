/*
 * Redraws every widget when it receives a broadcast, and re-arms the daily alarm for any action
 * other than its own alarm action.
 */
package com.blogspot.prineria.lenses.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WidgetUpdateReceiver extends BroadcastReceiver {
    /**
     * The same string is set on the alarm's intent and checked in onReceive to tell the alarm
     * apart from other broadcasts.
     */
    public static final String ACTION_UPDATE_WIDGET = "com.blogspot.prineria.lenses.UPDATE_WIDGET";
    private static final String TAG = "Lenses update receiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "received " + intent.getAction());

        DaysWidgetProvider.updateAll(context);

        // Re-schedule the daily alarm for any broadcast other than the alarm's own.
        if (!ACTION_UPDATE_WIDGET.equals(intent.getAction())) {
            WidgetAlarmActivator alarm = new WidgetAlarmActivator();
            alarm.activate(context);
        }
    }
}
