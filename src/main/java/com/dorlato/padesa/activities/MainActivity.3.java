package com.dorlato.padesa.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.dorlato.padesa.R;
import com.dorlato.padesa.models.Maquinas;
import com.dorlato.padesa.models.MaquinasHeader;
import com.dorlato.padesa.services.GeoService;
import com.dorlato.padesa.services.GetInfoService;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Main screen that hosts the content fragment and the side drawer with refresh, documents,
 * location, sign-out and sign-in entries. Drawer behaviour depends on whether a row exists in the
 * local session table.
 */
public class MainActivity extends AppCompatActivity {

    private ActionBarDrawerToggle mDrawerToggle;
    private SQLiteAdapter mySQLiteAdapter;
    Context ctx;
    String userId1;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout rel_main;
    private ImageView img_profile;
    private TextView txt_nameuser, txt_profile, btngeo;
    private ImageView img_ll_connect_disconnect;
    private Intent mServiceIntent;
    private ProgressDialog dialog;
    private boolean geoServiceActivo = true;
    private GeoService mService = null;
    private BroadcastReceiver MyReceiver = null;


    /**
     * Builds the shared machine lists once: it runs only while SQLiteAdapter._objMaquinasHeader is
     * null, so later calls reuse what is already in memory.
     */
    private void checkMaquinas(){
    try{    if (SQLiteAdapter._objMaquinasHeader == null) {



            // Both lists are assigned before any query runs. If a query throws, the exception is
            // swallowed, the lists stay non-null and possibly partial, and the load is not
            // attempted again.
            SQLiteAdapter._objMaquinas = new ArrayList<Maquinas>();
            SQLiteAdapter._objMaquinasHeader = new ArrayList<MaquinasHeader>();

            mySQLiteAdapter= new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();

            //cargando Headers
            String sql = "SELECT DISTINCT maq_estructura FROM maquinas " ;
            // One header per distinct maq_estructura value, in whatever order SQLite returns the
            // distinct values. A NULL structure yields its own header with a null name.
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
            // The correlated subquery gives es_nombre as NULL when no estructura row matches, so
            // machines with an unknown structure are still listed.
            Cursor Cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(_sql, null);

            ArrayList<String> listas = new ArrayList<>();

            if(Cursor.moveToFirst())
            {
                do{

                    String maq_Serie = Cursor.getString(Cursor.getColumnIndex("maq_Serie"));
                    String maq_nombre = Cursor.getString(Cursor.getColumnIndex("maq_nombre"));
                    String maqId = Cursor.getString(Cursor.getColumnIndex("_id"));
                    String nombre = Cursor.getString(Cursor.getColumnIndex("maq_nombre"));
                    String img = Cursor.getString(Cursor.getColumnIndex("maq_Situacion"));
                    String cod_maq = Cursor.getString(Cursor.getColumnIndex("maq_Maquina"));
                    String maq_codigoint = Cursor.getString(Cursor.getColumnIndex("maq_codigoint"));
                    String maq_empresa = Cursor.getString(Cursor.getColumnIndex("maq_Empresa"));
                    String maq_edificio = Cursor.getString(Cursor.getColumnIndex("maq_Edificio"));
                    String maq_Situacion = Cursor.getString(Cursor.getColumnIndex("maq_Situacion"));
                    String maq_estructura = Cursor.getString(Cursor.getColumnIndex("maq_estructura"));


                    // Several constructor arguments repeat the same column (serie, nombre,
                    // estructura). Keep this argument order aligned with the Maquinas constructor.
                    SQLiteAdapter._objMaquinas.add(new Maquinas(maq_Serie, maq_nombre,maq_estructura, maqId, cod_maq, maq_Serie, maq_empresa, maq_edificio, maq_estructura, maq_Situacion, maq_nombre, maq_codigoint));

                }while(Cursor.moveToNext());

            }


        }
    }catch (Exception e){

    }





    }



