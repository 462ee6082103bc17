package com.dorlato.padesa.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorlato.padesa.utils.ConnectionDetector;

/**
 * Registered by the main, detail and add screens for ConnectivityManager.CONNECTIVITY_ACTION.
 * When the network comes back and the DDP connection of GetInfoService is down, it reconnects;
 * GetInfoService.onConnect then broadcasts "CONECTADO". When the network is lost it broadcasts
 * "DESCONECTADO" right away, on the same local broadcast the screens use for the connection icon.
 * When the network comes back with the DDP connection still up, it broadcasts "CONECTADO" itself.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (new ConnectionDetector(context).isConnectingToInternet()) {
                // mMeteor is null until GetInfoService has been created.
                if (GetInfoService.mMeteor != null && !GetInfoService.mMeteor.isConnected()) {
                    Log.i("NetworkChangeReceiver", "Online: reconnecting Meteor");
                    GetInfoService.mMeteor.connect();
                } else if (GetInfoService.mMeteor != null) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(GetInfoService.CONNECTION_RESULT).putExtra(GetInfoService.CONNECTION_MESSAGE, "CONECTADO"));
                }
            } else {
                Intent in = new Intent(GetInfoService.CONNECTION_RESULT);
                in.putExtra(GetInfoService.CONNECTION_MESSAGE, "DESCONECTADO");
                LocalBroadcastManager.getInstance(context).sendBroadcast(in);
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
    }
}
