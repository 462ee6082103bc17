package com.dorlato.padesa.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorlato.padesa.R;
import com.dorlato.padesa.activities.MainActivity;
import com.dorlato.padesa.fragments.ListaCorrectivoFragment;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {
    // constant
    public static final String NOTIFICATION_RESULT = "com.mastertool.backend.NotificationService.REQUEST_PROCESSED";
    public static final String NOTIFICATION_MESSAGE = "com.dorlato.padesa.copame.backend.NotificationService.MSG";
    public static final String NOTIFICATION_RESULT2 = "com.dorlato.padesa.backend.NotificationService.REQUEST_PROCESSED2";
    private static final int NOTIFICATION_ID = 11;
    public ListaCorrectivoFragment _ListaCorrectivoFragment;
    private final IBinder mBinder = new LocalBinder();
    private LocalBroadcastManager broadcaster;
    private Socket mSocket;
    private String[] dias = new String[8];
    private SQLiteAdapter mySQLiteAdapter;
    private String dia = "";
    private int numMessages = 0;
    private int count = 1;
    private Emitter.Listener onOperadorCreado = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                Log.i("operario conectado: ", args.toString());
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
            }
        }
    };
    private Emitter.Listener onNewNotification = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            JSONObject obj = (JSONObject) args[0];
            Log.i("args: ", obj.toString());
            JSONObject data = (JSONObject) args[0];
            try {
                String action = data.getString("action");
                String tabla = data.getString("tabla");
                JSONObject jObj = data.getJSONObject("fields_values");
                if (action.equals("insert")) {
                    try {
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        ContentValues values = new ContentValues();
                        values.put("avi_codigo", jObj.getString("avi_Codigo"));
                        values.put("avi_nempresa", jObj.getString("avi_empresan"));
                        values.put("avi_nedificio", jObj.getString("avi_edificion"));
                        values.put("avi_nins", "");
                        values.put("avi_nmaquina", jObj.getString("avi_maquinan"));
                        values.put("avi_serie", jObj.getString("avi_Serie"));
                        values.put("avi_fecha", jObj.getString("avi_Fecha"));
                        values.put("avi_llmador", "");
                        values.put("avi_averia", jObj.getString("avi_Averia"));
                        values.put("avi_urgencia", jObj.getString("avi_TipoUrgencia"));
                        values.put("avi_situacion", jObj.getString("avi_situacion"));
                        values.put("avi_poblacion", jObj.getString("avi_Poblacion"));
                        values.put("avi_domicilio", jObj.getString("avi_Domicilio"));
                        values.put("avi_fechar", jObj.getString("avi_FechaR"));
                        values.put("avi_reparado", jObj.getString("avi_Reparado"));
                        values.put("avi_email", jObj.getString("avi_email"));
                        values.put("avi_operario", jObj.getString("avi_operario"));
                        values.put("avi_tipo", jObj.getString("avi_TipoTrabajo"));
                        values.put("avi_estado", jObj.getString("AVI_ESTADO"));
                        values.put("avi_fechap", jObj.getString("avi_fechaplanificado"));
                        values.put("avi_maqcodigoint", jObj.getString("avi_maquinacodigoint"));
                        values.put("avi_nestructura", "");
                        values.put("avi_visto", "0");
                        // Creador insertar aviso en sqlite;
                        mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, values);
                        createNotification("Nuevo Aviso");
                        Intent intent = new Intent(NOTIFICATION_RESULT);
                        intent.putExtra(NOTIFICATION_MESSAGE, "1");
                        broadcaster.sendBroadcast(intent);
                    } catch (JSONException e1) {
                        Log.e("Error: ", e1.getMessage());
                    } finally {
                        mySQLiteAdapter.sqLiteDatabase.close();
                    }
                } else {
                    try {
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        ContentValues values = new ContentValues();
                        values.put("avi_codigo", jObj.getString("avi_Codigo"));
                        values.put("avi_nempresa", jObj.getString("avi_empresan"));
                        values.put("avi_nedificio", jObj.getString("avi_edificion"));
                        values.put("avi_nmaquina", jObj.getString("avi_maquinan"));
                        values.put("avi_serie", jObj.getString("avi_Serie"));
                        values.put("avi_fecha", jObj.getString("avi_Fecha"));
                        values.put("avi_averia", jObj.getString("avi_Averia"));
                        values.put("avi_urgencia", jObj.getString("avi_TipoUrgencia"));
                        values.put("avi_situacion", jObj.getString("avi_situacion"));
                        values.put("avi_poblacion", jObj.getString("avi_Poblacion"));
                        values.put("avi_domicilio", jObj.getString("avi_Domicilio"));
                        values.put("avi_fechar", jObj.getString("avi_FechaR"));
                        values.put("avi_reparado", jObj.getString("avi_Reparado"));
                        values.put("avi_email", jObj.getString("avi_email"));
                        values.put("avi_operario", jObj.getString("avi_operario"));
                        values.put("avi_tipo", jObj.getString("avi_TipoTrabajo"));
                        values.put("avi_estado", jObj.getString("AVI_ESTADO"));
                        values.put("avi_fechap", jObj.getString("avi_fechaplanificado"));
                        values.put("avi_maqcodigoint", jObj.getString("avi_maquinacodigoint"));
                        // Creador modificar aviso en sqlite;
                        mySQLiteAdapter.sqLiteDatabase.update("avisos", values, "avi_codigo = ?",
                                new String[]{jObj.getString("avi_Codigo")});
                        createNotification("Aviso Modificado");
                        Intent intent = new Intent(NOTIFICATION_RESULT);
                        intent.putExtra(NOTIFICATION_MESSAGE, "1");
                        broadcaster.sendBroadcast(intent);
                    } catch (JSONException e1) {
                        Log.e("Error: ", e1.getMessage());
                    } finally {
                        mySQLiteAdapter.sqLiteDatabase.close();
                    }
                }
            } catch (JSONException e) {
                Log.e("Error: ", e.getMessage());
            }
        }
    };

    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                mySQLiteAdapter.isConnectedNotificationService = true;
                mSocket.emit("nuevoOperador", StaticVars.usermailid, StaticVars.pwd, StaticVars.operador);
                Log.i("Info:", "Connected");
            } catch (Exception e) {
            }
        }
    };

    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                mySQLiteAdapter.isConnectedNotificationService = false;
                Log.i("Info:", "Disconnected");
                Intent intent = new Intent("RestartService");
                sendBroadcast(intent);
            } catch (Exception e) {
            }
        }
    };

    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                mySQLiteAdapter.isConnectedNotificationService = false;
                Log.i("Info Error:", "Disconnected");
                Intent intent = new Intent("RestartService");
                sendBroadcast(intent);
            } catch (Exception e) {
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private static void startForeground(Service service) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, ForegroundNotificationService.FOREGROUND_CHANNEL_ID);
        Notification notification = builder.build();
        service.startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            super.onStartCommand(intent, flags, startId);
            if (ForegroundNotificationService.instance == null)
                throw new RuntimeException(ForegroundNotificationService.class.getSimpleName() + " not running");
            startForeground(ForegroundNotificationService.instance);
            startForeground(this);
            this.stopForeground(true);
            this.stopSelf();
            broadcaster = LocalBroadcastManager.getInstance(this);
            if (!mySQLiteAdapter.isConnectedNotificationService) {
                connectWs();
            }
            return Service.START_STICKY;
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            return Service.START_STICKY;
        }
    }

    public void connectWs() {
        try {
            IO.Options opts = new IO.Options();
            mSocket = IO.socket(getString(R.string.linkNotificationService));
            DateFormatSymbols symbols = new DateFormatSymbols(Locale.US);
            String[] dayNames = symbols.getWeekdays();
            Calendar c = Calendar.getInstance();
            Date d = new Date();
            c.setTime(d);
            int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
            System.out.println(dayOfWeek);
            System.out.println(dayNames[dayOfWeek]);
            dia = dias[dayOfWeek];
            mSocket.on(Socket.EVENT_CONNECT, onConnect);
            mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
            mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
            mSocket.on("connect_timeout", onConnectError);
            mSocket.on("operadorCreado", onOperadorCreado);
            mSocket.on("nuevoAviso", onNewNotification);
            mSocket.connect();
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
    }

    public void createNotification(String aMessage) {
        Intent intent;
        PendingIntent pendingIntent;
        intent = new Intent(this, MainActivity.class);
        pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.drawable._logomt_notification);
        NotificationManager notificationManager = (NotificationManager)
                getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Bulid notification
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), ForegroundNotificationService.FOREGROUND_CHANNEL_ID)
                .setSmallIcon(R.drawable.logomt_notification) // Icon principal portrait (Pequeño solo logo)
                .setTicker("Aviso!")
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle("Aviso!")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(aMessage))
                .setLargeIcon(icon) // Icon cuando se despliega (3 rayas para abajo)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{1000, 1000})
                .setContentText(aMessage) // text Aviso desplegado
                .setContentIntent(pendingIntent)
                .build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        long time = new Date().getTime();
        String tmpStr = String.valueOf(time);
        String last5Str = tmpStr.substring(tmpStr.length() - 5);
        int notificationId = Integer.valueOf(last5Str);
        notificationManager.notify(notificationId, notification);
    }

    @Override
    public void onDestroy() {
        try {
            mySQLiteAdapter.isConnectedNotificationService = false;
            super.onDestroy();
        } catch (Exception e) {
        }
    }

    public class LocalBinder extends Binder {
        NotificationService getService() {
            return NotificationService.this;
        }
    }

}
