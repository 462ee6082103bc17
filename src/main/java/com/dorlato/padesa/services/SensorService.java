/*
 * Runs as a started background service that keeps a Socket.IO connection to the notification
 * server and mirrors the work orders it pushes into the local SQLite database. onStartCommand
 * opens the socket only while the shared connected flag is off. Socket events then drive the
 * listeners, which check the static flags enviando, procesando and recibiendo on SQLiteAdapter,
 * insert, update or delete rows in the avisos and diario tables, raise a system notification and
 * report back over HTTP. An aviso or diario event that is handled without error posts
 * procesandoNotificacion when it starts and notificacionesRecibidas when it ends, both tagged with
 * that event's idNotificacion, and enviarRecibido, where it is called, clears the flags and tells
 * local listeners through a broadcast. Connection changes are broadcast locally under
 * CONNECTION_RESULT, and onDestroy tears the socket down and sends a broadcast to
 * SensorRestarterBroadcastReceiver.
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorlato.padesa.R;
import com.dorlato.padesa.activities.Splash;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;
import com.dorlato.padesa.utils.Utils;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started-only service, since onBind returns null. Its instance fields hold the state of the event
 * in progress, while the socket and the request queue are static and outlive any one instance.
 */
public class SensorService extends Service {

    /**
     * The task from initializeTimerTask increments and logs this once per tick; nothing else in
     * this class reads or resets it.
     */
    public int counter = 0;
    /**
     * Action of the local broadcasts sent from onConnect, onDisconnect and onConnectError; the
     * extra under CONNECTION_MESSAGE carries "CONECTADO" or "DESCONECTADO".
     */
    public final static String CONNECTION_RESULT = "com.mastertool.backend.ConnectionService.RESULT";
    public final static String CONNECTION_MESSAGE = "com.mastertool.backend.ConnectionService.MSG";
    /**
     * Action of the local broadcast sent by enviarRecibido, with "1" under NOTIFICATION_MESSAGE.
     * NOTIFICATION_RESULT2 holds the same text, so a receiver filtering on either constant
     * receives these broadcasts.
     */
    public static final String NOTIFICATION_RESULT = "com.mastertool.backend.NotificationService.REQUEST_PROCESSED";
    public static final String NOTIFICATION_RESULT2 = "com.mastertool.backend.NotificationService.REQUEST_PROCESSED";
    public static final String NOTIFICATION_MESSAGE = "com.dorlato.padesa.copame.backend.NotificationService.MSG";
    /**
     * Assigned in onStartCommand before connectWs runs, so it is set before any socket listener
     * can broadcast; enviarRecibido and the connection listeners all send through it.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Each handler replaces this with a fresh adapter and opens it. setPropiedadesDiario and
     * setPropiedadesCorrectivo use whatever adapter is held here, so it must already be open for
     * writing when they are called.
     */
    private SQLiteAdapter mySQLiteAdapter;
    /**
     * Code of the aviso or diario that onNewNotification is handling; empty means no such event is
     * in progress. setNotificacionesRecibidas resets both together.
     */
    private String avi_Codigo = "";
    private String dia_Codigo = "";
    /**
     * Id of the most recent event read by any of the three data listeners; each one overwrites it
     * before posting.
     */
    private String idNotificacion = "";
    /**
     * Static, so the socket outlives a service instance; it is null before connectWs and after
     * onDisconnect or onDestroy.
     */
    public static Socket mSocket = null;
    private String[] codigosDiario;
    /**
     * Shared by every POST from this class; getRequestQueue creates it on first use and it is kept
     * for the life of the process.
     */
    private static RequestQueue requestQueue;
    /**
     * Ignores the context argument and only logs.
     */
    public SensorService(Context applicationContext) {
        super();
        Log.i("HERE", "here I am!");
    }

    /**
     * No-argument constructor, the one Android uses when it instantiates the service.
     */
    public SensorService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per instance, before the first onStartCommand is delivered.
        Splash.cargarSesion(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Fetched on every start command; LocalBroadcastManager.getInstance returns one instance
        // per process, so repeated calls hand back the same object.
        broadcaster = LocalBroadcastManager.getInstance(this);

        // The flag becomes true only in onConnect. A start command that arrives while a connection
        // attempt is still pending, or after onConnectError, therefore calls connectWs again and
        // replaces mSocket.
        if (!SQLiteAdapter.isConnectedNotificationService) {
            connectWs();
        }

        // START_STICKY asks the system to recreate the service after killing it and deliver a new
        // onStartCommand, which reopens the socket through the check above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared first so that the next onStartCommand, in this or a new instance, opens a fresh
        // socket.
        SQLiteAdapter.isConnectedNotificationService = false;
        if (mSocket != null) {
            // off() removes every listener before disconnect(), so the disconnect does not reach
            // onDisconnect, which would detach and null the socket a second time.
            mSocket.off();
            mSocket.disconnect();
            mSocket = null;
        }
        Log.i("EXIT", "ondestroy!");
        // After teardown an explicit broadcast goes to SensorRestarterBroadcastReceiver.
        Intent broadcastIntent = new Intent(this, SensorRestarterBroadcastReceiver.class);
        sendBroadcast(broadcastIntent);
    }

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Schedules the task from initializeTimerTask on a new Timer thread: first run after 1000 ms,
     * then every 1000 ms. A second call replaces the timer field, so stoptimertask then cancels
     * only the newest timer.
     */
    public void startTimer() {
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        //schedule the timer, to wake up every 1 second
        timer.schedule(timerTask, 1000, 1000);
    }
    /**
     * it sets the timer to print the counter every second
     */
    public void initializeTimerTask() {
        // A TimerTask may be scheduled only once, so startTimer builds a fresh one for each new
        // Timer; scheduling the same task again would throw IllegalStateException.
        timerTask = new TimerTask() {
            public void run() {
                // Runs on the Timer thread, not on the main thread.
                Log.i("in timer", "in timer ++++  "+ (counter++));
            }
        };
    }

