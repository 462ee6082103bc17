package com.dorlato.padesa.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dorlato.padesa.R;
import com.dorlato.padesa.fragments.ListaCorrectivoFragment;
import com.dorlato.padesa.fragments.ListaPreventivoFragment;
import com.dorlato.padesa.services.GeoService;
import com.dorlato.padesa.services.GetInfoService;
import com.dorlato.padesa.services.NetworkChangeReceiver;
import com.dorlato.padesa.services.SendInfoService;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {


    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    private ProgressDialog dialog = null;

    private TextView btngeo;
    private ImageView img_ll_connect_disconnect;

    Context ctx;


    private BroadcastReceiver receiver, receiverSend, receiverLoadingClose, receiverRefreshLAUNCH_TOAST;


    private SQLiteAdapter mySQLiteAdapter;

    private ListaCorrectivoFragment fragment1 = new ListaCorrectivoFragment();
    private ListaPreventivoFragment fragment2 = new ListaPreventivoFragment();

    private BottomNavigationView navigation;

    private boolean geoServiceActivo = true;

    //ESTO ES PARA PEDIR LOS PERMISOS DE LA ÚLTIMA API
    private ArrayList<String> permissions = new ArrayList<String>();

    private ArrayList<String> permissionsToRequest;

    private GeoService mService = null;

    /**
     * Background Service
     */
    private GetInfoService mSensorService;
    private SendInfoService mSendInfoService;

    private Intent mServiceIntent, mSendInfoServiceIntent;
    private LocalBroadcastManager broadcaster;
    private BroadcastReceiver mNetworkReceiver;

    /**  Receiver mMessageReceiver: refreshes the corrective list */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);
            // Always refreshes the corrective list, whichever tab is selected.
            fragment1.displayListView();
        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Reset on every creation, so the activity always opens on the corrective tab (0). The
        // fragment choice and the bottom navigation selection below depend on this.
        StaticVars.selectedTab = 0;


        // From API 29 the app-specific external directory is used. Older versions use the root of
        // shared external storage.
        if (Build.VERSION.SDK_INT >= 29) {
            StaticVars.rutaDisco = getExternalFilesDir(null).getAbsolutePath();
        } else {
            StaticVars.rutaDisco = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        try {
            File file;
            // ruta donde buscar la carpeta con el archivo
            file = new File(StaticVars.rutaDisco);
            // A failure to create the folder is only logged, and startup continues.
            if (!file.exists())
                file.mkdirs();
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }


        checkMaquinas();

        // Cleared on every creation of the activity.
        StaticVars.responsable_txt = "";
        StaticVars.estado_txt = "";



        mNetworkReceiver = new NetworkChangeReceiver();
        registerNetworkBroadcastForNougat();

        broadcaster = LocalBroadcastManager.getInstance(this);


        permissions.add(Manifest.permission.FOREGROUND_SERVICE);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        permissionsToRequest = permissionsToRequest(permissions);

        // Runtime permission requests exist only from Marshmallow on. Nothing is requested when
        // the list of missing permissions is empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionsToRequest.size() > 0) {
                // 1011 is the request code that identifies this request in the permission result.
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 1011);

            }
        }


        /**  Receiver receiverRefreshLAUNCH_TOAST */
        receiverRefreshLAUNCH_TOAST = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Shows whatever text arrives under the "SUBIENDO" extra. Exceptions are
                    // swallowed.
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
                // "CONECTADO" shows the connected icon. Any other value shows the disconnected
                // one.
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
                String msg_for_me = intent.getStringExtra("com.mastertool.backend.SendService.MSG");

                try {
                    Log.i("FragmentTransaction: ", "fragment1 is not null");
                    // Only the list of the currently selected tab is refreshed. Exceptions are
                    // logged and dropped.
                    if (StaticVars.selectedTab == 0) {
                        fragment1.displayListView();
                    } else if (StaticVars.selectedTab == 1) {
                        fragment2.displayListView();
                    }
                } catch (Exception ex) {
                    Log.e("ERROR: ", ex.toString());
                }
            }
        };

        try{
            Intent intent = new Intent(this, SendInfoService.class);
            startService(intent);
        }catch (Exception ex){

        }


        try{
            cancelNotification();
        }catch(Exception ex){
            Log.e("Error: ",ex.toString());
        }


        if (fragment1 != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            // Because selectedTab was just set to 0, this installs the corrective list on
            // creation.
            if (StaticVars.selectedTab == 0) {
                ft.replace(R.id.frame, fragment1);
            } else if (StaticVars.selectedTab == 1) {
                ft.replace(R.id.frame, fragment2);
            }
            ft.commit();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Productos");
        }

        ctx = this;

        /**
         * Background  Service
         */


        mSensorService = new GetInfoService();
        mServiceIntent = new Intent(getCtx(), mSensorService.getClass());
        // The service is started only when it is not already running, so recreating the activity
        // does not start a second copy.
        if (!isMyServiceRunning(mSensorService.getClass())) {
            try{
                startService(mServiceIntent);
            }catch (Exception ex){

            }

        } else {
            try{
                mSensorService.mMeteor.connect();
            }catch (Exception ex){

            }
        }

        try {
            mSendInfoService = new SendInfoService();
            mSendInfoServiceIntent = new Intent(getCtx(), mSendInfoService.getClass());
            // Same rule for SendInfoService. Any exception here is swallowed.
            if (!isMyServiceRunning(mSendInfoService.getClass())) {
                    startService(mSendInfoServiceIntent);
            }
        }catch (Exception e){

        }


        img_ll_connect_disconnect = (ImageView) findViewById(R.id.img_ll_connect_disconnect);
        final ImageButton btn_refresh_send = (ImageButton) findViewById(R.id.btn_refresh_send);

        btn_refresh_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRefreshAll();
            }
        });


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Syncs the toolbar drawer icon with the drawer's current open or closed state.
        mDrawerToggle.syncState();

        btngeo = (TextView) findViewById(R.id.btngeo);

        initializations();
        settingActionBar();


        // SI ACTIVO LA GEOLOCALIZACION ANTERIOR

        if (StaticVars.per_gps.equals("1")) {
            try {
                mService.requestLocationUpdates();
                btngeo.setText("Des. Localización");
                geoServiceActivo = true;
            } catch (Exception ex) {

            }

        } else {// SI DESACTIVO LA GEOLOCALIZACION ANTERIOR
            try {
                /***Start service using explicit intent:*/
                Intent startIntent = new Intent(this, GeoService.class);
                // This action string is what marks the startService call as a stop request rather
                // than a plain start.
                startIntent.setAction("test.action.stop");
                startService(startIntent);
                mService.removeLocationUpdates();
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

                // "Cargando" shows the spinner and "Cerrar" dismisses it. Any other message is
                // ignored.
                String msg = intent.getStringExtra("com.mastertool.services.MSG");

                if (msg.equals("Cargando")) {
                    try {
                        // Guard so that repeated "Cargando" broadcasts do not re-show or
                        // reconfigure a dialog that is already visible.
                        if (!dialog.isShowing()) {
                            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            dialog.setTitle("Cargando...");

                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
                            dialog.setIndeterminate(false);

                            dialog.setMessage("Por Favor Espere");
                            // Cancelable, so the user can close the spinner even if "Cerrar" never
                            // arrives.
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
                String msg_for_me = intent.getStringExtra("com.mastertool.backend.SendService.MSG");
                try {
                    Log.i("FragmentTransaction: ", "fragment1 is not null");
                    if (StaticVars.selectedTab == 0) {
                        fragment1.displayListView();
                    } else if (StaticVars.selectedTab == 1) {
                        fragment2.displayListView();
                    }
                } catch (Exception ex) {
                    Log.e("ERROR: ", ex.toString());
                }
            }
        };

        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);


        try {
            if (fragment1 != null) {
                // Selecting the item runs the navigation item-selected listener, so the selection
                // matches selectedTab. Any value other than 0 selects the dashboard item.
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
        // Only broadcasts sent through LocalBroadcastManager with action "filter_string" reach
        // mMessageReceiver.
        lbm.registerReceiver(mMessageReceiver, new IntentFilter("filter_string"));


        //CREO LA TABLA DE MANTENIMIENTO
        try {

            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();

            // Each schema statement below has its own try, so one that fails (for example because
            // the table, view, index or column already exists from an earlier launch) is only
            // logged and the rest still run. This block therefore repeats on every creation and
            // must stay tolerant of reruns.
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

            // This view has no IF NOT EXISTS, so it throws on every launch after the first. It
            // groups by maq_Situacion, giving one row per situation, and es_nombre is null when no
            // estructura row matches.
            mySQLiteAdapter.sqLiteDatabase.execSQL("CREATE VIEW vw_maquinas AS SELECT m._id, m.maq_Maquina, m.maq_Serie, m.maq_Empresa, m.maq_Edificio, m.maq_estructura, m.maq_Situacion, m.maq_nombre, m.maq_codigoint, (SELECT e.es_nombre FROM estructura as e WHERE e.es_estructura = m.maq_estructura  ) as es_nombre FROM maquinas AS m GROUP BY m.maq_Situacion;");
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        try {
            mySQLiteAdapter.sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `documentos_maquinas` ( `_id` integer NOT NULL PRIMARY KEY AUTOINCREMENT,`doc_id_maquina` TEXT NULL, `doc_ruta` TEXT NULL, `doc_nombre` TEXT NULL, `doc_tipo` TEXT NULL ) ");

        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }


        try {
            // SQLite's ADD COLUMN has no IF NOT EXISTS, so each of these ALTERs throws "duplicate
            // column" once it has been applied. The catch makes that harmless.
            mySQLiteAdapter.sqLiteDatabase.execSQL("ALTER TABLE diario ADD COLUMN dia_maquinan TEXT null;");

        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        try {
            // Throws once the index exists. It also throws while maquinas holds two rows with the
            // same maq_codigoint, and in that case the index is not created.
            mySQLiteAdapter.sqLiteDatabase.execSQL("CREATE UNIQUE INDEX idx_maq_codigoint ON maquinas (maq_codigoint);");

        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }


        try {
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
            // Unlike the other added columns, this one has a default, so existing avisos rows read
            // 0 rather than null.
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
            // Both ALTERs share one try, so the second one runs only if the first succeeds.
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
     * Re-selects the bottom navigation item matching StaticVars.selectedTab, with 0 selecting home
     * and anything else the dashboard. Errors are logged only.
     */
    public void backFromInforme(){
        try {
            if (fragment1 != null) {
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

}
