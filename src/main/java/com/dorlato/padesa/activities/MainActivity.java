/*
 * Runs the app's main maintenance screen. onCreate prepares the storage folder, the shared machine
 * lists, broadcast receivers, background services and a run of table and column additions, then
 * wires the toolbar, the drawer and the bottom tabs to two list fragments. Server data arrives
 * through chains of Volley POST requests to one index.php script. Each stage stores its JSON in
 * SQLite and starts the next stage from both its success and error listeners, and every chain ends
 * in getArchivos and the SyncDownloadArchivos task. Local edits go back through a second chain
 * that posts rows flagged modificado='1' as Gson lists and then clears the flag with
 * setModificado. The stages share the mySQLiteAdapter, offlineList, codigosDiario and dialog
 * fields with StaticVars, and the static SQLiteAdapter.recibiendo flag makes a download stage drop
 * its response.
 */
package com.dorlato.padesa.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.dorlato.padesa.R;
import com.dorlato.padesa.fragments.ListaCorrectivoFragment;
import com.dorlato.padesa.fragments.ListaPreventivoFragment;
import com.dorlato.padesa.models.Maquinas;
import com.dorlato.padesa.models.MaquinasHeader;
import com.dorlato.padesa.services.GeoService;
import com.dorlato.padesa.services.GetInfoService;
import com.dorlato.padesa.services.NetworkChangeReceiver;
import com.dorlato.padesa.services.SendInfoService;
import com.dorlato.padesa.utils.ConnectionDetector;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;
import com.dorlato.padesa.utils.Utils;
import im.delight.android.ddp.ResultListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen that hosts the content fragment and the side drawer with refresh, documents,
 * location, sign-out and sign-in entries. Drawer behaviour depends on whether a row exists in the
 * local session table.
 *
 * Runs a one-way sync chain against a single server script: Diario, then Opedia, Diamedi,
 * Operaciones and finally getArchivos. Every stage calls the next one whether it downloaded,
 * skipped, failed or hit a parse error, so the chain never stops midway.
 *
 * Activity that reloads this operator's local data from the server as a chain: avisos first, then
 * diario, then the Opedia step. Each step starts the next one whether its request succeeds or
 * fails.
 *
 * Main screen. It refreshes the local preventivo tables from the server in a chain of POST
 * requests and shows them through ListaCorrectivoFragment.
 *
 * Sends locally changed rows to the server in a fixed chain: mano_de_obra_preventivo, opedia,
 * diario, then avisos. Each stage posts only rows with modificado='1', and it starts the next
 * stage on success, on error and when it has no rows.
 */
public class MainActivity extends AppCompatActivity {
    private static final String MY_PREFS_NAME = "MasterTool";
    /**
     * Shared loading spinner. Several methods assign a fresh ProgressDialog to this field, so each
     * dismiss call closes whichever instance was assigned last, which may not be the one the
     * caller showed.
     */
    private ProgressDialog dialog = null;
    /**
     * Created in SyncArchivos.onPreExecute and closed from its onPostExecute or onCancelled. It
     * stays null until that task first runs, so no other code should dismiss it before then.
     */
    private ProgressDialog dialogArchivos;
    /**
     * Created in SyncDownloadArchivos.onPreExecute and closed by that task's onPostExecute or
     * onCancelled. Each new download task assigns a new dialog to this field.
     */
    private ProgressDialog dialogArchivosAdjuntos;
    /**
     * Created only by SendDataAsyncTaskEquiposPreventivo and dismissed by
     * SendDataAsyncTaskCorrectivo at the end of the upload chain. The last stage therefore expects
     * a chain that began at the equipos stage, because that stage built this dialog.
     */
    private ProgressDialog dialogSend;
    /**
     * Rows gathered by the upload stage now running. Each stage assigns a new list, and that
     * stage's getParams and response listener read this field later. A stage must therefore not
     * start until the one before it has answered, or its list would be swapped out before the body
     * is built.
     */
    ArrayList<HashMap<String, String>> offlineList;
    /**
     * Copy of StaticVars.operador taken once in initializations(). A later change to the operator
     * is not reflected here.
     */
    String userId1;
    /**
     * Filled by the diario step with one entry per diario record, each code wrapped in single
     * quotes. A response with an empty array leaves it as a zero-length array.
     *
     * Preventivo codes sent to the server with every refresh request. When it is null, the opedia
     * step is skipped.
     */
    private String[] codigosDiario;
    private ImageView _btnMenu, _btnTareas, _btnPreventivo, _btnCorrectivo;
    /**
     * Holds the most recent file download task. An AsyncTask instance can execute only once, so
     * every path that starts a download assigns a new SyncDownloadArchivos here first.
     */
    public SyncDownloadArchivos syncDownloadArchivos;
    /**
     * Extras of the last activity result. onActivityResult stores them here before it reads the
     * listv value.
     */
    private Bundle resultExtras;
    private SyncArchivos sendArchivos;
    private ImageView img_profile;
    private TextView txt_profile;
    private TextView txt_nameuser;
    private DrawerLayout mDrawerLayout;
    /**
     * First built in onCreate with the toolbar, then replaced by the toggle that setupDrawer
     * creates. Later calls on this field, such as the arrow colour in settingActionBar, act on
     * whichever toggle is assigned now.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Connection indicator in the drawer. drawer() sets its first icon, and receiver swaps its
     * background between the connected and disconnected drawables while the activity is started.
     */
    private ImageView img_ll_connect_disconnect;
    private TextView txt_connect_disconnect;
    private LinearLayout ll_connect_disconnect;
    /**
     * Main content container. The setupDrawer toggle enables it and makes it visible again each
     * time the drawer closes.
     */
    private RelativeLayout rel_main;

    private  TextView mTextMessage;
    /**
     * Bottom tab bar. Calling setSelectedItemId on it runs mOnNavigationItemSelectedListener, and
     * that is how onCreate and backFromInforme put a fragment into the frame.
     */
    private BottomNavigationView navigation;

    /**
     * One instance per tab is kept for the activity's lifetime, so switching tabs reuses the same
     * fragment.
     *
     * Both fragments are created with the activity, so the refresh calls always have an instance
     * even before it is shown.
     *
     * Created with the activity. updateUI() calls into it whether or not it has been attached.
     */
    private ListaCorrectivoFragment fragmentCorrectivo = new ListaCorrectivoFragment();
    /**
     * Preventive-tab fragment. Like the corrective one it is created with the activity, and it is
     * shown or reloaded when StaticVars.selectedTab is 1.
     */
    private ListaPreventivoFragment fragmentPreventivo = new ListaPreventivoFragment();

    /**
     * Location toggle label. onCreate sets its text from StaticVars.per_gps, and the ll_geo click
     * handler changes it on each tap.
     */
    private TextView btngeo;

    /**
     * Whether location tracking should run. onCreate overwrites this from StaticVars.per_gps
     * before onStart binds GeoService, so onServiceConnected reads the value already decided for
     * this launch.
     */
    private boolean geoServiceActivo = true;

    private ArrayList<String> permissionsRejected = new ArrayList<>();
    //PERMISSION PARA LOCALIZACIÓN
    private ArrayList<String> permissionsToRequest;
    //ESTO ES PARA PEDIR LOS PERMISOS DE LA ÚLTIMA API
    private ArrayList<String> permissions = new ArrayList<>();
    private final static int ALL_PERMISSIONS_RESULT = 1011;
    /**
     * Request code used when InformeTabActivity is opened. onActivityResult does not check it and
     * reads the listv extra of the result instead.
     */
    private int REQ_CODE = 1;

    /*
   Service GEOLOCATION
    */
    private GeoService mService = null;
    /**
     * True between onServiceConnected and onServiceDisconnected.
     */
    private boolean mBound = false;
    /**
     * Connection handed to bindService in onStart. It stores the bound GeoService in mService,
     * which the drawer's location toggle and sign-out then use to add or remove location updates.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a GeoService.LocalBinder; any other binder type would throw
            // ClassCastException on this cast.
            GeoService.LocalBinder binder = (GeoService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;

            // Start tracking when the service is ready.
            try {
                // Updates start only if geoServiceActivo is still true when the bind completes. A
                // per_gps value other than 1 therefore keeps tracking off even though the service
                // is bound.
                if (mService != null && geoServiceActivo) {
                    mService.requestLocationUpdates();
                }
            } catch (SecurityException e) {
                Log.e("ERROR::::", "Lost location permission. Could not request updates. " + e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service connection is lost without an unbind. mService becomes null
            // until the next onServiceConnected, so callers of mService between those points have
            // no service.
            mService = null;
            mBound = false;
        }
    };

    /**
     * Reassigned to a new SQLiteAdapter, opened for writing or reading, by almost every method and
     * network callback. Its value is only meaningful to the code that has just assigned it.
     */
    private SQLiteAdapter mySQLiteAdapter;
    private BroadcastReceiver MyReceiver = null;
    /**
     * Background Service
     */
    private GetInfoService mGetInfoService;
    /**
     * Intent that starts GetInfoService in onCreate. The sign-out handler passes the same intent
     * to stopService.
     */
    private Intent mServiceIntent;
    private Intent mSendInfoServiceIntent;
    private SendInfoService mSendInfoService;
    /**
     * Local broadcast manager used by setRefreshAll to send the Cargando message that
     * receiverLoadingClose turns into the spinner.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * System connectivity receiver. onCreate registers it and onDestroy unregisters it.
     */
    private BroadcastReceiver mNetworkReceiver;
    /**
     * These four receivers are registered in onStart and removed in onStop, so service messages
     * only update the screen while it is visible.
     */
    private BroadcastReceiver receiver;
    private BroadcastReceiver receiverSend;
    private BroadcastReceiver receiverLoadingClose;
    private BroadcastReceiver receiverRefreshLAUNCH_TOAST;

