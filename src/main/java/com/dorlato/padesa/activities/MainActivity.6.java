package com.dorlato.padesa.activities;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorlato.padesa.R;
import com.dorlato.padesa.services.GetInfoService;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;

import im.delight.android.ddp.ResultListener;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity  {


    /**
     * This field is reassigned to a new SQLiteAdapter in several places. The recibiendo flag is
     * read from whichever instance is current.
     */
    private SQLiteAdapter mySQLiteAdapter;
    private ProgressDialog dialog;

    private LocalBroadcastManager broadcaster;



    public void setRefreshAll() {

        try {
            Intent intent = new Intent("com.mastertool.services.LOADING_RESULT");
            intent.putExtra("com.mastertool.services.MSG", "Cargando");
            broadcaster.sendBroadcast(intent);

            // The flag is cleared on the adapter being replaced. Any exception in this block, such
            // as a null adapter or broadcaster, is swallowed. The remaining deletes are then
            // skipped, but the method still goes on to query and call the server.
            this.mySQLiteAdapter.recibiendo = false;
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();


            // Every listed table is emptied, both correctivo and preventivo data, before the codes
            // are read back below.
            mySQLiteAdapter.sqLiteDatabase.delete("avisos", "", null);
            mySQLiteAdapter.sqLiteDatabase.delete("conceptos", null, null);
            mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_correctivo", null, null);
            mySQLiteAdapter.sqLiteDatabase.delete("gastos_correctivo", null, null);
            mySQLiteAdapter.sqLiteDatabase.delete("diario", null, null);
            mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_preventivo", null, null);
            mySQLiteAdapter.sqLiteDatabase.delete("gastos_preventivo", null, null);
            mySQLiteAdapter.sqLiteDatabase.delete("opedia", null, null);
            mySQLiteAdapter.sqLiteDatabase.delete("diamedi", null, null);
            mySQLiteAdapter.sqLiteDatabase.delete("operaciones", null, null);

        } catch (Exception e) {
        }


        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        String query = "Select * From avisos ";
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query,null);
        // Both arrays are sized from getCount, so the loop fills exactly that many slots. list
        // holds quoted codes for an SQL-style list, and avisosC holds the raw codes.
        String[] list = new String[cursor.getCount()];
        String[] avisosC = new String[cursor.getCount()];
        int a = 0;
        // Recoger los codigos de los avisos, entre comillas y sin ellas
        if (cursor.moveToFirst()) {
            do {
                list[a] = "'" + cursor.getString(cursor.getColumnIndex("avi_codigo"))+"'";
                avisosC[a] = cursor.getString(cursor.getColumnIndex("avi_codigo"));
                a++;
            } while(cursor.moveToNext());
        }

        // For codes A1 and A2 this gives "'A1', 'A2'". With no rows, the arrays are empty and the
        // result is an empty string.
        String avisos = TextUtils.join(", ", list);



        query = "Select * From diario ";
        Cursor cursor2 = mySQLiteAdapter.sqLiteDatabase.rawQuery(query,null);
        String[] list2 = new String[cursor2.getCount()];
        String[] diariosC = new String[cursor2.getCount()];
        int d = 0;
        // Recoger los codigos de los diarios, entre comillas y sin ellas
        if (cursor2.moveToFirst()) {
            do {
                list2[d] = "'" + cursor2.getString(cursor2.getColumnIndex("dia_codigo"))+"'";
                diariosC[d] = cursor2.getString(cursor2.getColumnIndex("dia_codigo"));
                d++;
            } while(cursor2.moveToNext());
        }
        String diarios = TextUtils.join(", ", list2);


        // The Meteor method receives diarios, avisos and the operator in that order. A successful
        // result is not parsed; it only closes the progress dialog.
        GetInfoService.mMeteor.call("getDocs", new Object[]{diarios, avisos, StaticVars.operador}, new ResultListener() {
            @Override
            public void onSuccess(final String result) {
                try {
                    // dialog is only created in GetDataAsyncTaskAvisos, so dismissing may fail
                    // here. The failure is just logged.
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.e("Error: ", e.toString());
                }
            }

            // On error the progress dialog is left open.
            @Override
            public void onError(final String error, final String reason, final String details) {
                //imprimir en consola el mensaje de error
                Log.e("Error: ", error);
            }
        });



    }


    /**
     * This shows a spinner, then fills avisos and conceptos from the server only when no local
     * avisos exist for the operator. Every path that reaches the branch, including a server error
     * or a bad response, ends in GetDataAsyncTaskDiario.
     */
    private void GetDataAsyncTaskAvisos() {

        try {


            dialog = new ProgressDialog(this, R.style.Theme_MyDialog);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setTitle("Cargando...");
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
            dialog.setIndeterminate(false);
            dialog.setMessage("Por Favor Espere");
            // Back can dismiss the spinner, but loading continues.
            dialog.setCancelable((boolean) true);
            dialog.show();

            mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
            mySQLiteAdapter.openToWrite();
            String query = "SELECT * " + "from avisos Where avi_operario=?;";
            // The operator is passed as a bound argument, so avi_operario is compared as text.
            Cursor c1 = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(StaticVars.operador)});

            // Si ya hay avisos locales del operario, se pasa directamente a los diarios
            if (c1.getCount() > 0) {
                GetDataAsyncTaskDiario();
            } else {


                // The endpoint is built from the link and servicepath string resources plus
                // index.php.
                final String hp = this.getString(R.string.link) + this.getString(R.string.servicepath) + "index.php";
                Log.w(getClass().getName(), hp);

                StringRequest postRequest = new StringRequest(Request.Method.POST, hp,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

								// If the current adapter's recibiendo flag is set, the response is
								// ignored, local tables are left as they are, and loading moves
								// straight on to diarios. setRefreshAll clears this flag.
								if(mySQLiteAdapter.recibiendo)
								{
									GetDataAsyncTaskDiario();
									return;
								}
                                try {


                                    // A fresh adapter replaces the field. Later reads of
                                    // recibiendo therefore use this instance.
                                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                                    mySQLiteAdapter.openToWrite();
                                    // Only avisos whose avi_guardado_en_app is not '1' are
                                    // removed, so those saved in the app survive the refresh. Rows
                                    // with NULL in that column also survive, because NULL <> '1'
                                    // is not true in SQL. Conceptos are always wiped completely.
                                    mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_guardado_en_app<>'1'", null);
                                    mySQLiteAdapter.sqLiteDatabase.delete("conceptos", null, null);

                                    // No transaction wraps these writes. A JSONException,
                                    // including one from getString on a missing key, stops the
                                    // loop partway. Rows inserted before it remain, and the flow
                                    // still continues to GetDataAsyncTaskDiario below.
                                    JSONArray jsonarray = new JSONArray(response);
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        JSONObject jObj = jsonarray.getJSONObject(i);

                                        String estado = jObj.getString("avi_estado");
                                        String avi_responsable = jObj.getString("avi_responsable");
                                        String avi_operario = jObj.getString("avi_operario");

                                        // Finished avisos are never stored. PENDIENTE DE REVISION
                                        // is skipped only when the current operator is the
                                        // responsable. A skipped aviso also loses all its
                                        // conceptos.
                                        if (estado.equals("REALIZADO")) continue;
                                        if (estado.equals("PENDIENTE DE REVISION") && avi_responsable.equals(StaticVars.operador)) continue;

                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("avi_codigo", jObj.getString("avi_codigo"));
                                        contentValues.put("avi_nempresa", jObj.getString("avi_nempresa"));
                                        contentValues.put("avi_nedificio", jObj.getString("avi_nedificio"));
                                        // avi_nins is always stored empty; it is not read from the
                                        // response.
                                        contentValues.put("avi_nins", "");
                                        // avi_nmaquina and avi_nequipo both come from
                                        // avi_maquinan. Several local columns use names that
                                        // differ from the JSON keys, such as avi_llmador from
                                        // avi_llamador.
                                        contentValues.put("avi_nmaquina", jObj.getString("avi_maquinan"));
                                        contentValues.put("avi_serie", jObj.getString("avi_serie"));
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
                                        contentValues.put("avi_estado", jObj.getString("avi_estado"));
                                        contentValues.put("avi_fechap", jObj.getString("avi_fechaplanificado"));
                                        contentValues.put("avi_maqcodigoint", jObj.getString("avi_maquinacodigoint"));
                                        contentValues.put("avi_nestructura", jObj.getString("avi_nestructura"));
                                        // Every downloaded aviso starts with avi_visto set to 0.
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
                                        // insert returns -1 instead of throwing when a row is
                                        // rejected. The result is not checked, so a rejected aviso
                                        // still has its conceptos inserted.
                                        mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, contentValues);

                                        // The parent aviso code and operario are kept so that GA
                                        // and MO rows can point back through cod_correctivo and
                                        // operador.
                                        final String aviso = jObj.getString("avi_codigo");
                                        final String operario = jObj.getString("avi_operario");


                                        // Each aviso must carry an avi_conceptos array. Every
                                        // concepto goes to conceptos. GA ones are also copied to
                                        // gastos_correctivo and MO ones to
                                        // mano_de_obra_correctivo, and other types only to
                                        // conceptos.
                                        final JSONArray _conceptos = jObj.getJSONArray("avi_conceptos");
                                        for (int iii = 0; iii < _conceptos.length(); iii++) {
                                            final JSONObject _jObj = _conceptos.getJSONObject(iii);



                                            final ContentValues _contentValues = new ContentValues();



                                            final String par_tipo = _jObj.getString("par_tipo");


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
                                            if (par_tipo.equals("GA")) {
                                                //Insertamos el gasto en la base de datos
                                                ContentValues contentValues2 = new ContentValues();

                                                String material = _jObj.getString("par_texto");
                                                String precio = _jObj.getString("par_precioUnidad");
                                                String unidades = _jObj.getString("par_unidades");

                                                contentValues2.put("material", material);
                                                contentValues2.put("precio", precio);
                                                contentValues2.put("unidades", unidades);
                                                contentValues2.put("cod_correctivo", aviso);
                                                contentValues2.put("operador", operario);
                                                // idremoto keeps the server's par_codint so the
                                                // local row can be matched to the server record.
                                                contentValues2.put("idremoto", _jObj.getString("par_codint"));

                                                mySQLiteAdapter.sqLiteDatabase.insert("gastos_correctivo", null, contentValues2);
                                            }

                                            if (par_tipo.equals("MO")) {

                                                //Insertamos el tiempo en la base de datos
                                                ContentValues contentValues2 = new ContentValues();
                                                String usuario = _jObj.getString("par_Empleado");
                                                String fecha = _jObj.getString("par_Fecha");
                                                // desde and hasta are stored as hour and minute
                                                // joined by a colon, each part passed through
                                                // agregarCeros with width 2.
                                                String desde = mySQLiteAdapter.agregarCeros(_jObj.getString("par_HH_Desde"), 2) + ":" + mySQLiteAdapter.agregarCeros(_jObj.getString("par_MM_Desde"), 2);
                                                String hasta = mySQLiteAdapter.agregarCeros(_jObj.getString("par_HH_Hasta"), 2) + ":" + mySQLiteAdapter.agregarCeros(_jObj.getString("par_MM_Hasta"), 2);

                                                contentValues2.put("usuario", usuario);
                                                contentValues2.put("fecha", fecha);
                                                contentValues2.put("desde", desde);
                                                contentValues2.put("hasta", hasta);
                                                contentValues2.put("cod_correctivo", aviso);
                                                contentValues2.put("operador", operario);
                                                contentValues2.put("idremoto", _jObj.getString("par_codint"));

                                                mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_correctivo", null, contentValues2);
                                            }

                                        }


                                    }



                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }



                                // This is reached after both a successful parse and a
                                // JSONException.
                                GetDataAsyncTaskDiario();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                Log.d("Error.Response", error.toString());

                                // A network failure leaves local avisos and conceptos untouched,
                                // since the deletes run only in onResponse.
                                GetDataAsyncTaskDiario();
                            }
                        }

                ) {

                    // The form fields are built when Volley sends the request, so the operator
                    // value at send time is used. function selects the server routine.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();

                        params.put("action", "1");
                        params.put("sync", "1");
                        params.put("web", "1");
                        params.put("operario", StaticVars.operador);
                        params.put("function", "Sql2JSONAvisos");

                        return params;
                    }


                    // This returns Volley's default form-encoded content type, which matches the
                    // params from getParams.
                    @Override
                    public String getBodyContentType() {

                        return super.getBodyContentType();
                    }



                };

                // A new queue is created on each call. Volley delivers the response on the main
                // thread, so the database writes above run there.
                Volley.newRequestQueue(this).add(postRequest);



            }

        } catch (Exception e) {

            // An exception before the request is queued, for example while showing the dialog or
            // querying, is only logged. Diarios are then not loaded and the dialog stays up.
            Log.e("Error: ", e.toString());
        }
    }


}
