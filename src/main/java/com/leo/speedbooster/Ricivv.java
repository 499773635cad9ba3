/*
 * Starts the Checker service each time its broadcast arrives, which the alarm set by Riciv sends
 * every 20 minutes.
 */
package com.leo.speedbooster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Ricivv extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        Intent j = new Intent(ctx, Checker.class);

        ctx.startService(j);
    }
}
