/*
 * Finds the local midnight of an instant, counts whole days between two such midnights, and reads
 * and writes a day as yyyy-MM-dd text. Day counts are meant for arguments that both come from
 * midnight(), so the difference is whole days apart from a clock change.
 */
package com.blogspot.prineria.lenses.days;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day arithmetic in local time, and the text form in which Prefs stores a day.
 */
public class Dates {
    /**
     * Computed in int: 86,400,000 is below the int limit, so the product does not overflow.
     */
    private static final long DAY = 1000 * 60 * 60 * 24;
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private Dates() {
    }

    /**
     * The local midnight that starts the day holding the given instant.
     */
    public static Date midnight(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Whole days between two midnights. Rounding lets a 23 or 25 hour day, with a clock change,
     * count as one.
     */
    public static int daysBetween(Date from, Date to) {
        // Example: two midnights with a 23-hour day between them are 47 hours apart, 47 / 24 =
        // 1.96, which rounds to 2.
        return (int) Math.round((to.getTime() - from.getTime()) / (double) DAY);
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    /**
     * @return null when nothing is stored or the text is not a date.
     */
    public static Date parseDate(String text) {
        Date result = null;
        if (text != null) {
            try {
                result = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
            } catch (ParseException e) {
                result = null;
            }
        }
        return result;
    }
}
