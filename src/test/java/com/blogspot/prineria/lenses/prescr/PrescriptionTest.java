/*
 * Tests the prescription screens opened from the main menu: tabs that show stored prescriptions,
 * the remembered tab choice, up navigation, and the edit screen that saves its fields when left.
 * Stored values are written directly to the prescription preferences and read back through the
 * views.
 */
package com.blogspot.prineria.lenses.prescr;

import static com.blogspot.prineria.lenses.Phone.app;
import static com.blogspot.prineria.lenses.Phone.launch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.widget.EditText;
import android.widget.TextView;

import com.blogspot.prineria.lenses.Phone;
import com.blogspot.prineria.lenses.R;
import com.blogspot.prineria.lenses.days.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PrescriptionTest {
    /**
     * Parallel to EDITS: entry i here shows what field i there holds, so the tests pair them by
     * index.
     */
    private static final int[] VIEWS = { R.id.prescr_name, R.id.prescr_notes,
            R.id.prescr_sph_L, R.id.prescr_cyl_L, R.id.prescr_ax_L, R.id.prescr_bc_L, R.id.prescr_dia_L,
            R.id.prescr_sph_R, R.id.prescr_cyl_R, R.id.prescr_ax_R, R.id.prescr_bc_R, R.id.prescr_dia_R };
    private static final int[] EDITS = { R.id.prescr_name_edit, R.id.prescr_notes_edit,
            R.id.prescr_sph_L_edit, R.id.prescr_cyl_L_edit, R.id.prescr_ax_L_edit, R.id.prescr_bc_L_edit, R.id.prescr_dia_L_edit,
            R.id.prescr_sph_R_edit, R.id.prescr_cyl_R_edit, R.id.prescr_ax_R_edit, R.id.prescr_bc_R_edit, R.id.prescr_dia_R_edit };

    /** The prescription screen, opened from the main screen's menu. */
    private static ActivityController<PrescriptionActivity> openFromMenu() {
        return Phone.openFromMenu(launch(), R.id.menu_prescription, PrescriptionActivity.class);
    }

    private static String shown(PrescriptionActivity activity, int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    @Test
    public void tabsShowStoredPrescriptionsKeepTheChoiceAndGoUp() {
        // Index [1] in the keys is the second tab; the SPH_OS value appears in the left sphere
        // field.
        app().getSharedPreferences("prescription", Context.MODE_PRIVATE).edit()
                .putString("name[1]", "Monthly").putString("SPH_OS[1]", "-1.25").commit();
        ActivityController<PrescriptionActivity> controller = openFromMenu();
        ActionBar bar = controller.get().getSupportActionBar();
        // Three tabs, labelled by number, and the first one shows an empty name.
        assertEquals(3, bar.getTabCount());
        assertEquals("3", bar.getTabAt(2).getText());
        assertEquals("", shown(controller.get(), R.id.prescr_name));

        bar.selectTab(bar.getTabAt(1));
        assertEquals("Monthly", shown(controller.get(), R.id.prescr_name));
        assertEquals("-1.25", shown(controller.get(), R.id.prescr_sph_L));
        // An unset value shows - in the numeric fields but stays empty in name and notes.
        assertEquals("-", shown(controller.get(), R.id.prescr_sph_R));
        assertEquals("", shown(controller.get(), R.id.prescr_notes));
        // Destroying and reopening checks that the chosen tab survives in storage, not just in the
        // activity.
        controller.pause().stop().destroy();

        controller = openFromMenu();
        // Index 1 is the tab chosen before the screen was destroyed.
        assertEquals(1, controller.get().getSupportActionBar().getSelectedNavigationIndex());
        assertEquals("Monthly", shown(controller.get(), R.id.prescr_name));

        // Up goes to the parent that the manifest names.
        Intent up = controller.get().getSupportParentActivityIntent();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
    }

    @Test
    public void editSavesEveryFieldOnLeaving() {
        ActivityController<PrescriptionActivity> controller = openFromMenu();
        ActionBar bar = controller.get().getSupportActionBar();
        bar.selectTab(bar.getTabAt(2));

        shadowOf(controller.get()).clickMenuItem(R.id.menu_prescr_edit);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        // Pausing the viewer first follows the real order in which a started activity takes over.
        controller.pause();
        ActivityController<PrescriptionEditActivity> edit = Robolectric.buildActivity(PrescriptionEditActivity.class, intent).setup();
        // Writes v0 to v11 so each field's value can be traced back to its entry.
        for (int i = 0; i < EDITS.length; i++) {
            ((EditText) edit.get().findViewById(EDITS[i])).setText("v" + i);
        }
        assertEquals(PrescriptionActivity.class.getName(), edit.get().getSupportParentActivityIntent().getComponent().getClassName());
        // Leaving the edit screen saves; resuming the viewer must read the new values rather than
        // keep the old ones.
        edit.pause().stop().destroy();
        controller.resume();

        for (int i = 0; i < VIEWS.length; i++) {
            assertEquals("v" + i, shown(controller.get(), VIEWS[i]));
        }
    }
}
