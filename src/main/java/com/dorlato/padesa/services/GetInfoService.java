/*
 * Keeps the device's SQLite copy of preventive (diario) and corrective (avisos) work in step with
 * a Meteor server over DDP. onCreate replaces the shared static client and connects. onConnect
 * subscribes to the operator's publications and, while StaticVars.info_cargada is empty, runs a
 * one-time getDocs request. Pushed documents arrive in onDataAdded, onDataChanged and
 * onDataRemoved, which route by collection to handlers that write tables, edit
 * StaticVars.listaCorrectivo, post notifications and send local broadcasts. The handlers share
 * mutable fields such as mySQLiteAdapter, avi_Codigo, dia_Codigo, DOC and the child-row counts, so
 * callers set these before calling the helpers that read them.
 */
package com.dorlato.padesa.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.Gson;
import com.dorlato.padesa.R;
import com.dorlato.padesa.activities.MainActivity;
import com.dorlato.padesa.activities.Splash;
import com.dorlato.padesa.models.AvisosCompare;
import com.dorlato.padesa.models.Correctivo;
import com.dorlato.padesa.models.Diamedi;
import com.dorlato.padesa.models.Diario;
import com.dorlato.padesa.utils.ConnectionDetector;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;
import com.dorlato.padesa.utils.Utils;

import im.delight.android.ddp.Meteor;
import im.delight.android.ddp.MeteorCallback;
import im.delight.android.ddp.ResultListener;
import im.delight.android.ddp.db.Document;
import im.delight.android.ddp.db.memory.InMemoryDatabase;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * This service listens to the meteor backend,
 * its responsable to delete collections in meteor backend
 * and give a proper response to the services which send data to meteor
 *
 * Service that takes Meteor DDP data callbacks and mirrors them into StaticVars.listaCorrectivo,
 * the local SQLite tables and local broadcasts, and posts user notifications. mMeteor is static,
 * so every instance shares one client.
 *
 * Service that receives pushed changes through MeteorCallback and mirrors them into the local
 * tables diario, avisos, gastos_correctivo and mano_de_obra_correctivo. It broadcasts
 * REQUEST_PROCESSED so open screens can refresh.
 *
 * This service receives server data through MeteorCallback and mirrors preventives (diario),
 * correctives (avisos) and their conceptos into the local database. It announces finished work
 * with local broadcasts.
 *
 * Service that compares local database rows with remote records and keeps the session fields in
 * StaticVars.
 *
 * Each method replaces the local rows for one record with the rows in a server JSON array.
 * Correctivo rows are keyed by avi_Codigo and preventivo rows by dia_Codigo.
 */
public class GetInfoService extends Service implements MeteorCallback {

    private static final String TAG = GetInfoService.class.getSimpleName();
    /**
     * Channel id used by both getNotification and prepareNotification. Each of them creates the
     * channel only when the manager has none under this id, so whichever runs first sets the
     * channel's settings.
     */
    private static final String FOREGROUND_CHANNEL_ID = "foreground_channel_id_2";
    /**
     * Id passed to startForeground in onUnbind. A later stopForeground(true), from onBind or
     * cancelNotification, removes the notification posted under this id.
     */
    private static final int NOTIFICATION_ID = 1234567815;
    private static final String CHANNEL_ID = "channel_02";

    /**
     * Loading broadcasts set LOADING_MESSAGE to "Cargando" when the getDocs request starts and to
     * "Cerrar" when it ends or fails. onDataAdded also sends "Cerrar" for documents that reach its
     * final branch.
     */
    public static final String LOADING_RESULT = "com.mastertool.services.LOADING_RESULT";
    public static final String LOADING_MESSAGE = "com.mastertool.services.MSG";

    /**
     * Connection broadcasts set CONNECTION_MESSAGE to "CONECTADO" from onConnect and to
     * "DESCONECTADO" from onDisconnect.
     */
    public static final String CONNECTION_RESULT = "com.mastertool.backend.ConnectionService.RESULT";
    public static final String CONNECTION_MESSAGE = "com.mastertool.backend.ConnectionService.MSG";

    public static final String SEND_RESULT = "com.mastertool.backend.SendService.RESULT";
    public static final String SEND_MESSAGE = "com.mastertool.backend.SendService.MSG";

    /**
     * NOTIFICATION_RESULT and NOTIFICATION_RESULT2 hold the same action string, so a receiver
     * registered for either one gets the same REQUEST_PROCESSED broadcasts. The handlers below
     * write the literal string, and its value matches these constants.
     */
    public static final String NOTIFICATION_RESULT = "com.mastertool.backend.NotificationService.REQUEST_PROCESSED";
    public static final String NOTIFICATION_RESULT2 = "com.mastertool.backend.NotificationService.REQUEST_PROCESSED";
    public static final String NOTIFICATION_MESSAGE = "com.mastertool.copame.backend.NotificationService.MSG";

    /**
     * Action for refreshing lists after StaticVars.listaCorrectivo changes. The trazabilidad
     * handlers build their intents from the same literal text, so receivers can register with this
     * constant.
     */
    public static final String NOTIFICATION_RESULT_TRAZABILIDAD = "com.mastertool.backend.NotificationService.NOTIFICATION_RESULT_TRAZABILIDAD";

    public static final int notify = 20000;
    private Handler mHandler = new Handler();
    private Timer mTimer = null;

    /**
     * Looked up again in createNotification and createNotificationWithBody on each call. The
     * foreground notifications use mNotificationManager, which is set in onCreate.
     */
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

    /**
     * Record of notifications already shown. Each entry maps "doc" to the DOC text and
     * "documentID" to the DOCUMENTID current at the time. createNotification skips any DOC already
     * listed, and onDataRemoved drops the entries tied to a removed document, so that text can be
     * shown again.
     */
    private ArrayList<HashMap<String, String>> offlineListCorrectivo = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> offlineListGastosCorrectivo;
    private ArrayList<HashMap<String, String>> offlineListManoObraCorrectivo;
    private ArrayList<HashMap<String, String>> offlineListEquiposPreventivo;
    private ArrayList<HashMap<String, String>> offlineListPreventivo;
    private ArrayList<HashMap<String, String>> offlineListGastosPreventivo;
    private ArrayList<HashMap<String, String>> offlineListManoObraPreventivo;
    private ArrayList<HashMap<String, String>> offlineListOperacionesPreventivo;
    /**
     * Code from the last notificacionesAvisosLeidos document. createNotificationWithBody builds
     * its title from this field.
     */
    private String AVI_CODIGO_LEIDO = "";

    /**
     * Duplicate-check key for createNotification. Callers assign it just before the call, usually
     * with the same text they pass as the message.
     */
    private String DOC = "";
    /**
     * Id of the document most recently passed to onDataAdded. createNotification stores it beside
     * DOC, so the entry can be dropped when that document is removed.
     */
    private String DOCUMENTID = "";
    /**
     * Estado sent by enviarHoraAvisoRecibido. Callers set it right before that call, because the
     * method takes no arguments.
     */
    private String _AVI_ESTADO = "";

    // Database
    private SQLiteAdapter mySQLiteAdapter;

    /**
     * Set by onConfigurationChanged and cleared on bind. When an unbind comes from a configuration
     * change, this flag stops onUnbind from moving the service to the foreground.
     */
    private boolean mChangingConfiguration = false;
    private final IBinder mBinder = new LocalBinder();
    /**
     * Set by the three event handlers from the payload's idNotificacion, and written to the log.
     */
    private String idNotificacion;
    private LocalBroadcastManager broadcaster;
    private String ID_SPECIAL_OFFER_NOTIFICATION="ID_SPECIAL_OFFER_NOTIFICATION_MASTER_TOOLS";
    /**
     * Counts of child rows already stored for the record being processed. They are taken before
     * its children are rewritten. A GetDataAsyncTask helper whose count is not zero returns early,
     * so rows already held on the device are kept instead of being replaced by the server copy.
     */
    private int gastos = 0;
    private int archivos = 0;
    private int manoObra = 0;
    private int operaciones = 0;
    private int diamedi = 0;
    /**
     * Codes of the corrective and preventive being processed. onNewNotification and onNewData set
     * them, and onOperadorDiarioCambiado sets dia_Codigo. The child-table helpers and
     * enviarHoraAvisoRecibido take no code argument and read these fields instead.
     */
    private String avi_Codigo;
    private String dia_Codigo;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder summaryNotificationBuilder;
    int count = 0;
    /**
     * The summary notification is always posted under bundleNotificationId, so each new summary
     * replaces the last one. singleNotificationId goes up by one for every single notification,
     * starting at 101, so earlier singles stay visible.
     */
    int bundleNotificationId = 100;
    int singleNotificationId = 100;
    /**
     * meteor instance shared with the rest of the app
     */
    public static Meteor mMeteor;

    private static int stateService = 0;

    /**
     * A start with a null intent stops the service and drops any foreground state at once.
     * START_NOT_STICKY is returned in every case, so the system does not recreate the service
     * after killing it. Failures here are ignored.
     */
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

    /**
     * Binder for clients in the same process. getService returns this instance, so a bound client
     * can call the public methods directly.
     */
    public class LocalBinder extends Binder {
        GetInfoService getService() {
            return GetInfoService.this;
        }
    }

    /**
     * A bound client means the service no longer needs to run in the foreground, so binding
     * removes the foreground notification and resets the configuration flag.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "in onBind()");
        stopForeground(true);
        mChangingConfiguration = false;
        return mBinder;
    }

    /**
     * On the last unbind, the service enters the foreground with getNotification only when
     * Utils.requestingLocationUpdates reports true and no configuration change is under way.
     * Returning true asks the system to call onRebind, rather than onBind, for the next client.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "Last client unbound from service");

        if (!mChangingConfiguration && Utils.requestingLocationUpdates(this)) {
            Log.i(TAG, "Starting foreground service");

            startForeground(NOTIFICATION_ID, getNotification());
        }
        return true;
    }

    /**
     * Builds the silent, minimum-priority notification used while the service runs in the
     * foreground. On Android O and later it first creates FOREGROUND_CHANNEL_ID with sound and
     * vibration off when that channel is missing. A notification posted to a channel that does not
     * exist is not shown.
     */
    private Notification getNotification() {


        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager.getNotificationChannel(FOREGROUND_CHANNEL_ID) == null) {
            CharSequence foregroundChannelName = getString(R.string.text_name_notification);
            int foregroundImportance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(FOREGROUND_CHANNEL_ID, foregroundChannelName, foregroundImportance);
            notificationChannel.setSound(null,null);
            notificationChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(notificationChannel);

        }
        // A tap opens MainActivity in a new task. NEW_TASK together with CLEAR_TASK clears any
        // activities already in that task.
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("test.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
        // refresh its contents.
        PendingIntent intent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        if (stateService != 0) {
        }

        NotificationCompat.Builder notificationBuilder;
        // Builders before O take no channel id, so only the constructor without a channel is used
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(this, FOREGROUND_CHANNEL_ID);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }
        // PRIORITY_MIN and no sound keep the notification quiet on versions that read priority
        // from the builder. On O and later the channel's own settings apply.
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

    /**
     * Runs once per service instance. mNotificationManager and broadcaster must be set here before
     * any callback, because the handlers and getNotification use them. A client left by an earlier
     * instance is disconnected before the static field is overwritten, so its socket is closed.
     */
    @Override
    public void onCreate() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        broadcaster = LocalBroadcastManager.getInstance(this);


        stateService = 0;
        // Loads the stored session into StaticVars. onConnect then reads StaticVars.operador and
        // StaticVars.info_cargada from it.
        Splash.cargarSesion(this);
        Meteor.setLoggingEnabled(false);
        if (mMeteor != null) mMeteor.disconnect();
        mMeteor = new Meteor(this, "ws://" + getString(R.string.linkIpServer) + ":3000/websocket", new InMemoryDatabase());
        // The callback is added before connect, so the first onConnect reaches this service.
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


    /**
     * The DDP client calls this after every connect, including reconnects. With no operator,
     * nothing is subscribed. After subscribing, the first-load block runs only while
     * StaticVars.info_cargada is empty. That field is set only when getDocs succeeds, so a failed
     * first load is tried again on the next connect.
     */
    @Override
    public void onConnect(boolean signedInAutomatically) {
        if (StaticVars.operador.equals("")) {
            return;
        }
        mySQLiteAdapter.isConnectedNotificationService = true;
        try {
            Intent in = new Intent(CONNECTION_RESULT);
            in.putExtra(CONNECTION_MESSAGE, "CONECTADO");
            // A broadcast failure is ignored, so the subscriptions below still run.
            broadcaster.sendBroadcast(in);
        } catch (Exception e) {
        }
        try {
            Log.i("onConnected to Meteor", "onConnect");
            // Every subscription except getMaquinas takes the operator as its argument. The
            // documents they publish come in later through onDataAdded, onDataChanged and
            // onDataRemoved.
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


        // Joins every stored aviso code into a quoted, comma-separated list. For example, codes A1
        // and B2 give 'A1', 'B2', and an empty table gives an empty string. The list is sent as a
        // single text argument.
        String query = "Select * From avisos ";
        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);
        String codigosAvisos[] = new String[_mCursor.getCount()];
        String List2[] = new String[_mCursor.getCount()];
        int i = 0;
        if (_mCursor.moveToFirst()) {
            do {
                codigosAvisos[i] = "'" + _mCursor.getString(_mCursor.getColumnIndex("avi_codigo")) + "'";
                List2[i] = _mCursor.getString(_mCursor.getColumnIndex("avi_codigo"));
                i++;
            } while (_mCursor.moveToNext());
        }
        _mCursor.close();
        String avisos = TextUtils.join(", ", codigosAvisos);

        // Builds the same kind of list from the diario codes. It is passed to getDocs as the first
        // argument.
        query = "Select * From diario ";
        _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);
        String codigosDiario[] = new String[_mCursor.getCount()];
        String List21[] = new String[_mCursor.getCount()];
        i = 0;
        if (_mCursor.moveToFirst()) {
            do {
                codigosDiario[i] = "'" + _mCursor.getString(_mCursor.getColumnIndex("dia_codigo")) + "'";
                List21[i] = _mCursor.getString(_mCursor.getColumnIndex("dia_codigo"));
                i++;
            } while (_mCursor.moveToNext());
        }
        _mCursor.close();
        String diario = TextUtils.join(", ", codigosDiario);

