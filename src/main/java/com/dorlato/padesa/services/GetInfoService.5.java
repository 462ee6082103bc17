package com.dorlato.padesa.services;

import android.app.Service;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.util.Log;
import com.dorlato.padesa.models.AvisosCompare;
import com.dorlato.padesa.models.Diario;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;
import im.delight.android.ddp.MeteorCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that compares local database rows with remote records and keeps the session fields in
 * StaticVars.
 */
public class GetInfoService extends Service implements MeteorCallback{
    private SQLiteAdapter mySQLiteAdapter;


    /**
     * Returns the names of the differing fields in a fixed order, compared case-insensitively; an
     * empty list means equal. dia_maquinan is not compared. A null field in inicial throws
     * NullPointerException, while a null in nuevo counts as a difference.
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
        try {

            AvisosCompare inicial = new AvisosCompare();
            // Only the first row of the cursor is compared, whatever else it holds.
            cursor.moveToFirst();
            // A null local date makes convertirFecha throw NullPointerException, which is not a
            // ParseException, so the outer catch returns false.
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
            // Set to "" on both sides, so avi_nequipo never counts as a difference.
            inicial.avi_nequipo = "";
            inicial.avi_poblacion = cursor.getString(cursor.getColumnIndexOrThrow("avi_poblacion"));
            inicial.avi_domicilio = cursor.getString(cursor.getColumnIndexOrThrow("avi_domicilio"));
            inicial.avi_fechar = avi_fechar;
            inicial.avi_reparado = cursor.getString(cursor.getColumnIndexOrThrow("avi_reparado"));
            inicial.avi_observaciones = cursor.getString(cursor.getColumnIndexOrThrow("avi_reparado"));
            inicial.avi_email = cursor.getString(cursor.getColumnIndexOrThrow("avi_email"));
            inicial.avi_operario = cursor.getString(cursor.getColumnIndexOrThrow("avi_operario"));
            inicial.avi_tipo = cursor.getString(cursor.getColumnIndexOrThrow("avi_tipo"));
            inicial.avi_estado = cursor.getString(cursor.getColumnIndexOrThrow("avi_estado"));
            inicial.avi_fechap = cursor.getString(cursor.getColumnIndexOrThrow("avi_fechap"));
            inicial.avi_maqcodigoint = cursor.getString(cursor.getColumnIndexOrThrow("avi_maqcodigoint"));
            inicial.avi_direccion = cursor.getString(cursor.getColumnIndexOrThrow("avi_direccion"));
            inicial.avi_telefono = cursor.getString(cursor.getColumnIndexOrThrow("avi_telefono"));

            //--------------------------------------------------------------

            AvisosCompare nuevo = new AvisosCompare();

            // If a key is missing, the fields after it stay null in nuevo and then count as
            // differences, so a partial remote record usually compares as changed.
            try {
                String avi_FechaR = remote.getString("avi_FechaR");
                // JSONObject.getString returns the text "null" for a JSON null, so it is cleared
                // here; convertirFecha then returns "" for it anyway.
                avi_FechaR = ((!avi_FechaR.equals("")) && (!avi_FechaR.equals("null"))) ? avi_FechaR : "";
                avi_FechaR = convertirFecha(avi_FechaR);
                String AVI_ESTADO = remote.getString("AVI_ESTADO");
                // A remote REALIZADO is treated as FINALIZADO, so it matches a local FINALIZADO
                // instead of showing as a change.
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

            // Any exception, including a null local column, gives false, so a failed comparison
            // reads as "unchanged".
            return (dif.size() > 0);
        }catch (Exception ex){
            return false;
        }
    }

    // True when the local row under the cursor differs from the remote record
    private boolean compararDiario(Cursor cursor, JSONObject remote) {

        // Same rules as compararAvisos: first row only, a missing remote key counts as a
        // difference, and any exception gives false.
        try{

            String dia_Fecha;
            String dia_FechaR = "";

            Diario inicial = new Diario();

            // Only the first row of the cursor is compared.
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
                // JSON null arrives as the text "null" and is cleared before conversion.
                dia_FechaR = ((!dia_FechaR.equals("")) && (!dia_FechaR.equals("null"))) ? dia_FechaR : "";
                dia_FechaR = convertirFecha(dia_FechaR);
                dia_Fecha = convertirFecha(dia_Fecha);
                String DIA_ESTADO = remote.getString("DIA_ESTADO");
                // REALIZADO from the remote side is compared as FINALIZADO.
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
                nuevo.dia_operacion = remote.getString("dia_operacion");
                nuevo.dia_direccion = remote.getString("direccion");
                nuevo.dia_telefono = remote.getString("telefono");
                nuevo.dia_maquinan = remote.getString("dia_maquinan");
            } catch (JSONException ex) {
                Log.e("Error: ", ex.getMessage());
            }

            // dia_maquinan is filled on both sides but differenceDiario does not compare it.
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

            // Parsing uses a fixed US locale, so the result does not depend on the device
            // language. Both formatters use the default time zone, so the day is kept as written.
            // Text after the seconds is ignored, and input without a time part fails and gives "".
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            java.text.DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = new Date();
            // A null argument throws NullPointerException, which the catch below does not handle,
            // so callers see it.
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
     * Returns the names of the differing fields in a fixed order, compared case-insensitively; an
     * empty list means equal. A null field in inicial throws NullPointerException, while a null in
     * nuevo is reported as differing.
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
     * Loads the stored session into StaticVars. With several rows the last one wins. logged is set
     * only when at least one row exists.
     */
    private void checkOperador() {


        try {

            // The adapter is kept in the field, so later calls work on this connection.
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

                    // A missing or empty GPS setting is stored as "0", so later code can rely on a
                    // non-empty value.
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
     * Clears the modificado mark on the rows of tabla where campo equals id.
     */
    public void setModificadoPorID(String tabla, String campo, String id) {

        // Any earlier connection is closed before a new one is opened. If no adapter exists yet,
        // the NullPointerException is caught here and only logged.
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
            // campo goes into the where clause as written, so it must be a column name; only id is
            // bound as an argument.
            mySQLiteAdapter.sqLiteDatabase.update(tabla, args, campo + "=?", new String[]{String.valueOf(id)});

            // The flag is cleared only when the update did not throw; after an exception it keeps
            // its previous value.
            SQLiteAdapter.enviando=false;

        } catch (Exception e) {
            Log.e("Error:::::::::::::::::: ", e.toString());
        }
    }





}
