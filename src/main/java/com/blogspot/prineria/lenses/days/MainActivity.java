/*
 * Main screen. It hosts two DaysFragment slots (0 left, 1 right), the options menu, a banner ad
 * when the donation package is absent, and Flurry session and event logging. Menu choices and
 * counter taps go through showPeriodDialog, whose PeriodClickListener calls setNewPeriod.
 * setNewPeriod forwards the period to each selected fragment, then refreshes widgets and reminder
 * alarms. Reminder flags in an intent, whether at creation or through onNewIntent, mark those
 * alarms as deactivated. When an ad view exists, it follows the activity's pause, resume and
 * destroy.
 */
package com.blogspot.prineria.lenses.days;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.blogspot.prineria.lenses.AppConfig;
import com.blogspot.prineria.lenses.R;
import com.blogspot.prineria.lenses.ads.Ads;
import com.blogspot.prineria.lenses.ads.Analytics;
import com.blogspot.prineria.lenses.ads.Donation;
import com.blogspot.prineria.lenses.prescr.PrescriptionActivity;
import com.blogspot.prineria.lenses.reminder.ReminderAlarmActivator;
import com.blogspot.prineria.lenses.reminder.ReminderAlarmReceiver;
import com.blogspot.prineria.lenses.reminder.ReminderOption;
import com.blogspot.prineria.lenses.settings.SettingActivity;
import com.blogspot.prineria.lenses.widget.DaysWidgetProvider;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends ActionBarActivity {
    /**
     * init is called in onCreate before getMarket is used for logging.
     */
    private final AppConfig config = new AppConfig();
    
    private final MirrorRunner mirrorRunner = new MirrorRunner();
    private final  Donation donation = new Donation();
    private final Ads ads = new Ads();
    private final ReminderAlarmActivator reminderAlarmActivator = new ReminderAlarmActivator();

    /**
     * Null when the donation package was present at creation. Every use checks for null.
     */
    private AdView adView;
    
    @Override
    protected void onStart() {
        super.onStart();
        // The Flurry session runs from onStart to onStop, and events logged in between belong to
        // it.
        FlurryAgent.onStartSession(this, Analytics.FLURRY_API_KEY);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent goes through onNewIntent, so its reminder flags are handled the
        // same way as later intents.
        onNewIntent(getIntent());
        
        // With readAgain false, defaults from the preferences XML are written only once and never
        // overwrite values the user has already set.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        
        setContentView(R.layout.main);
        
        Prefs prefs = new Prefs(this);
        prefs.convertConfiguration();
                
        // Initialize app configuration for market type.
        config.init(this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        
        // Container ids in slot order, index 0 left and 1 right. The loop depends on this order.
        List<Integer> fragments = Arrays.asList(R.id.days_fragment_L, R.id.days_fragment_R); 
        
        for (int idx = 0; idx < 2; idx++) {
            DaysFragment fragment = new DaysFragment();
            
            Bundle arguments = new Bundle();
            // Each fragment learns its slot only through this argument, which
            // DaysFragment.onCreate reads back.
            arguments.putInt(DaysFragment.IDX, idx);
            
            fragment.setArguments(arguments);
        
            // replace removes any fragment already in the container, such as one restored from
            // saved state, so each container holds one slot.
            ft.replace(fragments.get(idx), fragment);
        }

        ft.commit();

        // Ads.
        boolean donated = donation.isDonated(this);
                
        if (!donated) { 
           adView = ads.createAdView(this, R.id.ad_stub);
        }
        
        Map<String, String> params = new HashMap<String, String>();
        // The paid and market params are logged each time the activity is created.
        params.put("paid", Boolean.toString(donated));
        params.put("market", config.getMarket());
        
        FlurryAgent.logEvent("view_days_left", params);
    }
    
    @Override
    protected void onDestroy() {
        // The ad view is released before the activity goes away.
        if (adView != null) {
            adView.destroy();
        }
        
        super.onDestroy();
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }
    
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuMirror = menu.findItem(R.id.menu_mirror);
        // The mirror item is shown only on the Google market build and when MirrorRunner finds the
        // needed cameras and the installed mirror app.
        menuMirror.setVisible(config.isGoogleMarket() && mirrorRunner.canRunMirror(this));
        
        MenuItem menuDonate = menu.findItem(R.id.menu_donate);
        // The donate item is hidden once the donation package is installed and is never shown
        // outside the Google market build.
        menuDonate.setVisible(config.isGoogleMarket() && !donation.isDonated(this));
        
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        
        switch (item.getItemId()) {
            case R.id.menu_new_LR: {
                BitSet selectedLenses = new BitSet(2);
                // set(0, 2) excludes its end, so it sets bits 0 and 1 and selects both slots.
                selectedLenses.set(0, 2);
                
                showPeriodDialog(selectedLenses);    
                break;
            }
            
            case R.id.menu_new_L: {
                BitSet selectedLenses = new BitSet(2);
                // Bit 0 is the left slot.
                selectedLenses.set(0);
                
                showPeriodDialog(selectedLenses);    
            
                break;
            }
            
            case R.id.menu_new_R: {
                BitSet selectedLenses = new BitSet(2);
                // Bit 1 is the right slot.
                selectedLenses.set(1);
                
                showPeriodDialog(selectedLenses);    
            
                break;
            }
            
            case R.id.menu_prescription: {
                Intent intent = new Intent(this, PrescriptionActivity.class);
                startActivity(intent);
                
                break;
            }

            case R.id.menu_settings: {
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;
            }
            
            case R.id.menu_donate: {
                donation.goMarket(this);
                break;
            }
        
            
            case R.id.menu_mirror: {
                mirrorRunner.run(this);
                break;
            }
            
            default: {
                // Items not handled here go to the default handling, and its result is returned.
                result = super.onOptionsItemSelected(item);
                break;
            }
        }

        
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A normal launch has no such extra, so alarms are left untouched. Only a present array is
        // passed on.
        boolean[] initAlarms = intent.getBooleanArrayExtra(ReminderAlarmReceiver.EXTRA_ALARMS);
        
        if (initAlarms != null) {
            reminderAlarmActivator.markDeactivated(this, initAlarms);
        }
    }

    @Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		// The ad resumes after super.onResume, and updateDonated then hides it if a donation was
		// made while the activity was away.
		super.onResume();
		
		if (adView != null) {
			adView.resume();
		}
		
		updateDonated();
	}

	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = super.onCreateDialog(id);
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    
    /**
     * Only hides the ad and never shows it again. If no ad was created at startup there is nothing
     * to hide.
     */
    private void updateDonated() {
        boolean isDonated = donation.isDonated(this);
        
        // Hide ad on donated.
        if (isDonated && adView != null) {
            adView.setVisibility(View.GONE);
        }
    }


    /**
     * Applies a new period to every selected slot and then logs it. The selected bits must match
     * the idx arguments given in onCreate.
     */
    public void setNewPeriod(BitSet selectedLenses, int period) {
        FragmentManager fm = getSupportFragmentManager();
        
        List<Fragment> fragments = fm.getFragments();
        for (Fragment f : fragments) {
            // instanceof also skips null entries and any other fragment types in the list.
            if (f instanceof DaysFragment) {
                DaysFragment daysFragment = (DaysFragment)f;
                int idx = daysFragment.getArguments().getInt(DaysFragment.IDX);
                
                if (selectedLenses.get(idx)) {
                    // Widgets and alarms are refreshed once, after all selected slots have been
                    // reset.
                    daysFragment.setNewPeriod(period);
                }
            }
        }
        
        // Change day count in widget.
        DaysWidgetProvider.updateAll(this);
        // Update notification status and alarm: lense finished. 
        reminderAlarmActivator.updateAlarms(this, ReminderOption.INIT);
        
        Map<String, String> params = new HashMap<String, String>();
        // For example, both slots with 30 days logs lense_period 30, lense_left true and
        // lense_right true.
        params.put("lense_period", Integer.toString(period));
        params.put("lense_left", Boolean.toString(selectedLenses.get(0)));
        params.put("lense_right", Boolean.toString(selectedLenses.get(1)));
        
        FlurryAgent.logEvent("new_lenses", params);
    }
    
    /**
     * Builds one label per preset period from R.array.periods plus a final Other entry.
     * PeriodClickListener treats index periods.length as Other, so two presets give three labels
     * with Other at index 2.
     */
    public void showPeriodDialog(BitSet selectedLenses) {
        int[] periods = getResources().getIntArray(R.array.periods);
        
        String[] labels = new String[periods.length + 1];
        String days = getResources().getString(R.string.days);
        
        for (int period = 0; period < periods.length; period++) {
            // R.string.days must hold a format placeholder that takes the integer period.
            labels[period] = String.format(days, periods[period]);
        }
        
        labels[labels.length - 1] = getResources().getString(R.string.other);
        
        AlertDialog.Builder periodBuilder = new AlertDialog.Builder(this);
        periodBuilder.setTitle(R.string.period);
        periodBuilder.setItems(labels, new PeriodClickListener(this, selectedLenses, periods));
    
        AlertDialog periodDialog = periodBuilder.create();
        periodDialog.show();
    }
    

}
