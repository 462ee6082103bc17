package com.dorlato.padesa.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorlato.padesa.models.Diamedi;
import com.dorlato.padesa.models.Maquinas;
import com.dorlato.padesa.models.MaquinasHeader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Local database of the app. Every instance has its own helper and connection, so closing one
 * adapter never closes a connection another adapter is still using.
 */
public class SQLiteAdapter {

    private static final String MYDATABASE_NAME = "MantenimientoPadesa.sqlite";
    private static final int MYDATABASE_VERSION = 1;
    private static final String PREFS_NAME = "SQLiteAdapter";
    private static final String ID = "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";

    private static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS avisos (" + ID
                    + "avi_auditoria TEXT, avi_averia TEXT, avi_categoria TEXT, avi_codaveria TEXT, avi_codigo TEXT, "
                    + "avi_comp_limpieza TEXT, avi_coordinador TEXT, avi_departamento TEXT, avi_descripcion TEXT, "
                    + "avi_despachador TEXT, avi_detector TEXT, avi_direccion TEXT, avi_domicilio TEXT, avi_email TEXT, "
                    + "avi_estado TEXT, avi_estado_cambio TEXT, avi_fecha TEXT, avi_fecha_planificacion TEXT, "
                    + "avi_fechap TEXT, avi_fechar TEXT, avi_firmado TEXT, avi_guardado_en_app TEXT, avi_leido TEXT, "
                    + "avi_llmador TEXT, avi_maqcodigoint TEXT, avi_maquina TEXT, avi_marca TEXT, avi_modelo TEXT, "
                    + "avi_motivo_reapertura TEXT, avi_nedificio TEXT, avi_nempresa TEXT, avi_nequipo TEXT, "
                    + "avi_nestructura TEXT, avi_nins TEXT, avi_nmaquina TEXT, avi_noperario TEXT, avi_nro_ot TEXT, "
                    + "avi_numero TEXT, avi_observaciones TEXT, avi_observaciones_cambio TEXT, avi_operario TEXT, "
                    + "avi_poblacion TEXT, avi_prioridad TEXT, avi_reparado TEXT, avi_responsable TEXT, avi_sec TEXT, "
                    + "avi_serie TEXT, avi_situacion TEXT, avi_subtipo TEXT, avi_subtipoot TEXT, avi_telefono TEXT, "
                    + "avi_tiempo TEXT DEFAULT 0, avi_tipo TEXT, avi_tipo_correctivo TEXT, avi_tipo_departamento TEXT, "
                    + "avi_tipo_ot TEXT, avi_urgencia TEXT, avi_visto TEXT, modificado TEXT)",
            "CREATE TABLE IF NOT EXISTS diario (" + ID
                    + "dia_agrupacionDescripcion TEXT, dia_auditoria TEXT, dia_categoria TEXT, dia_codigo TEXT, "
                    + "dia_coordinador TEXT, dia_departamento TEXT, dia_descripcion TEXT, dia_detector TEXT, "
                    + "dia_direccion TEXT, dia_dnicliente TEXT, dia_domicilio TEXT, dia_edificio TEXT, dia_email TEXT, "
                    + "dia_empresa TEXT, dia_estado TEXT, dia_estado_cambio TEXT, dia_estructura TEXT, dia_fecha TEXT, "
                    + "dia_fecha_planificacion TEXT, dia_fechar TEXT, dia_firmado TEXT, dia_maquinan TEXT, "
                    + "dia_nedificio TEXT, dia_nempresa TEXT, dia_nombrecliente TEXT, dia_nro_ot TEXT, "
                    + "dia_observaciones TEXT, dia_observaciones_cambio TEXT, dia_operacion TEXT, dia_operario TEXT, "
                    + "dia_poblacion TEXT, dia_prioridad TEXT, dia_responsable TEXT, dia_sec TEXT, "
                    + "dia_sistema_equipo TEXT, dia_subtipoot TEXT, dia_telefono TEXT, dia_visto TEXT, modificado TEXT)",
            "CREATE TABLE IF NOT EXISTS conceptos (par_Actuaciones TEXT, par_Actualizado TEXT, par_Alta TEXT, "
                    + "par_Aviso TEXT, par_codint TEXT, par_contrato TEXT, par_descuento TEXT, par_Diario TEXT, "
                    + "par_Edificio TEXT, par_Empleado TEXT, par_Empresa TEXT, par_Fecha TEXT, par_HH_Desde TEXT, "
                    + "par_HH_Hasta TEXT, par_Hora TEXT, par_Horas TEXT, par_horausu TEXT, par_importe TEXT, "
                    + "par_Instalacion TEXT, par_Maquina TEXT, par_Minuto TEXT, par_MM_Desde TEXT, par_MM_Hasta TEXT, "
                    + "par_nombre TEXT, par_Observaciones TEXT, par_ordentrabajo TEXT, par_Pieza TEXT, "
                    + "par_precioUnidad TEXT, par_referencia TEXT, par_Serie TEXT, par_texto TEXT, par_tipo TEXT, "
                    + "par_TipoHora TEXT, par_TipoIntervencion TEXT, par_unidades TEXT, par_usuario TEXT)",
            "CREATE TABLE IF NOT EXISTS mano_de_obra_correctivo (" + ID + "cod_correctivo TEXT, usuario TEXT, "
                    + "fecha TEXT, desde TEXT, hasta TEXT, operador TEXT, idremoto TEXT, nombre_usuario TEXT, modificado TEXT)",
            "CREATE TABLE IF NOT EXISTS mano_de_obra_preventivo (" + ID + "cod_preventivo TEXT, usuario TEXT, "
                    + "fecha TEXT, desde TEXT, hasta TEXT, operador TEXT, idremoto TEXT, nombre_usuario TEXT, modificado TEXT)",
            "CREATE TABLE IF NOT EXISTS gastos_correctivo (" + ID + "cod_correctivo TEXT, material TEXT, "
                    + "precio TEXT, unidades TEXT, operador TEXT, idremoto TEXT, modificado TEXT)",
            "CREATE TABLE IF NOT EXISTS gastos_preventivo (" + ID + "cod_preventivo TEXT, material TEXT, "
                    + "precio TEXT, unidades TEXT, operador TEXT, idremoto TEXT, modificado TEXT)",
            "CREATE TABLE IF NOT EXISTS archivo_correctivo (" + ID + "archivo TEXT, src TEXT, cod_correctivo TEXT, "
                    + "operador TEXT, modificado TEXT)",
            "CREATE TABLE IF NOT EXISTS archivo_preventivo (" + ID + "archivo TEXT, src TEXT, cod_preventivo TEXT, "
                    + "operador TEXT, modificado TEXT)",
            "CREATE TABLE IF NOT EXISTS firmas_correctivo (" + ID + "archivo TEXT, src TEXT, cod_correctivo TEXT, "
                    + "operador TEXT, fecha_creacion TEXT, fecha_modificacion TEXT, modificado TEXT)",
            "CREATE TABLE IF NOT EXISTS firmas_preventivo (" + ID + "archivo TEXT, src TEXT, cod_preventivo TEXT, "
                    + "operador TEXT, fecha_creacion TEXT, fecha_modificacion TEXT, modificado TEXT)",
            "CREATE TABLE IF NOT EXISTS archivo_equipos (" + ID + "archivo TEXT, src TEXT, cod_equipo TEXT, "
                    + "cod_preventivo TEXT, operador TEXT, modificado TEXT)",
            "CREATE TABLE IF NOT EXISTS diamedi (" + ID + "dim_codmaq TEXT, dim_comentarios TEXT, dim_diario TEXT, "
                    + "dim_fecha_revisado TEXT, dim_nombre TEXT, dim_numero TEXT, dim_revisado TEXT, "
                    + "dim_situacion TEXT, ope_gama TEXT, modificado TEXT)",
            "CREATE TABLE IF NOT EXISTS equipos_preventivo (" + ID + "cod_preventivo TEXT, equipo TEXT, "
                    + "nequipo TEXT, situacion TEXT, revisado TEXT, operador TEXT, comentarios TEXT, dim_numero TEXT, "
                    + "ope_gama TEXT, modificado TEXT)",
            "CREATE TABLE IF NOT EXISTS equipos_correctivo (" + ID + "cod_correctivo TEXT, equipo TEXT, "
                    + "nequipo TEXT, revisado TEXT, operador TEXT, modificado TEXT)",
            "CREATE TABLE IF NOT EXISTS opedia (" + ID + "opd_diario TEXT, opd_codmaquina TEXT, opd_operacion TEXT, "
                    + "opd_resultado TEXT, opd_resultadon TEXT, comentarios TEXT, ope_gama TEXT, modificado TEXT)",
            // orden is INTEGER so "Order By operaciones_preventivo.orden" sorts numerically
            "CREATE TABLE IF NOT EXISTS operaciones_preventivo (" + ID + "cod_preventivo TEXT, operacion TEXT, "
                    + "noperacion TEXT, resultado TEXT, tipo TEXT, orden INTEGER, ope_gama TEXT)",
            "CREATE TABLE IF NOT EXISTS operaciones (" + ID + "ope_codigo TEXT, ope_nombre TEXT, ope_orden TEXT, "
                    + "ope_tipo TEXT)",
            "CREATE TABLE IF NOT EXISTS personal (per_codigo TEXT, per_nombre TEXT, per_aviso TEXT)",
            "CREATE TABLE IF NOT EXISTS personalins (pei_instalacion TEXT, pei_personal TEXT)",
            "CREATE TABLE IF NOT EXISTS maquinas (" + ID + "maq_Maquina TEXT, maq_Serie TEXT, maq_Empresa TEXT, "
                    + "maq_Edificio TEXT, maq_estructura TEXT, maq_Situacion TEXT, maq_nombre TEXT, maq_codigoint TEXT)",
            "CREATE TABLE IF NOT EXISTS estructura (es_estructura TEXT, es_nombre TEXT)",
            "CREATE TABLE IF NOT EXISTS documentos_maquinas (" + ID + "doc_id_maquina TEXT, doc_ruta TEXT, "
                    + "doc_nombre TEXT, doc_tipo TEXT)",
            "CREATE TABLE IF NOT EXISTS control_mantenimiento (" + ID + "fecha TEXT, posicion_gps TEXT, "
                    + "nro_preventivo TEXT, nro_correctivo TEXT, codigo_nfc TEXT, suceso TEXT, motivo TEXT, "
                    + "codigo_tecnico TEXT, imei TEXT, lat TEXT, lon TEXT, taguid TEXT, modificado TEXT)",
            "CREATE TABLE IF NOT EXISTS borrado (" + ID + "tipo TEXT, nombre_archivo TEXT, par_Diario TEXT, "
                    + "par_Aviso TEXT, id TEXT)",
            "CREATE TABLE IF NOT EXISTS session (userid TEXT, username TEXT, empresa TEXT, usermailid TEXT, "
                    + "pwd TEXT, per_gps TEXT, info_cargada TEXT, per_usuario TEXT)",
            "CREATE TABLE IF NOT EXISTS Conteos (avisos TEXT)",
            "CREATE TABLE IF NOT EXISTS tipoot (tipoot TEXT)",
            "CREATE TABLE IF NOT EXISTS auditoria (auditoria TEXT)",
            "CREATE TABLE IF NOT EXISTS departamentos (dep_nombre TEXT)",
            // Only cleared at logout; no column of these is referenced
            "CREATE TABLE IF NOT EXISTS operarioscontratos (_id INTEGER PRIMARY KEY AUTOINCREMENT)",
            "CREATE TABLE IF NOT EXISTS piezas (_id INTEGER PRIMARY KEY AUTOINCREMENT)",
            "CREATE TABLE IF NOT EXISTS almacen (_id INTEGER PRIMARY KEY AUTOINCREMENT)",
            "CREATE TABLE IF NOT EXISTS operaciones_correctivo (_id INTEGER PRIMARY KEY AUTOINCREMENT)"
    };

