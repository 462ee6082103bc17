package com.dorlato.padesa.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * BroadcastReceiver to receive the BOOT_COMPLETED event,
 * broadcast when the smartphone reboots, and start CheckConnectionService.
 */
public class ReceiverCheckConnectionService extends BroadcastReceiver {
    private static final String TAG_BOOT_BROADCAST_RECEIVER = "BOOT_BROADCAST_RECEIVER";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
                Log.i(ReceiverCheckConnectionService.class.getSimpleName(), "Service Start! CheckConnectionService!!!!");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent serviceIntent = new Intent(context, CheckConnectionService.class);
                    serviceIntent.setAction("test.action.start");
                    context.startForegroundService(serviceIntent);
                } else {
                    Intent serviceIntent = new Intent(context, CheckConnectionService.class);
                    serviceIntent.setAction("test.action.start");
                    context.startService(serviceIntent);
                }
            }
        } catch (Exception e) {
            Log.e("Error GeoService: ", e.toString());
        }
    }
}
