package com.leo.speedbooster;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.Device;

/**
 * Starts the app on the device stand-in as the launcher does, and prints what the screen shows.
 * Run it with: mvn -q test -Dtest=StartApp [-Ddevice=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainUI ui = launch(null);
        ListView list = ui.appListView;
        System.out.println(((Button) ui.findViewById(R.id.cacheclear)).getText());
        if (list.getVisibility() != View.VISIBLE) {
            System.out.println(((TextView) ui.findViewById(R.id.info)).getText());
        }
        // Rows are read only while the list is visible; with no cache it is hidden.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.name)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.size)).getText());
        }
    }

    /** Loads the device (the default one when text is null), launches MainUI and waits for its scan. */
    static MainUI launch(String device) throws Exception {
        if (device == null) Device.load(); else Device.load(device);
        MainUI ui = Robolectric.buildActivity(MainUI.class).setup().get();
        // A set adapter marks the end of the cache scan.
        idleUntil(() -> ui.appListView.getAdapter() != null);
        return ui;
    }

    /** Idles the main looper until the work that waits on its answers is done. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of about 5 ms. On time-out it returns without failing, so callers
        // must assert afterwards.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The pause lets background threads post their answers to the looper.
            Thread.sleep(5);
        }
    }
}
