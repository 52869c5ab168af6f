/*
 * Robolectric tests for the alarm setting screen's scheduling, the voice selection list, and what
 * the two receivers do when their broadcast fires. setUp fixes the clock at 8:00, and the expected
 * trigger times are measured from that moment. onlyAlarm asserts there is exactly one daily
 * RTC_WAKEUP alarm aimed at a given receiver. fire sends a broadcast equal to the one the screens
 * register. inFront rewrites the running task list so a receiver sees a chosen activity on top.
 * played is checked as the list of raw voice resources that were played.
 */
package jp.co.zalrolin.senrenclock;

import static jp.co.zalrolin.senrenclock.TestSupport.clipsLast;
import static jp.co.zalrolin.senrenclock.TestSupport.nextStarted;
import static jp.co.zalrolin.senrenclock.TestSupport.played;
import static jp.co.zalrolin.senrenclock.TestSupport.setTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import jp.co.zalrolin.senrenclock.activity.menu.AlarmSettingActivity;
import jp.co.zalrolin.senrenclock.activity.menu.AlarmVoiceSelectionActivity;
import jp.co.zalrolin.senrenclock.activity.menu.BirthdaySettingActivity;
import jp.co.zalrolin.senrenclock.character.CharacterFactory;
import jp.co.zalrolin.senrenclock.prefernce.AppPrefernce;
import jp.co.zalrolin.senrenclock.receiver.VoiceAlarmNotificationReceiver;
import jp.co.zalrolin.senrenclock.receiver.VoiceBirthdayNotificationReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private Context context;
    /**
     * Shadow of the application's AlarmManager, used to read the alarms the screens register.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        clipsLast(1000);
        // Day 12 of month 12 at 8:00 is the "now" behind every expected trigger time and the
        // birthday match.
        setTime(2026, 12, 12, 8, 0);
    }

    /**
     * clear() zeroes the seconds and milliseconds, so the result compares exactly with a trigger
     * set at a whole minute. month is 1-based here and converted for Calendar.
     */
    private static long at(int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2026, month - 1, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    /**
     * Changes only the picker. Each test then toggles or presses back so the screen acts on it.
     */
    private static void pick(AlarmSettingActivity setting, int hour, int minute) {
        TimePicker picker = setting.findViewById(R.id.time_picker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
    }

    private ShadowAlarmManager.ScheduledAlarm onlyAlarm(Class<?> receiver) {
        // The count is checked first, so getNextScheduledAlarm is known to return the only alarm.
        // The receiver is identified from the component of the PendingIntent's saved intent.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(receiver.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return alarm;
    }

    @Test
    public void alarmToggleSchedulesTheDailyAlarmAndLeavingReschedulesIt() {
        AlarmSettingActivity setting = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        ToggleButton toggle = setting.findViewById(R.id.alarm_toggle_button);
        // the next trigger is today when the time is still ahead, else tomorrow (now included)
        int[][] cases = { { 9, 15, 12 }, { 7, 30, 13 }, { 8, 0, 13 } };
        for (int[] c : cases) {
            pick(setting, c[0], c[1]);
            toggle.performClick();
            assertTrue(AppPrefernce.getAlarmFlag(context));
            assertEquals(at(12, c[2], c[0], c[1]), onlyAlarm(VoiceAlarmNotificationReceiver.class).triggerAtTime);
            assertEquals(c[0], AppPrefernce.getAlarmHour(context));
            assertEquals(c[1], AppPrefernce.getAlarmMinute(context));
            // Switching the toggle off must remove the alarm, so each case starts with none
            // scheduled.
            toggle.performClick();
            assertFalse(AppPrefernce.getAlarmFlag(context));
            assertNull(alarms.getNextScheduledAlarm());
        }

        // The toggle is switched on while the picker still shows the last case's 8:00. The picker
        // then moves to 21:05 without another toggle, so only the back key's save can reschedule
        // to 21:05 that same day.
        toggle.performClick();
        pick(setting, 21, 5);
        setting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(at(12, 12, 21, 5), onlyAlarm(VoiceAlarmNotificationReceiver.class).triggerAtTime);
        assertEquals(21, AppPrefernce.getAlarmHour(context));
        assertTrue(setting.isFinishing());
    }

    @Test
    public void automaticVoiceDisablesAndDimsTheVoiceButtonWhichOtherwiseOpensTheSelection() {
        AlarmSettingActivity setting = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        Button voice = setting.findViewById(R.id.vioce_alarm_selection_button);
        assertTrue(voice.isEnabled());
        // Called directly with the button as the view, the way a click handler receives it.
        setting.pushVoiceAlarmSelection(voice);
        assertEquals(AlarmVoiceSelectionActivity.class.getName(), nextStarted(setting).getComponent().getClassName());

        ((ToggleButton) setting.findViewById(R.id.automatic_voice_toggle_button)).performClick();
        assertTrue(AppPrefernce.getAlarmAutomaticVoiceFlag(context));
        assertFalse(voice.isEnabled());
        // Besides being disabled, the button's background is dimmed to alpha 122 out of 255.
        assertEquals(122, voice.getBackground().getAlpha());
    }

    @Test
    public void voiceSelectionListsTheCharactersSixVoicesAndChecksAndPlaysTheTappedOne() {
        AppPrefernce.setCharacterType(context, CharacterFactory.CharacterType.RENA);
        AlarmVoiceSelectionActivity selection = Robolectric.buildActivity(AlarmVoiceSelectionActivity.class).setup().get();
        ListView list = selection.findViewById(R.id.list_view);
        // All six rows fit on screen, so child index and position agree in this test.
        assertEquals(6, list.getChildCount());
        assertEquals(context.getString(R.string.text_format_alarm_voice_selection, 6),
                ((TextView) list.getChildAt(5).findViewById(R.id.row_title_label)).getText().toString());

        // Position 3 is the fourth voice. The saved type is 3 and the sound is ren_alm_4, so voice
        // types are 0-based while the resource names count from 1.
        list.performItemClick(list.getChildAt(3), 3, 3);

        for (int row = 0; row < 6; row++) {
            ImageView check = list.getChildAt(row).findViewById(R.id.check_image_view);
            // The check image uses drawable level 1 for the selected row and 0 for every other
            // row.
            assertEquals(row == 3 ? 1 : 0, check.getDrawable().getLevel());
        }
        assertEquals(3, AppPrefernce.getAlarmVoiceType(context));
        assertEquals(Arrays.asList(R.raw.ren_alm_4), played);
    }

    @Test
    public void voiceTappedInAScrolledListIsTheOneCheckedWhenRowsAreReused() {
        AppPrefernce.setCharacterType(context, CharacterFactory.CharacterType.RENA);
        AppPrefernce.setAlarmVoiceType(context, 1);
        AlarmVoiceSelectionActivity selection = Robolectric.buildActivity(AlarmVoiceSelectionActivity.class).setup().get();
        ListView list = selection.findViewById(R.id.list_view);
        TestSupport.shortenList(list);
        // With three rows showing from position 3, child 1 holds position 4. The tap passes 4, so
        // the test checks that the saved type follows the position and not the child index.
        TestSupport.scrollList(list, 3);
        assertEquals(3, list.getChildCount());

        list.performItemClick(list.getChildAt(1), 4, 4);
        assertEquals(4, AppPrefernce.getAlarmVoiceType(context));
        assertEquals(Arrays.asList(R.raw.ren_alm_5), played);

        // Scrolling to 0 and back to 3 reuses row views. Only the row at position 4 may show level
        // 1 in either window, so a reused row must not keep an old check.
        for (int first : new int[] { 0, 3 }) {
            TestSupport.scrollList(list, first);
            for (int row = 0; row < list.getChildCount(); row++) {
                ImageView check = list.getChildAt(row).findViewById(R.id.check_image_view);
                assertEquals(first + row == 4 ? 1 : 0, check.getDrawable().getLevel());
            }
        }
    }

    private void inFront(Class<?> activity) {
        // Replaces the running task list with a single task whose top activity is the given class.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, activity);
        List<ActivityManager.RunningTaskInfo> tasks = Collections.singletonList(task);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    private void fire(Class<?> receiver) throws PendingIntent.CanceledException {
        // Request code 0 and no flags, built the same way as the PendingIntents the setting
        // screens register. idle() then lets the receiver's queued work finish.
        PendingIntent.getBroadcast(context, 0, new Intent(context, receiver), 0).send();
        TestSupport.idle();
    }

    @Test
    public void firedAlarmNotifiesOncePlaysTheChosenOrARandomVoiceAndWakesTheScreen() throws Exception {
        AppPrefernce.setCharacterType(context, CharacterFactory.CharacterType.MURASAME);
        AppPrefernce.setAlarmVoiceType(context, 2);
        AlarmSettingActivity setting = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        ((ToggleButton) setting.findViewById(R.id.alarm_toggle_button)).performClick();
        PendingIntent scheduled = onlyAlarm(VoiceAlarmNotificationReceiver.class).operation;

        // Two sends before idling give one posted notification but two plays of voice type 2,
        // which is mur_alm_3.
        scheduled.send();
        scheduled.send();
        TestSupport.idle();

        assertEquals(1, notifications().size());
        assertEquals(Arrays.asList(R.raw.mur_alm_3, R.raw.mur_alm_3), played);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // With automatic voice on, 20 fires may play only this character's six alarm voices, and
        // more than one distinct voice must appear.
        AppPrefernce.setAlarmAutomaticVoiceFlag(context, true);
        clipsLast(1000);
        for (int i = 0; i < 20; i++) {
            fire(VoiceAlarmNotificationReceiver.class);
        }
        List<Integer> voices = Arrays.asList(R.raw.mur_alm_1, R.raw.mur_alm_2, R.raw.mur_alm_3, R.raw.mur_alm_4,
                R.raw.mur_alm_5, R.raw.mur_alm_6);
        assertTrue(voices.containsAll(played));
        assertTrue(played.stream().distinct().count() > 1);
    }

    @Test
    public void alarmIsSilentWhileItsSettingScreenIsInFront() throws Exception {
        // With AlarmSettingActivity on top, a fired alarm posts no notification, plays nothing and
        // takes no wake lock.
        inFront(AlarmSettingActivity.class);
        fire(VoiceAlarmNotificationReceiver.class);
        assertTrue(notifications().isEmpty());
        assertTrue(played.isEmpty());
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }

    @Test
    public void birthdayGreetingPlaysOnlyOnTheSavedOneBasedMonthAndDay() throws Exception {
        AppPrefernce.setCharacterType(context, CharacterFactory.CharacterType.MAKO);
        // The saved month 12 and day 12 match setUp's clock, so the greeting plays mak_alm_1.
        // Month 11, or day 13, then fires without adding a play, which checks that the 1-based
        // month and the day both have to match.
        AppPrefernce.setBirthdayParam(context, true, 2000, 12, 12);
        fire(VoiceBirthdayNotificationReceiver.class);
        assertEquals(1, notifications().size());
        assertEquals(Arrays.asList(R.raw.mak_alm_1), played);

        for (int[] other : new int[][] { { 11, 12 }, { 12, 13 } }) {
            AppPrefernce.setBirthdayParam(context, true, 2000, other[0], other[1]);
            fire(VoiceBirthdayNotificationReceiver.class);
            assertEquals(1, played.size());
        }

        AppPrefernce.setBirthdayParam(context, true, 2000, 12, 12);
        // The birthday matches again, but with its setting screen in front the play count stays at
        // 1.
        inFront(BirthdaySettingActivity.class);
        fire(VoiceBirthdayNotificationReceiver.class);
        assertEquals(1, played.size());
    }
}
