package com.dorlato.padesa.activities;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorlato.padesa.R;
import com.dorlato.padesa.fragments.ListaCorrectivoFragment;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a one-way sync chain against a single server script: Diario, then Opedia, Diamedi,
 * Operaciones and finally getArchivos. Every stage calls the next one whether it downloaded,
 * skipped, failed or hit a parse error, so the chain never stops midway.
 */
public class MainActivity extends AppCompatActivity {
    private SQLiteAdapter mySQLiteAdapter;
    private String[] codigosDiario;
    private ListaCorrectivoFragment fragment1 = new ListaCorrectivoFragment();

    private void GetDataAsyncTaskDiario(){
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        String query = "SELECT * from diario Where dia_operario=?;";
        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(StaticVars.operador)});

        // This check counts only this operator's diario rows, but the download below empties the
        // whole table. When rows exist, codigosDiario is left as it was, so a null array makes the
        // Opedia stage pass straight on to Diamedi.
        if(_mCursor.getCount() > 0){
            GetDataAsyncTaskOpedia();
            return;
        }

        String hp = getString(R.string.link)+getString(R.string.servicepath)+"index.php";
        Log.w(this.getClass().getName(), hp);

        StringRequest postRequest = new StringRequest(Request.Method.POST, hp,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // While SQLiteAdapter.recibiendo is true, the response is dropped unread,
                        // no table is touched and the chain moves to the next stage.
                        if(SQLiteAdapter.recibiendo){
                            GetDataAsyncTaskOpedia();
                            return;
                        }
                        try{
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            // Only diario is emptied before reloading. conceptos,
                            // gastos_preventivo and mano_de_obra_preventivo get new rows on top of
                            // what they already hold.
                            mySQLiteAdapter.sqLiteDatabase.delete("diario", null, null);

                            JSONArray responsedat=new JSONArray(response);

                            // There is one slot per received diario, and each is filled with its
                            // code wrapped in single quotes. For codes 12 and 15, the later stages
                            // send "'12', '15'" as preventivos. A JSONException part way through
                            // leaves the later slots null. Rows inserted before it stay, because
                            // no transaction wraps the loop.
                            codigosDiario = new String[responsedat.length()];
                            // Store each received record in the local database
                            for(int ii=0;ii<responsedat.length();ii++) {
                                JSONObject jObj=responsedat.getJSONObject(ii);
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("dia_codigo", jObj.getString("dia_codigo"));
                                contentValues.put("dia_nempresa", jObj.getString("dia_nempresa"));
                                contentValues.put("dia_nedificio", jObj.getString("dia_nedificio"));
                                contentValues.put("dia_estructura", jObj.getString("dia_estructura"));
                                contentValues.put("dia_fecha", jObj.getString("dia_fecha"));
                                contentValues.put("dia_fechar", jObj.getString("dia_fechar"));
                                contentValues.put("dia_operario", jObj.getString("dia_operario"));
                                contentValues.put("dia_observaciones", jObj.getString("dia_observaciones"));
                                contentValues.put("dia_operacion", jObj.getString("dia_operacion"));
                                contentValues.put("dia_estado", jObj.getString("dia_estado"));
                                // dia_visto does not come from the response; every downloaded row
                                // starts at "0".
                                contentValues.put("dia_visto", "0");
                                mySQLiteAdapter.sqLiteDatabase.insert("diario", null, contentValues);
                                // The diario code is copied into each GA and MO child row as
                                // cod_preventivo.
                                String preventivo = jObj.getString("dia_codigo");
                                String operario = jObj.getString("dia_operario");

                                // A missing dia_conceptos array throws and ends the whole loop. By
                                // then this diario row has already been inserted.
                                JSONArray _conceptos= jObj.getJSONArray("dia_conceptos");

                                for(int iii=0;iii<_conceptos.length();iii++) {
                                    JSONObject _jObj=_conceptos.getJSONObject(iii);
                                    ContentValues _contentValues = new ContentValues();
                                    String par_tipo = _jObj.getString("par_tipo");
                                    _contentValues.put("par_Alta", _jObj.getString("par_Alta"));
                                    _contentValues.put("par_Empleado", _jObj.getString("par_Empleado"));
                                    _contentValues.put("par_Fecha", _jObj.getString("par_Fecha"));
                                    _contentValues.put("par_Hora", _jObj.getString("par_Hora"));
                                    _contentValues.put("par_Minuto", _jObj.getString("par_Minuto"));
                                    _contentValues.put("par_Empresa", _jObj.getString("par_Empresa"));
                                    _contentValues.put("par_Edificio", _jObj.getString("par_Edificio"));
                                    _contentValues.put("par_Instalacion", _jObj.getString("par_Instalacion"));
                                    _contentValues.put("par_Aviso", _jObj.getString("par_Aviso"));
                                    _contentValues.put("par_Diario", _jObj.getString("par_Diario"));
                                    _contentValues.put("par_TipoHora", _jObj.getString("par_TipoHora"));
                                    _contentValues.put("par_Maquina", _jObj.getString("par_Maquina"));
                                    _contentValues.put("par_Serie", _jObj.getString("par_Serie"));
                                    _contentValues.put("par_Pieza", _jObj.getString("par_Pieza"));
                                    _contentValues.put("par_Actuaciones", _jObj.getString("par_Actuaciones"));
                                    _contentValues.put("par_HH_Desde", _jObj.getString("par_HH_Desde"));
                                    _contentValues.put("par_MM_Desde", _jObj.getString("par_MM_Desde"));
                                    _contentValues.put("par_HH_Hasta", _jObj.getString("par_HH_Hasta"));
                                    _contentValues.put("par_MM_Hasta", _jObj.getString("par_MM_Hasta"));
                                    _contentValues.put("par_Horas", _jObj.getString("par_Horas"));
                                    _contentValues.put("par_Actualizado", _jObj.getString("par_Actualizado"));
                                    _contentValues.put("par_TipoIntervencion", _jObj.getString("par_TipoIntervencion"));
                                    _contentValues.put("par_Observaciones", _jObj.getString("par_Observaciones"));
                                    _contentValues.put("par_importe", _jObj.getString("par_importe"));
                                    _contentValues.put("par_nombre", _jObj.getString("par_nombre"));
                                    _contentValues.put("par_unidades", _jObj.getString("par_unidades"));
                                    _contentValues.put("par_texto", _jObj.getString("par_texto"));
                                    _contentValues.put("par_descuento", _jObj.getString("par_descuento"));
                                    _contentValues.put("par_usuario", _jObj.getString("par_usuario"));
                                    _contentValues.put("par_horausu", _jObj.getString("par_horausu"));
                                    _contentValues.put("par_tipo", _jObj.getString("par_tipo"));
                                    _contentValues.put("par_codint", _jObj.getString("par_codint"));
                                    _contentValues.put("par_referencia", _jObj.getString("par_referencia"));
                                    _contentValues.put("par_contrato", _jObj.getString("par_contrato"));
                                    _contentValues.put("par_ordentrabajo", _jObj.getString("par_ordentrabajo"));
                                    _contentValues.put("par_precioUnidad", _jObj.getString("par_precioUnidad"));
                                    mySQLiteAdapter.sqLiteDatabase.insert("conceptos", null, _contentValues);

                                    // par_tipo is compared case-sensitively. A "GA" concepto is
                                    // also copied into gastos_preventivo, with par_codint kept as
                                    // idremoto. Types other than GA and MO are stored only in
                                    // conceptos.
                                    if (par_tipo.equals("GA")) {
                                        ContentValues gastoValues = new ContentValues();
                                        String material = _jObj.getString("par_texto");
                                        String precio = _jObj.getString("par_precioUnidad");
                                        String unidades = _jObj.getString("par_unidades");

                                        gastoValues.put("material", material);
                                        gastoValues.put("precio", precio);
                                        gastoValues.put("unidades", unidades);
                                        gastoValues.put("cod_preventivo", preventivo);
                                        gastoValues.put("operador", operario);
                                        gastoValues.put("idremoto", _jObj.getString("par_codint"));
                                        mySQLiteAdapter.sqLiteDatabase.insert("gastos_preventivo", null, gastoValues);
                                    }

                                    // An "MO" concepto also goes into mano_de_obra_preventivo. The
                                    // separate hour and minute fields are joined with ":" into
                                    // desde and hasta, and each part passes through
                                    // SQLiteAdapter.agregarCeros with width 2.
                                    if (par_tipo.equals("MO")) {
                                        ContentValues manoValues = new ContentValues();
                                        String tecnico = _jObj.getString("par_Empleado");
                                        String fecha = _jObj.getString("par_Fecha");
                                        String desde = SQLiteAdapter.agregarCeros(_jObj.getString("par_HH_Desde"), 2) + ":" + SQLiteAdapter.agregarCeros(_jObj.getString("par_MM_Desde"), 2);
                                        String hasta = SQLiteAdapter.agregarCeros(_jObj.getString("par_HH_Hasta"), 2) + ":" + SQLiteAdapter.agregarCeros(_jObj.getString("par_MM_Hasta"), 2);

                                        manoValues.put("usuario", tecnico);
                                        manoValues.put("fecha", fecha);
                                        manoValues.put("desde", desde);
                                        manoValues.put("hasta", hasta);
                                        manoValues.put("cod_preventivo", preventivo);
                                        manoValues.put("operador", operario);
                                        manoValues.put("idremoto", _jObj.getString("par_codint"));
                                        mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_preventivo", null, manoValues);
                                    }
                                }
                                codigosDiario[ii] = "'" + preventivo + "'";
                            }
                        }
                        catch(JSONException e) {
                            e.printStackTrace();
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                        // This is reached after success and after any caught exception alike, so a
                        // bad response still lets the chain continue.
                        GetDataAsyncTaskOpedia();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        GetDataAsyncTaskOpedia();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("action", "1");
                params.put("sync", "1");
                params.put("web", "1");
                // The diario list is requested for the current operator only; the later stages
                // send the collected codes instead.
                params.put("operario", StaticVars.operador);
                // Every stage posts to the same index.php and differs only in the function field.
                params.put("function", "Sql2JSONDiario");
                return params;
            }

            // Returns Volley's default form body type, which carries the getParams map.
            @Override
            public String getBodyContentType() {
                return super.getBodyContentType();
            }
        };
        // A new Volley request queue is created on every call. The listeners run on the main
        // thread, so the inserts in them run there too.
        Volley.newRequestQueue(this).add(postRequest);
    }

    private void GetDataAsyncTaskOpedia(){

        // The array is still null when no diario response has been parsed in this activity
        // instance. In that case no opedia request is made.
        if(codigosDiario == null){
            GetDataAsyncTaskDiamedi();
            return;
        }

        String hp = getString(R.string.link)+getString(R.string.servicepath)+"index.php";
        Log.w(this.getClass().getName(), hp);

        StringRequest postRequest = new StringRequest(Request.Method.POST, hp,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // Same rule as in the Diario stage: while recibiendo is set, the response
                        // is ignored.
                        if(SQLiteAdapter.recibiendo){
                            GetDataAsyncTaskDiamedi();
                            return;
                        }
                        try{

                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();

                            String query = "SELECT * from opedia;";
                            Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);

                            // Here the table is checked only after the response arrives. If opedia
                            // already has rows, the downloaded data is dropped and the chain moves
                            // on.
                            if(_mCursor.getCount() > 0){
                                GetDataAsyncTaskDiamedi();
                                return;
                            }
                            mySQLiteAdapter.sqLiteDatabase.delete("opedia", null, null);

                            JSONArray responsedat=new JSONArray(response);
                            // Store each received record in the local database
                            for(int ii=0;ii<responsedat.length();ii++) {
                                JSONObject jObj=responsedat.getJSONObject(ii);
                                ContentValues contentValues = new ContentValues();
                                // Server field names differ from the local columns: opd_preventivo
                                // goes to opd_diario, opd_codmaq to opd_codmaquina and
                                // opd_resultadoN to opd_resultadon.
                                contentValues.put("opd_diario", jObj.getString("opd_preventivo"));
                                contentValues.put("opd_codmaquina", jObj.getString("opd_codmaq"));
                                contentValues.put("opd_operacion", jObj.getString("opd_operacion"));
                                contentValues.put("opd_resultado", jObj.getString("opd_resultado"));
                                contentValues.put("opd_resultadon", jObj.getString("opd_resultadoN"));
                                mySQLiteAdapter.sqLiteDatabase.insert("opedia", null, contentValues);

                                // Each record is also stored in operaciones_preventivo, with
                                // ope_descripcion as noperacion. That table is not emptied first,
                                // so repeated downloads add to it.
                                contentValues = new ContentValues();
                                String noperacion = jObj.getString("ope_descripcion");

                                contentValues.put("operacion", jObj.getString("opd_operacion"));
                                contentValues.put("noperacion", noperacion);
                                contentValues.put("resultado", jObj.getString("opd_resultado"));
                                contentValues.put("cod_preventivo", jObj.getString("opd_preventivo"));
                                mySQLiteAdapter.sqLiteDatabase.insert("operaciones_preventivo", null, contentValues);
                            }
                        }
                        catch(JSONException e) {
                            e.printStackTrace();
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                        GetDataAsyncTaskDiamedi();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // In this stage alone, a failed request is reported through showError
                        // before the chain continues.
                        showError(error.toString());
                        GetDataAsyncTaskDiamedi();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("action", "1");
                params.put("sync", "1");
                params.put("web", "1");
                // Sends the quoted codes gathered by the Diario stage, e.g. "'12', '15'".
                String _codigosDiario = TextUtils.join(", ", codigosDiario);
                params.put("preventivos", _codigosDiario);
                params.put("function", "Sql2JSONOpedia");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return super.getBodyContentType();
            }
        };
        Volley.newRequestQueue(this).add(postRequest);
    }

    private void GetDataAsyncTaskDiamedi(){

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        // Only the row count matters here: any row in diamedi skips the download.
        String query = "SELECT *, COALESCE(dim_fecha_revisado, '') as dim_fecha_revisado from diamedi;";
        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);

        // The list fragment is refreshed on every way out of this stage (cached, downloaded or
        // failed) before moving on.
        if(_mCursor.getCount() > 0){
            fragment1.displayListView();
            // The next stage is guarded so that an exception from it is logged instead of escaping
            // this method.
            try {
                GetDataAsyncTaskOperaciones();
            }
            catch (Exception e){
                Log.e("Error: ", e.toString());
            }
            return;
        }

        String hp = getString(R.string.link)+getString(R.string.servicepath)+"index.php";
        Log.w(this.getClass().getName(), hp);

        StringRequest postRequest = new StringRequest(Request.Method.POST, hp,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // Same rule as in the Diario stage: while recibiendo is set, the response
                        // is ignored.
                        if(SQLiteAdapter.recibiendo){
                            GetDataAsyncTaskOperaciones();
                            return;
                        }
                        try{
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();

                            mySQLiteAdapter.sqLiteDatabase.delete("diamedi", null, null);

                            JSONArray responsedat=new JSONArray(response);
                            // Store each received record in the local database
                            for(int ii=0;ii<responsedat.length();ii++) {
                                JSONObject jObj=responsedat.getJSONObject(ii);
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("dim_diario", jObj.getString("dim_diario"));
                                contentValues.put("dim_codmaq", jObj.getString("dim_codmaq"));
                                contentValues.put("dim_nombre", jObj.getString("dim_nombre"));
                                contentValues.put("dim_situacion", jObj.getString("dim_situacion"));
                                contentValues.put("dim_numero", jObj.getString("dim_numero"));
                                contentValues.put("dim_comentarios", jObj.getString("dim_comentarios"));
                                contentValues.put("dim_revisado", jObj.getString("dim_revisado"));
                                mySQLiteAdapter.sqLiteDatabase.insert("diamedi", null, contentValues);

                                String revisado;
                                // Only the exact string "1" gives revisado "true"; any other value
                                // is stored as "false". diamedi keeps the raw value, while
                                // equipos_preventivo gets the text form.
                                if(jObj.getString("dim_revisado").equals("1")) revisado = "true";
                                else revisado = "false";
                                contentValues = new ContentValues();
                                contentValues.put("equipo", jObj.getString("dim_codmaq"));
                                contentValues.put("nequipo", jObj.getString("dim_nombre"));
                                contentValues.put("situacion", jObj.getString("dim_situacion"));
                                contentValues.put("revisado", revisado);
                                contentValues.put("cod_preventivo", jObj.getString("dim_diario"));
                                // operador comes from StaticVars.operador, not from the response.
                                contentValues.put("operador", StaticVars.operador);
                                mySQLiteAdapter.sqLiteDatabase.insert("equipos_preventivo", null, contentValues);
                            }
                        }
                        catch(JSONException e) {
                            e.printStackTrace();
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                        fragment1.displayListView();
                        // Guarded for the same reason as the cached path above.
                        try {
                            GetDataAsyncTaskOperaciones();
                        }
                        catch (Exception e){
                            Log.e("Error: ", e.toString());
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        fragment1.displayListView();
                        try {
                            GetDataAsyncTaskOperaciones();
                        }
                        catch (Exception e){
                            Log.e("Error: ", e.toString());
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("action", "1");
                params.put("sync", "1");
                params.put("web", "1");
                String _codigosDiario = TextUtils.join(", ", codigosDiario);
                params.put("preventivos", _codigosDiario);
                params.put("function", "Sql2JSONDiamedi");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return super.getBodyContentType();
            }
        };
        Volley.newRequestQueue(this).add(postRequest);
    }

    private void GetDataAsyncTaskOperaciones(){

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        String query = "SELECT * from operaciones;";
        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);

        // The operaciones table is downloaded only when it is empty; once filled, it is kept as
        // stored.
        if(_mCursor.getCount() > 0){
            getArchivos();
            return;
        }

        String hp = getString(R.string.link)+getString(R.string.servicepath)+"index.php";
        Log.w(this.getClass().getName(), hp);

        StringRequest postRequest = new StringRequest(Request.Method.POST, hp,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // Same rule as in the Diario stage: while recibiendo is set, the response
                        // is ignored.
                        if(SQLiteAdapter.recibiendo){
                            getArchivos();
                            return;
                        }
                        try{
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();

                            mySQLiteAdapter.sqLiteDatabase.delete("operaciones", null, null);

                            JSONArray responsedat=new JSONArray(response);
                            // Store each received record in the local database
                            for(int ii=0;ii<responsedat.length();ii++) {
                                JSONObject jObj=responsedat.getJSONObject(ii);
                                ContentValues contentValues = new ContentValues();
                                // Server fields are renamed: ope_codint to ope_codigo, ope_tipoope
                                // to ope_tipo and ope_descripcion to ope_nombre.
                                contentValues.put("ope_codigo", jObj.getString("ope_codint"));
                                contentValues.put("ope_tipo", jObj.getString("ope_tipoope"));
                                contentValues.put("ope_nombre", jObj.getString("ope_descripcion"));
                                contentValues.put("ope_orden", jObj.getString("ope_orden"));
                                mySQLiteAdapter.sqLiteDatabase.insert("operaciones", null, contentValues);
                            }
                        }
                        catch(JSONException e) {
                            e.printStackTrace();
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                        getArchivos();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        getArchivos();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("action", "1");
                params.put("sync", "1");
                params.put("web", "1");
                String _codigosDiario = TextUtils.join(", ", codigosDiario);
                params.put("preventivos", _codigosDiario);
                params.put("function", "Sql2JSONOperaciones");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return super.getBodyContentType();
            }
        };
        Volley.newRequestQueue(this).add(postRequest);
    }

}
