package com.dorlato.padesa.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dorlato.padesa.R;
import com.dorlato.padesa.activities.MainActivity;
import com.dorlato.padesa.utils.Utils;

/**
 * Location service. MainActivity binds it and turns updates on and off through
 * requestLocationUpdates / removeLocationUpdates, and also starts it with the actions
 * "test.action.start" / "test.action.stop". While updates run it is a foreground service with a
 * notification. Updates come from the GPS and network providers; the last fix is kept in
 * mLocation, and the running updates keep LocationManager.getLastKnownLocation fresh for
 * captureNFC.
 */
public class GeoService extends Service {

    private static final String TAG = GeoService.class.getSimpleName();
    private static final String FOREGROUND_CHANNEL_ID = "foreground_channel_id_geo";
    private static final int NOTIFICATION_ID = 1234567816;
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

    private final IBinder mBinder = new LocalBinder();
    private NotificationManager mNotificationManager;
    private LocationManager mLocationManager;
    private Location mLocation;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLocation = location;
            Log.i(TAG, "Location: " + location.getLatitude() + ", " + location.getLongitude());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public class LocalBinder extends Binder {
        public GeoService getService() {
            return GeoService.this;
        }
    }

    @Override
    public void onCreate() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "test.action.start":
                    try {
                        requestLocationUpdates();
                    } catch (SecurityException e) {
                        Log.e(TAG, "Lost location permission. Could not request updates. " + e);
                    }
                    break;
                case "test.action.stop":
                    removeLocationUpdates();
                    stopSelf();
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mLocationManager.removeUpdates(mLocationListener);
        super.onDestroy();
    }

    /**
     * Registers for GPS and network updates and goes to the foreground. Throws SecurityException
     * when the location permission is missing.
     */
    public void requestLocationUpdates() {
        Log.i(TAG, "Requesting location updates");
        Utils.setRequestingLocationUpdates(this, true);
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL_IN_MILLISECONDS, 0, mLocationListener);
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, UPDATE_INTERVAL_IN_MILLISECONDS, 0, mLocationListener);
        startForeground(NOTIFICATION_ID, getNotification());
    }

    /**
     * Stops the updates and leaves the foreground.
     */
    public void removeLocationUpdates() {
        Log.i(TAG, "Removing location updates");
        mLocationManager.removeUpdates(mLocationListener);
        Utils.setRequestingLocationUpdates(this, false);
        stopForeground(true);
    }

    private Notification getNotification() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager.getNotificationChannel(FOREGROUND_CHANNEL_ID) == null) {
            CharSequence foregroundChannelName = getString(R.string.text_name_notification);
            NotificationChannel notificationChannel = new NotificationChannel(FOREGROUND_CHANNEL_ID, foregroundChannelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("test.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, FOREGROUND_CHANNEL_ID);
        notificationBuilder
                .setSmallIcon(R.mipmap.icon_mt_ubicacion)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Localización activa")
                .setSound(null)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setOngoing(true)
                .setContentIntent(intent);

        return notificationBuilder.build();
    }
}
