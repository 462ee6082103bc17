package com.dorlato.padesa.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dorlato.padesa.R;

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
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel(ForegroundNotificationService.FOREGROUND_CHANNEL_ID, getString(R.string.text_name_notification), NotificationManager.IMPORTANCE_LOW);
                channel.setSound(null, null);
                manager.createNotificationChannel(channel);
                startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, ForegroundNotificationService.FOREGROUND_CHANNEL_ID)
                        .setSmallIcon(R.mipmap.logomt_icon_notificaciones)
                        .build());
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
