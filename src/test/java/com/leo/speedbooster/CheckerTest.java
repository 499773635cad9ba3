/*
 * Tests Checker, the background check, on the phone that Device loads. Each test writes
 * preferences by key, fixes the local hour or the share of RAM in use, starts the service once and
 * reads the notification it posts by id. Cache results come as id 9 when cache is found and id 1
 * when it is auto cleaned. RAM results come as id 3 when tasks are ended and id 6 when running
 * tasks are only reported. check waits through StartApp.idleUntil, because the notification can
 * come after background work. Preferences stay written for the rest of a test, so later steps
 * build on earlier ones.
 */
package com.leo.speedbooster;

import static com.leo.speedbooster.StartApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import phone.Device;

@RunWith(RobolectricTestRunner.class)
public class CheckerTest {
    /**
     * Taken before any test changes it, so that tearDown can put the JVM-wide default back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private NotificationManager notifications;
    private ActivityManager am;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @After
    public void tearDown() {
        // hour replaces the default time zone for the whole JVM, so without this the shifted zone
        // would carry into the tests that run later.
        TimeZone.setDefault(zone);
    }

    /**
     * Any value that is not a Boolean is cast to String, so it must be one of the two. commit
     * writes at once, so the next check already reads the value.
     */
    private void set(String key, Object value) {
        if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, (String) value).commit();
        }
    }

    /** Makes the local hour this one, as Checker reads it from Calendar. */
    private static void hour(int hour) {
        // Reads the current UTC hour so that the offset below moves it to the wanted hour. For
        // example, at 20 UTC, hour(12) gives (12 - 20 + 24) % 24 = 16 hours, and 20 + 16 = 36
        // reads as 12 o'clock local.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone(((hour - utc + 24) % 24) * 3600000, "test"));
    }

    /** Sets the free RAM so that Checker finds this share of the host's RAM in use. */
    private void used(int percent) {
        // The result is multiplied by 1048576 below, so it is taken as megabytes of total RAM.
        long total = Robolectric.buildService(Checker.class).get().getTotalMemory();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Free memory is the unused share in megabytes, rounded up and then turned into bytes.
        // Rounding up keeps the share in use at or just under percent. With 3999 MB, used(80)
        // frees ceil(799.8) = 800 MB, which is 79.99% in use. used(81) frees 760 MB, which is
        // 80.99% in use. This is why the limit tests pass at limit + 1 and fail at limit.
        memory.availMem = ((total * (100 - percent) + 99) / 100) * 1048576;
        shadowOf(am).setMemoryInfo(memory);
    }

    /** Starts Checker and waits for notification id, or a while if it never comes. */
    private Notification check(int id) throws InterruptedException {
        // Flags 0 and start id 1, as the system would pass for a first start.
        Robolectric.buildService(Checker.class).create().startCommand(0, 1);
        idleUntil(() -> posted(id) != null);
        // Null when idleUntil ran out of rounds and nothing was posted under this id.
        return posted(id);
    }

    private Notification posted(int id) {
        return shadowOf(notifications).getNotification(id);
    }

    private static String title(Notification n) {
        return shadowOf(n).getContentTitle().toString();
    }

    private static String text(Notification n) {
        return shadowOf(n).getContentText().toString();
    }

    @Test
    public void bootSetsTheAlarmThatStartsChecker() throws Exception {
        long now = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(20 * 60 * 1000, alarm.getIntervalMs());
        // The first run is due about two minutes after the boot; 5 seconds are allowed for the
        // time the broadcast takes.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 2 * 60 * 1000) < 5000);
        // Fires the alarm's pending intent by hand, which must start Checker as the next started
        // service.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Checker.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void cacheFoundIsNotifiedWhenAutoCleanIsOff() throws Exception {
        Device.load();
        set("pref3", false);
        set("pref_opt1", false);
        Notification n = check(9);
        // The default phone holds 6.0 + 2.0 + 1.0 MB of cache plus 300 KB, which is 9.29 MB and
        // shows as 9.3.
        assertEquals("Cache cleaner : 9.3 MB found", title(n));
        assertEquals("Tap to clean", text(n));
    }

    @Test
    @Config(shadows = MainUITest.NotesSizeFails.class)
    public void anAppWhoseSizeQueryFailsIsLeftOutOfTheSum() throws Exception {
        Device.load();
        set("pref3", false);
        set("pref_opt1", false);
        // With the size query for Notes throwing, its 300 KB drop out and 9.0 MB remains.
        assertEquals("Cache cleaner : 9.0 MB found", title(check(9)));
    }

    @Test
    public void autoCleanClearsFromNineAndOnlyNotifiesBefore() throws Exception {
        Device.load();
        set("pref3", false);
        // pref_opt1 is left unset here, so the auto clean is on by default.
        hour(12);
        Notification n = check(1);
        assertEquals("Cache cleaner : Auto clean", title(n));
        assertEquals("9.3 MB of cache cleaned", text(n));
        notifications.cancelAll();
        // The cache was cleared by the first run, so a second run at noon posts neither the clean
        // nor the found notification.
        assertNull(check(1));
        assertNull(posted(9));
        // Reloading the phone restores the cache that the clean removed.
        Device.load();
        // At 8 o'clock the auto clean does not run, so the cache is only reported.
        hour(8);
        assertEquals("Cache cleaner : 9.3 MB found", title(check(9)));
        assertNull(posted(1));
    }

    @Test
    public void nothingIsPostedWithTheCleanerOffCacheCleaningOffOrUnderTheLimit() throws Exception {
        Device.load();
        set("pref3", false);
        set("pref_opt1", false);
        set("pref8", false);
        // pref8 turns the whole cleaner off.
        assertNull(check(9));
        set("pref8", true);
        set("pref_opt2", false);
        // pref_opt2 turns the cache part off even with pref8 on.
        assertNull(check(9));
        set("pref_opt2", true);
        set("pref_type", "> 10 MB");
        // 9.3 MB of cache is under the 10 MB limit.
        assertNull(check(9));
    }

    @Test
    public void eachCacheLimitLabelIsItsNumberOfMegabytes() throws Exception {
        set("pref3", false);
        set("pref_opt1", false);
        for (int limit : new int[]{3, 5, 8, 10, 15, 20, 30, 50}) {
            set("pref_type", "> " + limit + " MB");
            // Half a megabyte over the limit. For limit 3 this is 3670016 bytes, shown as "3.5 MB
            // found".
            Device.load("app com.whatsapp " + (limit * 1048576L + 524288) + " user WhatsApp\n");
            assertEquals("> " + limit + " MB", "Cache cleaner : " + (limit + 0.5) + " MB found", title(check(9)));
            notifications.cancelAll();
            // Half a megabyte under the limit, which must post nothing.
            Device.load("app com.whatsapp " + (limit * 1048576L - 524288) + " user WhatsApp\n");
            assertNull("> " + limit + " MB", check(9));
        }
    }

    @Test
    public void ramCheckEndsRunningAppsFromTheFirstOn() throws Exception {
        set("pref_opt2", false);
        // The last field of a service line is memory in kilobytes: 61440 KB is 60 MB for WhatsApp
        // and 30720 KB is 30 MB for the Phone system app.
        Device.load("app com.whatsapp 0 user WhatsApp\napp com.android.phone 0 system Phone\n"
                + "service com.whatsapp 1 61440\nservice com.android.phone 2 30720\n");
        used(80);
        Notification n = check(3);
        assertEquals("Task killer", title(n));
        // Only WhatsApp is ended, since Phone is a system app, so 60.0 MB is freed.
        assertEquals("1 tasks killed :60.0 MB freed", text(n));
        // The package last passed to killBackgroundProcesses.
        assertEquals("com.whatsapp", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void ramCheckOnlyNotifiesWhenEndingTasksIsOff() throws Exception {
        Device.load();
        set("pref_opt2", false);
        set("pref4", false);
        used(80);
        Robolectric.buildService(Checker.class).create().startCommand(0, 1);
        // Waits until a delayed task is queued on the main looper, which shows that the report is
        // pending and not yet posted.
        idleUntil(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        assertNull(posted(6));
        // Running the clock 5 seconds forward lets the delayed report post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Notification n = posted(6);
        assertEquals("Task killer : 3 tasks running", title(n));
        // On the default phone, 60 + 40 + 20 MB of memory is in use by the three listed apps.
        assertEquals("Tap to clean 120.0 MB", text(n));
        assertNull(shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void eachRamLimitLabelIsItsPercentage() throws Exception {
        set("pref_opt2", false);
        for (int limit : new int[]{50, 60, 70, 80, 90}) {
            // Reloaded each round so the three apps ended in the last round are running again.
            Device.load();
            set("pref5", "> " + limit + " %");
            used(limit + 1);
            assertEquals("> " + limit + " %", "3 tasks killed :120.0 MB freed", text(check(3)));
            notifications.cancelAll();
            used(limit);
            assertNull("> " + limit + " %", check(3));
        }
    }

    @Test
    public void ramCheckLeavesOutSystemAppsAndComAndroidButForTheKeptNames() throws Exception {
        set("pref_opt2", false);
        used(80);
        StringBuilder device = new StringBuilder("app com.google.android.gms 0 system Services\n"
                + "app com.samsung.clock 0 system Clock\napp com.acc.cleaner 0 user Cleaner\n"
                + "app com.android.systemui 0 user SystemUI\napp com.android.email 0 user Email\n"
                + "app com.android.contacts 0 user Contacts\napp com.whatsapp 0 user WhatsApp\n");
        String[] kept = {"youtube", "gmail", "chrome", "browser", "earth", "maps"};
        for (String name : kept) device.append("app com.android.").append(name).append(" 0 user ").append(name).append('\n');
        String[] running = {"com.google.android.gms", "com.samsung.clock", "com.acc.cleaner", "com.android.systemui",
                "com.android.email", "com.android.contacts", "com.whatsapp"};
        int pid = 1;
        for (String p : running) device.append("service ").append(p).append(' ').append(pid++).append(" 10240\n");
        for (String name : kept) device.append("service com.android.").append(name).append(' ').append(pid++).append(" 10240\n");
        Device.load(device.toString());
        // Of the 13 running apps at 10 MB each, only WhatsApp and the six kept com.android names
        // count: 7 x 10 = 70 MB. The system apps, com.acc.cleaner, systemui, email and contacts
        // are left out.
        assertEquals("7 tasks killed :70.0 MB freed", text(check(3)));
    }

    @Test
    public void formatSizeShowsMegabytesUnderAThousandAndGigabytesFrom() {
        Checker checker = Robolectric.buildService(Checker.class).get();
        assertEquals("999.9 MB", checker.formatSize(999.9));
        // 1500 MB shows as 1.5 GB, so the step to gigabytes divides by 1000.
        assertEquals("1.5 GB", checker.formatSize(1500.0));
    }
}
