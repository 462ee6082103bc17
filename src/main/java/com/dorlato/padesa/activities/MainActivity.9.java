package com.dorlato.padesa.activities;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorlato.padesa.R;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that reloads this operator's local data from the server as a chain: avisos first, then
 * diario, then the Opedia step. Each step starts the next one whether its request succeeds or
 * fails.
 */
public class MainActivity extends AppCompatActivity {
    private ProgressDialog dialog;
    private SQLiteAdapter mySQLiteAdapter;
    /**
     * Filled by the diario step with one entry per diario record, each code wrapped in single
     * quotes. A response with an empty array leaves it as a zero-length array.
     */
    private String [] codigosDiario;

    /**
     * First step of the reload. It posts for this operator's avisos, replaces the local avisos and
     * conceptos rows with the response, and then always moves on to the diario step. Errors while
     * building the request are only logged, and in that case the diario step is never started.
     */
    private void GetDataAsyncTaskAvisosRefreshing(){

        try {

// Cargando Dialog de carga
            dialog = new ProgressDialog(MainActivity.this, R.style.Theme_MyDialog);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setTitle("Cargando...");
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
            dialog.setIndeterminate(false);
            dialog.setMessage("Por Favor Espere");
            // The dialog can be cancelled by the user, but the request chain started below keeps
            // running.
            dialog.setCancelable(true);
            dialog.show();

            mySQLiteAdapter=new SQLiteAdapter(this.getApplicationContext());
            mySQLiteAdapter.openToWrite();

            String query= "SELECT * from avisos Where avi_operario=?;";


            mySQLiteAdapter.sqLiteDatabase.rawQuery(query,new String[]{String.valueOf(StaticVars.operador)});
            // Both steps post to the same index.php. The "function" parameter in getParams picks
            // which data set the server returns.
            String hp=getString(R.string.link)+getString(R.string.servicepath)+"index.php";
            Log.w(this.getClass().getName(),hp);
            // Volley calls these listeners on the main thread, so the database writes below run
            // there.
            StringRequest postRequest = new StringRequest(Request.Method.POST, hp,
                    new Response.Listener<String>() {

                        public void onResponse(String response) {

                            // If the adapter reports that data is being received, this response is
                            // ignored and the local tables are left as they are, but the chain
                            // still moves on.
                            if(mySQLiteAdapter.recibiendo){
                                GetDataAsyncTaskDiarioRefreshing();
                            }
                            else {
                                try {

                                    // A new adapter is opened for the writes and replaces the
                                    // field, so the next step reads this instance.
                                    mySQLiteAdapter = new SQLiteAdapter(MainActivity.this.getApplicationContext());
                                    mySQLiteAdapter.openToWrite();

                                    // The tables are emptied first, so after the loop the avisos
                                    // table only holds rows from this response. The conceptos
                                    // table is cleared only here and not in the diario step. That
                                    // is why this step must run before diario: in the other order,
                                    // the diario concept rows would be wiped.
                                    mySQLiteAdapter.sqLiteDatabase.delete("avisos", "", null);
                                    mySQLiteAdapter.sqLiteDatabase.delete("conceptos", null, null);

// Tomamos el string and los corchetes [] del JSONArray inicial
                                    JSONArray responsedat = new JSONArray(response);
                                    // The rows are not written inside a transaction. If the JSON
                                    // is malformed or a key is missing, the loop stops at that
                                    // record, the rows already inserted stay, and the diario step
                                    // still runs.
                                    for (int ii = 0; ii < responsedat.length(); ii++) {
// Generamos los objetos a partir del JSON
                                        JSONObject jObj = responsedat.getJSONObject(ii);
                                        String estado = jObj.getString("avi_estado");
                                        String avi_responsable = jObj.getString("avi_responsable");
                                        String avi_operario = jObj.getString("avi_operario");
                                            // Finished avisos (REALIZADO) are never stored
                                            // locally.
                                            if(estado.equals("REALIZADO")){
                                                // do nothing
                                            }else {
                                                // Avisos waiting for review are skipped only when
                                                // this operator is the one responsible. For example,
                                                // estado "PENDIENTE DE REVISION" with
                                                // avi_responsable equal to StaticVars.operador is
                                                // skipped, while the same estado with another
                                                // responsible is stored.
                                                if (estado.equals("PENDIENTE DE REVISION") && avi_responsable.equals(StaticVars.operador)) {
                                                //do nothing


                                                } else {

                                                    // Several server keys are stored under different
                                                    // column names: avi_llamador goes to avi_llmador,
                                                    // avi_tipourgencia to avi_urgencia, avi_tipotrabajo
                                                    // to avi_tipo, and avi_fechaplanificado to
                                                    // avi_fechap. The column names must match the local
                                                    // table exactly as written.
                                                    ContentValues contentValues = new ContentValues();
                                                    contentValues.put("avi_codigo", jObj.getString("avi_codigo"));
                                                    contentValues.put("avi_nempresa", jObj.getString("avi_nempresa"));
                                                    contentValues.put("avi_nedificio", jObj.getString("avi_nedificio"));
                                                    // The server sends no value for this column, so an
                                                    // empty string is stored.
                                                    contentValues.put("avi_nins", "");
                                                    // avi_maquinan fills both avi_nmaquina and
                                                    // avi_nequipo.
                                                    contentValues.put("avi_nmaquina", jObj.getString("avi_maquinan"));
                                                    contentValues.put("avi_serie", jObj.getString("avi_serie"));
                                                    // getString throws JSONException when a key is
                                                    // absent. Every key read in this block must
                                                    // therefore be present in every record, or the whole
                                                    // remaining load stops.
                                                    contentValues.put("avi_fecha", jObj.getString("avi_fecha"));
                                                    contentValues.put("avi_llmador", jObj.getString("avi_llamador"));
                                                    contentValues.put("avi_averia", jObj.getString("avi_averia"));
                                                    contentValues.put("avi_urgencia", jObj.getString("avi_tipourgencia"));
                                                    contentValues.put("avi_situacion", jObj.getString("avi_situacion"));
                                                    contentValues.put("avi_nequipo", jObj.getString("avi_maquinan"));
                                                    contentValues.put("avi_poblacion", jObj.getString("avi_poblacion"));
                                                    contentValues.put("avi_domicilio", jObj.getString("avi_domicilio"));
                                                    contentValues.put("avi_fechar", jObj.getString("avi_fechar"));
                                                    contentValues.put("avi_reparado", jObj.getString("avi_reparado"));
                                                    contentValues.put("avi_email", jObj.getString("avi_email"));
                                                    contentValues.put("avi_operario", jObj.getString("avi_operario"));
                                                    contentValues.put("avi_tipo", jObj.getString("avi_tipotrabajo"));
                                                    contentValues.put("avi_estado", estado);
                                                    contentValues.put("avi_fechap", jObj.getString("avi_fechaplanificado"));
                                                    contentValues.put("avi_maqcodigoint", jObj.getString("avi_maquinacodigoint"));
                                                    contentValues.put("avi_nestructura", jObj.getString("avi_nestructura"));
                                                    // Every row loaded from the server starts as not
                                                    // seen ("0").
                                                    contentValues.put("avi_visto", "0");
                                                    contentValues.put("avi_observaciones", jObj.getString("avi_observaciones"));

                                                    contentValues.put("avi_tipo_departamento", jObj.getString("avi_tipo_departamento"));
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
                                                    mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, contentValues);


                                                    // The aviso code and operario link each concept row
                                                    // and the per-type rows below back to this aviso.
                                                    String aviso = jObj.getString("avi_codigo");
                                                    String operario = jObj.getString("avi_operario");

                                                    // Each stored aviso must carry an avi_conceptos
                                                    // array. It may be empty, in which case no concept
                                                    // rows are added.
                                                    JSONArray _conceptos = jObj.getJSONArray("avi_conceptos");

// Generamos los objetos a partir del JSON
                                                    for (int iii = 0; iii < _conceptos.length(); iii++) {

                                                        JSONObject _jObj = _conceptos.getJSONObject(iii);
                                                        ContentValues _contentValues = new ContentValues();
                                                        // par_tipo decides whether the concept row is also
                                                        // copied into a gastos or mano_de_obra table.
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

                                                        // Every concept is stored in conceptos, whatever its
                                                        // type. The GA and MO blocks add a second copy in
                                                        // their own tables.
                                                        mySQLiteAdapter.sqLiteDatabase.insert("conceptos", null, _contentValues);


                                                        // A GA concept is also stored as a material line of
                                                        // this corrective aviso, keyed by the aviso code.
                                                        // The server id par_codint is kept as idremoto.
                                                        if (par_tipo.equals("GA")) {
                                                            ContentValues contentValues1 = new ContentValues();

                                                            String material = _jObj.getString("par_texto");
                                                            String precio = _jObj.getString("par_precioUnidad");
                                                            String unidades = _jObj.getString("par_unidades");

                                                            contentValues1.put("material", material);
                                                            contentValues1.put("precio", precio);
                                                            contentValues1.put("unidades", unidades);
                                                            contentValues1.put("cod_correctivo", aviso);
                                                            contentValues1.put("operador", operario);
                                                            contentValues1.put("idremoto", _jObj.getString("par_codint"));

                                                            mySQLiteAdapter.sqLiteDatabase.insert("gastos_correctivo", null, contentValues1);
                                                        }

                                                        // An MO concept is also stored as a labour line. The
                                                        // separate hour and minute fields are joined into
                                                        // "HH:MM"-style strings, each part passing through
                                                        // agregarCeros with width 2.
                                                        if (par_tipo.equals("MO")) {
                                                            ContentValues contentValues1 = new ContentValues();

                                                            contentValues1.put("usuario", _jObj.getString("par_Empleado"));
                                                            contentValues1.put("fecha", _jObj.getString("par_Fecha"));
                                                            String desde = mySQLiteAdapter.agregarCeros(_jObj.getString("par_HH_Desde"), 2) + ":" + mySQLiteAdapter.agregarCeros(_jObj.getString("par_MM_Desde"), 2);
                                                            String hasta = mySQLiteAdapter.agregarCeros(_jObj.getString("par_HH_Hasta"), 2) + ":" + mySQLiteAdapter.agregarCeros(_jObj.getString("par_MM_Hasta"), 2);
                                                            contentValues1.put("desde", desde);
                                                            contentValues1.put("hasta", hasta);
                                                            contentValues1.put("cod_correctivo", aviso);
                                                            contentValues1.put("operador", operario);
                                                            contentValues1.put("idremoto", _jObj.getString("par_codint"));

                                                            mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_correctivo", null, contentValues1);
                                                        }
                                                    }
                                                }
                                            }
                                    }
// Hago el volcado completo de avisos y conceptos, asique llamo a cargar los diarios
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // This runs after the try block, so the chain reaches the diario
                                // step even after a JSONException.
                                GetDataAsyncTaskDiarioRefreshing();
                            }
                        }

                    },

                    new Response.ErrorListener()

                    {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("Error.Response", error.toString());
                            // A network or server error skips the avisos reload but still
                            // continues the chain with the diario step.
                            GetDataAsyncTaskDiarioRefreshing();                        }

                    }

            ) {

                @Override
                protected Map<String, String> getParams() {

                    // Volley sends these as form fields in the POST body. "Sql2JSONAvisos" selects
                    // the avisos data set for the given operario.
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("action", "1");
                    params.put("sync", "1");
                    params.put("web", "1");
                    params.put("operario", StaticVars.operador);
                    params.put("function", "Sql2JSONAvisos");

                    return params;

                }

                @Override
                public String getBodyContentType() {
                    // Keeps Volley's default form content type, which matches the way getParams is
                    // encoded.
                    return super.getBodyContentType();
                }

            }

                    ;
            Volley.newRequestQueue(this).add(postRequest);
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
    }

