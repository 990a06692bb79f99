/*
 * Tells updateAlarms which times to drop: INIT drops past times, and RESTORE drops eyes that are
 * not flagged.
 */
package com.blogspot.prineria.lenses.reminder;

public enum ReminderOption {
  INIT, RESTORE
}
