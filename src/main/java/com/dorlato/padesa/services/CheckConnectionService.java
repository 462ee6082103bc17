package com.dorlato.padesa.services;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

/**
 * Started at boot by ReceiverCheckConnectionService with the action "test.action.start". It starts
 * the sync services (GetInfoService keeps the DDP connection, SendInfoService uploads the offline
 * queue) and then stops itself.
 */
public class CheckConnectionService extends Service {

    private static final int NOTIFICATION_ID = 12;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // From Android 8 on it is started with startForegroundService, which requires
            // startForeground before it stops.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(NOTIFICATION_ID, ForegroundNotificationService.getNotification(this));
            }
            if (intent != null && "test.action.start".equals(intent.getAction())) {
                startService(new Intent(getApplicationContext(), GetInfoService.class));
                startService(new Intent(getApplicationContext(), SendInfoService.class));
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
