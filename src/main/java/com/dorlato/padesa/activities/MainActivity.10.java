package com.dorlato.padesa.activities;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorlato.padesa.R;
import com.dorlato.padesa.fragments.ListaCorrectivoFragment;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;
import com.dorlato.padesa.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen. It refreshes the local preventivo tables from the server in a chain of POST
 * requests and shows them through ListaCorrectivoFragment.
 */
public class MainActivity extends AppCompatActivity {

    private BroadcastReceiver mNetworkReceiver;
    private Bundle MBuddle;
    private ListaCorrectivoFragment fragment1 = new ListaCorrectivoFragment();
    private SQLiteAdapter mySQLiteAdapter;
    /**
     * Preventivo codes sent to the server with every refresh request. When it is null, the opedia
     * step is skipped.
     */
    private String[] codigosDiario;
    private ProgressDialog dialogArchivos;
    private ProgressDialog dialogArchivosAdjuntos;

    /**
     * First step of a fixed chain: opedia, then diamedi, then operaciones, then getArchivos().
     * Every path, including success, server error and parse failure, hands on to the next step, so
     * one failing download never stops the later ones.
     */
    private void GetDataAsyncTaskOpediaRefreshing() {
        // Without preventivo codes there is nothing to ask for here, so the chain starts at
        // diamedi.
        if (codigosDiario == null) {
            GetDataAsyncTaskDiamediRefreshing();
            return;
        }

        String hp = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
        Log.w(getClass().getName(), hp);
        StringRequest postRequest = new StringRequest(Request.Method.POST, hp,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // While SQLiteAdapter.recibiendo is set, the response is ignored and no
                        // table is touched, but the chain still moves to the next step.
                        if (SQLiteAdapter.recibiendo) {
                            GetDataAsyncTaskDiamedi();
                            return;
                        }
                        try {
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();

                            String query = "SELECT * from opedia;";
                            Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);

                            // Any existing row in opedia makes this response be discarded, and the
                            // chain goes on through GetDataAsyncTaskDiamedi rather than
                            // GetDataAsyncTaskDiamediRefreshing, so local opedia rows are never
                            // replaced from here.
                            if (_mCursor.getCount() > 0) {
                                GetDataAsyncTaskDiamedi();
                                return;
                            }

                            // The table is emptied just before parsing the response.
                            mySQLiteAdapter.sqLiteDatabase.delete("opedia", null, null);
                            JSONArray responsedat = new JSONArray(response);

                            // The inserts are not inside a transaction. If a row is missing a key,
                            // getString throws and the loop stops, but rows already inserted stay
                            // in both tables.
                            for (int ii = 0; ii < responsedat.length(); ii++) {
                                JSONObject jObj = responsedat.getJSONObject(ii);
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("opd_diario", jObj.getString("opd_preventivo"));
                                contentValues.put("opd_codmaquina", jObj.getString("opd_codmaq"));
                                contentValues.put("opd_operacion", jObj.getString("opd_operacion"));
                                contentValues.put("opd_resultado", jObj.getString("opd_resultado"));
                                contentValues.put("opd_resultadon", jObj.getString("opd_resultadoN"));
                                mySQLiteAdapter.sqLiteDatabase.insert("opedia", null, contentValues);

                                // Each response row also gives one operaciones_preventivo row,
                                // linked to its preventivo through cod_preventivo.
                                contentValues = new ContentValues();
                                String noperacion = jObj.getString("ope_descripcion");
                                contentValues.put("operacion", jObj.getString("opd_operacion"));
                                contentValues.put("noperacion", noperacion);
                                contentValues.put("resultado", jObj.getString("opd_resultado"));
                                contentValues.put("cod_preventivo", jObj.getString("opd_preventivo"));
                                mySQLiteAdapter.sqLiteDatabase.insert("operaciones_preventivo", null, contentValues);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        GetDataAsyncTaskDiamediRefreshing();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showError(error.toString());
                        GetDataAsyncTaskDiamediRefreshing();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "1");
                params.put("sync", "1");
                params.put("web", "1");

                // The codes go as one comma-and-space list, e.g. {"12","15"} gives "12, 15". The
                // "function" parameter picks which server query answers.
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
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(postRequest);
    }

    /**
     * Second step: replaces diamedi and adds one equipos_preventivo row per received record, then
     * moves on to operaciones.
     */
    private void GetDataAsyncTaskDiamediRefreshing() {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        String query = "SELECT *, COALESCE(dim_fecha_revisado, '') as dim_fecha_revisado from diamedi;";
        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);

        String hp = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
        Log.w(getClass().getName(), hp);
        StringRequest postRequest = new StringRequest(Request.Method.POST, hp,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (SQLiteAdapter.recibiendo) {
                            GetDataAsyncTaskOperacionesRefreshing();
                            return;
                        }
                        try {
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            // The table is emptied before parsing, so a malformed response leaves
                            // diamedi empty or partly filled.
                            mySQLiteAdapter.sqLiteDatabase.delete("diamedi", null, null);
                            JSONArray responsedat = new JSONArray(response);
                            for (int ii = 0; ii < responsedat.length(); ii++) {
                                JSONObject jObj = responsedat.getJSONObject(ii);
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("dim_diario", jObj.getString("dim_diario"));
                                contentValues.put("dim_codmaq", jObj.getString("dim_codmaq"));
                                contentValues.put("dim_nombre", jObj.getString("dim_nombre"));
                                contentValues.put("dim_situacion", jObj.getString("dim_situacion"));
                                contentValues.put("dim_numero", jObj.getString("dim_numero"));
                                contentValues.put("dim_comentarios", jObj.getString("dim_comentarios"));
                                contentValues.put("dim_revisado", jObj.getString("dim_revisado"));
                                mySQLiteAdapter.sqLiteDatabase.insert("diamedi", null, contentValues);

                                // Only the exact string "1" counts as reviewed. Anything else,
                                // including "0" or an empty value, is stored as the text "false".
                                String revisado = "";
                                if (jObj.getString("dim_revisado").equals("1")) {
                                    revisado = "true";
                                } else {
                                    revisado = "false";
                                }
                                contentValues = new ContentValues();
                                contentValues.put("equipo", jObj.getString("dim_codmaq"));
                                contentValues.put("nequipo", jObj.getString("dim_nombre"));
                                contentValues.put("situacion", jObj.getString("dim_situacion"));
                                contentValues.put("revisado", revisado);
                                contentValues.put("cod_preventivo", jObj.getString("dim_diario"));
                                // Every equipos_preventivo row is stamped with the operador held
                                // in StaticVars at the moment the response arrives.
                                contentValues.put("operador", StaticVars.operador);
                                mySQLiteAdapter.sqLiteDatabase.insert("equipos_preventivo", null, contentValues);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The list is redrawn on both success and error, so it shows whatever
                        // diamedi holds at that point.
                        fragment1.displayListView();

                        // Started inside try so a failure while starting the last download step is
                        // only logged and does not break this callback.
                        try {
                            GetDataAsyncTaskOperacionesRefreshing();
                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        fragment1.displayListView();
                        try {
                            GetDataAsyncTaskOperacionesRefreshing();
                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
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
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(postRequest);
    }

    /**
     * Third step: replaces the operaciones catalogue, then hands over to getArchivos().
     */
    private void GetDataAsyncTaskOperacionesRefreshing() {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        String query = "SELECT * from operaciones;";
        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);

        String hp = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
        Log.w(getClass().getName(), hp);
        StringRequest postRequest = new StringRequest(Request.Method.POST, hp,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // While SQLiteAdapter.recibiendo is set, the operaciones table is kept and
                        // file handling goes ahead.
                        if (SQLiteAdapter.recibiendo) {
                            getArchivos();
                            return;
                        }
                        try {
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();

                            mySQLiteAdapter.sqLiteDatabase.delete("operaciones", null, null);
                            JSONArray responsedat = new JSONArray(response);

                            for (int ii = 0; ii < responsedat.length(); ii++) {
                                JSONObject jObj = responsedat.getJSONObject(ii);
                                ContentValues contentValues = new ContentValues();

                                // Server keys are renamed to local columns: ope_codint becomes
                                // ope_codigo, ope_tipoope becomes ope_tipo and ope_descripcion
                                // becomes ope_nombre.
                                contentValues.put("ope_codigo", jObj.getString("ope_codint"));
                                contentValues.put("ope_tipo", jObj.getString("ope_tipoope"));
                                contentValues.put("ope_nombre", jObj.getString("ope_descripcion"));
                                contentValues.put("ope_orden", jObj.getString("ope_orden"));

                                mySQLiteAdapter.sqLiteDatabase.insert("operaciones", null, contentValues);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // File handling always follows, whether or not the operaciones data was
                        // stored.
                        getArchivos();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                        getArchivos();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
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
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(postRequest);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // getInt gives 0 when the extra is missing.
            int notification_id = extras.getInt("notification_id");
            try {
                String ns = Context.NOTIFICATION_SERVICE;
                NotificationManager nMgr = (NotificationManager) getApplicationContext().getApplicationContext().getSystemService(ns);
                nMgr.cancel(notification_id);
                // cancelAll removes every notification of the app, so the single cancel above
                // changes nothing on its own.
                nMgr.cancelAll();

            } catch (Exception e) {
                Log.e("Error: ", e.toString());
            }
        }
    }

    private void registerNetworkBroadcastForNougat() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            } else {
                registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A null data intent, or a missing "listv" extra, throws inside the try and the result
            // is ignored.
            MBuddle = data.getExtras();
            String listValue = MBuddle.getString("listv");

            switch (listValue) {
                // "informe" is the only result value that is acted on.
                case "informe":
                    backFromInforme();
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends correctivo files, then preventivo files, then signatures, in the background behind a
     * spinner dialog.
     */
    private class SyncArchivos extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            // The three sends run one after another. An exception in one skips the rest of them.
            try {
                SendDataAsyncTaskArchivosCorrectivo();
                SendDataAsyncTaskArchivosPreventivo();
                sendSigns();
            } catch (Exception ex) {
                ex.getMessage();
            }
            publishProgress(100);

            if (isCancelled()) {
                return true;
            }
            // The result is always true, so onPostExecute always closes the dialog.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int progreso = values[0].intValue();

        }

        @Override
        protected void onPreExecute() {
            dialogArchivos = new ProgressDialog(MainActivity.this, R.style.Theme_MyDialog);
            dialogArchivos.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialogArchivos.setTitle("Enviando Archivos...");
            dialogArchivos.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
            dialogArchivos.setIndeterminate(false);
            dialogArchivos.setMessage("Por Favor Espere");
            // The dialog can be cancelled, which closes it; the sends go on in the background.
            dialogArchivos.setCancelable(true);
            dialogArchivos.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                dialogArchivos.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            dialogArchivos.dismiss();
        }
    }

    /**
     * Downloads the attachments listed in archivo_preventivo and archivo_correctivo. Errors end
     * the pass early, but the dialog is still closed.
     */
    public class SyncDownloadArchivos extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                mySQLiteAdapter.openToRead();
                String query;
                Cursor _mCursor;

                query = "SELECT * from archivo_preventivo;";
                _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);
                if (_mCursor.moveToFirst()) {
                    do {
                        String someFilepath = _mCursor.getString(_mCursor.getColumnIndex("archivo"));
                        // The extension is taken from the last dot, e.g. "foto.jpg" gives ".jpg".
                        // A name with no dot throws, which ends the whole download pass.
                        String extension = someFilepath.substring(someFilepath.lastIndexOf("."));
                        Utils.getImageFromUploads(getApplicationContext(), someFilepath, extension);

                    } while (_mCursor.moveToNext());
                }

                query = "SELECT * from archivo_correctivo;";
                _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);
                if (_mCursor.moveToFirst()) {
                    do {
                        String filePath = _mCursor.getString(_mCursor.getColumnIndex("src"));
                        String someFilepath = _mCursor.getString(_mCursor.getColumnIndex("archivo"));
                        String extension = someFilepath.substring(someFilepath.lastIndexOf("."));

                        // Correctivo files are fetched only when the local copy at src is missing.
                        // Preventivo files above are fetched every time.
                        File file = new File(filePath);
                        if (!file.exists()) {
                            Utils.getImageFromUploads(getApplicationContext(), someFilepath, extension);
                        }
                    } while (_mCursor.moveToNext());
                }
            } catch (Exception ex) {
                ex.getMessage();
            }
            publishProgress(100);

            if (isCancelled()) {
                return true;
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int progreso = values[0].intValue();
        }

        @Override
        protected void onPreExecute() {
            dialogArchivosAdjuntos = new ProgressDialog(MainActivity.this, R.style.Theme_MyDialog);
            dialogArchivosAdjuntos.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialogArchivosAdjuntos.setTitle("Descargando Archivos Adjuntos...");
            dialogArchivosAdjuntos.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
            dialogArchivosAdjuntos.setIndeterminate(false);
            dialogArchivosAdjuntos.setMessage("Por Favor Espere");
            dialogArchivosAdjuntos.setCancelable(true);
            dialogArchivosAdjuntos.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                dialogArchivosAdjuntos.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            dialogArchivosAdjuntos.dismiss();
        }
    }
}
