/*
 * Shows one lens slot (0 or 1, passed as the idx argument) as a days-left counter and a used-today
 * check box, and keeps Prefs in step with the box. updateDaysLeftView redraws from DayCalc and
 * Prefs, setNewPeriod writes a fresh start for the slot, and UseChangedListener turns user toggles
 * into changes of the skipped count. The code raises leftUpdateInProcess while it sets the box
 * itself, so the listener ignores those programmatic changes. actualDate is reset to today's
 * midnight in onViewCreated and onResume before each redraw.
 */
package com.blogspot.prineria.lenses.days;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.blogspot.prineria.lenses.R;
import com.blogspot.prineria.lenses.reminder.ReminderAlarmActivator;
import com.blogspot.prineria.lenses.reminder.ReminderOption;
import com.blogspot.prineria.lenses.widget.DaysWidgetProvider;

import java.util.Arrays;
import java.util.Date;

public class DaysFragment extends Fragment {

    /**
     * Argument key for the slot index. DaysLeftClickListener and MainActivity read the same key
     * back from getArguments.
     */
    public static final String IDX = "idx"; 
    
    // Preferences.
    private Prefs prefs;
    // Days calc.
    private DayCalc dayCalc;
    
    private final ReminderAlarmActivator reminderAlarmActivator = new ReminderAlarmActivator(); 
    
    /**
     * Slot index, 0 or 1. It indexes the two-entry titles array, so any other value throws.
     */
    private int idx;
    
    /**
     * Midnight of the current day, set by updateDate. The same value is stored as the today date,
     * so later equals checks match within one day.
     */
    private Date actualDate;
    
    // Days check box.
    private CheckBox useToday;
    private TextView daysLeftNum;

    // If true processing programmed update check box/days left view.
    // Disable checking.
    private volatile boolean leftUpdateInProcess = false;
    
    
    @Override
     public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = new Prefs(getActivity());
        dayCalc = new DayCalc(prefs);

