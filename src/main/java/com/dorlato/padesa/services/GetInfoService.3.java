package com.dorlato.padesa.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.dorlato.padesa.R;
import com.dorlato.padesa.activities.MainActivity;
import com.dorlato.padesa.activities.Splash;
import com.dorlato.padesa.models.Correctivo;
import com.dorlato.padesa.utils.ConnectionDetector;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;

import im.delight.android.ddp.Meteor;
import im.delight.android.ddp.MeteorCallback;
import im.delight.android.ddp.db.Document;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that takes Meteor DDP data callbacks and mirrors them into StaticVars.listaCorrectivo,
 * the local SQLite tables and local broadcasts, and posts user notifications. mMeteor is static,
 * so every instance shares one client.
 */
public class GetInfoService extends Service implements MeteorCallback {

    private String AVI_CODIGO_LEIDO = "";
    private String idNotificacion;

    private NotificationManager mNotificationManager;
    private LocalBroadcastManager broadcaster;
    private SQLiteAdapter mySQLiteAdapter;

    private String avi_Codigo;
    private String dia_Codigo;

    private ArrayList<HashMap<String, String>> offlineListCorrectivo = new ArrayList<>();

    private String DOC = "";
    private String DOCUMENTID = "";
    /**
     * The summary always uses id 100, so each new summary replaces the previous one. Single
     * notifications count up from 101, so they never collide with it.
     */
    int bundleNotificationId = 100;
    int singleNotificationId = 100;

    NotificationManager notificationManager;
    NotificationCompat.Builder summaryNotificationBuilder;

    public static Meteor mMeteor;

    private static int stateService = 0;


