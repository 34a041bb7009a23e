package com.solvevia.high_school_zombi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Jobs 8 and 9: the partner leaves in container 29 (13 left taps), the alarm, fast mode. */
@RunWith(RobolectricTestRunner.class)
public class WaitTest {
    static final String PATH = "LLLLLLLLLLLLL", WAIT = "6<Собеседник покинул чат>";

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
    }

    static ShadowNotificationManager notes() {
        return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static File file(String name) {
        return new File(Host.app().getFilesDir(), name);
    }

    /** The line after the wait line follows it in the chat. */
    static void goesOn(MainActivity a) {
        Host.idle(1000);
        List<String> chat = a.playGroundMain.result;
        assertEquals(a.containerMain[29].textArray.get(4), chat.get(chat.indexOf(WAIT) + 1));
    }

    @Test
    public void partnerLeavesAndTheAlarmBringsHimBack() throws Exception {
        MainActivity a = Host.launch().get();
        assertEquals(WAIT, Host.play(a, PATH));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The alarm must be between 190 and 200 seconds ahead of the current elapsed time at the
        // moment play stops.
        long ahead = alarm.triggerAtTime - SystemClock.elapsedRealtime();
        assertTrue(ahead + " ms", ahead > 190_000 && ahead <= 200_000);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("Собеседник покинул чат!"));
        assertEquals("1", Host.read("timeBoolean.txt"));
        assertTrue(Host.read("calendar.txt").matches("\\d+/\\d+#\\d+"));
        assertEquals(1, a.interstitialAd.getShownCount());
        // Ten more seconds of idling must not move past WAIT; only the alarm or a passed mark ends
        // the wait.
        Host.idle(10_000);
        assertEquals(WAIT, Host.last(a));

        alarm.operation.send();
        Host.idle(10);
        // The receiver must take the wake lock exactly once and release it before it returns.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertEquals(1, shadowOf(lock).getTimesHeld());
        assertFalse(lock.isHeld());
        assertEquals("0", Host.read("timeBoolean.txt"));
        goesOn(a);
        // No notification is posted, since the activity was in the foreground when the alarm
        // fired.
        assertTrue(notes().getAllNotifications().isEmpty());
    }

    @Test
    public void alarmWithTheAppInTheBackgroundNotifies() throws Exception {
        ActivityManager.RunningTaskInfo own = new ActivityManager.RunningTaskInfo(); // all a modern Android lists
        own.topActivity = new ComponentName(Host.app(), MainActivity.class);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = android.os.Process.myPid();
        // Even though MainActivity is the top task, a cached process importance must make the
        // receiver treat the app as in the background and post the notification.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ShadowActivityManager am = shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE));
        am.setTasks(List.of(own));
        am.setProcesses(List.of(process));
        Host.app().sendBroadcast(new Intent(Host.app(), AlarmReceiver.class));
        Host.idle(10);

        Notification n = notes().getAllNotifications().get(0);
        assertEquals("Сообщения от Питера", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Sending the notification's content intent must start MainActivity.
        n.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aRestartWhileWaitingGoesOnOnlyOnceTheMarkHasPassed() throws Exception {
        ActivityController<MainActivity> c = Host.launch();
        assertEquals(WAIT, Host.play(c.get(), PATH));
        List<String> saved = new ArrayList<>(c.get().playGroundMain.result);
        c.pause().stop().destroy();

        c = Host.launch();
        // The mark lies five minutes ahead, so after a relaunch and ten seconds the chat stays
        // unchanged and the mark has not passed.
        Host.idle(10_000);
        assertEquals(saved, c.get().playGroundMain.result);
        assertFalse(c.get().waitingTimePassed());
        c.pause().stop().destroy();

        Files.write(file("calendar.txt").toPath(), "1/0#0".getBytes()); // a mark in the past
        // With the mark earlier than now, a fresh launch goes on past WAIT and clears
        // timeBoolean.txt.
        goesOn(Host.launch().get());
        assertEquals("0", Host.read("timeBoolean.txt"));
    }

    @Test
    public void fastModeOnWhileWaitingGoesOnAtOnceIsKeptAndSkipsTheWait() throws Exception {
        ActivityController<MainActivity> c = Host.launch();
        MainActivity a = c.get();
        assertEquals(WAIT, Host.play(a, PATH));
        assertEquals(1, alarms().getScheduledAlarms().size());
        // Turning fast mode on mid-wait switches the menu icon at index 1, writes "true" to
        // fastMode.txt, cancels the single alarm, clears timeBoolean.txt and lets the story
        // continue.
        Host.menuRow(a, "Быстрый режим").performClick();
        assertEquals(R.drawable.fast_mode_on, (int) a.menuAdapter.image.get(1));
        assertEquals("true", Host.read("fastMode.txt"));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals("0", Host.read("timeBoolean.txt"));
        goesOn(a);
        c.pause().stop().destroy();

        c = Host.launch();
        // The setting is read back on the next launch.
        assertTrue(c.get().fastMode);
        assertEquals(R.drawable.fast_mode_on, (int) c.get().menuAdapter.image.get(1));
        c.pause().stop().destroy();

        file("myText.txt").delete(); // a new game: the save wiped as end_game's restart does
        file("lastCont.txt").delete();
        a = Host.launch().get();
        // A new game with fast mode on plays through container 29 to a line containing "&", with
        // no alarm scheduled.
        assertTrue(Host.play(a, PATH).contains("&"));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        goesOn(a);
    }

    @Test
    public void waitingMarkIsFiveMinutesOnAcrossTheHourAndTheDayAndEndsWithTheYear() throws Exception {
        MainActivity a = Host.launch().get();
        TimeZone saved = TimeZone.getDefault();
        try {
            // The targets are 13:57 and 23:58 local time, five minutes before 14:02 on the same
            // day ("day/14#2") and 00:03 on the next day ("day+1/0#3").
            for (int target : new int[] {13 * 60 + 57, 23 * 60 + 58}) {
                // Skips the last five seconds of a minute, so utcMinute still holds when
                // calculateWaitingTime reads the clock.
                while (System.currentTimeMillis() % 60_000 > 55_000) {
                    Thread.sleep(500); // not across a minute
                }
                long utcMinute = System.currentTimeMillis() / 60_000 % 1440;
                // An offset of target minus the UTC minute of day makes the local clock read the
                // target; for example, a UTC time of 10:00 (600) and a target of 837 give +237
                // minutes, and negative offsets work the same way.
                TimeZone.setDefault(new SimpleTimeZone((int) (target - utcMinute) * 60_000, "T"));
                int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                a.playGroundMain.calculateWaitingTime();
                assertEquals(target < 23 * 60 ? day + "/14#2" : (day + 1) + "/0#3", Host.read("calendar.txt"));
                assertFalse(a.waitingTimePassed());
            }
        } finally {
            // Restored so that later tests run in the original zone.
            TimeZone.setDefault(saved);
        }
        Files.write(file("calendar.txt").toPath(), "367/0#3".getBytes()); // set at 23:58 on 31 December of a leap year
        // A day number beyond the length of the current year must count as already passed.
        assertTrue(a.waitingTimePassed());
    }
}
