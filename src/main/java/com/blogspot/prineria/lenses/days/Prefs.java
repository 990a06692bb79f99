/*
 * Wraps the app's private "lenseSettings" SharedPreferences in typed getters and setters keyed by
 * slot index or widget id. Reads go straight to the stored preferences, while every put or remove
 * goes through a per-thread editor. That editor must be opened by edit() before the writes and
 * closed by commit() after them. Dates are stored as strings produced by Dates.formatDate and read
 * back through Dates.parseDate. convertConfiguration upgrades older stored layouts by copying
 * slot-0 values into slot 1 and stamping CURRENT_CFG_VER.
 */
package com.blogspot.prineria.lenses.days;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

import java.util.Date;

public class Prefs {
    /**
     * Compared with the stored cfgVer by convertConfiguration, which writes this value once
     * migration has run.
     */
    public static final int CURRENT_CFG_VER = 3;

    private static final String TODAY = "today";
    private static final String PERIOD = "period";
    private static final String SKIPPED = "skipped";
    private static final String START_DATE = "startDate";
    private static final String TODAY_DATE = "todayDate";
    private static final String CFG_VER = "cfgVer";
    private static final String WIDGET_PREFIX = "widget";
    private static final String WIDGET_TEXT_COLOR = "textColor";
    private static final String PREFS_NAME = "lenseSettings";
    private static final String ALARM_SET = "alarmSet";
    private static final String PRESCR_USED_TIMES = "prescrUsedTimes";
    private static final String TAG = "Lenses prefs";
    private SharedPreferences prefs;
    /**
     * Each thread holds its own pending editor, so a put call on a thread that has not called
     * edit() throws NullPointerException.
     */
    private ThreadLocal<SharedPreferences.Editor> editor = new ThreadLocal<SharedPreferences.Editor>();

    public Prefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * If an editor is already open it is only logged and then replaced, so any uncommitted changes
     * in the earlier editor are never written.
     */
    public void edit() {
        if(editor.get() != null) {
            Log.e(TAG, "editor != null");
        }
        editor.set(prefs.edit());
    }

    /**
     * commit writes synchronously, then clears the slot so the next edit() starts fresh; calling
     * this without a prior edit() throws NullPointerException.
     */
    public void commit() {
        editor.get().commit();
        editor.set(null);
    }

    private String widgetPropName(int widgetId, String propName) {
        // For example, widget 7 gives "widget_7_textColor".
        return WIDGET_PREFIX + "_" + widgetId + "_" + propName;
    }

    private String indexedPropName(final String name, final int idx) {
        // Slot 0 uses the bare name and other slots add a bracketed index, so slot 2 of "period"
        // is "period[2]" while slot 0 is just "period".
        return ( idx != 0 ? name + "[" + idx + "]" : name );
    }

    public int getCfgVer() {
        return prefs.getInt(CFG_VER, 0);
    }

    public void putCfgVer(int v) {
        editor.get().putInt(CFG_VER, v);
    }


    public int getPeriod(final int idx) {
        // Returns -1 when no period has been stored for the slot.
        return prefs.getInt(indexedPropName(PERIOD, idx), -1);
    }

    public void putPeriod(final int idx, int v) {
        editor.get().putInt(indexedPropName(PERIOD, idx), v);
    }

    public int getSkipped(final int idx) {
        return prefs.getInt(indexedPropName(SKIPPED, idx), 0);
    }

    public void putSkipped(final int idx, int v) {
        editor.get().putInt(indexedPropName(SKIPPED, idx), v);
    }


    public Date getStartDate(final int idx) {
        final String propName = indexedPropName(START_DATE, idx);
        // A missing key passes null to Dates.parseDate.
        return Dates.parseDate(prefs.getString(propName, null));
    }

    public void putStartDate(final int idx, Date v) {
        final String propName = indexedPropName(START_DATE, idx);
        editor.get().putString(propName, Dates.formatDate(v));
    }

    public Date getTodayDate() {
        return Dates.parseDate(prefs.getString(TODAY_DATE, null));
    }

    public void putTodayDate(Date v) {
        editor.get().putString(TODAY_DATE, Dates.formatDate(v));
    }


    public boolean isUsingToday(final int idx) {
        // Defaults to true when the slot has no stored flag.
        return prefs.getBoolean(indexedPropName(TODAY, idx), true);
    }

    public void putUsingToday(final int idx, boolean v) {
        editor.get().putBoolean(indexedPropName(TODAY, idx), v);
    }


    public int getWidgetTextColor(final int widgetId) {
        return prefs.getInt(widgetPropName(widgetId, WIDGET_TEXT_COLOR),Color.parseColor("#7daff3"));
    }

    public void putWidgetTextColor(final int widgetId, int color) {
        editor.get().putInt(widgetPropName(widgetId, WIDGET_TEXT_COLOR), color);
    }


    public void removeWidgetProps(final int widgetId) {
        editor.get().remove(widgetPropName(widgetId, WIDGET_TEXT_COLOR));
    }

    public boolean isAlarmSet(int alarmIdx) {
        // Unlike indexedPropName, the index is always bracketed, so alarm 0 is "alarmSet[0]".
        return prefs.getBoolean(ALARM_SET + "[" + alarmIdx + "]", true);
    }

    public void putAlarmSet(int alarmIdx, boolean set) {
        editor.get().putBoolean(ALARM_SET + "[" + alarmIdx + "]", set);
    }

    // Migrates settings stored by older configuration versions to the current one
    public void convertConfiguration() {
        // Returns 0 when no version has ever been stored, so that case runs both migration steps
        // below.
        final int cfgVer = getCfgVer();
        if(cfgVer != CURRENT_CFG_VER) {
            edit();
            putCfgVer(CURRENT_CFG_VER);
            // Copies start date, skipped and period from the bare keys into slot 1, but only when
            // a start date existed; the reads use committed values, not the pending edits.
            if(cfgVer < 1) {
                final Date date = getStartDate(0);
                if(date != null) {
                    putStartDate(1, date);
                    final int skipped = getSkipped(0);
                    putSkipped(1, skipped);
                    final int period = getPeriod(0);
                    putPeriod(1, period);
                }
            }
            // A stored version of 2 skips both blocks, so moving to 3 only rewrites the version
            // number.
            if(cfgVer < 2) {
                final boolean isUsingToday = isUsingToday(0);
                putUsingToday(1, isUsingToday);
            }
            commit();
        }
    }

}
