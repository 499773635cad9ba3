/*
 * Tests Mem, the memory tab shown inside MainUI. It covers which running apps it lists with their
 * memory, what the clear button ends, how the button's total follows, and that going back to the
 * cache tab hides it. memoryTab opens the tab and waits until its list has an adapter, because the
 * list is filled only after the memory answers come back. SlowMemory holds those answers on a
 * latch, so a test can press clear before the list exists and then let the answers through.
 */
package com.leo.speedbooster;

import static com.leo.speedbooster.StartApp.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import phone.Device;
import phone.ShadowPhoneActivityManager;

@RunWith(RobolectricTestRunner.class)
public class MemTest {

    /** The phone, but its memory answers wait until the test lets them through. */
    @Implements(ActivityManager.class)
    public static class SlowMemory extends ShadowPhoneActivityManager {
        /**
         * Count 1, so one countDown opens it for good. It is static, so once a test has opened it,
         * it stays open.
         */
        static final CountDownLatch answer = new CountDownLatch(1);

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            try {
                answer.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return super.getProcessMemoryInfo(pids);
        }
    }

    private MainUI ui;

    private Mem memoryTab(String device) throws Exception {
        ui = StartApp.launch(device);
        ui.memoryTabButton.performClick();
        Mem mem = ui.memoryFragment;
        // Both checks are needed, since the list view exists before its adapter is set.
        idleUntil(() -> mem.listView != null && mem.listView.getAdapter() != null);
        return mem;
    }

