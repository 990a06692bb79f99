/*
 * Provides a dialog preference that stores a time of day as a four-digit "HHmm" string, such as
 * "0905" for 9:05, the same form ReminderAlarmActivator parses from remind_time. onSetInitialValue
 * loads the time, falling back to the current time when no default is given. The dialog shows the
 * time in a TimePicker that follows the device's 12 or 24 hour setting, and OK writes the picked
 * time back if the change listener accepts it. The summary shows the time in the locale's format,
 * and the picker's hour and minute survive instance-state saves.
 */
package com.blogspot.prineria.lenses.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerPreference extends DialogPreference {
  /**
   * Zero-padded hour, then minute; for example, 7 and 5 give "0705".
   */
  private static final String HHMM = "%02d%02d";

  private static final String HH = "pickerHH";
  private static final String MM = "pickerMM";

  private static final String SUPER = "super";

  private String time = "0000";

  private TimePicker picker;

  public TimePickerPreference(Context c, AttributeSet attrs) {
    this(c, attrs, 0);
  }

  public TimePickerPreference(Context c, AttributeSet attrs, int defStyle) {
    super(c, attrs, defStyle);
    setPositiveButtonText(android.R.string.ok);
    setNegativeButtonText(android.R.string.cancel);
  }

  public TimePickerPreference(Context c) {
    this(c, null);
  }

  @Override
  protected View onCreateDialogView() {
    boolean is24h = DateFormat.is24HourFormat(getContext());
    picker = new TimePicker(getContext());
    picker.setIs24HourView(is24h);
    return picker;
  }

  @Override
  protected void onBindDialogView(View view) {
    super.onBindDialogView(view);

    // This expects a four-digit string; other lengths make substring throw.
    int h = Integer.valueOf(time.substring(0, 2));
    int m = Integer.valueOf(time.substring(2, 4));

    picker.setCurrentHour(h);
    picker.setCurrentMinute(m);
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);
    if (positiveResult) {
      // getCurrentHour reports 0 to 23 even in 12-hour view, so the formatted string is always a
      // 24-hour "HHmm".
      int h = picker.getCurrentHour();
      int m = picker.getCurrentMinute();

      time = String.format(HHMM, h, m);

      setSummary(getSummary());
      // time is already updated, but it is persisted only if the change listener accepts it.
      if (callChangeListener(time)) {
        persistString(time);
        notifyChanged();
      }
    }
  }

  @Override
  protected Object onGetDefaultValue(TypedArray typedArray, int index){
    return typedArray.getString(index);
  }

  @Override
  protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    if (restoreValue) {
      if (defaultValue == null) {
        // Without a default, a missing persisted time falls back to the current time.
        time = getPersistedString(now());
      } else {
        time = getPersistedString((String) defaultValue);
      }
    } else {
      if (defaultValue == null) {
        time = now();
      } else {
        time = (String) defaultValue;
      }
    }

    setSummary(getSummary());
  }

  private String now() {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(System.currentTimeMillis());
    int hrs = c.get(Calendar.HOUR_OF_DAY);
    int min = c.get(Calendar.MINUTE);

    // The current local hour and minute become "HHmm"; for example, 14:30 gives "1430".
    return String.format(HHMM, hrs, min);
  }

  @Override
  public CharSequence getSummary() {
    String timeFormatted = null;
    // The stored hour and minute are placed on today's date and formatted with the user's time
    // format; for example, "1430" becomes "2:30 PM" or "14:30".
    if (time != null && time.length() == 4) {
      int h = Integer.valueOf(time.substring(0, 2));
      int m = Integer.valueOf(time.substring(2, 4));
      Calendar c = Calendar.getInstance();
      c.setTimeInMillis(System.currentTimeMillis());
      c.set(Calendar.HOUR_OF_DAY, h);
      c.set(Calendar.MINUTE, m);
      c.set(Calendar.SECOND, 0);
      c.set(Calendar.MILLISECOND, 0);
      Date d = new Date(c.getTimeInMillis());
      timeFormatted = DateFormat.getTimeFormat(getContext()).format(d);
    }

    // null when no valid time is set
    return timeFormatted;
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Bundle bundle = new Bundle();
    if (picker != null) {
      int hh = picker.getCurrentHour();
      int mm = picker.getCurrentMinute();
      bundle.putInt(HH, hh);
      bundle.putInt(MM, mm);
    }
    // The superclass state is wrapped under SUPER so that onRestoreInstanceState can cast the
    // state back to Bundle and unwrap it.
    bundle.putParcelable(SUPER, super.onSaveInstanceState());
    return bundle;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    Bundle savedInstanceState = (Bundle) state;
    super.onRestoreInstanceState(savedInstanceState.getParcelable(SUPER));
    // The picker's hour and minute are restored only when the picker already exists.
    if (picker != null) {
      int hh = savedInstanceState.getInt(HH);
      int mm = savedInstanceState.getInt(MM);
      picker.setCurrentHour(hh);
      picker.setCurrentMinute(mm);
    }

  }
}
