/*
 * Handles a pick in the period list. A preset index applies that period at once, while the last
 * index opens a custom dialog with a number field, OK and Cancel. Either way the period goes to
 * MainActivity.setNewPeriod with the slots chosen when the list was built. While the custom dialog
 * is open, updateOkButton keeps OK enabled only when the field is non-empty, running on every text
 * change.
 */
package com.blogspot.prineria.lenses.days;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.blogspot.prineria.lenses.R;

import java.util.BitSet;

public class PeriodClickListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;
    private final BitSet selectedLenses;
    /**
     * Preset periods in list order, so the item index maps directly to a period.
     */
    private final int[] periods;
    
    /**
     * These three fields are set only when the Other entry is chosen. updateOkButton reads them,
     * so it can run only after that branch has filled them.
     */
    private Dialog periodDialog;
    private EditText periodEdit;
    private Button btnOk;
    
    public PeriodClickListener(MainActivity activity,
            BitSet selectedLenses,
            int[] periods)
    {
        this.activity  = activity;
        this.selectedLenses = selectedLenses;
        this.periods = periods;
   }

    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An index equal to periods.length is the extra Other label that showPeriodDialog adds
        // after the presets.
        if (which == periods.length) {
            // Other period selected - show dialog.
            periodDialog = new Dialog(activity);
            periodDialog.setContentView(R.layout.period);
            periodDialog.setTitle(R.string.period);
            periodDialog.setCancelable(true);

            periodEdit = (EditText) periodDialog.findViewById(R.id.period_num);
            periodEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    // Recheck OK after every edit, so clearing the field disables it again.
                    updateOkButton();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                }
            });

            btnOk = (Button) periodDialog.findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final String num = periodEdit.getText().toString();
                    // Integer.valueOf parses the field text, the period goes to every selected
                    // slot, and the dialog closes only after setNewPeriod returns.
                    activity.setNewPeriod(selectedLenses, Integer.valueOf(num));
                    periodDialog.dismiss();
                }
            });

            Button btnCancel = (Button) periodDialog
                    .findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // cancel closes without applying anything. Because of setCancelable, the back
                    // key does the same.
                    periodDialog.cancel();
                }
            });

            // The first call disables OK for the empty field before the dialog appears.
            updateOkButton();
            periodDialog.show();

        } else {
            // One of periods selected.
            int period = periods[which];

            activity.setNewPeriod(selectedLenses, period);
        }
    }
    
    public void updateOkButton() {
        btnOk.setEnabled(periodEdit.getText().toString().length() > 0);
    }
}