    private static String[] rows(ListView list, int id) {
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
        }
        return rows;
    }

    @Test
    public void memoryTabListsRunningAppsWithTheirMemory() throws Exception {
        Mem mem = memoryTab(null);
        assertTrue(mem.isVisible());
        assertArrayEquals(new String[]{"WhatsApp", "YouTube", "Notes"}, rows(mem.listView, R.id.name));
        // Memory comes from each pid's kilobytes, 61440, 40960 and 20480, shown in megabytes.
        assertArrayEquals(new String[]{"60.0 MB", "40.0 MB", "20.0 MB"}, rows(mem.listView, R.id.size));
        View row = mem.listView.getAdapter().getView(0, null, mem.listView);
        // Rows start checked, so clear ends every listed app unless some are unchecked.
        assertTrue(((CheckBox) row.findViewById(R.id.check)).isChecked());
        assertEquals("Clear RAM ( 120 MB)", mem.clearButton.getText().toString());
    }

    @Test
    public void filtersLeaveOutSystemAndExcludedAppsAndRepeatedNames() throws Exception {
        Mem mem = memoryTab("app com.google.android.gms 0 system Google Play services\n"
                + "app com.samsung.clock 0 system Clock\n"
                + "app com.android.systemui 0 user SystemUI\n"
                + "app com.android.email 0 user Email\n"
                + "app com.android.contacts 0 user Contacts\n"
                + "app com.android.chrome 0 user Chrome\n"
                + "app com.google.keyboard 0 user Google keyboard\n"
                + "app com.google.location 0 user Network Location\n"
                + "app com.example.dialer 0 user Dialer\n"
                + "app com.acc.cleaner 0 user Cleaner\n"
                + "app com.example.tools 0 user System Tools\n"
                + "app com.example.notes 0 user Notes\n"
                + "app com.example.idle 0 user Idle\n"
                + "app com.whatsapp 0 user WhatsApp\n"
                + "service com.google.android.gms 1 10240\nservice com.samsung.clock 2 10240\n"
                + "service com.android.systemui 3 10240\nservice com.leo.speedbooster 4 10240\n"
                + "service com.android.email 5 10240\nservice com.android.contacts 6 10240\n"
                + "service com.android.chrome 7 10240\n"
                + "service com.google.keyboard 8 10240\nservice com.google.location 9 10240\n"
                + "service com.example.dialer 10 10240\nservice com.acc.cleaner 11 10240\n"
                + "service com.example.tools 12 10240\n"
                + "service com.example.notes 13 10240\nservice com.example.notes 14 10240\n"
                + "service com.example.notes 15 10240\nservice com.example.idle 16 0\n"
                + "service com.whatsapp 17 10240\n");
        // Left out are the two system apps, systemui, the app's own package, email, contacts, the
        // keyboard, location, dialer, cleaner and System Tools apps, and Idle with 0 KB. Notes
        // runs three times but is listed once.
        assertArrayEquals(new String[]{"Chrome", "Notes", "WhatsApp"}, rows(mem.listView, R.id.name));
        // The three listed apps count 10 MB each, and Notes' repeated pids count only once: 30 MB.
        assertEquals("Clear RAM ( 30 MB)", mem.clearButton.getText().toString());
    }

    @Test
    public void noRunningAppLeftHidesTheList() throws Exception {
        Mem mem = memoryTab("app com.google.android.gms 0 system Google Play services\n"
                + "service com.google.android.gms 1 10240\n");
        assertEquals(View.INVISIBLE, mem.listView.getVisibility());
        // When no app is left after filtering, the button's text has more spaces than after a
        // clear that empties the list.
        assertEquals("Clear RAM  ( 0 MB )", mem.clearButton.getText().toString());
    }

    @Test
    public void clearRamEndsTheCheckedAppsAndKeepsTheUnchecked() throws Exception {
        Mem mem = memoryTab(null);
        ActivityManager am = (ActivityManager) ui.getSystemService(Context.ACTIVITY_SERVICE);
        ((CheckBox) mem.listView.getAdapter().getView(1, null, mem.listView).findViewById(R.id.check)).performClick();
        mem.clearButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Notes is the last package ended, after WhatsApp, in list order.
        assertEquals("com.example.notes", shadowOf(am).getBackgroundPackage());
        List<String> running = new ArrayList<>();
        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(100)) {
            running.add(service.service.getPackageName());
        }
        // Ended apps leave the running services; YouTube and the system Phone app stay.
        assertEquals(Arrays.asList("com.google.android.youtube", "com.android.phone"), running);
        assertArrayEquals(new String[]{"YouTube"}, rows(mem.listView, R.id.name));
        assertEquals("Clear RAM ( 40 MB)", mem.clearButton.getText().toString());

        ((CheckBox) mem.listView.getAdapter().getView(0, null, mem.listView).findViewById(R.id.check)).performClick();
        mem.clearButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.google.android.youtube", shadowOf(am).getBackgroundPackage());
        assertEquals(View.INVISIBLE, mem.listView.getVisibility());
        // An empty list after a clear keeps the single-space format, unlike the filtered-out case.
        assertEquals("Clear RAM ( 0 MB)", mem.clearButton.getText().toString());
    }

    @Test
    @Config(shadows = SlowMemory.class)
    public void clearBeforeTheListIsLoadedThenTheListStillComes() throws Exception {
        ui = StartApp.launch(null);
        ui.memoryTabButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Mem mem = ui.memoryFragment;
        // Clear is pressed while the memory answers are still held by the latch.
        mem.clearButton.performClick();
        SlowMemory.answer.countDown();
        idleUntil(() -> mem.listView.getAdapter() != null);
        assertArrayEquals(new String[]{"WhatsApp", "YouTube", "Notes"}, rows(mem.listView, R.id.name));
    }

    @Test
    public void cacheTabHidesMemoryAndShowsTheNewTotal() throws Exception {
        Mem mem = memoryTab(null);
        // Only WhatsApp's cache changes, to 1 MB. The other apps keep their earlier sizes, so the
        // new total is 1.0 + 2.0 + 1.0 + 0.3 = 4.3 MB.
        Device.load("app com.whatsapp 1048576 user WhatsApp\n");
        ui.cacheTabButton.performClick();
        // Waits for the rescan to replace the old 9.3 MB total.
        idleUntil(() -> !ui.clearCacheButton.getText().toString().equals("Clear cache (9.3 MB)"));
        assertTrue(mem.isHidden());
        assertEquals("Clear cache (4.3 MB)", ui.clearCacheButton.getText().toString());
    }
}
