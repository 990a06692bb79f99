/*
 * Routes broadcasts to ReminderAlarmActivator. A dismissed reminder clears the alarm flags of its
 * eyes, and any other action reschedules the still-flagged alarms with RESTORE.
 */
package com.blogspot.prineria.lenses.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReminderSetupReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if (ReminderAlarmReceiver.ACTION_DELETE_REMINDER.equals(action)) {
      boolean[] alarms = intent.getBooleanArrayExtra(ReminderAlarmReceiver.EXTRA_ALARMS);
      new ReminderAlarmActivator().markDeactivated(context, alarms);
    } else {
      // Every action other than the delete broadcast ends up here.
      new ReminderAlarmActivator().updateAlarms(context, ReminderOption.RESTORE);
    }
  }
}