        // "Cargando" tells listening screens to show a loading state. Each outcome of the getDocs
        // call below sends "Cerrar" to end it.
        Intent intent = new Intent(LOADING_RESULT);
        intent.putExtra(LOADING_MESSAGE, "Cargando");
        broadcaster.sendBroadcast(intent);
        mySQLiteAdapter.recibiendo = false;
        // getDocs takes the diario list, the avisos list and the operator, in that order. The
        // result string is only logged. The success path records that the first load has run.
        mMeteor.call("getDocs", new Object[]{diario, avisos, StaticVars.operador}, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.i("Result::::",result);
                    // Ends the loading state first, so screens stop waiting even if saving the
                    // flag below fails.
                    Intent intent = new Intent(LOADING_RESULT);
                    intent.putExtra(LOADING_MESSAGE, "Cerrar");
                    broadcaster.sendBroadcast(intent);

                    // Marks the first load as done in the session row for this operator and in
                    // StaticVars. Later connects then skip the block above, including after a
                    // restart that reloads the session.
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

    /**
     * Tells screens that the connection is lost and clears the adapter's connection flag, which
     * onConnect sets.
     */
    @Override
    public void onDisconnect() {
        Intent in = new Intent(CONNECTION_RESULT);
        in.putExtra(CONNECTION_MESSAGE, "DESCONECTADO");
        broadcaster.sendBroadcast(in);
        mySQLiteAdapter.isConnectedNotificationService = false;
    }

    /**
     * Client exceptions are ignored. Connection state is tracked only through onConnect and
     * onDisconnect.
     */
    @Override
    public void onException(Exception e) {


    }

    /**
     * when new data is added in meteor backend its check the collection which the data was added
     * and updates the local database, the notifications and the views listening to the broadcasts,
     * then removes the processed document from meteor
     *
     * @param collection    collection added to meteor
     * @param id            the object id from meteor
     * @param newValuesJson the json object added to meteor
     */
    @Override
    public void onDataAdded(String collection, String id, String newValuesJson) {
        Log.i("documentID::::",id);
        // Recorded before routing, so that createNotification, called from the handlers below, can
        // pair the notification it shows with this document.
        DOCUMENTID=id;
        try {
            // Trazabilidad documents update StaticVars.listaCorrectivo only, never the database.
            // This block has no return after appending, so a new entry also reaches the final else
            // below and sends a "Cerrar" loading broadcast.
            if (collection.equals("trazabilidad")) {
                JSONObject jObj = new JSONObject(newValuesJson);
                String aviso = jObj.getString("aviso");
                String operador = jObj.getString("operador");
                String fecha = jObj.getString("fecha");
                String detector = jObj.getString("detector");
                String responsable = jObj.getString("responsable");
                String estado = jObj.getString("estado");
                String categoria = jObj.getString("categoria");
                // leido and motivo_reapertura are optional and default to empty. The other fields
                // are required; a missing one throws to the outer catch, which drops the document
                // without a broadcast.
                String leido = jObj.has("leido") ? jObj.getString("leido") : "";
                String motivo_reapertura = jObj.has("motivo_reapertura") ? jObj.getString("motivo_reapertura") : "";
                // Finished or cancelled entries are neither added nor updated by this callback.
                if (estado.equals("REALIZADO")) {
                    return;
                }
                if (estado.equals("ANULADO")) {
                    return;
                }
                String ff = "";
                // A date sent as an object such as {"$date": milliseconds} has "$date" after index
                // 0. It is parsed, cut to the local day by getDate and written as dd-MM-yyyy. A
                // plain string, where indexOf gives -1, is kept as it is.
                if(fecha.indexOf("$date")>0) {
                    JSONObject ffJ = new JSONObject(fecha);
                    String tmpff = ffJ.getString("$date");
                    Date d = getDate(Long.valueOf(tmpff));
                    SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                    DateFormat f = new DateFormat();
                    ff = f.format("dd-MM-yyyy", d).toString();
                }else{
                    ff=fecha;
                }

                // If an entry for this aviso is already in the list, only its estado and visto are
                // updated and the list is refreshed. Otherwise a new Correctivo is appended, built
                // from the document id, aviso, date, operador, estado, leido and responsable, with
                // the other fields empty.
                for(int ii=0;ii<StaticVars.listaCorrectivo.size();ii++)
                {
                    if(StaticVars.listaCorrectivo.get(ii).getAvi_codigo().equals(aviso))
                    {
                        Correctivo c = StaticVars.listaCorrectivo.get(ii);
                        c.setAvi_estado(estado);
                        c.setAvi_visto(leido);
                        StaticVars.listaCorrectivo.set(ii, c);

                        Intent intent = new Intent("com.mastertool.backend.NotificationService.NOTIFICATION_RESULT_TRAZABILIDAD");
                        intent.putExtra("com.mastertool.backend.SendService.MSG", "CONECTADO");
                        broadcaster.sendBroadcast(intent);
                        return;
                    }
                }
                StaticVars.listaCorrectivo.add(new Correctivo(id, aviso, "", "", "", "", "",
                        "",ff, "", "",
                        "", "", "", "", "", "",
                        "", "", operador, "",
                        estado, "", "", "", "", "",
                        "", "", "", leido, "",
                        "", responsable, ""
                        , "", 0, "",  "",  "","")) ;

                Intent intent = new Intent("com.mastertool.backend.NotificationService.NOTIFICATION_RESULT_TRAZABILIDAD");
                intent.putExtra("com.mastertool.backend.SendService.MSG", "CONECTADO");
                broadcaster.sendBroadcast(intent);
            }
            if (collection.equals("notificacionesAvisosLeidos")) {
                JSONObject jObj = new JSONObject(newValuesJson);

                // avi_codigo is required and stored for the title. averia and maquina are optional
                // and default to empty.
                AVI_CODIGO_LEIDO = jObj.getString("avi_codigo");
                String averia = jObj.has("averia") ? jObj.getString("averia") : "";
                String maquina = jObj.has("maquina") ? jObj.getString("maquina") : "";
                DOC = "Aviso: " + AVI_CODIGO_LEIDO + " Leido";

                String equipo = "Equipo: " + maquina;
                String averiaTxt = equipo + "\nAveria: " + averia;

                // The body is the equipo line followed by the averia line, and the expanded style
                // shows both.
                createNotificationWithBody("Aviso: " + AVI_CODIGO_LEIDO + " Leido",equipo,averiaTxt);

                // Each arriving document gives one notification with no duplicate check. The
                // document is then removed through the DDP client.
                mMeteor.remove("notificacionesAvisosLeidos", id);
                return;
            }

            // Machine catalogue rows are written with replace, which inserts a row or overwrites
            // one that conflicts on a unique key. All eight fields are read before any write, so a
            // missing field returns with nothing stored and the document not removed.
            if (collection.equals("maquinas")){
                try {
                    JSONObject jObj = new JSONObject(newValuesJson);
                    String maq_Maquina = jObj.getString("maq_Maquina");
                    String maq_Serie = jObj.getString("maq_Serie");
                    String maq_Empresa = jObj.getString("maq_Empresa");
                    String maq_Edificio = jObj.getString("maq_Edificio");
                    String maq_Situacion = jObj.getString("maq_Situacion");
                    String maq_nombre = jObj.getString("maq_nombre");
                    String maq_estructura = jObj.getString("maq_estructura");
                    String maq_codigoint = jObj.getString("maq_codigoint");

                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    ContentValues values = new ContentValues();
                    values.put("maq_Maquina", jObj.getString("maq_Maquina"));
                    values.put("maq_Serie", jObj.getString("maq_Serie"));
                    values.put("maq_Empresa", jObj.getString("maq_Empresa"));
                    values.put("maq_Edificio", jObj.getString("maq_Edificio"));
                    values.put("maq_Situacion", jObj.getString("maq_Situacion"));
                    values.put("maq_nombre", jObj.getString("maq_nombre"));
                    values.put("maq_estructura", jObj.getString("maq_estructura"));
                    values.put("maq_codigoint", jObj.getString("maq_codigoint"));
                    mySQLiteAdapter.sqLiteDatabase.replace("maquinas",null,values);
                    // The document is removed only after the row has been stored.
                    mMeteor.remove("maquinas", id);
                    return;
                }catch (Exception e){
                    return;
                }
            }
            if (collection.equals("dispatchdatas")) {
                    JSONObject jObj = new JSONObject(newValuesJson);
                    // idNotificacion and evento are both required. If either is missing, the outer
                    // catch runs, and neither eliminarNotificacion nor the local removal happens.
                    String idNotificacion = jObj.getString("idNotificacion");
                    String evento = jObj.getString("evento");
                    // AvisoNuevo and DiarioNuevo share one handler. An unknown evento is not
                    // handled, but the notification is still deleted on the server and removed
                    // below. One that its handler would ignore (logged out or sending) is left on
                    // the server, so it arrives again with the next subscription.
                    switch (evento) {
                        case "AvisoNuevo":
                            if (!StaticVars.logged || mySQLiteAdapter.enviando) return;
                            onNewNotification(jObj);
                            break;
                        case "DiarioNuevo":
                            if (!StaticVars.logged || mySQLiteAdapter.enviando) return;
                            onNewNotification(jObj);
                            break;
                        case "operadorDiarioCambiado":
                            if (mySQLiteAdapter.enviando) return;
                            onOperadorDiarioCambiado(jObj);
                            break;
                        case "operadorAvisoCambiado":
                            if (!StaticVars.logged || mySQLiteAdapter.enviando) return;
                            onOperadorAvisoCambiado(jObj);
                            break;
                    }
                    Log.i("eliminarNotificacion::::",idNotificacion);
                    // The handlers catch their own errors, so even a handler that fails still ends
                    // with the notification deleted on the server and removed from the local
                    // collection.
                    mMeteor.call("eliminarNotificacion",new Object[]{idNotificacion});
                    mMeteor.remove("dispatchdatas", id);
                    return;
                }



            // Acknowledgements for data this device sent. idlocal is the local _id being
            // acknowledged and iddoc the server document to remove. tipo, idremoto, idlocal and
            // iddoc must all be present, or the JSONException below ends handling with nothing
            // changed. A tipo not listed here leaves the document in place.
            if (collection.equals("remotesIDs")) {
                try {
                    JSONObject jObj = new JSONObject(newValuesJson);
                    String tipo = jObj.getString("tipo");
                    String idremoto = jObj.getString("idremoto");
                    String idlocal = jObj.getString("idlocal");
                    String iddoc = jObj.getString("iddoc");


                    switch (tipo) {
                        // Deletes the local aviso row only when the payload assigns it to another
                        // operator. The acknowledgement is then removed and the queued
                        // cambioOperador operation for that row is dropped.
                        case "cambioOperador":
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();

                            String operadorAsignado = jObj.getString("operadorAsignado");
                            if (!operadorAsignado.equals(StaticVars.operador)) {
                                mySQLiteAdapter.sqLiteDatabase.delete("avisos", "_id=?", new String[]{idlocal});
                            }

                            // The acknowledgement is removed even when the row is kept.
                            mMeteor.remove(collection, id);

                            // setModificado also resets enviando and saves the offline queue.
                            setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "cambioOperador");

                            Intent intent_cambio1 = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                            intent_cambio1.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                            broadcaster.sendBroadcast(intent_cambio1);

                            mySQLiteAdapter.recibiendo = false;

                            break;

                        // Acknowledges a preventive estado change. The row keeps modificado while
                        // a separate observaciones change is still waiting for its own
                        // acknowledgement, which the Preventivo case handles. The estado change
                        // flag is cleared in every case.
                        case "DiarioEstado":
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();

                            String diario_estado_v = "";
                            // COALESCE turns a NULL column into an empty string, so the check
                            // below treats NULL and empty the same way.
                            String diario_estado_cambiado = "Select COALESCE(dia_observaciones_cambio, '') AS dia_observaciones_cambio From diario Where _id=? ";
                            Cursor c_diario_estado_cambiado = mySQLiteAdapter.sqLiteDatabase.rawQuery(diario_estado_cambiado, new String[]{idlocal});
                            // At most one row matches an _id, so the loop keeps that row's value.
                            // With no row, the value stays empty and modificado is cleared.
                            if (c_diario_estado_cambiado.moveToFirst()) {
                                do {
                                    diario_estado_v = c_diario_estado_cambiado.getString(c_diario_estado_cambiado.getColumnIndex("dia_observaciones_cambio"));
                                } while (c_diario_estado_cambiado.moveToNext());
                            }

                            final ContentValues valuesDiarioEstado = new ContentValues();

                            if (diario_estado_v.equals("")) {
                                valuesDiarioEstado.put("modificado", "");
                            }

                            valuesDiarioEstado.put("dia_estado_cambio", "");

                            // Matches by local _id, so if the row has already been deleted, this
                            // update changes nothing.
                            mySQLiteAdapter.sqLiteDatabase.update("diario", valuesDiarioEstado, "_id=?", new String[]{idlocal});

                            mMeteor.remove(collection, id);
                            Toast.makeText(getApplicationContext(), "Estado Preventivo, Recibido", Toast.LENGTH_SHORT).show();
                            setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "estado_diario");

                            break;

                        // Same as DiarioEstado for correctives. modificado is cleared only when no
                        // observaciones change is pending, and avi_estado_cambio is always
                        // cleared.
                        case "AvisoEstado":
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();


                            String aviso_estado_v = "";
                            String aviso_estado_cambiado = "Select COALESCE(avi_observaciones_cambio, '') AS avi_observaciones_cambio From avisos Where _id=? ";
                            Cursor c_aviso_estado_cambiado = mySQLiteAdapter.sqLiteDatabase.rawQuery(aviso_estado_cambiado, new String[]{idlocal});
                            if (c_aviso_estado_cambiado.moveToFirst()) {
                                do {
                                    aviso_estado_v = c_aviso_estado_cambiado.getString(c_aviso_estado_cambiado.getColumnIndex("avi_observaciones_cambio"));
                                } while (c_aviso_estado_cambiado.moveToNext());
                            }

                            final ContentValues valuesAvisoEstado = new ContentValues();

                            if (aviso_estado_v.equals("")) {
                                valuesAvisoEstado.put("modificado", "");
                            }

                            valuesAvisoEstado.put("avi_estado_cambio", "");

                            mySQLiteAdapter.sqLiteDatabase.update("avisos", valuesAvisoEstado, "_id=?", new String[]{idlocal});

                            mMeteor.remove(collection, id);
                            Toast.makeText(getApplicationContext(), "Estado Correctivo, Recibido", Toast.LENGTH_SHORT).show();
                            setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "estado_aviso");

                            break;
                        // An empty idremoto leaves the row's remote id as it was. The refresh
                        // broadcast, removals and flag clearing still run.
                        case "ManoObraPreventivo":
                            if (!idremoto.equals("")) {
                                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                                mySQLiteAdapter.openToWrite();
                                ContentValues valuesMan = new ContentValues();
                                valuesMan.put("idremoto", idremoto);
                                mySQLiteAdapter.sqLiteDatabase.update("mano_de_obra_preventivo", valuesMan, "_id=?", new String[]{idlocal});
                            }
                            Intent intent_mano_de_obra = new Intent("REFRESH_MESSAGE_MANO_DE_OBRA");
                            intent_mano_de_obra.putExtra("REFRESH", "1");
                            broadcaster.sendBroadcast(intent_mano_de_obra);

                            // Removes both the acknowledgement and the uploaded mano de obra
                            // document that it names.
                            mMeteor.remove(collection, id);
                            mMeteor.remove("mano_de_obra_preventivo", iddoc);
                            // setModificadoPorID swaps mySQLiteAdapter for a new one before
                            // setModificado runs, so the queue save goes through the new adapter.
                            setModificadoPorID("mano_de_obra_preventivo", "_id", idlocal);
                            setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "mano_de_obra_preventivo");
                            break;
                        // Clears modificado on the aviso row without checking any other pending
                        // change flags.
                        case "Correctivo":
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();

                            final ContentValues valuesCorrectivo = new ContentValues();

                            valuesCorrectivo.put("modificado", "");


                            mySQLiteAdapter.sqLiteDatabase.update("avisos", valuesCorrectivo, "_id=?", new String[]{idlocal});

                            mMeteor.remove(collection, id);
                            setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "avisos");
                            break;
                        // Acknowledges an edited corrective. avi_estado, avi_responsable,
                        // avi_detector and avi_codigo are all required. After any deletions below,
                        // modificado is cleared by _id, which has no effect if the row is gone,
                        // and enviando is reset.
                        case "AvisoEditar":
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            String avi_estado = jObj.getString("avi_estado");
                            String avi_responsable = jObj.getString("avi_responsable");
                            String avi_detector = jObj.getString("avi_detector");
                            String avi_codigo = jObj.getString("avi_codigo");

                            // correctivos finalized or handed to another operador are dropped locally
                            if (avi_estado.equals("FINALIZADO")) {
                                String codAviso = jObj.getString("avi_codigo");
                                mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{codAviso});
                                mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_correctivo", "cod_correctivo=?", new String[]{codAviso});
                                mySQLiteAdapter.sqLiteDatabase.delete("gastos_correctivo", "cod_correctivo=?", new String[]{codAviso});
                                DOC = "Correctivo N°: " + avi_codigo + ", Fue Finalizado";
                                createNotification("Correctivo N°: " + avi_codigo + ", Fue Finalizado");
                            }

