/*
 * Shows one of three stored contact-lens prescriptions read-only, with left and right eye values,
 * a name and notes read from the "prescription" preferences. The chosen slot idx is restored from
 * CURRENT_PRESCR in onCreate, changed by tab selection, saved again in onPause and handed to
 * PrescriptionEditActivity when editing. loadData fills the views for the current slot on every
 * resume and tab change. An ad view exists only for users who have not donated, and Flurry
 * sessions bracket onStart and onStop.
 */
package com.blogspot.prineria.lenses.prescr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.blogspot.prineria.lenses.AppConfig;
import com.blogspot.prineria.lenses.R;
import com.blogspot.prineria.lenses.ads.Ads;
import com.blogspot.prineria.lenses.ads.Analytics;
import com.blogspot.prineria.lenses.ads.Donation;
import com.blogspot.prineria.lenses.settings.SettingActivity;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PrescriptionActivity extends ActionBarActivity implements ActionBar.TabListener {
    private AdView adView;
    private int idx;
    private final PrescriptionPrefs prPrefs = new PrescriptionPrefs();
    private final AppConfig config = new AppConfig();
    private final Ads ads = new Ads();
    private final Donation donation = new Donation();

    /**
     * Maps each unindexed preference key, such as "AX_OS", to its TextView id; loadData adds the
     * slot index to the key.
     */
    private final Map<String, Integer> prefToView;

    public PrescriptionActivity() {
        final Map<String, Integer> m = new HashMap<String, Integer>();
        // Each call adds two entries, one with the "_OS" suffix for the left view and one with
        // "_OD" for the right.
        prPrefs.put(m, "AX", R.id.prescr_ax_L, R.id.prescr_ax_R);
        prPrefs.put(m, "BC", R.id.prescr_bc_L, R.id.prescr_bc_R);
        prPrefs.put(m, "CYL", R.id.prescr_cyl_L, R.id.prescr_cyl_R);
        prPrefs.put(m, "DIA", R.id.prescr_dia_L, R.id.prescr_dia_R);
        prPrefs.put(m, "SPH", R.id.prescr_sph_L, R.id.prescr_sph_R);
        m.put("name", R.id.prescr_name);
        m.put("notes", R.id.prescr_notes);
        prefToView = Collections.unmodifiableMap(m);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, Analytics.FLURRY_API_KEY);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prescription);


        final ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        final boolean donated = donation.isDonated(this);
        if (!donated) {
            // adView stays null after a donation, and every later use checks for null.
            adView = ads.createAdView(this, R.id.ad_stub);
        }
        final SharedPreferences p = prPrefs.prescriptionPrefs(this);
        // Falls back to slot 0 when no slot has been saved yet.
        idx = p.getInt(PrescriptionPrefs.CURRENT_PRESCR, 0);

        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Tabs are labelled 1 to 3 but tagged with the 0-based slot, and the one matching idx is
        // added as selected.
        for(int i=0; i < 3; i++) {
            final ActionBar.Tab tab = bar.newTab();
            tab.setText( ""+(i+1) );
            tab.setTabListener(this);
            tab.setTag(i);
            bar.addTab(tab, i == idx );
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("paid", Boolean.toString(donated));
        FlurryAgent.logEvent("view_prescription", params);
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        // Saves the current slot so the screen reopens on the same tab; apply writes
        // asynchronously.
        final SharedPreferences p = prPrefs.prescriptionPrefs(this);
        final SharedPreferences.Editor editor = p.edit();
        editor.putInt(PrescriptionPrefs.CURRENT_PRESCR, idx);
        editor.apply();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here shows values just saved by PrescriptionEditActivity when the user
        // returns.
        loadData();
        if (adView != null) {
            adView.resume();
        }
        // Hides an ad that was created before a donation completed.
        updateDonated();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.prescr_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem donate = menu.findItem(R.id.menu_donate);
        // The donate item appears only on Google market builds for users who have not donated.
        donate.setVisible(config.isGoogleMarket() && !donation.isDonated(this) );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch ( item.getItemId() ) {
            case R.id.menu_settings: {
                final Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                return true;
            }
            case R.id.menu_donate: {
                donation.goMarket(this);
                return true;
            }
            case R.id.menu_prescr_edit: {
                final Intent intent = new Intent(this, PrescriptionEditActivity.class);
                intent.putExtra(PrescriptionEditActivity.EXTRA_IDX, idx);
                startActivity(intent);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The tag holds the 0-based slot set in onCreate.
        idx = (Integer) tab.getTag();
        loadData();
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }


    private void updateDonated() {
        if (donation.isDonated(this) && adView != null) {
            adView.setVisibility(View.GONE);
        }
    }


    /**
     * For each mapped key, for example "SPH_OD" at slot 2, it reads "SPH_OD[2]"; blank or missing
     * eye values show "-", while blank name and notes stay empty.
     */
    private void loadData() {
        final SharedPreferences p = prPrefs.prescriptionPrefs(this);
        for(Map.Entry<String, Integer> entry : prefToView.entrySet())  {
            final String key = prPrefs.indexedPropName(entry.getKey(), idx);
            final int textId = entry.getValue();
            final TextView text = (TextView) findViewById(textId);
            String value = p.getString(key, "");
            if(prPrefs.isEyeParam(entry.getKey()) && (value==null || value.trim().length() == 0)) {
                value = "-";
            }
            text.setText( value );
        }
    }

}
