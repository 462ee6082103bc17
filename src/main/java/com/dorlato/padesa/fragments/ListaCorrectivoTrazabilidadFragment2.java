/*
 * Fetches the current operator's maintenance notices from a remote form-encoded POST endpoint as a
 * JSON array and shows the ones that are not finished or cancelled in a custom list view. The list
 * loads when the view is created and again on each pull-to-refresh, both through
 * RefreshUIMantenimiento. That task posts the Retrofit request on the UI thread, and the response
 * arrives later in an asynchronous callback. The callback parses each entry into a
 * CorrectivoTrazabilidad, stores it in the shared StaticVars.listaCorrectivoMantenimiento list and
 * calls displayListView, which rebuilds a new adapter from that list on each call. The progress
 * bar is shown when a refresh starts and hidden on most outcomes.
 */
package com.dorlato.padesa.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorlato.padesa.Adapters.ItemCursorAdapterCorrectivoTrazabilidad2;
import com.dorlato.padesa.R;
import com.dorlato.padesa.models.CorrectivoTrazabilidad;
import com.dorlato.padesa.utils.ConnectionDetector;
import com.dorlato.padesa.utils.ListViewCustom;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class ListaCorrectivoTrazabilidadFragment2 extends Fragment {
    ListViewCustom listContent;
    Cursor cursor;
    private SwipeRefreshLayout swipeContainer;
    static int _page=1;
    private String _where="";
    private int _numRecords = 10;
    private int _numRecordsMax = 0;
    private int _records = 0;
    private int _pageMax = 0;
    private int REQ_CODE = 1;
    private boolean isTouched = false;
    private static int OK_RESULT_CODE = 0;
    private OkHttpClient okHttpClient;
    private Retrofit retrofit;
    private ItemCursorAdapterCorrectivoTrazabilidad2 adapter;

    private Cache cache;
    private int cacheSize;
    /**
     * Overwritten for each parsed and each displayed entry, so after a load it holds the hours of
     * the last entry processed.
     */
    private String horas;
    /**
     * Typed on the request interface declared in ListaCorrectivoTrazabilidadFragment, not on the
     * PostInterface nested here, although both declare the same seven-field signature.
     */
    private ListaCorrectivoTrazabilidadFragment.PostInterface api;
    SimpleCursorAdapter cursorAdapter;
    private SQLiteAdapter mySQLiteAdapter;
    private Spinner MySpinner;
    private TextView txt_horas_trabajadas;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.lista_correctivo_trazabilidad_fragment,
                container, false);
        // All four views are looked up before any listener is attached, because the listeners and
        // the first load below dereference them.
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        listContent = (ListViewCustom) rootView.findViewById(R.id.listViewCorrectivo);
        txt_horas_trabajadas = (TextView) rootView.findViewById(R.id.txt_horas_trabajadas);
        progressBar =  (ProgressBar) rootView.findViewById(R.id.progressBar);

        listContent.setOnScrollListener(
                new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(android.widget.AbsListView absListView, int i) { }

                    @Override
                    public void onScroll(android.widget.AbsListView absListView, int i, int i1, int i2) {
                        // Pull-to-refresh only when the list is scrolled to the very top
                        if (listContent.getChildAt(0) != null) {
                            swipeContainer.setEnabled(listContent.getFirstVisiblePosition() == 0
                                    && listContent.getChildAt(0).getTop() == 0);
                        }
                    }
                }
        );
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                        // The progress bar is shown first and hidden later by displayListView or
                        // by the response and failure paths.
                        progressBar.setVisibility(View.VISIBLE);
                        // A new task instance is needed for each refresh, because an AsyncTask can
                        // be executed only once.
                        new RefreshUIMantenimiento().execute();
                } catch (Exception ex) {
                    Log.e("ERROR::::",ex.toString());
                }
            }

        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


        // The first load runs on every view creation, so returning to this fragment fetches the
        // list again.
        new RefreshUIMantenimiento().execute();
        return rootView;
    }

    /**
     * doInBackground only posts a Runnable to the main thread and returns null. Retrofit's enqueue
     * does the network work on its own thread. As a result, onPostExecute usually runs before the
     * response arrives.
     */
    class RefreshUIMantenimiento extends AsyncTask<String, String, String> {

        /**
         * Public per-task fields that each loop pass overwrites, so after parsing they hold the
         * last entry's values.
         */
        public String avi_codigo="";
        public String avi_maquina="";
        public String avi_nmaquina="";
        public String avi_averia="";
        public String avi_estructura = "";
        public String avi_nestructura ="";

        @Override
        protected void onPreExecute() {
            // Other code that reads the shared list sees it empty from the moment the request
            // starts until the response is parsed.
            StaticVars.listaCorrectivoMantenimiento = new ArrayList<>();
        }

        @Override
        protected String doInBackground(String... pa) {
            // The body runs on the main thread because it touches views and calls getString, both
            // of which need the attached activity.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    try {

                        // When there is no connection nothing is requested. The progress bar stays
                        // as it is, and only onPostExecute stops the swipe spinner.
                        if (checkInternet(getActivity()))
                        {
                            try {

                                // 10 * 1024 * 1024 = 10,485,760 bytes. The client below is built
                                // with cache(null), so responses are not cached.
                                cacheSize = 10 * 1024 * 1024;
                                cache = new Cache(getActivity().getCacheDir(), cacheSize);
                                okHttpClient=new OkHttpClient.Builder().cache(null).build();
                                // The scalars converter hands back the raw response body as a
                                // String. The base URL comes from a string resource, not from the
                                // interface constant.
                                retrofit=new Retrofit.Builder().baseUrl(getString(R.string.link)).addConverterFactory(ScalarsConverterFactory.create()).client(okHttpClient).build();
                                api=retrofit.create(ListaCorrectivoTrazabilidadFragment.PostInterface.class);
                                // Seven form fields are passed positionally: three "1" flags, the
                                // operator id, the function name, the string "0", and the operator
                                // id a second time.
                                Call<String> call=api.getInfo("1","1","1",StaticVars.operador,"Sql2JSONAvisosTrazabilidadMantenimiento",String.valueOf("0"),StaticVars.operador);
                                call.enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {
                                        Log.i("Responsestring", String.valueOf(response.body()));
                                        // A non-2xx status only hides the progress bar and leaves
                                        // the shown list untouched.
                                        if (response.isSuccessful()) {
                                            if (response.body() != null) {

                                                Log.i("onSuccess", response.body().toString());

                                                String jsonresponse = response.body().toString();
                                                try {
                                                    // The body must be a JSON array. A JSON object or
                                                    // malformed text throws JSONException, which is
                                                    // caught below and only hides the progress bar.
                                                    JSONArray responsedat = new JSONArray(jsonresponse);
                                                    // Resetting the list again makes each response
                                                    // replace the previous entries instead of appending
                                                    // to them.
                                                    StaticVars.listaCorrectivoMantenimiento = new ArrayList<>();
                                                    // An empty array still goes through displayListView,
                                                    // which binds an empty adapter and hides the
                                                    // progress bar.
                                                    if (responsedat.length() == 0) {
                                                        displayListView();
                                                    } else {
                                                        int posicion = 0;
                                                        int i = 0;
                                                        for ( i = 0; i < responsedat.length(); i++) {
                                                            JSONObject jObj = responsedat.getJSONObject(i);
                                                            // JSONObject.get throws JSONException when a key is
                                                            // absent, which abandons the rest of the array. A
                                                            // JSON null becomes the text "null" through
                                                            // String.valueOf.
                                                            String aviso = String.valueOf(jObj.get("aviso"));
                                                            String operador = String.valueOf(jObj.get("operador"));
                                                            String fecha = String.valueOf(jObj.get("fecha"));

                                                            String detector = String.valueOf(jObj.get("detector"));
                                                            String responsable = String.valueOf(jObj.get("responsable"));
                                                            String estado = String.valueOf(jObj.get("estado"));

                                                            String categoria = String.valueOf(jObj.get("categoria"));
                                                            String leido = String.valueOf(jObj.get("leido"));
                                                            String motivo_reapertura = String.valueOf(jObj.get("motivo_reapertura"));

                                                            avi_maquina = String.valueOf(jObj.getString("avi_maquina"));
                                                            avi_nmaquina = String.valueOf(jObj.getString("avi_nmaquina"));
                                                            avi_averia = String.valueOf(jObj.getString("avi_averia"));
                                                            avi_estructura = String.valueOf(jObj.getString("avi_estructura"));
                                                            avi_nestructura = String.valueOf(jObj.getString("avi_nestructura"));
                                                            horas = String.valueOf(jObj.getString("horas"));

                                                            String fechaCad = "";
                                                            fechaCad = fecha;

                                                            // Dates may arrive as a JSON object holding epoch millis under "$date"
                                                            if (fechaCad.indexOf("$date") > 0) {
                                                                JSONObject obj = new JSONObject(fechaCad);
                                                                String strDate = obj.getString("$date");

                                                                // "$date" must hold an integer millisecond count
                                                                // written as text, which getDate truncates to local
                                                                // midnight.
                                                                Date miFecha = getDate(Long.valueOf(strDate));
                                                                SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                                                DateFormat df = new DateFormat();

                                                                // The static Android DateFormat.format is called
                                                                // through an instance and turns the day into
                                                                // day-month-year text.
                                                                fechaCad = df.format("dd-MM-yyyy", miFecha).toString();

                                                            }
                                                            // Constructor arguments are positional, so their
                                                            // order must match the model. The loop index becomes
                                                            // the id string, unused slots get "", the int slot
                                                            // gets 0, and structure, machine and breakdown are
                                                            // also passed again at the end.
                                                            StaticVars.listaCorrectivoMantenimiento.add(new CorrectivoTrazabilidad(String.valueOf(i),aviso, "", "", "", "", "", "", fechaCad, avi_averia, "", "", "", "", "", "", "", "", "", operador, "", estado, "", "", "", "", avi_maquina, "", "", "", leido, avi_estructura, "", responsable, "", "", 0,horas,avi_estructura,avi_maquina,avi_averia));
                                                            // Called once per entry, so the adapter is rebuilt
                                                            // after each item, and the final call shows the
                                                            // complete list.
                                                            displayListView();
                                                        }
                                                        Log.i("posicion::::",String.valueOf(posicion));
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            }
                                            else if (isAdded())
                                            {
                                                progressBar.setVisibility(View.GONE);
                                                Log.i("onEmptyResponse", "Returned empty response");
                                                // Reached only while the fragment is added, so
                                                // getActivity and getString have an attached
                                                // activity to use.
                                                final AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(getActivity(),R.style.Theme_MyDialog);
                                                alertDialogBuilder.setTitle(getString(R.string.text_warning));
                                                alertDialogBuilder.setMessage("No se Encontraron Registros...").setCancelable(false).setPositiveButton("Aceptar",new DialogInterface.OnClickListener()
                                                {
                                                    public void onClick(DialogInterface dialog,int id){
                                                        dialog.dismiss();
                                                    }

                                                });
                                                final AlertDialog alertDialog=alertDialogBuilder.create();
                                                alertDialog.show();
                                            }
                                        }
                                        else
                                        {
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    }
                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {
                                        // On a network failure both indicators stop and the
                                        // previously shown list stays.
                                        progressBar.setVisibility(View.GONE);
                                        swipeContainer.setRefreshing(false);
                                    }
                                });
                            }
                            catch (Exception e){progressBar.setVisibility(View.GONE);swipeContainer.setRefreshing(false);}

                        }

                    } catch (Exception e) {
                        Log.e("Error: ", e.toString());
                        progressBar.setVisibility(View.GONE);
                        swipeContainer.setRefreshing(false);
                    }


                }
            });
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            // This normally runs before the response arrives, so the swipe spinner stops while the
            // progress bar can still be showing.
            swipeContainer.setRefreshing(false);

        }
    }
    /**
     * Builds a new adapter from the shared list on every call and adds each kept entry at position
     * 0, which reverses the order. For example, entries A, B and C are inserted as A, then B ahead
     * of A, then C ahead of B, and so appear as C, B, A.
     */
    public void  displayListView() {
        try {

            adapter = new ItemCursorAdapterCorrectivoTrazabilidad2 (getActivity(), R.layout.item_correctivo_trazabilidad2, new ArrayList());

            for(int i = 0 ; i < StaticVars.listaCorrectivoMantenimiento.size(); i++)
            {

                String aviso = StaticVars.listaCorrectivoMantenimiento.get(i).getAvi_codigo();
                String operador = StaticVars.listaCorrectivoMantenimiento.get(i).getAvi_operario();
                String fecha = StaticVars.listaCorrectivoMantenimiento.get(i).getAvi_fecha();
                String detector = StaticVars.operador;
                String responsable = StaticVars.listaCorrectivoMantenimiento.get(i).getAvi_llmador();
                String estado = StaticVars.listaCorrectivoMantenimiento.get(i).getAvi_estado();

                String leido = StaticVars.listaCorrectivoMantenimiento.get(i).getAvi_visto();
                String avi_maquina = StaticVars.listaCorrectivoMantenimiento.get(i).getAvi_maquina();
                String avi_averia = StaticVars.listaCorrectivoMantenimiento.get(i).getAvi_averia();
                String avi_estructura =  StaticVars.listaCorrectivoMantenimiento.get(i).getEstructura();
                horas =  StaticVars.listaCorrectivoMantenimiento.get(i).getHorasTrabajadas();

                // Finished and cancelled notices are not listed
                if(estado.equals("FINALIZADO") || estado.equals("ANULADO"))
                {

                }
                else {
                        // The id argument is the entry's index in the shared list. If entry 2 is
                        // finished, entry 3 still carries index 3, so ids keep pointing at their
                        // source entries after filtering and reversal. The status comparison is
                        // exact and case-sensitive.
                        adapter.insert(new CorrectivoTrazabilidad(String.valueOf(i), aviso, "", "", "", "", "", "", fecha, avi_averia, "", "", "", "", "", "", "", "", "", operador, "", estado, "", "", "", "", avi_maquina, "", "", "", leido, avi_estructura, "", responsable, "", "", i,horas,avi_estructura,avi_maquina,avi_averia), 0);
                }

            }
            // Each call swaps in the new adapter and drops the one built by the previous call.
            listContent.setAdapter(adapter);

            // Selection only logs the row id, and the click listener below does nothing.
            listContent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> listC, View childView, int position, long id) {
                    Log.i( "ID::::", String.valueOf(id));
                }

                @Override
                public void onNothingSelected(AdapterView parentView) {
                }

            });
            listContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> listC, View view, int position, long id) {
                }
            });
            // Reached only when the list was built without an exception. The catch below swallows
            // errors, leaving the progress bar as it was.
            progressBar.setVisibility(View.GONE);
        } catch (Exception ex) {
        ex.getMessage();
        }
    }
    @Override
    public void onStart()
    {
        super.onStart();

    }
    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Scans the current adapter linearly and compares each trimmed notice code with the argument,
     * which is not trimmed. It needs displayListView to have created the adapter first.
     */
    private boolean existsAviso(String aviso)
    {

        boolean val = false;
        for(int i= 0; i< adapter.getCount();i++)
        {

            CorrectivoTrazabilidad a = adapter.getItem(i);
            String avisoSave= a.getAvi_codigo().trim();

            if(avisoSave.equals(aviso))
            {
                return true;
            }
        }

        return  val;
    }





    /**
     * Static, so it can be called with any Context without a fragment instance.
     */
    public static boolean checkInternet(Context context) {
        ConnectionDetector cd = new ConnectionDetector(context);
        return cd.isConnectingToInternet();
    }

    // Truncates the timestamp to the start of its day in the local time zone
    private Date getDate(long milliSeconds) {
        // The Calendar is used only to get the device's default time zone.
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
        sdf.setTimeZone(tz);
        String localTime = sdf.format(new Date(milliSeconds));
        Date date = new Date();
        try {
            // Parsing the day-only text gives midnight of that day in the local zone. In a UTC
            // zone, for example, 90,061,000 ms becomes 86,400,000 ms. If parsing fails, the method
            // returns the current time set just above.
            date = sdf.parse(localTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Declares a form-encoded POST carrying seven string fields. The leading slash in the path
     * makes Retrofit resolve it from the host root of the base URL.
     */
    interface PostInterface {
        String JSONURL="http://server.example/";

        @FormUrlEncoded
        @POST("/Api_v1_Padesa/index.php")
        Call<String> getInfo(@Field("action") String action,
                             @Field("sync") String sync,
                             @Field("web") String web,
                             @Field("operador") String operador,
                             @Field("function") String condigo,
                             @Field("posicion") String posicion,
                             @Field("aviso") String aviso);
    }
}