                            // ASIGNADO and REABIERTA compare the responsable with this operator,
                            // and PENDIENTE DE REVISION compares the detector. FINALIZADO deletes
                            // without comparing. In each case the aviso, its mano de obra rows and
                            // its gastos rows go together.
                            if (avi_estado.equals("ASIGNADO")) {
                                if (!avi_responsable.equals(StaticVars.operador)) {
                                    String codAviso = jObj.getString("avi_codigo");
                                    mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{codAviso});
                                    mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_correctivo", "cod_correctivo=?", new String[]{codAviso});
                                    mySQLiteAdapter.sqLiteDatabase.delete("gastos_correctivo", "cod_correctivo=?", new String[]{codAviso});
                                    DOC = "Correctivo N°: " + avi_codigo + ", Fue Enviado al Operador: " + avi_responsable;
                                    createNotification("Correctivo N°: " + avi_codigo + ", Fue Enviado al Operador: " + avi_responsable);
                                    System.out.println("ASIGNADO::::Correctivo N°: " + avi_codigo + ", Fue Enviado al Operador: " + avi_responsable);
                                }
                            }

                            if (avi_estado.equals("PENDIENTE DE REVISION")) {
                                if (!avi_detector.equals(StaticVars.operador)) {
                                    String codAviso = jObj.getString("avi_codigo");
                                    mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{codAviso});
                                    mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_correctivo", "cod_correctivo=?", new String[]{codAviso});
                                    mySQLiteAdapter.sqLiteDatabase.delete("gastos_correctivo", "cod_correctivo=?", new String[]{codAviso});
                                    DOC = "Correctivo N°: " + avi_codigo + ", Fue Enviado al Operador: " + avi_detector;
                                    createNotification("Correctivo N°: " + avi_codigo + ", Fue Enviado al Operador: " + avi_detector);
                                    System.out.println("PENDIENTE DE REVISION::::Correctivo N°: " + avi_codigo + ", Fue Enviado al Operador: " + avi_detector);
                                }
                            }

                            if (avi_estado.equals("REABIERTA")) {
                                if (!avi_responsable.equals(StaticVars.operador)) {
                                    String codAviso = jObj.getString("avi_codigo");
                                    mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{codAviso});
                                    mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_correctivo", "cod_correctivo=?", new String[]{codAviso});
                                    mySQLiteAdapter.sqLiteDatabase.delete("gastos_correctivo", "cod_correctivo=?", new String[]{codAviso});
                                    DOC = "Correctivo N°: " + avi_codigo + ", Fue Enviado al Operador: " + avi_responsable;
                                    createNotification("Correctivo N°: " + avi_codigo + ", Fue Enviado al Operador: " + avi_responsable);
                                    System.out.println("REABIERTA::::Correctivo N°: " + avi_codigo + ", Fue Enviado al Operador: " + avi_responsable);
                                }
                            }

                            final ContentValues valuesAvisoEditar = new ContentValues();
                            valuesAvisoEditar.put("modificado", "");
                            mySQLiteAdapter.sqLiteDatabase.update("avisos", valuesAvisoEditar, "_id=?", new String[]{idlocal});


                            mMeteor.remove(collection, id);
                            mMeteor.remove("avisos", iddoc);
                            setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "avisoseditar");
                            mySQLiteAdapter.enviando = false;

                            // Tells the sending side that the edit was accepted, using the
                            // SEND_RESULT action and message key.
                            Intent intent = new Intent("com.mastertool.backend.SendService.RESULT");
                            intent.putExtra("com.mastertool.backend.SendService.MSG", "CONECTADO");
                            broadcaster.sendBroadcast(intent);
                            break;
                        case "ManoObraCorrectivo":
                            if (!idremoto.equals("")) {
                                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                                mySQLiteAdapter.openToWrite();
                                ContentValues valuesMan = new ContentValues();
                                valuesMan.put("idremoto", idremoto);
                                mySQLiteAdapter.sqLiteDatabase.update("mano_de_obra_correctivo", valuesMan, "_id=?", new String[]{idlocal});
                            }
                            Intent intentMan = new Intent("REFRESH_MESSAGE_MANO_DE_OBRA_CORRECTIVO");
                            intentMan.putExtra("REFRESH", "1");
                            broadcaster.sendBroadcast(intentMan);

                            mMeteor.remove(collection, id);
                            mMeteor.remove("mano_de_obra_correctivo", iddoc);
                            setModificadoPorID("mano_de_obra_correctivo", "_id", idlocal);
                            setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "mano_de_obra_correctivo");
                            break;

                        // Unlike the mano de obra cases, idremoto is stored here even when it is
                        // empty.
                        case "GastosPreventivo":
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            ContentValues valuesMat = new ContentValues();
                            valuesMat.put("idremoto", idremoto);
                            mySQLiteAdapter.sqLiteDatabase.update("gastos_preventivo", valuesMat, "_id=?", new String[]{idlocal});
                            Intent intentMat = new Intent("REFRESH_MESSAGE_GASTOS");
                            intentMat.putExtra("REFRESH", "1");
                            broadcaster.sendBroadcast(intentMat);

                            mMeteor.remove(collection, id);
                            mMeteor.remove("gastos_preventivo", iddoc);
                            setModificadoPorID("gastos_preventivo", "_id", idlocal);
                            setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "gastos_preventivo");
                            break;
                        case "GastosCorrectivo":
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            ContentValues valuesMatCorrectivo = new ContentValues();
                            valuesMatCorrectivo.put("idremoto", idremoto);
                            mySQLiteAdapter.sqLiteDatabase.update("gastos_correctivo", valuesMatCorrectivo, "_id=?", new String[]{idlocal});
                            Intent intentMatCorrectivo = new Intent("REFRESH_MESSAGE_GASTOS_CORRECTIVO");
                            intentMatCorrectivo.putExtra("REFRESH", "1");
                            broadcaster.sendBroadcast(intentMatCorrectivo);

                            mMeteor.remove(collection, id);
                            mMeteor.remove("gastos_correctivo", iddoc);
                            setModificadoPorID("gastos_correctivo", "_id", idlocal);
                            setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "gastos_correctivo");
                            break;
                        // Operaciones and equipos acknowledgements only clear modificado and the
                        // queued operation. They store no remote id and send no refresh broadcast.
                        case "OperacionesPreventivo":

                            setModificadoPorID("opedia", "_id", idlocal);
                            mMeteor.remove(collection, id);
                            setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "opedia");
                            break;
                        case "EquiposPreventivo":

                            setModificadoPorID("equipos_preventivo", "_id", idlocal);
                            mMeteor.remove(collection, id);
                            setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "equipos_preventivo");
                            break;

                        // Mirror of DiarioEstado. modificado is cleared only when no estado change
                        // is pending, and the observaciones change flag is always cleared.
                        case "Preventivo":
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();

                            String diario_v = "";
                            String diario_cambiado = "Select COALESCE(dia_estado_cambio, '') AS dia_estado_cambio From diario Where _id=? ";
                            Cursor c_diario_cambiado = mySQLiteAdapter.sqLiteDatabase.rawQuery(diario_cambiado, new String[]{idlocal});
                            if (c_diario_cambiado.moveToFirst()) {
                                do {
                                    diario_v = c_diario_cambiado.getString(c_diario_cambiado.getColumnIndex("dia_estado_cambio"));
                                } while (c_diario_cambiado.moveToNext());
                            }

                            final ContentValues valuesPreventivo = new ContentValues();

                            if (diario_v.equals("")) {
                                valuesPreventivo.put("modificado", "");
                            }

                            valuesPreventivo.put("dia_observaciones_cambio", "");


                            mySQLiteAdapter.sqLiteDatabase.update("diario", valuesPreventivo, "_id=?", new String[]{idlocal});

                            mMeteor.remove(collection, id);
                            setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "observaciones_diario");

                            break;
                    }
                } catch (JSONException e) {
                    // A missing remotesIDs key ends here. The acknowledgement is not removed, so
                    // it stays in the local collection.
                    e.printStackTrace();
                }
            } else if (collection.equals("dataoperadors")) {
                // Existing-record pushes go to onNewData, and then eliminarData is called with
                // idNotificacion. Unlike dispatchdatas, the local copy is not removed. When logged
                // out or while sending, the method returns before eliminarData, so nothing is
                // deleted on the server.
                JSONObject jObj = new JSONObject(newValuesJson);
                String idNotificacion = jObj.getString("idNotificacion");
                String evento = jObj.getString("evento");
                switch (evento) {
                    case "AvisoExistente":
                        if (!StaticVars.logged || mySQLiteAdapter.enviando) return;
                        onNewData(jObj);
                        break;
                    case "DiarioExistente":
                        if (!StaticVars.logged || mySQLiteAdapter.enviando) return;
                        onNewData(jObj);
                        break;
                }
                Log.i("eliminarData::::", idNotificacion);
                mMeteor.call("eliminarData", new Object[]{idNotificacion});
            } else {
                // Any other collection, and trazabilidad documents that were appended, end the
                // loading state.
                Intent intent = new Intent("com.mastertool.services.LOADING_RESULT");
                intent.putExtra("com.mastertool.services.MSG", "Cerrar");
                broadcaster.sendBroadcast(intent);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only trazabilidad changes. Instead of parsing updatedValuesJson, it finds the
     * changed document in the client's in-memory collection and reads its fields there. leido is
     * required here, although onDataAdded treats it as optional.
     */
    @Override
    public void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson) {

        System.out.println("Data changed in <" + collectionName + "> in document <" + documentID + ">");
        System.out.println("    Updated: " + updatedValuesJson);
        System.out.println("    Removed: " + removedValuesJson);

        // Cambios en las Averias
        if (collectionName.equals("trazabilidad")) {

            Log.i("documentID Updated::::", documentID);

            // find() returns every document in the collection, so the loop grows with the
            // collection size and skips every document except documentID.
            Document[] documents = mMeteor.getDatabase().getCollection(collectionName).find();
            for(int i = 0; i < documents.length; i++){
                Object obj = documents[i];

                Gson gson = new Gson();
                String json = gson.toJson(obj);

                try {

                    // Gson serializes the document's private fields, and the document's own values
                    // sit under "mFields" (its id under "mId"). This depends on those internal field names.
                    if (!new JSONObject(json).getString("mId").equals(documentID)) continue; // the changed document only
                    String _data = new JSONObject(json).getString("mFields");

                    JSONObject jObj        = new JSONObject (_data);

                    // aviso, operador, fecha, detector, responsable, estado, categoria and leido
                    // must all be present. Otherwise the JSONException is printed and the loop
                    // goes on to the next document, which then fails the id check.
                    String avi_codigo       = jObj.getString("aviso");
                    String tra_operador        = jObj.getString("operador");
                    String tra_fecha        = jObj.getString("fecha");
                    String tra_nombre_detector         = jObj.getString("detector");
                    String tra_nombre_responsable      = jObj.getString("responsable");
                    String tra_estado_averia   = jObj.getString("estado");
                    String tra_categoria      = jObj.getString("categoria");
                    String tra_leido = jObj.getString("leido");

                    String fecha = tra_fecha;

                    // FINALIZADO, PENDIENTE DE REVISION and ASIGNADO all remove the first entry
                    // with this aviso from StaticVars.listaCorrectivo. The list is refreshed even
                    // when no entry matched.
                    if(tra_estado_averia.equals("FINALIZADO")){
                        for (int ii = 0; ii< StaticVars.listaCorrectivo.size(); ii++) {
                            if(StaticVars.listaCorrectivo.get(ii).getAvi_codigo().equals(avi_codigo)){
                                StaticVars.listaCorrectivo.remove(ii);
                                break;
                            }
                        }
                        Intent intent = new Intent("com.mastertool.backend.NotificationService.NOTIFICATION_RESULT_TRAZABILIDAD");
                        intent.putExtra("com.mastertool.backend.SendService.MSG", "CONECTADO");
                        broadcaster.sendBroadcast(intent);
                        return;
                    }
                    else if(tra_estado_averia.equals("PENDIENTE DE REVISION") || tra_estado_averia.equals("ASIGNADO")){
                        for (int ii = 0; ii< StaticVars.listaCorrectivo.size(); ii++) {
                            if(StaticVars.listaCorrectivo.get(ii).getAvi_codigo().equals(avi_codigo)){
                                StaticVars.listaCorrectivo.remove(ii);
                                break;
                            }
                        }
                        Intent intent = new Intent("com.mastertool.backend.NotificationService.NOTIFICATION_RESULT_TRAZABILIDAD");
                        intent.putExtra("com.mastertool.backend.SendService.MSG", "CONECTADO");
                        broadcaster.sendBroadcast(intent);
                        return;
                    }
                    else {
                        // La fecha puede venir como objeto {"$date": milisegundos}
                        if (fecha.indexOf("$date") > 0) {
                            JSONObject obj1 = new JSONObject(fecha);
                            String tmpff = obj1.getString("$date");
                            Date d = getDate(Long.valueOf(tmpff));
                            SimpleDateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            DateFormat fmt = new DateFormat();
                            fecha = DateFormat.format("dd-MM-yyyy", d).toString();
                        }
                        // Any other estado updates estado and visto on an existing entry. An aviso
                        // not yet in the list is not added here; only onDataAdded appends entries.
                        for (int ii = 0; ii< StaticVars.listaCorrectivo.size(); ii++) {
                            if(StaticVars.listaCorrectivo.get(ii).getAvi_codigo().equals(avi_codigo)){

                                Correctivo _item = StaticVars.listaCorrectivo.get(ii);
                                _item.setAvi_estado(tra_estado_averia);
                                _item.setAvi_visto(tra_leido);
                                StaticVars.listaCorrectivo.set(ii, _item);

                                Intent intent = new Intent("com.mastertool.backend.NotificationService.NOTIFICATION_RESULT_TRAZABILIDAD");
                                intent.putExtra("com.mastertool.backend.SendService.MSG", "CONECTADO");
                                broadcaster.sendBroadcast(intent);

                                return;
                            }
                        }
                        // The refresh broadcast is sent even when no entry matched.
                        Intent intent = new Intent("com.mastertool.backend.NotificationService.NOTIFICATION_RESULT_TRAZABILIDAD");
                        intent.putExtra("com.mastertool.backend.SendService.MSG", "CONECTADO");
                        broadcaster.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every removal first clears the notification records tied to that document, so the same
     * notification text can be shown again later. Four child collections send a refresh broadcast
     * for their screens. A trazabilidad removal drops the matching list entry by document id
     * rather than by aviso code. Exceptions are swallowed.
     */
    @Override
    public void onDataRemoved(String collectionName, String documentID) {

        try {
            System.out.println("Data removed from <" + collectionName + "> in document <" + documentID + ">");

            setNotificacionDesplegada(documentID);

            switch (collectionName) {

                case "mano_de_obra_preventivo":

                    Intent intent = new Intent("REFRESH_MESSAGE_MANO_DE_OBRA");
                    intent.putExtra("REFRESH", "1");
                    broadcaster.sendBroadcast(intent);
                    break;

                case "mano_de_obra_correctivo":

                    Intent intentMo = new Intent("REFRESH_MESSAGE_MANO_DE_OBRA_CORRECTIVO");
                    intentMo.putExtra("REFRESH", "1");
                    broadcaster.sendBroadcast(intentMo);
                    break;

                case "gastos_correctivo":

                    Intent intentGs = new Intent("REFRESH_MESSAGE_GASTOS_CORRECTIVO");
                    intentGs.putExtra("REFRESH", "1");
                    broadcaster.sendBroadcast(intentGs);
                    break;

                case "gastos_preventivo":

                    Intent intentGp = new Intent("REFRESH_MESSAGE_GASTOS");
                    intentGp.putExtra("REFRESH", "1");
                    broadcaster.sendBroadcast(intentGp);
                    break;

                case "trazabilidad": {

                    int idx = -1;
                    for (int ii = 0; ii< StaticVars.listaCorrectivo.size(); ii++) {
                        // Matches on get_id, which holds the document id that onDataAdded passed
                        // as the first Correctivo argument.
                        if(StaticVars.listaCorrectivo.get(ii).get_id().equals(documentID)){
                            idx = ii;
                            break;
                        }
                    }
                    // If no entry has this id, the list is left unchanged.
                    if (idx >= 0) StaticVars.listaCorrectivo.remove(idx);
                    break;
                }
            }

        } catch (Exception er) {

        }
    }

    /**
     * Static helper that returns what ConnectionDetector reports about internet access.
     */
    public static boolean checkInternet(Context context) {
        ConnectionDetector cd = new ConnectionDetector(context);
        return cd.isConnectingToInternet();
    }

    /**
     * Removes the queued offline operations for one local row and one module, then saves the
     * queue. The loop runs backward, so removing index i does not shift indexes still to be
     * visited. For example, entries {idlocal 5, funcion avisos} and {idlocal 5, funcion
     * gastos_correctivo}, with id "5" and module "avisos", lose only the first entry.
     */
    public void setModificado(ArrayList<HashMap<String, String>> offlineList, String campo, String id, String _modulo ) {

        try{

            for(int i = offlineList.size() - 1; i > -1; i--) {

                // getting listitem data
                String valor = offlineList.get(i).get("idlocal");
                // An entry with no funcion throws at equals. The catch logs it, and the rest of
                // the list, the flag reset and the save are all skipped.
                String modulo = offlineList.get(i).get("funcion");

                if (id.equals(valor) && modulo.equals(_modulo)) {

                    offlineList.remove(i);
                }
            }
            // Clearing enviando lets the receive handlers run again, since they return while it is
            // set. If an exception occurs above, neither the flag nor the saved queue is updated.
            mySQLiteAdapter.enviando = false;
            mySQLiteAdapter.saveArrayList(mySQLiteAdapter.offlineList, "offlineList");

        }
        catch(Exception er){

            Log.e("Error:::::::::::::::::: ", er.toString());
        }
    }

    /**
     * Ends a send. It clears enviando and leaves the foreground, which removes the foreground
     * notification.
     */
    public void cancelNotification() {

        try{
            mySQLiteAdapter.enviando = false;
            stopForeground(true);
        }
        catch(Exception er){
            Log.e("Error: ", er.toString());
        }
    }

    /**
     * Builds an upload-in-progress notification with an indeterminate progress bar and the system
     * upload icon. A tap brings MainActivity to the top of its existing task, through SINGLE_TOP
     * with CLEAR_TOP, instead of starting a new task. On O and later it uses the same channel id
     * as FOREGROUND_CHANNEL_ID and creates the channel if it is missing.
     */
    private Notification prepareNotification() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "foreground_channel_id_2";
            NotificationChannel chan = mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
            if (chan == null) {

                CharSequence name = getString(R.string.text_name_notification);

                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
                channel.enableVibration(false);
                mNotificationManager.createNotificationChannel(channel);
            }
        }
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("test.action.main");

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent intent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            notificationBuilder = new NotificationCompat.Builder(this, "foreground_channel_id_2")
                    .setSmallIcon(android.R.drawable.ic_menu_upload)
                    .setContentTitle("Enviando Master Tools...")
                    .setTicker("Starting uploads")
                    .setContentIntent(intent);

        } else {
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(android.R.drawable.ic_menu_upload)
                    .setContentTitle("Enviando Master Tools...")
                    .setTicker("Starting uploads")
                    .setContentIntent(intent);
        }

        // With indeterminate set to true, the max and progress values are ignored and an animated
        // bar is shown.
        notificationBuilder.setProgress(100, 0, true);

        // Public visibility, shown in full on the lock screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        return notificationBuilder.build();
    }


    /**
     * Shows a grouped notification (single plus summary) unless one for DOC was already shown.
     */
    public void createNotification(String str_notification) {

        // The duplicate check reads the DOC field, not str_notification, so callers assign DOC
        // first. A caller that does not assign it is checked against DOC's previous value. A new
        // entry records DOC together with the DOCUMENTID of the document being handled.
        if(existsNotificacionDesplegada(DOC)){
            return;
        }
        else{
            HashMap<String, String> map = new HashMap<String, String>();

            map.put("doc", DOC);
            map.put("documentID", DOCUMENTID);

            // Adding HashList to ArrayList
            offlineListCorrectivo.add(map);
        }

        String bundle_notification_id = "bundle_notification_master_tools";

        // Intent que abre la aplicacion al pulsar el resumen
        Intent resultIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
        resultIntent.setPackage(null);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        resultIntent.putExtra("notification", "Summary Notification Clicked");
        resultIntent.putExtra("notification_id", bundleNotificationId);

        // The request code is the notification id, so the summary and each single notification get
        // their own PendingIntent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, bundleNotificationId, resultIntent, 0);

        // The large icon is decoded from resources on every call and shared by both notifications.
        Bitmap bm = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.logomt_icon_notificaciones);


        // The summary and the single notification share one group key, so the system shows the
        // singles bundled under the summary. Auto-cancel dismisses each one when it is tapped.
        summaryNotificationBuilder = new NotificationCompat.Builder(this, "bundle_channel_id")
                .setGroup(bundle_notification_id)
                .setGroupSummary(true)
                .setContentTitle("Master Tools")
                .setContentText(str_notification)
                .setSmallIcon(R.drawable.logomt_notification)
                .setLargeIcon(bm)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{1000, 1000})
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent);

        // The first call moves singleNotificationId from 100 to 101, so it never equals the
        // summary id. Later calls add one each time, giving 102, 103 and so on.
        if(singleNotificationId == bundleNotificationId){
            singleNotificationId = bundleNotificationId + 1;
        }
        else{
            singleNotificationId = singleNotificationId + 1;
        }

        // The single notification's tap intent copies the summary's, with its own id as both the
        // extra and the request code.
        Intent resultIntent_single = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
        resultIntent_single.setPackage(null);
        resultIntent_single.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        resultIntent_single.putExtra("notification", "Single notification clicked");
        resultIntent_single.putExtra("notification_id", singleNotificationId);

        PendingIntent resultPendingIntent_Single = PendingIntent.getActivity(this, singleNotificationId, resultIntent_single, 0);

        // Crear una notificación distinta
        NotificationCompat.Builder notification_ = new NotificationCompat.Builder(this, "bundle_channel_id")
                .setGroup(bundle_notification_id)
                .setContentTitle("Master Tools")
                .setContentText(str_notification)
                .setSmallIcon(R.drawable.logomt_notification)
                .setLargeIcon(bm)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{1000, 1000})
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent_Single);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {

            // Re-creating a channel that already exists only updates its name and description, so
            // running this on every call does no harm.
            NotificationChannel notificationChannel = new NotificationChannel("bundle_channel_id", "bundle_channel_name", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Description");
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Notificacion individual
        notificationManager.notify(singleNotificationId, notification_.build());

        // Notificacion resumen
        notificationManager.notify(bundleNotificationId, summaryNotificationBuilder.build());
    }

    /**
     * Posts a standalone notification with maquina as the short text and averia as the expanded
     * text, in BigTextStyle. The title is built from AVI_CODIGO_LEIDO, so onDataAdded sets that
     * field first. The channel setup matches createNotification.
     */
    public void createNotificationWithBody(String str_notification, String maquina, String averia) {

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {

            NotificationChannel notificationChannel = new NotificationChannel("bundle_channel_id", "bundle_channel_name", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Description");
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.iconopadesa);

        Notification notif = new NotificationCompat.Builder(getApplicationContext(), "bundle_channel_id")
                .setSmallIcon(R.drawable.logomt_notification)
                .setContentTitle("Master Tools: Aviso " + AVI_CODIGO_LEIDO + " Leido")
                .setContentText(maquina)
                .setLargeIcon(bm)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(averia))
                .build();

        // The id is the current time in whole seconds, taken modulo Integer.MAX_VALUE. For
        // example, 1,234,567,890,123 ms gives 1,234,567,890, which is below the limit and used as
        // it is. Two notifications in the same second share an id, and the later one replaces the
        // earlier.
        int m = (int) ((new Date().getTime()/1000L)%Integer.MAX_VALUE);
        notificationManager.notify(m, notif);
    }

    /**
     * Builds a PendingIntent that opens Splash with Splash's declared parent activities placed
     * beneath it by TaskStackBuilder, so back navigation goes through them. Request code 0 with
     * FLAG_UPDATE_CURRENT refreshes a matching PendingIntent.
     */
    private PendingIntent getEmptyPendingIntent(Context context) {

        Intent resultIntent = new Intent(context, Splash.class);
        // Accion unica para que cada PendingIntent sea distinto
        resultIntent.setAction(Long.toString(System.currentTimeMillis()));
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(Splash.class);
        stackBuilder.addNextIntent(resultIntent);
        stackBuilder.getIntentCount();

        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Handles an aviso moved to another operator. It is skipped when logged out or while enviando
     * is set. recibiendo is set while it runs and cleared on both the normal and the exception
     * path. action, tabla, idNotificacion, avi_Codigo and AVI_ESTADO are read with getString, so
     * each must be present.
     */
    private void onOperadorAvisoCambiado(JSONObject args) {

        if (!StaticVars.logged) {
            return;
        }

        if (mySQLiteAdapter.enviando) {

            return;
        }
        mySQLiteAdapter.recibiendo = true;

        final JSONObject data = args;

        try {

            String accion = data.getString("action");
            String tabla = data.getString("tabla");
            idNotificacion = data.getString("idNotificacion");
            Log.i("idNotificacion Aviso ::::::", idNotificacion);

            JSONObject jObj = data.getJSONObject("fields_values_olds");

            String avi_Codigo = jObj.getString("avi_Codigo");

            String avi_Estado = jObj.getString("AVI_ESTADO");

            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());

            mySQLiteAdapter.openToWrite();

            String query = "SELECT * from avisos Where avi_Codigo=?;";
            Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{avi_Codigo});

            // The notification is posted only when the row existed, so an aviso this device never
            // held is deleted without a notification.
            if(_mCursor.getCount() > 0){

                DOC = "Correctivo N°: " + avi_Codigo + ", Fue Asignado a Otro Operador";
                createNotification("Correctivo N°: " + avi_Codigo + ", Fue Asignado a Otro Operador");
                Log.i("onOperadorAvisoCambiado:::::::::::::::::::::", "Correctivo N°: " + avi_Codigo + ", Fue Asignado a Otro Operador");
            }

            // Only the avisos row is deleted here, matched by code.
            mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{avi_Codigo});

            mySQLiteAdapter.procesando = false;

            Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
            intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
            // Screens that listen for REQUEST_PROCESSED reload after the delete.
            broadcaster.sendBroadcast(intent);

            mySQLiteAdapter.recibiendo = false;

        } catch (Exception ex) {

            mySQLiteAdapter.recibiendo = false;
            Log.e("Error: ", ex.getMessage());
        }
    }

    /**
     * Same flow for a preventive moved to another operator, without a logged-in check; the
     * dispatcher in onDataAdded does not check login for this evento either. dia_Codigo writes the
     * shared field here.
     */
    private void onOperadorDiarioCambiado(JSONObject args) {

        if (mySQLiteAdapter.enviando) {
            return;
        }

        mySQLiteAdapter.recibiendo = true;

        final JSONObject data = args;

        try {

            String accion = data.getString("action");
            String tabla = data.getString("tabla");
            idNotificacion = data.getString("idNotificacion");
            Log.i("idNotificacion Diario::::::", idNotificacion);

            JSONObject jObj = data.getJSONObject("fields_values_olds");

            dia_Codigo = jObj.getString("dia_Codigo");

            String dia_Estado = jObj.getString("DIA_ESTADO");

            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());

            mySQLiteAdapter.openToWrite();

            String query = "SELECT * from diario Where dia_codigo=?;";
            Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{dia_Codigo});

            // The notification is posted only when the preventive was stored on this device.
            if(_mCursor.getCount() > 0){

                DOC = "Preventivo N°: " + dia_Codigo + ", Fue Asignado a Otro Operador";
                createNotification("Preventivo N°: " + dia_Codigo + ", Fue Asignado a Otro Operador");
                Log.i("onOperadorDiarioCambiado:::::::::::::::::::::", "Preventivo N°: " + dia_Codigo + ", Fue Asignado a Otro Operador");
            }

            // Removes the preventive and every table keyed to its code. diamedi and opedia match
            // on their own diario column, and the rest match on cod_preventivo.
            mySQLiteAdapter.sqLiteDatabase.delete("diario", "dia_codigo=?", new String[]{dia_Codigo});
            mySQLiteAdapter.sqLiteDatabase.delete("diamedi", "dim_diario=?", new String[]{dia_Codigo});
            mySQLiteAdapter.sqLiteDatabase.delete("equipos_preventivo", "cod_preventivo=?", new String[]{dia_Codigo});
            mySQLiteAdapter.sqLiteDatabase.delete("gastos_preventivo", "cod_preventivo=?", new String[]{dia_Codigo});
            mySQLiteAdapter.sqLiteDatabase.delete("opedia", "opd_diario=?", new String[]{dia_Codigo});
            mySQLiteAdapter.sqLiteDatabase.delete("operaciones_preventivo", "cod_preventivo=?", new String[]{dia_Codigo});
            mySQLiteAdapter.sqLiteDatabase.delete("archivo_preventivo", "cod_preventivo=?", new String[]{dia_Codigo});
            mySQLiteAdapter.sqLiteDatabase.delete("firmas_preventivo", "cod_preventivo=?", new String[]{dia_Codigo});
            mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_preventivo", "cod_preventivo=?", new String[]{dia_Codigo});

            mySQLiteAdapter.procesando = false;

            Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
            intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
            broadcaster.sendBroadcast(intent);

            mySQLiteAdapter.recibiendo = false;

        } catch (Exception ex) {

            mySQLiteAdapter.recibiendo = false;
            Log.e("Error: ", ex.getMessage());
        }
    }

	// Applies a change pushed by the server to the local database and tells the UI about it.
	private void onNewNotification(JSONObject args) {
		// These guards repeat the dispatcher's checks. recibiendo marks that a push is being
		// applied, and every exit below clears it, including the final line after the catch.
		if (!StaticVars.logged){
			return;
		}
		if (mySQLiteAdapter.enviando){
			return;
		}
		mySQLiteAdapter.recibiendo = true;
		StaticVars.existsFiles = false;
		JSONObject data = args;
		try {
			String action = data.getString("action");
			idNotificacion = data.getString("idNotificacion");
			String tabla = data.getString("tabla");
			mySQLiteAdapter.procesando = true;

			JSONObject jObj = data.getJSONObject("fields_values_olds");
			// Branches on tabla: diario, avisos or conceptos. Any other value does nothing except
			// clear recibiendo.
			if (tabla.equals("diario")){
				
				dia_Codigo = jObj.getString("dia_Codigo");
				mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
				mySQLiteAdapter.openToWrite();
				// The code is escaped as an SQL string literal because getRowCountWhere takes a
				// raw where clause. For example, a code O'B becomes 'O''B'.
				String diaCodigoLiteral = DatabaseUtils.sqlEscapeString(dia_Codigo);
				// These counts decide which child tables are rewritten below. A helper whose count
				// is not zero keeps the rows already on the device.
				diamedi = mySQLiteAdapter.getRowCountWhere("diamedi", "dim_diario=" + diaCodigoLiteral);
				manoObra = mySQLiteAdapter.getRowCountWhere("mano_de_obra_preventivo", "cod_preventivo=" + diaCodigoLiteral);
				gastos = mySQLiteAdapter.getRowCountWhere("gastos_preventivo", "cod_preventivo=" + diaCodigoLiteral);
				archivos = mySQLiteAdapter.getRowCountWhere("firmas_preventivo", "cod_preventivo=" + diaCodigoLiteral);
				operaciones = mySQLiteAdapter.getRowCountWhere("opedia", "opd_diario=" + diaCodigoLiteral);
				String DIA_ESTADO = jObj.getString("DIA_ESTADO");
				// The server's REALIZADO is stored on the device as FINALIZADO.
				if (DIA_ESTADO.equals("REALIZADO")){
					DIA_ESTADO = "FINALIZADO";
				}
				String dia_FechaR = jObj.getString("dia_FechaR");
				// The literal text "null" from the server is treated as no date.
				if (dia_FechaR.equals("")  || dia_FechaR.equals("null")){
					dia_FechaR = "";
				}			
				// ANULADO and VALIDADO delete the diario row, post a notification only if the row
				// was there, and stop. Child rows keyed to the code remain.
				if (DIA_ESTADO.equals("ANULADO")){
					mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
					mySQLiteAdapter.openToWrite();
					String query = "SELECT * from diario Where dia_codigo=?;";
					// The cursor is used only for its row count.
					Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{dia_Codigo});
					if (_mCursor.getCount() > 0){
						DOC = "Preventivo N°: " + dia_Codigo + " Anulado";
						createNotification("Preventivo N°: " + dia_Codigo + " Anulado");
					}
					mySQLiteAdapter.sqLiteDatabase.delete("diario",
						"dia_codigo=?", new String[]{dia_Codigo});
					
					Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
					intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
					broadcaster.sendBroadcast(intent);
					mySQLiteAdapter.recibiendo = false;
					return;
				}
				if (DIA_ESTADO.equals("VALIDADO")){
					mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
					mySQLiteAdapter.openToWrite();
					String query = "SELECT * from diario Where dia_codigo=?;";
					Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{dia_Codigo});
					if (_mCursor.getCount() > 0){
						DOC = "Preventivo N°: " + dia_Codigo + " Validado";
						createNotification("Preventivo N°: " + dia_Codigo + " Validado");
					}
					mySQLiteAdapter.sqLiteDatabase.delete("diario",
						"dia_codigo=?", new String[]{dia_Codigo});
					
					Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
					intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
					broadcaster.sendBroadcast(intent);
					mySQLiteAdapter.recibiendo = false;
					return;
				}
				// An insert action writes the row without looking for an existing one with this
				// code, then rewrites its children and announces a new preventive.
				if (action.equals("insert")){
					mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
					mySQLiteAdapter.openToWrite();
					ContentValues contentValues = new ContentValues();
					contentValues.put("dia_codigo", jObj.getString("dia_Codigo"));
					contentValues.put("dia_nempresa", jObj.getString("dia_empresan"));
					contentValues.put("dia_nedificio", jObj.getString("dia_edificion"));
					contentValues.put("dia_empresa", jObj.getString("dia_Empresa"));
					contentValues.put("dia_edificio", jObj.getString("dia_Edificio"));
					contentValues.put("dia_estructura", jObj.getString("dia_estructura"));
					contentValues.put("dia_fecha", jObj.getString("dia_Fecha"));
					contentValues.put("dia_fechar", dia_FechaR);
					contentValues.put("dia_estado", DIA_ESTADO);
					// dia_operario is set to this device's operator, not to the value in the
					// payload.
					contentValues.put("dia_operario", StaticVars.operador);
					contentValues.put("dia_observaciones", jObj.getString("dia_Observaciones"));
					contentValues.put("dia_operacion", jObj.getString("dia_Operacion"));

					String direccion = "";

					// direccion, telefono and dia_agrupacionDescripcion are optional and default
					// to empty. The dia_ fields above are required and throw when missing, which
					// abandons the whole push.
					if (!jObj.has("direccion")){
						direccion = "";
					}else{
						direccion = jObj.getString("direccion");
					}

					String dia_telefono = "";

					if (!jObj.has("telefono")){
						dia_telefono = "";
					}else{
						dia_telefono = jObj.getString("telefono");
					}

					String dia_agrupacionDescripcion = "";

					if (!jObj.has("dia_agrupacionDescripcion")){
						dia_agrupacionDescripcion = "";
					}else{
						dia_agrupacionDescripcion = jObj.getString("dia_agrupacionDescripcion");
					}

					contentValues.put("dia_direccion", direccion);
					contentValues.put("dia_telefono", dia_telefono);
					contentValues.put("dia_agrupacionDescripcion", dia_agrupacionDescripcion);

                    // A preventive that is not finished is marked unseen. A finished one leaves
                    // dia_visto unset in the inserted row.
                    if (!DIA_ESTADO.equals("FINALIZADO")){
						contentValues.put("dia_visto", "0");
					}

                    String dia_nombrecliente = "";
                    if (jObj.has("dia_nombrecliente")){
                        dia_nombrecliente = jObj.getString("dia_nombrecliente");
                    }else{
                        dia_nombrecliente = "";
                    }

                    String dia_dnicliente = "";
                    if (jObj.has("dia_dnicliente")){
                        dia_dnicliente = jObj.getString("dia_dnicliente");
                    }else{
                        dia_dnicliente = "";
                    }

                    String dia_maquinan = "";

                    if (jObj.has("dia_maquinan")){
                        dia_maquinan = jObj.getString("dia_maquinan");
                    }else{
                        dia_maquinan = "";
                    }

                    // Line breaks are removed from the machine names before they are stored.
                    String maquinanReplace = dia_maquinan.replaceAll("\n", "");

                    contentValues.put("dia_nombrecliente", dia_nombrecliente);
                    contentValues.put("dia_dnicliente", dia_dnicliente);
                    contentValues.put("dia_maquinan", maquinanReplace);

					mySQLiteAdapter.sqLiteDatabase.insert("diario", null, contentValues);
					// The adapter is closed before the child helpers, which open their own.
					// GetDataAsyncTaskDiamediRefreshing runs first and always opens a fresh
					// adapter, which GetDataAsyncTaskOperaciones then writes through.
					mySQLiteAdapter.close();


					// equipos, manoObra, gastos, operaciones, archivos and documentos_registro are
					// required arrays. A missing one throws to the catch after the earlier helpers
					// have already written, and no notification or broadcast follows.
					// archivosEquipos is optional.
					GetDataAsyncTaskDiamediRefreshing(
							data.getJSONArray("equipos"));
					GetDataAsyncTaskManoObraDiario(
							data.getJSONArray("manoObra"));
					GetDataAsyncTaskGastosDiario(
							data.getJSONArray("gastos"));

					GetDataAsyncTaskOperaciones(
							data.getJSONArray("operaciones"));

                    getArchivosDiario(
							data.getJSONArray("archivos"));

                    if (data.has("archivosEquipos")){
                        getArchivosEquipos(
                                data.getJSONArray("archivosEquipos"));
                    }
					getDataAsyncTaskDocuentosArchivos(data.getJSONArray("documentos_registro"));

					String NuevoPreventivo = "Nuevo Preventivo N°: " + jObj.getString("dia_Codigo");
					DOC = NuevoPreventivo;
					createNotification(NuevoPreventivo);
					mySQLiteAdapter.NuevoPreventivo = true;
					
					Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
					intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
					broadcaster.sendBroadcast(intent);
					mySQLiteAdapter.recibiendo = false;
				}else{
					// Any other action inserts the row and its children when the code is unknown.
					// Otherwise it updates the row, but only when compararDiario reports a
					// difference.
					mySQLiteAdapter.recibiendo = true;
					mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
					mySQLiteAdapter.openToWrite();
					String query = "SELECT * from diario Where dia_codigo=?;";
					Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{jObj.getString("dia_Codigo")});
					
					if (_mCursor.getCount() == 0){
						ContentValues contentValues = new ContentValues();
						contentValues.put("dia_codigo", jObj.getString("dia_Codigo"));
						contentValues.put("dia_nempresa", jObj.getString("dia_empresan"));
						contentValues.put("dia_nedificio", jObj.getString("dia_edificion"));
						contentValues.put("dia_empresa", jObj.getString("dia_Empresa"));
						contentValues.put("dia_edificio", jObj.getString("dia_Edificio"));
						contentValues.put("dia_estructura", jObj.getString("dia_estructura"));

						contentValues.put("dia_fecha", jObj.getString("dia_Fecha"));
						contentValues.put("dia_fechar", dia_FechaR);
						contentValues.put("dia_estado", DIA_ESTADO);
						contentValues.put("dia_operario", StaticVars.operador);
						contentValues.put("dia_observaciones", jObj.getString("dia_Observaciones"));
						contentValues.put("dia_operacion", jObj.getString("dia_Operacion"));


						String direccion = "";

						if (!jObj.has("direccion")){
							direccion = "";
						}else{
							direccion = jObj.getString("direccion");
						}

						String dia_telefono = "";

						if (!jObj.has("telefono")){
							dia_telefono = "";
						}else{
							dia_telefono = jObj.getString("telefono");
						}

						String dia_agrupacionDescripcion = "";

						if (!jObj.has("dia_agrupacionDescripcion")){
							dia_agrupacionDescripcion = "";
						}else{
							dia_agrupacionDescripcion = jObj.getString("dia_agrupacionDescripcion");
						}

						contentValues.put("dia_direccion", direccion);
						contentValues.put("dia_telefono", dia_telefono);
						contentValues.put("dia_agrupacionDescripcion", dia_agrupacionDescripcion);


						if (!DIA_ESTADO.equals("FINALIZADO")){
							contentValues.put("dia_visto", "0");
						}

                        String dia_nombrecliente = "";
                        if (jObj.has("dia_nombrecliente")){
                            dia_nombrecliente = jObj.getString("dia_nombrecliente");
                        }else{
                            dia_nombrecliente = "";
                        }

                        String dia_dnicliente = "";
                        if (jObj.has("dia_dnicliente")){
                            dia_dnicliente = jObj.getString("dia_dnicliente");
                        }else{
                            dia_dnicliente = "";
                        }

                        String dia_maquinan = "";

                        if (jObj.has("dia_maquinan")){
                            dia_maquinan = jObj.getString("dia_maquinan");
                        }else{
                            dia_maquinan = "";
                        }

                        String maquinanReplace = dia_maquinan.replaceAll("\n", "");

                        contentValues.put("dia_nombrecliente", dia_nombrecliente);
                        contentValues.put("dia_dnicliente", dia_dnicliente);
                        contentValues.put("dia_maquinan", maquinanReplace);


						mySQLiteAdapter.sqLiteDatabase.insert("diario", null, contentValues);
						mySQLiteAdapter.close();

						GetDataAsyncTaskDiamediRefreshing(
								data.getJSONArray("equipos"));
						GetDataAsyncTaskManoObraDiario(
								data.getJSONArray("manoObra"));
						GetDataAsyncTaskGastosDiario(
								data.getJSONArray("gastos"));

						GetDataAsyncTaskOperaciones(
								data.getJSONArray("operaciones"));
						getArchivosDiario(
								data.getJSONArray("archivos"));
                        if (data.has("archivosEquipos")){
                            getArchivosEquipos(
                                    data.getJSONArray("archivosEquipos"));
                        }
						getDataAsyncTaskDocuentosArchivos(data.getJSONArray("documentos_registro"));

						DOC = "Nuevo Preventivo N°: " + jObj.getString("dia_Codigo");
						createNotification(
								"Nuevo Preventivo N°: " + jObj.getString("dia_Codigo"));
						mySQLiteAdapter.NuevoPreventivo = true;
						
						Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
						intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
						broadcaster.sendBroadcast(intent);
						mySQLiteAdapter.recibiendo = false;
					
					}else{
						// The update leaves dia_estado, dia_observaciones and dia_visto as stored,
						// and does not touch the child tables. If compararDiario fails, it returns
						// false and nothing is written.
						boolean refrescarDiario = compararDiario(_mCursor,jObj);
						if (refrescarDiario){
							ContentValues contentValues = new ContentValues();
							contentValues.put("dia_codigo", jObj.getString("dia_Codigo"));
							contentValues.put("dia_nempresa", jObj.getString("dia_empresan"));
							contentValues.put("dia_nedificio", jObj.getString("dia_edificion"));
							contentValues.put("dia_empresa", jObj.getString("dia_Empresa"));
							contentValues.put("dia_edificio", jObj.getString("dia_Edificio"));
							contentValues.put("dia_estructura", jObj.getString("dia_estructura"));

							contentValues.put("dia_fecha", jObj.getString("dia_Fecha"));
							contentValues.put("dia_fechar", dia_FechaR);
							contentValues.put("dia_operario", StaticVars.operador);
							contentValues.put("dia_operacion", jObj.getString("dia_Operacion"));


							String direccion = "";

							if (!jObj.has("direccion")){
								direccion = "";
							}else{
								direccion = jObj.getString("direccion");
							}

							String dia_telefono = "";

							if (!jObj.has("telefono")){
								dia_telefono = "";
							}else{
								dia_telefono = jObj.getString("telefono");
							}

							String dia_agrupacionDescripcion = "";

							if (!jObj.has("dia_agrupacionDescripcion")){
								dia_agrupacionDescripcion = "";
							}else{
								dia_agrupacionDescripcion = jObj.getString("dia_agrupacionDescripcion");
							}

							contentValues.put("dia_direccion", direccion);
							contentValues.put("dia_telefono", dia_telefono);
							contentValues.put("dia_agrupacionDescripcion", dia_agrupacionDescripcion);
							

                            String dia_nombrecliente = "";
                            if (jObj.has("dia_nombrecliente")){
                                dia_nombrecliente = jObj.getString("dia_nombrecliente");
                            }else{
                                dia_nombrecliente = "";
                            }

                            String dia_dnicliente = "";
                            if (jObj.has("dia_dnicliente")){
                                dia_dnicliente = jObj.getString("dia_dnicliente");
                            }else{
                                dia_dnicliente = "";
                            }

                            String dia_maquinan = "";

                            if (jObj.has("dia_maquinan")){
                                dia_maquinan = jObj.getString("dia_maquinan");
                            }else{
                                dia_maquinan = "";
                            }

                            String maquinanReplace = dia_maquinan.replaceAll("\n", "");

                            contentValues.put("dia_nombrecliente", dia_nombrecliente);
                            contentValues.put("dia_dnicliente", dia_dnicliente);
                            contentValues.put("dia_maquinan", maquinanReplace);



							mySQLiteAdapter.sqLiteDatabase.update("diario",
									contentValues, "dia_codigo=?", new String[]{jObj.getString("dia_Codigo")});
							mySQLiteAdapter.close();
						}
						Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
						intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
						broadcaster.sendBroadcast(intent);
						mySQLiteAdapter.recibiendo = false;
					}
					
				}
				
				
			}else{
				// Corrective path. The counts below guard the mano de obra and gastos helpers.
				// getArchivos has no count guard and always replaces both file tables.
				if (tabla.equals("avisos")){

					// Sets the shared avi_Codigo field, which the corrective helpers and
					// enviarHoraAvisoRecibido read.
					avi_Codigo = jObj.getString("avi_Codigo");
					mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
					mySQLiteAdapter.openToWrite();
					
					// Escaped as an SQL literal, like the diario code above.
					String aviCodigoLiteral = DatabaseUtils.sqlEscapeString(avi_Codigo);
					gastos = mySQLiteAdapter.getRowCountWhere("gastos_correctivo", "cod_correctivo=" + aviCodigoLiteral);
					archivos = mySQLiteAdapter.getRowCountWhere("firmas_correctivo", "cod_correctivo=" + aviCodigoLiteral);
					manoObra = mySQLiteAdapter.getRowCountWhere("mano_de_obra_correctivo", "cod_correctivo=" + aviCodigoLiteral);
					
					String AVI_ESTADO = jObj.getString("AVI_ESTADO");
					// ANULADO and VALIDADO delete only the avisos row and return. The notification
					// is posted only if the row existed.
					if (AVI_ESTADO.equals("ANULADO")){
						mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
						mySQLiteAdapter.openToWrite();
						String query = "SELECT * from avisos Where avi_codigo=?;";
						Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{avi_Codigo});
						if (_mCursor.getCount() > 0){
							createNotification("Correctivo N°: " + avi_Codigo + " Anulado");
						}
						mySQLiteAdapter.sqLiteDatabase.delete("avisos",
								"avi_codigo=?", new String[]{avi_Codigo});
						
						Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
						intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
						broadcaster.sendBroadcast(intent);
						mySQLiteAdapter.recibiendo = false;
						return;
					}
					if (AVI_ESTADO.equals("VALIDADO")){
						mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
						mySQLiteAdapter.openToWrite();
						String query = "SELECT * from avisos Where avi_codigo=?;";
						Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{avi_Codigo});
						if (_mCursor.getCount() > 0){
							createNotification("Correctivo N°: " + avi_Codigo + " Validado");
						}
						mySQLiteAdapter.sqLiteDatabase.delete("avisos",
								"avi_codigo=?", new String[]{avi_Codigo});
						
						Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
						intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
						broadcaster.sendBroadcast(intent);
						mySQLiteAdapter.recibiendo = false;
						return;
					}
					if (AVI_ESTADO.equals("REALIZADO")){
						AVI_ESTADO = "FINALIZADO";
					}		
					// avi_FechaR is required; its "null" text becomes empty.
					String avi_FechaR = jObj.getString("avi_FechaR");
					if (avi_FechaR.equals("")  || avi_FechaR.equals("null")){
						avi_FechaR = "";
					}		

					// For the insert action, work is done only when the code is not stored yet. A
					// code already present gets no change, only the final broadcast.
					if (action.equals("insert")){
						mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
						mySQLiteAdapter.openToWrite();
						String query = "SELECT * from avisos Where avi_Codigo=?;";
						Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{jObj.getString("avi_Codigo")});
						if (_mCursor.getCount() == 0){
							ContentValues contentValues = new ContentValues();
							contentValues.put("avi_codigo", jObj.getString("avi_Codigo"));
							contentValues.put("avi_nempresa", jObj.getString("avi_empresan"));
							contentValues.put("avi_nedificio", jObj.getString("avi_edificion"));
							contentValues.put("avi_nins", "");
							contentValues.put("avi_nmaquina", jObj.getString("avi_maquinan"));
							contentValues.put("avi_serie", jObj.getString("avi_Serie"));
							contentValues.put("avi_fecha", jObj.getString("avi_Fecha"));
							contentValues.put("avi_llmador", "");
							contentValues.put("avi_averia", jObj.getString("avi_Averia"));
							contentValues.put("avi_urgencia", jObj.getString("avi_TipoUrgencia"));
							contentValues.put("avi_situacion", jObj.getString("avi_situacion"));
							contentValues.put("avi_poblacion", jObj.getString("avi_Poblacion"));
							contentValues.put("avi_domicilio", jObj.getString("avi_Domicilio"));
							contentValues.put("avi_fechar", avi_FechaR);
							contentValues.put("avi_reparado", jObj.getString("avi_Reparado"));
							// avi_observaciones is filled from avi_Reparado, the same as
							// avi_reparado. compararAvisos reads both values back from
							// avi_reparado.
							contentValues.put("avi_observaciones", jObj.getString("avi_Reparado"));
							contentValues.put("avi_email", jObj.getString("avi_email"));
							// On this path avi_operario keeps the value from the payload. The
							// update path below stores this device's operator instead.
							contentValues.put("avi_operario", jObj.getString("avi_operario"));
							contentValues.put("avi_tipo", jObj.getString("avi_TipoTrabajo"));
							contentValues.put("avi_estado", AVI_ESTADO);
							contentValues.put("avi_fechap", jObj.getString("avi_fechaplanificado"));
							contentValues.put("avi_maqcodigoint", jObj.getString("avi_maquinacodigoint"));
							contentValues.put("avi_nestructura", jObj.getString("avi_estructura"));
							
							contentValues.put("avi_tipo_correctivo", jObj.getString("avi_tipo_correctivo"));
							contentValues.put("avi_tipo_ot", jObj.getString("avi_tipo_ot"));
							contentValues.put("avi_auditoria", jObj.getString("avi_auditoria"));
							contentValues.put("avi_categoria", jObj.getString("avi_categoria"));
							contentValues.put("avi_subtipoot", jObj.getString("avi_subtipoot"));
							contentValues.put("avi_descripcion", jObj.getString("avi_descripcion"));
							contentValues.put("avi_detector", jObj.getString("avi_detector"));
							contentValues.put("avi_departamento", jObj.getString("avi_departamento"));
							contentValues.put("avi_responsable", jObj.getString("avi_responsable"));
							contentValues.put("avi_coordinador", jObj.getString("avi_coordinador"));
							contentValues.put("avi_prioridad", jObj.getString("avi_prioridad"));
							contentValues.put("avi_fecha_planificacion", jObj.getString("avi_fecha_planificacion"));
							contentValues.put("avi_nro_ot", jObj.getString("avi_nro_ot"));
							contentValues.put("avi_tiempo", jObj.getString("avi_tiempo"));
							contentValues.put("avi_visto", "0");

							contentValues.put("avi_comp_limpieza", jObj.getString("avi_comp_limpieza"));
							contentValues.put("avi_motivo_reapertura", jObj.getString("avi_motivo_reapertura"));

                            String avi_despachador = "";
                            if (!jObj.has("avi_despachador")){
                                avi_despachador = "";
                            }else{
                                avi_despachador = jObj.getString("avi_despachador");
                            }
                            contentValues.put("avi_despachador", avi_despachador);

                            String avi_leido = "0";
                            if (!jObj.has("avi_leido")){
                                avi_leido = "0";
                            }else{
                                avi_leido = jObj.getString("avi_leido");
                            }
                            contentValues.put("avi_leido", avi_leido);

                            // A FINALIZADO aviso is not inserted, but the time receipt, child
                            // tables and notification below still run for its code.
                            if (!AVI_ESTADO.equals("FINALIZADO")){
								mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, contentValues);
							}
							// _AVI_ESTADO and avi_Codigo must both be set before
							// enviarHoraAvisoRecibido, which reads them. Any failure in that call
							// is ignored, so the push still completes.
							_AVI_ESTADO = AVI_ESTADO;
							try {
								enviarHoraAvisoRecibido();
							} catch (Exception e){}
							
							// The child helpers key their rows by avi_Codigo, and the count guards
							// taken above apply to them.
							GetDataAsyncTaskManoObra(data.getJSONArray("manoObra"));
							GetDataAsyncTaskGastos(data.getJSONArray("gastos"));
							getArchivos(data.getJSONArray("archivos"));
							
							DOC = "Nuevo Aviso N°: " + avi_Codigo;
							createNotification("Nuevo Aviso N°: " + avi_Codigo);
						}
						
					}else{
						// For any other action, the same insert runs when the code is unknown.
						// Otherwise every column is updated from the payload without a comparison,
						// the children are refreshed and a state notification may follow.
						mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
						mySQLiteAdapter.openToRead();
						String query = "SELECT * from avisos Where avi_Codigo=?;";
						Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{jObj.getString("avi_Codigo")});
						if (_mCursor.getCount() == 0){
							ContentValues contentValues = new ContentValues();
							contentValues.put("avi_codigo", jObj.getString("avi_Codigo"));
							contentValues.put("avi_nempresa", jObj.getString("avi_empresan"));
							contentValues.put("avi_nedificio", jObj.getString("avi_edificion"));
							contentValues.put("avi_nins", "");
							contentValues.put("avi_nmaquina", jObj.getString("avi_maquinan"));
							contentValues.put("avi_serie", jObj.getString("avi_Serie"));
							contentValues.put("avi_fecha", jObj.getString("avi_Fecha"));
							contentValues.put("avi_llmador", "");
							contentValues.put("avi_averia", jObj.getString("avi_Averia"));
							contentValues.put("avi_urgencia", jObj.getString("avi_TipoUrgencia"));
							contentValues.put("avi_situacion", jObj.getString("avi_situacion"));
							contentValues.put("avi_poblacion", jObj.getString("avi_Poblacion"));
							contentValues.put("avi_domicilio", jObj.getString("avi_Domicilio"));
							contentValues.put("avi_fechar", avi_FechaR);
							contentValues.put("avi_reparado", jObj.getString("avi_Reparado"));
							contentValues.put("avi_observaciones", jObj.getString("avi_Reparado"));
							contentValues.put("avi_email", jObj.getString("avi_email"));
							contentValues.put("avi_operario", jObj.getString("avi_operario"));
							contentValues.put("avi_tipo", jObj.getString("avi_TipoTrabajo"));
							contentValues.put("avi_estado", AVI_ESTADO);
							contentValues.put("avi_fechap", jObj.getString("avi_fechaplanificado"));
							contentValues.put("avi_maqcodigoint", jObj.getString("avi_maquinacodigoint"));
							contentValues.put("avi_tipo_correctivo", jObj.getString("avi_tipo_correctivo"));
							contentValues.put("avi_tipo_ot", jObj.getString("avi_tipo_ot"));
							contentValues.put("avi_auditoria", jObj.getString("avi_auditoria"));
							contentValues.put("avi_categoria", jObj.getString("avi_categoria"));
							contentValues.put("avi_subtipoot", jObj.getString("avi_subtipoot"));
							contentValues.put("avi_descripcion", jObj.getString("avi_descripcion"));
							contentValues.put("avi_detector", jObj.getString("avi_detector"));
							contentValues.put("avi_departamento", jObj.getString("avi_departamento"));
							contentValues.put("avi_responsable", jObj.getString("avi_responsable"));
							contentValues.put("avi_coordinador", jObj.getString("avi_coordinador"));
							contentValues.put("avi_prioridad", jObj.getString("avi_prioridad"));
							contentValues.put("avi_fecha_planificacion", jObj.getString("avi_fecha_planificacion"));
							contentValues.put("avi_nro_ot", jObj.getString("avi_nro_ot"));
							contentValues.put("avi_tiempo", jObj.getString("avi_tiempo"));
							contentValues.put("avi_nestructura", jObj.getString("avi_estructura"));
							if (!AVI_ESTADO.equals("FINALIZADO")){
								contentValues.put("avi_visto", "0");
							}

							contentValues.put("avi_comp_limpieza", jObj.getString("avi_comp_limpieza"));
							contentValues.put("avi_motivo_reapertura", jObj.getString("avi_motivo_reapertura"));

                            String avi_despachador = "";
                            if (!jObj.has("avi_despachador")){
                                avi_despachador = "";
                            }else{
                                avi_despachador = jObj.getString("avi_despachador");
                            }
                            contentValues.put("avi_despachador", avi_despachador);

                            String avi_leido = "0";
                            if (!jObj.has("avi_leido")){
                                avi_leido = "0";
                            }else{
                                avi_leido = jObj.getString("avi_leido");
                            }
                            contentValues.put("avi_leido", avi_leido);

                            if (!AVI_ESTADO.equals("FINALIZADO")){
								mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, contentValues);
							}
							_AVI_ESTADO = AVI_ESTADO;
							try {
								enviarHoraAvisoRecibido();
							} catch (Exception e){}
							
							GetDataAsyncTaskManoObra(data.getJSONArray("manoObra"));
							GetDataAsyncTaskGastos(data.getJSONArray("gastos"));
							getArchivos(data.getJSONArray("archivos"));
							
							DOC = "Nuevo Aviso N°: " + avi_Codigo;
							createNotification("Nuevo Aviso N°: " + avi_Codigo);
						}else{
							mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
							mySQLiteAdapter.openToWrite();
							ContentValues contentValues = new ContentValues();
							String operador = jObj.getString("avi_operario");
							String detector = jObj.getString("avi_detector");
							String responsable = jObj.getString("avi_responsable");
							String coordinador = jObj.getString("avi_coordinador");
							

							mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
							mySQLiteAdapter.openToWrite();
                            ContentValues contentValues1 = new ContentValues();
                            contentValues1.put("avi_codigo", jObj.getString("avi_Codigo"));
                            contentValues1.put("avi_nempresa", jObj.getString("avi_empresan"));
                            contentValues1.put("avi_nedificio", jObj.getString("avi_edificion"));
                            contentValues1.put("avi_nmaquina", jObj.getString("avi_maquinan"));
                            contentValues1.put("avi_serie", jObj.getString("avi_Serie"));
                            contentValues1.put("avi_fecha", jObj.getString("avi_Fecha"));
                            contentValues1.put("avi_averia", jObj.getString("avi_Averia"));
                            contentValues1.put("avi_urgencia", jObj.getString("avi_TipoUrgencia"));
                            contentValues1.put("avi_situacion", jObj.getString("avi_situacion"));
                            contentValues1.put("avi_poblacion", jObj.getString("avi_Poblacion"));
                            contentValues1.put("avi_domicilio", jObj.getString("avi_Domicilio"));
                            contentValues1.put("avi_fechar", avi_FechaR);
                            contentValues1.put("avi_reparado", jObj.getString("avi_Reparado"));
                            contentValues1.put("avi_observaciones", jObj.getString("avi_Reparado"));
                            contentValues1.put("avi_email", jObj.getString("avi_email"));
                            // On update, the aviso is stored under this device's operator.
                            contentValues1.put("avi_operario", StaticVars.operador);
                            contentValues1.put("avi_tipo", jObj.getString("avi_TipoTrabajo"));
                            contentValues1.put("avi_estado", AVI_ESTADO);
                            contentValues1.put("avi_fechap", jObj.getString("avi_fechaplanificado"));
                            contentValues1.put("avi_maqcodigoint", jObj.getString("avi_maquinacodigoint"));
                            contentValues1.put("avi_tipo_correctivo", jObj.getString("avi_tipo_correctivo"));
                            contentValues1.put("avi_tipo_ot", jObj.getString("avi_tipo_ot"));
                            contentValues1.put("avi_auditoria", jObj.getString("avi_auditoria"));
                            contentValues1.put("avi_categoria", jObj.getString("avi_categoria"));
                            contentValues1.put("avi_subtipoot", jObj.getString("avi_subtipoot"));
                            contentValues1.put("avi_descripcion", jObj.getString("avi_descripcion"));
                            contentValues1.put("avi_detector", jObj.getString("avi_detector"));
                            contentValues1.put("avi_departamento", jObj.getString("avi_departamento"));
                            contentValues1.put("avi_responsable", jObj.getString("avi_responsable"));
                            contentValues1.put("avi_coordinador", jObj.getString("avi_coordinador"));
                            contentValues1.put("avi_prioridad", jObj.getString("avi_prioridad"));
                            contentValues1.put("avi_fecha_planificacion", jObj.getString("avi_fecha_planificacion"));
                            contentValues1.put("avi_nro_ot", jObj.getString("avi_nro_ot"));

                            contentValues1.put("avi_nestructura", jObj.getString("avi_estructura"));
                            contentValues1.put("avi_tiempo", jObj.getString("avi_tiempo"));

                            contentValues1.put("avi_comp_limpieza", jObj.getString("avi_comp_limpieza"));
                            contentValues1.put("avi_motivo_reapertura", jObj.getString("avi_motivo_reapertura"));

                            String avi_despachador = "";
                            if (!jObj.has("avi_despachador")){
                                avi_despachador = "";
                            }else{
                                avi_despachador = jObj.getString("avi_despachador");
                            }

                            String avi_leido = "0";
                            if (!jObj.has("avi_leido")){
                                avi_leido = "0";
                            }else{
                                avi_leido = jObj.getString("avi_leido");
                            }
                            contentValues1.put("avi_leido", avi_leido);
                            contentValues1.put("avi_despachador", avi_despachador);

                            // The update matches by code and sets avi_operario to this device's
                            // operator. avi_nins, avi_llmador and avi_visto keep their stored
                            // values.
                            mySQLiteAdapter.sqLiteDatabase.update("avisos",
                                    contentValues1, "avi_codigo=?", new String[]{jObj.getString("avi_Codigo")});


                            // Children are refreshed after the update, subject to the counts taken
                            // above.
                            GetDataAsyncTaskManoObra(
									data.getJSONArray("manoObra"));
							GetDataAsyncTaskGastos(
									data.getJSONArray("gastos"));
							getArchivos(data.getJSONArray("archivos"));
							
							// DOC is reassigned before each check, so the duplicate key matches
							// the text passed to createNotification when that state applies. At
							// most one of the four states can match.
							DOC = "Aviso: " + avi_Codigo + " Asignado";
							if (AVI_ESTADO.equals("ASIGNADO")){
								createNotification("Aviso: " + avi_Codigo + " Asignado");
							}
							DOC = "Aviso: " + avi_Codigo + " Reabierto";
							if (AVI_ESTADO.equals("REABIERTA")){
								createNotification("Aviso: " + avi_Codigo + " Reabierto");
							}
							DOC = "Aviso: " + avi_Codigo + " En Curso";
							if (AVI_ESTADO.equals("CURSO")){
								createNotification("Aviso: " + avi_Codigo + " En Curso");
							}
							DOC = "Aviso: " + avi_Codigo + ", Pendiente de Revisión";
							if (AVI_ESTADO.equals("PENDIENTE DE REVISION")){
								createNotification("Aviso: " + avi_Codigo + ", Pendiente de Revisión");
							}
							_AVI_ESTADO = AVI_ESTADO;
							try {
								enviarHoraAvisoRecibido();
							} catch (Exception e){}
						}
					}
					// The insert and update paths end here: procesando is cleared and
					// REQUEST_PROCESSED is broadcast.
					mySQLiteAdapter.procesando = false;
					Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
					intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
					broadcaster.sendBroadcast(intent);
					
					mySQLiteAdapter.recibiendo = false;
					return;
					
				}else if (tabla.equals("conceptos")){
					// A single concepto line for a corrective. par_tipo GA goes to
					// gastos_correctivo and MO to mano_de_obra_correctivo; other types write
					// nothing. The aviso code is read from the lowercase key avi_codigo. No
					// broadcast is sent for conceptos.
					mySQLiteAdapter.recibiendo = true;
					JSONObject jObjValues = data.getJSONObject("fields_values");
					mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
					mySQLiteAdapter.openToWrite();
					ContentValues contentValues = new ContentValues();
					String par_tipo = jObjValues.getString("par_tipo");
					String aviso = jObj.getString("avi_codigo");
					String operario = jObj.getString("avi_operario");
					if (par_tipo.equals("GA")){
						contentValues = new ContentValues();
						String material = jObjValues.getString("par_texto");
						String precio = jObjValues.getString("par_precioUnidad");
						String unidades = jObjValues.getString("par_unidades");
						contentValues.put("material", material);
						contentValues.put("precio", precio);
						contentValues.put("unidades", unidades);
						contentValues.put("cod_correctivo", aviso);
						contentValues.put("operador", operario);
						mySQLiteAdapter.sqLiteDatabase.insert("gastos_correctivo", null, contentValues);

					}
					if (par_tipo.equals("MO")){
						
						contentValues = new ContentValues();
						contentValues.put("usuario", jObjValues.getString("par_Empleado"));

						contentValues.put("fecha", jObjValues.getString("par_Fecha"));
						
						// Each time is built from the hour and minute fields, each passed through
						// agregarCeros with width 2, joined by a colon.
						String desde = mySQLiteAdapter.agregarCeros(jObjValues.getString("par_HH_Desde"),2) + ":" + mySQLiteAdapter.agregarCeros(jObjValues.getString("par_MM_Desde"),2);
						String hasta = mySQLiteAdapter.agregarCeros(jObjValues.getString("par_HH_Hasta"),2) + ":" + mySQLiteAdapter.agregarCeros(jObjValues.getString("par_MM_Hasta"),2);
						contentValues.put("desde", desde);
						contentValues.put("hasta", hasta);
						contentValues.put("cod_correctivo", aviso);
						contentValues.put("operador", operario);
						mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_correctivo", null, contentValues);
					}
				}
			}
		} catch (JSONException e) {
			// A JSON error anywhere above ends up here. Rows already written stay, and no
			// broadcast is sent for this push.
			mySQLiteAdapter.recibiendo = false;

			Log.e("Error: ", e.getMessage());
			return;
		}
		mySQLiteAdapter.recibiendo = false;
	}

    /**
     * Counts rows matching a one-argument selection with a bound parameter, so the value needs no
     * escaping. queryNumEntries returns a long, which is narrowed to int.
     */
    private int countRows(String table, String selection, String value) {
        return (int) DatabaseUtils.queryNumEntries(mySQLiteAdapter.sqLiteDatabase, table, selection, new String[]{value});
    }

    /**
     * Applies a push for a record that already exists on the server, following onNewNotification
     * with these differences. Counts use bound parameters. An ANULADO preventive is not deleted. A
     * VALIDADO corrective sends a filter_string broadcast instead of REQUEST_PROCESSED. Corrective
     * changes post no notification and send no time receipt. MO conceptos store par_codint as
     * idremoto.
     */
    private void onNewData(JSONObject data) {
        if (!StaticVars.logged) {
            return;
        }
        if (mySQLiteAdapter.enviando) return;
        mySQLiteAdapter.recibiendo = true;
        StaticVars.existsFiles = false;
        try {
            String action = data.getString("action");
            idNotificacion = data.getString("idNotificacion");
            String tabla = data.getString("tabla");
            mySQLiteAdapter.procesando = true;
            JSONObject jObj = data.getJSONObject("fields_values_olds");
            if (tabla.equals("diario")) {
                dia_Codigo = jObj.getString("dia_Codigo");
                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                mySQLiteAdapter.openToWrite();
                // countRows binds the code as a parameter, so unlike onNewNotification no escaping
                // is needed.
                diamedi = countRows("diamedi", "dim_diario=?", dia_Codigo);
                manoObra = countRows("mano_de_obra_preventivo", "cod_preventivo=?", dia_Codigo);
                gastos = countRows("gastos_preventivo", "cod_preventivo=?", dia_Codigo);
                archivos = countRows("firmas_preventivo", "cod_preventivo=?", dia_Codigo);
                operaciones = countRows("opedia", "opd_diario=?", dia_Codigo);

                String DIA_ESTADO = jObj.getString("DIA_ESTADO");
                // As in onNewNotification, REALIZADO is stored as FINALIZADO and a "null" date
                // becomes empty. ANULADO has no branch here and is handled like any other estado.
                if (DIA_ESTADO.equals("REALIZADO")) DIA_ESTADO = "FINALIZADO";
                String dia_FechaR = jObj.getString("dia_FechaR");
                if (dia_FechaR.equals("") || dia_FechaR.equals("null")) dia_FechaR = "";
                if (DIA_ESTADO.equals("VALIDADO")) {
                    // A validated preventive is removed from the local database
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    String query = "SELECT * from diario Where dia_codigo=?;";
                    Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{dia_Codigo});
                    if (_mCursor.getCount() > 0) {
                        DOC = "Preventivo N°: " + dia_Codigo + " Validado";
                        createNotification("Preventivo N°: " + dia_Codigo + " Validado");
                    }
                    mySQLiteAdapter.sqLiteDatabase.delete("diario", "dia_codigo=?", new String[]{dia_Codigo});
                    Intent intent1 = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                    intent1.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                    broadcaster.sendBroadcast(intent1);
                    mySQLiteAdapter.recibiendo = false;
                    return;
                }
                // For the insert action, the row and its children are written without an existence
                // check, and a new-preventive notification follows.
                if (action.equals("insert")) {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("dia_codigo", jObj.getString("dia_Codigo"));
                    contentValues.put("dia_nempresa", jObj.getString("dia_empresan"));
                    contentValues.put("dia_nedificio", jObj.getString("dia_edificion"));
                    contentValues.put("dia_empresa", jObj.getString("dia_Empresa"));
                    contentValues.put("dia_edificio", jObj.getString("dia_Edificio"));
                    contentValues.put("dia_estructura", jObj.getString("dia_estructura"));
                    contentValues.put("dia_fecha", jObj.getString("dia_Fecha"));
                    contentValues.put("dia_fechar", dia_FechaR);
                    contentValues.put("dia_estado", DIA_ESTADO);
                    contentValues.put("dia_operario", StaticVars.operador);
                    contentValues.put("dia_observaciones", jObj.getString("dia_Observaciones"));
                    contentValues.put("dia_operacion", jObj.getString("dia_Operacion"));

                    String direccion = "", telefono = "", dia_agrupacionDescripcion = "";
                    if (!jObj.has("direccion")) direccion = ""; else direccion = jObj.getString("direccion");
                    if (!jObj.has("telefono")) telefono = ""; else telefono = jObj.getString("telefono");
                    if (!jObj.has("dia_agrupacionDescripcion")) dia_agrupacionDescripcion = ""; else dia_agrupacionDescripcion = jObj.getString("dia_agrupacionDescripcion");
                    contentValues.put("dia_direccion", direccion);
                    contentValues.put("dia_telefono", telefono);
                    contentValues.put("dia_agrupacionDescripcion", dia_agrupacionDescripcion);
                    if (!DIA_ESTADO.equals("FINALIZADO")) contentValues.put("dia_visto", "0");
                    String dia_nombrecliente = "", dia_dnicliente = "", dia_maquinan = "";
                    if (!jObj.has("dia_nombrecliente")) dia_nombrecliente = ""; else dia_nombrecliente = jObj.getString("dia_nombrecliente");
                    contentValues.put("dia_nombrecliente", dia_nombrecliente);
                    if (!jObj.has("dia_dnicliente")) dia_dnicliente = ""; else dia_dnicliente = jObj.getString("dia_dnicliente");
                    contentValues.put("dia_dnicliente", dia_dnicliente);
                    if (!jObj.has("dia_maquinan")) dia_maquinan = ""; else dia_maquinan = jObj.getString("dia_maquinan");
                    dia_maquinan = dia_maquinan.replaceAll("\n", "");
                    contentValues.put("dia_maquinan", dia_maquinan);
                    mySQLiteAdapter.sqLiteDatabase.insert("diario", null, contentValues);


                    // The adapter is closed before the child helpers, which reopen their own. The
                    // diamedi helper runs first, so the operaciones helper finds an open adapter.
                    mySQLiteAdapter.close();
                    GetDataAsyncTaskDiamediRefreshing(data.getJSONArray("equipos"));
                    GetDataAsyncTaskManoObraDiario(data.getJSONArray("manoObra"));
                    GetDataAsyncTaskGastosDiario(data.getJSONArray("gastos"));
                    GetDataAsyncTaskOperaciones(data.getJSONArray("operaciones"));
                    getArchivosDiario(data.getJSONArray("archivos"));
                    if (data.has("archivosEquipos")) getArchivosEquipos(data.getJSONArray("archivosEquipos"));

                    getDataAsyncTaskDocuentosArchivos(data.getJSONArray("documentos_registro"));

                    DOC = "Nuevo Preventivo N°: " + jObj.getString("dia_Codigo");
                    createNotification("Nuevo Preventivo N°: " + jObj.getString("dia_Codigo"));
                    mySQLiteAdapter.NuevoPreventivo = true;
                    Intent intent1 = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                    intent1.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                    broadcaster.sendBroadcast(intent1);
                    mySQLiteAdapter.recibiendo = false;
                    return;
                }
                // For any other action, the row is inserted when missing. Otherwise it is updated
                // when compararDiario reports a change.
                mySQLiteAdapter.recibiendo = true;
                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                mySQLiteAdapter.openToWrite();
                String query = "SELECT * from diario Where dia_codigo=?;";
                Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{jObj.getString("dia_Codigo")});
                if (_mCursor.getCount() == 0) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("dia_codigo", jObj.getString("dia_Codigo"));
                    contentValues.put("dia_nempresa", jObj.getString("dia_empresan"));
                    contentValues.put("dia_nedificio", jObj.getString("dia_edificion"));
                    contentValues.put("dia_empresa", jObj.getString("dia_Empresa"));
                    contentValues.put("dia_edificio", jObj.getString("dia_Edificio"));
                    contentValues.put("dia_estructura", jObj.getString("dia_estructura"));
                    contentValues.put("dia_fecha", jObj.getString("dia_Fecha"));
                    contentValues.put("dia_fechar", dia_FechaR);
                    contentValues.put("dia_estado", DIA_ESTADO);
                    contentValues.put("dia_operario", StaticVars.operador);
                    contentValues.put("dia_observaciones", jObj.getString("dia_Observaciones"));
                    contentValues.put("dia_operacion", jObj.getString("dia_Operacion"));

                    String direccion = "", telefono = "", dia_agrupacionDescripcion = "";
                    if (!jObj.has("direccion")) direccion = ""; else direccion = jObj.getString("direccion");
                    if (!jObj.has("telefono")) telefono = ""; else telefono = jObj.getString("telefono");
                    if (!jObj.has("dia_agrupacionDescripcion")) dia_agrupacionDescripcion = ""; else dia_agrupacionDescripcion = jObj.getString("dia_agrupacionDescripcion");
                    contentValues.put("dia_direccion", direccion);
                    contentValues.put("dia_telefono", telefono);
                    contentValues.put("dia_agrupacionDescripcion", dia_agrupacionDescripcion);
                    if (!DIA_ESTADO.equals("FINALIZADO")) contentValues.put("dia_visto", "0");
                    String dia_nombrecliente = "", dia_dnicliente = "", dia_maquinan = "";
                    if (!jObj.has("dia_nombrecliente")) dia_nombrecliente = ""; else dia_nombrecliente = jObj.getString("dia_nombrecliente");
                    contentValues.put("dia_nombrecliente", dia_nombrecliente);
                    if (!jObj.has("dia_dnicliente")) dia_dnicliente = ""; else dia_dnicliente = jObj.getString("dia_dnicliente");
                    contentValues.put("dia_dnicliente", dia_dnicliente);
                    if (!jObj.has("dia_maquinan")) dia_maquinan = ""; else dia_maquinan = jObj.getString("dia_maquinan");
                    dia_maquinan = dia_maquinan.replaceAll("\n", "");
                    contentValues.put("dia_maquinan", dia_maquinan);
                    mySQLiteAdapter.sqLiteDatabase.insert("diario", null, contentValues);


                    mySQLiteAdapter.close();
                    GetDataAsyncTaskDiamediRefreshing(data.getJSONArray("equipos"));
                    GetDataAsyncTaskManoObraDiario(data.getJSONArray("manoObra"));
                    GetDataAsyncTaskGastosDiario(data.getJSONArray("gastos"));
                    GetDataAsyncTaskOperaciones(data.getJSONArray("operaciones"));
                    getArchivosDiario(data.getJSONArray("archivos"));
                    if (data.has("archivosEquipos")) getArchivosEquipos(data.getJSONArray("archivosEquipos"));

                    getDataAsyncTaskDocuentosArchivos(data.getJSONArray("documentos_registro"));

                    DOC = "Nuevo Preventivo N°: " + jObj.getString("dia_Codigo");
                    createNotification("Nuevo Preventivo N°: " + jObj.getString("dia_Codigo"));
                    mySQLiteAdapter.NuevoPreventivo = true;
                    Intent intent1 = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                    intent1.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                    broadcaster.sendBroadcast(intent1);
                    mySQLiteAdapter.recibiendo = false;
                    return;
                } else {
                    // As in onNewNotification, the update leaves estado, observaciones and visto
                    // as they are.
                    if (compararDiario(_mCursor, jObj)) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("dia_codigo", jObj.getString("dia_Codigo"));
                        contentValues.put("dia_nempresa", jObj.getString("dia_empresan"));
                        contentValues.put("dia_nedificio", jObj.getString("dia_edificion"));
                        contentValues.put("dia_empresa", jObj.getString("dia_Empresa"));
                        contentValues.put("dia_edificio", jObj.getString("dia_Edificio"));
                        contentValues.put("dia_estructura", jObj.getString("dia_estructura"));
                        contentValues.put("dia_fecha", jObj.getString("dia_Fecha"));
                        contentValues.put("dia_fechar", dia_FechaR);
                        contentValues.put("dia_operario", StaticVars.operador);
                        contentValues.put("dia_operacion", jObj.getString("dia_Operacion"));

                        String direccion = "", telefono = "", dia_agrupacionDescripcion = "";
                        if (!jObj.has("direccion")) direccion = ""; else direccion = jObj.getString("direccion");
                        if (!jObj.has("telefono")) telefono = ""; else telefono = jObj.getString("telefono");
                        if (!jObj.has("dia_agrupacionDescripcion")) dia_agrupacionDescripcion = ""; else dia_agrupacionDescripcion = jObj.getString("dia_agrupacionDescripcion");
                        contentValues.put("dia_direccion", direccion);
                        contentValues.put("dia_telefono", telefono);
                        contentValues.put("dia_agrupacionDescripcion", dia_agrupacionDescripcion);
                        String dia_nombrecliente = "", dia_dnicliente = "", dia_maquinan = "";
                        if (!jObj.has("dia_nombrecliente")) dia_nombrecliente = ""; else dia_nombrecliente = jObj.getString("dia_nombrecliente");
                        contentValues.put("dia_nombrecliente", dia_nombrecliente);
                        if (!jObj.has("dia_dnicliente")) dia_dnicliente = ""; else dia_dnicliente = jObj.getString("dia_dnicliente");
                        contentValues.put("dia_dnicliente", dia_dnicliente);
                        if (!jObj.has("dia_maquinan")) dia_maquinan = ""; else dia_maquinan = jObj.getString("dia_maquinan");
                        dia_maquinan = dia_maquinan.replaceAll("\n", "");
                        contentValues.put("dia_maquinan", dia_maquinan);
                        mySQLiteAdapter.sqLiteDatabase.update("diario", contentValues, "dia_codigo=?", new String[]{jObj.getString("dia_Codigo")});
                        mySQLiteAdapter.close();
                    }
                    Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                    intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                    broadcaster.sendBroadcast(intent);
                    mySQLiteAdapter.recibiendo = false;
                }
                return;
            } else if (tabla.equals("avisos")) {
                avi_Codigo = jObj.getString("avi_Codigo");
                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                mySQLiteAdapter.openToWrite();
                gastos = countRows("gastos_correctivo", "cod_correctivo=?", avi_Codigo);
                archivos = countRows("firmas_correctivo", "cod_correctivo=?", avi_Codigo);
                manoObra = countRows("mano_de_obra_correctivo", "cod_correctivo=?", avi_Codigo);

                String AVI_ESTADO = jObj.getString("AVI_ESTADO");
                if (AVI_ESTADO.equals("VALIDADO")) {
                    // A validated corrective is removed from the local database
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    String query = "SELECT * from avisos Where avi_codigo=?;";
                    Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{avi_Codigo});
                    if (_mCursor.getCount() > 0) {
                        DOC = "Correctivo N°: " + avi_Codigo + " Validado";
                        createNotification("Correctivo N°: " + avi_Codigo + " Validado");
                    }
                    mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{avi_Codigo});
                    // Validated correctives send a generic filter_string broadcast with a fixed
                    // extra. Listeners of REQUEST_PROCESSED are not told about this path.
                    Intent intent = new Intent("filter_string");
                    intent.putExtra("key", "My Data");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    mySQLiteAdapter.recibiendo = false;
                    return;
                }

                if (AVI_ESTADO.equals("REALIZADO")) AVI_ESTADO = "FINALIZADO";
                String avi_FechaR = jObj.getString("avi_FechaR");
                if (avi_FechaR.equals("") || avi_FechaR.equals("null")) avi_FechaR = "";
                // For the insert action, the row is stored only when the code is not yet present.
                if (action.equals("insert")) {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    String query = "SELECT * from avisos Where avi_Codigo=?;";
                    Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{jObj.getString("avi_Codigo")});
                    if (_mCursor.getCount() == 0) {
                        // With no row under the cursor, compararAvisos cannot read any column, so
                        // its catch returns false and the negated test passes. On an empty cursor
                        // this check always lets the insert through.
                        if (!compararAvisos(_mCursor, jObj)) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("avi_codigo", jObj.getString("avi_Codigo"));
                            contentValues.put("avi_nempresa", jObj.getString("avi_empresan"));
                            contentValues.put("avi_nedificio", jObj.getString("avi_edificion"));
                            contentValues.put("avi_nins", "");
                            contentValues.put("avi_nmaquina", jObj.getString("avi_maquinan"));
                            contentValues.put("avi_serie", jObj.getString("avi_Serie"));
                            contentValues.put("avi_fecha", jObj.getString("avi_Fecha"));
                            contentValues.put("avi_llmador", "");
                            contentValues.put("avi_averia", jObj.getString("avi_Averia"));
                            contentValues.put("avi_urgencia", jObj.getString("avi_TipoUrgencia"));
                            contentValues.put("avi_situacion", jObj.getString("avi_situacion"));
                            contentValues.put("avi_poblacion", jObj.getString("avi_Poblacion"));
                            contentValues.put("avi_domicilio", jObj.getString("avi_Domicilio"));
                            contentValues.put("avi_fechar", avi_FechaR);
                            contentValues.put("avi_reparado", jObj.getString("avi_Reparado"));
                            contentValues.put("avi_observaciones", jObj.getString("avi_Reparado"));
                            contentValues.put("avi_email", jObj.getString("avi_email"));
                            // In onNewData, avi_operario is always set to this device's operator.
                            contentValues.put("avi_operario", StaticVars.operador);
                            contentValues.put("avi_tipo", jObj.getString("avi_TipoTrabajo"));
                            contentValues.put("avi_estado", AVI_ESTADO);
                            contentValues.put("avi_fechap", jObj.getString("avi_fechaplanificado"));
                            contentValues.put("avi_maqcodigoint", jObj.getString("avi_maquinacodigoint"));
                            contentValues.put("avi_nestructura", jObj.getString("avi_estructura"));
                            contentValues.put("avi_tipo_correctivo", jObj.getString("avi_tipo_correctivo"));
                            contentValues.put("avi_tipo_ot", jObj.getString("avi_tipo_ot"));
                            contentValues.put("avi_auditoria", jObj.getString("avi_auditoria"));
                            contentValues.put("avi_categoria", jObj.getString("avi_categoria"));
                            contentValues.put("avi_subtipoot", jObj.getString("avi_subtipoot"));
                            contentValues.put("avi_descripcion", jObj.getString("avi_descripcion"));
                            contentValues.put("avi_detector", jObj.getString("avi_detector"));
                            contentValues.put("avi_departamento", jObj.getString("avi_departamento"));
                            contentValues.put("avi_responsable", jObj.getString("avi_responsable"));
                            contentValues.put("avi_coordinador", jObj.getString("avi_coordinador"));
                            contentValues.put("avi_prioridad", jObj.getString("avi_prioridad"));
                            contentValues.put("avi_fecha_planificacion", jObj.getString("avi_fecha_planificacion"));
                            contentValues.put("avi_nro_ot", jObj.getString("avi_nro_ot"));
                            contentValues.put("avi_tiempo", jObj.getString("avi_tiempo"));
                            contentValues.put("avi_visto", "0");
                            contentValues.put("avi_comp_limpieza", jObj.getString("avi_comp_limpieza"));
                            contentValues.put("avi_motivo_reapertura", jObj.getString("avi_motivo_reapertura"));

                            String avi_despachador = "";
                            if (!jObj.has("avi_despachador")) avi_despachador = ""; else avi_despachador = jObj.getString("avi_despachador");
                            contentValues.put("avi_despachador", avi_despachador);

                            String avi_leido = "0";
                            if (!jObj.has("avi_leido")) avi_leido = "0"; else avi_leido = jObj.getString("avi_leido");
                            contentValues.put("avi_leido", avi_leido);

                            // Children are fetched only when the row is inserted.
                            mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, contentValues);
                            GetDataAsyncTaskManoObra(data.getJSONArray("manoObra"));
                            GetDataAsyncTaskGastos(data.getJSONArray("gastos"));
                            getArchivos(data.getJSONArray("archivos"));
                        }
                    }
                    Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                    intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                    broadcaster.sendBroadcast(intent);
                    mySQLiteAdapter.recibiendo = false;
                    return;
                } else {
                    // For any other action, the row is inserted when missing. Otherwise it is
                    // updated, but only when compararAvisos reports a difference.
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    String query = "SELECT * from avisos Where avi_Codigo=?;";
                    Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{jObj.getString("avi_Codigo")});
                    if (_mCursor.getCount() == 0) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("avi_codigo", jObj.getString("avi_Codigo"));
                        contentValues.put("avi_nempresa", jObj.getString("avi_empresan"));
                        contentValues.put("avi_nedificio", jObj.getString("avi_edificion"));
                        contentValues.put("avi_nins", "");
                        contentValues.put("avi_nmaquina", jObj.getString("avi_maquinan"));
                        contentValues.put("avi_serie", jObj.getString("avi_Serie"));
                        contentValues.put("avi_fecha", jObj.getString("avi_Fecha"));
                        contentValues.put("avi_llmador", "");
                        contentValues.put("avi_averia", jObj.getString("avi_Averia"));
                        contentValues.put("avi_urgencia", jObj.getString("avi_TipoUrgencia"));
                        contentValues.put("avi_situacion", jObj.getString("avi_situacion"));
                        contentValues.put("avi_poblacion", jObj.getString("avi_Poblacion"));
                        contentValues.put("avi_domicilio", jObj.getString("avi_Domicilio"));
                        contentValues.put("avi_fechar", avi_FechaR);
                        contentValues.put("avi_reparado", jObj.getString("avi_Reparado"));
                        contentValues.put("avi_observaciones", jObj.getString("avi_Reparado"));
                        contentValues.put("avi_email", jObj.getString("avi_email"));
                        contentValues.put("avi_operario", StaticVars.operador);
                        contentValues.put("avi_tipo", jObj.getString("avi_TipoTrabajo"));
                        contentValues.put("avi_estado", AVI_ESTADO);
                        contentValues.put("avi_fechap", jObj.getString("avi_fechaplanificado"));
                        contentValues.put("avi_maqcodigoint", jObj.getString("avi_maquinacodigoint"));
                        contentValues.put("avi_nestructura", jObj.getString("avi_estructura"));
                        contentValues.put("avi_tipo_correctivo", jObj.getString("avi_tipo_correctivo"));
                        contentValues.put("avi_tipo_ot", jObj.getString("avi_tipo_ot"));
                        contentValues.put("avi_auditoria", jObj.getString("avi_auditoria"));
                        contentValues.put("avi_categoria", jObj.getString("avi_categoria"));
                        contentValues.put("avi_subtipoot", jObj.getString("avi_subtipoot"));
                        contentValues.put("avi_descripcion", jObj.getString("avi_descripcion"));
                        contentValues.put("avi_detector", jObj.getString("avi_detector"));
                        contentValues.put("avi_departamento", jObj.getString("avi_departamento"));
                        contentValues.put("avi_responsable", jObj.getString("avi_responsable"));
                        contentValues.put("avi_coordinador", jObj.getString("avi_coordinador"));
                        contentValues.put("avi_prioridad", jObj.getString("avi_prioridad"));
                        contentValues.put("avi_fecha_planificacion", jObj.getString("avi_fecha_planificacion"));
                        contentValues.put("avi_nro_ot", jObj.getString("avi_nro_ot"));
                        contentValues.put("avi_tiempo", jObj.getString("avi_tiempo"));
                        contentValues.put("avi_visto", "0");
                        contentValues.put("avi_comp_limpieza", jObj.getString("avi_comp_limpieza"));
                        contentValues.put("avi_motivo_reapertura", jObj.getString("avi_motivo_reapertura"));
                        String avi_despachador;
                        if (!jObj.has("avi_despachador")) avi_despachador = "";
                        else avi_despachador = jObj.getString("avi_despachador");
                        contentValues.put("avi_despachador", avi_despachador);
                        String avi_leido;
                        if (!jObj.has("avi_leido")) avi_leido = "0";
                        else avi_leido = jObj.getString("avi_leido");
                        contentValues.put("avi_leido", avi_leido);

                        mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, contentValues);
                        GetDataAsyncTaskManoObra(data.getJSONArray("manoObra"));
                        GetDataAsyncTaskGastos(data.getJSONArray("gastos"));
                        getArchivos(data.getJSONArray("archivos"));
                        Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                        intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                        broadcaster.sendBroadcast(intent);
                        mySQLiteAdapter.recibiendo = false;
                    } else {
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        // A comparison error returns false, so the row is left as it was.
                        if (compararAvisos(_mCursor, jObj)) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("avi_codigo", jObj.getString("avi_Codigo"));
                            contentValues.put("avi_nempresa", jObj.getString("avi_empresan"));
                            contentValues.put("avi_nedificio", jObj.getString("avi_edificion"));
                            contentValues.put("avi_nins", "");
                            contentValues.put("avi_nmaquina", jObj.getString("avi_maquinan"));
                            contentValues.put("avi_serie", jObj.getString("avi_Serie"));
                            contentValues.put("avi_fecha", jObj.getString("avi_Fecha"));
                            contentValues.put("avi_llmador", "");
                            contentValues.put("avi_averia", jObj.getString("avi_Averia"));
                            contentValues.put("avi_urgencia", jObj.getString("avi_TipoUrgencia"));
                            contentValues.put("avi_situacion", jObj.getString("avi_situacion"));
                            contentValues.put("avi_poblacion", jObj.getString("avi_Poblacion"));
                            contentValues.put("avi_domicilio", jObj.getString("avi_Domicilio"));
                            contentValues.put("avi_fechar", avi_FechaR);
                            contentValues.put("avi_reparado", jObj.getString("avi_Reparado"));
                            contentValues.put("avi_observaciones", jObj.getString("avi_Reparado"));
                            contentValues.put("avi_email", jObj.getString("avi_email"));
                            contentValues.put("avi_operario", StaticVars.operador);
                            contentValues.put("avi_tipo", jObj.getString("avi_TipoTrabajo"));
                            contentValues.put("avi_estado", AVI_ESTADO);
                            contentValues.put("avi_fechap", jObj.getString("avi_fechaplanificado"));
                            contentValues.put("avi_maqcodigoint", jObj.getString("avi_maquinacodigoint"));
                            contentValues.put("avi_nestructura", jObj.getString("avi_estructura"));
                            contentValues.put("avi_tipo_correctivo", jObj.getString("avi_tipo_correctivo"));
                            contentValues.put("avi_tipo_ot", jObj.getString("avi_tipo_ot"));
                            contentValues.put("avi_auditoria", jObj.getString("avi_auditoria"));
                            contentValues.put("avi_categoria", jObj.getString("avi_categoria"));
                            contentValues.put("avi_subtipoot", jObj.getString("avi_subtipoot"));
                            contentValues.put("avi_descripcion", jObj.getString("avi_descripcion"));
                            contentValues.put("avi_detector", jObj.getString("avi_detector"));
                            contentValues.put("avi_departamento", jObj.getString("avi_departamento"));
                            contentValues.put("avi_responsable", jObj.getString("avi_responsable"));
                            contentValues.put("avi_coordinador", jObj.getString("avi_coordinador"));
                            contentValues.put("avi_prioridad", jObj.getString("avi_prioridad"));
                            contentValues.put("avi_fecha_planificacion", jObj.getString("avi_fecha_planificacion"));
                            contentValues.put("avi_nro_ot", jObj.getString("avi_nro_ot"));
                            contentValues.put("avi_tiempo", jObj.getString("avi_tiempo"));
                            contentValues.put("avi_visto", "0");
                            contentValues.put("avi_comp_limpieza", jObj.getString("avi_comp_limpieza"));
                            contentValues.put("avi_motivo_reapertura", jObj.getString("avi_motivo_reapertura"));
                            String avi_despachador;
                            if (!jObj.has("avi_despachador")) avi_despachador = "";
                            else avi_despachador = jObj.getString("avi_despachador");
                            String avi_leido;
                            if (!jObj.has("avi_leido")) avi_leido = "0";
                            else avi_leido = jObj.getString("avi_leido");
                            contentValues.put("avi_leido", avi_leido);
                            contentValues.put("avi_despachador", avi_despachador);

                            // The update rewrites every column, including avi_visto set to "0".
                            // Any detected change therefore marks the aviso unseen again.
                            mySQLiteAdapter.sqLiteDatabase.update("avisos", contentValues, "avi_codigo=?", new String[]{jObj.getString("avi_Codigo")});
                        }
                        Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                        intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                        broadcaster.sendBroadcast(intent);
                        mySQLiteAdapter.recibiendo = false;

                    }
                    return;
                }
            } else if (tabla.equals("conceptos")) {
                // Same concepto handling as onNewNotification, except that mano de obra rows also
                // store idremoto from par_codint.
                mySQLiteAdapter.recibiendo = true;
                JSONObject _jObj = data.getJSONObject("fields_values");
                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                mySQLiteAdapter.openToWrite();
                ContentValues contentValues = new ContentValues();
                String par_tipo = _jObj.getString("par_tipo");
                String aviso = jObj.getString("avi_codigo");
                String operario = jObj.getString("avi_operario");
                if (par_tipo.equals("GA")) {
                    contentValues = new ContentValues();
                    String material = _jObj.getString("par_texto");
                    String precio = _jObj.getString("par_precioUnidad");
                    String unidades = _jObj.getString("par_unidades");
                    contentValues.put("material", material);
                    contentValues.put("precio", precio);
                    contentValues.put("unidades", unidades);
                    contentValues.put("cod_correctivo", aviso);
                    contentValues.put("operador", operario);
                    mySQLiteAdapter.sqLiteDatabase.insert("gastos_correctivo", null, contentValues);
                }
                if (par_tipo.equals("MO")) {
                    contentValues = new ContentValues();
                    String usuario = _jObj.getString("par_Empleado");
                    String fecha = _jObj.getString("par_Fecha");
                    contentValues.put("usuario", usuario);
                    contentValues.put("fecha", fecha);
                    String desde = mySQLiteAdapter.agregarCeros(_jObj.getString("par_HH_Desde"), 2) + ":" + mySQLiteAdapter.agregarCeros(_jObj.getString("par_MM_Desde"), 2);
                    String hasta = mySQLiteAdapter.agregarCeros(_jObj.getString("par_HH_Hasta"), 2) + ":" + mySQLiteAdapter.agregarCeros(_jObj.getString("par_MM_Hasta"), 2);
                    contentValues.put("desde", desde);
                    contentValues.put("hasta", hasta);
                    contentValues.put("cod_correctivo", aviso);
                    contentValues.put("operador", operario);
                    contentValues.put("idremoto", _jObj.getString("par_codint"));
                    mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_correctivo", null, contentValues);
                }
            }
            mySQLiteAdapter.recibiendo = false;
        } catch (JSONException e) {
            mySQLiteAdapter.recibiendo = false;
            Log.e("Error: ", e.getMessage());
        }
    }

    /**
     * Lists the names of fields that differ between the stored and the remote preventive,
     * comparing case-insensitively; an empty list means no change. dia_maquinan is not compared. A
     * null stored field throws NullPointerException, which compararDiario turns into false. A null
     * remote field simply counts as a difference.
     */
    public static List<String> differenceDiario(Diario inicial, Diario nuevo){

        List<String> res = new ArrayList<>();

        if (!inicial.dia_codigo.equalsIgnoreCase(nuevo.dia_codigo))
            res.add("dia_codigo");

        if (!inicial.dia_nempresa.equalsIgnoreCase(nuevo.dia_nempresa))
            res.add("dia_nempresa");

        if (!inicial.dia_nedificio.equalsIgnoreCase(nuevo.dia_nedificio))
            res.add("dia_nedificio");

        if (!inicial.dia_estructura.equalsIgnoreCase(nuevo.dia_estructura))
            res.add("dia_estructura");

        if (!inicial.dia_fecha.equalsIgnoreCase(nuevo.dia_fecha))
            res.add("dia_fecha");

        if (!inicial.dia_fechar.equalsIgnoreCase(nuevo.dia_fechar))
            res.add("dia_fechar");

        if (!inicial.dia_estado.equalsIgnoreCase(nuevo.dia_estado))
            res.add("dia_estado");

        // dia_operario is stored as this device's operator but compared with the remote
        // dia_Operario, so any other value there always counts as a change.
        if (!inicial.dia_operario.equalsIgnoreCase(nuevo.dia_operario))
            res.add("dia_operario");

        if (!inicial.dia_observaciones.equalsIgnoreCase(nuevo.dia_observaciones))
            res.add("dia_observaciones");

        if (!inicial.dia_operacion.equalsIgnoreCase(nuevo.dia_operacion))
            res.add("dia_operacion");

        if (!inicial.dia_direccion.equalsIgnoreCase(nuevo.dia_direccion))
            res.add("dia_direccion");

        if (!inicial.dia_telefono.equalsIgnoreCase(nuevo.dia_telefono))
            res.add("dia_telefono");

        return res;
    }

    // True when the local row under the cursor differs from the remote record
    private boolean compararAvisos(Cursor cursor, JSONObject remote) {
        // Needs the cursor to hold the aviso row, which moveToFirst positions. A missing column,
        // an empty cursor or a null stored field makes the method return false, meaning no update.
        try {

            AvisosCompare inicial = new AvisosCompare();
            cursor.moveToFirst();
            // Stored dates pass through convertirFecha, leaving either yyyy-MM-dd or an empty
            // string.
            String avi_fechar = convertirFecha(cursor.getString(cursor.getColumnIndexOrThrow("avi_fechar")));
            String avi_fecha = convertirFecha(cursor.getString(cursor.getColumnIndexOrThrow("avi_fecha")));

            inicial.avi_codigo = cursor.getString(cursor.getColumnIndexOrThrow("avi_codigo"));
            inicial.avi_nempresa = cursor.getString(cursor.getColumnIndexOrThrow("avi_nempresa"));
            inicial.avi_nedificio = cursor.getString(cursor.getColumnIndexOrThrow("avi_nedificio"));
            inicial.avi_maquina = cursor.getString(cursor.getColumnIndexOrThrow("avi_maquina"));
            inicial.avi_nmaquina = cursor.getString(cursor.getColumnIndexOrThrow("avi_nmaquina"));
            inicial.avi_serie = cursor.getString(cursor.getColumnIndexOrThrow("avi_serie"));
            inicial.avi_fecha = avi_fecha;
            inicial.avi_averia = cursor.getString(cursor.getColumnIndexOrThrow("avi_averia"));
            inicial.avi_urgencia = cursor.getString(cursor.getColumnIndexOrThrow("avi_urgencia"));
            inicial.avi_situacion = cursor.getString(cursor.getColumnIndexOrThrow("avi_situacion"));
            // avi_nequipo is empty on both sides, so it never differs.
            inicial.avi_nequipo = "";
            inicial.avi_poblacion = cursor.getString(cursor.getColumnIndexOrThrow("avi_poblacion"));
            inicial.avi_domicilio = cursor.getString(cursor.getColumnIndexOrThrow("avi_domicilio"));
            inicial.avi_fechar = avi_fechar;
            inicial.avi_reparado = cursor.getString(cursor.getColumnIndexOrThrow("avi_reparado"));
            // Observaciones are read from avi_reparado, which matches how rows are written, with
            // avi_Reparado stored in both columns.
            inicial.avi_observaciones = cursor.getString(cursor.getColumnIndexOrThrow("avi_reparado"));
            inicial.avi_email = cursor.getString(cursor.getColumnIndexOrThrow("avi_email"));
            inicial.avi_operario = cursor.getString(cursor.getColumnIndexOrThrow("avi_operario"));
            inicial.avi_tipo = cursor.getString(cursor.getColumnIndexOrThrow("avi_tipo"));
            inicial.avi_estado = cursor.getString(cursor.getColumnIndexOrThrow("avi_estado"));
            inicial.avi_fechap = cursor.getString(cursor.getColumnIndexOrThrow("avi_fechap"));
            inicial.avi_maqcodigoint = cursor.getString(cursor.getColumnIndexOrThrow("avi_maqcodigoint"));
            // avi_direccion and avi_telefono come from the stored row and are compared with the
            // remote keys direccion and telefono.
            inicial.avi_direccion = cursor.getString(cursor.getColumnIndexOrThrow("avi_direccion"));
            inicial.avi_telefono = cursor.getString(cursor.getColumnIndexOrThrow("avi_telefono"));

            //--------------------------------------------------------------

            AvisosCompare nuevo = new AvisosCompare();

            // A missing remote key stops filling nuevo at that point. The fields not yet filled
            // keep whatever AvisosCompare starts them with, and the comparison still runs.
            try {
                String avi_FechaR = remote.getString("avi_FechaR");
                // Empty or "null" becomes empty. convertirFecha then also returns empty, which
                // matches an unset stored date.
                avi_FechaR = ((!avi_FechaR.equals("")) && (!avi_FechaR.equals("null"))) ? avi_FechaR : "";
                avi_FechaR = convertirFecha(avi_FechaR);
                String AVI_ESTADO = remote.getString("AVI_ESTADO");
                // REALIZADO maps to FINALIZADO, as when the row was written, so that mapping alone
                // is not a change.
                AVI_ESTADO = ((AVI_ESTADO.equals("REALIZADO")) ? "FINALIZADO" : AVI_ESTADO);
                nuevo.avi_codigo = remote.getString("avi_Codigo");
                nuevo.avi_nempresa = remote.getString("avi_empresan");
                nuevo.avi_nedificio = remote.getString("avi_edificion");
                nuevo.avi_maquina = remote.getString("avi_Maquina");
                nuevo.avi_nmaquina = remote.getString("avi_maquinan");
                nuevo.avi_serie = remote.getString("avi_Serie");
                nuevo.avi_fecha = remote.getString("avi_Fecha");
                nuevo.avi_averia = remote.getString("avi_Averia");
                nuevo.avi_urgencia = remote.getString("avi_TipoUrgencia");
                nuevo.avi_situacion = remote.getString("avi_situacion");
                nuevo.avi_nequipo = "";
                nuevo.avi_poblacion = remote.getString("avi_Poblacion");
                nuevo.avi_domicilio = remote.getString("avi_Domicilio");
                nuevo.avi_fechar = avi_FechaR;
                nuevo.avi_reparado = remote.getString("avi_Reparado");
                nuevo.avi_observaciones = remote.getString("avi_Reparado");
                nuevo.avi_email = remote.getString("avi_email");
                nuevo.avi_operario = remote.getString("avi_operario");
                nuevo.avi_tipo = remote.getString("avi_TipoTrabajo");
                nuevo.avi_estado = AVI_ESTADO;
                nuevo.avi_fechap = remote.getString("avi_fechaplanificado");
                nuevo.avi_maqcodigoint = remote.getString("avi_maquinacodigoint");
                nuevo.avi_direccion = remote.getString("direccion");
                nuevo.avi_telefono = remote.getString("telefono");
            } catch (JSONException ex) {
                Log.e("Error: ", ex.getMessage());
            }

            List<String> dif = differenceAvisos(inicial, nuevo);

            // Any differing field means the caller rewrites the row.
            return (dif.size() > 0);
        }catch (Exception ex){
            return false;
        }
    }

    // True when the local row under the cursor differs from the remote record
    private boolean compararDiario(Cursor cursor, JSONObject remote) {

        // Same shape as compararAvisos, for preventives. Both dates are normalised on both sides
        // here, so a difference only in the time part does not count.
        try{

            String dia_Fecha;
            String dia_FechaR = "";

            Diario inicial = new Diario();

            cursor.moveToFirst();
            String dia_fecha = convertirFecha(cursor.getString(cursor.getColumnIndexOrThrow("dia_fecha")));
            String dia_fechar = convertirFecha(cursor.getString(cursor.getColumnIndexOrThrow("dia_fechar")));

            inicial.dia_codigo = cursor.getString(cursor.getColumnIndexOrThrow("dia_codigo"));
            inicial.dia_nempresa = cursor.getString(cursor.getColumnIndexOrThrow("dia_nempresa"));
            inicial.dia_nedificio = cursor.getString(cursor.getColumnIndexOrThrow("dia_nedificio"));
            inicial.dia_estructura = cursor.getString(cursor.getColumnIndexOrThrow("dia_estructura"));
            inicial.dia_fecha = dia_fecha;
            inicial.dia_fechar = dia_fechar;
            inicial.dia_estado = cursor.getString(cursor.getColumnIndexOrThrow("dia_estado"));
            inicial.dia_operario = cursor.getString(cursor.getColumnIndexOrThrow("dia_operario"));
            inicial.dia_observaciones = cursor.getString(cursor.getColumnIndexOrThrow("dia_observaciones"));
            inicial.dia_operacion = cursor.getString(cursor.getColumnIndexOrThrow("dia_operacion"));
            inicial.dia_direccion = cursor.getString(cursor.getColumnIndexOrThrow("dia_direccion"));
            inicial.dia_telefono = cursor.getString(cursor.getColumnIndexOrThrow("dia_telefono"));
            inicial.dia_maquinan = cursor.getString(cursor.getColumnIndexOrThrow("dia_maquinan"));


            Diario nuevo = new Diario();

            try {
                dia_Fecha = remote.getString("dia_Fecha");
                dia_FechaR = remote.getString("dia_FechaR");
                dia_FechaR = ((!dia_FechaR.equals("")) && (!dia_FechaR.equals("null"))) ? dia_FechaR : "";
                dia_FechaR = convertirFecha(dia_FechaR);
                // dia_Fecha is normalised the same way, so both sides end up as yyyy-MM-dd or
                // empty.
                dia_Fecha = convertirFecha(dia_Fecha);
                String DIA_ESTADO = remote.getString("DIA_ESTADO");
                DIA_ESTADO = ((DIA_ESTADO.equals("REALIZADO")) ? "FINALIZADO" : DIA_ESTADO);
                nuevo.dia_codigo = remote.getString("dia_Codigo");
                nuevo.dia_nempresa = remote.getString("dia_empresan");
                nuevo.dia_nedificio = remote.getString("dia_edificion");
                nuevo.dia_estructura = remote.getString("dia_estructura");
                nuevo.dia_fecha = dia_Fecha;
                nuevo.dia_fechar = dia_FechaR;
                nuevo.dia_estado = DIA_ESTADO;
                nuevo.dia_operario = remote.getString("dia_Operario");
                nuevo.dia_observaciones = remote.getString("dia_Observaciones");
                nuevo.dia_operacion = remote.getString("dia_Operacion");
                nuevo.dia_direccion = remote.getString("direccion");
                nuevo.dia_telefono = remote.getString("telefono");
                nuevo.dia_maquinan = remote.getString("dia_maquinan");
            } catch (JSONException ex) {
                Log.e("Error: ", ex.getMessage());
            }

            List<String> dif = differenceDiario(inicial, nuevo);

            return (dif.size() > 0);
        }catch (Exception ex){
            return false;
        }

    }

    // Turns "yyyy-MM-dd HH:mm:ss" into "yyyy-MM-dd"; empty string when it can't be parsed
    private String convertirFecha(String fecha) {

        String dateInString = fecha;
        String ret;

        try {
            System.out.println(dateInString);

            // Parsing expects the full date and time. A date-only string such as yyyy-MM-dd fails
            // and returns empty. A null input throws NullPointerException, which this method does
            // not catch, so it reaches the caller's handler.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // The output uses the default locale while parsing uses Locale.US. The numeric pattern
            // keeps only year, month and day.
            java.text.DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = new Date();
            date = formatter.parse(dateInString);
            System.out.println(dateInString);

            ret = targetFormat.format(date);

            return ret;
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Lists the names of corrective fields that differ, comparing case-insensitively. A null
     * stored field throws, which compararAvisos turns into false. A null remote field counts as a
     * difference.
     */
    public static List<String> differenceAvisos(AvisosCompare inicial, AvisosCompare nuevo){

        List<String> res = new ArrayList<>();
        if (!inicial.avi_codigo.equalsIgnoreCase(nuevo.avi_codigo))
            res.add("avi_codigo");

        if (!inicial.avi_nempresa.equalsIgnoreCase(nuevo.avi_nempresa))
            res.add("avi_nempresa");

        if (!inicial.avi_nedificio.equalsIgnoreCase(nuevo.avi_nedificio))
            res.add("avi_nedificio");

        if (!inicial.avi_maquina.equalsIgnoreCase(nuevo.avi_maquina))
            res.add("avi_maquina");

        if (!inicial.avi_nmaquina.equalsIgnoreCase(nuevo.avi_nmaquina))
            res.add("avi_nmaquina");

        if (!inicial.avi_serie.equalsIgnoreCase(nuevo.avi_serie))
            res.add("avi_serie");

        if (!inicial.avi_fecha.equalsIgnoreCase(nuevo.avi_fecha))
            res.add("avi_fecha");

        if (!inicial.avi_averia.equalsIgnoreCase(nuevo.avi_averia))
            res.add("avi_averia");

        if (!inicial.avi_urgencia.equalsIgnoreCase(nuevo.avi_urgencia))
            res.add("avi_urgencia");

        if (!inicial.avi_situacion.equalsIgnoreCase(nuevo.avi_situacion))
            res.add("avi_situacion");

        if (!inicial.avi_nequipo.equalsIgnoreCase(nuevo.avi_nequipo))
            res.add("avi_nequipo");

        if (!inicial.avi_poblacion.equalsIgnoreCase(nuevo.avi_poblacion))
            res.add("avi_poblacion");

        if (!inicial.avi_domicilio.equalsIgnoreCase(nuevo.avi_domicilio))
            res.add("avi_domicilio");

        if (!inicial.avi_fechar.equalsIgnoreCase(nuevo.avi_fechar))
            res.add("avi_fechar");

        if (!inicial.avi_reparado.equalsIgnoreCase(nuevo.avi_reparado))
            res.add("avi_reparado");

        if (!inicial.avi_observaciones.equalsIgnoreCase(nuevo.avi_observaciones))
            res.add("avi_observaciones");

        if (!inicial.avi_email.equalsIgnoreCase(nuevo.avi_email))
            res.add("avi_email");

        if (!inicial.avi_operario.equalsIgnoreCase(nuevo.avi_operario))
            res.add("avi_operario");

        if (!inicial.avi_tipo.equalsIgnoreCase(nuevo.avi_tipo))
            res.add("avi_tipo");

        if (!inicial.avi_estado.equalsIgnoreCase(nuevo.avi_estado))
            res.add("avi_estado");

        if (!inicial.avi_fechap.equalsIgnoreCase(nuevo.avi_fechap))
            res.add("avi_fechap");

        if (!inicial.avi_maqcodigoint.equalsIgnoreCase(nuevo.avi_maqcodigoint))
            res.add("avi_maqcodigoint");

        if (!inicial.avi_direccion.equalsIgnoreCase(nuevo.avi_direccion))
            res.add("avi_direccion");

        if (!inicial.avi_telefono.equalsIgnoreCase(nuevo.avi_telefono))
            res.add("avi_telefono");

        return res;

    }

    /**
     * Copies the session row into StaticVars and marks the user as logged in. With several rows
     * the last one wins; with none, nothing changes. per_gps defaults to "0" when it is null or
     * empty. Errors are only logged.
     */
    private void checkOperador() {


        try {

            mySQLiteAdapter = new SQLiteAdapter(this);
            mySQLiteAdapter.openToWrite();

            String query = "SELECT * from session;";
            Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query,null);
            if (cursor.moveToFirst()) {
                do {

                    StaticVars.operador = cursor.getString(cursor.getColumnIndex("userid"));
                    StaticVars.empresa = cursor.getString(cursor.getColumnIndex("empresa"));
                    StaticVars.usermailid = cursor.getString(cursor.getColumnIndex("usermailid"));
                    StaticVars.pwd = cursor.getString(cursor.getColumnIndex("pwd"));
                    StaticVars.per_gps = cursor.getString(cursor.getColumnIndex("per_gps"));
                    StaticVars.per_Nombre = cursor.getString(cursor.getColumnIndex("username"));

                    if (StaticVars.per_gps==null) StaticVars.per_gps = "0";
                    if (StaticVars.per_gps.equals("")) StaticVars.per_gps = "0";

                    StaticVars.logged = true;

                } while (cursor.moveToNext());

            }

        } catch (Exception e) {
            Log.e("ERROR::::::CHECK OPERADOR::::", e.toString());
        }

    }


    /**
     * Clears the modificado flag on the row of tabla where campo equals id, then resets the
     * class-level enviando flag. The current adapter's database is closed first and a new adapter
     * opened; errors in either step are only logged. tabla and campo are joined into the statement
     * text, while id is bound as an argument.
     */
    public void setModificadoPorID(String tabla, String campo, String id) {

        try{
            if (mySQLiteAdapter.sqLiteDatabase.isOpen()) {
                mySQLiteAdapter.sqLiteDatabase.close();
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }

        try{

            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();

            ContentValues args = new ContentValues();
            args.put("modificado", "");
            mySQLiteAdapter.sqLiteDatabase.update(tabla, args, campo + "=?", new String[]{String.valueOf(id)});

            SQLiteAdapter.enviando=false;

        } catch (Exception e) {
            Log.e("Error:::::::::::::::::: ", e.toString());
        }
    }

    /**
     * Replaces the corrective mano de obra rows for avi_Codigo with the server's list, unless
     * manoObra counted local rows, in which case nothing changes. Each element needs par_Fecha,
     * par_codint, par_Empleado and the four hour and minute fields. The first element that fails
     * stops the loop, and the rows inserted before it remain.
     */
    private void GetDataAsyncTaskManoObra(JSONArray responsedat) {

        try {
            if (manoObra != 0) return;
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();

            // String.valueOf turns a null avi_Codigo into the text "null", which then matches no
            // row.
            mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_correctivo", "cod_correctivo=?", new String[]{String.valueOf(avi_Codigo)});
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Loop through data
        try {
            for (int ii = 0; ii < responsedat.length(); ii++) {

                JSONObject jObj = responsedat.getJSONObject(ii);
                ContentValues contentValues = new ContentValues();
                // A new adapter is opened for each element.
                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                mySQLiteAdapter.openToWrite();
                JSONObject obj;
                String tmpff, ff;

                tmpff = jObj.getString("par_Fecha");
                ff = "";
                // Only the {"$date": milliseconds} form gives a date, formatted as dd-MM-yyyy
                // after getDate cuts it to the local day. Any other par_Fecha is stored as empty
                // on this corrective path.
                if (tmpff.indexOf("$date") > 0) {
                    obj = new JSONObject(tmpff);
                    tmpff = obj.getString("$date");

                    Date d = getDate(Long.valueOf(tmpff));
                    SimpleDateFormat formateador = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    DateFormat df = new DateFormat();
                    ff = df.format("dd-MM-yyyy", d).toString();
                }

                contentValues.put("idremoto", jObj.getString("par_codint"));
                contentValues.put("usuario", jObj.getString("par_Empleado"));
                contentValues.put("fecha", ff);
                contentValues.put("desde", mySQLiteAdapter.agregarCeros(jObj.getString("par_HH_Desde"), 2) + ":" + mySQLiteAdapter.agregarCeros(jObj.getString("par_MM_Desde"), 2));
                contentValues.put("hasta", mySQLiteAdapter.agregarCeros(jObj.getString("par_HH_Hasta"), 2) + ":" + mySQLiteAdapter.agregarCeros(jObj.getString("par_MM_Hasta"), 2));
                // cod_correctivo and operador come from the service state, not from the element.
                contentValues.put("cod_correctivo", avi_Codigo);
                contentValues.put("operador", StaticVars.operador);
                contentValues.put("idremoto", jObj.getString("par_codint"));
                mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_correctivo", null, contentValues);
            }
        } catch (Exception e) {
            try {
                Log.e("ERROR::::::::", e.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Replaces the gastos_correctivo rows for avi_Codigo with the server's list when gastos is
     * zero. Each row stores material, unit price, units and par_codint as idremoto. An element
     * that fails stops the loop and keeps what came before it.
     */
    private void GetDataAsyncTaskGastos(JSONArray responsedat) {

        try {
            if (gastos != 0) return;
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();

            mySQLiteAdapter.sqLiteDatabase.delete("gastos_correctivo", "cod_correctivo=?", new String[]{String.valueOf(avi_Codigo)});

            try {
                for (int ii = 0; ii < responsedat.length(); ii++) {

                    JSONObject _jObj = responsedat.getJSONObject(ii);
                    ContentValues contentValues = new ContentValues();
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();

                    contentValues = new ContentValues();
                    String material = _jObj.getString("par_texto");
                    String precio = _jObj.getString("par_precioUnidad");
                    String unidades = _jObj.getString("par_unidades");
                    contentValues.put("material", material);
                    contentValues.put("precio", precio);
                    contentValues.put("unidades", unidades);
                    contentValues.put("cod_correctivo", avi_Codigo);
                    contentValues.put("operador", StaticVars.operador);
                    contentValues.put("idremoto", _jObj.getString("par_codint"));
                    mySQLiteAdapter.sqLiteDatabase.insert("gastos_correctivo", null, contentValues);
                }
            } catch (Exception e) {
                Log.e("ERROR::::::::", e.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Always replaces the archivo_correctivo and firmas_correctivo rows for avi_Codigo. Elements
     * with tipo firma become signature rows. Other elements become file rows unless their archivo
     * contains FIRMA after the first character.
     */
    private void getArchivos(JSONArray responsedat) {

        try {


            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();

            mySQLiteAdapter.sqLiteDatabase.delete("archivo_correctivo", "cod_correctivo=?", new String[]{String.valueOf(avi_Codigo)});
            mySQLiteAdapter.sqLiteDatabase.delete("firmas_correctivo", "cod_correctivo=?", new String[]{String.valueOf(avi_Codigo)});

            for (int ii = 0; ii < responsedat.length(); ii++) {
                JSONObject jObj = responsedat.getJSONObject(ii);
                ContentValues contentValues = new ContentValues();


                if (jObj.getString("tipo").equals("firma")) {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    contentValues = new ContentValues();
                    contentValues.put("archivo", jObj.getString("archivo"));
                    // The stored path is rutaDisco followed by "/DorlaTo/" and the server's
                    // relative src.
                    contentValues.put("src", StaticVars.rutaDisco + "/DorlaTo/" + jObj.getString("src"));
                    // Rows are keyed by the element's own cod_correctivo, while the delete above
                    // used avi_Codigo.
                    contentValues.put("cod_correctivo", jObj.getString("cod_correctivo"));
                    contentValues.put("operador", StaticVars.operador);
                    mySQLiteAdapter.sqLiteDatabase.insert("firmas_correctivo", null, contentValues);
                } else if (jObj.getString("archivo").indexOf("FIRMA") <= 0) {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    contentValues.put("archivo", jObj.getString("archivo"));
                    contentValues.put("src", StaticVars.rutaDisco + "/DorlaTo/" + jObj.getString("src"));
                    contentValues.put("cod_correctivo", jObj.getString("cod_correctivo"));
                    contentValues.put("operador", StaticVars.operador);
                    mySQLiteAdapter.sqLiteDatabase.insert("archivo_correctivo", null, contentValues);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preventive counterpart of GetDataAsyncTaskManoObra, keyed by dia_Codigo and guarded by
     * manoObra. A par_Fecha that is not a {"$date": …} object is stored as it arrives.
     */
    private void GetDataAsyncTaskManoObraDiario(JSONArray responsedat) {
        String tmpff, ff;
        try {
            if (manoObra != 0) return;
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();

            mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_preventivo", "cod_preventivo=?", new String[]{String.valueOf(dia_Codigo)});
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            for (int ii = 0; ii < responsedat.length(); ii++) {

                JSONObject jObj = responsedat.getJSONObject(ii);
                ContentValues contentValues = new ContentValues();
                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                mySQLiteAdapter.openToWrite();
                JSONObject obj;


                tmpff = jObj.getString("par_Fecha");
                ff = tmpff;
                if (tmpff.indexOf("$date") > 0) {
                    obj = new JSONObject(tmpff);
                    tmpff = obj.getString("$date");

                    Date d = getDate(Long.valueOf(tmpff));
                    SimpleDateFormat formateador = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    DateFormat df = new DateFormat();
                    ff = df.format("dd-MM-yyyy", d).toString();

                }

                contentValues.put("idremoto", jObj.getString("par_codint"));
                contentValues.put("usuario", jObj.getString("par_Empleado"));
                contentValues.put("fecha", ff);
                contentValues.put("desde", mySQLiteAdapter.agregarCeros(jObj.getString("par_HH_Desde"), 2) + ":" + mySQLiteAdapter.agregarCeros(jObj.getString("par_MM_Desde"), 2));
                contentValues.put("hasta", mySQLiteAdapter.agregarCeros(jObj.getString("par_HH_Hasta"), 2) + ":" + mySQLiteAdapter.agregarCeros(jObj.getString("par_MM_Hasta"), 2));
                contentValues.put("cod_preventivo", dia_Codigo);
                contentValues.put("operador", StaticVars.operador);
                mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_preventivo", null, contentValues);
            }
        } catch (Exception e) {
            try {
                Log.e("ERROR::::::::", e.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Looks up the saved dim_revisado for one equipo of a preventive in the adapter's _objDiamedi
     * list, which GetDataAsyncTaskDiamediRefreshing fills. Returns the first match, or an empty
     * string when nothing matches.
     */
    private String existsResultado(String _equipo, String _diario) {
        for (int i = 0; i < mySQLiteAdapter._objDiamedi.size(); i++) {
            if (mySQLiteAdapter._objDiamedi.get(i).equipo.equals(_equipo))
                if (mySQLiteAdapter._objDiamedi.get(i).dim_diario.equals(_diario))
                    return mySQLiteAdapter._objDiamedi.get(i).revisado;
        }
        return "";
    }

    /**
     * Same lookup as existsResultado, returning the saved dim_comentarios, or an empty string when
     * nothing matches.
     */
    private String existsComentario(String _equipo, String _diario) {
        for (int i = 0; i < mySQLiteAdapter._objDiamedi.size(); i++) {
            if (mySQLiteAdapter._objDiamedi.get(i).equipo.equals(_equipo))
                if (mySQLiteAdapter._objDiamedi.get(i).dim_diario.equals(_diario))
                    return mySQLiteAdapter._objDiamedi.get(i).dim_comentarios;
        }
        return "";
    }

    /**
     * Rewrites diamedi and equipos_preventivo for dia_Codigo from the server, with no count guard.
     * The snapshot at the start is taken only when diamedi counted local rows. Each server equipo
     * then gets one row in each table.
     */
    private void GetDataAsyncTaskDiamediRefreshing(JSONArray responsedat) {
        try {
            // The snapshot list is reset on every call, so lookups never see rows from an earlier
            // preventive.
            mySQLiteAdapter._objDiamedi = new ArrayList<Diamedi>();
            if (diamedi > 0) {
                // Keep the locally stored results and comments before the rows are replaced
                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                mySQLiteAdapter.openToWrite();
                String query = "SELECT * from diamedi where dim_diario=?;";

                Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(dia_Codigo)});
                if (mCursor.moveToFirst()) {
                    do {
                        String equipo = mCursor.getString(mCursor.getColumnIndex("dim_codmaq"));
                        String nequipo = mCursor.getString(mCursor.getColumnIndex("dim_nombre"));
                        String situacion = mCursor.getString(mCursor.getColumnIndex("dim_situacion"));
                        String revisado = mCursor.getString(mCursor.getColumnIndex("dim_revisado"));
                        String dim_numero = mCursor.getString(mCursor.getColumnIndex("dim_numero"));
                        String dim_comentarios = mCursor.getString(mCursor.getColumnIndex("dim_comentarios"));
                        String ope_gama = mCursor.getString(mCursor.getColumnIndex("ope_gama"));
                        String dim_diario = dia_Codigo;
                        // Each stored row becomes a Diamedi tagged with dia_Codigo, so lookups
                        // match on both equipo and diario.
                        mySQLiteAdapter._objDiamedi.add(new Diamedi(equipo, nequipo, situacion, revisado, dim_numero, dim_diario, dim_comentarios, ope_gama, 0));
                    } while (mCursor.moveToNext());
                }


            }

            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();

            // Both tables are cleared for this preventive before the loop. An error inside the
            // loop leaves the rows inserted so far.
            mySQLiteAdapter.sqLiteDatabase.delete("diamedi", "dim_diario=?", new String[]{String.valueOf(dia_Codigo)});
            mySQLiteAdapter.sqLiteDatabase.delete("equipos_preventivo", "cod_preventivo=?", new String[]{String.valueOf(dia_Codigo)});

            for (int ii = 0; ii < responsedat.length(); ii++) {
                JSONObject jObj = responsedat.getJSONObject(ii);
                ContentValues contentValues = new ContentValues();
                String revisado = "";
                // A remote result of "1" always wins. Otherwise the saved result is used when
                // local rows existed, which gives an empty string for an equipo not saved before.
                // With no local rows, the remote value is used. For example, remote "0" with saved
                // "1" keeps "1".
                if (jObj.getString("dim_revisado").equals("1")) {
                    revisado = jObj.getString("dim_revisado");
                } else {
                    if (diamedi > 0) {
                        revisado = existsResultado(jObj.getString("dim_codmaq"), dia_Codigo);
                    } else {
                        revisado = jObj.getString("dim_revisado");
                    }
                }

                // A non-empty saved comment wins over the server's comment.
                String _comentarios = existsComentario(jObj.getString("dim_codmaq"), dia_Codigo);
                if (_comentarios.equals("")) _comentarios = jObj.getString("dim_comentarios");

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
                // dim_fecha_revisado is set to the current time on every row, whether or not the
                // equipo was checked.
                String dim_fecha_revisado = sdf.format(new Date());
                contentValues.put("dim_diario", jObj.getString("dim_diario"));
                contentValues.put("dim_codmaq", jObj.getString("dim_codmaq"));
                contentValues.put("dim_nombre", jObj.getString("dim_nombre"));
                contentValues.put("dim_situacion", jObj.getString("dim_situacion"));
                contentValues.put("dim_numero", jObj.getString("dim_numero"));
                contentValues.put("ope_gama", jObj.getString("ope_gama"));
                contentValues.put("dim_comentarios", _comentarios);
                contentValues.put("dim_fecha_revisado", dim_fecha_revisado);
                contentValues.put("dim_revisado", revisado);
                mySQLiteAdapter.sqLiteDatabase.insert("diamedi", null, contentValues);
                String valor = "false";
                // equipos_preventivo stores revisado as the text true or false, derived from the
                // diamedi value.
                if (revisado.equals("1")) valor = "true";

                contentValues = new ContentValues();
                contentValues.put("equipo", jObj.getString("dim_codmaq"));
                contentValues.put("nequipo", jObj.getString("dim_nombre"));
                contentValues.put("situacion", jObj.getString("dim_situacion"));
                contentValues.put("revisado", valor);
                contentValues.put("cod_preventivo", jObj.getString("dim_diario"));
                contentValues.put("operador", StaticVars.operador);
                contentValues.put("ope_gama", jObj.getString("ope_gama"));
                mySQLiteAdapter.sqLiteDatabase.insert("equipos_preventivo", null, contentValues);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Preventive counterpart of GetDataAsyncTaskGastos, keyed by dia_Codigo and guarded by the
     * gastos count.
     */
    private void GetDataAsyncTaskGastosDiario(JSONArray responsedat) {

        try {
            if (gastos != 0) return;
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();

            mySQLiteAdapter.sqLiteDatabase.delete("gastos_preventivo", "cod_preventivo=?", new String[]{String.valueOf(dia_Codigo)});
            try {
                for (int ii = 0; ii < responsedat.length(); ii++) {
                    JSONObject _jObj = responsedat.getJSONObject(ii);
                    ContentValues contentValues = new ContentValues();
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();

                    contentValues = new ContentValues();
                    String material = _jObj.getString("par_texto");
                    String precio = _jObj.getString("par_precioUnidad");
                    String unidades = _jObj.getString("par_unidades");
                    contentValues.put("material", material);
                    contentValues.put("precio", precio);
                    contentValues.put("unidades", unidades);
                    contentValues.put("cod_preventivo", dia_Codigo);
                    contentValues.put("operador", StaticVars.operador);
                    contentValues.put("idremoto", _jObj.getString("par_codint"));
                    mySQLiteAdapter.sqLiteDatabase.insert("gastos_preventivo", null, contentValues);
                }
            } catch (Exception e) {
                Log.e("ERROR::::::::", e.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the opedia and operaciones_preventivo rows for dia_Codigo when operaciones is zero,
     * writing one row to each table per element. It opens no adapter of its own and writes through
     * mySQLiteAdapter as the earlier helpers left it.
     */
    private void GetDataAsyncTaskOperaciones(JSONArray responsedat) {

        if (operaciones != 0) return;
        try {
            String _sql = "opd_diario=? ";

            mySQLiteAdapter.sqLiteDatabase.delete("opedia", _sql, new String[]{String.valueOf(dia_Codigo)});
            mySQLiteAdapter.sqLiteDatabase.delete("operaciones_preventivo", "cod_preventivo=?", new String[]{String.valueOf(dia_Codigo)});

            for (int ii = 0; ii < responsedat.length(); ii++) {

                JSONObject _jObj = responsedat.getJSONObject(ii);
                ContentValues contentValues = new ContentValues();
                // The diario code comes from each element's opd_preventivo, while the delete above
                // used dia_Codigo.
                contentValues.put("opd_diario", _jObj.getString("opd_preventivo"));
                contentValues.put("opd_codmaquina", _jObj.getString("opd_codmaq"));
                contentValues.put("opd_operacion", _jObj.getString("opd_operacion"));
                contentValues.put("ope_gama", _jObj.getString("ope_gama"));
                String opd_resultado = _jObj.getString("opd_resultado");
                // The text "null" for a missing result becomes empty, and the same cleaned value
                // goes into both tables.
                if (opd_resultado.equals("null")) opd_resultado = "";
                contentValues.put("opd_resultado", opd_resultado);
                String opd_resultadoN = _jObj.getString("opd_resultadoN");
                if (opd_resultadoN.equals("null")) opd_resultadoN = "";
                contentValues.put("opd_resultadon", opd_resultadoN);
                mySQLiteAdapter.sqLiteDatabase.insert("opedia", null, contentValues);

                contentValues = new ContentValues();
                String noperacion = _jObj.getString("ope_descripcion");
                contentValues.put("operacion", _jObj.getString("opd_operacion"));
                contentValues.put("noperacion", noperacion);
                contentValues.put("resultado", opd_resultado);
                contentValues.put("cod_preventivo", _jObj.getString("opd_preventivo"));
                contentValues.put("tipo", _jObj.getString("opd_tipo"));
                contentValues.put("orden", _jObj.getString("ope_orden"));
                contentValues.put("ope_gama", _jObj.getString("ope_gama"));
                mySQLiteAdapter.sqLiteDatabase.insert("operaciones_preventivo", null, contentValues);

                Log.e("Cargando opedia: ", _jObj.getString("opd_operacion"));
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }


    }

    /**
     * Retrofit description of a form-encoded POST with the fields action, sync, web, operador and
     * function. The response body is returned as a String.
     */
    interface PostInterface {

        @FormUrlEncoded
        @POST( "/recieveDataFromAppPadesa" )
        Call< String > getInfo(
                @Field( "action" ) String action,
                @Field( "sync" ) String sincronizar,
                @Field( "web" ) String web,
                @Field( "operador" ) String operador,
                @Field( "function" ) String function
        );
    }


    /**
     * Preventive counterpart of getArchivos. It always replaces the archivo_preventivo and
     * firmas_preventivo rows for dia_Codigo, using one adapter for the whole loop.
     */
    private void getArchivosDiario(JSONArray responsedat){
        try{
            mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
            mySQLiteAdapter.openToWrite();

            mySQLiteAdapter.sqLiteDatabase.delete( "archivo_preventivo","cod_preventivo=?", new String[]{String.valueOf(dia_Codigo)});
            mySQLiteAdapter.sqLiteDatabase.delete( "firmas_preventivo","cod_preventivo=?", new String[]{String.valueOf(dia_Codigo)});

            for(int ii=0;ii<responsedat.length();ii++){
                JSONObject jObj = responsedat.getJSONObject(ii);
                ContentValues contentValues = new ContentValues();

                if(jObj.getString("tipo").equals("firma")){
                    ContentValues contentValuesFirma = new ContentValues();
                    contentValuesFirma.put("archivo", jObj.getString("archivo"));
                    // The stored path is device-local. For example, src "img/a.jpg" becomes
                    // rutaDisco + "/DorlaTo/img/a.jpg".
                    contentValuesFirma.put("src", StaticVars.rutaDisco +"/DorlaTo/"+jObj.getString("src"));
                    contentValuesFirma.put("cod_preventivo",jObj.getString("cod_preventivo"));
                    contentValuesFirma.put("operador", StaticVars.operador);
                    mySQLiteAdapter.sqLiteDatabase.insert("firmas_preventivo",null,contentValuesFirma);
                }else{
                    if(jObj.getString("archivo").indexOf("FIRMA")>0){
                        // signature files listed as regular files are skipped
                    }else{
                        contentValues.put("archivo", jObj.getString("archivo"));
                        contentValues.put("src", StaticVars.rutaDisco +"/DorlaTo/"+jObj.getString("src"));
                        contentValues.put("cod_preventivo",jObj.getString("cod_preventivo"));
                        contentValues.put("operador", StaticVars.operador);
                        mySQLiteAdapter.sqLiteDatabase.insert("archivo_preventivo",null,contentValues);
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Cuts a millisecond timestamp to midnight of its day in the device's time zone by formatting
     * it as yyyy-MM-dd and parsing that back. If parsing fails, the current time is returned.
     */
    private java.util.Date getDate(long milliSeconds) {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
        sdf.setTimeZone(tz);

        String localTime = sdf.format(new Date(milliSeconds));
        Date date = new Date();
        try {
            date = sdf.parse(localTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


    /**
     * True when an entry with this doc text is recorded. An entry whose doc is null throws; the
     * exception is caught and the method returns false.
     */
    public boolean existsNotificacionDesplegada(String v){
        try{
            for(HashMap<String,String> map : offlineListCorrectivo){
                String valor        = map.get("doc");
                String documentID   = map.get("documentID");
                if(valor.equals(v)){
                    return true;
                }
            }
        }catch (Exception e){
            Log.e("Error:::::::::::::::::: ",e.toString());
        }
        return false;
    }

    /**
     * Removes every recorded entry whose documentID equals v. The loop walks backward, so a
     * removal does not skip the next entry.
     */
    public void setNotificacionDesplegada(String v){
        try{
            for(int i=offlineListCorrectivo.size()-1;i>-1;i--){
                // remove
                String doc = offlineListCorrectivo.get(i).get("documentID");
                if(doc.equals(v)){
                    offlineListCorrectivo.remove(i);
                }

            }
        }catch (Exception e){
            Log.e("Error:::::::::::::::::: ",e.toString());
        }
    }


    /**
     * Reports when this device received an aviso by inserting into hora_trazabilidad the code from
     * avi_Codigo, the current time as yyyy-MM-dd HH:mm:ss and the estado from _AVI_ESTADO. Server
     * errors and exceptions are ignored.
     */
    private void enviarHoraAvisoRecibido(){
        try {

            Calendar c = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
            String fechaActual = format.format(c.getTime());
            Map<String, Object> update_Values    = new HashMap<>();
            update_Values.put("aviso",avi_Codigo);
            update_Values.put("hora_recibido",fechaActual);
            update_Values.put("estado",_AVI_ESTADO);
            mMeteor.insert("hora_trazabilidad", update_Values, new ResultListener() {
                @Override
                public void onSuccess( String result) {
                    // The returned id comes wrapped in quotes, so they are stripped before the id
                    // is used to remove the document just inserted.
                    String _id = result.replaceAll("\"","");
                    mMeteor.remove("hora_trazabilidad", _id);
                }

                @Override
                public void onError(String error, String reason, String details) {

                }
            });
        }catch (Exception e){
        }
    }

    /**
     * Takes an array of arrays of machine documents. When it is not empty, the whole
     * documentos_maquinas table is cleared, not only the rows for this record, and then refilled.
     * An empty array leaves the table untouched. A failure partway leaves the rows inserted so
     * far.
     */
    private void getDataAsyncTaskDocuentosArchivos(JSONArray docsregistroArr){
        try {
            JSONArray  _jObjArr;
            JSONObject _jObj;
            if (docsregistroArr.length() > 0) {
                mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                mySQLiteAdapter.openToWrite();
                mySQLiteAdapter.sqLiteDatabase.delete("documentos_maquinas", null, null);
                for (int iii = 0; iii < docsregistroArr.length(); iii++) {
                    // Each outer element is itself an array of document objects. All four doc_
                    // fields are required.
                    _jObjArr = docsregistroArr.getJSONArray(iii);
                    for (int jjj = 0; jjj < _jObjArr.length(); jjj++) {

                        _jObj = _jObjArr.getJSONObject(jjj);
                        String doc_id_maquina = _jObj.getString("doc_id_maquina");
                        String doc_ruta = _jObj.getString("doc_ruta");
                        String doc_nombre = _jObj.getString("doc_nombre");
                        String doc_tipo = _jObj.getString("doc_tipo");

                        String sqlInsert = "INSERT INTO documentos_maquinas (`doc_id_maquina`,`doc_ruta`,`doc_nombre`,`doc_tipo`) VALUES ";
                        sqlInsert += "(";
                        sqlInsert += "?,";
                        sqlInsert += "?,";
                        sqlInsert += "?,";
                        sqlInsert += "?";
                        sqlInsert += ");";
                        // Values are bound as arguments, so quotes in names or paths need no
                        // escaping.
                        mySQLiteAdapter.sqLiteDatabase.execSQL(sqlInsert, new Object[]{doc_id_maquina, doc_ruta, doc_nombre, doc_tipo});
                    }
                }

            }

        } catch (Exception e) {
            Log.e("Error::::", e.toString());
        }
    }

    /**
     * Adds the equipment files of a preventive to archivo_equipos, storing the code from
     * dim_codmaq as cod_equipo. Nothing is deleted first; replace overwrites only a row that
     * conflicts on a unique key.
     */
    private void getArchivosEquipos(JSONArray responsedat){
    try{
        mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
        mySQLiteAdapter.openToWrite();
        for(int ii=0;ii<responsedat.length();ii++){
            JSONObject jObj = responsedat.getJSONObject(ii);
            ContentValues contentValues = new ContentValues();
            // A new adapter is opened for each element, in addition to the one opened before the
            // loop.
            mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
            mySQLiteAdapter.openToWrite();
                ContentValues contentValuesEquipo = new ContentValues();
                contentValuesEquipo.put("archivo", jObj.getString("archivo"));
                contentValuesEquipo.put("src", StaticVars.rutaDisco +"/DorlaTo/"+jObj.getString("src"));
                contentValuesEquipo.put("cod_equipo",jObj.getString("dim_codmaq"));
                contentValuesEquipo.put("cod_preventivo",jObj.getString("cod_preventivo"));
                contentValuesEquipo.put("operador", StaticVars.operador);
                mySQLiteAdapter.sqLiteDatabase.replace("archivo_equipos",null, contentValuesEquipo);
        }
    }catch (JSONException e) {
        e.printStackTrace();
    }catch(Exception e){
        e.printStackTrace();
    }
    }

}
