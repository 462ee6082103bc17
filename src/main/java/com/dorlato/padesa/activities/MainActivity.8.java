package com.dorlato.padesa.activities;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorlato.padesa.R;
import com.dorlato.padesa.fragments.ListaCorrectivoFragment;
import com.dorlato.padesa.fragments.ListaPreventivoFragment;
import com.dorlato.padesa.services.GeoService;
import com.dorlato.padesa.utils.ConnectionDetector;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private SQLiteAdapter mySQLiteAdapter;
    private String[] codigosDiario;
    private ProgressDialog dialog;

    /**
     * Both fragments are created with the activity, so the refresh calls always have an instance
     * even before it is shown.
     */
    private ListaCorrectivoFragment fragment1 = new ListaCorrectivoFragment();
    private ListaPreventivoFragment fragment2 = new ListaPreventivoFragment();

    public SyncDownloadArchivos syncDownloadArchivos;

    ArrayList<HashMap<String, String>> offlineList;

    //PERMISSION PARA LOCALIZACIÓN
    private ArrayList<String> permissionsToRequest;

    private BroadcastReceiver receiver;
    private BroadcastReceiver receiverLoadingClose;
    private BroadcastReceiver receiverRefreshLAUNCH_TOAST;
    private BroadcastReceiver receiverSend;

    /**
     * Fills the local file and signature tables, then always ends by refreshing the UI, closing
     * the progress dialog and starting a new SyncDownloadArchivos.
     */
    private void getArchivos(){

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        String query = "SELECT * from archivo_preventivo;";
        Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query,  null );
        // A non-empty archivo_preventivo skips the request entirely, so the file lists are
        // downloaded only when that table is empty.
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


                            // While SQLiteAdapter.recibiendo is true the server response is
                            // ignored and local tables are left untouched. Only the UI refresh and
                            // file sync run.
                            if(SQLiteAdapter.recibiendo == true){
                                updateUI();
                                dialog.dismiss();
                                syncDownloadArchivos = new SyncDownloadArchivos();
                                syncDownloadArchivos.execute();
                            }else{
                                try {

                                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                                    mySQLiteAdapter.openToWrite();

                                    mySQLiteAdapter.sqLiteDatabase.delete("archivo_preventivo", null, null);
                                    mySQLiteAdapter.sqLiteDatabase.delete("archivo_correctivo", null, null);
                                    mySQLiteAdapter.sqLiteDatabase.delete("firmas_correctivo", null, null);
                                    mySQLiteAdapter.sqLiteDatabase.delete("firmas_preventivo", null, null);

                                    // Past this point the four tables are being replaced. If
                                    // parsing fails part-way, they keep only the rows inserted
                                    // before the failure, and the UI update and file sync still
                                    // run.
                                    JSONArray responsedat = new JSONArray(response);

                                    for(int ii = 0; ii < responsedat.length(); ii++){

                                        JSONObject jObj = responsedat.getJSONObject(ii);

                                        ContentValues values = new ContentValues();

                                        // The two flags choose the table. With no signature and no
                                        // notice the row goes to archivo_preventivo, a notice
                                        // alone goes to archivo_correctivo, signature plus notice
                                        // goes to firmas_correctivo, and a signature alone goes to
                                        // firmas_preventivo.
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
                                            // Signature rows take both dates from lastModifyDate
                                            // and start with modificado "0", the same value
                                            // setModificado writes back.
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
                            // A failed request still refreshes the UI, closes the dialog and
                            // starts the file download with whatever tables exist locally.
                            Log.d("Error.Response", error.toString());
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
                    // Codes are sent as one comma-space list, e.g. {"A1","B2"} becomes "A1, B2".
                    String codigos = TextUtils.join(", ", codigosDiario);
                    params.put("preventivos", codigos);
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
     * Each call starts a new SyncDownloadArchivos and replaces the reference to the previous one.
     */
    public void _syncDownloadArchivos(){
        syncDownloadArchivos = new SyncDownloadArchivos();
        syncDownloadArchivos.execute();
    }


    private void showError(String msj) {
    }

    /**
     * Returns true only when ConnectionDetector reports a connection in progress or established.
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


    @Override
    public void onResume() {
        super.onResume();
        Log.d("RESUME ACTIVITY:::::::::::: ", "onCreate screen state : "  + String.valueOf(hasWindowFocus()));
        try{
            Log.i("FragmentTransaction: ", "fragment1 is not null");
            // Only tab 0 or 1 triggers a refresh. Any other value leaves both lists as they are.
            if (StaticVars.selectedTab==0){
                fragment1.displayListView();
            }else if(StaticVars.selectedTab==1){
                fragment2.displayListView();
            }
        }catch (Exception e){
            Log.e("ERROR: ",e.toString());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try{
            Log.i("FragmentTransaction: ", "fragment1 is not null");
            if (StaticVars.selectedTab==0){
                fragment1.displayListView();
            }else if(StaticVars.selectedTab==1){
                fragment2.displayListView();
            }
        }catch (Exception e){
            Log.e("ERROR: ",e.toString());
        }
    }

    //METODOS PARA PERMISOSO DE APP :::::::::::::::::::::::::::::::::::::::::::::::::::::::::

    private ArrayList<String> permissionsToRequest(ArrayList<String> wantedPermissions) {
        ArrayList<String> result = new ArrayList<>();

        for (String perm : wantedPermissions) {
            if (!hasPermission(perm)) {
                result.add(perm);
            }
        }

        return result;
    }

    private boolean hasPermission(String permission) {
        // Below Android M, permissions are granted at install time, so they count as held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }
    //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::

    public void createNotification(String notification){

        // Notification id taken from the last five digits of the current time in millis
        long time = new Date().getTime();
        String tmpStr = String.valueOf(time);
        // Keeps the last five digits, e.g. 1700000012345 gives "12345" and id 12345, while "00042"
        // gives 42. Ids stay within 0..99999 and repeat every 100 seconds. A notification posted
        // in the same millisecond as an earlier one replaces it.
        String last4Str = tmpStr.substring(tmpStr.length() - 5);
        int notificationId = Integer.valueOf(last4Str);

        String NOTIFICATION_CHANNEL_ID = "my_channel_id_01";

        //Get an instance of NotificationManager//

        NotificationManager mNotificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O. On those versions the channel's sound and vibration
        // apply, and the builder's setSound and setVibrate take effect only on older versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            notificationChannel.setDescription("Channel description");

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);

            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});

            notificationChannel.enableVibration(true);

            // Called on every notification. Creating a channel with an existing id does not reset
            // settings the user has changed.
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        Bitmap largeIcon = BitmapFactory.decodeResource(
                getApplicationContext().getResources(), R.mipmap.logomt_icon_notificaciones);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);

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

    private PendingIntent getEmptyPendingIntent(Context context) {
        Intent resultIntent = new Intent(context, Splash.class);

        // A fresh action per call makes each Intent distinct. With request code 0 and
        // FLAG_UPDATE_CURRENT, this yields a new PendingIntent instead of updating the extras of
        // an earlier one.
        resultIntent.setAction(Long.toString(System.currentTimeMillis()));
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(Splash.class);
        stackBuilder.addNextIntent(resultIntent);
        stackBuilder.getIntentCount();

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        return resultPendingIntent;
    }

    @Override
    public void onStart() {
        super.onStart();
        try{
            // Registration failures are swallowed, and the activity then runs without these
            // broadcasts.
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
        // Mirrors the registrations in onStart, so broadcasts arrive only while the activity is
        // started.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverSend);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverLoadingClose);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverRefreshLAUNCH_TOAST);
        super.onStop();
    }

    /**
     * Sets modificado to "0" on every row of tabla whose campo equals the campo value of each map.
     * An empty list updates nothing. A missing key becomes the string "null" through
     * String.valueOf and matches only rows holding that text.
     */
    public void setModificado(String tabla, ArrayList<HashMap<String, String>> offlineList, String campo){
        try{
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();

            for(HashMap<String, String> map : offlineList){
                String aviso = map.get(campo);
                ContentValues contentValues = new ContentValues();
                contentValues.put("modificado", "0");
                mySQLiteAdapter.sqLiteDatabase.update(tabla, contentValues, campo + "=?", new String[]{String.valueOf(aviso)});
            }
        }catch (Exception e){
            Log.e("Error: ", e.toString());
            cancelNotification();
        }
    }
}