    // Pending uploads, shared by every instance and persisted with saveArrayList
    public static ArrayList<HashMap<String, String>> offlineList = new ArrayList<HashMap<String, String>>();
    private static boolean offlineListCargada = false;

    public static volatile boolean enviando, recibiendo, procesando, firmado, NuevoPreventivo, salirDetalle,
            cargando, refreshing, isConnectedNotificationService;
    public static String tipoCorrectivo = "";
    public static String[] __array_spinner, __array_spinner_codes_usuarios;
    public static ArrayList<Diamedi> _objDiamedi = new ArrayList<Diamedi>();
    public static ArrayList<Maquinas> _objMaquinas;
    // null means "not loaded yet" to MainActivity
    public static ArrayList<MaquinasHeader> _objMaquinasHeader;

    public SQLiteDatabase sqLiteDatabase;

    private final Context context;
    private final SQLiteHelper sqLiteHelper;

    public SQLiteAdapter(Context c) {
        context = c.getApplicationContext();
        sqLiteHelper = new SQLiteHelper(context);
        // The queue is restored once per process, then only kept in memory and saved
        synchronized (SQLiteAdapter.class) {
            if (!offlineListCargada) {
                offlineListCargada = true;
                String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("offlineList", null);
                if (json != null) {
                    ArrayList<HashMap<String, String>> guardada = new Gson().fromJson(json,
                            new TypeToken<ArrayList<HashMap<String, String>>>() { }.getType());
                    if (guardada != null) {
                        offlineList.addAll(0, guardada);
                    }
                }
            }
        }
    }