        // Arguments must be set before the fragment is created, as MainActivity does, and idx
        // stays fixed for the fragment's life.
        idx = getArguments().getInt(IDX);
     }
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // TODO: use container?
        final View view = inflater.inflate(R.layout.days_fragment,
            null);

        useToday = (CheckBox) view.findViewById(R.id.used);
        daysLeftNum = (TextView) view.findViewById(R.id.days_left_num);

        Configuration config = getResources().getConfiguration();
        // The mask keeps only the size class. Small screens get 40sp and normal screens 61sp,
        // while large and xlarge keep the layout's own size.
        int size = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
           
        if(size == Configuration.SCREENLAYOUT_SIZE_SMALL)
        {
            daysLeftNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        }
        
        if(size == Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
            daysLeftNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 61);
        }

        
        // Tapping the counter opens the period dialog for this slot only.
        View.OnClickListener daysLeftClickListener = new DaysLeftClickListener(this);
        daysLeftNum.setOnClickListener(daysLeftClickListener);
  
        int[] titles = { R.string.header_left, R.string.header_right };
        // idx 0 picks header_left and idx 1 picks header_right.
        String title = getResources().getString(titles[idx]);
        TextView header = (TextView)view.findViewById(R.id.days_header);
        header.setText(title);

        // Hide texts without text.
        for (Integer textId : Arrays.asList(R.id.days_left_top, R.id.days_left_bottom)) {
            TextView text = (TextView) view.findViewById(textId);
            CharSequence content = text.getText();
            
            // An empty layout text would still take space, so it is removed with GONE; otherwise
            // it is shown.
            if (content == null || content.length() == 0 ) {
                text.setVisibility(View.GONE);
                
            } else {
                text.setVisibility(View.VISIBLE);
            }
        }
        
        return view;
    }
    
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is attached before the first redraw. The flag inside updateDaysLeftView
        // keeps that redraw's setChecked from counting as a user toggle.
        useToday.setOnCheckedChangeListener(new UseChangedListener(idx));
        
        // updateDate must run first, because the redraw and the listener both read actualDate.
        updateDate();
        updateDaysLeftView();
    }
    
    private void updateDate() {
        actualDate = Dates.midnight(System.currentTimeMillis());
    }
    
    private void updateDaysLeftView() {
        Date today = actualDate;
        
        // Do not call preferences lenses - disable processing of it in days fragment
        leftUpdateInProcess = true;
        // When this is null the box is disabled and unchecked and the counter shows --.
        Integer daysLeft = dayCalc.daysLeft(idx, today);
        boolean use = daysLeft != null;
        
        useToday.setEnabled(use);

        if (use) {
            Date todayDate = prefs.getTodayDate();
            
            boolean samePeriod = today.equals(todayDate);  
            boolean usingToday = prefs.isUsingToday(idx);
            // On a new day, or when no today date is stored (equals against null is false), the
            // box shows checked by default. On the same day it shows the stored choice.
            boolean checked = !samePeriod || usingToday;
            
            useToday.setChecked(checked); 
                        
        } else {
            useToday.setChecked(false);
        }
        
        // Days view.
        // Two-digit display, e.g. 5 becomes "05".
        String daysLeftText = use ? String.format("%02d", daysLeft) : "--";
        daysLeftNum.setText(daysLeftText);

        // Zero days left gives a red background. For example, 0 gives red, while 3 or null gives
        // transparent.
        int bgColor = use && daysLeft == 0 ? Color.RED : Color.TRANSPARENT;
        daysLeftNum.setBackgroundColor(bgColor);

        // Enable processing of preferences.
        leftUpdateInProcess = false;
    }

    
    @Override
    public void onResume() {
        // Check period changes.
        updateDate();
        // actualDate is recomputed first, so a resume on a later day counts from the new midnight.
        updateDaysLeftView();
        
        super.onResume();
    }

    
    /**
     * Starts a new lens for this slot: the start date is today, the period is the given one, there
     * are no skipped days, and the slot is marked as used today. MainActivity calls this for each
     * selected slot.
     */
    public void setNewPeriod(int period) {
        Date today = actualDate;

        // The Prefs writes below are bracketed by edit here and commit at the end.
        prefs.edit();
        
        // Do not call preferences on update of ui
        // it can lead to state inconsistency.
        leftUpdateInProcess = true;
        
        // The flag is up, so the listener will not treat this setChecked as a user toggle that
        // would change skipped.
        useToday.setChecked(true);
        useToday.setEnabled(true);
          
        prefs.putStartDate(idx, today);
        prefs.putPeriod(idx, period);
        prefs.putSkipped(idx, 0);

        prefs.putUsingToday(idx, true);
        // Storing today with usingToday true keeps the box checked for the rest of the day in
        // later redraws.
        prefs.putTodayDate(today);
        
        leftUpdateInProcess = false;
        
        prefs.commit();

        // The redraw happens after commit, so it reads the values just written.
        updateDaysLeftView();
    }
    
    
    
    /**
     * Turns a user toggle of the box into a change of this slot's skipped count. Each skipped day
     * pushes the end of the period one day later.
     */
    private class UseChangedListener implements CompoundButton.OnCheckedChangeListener {
        private final int idx;

        public UseChangedListener(int idx) {
            this.idx = idx;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            // Programmatic setChecked calls arrive while the flag is set and are ignored here.
            if (!leftUpdateInProcess) {
                Date today = actualDate;
                Date lastToday = prefs.getTodayDate();
                boolean lastUsingToday = prefs.isUsingToday(idx);

                prefs.edit();

                int skipped = prefs.getSkipped(idx);

                // Nothing is recorded if skipped is negative or if no today date has ever been
                // stored.
                if (skipped >= 0 && lastToday != null) {
                    // On the same day, only a real change from the stored choice moves skipped, so
                    // unchecking and then rechecking nets zero. For example, with skipped 1 and
                    // used true, unchecking gives 2 and rechecking gives 1.
                    if (today.equals(lastToday)) {
                        if (!isChecked && lastUsingToday) {
                            skipped++;
                        } else if (isChecked && !lastUsingToday) {
                            skipped--;
                        }
                    } else {
                        // On a new day the box showed checked by default, so only unchecking
                        // counts as a skipped day.
                        if (!isChecked) {
                            skipped++;
                        }
                    }

                    prefs.putSkipped(idx, skipped);
                    prefs.putUsingToday(idx, isChecked);
                    prefs.putTodayDate(today);

                    prefs.commit();

                    // Redraws this slot, then refreshes the home-screen widgets and the reminder
                    // alarms from the updated Prefs.
                    updateDaysLeftView();
                    
                    // Change day count in widget.
                    DaysWidgetProvider.updateAll(getActivity());
                    
                    // Update notification status and alarm: today used. 
                    reminderAlarmActivator.updateAlarms(getActivity(), ReminderOption.INIT);
                }
            }
        }
    }


}
