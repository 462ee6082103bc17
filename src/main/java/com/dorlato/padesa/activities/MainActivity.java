package com.dorlato.padesa.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dorlato.padesa.R;
import com.dorlato.padesa.fragments.ListaCorrectivoFragment;
import com.dorlato.padesa.fragments.ListaPreventivoFragment;
import com.dorlato.padesa.services.GeoService;
import com.dorlato.padesa.services.GetInfoService;
import com.dorlato.padesa.services.SendInfoService;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity {
    private static final String MY_PREFS_NAME = "MasterTool";
    private ProgressDialog dialog;
    private ProgressDialog dialogArchivos;
    private ProgressDialog dialogArchivosAdjuntos;
    private ProgressDialog dialogSend;
    ArrayList<HashMap<String, String>> offlineList;
    String userId1;
    private String[] codigosDiario;
    private ImageView _btnMenu, _btnTareas, _btnPreventivo, _btnCorrectivo;
    public SyncDownloadArchivos syncDownloadArchivos;
    private Bundle MBuddle;
    private SyncArchivos sendArchivos;
    private ImageView img_profile;
    private TextView txt_profile;
    private TextView txt_nameuser;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ImageView img_ll_connect_disconnect;
    private TextView txt_connect_disconnect;
    private LinearLayout ll_connect_disconnect;
    private RelativeLayout rel_main;

    private  TextView mTextMessage;
    private BottomNavigationView navigation;

    /**
     * One instance per tab is kept for the activity's lifetime, so switching tabs reuses the same
     * fragment.
     */
    private ListaCorrectivoFragment fragment1 = new ListaCorrectivoFragment();
    private ListaPreventivoFragment fragment2 = new ListaPreventivoFragment();

    private TextView btngeo;

    private boolean geoServiceActivo = true;

    private ArrayList<String> permissionsRejected = new ArrayList<>();
    private ArrayList<String> permissionsToRequest;
    private ArrayList<String> permissions = new ArrayList<>();
    private final static int ALL_PERMISSIONS_RESULT = 1011;
    private int REQ_CODE = 1;

    /*
   Service GEOLOCATION
    */
    private GeoService mService = null;
    private boolean mBound = false;
    /**
     * Binding callbacks keep mService and mBound in step. Android calls onServiceDisconnected only
     * when the service's process dies unexpectedly, not on unbind.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for a GeoService bound in this process through its LocalBinder.
            GeoService.LocalBinder binder = (GeoService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;

            // Start tracking when the service is ready.
            try {
                // Updates are requested here, not at bind time, because the service instance
                // exists only once this callback runs.
                if (mService != null) {
                    mService.requestLocationUpdates();
                }
            } catch (SecurityException e) {
                Log.e("ERROR::::", "Lost location permission. Could not request updates. " + e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            mBound = false;
        }
    };

    private SQLiteAdapter mySQLiteAdapter;
    private BroadcastReceiver MyReceiver = null;
    private GetInfoService mSensorService;
    private Intent mServiceIntent;
    private Intent mSendInfoServiceIntent;
    private SendInfoService mSendInfoService;
    private LocalBroadcastManager broadcaster;
    private BroadcastReceiver mNetworkReceiver;
    private BroadcastReceiver receiver;
    private BroadcastReceiver receiverSend;
    private BroadcastReceiver receiverLoadingClose;
    private BroadcastReceiver receiverRefreshLAUNCH_TOAST;

    /*
    Refreshes the corrective list when a message broadcast arrives
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);
            fragment1.displayListView();
        }
    };

    Context ctx;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // Reselecting the current tab returns true without replacing the fragment. Tab
                    // indices 0, 1 and 2 match home, dashboard and notifications.
                    if (StaticVars.selectedTab == 0) {
                        return true;
                    }
                    setFragment(fragment1);
                    return true;
                case R.id.navigation_dashboard:
                    if (StaticVars.selectedTab == 1) {
                        return true;
                    }
                    setFragment(fragment2);
                    return true;
                case R.id.navigation_notifications:
                    if (StaticVars.selectedTab == 2) {
                        return true;
                    }
                    // The summary opens as a separate activity, not a fragment. Its result comes
                    // back under REQ_CODE (1).
                    Intent resumenIntent = new Intent(MainActivity.this, InformeTabActivity.class);
                    startActivityForResult(resumenIntent, REQ_CODE);
                    return true;
            }
            // Returning false for unknown item ids leaves the bottom bar's selection unchanged.
            return false;
        }
    };

    boolean borrarAviso = false;

}
