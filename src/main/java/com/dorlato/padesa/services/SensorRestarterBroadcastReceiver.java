package com.dorlato.padesa.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class SensorRestarterBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
                Log.i(SensorRestarterBroadcastReceiver.class.getSimpleName(), "Service Stops! Oooooooooooooppppssssss!!!!");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startService(new Intent(context, SendInfoService.class));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    context.startForegroundService(new Intent(context, SendInfoService.class));
                } else {
                    context.startService(new Intent(context, SendInfoService.class));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startService(new Intent(context, GetInfoService.class));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Intent ltent = new Intent(context.getApplicationContext(), GetInfoService.class);
                    context.startService(ltent);
                } else {
                    context.startService(new Intent(context, GetInfoService.class));
                }
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }

    }
}