    /**
     * Second step of the reload. It posts for this operator's diario records, replaces the local
     * diario rows, adds their concepts to conceptos next to the avisos concepts, fills
     * codigosDiario, and then moves on to GetDataAsyncTaskOpediaRefreshing. This method has no
     * surrounding try block, so an exception while building the request propagates to the caller.
     */
    private void GetDataAsyncTaskDiarioRefreshing(){

            mySQLiteAdapter=new SQLiteAdapter(this.getApplicationContext());
            mySQLiteAdapter.openToWrite();

            String query= "SELECT * from diario Where dia_operario=?;";


            mySQLiteAdapter.sqLiteDatabase.rawQuery(query,new String[]{String.valueOf(StaticVars.operador)});
            String hp=getString(R.string.link)+getString(R.string.servicepath)+"index.php";
            Log.w(this.getClass().getName(),hp);
            StringRequest postRequest = new StringRequest(Request.Method.POST, hp,
                    new Response.Listener<String>() {

                        public void onResponse(String response) {

                            // While data is being received, this step hands over to
                            // GetDataAsyncTaskOpedia and not to the Refreshing variant, and
                            // returns before touching the diario table.
                            if (mySQLiteAdapter.recibiendo) {
                                GetDataAsyncTaskOpedia();
                                return;
                            }
                                try {
                                    mySQLiteAdapter=new SQLiteAdapter(MainActivity.this.getApplicationContext());
                                    mySQLiteAdapter.openToWrite();

                                    // Only diario is cleared here. conceptos still holds the rows
                                    // written by the avisos step, and the concept rows below are
                                    // added to them.
                                    mySQLiteAdapter.sqLiteDatabase.delete("diario", null, null);
// Tomamos el string and los corchetes [] del JSONArray inicial
                                    JSONArray responsedat = new JSONArray(response);
                                    // The array is sized from the response before the loop. If the
                                    // loop stops early on an exception, the slots after the
                                    // failing record stay null.
                                    codigosDiario = new String[responsedat.length()];
                                    // Records are not filtered by state here, unlike the avisos
                                    // step. Every diario record in the response is stored.
                                    for(int ii=0;ii<responsedat.length();ii++) {
// Generamos los objetos a partir del JSON
                                        JSONObject jObj = responsedat.getJSONObject(ii);

                                            ContentValues contentValues=new ContentValues();
                                            contentValues.put("dia_codigo",jObj.getString("dia_codigo"));
                                            contentValues.put("dia_nempresa",jObj.getString("dia_nempresa"));
                                            contentValues.put("dia_nedificio",jObj.getString("dia_nedificio"));
                                            contentValues.put("dia_estructura",jObj.getString("dia_estructura"));
                                            contentValues.put("dia_fecha",jObj.getString("dia_fecha"));
                                            contentValues.put("dia_fechar",jObj.getString("dia_fechar"));
                                            contentValues.put("dia_operario",jObj.getString("dia_operario"));
                                            contentValues.put("dia_observaciones",jObj.getString("dia_observaciones"));
                                            contentValues.put("dia_operacion", jObj.getString("dia_operacion"));
                                            contentValues.put("dia_estado", jObj.getString("dia_estado"));
                                            // Every diario row loaded from the server starts as
                                            // not seen ("0").
                                            contentValues.put("dia_visto", "0");

                                            mySQLiteAdapter.sqLiteDatabase.insert("diario",null,contentValues);

                                        // The diario code is the key that links concept,
                                        // gastos_preventivo and mano_de_obra_preventivo rows to
                                        // this record.
                                        String preventivo=jObj.getString("dia_codigo");
                                        String operario=jObj.getString("dia_operario");

                                        // Each diario record must carry a dia_conceptos array, or
                                        // getJSONArray throws and the rest of the load stops.
                                        JSONArray _conceptos = jObj.getJSONArray("dia_conceptos");
// Generamos los objetos a partir del JSON
                                        for(int iii=0;iii<_conceptos.length();iii++) {

                                            JSONObject _jObj = _conceptos.getJSONObject(iii);
                                            ContentValues _contentValues = new ContentValues();
                                            String par_tipo=_jObj.getString("par_tipo");

                                            _contentValues.put("par_Alta",_jObj.getString("par_Alta"));
                                            _contentValues.put("par_Empleado",_jObj.getString("par_Empleado"));
                                            _contentValues.put("par_Fecha",_jObj.getString("par_Fecha"));
                                            _contentValues.put("par_Hora",_jObj.getString("par_Hora"));
                                            _contentValues.put("par_Minuto",_jObj.getString("par_Minuto"));
                                            _contentValues.put("par_Empresa",_jObj.getString("par_Empresa"));
                                            _contentValues.put("par_Edificio",_jObj.getString("par_Edificio"));
                                            _contentValues.put("par_Instalacion",_jObj.getString("par_Instalacion"));
                                            _contentValues.put("par_Aviso",_jObj.getString("par_Aviso"));
                                            _contentValues.put("par_Diario",_jObj.getString("par_Diario"));
                                            _contentValues.put("par_TipoHora",_jObj.getString("par_TipoHora"));
                                            _contentValues.put("par_Maquina",_jObj.getString("par_Maquina"));
                                            _contentValues.put("par_Serie",_jObj.getString("par_Serie"));
                                            _contentValues.put("par_Pieza",_jObj.getString("par_Pieza"));
                                            _contentValues.put("par_Actuaciones",_jObj.getString("par_Actuaciones"));
                                            _contentValues.put("par_HH_Desde",_jObj.getString("par_HH_Desde"));
                                            _contentValues.put("par_MM_Desde",_jObj.getString("par_MM_Desde"));
                                            _contentValues.put("par_HH_Hasta",_jObj.getString("par_HH_Hasta"));
                                            _contentValues.put("par_MM_Hasta",_jObj.getString("par_MM_Hasta"));
                                            _contentValues.put("par_Horas",_jObj.getString("par_Horas"));
                                            _contentValues.put("par_Actualizado",_jObj.getString("par_Actualizado"));
                                            _contentValues.put("par_TipoIntervencion",_jObj.getString("par_TipoIntervencion"));
                                            _contentValues.put("par_Observaciones",_jObj.getString("par_Observaciones"));
                                            _contentValues.put("par_importe",_jObj.getString("par_importe"));
                                            _contentValues.put("par_nombre",_jObj.getString("par_nombre"));
                                            _contentValues.put("par_unidades",_jObj.getString("par_unidades"));
                                            _contentValues.put("par_texto",_jObj.getString("par_texto"));
                                            _contentValues.put("par_descuento",_jObj.getString("par_descuento"));
                                            _contentValues.put("par_usuario",_jObj.getString("par_usuario"));
                                            _contentValues.put("par_horausu",_jObj.getString("par_horausu"));
                                            _contentValues.put("par_tipo",_jObj.getString("par_tipo"));
                                            _contentValues.put("par_codint",_jObj.getString("par_codint"));
                                            _contentValues.put("par_referencia",_jObj.getString("par_referencia"));
                                            _contentValues.put("par_contrato",_jObj.getString("par_contrato"));
                                            _contentValues.put("par_ordentrabajo",_jObj.getString("par_ordentrabajo"));
                                            _contentValues.put("par_precioUnidad",_jObj.getString("par_precioUnidad"));

                                            mySQLiteAdapter.sqLiteDatabase.insert("conceptos",null,_contentValues);


                                            // A GA concept is also stored as a material line of
                                            // this preventive record under cod_preventivo,
                                            // mirroring the corrective case.
                                            if(par_tipo.equals("GA")){
                                                ContentValues contentValues1=new ContentValues();

                                                String material=_jObj.getString("par_texto");
                                                String precio=_jObj.getString("par_precioUnidad");
                                                String unidades=_jObj.getString("par_unidades");

                                                contentValues1.put("material",material);
                                                contentValues1.put("precio",precio);
                                                contentValues1.put("unidades",unidades);
                                                contentValues1.put("cod_preventivo",preventivo);
                                                contentValues1.put("operador",operario);
                                                contentValues1.put("idremoto",_jObj.getString("par_codint"));

                                                mySQLiteAdapter.sqLiteDatabase.insert("gastos_preventivo",null, contentValues1);
                                            }

                                            // An MO concept is also stored as a labour line of
                                            // this preventive record, with the times joined the
                                            // same way as in the avisos step.
                                            if(par_tipo.equals("MO")){
                                                ContentValues contentValues1=new ContentValues();

                                                contentValues1.put("usuario",_jObj.getString("par_Empleado"));
                                                contentValues1.put("fecha",_jObj.getString("par_Fecha"));
                                                String desde=mySQLiteAdapter.agregarCeros(_jObj.getString("par_HH_Desde"),2)+ ":"+mySQLiteAdapter.agregarCeros(_jObj.getString("par_MM_Desde"),2);
                                                String hasta=mySQLiteAdapter.agregarCeros(_jObj.getString("par_HH_Hasta"),2)+ ":"+mySQLiteAdapter.agregarCeros(_jObj.getString("par_MM_Hasta"),2);
                                                contentValues1.put("desde",desde);
                                                contentValues1.put("hasta",hasta);
                                                contentValues1.put("cod_preventivo",preventivo);
                                                contentValues1.put("operador",operario);
                                                contentValues1.put("idremoto",_jObj.getString("par_codint"));

                                                mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_preventivo",null, contentValues1);
                                            }
                                        }

                                        // The code is stored quoted as an SQL string literal. For
                                        // example, dia_codigo P12 becomes 'P12'.
                                        codigosDiario[ii]="'"+preventivo+"'";
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                        // Reached after both success and a caught exception. Only the recibiendo
                        // case above leaves without calling it.
                        GetDataAsyncTaskOpediaRefreshing();
                        }

                    },

                    new Response.ErrorListener()

                    {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("Error.Response", error.toString());

                            // A failed diario request leaves the local diario rows untouched and
                            // still continues the chain.
                            GetDataAsyncTaskOpediaRefreshing();
                        }

                    }

            ) {

                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();

                    params.put("action", "1");
                    params.put("sync", "1");
                    params.put("web", "1");
                    params.put("operario", StaticVars.operador);
                    // "Sql2JSONDiario" selects the diario data set. The other parameters are the
                    // same as in the avisos request.
                    params.put("function", "Sql2JSONDiario");

                    return params;

                }

                @Override
                public String getBodyContentType() {
                    return super.getBodyContentType();
                }

            }

            ;
            Volley.newRequestQueue(this).add(postRequest);
    }

}