    /**
     * cancel() stops future runs of the scheduled task; nulling the field turns a second call into
     * a no-op.
     */
    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null makes the service start-only: bindService calls get no binder.
        return null;
    }

    /**
     * Builds a new Socket.IO client for the URL in R.string.linkNotificationService, wires every
     * listener and starts connecting. The outcome arrives asynchronously through onConnect,
     * onConnectError or onDisconnect, not through a return value.
     */
    public void connectWs() {
        try {
            IO.Options opts = new IO.Options();
            // forceNew gives this socket its own Manager instead of reusing a cached one for the
            // same URL, so it shares no connection with the socket from an earlier call.
            opts.forceNew = true;
            // With reconnection off, the client never retries by itself; after a drop, the only
            // way back is another onStartCommand that finds the connected flag false.
            opts.reconnection = false;
            // Connection timeout in milliseconds: 60000 ms is 60 s before connect_timeout fires.
            opts.timeout = 60000;
            mSocket = IO.socket(getString(R.string.linkNotificationService), opts);
            mSocket.on("connect", onConnect);
            mSocket.on("disconnect", onDisconnect);
            mSocket.on("connect_error", onConnectError);
            // A timeout is handled exactly like a connect error.
            mSocket.on("connect_timeout", onConnectError);
            mSocket.on("operadorCreado", onOperadorCreado);
            // nuevoAviso events drive onNewNotification, the listener that inserts, updates and
            // deletes local avisos and diario rows.
            mSocket.on("nuevoAviso", onNewNotification);
            mSocket.on("onOperadorAvisoCambiado", onOperadorAvisoCambiado);
            mSocket.on("onOperadorDiarioCambiado", onOperadorDiarioCambiado);
            mSocket.on("ping1", sendPong);
            // connect() comes after every on() call, so no event can arrive before its listener is
            // registered.
            mSocket.connect();
        } catch (Exception e) {
            // IO.socket throws URISyntaxException for a malformed URL. It is only logged, mSocket
            // keeps its earlier value and the connected flag stays false.
            Log.e("Error: ", e.toString());
        }
    }

    long oldTime = 0;
    /**
     * Answers each ping1 from the server with pong1; any exception during the emit is swallowed.
     */
    private Emitter.Listener sendPong = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                mSocket.emit("pong1");

                Log.e("PING::::PONG", "SOCKET PING");
            } catch (Exception e) {

            }
        }
    };

    /**
     * Only logs that the event arrived; no state changes.
     */
    private Emitter.Listener onOperadorCreado = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Log.i("operario conectado: ", args.toString());
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
            }
        }
    };

    /**
     * Handles an aviso moved away from this device's operator. After the guards it posts
     * procesandoNotificacion. Then it either deletes the row and acknowledges with an empty
     * cambioOperario, or notifies the user, deletes the row when it is FINALIZADO and acknowledges
     * with "1". Both endings call enviarRecibido.
     */
    private Emitter.Listener onOperadorAvisoCambiado = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The aviso was reassigned: drop it locally when it is under review by this operator or finished

            if(!StaticVars.logged){
                // Events that arrive while no one is logged in are dropped without any
                // acknowledgement.
                return;
            }

            // Skipped, not queued, while an upload is under way or another event is being
            // processed; the server gets no procesando or recibidas post for it.
            if (SQLiteAdapter.enviando) {
                return;
            }

            if (SQLiteAdapter.procesando) {
                return;
            }

            // Set before parsing; enviarRecibido or the catch below clears it.
            SQLiteAdapter.recibiendo = true;

            JSONObject obj = (JSONObject) args[0];
            JSONObject data = (JSONObject) args[0];

            String action = "";
            String tabla = "";
            JSONObject fields_values_olds;

            try {
                // getString and getJSONObject throw JSONException when a key is missing, which
                // jumps to the outer catch; a failure before SendProcesandoNotificacion means
                // nothing is posted to the server.
                action = data.getString("action");
                tabla = data.getString("tabla");
                // This is kept in a field rather than passed along. Both POST helpers copy it when
                // the request is built, so each request carries the id of the event that queued it.
                idNotificacion = data.getString("idNotificacion");

                fields_values_olds = data.getJSONObject("fields_values_olds");

                String idAviso = fields_values_olds.getString("avi_Codigo");


                // Posted before any local change, with cambioOperario empty and the idNotificacion
                // read just above.
                SendProcesandoNotificacion(StaticVars.operador, tabla, idAviso, "");

                // A missing AVI_ESTADO aborts here, after the procesando post but before any
                // delete or acknowledgement.
                String avi_Estado = fields_values_olds.getString("AVI_ESTADO");

                // A fresh adapter replaces the field for each event.
                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                mySQLiteAdapter.openToWrite();

                // A missing avi_responsable is swallowed here, and the handler falls through to
                // the reassignment path below instead of failing.
                try {
                    String avi_responsable = fields_values_olds.getString("avi_responsable");

                    // Only an aviso awaiting review whose responsible is this operator takes this
                    // path, and it is deleted without a user notification.
                    if (avi_Estado.equals("PENDIENTE DE REVISION") && avi_responsable.equals(StaticVars.operador)) {
                        mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{idAviso});

                        // Empty cambioOperario here, unlike the "1" sent on the path below.
                        setNotificacionesRecibidas("avisos", idAviso, "");
                        enviarRecibido();
                        return;
                    }
                } catch (Exception ex) {
                }

                String query = "SELECT * from avisos Where avi_Codigo=?;";

                Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{idAviso});

                // The user is notified only when the aviso was stored locally, so an aviso this
                // device never had is acknowledged silently.
                if (_mCursor.getCount() > 0) {
                    createNotification("Correctivo N°: " + idAviso + ", Fue Asignado a Otro Operador");
                }
                _mCursor.close();

                // Only a FINALIZADO aviso is deleted; in any other state the local row stays.
                if(avi_Estado.equals("FINALIZADO")) {
                    mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{idAviso});
                }

                // cambioOperario "1" marks this acknowledgement as an operator change.
                setNotificacionesRecibidas("avisos", idAviso, "1");
                enviarRecibido();
                return;
            } catch (Exception ex) {
                // Only recibiendo needs resetting here, because this handler never sets
                // procesando.
                SQLiteAdapter.recibiendo = false;
                Log.e("Error: ", ex.getMessage());
            }
        }
    };

    /**
     * Handles a diario moved away from this operator. After the same guards as the aviso version
     * it posts procesandoNotificacion, notifies the user if the row existed locally, deletes it
     * whatever its state, and acknowledges with cambioOperario "1".
     */
    private Emitter.Listener onOperadorDiarioCambiado = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The preventivo was reassigned: drop it locally

            if(!StaticVars.logged){
                return;
            }

            if (SQLiteAdapter.enviando) {
                return;
            }

            if (SQLiteAdapter.procesando) {
                return;
            }

            SQLiteAdapter.recibiendo = true;

            JSONObject obj = (JSONObject) args[0];
            JSONObject data = (JSONObject) args[0];

            String action = "";
            String tabla = "";
            JSONObject fields_values_olds;

            try {
                action = data.getString("action");
                tabla = data.getString("tabla");
                idNotificacion = data.getString("idNotificacion");

                fields_values_olds = data.getJSONObject("fields_values_olds");

                String idDiario = fields_values_olds.getString("dia_Codigo");


                SendProcesandoNotificacion(StaticVars.operador, tabla, idDiario, "");

                // The value is not used afterwards, but a missing DIA_ESTADO still throws and
                // stops the handler before the delete.
                String dia_Estado = fields_values_olds.getString("DIA_ESTADO");

                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                mySQLiteAdapter.openToWrite();

                String query = "SELECT * from diario Where dia_codigo=?;";

                Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{idDiario});

                // Notification only when a local row exists for this code.
                if (_mCursor.getCount() > 0) {
                    createNotification("Preventivo N°: " + idDiario + ", Fue Asignado a Otro Operador");
                }
                _mCursor.close();

                // Unlike the aviso version, the delete does not depend on the state.
                mySQLiteAdapter.sqLiteDatabase.delete("diario", "dia_codigo=?", new String[]{idDiario});

                setNotificacionesRecibidas("diario", idDiario, "1");
                enviarRecibido();
                return;
            } catch (Exception ex) {
                // recibiendo is the only flag this handler sets, so it is the only one reset.
                SQLiteAdapter.recibiendo = false;
                Log.e("Error: ", ex.getMessage());
            }
        }
    };

    /**
     * Main sync listener for nuevoAviso. After the guards it marks the event in progress, then
     * branches on tabla. Diario and avisos rows are inserted, updated or deleted by their state
     * and action and acknowledged through setNotificacionesRecibidas. Conceptos adds a gastos or
     * mano de obra row to a correctivo with no acknowledgement. Flags are cleared by
     * enviarRecibido, by the explicit resets on the VALIDADO paths, by the catch blocks or by the
     * two lines at the end.
     */
    private Emitter.Listener onNewNotification = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The payload carries the action, the table and the record values, which are applied to the local database

            Log.i("onNewNotification:::::::::::::::::", "Nueva Notificacion");

            if(!StaticVars.logged){
                return;
            }

            // Same guard order as the two change listeners; a dropped event is lost, and nothing
            // is posted to the server for it.
            if (SQLiteAdapter.enviando) {
                return;
            }

            if (SQLiteAdapter.procesando) {
                return;
            }

            // avi_Codigo and dia_Codigo are non-empty while an earlier aviso or diario event is
            // still in progress. They are cleared in setNotificacionesRecibidas or when the event
            // fails to parse, so any nuevoAviso that arrives in between is dropped, not queued.
            if (!avi_Codigo.equals("")) {
                return;
            }

            if (!dia_Codigo.equals("")) {
                return;
            }

            SQLiteAdapter.recibiendo = true;

            // Reset before each event; only the archivos loops in setPropiedadesDiario and
            // setPropiedadesCorrectivo set it back to true.
            StaticVars.existsFiles = false;

            JSONObject obj = (JSONObject) args[0];
            JSONObject data = (JSONObject) args[0];

            String action = "";
            String tabla = "";
            JSONObject fields_values;
            JSONObject fields_values_olds;

            try {
                action = data.getString("action");
                tabla = data.getString("tabla");
                idNotificacion = data.getString("idNotificacion");

                // Set only after action, tabla and idNotificacion have parsed. From here any later
                // nuevoAviso is dropped by the guard above until this flag is cleared.
                SQLiteAdapter.procesando = true;

                // Read for every tabla, so even a conceptos event fails when fields_values_olds is
                // missing.
                fields_values_olds = data.getJSONObject("fields_values_olds");

                if (tabla.equals("diario")) {
                    String idDiario = fields_values_olds.getString("dia_Codigo");

                    // Marks a diario event in progress; the field stays set until
                    // setNotificacionesRecibidas or the outer catch clears it.
                    dia_Codigo = idDiario;

                    SendProcesandoNotificacion(StaticVars.operador, tabla, dia_Codigo, "");

                    String DIA_ESTADO = fields_values_olds.getString("DIA_ESTADO");

                    // REALIZADO is stored as FINALIZADO, so such a row is written with state
                    // FINALIZADO and gets no dia_visto value below.
                    if (DIA_ESTADO.equals("REALIZADO")){
                        DIA_ESTADO = "FINALIZADO";
                    }

                    String dia_fechar = fields_values_olds.getString("dia_FechaR");

                    // A JSON null read through getString comes back as the text "null"; both that
                    // and an empty value are stored as an empty dia_fechar.
                    if (dia_fechar.equals("") || dia_fechar.equals("null")) {
                        dia_fechar = "";
                    }

                    //Check is estado is VALIDADO
                    if (DIA_ESTADO.equals("VALIDADO")) {
                        // A validated preventivo leaves the device: the user is notified only if
                        // the row existed, then the row is deleted and the server acknowledged.
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();

                        String query = "SELECT * from diario Where dia_codigo=?;";

                        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{dia_Codigo});

                        if (_mCursor.getCount() > 0) {
                            createNotification("Preventivo N°: " + dia_Codigo + " Validado");
                        }
                        _mCursor.close();

                        mySQLiteAdapter.sqLiteDatabase.delete("diario", "dia_codigo=?", new String[]{dia_Codigo});

                        setNotificacionesRecibidas("diario", dia_Codigo, "");

                        // This path ends without enviarRecibido. It clears both flags itself and
                        // sends a "filter_string" local broadcast, so listeners on
                        // NOTIFICATION_RESULT hear nothing.
                        SQLiteAdapter.procesando = false;

                        Intent intent = new Intent("filter_string");
                        intent.putExtra("key", "My Data");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                        SQLiteAdapter.recibiendo = false;
                        return;
                    }

                    // An insert action writes the row directly; the other actions below first look
                    // it up by dia_Codigo.
                    if (action.equals("insert")) {
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();

                        ContentValues newValues = new ContentValues();

                        newValues.put("dia_codigo", fields_values_olds.getString("dia_Codigo"));
                        newValues.put("dia_nempresa", fields_values_olds.getString("dia_empresan"));
                        newValues.put("dia_nedificio", fields_values_olds.getString("dia_edificion"));
                        newValues.put("dia_estructura", fields_values_olds.getString("dia_estructura"));
                        newValues.put("dia_fecha", fields_values_olds.getString("dia_Fecha"));
                        newValues.put("dia_fechar", dia_fechar);
                        newValues.put("dia_estado", DIA_ESTADO);
                        newValues.put("dia_operario", fields_values_olds.getString("dia_Operario"));
                        newValues.put("dia_observaciones", fields_values_olds.getString("dia_Observaciones"));
                        newValues.put("dia_operacion", fields_values_olds.getString("dia_Operacion"));

                        // dia_visto "0" is set only for rows that are not FINALIZADO.
                        if (!DIA_ESTADO.equals("FINALIZADO")) {
                            newValues.put("dia_visto", "0");
                        }

                        mySQLiteAdapter.sqLiteDatabase.insert("diario", null, newValues);

                        createNotification("Nuevo Preventivo N°: " + fields_values_olds.getString("dia_Codigo"));
                        setNotificacionesRecibidas("diario", dia_Codigo, "");
                        // Set on both insert paths and never on the update path.
                        SQLiteAdapter.NuevoPreventivo = true;

                        enviarRecibido();
                    } else {
                        // Any action other than insert is an upsert keyed on dia_Codigo: insert
                        // the row when it is absent, otherwise overwrite every mapped column.
                        SQLiteAdapter.recibiendo = true;
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();

                        String query = "SELECT * from diario Where dia_codigo=?;";

                        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{fields_values_olds.getString("dia_Codigo")});
                        // The count is taken and the cursor closed before writing to the same
                        // table.
                        int _mCount = _mCursor.getCount();
                        _mCursor.close();

                        if (_mCount == 0) {
                            ContentValues newValues = new ContentValues();

                            newValues.put("dia_codigo", fields_values_olds.getString("dia_Codigo"));
                            newValues.put("dia_nempresa", fields_values_olds.getString("dia_empresan"));
                            newValues.put("dia_nedificio", fields_values_olds.getString("dia_edificion"));
                            newValues.put("dia_estructura", fields_values_olds.getString("dia_estructura"));
                            newValues.put("dia_fecha", fields_values_olds.getString("dia_Fecha"));
                            newValues.put("dia_fechar", dia_fechar);
                            newValues.put("dia_estado", DIA_ESTADO);
                            newValues.put("dia_operario", fields_values_olds.getString("dia_Operario"));
                            newValues.put("dia_observaciones", fields_values_olds.getString("dia_Observaciones"));
                            newValues.put("dia_operacion", fields_values_olds.getString("dia_Operacion"));

                            if (!DIA_ESTADO.equals("FINALIZADO")) {
                                newValues.put("dia_visto", "0");
                            }

                            mySQLiteAdapter.sqLiteDatabase.insert("diario", null, newValues);

                            createNotification("Nuevo Preventivo N°: " + fields_values_olds.getString("dia_Codigo"));
                            setNotificacionesRecibidas("diario", dia_Codigo, "");
                            SQLiteAdapter.NuevoPreventivo = true;

                            enviarRecibido();
                        } else {
                            ContentValues newValues = new ContentValues();

                            newValues.put("dia_codigo", fields_values_olds.getString("dia_Codigo"));
                            newValues.put("dia_nempresa", fields_values_olds.getString("dia_empresan"));
                            newValues.put("dia_nedificio", fields_values_olds.getString("dia_edificion"));
                            newValues.put("dia_estructura", fields_values_olds.getString("dia_estructura"));
                            newValues.put("dia_fecha", fields_values_olds.getString("dia_Fecha"));
                            newValues.put("dia_fechar", dia_fechar);
                            newValues.put("dia_estado", DIA_ESTADO);
                            newValues.put("dia_operario", fields_values_olds.getString("dia_Operario"));
                            newValues.put("dia_observaciones", fields_values_olds.getString("dia_Observaciones"));
                            newValues.put("dia_operacion", fields_values_olds.getString("dia_Operacion"));

                            if (!DIA_ESTADO.equals("FINALIZADO")) {
                                newValues.put("dia_visto", "0");
                            }

                            // The update writes dia_visto "0" for any state other than FINALIZADO,
                            // so an updated row is marked unseen again.
                            mySQLiteAdapter.sqLiteDatabase.update("diario", newValues, "dia_codigo=?", new String[]{fields_values_olds.getString("dia_Codigo")});
                            setNotificacionesRecibidas("diario", dia_Codigo, "");

                            enviarRecibido();
                        }
                    }

                    // Returning here skips the flag reset at the end; on these paths
                    // enviarRecibido, or the VALIDADO block, has already cleared both flags.
                    return;

                }

                if (tabla.equals("avisos")) {
                    // Marks an aviso event in progress until setNotificacionesRecibidas or a catch
                    // clears it.
                    avi_Codigo = fields_values_olds.getString("avi_Codigo");
                    // AVI_ESTADO is read twice: avi_Estado may be rewritten from REALIZADO to
                    // FINALIZADO below, while estado keeps the value as sent.
                    String avi_Estado = fields_values_olds.getString("AVI_ESTADO");

                    SendProcesandoNotificacion(StaticVars.operador, tabla, avi_Codigo, "");

                    String estado = fields_values_olds.getString("AVI_ESTADO");
                    String avi_responsable = fields_values_olds.getString("avi_responsable");
                    String avi_operario = fields_values_olds.getString("avi_operario");
                    String avi_fechar = fields_values_olds.getString("avi_FechaR");

                    // Same null and empty normalisation as for dia_FechaR.
                    if (avi_fechar.equals("") || avi_fechar.equals("null")) {
                        avi_fechar = "";
                    }

                    // For an insert action the row is added only when no local aviso has this
                    // code; an existing row is left as it is, but the event is still acknowledged.
                    if (action.equals("insert")) {
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();

                        String query = "SELECT * from avisos Where avi_Codigo=?;";

                        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{avi_Codigo});
                        int _mCount = _mCursor.getCount();
                        _mCursor.close();

                        if (_mCount == 0) {
                            ContentValues newValues = new ContentValues();

                            newValues.put("avi_codigo", fields_values_olds.getString("avi_Codigo"));
                            newValues.put("avi_nempresa", fields_values_olds.getString("avi_empresan"));
                            newValues.put("avi_nedificio", fields_values_olds.getString("avi_edificion"));
                            // avi_nins and avi_llmador are always written empty on insert; the
                            // update path further down leaves them untouched.
                            newValues.put("avi_nins", "");
                            newValues.put("avi_nmaquina", fields_values_olds.getString("avi_maquinan"));
                            newValues.put("avi_serie", fields_values_olds.getString("avi_Serie"));
                            newValues.put("avi_fecha", fields_values_olds.getString("avi_Fecha"));
                            newValues.put("avi_llmador", "");
                            newValues.put("avi_averia", fields_values_olds.getString("avi_Averia"));
                            newValues.put("avi_urgencia", fields_values_olds.getString("avi_TipoUrgencia"));
                            newValues.put("avi_situacion", fields_values_olds.getString("avi_situacion"));
                            newValues.put("avi_poblacion", fields_values_olds.getString("avi_Poblacion"));
                            newValues.put("avi_domicilio", fields_values_olds.getString("avi_Domicilio"));
                            newValues.put("avi_fechar", avi_fechar);
                            newValues.put("avi_reparado", fields_values_olds.getString("avi_Reparado"));
                            newValues.put("avi_observaciones", fields_values_olds.getString("avi_Reparado"));
                            newValues.put("avi_email", fields_values_olds.getString("avi_email"));
                            newValues.put("avi_operario", fields_values_olds.getString("avi_operario"));
                            newValues.put("avi_tipo", fields_values_olds.getString("avi_TipoTrabajo"));
                            newValues.put("avi_estado", avi_Estado);

                            newValues.put("avi_fechap", fields_values_olds.getString("avi_fechaplanificado"));
                            newValues.put("avi_maqcodigoint", fields_values_olds.getString("avi_maquinacodigoint"));
                            newValues.put("avi_nestructura", fields_values_olds.getString("avi_estructura"));

                            newValues.put("avi_tipo_correctivo", fields_values_olds.getString("avi_tipo_correctivo"));
                            newValues.put("avi_tipo_ot", fields_values_olds.getString("avi_tipo_ot"));
                            newValues.put("avi_auditoria", fields_values_olds.getString("avi_auditoria"));
                            newValues.put("avi_categoria", fields_values_olds.getString("avi_categoria"));
                            newValues.put("avi_subtipoot", fields_values_olds.getString("avi_subtipoot"));
                            newValues.put("avi_descripcion", fields_values_olds.getString("avi_descripcion"));
                            newValues.put("avi_detector", fields_values_olds.getString("avi_detector"));
                            newValues.put("avi_departamento", fields_values_olds.getString("avi_departamento"));
                            newValues.put("avi_responsable", fields_values_olds.getString("avi_responsable"));
                            newValues.put("avi_coordinador", fields_values_olds.getString("avi_coordinador"));
                            newValues.put("avi_prioridad", fields_values_olds.getString("avi_prioridad"));
                            newValues.put("avi_fecha_planificacion", fields_values_olds.getString("avi_fecha_planificacion"));
                            newValues.put("avi_nro_ot", fields_values_olds.getString("avi_nro_ot"));
                            newValues.put("avi_tiempo", fields_values_olds.getString("avi_tiempo"));

                            // avi_Estado here is still the state as sent, since the REALIZADO
                            // rewrite happens later. So an inserted REALIZADO aviso keeps that
                            // state and gets avi_visto "0".
                            if (!avi_Estado.equals("FINALIZADO")) {
                                newValues.put("avi_visto", "0");
                            }

                            mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, newValues);

                            createNotification("Nuevo Aviso N°: " + avi_Codigo);
                            setNotificacionesRecibidas("avisos", avi_Codigo, "");

                            enviarRecibido();
                        } else {
                            setNotificacionesRecibidas("avisos", avi_Codigo, "");
                            enviarRecibido();
                        }

                        // An insert action ends here whatever the state, so the review, VALIDADO
                        // and FINALIZADO checks below apply only to other actions.
                        return;
                    }

                    // Checked on the original estado: an aviso awaiting review by this operator is
                    // deleted with no user notification.
                    if (estado.equals("PENDIENTE DE REVISION") && avi_responsable.equals(StaticVars.operador)) {
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();

                        mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{avi_Codigo});

                        setNotificacionesRecibidas("avisos", avi_Codigo, "");

                        mySQLiteAdapter.close();

                        enviarRecibido();

                        return;
                    }

                    //Check is estado is VALIDADO
                    if (avi_Estado.equals("VALIDADO")) {
                        // A VALIDADO aviso is handled like a validated diario: a notification if
                        // the row existed, a delete, an acknowledgement and a "filter_string"
                        // broadcast instead of enviarRecibido. Control then reaches the return
                        // after this block.
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();

                        String query = "SELECT * from avisos Where avi_codigo=?;";

                        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{avi_Codigo});

                        if (_mCursor.getCount() > 0) {
                            createNotification("Correctivo N°: " + avi_Codigo + " Validado");
                        }
                        _mCursor.close();

                        mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{avi_Codigo});

                        setNotificacionesRecibidas("avisos", avi_Codigo, "");

                        SQLiteAdapter.procesando = false;

                        Intent intent = new Intent("filter_string");
                        intent.putExtra("key", "My Data");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                        SQLiteAdapter.recibiendo = false;
                    } else {
                        // Example: AVI_ESTADO "REALIZADO" becomes "FINALIZADO" here and takes the
                        // delete path below, so a completed aviso is removed rather than stored.
                        if (avi_Estado.equals("REALIZADO")) {
                            avi_Estado = "FINALIZADO";
                        }

                        // A finished aviso leaves the device, with a notification only if it was
                        // stored locally.
                        if (avi_Estado.equals("FINALIZADO")) {
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();

                            String query = "SELECT * from avisos Where avi_codigo=?;";

                            Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{avi_Codigo});

                            if (_mCursor.getCount() > 0) {
                                createNotification("Correctivo N°: " + avi_Codigo + " Finalizado");
                            }
                            _mCursor.close();

                            mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{avi_Codigo});

                            setNotificacionesRecibidas("avisos", avi_Codigo, "");

                            enviarRecibido();
                        } else {
                            // This inner catch handles JSON failures in the upsert alone,
                            // resetting the flags and avi_Codigo so later events are not blocked.
                            try {
                                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                                // The count query uses an adapter opened for reading; the update
                                // branch replaces it with one opened for writing.
                                mySQLiteAdapter.openToRead();

                                String query = "SELECT * from avisos Where avi_Codigo=?;";

                                Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{avi_Codigo});
                                int _mCount = _mCursor.getCount();
                                _mCursor.close();

                                // No local row: insert it as new and tell the user, as on the
                                // insert action.
                                if (_mCount == 0) {
                                    ContentValues newValues = new ContentValues();

                                    newValues.put("avi_codigo", fields_values_olds.getString("avi_Codigo"));
                                    newValues.put("avi_nempresa", fields_values_olds.getString("avi_empresan"));
                                    newValues.put("avi_nedificio", fields_values_olds.getString("avi_edificion"));
                                    newValues.put("avi_nins", "");
                                    newValues.put("avi_nmaquina", fields_values_olds.getString("avi_maquinan"));
                                    newValues.put("avi_serie", fields_values_olds.getString("avi_Serie"));
                                    newValues.put("avi_fecha", fields_values_olds.getString("avi_Fecha"));
                                    newValues.put("avi_llmador", "");
                                    newValues.put("avi_averia", fields_values_olds.getString("avi_Averia"));
                                    newValues.put("avi_urgencia", fields_values_olds.getString("avi_TipoUrgencia"));
                                    newValues.put("avi_situacion", fields_values_olds.getString("avi_situacion"));
                                    newValues.put("avi_poblacion", fields_values_olds.getString("avi_Poblacion"));
                                    newValues.put("avi_domicilio", fields_values_olds.getString("avi_Domicilio"));
                                    newValues.put("avi_fechar", avi_fechar);
                                    newValues.put("avi_reparado", fields_values_olds.getString("avi_Reparado"));
                                    newValues.put("avi_observaciones", fields_values_olds.getString("avi_Reparado"));
                                    newValues.put("avi_email", fields_values_olds.getString("avi_email"));
                                    newValues.put("avi_operario", fields_values_olds.getString("avi_operario"));
                                    newValues.put("avi_tipo", fields_values_olds.getString("avi_TipoTrabajo"));
                                    newValues.put("avi_estado", avi_Estado);

                                    newValues.put("avi_fechap", fields_values_olds.getString("avi_fechaplanificado"));
                                    newValues.put("avi_maqcodigoint", fields_values_olds.getString("avi_maquinacodigoint"));


                                    newValues.put("avi_tipo_correctivo", fields_values_olds.getString("avi_tipo_correctivo"));
                                    newValues.put("avi_tipo_ot", fields_values_olds.getString("avi_tipo_ot"));
                                    newValues.put("avi_auditoria", fields_values_olds.getString("avi_auditoria"));
                                    newValues.put("avi_categoria", fields_values_olds.getString("avi_categoria"));
                                    newValues.put("avi_subtipoot", fields_values_olds.getString("avi_subtipoot"));
                                    newValues.put("avi_descripcion", fields_values_olds.getString("avi_descripcion"));
                                    newValues.put("avi_detector", fields_values_olds.getString("avi_detector"));
                                    newValues.put("avi_departamento", fields_values_olds.getString("avi_departamento"));
                                    newValues.put("avi_responsable", fields_values_olds.getString("avi_responsable"));
                                    newValues.put("avi_coordinador", fields_values_olds.getString("avi_coordinador"));
                                    newValues.put("avi_prioridad", fields_values_olds.getString("avi_prioridad"));
                                    newValues.put("avi_fecha_planificacion", fields_values_olds.getString("avi_fecha_planificacion"));
                                    newValues.put("avi_nro_ot", fields_values_olds.getString("avi_nro_ot"));
                                    newValues.put("avi_tiempo", fields_values_olds.getString("avi_tiempo"));
                                    newValues.put("avi_nestructura", fields_values_olds.getString("avi_estructura"));
                                    if (!avi_Estado.equals("FINALIZADO")) {
                                        newValues.put("avi_visto", "0");
                                    }

                                    mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, newValues);

                                    createNotification("Nuevo Aviso N°: " + avi_Codigo);
                                    setNotificacionesRecibidas("avisos", avi_Codigo, "");

                                    enviarRecibido();
                                } else {
                                    String operario = fields_values_olds.getString("avi_operario");
                                    String jsonStringDetector = fields_values_olds.getString("avi_detector");
                                    String jsonStringResponsable = fields_values_olds.getString("avi_responsable");
                                    String jsonStringCoordinador = fields_values_olds.getString("avi_coordinador");

                                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                                    mySQLiteAdapter.openToWrite();

                                    ContentValues newValues = new ContentValues();

                                    newValues.put("avi_codigo", fields_values_olds.getString("avi_Codigo"));
                                    newValues.put("avi_nempresa", fields_values_olds.getString("avi_empresan"));
                                    newValues.put("avi_nedificio", fields_values_olds.getString("avi_edificion"));
                                    newValues.put("avi_nmaquina", fields_values_olds.getString("avi_maquinan"));
                                    newValues.put("avi_serie", fields_values_olds.getString("avi_Serie"));
                                    newValues.put("avi_fecha", fields_values_olds.getString("avi_Fecha"));
                                    newValues.put("avi_averia", fields_values_olds.getString("avi_Averia"));
                                    newValues.put("avi_urgencia", fields_values_olds.getString("avi_TipoUrgencia"));
                                    newValues.put("avi_situacion", fields_values_olds.getString("avi_situacion"));
                                    newValues.put("avi_poblacion", fields_values_olds.getString("avi_Poblacion"));
                                    newValues.put("avi_domicilio", fields_values_olds.getString("avi_Domicilio"));
                                    newValues.put("avi_fechar", avi_fechar);
                                    newValues.put("avi_reparado", fields_values_olds.getString("avi_Reparado"));
                                    newValues.put("avi_observaciones", fields_values_olds.getString("avi_Reparado"));
                                    newValues.put("avi_email", fields_values_olds.getString("avi_email"));
                                    newValues.put("avi_operario", operario);
                                    newValues.put("avi_tipo", fields_values_olds.getString("avi_TipoTrabajo"));
                                    newValues.put("avi_estado", avi_Estado);

                                    newValues.put("avi_fechap", fields_values_olds.getString("avi_fechaplanificado"));
                                    newValues.put("avi_maqcodigoint", fields_values_olds.getString("avi_maquinacodigoint"));

                                    newValues.put("avi_tipo_correctivo", fields_values_olds.getString("avi_tipo_correctivo"));
                                    newValues.put("avi_tipo_ot", fields_values_olds.getString("avi_tipo_ot"));
                                    newValues.put("avi_auditoria", fields_values_olds.getString("avi_auditoria"));
                                    newValues.put("avi_categoria", fields_values_olds.getString("avi_categoria"));
                                    newValues.put("avi_subtipoot", fields_values_olds.getString("avi_subtipoot"));
                                    newValues.put("avi_descripcion", fields_values_olds.getString("avi_descripcion"));
                                    newValues.put("avi_detector", jsonStringDetector);
                                    newValues.put("avi_departamento", fields_values_olds.getString("avi_departamento"));
                                    newValues.put("avi_responsable", jsonStringResponsable);
                                    newValues.put("avi_coordinador", jsonStringCoordinador);
                                    newValues.put("avi_prioridad", fields_values_olds.getString("avi_prioridad"));
                                    newValues.put("avi_fecha_planificacion", fields_values_olds.getString("avi_fecha_planificacion"));
                                    newValues.put("avi_nro_ot", fields_values_olds.getString("avi_nro_ot"));
                                    newValues.put("avi_nestructura", fields_values_olds.getString("avi_estructura"));
                                    newValues.put("avi_tiempo", fields_values_olds.getString("avi_tiempo"));

                                    // Keyed on the code from the payload, the same value held in
                                    // avi_Codigo.
                                    mySQLiteAdapter.sqLiteDatabase.update("avisos", newValues, "avi_codigo=?", new String[]{fields_values_olds.getString("avi_Codigo")});

                                    setNotificacionesRecibidas("avisos", avi_Codigo, "");

                                    enviarRecibido();
                                }
                            } catch (JSONException e) {
                                SQLiteAdapter.recibiendo = false;
                                SQLiteAdapter.procesando = false;
                                // dia_Codigo needs no reset here, because the guard at the top
                                // only lets an event through when it is already empty.
                                avi_Codigo = "";
                                Log.e("Error: ", e.getMessage());
                            }
                        }
                    }
                    // Every avisos path ends here or returns earlier.
                    return;
                }

                // A conceptos event adds one expense or labour row to a correctivo. It sends no
                // procesando or recibidas post and no enviarRecibido broadcast; the two lines
                // after the try clear the flags.
                if (tabla.equals("conceptos")) {
                    SQLiteAdapter.recibiendo = true;

                    fields_values = data.getJSONObject("fields_values");

                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();

                    ContentValues newValues = new ContentValues();

                    // par_tipo "GA" adds a gastos_correctivo row and "MO" a
                    // mano_de_obra_correctivo row; any other type inserts nothing but still clears
                    // the flags.
                    String tipo = fields_values.getString("par_tipo");
                    String avicodigo = fields_values_olds.getString("avi_codigo");
                    String avioperador = fields_values_olds.getString("avi_operario");

                    if (tipo.equals("GA")) {
                        newValues = new ContentValues();

                        String material = fields_values.getString("par_texto");
                        String precio = fields_values.getString("par_precioUnidad");
                        String unidades = fields_values.getString("par_unidades");

                        newValues.put("material", material);
                        newValues.put("precio", precio);
                        newValues.put("unidades", unidades);
                        newValues.put("cod_correctivo", avicodigo);
                        newValues.put("operador", avioperador);


                        mySQLiteAdapter.sqLiteDatabase.insert("gastos_correctivo", null, newValues);
                    }

                    if (tipo.equals("MO")) {
                        newValues = new ContentValues();

                        newValues.put("usuario", fields_values.getString("par_Empleado"));
                        newValues.put("fecha", fields_values.getString("par_Fecha"));

                        // Hours and minutes each pass through agregarCeros with length 2 and are
                        // joined by a colon to form the desde and hasta values.
                        String Desde = mySQLiteAdapter.agregarCeros(fields_values.getString("par_HH_Desde"), 2) + ":" + mySQLiteAdapter.agregarCeros(fields_values.getString("par_MM_Desde"), 2);
                        String Hasta = mySQLiteAdapter.agregarCeros(fields_values.getString("par_HH_Hasta"), 2) + ":" + mySQLiteAdapter.agregarCeros(fields_values.getString("par_MM_Hasta"), 2);

                        newValues.put("desde", Desde);
                        newValues.put("hasta", Hasta);
                        newValues.put("cod_correctivo", avicodigo);
                        newValues.put("operador", avioperador);


                        mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_correctivo", null, newValues);
                    }
                }

            } catch (JSONException ex) {
                // A JSON failure anywhere in the handler clears both flags and both codes so later
                // events are not blocked by them.
                SQLiteAdapter.recibiendo = false;
                SQLiteAdapter.procesando = false;
                avi_Codigo = "";
                dia_Codigo = "";
                Log.e("Error: ", ex.getMessage());
                return;
            }

            // Reached only after the conceptos branch or for a tabla that matches none of the
            // three branches; the diario and avisos branches return before this.
            SQLiteAdapter.recibiendo = false;
            SQLiteAdapter.procesando = false;
        }
    };

    /**
     * Marks the service connected and, when an operator is known, registers it with the server,
     * then tells local listeners with "CONECTADO".
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {

                SQLiteAdapter.isConnectedNotificationService = true;

                if (!StaticVars.operador.equals("")) {
                    // Arguments go in the order usermailid, pwd, operador. With an empty operador
                    // nothing is sent, so the server gets no registration on this connection.
                    mSocket.emit("nuevoOperador", StaticVars.usermailid, StaticVars.pwd, StaticVars.operador);
                }

                Log.i("Info:", "Connected");

                Intent intent = new Intent(CONNECTION_RESULT);
                intent.putExtra(CONNECTION_MESSAGE, "CONECTADO");
                // Sent through the broadcaster set in onStartCommand; any exception in this
                // listener, including one from the emit, is swallowed.
                broadcaster.sendBroadcast(intent);

            } catch (Exception ex) {

            }
        }
    };

    /**
     * Handles a drop. Because automatic reconnection is off, this socket is discarded, and only a
     * later onStartCommand connects again.
     */
    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                SQLiteAdapter.isConnectedNotificationService = false;
                Log.i("Info:", "Disconnected");

                // off() comes first so no listener runs while the socket is torn down; mSocket
                // then stays null until connectWs runs again.
                mSocket.off();
                mSocket.disconnect();
                mSocket = null;

                Intent intent = new Intent(CONNECTION_RESULT);
                intent.putExtra(CONNECTION_MESSAGE, "DESCONECTADO");
                // Listeners get "DESCONECTADO", the same extra as on a connect error.
                broadcaster.sendBroadcast(intent);
            } catch (Exception ex) {

            }
        }
    };

    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                // A connect error marks the service disconnected but leaves mSocket as it is. Only
                // onDisconnect and onDestroy detach and null it.
                SQLiteAdapter.isConnectedNotificationService = false;
                Log.i("Info Error:", "Disconnected");

                Intent intent = new Intent(CONNECTION_RESULT);
                intent.putExtra(CONNECTION_MESSAGE, "DESCONECTADO");
                broadcaster.sendBroadcast(intent);
            } catch (Exception ex) {

            }
        }
    };

    /**
     * Replaces the detail rows of one diario from a payload with equipos, gastos, manoObra,
     * operaciones and archivos. Each section runs in its own try, so a missing key or a bad array
     * skips only the rest of that section. Rows that section already inserted stay, and the next
     * section still runs. It expects mySQLiteAdapter open for writing and sets recibiendo while it
     * runs.
     */
    private void setPropiedadesDiario(JSONObject data, String idDiario) {
        SQLiteAdapter.recibiendo = true;

        ContentValues newValues = new ContentValues();

        try {
            String equipos = data.getString("equipos");
            // Each section's array arrives as JSON text inside a string field and is parsed here.
            JSONArray responsedat = new JSONArray(equipos);

            // Existing rows for this diario are deleted before the loop, so the section replaces
            // rather than appends; a parse failure above leaves them intact.
            mySQLiteAdapter.sqLiteDatabase.delete("diamedi", "dim_diario=?", new String[]{String.valueOf(idDiario)});

            for (int ii = 0; ii < responsedat.length(); ii++) {
                JSONObject _jObj = responsedat.getJSONObject(ii);

                newValues = new ContentValues();

                newValues.put("dim_diario", _jObj.getString("dim_diario"));
                newValues.put("dim_codmaq", _jObj.getString("dim_codmaq"));
                newValues.put("dim_nombre", _jObj.getString("dim_nombre"));
                newValues.put("dim_situacion", _jObj.getString("dim_situacion"));
                newValues.put("dim_numero", _jObj.getString("dim_numero"));
                newValues.put("dim_comentarios", _jObj.getString("dim_comentarios"));
                // New equipment rows start unrevised.
                newValues.put("dim_revisado", "0");

                mySQLiteAdapter.sqLiteDatabase.insert("diamedi", null, newValues);

                newValues = new ContentValues();

                // The same equipment is mirrored into equipos_preventivo under the current
                // operator.
                newValues.put("equipo", _jObj.getString("dim_codmaq"));
                newValues.put("nequipo", _jObj.getString("dim_nombre"));
                newValues.put("situacion", _jObj.getString("dim_situacion"));
                newValues.put("revisado", "0");
                newValues.put("cod_preventivo", _jObj.getString("dim_diario"));
                newValues.put("operador", StaticVars.operador);

                mySQLiteAdapter.sqLiteDatabase.insert("equipos_preventivo", null, newValues);
            }
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        try {
            String gastos = data.getString("gastos");
            JSONArray responsedat = new JSONArray(gastos);

            // cod_preventivo on each new row comes from par_Diario in the payload, not from
            // idDiario.
            mySQLiteAdapter.sqLiteDatabase.delete("gastos_preventivo", "cod_preventivo=?", new String[]{String.valueOf(idDiario)});

            for (int ii = 0; ii < responsedat.length(); ii++) {
                JSONObject _jObj = responsedat.getJSONObject(ii);

                newValues = new ContentValues();

                String material = _jObj.getString("par_texto");
                String precio = _jObj.getString("par_precioUnidad");
                String unidades = _jObj.getString("par_unidades");

                newValues.put("material", material);
                newValues.put("precio", precio);
                newValues.put("unidades", unidades);
                newValues.put("cod_preventivo", _jObj.getString("par_Diario"));
                newValues.put("operador", StaticVars.operador);

                mySQLiteAdapter.sqLiteDatabase.insert("gastos_preventivo", null, newValues);
            }
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        try {
            String manoObra = data.getString("manoObra");
            JSONArray responsedat = new JSONArray(manoObra);

            mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_preventivo", "cod_preventivo=?", new String[]{String.valueOf(idDiario)});

            for (int ii = 0; ii < responsedat.length(); ii++) {
                JSONObject _jObj = responsedat.getJSONObject(ii);

                newValues = new ContentValues();

                newValues.put("usuario", _jObj.getString("par_Empleado"));
                newValues.put("fecha", _jObj.getString("par_Fecha"));

                String Desde = mySQLiteAdapter.agregarCeros(_jObj.getString("par_HH_Desde"), 2) + ":" + mySQLiteAdapter.agregarCeros(_jObj.getString("par_MM_Desde"), 2);
                String Hasta = mySQLiteAdapter.agregarCeros(_jObj.getString("par_HH_Hasta"), 2) + ":" + mySQLiteAdapter.agregarCeros(_jObj.getString("par_MM_Hasta"), 2);

                newValues.put("desde", Desde);
                newValues.put("hasta", Hasta);
                newValues.put("cod_preventivo", _jObj.getString("par_Diario"));
                newValues.put("operador", StaticVars.operador);

                mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_preventivo", null, newValues);
            }
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        try {
            String operaciones = data.getString("operaciones");
            JSONArray responsedat = new JSONArray(operaciones);

            // Both operation tables are cleared for this diario before refilling.
            mySQLiteAdapter.sqLiteDatabase.delete("opedia", "opd_diario=? ", new String[]{String.valueOf(idDiario)});
            mySQLiteAdapter.sqLiteDatabase.delete("operaciones_preventivo", "cod_preventivo=?", new String[]{String.valueOf(idDiario)});

            for (int ii = 0; ii < responsedat.length(); ii++) {
                JSONObject _jObj = responsedat.getJSONObject(ii);

                newValues = new ContentValues();

                newValues.put("opd_diario", _jObj.getString("opd_preventivo"));
                newValues.put("opd_codmaquina", _jObj.getString("opd_codmaq"));
                newValues.put("opd_operacion", _jObj.getString("opd_operacion"));

                String opd_resultado = _jObj.getString("opd_resultado");

                // A JSON null read as the text "null" is stored as an empty result; an absent key
                // throws instead and ends the section.
                if (opd_resultado.equals("null")) {
                    opd_resultado = "";
                }

                newValues.put("opd_resultado", opd_resultado);

                String opd_resultadon = _jObj.getString("opd_resultadoN");

                if (opd_resultadon.equals("null")) {
                    opd_resultadon = "";
                }

                newValues.put("opd_resultadon", opd_resultadon);

                mySQLiteAdapter.sqLiteDatabase.insert("opedia", null, newValues);

                newValues = new ContentValues();

                String operacion = _jObj.getString("ope_descripcion");

                newValues.put("operacion", _jObj.getString("opd_operacion"));
                newValues.put("noperacion", operacion);
                // The cleaned result is copied into both tables.
                newValues.put("resultado", opd_resultado);
                newValues.put("cod_preventivo", _jObj.getString("opd_preventivo"));

                mySQLiteAdapter.sqLiteDatabase.insert("operaciones_preventivo", null, newValues);
            }
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        try {
            // The operations array is parsed a second time so that checkExistsOperacion inserts or
            // updates each operation's catalogue entry.
            String operaciones = data.getString("operaciones");
            JSONArray responsedat = new JSONArray(operaciones);

            for (int ii = 0; ii < responsedat.length(); ii++) {
                JSONObject _jObj = responsedat.getJSONObject(ii);
                checkExistsOperacion(_jObj.getString("opd_operacion"), _jObj.getString("ope_descripcion"), _jObj.getString("opd_tipo"), _jObj.getString("ope_orden"));
            }
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        try {
            String archivos = data.getString("archivos");
            JSONArray responsedat = new JSONArray(archivos);

            mySQLiteAdapter.sqLiteDatabase.delete("archivo_preventivo", "cod_preventivo=?", new String[]{String.valueOf(idDiario)});

            for (int ii = 0; ii < responsedat.length(); ii++) {
                JSONObject jObj = responsedat.getJSONObject(ii);

                newValues = new ContentValues();

                newValues.put("archivo", jObj.getString("archivo"));
                // The stored path is the payload src under StaticVars.rutaDisco and the DorlaTo
                // folder.
                newValues.put("src", StaticVars.rutaDisco + "/DorlaTo/" + jObj.getString("src"));
                newValues.put("cod_preventivo", jObj.getString("cod_preventivo"));
                newValues.put("operador", StaticVars.operador);

                mySQLiteAdapter.sqLiteDatabase.insert("archivo_preventivo", null, newValues);

                String filePath = jObj.getString("src");
                String nombreArchivo = jObj.getString("archivo");
                // The extension keeps its dot: "foto.jpg" gives ".jpg". A name without a dot makes
                // lastIndexOf return -1, substring throws, and the catch ends the archivos
                // section.
                String extension = nombreArchivo.substring(nombreArchivo.lastIndexOf("."));

                File f = new File(filePath);

                if (!f.exists()) {
                    // A download is requested only when nothing exists at filePath, the src
                    // exactly as sent.
                    Utils.getImageFromUploads(getApplicationContext(), nombreArchivo, extension);
                }

                // Set for every file row, whether or not a download was requested.
                StaticVars.existsFiles = true;
            }
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        // Cleared unconditionally, even if the caller had set it before.
        SQLiteAdapter.recibiendo = false;
    }

    /**
     * Same replace-by-section scheme as setPropiedadesDiario, for the gastos, manoObra and
     * archivos of one correctivo, with the same open-adapter precondition.
     */
    private void setPropiedadesCorrectivo(JSONObject data, String idCorrectivo) {
        SQLiteAdapter.recibiendo = true;

        ContentValues newValues = new ContentValues();

        try {
            String gastos = data.getString("gastos");
            JSONArray responsedat = new JSONArray(gastos);

            mySQLiteAdapter.sqLiteDatabase.delete("gastos_correctivo", "cod_correctivo=?", new String[]{String.valueOf(idCorrectivo)});

            for (int ii = 0; ii < responsedat.length(); ii++) {
                JSONObject _jObj = responsedat.getJSONObject(ii);

                newValues = new ContentValues();

                String material = _jObj.getString("par_texto");
                String precio = _jObj.getString("par_precioUnidad");
                String unidades = _jObj.getString("par_unidades");

                newValues.put("material", material);
                newValues.put("precio", precio);
                newValues.put("unidades", unidades);
                // cod_correctivo comes from the par_Aviso of each entry, while the delete above
                // used idCorrectivo.
                newValues.put("cod_correctivo", _jObj.getString("par_Aviso"));
                newValues.put("operador", StaticVars.operador);

                mySQLiteAdapter.sqLiteDatabase.insert("gastos_correctivo", null, newValues);
            }
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        try {
            String manoObra = data.getString("manoObra");
            JSONArray responsedat = new JSONArray(manoObra);

            mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_correctivo", "cod_correctivo=?", new String[]{String.valueOf(idCorrectivo)});

            for (int ii = 0; ii < responsedat.length(); ii++) {
                JSONObject _jObj = responsedat.getJSONObject(ii);

                newValues = new ContentValues();

                newValues.put("usuario", _jObj.getString("par_Empleado"));
                newValues.put("fecha", _jObj.getString("par_Fecha"));

                String Desde = mySQLiteAdapter.agregarCeros(_jObj.getString("par_HH_Desde"), 2) + ":" + mySQLiteAdapter.agregarCeros(_jObj.getString("par_MM_Desde"), 2);
                String Hasta = mySQLiteAdapter.agregarCeros(_jObj.getString("par_HH_Hasta"), 2) + ":" + mySQLiteAdapter.agregarCeros(_jObj.getString("par_MM_Hasta"), 2);

                newValues.put("desde", Desde);
                newValues.put("hasta", Hasta);
                newValues.put("cod_correctivo", _jObj.getString("par_Aviso"));
                newValues.put("operador", StaticVars.operador);

                mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_correctivo", null, newValues);
            }
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        try {
            String archivos = data.getString("archivos");
            JSONArray responsedat = new JSONArray(archivos);

            mySQLiteAdapter.sqLiteDatabase.delete("archivo_correctivo", "cod_correctivo=?", new String[]{String.valueOf(idCorrectivo)});

            for (int ii = 0; ii < responsedat.length(); ii++) {
                JSONObject jObj = responsedat.getJSONObject(ii);

                newValues = new ContentValues();

                newValues.put("archivo", jObj.getString("archivo"));
                newValues.put("src", StaticVars.rutaDisco + "/DorlaTo/" + jObj.getString("src"));
                // Here the code comes from the entry's own cod_correctivo.
                newValues.put("cod_correctivo", jObj.getString("cod_correctivo"));
                newValues.put("operador", StaticVars.operador);

                mySQLiteAdapter.sqLiteDatabase.insert("archivo_correctivo", null, newValues);

                String filePath = jObj.getString("src");
                String nombreArchivo = jObj.getString("archivo");
                // Same extension rule as in setPropiedadesDiario: the text from the last dot on,
                // and a name with no dot ends the section.
                String extension = nombreArchivo.substring(nombreArchivo.lastIndexOf("."));

                File f = new File(filePath);

                if (!f.exists()) {
                    Utils.getImageFromUploads(getApplicationContext(), nombreArchivo, extension);
                }

                StaticVars.existsFiles = true;
            }
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        SQLiteAdapter.recibiendo = false;
    }

    /**
     * Inserts or updates one catalogue row in operaciones, keyed on ope_codigo. It assigns a new
     * adapter to mySQLiteAdapter and closes it before returning, so the field then holds a closed
     * adapter.
     */
    private void checkExistsOperacion(String codigoOperacion, String operacion, String tipo, String orden) {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        String query = "SELECT * from operaciones Where ope_codigo=?;";

        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(codigoOperacion)});

        // Both branches write the same four columns; only insert versus update differs.
        if (_mCursor.getCount() == 0) {
            ContentValues newValues = new ContentValues();

            newValues.put("ope_codigo", codigoOperacion);
            newValues.put("ope_tipo", tipo);
            newValues.put("ope_nombre", operacion);
            newValues.put("ope_orden", orden);

            mySQLiteAdapter.sqLiteDatabase.insert("operaciones", null, newValues);
        } else {
            ContentValues newValues = new ContentValues();

            newValues.put("ope_codigo", codigoOperacion);
            newValues.put("ope_tipo", tipo);
            newValues.put("ope_nombre", operacion);
            newValues.put("ope_orden", orden);

            mySQLiteAdapter.sqLiteDatabase.update("operaciones", newValues, "ope_codigo=?", new String[]{String.valueOf(codigoOperacion)});
        }

        _mCursor.close();

        mySQLiteAdapter.close();
    }

    /**
     * Builds the tap action for notifications, which opens Splash on top of its parent stack.
     */
    private PendingIntent getEmptyPendingIntent(Context context) {
        Intent resultIntent = new Intent(context, Splash.class);

        // A unique action per call makes each Intent differ under filterEquals, so each call gets
        // its own PendingIntent rather than one shared across notifications.
        resultIntent.setAction(Long.toString(System.currentTimeMillis()));

        // These flags bring an existing Splash forward instead of stacking another copy.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        stackBuilder.addParentStack(Splash.class);
        stackBuilder.addNextIntent(resultIntent);

        int count = stackBuilder.getIntentCount();

        // Request code 0 with FLAG_UPDATE_CURRENT; the PendingIntents stay distinct because of the
        // action set above.
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Posts one system notification titled "Master Tools" with the given text, on the channel
     * created here.
     */
    public void createNotification(String text) {
        long millis = new Date().getTime();
        String tempStr = String.valueOf(millis);
        // The id is the last five digits of the current millis: 1700000012345 gives
        // "12345", which is 12345, and "00123" gives 123. Ids repeat every 100 s, and two
        // notifications in the same millisecond share an id, so the later one replaces the
        // earlier.
        String last5Str = tempStr.substring(tempStr.length() - 5);
        int notificationId = Integer.valueOf(last5Str);
        // A constant id, so every notification from this class lands on one channel.
        String NOTIFICATION_CHANNEL_ID = "my_channel_id_01";

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

        // Channels exist from Android 8.0 (API 26). Creating one that already exists keeps the
        // user's settings, so this runs on every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            // Pattern in ms: wait 0, vibrate 1000, pause 500, vibrate 1000.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The large icon is decoded from resources on each call.
        Bitmap largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.logomt_icon_notificaciones);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
        // On Android 8.0 and above the channel's sound, vibration and lights take precedence;
        // setSound and setVibrate only apply below that.
        Notification mNotification = notificationBuilder
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setSmallIcon(R.drawable.logomt_notification)
                .setContentTitle("Master Tools")
                .setContentText(text)
                .setLargeIcon(largeIcon)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{1000, 1000})  //Wait 1000 ms, then vibrate for 1000 ms
                .setContentIntent(getEmptyPendingIntent(this))
                .setAutoCancel(true)
                .build();
        // A notification posted with an id already on screen replaces that one.
        notificationManager.notify(notificationId, mNotification);
    }

    /**
     * Posts the notificacionesRecibidas acknowledgement, then clears both in-progress codes, which
     * lets onNewNotification accept events again. The codes are cleared once the request is
     * queued, not when the server answers. If building or queuing throws, they stay set.
     */
    private void setNotificacionesRecibidas(String module, String numberModule, String cambioOperario) {
        try {
            SendNotificacionesRecibidas(StaticVars.operador, module, numberModule, cambioOperario);

            avi_Codigo = "";
            dia_Codigo = "";
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }
    }

    /**
     * This is the form-encoded POST with function notificacionesRecibidas. The response and any
     * error are only logged, and all calls share one request queue.
     */
    private void SendNotificacionesRecibidas(final String operador, final String module, final String numberModule, final String cambioOperario) {
        final String idNotificacionEnviada = idNotificacion;
        // Both POST helpers go to R.string.linkApiNode and differ only in the function parameter.
        String url = getString(R.string.linkApiNode);
        Log.w(getClass().getName(), url);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);

                try {
                    Log.i("Response", response.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // action, sync and web are always "1"; the other fields carry the operator, the
                // module name, the record code, the cambioOperario marker and the event id.
                params.put("action", "1");
                params.put("sync", "1");
                params.put("web", "1");
                params.put("operador", operador);
                params.put("modulo", module);
                params.put("nromodulo", numberModule);
                params.put("cambio_operario", cambioOperario);
                // The id copied when the request was built, not the field's current value.
                params.put("idNotificacion", idNotificacionEnviada);
                params.put("function", "notificacionesRecibidas");

                return params;
            }

            // Returns Volley's default form content type, which matches the params from getParams.
            @Override
            public String getBodyContentType() {
                return super.getBodyContentType();
            }
        };

        // Queued asynchronously; the method returns before the request is sent.
        getRequestQueue().add(postRequest);
    }

    /**
     * Tells the server that an event is being processed. It is called at the start of each aviso
     * or diario event, before any local change, and is otherwise identical to
     * SendNotificacionesRecibidas.
     */
    private void SendProcesandoNotificacion(final String operador, final String module, final String numberModule, final String cambioOperario) {
        final String idNotificacionEnviada = idNotificacion;
        String url = getString(R.string.linkApiNode);
        Log.w(getClass().getName(), url);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);

                try {
                    Log.i("Response", response.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "1");
                params.put("sync", "1");
                params.put("web", "1");
                params.put("operador", operador);
                params.put("modulo", module);
                params.put("nromodulo", numberModule);
                params.put("cambio_operario", cambioOperario);
                params.put("idNotificacion", idNotificacionEnviada);
                // Only this value differs from the recibidas request.
                params.put("function", "procesandoNotificacion");

                return params;
            }

            @Override
            public String getBodyContentType() {
                return super.getBodyContentType();
            }
        };

        getRequestQueue().add(postRequest);
    }

    /**
     * Lazily creates the shared queue with the application context, not the service instance.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Ends a handled event: clears procesando, sends NOTIFICATION_RESULT with "1" to local
     * listeners, then clears recibiendo. broadcaster must already be set by onStartCommand.
     */
    private void enviarRecibido() {
        SQLiteAdapter.procesando = false;
        Intent intent = new Intent(NOTIFICATION_RESULT);
        intent.putExtra(NOTIFICATION_MESSAGE, "1");
        broadcaster.sendBroadcast(intent);
        SQLiteAdapter.recibiendo = false;
    }
}
