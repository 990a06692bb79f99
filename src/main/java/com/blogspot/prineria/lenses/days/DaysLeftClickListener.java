/*
 * Click handler for a slot's days-left counter. It opens the main activity's period dialog with
 * only that slot selected.
 */
package com.blogspot.prineria.lenses.days;

import android.view.View;

import java.util.BitSet;

public class DaysLeftClickListener implements View.OnClickListener {
    
    private final DaysFragment fragment;

    
    public DaysLeftClickListener(DaysFragment fragment) {
        this.fragment = fragment;
   }


    @Override
    public void onClick(View v) {
        // Number of changed day left. 
        int idx = fragment.getArguments().getInt(DaysFragment.IDX);
        
        // One bit per slot. Setting only idx means the chosen period applies to this slot alone.
        BitSet selectedLenses = new BitSet(2);
        selectedLenses.set(idx);
        
        // The cast requires the fragment to be hosted by MainActivity.
        MainActivity activity = (MainActivity) fragment.getActivity();
        activity.showPeriodDialog(selectedLenses);
    }
}
