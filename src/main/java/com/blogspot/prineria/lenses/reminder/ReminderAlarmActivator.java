/*
 * Schedules the lens-change reminder alarms for the two eyes through AlarmManager and keeps a
 * per-eye "alarm set" flag in Prefs. updateAlarms reads the reminder settings, gets each eye's
 * trigger time from alarmTime, filters those times by the ReminderOption, stores which eyes still
 * have an alarm, and then calls updateAlarm once for each alarm kind. Eyes due at the same moment
 * share one ALARM_BOTH alarm instead of getting two. markDeactivated clears the flags of eyes
 * whose reminder was dismissed, so a later RESTORE pass does not schedule them again.
 */
package com.blogspot.prineria.lenses.reminder;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.blogspot.prineria.lenses.days.Prefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReminderAlarmActivator {
  private static final String TAG = "Lenses ReminderAlarmActivator";

  /**
   * These are bit masks: bit 1 is the left eye (index 0), bit 2 is the right eye (index 1), and 3
   * sets both. The same values serve as PendingIntent request codes and as notification ids.
   */
  static final int ALARM_LEFT = 1;
  static final int ALARM_RIGHT = 2;
  static final int ALARM_BOTH = 3;

  public void updateAlarms(Context context, ReminderOption option) {
    // A fresh setup removes any reminder notifications already posted under any of the three ids.
    if (option == ReminderOption.INIT) {
      NotificationManager nm
        = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      nm.cancel(ALARM_LEFT);
      nm.cancel(ALARM_RIGHT);
      nm.cancel(ALARM_BOTH);
    }

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    boolean remind = prefs.getBoolean("remind", false);
    int daysBefore = prefs.getInt("remind_days", 3);
    String timeStr = prefs.getString("remind_time", "1400");
    // remind_time is an "HHmm" string such as "1400", which is split into hour 14 and minute 0.
    int hh = Integer.valueOf(timeStr.substring(0, 2));
    int mm = Integer.valueOf(timeStr.substring(2, 4));

    // time of alarm (null corresponds to a "do not show" alarm)
    List<Long> times = new ArrayList<Long>(2);

    Prefs p = new Prefs(context);
    if (remind) {
      long now = System.currentTimeMillis();
      for (int i = 0; i < 2; i++) {
        Long time = alarmTime(p, i, hh, mm, daysBefore);
        // INIT drops a time that has already passed. RESTORE drops an eye whose flag was cleared,
        // for example after its reminder was dismissed.
        if ((option == ReminderOption.INIT && time != null && time < now)
            || (option == ReminderOption.RESTORE && !p.isAlarmSet(i))) {
          time = null;
        }

        times.add(time);
      }
    } else {
      for (int i = 0; i < 2; i++) {
        times.add(null);
      }
    }

    // update preferences
    p.edit();
    for (int i = 0; i < times.size(); i++) {
      p.putAlarmSet(i, times.get(i) != null);
    }
    p.commit();

    // Equal times give one combined alarm and cancel the single ones. For example, left and right
    // both at T schedule ALARM_BOTH and cancel LEFT and RIGHT, while left at T and right null
    // schedule LEFT only and cancel BOTH.
    updateAlarm(context, times.get(0) != null && times.get(0).equals(times.get(1)),
                         times.get(0), ALARM_BOTH);
    updateAlarm(context, times.get(0) != null
            && !times.get(0).equals(times.get(1)), times.get(0), ALARM_LEFT);
    updateAlarm(context, times.get(1) != null
            && !times.get(1).equals(times.get(0)), times.get(1), ALARM_RIGHT);
  }

  private void updateAlarm(Context context, boolean exists, Long time, int eye) {
    // ALARM_BOTH (3) yields {true, true}, ALARM_LEFT yields {true, false} and ALARM_RIGHT yields
    // {false, true}.
    boolean[] alarms = new boolean[]{(eye & ALARM_LEFT) != 0, (eye & ALARM_RIGHT) != 0};
    Intent intent = new Intent(ReminderAlarmReceiver.ACTION_REMIND);
    intent.setClass(context, ReminderAlarmReceiver.class);
    intent.putExtra(ReminderAlarmReceiver.EXTRA_FLAGS, alarms);
    // Using eye as the request code keeps the three alarms apart, and FLAG_UPDATE_CURRENT
    // refreshes the extras of an existing one. cancel matches by the same code and intent.
    PendingIntent pendingIntent
      = PendingIntent.getBroadcast(context, eye, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (exists) {
      am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    } else {
      am.cancel(pendingIntent);
    }
  }

  /**
   * @return null if there is no date for the eye specified;
   *     date in milliseconds otherwise.
   */
  private Long alarmTime(Prefs prefs, int eye, int hh, int mm, int daysBefore) {
    Long result;
    int period = prefs.getPeriod(eye);
    int skipped = prefs.getSkipped(eye);
    Date startDate = prefs.getStartDate(eye);

    if (startDate == null || period < 0) { // lens is not put on
      result = null;
    } else {
      Calendar c = Calendar.getInstance();
      c.setTimeInMillis(startDate.getTime());
      // The trigger is the start date plus period plus skipped days minus daysBefore, at hh:mm.
      // For example, period 14, skipped 1 and daysBefore 3 fire 12 days after the start date at
      // 14:00.
      int days = period + skipped - daysBefore; // remind daysBefore days ahead
      c.set(Calendar.HOUR_OF_DAY, hh);
      c.set(Calendar.MINUTE, mm);
      c.set(Calendar.SECOND, 0);
      c.set(Calendar.MILLISECOND, 0);
      c.add(Calendar.DATE, days);
      result = c.getTimeInMillis();
    }

    return result;
  }

  public void markDeactivated(Context context, boolean[] alarms) {
    if (alarms.length != 2) {
      Log.e(TAG, "alarms.length != 2");
    }

    Prefs p = new Prefs(context);
    p.edit();
    // Only true entries clear a flag; a false entry leaves that eye's stored flag as it was.
    for (int i = 0; i < alarms.length; i++) {
      if (alarms[i]) {
        p.putAlarmSet(i, false);
      }
    }
    p.commit();
  }
}
