/*
 * Lists the current operator's open corrective-maintenance notices, loaded by a form-encoded POST
 * and redrawn from the shared static list StaticVars.listaCorrectivo. Each refresh runs
 * RefreshUIGeneral, which empties the shared list, sends the request, parses the JSON array reply
 * into Correctivo objects and calls displayListView. A refresh starts when the view is created and
 * on each pull-to-refresh. displayListView is the one place in this code that turns the shared
 * list into a new adapter. A local broadcast received between onStart and onStop also triggers it.
 * The progress bar and swipe indicator are hidden from several of these paths.
 */
package com.dorlato.padesa.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorlato.padesa.Adapters.ItemCursorAdapterCorrectivoTrazabilidad;
import com.dorlato.padesa.R;
import com.dorlato.padesa.models.Correctivo;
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

public class ListaCorrectivoTrazabilidadFragment extends Fragment {
    private static int OK_RESULT_CODE = 0;

    private String _where = "";
    private int _numRecords = 10;
    private int _numRecordsMax = 0;
    private int _records = 0;
    private int _pageMax = 0;
    static int _page = 1;
    private int REQ_CODE = 1;
    private boolean isTouched = false;
    private BroadcastReceiver receiver2;
    /**
     * Created in onCreateView, which the fragment lifecycle runs before onStart, so it is already
     * set when onStart registers it.
     */
    private BroadcastReceiver receiver;
    private SQLiteAdapter mySQLiteAdapter;

    ListViewCustom listContent;
    Cursor cursor;
    SimpleCursorAdapter cursorAdapter;
    /**
     * Replaced by a new instance on each displayListView call and null until the first one.
     */
    private ItemCursorAdapterCorrectivoTrazabilidad adapter;


    private TextView txt_horas_trabajadas;

    private OkHttpClient okHttpClient;
    private Retrofit retrofit;

    private ProgressBar progressBar;

    /**
     * Retrofit endpoint whose reply comes back as a raw String through the scalars converter. The
     * leading slash makes Retrofit resolve the path against the host root of the base URL,
     * dropping any path the base URL has.
     */
    interface PostInterface {
        String JSONURL = "https://api.example/";
        @FormUrlEncoded
        @POST("/Api_v1_Padesa/index.php")
        Call<String> getInfo(
                @Field("action") String action,
                @Field("sync") String sync,
                @Field("web") String web,
                @Field("operador") String operador_,
                @Field("function") String function_,
                @Field("posicion") String posicion,
                @Field("aviso") String aviso
        );
    }

    private PostInterface api;