    /*
    Refreshes the corrective list when a message broadcast arrives
     */
    /**  Receiver mMessageReceiver: refreshes the corrective list */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);
            // Reloads the corrective list whatever tab is selected; the message extra is only
            // logged. It is registered once in onCreate rather than in onStart, so it also runs
            // while the activity is stopped.
            fragmentCorrectivo.displayListView();
        }
    };

    /**
     * Set to this in onCreate and returned by getCtx. It is null before that assignment, so getCtx
     * can only be used after it, as it is for the service intents.
     */
    Context ctx;

    /**
     * Tab selection handler. A tap on the tab already recorded in StaticVars.selectedTab returns
     * true without replacing the fragment. The listener itself never writes selectedTab. Returning
     * true lets the bar highlight the tapped item, and false is returned for an id it does not
     * know.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    if (StaticVars.selectedTab == 0) {
                        return true;
                    }
                    setFragment(fragmentCorrectivo);
                    return true;
                case R.id.navigation_dashboard:
                    if (StaticVars.selectedTab == 1) {
                        return true;
                    }
                    setFragment(fragmentPreventivo);
                    return true;
                case R.id.navigation_notifications:
                    if (StaticVars.selectedTab == 2) {
                        return true;
                    }
                    // The third tab opens InformeTabActivity for a result instead of a fragment.
                    // Its result comes back through onActivityResult and backFromInforme, which
                    // re-select the previous tab.
                    Intent resumenIntent = new Intent(MainActivity.this, InformeTabActivity.class);
                    startActivityForResult(resumenIntent, REQ_CODE);
                    return true;
            }
            return false;
        }
    };

    /**
     * Set by SendDataAsyncTaskCorrectivo while it reads the flagged avisos. A single qualifying
     * row makes the success handler send notifications for, and prune, the whole batch that was
     * posted.
     */
    boolean borrarAviso = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Every launch starts on the corrective tab. The selectedTab checks later in onCreate
        // therefore always take the tab 0 branch.
        StaticVars.selectedTab = 0;


        // From Android 10 the app-specific external directory is used; older versions use the root
        // of external storage. getArchivos builds the local src path of every downloaded file from
        // this value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            StaticVars.rutaDisco = getExternalFilesDir(null).getAbsolutePath();
        } else {
            StaticVars.rutaDisco = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        try {
            File file;
            // ruta donde buscar la carpeta con el archivo
            file = new File(StaticVars.rutaDisco);
            // mkdirs also creates missing parent folders. Its boolean result is not checked and
            // any exception is only logged, so later file writes can still find the folder absent.
            if (!file.exists())
                file.mkdirs();
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }


        // Fills the shared machine lists before any screen reads them. It does nothing when the
        // header list already exists.
        checkMaquinas(this);

        // Clears StaticVars.responsable_txt and estado_txt so no value from an earlier screen
        // carries into this one.
        StaticVars.responsable_txt = "";
        StaticVars.estado_txt = "";



        // The receiver must be created before registerNetworkBroadcastForNougat registers it with
        // the system.
        mNetworkReceiver = new NetworkChangeReceiver();
        registerNetworkBroadcastForNougat();

        broadcaster = LocalBroadcastManager.getInstance(this);


        // Only permissions not yet granted are asked for. Below Android 6 hasPermission reports
        // all of them as held, so the request is skipped there.
        permissions.add(Manifest.permission.FOREGROUND_SERVICE);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        permissionsToRequest = permissionsToRequest(permissions);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionsToRequest.size() > 0) {
                // The request code ALL_PERMISSIONS_RESULT identifies this request in the permission result.
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), ALL_PERMISSIONS_RESULT);

            }
        }


        /**  Receiver receiverRefreshLAUNCH_TOAST */
        receiverRefreshLAUNCH_TOAST = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Shows the SUBIENDO extra as a short toast. Any exception, such as one from a
                    // missing extra, is ignored.
                    String msg_for_me = intent.getStringExtra("SUBIENDO");
                    Toast.makeText(getApplicationContext(), msg_for_me, Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {

                }
            }
        };


        /**  Receiver receiver */
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the exact text CONECTADO shows the connected icon; any other message shows
                // the disconnected one.
                if (intent.getStringExtra("com.mastertool.backend.ConnectionService.MSG").equals("CONECTADO")) {
                    img_ll_connect_disconnect.setBackgroundResource(R.drawable.icons8_connected_26);
                } else {
                    img_ll_connect_disconnect.setBackgroundResource(R.drawable.icons8_disconnected_26);
                }
            }
        };

        /**  Receiver receiverSend */
        receiverSend = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The message text is read, but only the current tab decides what reloads: tab 0
                // reloads the corrective list, tab 1 the preventive list, and any other value
                // reloads nothing.
                String msg_for_me = intent.getStringExtra("com.mastertool.backend.SendService.MSG");

                try {
                    Log.i("FragmentTransaction: ", "fragmentCorrectivo is not null");
                    if (StaticVars.selectedTab == 0) {
                        fragmentCorrectivo.displayListView();
                    } else if (StaticVars.selectedTab == 1) {
                        fragmentPreventivo.displayListView();
                    }
                } catch (Exception ex) {
                    Log.e("ERROR: ", ex.toString());
                }
            }
        };

        try{
            // Starts SendInfoService unconditionally. A later block starts it again only when it
            // is not running, and starting a service that already runs just delivers another start
            // command to the same instance.
            Intent intent = new Intent(this, SendInfoService.class);
            startService(intent);
        }catch (Exception ex){

        }


        try{
            // Clears every notification the app has posted each time this screen is created.
            cancelNotification();
        }catch(Exception ex){
            Log.e("Error: ",ex.toString());
        }


        // The fragment field is initialised at declaration, so this check always passes. With
        // selectedTab just set to 0, the corrective fragment goes into R.id.frame.
        if (fragmentCorrectivo != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            if (StaticVars.selectedTab == 0) {
                ft.replace(R.id.frame, fragmentCorrectivo);
            } else if (StaticVars.selectedTab == 1) {
                ft.replace(R.id.frame, fragmentPreventivo);
            }
            ft.commit();
        }

        if (getSupportActionBar() != null) {
            // settingActionBar later replaces this title with the app name.
            getSupportActionBar().setTitle("Productos");
        }

        // Must run before the getCtx() calls below, which read this field to build the service
        // intents.
        ctx = this;

        /**
         * Background  Service
         */


        mGetInfoService = new GetInfoService();
        // The new GetInfoService object is used only for its class. Android creates the running
        // service from mServiceIntent, not from this object.
        mServiceIntent = new Intent(getCtx(), mGetInfoService.getClass());
        if (!isMyServiceRunning(mGetInfoService.getClass())) {
            try{
                startService(mServiceIntent);
            }catch (Exception ex){

            }

        } else {
            try{
                // When the service is already running, the DDP client held in the class-wide
                // mMeteor field is asked to connect again. Any failure is ignored.
                mGetInfoService.mMeteor.connect();
            }catch (Exception ex){

            }
        }

        try {
            mSendInfoService = new SendInfoService();
            mSendInfoServiceIntent = new Intent(getCtx(), mSendInfoService.getClass());
            if (!isMyServiceRunning(mSendInfoService.getClass())) {
                    startService(mSendInfoServiceIntent);
            }
        }catch (Exception e){

        }


        // Bound in onCreate, before onStart registers the receiver that changes its icon.
        img_ll_connect_disconnect = (ImageView) findViewById(R.id.img_ll_connect_disconnect);
        final ImageButton btn_refresh_send = (ImageButton) findViewById(R.id.btn_refresh_send);

        // The toolbar refresh button and the drawer refresh entry both call setRefreshAll.
        btn_refresh_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRefreshAll();
            }
        });


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // This toggle is tied to the toolbar. settingActionBar later builds a second toggle
        // without the toolbar and assigns it to mDrawerToggle.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        btngeo = (TextView) findViewById(R.id.btngeo);

        // initializations binds the drawer header views through font(). It must run before
        // settingActionBar, whose drawer() call writes to txt_nameuser and txt_profile.
        initializations();
        settingActionBar();


        // SI ACTIVO LA GEOLOCALIZACION ANTERIOR

        if (StaticVars.per_gps.equals("1")) {
            // A per_gps of 1 keeps tracking on. GeoService starts the updates itself in
            // onServiceConnected after onStart binds it.
            try {
                btngeo.setText("Des. Localización");
                geoServiceActivo = true;
            } catch (Exception ex) {

            }

        } else {// SI DESACTIVO LA GEOLOCALIZACION ANTERIOR
            try {
                /***Start service using explicit intent:*/
                Intent startIntent = new Intent(this, GeoService.class);
                // Any other per_gps value sends the stop action to GeoService through startService
                // and marks tracking off, so the later bind does not request updates.
                startIntent.setAction("test.action.stop");
                startService(startIntent);
                btngeo.setText("Act. Localización");
                geoServiceActivo = false;
            } catch (Exception ex) {

            }
        }





        // Loading dialog
        dialog = new ProgressDialog(this, R.style.Theme_MyDialog);

        /**  Receiver receiverLoadingClose */
        receiverLoadingClose = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Two messages are understood: Cargando opens the spinner and Cerrar closes it.
                // Any other value changes nothing.
                String msg = intent.getStringExtra("com.mastertool.services.MSG");

                if (msg.equals("Cargando")) {
                    try {
                        // The isShowing check keeps repeated Cargando messages from stacking a
                        // second spinner over the first.
                        if (!dialog.isShowing()) {
                            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            dialog.setTitle("Cargando...");

                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
                            dialog.setIndeterminate(false);

                            dialog.setMessage("Por Favor Espere");
                            // Cancelable, so the user can close the spinner with back even while
                            // requests of the chain are still running.
                            dialog.setCancelable(true);
                            dialog.show();

                        }

                    } catch (Exception ex) {


                        try {
                            Log.e("Error: ", ex.toString());
                        } catch (Exception e) {

                        }
                    }


                }

                if (msg.equals("Cerrar")) {
                    try {
                        // Cerrar dismisses the dialog the field holds at that moment. That may be
                        // one a download stage created after the Cargando message.
                        dialog.dismiss();
                    } catch (Exception ex) {

                    }
                }


            }
        };

        /**  Receiver receiverSend */
        receiverSend = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This second receiverSend replaces the one assigned earlier in onCreate before
                // onStart registers it. Both bodies reload the list of the current tab.
                String msg_for_me = intent.getStringExtra("com.mastertool.backend.SendService.MSG");
                try {
                    Log.i("FragmentTransaction: ", "fragmentCorrectivo is not null");
                    if (StaticVars.selectedTab == 0) {
                        fragmentCorrectivo.displayListView();
                    } else if (StaticVars.selectedTab == 1) {
                        fragmentPreventivo.displayListView();
                    }
                } catch (Exception ex) {
                    Log.e("ERROR: ", ex.toString());
                }
            }
        };

        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);


        try {
            if (fragmentCorrectivo != null) {
                // With selectedTab forced to 0, this selects the home item. Selecting it runs the
                // tab listener, which returns at once because tab 0 is already recorded.
                if (StaticVars.selectedTab == 0) {
                    navigation.setSelectedItemId(R.id.navigation_home);
                } else {
                    navigation.setSelectedItemId(R.id.navigation_dashboard);
                }
            }

        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }


        // Register to receive messages.
        // We are registering an observer (mMessageReceiver) to receive Intents
        // with actions named "filter_string".
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        // Registered only here, for the filter_string action that mMessageReceiver handles.
        lbm.registerReceiver(mMessageReceiver, new IntentFilter("filter_string"));


        //CREO LA TABLA DE MANTENIMIENTO
        try {

            // Each schema step sits in its own try, so a statement that throws, for example
            // because its object already exists, is logged and the following ones still run.
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();

            // IF NOT EXISTS makes this a no-op once control_mantenimiento is present, so it never
            // throws on later launches.
            mySQLiteAdapter.sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `control_mantenimiento` (" +
                    "`_id` integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    "`fecha` TEXT NULL," +
                    "`posicion_gps` TEXT NULL," +
                    "`nro_preventivo` TEXT NULL," +
                    "`nro_correctivo` TEXT NULL," +
                    "`codigo_nfc` TEXT NULL," +
                    "`suceso` TEXT NULL," +
                    "`motivo` TEXT NULL," +
                    "`codigo_tecnico` TEXT NULL," +
                    "`imei` TEXT NULL," +
                    "`lat` TEXT NULL," +
                    "`lon` TEXT NULL," +
                    "`taguid` TEXT NULL," +
                    "`modificado` TEXT NULL" +
                    ");");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }


        try {

            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();

            // CREATE VIEW has no IF NOT EXISTS, so after the first success it throws on every
            // launch and the error is only logged. GROUP BY maq_Situacion leaves one row per
            // situation value in the view.
            mySQLiteAdapter.sqLiteDatabase.execSQL("CREATE VIEW vw_maquinas AS SELECT m._id, m.maq_Maquina, m.maq_Serie, m.maq_Empresa, m.maq_Edificio, m.maq_estructura, m.maq_Situacion, m.maq_nombre, m.maq_codigoint, (SELECT e.es_nombre FROM estructura as e WHERE e.es_estructura = m.maq_estructura  ) as es_nombre FROM maquinas AS m GROUP BY m.maq_Situacion;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        try {
            // documentos_maquinas is created only when absent. The adapter opened just before is
            // reused by the ALTER statements that follow.
            mySQLiteAdapter.sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `documentos_maquinas` ( `_id` integer NOT NULL PRIMARY KEY AUTOINCREMENT,`doc_id_maquina` TEXT NULL, `doc_ruta` TEXT NULL, `doc_nombre` TEXT NULL, `doc_tipo` TEXT NULL ) ");

        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }


        try {
            // SQLite rejects adding a column that already exists. Each ALTER here therefore
            // succeeds once and then logs an error on every later launch, and keeping each in its
            // own try lets the others still run.
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE diario ADD COLUMN dia_maquinan TEXT null;");

        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        try {
            // The unique index fails if it already exists or if maquinas holds two rows with the
            // same maq_codigoint. Once it is present, an insert that repeats a code is rejected,
            // and SQLiteDatabase.insert returns -1 for that row without throwing.
            mySQLiteAdapter.sqLiteDatabase.execSQL("CREATE UNIQUE INDEX idx_maq_codigoint ON maquinas (maq_codigoint);");

        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }


        try {
            // borrado is created only when absent.
            mySQLiteAdapter.sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `borrado` (" +
                    "`_id` integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    "`tipo` TEXT NULL," +
                    "`nombre_archivo` TEXT NULL," +
                    "`par_Diario` TEXT NULL," +
                    "`par_Aviso` TEXT NULL," +
                    "`id` TEXT NULL)");

        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        try {
            // Columns added to avisos. Of these, the avisos download stages write only avi_tiempo,
            // so rows they store keep null in the rest.
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE avisos ADD COLUMN avi_codaveria TEXT null;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        try {
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE avisos ADD COLUMN avi_comp_limpieza TEXT null;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        try {
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE avisos ADD COLUMN avi_motivo_reapertura TEXT null;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        try {
            // avi_tiempo defaults to the text 0 for rows inserted without it. Both avisos download
            // stages always supply it from the server response.
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE avisos ADD COLUMN avi_tiempo TEXT DEFAULT 0;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        try {
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE avisos ADD COLUMN avi_maquina TEXT null;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        try {
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE avisos ADD COLUMN avi_leido TEXT null;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        try {
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE avisos ADD COLUMN avi_despachador TEXT null;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        try {
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE avisos ADD COLUMN avi_noperario TEXT null;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }



        try {
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE personal ADD COLUMN per_aviso TEXT null;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }





        try {
            // Columns added to diario. The diario download stages write none of them, so rows they
            // store keep null in all of these.
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE diario ADD COLUMN dia_direccion TEXT null;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        try {
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE diario ADD COLUMN dia_telefono TEXT null;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }


        try {
            // Both statements share one try. Once the first throws because mano_de_obra_correctivo
            // already has idremoto, the second ALTER is not tried in that launch. The download
            // stages fill idremoto from par_codint.
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE mano_de_obra_correctivo ADD COLUMN `idremoto` TEXT NULL;");
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE mano_de_obra_preventivo ADD COLUMN `idremoto` TEXT NULL;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }


        try {
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE diario ADD COLUMN dia_agrupacionDescripcion TEXT NULL;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }





        try {
            // The diamedi queries read this column through COALESCE, so a null dim_fecha_revisado
            // comes back as empty text.
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE diamedi ADD COLUMN `dim_fecha_revisado` TEXT NULL;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }


        try {
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE diario ADD COLUMN dia_observaciones_cambio TEXT NULL;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }


        try {
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE diario ADD COLUMN dia_agrupacionDescripcion TEXT NULL;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        try {
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE diario ADD COLUMN dia_nombrecliente TEXT NULL;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        try {
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE diario ADD COLUMN dia_dnicliente TEXT NULL;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }


        try {
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE diario ADD COLUMN dia_empresa TEXT NULL;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }
        try {
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE diario ADD COLUMN dia_edificio TEXT NULL;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        try {
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE diario ADD COLUMN dia_categoria TEXT NULL;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        try {
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE diario ADD COLUMN dia_subtipoot TEXT NULL;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        try {
            // ope_gama is added to four tables, each in its own try, so a column that already
            // exists in one table does not stop the others.
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE equipos_preventivo ADD COLUMN ope_gama TEXT NULL;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        try {
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE diamedi ADD COLUMN ope_gama TEXT NULL;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }



        try {
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE opedia ADD COLUMN ope_gama TEXT NULL;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }


        try {
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE operaciones_preventivo ADD COLUMN ope_gama TEXT NULL;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }


        if (SQLiteAdapter.recibiendo) {
            return;
        }


    }

    /**
     * Runs when InformeTabActivity returns listv=informe. Re-selecting the item for
     * StaticVars.selectedTab runs the tab listener, which replaces the fragment unless that tab is
     * already recorded.
     */
    public void backFromInforme(){
        try {
            if (fragmentCorrectivo != null) {
                if (StaticVars.selectedTab == 0) {
                    navigation.setSelectedItemId(R.id.navigation_home);
                } else {
                    navigation.setSelectedItemId(R.id.navigation_dashboard);
                }
            }

        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

    }

    /**
     * Builds the shared machine lists from the stored machines while
     * SQLiteAdapter._objMaquinasHeader is null; SearchMaquinasActivity clears it to rebuild them.
     */
    public static void checkMaquinas(Context context){
    // Both lists are assigned before any query runs. An exception later in this block leaves them
    // non-null and partly filled, and the null check then skips any rebuild until they are
    // cleared.
    try{    if (SQLiteAdapter._objMaquinasHeader == null) {



            SQLiteAdapter._objMaquinas = new ArrayList<Maquinas>();
            SQLiteAdapter._objMaquinasHeader = new ArrayList<MaquinasHeader>();

            SQLiteAdapter mySQLiteAdapter= new SQLiteAdapter(context.getApplicationContext());
            mySQLiteAdapter.openToWrite();

            //cargando Headers
            String sql = "SELECT DISTINCT maq_estructura FROM maquinas " ;
            // One header per distinct maq_estructura value in the machine table.
            Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(sql, null);
            int t=0;
            if(mCursor.moveToFirst())
            {
                do{

                    String _id = String.valueOf(t);
                    String maq_estructura = mCursor.getString(mCursor.getColumnIndex("maq_estructura"));
                    SQLiteAdapter._objMaquinasHeader.add(new MaquinasHeader(maq_estructura,"","",_id,"","","","","","","",""));

                }while(mCursor.moveToNext());

            }

            //cargando items de las estructuras.

            String _sql = "SELECT m._id, m.maq_Maquina, m.maq_Serie, m.maq_Empresa, m.maq_Edificio, m.maq_estructura, m.maq_Situacion, m.maq_nombre, m.maq_codigoint, " +
                    "(SELECT e.es_nombre FROM estructura as e WHERE e.es_estructura = m.maq_estructura  ) as es_nombre " +
                    "FROM maquinas AS m ";
            // The subquery looks up es_nombre in estructura for each machine, but only maquinas
            // columns are read from this cursor.
            Cursor maquinasCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(_sql, null);

            ArrayList<String> listas = new ArrayList<>();

            if(maquinasCursor.moveToFirst())
            {
                do{

                    String maq_Serie = maquinasCursor.getString(maquinasCursor.getColumnIndex("maq_Serie"));
                    String maq_nombre = maquinasCursor.getString(maquinasCursor.getColumnIndex("maq_nombre"));
                    String maqId = maquinasCursor.getString(maquinasCursor.getColumnIndex("_id"));
                    String nombre = maquinasCursor.getString(maquinasCursor.getColumnIndex("maq_nombre"));
                    String img = maquinasCursor.getString(maquinasCursor.getColumnIndex("maq_Situacion"));
                    String cod_maq = maquinasCursor.getString(maquinasCursor.getColumnIndex("maq_Maquina"));
                    String maq_codigoint = maquinasCursor.getString(maquinasCursor.getColumnIndex("maq_codigoint"));
                    String maq_empresa = maquinasCursor.getString(maquinasCursor.getColumnIndex("maq_Empresa"));
                    String maq_edificio = maquinasCursor.getString(maquinasCursor.getColumnIndex("maq_Edificio"));
                    String maq_Situacion = maquinasCursor.getString(maquinasCursor.getColumnIndex("maq_Situacion"));
                    String maq_estructura = maquinasCursor.getString(maquinasCursor.getColumnIndex("maq_estructura"));


                    // One Maquinas object per machine row. The queries run on the caller's thread,
                    // which is the UI thread when onCreate calls this.
                    SQLiteAdapter._objMaquinas.add(new Maquinas(maq_Serie, maq_nombre,maq_estructura, maqId, cod_maq, maq_Serie, maq_empresa, maq_edificio, maq_estructura, maq_Situacion, maq_nombre, maq_codigoint));

                }while(maquinasCursor.moveToNext());

            }


        }
    }catch (Exception e){

    }





    }



    /**
     * Registers MyReceiver for the system connectivity change action.
     */
    public void broadcastIntent() {
        registerReceiver(MyReceiver,
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

    }

    /**
     * Cancels every notification this app has posted. setModificado also calls it when marking
     * rows fails.
     */
    public void cancelNotification() {

        try {
            NotificationManager nMgr = (NotificationManager) getApplicationContext().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancelAll();

        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
    }


    /**
     * Offers to open GPS settings. The positive button opens the system location source settings
     * screen, and the negative one only closes the dialog.
     */
    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Theme_MyDialog);
        alertDialogBuilder
                .setMessage("El GPS está desactivado en el Dispositivo. Desea Activarlo?")
                .setCancelable(true)
                .setPositiveButton("Ir a Configuración",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton("Cancelar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }


    /**
     * Scans the services ActivityManager reports and matches on the fully qualified class name,
     * returning true at the first match. From Android 8 this list holds only the caller's own
     * services, which covers the services this screen starts.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", true+"");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", false+"");
        return false;
    }



    public Context getCtx() {
        return ctx;
    }

    /**
     * Replaces whatever R.id.frame holds with the given fragment. commit schedules the change for
     * a later pass of the main thread, and committing after the state has been saved throws
     * IllegalStateException.
     */
    protected void setFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.frame, fragment);

        fragmentTransaction.commit();
    }


    /**
     * Runs only when an action bar exists, which setSupportActionBar in onCreate provides.
     * setupDrawer must come before drawer() and the colour call, because it replaces
     * mDrawerToggle.
     */
    private void settingActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            setupDrawer();
            drawer();
            SpannableString title = new SpannableString(getString(R.string.app_name));
            title.setSpan(new TypefaceSpan("OpenSans-Regular.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The app name is wrapped in a font tag so that Html.fromHtml gives the title a
            // colour.
            actionBar.setTitle(Html.fromHtml("<font color='#000'>" + title + "</font>"));
            actionBar.setElevation(0);
            getSupportActionBar().setElevation(0);
            // Colours the drawer indicator of the toggle built in setupDrawer.
            mDrawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Loads one bold asset three times and applies it to the drawer labels. It also binds
     * txt_nameuser, txt_profile and img_profile, which drawer() uses later.
     */
    private void font() {
        Typeface tf_worksans = Typeface.createFromAsset(getAssets(), "fonts/Avenir-Next-LT-Pro-Bold_5182.ttf");
        Typeface tf_opensense_regular = Typeface.createFromAsset(getAssets(), "fonts/Avenir-Next-LT-Pro-Bold_5182.ttf");
        Typeface tf_opensense_semibold = Typeface.createFromAsset(getAssets(), "fonts/Avenir-Next-LT-Pro-Bold_5182.ttf");
        TextView txt_search = (TextView) findViewById(R.id.txt_search);
        txt_search.setTypeface(tf_worksans);
        TextView txt_terms = (TextView) findViewById(R.id.txt_terms);
        txt_terms.setTypeface(tf_worksans);
        TextView txt_aboutus = (TextView) findViewById(R.id.txt_aboutus);
        txt_aboutus.setTypeface(tf_worksans);
        TextView txt_logout = (TextView) findViewById(R.id.txt_logout);
        txt_logout.setTypeface(tf_worksans);
        txt_nameuser = (TextView) findViewById(R.id.txt_nameuser);
        txt_nameuser.setTypeface(tf_opensense_regular);
        txt_profile = (TextView) findViewById(R.id.txt_profile);
        txt_profile.setTypeface(tf_worksans);

        img_profile = (ImageView) findViewById(R.id.img_profile);
    }

    private void initializations() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        rel_main = (RelativeLayout) findViewById(R.id.rel_main);
        font();
        // Copies the operator id at this moment, so a later change to StaticVars.operador does not
        // reach userId1.
        userId1 = StaticVars.operador;


    }

    /**
     * Builds the toggle used for drawer callbacks. Opening enables the drawer view; closing
     * disables it, enables and shows rel_main, and asks for the options menu to be rebuilt.
     */
    private void setupDrawer() {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.drawer_open, R.string.drawer_close) {

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawerView.setEnabled(true);
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                view.setEnabled(false);
                rel_main.setEnabled(true);
                rel_main.setVisibility(View.VISIBLE);

                invalidateOptionsMenu();
            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    /**
     * Only closes an open drawer. super is not called, so back never leaves this screen.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }





    /**
     * Wires the drawer entries for the two cases chosen below and sets the connection icon.
     * ll_aboutus, ll_terms and ll_search get no click handler here.
     */
    private void drawer() {
        final LinearLayout ll_refresh = (LinearLayout) findViewById(R.id.ll_refresh);

        LinearLayout ll_aboutus = (LinearLayout) findViewById(R.id.ll_aboutus);
        LinearLayout ll_terms = (LinearLayout) findViewById(R.id.ll_terms);
        LinearLayout ll_docs = (LinearLayout) findViewById(R.id.ll_docs);
        LinearLayout ll_search = (LinearLayout) findViewById(R.id.ll_search);
        LinearLayout ll_signout = (LinearLayout) findViewById(R.id.ll_signout);
        LinearLayout ll_geo = (LinearLayout) findViewById(R.id.ll_geo);




        img_ll_connect_disconnect = (ImageView) findViewById(R.id.img_ll_connect_disconnect);

        // Starting icon from isConnectedNotificationService. Later changes arrive through receiver
        // while the activity is started.
        if(mySQLiteAdapter.isConnectedNotificationService ){
            img_ll_connect_disconnect.setBackgroundResource(R.drawable.icons8_connected_26);
        }else{
            img_ll_connect_disconnect.setBackgroundResource(R.drawable.icons8_disconnected_26);
        }




        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        String query = "SELECT * from session;";
        Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);

        // A stored session means a signed-in user: enable the user menu entries
        if (mCursor.getCount() > 0) {
            String operador = StaticVars.operador;




            String profileimage = "";


            ll_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   setRefreshAll();
                }
            });


            ll_docs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the machine documents screen on top of this one.
                    Intent iv = new Intent(MainActivity.this, AyudaMaquinasDocsActivity.class);
                    startActivity(iv);
                }
            });



            String uname = StaticVars.per_Nombre;




            // Picasso rejects an invalid load path with IllegalArgumentException. It is caught
            // here so the rest of the drawer still builds.
            try {
                Picasso.with(getApplicationContext())
                        .load(profileimage).into(img_profile);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // geoServiceActivo starts from per_gps, so the first tap flips that state. The button
            // text always names the action the next tap will perform.
            ll_geo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Turning off stops GeoService and removes updates through the bound service;
                    // turning on starts it with the start action and requests updates. Both paths
                    // call mService, which is set only after the bind from onStart completes.
                    if (geoServiceActivo){
                        Intent startIntent = new Intent(MainActivity.this, GeoService.class);
                        startIntent.setAction("test.action.stop");
                        stopService(startIntent);
                        mService.removeLocationUpdates();

                        btngeo.setText("Act. Localización");
                        geoServiceActivo = false;

                    }else{
                        Intent startIntent = new Intent(MainActivity.this, GeoService.class);
                        startIntent.setAction("test.action.start");
                        startService(startIntent);
                        mService.requestLocationUpdates();
                        btngeo.setText("Des. Localización");
                        geoServiceActivo = true;

                    }

                }
            });

            ll_signout.setVisibility(View.VISIBLE);
            ll_signout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sign-out asks for confirmation first. Only the positive button clears data,
                    // and the negative one just closes the dialog.
                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(MainActivity.this).create();
                    alertDialog.setTitle(getString(R.string.log_out));
                    alertDialog.setMessage(getString(R.string.error_logout));
                    alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Si", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {



                            // Each table is cleared in its own try, so a missing table does not
                            // stop the rest. The whole database file is then deleted as well.
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            try{
                                mySQLiteAdapter.sqLiteDatabase.delete("session", "", null);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }
                            try{
                                mySQLiteAdapter.sqLiteDatabase.delete("personal", null, null);
                            } catch (Exception e) {
                            }
                            try{
                                mySQLiteAdapter.sqLiteDatabase.delete("operarioscontratos", null, null);
                            } catch (Exception e) {
                            }
                            try{
                                mySQLiteAdapter.sqLiteDatabase.delete("piezas", null, null);
                            } catch (Exception e) {
                            }
                            try{
                                mySQLiteAdapter.sqLiteDatabase.delete("diamedi", null, null);
                            } catch (Exception e) {
                            }
                            try{
                                mySQLiteAdapter.sqLiteDatabase.delete("almacen", null, null);
                            } catch (Exception e) {
                            }
                            try{
                                mySQLiteAdapter.sqLiteDatabase.delete("avisos", "", null);
                            } catch (Exception e) {
                            }
                            try{
                                mySQLiteAdapter.sqLiteDatabase.delete("diario", null, null);
                            } catch (Exception e) {
                            }
                            try{
                                mySQLiteAdapter.sqLiteDatabase.delete("operaciones_preventivo", null, null);
                            } catch (Exception e) {
                            }
                            try{
                                mySQLiteAdapter.sqLiteDatabase.delete("operaciones_correctivo", null, null);
                            } catch (Exception e) {
                            }

                            try{
                                mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_preventivo", null, null);
                            } catch (Exception e) {
                            }
                            try{
                                mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_correctivo", null, null);
                            } catch (Exception e) {
                            }
                            try{
                                mySQLiteAdapter.sqLiteDatabase.delete("gastos_preventivo", null, null);
                            } catch (Exception e) {
                            }
                            try{
                                mySQLiteAdapter.sqLiteDatabase.delete("gastos_correctivo", null, null);
                            } catch (Exception e) {
                            }
                            try{
                                mySQLiteAdapter.sqLiteDatabase.delete("equipos_preventivo", null, null);
                            } catch (Exception e) {
                            }
                            try{
                                mySQLiteAdapter.sqLiteDatabase.delete("equipos_correctivo", null, null);
                            } catch (Exception e) {
                            }
                            try{
                                mySQLiteAdapter.sqLiteDatabase.delete("archivo_correctivo", null, null);
                            } catch (Exception e) {
                            }

                            try{
                                mySQLiteAdapter.sqLiteDatabase.delete("archivo_preventivo", null, null);
                            } catch (Exception e) {
                            }
                            try{
                                mySQLiteAdapter.sqLiteDatabase.delete("archivo_preventivo", null, null);
                            } catch (Exception e) {
                            }

                            try{
                                mySQLiteAdapter.sqLiteDatabase.delete("operaciones", null, null);
                            } catch (Exception e) {
                            }

                            try{
                                mySQLiteAdapter.sqLiteDatabase.delete("maquinas", null, null);
                            } catch (Exception e) {
                            }



                            // Remove the local database file as well
                            try {
                                File currentDB = getDatabasePath("MantenimientoPadesa.sqlite");
                                // deleteDatabase also removes the journal and the other side files
                                // SQLite keeps next to the database file.
                                SQLiteDatabase.deleteDatabase(currentDB);
                            } catch (Exception e) {
                                Log.e("ERROR::::", e.toString());
                            }
                            // The session values in StaticVars are emptied so that the screens
                            // that follow start signed out.
                            StaticVars.logged = false;
                            StaticVars.operador = "";
                            StaticVars.empresa = "";
                            StaticVars.usermailid = "";
                            StaticVars.pwd = "";
                            StaticVars.info_cargada = "";
                            StaticVars.per_usuario = "";
                            StaticVars.per_Nombre = "";

                            // Tracking stops through both the stop action and the bound service,
                            // and the DDP client disconnects, before GetInfoService is stopped and
                            // Splash opens. finish removes this screen from the back stack.
                            Intent startIntent = new Intent(MainActivity.this, GeoService.class);
                            startIntent.setAction("test.action.stop");
                            startService(startIntent);
                            mService.removeLocationUpdates();
                            GetInfoService.mMeteor.disconnect();

                            try{
                            stopService(mServiceIntent);
                            }catch (Exception e){}
                            Intent iv = new Intent(MainActivity.this, Splash.class);
                            startActivity(iv);
                            finish();

                        }
                    });
                    alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                    // Button colours can be set only after show(), because getButton returns the
                    // buttons only once the dialog has been created.
                    alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                    alertDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));

                }
            });



            txt_nameuser.setText(uname);
            txt_profile.setText(R.string.txt_profile);
            txt_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        } else {


            // Signed-out case: the sign-out entry is hidden and the name field invites the user to
            // sign in.
            ll_signout.setVisibility(View.GONE);
            txt_profile.setText(R.string.txt_profile);
            txt_nameuser.setText(R.string.txt_signin);

            txt_nameuser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens LoginActivity on top of this screen, which stays in the back stack.
                    Intent iv = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(iv);

                }
            });


        }

    }

    /**
     * Last stage of both download chains. When archivo_preventivo already has rows it skips the
     * server and goes straight to the list refresh, the spinner dismiss and a new download task.
     * Otherwise it requests the file list for codigosDiario, stores it, and then does the same
     * three steps.
     */
    private void getArchivos(){

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        String query = "SELECT * from archivo_preventivo;";
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query,  null );
        if ( cursor.getCount() > 0 )  {
            updateUI();
            dialog.dismiss();
            syncDownloadArchivos = new SyncDownloadArchivos();
            syncDownloadArchivos.execute();

        }else{
            String url = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
            Log.w(this.getClass().getName(), url);

            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {


                            // While SQLiteAdapter.recibiendo is set, the response is dropped and
                            // the file tables keep their current rows.
                            if(SQLiteAdapter.recibiendo == true){
                                updateUI();
                                dialog.dismiss();
                                syncDownloadArchivos = new SyncDownloadArchivos();
                                syncDownloadArchivos.execute();
                            }else{
                                try {

                                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                                    mySQLiteAdapter.openToWrite();

                                    // The four file tables are emptied before parsing. A parse
                                    // error midway leaves them holding only the rows stored before
                                    // the error, because no transaction wraps the inserts.
                                    mySQLiteAdapter.sqLiteDatabase.delete("archivo_preventivo", null, null);
                                    mySQLiteAdapter.sqLiteDatabase.delete("archivo_correctivo", null, null);
                                    mySQLiteAdapter.sqLiteDatabase.delete("firmas_correctivo", null, null);
                                    mySQLiteAdapter.sqLiteDatabase.delete("firmas_preventivo", null, null);

                                    JSONArray responsedat = new JSONArray(response);

                                    for(int ii = 0; ii < responsedat.length(); ii++){

                                        JSONObject jObj = responsedat.getJSONObject(ii);

                                        ContentValues values = new ContentValues();

                                        // esFirma and esAviso pick the table: false/false goes to
                                        // archivo_preventivo, false/true to archivo_correctivo,
                                        // true/true to firmas_correctivo and true/false to
                                        // firmas_preventivo. A record missing either flag throws
                                        // JSONException, which ends the loop.
                                        if(jObj.getBoolean("esFirma") == false && jObj.getBoolean("esAviso") == false ){

                                            values.put("archivo", jObj.getString("archivo"));
                                            // Local path is StaticVars.rutaDisco, then
                                            // "/DorlaTo/", then the server-relative src.
                                            values.put("src", StaticVars.rutaDisco+"/DorlaTo/" + jObj.getString("src"));
                                            values.put("cod_preventivo", jObj.getString("cod"));
                                            values.put("operador", StaticVars.operador);

                                            mySQLiteAdapter.sqLiteDatabase.insert("archivo_preventivo", null, values);

                                        }else if(jObj.getBoolean("esFirma") == false && jObj.getBoolean("esAviso") == true ){

                                            values.put("archivo", jObj.getString("archivo"));
                                            values.put("src", StaticVars.rutaDisco+"/DorlaTo/" + jObj.getString("src"));
                                            values.put("cod_correctivo", jObj.getString("cod"));
                                            values.put("operador", StaticVars.operador);

                                            mySQLiteAdapter.sqLiteDatabase.insert("archivo_correctivo", null, values);

                                        }else if(jObj.getBoolean("esFirma") == true && jObj.getBoolean("esAviso") == true ){

                                            values.put("archivo", jObj.getString("archivo"));
                                            values.put("src", StaticVars.rutaDisco+"/DorlaTo/" + jObj.getString("src"));
                                            values.put("cod_correctivo", jObj.getString("cod"));
                                            values.put("operador", StaticVars.operador);
                                            // Signature rows use lastModifyDate for both their
                                            // creation and modification dates. They start with
                                            // modificado 0, so sendSigns does not upload them
                                            // again until they are flagged.
                                            values.put("fecha_creacion", jObj.getString("lastModifyDate"));
                                            values.put("fecha_modificacion", jObj.getString("lastModifyDate"));
                                            values.put("modificado", "0");

                                            mySQLiteAdapter.sqLiteDatabase.insert("firmas_correctivo", null, values);

                                        }else if(jObj.getBoolean("esFirma") == true && jObj.getBoolean("esAviso") == false ){

                                            values.put("archivo", jObj.getString("archivo"));
                                            values.put("src", StaticVars.rutaDisco+"/DorlaTo/" + jObj.getString("src"));
                                            values.put("cod_preventivo", jObj.getString("cod"));
                                            values.put("operador", StaticVars.operador);
                                            values.put("fecha_creacion", jObj.getString("lastModifyDate"));
                                            values.put("fecha_modificacion", jObj.getString("lastModifyDate"));
                                            values.put("modificado", "0");

                                            mySQLiteAdapter.sqLiteDatabase.insert("firmas_preventivo", null, values);

                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Reached after parsing whether it worked or failed, so the chain
                                // always ends in the file download task.
                                updateUI();
                                dialog.dismiss();
                                syncDownloadArchivos = new SyncDownloadArchivos();
                                syncDownloadArchivos.execute();
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            Log.d("Error.Response", error.toString());
                            // On a network error the list is refreshed, and files already recorded
                            // in the local tables are downloaded.
                            updateUI();
                            dialog.dismiss();
                            syncDownloadArchivos = new SyncDownloadArchivos();
                            syncDownloadArchivos.execute();
                        }
                    }
            )
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("action", "1");
                    params.put("sync", "1");
                    params.put("web", "1");
                    // codigosDiario holds quoted codes. Two diarios coded A and B are sent as 'A',
                    // 'B'.
                    params.put("preventivos", TextUtils.join(", ", codigosDiario));
                    params.put("function", "Sql2JSONArchivos");

                    return params;
                }

                @Override
                public String getBodyContentType()
                {
                    return super.getBodyContentType();
                }
            };
            RequestQueue queue = Volley.newRequestQueue(this);
            queue.add(postRequest);
        }
    }

    /**
     * Starts a new file download task. An AsyncTask runs only once, so a new instance is created
     * on each call.
     */
    public void _syncDownloadArchivos(){
        syncDownloadArchivos = new SyncDownloadArchivos();
        syncDownloadArchivos.execute();
    }


    private void showError(String msj) {
    }

    /**
     * Static helper that returns ConnectionDetector's isConnectingToInternet result.
     */
    public static boolean checkInternet(Context context){
        ConnectionDetector cd = new ConnectionDetector(context);
        // Check if Internet present
        if (!cd.isConnectingToInternet()) {
            // Internet Connection is not present
            return false;
        }
        return true;
    }


    /**
     * Reloads the list of the current tab each time the screen comes to the front. Tab 2 is a
     * separate activity, so for it nothing is reloaded here.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("RESUME ACTIVITY:::::::::::: ", "onCreate screen state : "  + String.valueOf(hasWindowFocus()));
        try{
            Log.i("FragmentTransaction: ", "fragmentCorrectivo is not null");
            if (StaticVars.selectedTab==0){
                fragmentCorrectivo.displayListView();
            }else if(StaticVars.selectedTab==1){
                fragmentPreventivo.displayListView();
            }
        }catch (Exception e){
            Log.e("ERROR: ",e.toString());
        }
    }

    /**
     * Runs both when the window gains focus and when it loses it, so the list of the current tab
     * reloads in both cases, for example when a dialog opens over the screen.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try{
            Log.i("FragmentTransaction: ", "fragmentCorrectivo is not null");
            if (StaticVars.selectedTab==0){
                fragmentCorrectivo.displayListView();
            }else if(StaticVars.selectedTab==1){
                fragmentPreventivo.displayListView();
            }
        }catch (Exception e){
            Log.e("ERROR: ",e.toString());
        }
    }

    //METODOS PARA PERMISOSO DE APP :::::::::::::::::::::::::::::::::::::::::::::::::::::::::

    private ArrayList<String> permissionsToRequest(ArrayList<String> wantedPermissions) {
        // Keeps the order of wantedPermissions and drops those already granted. For example, if
        // only CAMERA is granted, the other five are returned in their original order.
        ArrayList<String> result = new ArrayList<>();

        for (String perm : wantedPermissions) {
            if (!hasPermission(perm)) {
                result.add(perm);
            }
        }

        return result;
    }

    /**
     * Below Android 6 permissions are granted at install time, so every permission counts as held.
     */
    private boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }
    //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::

    public void createNotification(String notification){

        // Notification id taken from the last five digits of the current time in millis
        long time = new Date().getTime();
        // Example: a time of 1234567890123 ms gives 90123 as the id. Ids therefore range from 0 to
        // 99999, and two notifications whose times share the last five digits get one id, so the
        // later replaces the earlier.
        String tmpStr = String.valueOf(time);
        String last5Str = tmpStr.substring(tmpStr.length() - 5);
        int notificationId = Integer.valueOf(last5Str);

        String NOTIFICATION_CHANNEL_ID = "my_channel_id_01";

        //Get an instance of NotificationManager//

        NotificationManager mNotificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist from Android 8 on. Creating a channel that already exists does not change
        // its importance, so calling this for every notification is harmless.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            notificationChannel.setDescription("Channel description");

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);

            // The values alternate wait and vibrate times in milliseconds: start at once, vibrate
            // 1 s, pause 0.5 s, vibrate 1 s.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});

            notificationChannel.enableVibration(true);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        Bitmap largeIcon = BitmapFactory.decodeResource(
                getApplicationContext().getResources(), R.mipmap.logomt_icon_notificaciones);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);

        // BigTextStyle lets the full text expand beyond the single content line, which can cut off
        // long messages such as the sent-correctivo notice.
        Notification mNotification = notificationBuilder.setStyle(
                new NotificationCompat.BigTextStyle().bigText(notification)
        )

                .setSmallIcon(R.drawable.logomt_notification)

                .setContentTitle("Master Tools")

                .setContentText(notification)

                .setLargeIcon(largeIcon)

                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

                .setVibrate(new long[] {1000, 1000})

                .setContentIntent(getEmptyPendingIntent(MainActivity.this))  //This takes care of onClick Events

                .setAutoCancel(true)    // sets auto cancel property

                .build();

        mNotificationManager.notify(notificationId, mNotification);

    }

    /**
     * Builds the tap action for notifications. It opens Splash on top of the parent stack declared
     * for it.
     */
    private PendingIntent getEmptyPendingIntent(Context context) {
        Intent resultIntent = new Intent(context, Splash.class);

        // Using the current time as the action makes each intent distinct. Because of that,
        // FLAG_UPDATE_CURRENT with request code 0 does not fold different notifications into one
        // PendingIntent.
        resultIntent.setAction(Long.toString(System.currentTimeMillis()));
        // SINGLE_TOP with CLEAR_TOP reuses a running Splash and removes the activities above it.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(Splash.class);
        stackBuilder.addNextIntent(resultIntent);
        stackBuilder.getIntentCount();

        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Receivers are registered here and unregistered in onStop. bindService with BIND_AUTO_CREATE
     * creates GeoService if needed, and onServiceConnected then starts tracking when it is on. Any
     * exception here is ignored.
     */
    @Override
    public void onStart() {
        super.onStart();
        try{
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.mastertool.backend.ConnectionService.RESULT"));
            LocalBroadcastManager.getInstance(this).registerReceiver(receiverSend, new IntentFilter("com.mastertool.backend.SendService.RESULT"));
            LocalBroadcastManager.getInstance(this).registerReceiver(receiverLoadingClose, new IntentFilter("com.mastertool.services.LOADING_RESULT"));
            LocalBroadcastManager.getInstance(this).registerReceiver(receiverRefreshLAUNCH_TOAST, new IntentFilter("LAUNCH_TOAST"));
            bindService(new Intent(this, GeoService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        }catch (Exception e){
        }
    }

    @Override
    public void onStop() {
        // Unregisters the four receivers that onStart registered, so none of them touches the UI
        // while the screen is stopped.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverSend);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverLoadingClose);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverRefreshLAUNCH_TOAST);
        super.onStop();
    }

    /**
     * Clears the modificado flag after an upload. The update matches on campo alone, so every row
     * of tabla with that value is reset, not only the rows that were sent; for example all
     * gastos_preventivo rows sharing cod_preventivo P1 become 0. A failure is logged and all
     * notifications are cancelled.
     */
    public void setModificado(String tabla, ArrayList<HashMap<String, String>> offlineList, String campo){
        try{
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();

            for(HashMap<String, String> map : offlineList){
                // String.valueOf turns a missing map value into the text null before it is bound
                // to the query.
                String valor = map.get(campo);
                ContentValues contentValues = new ContentValues();
                contentValues.put("modificado", "0");
                mySQLiteAdapter.sqLiteDatabase.update(tabla, contentValues, campo + "=?", new String[]{String.valueOf(valor)});
            }
        }catch (Exception e){
            Log.e("Error: ", e.toString());
            cancelNotification();
        }
    }

    /**
     * Starts a full refresh. It shows the spinner through a local broadcast, clears the cached
     * work tables, gathers the avisos and diario codes still present, and calls the server method
     * getDocs through the DDP client. The spinner closes when getDocs succeeds.
     */
    public void setRefreshAll() {

        try {
            Intent intent = new Intent("com.mastertool.services.LOADING_RESULT");
            intent.putExtra("com.mastertool.services.MSG", "Cargando");
            broadcaster.sendBroadcast(intent);

            // recibiendo is static on SQLiteAdapter, so clearing it here lets every download stage
            // that checks it store its response again.
            this.mySQLiteAdapter.recibiendo = false;
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();


            // All these deletes share one try, so the first one that throws skips the rest of the
            // list.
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
        // The arrays are sized from the row count, so each row fills one slot. list holds quoted
        // codes and avisosC the bare ones; codes 7 and 9 give the string '7', '9'.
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


        // The arguments are sent in order: diario codes, avisos codes, then the operator id. On an
        // error only a log line is written, so the spinner stays until a Cerrar message arrives or
        // the user cancels it.
        GetInfoService.mMeteor.call("getDocs", new Object[]{diarios, avisos, StaticVars.operador}, new ResultListener() {
            @Override
            public void onSuccess(final String result) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.e("Error: ", e.toString());
                }
            }

            @Override
            public void onError(final String error, final String reason, final String details) {
                //imprimir en consola el mensaje de error
                Log.e("Error: ", error);
            }
        });



    }


    /**
     * First stage of the plain download chain. If the operator already has local avisos, it goes
     * straight to the diario stage. Otherwise it asks the server for that operator's avisos with
     * their conceptos and stores them.
     */
    private void GetDataAsyncTaskAvisos() {

        try {


            // A new spinner replaces the dialog field, so the dismiss calls later in the chain
            // close this one.
            dialog = new ProgressDialog(this, R.style.Theme_MyDialog);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setTitle("Cargando...");
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
            dialog.setIndeterminate(false);
            dialog.setMessage("Por Favor Espere");
            dialog.setCancelable(true);
            dialog.show();

            mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
            mySQLiteAdapter.openToWrite();
            String query = "SELECT * " + "from avisos Where avi_operario=?;";
            // The operator id is bound as a query parameter, not pasted into the SQL text.
            Cursor c1 = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(StaticVars.operador)});

            // Si ya hay avisos locales del operario, se pasa directamente a los diarios
            if (c1.getCount() > 0) {
                GetDataAsyncTaskDiario();
            } else {


                final String hp = this.getString(R.string.link) + this.getString(R.string.servicepath) + "index.php";
                Log.w(getClass().getName(), hp);

                StringRequest postRequest = new StringRequest(Request.Method.POST, hp,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

								// While recibiendo is set, the response is ignored and the chain
								// moves on to the diario stage.
								if(mySQLiteAdapter.recibiendo)
								{
									GetDataAsyncTaskDiario();
									return;
								}
                                try {


                                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                                    mySQLiteAdapter.openToWrite();
                                    // Rows whose avi_guardado_en_app is 1 survive. In SQL a NULL
                                    // column makes the comparison unknown, so rows with NULL there
                                    // survive too.
                                    mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_guardado_en_app<>'1'", null);
                                    // conceptos is rebuilt from scratch by this stage and then
                                    // extended by the diario stage that follows.
                                    mySQLiteAdapter.sqLiteDatabase.delete("conceptos", null, null);

                                    JSONArray jsonarray = new JSONArray(response);
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        JSONObject jObj = jsonarray.getJSONObject(i);

                                        String estado = jObj.getString("avi_estado");
                                        String avi_responsable = jObj.getString("avi_responsable");
                                        String avi_operario = jObj.getString("avi_operario");

                                        // REALIZADO avisos are never stored. A PENDIENTE DE
                                        // REVISION aviso is dropped only when the current operator
                                        // is its responsable, so one whose responsable is another
                                        // operator is still stored.
                                        if (estado.equals("REALIZADO")) continue;
                                        if (estado.equals("PENDIENTE DE REVISION") && avi_responsable.equals(StaticVars.operador)) continue;

                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("avi_codigo", jObj.getString("avi_codigo"));
                                        contentValues.put("avi_nempresa", jObj.getString("avi_nempresa"));
                                        contentValues.put("avi_nedificio", jObj.getString("avi_nedificio"));
                                        contentValues.put("avi_nins", "");
                                        // Some server names differ from the local columns:
                                        // avi_maquinan fills both avi_nmaquina and avi_nequipo,
                                        // avi_llamador goes to avi_llmador, avi_tipourgencia to
                                        // avi_urgencia and avi_tipotrabajo to avi_tipo.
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
                                        // Downloaded avisos start with avi_visto 0.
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

                                        // Code and operator are kept so that each concept's
                                        // expense or labour row points back to this aviso through
                                        // cod_correctivo.
                                        final String aviso = jObj.getString("avi_codigo");
                                        final String operario = jObj.getString("avi_operario");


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
                                            // GA concepts also become expense rows: par_texto is
                                            // the material, par_precioUnidad the price and
                                            // par_unidades the quantity, and par_codint is kept as
                                            // idremoto.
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
                                                contentValues2.put("idremoto", _jObj.getString("par_codint"));

                                                mySQLiteAdapter.sqLiteDatabase.insert("gastos_correctivo", null, contentValues2);
                                            }

                                            // MO concepts become labour rows. The start and end
                                            // times are built from the hour and minute fields,
                                            // each passed through agregarCeros with width 2 and
                                            // joined with a colon.
                                            if (par_tipo.equals("MO")) {

                                                //Insertamos el tiempo en la base de datos
                                                ContentValues contentValues2 = new ContentValues();
                                                String usuario = _jObj.getString("par_Empleado");
                                                String fecha = _jObj.getString("par_Fecha");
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
                                    // Only JSONException is caught here. After it the chain still
                                    // continues to the diario stage below, keeping the rows stored
                                    // before the failure.
                                    e.printStackTrace();
                                }



                                GetDataAsyncTaskDiario();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                Log.d("Error.Response", error.toString());

                                // A failed request still moves the chain on, so the later stages
                                // run with whatever is stored locally.
                                GetDataAsyncTaskDiario();
                            }
                        }

                ) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();

                        params.put("action", "1");
                        params.put("sync", "1");
                        params.put("web", "1");
                        // The server selects avisos by the operario parameter.
                        params.put("operario", StaticVars.operador);
                        params.put("function", "Sql2JSONAvisos");

                        return params;
                    }


                    @Override
                    public String getBodyContentType() {

                        return super.getBodyContentType();
                    }



                };

                // Each stage creates its own request queue for a single request.
                Volley.newRequestQueue(this).add(postRequest);



            }

        } catch (Exception e) {

            // An exception while preparing the request, including one thrown by the diario stage
            // when it runs directly, is logged here, and the chain goes no further.
            Log.e("Error: ", e.toString());
        }
    }

    /**
     * Second stage. Local diario rows for the operator skip the request entirely and leave
     * codigosDiario as it was. Otherwise the operator's diario records and their conceptos are
     * fetched and stored.
     */
    private void GetDataAsyncTaskDiario(){
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        String query = "SELECT * from diario Where dia_operario=?;";
        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(StaticVars.operador)});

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
                        if(SQLiteAdapter.recibiendo){
                            GetDataAsyncTaskOpedia();
                            return;
                        }
                        try{
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            // diario is emptied fully but conceptos is not, so these concepts are
                            // added to those from the avisos stage.
                            mySQLiteAdapter.sqLiteDatabase.delete("diario", null, null);

                            JSONArray responsedat=new JSONArray(response);

                            // Each slot is filled at the end of its record. A parse error leaves
                            // the remaining slots null, and TextUtils.join writes each of them as
                            // the text null.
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
                                // dia_visto starts at 0, just as avi_visto does in the avisos
                                // stage.
                                contentValues.put("dia_visto", "0");
                                mySQLiteAdapter.sqLiteDatabase.insert("diario", null, contentValues);
                                String preventivo = jObj.getString("dia_codigo");
                                String operario = jObj.getString("dia_operario");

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

                                    if (par_tipo.equals("GA")) {
                                        ContentValues gastoValues = new ContentValues();
                                        String material = _jObj.getString("par_texto");
                                        String precio = _jObj.getString("par_precioUnidad");
                                        String unidades = _jObj.getString("par_unidades");

                                        gastoValues.put("material", material);
                                        gastoValues.put("precio", precio);
                                        gastoValues.put("unidades", unidades);
                                        // Expenses and labour of a diario point back to it through
                                        // cod_preventivo.
                                        gastoValues.put("cod_preventivo", preventivo);
                                        gastoValues.put("operador", operario);
                                        gastoValues.put("idremoto", _jObj.getString("par_codint"));
                                        mySQLiteAdapter.sqLiteDatabase.insert("gastos_preventivo", null, gastoValues);
                                    }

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
                                // The code is quoted for the server's list, so P12 becomes 'P12'.
                                codigosDiario[ii] = "'" + preventivo + "'";
                            }
                        }
                        catch(JSONException e) {
                            e.printStackTrace();
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                        // Runs after parsing whether it worked or not, so the chain always reaches
                        // the Opedia stage.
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
                params.put("operario", StaticVars.operador);
                params.put("function", "Sql2JSONDiario");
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
     * Third stage. Without codigosDiario, when no diario response has been parsed, it goes
     * straight to Diamedi. Otherwise it requests the opedia rows for those codes and stores them
     * only when opedia is empty locally.
     */
    private void GetDataAsyncTaskOpedia(){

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
                        if(SQLiteAdapter.recibiendo){
                            GetDataAsyncTaskDiamedi();
                            return;
                        }
                        try{

                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();

                            String query = "SELECT * from opedia;";
                            Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);

                            // This check runs after the request, so the server is asked even when
                            // the existing opedia rows will be kept.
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
                                // Each record fills two tables: opedia keeps the raw result, and
                                // operaciones_preventivo keeps the operation with its description,
                                // keyed by cod_preventivo.
                                contentValues.put("opd_diario", jObj.getString("opd_preventivo"));
                                contentValues.put("opd_codmaquina", jObj.getString("opd_codmaq"));
                                contentValues.put("opd_operacion", jObj.getString("opd_operacion"));
                                contentValues.put("opd_resultado", jObj.getString("opd_resultado"));
                                contentValues.put("opd_resultadon", jObj.getString("opd_resultadoN"));
                                mySQLiteAdapter.sqLiteDatabase.insert("opedia", null, contentValues);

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
                        // showError receives the text, and the chain continues either way.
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
                params.put("preventivos", TextUtils.join(", ", codigosDiario));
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

    /**
     * Fourth stage. Existing diamedi rows skip the request. Either way the corrective list
     * refreshes before the Operaciones stage starts.
     */
    private void GetDataAsyncTaskDiamedi(){

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        // COALESCE returns empty text for a null dim_fecha_revisado; only the row count of this
        // cursor is used.
        String query = "SELECT *, COALESCE(dim_fecha_revisado, '') as dim_fecha_revisado from diamedi;";
        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);

        if(_mCursor.getCount() > 0){
            fragmentCorrectivo.displayListView();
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
                                // A dim_revisado of 1 becomes the text true, and any other value
                                // becomes false, for the equipos_preventivo copy.
                                if(jObj.getString("dim_revisado").equals("1")) revisado = "true";
                                else revisado = "false";
                                contentValues = new ContentValues();
                                contentValues.put("equipo", jObj.getString("dim_codmaq"));
                                contentValues.put("nequipo", jObj.getString("dim_nombre"));
                                contentValues.put("situacion", jObj.getString("dim_situacion"));
                                contentValues.put("revisado", revisado);
                                contentValues.put("cod_preventivo", jObj.getString("dim_diario"));
                                // Equipment rows are given the current operator, not a field of
                                // the response.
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
                        // Refreshes the list before moving on. The next stage is wrapped so that
                        // an exception from it is logged instead of escaping the listener.
                        fragmentCorrectivo.displayListView();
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
                        fragmentCorrectivo.displayListView();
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
                params.put("preventivos", TextUtils.join(", ", codigosDiario));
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

    /**
     * Fifth stage. Existing operaciones rows skip straight to getArchivos; otherwise the operation
     * catalogue for the preventive codes is fetched.
     */
    private void GetDataAsyncTaskOperaciones(){

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        String query = "SELECT * from operaciones;";
        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);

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
                                // Server names map to local ones: ope_codint to ope_codigo,
                                // ope_tipoope to ope_tipo and ope_descripcion to ope_nombre.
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
                params.put("preventivos", TextUtils.join(", ", codigosDiario));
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

    /**
     * First stage of the refreshing chain. Unlike GetDataAsyncTaskAvisos it always asks the
     * server. On success it deletes every local aviso, including those saved in the app, before
     * storing the response.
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
            dialog.setCancelable(true);
            dialog.show();

            mySQLiteAdapter=new SQLiteAdapter(this.getApplicationContext());
            mySQLiteAdapter.openToWrite();

            String query= "SELECT * from avisos Where avi_operario=?;";


            mySQLiteAdapter.sqLiteDatabase.rawQuery(query,new String[]{String.valueOf(StaticVars.operador)});
            String hp=getString(R.string.link)+getString(R.string.servicepath)+"index.php";
            Log.w(this.getClass().getName(),hp);
            StringRequest postRequest = new StringRequest(Request.Method.POST, hp,
                    new Response.Listener<String>() {

                        public void onResponse(String response) {

                            // While recibiendo is set, the response is ignored and the diario
                            // refresh starts.
                            if(mySQLiteAdapter.recibiendo){
                                GetDataAsyncTaskDiarioRefreshing();
                            }
                            else {
                                try {

                                    mySQLiteAdapter = new SQLiteAdapter(MainActivity.this.getApplicationContext());
                                    mySQLiteAdapter.openToWrite();

                                    mySQLiteAdapter.sqLiteDatabase.delete("avisos", "", null);
                                    mySQLiteAdapter.sqLiteDatabase.delete("conceptos", null, null);

// Tomamos el string and los corchetes [] del JSONArray inicial
                                    JSONArray responsedat = new JSONArray(response);
                                    for (int ii = 0; ii < responsedat.length(); ii++) {
// Generamos los objetos a partir del JSON
                                        JSONObject jObj = responsedat.getJSONObject(ii);
                                        String estado = jObj.getString("avi_estado");
                                        String avi_responsable = jObj.getString("avi_responsable");
                                        String avi_operario = jObj.getString("avi_operario");
                                            // Same filter as the plain stage: REALIZADO is
                                            // skipped, and PENDIENTE DE REVISION is skipped when
                                            // the current operator is the responsable.
                                            if(estado.equals("REALIZADO")){
                                                // do nothing
                                            }else {
                                                if (estado.equals("PENDIENTE DE REVISION") && avi_responsable.equals(StaticVars.operador)) {
                                                //do nothing


                                                } else {

                                                    ContentValues contentValues = new ContentValues();
                                                    contentValues.put("avi_codigo", jObj.getString("avi_codigo"));
                                                    contentValues.put("avi_nempresa", jObj.getString("avi_nempresa"));
                                                    contentValues.put("avi_nedificio", jObj.getString("avi_nedificio"));
                                                    contentValues.put("avi_nins", "");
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
                                                    contentValues.put("avi_estado", estado);
                                                    contentValues.put("avi_fechap", jObj.getString("avi_fechaplanificado"));
                                                    contentValues.put("avi_maqcodigoint", jObj.getString("avi_maquinacodigoint"));
                                                    contentValues.put("avi_nestructura", jObj.getString("avi_nestructura"));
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


                                                    String aviso = jObj.getString("avi_codigo");
                                                    String operario = jObj.getString("avi_operario");

                                                    JSONArray _conceptos = jObj.getJSONArray("avi_conceptos");

// Generamos los objetos a partir del JSON
                                                    for (int iii = 0; iii < _conceptos.length(); iii++) {

                                                        JSONObject _jObj = _conceptos.getJSONObject(iii);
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
                                // Runs after storing or after a JSONException, so the diario
                                // refresh always follows.
                                GetDataAsyncTaskDiarioRefreshing();
                            }
                        }

                    },

                    new Response.ErrorListener()

                    {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("Error.Response", error.toString());
                            // A network error also moves on to the diario refresh, leaving the
                            // local avisos untouched.
                            GetDataAsyncTaskDiarioRefreshing();                        }

                    }

            ) {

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

                @Override
                public String getBodyContentType() {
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
     * Second refreshing stage. It always requests the operator's diario records, replaces the
     * diario table, rebuilds codigosDiario, and then continues with
     * GetDataAsyncTaskOpediaRefreshing.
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

                            // While recibiendo is set, the response is skipped and the plain
                            // GetDataAsyncTaskOpedia runs next, so the rest of the run follows the
                            // plain chain.
                            if (mySQLiteAdapter.recibiendo) {
                                GetDataAsyncTaskOpedia();
                                return;
                            }
                                try {
                                    mySQLiteAdapter=new SQLiteAdapter(MainActivity.this.getApplicationContext());
                                    mySQLiteAdapter.openToWrite();

                                    mySQLiteAdapter.sqLiteDatabase.delete("diario", null, null);
// Tomamos el string and los corchetes [] del JSONArray inicial
                                    JSONArray responsedat = new JSONArray(response);
                                    // Rebuilt on each successful parse, so the later stages send
                                    // this refresh's codes.
                                    codigosDiario = new String[responsedat.length()];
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
                                            contentValues.put("dia_visto", "0");

                                            mySQLiteAdapter.sqLiteDatabase.insert("diario",null,contentValues);

                                        String preventivo=jObj.getString("dia_codigo");
                                        String operario=jObj.getString("dia_operario");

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

                                        codigosDiario[ii]="'"+preventivo+"'";
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                        // Runs after parsing or after an exception, so the opedia refresh always
                        // follows.
                        GetDataAsyncTaskOpediaRefreshing();
                        }

                    },

                    new Response.ErrorListener()

                    {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("Error.Response", error.toString());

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

    /**
     * Third refreshing stage. With no codigosDiario it jumps to the diamedi refresh.
     */
    private void GetDataAsyncTaskOpediaRefreshing() {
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
                        // With recibiendo set, or when opedia already has rows, control passes to
                        // the plain GetDataAsyncTaskDiamedi, which skips its request when diamedi
                        // has local rows. Otherwise the response replaces opedia and the diamedi
                        // refresh follows.
                        if (SQLiteAdapter.recibiendo) {
                            GetDataAsyncTaskDiamedi();
                            return;
                        }
                        try {
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();

                            String query = "SELECT * from opedia;";
                            Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);

                            if (_mCursor.getCount() > 0) {
                                GetDataAsyncTaskDiamedi();
                                return;
                            }

                            mySQLiteAdapter.sqLiteDatabase.delete("opedia", null, null);
                            JSONArray responsedat = new JSONArray(response);

                            for (int ii = 0; ii < responsedat.length(); ii++) {
                                JSONObject jObj = responsedat.getJSONObject(ii);
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("opd_diario", jObj.getString("opd_preventivo"));
                                contentValues.put("opd_codmaquina", jObj.getString("opd_codmaq"));
                                contentValues.put("opd_operacion", jObj.getString("opd_operacion"));
                                contentValues.put("opd_resultado", jObj.getString("opd_resultado"));
                                contentValues.put("opd_resultadon", jObj.getString("opd_resultadoN"));
                                mySQLiteAdapter.sqLiteDatabase.insert("opedia", null, contentValues);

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

                params.put("preventivos", TextUtils.join(", ", codigosDiario));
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
     * Fourth refreshing stage. It always requests diamedi for codigosDiario, rebuilds diamedi and
     * the equipos_preventivo copies, refreshes the corrective list, and continues with the
     * operaciones refresh.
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
                            // Only diamedi is cleared before inserting, so equipos_preventivo
                            // receives new rows next to any it already holds.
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

                                // Same mapping as the plain stage: 1 becomes true and anything
                                // else false.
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
                                contentValues.put("operador", StaticVars.operador);
                                mySQLiteAdapter.sqLiteDatabase.insert("equipos_preventivo", null, contentValues);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The corrective list reloads after every outcome, before the operaciones
                        // refresh starts.
                        fragmentCorrectivo.displayListView();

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
                        fragmentCorrectivo.displayListView();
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

                params.put("preventivos", TextUtils.join(", ", codigosDiario));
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
     * Last refreshing stage before the files. It always replaces the operaciones catalogue and
     * then calls getArchivos whatever happens.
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
                        if (SQLiteAdapter.recibiendo) {
                            getArchivos();
                            return;
                        }
                        try {
                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();

                            // The catalogue is emptied only once a response has arrived, so a
                            // network error keeps the old operaciones rows.
                            mySQLiteAdapter.sqLiteDatabase.delete("operaciones", null, null);
                            JSONArray responsedat = new JSONArray(response);

                            for (int ii = 0; ii < responsedat.length(); ii++) {
                                JSONObject jObj = responsedat.getJSONObject(ii);
                                ContentValues contentValues = new ContentValues();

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

                params.put("preventivos", TextUtils.join(", ", codigosDiario));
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

    /**
     * Handles an intent delivered to this running screen. When extras exist, notification_id (0
     * when absent) is cancelled and then every remaining notification as well.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle extras = intent.getExtras();
        if (extras != null) {
            int notification_id = extras.getInt("notification_id");
            try {
                NotificationManager nMgr = (NotificationManager) getApplicationContext().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                nMgr.cancel(notification_id);
                nMgr.cancelAll();

            } catch (Exception e) {
                Log.e("Error: ", e.toString());
            }
        }
    }

    /**
     * Every API branch registers the same CONNECTIVITY_ACTION filter at runtime. From Android 7,
     * apps receive this action only through a runtime registration like this one.
     */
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

    /**
     * Reads the listv extra from any result; informe brings the tabs back to the fragment recorded
     * in selectedTab. A result with no data throws inside the try and is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            resultExtras = data.getExtras();
            String listValue = resultExtras.getString("listv");

            switch (listValue) {
                case "informe":
                    backFromInforme();
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Background upload of attachments and signatures. The three senders run one after another on
     * the worker thread.
     */
    private class SyncArchivos extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // An exception from one sender skips the senders after it in this run.
                SendDataAsyncTaskArchivosCorrectivo();
                SendDataAsyncTaskArchivosPreventivo();
                sendSigns();
            } catch (Exception ex) {
                ex.getMessage();
            }
            // The progress value reaches onProgressUpdate, which reads it without showing it.
            publishProgress(100);

            // Both branches return true, so onPostExecute always dismisses the dialog; if the task
            // was cancelled, onCancelled dismisses it instead.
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
            // Runs on the UI thread before doInBackground, so the dialog is showing before any
            // upload starts.
            dialogArchivos = new ProgressDialog(MainActivity.this, R.style.Theme_MyDialog);
            dialogArchivos.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialogArchivos.setTitle("Enviando Archivos...");
            dialogArchivos.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
            dialogArchivos.setIndeterminate(false);
            dialogArchivos.setMessage("Por Favor Espere");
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
     * Downloads the attachment files listed locally. Every archivo_preventivo row is fetched, but
     * an archivo_correctivo row is fetched only when its src file is missing.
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
                        String nombreArchivo = _mCursor.getString(_mCursor.getColumnIndex("archivo"));
                        // The extension keeps its dot, so foto.jpg gives .jpg. A name without a
                        // dot makes substring throw, and the catch then ends the scan of both
                        // tables.
                        String extension = nombreArchivo.substring(nombreArchivo.lastIndexOf("."));
                        Utils.getImageFromUploads(getApplicationContext(), nombreArchivo, extension);

                    } while (_mCursor.moveToNext());
                }

                query = "SELECT * from archivo_correctivo;";
                _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);
                if (_mCursor.moveToFirst()) {
                    do {
                        String filePath = _mCursor.getString(_mCursor.getColumnIndex("src"));
                        String nombreArchivo = _mCursor.getString(_mCursor.getColumnIndex("archivo"));
                        String extension = nombreArchivo.substring(nombreArchivo.lastIndexOf("."));

                        // Existence is checked at the stored src path, which getArchivos built
                        // from rutaDisco.
                        File file = new File(filePath);
                        if (!file.exists()) {
                            Utils.getImageFromUploads(getApplicationContext(), nombreArchivo, extension);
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
            // Shown on the UI thread before the downloads start, and closed when the task finishes
            // or is cancelled.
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

    // Data synchronisation with the server: fetching machine and staff lists into the local
    // database, and pushing locally modified maintenance records (corrective and preventive
    // equipment, expenses and labour) back to the server in a chain of requests.
    // Members used here but declared elsewhere in the class:
    //   private void SendDataAsyncTaskManoObraPreventivo()
    //   private void showError(String msj)
    //   public void setModificado(String tabla, ArrayList<HashMap<String, String>> offlineList, String campo)

    private void GetDataAsyncTaskMaquinas() {
        // Shows the spinner and fetches the company's machines. On success the machine table is
        // replaced and the installation staff stage follows; a network error ends the chain after
        // logging.
        dialog = new ProgressDialog(this, R.style.Theme_MyDialog);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setTitle("Cargando...");
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        dialog.setIndeterminate(false);
        dialog.setMessage("Por Favor Espere");
        dialog.setCancelable(true);
        dialog.show();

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
                            // With the unique index on maq_codigoint from onCreate, a code
                            // repeated in the response is rejected by insert, which returns -1
                            // without throwing.
                            mySQLiteAdapter.sqLiteDatabase.delete("maquinas", null, null);

                            JSONArray responsedat = new JSONArray(response);

                            for (int ii = 0; ii < responsedat.length(); ii++) {

                                JSONObject jObj = responsedat.getJSONObject(ii);

                                ContentValues contentValues = new ContentValues();
                                contentValues.put("maq_codigoint",  jObj.getString("maq_codigoint"));
                                contentValues.put("maq_nombre",  jObj.getString("maq_nombre"));
                                contentValues.put("maq_Situacion", jObj.getString("maq_situacion"));
                                // The company comes from StaticVars.empresa, the same value sent
                                // as the empresa parameter.
                                contentValues.put("maq_Empresa",  StaticVars.empresa);
                                mySQLiteAdapter.sqLiteDatabase.insert("maquinas", null, contentValues);
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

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
                params.put("action", "1");
                params.put("sync", "1");
                params.put("web", "1");
                params.put("empresa", StaticVars.empresa);
                params.put("function", "Sql2JSONMaquinas");
                return params;
            }
            @Override
            public String getBodyContentType() {
                return super.getBodyContentType();
            }
        };
        Volley.newRequestQueue(this).add(postRequest);
    }

    private void GetDataAsyncTaskPersonalIns() {

        // Replaces personalins with the installation and operator pairs for StaticVars.operador,
        // storing pei_operario as pei_personal, then refreshes the corrective list.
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
                            mySQLiteAdapter.sqLiteDatabase.delete("personalins", null, null);

                            JSONArray responsedat = new JSONArray(response);

                            for (int ii = 0; ii < responsedat.length(); ii++) {

                                JSONObject jObj = responsedat.getJSONObject(ii);

                                ContentValues contentValues = new ContentValues();
                                contentValues.put("pei_instalacion",  jObj.getString("pei_instalacion"));
                                contentValues.put("pei_personal",  jObj.getString("pei_operario"));
                                mySQLiteAdapter.sqLiteDatabase.insert("personalins", null, contentValues);
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        // Runs after parsing or after an exception. A network error only logs, so
                        // the list is not refreshed on that path.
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
     * Refreshes only the corrective list, whatever tab is selected. Failures are swallowed so the
     * callers in the chains always continue.
     */
    private void updateUI() {

        try {
            fragmentCorrectivo.displayListView();
        } catch (Exception e) {
        }

    }

    /**
     * Unregisters the connectivity receiver registered in onCreate. Unregistering one that was
     * never registered throws, and that error is ignored.
     */
    @Override
    protected void onDestroy() {

        Log.i("MAINACT", "onDestroy!");
        try{
            if(mNetworkReceiver != null) unregisterReceiver(mNetworkReceiver);
        }catch (Exception ex){}
        super.onDestroy();

    }

    private void SendDataAsyncTaskEquiposCorrectivo() {

        // Posts flagged equipos_correctivo rows and clears their flag on success. This stage
        // starts no further stage, and with no flagged rows it sends nothing.
        offlineList = new ArrayList<HashMap<String, String>>();

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();

        String csql = "SELECT * from equipos_correctivo Where modificado='1';";
        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(csql, null);

        if (_mCursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                map.put("equipo", _mCursor.getString(_mCursor.getColumnIndex("equipo")));
                map.put("nequipo", _mCursor.getString(_mCursor.getColumnIndex("nequipo")));
                map.put("cod_correctivo", _mCursor.getString(_mCursor.getColumnIndex("cod_correctivo")));
                map.put("operador", _mCursor.getString(_mCursor.getColumnIndex("operador")));
                map.put("revisado",_mCursor.getString(_mCursor.getColumnIndex("revisado")));
                offlineList.add(map);
            } while (_mCursor.moveToNext());

            // Upload stages post to the linkApiNode resource address, not to the index.php script
            // the download stages use.
            String hp = getString(R.string.linkApiNode);

            Log.w(getClass().getName(), hp);

            StringRequest postRequest = new StringRequest(Request.Method.POST, hp,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // response
                            Log.d("Response", response);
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
                            // The error path dismisses whatever the shared dialog field holds at
                            // that time.
                            dialog.dismiss();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {

                    // The arreglo parameter is Gson JSON of one key and the row list, for example
                    // {"EquiposCorrectivo":[{"equipo":"E1","revisado":"true"}]}.
                    HashMap<String, ArrayList<HashMap<String, String>>> offlineMap = new HashMap<>();
                    offlineMap.put("EquiposCorrectivo", offlineList);

                    Gson gson = new GsonBuilder().create();

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "1");
                    params.put("sync", "1");
                    params.put("web", "1");
                    params.put("function", "Sql2JSONEquiposCorrectivo");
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

    private void SendDataAsyncTaskEquiposPreventivo() {

        // Entry of the upload chain. enviando stays true until SendDataAsyncTaskCorrectivo
        // finishes the chain and sets it false.
        SQLiteAdapter.enviando = true;

        dialogSend = new ProgressDialog(this, R.style.Theme_MyDialog);
        dialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogSend.setTitle("Cargando...");
        dialogSend.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        dialogSend.setIndeterminate(false);
        dialogSend.setMessage("Por Favor Espere");
        dialogSend.setCancelable(true);
        // This dialog stays up across every upload stage; it is dismissed only when the avisos
        // stage ends.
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
                                // Clears the flag by cod_preventivo, so every equipment row of a
                                // sent preventivo is reset.
                                setModificado("equipos_preventivo", offlineList, "cod_preventivo");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            SendDataAsyncTaskGastosPreventivo();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // error
                            Log.d("Error.Response", error.toString());

                            showError(error.toString());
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
            // With nothing flagged, the chain moves straight on to the preventive expenses.
            SendDataAsyncTaskGastosPreventivo();
        }

    }

    private void SendDataAsyncTaskGastosPreventivo() {

        // Posts flagged preventive expenses, then continues to the corrective expenses on success,
        // on error, or when nothing is flagged.
        offlineList = new ArrayList<HashMap<String, String>>();

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();

        String csql = "SELECT * from gastos_preventivo Where modificado='1';";
        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(csql, null);

        if (_mCursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                map.put("material", _mCursor.getString(_mCursor.getColumnIndex("material")));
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
                                // Clears the flag by cod_preventivo, so every expense of a sent
                                // preventivo is reset, including any added after the rows were
                                // read.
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
            SendDataAsyncTaskGastosCorrectivo();
        }

    }

    private void SendDataAsyncTaskGastosCorrectivo() {

        // Posts flagged corrective expenses, then continues to the corrective labour stage on
        // every outcome.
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
                                // Clears the flag by cod_correctivo for each sent expense's aviso.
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
            SendDataAsyncTaskManoObraCorrectivo();
        }

    }

    private void SendDataAsyncTaskManoObraCorrectivo() {

        // Posts flagged corrective labour rows with their date and start and end times, then
        // continues to the preventive labour stage on every outcome.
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
                            SendDataAsyncTaskManoObraPreventivo();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {

                    HashMap<String, ArrayList<HashMap<String, String>>> offlineMap = new HashMap<>();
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
            SendDataAsyncTaskManoObraPreventivo();
        }

    }

    private void SendDataAsyncTaskManoObraPreventivo() {
        // Posts flagged preventive labour rows, then continues to the opedia stage on every
        // outcome.
        offlineList = new ArrayList<HashMap<String, String>>();

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();

        String query = "SELECT * from mano_de_obra_preventivo Where modificado='1';";

        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);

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

                            try {
                                setModificado("mano_de_obra_preventivo", offlineList, "cod_preventivo");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            SendDataAsyncTaskOperacionesPreventivo();
                            // The toast appears after the next stage has been queued, so it
                            // reports that this stage succeeded, not that the whole chain ended.
                            Toast.makeText(MainActivity.this, "Datos Enviados", Toast.LENGTH_SHORT).show();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Log.d("Error.Response", error.toString());
                            showError(error.toString());
                            SendDataAsyncTaskOperacionesPreventivo();


                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    HashMap<String, ArrayList<HashMap<String, String>>> offlineMap = new HashMap<>();
                    offlineMap.put("ManoObraPreventivo", offlineList);

                    Gson gson = new GsonBuilder().create();

                    params.put("action", "1");
                    params.put("sync", "1");
                    params.put("web", "1");
                    params.put("function", "Sql2JSONManoObraPreventivo");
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
            SendDataAsyncTaskOperacionesPreventivo();
        }

    }

    private void SendDataAsyncTaskOperacionesPreventivo() {
        // Posts flagged opedia results, then continues to the diario stage. On success the next
        // stage runs inside the same try as setModificado.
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
                // An empty resultadon is sent as 0; any other value passes unchanged.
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
                                // Keyed on opd_diario, so every opedia row of a sent diario loses
                                // its flag.
                                setModificado("opedia", offlineList, "opd_diario");
                                SendDataAsyncTaskPreventivo();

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

    private void SendDataAsyncTaskPreventivo() {
        // Posts flagged diario rows with their code, observations, state and fechar, then
        // continues to the avisos stage.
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
                                // setModificado catches its own exceptions, so the avisos stage
                                // still starts after a failure to clear the flags.
                                setModificado("diario", offlineList, "dia_codigo");
                                SendDataAsyncTaskCorrectivo();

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
    private void SendDataAsyncTaskCorrectivo() {
        // Last upload stage. It posts flagged avisos and ends the chain by clearing enviando and
        // dismissing dialogSend on every outcome.
        offlineList = new ArrayList<HashMap<String, String>>();
        // Reset on each run so that a previous batch cannot trigger deletes in this one.
        borrarAviso = false;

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
                // Some avisos columns go out under two names each: avi_nempresa as avi_Empresa and
                // avi_empresan, avi_nedificio as avi_Edificio and avi_edificion, and avi_nmaquina
                // as avi_equipo and avi_maquinan.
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
                    // Rows are checked one at a time, and a single row whose detector differs
                    // while salirDetalle is set marks the whole batch.
                    if(SQLiteAdapter.salirDetalle){
                        borrarAviso = true;
                    }
                }


                offlineList.add(map);
                // Set for each flagged row; it is cleared on success, on error, and when nothing
                // is flagged.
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
                                // Once borrarAviso is set it applies to every sent aviso: each one
                                // gets a notification naming its responsable, and those whose
                                // estado is FINALIZADO are deleted locally. Example text:
                                // Correctivo N°: 45, Fue Enviado al Operador: R2.
                                if(borrarAviso){
                                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                                    mySQLiteAdapter.openToWrite();

                                    for (HashMap<String, String> it : offlineList) {
                                        String estado = it.get("avi_estado");
                                        String responsable = it.get("avi_responsable");
                                        String detector = it.get("avi_detector");

                                        String codigo = it.get("avi_codigo");

                                        String codigotxt ="Correctivo N\u00b0: "+codigo+", Fue Enviado al Operador: "+responsable;
                                        createNotification(codigotxt);

                                        if(estado.equals("FINALIZADO")){
                                            if(estado.equals("FINALIZADO")){
                                                mySQLiteAdapter.sqLiteDatabase.delete("avisos", "avi_codigo=?", new String[]{codigo});
                                            }
                                        }

                                    }
                                }

                                // Deleted avisos no longer match, so this clears the flag only on
                                // the avisos still kept.
                                setModificado("avisos", offlineList, "avi_codigo");

                                SQLiteAdapter.enviando = false;
                                // Closes the dialog that SendDataAsyncTaskEquiposPreventivo opened
                                // at the start of the chain.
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
            // No flagged avisos: the chain ends here without a request.
            dialogSend.dismiss();

            SQLiteAdapter.enviando = false;
        }
    }

    private void SendDataAsyncTaskArchivosPreventivo() {
        // Runs inside SyncArchivos on the worker thread. Each flagged row's src path is passed to
        // SQLiteAdapter.sendfile with / as the first argument, and the flag is then cleared for
        // those preventivo codes.
        offlineList = new ArrayList<HashMap<String, String>>();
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

            // Reached only when rows were found and every sendfile call returned without throwing.
            setModificado("archivo_preventivo", offlineList, "cod_preventivo");
        }
    }

    /**
     * Handles the signature files listed in firmas_preventivo and then in firmas_correctivo. Only
     * the src column and the order code of each flagged row are used.
     */
    private void sendSigns(){
        // The list field is reused: preventive signatures are cleared first, then the list is
        // rebuilt for corrective ones. setModificado also runs with an empty list, which updates
        // nothing.
        offlineList = new ArrayList<HashMap<String, String>>();
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();

        String query = "SELECT * from firmas_preventivo Where modificado='1';";

        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);

        if (_mCursor.moveToFirst()) {
            do {

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("cod_preventivo", _mCursor.getString(_mCursor.getColumnIndex("cod_preventivo")));

                SQLiteAdapter.sendfile("/", _mCursor.getString(_mCursor.getColumnIndex("src")));
                offlineList.add(map);

            } while (_mCursor.moveToNext());

        }


        setModificado("firmas_preventivo", offlineList, "cod_preventivo");

        offlineList = new ArrayList<HashMap<String, String>>();
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();

        String query1 = "SELECT * from firmas_correctivo Where modificado='1';";

        Cursor _mCursor1 = mySQLiteAdapter.sqLiteDatabase.rawQuery(query1, null);

        if (_mCursor1.moveToFirst()) {
            do {

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("cod_correctivo", _mCursor1.getString(_mCursor1.getColumnIndex("cod_correctivo")));

                SQLiteAdapter.sendfile("/", _mCursor1.getString(_mCursor1.getColumnIndex("src")));
                offlineList.add(map);

            } while (_mCursor1.moveToNext());


        }

        setModificado("firmas_correctivo", offlineList, "cod_correctivo");

    }

    private void SendDataAsyncTaskArchivosCorrectivo() {
        // Same steps as the preventive attachments, keyed by cod_correctivo. SyncArchivos runs
        // this sender first.
        offlineList = new ArrayList<HashMap<String, String>>();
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
                offlineList.add(map);

            } while (_mCursor.moveToNext());

            // Runs only after every flagged row's file has been passed to sendfile without an
            // exception.
            setModificado("archivo_correctivo", offlineList, "cod_correctivo");
        }
    }

}
