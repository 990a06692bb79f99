/*
 * Checks the day rules on lens data written straight into Prefs: days left from a start date,
 * period and skipped days, the daily reset of the used box, and the conversion of data left by
 * config versions 0, 1 and 2. stored() builds each case and may leave out the version to look like
 * old data.
 */
package com.blogspot.prineria.lenses.days;

import static com.blogspot.prineria.lenses.Phone.DAY;
import static com.blogspot.prineria.lenses.Phone.app;
import static com.blogspot.prineria.lenses.Phone.launch;
import static com.blogspot.prineria.lenses.Phone.lenses;
import static com.blogspot.prineria.lenses.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.blogspot.prineria.lenses.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DayRulesTest {

    /** Stores a lens as an older version of the app left it: no version unless one is given. */
    private static Prefs stored(Integer cfgVer, Date start, int period, int skipped, boolean usingToday) {
        Prefs prefs = new Prefs(app());
        prefs.edit();
        if (cfgVer != null) {
            prefs.putCfgVer(cfgVer);
        }
        prefs.putStartDate(0, start);
        prefs.putPeriod(0, period);
        prefs.putSkipped(0, skipped);
        prefs.putUsingToday(0, usingToday);
        prefs.commit();
        return prefs;
    }

    @Test
    public void daysLeftCountSkippedDaysAndWholeDaysAcrossClockChanges() {
        TimeZone zone = TimeZone.getDefault();
        // A fixed zone with known clock changes makes the 23 and 25 hour days real; the finally
        // restores the default for the other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            Prefs prefs = stored(Prefs.CURRENT_CFG_VER, new GregorianCalendar(2026, Calendar.MARCH, 28).getTime(), 14, 2, true);
            // Start two days before the check, across the 23-hour day, with period 14 and 2
            // skipped: 14 - 2 + 2 = 14.
            DayCalc calc = new DayCalc(prefs);
            // 29 March has 23 hours and 25 October 25: each still counts as one day.
            assertEquals(Integer.valueOf(14), calc.daysLeft(0, new GregorianCalendar(2026, Calendar.MARCH, 30).getTime()));
            // Start three days before the check, across the 25-hour day: 14 - 3 + 2 = 13. The same
            // store is rewritten, and the assertion relies on calc reading the new start.
            stored(Prefs.CURRENT_CFG_VER, new GregorianCalendar(2026, Calendar.OCTOBER, 24).getTime(), 14, 2, true);
            assertEquals(Integer.valueOf(13), calc.daysLeft(0, new GregorianCalendar(2026, Calendar.OCTOBER, 27).getTime()));
            // Lens 1 was never stored, so its days left are null.
            assertNull(calc.daysLeft(1, new GregorianCalendar(2026, Calendar.OCTOBER, 27).getTime()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void onNewDayBoxStartsCheckedAndOnlyUncheckCounts() {
        long now = System.currentTimeMillis();
        // Start five days back, period 14, one skipped day, box left unchecked, and a stored day
        // one day old.
        Prefs prefs = stored(Prefs.CURRENT_CFG_VER, Dates.midnight(now - 5 * DAY), 14, 1, false);
        prefs.edit();
        prefs.putTodayDate(Dates.midnight(now - DAY));
        prefs.commit();

        MainActivity activity = launch();
        CheckBox used = (CheckBox) activity.findViewById(R.id.days_fragment_L).findViewById(R.id.used);
        // The stored day is yesterday, so the launch treats this as a new day and checks the box
        // again; 14 - 5 + 1 = 10.
        assertTrue(used.isChecked());
        assertEquals("10", text(activity, R.id.days_fragment_L, R.id.days_left_num));

        // Unchecking adds a skipped day, 14 - 5 + 2 = 11, and stamps today as the stored day.
        used.performClick();
        assertEquals("11", text(activity, R.id.days_fragment_L, R.id.days_left_num));
        assertEquals(Dates.midnight(now), prefs.getTodayDate());
        assertFalse(prefs.isUsingToday(0));
    }

    @Test
    public void convertConfigurationFromVersionsZeroOneAndTwo() {
        // Version 0 kept one lens: the launch copies it to the right one.
        Date start = Dates.midnight(System.currentTimeMillis() - 2 * DAY);
        Prefs prefs = stored(null, start, 30, 1, false);
        MainActivity activity = launch();
        // Two days from a 30-day start with one skip: 30 - 2 + 1 = 29, now shown on the right
        // panel.
        assertEquals("29", text(activity, R.id.days_fragment_R, R.id.days_left_num));
        assertEquals(start, prefs.getStartDate(1));
        assertEquals(1, prefs.getSkipped(1));
        assertFalse(prefs.isUsingToday(1));
        assertEquals(Prefs.CURRENT_CFG_VER, prefs.getCfgVer());

        // Version 1 had both dates but no "used today" for the right lens.
        lenses().edit().clear().commit();
        stored(1, start, 30, 0, false).convertConfiguration();
        assertNull(prefs.getStartDate(1));
        assertFalse(prefs.isUsingToday(1));

        // Version 2 had everything.
        lenses().edit().clear().commit();
        stored(2, start, 30, 0, false).convertConfiguration();
        assertTrue(prefs.isUsingToday(1));
        assertEquals(Prefs.CURRENT_CFG_VER, prefs.getCfgVer());
    }
}