    private Cache cache;
    private int cacheSize;
    private Spinner MySpinner;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Overwritten for each entry, both while parsing and while rebuilding the list, so afterwards
     * it holds the hours of the last entry processed.
     */
    private String horas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lista_correctivo_trazabilidad_fragment, container, false);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        listContent = (ListViewCustom) rootView.findViewById(R.id.listViewCorrectivo);
        txt_horas_trabajadas = (TextView) rootView.findViewById(R.id.txt_horas_trabajadas);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        listContent.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only allow pull-to-refresh when the list is scrolled to the very top
                if (listContent.getChildAt(0) != null) {
                    // Runs only when a first child view exists; with no rows, getChildAt(0) is
                    // null and the enabled flag keeps its previous value.
                    swipeContainer.setEnabled(listContent.getFirstVisiblePosition() == 0 && listContent.getChildAt(0).getTop() == 0);
                }

            }
        });
        // Each pull starts a new RefreshUIGeneral because an AsyncTask instance can run only once.
        // Pulls that overlap each send their own request.
        swipeContainer.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        try {
                            progressBar.setVisibility(View.VISIBLE);
                            new RefreshUIGeneral().execute();
                        } catch (Exception e) {
                            Log.e("ERROR::::", e.toString());
                        }
                    }
                });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Initial load, run every time the view is created.
        new RefreshUIGeneral().execute();
        // GetInfoService broadcasts after each trazabilidad document it applies to StaticVars.listaCorrectivo
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                displayListView();
            }
        };

        return rootView;
    }


    /**
     * Rebuilds the adapter from StaticVars.listaCorrectivo, inserting each kept entry at position
     * 0, so the order is reversed: entries A, B, C show as C, B, A. Each row gets its index in the
     * shared list with skipped entries counted, so for three entries where the second is
     * FINALIZADO the rows carry 2 and 0. An exception before setAdapter is swallowed and leaves
     * the previous adapter and the progress bar as they were.
     */
    public void displayListView() {
        try {
            adapter = new ItemCursorAdapterCorrectivoTrazabilidad(getActivity(), R.layout.item_correctivo_trazabilidad, new ArrayList<Correctivo>());
            for(int i=0;i<StaticVars.listaCorrectivo.size();i++){
                String aviso = StaticVars.listaCorrectivo.get(i).getAvi_codigo();
                String operador = StaticVars.listaCorrectivo.get(i).getAvi_operario();
                String fecha = StaticVars.listaCorrectivo.get(i).getAvi_fecha();
                String detector = StaticVars.operador;
                String responsable = StaticVars.listaCorrectivo.get(i).getAvi_llmador();
                String estado = StaticVars.listaCorrectivo.get(i).getAvi_estado();
                String leido = StaticVars.listaCorrectivo.get(i).getAvi_visto();
                String avi_maquina = StaticVars.listaCorrectivo.get(i).getAvi_maquina();
                String avi_averia = StaticVars.listaCorrectivo.get(i).getAvi_averia();
                String avi_estructura = StaticVars.listaCorrectivo.get(i).getEstructura();
                horas = StaticVars.listaCorrectivo.get(i).getHorasTrabajadas();

                // Closed or cancelled notices are not listed
                if(!estado.equals("FINALIZADO") && !estado.equals("ANULADO")) {
                    adapter.insert(new Correctivo(String.valueOf(i), aviso, "", "", "", "", "", "", fecha,
                            avi_averia, "", "", "", "", "", "", "",
                            "", "", operador, "", estado, "", "", "", "", avi_maquina, "", "",
                            "", leido, avi_estructura, "", responsable, "", "", i,horas,avi_estructura,avi_maquina,avi_averia), 0);
                }
            }
            listContent.setAdapter(adapter);
            listContent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> listC, View childView, int position, long id) {
                    Log.i("ID::::", String.valueOf(id));
                }
                @Override
                public void onNothingSelected(AdapterView <?> arg0) {
                }
            });


            listContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> listView, View view, int position, long id) {

                }
            });
            // Hides the spinner at the end of every rebuild, so while a reply is parsed it
            // disappears as soon as the first entry is shown.
            progressBar.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so broadcasts sent while the fragment is
        // stopped are not received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((receiver),
                new IntentFilter("com.mastertool.backend.NotificationService.NOTIFICATION_RESULT_TRAZABILIDAD")
        );
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }


    /**
     * Linear scan of the rows now in the adapter. Only the stored code is trimmed, so an aviso
     * argument with surrounding spaces never matches. adapter must already have been set by
     * displayListView, or the loop dereferences null.
     */
    private boolean existsAviso(String aviso) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Correctivo correctivo = adapter.getItem(i);
            String _code = correctivo.getAvi_codigo().trim();
            if(_code.equals(aviso)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Static, so it needs only a Context; its result decides whether a refresh sends any request.
     */
    public static boolean checkInternet(Context context){
        ConnectionDetector cd=new ConnectionDetector(context);
        return cd.isConnectingToInternet();
    }


    /**
     * Truncates a timestamp to the start of its day in the device's default time zone by
     * formatting it as yyyy-MM-dd and parsing that back, so an afternoon timestamp becomes
     * midnight of the same local day. If parsing fails, the current time is returned instead.
     */
    private Date getDate(long milliSeconds) {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);

        sdf.setTimeZone(tz);
        String localTime = sdf.format(new Date(milliSeconds));
        Date date = new Date();
        try {
            date = sdf.parse(localTime);
        }
        catch (ParseException e) { e.printStackTrace(); }

        return date;
    }

    /**
     * Drives one refresh. onPreExecute and onPostExecute run on the main thread around
     * doInBackground, but doInBackground only posts the request setup to the main thread and
     * returns. So onPostExecute does not wait for the reply. The public avi_ fields are
     * overwritten for each parsed JSON object and only hold values while building entries.
     */
    class RefreshUIGeneral extends AsyncTask<String, String, String> {
        public String avi_codigo = "";
        public String avi_maquina = "";
        public String avi_nmaquina = "";
        public String avi_averia = "";
        public String avi_estructura = "";
        public String avi_nestructura = "";

        @Override
        protected void onPreExecute() {
            // The shared list is emptied on the UI thread before the request, and again by the
            // response before it adds its entries.
            StaticVars.listaCorrectivo = new ArrayList<>();
        }

        @Override
        protected String doInBackground(String... params) {
            // The runnable runs on the main thread. enqueue performs the network call on
            // Retrofit's own thread, so the UI is not blocked.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Without a connection no request is sent and the runnable does nothing
                        // more.
                        if (checkInternet(getActivity())) {
                            try {
                                cacheSize = 10 * 1024 * 1024; // 10 MiB
                                cache = new Cache(getActivity().getCacheDir(), cacheSize);

                                // A new client and Retrofit instance are built on every refresh,
                                // and the client runs with no HTTP cache.
                                okHttpClient = new OkHttpClient.Builder()
                                        .cache(null)
                                        .build();

                                retrofit = new Retrofit.Builder()
                                        .baseUrl(getString(R.string.link))
                                        .addConverterFactory(ScalarsConverterFactory.create())
                                        .client(okHttpClient)
                                        .build();

                                // The request sends action, sync and web as "1", the function name
                                // Sql2JSONAvisosTrazabilidadGeneral, posicion "0", and the current
                                // operator in both the operador and aviso fields.
                                api = retrofit.create(PostInterface.class);

                                // Comunicate with API
                                Call<String> call = api.getInfo("1",
                                        "1",
                                        "1",
                                        StaticVars.operador, "Sql2JSONAvisosTrazabilidadGeneral", String.valueOf("0"),StaticVars.operador);
                                // On Android, Retrofit delivers these callbacks on the main
                                // thread, so they update views directly.
                                call.enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {
                                        Log.i("Responsestring", String.valueOf(response.body()));
                                        //Response is successful if response code is 2xx
                                        if (response.isSuccessful()) {
                                            int posicion = 0;

                                            // A 2xx response with no body shows, while the screen is
                                            // still open, a blocking dialog that can only be closed
                                            // with its button.
                                            if (response.body() != null) {
                                                Log.i("onSuccess", response.body().toString());

                                                String jsonresponse = response.body().toString();

                                                try {


                                                    // A body that is not a JSON array, or an object
                                                    // missing a key read below, throws JSONException,
                                                    // which only hides the progress bar. Entries added
                                                    // before the failing object stay in the shared list
                                                    // and on screen.
                                                    JSONArray responsedat = new JSONArray(jsonresponse);
                                                    // The response replaces the list, also when an
                                                    // earlier pull's response came first.
                                                    StaticVars.listaCorrectivo = new ArrayList<>();
                                                    // An empty array empties the list view.
                                                    if(responsedat.length() == 0){
                                                        displayListView();
                                                        return;
                                                    }
                                                    for (int jj = 0; jj < responsedat.length(); jj++) {

                                                        JSONObject jObj = responsedat.getJSONObject(jj);
                                                        String aviso = String.valueOf(jObj.get("aviso"));
                                                        String operador = String.valueOf(jObj.get("operador"));

                                                        String fecha = String.valueOf(jObj.get("fecha"));
                                                        String detector = String.valueOf(jObj.get("detector"));
                                                        String responsable = String.valueOf(jObj.get("responsable"));
                                                        String estado = String.valueOf(jObj.get("estado"));
                                                        String categoria = String.valueOf(jObj.get("categoria"));
                                                        String leido = String.valueOf(jObj.get("leido"));
                                                        String motiv_rea = String.valueOf(jObj.get("motivo_reapertura"));
                                                        avi_maquina = String.valueOf(jObj.getString("avi_maquina"));
                                                        avi_nmaquina  = String.valueOf(jObj.getString("avi_nmaquina"));
                                                        avi_averia  = String.valueOf(jObj.getString("avi_averia"));
                                                        avi_estructura  = String.valueOf(jObj.getString("avi_estructura"));
                                                        avi_nestructura  = String.valueOf(jObj.getString("avi_nestructura"));
                                                        horas  = String.valueOf(jObj.getString("horas"));

                                                        String ff = fecha;
                                                        // Dates may come as a JSON object holding epoch milliseconds under "$date"
                                                        int posDate = fecha.indexOf("$date");
                                                        // Serialized JSON object text starts with a brace,
                                                        // so a marker match sits past index 0: for
                                                        // {"$date":"1000"} posDate is 2. A plain date string
                                                        // without the marker is kept unchanged in ff.
                                                        if(posDate > 0) {
                                                            JSONObject obj = new JSONObject(fecha);
                                                            String tmpff = obj.getString("$date");
                                                            // The $date value must be all digits for
                                                            // Long.valueOf. The day is taken in the local zone
                                                            // and written as dd-MM-yyyy.
                                                            Date d = getDate(Long.valueOf(tmpff));
                                                            SimpleDateFormat fc = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                                            DateFormat sdf = new DateFormat();
                                                            ff = sdf.format("dd-MM-yyyy", d).toString();
                                                        }



                                                        // Each parsed entry gets its position jj in the
                                                        // reply as its id string and 0 as its int index.
                                                        // displayListView later builds fresh rows carrying
                                                        // their list positions instead.
                                                        StaticVars.listaCorrectivo.add(new Correctivo(String.valueOf(jj), aviso, "", "", "", "", "", "", ff, avi_averia, "", "", "", "", "", "", "",
                                                                "", "", operador, "", estado, "", "", "", "", avi_maquina, "", "", "", leido, avi_estructura, "", responsable, "", "", 0,horas,avi_estructura,avi_maquina,avi_averia));





                                                        // The list view is rebuilt after every added entry,
                                                        // each time from the whole list so far, so a reply
                                                        // of n objects rebuilds it n times.
                                                        displayListView();
                                                    }
                                                    Log.i("posicion::::", String.valueOf(posicion));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            } else if (isAdded()) {
                                                progressBar.setVisibility(View.GONE);
                                                Log.i("onEmptyResponse", "Returned empty response");
                                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.Theme_MyDialog);
                                                alertDialogBuilder.setTitle(getString(R.string.text_warning));
                                                alertDialogBuilder.setMessage("No se Encontraron Registros...")
                                                        .setCancelable(false)
                                                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.dismiss();
                                                            }
                                                        });

                                                AlertDialog alertDialog = alertDialogBuilder.create();
                                                alertDialog.show();
                                            }
                                        } else {
                                            // A non-2xx reply only hides the progress bar. The
                                            // shared list was emptied in onPreExecute, but the
                                            // view keeps its previous rows until the next rebuild.
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    }
                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {
                                        // The swipe indicator is stopped here and also by
                                        // onPostExecute, which usually runs first.
                                        progressBar.setVisibility(View.GONE);
                                        swipeContainer.setRefreshing(false);
                                    }

                                });
                            } catch (Exception e1) {
                                // A setup error inside the connected branch ends the refresh the
                                // same way a failed call does.
                                progressBar.setVisibility(View.GONE);
                                swipeContainer.setRefreshing(false);
                            }
                        }
                    } catch (Exception e1) {
                        Log.e("Error: ", e1.toString());
                        progressBar.setVisibility(View.GONE);
                        swipeContainer.setRefreshing(false);
                    }
                }
            });
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            // Runs right after doInBackground posts its runnable, normally before the reply
            // arrives, so the indicator stops while the request may still be pending.
            swipeContainer.setRefreshing(false);
        }
    }

}
