package com.dorlato.padesa.activities;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlato.padesa.R;
import com.dorlato.padesa.fragments.ListaCorrectivoFragment;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Data synchronisation with the server: fetching machine and staff lists into the local
// database, and pushing locally modified maintenance records (corrective and preventive
// equipment, expenses and labour) back to the server in a chain of requests.
// Members used here but declared elsewhere in the class:
//   private void SendDataAsyncTaskManoObraPreventivo()
//   private void showError(String msj)
//   public void setModificado(String tabla, ArrayList<HashMap<String, String>> offlineList, String campo)
public class MainActivity extends AppCompatActivity {

    private BroadcastReceiver mNetworkReceiver;
    private SQLiteAdapter mySQLiteAdapter;
    private ProgressDialog dialog;
    private ProgressDialog dialogSend;

    /**
     * Created with the activity. updateUI() calls into it whether or not it has been attached.
     */
    private ListaCorrectivoFragment fragment1 = new ListaCorrectivoFragment();

    /**
     * First step of the download chain: the machine list, then the staff list, then a list
     * refresh. Each step starts only from the previous step's success callback.
     */
    private void GetDataAsyncTaskMaquinas() {
        dialog = new ProgressDialog(this, R.style.Theme_MyDialog);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setTitle("Cargando...");
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        dialog.setIndeterminate(false);
        dialog.setMessage("Por Favor Espere");
        dialog.setCancelable(true);
        // Cancelable, and nothing in this chain dismisses it.
        dialog.show();

        String hp = getString(R.string.link) + getString(R.string.servicepath) + "index.php";

        // Logs the full endpoint URL at warning level on every call.
        Log.w(getClass().getName(), hp);

        StringRequest postRequest = new StringRequest(Request.Method.POST, hp,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.d("Response", response);

                        try {

                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            // The table is emptied before the response is parsed. If the body is
                            // not a JSON array, the table stays empty. If an item lacks a key,
                            // getString throws and only the rows inserted before it remain.
                            mySQLiteAdapter.sqLiteDatabase.delete("maquinas", null, null);

                            JSONArray responsedat = new JSONArray(response);

                            for (int ii = 0; ii < responsedat.length(); ii++) {

                                JSONObject jObj = responsedat.getJSONObject(ii);

                                ContentValues contentValues = new ContentValues();
                                contentValues.put("maq_codigoint",  jObj.getString("maq_codigoint"));
                                contentValues.put("maq_nombre",  jObj.getString("maq_nombre"));
                                // The JSON key is lower-case "maq_situacion" and the column is
                                // "maq_Situacion". Keep both spellings as they are.
                                contentValues.put("maq_Situacion", jObj.getString("maq_situacion"));
                                // The company is read from StaticVars when the response arrives,
                                // not when the request was made.
                                contentValues.put("maq_Empresa",  StaticVars.empresa);
                                mySQLiteAdapter.sqLiteDatabase.insert("maquinas", null, contentValues);
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        // Runs even when parsing failed, because both catch blocks fall through to
                        // this line.
                        GetDataAsyncTaskPersonalIns();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Form fields read by the PHP endpoint. "function" selects the server-side query,
                // and "empresa" limits the machines to one company.
                params.put("action", "1");
                params.put("sync", "1");
                params.put("web", "1");
                params.put("empresa", StaticVars.empresa);
                params.put("function", "Sql2JSONMaquinas");
                return params;
            }
            // Returns Volley's default form-encoded content type unchanged, so getParams() is sent
            // as a URL-encoded body.
            @Override
            public String getBodyContentType() {
                return super.getBodyContentType();
            }
        };
        // A new request queue is built for every request instead of reusing one.
        Volley.newRequestQueue(this).add(postRequest);
    }

    /**
     * Second download step, started only after the machine response has been handled.
     */
    private void GetDataAsyncTaskPersonalIns() {

        String hp = getString(R.string.link) + getString(R.string.servicepath) + "index.php";

        Log.w(getClass().getName(), hp);

        StringRequest postRequest = new StringRequest(Request.Method.POST, hp,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.d("Response", response);

                        try {

                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            // Same rule as the machine table: cleared first, so a bad response
                            // leaves it empty or partly filled.
                            mySQLiteAdapter.sqLiteDatabase.delete("personalins", null, null);

                            JSONArray responsedat = new JSONArray(response);

                            for (int ii = 0; ii < responsedat.length(); ii++) {

                                JSONObject jObj = responsedat.getJSONObject(ii);

                                ContentValues contentValues = new ContentValues();
                                contentValues.put("pei_instalacion",  jObj.getString("pei_instalacion"));
                                // The JSON key "pei_operario" is stored in the column
                                // "pei_personal".
                                contentValues.put("pei_personal",  jObj.getString("pei_operario"));
                                mySQLiteAdapter.sqLiteDatabase.insert("personalins", null, contentValues);
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        // Reached on success or parse failure, but not on a network error.
                        updateUI();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "1");
                params.put("sync", "1");
                params.put("web", "1");
                params.put("operador", StaticVars.operador);
                params.put("function", "Sql2JSONPersonalIns");
                return params;
            }
            @Override
            public String getBodyContentType() {
                return super.getBodyContentType();
            }
        };
        Volley.newRequestQueue(this).add(postRequest);
    }

    /**
     * Any exception from the fragment is swallowed, for example when its view does not exist yet.
     * The refresh is then skipped silently.
     */
    private void updateUI() {

        try {
            fragment1.displayListView();
        } catch (Exception e) {
        }

    }

    @Override
    protected void onDestroy() {

        Log.i("MAINACT", "onDestroy!");
        try{
            // unregisterReceiver throws if the receiver was never registered, so the call is
            // guarded both by the null check and by the empty catch.
            if(mNetworkReceiver != null) unregisterReceiver(mNetworkReceiver);
        }catch (Exception ex){}
        super.onDestroy();

    }


    /**
     * Shared by every send step. Each step replaces it, and its callbacks and getParams() read the
     * field again later. This only holds while the steps run strictly one after another. Starting
     * a second send before the previous response arrives would post or mark the wrong rows.
     */
    ArrayList<HashMap<String, String>> offlineList;

    /**
     * Sends modified corrective equipment rows. Unlike the other send steps, it does not start any
     * further step on success or on error.
     */
    private void SendDataAsyncTaskEquiposCorrectivo() {

        offlineList = new ArrayList<HashMap<String, String>>();

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();

        String csql = "SELECT * from equipos_correctivo Where modificado='1';";
        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(csql, null);

        // With no modified rows, no request is made and nothing follows.
        if (_mCursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                // getColumnIndex returns -1 for a column the table lacks, and getString(-1) then
                // throws. Every listed column must exist in the table.
                map.put("equipo", _mCursor.getString(_mCursor.getColumnIndex("equipo")));
                map.put("nequipo", _mCursor.getString(_mCursor.getColumnIndex("nequipo")));
                map.put("cod_correctivo", _mCursor.getString(_mCursor.getColumnIndex("cod_correctivo")));
                map.put("operador", _mCursor.getString(_mCursor.getColumnIndex("operador")));
                map.put("revisado",_mCursor.getString(_mCursor.getColumnIndex("revisado")));
                offlineList.add(map);
            } while (_mCursor.moveToNext());

            String hp = getString(R.string.linkApiNode);

            Log.w(getClass().getName(), hp);

            StringRequest postRequest = new StringRequest(Request.Method.POST, hp,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // response
                            Log.d("Response", response);
                            // Any response the server returns with a success status counts as
                            // accepted. The body is only logged.
                            try {
                                setModificado("equipos_correctivo", offlineList, "cod_correctivo");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // error
                            Log.d("Error.Response", error.toString());

                            showError(error.toString());
                            // Dismisses the dialog created by GetDataAsyncTaskMaquinas, not
                            // dialogSend.
                            dialog.dismiss();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {

                    // Serialised as
                    // {"EquiposCorrectivo":[{"equipo":...,"cod_correctivo":...,...}]}. Gson skips
                    // null map values by default, so columns that are NULL in the database are
                    // missing from that row's object.
                    HashMap<String, ArrayList<HashMap<String, String>>> offlineMap = new HashMap<>();
                    offlineMap.put("EquiposCorrectivo", offlineList);

                    Gson gson = new GsonBuilder().create();

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "1");
                    params.put("sync", "1");
                    params.put("web", "1");
                    params.put("function", "Sql2JSONEquiposCorrectivo");
                    // getParams() is called when Volley sends the request, so it serialises
                    // whatever offlineList holds at that moment.
                    params.put("arreglo", gson.toJson(offlineMap));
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

    /**
     * Start of the upload chain: equipos_preventivo, gastos_preventivo, gastos_correctivo,
     * mano_de_obra_correctivo, then mano de obra preventivo. Every step moves to the next on
     * success, on error and when it has no rows. One failed table therefore never blocks the
     * others.
     */
    private void SendDataAsyncTaskEquiposPreventivo() {

        // Static flag on SQLiteAdapter marking that a send chain has started. It is set before any
        // query or request.
        SQLiteAdapter.enviando = true;

        dialogSend = new ProgressDialog(this, R.style.Theme_MyDialog);
        dialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogSend.setTitle("Cargando...");
        dialogSend.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        dialogSend.setIndeterminate(false);
        dialogSend.setMessage("Por Favor Espere");
        dialogSend.setCancelable(true);
        // Shown once for the whole chain rather than per step.
        dialogSend.show();

        offlineList = new ArrayList<HashMap<String, String>>();

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();

        String csql = "SELECT * from equipos_preventivo Where modificado='1';";
        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(csql, null);

        if (_mCursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                map.put("equipo", _mCursor.getString(_mCursor.getColumnIndex("equipo")));
                map.put("nequipo", _mCursor.getString(_mCursor.getColumnIndex("nequipo")));
                map.put("cod_preventivo", _mCursor.getString(_mCursor.getColumnIndex("cod_preventivo")));
                map.put("operador", _mCursor.getString(_mCursor.getColumnIndex("operador")));
                map.put("revisado", _mCursor.getString(_mCursor.getColumnIndex("revisado")));
                offlineList.add(map);
            } while (_mCursor.moveToNext());

            String hp = getString(R.string.linkApiNode);

            Log.w(getClass().getName(), hp);

            StringRequest postRequest = new StringRequest(Request.Method.POST, hp,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // response
                            Log.d("Response", response);
                            try {
                                // Only reached on success. On error the rows are not passed to
                                // setModificado in this run.
                                setModificado("equipos_preventivo", offlineList, "cod_preventivo");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Called after setModificado even if it threw, so the chain always
                            // continues.
                            SendDataAsyncTaskGastosPreventivo();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // error
                            Log.d("Error.Response", error.toString());

                            showError(error.toString());
                            // The error is reported, and the chain still continues with the next
                            // table.
                            SendDataAsyncTaskGastosPreventivo();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {

                    HashMap<String, ArrayList<HashMap<String, String>>> offlineMap = new HashMap<>();
                    offlineMap.put("EquiposPreventivo", offlineList);

                    Gson gson = new GsonBuilder().create();

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "1");
                    params.put("sync", "1");
                    params.put("web", "1");
                    params.put("function", "Sql2JSONEquiposPreventivo");
                    params.put("arreglo", gson.toJson(offlineMap));
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return super.getBodyContentType();
                }
            };
            Volley.newRequestQueue(this).add(postRequest);
        } else {
            // No modified rows means no request, and the chain moves straight on.
            SendDataAsyncTaskGastosPreventivo();
        }

    }

    /**
     * Third link of the upload chain. Expense rows are keyed by cod_preventivo when they are
     * marked afterwards.
     */
    private void SendDataAsyncTaskGastosPreventivo() {

        offlineList = new ArrayList<HashMap<String, String>>();

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();

        String csql = "SELECT * from gastos_preventivo Where modificado='1';";
        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(csql, null);

        if (_mCursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                map.put("material", _mCursor.getString(_mCursor.getColumnIndex("material")));
                // Price and units are read as strings and sent as they are stored, without any
                // numeric conversion.
                map.put("precio", _mCursor.getString(_mCursor.getColumnIndex("precio")));
                map.put("unidades", _mCursor.getString(_mCursor.getColumnIndex("unidades")));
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
                            // response
                            Log.d("Response", response);

                            try {
                                // Marks by cod_preventivo, which several expense rows of one
                                // preventive can share.
                                setModificado("gastos_preventivo", offlineList, "cod_preventivo");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            SendDataAsyncTaskGastosCorrectivo();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // error
                            Log.d("Error.Response", error.toString());

                            showError(error.toString());
                            // Continues the chain even though this table failed.
                            SendDataAsyncTaskGastosCorrectivo();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {

                    HashMap<String, ArrayList<HashMap<String, String>>> offlineMap = new HashMap<>();
                    offlineMap.put("GastosPreventivo", offlineList);

                    Gson gson = new GsonBuilder().create();

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "1");
                    params.put("sync", "1");
                    params.put("web", "1");
                    params.put("function", "Sql2JSONGastosPreventivo");
                    params.put("arreglo", gson.toJson(offlineMap));
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return super.getBodyContentType();
                }
            };
            Volley.newRequestQueue(this).add(postRequest);
        }else{
            // Empty table: skip the request and keep the chain going.
            SendDataAsyncTaskGastosCorrectivo();
        }

    }

    /**
     * Fourth link of the upload chain, for corrective expenses.
     */
    private void SendDataAsyncTaskGastosCorrectivo() {

        offlineList = new ArrayList<HashMap<String, String>>();

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();

        String csql = "SELECT * from gastos_correctivo Where modificado='1';";
        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(csql, null);

        if (_mCursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                map.put("material", _mCursor.getString(_mCursor.getColumnIndex("material")));
                map.put("precio", _mCursor.getString(_mCursor.getColumnIndex("precio")));
                map.put("unidades", _mCursor.getString(_mCursor.getColumnIndex("unidades")));
                map.put("cod_correctivo", _mCursor.getString(_mCursor.getColumnIndex("cod_correctivo")));
                map.put("operador", _mCursor.getString(_mCursor.getColumnIndex("operador")));
                offlineList.add(map);
            } while (_mCursor.moveToNext());

            String hp = getString(R.string.linkApiNode);

            Log.w(getClass().getName(), hp);

            StringRequest postRequest = new StringRequest(Request.Method.POST, hp,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // response
                            Log.d("Response", response);
                            try {
                                // Marks by cod_correctivo, taken from the same offlineList that
                                // was posted.
                                setModificado("gastos_correctivo", offlineList, "cod_correctivo");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            SendDataAsyncTaskManoObraCorrectivo();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // error
                            Log.d("Error.Response", error.toString());

                            showError(error.toString());
                            // The error is reported, and the chain still moves on to corrective
                            // labour.
                            SendDataAsyncTaskManoObraCorrectivo();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {

                    HashMap<String, ArrayList<HashMap<String, String>>> offlineMap = new HashMap<>();
                    offlineMap.put("GastosCorrectivo", offlineList);

                    Gson gson = new GsonBuilder().create();

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "1");
                    params.put("sync", "1");
                    params.put("web", "1");
                    params.put("function", "Sql2JSONGastosCorrectivo");
                    params.put("arreglo", gson.toJson(offlineMap));
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return super.getBodyContentType();
                }
            };
            Volley.newRequestQueue(this).add(postRequest);
        }else{
            // Empty table: skip the request and keep the chain going.
            SendDataAsyncTaskManoObraCorrectivo();
        }

    }

    /**
     * Fifth link of the upload chain, for corrective labour. It hands over to the preventive
     * labour step in every case.
     */
    private void SendDataAsyncTaskManoObraCorrectivo() {

        offlineList = new ArrayList<HashMap<String, String>>();

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();

        String csql = "SELECT * from mano_de_obra_correctivo Where modificado='1';";
        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(csql, null);

        if (_mCursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                map.put("usuario", _mCursor.getString(_mCursor.getColumnIndex("usuario")));
                map.put("fecha", _mCursor.getString(_mCursor.getColumnIndex("fecha")));
                // "desde" and "hasta" are sent as stored strings, in whatever format the database
                // holds them.
                map.put("desde", _mCursor.getString(_mCursor.getColumnIndex("desde")));
                map.put("hasta", _mCursor.getString(_mCursor.getColumnIndex("hasta")));
                map.put("cod_correctivo", _mCursor.getString(_mCursor.getColumnIndex("cod_correctivo")));
                map.put("operador", _mCursor.getString(_mCursor.getColumnIndex("operador")));
                offlineList.add(map);
            } while (_mCursor.moveToNext());

            String hp = getString(R.string.linkApiNode);

            Log.w(getClass().getName(), hp);

            StringRequest postRequest = new StringRequest(Request.Method.POST, hp,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // response
                            Log.d("Response", response);

                            try {
                                // The table name must match the one queried above, otherwise rows
                                // other than the ones posted would be marked.
                                setModificado("mano_de_obra_correctivo", offlineList, "cod_correctivo");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            SendDataAsyncTaskManoObraPreventivo();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // error
                            Log.d("Error.Response", error.toString());

                            showError(error.toString());
                            // Continues to the last step even though this table failed.
                            SendDataAsyncTaskManoObraPreventivo();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {

                    HashMap<String, ArrayList<HashMap<String, String>>> offlineMap = new HashMap<>();
                    // The map key names the payload for the server. It must pair with the
                    // "function" value below.
                    offlineMap.put("ManoObraCorrectivo", offlineList);

                    Gson gson = new GsonBuilder().create();

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "1");
                    params.put("sync", "1");
                    params.put("web", "1");
                    params.put("function", "Sql2JSONManoObraCorrectivo");
                    params.put("arreglo", gson.toJson(offlineMap));
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return super.getBodyContentType();
                }
            };
            Volley.newRequestQueue(this).add(postRequest);
        }else{
            // Empty table: skip the request and continue to the last step.
            SendDataAsyncTaskManoObraPreventivo();
        }

    }


}
