package com.dorlato.padesa.services;

import android.app.Service;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.util.Log;
import com.dorlato.padesa.models.Diamedi;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;
import im.delight.android.ddp.MeteorCallback;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method replaces the local rows for one record with the rows in a server JSON array.
 * Correctivo rows are keyed by avi_Codigo and preventivo rows by dia_Codigo.
 */
public class GetInfoService extends Service implements MeteorCallback {
    private SQLiteAdapter mySQLiteAdapter;
    private String avi_Codigo;
    private String dia_Codigo;
    private int gastos=0;
    private int manoObra=0;
    private int operaciones=0;
    private int diamedi=0;


    private void GetDataAsyncTaskManoObra(JSONArray responsedat) {

        try {
            // A non-zero manoObra leaves the local rows untouched; no delete and no insert.
            if (manoObra != 0) return;
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();

            // Replace-all sync: every row for avi_Codigo is removed before the server rows are
            // inserted. If opening or deleting fails, nothing is inserted.
            mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_correctivo", "cod_correctivo=?", new String[]{String.valueOf(avi_Codigo)});
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Loop through data
        try {
            // No transaction wraps the loop, so a failing row leaves the rows before it inserted
            // and drops the rest. The deleted rows are not restored.
            for (int ii = 0; ii < responsedat.length(); ii++) {

                JSONObject jObj = responsedat.getJSONObject(ii);
                ContentValues contentValues = new ContentValues();
                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                mySQLiteAdapter.openToWrite();
                JSONObject obj;
                String tmpff, ff;

                tmpff = jObj.getString("par_Fecha");
                ff = "";
                // Only a value holding "$date" after its first character is parsed as an object.
                // For a value like {"$date":...} the match is at index 2. Any other value leaves
                // fecha empty here, while the diario variant keeps the raw text.
                if (tmpff.indexOf("$date") > 0) {
                    obj = new JSONObject(tmpff);
                    tmpff = obj.getString("$date");

                    // The $date text must parse as a long; if it does not, the exception ends the
                    // loop, and earlier rows stay inserted.
                    Date d = getDate(Long.valueOf(tmpff));
                    SimpleDateFormat formateador = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    DateFormat df = new DateFormat();
                    ff = df.format("dd-MM-yyyy", d).toString();
                }

                contentValues.put("idremoto", jObj.getString("par_codint"));
                contentValues.put("usuario", jObj.getString("par_Empleado"));
                contentValues.put("fecha", ff);
                // desde and hasta are built as hour and minute joined by ":", each passed through
                // agregarCeros with width 2.
                contentValues.put("desde", mySQLiteAdapter.agregarCeros(jObj.getString("par_HH_Desde"), 2) + ":" + mySQLiteAdapter.agregarCeros(jObj.getString("par_MM_Desde"), 2));
                contentValues.put("hasta", mySQLiteAdapter.agregarCeros(jObj.getString("par_HH_Hasta"), 2) + ":" + mySQLiteAdapter.agregarCeros(jObj.getString("par_MM_Hasta"), 2));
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

    private void GetDataAsyncTaskGastos(JSONArray responsedat) {

        try {
            // A non-zero gastos skips the whole refresh, so local rows stay as they are.
            if (gastos != 0) return;
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();

            mySQLiteAdapter.sqLiteDatabase.delete("gastos_correctivo", "cod_correctivo=?", new String[]{String.valueOf(avi_Codigo)});

            // An error inside this loop is logged here. Rows inserted before it remain, and the
            // delete above is not undone.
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
     * No flag guards this method, so archivos and firmas for avi_Codigo are always replaced.
     */
    private void getArchivos(JSONArray responsedat) {

        try {


            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();

            // Both tables are cleared for avi_Codigo, yet inserted rows take cod_correctivo from
            // the JSON. Those rows are cleared again only when the two values match.
            mySQLiteAdapter.sqLiteDatabase.delete("archivo_correctivo", "cod_correctivo=?", new String[]{String.valueOf(avi_Codigo)});
            mySQLiteAdapter.sqLiteDatabase.delete("firmas_correctivo", "cod_correctivo=?", new String[]{String.valueOf(avi_Codigo)});

            for (int ii = 0; ii < responsedat.length(); ii++) {
                JSONObject jObj = responsedat.getJSONObject(ii);
                ContentValues contentValues = new ContentValues();


                // Rows typed "firma" go to firmas_correctivo; the other rows go to
                // archivo_correctivo.
                if (jObj.getString("tipo").equals("firma")) {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    contentValues = new ContentValues();
                    contentValues.put("archivo", jObj.getString("archivo"));
                    // The stored path is rutaDisco followed by "/DorlaTo/" and the server's
                    // relative src.
                    contentValues.put("src", StaticVars.rutaDisco + "/DorlaTo/" + jObj.getString("src"));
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

    private void GetDataAsyncTaskManoObraDiario(JSONArray responsedat) {
        String tmpff, ff;
        try {
            // The preventivo copy is gated by the same manoObra flag as the correctivo one.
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
                // Unlike the correctivo version, a value without "$date" is stored as received
                // instead of as "".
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
     * Returns the revisado of the first stored Diamedi that matches both equipo and diario, or ""
     * when none matches.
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
     * Same lookup as existsResultado, returning the stored comment, or "" when there is no match.
     */
    private String existsComentario(String _equipo, String _diario) {
        for (int i = 0; i < mySQLiteAdapter._objDiamedi.size(); i++) {
            if (mySQLiteAdapter._objDiamedi.get(i).equipo.equals(_equipo))
                if (mySQLiteAdapter._objDiamedi.get(i).dim_diario.equals(_diario))
                    return mySQLiteAdapter._objDiamedi.get(i).dim_comentarios;
        }
        return "";
    }

    private void GetDataAsyncTaskDiamediRefreshing(JSONArray responsedat) {
        try {
            // existsResultado and existsComentario read _objDiamedi through the adapter created
            // further down, so the rows gathered here reach them only if that list is shared
            // between SQLiteAdapter instances. The list is emptied on every call, so when diamedi
            // is 0 both lookups return "".
            mySQLiteAdapter._objDiamedi = new ArrayList<Diamedi>();
            // A positive diamedi keeps the local results and comments so they survive the
            // replacement.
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
                        mySQLiteAdapter._objDiamedi.add(new Diamedi(equipo, nequipo, situacion, revisado, dim_numero, dim_diario, dim_comentarios, ope_gama, 0));
                    } while (mCursor.moveToNext());
                }


            }

            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();

            // Local results and comments must be read into _objDiamedi before these deletes,
            // because afterwards they are gone.
            mySQLiteAdapter.sqLiteDatabase.delete("diamedi", "dim_diario=?", new String[]{String.valueOf(dia_Codigo)});
            mySQLiteAdapter.sqLiteDatabase.delete("equipos_preventivo", "cod_preventivo=?", new String[]{String.valueOf(dia_Codigo)});

            for (int ii = 0; ii < responsedat.length(); ii++) {
                JSONObject jObj = responsedat.getJSONObject(ii);
                ContentValues contentValues = new ContentValues();
                String revisado = "";
                // A server value of "1" always wins. Otherwise, when diamedi > 0 the local result
                // is kept, which is "" if the machine was not stored locally. When diamedi is 0
                // the server value is used.
                if (jObj.getString("dim_revisado").equals("1")) {
                    revisado = jObj.getString("dim_revisado");
                } else {
                    if (diamedi > 0) {
                        revisado = existsResultado(jObj.getString("dim_codmaq"), dia_Codigo);
                    } else {
                        revisado = jObj.getString("dim_revisado");
                    }
                }

                // A non-empty local comment always replaces the server comment, whatever diamedi
                // is.
                String _comentarios = existsComentario(jObj.getString("dim_codmaq"), dia_Codigo);
                if (_comentarios.equals("")) _comentarios = jObj.getString("dim_comentarios");

                // Every row gets the device's current time as its revision date, whether or not it
                // is revisado.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentDateandTime = sdf.format(new Date());
                String dim_fecha_revisado = currentDateandTime;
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
                // equipos_preventivo keeps the state as text: "1" becomes "true", and anything
                // else, including "", becomes "false".
                String valor = "false";
                if (revisado.equals("1")) valor = "true";

                contentValues = new ContentValues();
                contentValues.put("equipo", jObj.getString("dim_codmaq"));
                contentValues.put("nequipo", jObj.getString("dim_nombre"));
                contentValues.put("situacion", jObj.getString("dim_situacion"));
                contentValues.put("revisado", valor);
                // cod_preventivo comes from the JSON dim_diario, while the delete above uses
                // dia_Codigo.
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

    private void GetDataAsyncTaskGastosDiario(JSONArray responsedat) {

        try {
            // Same gastos gate as the correctivo version; a non-zero value keeps the local rows.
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
     * Uses whatever adapter an earlier call left in mySQLiteAdapter. If none was set, the
     * NullPointerException is caught below and nothing is deleted or written.
     */
    private void GetDataAsyncTaskOperaciones(JSONArray responsedat) {

        // A non-zero operaciones skips both the opedia and the operaciones_preventivo refresh.
        if (operaciones != 0) return;
        try {
            String _sql = "opd_diario=? ";

            // Both tables are cleared for dia_Codigo, but the new rows take their key from
            // opd_preventivo. Only rows whose opd_preventivo equals dia_Codigo are cleared on the
            // next refresh.
            mySQLiteAdapter.sqLiteDatabase.delete("opedia", _sql, new String[]{String.valueOf(dia_Codigo)});
            mySQLiteAdapter.sqLiteDatabase.delete("operaciones_preventivo", "cod_preventivo=?", new String[]{String.valueOf(dia_Codigo)});

            for (int ii = 0; ii < responsedat.length(); ii++) {

                JSONObject _jObj = responsedat.getJSONObject(ii);
                ContentValues contentValues = new ContentValues();
                // Each server row is written twice: raw into opedia, and with its description,
                // order and type into operaciones_preventivo.
                contentValues.put("opd_diario", _jObj.getString("opd_preventivo"));
                contentValues.put("opd_codmaquina", _jObj.getString("opd_codmaq"));
                contentValues.put("opd_operacion", _jObj.getString("opd_operacion"));
                contentValues.put("ope_gama", _jObj.getString("ope_gama"));
                String opd_resultado = _jObj.getString("opd_resultado");
                // A JSON null comes back from getString as the text "null", so it is stored as an
                // empty result.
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
}
