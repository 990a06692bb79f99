/*
 * Shows the reminder preferences and, while the screen is in the foreground, reschedules the
 * reminder alarms with ReminderOption.INIT after each stored change.
 */
package com.blogspot.prineria.lenses.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.blogspot.prineria.lenses.R;
import com.blogspot.prineria.lenses.reminder.ReminderAlarmActivator;
import com.blogspot.prineria.lenses.reminder.ReminderOption;

/**
 * Reminder settings from R.xml.preferences. Every change reschedules the reminders, since nothing
 * else does after a settings change.
 */
public class SettingActivity extends PreferenceActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.preferences);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Registered in onResume and removed in onPause, so changes made while the screen is hidden
    // cause no rescheduling from here.
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  protected void onPause() {
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    super.onPause();
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // The changed key is ignored: any preference, even one unrelated to reminders, re-arms all
    // alarms.
    new ReminderAlarmActivator().updateAlarms(this, ReminderOption.INIT);
  }
}
