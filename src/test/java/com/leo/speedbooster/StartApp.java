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
        Device.load();
        MainUI ui = Robolectric.buildActivity(MainUI.class).setup().get();
        ListView list = (ListView) ui.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter() != null);
        System.out.println(((Button) ui.findViewById(R.id.cacheclear)).getText());
        if (list.getVisibility() != View.VISIBLE) {
            System.out.println(((TextView) ui.findViewById(R.id.info)).getText());
        }
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.name)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.size)).getText());
        }
    }

    /** Idles the main looper until the work that waits on its answers is done. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
