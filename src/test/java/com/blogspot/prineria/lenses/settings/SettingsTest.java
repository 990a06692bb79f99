/*
 * Robolectric tests that drive SettingActivity through its preference list the way a user would.
 * They check that the settings screen opens from the menus of both MainActivity and
 * PrescriptionActivity, and that picker dialogs keep an unconfirmed value when the activity is
 * recreated. They also check that switching "remind" on and off adds and removes a reminder, and
 * that integer preferences clamp stored values and refuse bad text. The helpers below tap a row by
 * the position of its key in KEYS, take the most recent dialog, and confirm it before any stored
 * value is read.
 */
package com.blogspot.prineria.lenses.settings;

import static com.blogspot.prineria.lenses.Phone.at;
import static com.blogspot.prineria.lenses.Phone.find;
import static com.blogspot.prineria.lenses.Phone.launch;
import static com.blogspot.prineria.lenses.Phone.pickPeriod;
import static com.blogspot.prineria.lenses.Phone.reminders;
import static com.blogspot.prineria.lenses.Phone.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.blogspot.prineria.lenses.Phone;
import com.blogspot.prineria.lenses.R;
import com.blogspot.prineria.lenses.days.MainActivity;
import com.blogspot.prineria.lenses.prescr.PrescriptionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Namespace of android: attributes, so the XML parser can match the android:key attribute of
     * an element.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    /**
     * Must list the keys in the same order as the rows of the preference screen, because tap
     * clicks the row at a key's index here; the first test checks this order.
     */
    private static final String[] KEYS = { "remind", "remind_days", "remind_time", "remind_sound_on", "remind_vibr_on", "remind_led_on" };

    /**
     * Returns the controller rather than the activity so a test can recreate it later.
     */
    private static ActivityController<SettingActivity> openFromMenu(android.app.Activity activity) {
        return Phone.openFromMenu(activity, R.id.menu_settings, SettingActivity.class);
    }

    /** Taps the row of the preference with this key. */
    private static void tap(SettingActivity activity, String key) {
        ListView list = activity.getListView();
        // A key missing from KEYS gives position -1 here.
        list.performItemClick(null, java.util.Arrays.asList(KEYS).indexOf(key), 0);
    }

    private static AlertDialog dialog() {
        // Always the latest dialog, so after a recreate this returns the restored dialog, not the
        // one from the destroyed activity.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main thread, so the confirmed value is saved before the test
        // reads the preferences.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsFromBothMenusAndPickersKeepUnconfirmedValueAcrossRotation() {
        MainActivity main = launch();
        PrescriptionActivity prescription = Phone.openFromMenu(main, R.id.menu_prescription, PrescriptionActivity.class).get();
        // Settings must also open from the prescription screen's menu; only the controller from
        // MainActivity is kept for the rotation steps.
        assertEquals(SettingActivity.class.getName(), openFromMenu(prescription).get().getComponentName().getClassName());
        ActivityController<SettingActivity> controller = openFromMenu(main);
        for (String key : KEYS) {
            assertEquals(key, controller.get().getPreferenceScreen().getPreference(java.util.Arrays.asList(KEYS).indexOf(key)).getKey());
        }

        tap(controller.get(), "remind_days");
        // Sets 7 without confirming, so nothing is saved yet.
        find(dialog().getWindow().getDecorView(), NumberPicker.class).setValue(7);
        controller.recreate();
        // The picker must be looked up again because the old one belonged to the window that
        // recreate destroyed.
        NumberPicker days = find(dialog().getWindow().getDecorView(), NumberPicker.class);
        assertEquals(7, days.getValue());
        confirm();
        assertEquals(7, settings().getInt("remind_days", 0));

        tap(controller.get(), "remind_time");
        TimePicker time = find(dialog().getWindow().getDecorView(), TimePicker.class);
        time.setCurrentHour(9);
        time.setCurrentMinute(5);
        controller.recreate();
        time = find(dialog().getWindow().getDecorView(), TimePicker.class);
        assertEquals(9, (int) time.getCurrentHour());
        assertEquals(5, (int) time.getCurrentMinute());
        confirm();
        // The time is stored as four digits with hour and minute zero-padded, so 9:05 becomes
        // "0905".
        assertEquals("0905", settings().getString("remind_time", null));
    }

    @Test
    public void turningReminderOnSchedulesAlarmAtTimeAndDaysBefore() {
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.menu_new_LR);
        pickPeriod(1);
        // No reminder exists before the switch is turned on, even though a lens period has been
        // picked.
        assertTrue(reminders().isEmpty());

        ActivityController<SettingActivity> controller = openFromMenu(main);
        tap(controller.get(), "remind");

        assertEquals(1, reminders().size());
        assertEquals(at(14 - 3, 14, 0), reminders().get(0).getTriggerAtMs());

        // A second tap on the same row switches it off; the default of true makes the check fail
        // if the key was removed instead of set to false.
        tap(controller.get(), "remind");
        assertFalse(settings().getBoolean("remind", true));
        assertTrue(reminders().isEmpty());
    }

    @Test
    public void intPreferencesKeepValueInsideMinAndMaxAndRefuseOtherText() throws Exception {
        settings().edit().putInt("remind_days", 99).commit();
        SettingActivity activity = openFromMenu(launch()).get();
        // 99 is stored directly, past the maximum, and the summary shows 30, so the shown value is
        // clamped to the top of the range.
        assertEquals("30", activity.findPreference("remind_days").getSummary());

        // Older devices get EditIntPreference, with the same attributes from R.xml.preferences.
        XmlResourceParser xml = activity.getResources().getXml(R.xml.preferences);
        // Moves the parser to the start tag of the remind_days element, so the constructor below
        // reads that element's attributes, including its limits.
        while (!(xml.getEventType() == XmlResourceParser.START_TAG && "remind_days".equals(xml.getAttributeValue(ANDROID, "key")))) {
            xml.next();
        }
        EditIntPreference edit = new EditIntPreference(activity, xml);
        activity.getPreferenceScreen().addPreference(edit);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30", edit.getSummary());
        // The added preference is the row after the six in KEYS, so its position is KEYS.length.
        activity.getListView().performItemClick(null, KEYS.length, 0);
        EditText text = find(dialog().getWindow().getDecorView(), EditText.class);
        assertEquals("30", text.getText().toString());
        View ok = dialog().getButton(AlertDialog.BUTTON_POSITIVE);
        // Empty text, one above the maximum of 30, and a number too large for an int must each
        // leave OK disabled.
        for (String refused : new String[] { "", "31", "99999999999" }) {
            text.setText(refused);
            assertFalse(refused, ok.isEnabled());
        }
        text.setText("12");
        assertTrue(ok.isEnabled());
        confirm();
        assertEquals(12, settings().getInt("remind_days", 0));
    }
}
