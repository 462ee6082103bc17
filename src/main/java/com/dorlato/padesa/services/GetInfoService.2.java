package com.dorlato.padesa.services;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dorlato.padesa.models.Correctivo;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;

import im.delight.android.ddp.Meteor;
import im.delight.android.ddp.MeteorCallback;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This service listens to the meteor backend,
 * its responsable to delete collections in meteor backend
 * and give a proper response to the services which send data to meteor
 */

public class GetInfoService extends Service implements MeteorCallback {
    /**
     * meteor instance shared with the rest of the app
     */
    public static Meteor mMeteor;
    private LocalBroadcastManager broadcaster;
    private SQLiteAdapter mySQLiteAdapter;
    private String AVI_CODIGO_LEIDO = "";
    private String DOC = "";
    private String DOCUMENTID="";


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
        // Holds the id of the most recent added document and is overwritten on every call.
        DOCUMENTID=id;
        try {
            if (collection.equals("trazabilidad")) {
                JSONObject jObj = new JSONObject(newValuesJson);
                String aviso = jObj.getString("aviso");
                String operador = jObj.getString("operador");
                String fecha = jObj.getString("fecha");
                String detector = jObj.getString("detector");
                String responsable = jObj.getString("responsable");
                String estado = jObj.getString("estado");
                String categoria = jObj.getString("categoria");
                // leido and motivo_reapertura are optional and default to "". Every other field is
                // required, and a missing one ends handling through the outer JSONException catch.
                String leido = jObj.has("leido") ? jObj.getString("leido") : "";
                String motivo_reapertura = jObj.has("motivo_reapertura") ? jObj.getString("motivo_reapertura") : "";
                // REALIZADO and ANULADO entries are ignored entirely. They are neither added to
                // nor updated in listaCorrectivo, and no broadcast is sent.
                if (estado.equals("REALIZADO")) {
                    return;
                }
                if (estado.equals("ANULADO")) {
                    return;
                }
                String ff = "";
                // An EJSON date arrives as a string such as {"$date":<millis>}, where "$date" sits
                // at index 2, so the test is true. A plain string gives -1 and is used unchanged.
                // A string that starts with "$date" gives 0 and is also used unchanged.
                if(fecha.indexOf("$date")>0) {
                    JSONObject ffJ = new JSONObject(fecha);
                    String tmpff = ffJ.getString("$date");
                    Date d = getDate(Long.valueOf(tmpff));
                    SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                    DateFormat f = new DateFormat();
                    // Dates are stored as dd-MM-yyyy. The formatted value is only used when the
                    // aviso is new to listaCorrectivo.
                    ff = f.format("dd-MM-yyyy", d).toString();
                }else{
                    ff=fecha;
                }

                // Matches on avi_codigo. Only the first match is updated, and the return skips the
                // append and the loading-result broadcast further down.
                for(int ii=0;ii<StaticVars.listaCorrectivo.size();ii++)
                {
                    if(StaticVars.listaCorrectivo.get(ii).getAvi_codigo().equals(aviso))
                    {
                        Correctivo c = StaticVars.listaCorrectivo.get(ii);
                        c.setAvi_estado(estado);
                        c.setAvi_visto(leido);
                        StaticVars.listaCorrectivo.set(ii, c);

                        // Lets views listening for trazabilidad refresh after an existing aviso
                        // changed estado or leido.
                        Intent intent = new Intent("com.mastertool.backend.NotificationService.NOTIFICATION_RESULT_TRAZABILIDAD");
                        intent.putExtra("com.mastertool.backend.SendService.MSG", "CONECTADO");
                        broadcaster.sendBroadcast(intent);
                        return;
                    }
                }
                // New entries are keyed by the meteor id. Only aviso, the formatted date,
                // operador, estado, leido and responsable are filled in; every other field is
                // blank or 0. detector, categoria and motivo_reapertura are read but not stored.
                StaticVars.listaCorrectivo.add(new Correctivo(id, aviso, "", "", "", "", "",
                        "",ff, "", "",
                        "", "", "", "", "", "",
                        "", "", operador, "",
                        estado, "", "", "", "", "",
                        "", "", "", leido, "",
                        "", responsable, ""
                        , "", 0, "",  "",  "","")) ;

                // Same broadcast as for an updated entry, sent after a new aviso was appended.
                Intent intent = new Intent("com.mastertool.backend.NotificationService.NOTIFICATION_RESULT_TRAZABILIDAD");
                intent.putExtra("com.mastertool.backend.SendService.MSG", "CONECTADO");
                broadcaster.sendBroadcast(intent);
            }
            if (collection.equals("notificacionesAvisosLeidos")) {
                JSONObject jObj = new JSONObject(newValuesJson);

                AVI_CODIGO_LEIDO = jObj.getString("avi_codigo");
                // averia and maquina are optional and default to "". avi_codigo is required, and a
                // missing one ends handling through the outer JSONException catch.
                String averia = jObj.has("averia") ? jObj.getString("averia") : "";
                String maquina = jObj.has("maquina") ? jObj.getString("maquina") : "";
                DOC = "Aviso: " + AVI_CODIGO_LEIDO + " Leido";

                String equipo = "Equipo: " + maquina;
                String averiaTxt = equipo + "\nAveria: " + averia;

                createNotificationWithBody("Aviso: " + AVI_CODIGO_LEIDO + " Leido",equipo,averiaTxt);

                // The read notice is shown before the meteor document is removed. If building the
                // notification throws, the document stays in meteor.
                mMeteor.remove("notificacionesAvisosLeidos", id);
                return;
            }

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

                    // A new adapter is opened for each handled document and replaces the one held
                    // in the field.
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
                    // replace inserts the row, or overwrites an existing row that clashes on a
                    // unique key of maquinas.
                    mySQLiteAdapter.sqLiteDatabase.replace("maquinas",null,values);
                    mMeteor.remove("maquinas", id);
                    return;
                }catch (Exception e){
                    return;
                }
            }
            if (collection.equals("dispatchdatas")) {
                    JSONObject jObj = new JSONObject(newValuesJson);
                    String idNotificacion = jObj.getString("idNotificacion");
                    String evento = jObj.getString("evento");
                    // AvisoNuevo and DiarioNuevo share one handler. An unknown evento is not
                    // handled, but the notification is still deleted on the server and removed
                    // below.
                    switch (evento) {
                        case "AvisoNuevo":
                            onNewNotification(jObj);
                            break;
                        case "DiarioNuevo":
                            onNewNotification(jObj);
                            break;
                        case "operadorDiarioCambiado":
                            onOperadorDiarioCambiado(jObj);
                            break;
                        case "operadorAvisoCambiado":
                            onOperadorAvisoCambiado(jObj);
                            break;
                    }
                    Log.i("eliminarNotificacion::::",idNotificacion);
                    // The server is asked to delete by idNotificacion, while the local collection
                    // is removed by the meteor document id. These are two different identifiers.
                    mMeteor.call("eliminarNotificacion",new Object[]{idNotificacion});
                    mMeteor.remove("dispatchdatas", id);
                    return;
                }



            if (collection.equals("remotesIDs")) {
                try {
                    JSONObject jObj = new JSONObject(newValuesJson);
                    // All four fields are read before any local write. A missing one throws
                    // JSONException, which is caught below, so nothing is written or removed for
                    // that document.
                    String tipo = jObj.getString("tipo");
                    String idremoto = jObj.getString("idremoto");
                    String idlocal = jObj.getString("idlocal");
                    String iddoc = jObj.getString("iddoc");


                    switch (tipo) {
                        case "cambioOperador":
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();

                            String operadorAsignado = jObj.getString("operadorAsignado");
                            // The local aviso is deleted only when it was reassigned away from the
                            // logged-in operador. The remotesIDs document is removed either way.
                            if (!operadorAsignado.equals(StaticVars.operador)) {
                                mySQLiteAdapter.sqLiteDatabase.delete("avisos", "_id=?", new String[]{idlocal});
                            }

                            mMeteor.remove(collection, id);

                            setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "cambioOperador");

                            Intent intent_cambio1 = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                            intent_cambio1.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                            broadcaster.sendBroadcast(intent_cambio1);

                            // Set on the adapter created for this document.
                            mySQLiteAdapter.recibiendo = false;

                            break;

                        case "DiarioEstado":
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();

                            String diario_estado_v = "";
                            String diario_estado_cambiado = "Select COALESCE(dia_observaciones_cambio, '') AS dia_observaciones_cambio From diario Where _id=? ";
                            // The do-while keeps the value from the last row returned. With no
                            // row, the value stays "" and modificado is cleared.
                            Cursor c_diario_estado_cambiado = mySQLiteAdapter.sqLiteDatabase.rawQuery(diario_estado_cambiado, new String[]{idlocal});
                            if (c_diario_estado_cambiado.moveToFirst()) {
                                do {
                                    diario_estado_v = c_diario_estado_cambiado.getString(c_diario_estado_cambiado.getColumnIndex("dia_observaciones_cambio"));
                                } while (c_diario_estado_cambiado.moveToNext());
                            }

                            final ContentValues valuesDiarioEstado = new ContentValues();

                            // modificado is blanked only when no observaciones change is still
                            // waiting. Otherwise the row keeps its flag so that change is still
                            // sent. The Preventivo case below mirrors this for the opposite field.
                            if (diario_estado_v.equals("")) {
                                valuesDiarioEstado.put("modificado", "");
                            }

                            // Only the estado change is cleared. A pending
                            // dia_observaciones_cambio is left for the Preventivo confirmation.
                            valuesDiarioEstado.put("dia_estado_cambio", "");

                            mySQLiteAdapter.sqLiteDatabase.update("diario", valuesDiarioEstado, "_id=?", new String[]{idlocal});

                            mMeteor.remove(collection, id);
                            Toast.makeText(getApplicationContext(), "Estado Preventivo, Recibido", Toast.LENGTH_SHORT).show();
                            setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "estado_diario");

                            break;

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

                            // Same rule as DiarioEstado, applied to avisos. The flag is kept while
                            // avi_observaciones_cambio still holds a pending change.
                            if (aviso_estado_v.equals("")) {
                                valuesAvisoEstado.put("modificado", "");
                            }

                            // Only the estado change is cleared. avi_observaciones_cambio is left
                            // as it is.
                            valuesAvisoEstado.put("avi_estado_cambio", "");

                            mySQLiteAdapter.sqLiteDatabase.update("avisos", valuesAvisoEstado, "_id=?", new String[]{idlocal});

                            mMeteor.remove(collection, id);
                            Toast.makeText(getApplicationContext(), "Estado Correctivo, Recibido", Toast.LENGTH_SHORT).show();
                            setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "estado_aviso");

                            break;
                        case "ManoObraPreventivo":
                            // An empty idremoto leaves the local row untouched. The refresh
                            // broadcast, both meteor removals and the modificado resets still run.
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

                            mMeteor.remove(collection, id);
                            // iddoc is the id of the synced document in its own meteor collection.
                            // It is removed together with the remotesIDs entry that confirmed it.
                            mMeteor.remove("mano_de_obra_preventivo", iddoc);
                            setModificadoPorID("mano_de_obra_preventivo", "_id", idlocal);
                            setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "mano_de_obra_preventivo");
                            break;
                        case "Correctivo":
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();

                            final ContentValues valuesCorrectivo = new ContentValues();

                            // Unlike the estado and observaciones cases, modificado is cleared
                            // here without checking for other pending changes on the row.
                            valuesCorrectivo.put("modificado", "");


                            mySQLiteAdapter.sqLiteDatabase.update("avisos", valuesCorrectivo, "_id=?", new String[]{idlocal});

                            mMeteor.remove(collection, id);
                            setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "avisos");
                            break;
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
                            // If the aviso was deleted above, its row is gone and this update
                            // matches nothing. The meteor documents are still removed and the send
                            // result is still broadcast.
                            mySQLiteAdapter.sqLiteDatabase.update("avisos", valuesAvisoEditar, "_id=?", new String[]{idlocal});


                            mMeteor.remove(collection, id);
                            mMeteor.remove("avisos", iddoc);
                            setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "avisoseditar");
                            // Set on the adapter created for this AvisoEditar confirmation, before
                            // the send result is broadcast.
                            mySQLiteAdapter.enviando = false;

                            // Sent after every AvisoEditar confirmation, whether or not the aviso
                            // was dropped locally.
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

                        case "GastosPreventivo":
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            ContentValues valuesMat = new ContentValues();
                            // There is no empty check here, unlike ManoObraPreventivo, so idremoto
                            // is written even when it is "".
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
                            ContentValues valuesMatManoObra = new ContentValues();
                            // Same as GastosPreventivo: idremoto is written without an empty
                            // check.
                            valuesMatManoObra.put("idremoto", idremoto);
                            mySQLiteAdapter.sqLiteDatabase.update("gastos_correctivo", valuesMatManoObra, "_id=?", new String[]{idlocal});
                            Intent intentMatCorrectivo = new Intent("REFRESH_MESSAGE_GASTOS_CORRECTIVO");
                            intentMatCorrectivo.putExtra("REFRESH", "1");
                            broadcaster.sendBroadcast(intentMatCorrectivo);

                            mMeteor.remove(collection, id);
                            mMeteor.remove("gastos_correctivo", iddoc);
                            setModificadoPorID("gastos_correctivo", "_id", idlocal);
                            setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "gastos_correctivo");
                            break;
                        case "OperacionesPreventivo":

                            // No local database write happens here beyond the modificado resets.
                            setModificadoPorID("opedia", "_id", idlocal);
                            mMeteor.remove(collection, id);
                            setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "opedia");
                            break;
                        case "EquiposPreventivo":

                            setModificadoPorID("equipos_preventivo", "_id", idlocal);
                            mMeteor.remove(collection, id);
                            setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "equipos_preventivo");
                            break;

                        case "Preventivo":
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();

                            String diario_v = "";
                            String diario_cambiado = "Select COALESCE(dia_estado_cambio, '') AS dia_estado_cambio From diario Where _id=? ";
                            // Reads the pending estado change of the same diario row. The do-while
                            // keeps the last row's value, and "" when no row exists.
                            Cursor c_diario_cambiado = mySQLiteAdapter.sqLiteDatabase.rawQuery(diario_cambiado, new String[]{idlocal});
                            if (c_diario_cambiado.moveToFirst()) {
                                do {
                                    diario_v = c_diario_cambiado.getString(c_diario_cambiado.getColumnIndex("dia_estado_cambio"));
                                } while (c_diario_cambiado.moveToNext());
                            }

                            final ContentValues valuesPreventivo = new ContentValues();

                            // modificado is blanked only when no estado change is still waiting in
                            // dia_estado_cambio. Otherwise the row keeps its flag so the pending
                            // estado change is still sent.
                            if (diario_v.equals("")) {
                                valuesPreventivo.put("modificado", "");
                            }

                            // Only the observaciones change is cleared here. A pending
                            // dia_estado_cambio is left for its own DiarioEstado confirmation.
                            valuesPreventivo.put("dia_observaciones_cambio", "");


                            mySQLiteAdapter.sqLiteDatabase.update("diario", valuesPreventivo, "_id=?", new String[]{idlocal});

                            mMeteor.remove(collection, id);
                            setModificado(SQLiteAdapter.offlineList, "idlocal", idlocal, "observaciones_diario");

                            break;
                    }
                } catch (JSONException e) {
                    // Only JSON errors are caught here. Other exceptions from the database or
                    // meteor calls reach neither catch.
                    e.printStackTrace();
                }
            } else if (collection.equals("dataoperadors")) {
                // AvisoExistente and DiarioExistente share one handler, and other evento values
                // are ignored. Deletion goes only through the eliminarData server call with
                // idNotificacion.
                JSONObject jObj = new JSONObject(newValuesJson);
                String idNotificacion = jObj.getString("idNotificacion");
                String evento = jObj.getString("evento");
                switch (evento) {
                    case "AvisoExistente":
                        onNewData(jObj);
                        break;
                    case "DiarioExistente":
                        onNewData(jObj);
                        break;
                }
                Log.i("eliminarData::::", idNotificacion);
                mMeteor.call("eliminarData", new Object[]{idNotificacion});
            } else {
                Intent intent = new Intent("com.mastertool.services.LOADING_RESULT");
                intent.putExtra("com.mastertool.services.MSG", "Cerrar");
                broadcaster.sendBroadcast(intent);
            }


        } catch (JSONException e) {
            // A malformed payload or a missing required field ends handling here without removing
            // anything from meteor.
            e.printStackTrace();
        }
    }
}
