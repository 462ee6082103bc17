package com.dorlato.padesa.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;
import im.delight.android.ddp.MeteorCallback;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This service receives server data through MeteorCallback and mirrors preventives (diario),
 * correctives (avisos) and their conceptos into the local database. It announces finished work
 * with local broadcasts.
 */
public class GetInfoService extends Service implements MeteorCallback {
    private String avi_Codigo;
    private LocalBroadcastManager broadcaster;
    private String dia_Codigo;
    private String idNotificacion;
    private SQLiteAdapter mySQLiteAdapter;
    private String DOC = "";
    /**
     * These hold child row counts for the record being processed and are overwritten by each
     * notification. The avisos path sets only gastos, archivos and manoObra, so diamedi and
     * operaciones keep the values from the last diario notification.
     */
    private int gastos = 0;
    private int archivos = 0;
    private int manoObra = 0;
    private int operaciones = 0;
    private int diamedi = 0;

    /**
     * This returns the number of rows in table matching selection, which must contain exactly one
     * "?" placeholder bound to value. The long count from DatabaseUtils is narrowed to int.
     */
    private int countRows(String table, String selection, String value) {
        return (int) DatabaseUtils.queryNumEntries(mySQLiteAdapter.sqLiteDatabase, table, selection, new String[]{value});
    }

