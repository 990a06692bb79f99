/*
 * Turns a fired reminder alarm into a status-bar notification. onReceive takes the per-eye flags
 * that ReminderAlarmActivator put in the alarm intent and passes them to addNotification. That
 * method picks the text and an id equal to the matching ALARM_* value, applies the sound, LED and
 * vibration settings, and posts the notification. Tapping the notification opens MainActivity, and
 * dismissing it broadcasts ACTION_DELETE_REMINDER; both carry the flags under EXTRA_ALARMS.
 */
package com.blogspot.prineria.lenses.reminder;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.blogspot.prineria.lenses.R;
import com.blogspot.prineria.lenses.days.MainActivity;

public class ReminderAlarmReceiver extends BroadcastReceiver {
  // alarm is generated
  public static final String ACTION_REMIND = "com.blogspot.prineria.lenses.REMIND";
  // notification is deleted
  public static final String ACTION_DELETE_REMINDER
    = "com.blogspot.prineria.lenses.DELETE_REMINDER";

  public static final String EXTRA_FLAGS = "notifFlags";
  public static final String EXTRA_ALARMS = "alarms";

  private static final String TAG = "Reminder";

  @Override
  public void onReceive(Context context, Intent intent) {
    boolean[] eyes = intent.getBooleanArrayExtra(EXTRA_FLAGS);
    if (eyes.length != 2) {
      Log.e(TAG, "Invalid intent extra (array length != 2).");
    }

    addNotification(context, eyes);
  }

  /**
   * Add notification with the lens change reminder.
   *
   * @param flags which eye(s) to be put on(left, right etc)
   */
  private void addNotification(Context context, boolean[] flags) {
    int descrId;
    int reqCode;

    int[] others;

    // A combined reminder cancels both single-eye ones, and a single-eye reminder cancels the
    // combined one. Left and right single reminders can be shown at the same time.
    if (flags[0] && flags[1]) {
      descrId = R.string.for_both_eyes;
      reqCode = ReminderAlarmActivator.ALARM_BOTH;
      others = new int[]{ReminderAlarmActivator.ALARM_LEFT, ReminderAlarmActivator.ALARM_RIGHT};
    } else if (flags[0]) {
      descrId = R.string.for_left_eye;
      reqCode = ReminderAlarmActivator.ALARM_LEFT;
      others = new int[]{ReminderAlarmActivator.ALARM_BOTH};
    } else if (flags[1]) {
      descrId = R.string.for_right_eye;
      reqCode = ReminderAlarmActivator.ALARM_RIGHT;
      others = new int[]{ReminderAlarmActivator.ALARM_BOTH};
    } else {
      // With neither flag set there is nothing to remind about, so no notification is posted.
      Log.e(TAG, "Invalid intent extra (false, false).");
      return;
    }

    String text = context.getString(descrId);
    String title = context.getString(R.string.app_name);

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    boolean remind_sound_on = prefs.getBoolean("remind_sound_on", false);
    boolean remind_vibr_on = prefs.getBoolean("remind_vibr_on", false);
    boolean remind_led_on = prefs.getBoolean("remind_led_on", false);

    NotificationCompat.Builder builder
      = new NotificationCompat.Builder(context)
          .setSmallIcon(R.drawable.icon)
          .setContentTitle(title)
          .setContentText(text)
          .setAutoCancel(true);

    if (remind_sound_on) {
      Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      builder.setSound(defaultSound);
    }

    if (remind_led_on) {
      // The yellow LED blinks 500 ms on and 4000 ms off.
      builder.setLights(Color.YELLOW, 500, 4000);
    }

    if (remind_vibr_on) {
      // The pattern alternates off and on durations in milliseconds: a 100 ms delay, then three
      // 250 ms pulses separated by 250 ms pauses.
      long[] vibration = new long[]{100, 250, 250, 250, 250, 250};
      builder.setVibrate(vibration);
    }

    Intent intent = new Intent(context, MainActivity.class);
    intent.putExtra(EXTRA_ALARMS, flags);
    // SINGLE_TOP delivers the intent to a MainActivity already at the top of the stack instead of
    // starting a new copy.
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    PendingIntent pi
      = PendingIntent.getActivity(context, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    builder.setContentIntent(pi);

    // ReminderSetupReceiver handles this action by clearing the alarm flags for these eyes.
    Intent onDeleteIntent = new Intent(ACTION_DELETE_REMINDER);
    onDeleteIntent.putExtra(EXTRA_ALARMS, flags);
    PendingIntent piDelete
      = PendingIntent.getBroadcast(context, reqCode, onDeleteIntent, 0);
    builder.setDeleteIntent(piDelete);

    NotificationManager nm
      = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // cancel other active notifications
    for (int i : others) {
      nm.cancel(i);
    }
    // Posting under reqCode means a later reminder of the same kind replaces the earlier one. It
    // also lets the activator's INIT pass cancel it by the same id.
    nm.notify(reqCode, builder.build());
  }
}