    public SQLiteAdapter openToWrite() {
        sqLiteDatabase = sqLiteHelper.getWritableDatabase();
        return this;
    }

    // Callers write through adapters opened for reading too
    public SQLiteAdapter openToRead() {
        return openToWrite();
    }

    public void close() {
        sqLiteHelper.close();
    }

    public void saveArrayList(ArrayList<HashMap<String, String>> list, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(key, new Gson().toJson(list)).apply();
    }

    // Pending work of a module: its queue entries plus its table rows flagged modificado='1'
    public int getRowCountModificado(String modulo) {
        try {
            int count = contarEnCola(modulo);
            try {
                count += (int) leerNumero("SELECT COUNT(*) FROM " + modulo + " WHERE modificado=?", new String[]{"1"});
            } catch (Exception e) {
                // not a table (avisoseditar, cambioOperador) or no modificado column (borrado)
            }
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    public int getRowCountModificadoDiario(String tabla, String modulo) {
        try {
            // "estado_diario" -> dia_estado_cambio, "observaciones_diario" -> dia_observaciones_cambio
            String cambio = "dia_" + modulo.replace("_diario", "") + "_cambio";
            return contarEnCola(modulo) + (int) leerNumero("SELECT COUNT(*) FROM " + tabla
                    + " WHERE modificado=? AND " + cambio + "=?", new String[]{"1", "1"});
        } catch (Exception e) {
            return 0;
        }
    }

    // where is a ready SQL predicate without the WHERE keyword
    public int getRowCountWhere(String tabla, String where) {
        try {
            return (int) leerNumero("SELECT COUNT(*) FROM " + tabla + " WHERE " + where, null);
        } catch (Exception e) {
            return 0;
        }
    }

    // Counts the rows fGetRecords pages through (after any GROUP BY in where)
    public int getRowCountLists(String campos, String tabla, String where) {
        try {
            return (int) leerNumero("SELECT COUNT(*) FROM (SELECT " + campos + " FROM " + tabla + " "
                    + sinPuntoYComa(where) + ")", null);
        } catch (Exception e) {
            return 0;
        }
    }

    // page is 1-based; flag and extra are not used by the only caller ("false", "")
    public Cursor fGetRecords(String campos, String tabla, int numRecords, int page, String flag,
                               String orderBy, String where, String extra) {
        return sqLiteDatabase.rawQuery("SELECT " + campos + " FROM " + tabla + " " + sinPuntoYComa(where)
                        + " ORDER BY " + orderBy + " LIMIT ? OFFSET ?",
                new String[]{String.valueOf(numRecords), String.valueOf((page - 1) * numRecords)});
    }

    // Next number above every numeric code in the table and, for avisos, the last folio kept in Conteos
    public String nuevoFolio(String tabla) {
        String campo = tabla.equals("avisos") ? "avi_codigo" : "dia_codigo";
        long ultimo = leerNumero("SELECT MAX(CAST(" + campo + " AS INTEGER)) FROM " + tabla, null);
        if (tabla.equals("avisos")) {
            ultimo = Math.max(ultimo, leerNumero("SELECT MAX(CAST(avisos AS INTEGER)) FROM Conteos", null));
        }
        return String.valueOf(ultimo + 1);
    }

    public static String agregarCeros(String s, int width) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < width) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    // 0 when absent: the first spinner entry ("Seleccione..." where the array has one)
    public static int foundIndex(String value, String[] array) {
        int i = Arrays.asList(array).indexOf(value);
        return i < 0 ? 0 : i;
    }

    // Only caller is MainActivity's SyncArchivos, which is never started; files are uploaded by SendInfoService
    public static void sendfile(String remoteDir, String localPath) {
    }

    private int contarEnCola(String funcion) {
        int count = 0;
        for (HashMap<String, String> h : offlineList) {
            if (funcion.equals(h.get("funcion"))) {
                count++;
            }
        }
        return count;
    }

    // Counts also run on adapters already closed or never opened: those open just for the query
    private long leerNumero(String sql, String[] args) {
        boolean abierta = sqLiteDatabase != null && sqLiteDatabase.isOpen();
        SQLiteDatabase db = abierta ? sqLiteDatabase : sqLiteHelper.getWritableDatabase();
        Cursor c = null;
        try {
            c = db.rawQuery(sql, args);
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            if (c != null) {
                c.close();
            }
            if (!abierta) {
                sqLiteHelper.close();
            }
        }
    }

    private static String sinPuntoYComa(String where) {
        String w = where.trim();
        return w.endsWith(";") ? w.substring(0, w.length() - 1) : w;
    }

    private static class SQLiteHelper extends SQLiteOpenHelper {

        SQLiteHelper(Context context) {
            super(context, MYDATABASE_NAME, null, MYDATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String sql : SCHEMA) {
                db.execSQL(sql);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