    @Override
    public void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson) {

        System.out.println("Data changed in <" + collectionName + "> in document <" + documentID + ">");
        System.out.println("    Updated: " + updatedValuesJson);
        System.out.println("    Removed: " + removedValuesJson);

        // Cambios en las Averias
        if (collectionName.equals("trazabilidad")) {

            Log.i("documentID Updated::::", documentID);

            // Ids in listaCorrectivo are compared without dashes, e.g. "ab-12-cd" becomes
            // "ab12cd".
            String documentID1 = documentID.replaceAll("-", "");

            Document[] documents = mMeteor.getDatabase().getCollection(collectionName).find();
            for(int i = 0; i < documents.length; i++){
                Object obj = documents[i];

                Gson gson = new Gson();
                String json = gson.toJson(obj);

                try {

                    String tmp = json;
                    // Gson serializes the document's private fields, and the document's own values
                    // sit under "mFields". This depends on that internal field name.
                    String _data = new JSONObject(tmp).getString("mFields");

                    String jsonresponse = _data;
                    JSONObject jObj        = new JSONObject (jsonresponse);

                    // getString throws JSONException when any of these keys is missing. The catch
                    // below then skips this document.
                    String avi_codigo       = jObj.getString("aviso");
                    String tra_operador        = jObj.getString("operador");
                    String tra_fecha        = jObj.getString("fecha");
                    String tra_nombre_detector         = jObj.getString("detector");
                    String tra_nombre_responsable      = jObj.getString("responsable");
                    String tra_estado_averia   = jObj.getString("estado");
                    String tra_observaciones      = jObj.getString("categoria");
                    String tra_leido = jObj.getString("leido");

                    String fecha = tra_fecha;

                    if(tra_estado_averia.equals("FINALIZADO")){
                        int idx = 0;
                        for (int ii = 0; ii< StaticVars.listaCorrectivo.size(); ii++) {
                            if(StaticVars.listaCorrectivo.get(ii).get_id().equals(documentID1)){
                                return;
                            }
                        }
                        StaticVars.listaCorrectivo.remove(idx);
                        return;
                    }
                    else if(tra_estado_averia.equals("PENDIENTE DE REVISION") || tra_estado_averia.equals("ASIGNADO")){
                        int idx = 0;
                        for (int ii = 0; ii< StaticVars.listaCorrectivo.size(); ii++) {
                            if(StaticVars.listaCorrectivo.get(ii).get_id().equals(documentID1)){
                                return;
                            }
                        }
                        StaticVars.listaCorrectivo.remove(idx);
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
                        // Matches by aviso code, not by document id. Only the first match is
                        // updated, and the method stops there.
                        for (int ii = 0; ii< StaticVars.listaCorrectivo.size(); ii++) {
                            if(StaticVars.listaCorrectivo.get(ii).getAvi_codigo().equals(avi_codigo)){

                                Correctivo _item = StaticVars.listaCorrectivo.get(ii);
                                _item.setAvi_estado(tra_estado_averia);
                                _item.setAvi_visto(tra_leido);
                                StaticVars.listaCorrectivo.set(ii, _item);

                                // The action and extra key must equal the strings the receivers
                                // register. LocalBroadcastManager delivers only inside this
                                // process.
                                Intent intent = new Intent("com.mastertool.backend.NotificationService.NOTIFICATION_RESULT_TRAZABILIDAD");
                                intent.putExtra("com.mastertool.backend.SendService.MSG", "CONECTADO");
                                broadcaster.sendBroadcast(intent);

                                return;
                            }
                        }
                        // Listeners get the same broadcast whether or not a list item was updated.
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

    @Override
    public void onDataRemoved(String collectionName, String documentID) {

        try {
            System.out.println("Data removed from <" + collectionName + "> in document <" + documentID + ">");

            setNotificacionDesplegada(documentID);

            // Each collection maps to its own refresh action. A receiver only reacts if its
            // registered action string matches exactly.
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

                    int idx = 0;
                    for (int ii = 0; ii< StaticVars.listaCorrectivo.size(); ii++) {
                        if(StaticVars.listaCorrectivo.get(ii).get_id().equals(documentID)){
                            return;
                        }
                    }
                    StaticVars.listaCorrectivo.remove(idx);
                    break;
                }
            }

        } catch (Exception er) {

        }
    }

    public static boolean checkInternet(Context context) {
        ConnectionDetector cd = new ConnectionDetector(context);
        return cd.isConnectingToInternet();
    }

    /**
     * Drops every queued row whose "idlocal" equals id and whose "funcion" equals _modulo. id must
     * be non-null, and every row needs a "funcion" value, or the loop throws.
     */
    public void setModificado(ArrayList<HashMap<String, String>> offlineList, String campo, String id, String _modulo ) {

        try{

            // Iterates backwards so removing index i does not shift the rows still to be visited.
            for(int i = offlineList.size() - 1; i > -1; i--) {

                // getting listitem data
                String valor = offlineList.get(i).get("idlocal");
                String modulo = offlineList.get(i).get("funcion");

                if (id.equals(valor) && modulo.equals(_modulo)) {

                    offlineList.remove(i);
                }
            }
            // Clears the sending flag even when no row matched.
            mySQLiteAdapter.enviando = false;
            mySQLiteAdapter.saveArrayList(mySQLiteAdapter.offlineList, "offlineList");

        }
        catch(Exception er){

            Log.e("Error:::::::::::::::::: ", er.toString());
        }
    }

    /**
     * Clears the sending flag and removes the foreground notification. true in stopForeground also
     * dismisses it.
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
     * Builds the ongoing "sending" notification. On O and later the channel is created only if
     * absent. Its id must equal the one passed to the builder below.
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

        // SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity instead of stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each call.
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

        // Indeterminate, so the max and current values are ignored.
        notificationBuilder.setProgress(100, 0, true);

        // Public visibility, shown in full on the lock screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setVisibility(1);
        }

        return notificationBuilder.build();
    }


    /**
     * Shows a grouped notification (single plus summary) unless one for DOC was already shown.
     */
    public void createNotification(String str_notification) {

        // Duplicate check and bookkeeping use the DOC and DOCUMENTID fields, not the argument.
        // Callers must set DOC before calling, as the operator handlers do.
        String notification = str_notification;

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

        // The request code is the fixed summary id, so every summary tap shares one PendingIntent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, bundleNotificationId, resultIntent, 0);

        Bitmap bm = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.logomt_icon_notificaciones);


        summaryNotificationBuilder = new NotificationCompat.Builder(this, "bundle_channel_id")
                .setGroup(bundle_notification_id)
                .setGroupSummary(true)
                .setContentTitle("Master Tools")
                .setContentText(notification)
                .setSmallIcon(R.drawable.logomt_notification)
                .setLargeIcon(bm)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{1000, 1000})
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent);

        // First call moves 100 to 101, later calls go 102, 103 and so on. This keeps single ids
        // apart from the summary id.
        if(singleNotificationId == bundleNotificationId){
            singleNotificationId = bundleNotificationId + 1;
        }
        else{
            singleNotificationId = singleNotificationId + 1;
        }

        Intent resultIntent_single = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
        resultIntent_single.setPackage(null);
        resultIntent_single.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        resultIntent_single.putExtra("notification", "Single notification clicked");
        resultIntent_single.putExtra("notification_id", singleNotificationId);

        // A distinct request code per single notification keeps each PendingIntent separate. With
        // flags 0 an equal one would be returned unchanged, carrying the first notification_id.
        PendingIntent resultPendingIntent_Single = PendingIntent.getActivity(this, singleNotificationId, resultIntent_single, 0);

        // Crear una notificación distinta
        NotificationCompat.Builder notification_ = new NotificationCompat.Builder(this, "bundle_channel_id")
                .setGroup(bundle_notification_id)
                .setContentTitle("Master Tools")
                .setContentText(notification)
                .setSmallIcon(R.drawable.logomt_notification)
                .setLargeIcon(bm)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{1000, 1000})
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent_Single);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O)
        {

            // Creating a channel whose id already exists does not reset settings the user changed.
            // Repeating it on every call is harmless.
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
     * Posts a standalone "read" notice. The title uses AVI_CODIGO_LEIDO as it stands at call time,
     * and averia shows in the expanded text.
     */
    public void createNotificationWithBody(String str_notification, String maquina, String averia) {

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O)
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

        // Seconds since epoch, reduced to fit an int. For example, 1,700,000,000,000 ms becomes id
        // 1,700,000,000. Two calls within the same second get the same id, and the later one
        // replaces the earlier.
        int m = (int) ((new Date().getTime()/1000L)%Integer.MAX_VALUE);
        notificationManager.notify(m, notif);
    }

    /**
     * Builds a PendingIntent that opens Splash with its parent stack.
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

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        return resultPendingIntent;
    }

    /**
     * Handles a notice that an aviso moved to another operator. It is ignored when logged out or
     * while a send is in progress, so an upload is not competing with these deletes.
     */
    private void onOperadorAvisoCambiado(JSONObject args) {

        if (!StaticVars.logged) {
            return;
        }

        if (mySQLiteAdapter.enviando) {

            return;
        }
        // Set before any work and cleared on both the success and the error path, so the flag does
        // not stay set.
        mySQLiteAdapter.recibiendo = true;

        final JSONObject data = args;

        try {

            String accion = data.getString("action");
            String tabla = data.getString("tabla");
            idNotificacion = data.getString("idNotificacion");
            Log.i("idNotificacion Aviso ::::::", idNotificacion);

            JSONObject jObj = data.getJSONObject("fields_values_olds");

            String avi_Codigo = jObj.getString("avi_Codigo");

            String cod_empleado = jObj.getString("AVI_ESTADO");

            // A fresh adapter is opened for writing, so this handler does not depend on the state
            // of the previous one.
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());

            mySQLiteAdapter.openToWrite();

            String query = "SELECT * from avisos Where avi_Codigo=?;";
            Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{avi_Codigo});

            // The user is told only when the aviso existed locally. The delete below runs either
            // way, and deleting zero rows changes nothing.
            if(_mCursor.getCount() > 0){

                DOC = "Correctivo N°: " + avi_Codigo + ", Fue Asignado a Otro Operador";
                createNotification("Correctivo N°: " + avi_Codigo + ", Fue Asignado a Otro Operador");
                Log.i("onOperadorAvisoCambiado:::::::::::::::::::::", "Correctivo N°: " + avi_Codigo + ", Fue Asignado a Otro Operador");
            }

            mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{avi_Codigo});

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

    /**
     * Same flow as the aviso handler, for a preventivo (diario). There is no login check here.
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

            // Stored in the field rather than a local, so the code stays readable after this
            // handler returns.
            dia_Codigo = jObj.getString("dia_Codigo");

            String cod_empleado = jObj.getString("DIA_ESTADO");

            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());

            mySQLiteAdapter.openToWrite();

            String query = "SELECT * from diario Where dia_codigo=?;";
            Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{dia_Codigo});

            if(_mCursor.getCount() > 0){

                DOC = "Preventivo N°: " + dia_Codigo + ", Fue Asignado a Otro Operador";
                createNotification("Preventivo N°: " + dia_Codigo + ", Fue Asignado a Otro Operador");
                Log.i("onOperadorDiarioCambiado:::::::::::::::::::::", "Preventivo N°: " + dia_Codigo + ", Fue Asignado a Otro Operador");
            }

            // Every table keyed by this preventivo code is cleared, so no child rows are left
            // pointing at the removed diario.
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

            // Tells listeners the change was applied, using the same action and extra as the aviso
            // handler.
            Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
            intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
            broadcaster.sendBroadcast(intent);

            mySQLiteAdapter.recibiendo = false;

        } catch (Exception ex) {

            mySQLiteAdapter.recibiendo = false;
            Log.e("Error: ", ex.getMessage());
        }
    }
}