    /**
     * This applies one server change notification to the local SQLite database. The notification
     * must carry action, idNotificacion, tabla and fields_values_olds; tabla selects diario,
     * avisos or conceptos handling.
     */
    private void onNewData(JSONObject data) {
        // Notifications that arrive while no user is logged in are ignored entirely.
        if (!StaticVars.logged) {
            return;
        }
        // While the adapter is sending, an incoming notification is dropped, not queued: the
        // method returns before parsing and nothing is stored for a later retry.
        if (mySQLiteAdapter.enviando) return;
        // The receiving flag is raised before any parsing. Each branch below clears it before
        // returning, and the catch clears it when parsing fails.
        mySQLiteAdapter.recibiendo = true;
        StaticVars.existsFiles = false;
        try {
            String action = data.getString("action");
            idNotificacion = data.getString("idNotificacion");
            String tabla = data.getString("tabla");
            mySQLiteAdapter.procesando = true;
            // fields_values_olds supplies the record values for all three tables; only conceptos
            // also reads fields_values.
            JSONObject jObj = data.getJSONObject("fields_values_olds");
            if (tabla.equals("diario")) {
                dia_Codigo = jObj.getString("dia_Codigo");
                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                mySQLiteAdapter.openToWrite();
                diamedi = countRows("diamedi", "dim_diario=?", dia_Codigo);
                manoObra = countRows("mano_de_obra_preventivo", "cod_preventivo=?", dia_Codigo);
                gastos = countRows("gastos_preventivo", "cod_preventivo=?", dia_Codigo);
                archivos = countRows("firmas_preventivo", "cod_preventivo=?", dia_Codigo);
                operaciones = countRows("opedia", "opd_diario=?", dia_Codigo);

                String DIA_ESTADO = jObj.getString("DIA_ESTADO");
                // The server's REALIZADO is stored locally as FINALIZADO. This runs before the
                // dia_visto check below, so REALIZADO records are also inserted without dia_visto.
                if (DIA_ESTADO.equals("REALIZADO")) DIA_ESTADO = "FINALIZADO";
                String dia_FechaR = jObj.getString("dia_FechaR");
                // For a JSON null value, org.json's getString yields the text "null". This line
                // stores both that and an empty value as "" in dia_fechar.
                if (dia_FechaR.equals("") || dia_FechaR.equals("null")) dia_FechaR = "";
                // The validation check comes before the action check, so a VALIDADO record is
                // removed whatever the action is, and its child data is never fetched.
                if (DIA_ESTADO.equals("VALIDADO")) {
                    // A validated preventive is removed from the local database
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    String query = "SELECT * from diario Where dia_codigo=?;";
                    Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{dia_Codigo});
                    // The notification is shown only when the record existed locally. The delete
                    // runs in either case and simply affects zero rows when the code is absent.
                    if (_mCursor.getCount() > 0) {
                        createNotification("Preventivo N°: " + dia_Codigo + " Validado");
                    }
                    mySQLiteAdapter.sqLiteDatabase.delete("diario", "dia_codigo=?", new String[]{dia_Codigo});
                    // Receivers must match this action string and extra key exactly, including
                    // their differing prefixes. The value "1" is the only payload.
                    Intent intent1 = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                    intent1.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                    broadcaster.sendBroadcast(intent1);
                    mySQLiteAdapter.recibiendo = false;
                    return;
                }
                // This branch inserts without first checking for an existing row with the same
                // dia_codigo.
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

                    // The address, phone and grouping keys are optional and default to "" when
                    // absent. The required keys read with getString throw if missing.
                    String direccion = "", telefono = "", dia_agrupacionDescripcion = "";
                    if (!jObj.has("direccion")) direccion = ""; else direccion = jObj.getString("direccion");
                    if (!jObj.has("telefono")) telefono = ""; else telefono = jObj.getString("telefono");
                    if (!jObj.has("dia_agrupacionDescripcion")) dia_agrupacionDescripcion = ""; else dia_agrupacionDescripcion = jObj.getString("dia_agrupacionDescripcion");
                    contentValues.put("dia_direccion", direccion);
                    contentValues.put("dia_telefono", telefono);
                    contentValues.put("dia_agrupacionDescripcion", dia_agrupacionDescripcion);
                    // dia_visto is written as "0" only for records that are not finalized.
                    // Finalized records are inserted without that column.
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


                    // The equipos, manoObra, gastos, operaciones, archivos and documentos_registro
                    // arrays are required. If one is missing, getJSONArray throws after the diario
                    // row is already inserted, so the row stays while the notification, the
                    // NuevoPreventivo flag and the broadcast are skipped.
                    mySQLiteAdapter.close();
                    GetDataAsyncTaskDiamediRefreshing(data.getJSONArray("equipos"));
                    GetDataAsyncTaskManoObraDiario(data.getJSONArray("manoObra"));
                    GetDataAsyncTaskGastosDiario(data.getJSONArray("gastos"));
                    GetDataAsyncTaskOperaciones(data.getJSONArray("operaciones"));
                    getArchivosDiario(data.getJSONArray("archivos"));
                    // archivosEquipos is the only optional child array; when it is absent, that
                    // step is skipped.
                    if (data.has("archivosEquipos")) getArchivosEquipos(data.getJSONArray("archivosEquipos"));

                    getDataAsyncTaskDocuentosArchivos(data.getJSONArray("documentos_registro"));

                    createNotification("Nuevo Preventivo N°: " + jObj.getString("dia_Codigo"));
                    // NuevoPreventivo is raised only after the row and all its child data have
                    // been processed.
                    mySQLiteAdapter.NuevoPreventivo = true;
                    Intent intent1 = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                    intent1.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                    broadcaster.sendBroadcast(intent1);
                    mySQLiteAdapter.recibiendo = false;
                    return;
                }
                // Any action other than insert behaves as an upsert. An absent code is inserted
                // exactly as on the insert path; a present code is updated only when
                // compararDiario returns true.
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

                    createNotification("Nuevo Preventivo N°: " + jObj.getString("dia_Codigo"));
                    mySQLiteAdapter.NuevoPreventivo = true;
                    Intent intent1 = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                    intent1.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                    broadcaster.sendBroadcast(intent1);
                    mySQLiteAdapter.recibiendo = false;
                    return;
                } else {
                    // The update happens only when compararDiario returns true for the stored row
                    // and the incoming values.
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
                        // This update leaves out dia_estado, dia_observaciones and dia_visto, so
                        // the local state, the operator's observations and the seen flag survive a
                        // server change. Only the descriptive columns are overwritten.
                        mySQLiteAdapter.sqLiteDatabase.update("diario", contentValues, "dia_codigo=?", new String[]{jObj.getString("dia_Codigo")});
                        mySQLiteAdapter.close();
                    }
                    // The broadcast is sent whether or not compararDiario led to an update.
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
                // VALIDADO is checked before REALIZADO is mapped to FINALIZADO. The two states are
                // distinct, so the order does not change the outcome.
                if (AVI_ESTADO.equals("VALIDADO")) {
                    // A validated corrective is removed from the local database
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    String query = "SELECT * from avisos Where avi_codigo=?;";
                    Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{avi_Codigo});
                    if (_mCursor.getCount() > 0) {
                        // DOC keeps the text of the most recent validated corrective notification.
                        DOC = "Correctivo N°: " + avi_Codigo + " Validado";
                        createNotification("Correctivo N°: " + avi_Codigo + " Validado");
                    }
                    mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{avi_Codigo});
                    // A validated corrective sends "filter_string" with key "My Data" through a
                    // fresh LocalBroadcastManager instance, not REQUEST_PROCESSED. Receivers
                    // listening only for REQUEST_PROCESSED are not told about this removal.
                    Intent intent = new Intent("filter_string");
                    intent.putExtra("key", "My Data");
                    LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getApplicationContext());
                    bm.sendBroadcast(intent);
                    mySQLiteAdapter.recibiendo = false;
                    return;
                }

                if (AVI_ESTADO.equals("REALIZADO")) AVI_ESTADO = "FINALIZADO";
                String avi_FechaR = jObj.getString("avi_FechaR");
                // The same normalisation as for dia_FechaR applies: JSON null, read as "null", and
                // an empty date both become "".
                if (avi_FechaR.equals("") || avi_FechaR.equals("null")) avi_FechaR = "";
                // For an insert action whose code is already stored locally, nothing is written;
                // only the broadcast below is sent.
                if (action.equals("insert")) {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    String query = "SELECT * from avisos Where avi_Codigo=?;";
                    Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{jObj.getString("avi_Codigo")});
                    if (_mCursor.getCount() == 0) {
                        if (!compararAvisos(_mCursor, jObj)) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("avi_codigo", jObj.getString("avi_Codigo"));
                            contentValues.put("avi_nempresa", jObj.getString("avi_empresan"));
                            contentValues.put("avi_nedificio", jObj.getString("avi_edificion"));
                            // avi_nins and avi_llmador are always stored as "", whatever the
                            // server sends.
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

                            String avi_despachador = "";
                            if (!jObj.has("avi_despachador")) avi_despachador = ""; else avi_despachador = jObj.getString("avi_despachador");
                            contentValues.put("avi_despachador", avi_despachador);

                            // avi_leido defaults to "0" when the server omits it, and
                            // avi_despachador defaults to "".
                            String avi_leido = "0";
                            if (!jObj.has("avi_leido")) avi_leido = "0"; else avi_leido = jObj.getString("avi_leido");
                            contentValues.put("avi_leido", avi_leido);

                            mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, contentValues);
                            // The manoObra, gastos and archivos arrays are required here. A
                            // missing one throws after the avisos row is inserted, leaving the row
                            // in place without the broadcast.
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
                            // Unlike the preventive update, a corrective update resets avi_visto
                            // to "0" and overwrites avi_estado, so every accepted server change
                            // marks the corrective as unseen again.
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

                            // The row is matched on avi_codigo, and the same code is rewritten
                            // into the row.
                            mySQLiteAdapter.sqLiteDatabase.update("avisos", contentValues, "avi_codigo=?", new String[]{jObj.getString("avi_Codigo")});
                        }
                        // The broadcast is sent whether or not compararAvisos led to an update.
                        Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                        intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
                        broadcaster.sendBroadcast(intent);
                        mySQLiteAdapter.recibiendo = false;

                    }
                    return;
                }
            } else if (tabla.equals("conceptos")) {
                mySQLiteAdapter.recibiendo = true;
                JSONObject _jObj = data.getJSONObject("fields_values");
                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                mySQLiteAdapter.openToWrite();
                ContentValues contentValues = new ContentValues();
                String par_tipo = _jObj.getString("par_tipo");
                String aviso = jObj.getString("avi_codigo");
                String operario = jObj.getString("avi_operario");
                // Only types GA and MO are stored; any other par_tipo writes nothing. No broadcast
                // is sent on this path.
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
                    // desde and hasta are built as hour, a colon, then minute, with each part
                    // passed through agregarCeros with width 2.
                    String desde = mySQLiteAdapter.agregarCeros(_jObj.getString("par_HH_Desde"), 2) + ":" + mySQLiteAdapter.agregarCeros(_jObj.getString("par_MM_Desde"), 2);
                    String hasta = mySQLiteAdapter.agregarCeros(_jObj.getString("par_HH_Hasta"), 2) + ":" + mySQLiteAdapter.agregarCeros(_jObj.getString("par_MM_Hasta"), 2);
                    contentValues.put("desde", desde);
                    contentValues.put("hasta", hasta);
                    contentValues.put("cod_correctivo", aviso);
                    contentValues.put("operador", operario);
                    // MO rows keep the server's par_codint as idremoto. GA rows are inserted
                    // without any remote id.
                    contentValues.put("idremoto", _jObj.getString("par_codint"));
                    mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_correctivo", null, contentValues);
                }
            }
            // This line is reached by the conceptos path and by any unrecognised tabla value.
            // Unknown tables are ignored apart from clearing the flag.
            mySQLiteAdapter.recibiendo = false;
        } catch (JSONException e) {
            mySQLiteAdapter.recibiendo = false;
            Log.e("Error: ", e.getMessage());
        }
    }

}
