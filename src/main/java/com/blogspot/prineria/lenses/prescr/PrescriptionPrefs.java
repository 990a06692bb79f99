/*
 * Holds the storage naming scheme for prescriptions: eye parameter keys get "_OS" for left and
 * "_OD" for right, and slots above 0 add "[n]". All values live in the private "prescription"
 * preferences. isEyeParam tells eye values apart by suffix, so "name" and "notes" are false.
 */
package com.blogspot.prineria.lenses.prescr;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

class PrescriptionPrefs  {
    static final String CURRENT_PRESCR = "currentPrescr";

    private static final String PRESCR_PREF_NAME = "prescription";
    private static final String LEFT_SUFFIX = "_OS";
    private static final String RIGHT_SUFFIX = "_OD";

    public void put(Map<String, Integer> map, String prefix, int left, int right)  {
        map.put(prefix + LEFT_SUFFIX, left);
        map.put(prefix + RIGHT_SUFFIX, right);
    }


    public SharedPreferences prescriptionPrefs(Context context) {
        return context.getSharedPreferences(PRESCR_PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isEyeParam(String key) {
        return key.endsWith(LEFT_SUFFIX) || key.endsWith(RIGHT_SUFFIX);
    }


    public String indexedPropName(final String name, final int idx) {
        return ( idx != 0 ? name + "[" + idx + "]" : name );
    }
}
