package com.dorlato.padesa.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dorlato.padesa.R;
import com.dorlato.padesa.activities.MainActivity;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;
import com.dorlato.padesa.utils.Utils;

import im.delight.android.ddp.Meteor;
import im.delight.android.ddp.MeteorCallback;
import im.delight.android.ddp.ResultListener;
import im.delight.android.ddp.db.memory.InMemoryDatabase;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class GetInfoService extends Service implements MeteorCallback {

    private static final String TAG = GeoService.class.getSimpleName();
    private static final String FOREGROUND_CHANNEL_ID = "foreground_channel_id_2";
    private static final int NOTIFICATION_ID = 1234567815;
    private static final String CHANNEL_ID = "channel_02";

    public static final String LOADING_RESULT = "com.mastertool.services.LOADING_RESULT";
    public static final String LOADING_MESSAGE = "com.mastertool.services.MSG";

    public static final String CONNECTION_RESULT = "com.mastertool.backend.ConnectionService.RESULT";
    public static final String CONNECTION_MESSAGE = "com.mastertool.backend.ConnectionService.MSG";

    public static final String SEND_RESULT = "com.mastertool.backend.SendService.RESULT";
    public static final String SEND_MESSAGE = "com.mastertool.backend.SendService.MSG";

    public static final String NOTIFICATION_RESULT = "com.mastertool.backend.NotificationService.REQUEST_PROCESSED";
    public static final String NOTIFICATION_RESULT2 = "com.mastertool.backend.NotificationService.REQUEST_PROCESSED";
    public static final String NOTIFICATION_MESSAGE = "com.mastertool.copame.backend.NotificationService.MSG";

    public static final String NOTIFICATION_RESULT_TRAZABILIDAD = "com.mastertool.backend.NotificationService.NOTIFICATION_RESULT_TRAZABILIDAD";

    public static final int notify = 20000;
    private Handler mHandler = new Handler();
    private Timer mTimer = null;

    NotificationManager notificationManager;

    String avisos = "";
    String mano_de_obra_correctivo = "";
    String archivo_correctivo = "";
    String gastos_correctivo = "";
    String diario = "";
    String gastos_preventivo = "";
    String mano_de_obra_preventivo = "";
    String equipos_preventivo = "";
    String archivo_preventivo = "";
    String firmas_preventivo = "";
    String firmas_correctivo = "";
    String opedia = "";

    private ArrayList<HashMap<String, String>> offlineListCorrectivo = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> offlineListGastosCorrectivo;
    private ArrayList<HashMap<String, String>> offlineListManoObraCorrectivo;
    private ArrayList<HashMap<String, String>> offlineListEquiposPreventivo;
    private ArrayList<HashMap<String, String>> offlineListPreventivo;
    private ArrayList<HashMap<String, String>> offlineListGastosPreventivo;
    private ArrayList<HashMap<String, String>> offlineListManoObraPreventivo;
    private ArrayList<HashMap<String, String>> offlineListOperacionesPreventivo;
    private String AVI_CODIGO_LEIDO = "";

    private String DOC = "";
    private String DOCUMENTID = "";
    private String _AVI_ESTADO = "";

    // Database
    private SQLiteAdapter mySQLiteAdapter;

    private boolean mChangingConfiguration = false;
    private final IBinder mBinder = new LocalBinder();
    private String idNotificacion;
    private LocalBroadcastManager broadcaster;
    private String ID_SPECIAL_OFFER_NOTIFICATION="ID_SPECIAL_OFFER_NOTIFICATION_MASTER_TOOLS";
    private int gastos = 0;
    private int archivos = 0;
    private int manoObra = 0;
    private int operaciones = 0;
    private int diamedi = 0;
    private String avi_Codigo;
    private String dia_Codigo;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder summaryNotificationBuilder;
    int count = 0;
    int bundleNotificationId = 100;
    int singleNotificationId = 100;
    public static Meteor mMeteor;

    private static int stateService = 0;

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        try {
            Log.i("LocalService", "Received start id " + startId + ": " + intent);
            if (intent == null) {
                stopForeground(true); // true removes the notification
                stopSelf();
                return Service.START_NOT_STICKY;
            }
        } catch (Exception e) {
        }
        return Service.START_NOT_STICKY;
    }

    public class LocalBinder extends Binder {
        GetInfoService getService() {
            return GetInfoService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "in onBind()");
        stopForeground(true);
        mChangingConfiguration = false;
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "Last client unbound from service");

        if (!mChangingConfiguration && Utils.requestingLocationUpdates(this)) {
            Log.i(TAG, "Starting foreground service");

            startForeground(NOTIFICATION_ID, getNotification());
        }
        return true;
    }

    private Notification getNotification() {


        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager.getNotificationChannel(FOREGROUND_CHANNEL_ID) == null) {
            CharSequence foregroundChannelName = getString(R.string.text_name_notification);
            int foregroundImportance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(FOREGROUND_CHANNEL_ID, foregroundChannelName, foregroundImportance);
            notificationChannel.setSound(null,null);
            notificationChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(notificationChannel);

        }
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("test.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent intent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        if (stateService != 0) {
        }

        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(this, FOREGROUND_CHANNEL_ID);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }
        notificationBuilder
                .setSmallIcon(R.mipmap.icon_mt_ubicacion)
                .setSound(null)
                .setPriority(Notification.PRIORITY_MIN)
                .setContentIntent(intent);


        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }

        return notificationBuilder.build();
    }

    @Override
    public void onCreate() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        broadcaster = LocalBroadcastManager.getInstance(this);


        stateService = 0;
        Meteor.setLoggingEnabled(false);
        mMeteor = new Meteor(this, "ws://" + getString(R.string.linkIpServer) + ":3000/websocket", new InMemoryDatabase());
        mMeteor.addCallback(this);
        Log.e("METEOR::::", "establish the connection");
        mMeteor.connect();


    }


    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Called when the configuration changes.
        mChangingConfiguration = true;
    }


    @Override
    public void onConnect(boolean signedInAutomatically) {
        if (StaticVars.operador.equals("")) {
            return;
        }
        mySQLiteAdapter.isConnectedNotificationService = true;
        try {
            Intent in = new Intent(CONNECTION_RESULT);
            in.putExtra(CONNECTION_MESSAGE, "CONECTADO");
            broadcaster.sendBroadcast(in);
        } catch (Exception e) {
        }
        try {
            Log.i("onConnected to Meteor", "onConnect");
            mMeteor.subscribe("getNotificaciones", new Object[]{StaticVars.operador});
            mMeteor.subscribe("getDataOperadores", new Object[]{StaticVars.operador});
            mMeteor.subscribe("getRemoteID", new Object[]{StaticVars.operador});
            mMeteor.subscribe("getMaquinas");
            mMeteor.subscribe("getNotificacionesAvisosLeidos", new Object[]{StaticVars.operador});

            Log.i("Operador Suscrito:::", StaticVars.operador);
            Log.i("Suscrito:::", "getNotificaciones");
            Log.i("Suscrito:::", "getDataOperadores");
            Log.i("Suscrito:::", "getRemoteID");
        } catch (Exception e) {
        }

        if (!StaticVars.info_cargada.equals("")) {
            return; // ya cargo al menos una vez
        }

        // CARGAR SOLAMENTE LA PRIMERA VEZ QUE SE INICIE LA APLICACION
        StaticVars.listaCorrectivo = new ArrayList<>();
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();


        String query = "Select * From avisos ";
        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);
        String List[] = new String[_mCursor.getCount()];
        String List2[] = new String[_mCursor.getCount()];
        int i = 0;
        if (_mCursor.moveToFirst()) {
            do {
                List[i] = "'" + _mCursor.getString(_mCursor.getColumnIndex("avi_codigo")) + "'";
                List2[i] = _mCursor.getString(_mCursor.getColumnIndex("avi_codigo"));
                i++;
            } while (_mCursor.moveToNext());
        }
        String avisos = TextUtils.join(", ", List);

        query = "Select * From diario ";
        _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);
        String List1[] = new String[_mCursor.getCount()];
        String List21[] = new String[_mCursor.getCount()];
        i = 0;
        if (_mCursor.moveToFirst()) {
            do {
                List1[i] = "'" + _mCursor.getString(_mCursor.getColumnIndex("dia_codigo")) + "'";
                List21[i] = _mCursor.getString(_mCursor.getColumnIndex("dia_codigo"));
                i++;
            } while (_mCursor.moveToNext());
        }
        String diario = TextUtils.join(", ", List1);

        Intent intent = new Intent(LOADING_RESULT);
        intent.putExtra(LOADING_MESSAGE, "Cargando");
        broadcaster.sendBroadcast(intent);
        mySQLiteAdapter.recibiendo = false;
        mMeteor.call("getDocs", new Object[]{diario, avisos, StaticVars.operador}, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.i("Result::::",result);
                    Intent intent = new Intent(LOADING_RESULT);
                    intent.putExtra(LOADING_MESSAGE, "Cerrar");
                    broadcaster.sendBroadcast(intent);

                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    ContentValues initialValues = new ContentValues();
                    initialValues.put("info_cargada", "1");
                    mySQLiteAdapter.sqLiteDatabase.update("session", initialValues,
                            "userid=?", new String[]{StaticVars.operador});
                    StaticVars.info_cargada = "1";
                } catch (Exception e) {
                    Log.e("Error: ", e.toString());
                    Intent intent = new Intent(LOADING_RESULT);
                    intent.putExtra(LOADING_MESSAGE, "Cerrar");
                    broadcaster.sendBroadcast(intent);
                }

            }

            @Override
            public void onError(String error, String reason, String details) {
                Log.e("Error: ", error);
                Intent intent = new Intent(LOADING_RESULT);
                intent.putExtra(LOADING_MESSAGE, "Cerrar");
                broadcaster.sendBroadcast(intent);

            }
        });
    }

    @Override
    public void onDisconnect() {
        Intent in = new Intent(CONNECTION_RESULT);
        in.putExtra(CONNECTION_MESSAGE, "DESCONECTADO");
        broadcaster.sendBroadcast(in);
        mySQLiteAdapter.isConnectedNotificationService = false;
    }

    @Override
    public void onException(Exception e) {


    }
}
