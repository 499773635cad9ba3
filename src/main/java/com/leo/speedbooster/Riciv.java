/*
 * On each broadcast, schedules a repeating wake-up alarm that first fires two minutes from now and
 * then every EXEC_INTERVAL. Each time it fires, it broadcasts to Ricivv.
 */
package com.leo.speedbooster;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class Riciv extends BroadcastReceiver {
    /**
     * 1000 ms × 60 × 20 = 20 minutes.
     */
    private static final int EXEC_INTERVAL = 1000 * 60 * 20;


    @Override
    public void onReceive(Context ctx, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(ctx, Ricivv.class);
        PendingIntent intentExecuted = PendingIntent.getBroadcast(ctx, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar now = Calendar.getInstance();
        now.add(Calendar.MINUTE, 2);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(), EXEC_INTERVAL, intentExecuted);

    }
}