    public void broadcastIntent() {
        // Listens for the connectivity-change broadcast action. Whoever calls this must unregister
        // the same receiver before the activity is destroyed.
        registerReceiver(MyReceiver,
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

    }

    /**
     * Clears every notification this app has posted. Any failure is only logged, so callers never
     * see an exception.
     */
    public void cancelNotification() {

        try {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager nMgr = (NotificationManager) getApplicationContext().getApplicationContext().getSystemService(ns);
            nMgr.cancelAll();

        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
    }


    private void showGPSDisabledAlertToUser() {
        // Cancelable dialog. Only the positive button leaves the app, opening the system location
        // settings, and it does not wait for a result.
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
     * Matches on the fully qualified class name. Integer.MAX_VALUE just means the returned list is
     * not capped.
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
     * Replaces whatever is in R.id.frame without adding to the back stack, so Back never returns
     * to the previous fragment. The commit is asynchronous and must happen before the activity
     * state is saved.
     */
    protected void setFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.frame, fragment);

        fragmentTransaction.commit();
    }


    /**
     * Order matters: setupDrawer() creates mDrawerToggle, which drawer() and the arrow colour
     * below depend on. mDrawerLayout and the drawer views must already be found by
     * initializations().
     */
    private void settingActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            setupDrawer();
            drawer();
            SpannableString title = new SpannableString(getString(R.string.app_name));
            title.setSpan(new TypefaceSpan("OpenSans-Regular.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionBar.setTitle(Html.fromHtml("<font color='#000'>" + title + "</font>"));
            actionBar.setElevation(0);
            getSupportActionBar().setElevation(0);
            mDrawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * All three typefaces load the same asset. This also caches txt_nameuser, txt_profile and
     * img_profile, which drawer() uses later, so it must run before drawer().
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

    /**
     * Must run before settingActionBar(): it sets mDrawerLayout for setupDrawer() and the views
     * used by drawer().
     */
    private void initializations() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        rel_main = (RelativeLayout) findViewById(R.id.rel_main);
        font();
        userId1 = StaticVars.operador;


    }

    private void setupDrawer() {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.drawer_open, R.string.drawer_close) {

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawerView.setEnabled(true);
            }

            // On close the drawer view is disabled again and the main content is re-enabled and
            // shown. The options menu is then rebuilt.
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
     * Back never finishes or navigates away from this activity. It only closes the drawer when the
     * drawer is open; otherwise the press does nothing.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }





    private void drawer() {
        final LinearLayout ll_refresh = (LinearLayout) findViewById(R.id.ll_refresh);

        LinearLayout ll_aboutus = (LinearLayout) findViewById(R.id.ll_aboutus);
        LinearLayout ll_terms = (LinearLayout) findViewById(R.id.ll_terms);
        LinearLayout ll_docs = (LinearLayout) findViewById(R.id.ll_docs);
        LinearLayout ll_search = (LinearLayout) findViewById(R.id.ll_search);
        LinearLayout ll_signout = (LinearLayout) findViewById(R.id.ll_signout);
        LinearLayout ll_geo = (LinearLayout) findViewById(R.id.ll_geo);




        img_ll_connect_disconnect = (ImageView) findViewById(R.id.img_ll_connect_disconnect);

        // The connected/disconnected icon shows the flag only as it was when the drawer was built.
        // It does not refresh when the flag changes later.
        if(mySQLiteAdapter.isConnectedNotificationService ){
            img_ll_connect_disconnect.setBackgroundResource(R.drawable.icons8_connected_26);
        }else{
            img_ll_connect_disconnect.setBackgroundResource(R.drawable.icons8_disconnected_26);
        }




        // A new adapter replaces the field, so every later use in this class, including the
        // sign-out handler, shares this one.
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
                    Intent iv = new Intent(MainActivity.this, AyudaMaquinasDocsActivity.class);
                    startActivity(iv);
                }
            });



            String uname = StaticVars.per_Nombre;




            try {
                Picasso.with(getApplicationContext())
                        .load(profileimage).into(img_profile);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // geoServiceActivo starts true, so the first tap stops location tracking. The button
            // text always names the action the next tap will perform.
            ll_geo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (geoServiceActivo){
                        Intent startIntent = new Intent(MainActivity.this, GeoService.class);
                        startIntent.setAction("test.action.stop");
                        stopService(startIntent);
                        // Starting or stopping the service and toggling updates on mService must
                        // stay paired, or the label and the real tracking state drift apart.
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
                    // Sign-out asks for confirmation first. Only "Si" clears anything.
                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(MainActivity.this).create();
                    alertDialog.setTitle(getString(R.string.log_out));
                    alertDialog.setMessage(getString(R.string.error_logout));
                    alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Si", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {



                            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            // Each table is cleared in its own try block, so a missing or failing
                            // table does not stop the remaining deletes. Only the session delete
                            // logs its error.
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
                                File sd = Environment.getDataDirectory();

                                String currentDBPath = "/data/data/" + "com.dorlato.padesa" + "/databases/" + "MantenimientoPadesa.sqlite";

                                File currentDB = new File(sd, currentDBPath);
                                // Besides the main file, this also removes the SQLite journal, WAL
                                // and shared-memory files for that path. On failure it only logs,
                                // and the in-memory sign-out below still runs.
                                SQLiteDatabase.deleteDatabase(currentDB);
                            } catch (Exception e) {
                                Log.e("ERROR::::", e.toString());
                            }
                            // The static session fields are reset so no screen reading StaticVars
                            // sees the previous operator as signed in.
                            StaticVars.logged = false;
                            StaticVars.operador = "";
                            StaticVars.empresa = "";
                            StaticVars.usermailid = "";
                            StaticVars.pwd = "";
                            StaticVars.info_cargada = "";

                            // The stop request is delivered through startService with the stop
                            // action, so the service receives it as a command rather than being
                            // destroyed directly.
                            Intent startIntent = new Intent(MainActivity.this, GeoService.class);
                            startIntent.setAction("test.action.stop");
                            startService(startIntent);
                            mService.removeLocationUpdates();
                            GetInfoService.mMeteor.disconnect();

                            try{
                            stopService(mServiceIntent);
                            }catch (Exception e){}
                            // finish() removes this screen so Back from the splash cannot return
                            // to a signed-out main screen.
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
                    // getButton() only returns the buttons after show(), so colouring has to
                    // follow show().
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


            // With no stored session, sign-out is hidden and the name label becomes the sign-in
            // entry.
            ll_signout.setVisibility(View.GONE);
            txt_profile.setText(R.string.txt_profile);
            txt_nameuser.setText(R.string.txt_signin);

            txt_nameuser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent iv = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(iv);

                }
            });


        }

    }

}
