/*
 * Tests the reminder path from alarm to notification: which lenses get alarms and when, how an
 * alarm posts a notification for one or both lenses, and how tapping or dismissing it clears that
 * lens's flag in Prefs. Alarms come from the app's own scheduling after menu choices or direct
 * updateAlarms calls, while remind() sends the receiver's broadcast directly.
 */
package com.blogspot.prineria.lenses.reminder;

import static com.blogspot.prineria.lenses.Phone.app;
import static com.blogspot.prineria.lenses.Phone.broadcast;
import static com.blogspot.prineria.lenses.Phone.at;
import static com.blogspot.prineria.lenses.Phone.fire;
import static com.blogspot.prineria.lenses.Phone.launch;
import static com.blogspot.prineria.lenses.Phone.pickPeriod;
import static com.blogspot.prineria.lenses.Phone.reminders;
import static com.blogspot.prineria.lenses.Phone.settings;
import static com.blogspot.prineria.lenses.Phone.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.blogspot.prineria.lenses.R;
import com.blogspot.prineria.lenses.days.MainActivity;
import com.blogspot.prineria.lenses.days.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static void remind(int eyes) {
        Intent intent = new Intent(ReminderAlarmReceiver.ACTION_REMIND);
        intent.setClass(app(), ReminderAlarmReceiver.class);
        // Bit 1 selects the left lens and bit 2 the right, so 3 means both.
        intent.putExtra(ReminderAlarmReceiver.EXTRA_FLAGS, new boolean[] { (eyes & 1) != 0, (eyes & 2) != 0 });
        broadcast(intent);
    }

    @Test
    public void alarmPostsNotificationWhoseTapAndDismissClearTheFlag() throws Exception {
        // Sound, vibration and light are turned on here, so the notification is expected to carry
        // all three.
        settings().edit().putBoolean("remind", true).putBoolean("remind_sound_on", true)
                .putBoolean("remind_vibr_on", true).putBoolean("remind_led_on", true).commit();
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.menu_new_L);
        pickPeriod(1);
        shadowOf(main).clickMenuItem(R.id.menu_new_R);
        pickPeriod(2);
        // Periods 14 and 30 end on different days, so each lens has its own alarm.
        assertEquals(2, reminders().size());

        // get(0) twice reaches both alarms only because firing removes the fired alarm from the
        // list.
        fire(reminders().get(0));
        fire(reminders().get(0));

        // Notification id 1 is the left lens, 2 the right and 3 both.
        Notification left = notifications().getNotification(1);
        assertEquals("Lenses", shadowOf(left).getContentTitle());
        assertEquals("Time to change the left lens", shadowOf(left).getContentText());
        assertNotNull(left.sound);
        assertNotNull(left.vibrate);
        assertTrue((left.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
        Notification right = notifications().getNotification(2);
        assertEquals("Time to change the right lens", shadowOf(right).getContentText());

        Intent tap = shadowOf(left.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Launching the main screen with the tap's intent clears the left flag and leaves the
        // right one set.
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        Prefs prefs = new Prefs(app());
        assertFalse(prefs.isAlarmSet(0));
        assertTrue(prefs.isAlarmSet(1));

        right.deleteIntent.send();
        // The delete intent is a broadcast; idling lets the receiver clear the right flag before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.isAlarmSet(1));
    }

    @Test
    public void bootRearmsOnlyFlaggedReminders() {
        settings().edit().putBoolean("remind", true).commit();
        started(0, 0, 14);
        started(1, 0, 30);
        // After marking with { true, false }, only the right lens's alarm comes back on boot, 30 -
        // 3 days from today.
        new ReminderAlarmActivator().markDeactivated(app(), new boolean[] { true, false });

        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(1, reminders().size());
        assertEquals(at(30 - 3, 14, 0), reminders().get(0).getTriggerAtMs());
    }

    @Test
    public void alarmTimesFollowSettingsAndInitDropsPastOnes() {
        // Reminders 5 days before the end, at 09:05 from the stored 0905 text.
        settings().edit().putBoolean("remind", true).putInt("remind_days", 5).putString("remind_time", "0905").commit();
        started(0, 2, 30);
        started(1, 0, 14);
        ReminderAlarmActivator activator = new ReminderAlarmActivator();

        activator.updateAlarms(app(), ReminderOption.INIT);
        assertEquals(2, reminders().size());
        // Right: 14 - 5 = 9 days. Left started 2 days ago: 30 - 2 - 5 = 23 days.
        assertEquals(at(14 - 5, 9, 5), reminders().get(0).getTriggerAtMs());
        assertEquals(at(30 - 2 - 5, 9, 5), reminders().get(1).getTriggerAtMs());

        // Left is due in the past: INIT drops it and clears its flag.
        started(0, 40, 30);
        activator.updateAlarms(app(), ReminderOption.INIT);
        assertEquals(1, reminders().size());
        assertEquals(at(14 - 5, 9, 5), reminders().get(0).getTriggerAtMs());
        assertFalse(new Prefs(app()).isAlarmSet(0));
    }

    @Test
    public void bothReplacesSingleRemindersAndSettingsOffGivePlainNotification() {
        remind(1);
        remind(2);
        assertNotNull(notifications().getNotification(1));
        assertNotNull(notifications().getNotification(2));

        // Both at once removes the two single-lens notifications and posts id 3.
        remind(3);
        assertNull(notifications().getNotification(1));
        assertNull(notifications().getNotification(2));
        assertEquals("Time to change both lenses", shadowOf(notifications().getNotification(3)).getContentText());

        // A single lens again removes the notification for both.
        remind(1);
        assertNull(notifications().getNotification(3));
        Notification left = notifications().getNotification(1);
        // No sound, vibration or light settings were stored in this test, so the notification
        // carries none of them.
        assertNull(left.sound);
        assertNull(left.vibrate);
        assertEquals(0, left.flags & Notification.FLAG_SHOW_LIGHTS);
    }
}
