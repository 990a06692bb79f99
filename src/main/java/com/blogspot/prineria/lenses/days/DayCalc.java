/*
 * Works out how many days remain for one lens slot from its stored start date, wear period and
 * skipped-day count.
 */
package com.blogspot.prineria.lenses.days;

import java.util.Date;

public class DayCalc {
    private final Prefs prefs;

    
     public DayCalc(Prefs prefs) {
         this.prefs = prefs;
    }
    
    public Integer daysLeft(int idx, Date today) {
        int period = prefs.getPeriod(idx);
        int skipped = prefs.getSkipped(idx);
        Date startDate = prefs.getStartDate(idx);
        Integer result;

        // Null means the slot has no usable record: no start date or a negative period. Callers
        // show this as no lens.
        if (startDate == null || period < 0) {
            result = null;
        } else {
            // Skipped days extend the period. For example, period 14 and skipped 2 with a start 10
            // days ago gives 14 + 2 - 10 = 6, and a start 20 days ago clamps to 0.
            int daysAfterNew = Dates.daysBetween(startDate, today);
            
            // not less zero.
            result = Math.max(0, period + skipped - daysAfterNew);
        }
        return result;
    }

}
