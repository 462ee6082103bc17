package com.dorlato.padesa.activities;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlato.padesa.R;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends locally changed rows to the server in a fixed chain: mano_de_obra_preventivo, opedia,
 * diario, then avisos. Each stage posts only rows with modificado='1', and it starts the next
 * stage on success, on error and when it has no rows.
 */
public class MainActivity extends AppCompatActivity {

    boolean borrarAviso = false;
    private SQLiteAdapter mySQLiteAdapter;
    ArrayList<HashMap<String, String>> offlineList;
    private ProgressDialog dialogSend;
    /**
     * First stage of the chain. The request is queued on Volley and runs asynchronously, so this
     * method returns before any row is sent.
     */
    private void SendDataAsyncTaskManoObraPreventivo() {
        offlineList = new ArrayList<HashMap<String, String>>();

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();

        String query = "SELECT * from mano_de_obra_preventivo Where modificado='1';";

        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);

        // An empty result skips the POST and moves straight on to the next stage.
        if (_mCursor.moveToFirst()) {
                do {

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("usuario", _mCursor.getString(_mCursor.getColumnIndex("usuario")));
                map.put("fecha", _mCursor.getString(_mCursor.getColumnIndex("fecha")));
                map.put("desde", _mCursor.getString(_mCursor.getColumnIndex("desde")));
                map.put("hasta", _mCursor.getString(_mCursor.getColumnIndex("hasta")));
                map.put("cod_preventivo", _mCursor.getString(_mCursor.getColumnIndex("cod_preventivo")));
                map.put("operador", _mCursor.getString(_mCursor.getColumnIndex("operador")));

                offlineList.add(map);

            } while (_mCursor.moveToNext());

            String hp = getString(R.string.linkApiNode);
            Log.w(getClass().getName(), hp);
            StringRequest postRequest = new StringRequest(Request.Method.POST, hp,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Rows are marked before the next stage runs, because
                            // SendDataAsyncTaskOperacionesPreventivo replaces offlineList as its
                            // first step.
                            try {
                                setModificado("mano_de_obra_preventivo", offlineList, "cod_preventivo");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            SendDataAsyncTaskOperacionesPreventivo();
                            Toast.makeText(MainActivity.this, "Datos Enviados", Toast.LENGTH_SHORT).show();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // setModificado is not called on this path, so the rows of this batch
                            // are left as they were.
                            Log.d("Error.Response", error.toString());
                            showError(error.toString());
                            // The chain continues on error as well, so a failure in one table does
                            // not stop the remaining tables from being sent.
                            SendDataAsyncTaskOperacionesPreventivo();


                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    // getParams runs when Volley builds the request body, after the enclosing
                    // method has returned, and reads the offlineList field at that moment. The
                    // field must still hold this stage's rows then. The next stage replaces the
                    // field, and it starts only from this request's callbacks.
                    HashMap<String, ArrayList<HashMap<String, String>>> offlineMap = new HashMap<>();
                    offlineMap.put("ManoObraPreventivo", offlineList);

                    Gson gson = new GsonBuilder().create();

                    params.put("action", "1");
                    params.put("sync", "1");
                    params.put("web", "1");
                    params.put("function", "Sql2JSONManoObraPreventivo");
                    // The arreglo field holds one JSON object whose single key names the table.
                    // Two changed rows give {"ManoObraPreventivo":[{...},{...}]}, and each element
                    // carries the keys put into the row map above.
                    params.put("arreglo", gson.toJson(offlineMap));
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    // Keeps Volley's default form-encoded content type, so the map from getParams
                    // is sent as url-encoded fields.
                    return super.getBodyContentType();
                }
            };
            RequestQueue queue = Volley.newRequestQueue(this);
            queue.add(postRequest);

       } else {
            SendDataAsyncTaskOperacionesPreventivo();
        }

    }

    /**
     * Second stage. It posts flagged opedia rows under the key OperacionesPreventivo, then starts
     * the diario stage.
     */
    private void SendDataAsyncTaskOperacionesPreventivo() {
        offlineList = new ArrayList<HashMap<String, String>>();

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();

        String query = "SELECT * from opedia Where modificado='1';";

        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);

        if (_mCursor.moveToFirst()) {
                do {

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("opd_diario", _mCursor.getString(_mCursor.getColumnIndex("opd_diario")));
                map.put("opd_codmaquina", _mCursor.getString(_mCursor.getColumnIndex("opd_codmaquina")));
                map.put("opd_operacion", _mCursor.getString(_mCursor.getColumnIndex("opd_operacion")));
                map.put("opd_resultado", _mCursor.getString(_mCursor.getColumnIndex("opd_resultado")));
                String resultadoN = _mCursor.getString(_mCursor.getColumnIndex("opd_resultadon"));
                // An empty opd_resultadon is sent as "0"; any other value passes through
                // unchanged.
                if (resultadoN.equals(""))
                    resultadoN = "0";

                map.put("opd_resultadon", resultadoN);

                offlineList.add(map);

            } while (_mCursor.moveToNext());

            String hp = getString(R.string.linkApiNode);
            Log.w(getClass().getName(), hp);

            StringRequest postRequest = new StringRequest(Request.Method.POST, hp,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                SendDataAsyncTaskPreventivo();
                                setModificado("opedia", offlineList, "opd_diario");

                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());

                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Log.d("Error.Response", error.toString());
                            showError(error.toString());

                            SendDataAsyncTaskPreventivo();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    HashMap<String, ArrayList<HashMap<String, String>>> offlineMap = new HashMap<>();
                    offlineMap.put("OperacionesPreventivo", offlineList);

                    Gson gson = new GsonBuilder().create();
                    params.put("action", "1");
                    params.put("sync", "1");
                    params.put("web", "1");
                    params.put("function", "Sql2JSONOperacionesPreventivo");
                    params.put("arreglo", gson.toJson(offlineMap));
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return super.getBodyContentType();
                }
            };
            RequestQueue queue = Volley.newRequestQueue(this);
            queue.add(postRequest);


        } else {
            SendDataAsyncTaskPreventivo();
        }

    }

    /**
     * Third stage. It posts flagged diario rows under the key Preventivo, then starts the avisos
     * stage.
     */
    private void SendDataAsyncTaskPreventivo() {
        offlineList = new ArrayList<HashMap<String, String>>();

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();

        String query = "SELECT * from diario Where modificado='1';";

        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);

        if (_mCursor.moveToFirst()) {
                do {

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("dia_codigo", _mCursor.getString(_mCursor.getColumnIndex("dia_codigo")));
                map.put("dia_observaciones", _mCursor.getString(_mCursor.getColumnIndex("dia_observaciones")));
                map.put("dia_estado", _mCursor.getString(_mCursor.getColumnIndex("dia_estado")));
                map.put("dia_fechar", _mCursor.getString(_mCursor.getColumnIndex("dia_fechar")));

                offlineList.add(map);

            } while (_mCursor.moveToNext());

            String hp = getString(R.string.linkApiNode);
            Log.w(getClass().getName(), hp);
            StringRequest postRequest = new StringRequest(Request.Method.POST, hp,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                SendDataAsyncTaskCorrectivo();
                                setModificado("diario", offlineList, "dia_codigo");

                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());

                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Log.d("Error.Response", error.toString());
                            showError(error.toString());

                            SendDataAsyncTaskCorrectivo();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    HashMap<String, ArrayList<HashMap<String, String>>> offlineMap = new HashMap<>();
                    offlineMap.put("Preventivo", offlineList);

                    Gson gson = new GsonBuilder().create();

                    params.put("action", "1");
                    params.put("sync", "1");
                    params.put("web", "1");
                    params.put("function", "Sql2JSONPreventivo");
                    params.put("arreglo", gson.toJson(offlineMap));
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return super.getBodyContentType();
                }
            };
            RequestQueue queue = Volley.newRequestQueue(this);
            queue.add(postRequest);

        } else {
            SendDataAsyncTaskCorrectivo();
        }

    }
    /**
     * Last stage; it posts flagged avisos rows under the key Correctivo. The success, error and
     * empty-table paths all dismiss dialogSend, so dialogSend must be assigned before the chain
     * starts.
     */
    private void SendDataAsyncTaskCorrectivo() {
        offlineList = new ArrayList<HashMap<String, String>>();

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();

        String query = "SELECT * from avisos Where modificado='1';";

        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);

        if (_mCursor.moveToFirst()) {
                do {

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("avi_codigo", _mCursor.getString(_mCursor.getColumnIndex("avi_codigo")));
                map.put("avi_observaciones", _mCursor.getString(_mCursor.getColumnIndex("avi_observaciones")));
                map.put("avi_estado", _mCursor.getString(_mCursor.getColumnIndex("avi_estado")));
                map.put("avi_fechar", _mCursor.getString(_mCursor.getColumnIndex("avi_fechar")));
                // avi_nempresa goes out under both avi_Empresa and avi_empresan. avi_nedificio and
                // avi_nmaquina are also sent under two keys each.
                map.put("avi_Empresa", _mCursor.getString(_mCursor.getColumnIndex("avi_nempresa")));
                map.put("avi_Edificio", _mCursor.getString(_mCursor.getColumnIndex("avi_nedificio")));
                map.put("avi_email", _mCursor.getString(_mCursor.getColumnIndex("avi_email")));
                map.put("avi_empresan", _mCursor.getString(_mCursor.getColumnIndex("avi_nempresa")));
                map.put("avi_edificion", _mCursor.getString(_mCursor.getColumnIndex("avi_nedificio")));
                map.put("avi_estructura", _mCursor.getString(_mCursor.getColumnIndex("avi_nestructura")));
                map.put("avi_equipo", _mCursor.getString(_mCursor.getColumnIndex("avi_nmaquina")));
                map.put("avi_maquinan", _mCursor.getString(_mCursor.getColumnIndex("avi_nmaquina")));
                map.put("avi_tipo_departamento", _mCursor.getString(_mCursor.getColumnIndex("avi_tipo_departamento")));
                map.put("avi_tipo_correctivo", _mCursor.getString(_mCursor.getColumnIndex("avi_tipo_correctivo")));
                map.put("avi_tipo_ot", _mCursor.getString(_mCursor.getColumnIndex("avi_tipo_ot")));
                map.put("avi_auditoria", _mCursor.getString(_mCursor.getColumnIndex("avi_auditoria")));
                map.put("avi_categoria", _mCursor.getString(_mCursor.getColumnIndex("avi_categoria")));
                map.put("avi_subtipoot", _mCursor.getString(_mCursor.getColumnIndex("avi_subtipoot")));
                map.put("avi_descripcion", _mCursor.getString(_mCursor.getColumnIndex("avi_descripcion")));
                map.put("avi_detector", _mCursor.getString(_mCursor.getColumnIndex("avi_detector")));
                map.put("avi_departamento", _mCursor.getString(_mCursor.getColumnIndex("avi_departamento")));
                map.put("avi_responsable", _mCursor.getString(_mCursor.getColumnIndex("avi_responsable")));
                map.put("avi_coordinador", _mCursor.getString(_mCursor.getColumnIndex("avi_coordinador")));
                map.put("avi_prioridad", _mCursor.getString(_mCursor.getColumnIndex("avi_prioridad")));
                map.put("avi_fecha_planificacion", _mCursor.getString(_mCursor.getColumnIndex("avi_fecha_planificacion")));
                map.put("avi_nro_ot", _mCursor.getString(_mCursor.getColumnIndex("avi_nro_ot")));
                map.put("avi_averia", _mCursor.getString(_mCursor.getColumnIndex("avi_averia")));
                map.put("avi_tiempo", _mCursor.getString(_mCursor.getColumnIndex("avi_tiempo")));

                String responsable = _mCursor.getString(_mCursor.getColumnIndex("avi_responsable"));
                String detector = _mCursor.getString(_mCursor.getColumnIndex("avi_detector"));

                // Notices detected by someone else are removed locally after sending, when leaving the detail view
                if(!detector.equals(StaticVars.responsable)){
                    if(SQLiteAdapter.salirDetalle){
                        // This method only sets borrarAviso. Once one row qualifies, onResponse
                        // takes the notification and delete branch for every row of the batch.
                        borrarAviso = true;
                    }
                }


                offlineList.add(map);
                // Raised while the avisos batch is being prepared and sent; the response and error
                // handlers lower it again.
                SQLiteAdapter.enviando = true;

            } while (_mCursor.moveToNext());

            String hp = getString(R.string.linkApiNode);
            Log.w(getClass().getName(), hp);
            StringRequest postRequest = new StringRequest(Request.Method.POST, hp,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            Log.d("Response", response);

                            try {
                                // For each sent row a notification is raised. Rows whose
                                // avi_estado is FINALIZADO are deleted locally by avi_codigo
                                // before setModificado runs on the batch.
                                if(borrarAviso){
                                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                                    mySQLiteAdapter.openToWrite();

                                    for (HashMap<String, String> it : offlineList) {
                                        String estado = it.get("avi_estado");
                                        String responsable = it.get("avi_responsable");
                                        String detector = it.get("avi_detector");

                                        String codigo = it.get("avi_codigo");

                                        // With codigo "42" and responsable "OP1" this reads:
                                        // Correctivo N°: 42, Fue Enviado al Operador: OP1.
                                        String codigotxt ="Correctivo N\u00b0: "+codigo+", Fue Enviado al Operador: "+responsable;
                                        createNotification(codigotxt);

                                        if(estado.equals("FINALIZADO")){
                                            String codigo1 = it.get("avi_codigo");
                                            if(estado.equals("FINALIZADO")){
                                                mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{codigo1});
                                            }
                                        }

                                    }
                                }

                                setModificado("avisos", offlineList, "avi_codigo");

                                SQLiteAdapter.enviando = false;
                                dialogSend.dismiss();
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());

                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Log.d("Error.Response", error.toString());

                            showError(error.toString());
                            SQLiteAdapter.enviando = false;
                            dialogSend.dismiss();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    HashMap<String, ArrayList<HashMap<String, String>>> offlineMap = new HashMap<>();
                    offlineMap.put("Correctivo", offlineList);

                    Gson gson = new GsonBuilder().create();

                    params.put("action", "1");
                    params.put("sync", "1");
                    params.put("web", "1");
                    params.put("function", "Sql2JSONCorrectivo");
                    params.put("arreglo", gson.toJson(offlineMap));
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return super.getBodyContentType();
                }
            };
            RequestQueue queue = Volley.newRequestQueue(this);
            queue.add(postRequest);

        } else {
            // No flagged avisos: the progress dialog is closed and the sending flag is cleared
            // without making a request.
            dialogSend.dismiss();

            SQLiteAdapter.enviando = false;
        }
    }

    /**
     * For each flagged archivo_preventivo row, the file at src is handed to
     * SQLiteAdapter.sendfile. The rows are then passed to setModificado keyed by cod_preventivo.
     * No Volley request is made here.
     */
    private void SendDataAsyncTaskArchivosPreventivo() {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();

        String query = "SELECT * from archivo_preventivo Where modificado='1';";

        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);

        if (_mCursor.moveToFirst()) {
                do {

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("archivo", _mCursor.getString(_mCursor.getColumnIndex("archivo")));
                map.put("src", _mCursor.getString(_mCursor.getColumnIndex("src")));
                map.put("cod_preventivo", _mCursor.getString(_mCursor.getColumnIndex("cod_preventivo")));
                map.put("operador", _mCursor.getString(_mCursor.getColumnIndex("operador")));

                SQLiteAdapter.sendfile("/", _mCursor.getString(_mCursor.getColumnIndex("src")));
                offlineList.add(map);

            } while (_mCursor.moveToNext());

            setModificado("archivo_preventivo", offlineList, "cod_preventivo");
        }
    }

    /**
     * Handles the signature files listed in firmas_preventivo and then in firmas_correctivo. Only
     * the src column of each flagged row is used.
     */
    private void sendSigns(){
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();

        String query = "SELECT * from firmas_preventivo Where modificado='1';";

        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);

        if (_mCursor.moveToFirst()) {
            do {

                HashMap<String, String> map = new HashMap<String, String>();


                SQLiteAdapter.sendfile("/", _mCursor.getString(_mCursor.getColumnIndex("src")));


            } while (_mCursor.moveToNext());

        }


        setModificado("firmas_preventivo", offlineList, "cod_preventivo");

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();

        String query1 = "SELECT * from firmas_correctivo Where modificado='1';";

        Cursor _mCursor1 = mySQLiteAdapter.sqLiteDatabase.rawQuery(query1, null);

        if (_mCursor1.moveToFirst()) {
            do {

                HashMap<String, String> map = new HashMap<String, String>();


                SQLiteAdapter.sendfile("/", _mCursor1.getString(_mCursor1.getColumnIndex("src")));


            } while (_mCursor1.moveToNext());


        }

        setModificado("firmas_preventivo", offlineList, "cod_correctivo");

    }

    /**
     * Works like the preventivo file upload, for archivo_correctivo rows keyed by cod_correctivo.
     * setModificado runs only when at least one row was found.
     */
    private void SendDataAsyncTaskArchivosCorrectivo() {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();

        String query = "SELECT * from archivo_correctivo Where modificado='1';";

        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);

        if (_mCursor.moveToFirst()) {
                do {

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("archivo", _mCursor.getString(_mCursor.getColumnIndex("archivo")));
                map.put("src", _mCursor.getString(_mCursor.getColumnIndex("src")));
                map.put("cod_correctivo", _mCursor.getString(_mCursor.getColumnIndex("cod_correctivo")));
                map.put("operador", _mCursor.getString(_mCursor.getColumnIndex("operador")));

                SQLiteAdapter.sendfile("/", _mCursor.getString(_mCursor.getColumnIndex("src")));


            } while (_mCursor.moveToNext());

            setModificado("archivo_correctivo", offlineList, "cod_correctivo");
        }
    }


}
