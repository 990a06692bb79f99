/*
 * Edits one prescription slot, chosen by the EXTRA_IDX intent extra, using the same preference
 * keys as the read-only viewer but bound to EditText fields. Fields are filled from the
 * "prescription" preferences in onCreate. Every field is written back in onPause, even when
 * nothing changed, and each save is logged to Flurry with its slot index.
 */
package com.blogspot.prineria.lenses.prescr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.EditText;

import com.blogspot.prineria.lenses.R;
import com.blogspot.prineria.lenses.ads.Analytics;
import com.flurry.android.FlurryAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PrescriptionEditActivity extends ActionBarActivity {

    static final String EXTRA_IDX = "prescr_idx";
    private int idx;
    private final PrescriptionPrefs prPrefs = new PrescriptionPrefs();
    /**
     * Same key set as the viewer, mapped to EditText ids instead of TextView ids.
     */
    private final Map<String, Integer> PREF_TO_EDIT;


    public PrescriptionEditActivity() {
        final Map<String, Integer> m = new HashMap<String, Integer>();
        prPrefs.put(m,"AX", R.id.prescr_ax_L_edit, R.id.prescr_ax_R_edit);
        prPrefs.put(m,"BC", R.id.prescr_bc_L_edit, R.id.prescr_bc_R_edit);
        prPrefs.put(m,"CYL", R.id.prescr_cyl_L_edit, R.id.prescr_cyl_R_edit);
        prPrefs.put(m,"DIA", R.id.prescr_dia_L_edit, R.id.prescr_dia_R_edit);
        prPrefs.put(m,"SPH", R.id.prescr_sph_L_edit, R.id.prescr_sph_R_edit);
        m.put("name", R.id.prescr_name_edit);
        m.put("notes", R.id.prescr_notes_edit);
        PREF_TO_EDIT = Collections.unmodifiableMap(m);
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
        setContentView(R.layout.prescription_edit);
        final ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);

        final Intent intent = getIntent();
        // Falls back to slot 0 when the extra is missing.
        idx = intent.getIntExtra(EXTRA_IDX, 0);

        loadData();
    }

    @Override
    protected void onPause() {
        saveData();
        super.onPause();
    }


    /**
     * Blank fields are stored as empty strings, which the viewer shows as "-" for eye values;
     * commit writes synchronously, so values are stored before this returns.
     */
    private void saveData() {
        final SharedPreferences.Editor p = prPrefs.prescriptionPrefs(this).edit();
        for(Map.Entry<String, Integer> entry : PREF_TO_EDIT.entrySet())  {
            final String key = prPrefs.indexedPropName(entry.getKey(), idx);
            final int editId = entry.getValue();
            final EditText edit = (EditText) findViewById(editId);
            final String value = edit.getText().toString();
            p.putString(key, value);
        }
        p.commit();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("prescr_index", Integer.toString(idx));
        FlurryAgent.logEvent("save_prescription", params);

    }

    /**
     * A key that was never saved loads as an empty field.
     */
    private void loadData() {
        final SharedPreferences p = prPrefs.prescriptionPrefs(this);
        for(Map.Entry<String, Integer> entry : PREF_TO_EDIT.entrySet())  {
            final String key = prPrefs.indexedPropName(entry.getKey(), idx);
            final int editId = entry.getValue();
            final EditText edit = (EditText) findViewById(editId);
            final String value = p.getString(key, "");
            edit.setText( value );
        }
    }

}
