/*
 * Runs as a started service that, every 8 seconds, pushes work queued on the device while offline
 * to the server. Each pass asks SQLite, through obtenerModificados, which modules have rows
 * flagged as modified. If any do, and both the network and the DDP client in
 * GetInfoService.mMeteor are up, it runs one sender per pending module. Senders walk the shared
 * queue mySQLiteAdapter.offlineList and pick rows by their "funcion" key. They send those rows as
 * DDP inserts or calls, Retrofit multipart uploads or Retrofit form posts. Replies trim the queue
 * through setModificado or clear the database flag through setModificadoCTRL, and the
 * mySQLiteAdapter field and its enviando flag are shared by every step and callback.
 */
package com.dorlato.padesa.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.dorlato.padesa.R;
import com.dorlato.padesa.activities.MainActivity;
import com.dorlato.padesa.activities.Splash;
import com.dorlato.padesa.utils.ConnectionDetector;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;

import im.delight.android.ddp.ResultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public class SendInfoService extends Service {
    /**
     * Extra key under which the correctivo and diario senders put "1" on their NOTIFICATION_RESULT
     * broadcasts after a DDP insert succeeds.
     */
    public static final String NOTIFICATION_MESSAGE = "com.mastertool.copame.backend.NotificationService.MSG";
    public static final String CONNECTION_MESSAGE = "com.mastertool.backend.ConnectionService.MSG";
    public static final String CONNECTION_RESULT = "com.mastertool.backend.ConnectionService.RESULT";
    // Indicates that the current connection result has been processed.
    public static final String NOTIFICATION_RESULT2 = "com.mastertool.backend.NotificationService.REQUEST_PROCESSED";

    public static final String LAUNCH_TOAST = "LAUNCH_TOAST";
    /**
     * Broadcast action sent after a successful notice or diario insert. It holds the same string
     * as NOTIFICATION_RESULT2, so a receiver registered for either action receives these
     * broadcasts.
     */
    public static final String NOTIFICATION_RESULT = "com.mastertool.backend.NotificationService.REQUEST_PROCESSED";
    NotificationCompat.Builder summaryNotificationBuilder;
    public static final int notify = 5000;
    /**
     * SEND_RESULT is broadcast with this extra set to "CONECTADO" from sendData's inner catch,
     * when a sender throws part way through a pass.
     */
    public static final String SEND_MESSAGE = "com.mastertool.backend.SendService.MSG";
    public static final String SEND_RESULT = "com.mastertool.backend.SendService.RESULT";
    /**
     * Channel used by prepareNotification. On Android 8 and later it is created the first time it
     * is missing and reused after that.
     */
    private static final String FOREGROUND_CHANNEL_ID = "foreground_channel_id_2";
    /**
     * Rebuilt empty on each SendDataAsyncControlMantenimiento call, then gains one map per row
     * read, each holding only "_id". Being static, it is shared by every instance of the service.
     */
    public static ArrayList<HashMap<String, String>> offlineListControlMantenimiento;
    public static ArrayList<HashMap<String, String>> offlineListBorrado;
    public static ArrayList<HashMap<String, String>> offlineListCorrectivo;
    public static ArrayList<HashMap<String, String>> offlineListCorrectivoEstado;
    public static ArrayList<HashMap<String, String>> offlineListPreventivo;
    public static ArrayList<HashMap<String, String>> offlineListPreventivoEstado;
    public static ArrayList<HashMap<String, String>> offlineListGastosPreventivo;
    public static ArrayList<HashMap<String, String>> offlineListManoObraPreventivo;
    public static ArrayList<HashMap<String, String>> offlineListEquiposPreventivo;
    public static ArrayList<HashMap<String, String>> offlineListGastosCorrectivo;
    public static ArrayList<HashMap<String, String>> offlineListManoObraCorrectivo;
    public static ArrayList<HashMap<String, String>> offlineListOperacionesPreventivo;
    int count = 0;
    boolean borrarAviso = false;
    /**
     * Id of the group summary notification and request code of its PendingIntent. Nothing here
     * changes it, so every createNotification call replaces the same summary.
     */
    int bundleNotificationId = 100;
    /**
     * Starts equal to bundleNotificationId and is raised before each message is posted, so
     * messages get ids 101, 102 and so on and never reuse the summary's 100.
     */
    int singleNotificationId = 100;
    NotificationManager notificationManager;
    private static int stateService = 0;
    private static final String TAG = GeoService.class.getSimpleName();
    private NotificationManager mNotificationManager;
    /**
     * Broadcasts stay inside the app process. A receiver must register through
     * LocalBroadcastManager, not through a Context, to get SEND_RESULT or NOTIFICATION_RESULT.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Created on the first onStartCommand. Its being non-null is what stops a later start of the
     * service from posting a second copy of the send loop.
     */
    private Handler handlerEnvio;
    /**
     * Holds only the SyncArchivos of the latest pass, because SendInfo replaces it each time.
     */
    private SyncArchivos sendArchivos;
    /**
     * Read by sendData, every sender, setModificado and the network callbacks. It is reassigned by
     * obtenerModificados, SendDataAsyncControlMantenimiento and setModificadoCTRL, so a callback
     * works on whichever adapter the field holds when the reply arrives, not necessarily the
     * adapter of the pass that sent the row.
     */
    private SQLiteAdapter mySQLiteAdapter;
    ArrayList<HashMap<String, String>> offlineList;
    private Handler mHandler = new Handler();
    private Timer mTimer = null;
    /**
     * Per-module flags set by sendData on each pass. Each is "1" when obtenerModificados found
     * modified rows for that module and "" otherwise, and keeps its value until the next pass
     * overwrites it.
     */
    String avisos = "";
    String avisosEstado = "";
    String mano_de_obra_correctivo = "";
    String archivo_correctivo = "";
    String gastos_correctivo = "";
    String diario = "";
    String diarioEstado = "";
    String gastos_preventivo = "";
    String mano_de_obra_preventivo = "";
    String equipos_preventivo = "";
    String archivo_preventivo = "";
    String archivo_equipo = "";
    String firmas_preventivo = "";
    String firmas_correctivo = "";
    String opedia = "";
    String control_mantenimiento = "";
    String borrado = "";
    String avisoseditar="";
    String cambioOperador = "";

    /**
     * Runs sendData every 8 seconds on the main thread's looper. sendData catches its own
     * exceptions, so the repost always runs and a failed pass does not stop the loop; onDestroy
     * does.
     */
    private Runnable runnableEnvio = new Runnable() {
        public void run() {
            sendData();
            Log.i("sendData();", "sendData();");
            // Reposting from inside run keeps one pending callback on the handler at a time.
            // onDestroy removes it by this same Runnable instance.
            handlerEnvio.postDelayed(this, 8000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Runs once per instance, before the first onStartCommand. The send loop is started in
     * onStartCommand, not here.
     */
    @Override
    public void onCreate() {
        // Kept for prepareNotification, which looks up and creates its channel through this
        // manager.
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        broadcaster = LocalBroadcastManager.getInstance(this);
        stateService = 0;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (handlerEnvio == null) {
            //if the service is called the first time, create a new handler obj and send post the runnable obj
            handlerEnvio = new Handler();
            handlerEnvio.post(runnableEnvio);
        }
        // START_STICKY asks the system to recreate the service after it is killed. The new
        // instance starts with a null handlerEnvio, so its first onStartCommand starts the loop
        // again.
        return START_STICKY;
    }

    /**
     * One pass of the loop, run on the main thread by runnableEnvio. It probes every module first,
     * then runs only the senders whose module reported work.
     */
    public void sendData() {
        try {
            // Tested before any database work, so no probe runs while the DDP client is
            // disconnected. If mMeteor is null the call throws, and the outer catch logs it.
            if (!GetInfoService.mMeteor.isConnected()) return;
            // Each call opens and closes its own adapter and returns "1" or "". The flag names and
            // the tables asked can differ: avisosEstado counts estado_aviso, archivo_equipo counts
            // archivo_equipos, and diario and diarioEstado both count the diario table, told apart
            // by the second argument.
            avisos = obtenerModificados("avisos");
            avisosEstado = obtenerModificados("avisosEstado");
            mano_de_obra_correctivo = obtenerModificados("mano_de_obra_correctivo");
            archivo_correctivo = obtenerModificados("archivo_correctivo");
            gastos_correctivo = obtenerModificados("gastos_correctivo");
            diario = obtenerModificados("diario");
            diarioEstado = obtenerModificados("diarioEstado");
            gastos_preventivo = obtenerModificados("gastos_preventivo");
            mano_de_obra_preventivo = obtenerModificados("mano_de_obra_preventivo");
            equipos_preventivo = obtenerModificados("equipos_preventivo");
            archivo_preventivo = obtenerModificados("archivo_preventivo");
            archivo_equipo = obtenerModificados("archivo_equipos");
            firmas_preventivo = obtenerModificados("firmas_preventivo");
            firmas_correctivo = obtenerModificados("firmas_correctivo");
            opedia = obtenerModificados("opedia");
            control_mantenimiento = obtenerModificados("control_mantenimiento");
            borrado = obtenerModificados("borrado");
            avisoseditar=obtenerModificados("avisoseditar");
            cambioOperador=obtenerModificados("cambioOperador");
            // found becomes true when at least one module reported pending rows. With nothing
            // pending the pass ends here without touching the network.
            boolean found=false;
            if(!avisos.equals("")) found=true;
            if(!avisosEstado.equals("")) found=true;
            if(!mano_de_obra_correctivo.equals("")) found=true;
            if(!archivo_correctivo.equals("")) found=true;
            if(!gastos_correctivo.equals("")) found=true;
            if(!diario.equals("")) found=true;
            if(!diarioEstado.equals("")) found=true;
            if(!gastos_preventivo.equals("")) found=true;
            if(!mano_de_obra_preventivo.equals("")) found=true;
            if(!equipos_preventivo.equals("")) found=true;
            if(!archivo_preventivo.equals("")) found=true;
            if(!archivo_equipo.equals("")) found=true;
            if(!firmas_preventivo.equals("")) found=true;
            if(!firmas_correctivo.equals("")) found=true;
            if(!opedia.equals("")) found=true;
            if(!control_mantenimiento.equals("")) found=true;
            if(!borrado.equals("")) found=true;
            if(!avisoseditar.equals("")) found=true;
            if(!cambioOperador.equals("")) found=true;
            // The DDP connection is tested a second time, after all the database probes. A link
            // lost during the probes therefore also ends the pass before any sending starts.
            if(checkInternet(getApplicationContext()) && found && GetInfoService.mMeteor.isConnected()){
                Log.i("ENVIANDO::::: ","checkInternet(getApplicationContext()) && found && mMeteor.isConnected()");
                try {
                mySQLiteAdapter.enviando = true;
                // SyncArchivos reads mySQLiteAdapter.offlineList on this thread, before the
                // senders below read it.
                SendInfo();

                    // The archivo and firmas flags gate nothing below, because their uploads run
                    // in SendInfo whenever any flag is set. The remaining senders run in this
                    // fixed order, each only when its flag is "1". An exception in one jumps to
                    // the catch and skips every sender after it for this pass.
                    if(!cambioOperador.equals("")) SendDataAsyncTaskCorrectivoCambioOperador();
                    if(!equipos_preventivo.equals("")) SendDataAsyncTaskEquiposPreventivo();
                    if (!gastos_preventivo.equals("")) SendDataAsyncTaskGastosPreventivo();
                    if (!gastos_correctivo.equals("")) SendDataAsyncTaskGastosCorrectivo();
                    if (!mano_de_obra_correctivo.equals("")) SendDataAsyncTaskManoObraCorrectivo();
                    if (!mano_de_obra_preventivo.equals(""))
                        SendDataAsyncTaskManoObraPreventivo();
                    if (!opedia.equals(""))
                        SendDataAsyncTaskOperacionesPreventivo();
                    if (!diario.equals("")) SendDataAsyncTaskPreventivo();
                    if (!diarioEstado.equals("")) SendDataAsyncTaskPreventivoEstado();
                    if(!avisoseditar.equals("")) SendDataAsyncTaskCorrectivoEditando();
                    if (!avisos.equals("")) SendDataAsyncTaskCorrectivo();
                    if (!avisosEstado.equals("")) SendDataAsyncTaskCorrectivoEstado();
                    if (!control_mantenimiento.equals(""))
                        SendDataAsyncControlMantenimiento();
                    // SendDataAsyncControlMantenimiento, just above, replaces mySQLiteAdapter with
                    // a new adapter. When both flags are set, this sender therefore reads
                    // offlineList from that new adapter.
                    if (!borrado.equals("")) SendDataAsyncBorrado();
                }catch (Exception e){
                    // A sender that throws leaves enviando cleared, and SEND_RESULT goes out with
                    // "CONECTADO". This is the only place in the file that sends SEND_RESULT.
                    mySQLiteAdapter.enviando = false;
                    Intent intent = new Intent(SendInfoService.SEND_RESULT);
                    intent.putExtra(SendInfoService.SEND_MESSAGE, "CONECTADO");
                    broadcaster.sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            // Errors from the probes or the connection checks are only logged. The Runnable
            // reposts regardless, so the next pass still runs 8 seconds later.
            Log.e("Error: ", e.toString());
        }
    }
    /**
     * Gson target for the upload server's reply. submitData reads success as "module::::idlocal"
     * to find the queue entry to drop.
     */
    private class PostResponse{
        @SerializedName("success")
        private String success;

        public void  setSuccess(String success){
            this.success = success;
        }

        public String getSuccess(){
            return success;
        }
    }

    /**
     * Sends each queued "borrado" row to the server as a DDP method call named "borrado", choosing
     * the server-side function from the row's tipo. Rows with any other funcion are skipped. A row
     * whose funcion or tipo is null throws, and sendData's catch then ends the pass's senders.
     */
    private void SendDataAsyncBorrado() {
        if (mySQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> h : mySQLiteAdapter.offlineList) {
                String DbFunction = h.get("funcion");
                if (!DbFunction.equals("borrado")) { continue; }
                String tipo = h.get("tipo");
                String nombre_archivo = h.get("nombre_archivo");
                String par_Diario = h.get("par_Diario");
                String par_Aviso = h.get("par_Aviso");
                String id = h.get("id");
                String funcionRes = "";
                mySQLiteAdapter.enviando = true;
                // The three file types share borrarArchivo, while each record type has its own
                // function. Example: tipo "gastos_correctivo" selects "borrarGastosCorrectivo". A
                // tipo not listed leaves funcionRes as "", and the call is still made with that
                // empty name.
                switch (tipo) {
                    case "archivo_preventivo":
                        funcionRes = "borrarArchivo";
                        break;
                    case "archivo_correctivo":
                        funcionRes = "borrarArchivo";
                        break;
                    case "mano_de_obra_correctivo":
                        funcionRes = "borrarManoObraCorrectivo";
                        break;
                    case "mano_de_obra_preventivo":
                        funcionRes = "borrarManoObraPreventivo";
                        break;
                    case "gastos_preventivo":
                        funcionRes = "borrarGastosPreventivo";
                        break;
                    case "gastos_correctivo":
                        funcionRes = "borrarGastosCorrectivo";
                        break;
                    case "archivo_equipos":
                        funcionRes = "borrarArchivo";
                        break;
                }
                final String finalFuncionRes = funcionRes;
                SendToast("Subiendo "+ finalFuncionRes);
                // The arguments bind by position to the server method: file name, diario key,
                // aviso key, row id, then the function name.
                GetInfoService.mMeteor.call("borrado", new Object[]{nombre_archivo, par_Diario, par_Aviso, id, finalFuncionRes}, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // The reply is taken as the row id, with any double quotes stripped.
                            // Every "borrado" entry carrying that id is then removed from the
                            // queue and the queue is saved. Example: a reply of "17" wrapped in
                            // quotes becomes 17, and the borrado entries with id 17 are dropped.
                            // Errors here are swallowed and leave the entry queued.
                            String res = result.replaceAll("\"", "");
                            setModificado(mySQLiteAdapter.offlineList, "id", res, "borrado");
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                        Log.e("Error: ", error);
                    }
                });
            }
            // enviando is cleared once every call has been queued, which is before any reply comes
            // back.
            mySQLiteAdapter.enviando = false;
        }
        else{
            mySQLiteAdapter.enviando = false;
            return;
        }
    }

    @Override
    public void onDestroy() {
        // Removing the Runnable stops the 8-second loop. Nothing here cancels DDP calls or uploads
        // already queued, so their callbacks may still run afterwards.
        handlerEnvio.removeCallbacks(runnableEnvio);
        super.onDestroy();
    }
    /**
     * Each call builds a new SQLiteAdapter and stores it in the shared field. After the series in
     * sendData, the field holds the adapter from the last call, and the senders read offlineList
     * from that adapter. The adapter is closed before the method returns, whatever the count. Any
     * exception yields "", so a database error reads as nothing pending.
     */
    private String obtenerModificados(String modulo) {
        try {
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();
            // Only the cases listed can return "1". Any other module name, or a count of zero,
            // falls through to the final return of "".
            switch (modulo) {
                case "avisos":
                    if (mySQLiteAdapter.getRowCountModificado("avisos") > 0) { return "1"; }
                    break;
                case "avisoseditar":
                    if (mySQLiteAdapter.getRowCountModificado("avisoseditar") > 0) { return "1"; }
                    break;
                case "mano_de_obra_correctivo":
                    if (mySQLiteAdapter.getRowCountModificado("mano_de_obra_correctivo") > 0) { return "1"; }
                    break;
                case "archivo_correctivo":
                    if (mySQLiteAdapter.getRowCountModificado("archivo_correctivo") > 0) { return "1"; }
                    break;
                case "gastos_correctivo":
                    if (mySQLiteAdapter.getRowCountModificado("gastos_correctivo") > 0) { return "1"; }
                    break;
                case "diario":
                    if (mySQLiteAdapter.getRowCountModificadoDiario("diario", "observaciones_diario") > 0) { return "1"; }
                    break;
                case "gastos_preventivo":
                    if (mySQLiteAdapter.getRowCountModificado("gastos_preventivo") > 0) { return "1"; }
                    break;
                case "mano_de_obra_preventivo":
                    if (mySQLiteAdapter.getRowCountModificado("mano_de_obra_preventivo") > 0) { return "1"; }
                    break;
                case "equipos_preventivo":
                    if (mySQLiteAdapter.getRowCountModificado("equipos_preventivo") > 0) { return "1"; }
                    break;
                case "archivo_preventivo":
                    if (mySQLiteAdapter.getRowCountModificado("archivo_preventivo") > 0) { return "1"; }
                    break;
                case "firmas_preventivo":
                    if (mySQLiteAdapter.getRowCountModificado("firmas_preventivo") > 0) { return "1"; }
                    break;
                case "firmas_correctivo":
                    if (mySQLiteAdapter.getRowCountModificado("firmas_correctivo") > 0) { return "1"; }
                    break;
                case "opedia":
                    if (mySQLiteAdapter.getRowCountModificado("opedia") > 0) { return "1"; }
                    break;
                case "control_mantenimiento":
                    if (mySQLiteAdapter.getRowCountModificado("control_mantenimiento") > 0) { return "1"; }
                    break;
                case "cambioOperador":
                    if (mySQLiteAdapter.getRowCountModificado("cambioOperador") > 0) { return "1"; }
                    break;
                case "borrado":
                    if (mySQLiteAdapter.getRowCountModificado("borrado") > 0) { return "1"; }
                    break;
                case "diarioEstado":
                    if (mySQLiteAdapter.getRowCountModificadoDiario("diario", "estado_diario") > 0) { return "1"; }
                    break;
                case "avisosEstado":
                    if (mySQLiteAdapter.getRowCountModificado("estado_aviso") > 0) { return "1"; }
                    break;
                case "archivo_equipos":
                    if (mySQLiteAdapter.getRowCountModificado("archivo_equipos") > 0) { return "1"; }
                    break;
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        } finally {
            if (mySQLiteAdapter != null) mySQLiteAdapter.close();
        }
        return "";
    }
    /**
     * A new SyncArchivos is started on every pass that finds work. Its senders run in onPreExecute
     * on this thread while execute is called, so the uploads are queued at once.
     */
    private void SendInfo() {
        try {
            // The results of these two counts are discarded. They matter only in that an exception
            // from either lands in the catch, and SyncArchivos is then not started for this pass.
            if (mySQLiteAdapter.getRowCountModificado("archivo_preventivo") > 0) { }
            if (mySQLiteAdapter.getRowCountModificado("archivo_correctivo") > 0) { }
            sendArchivos = new SyncArchivos();
            sendArchivos.execute();
            mySQLiteAdapter.salirDetalle = false;
        } catch (Exception e) { Log.e("Error:::::::::::::::::::::::::::: ", e.toString()); }
    }
    /**
     * Uploads the files of queued "archivo_preventivo" rows and, in the same walk, those of
     * "archivo_equipos" rows. Each row's src is the local file path, and its idlocal goes to
     * submitData as doc.
     */
    private  void SendDataAsyncTaskArchivosPreventivo() {
        if (mySQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> h : mySQLiteAdapter.offlineList) {
                String DbFunction = h.get("funcion");
                // archivo_equipos rows are uploaded before the filter below and then skipped by
                // it. Their number comes from the row's "preventivo" key rather than
                // "cod_preventivo".
                if (DbFunction.equals("archivo_equipos")) submitData(h.get("src"), "archivo_equipos", h.get("idlocal"), h.get("preventivo"));
                if (!DbFunction.equals("archivo_preventivo")) {
                    continue;
                }
                final String archivo = h.get("archivo");
                final String src = h.get("src");
                final String cod_preventivo = h.get("cod_preventivo");
                final String operador = h.get("operador");
                SendToast("Enviando Archivo Preventivo: " + archivo);
                String __id = h.get("idlocal");
                // The entry stays queued until submitData's callback removes it. A row whose reply
                // has not arrived by the next pass that finds work is uploaded again.
                submitData(src, "archivo_preventivo", __id, cod_preventivo);
            }
        }
        else return;
    }
    /**
     * Uploads signature images in two walks of the queue. The first handles "firmas_preventivo"
     * rows with their cod_preventivo, the second "firmas_correctivo" rows with their
     * cod_correctivo, and both pass the row's idlocal to submitData.
     */
    private void sendSigns() {
        if (mySQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> h : mySQLiteAdapter.offlineList) {
                String DbFunction = h.get("funcion");
                if (!DbFunction.equals("firmas_preventivo")) {
                    continue;
                }
                final String archivo = h.get("archivo");
                final String src = h.get("src");
                final String cod_preventivo = h.get("cod_preventivo");
                final String operador = h.get("operador");
                SendToast("Enviando Firmas Preventivo: " + archivo);
                String __id = h.get("idlocal");
                submitData(src, "firmas_preventivo", __id, cod_preventivo);
            }
        }
        if (mySQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> h : mySQLiteAdapter.offlineList) {
                String DbFunction = h.get("funcion");
                if (!DbFunction.equals("firmas_correctivo")) {
                    continue;
                }
                final String archivo = h.get("archivo");
                final String src = h.get("src");
                final String cod_correctivo = h.get("cod_correctivo");
                final String operador = h.get("operador");
                SendToast("Enviando Firmas Correctivo: " + archivo);
                String __id = h.get("idlocal");
                submitData(src, "firmas_correctivo", __id, cod_correctivo);
            }
        }
    }
    /**
     * Same pattern as the preventive file sender, but for "archivo_correctivo" rows numbered by
     * cod_correctivo. SyncArchivos runs this one first.
     */
    private  void SendDataAsyncTaskArchivosCorrectivo() {
        if (mySQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> h : mySQLiteAdapter.offlineList) {
                String DbFunction = h.get("funcion");
                if (!DbFunction.equals("archivo_correctivo")) {
                    continue;
                }
                final String archivo = h.get("archivo");
                final String src = h.get("src");
                final String cod_correctivo = h.get("cod_correctivo");
                final String operador = h.get("operador");
                SendToast("Enviando Archivo Correctivo: " + archivo);
                String __id = h.get("idlocal");
                submitData(src, "archivo_correctivo", __id, cod_correctivo);
            }
        }
    }
    /**
     * Static, so it needs only a Context. The answer comes straight from
     * ConnectionDetector.isConnectingToInternet.
     */
    public static boolean checkInternet(Context mContext) {
        ConnectionDetector cd = new ConnectionDetector(mContext);
        return cd.isConnectingToInternet();
    }
    /**
     * Inserts each queued "equipos_preventivo" row into the DDP collection of the same name, using
     * the row's own operador. onSuccess does not touch the queue; it only clears enviando and
     * logs. onError does nothing, so a failed insert leaves everything as it was.
     */
    private void SendDataAsyncTaskEquiposPreventivo() {
        mySQLiteAdapter.enviando = true;
        mySQLiteAdapter.enviando = true;
        if (mySQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> h : mySQLiteAdapter.offlineList) {
                String DbFunction = h.get("funcion");
                if (!DbFunction.equals("equipos_preventivo")) {
                    continue;
                }
                // Only these seven keys are sent. Any other column of the queued row stays on the
                // device.
                final Map<String, Object> inputVals = new HashMap<>();
                inputVals.put("idlocal", h.get("idlocal"));
                inputVals.put("equipo", h.get("equipo"));
                inputVals.put("nequipo", h.get("nequipo"));
                inputVals.put("cod_preventivo", h.get("cod_preventivo"));
                inputVals.put("operador", h.get("operador"));
                inputVals.put("revisado", h.get("revisado"));
                inputVals.put("comentarios", h.get("comentarios"));
                SendToast("Subiendo equipos preventivo " + h.get("cod_preventivo"));
                GetInfoService.mMeteor.insert("equipos_preventivo", inputVals, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            String res = result.replaceAll("\"", "");
                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                        mySQLiteAdapter.enviando = false;
                        Log.i("Servidor Resp:::::::::::", "equipos_preventivo");
                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                    }
                });
            }
            mySQLiteAdapter.enviando = false;
            return;
        }
        else {
            mySQLiteAdapter.enviando = false;
            return;
        }
    }
    /**
     * Inserts each "gastos_preventivo" row, with material, price, units, preventive code and the
     * row's operador, into the collection of the same name. As with the equipment sender, the
     * callbacks leave the queue unchanged.
     */
    private void SendDataAsyncTaskGastosPreventivo() {
        if (mySQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> h : mySQLiteAdapter.offlineList) {
                String DbFunction = h.get("funcion");
                if (!DbFunction.equals("gastos_preventivo")) {
                    continue;
                }
                final Map<String, Object> inputVals = new HashMap<>();
                inputVals.put("idlocal", h.get("idlocal"));
                inputVals.put("material", h.get("material"));
                inputVals.put("precio", h.get("precio"));
                inputVals.put("unidades", h.get("unidades"));
                inputVals.put("cod_preventivo", h.get("cod_preventivo"));
                inputVals.put("operador", h.get("operador"));
                SendToast("Subiendo gastos preventivo " + h.get("cod_preventivo"));
                GetInfoService.mMeteor.insert("gastos_preventivo", inputVals, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            String res = result.replaceAll("\"", "");
                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                        mySQLiteAdapter.enviando = false;
                        Log.i("Servidor Resp:::::::::::", "gastos_preventivo");
                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                    }
                });
            }
            mySQLiteAdapter.enviando = false;
            return;
        }
        else {
            mySQLiteAdapter.enviando = false;
            return;
        }
    }
    /**
     * Corrective counterpart of the expense sender, keyed by cod_correctivo. Unlike most senders,
     * it also closes the shared adapter on both paths before returning.
     */
    private void SendDataAsyncTaskGastosCorrectivo() {
        if (mySQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> h : mySQLiteAdapter.offlineList) {
                String DbFunction = h.get("funcion");
                if (!DbFunction.equals("gastos_correctivo")) {
                    continue;
                }
                final Map<String, Object> inputVals = new HashMap<>();
                inputVals.put("idlocal", h.get("idlocal"));
                inputVals.put("material", h.get("material"));
                inputVals.put("precio", h.get("precio"));
                inputVals.put("unidades", h.get("unidades"));
                inputVals.put("cod_correctivo", h.get("cod_correctivo"));
                inputVals.put("operador", h.get("operador"));
                SendToast("Subiendo gastos correctivo " + h.get("cod_correctivo"));
                GetInfoService.mMeteor.insert("gastos_correctivo", inputVals, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            String res = result.replaceAll("\"", "");
                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                        mySQLiteAdapter.enviando = false;
                        Log.i("Servidor Resp:::::::::::", "gastos_correctivo");
                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                    }
                });
            }
            mySQLiteAdapter.enviando = false;
            mySQLiteAdapter.close();
            return;
        }
        else {
            mySQLiteAdapter.close();
            mySQLiteAdapter.enviando = false;
            return;
        }
    }
    /**
     * Inserts each finished "mano_de_obra_correctivo" labour row into the collection of the same
     * name. A row whose hasta is null throws on equals, and sendData's catch then ends the pass's
     * senders.
     */
    private void SendDataAsyncTaskManoObraCorrectivo() {
        if (mySQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> h : mySQLiteAdapter.offlineList) {
                String DbFunction = h.get("funcion");
                if (!DbFunction.equals("mano_de_obra_correctivo")) {
                    continue;
                }
                final Map<String, Object> inputVals = new HashMap<>();
                String idlocal = h.get("idlocal");
                inputVals.put("idlocal", h.get("idlocal"));
                inputVals.put("usuario", h.get("usuario"));
                inputVals.put("fecha", h.get("fecha"));
                inputVals.put("desde", h.get("desde"));
                String horafin = h.get("hasta");
                inputVals.put("hasta", h.get("hasta"));
                if (horafin.equals("")) {
                    // Open labour entries (no end time) are dropped from the queue instead of being sent
                    setModificado(mySQLiteAdapter.offlineList, "idlocal", idlocal, "mano_de_obra_correctivo");
                    // The return is required here. setModificado has just removed an element from
                    // the very list this for-each walks, and taking another step would throw
                    // ConcurrentModificationException. Rows after the dropped one wait for the
                    // next pass.
                    return;
                }
                inputVals.put("cod_correctivo", h.get("cod_correctivo"));
                inputVals.put("operador", h.get("operador"));
                SendToast("Subiendo mano de obra correctivo " + h.get("cod_correctivo"));
                GetInfoService.mMeteor.insert("mano_de_obra_correctivo", inputVals, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            String res = result.replaceAll("\"", "");
                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                        mySQLiteAdapter.enviando = false;
                        Log.i("Servidor Resp:::::::::::", "mano_de_obra_correctivo");
                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                    }
                });
            }
            mySQLiteAdapter.enviando = false;
            return;
        }
        else {
            mySQLiteAdapter.enviando = false;
            return;
        }
    }
    /**
     * Preventive counterpart of the labour sender. Here hasta goes into the payload only after the
     * open-entry check has passed.
     */
    private void SendDataAsyncTaskManoObraPreventivo() {
        if (mySQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> h : mySQLiteAdapter.offlineList) {
                String DbFunction = h.get("funcion");
                if (!DbFunction.equals("mano_de_obra_preventivo")) {
                    continue;
                }
                final Map<String, Object> inputVals = new HashMap<>();
                String idlocal = h.get("idlocal");
                inputVals.put("idlocal", h.get("idlocal"));
                inputVals.put("usuario", h.get("usuario"));
                inputVals.put("fecha", h.get("fecha"));
                inputVals.put("desde", h.get("desde"));
                String horafin = h.get("hasta");
                if (horafin.equals("")) {
                    // Open labour entries (no end time) are dropped from the queue instead of being sent
                    setModificado(mySQLiteAdapter.offlineList, "idlocal", idlocal, "mano_de_obra_preventivo");
                    // Returns for the same reason as in the corrective sender: the list was just
                    // modified under the running for-each.
                    return;
                }
                inputVals.put("hasta", h.get("hasta"));
                inputVals.put("cod_preventivo", h.get("cod_preventivo"));
                inputVals.put("operador", h.get("operador"));
                SendToast("Subiendo mano de obra preventivo " + h.get("cod_preventivo"));
                GetInfoService.mMeteor.insert("mano_de_obra_preventivo", inputVals, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            String res = result.replaceAll("\"", "");
                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                        mySQLiteAdapter.enviando = false;
                        Log.i("Servidor Resp:::::::::::", "mano_de_obra_preventivo");
                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                    }
                });
            }
            mySQLiteAdapter.enviando = false;
        } else {
            mySQLiteAdapter.enviando = false;
        }
    }
    /**
     * Inserts each queued "opedia" row, with its opd_* fields, into the collection of the same
     * name. The shared adapter is closed on both paths.
     */
    private void SendDataAsyncTaskOperacionesPreventivo() {
        if (mySQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> h : mySQLiteAdapter.offlineList) {
                String DbFunction = h.get("funcion");
                if (!DbFunction.equals("opedia")) {
                    continue;
                }
                final Map<String, Object> inputVals = new HashMap<>();
                String resultadoN = h.get("opd_resultadon");
                inputVals.put("idlocal",h.get("idlocal"));
                inputVals.put("opd_diario", h.get("opd_diario"));
                inputVals.put("opd_codmaquina",h.get("opd_codmaquina"));
                inputVals.put("opd_operacion", h.get("opd_operacion"));
                inputVals.put("opd_resultado",h.get("opd_resultado"));
                inputVals.put("opd_comentario", h.get("opd_comentario"));
                inputVals.put("opd_resultadon",resultadoN);
                // The operator sent is the current StaticVars.operador, not a value from the row.
                inputVals.put("operador", StaticVars.operador);
                SendToast("Subiendo Operaciones Preventivo "+ h.get("opd_diario"));
                GetInfoService.mMeteor.insert("opedia", inputVals, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            String res = result.replaceAll("\"", "");
                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                        mySQLiteAdapter.enviando = false;
                        Log.i("Servidor Resp:::::::::::", "opedia");
                    }

                    @Override
                    public void onError(String error, String reason, String details) {

                    }
                });
            }
            mySQLiteAdapter.enviando = false;
            mySQLiteAdapter.close();
        }
        else mySQLiteAdapter.close();
    }
    /**
     * Handles the rows that the "diario" flag stands for. Each "observaciones_diario" row is
     * inserted into the diario collection with funcion "observaciones" and the current
     * StaticVars.operador.
     */
    private  void SendDataAsyncTaskPreventivo() {
        if (mySQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> h : mySQLiteAdapter.offlineList) {
                String DbFunction = h.get("funcion");
                if (!DbFunction.equals("observaciones_diario")) {
                    continue;
                }
                final String dia_codigo = h.get("dia_codigo");
                final String dia_observaciones = h.get("dia_observaciones");
                final Map<String, Object> inputVals = new HashMap<>();
                inputVals.put("idlocal", h.get("idlocal"));
                inputVals.put("dia_codigo", dia_codigo);
                inputVals.put("dia_observaciones", dia_observaciones);
                inputVals.put("funcion", "observaciones");
                inputVals.put("operador", StaticVars.operador);
                SendToast("Subiendo Observaciones Preventivo " + dia_codigo);
                GetInfoService.mMeteor.insert("diario", inputVals, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            String res = result.replaceAll("\"", "");
                            // The document just inserted is removed again using the id the server
                            // returns, with quotes stripped. The collection therefore holds it
                            // only for that round trip. The broadcast then lets local receivers
                            // react.
                            GetInfoService.mMeteor.remove("diario", res);
                            Intent intent = new Intent(SendInfoService.NOTIFICATION_RESULT);
                            intent.putExtra(SendInfoService.NOTIFICATION_MESSAGE, "1");
                            broadcaster.sendBroadcast(intent);
                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                        mySQLiteAdapter.enviando = false;
                        Log.i("Servidor Resp:::::::::::", "SendDataAsyncTaskPreventivo");
                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                    }
                });
            }
            mySQLiteAdapter.enviando = false;
        }
        else return;
    }
    /**
     * Each "estado_diario" row (queued by DetallePreventivoActivity while offline) is inserted
     * into the diario collection with funcion "estado_diario" and the current
     * StaticVars.operador. The server acknowledges through remotesIDs with tipo "DiarioEstado" and
     * the row's idlocal, and GetInfoService then drops the entry from the queue.
     */
    private  void SendDataAsyncTaskPreventivoEstado() {
        if (mySQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> h : mySQLiteAdapter.offlineList) {
                String DbFunction = h.get("funcion");
                if (!DbFunction.equals("estado_diario")) {
                    continue;
                }
                final Map<String, Object> inputVals = new HashMap<>();
                inputVals.put("idlocal", h.get("idlocal"));
                inputVals.put("Codigo", h.get("Codigo"));
                inputVals.put("estado", h.get("estado"));
                inputVals.put("fecha", h.get("fecha"));
                inputVals.put("funcion", "estado_diario");
                inputVals.put("operador", StaticVars.operador);
                mySQLiteAdapter.enviando = true;
                SendToast("Subiendo Estado Preventivo " + h.get("Codigo"));
                GetInfoService.mMeteor.insert("diario", inputVals, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            String res = result.replaceAll("\"", "");
                            // As with observaciones, the inserted document is removed by its
                            // returned id, and NOTIFICATION_RESULT is broadcast.
                            GetInfoService.mMeteor.remove("diario", res);
                            Intent intent = new Intent(SendInfoService.NOTIFICATION_RESULT);
                            intent.putExtra(SendInfoService.NOTIFICATION_MESSAGE, "1");
                            broadcaster.sendBroadcast(intent);
                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                        mySQLiteAdapter.enviando = false;
                        Log.i("Servidor Resp:::::::::::", "SendDataAsyncTaskPreventivoEstado");
                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                    }
                });
            }
            mySQLiteAdapter.enviando = false;
        }
        else mySQLiteAdapter.enviando = false;
    }
    /**
     * Inserts each new notice ("avisos" row) into the avisos collection with funcion "avisos" and
     * the current StaticVars.operador. On success the inserted document is removed by its returned
     * id and NOTIFICATION_RESULT is broadcast.
     */
    private  void SendDataAsyncTaskCorrectivo() {
        if (mySQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> h : mySQLiteAdapter.offlineList) {
                String DbFunction = h.get("funcion");
                if (!DbFunction.equals("avisos")) {
                    continue;
                }
                final Map<String, Object> inputVals = new HashMap<>();
                inputVals.put("idlocal", h.get("idlocal"));
                inputVals.put("funcion", "avisos");
                inputVals.put("operador", StaticVars.operador);
                inputVals.put("avi_codigo", h.get("avi_codigo"));
                inputVals.put("avi_observaciones", h.get("avi_observaciones"));
                inputVals.put("avi_estado", h.get("avi_estado"));
                inputVals.put("avi_fechar", h.get("avi_fechar"));
                // Several server keys are filled from the same local column. avi_Empresa and
                // avi_empresan both come from avi_nempresa, avi_Edificio and avi_edificion from
                // avi_nedificio, and avi_equipo and avi_maquinan from avi_nmaquina.
                inputVals.put("avi_Empresa", h.get("avi_nempresa"));
                inputVals.put("avi_Edificio", h.get("avi_nedificio"));
                inputVals.put("avi_email", h.get("avi_email"));
                inputVals.put("avi_empresan", h.get("avi_nempresa"));
                inputVals.put("avi_edificion", h.get("avi_nedificio"));
                inputVals.put("avi_estructura", h.get("avi_nestructura"));
                inputVals.put("avi_equipo", h.get("avi_nmaquina"));
                inputVals.put("avi_maquinan", h.get("avi_nmaquina"));
                inputVals.put("avi_maquina", h.get("avi_maquina"));
                inputVals.put("avi_tipo_departamento", h.get("avi_tipo_departamento"));
                inputVals.put("avi_tipo_correctivo", h.get("avi_tipo_correctivo"));
                inputVals.put("avi_tipo_ot", h.get("avi_tipo_ot"));
                inputVals.put("avi_auditoria", h.get("avi_auditoria"));
                inputVals.put("avi_categoria", h.get("avi_categoria"));
                inputVals.put("avi_subtipoot", h.get("avi_subtipoot"));
                inputVals.put("avi_descripcion", h.get("avi_descripcion"));
                inputVals.put("avi_detector", h.get("avi_detector"));
                inputVals.put("avi_departamento", h.get("avi_departamento"));
                inputVals.put("avi_responsable", h.get("avi_responsable"));
                inputVals.put("avi_coordinador", h.get("avi_coordinador"));
                inputVals.put("avi_prioridad", h.get("avi_prioridad"));
                inputVals.put("avi_fecha_planificacion", h.get("avi_fecha_planificacion"));
                inputVals.put("avi_nro_ot", h.get("avi_nro_ot"));
                inputVals.put("avi_averia", h.get("avi_averia"));
                inputVals.put("avi_tiempo", h.get("avi_tiempo"));
                inputVals.put("avi_serie", h.get("avi_serie"));
                // avi_maquina was already put above with the same value, and the map keeps a
                // single entry.
                inputVals.put("avi_maquina", h.get("avi_maquina"));
                inputVals.put("avi_comp_limpieza", h.get("avi_comp_limpieza"));
                inputVals.put("avi_motivo_reapertura",h.get("avi_motivo_reapertura"));
                inputVals.put("avi_noperario", h.get("avi_noperario"));
                inputVals.put("avi_despachador", h.get("avi_despachador"));
                inputVals.put("avi_codaveria",h.get("avi_codaveria"));
                mySQLiteAdapter.enviando = true;
                SendToast("Subiendo Correctivo "+ h.get("avi_codigo"));
                    GetInfoService.mMeteor.insert("avisos", inputVals, new ResultListener() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                String res = result.replaceAll("\"", "");
                                GetInfoService.mMeteor.remove("avisos", res);
                                Intent intent = new Intent(SendInfoService.NOTIFICATION_RESULT);
                                intent.putExtra(SendInfoService.NOTIFICATION_MESSAGE, "1");
                                broadcaster.sendBroadcast(intent);
                            } catch (Exception e) {
                                Log.e("Error: ", e.toString());
                            }
                            mySQLiteAdapter.enviando = false;
                            Log.i("Servidor Resp:::::::::::", "SendDataAsyncTaskPreventivo");
                        }

                        @Override
                        public void onError(String error, String reason, String details) {
                        }
                    });
                // enviando stays true after each queued insert and is cleared only after the loop.
                // A reply arriving later clears it again in onSuccess.
                mySQLiteAdapter.enviando = true;
            }
            mySQLiteAdapter.enviando = false;
        }
        else mySQLiteAdapter.enviando = false;
    }
    /**
     * Sends edits to existing notices as inserts into avisos tagged funcion "avisoseditar". The
     * payload carries only the editable fields plus the current StaticVars.operador.
     */
    private  void SendDataAsyncTaskCorrectivoEditando() {
        if (mySQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> h : mySQLiteAdapter.offlineList) {
                String DbFunction = h.get("funcion");
                if (!DbFunction.equals("avisoseditar")) {
                    continue;
                }
                final Map<String, Object> inputVals = new HashMap<>();
                inputVals.put("idlocal", h.get("idlocal"));
                inputVals.put("avi_codigo", h.get("avi_codigo"));
                inputVals.put("avi_observaciones", h.get("avi_observaciones"));
                inputVals.put("avi_estado", h.get("avi_estado"));
                inputVals.put("avi_responsable", h.get("avi_responsable"));
                inputVals.put("avi_averia", h.get("avi_averia"));
                inputVals.put("avi_motivo_reapertura",h.get("avi_motivo_reapertura"));
                inputVals.put("avi_detector",h.get("avi_detector"));
                inputVals.put("avi_categoria", h.get("avi_categoria"));
                inputVals.put("operador", StaticVars.operador);
                inputVals.put("funcion","avisoseditar");
                mySQLiteAdapter.enviando = true;
                SendToast("Subiendo Correctivo "+ h.get("avi_codigo"));
                GetInfoService.mMeteor.insert("avisos", inputVals, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            String res = result.replaceAll("\"", "");
                            GetInfoService.mMeteor.remove("avisos", res);
                            Intent intent = new Intent(SendInfoService.NOTIFICATION_RESULT);
                            intent.putExtra(SendInfoService.NOTIFICATION_MESSAGE, "1");
                            broadcaster.sendBroadcast(intent);
                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                        mySQLiteAdapter.enviando = false;
                        Log.i("Servidor Resp:::::::::::", "SendDataAsyncTaskPreventivo");
                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                    }
                });
                mySQLiteAdapter.enviando = true;
            }
            mySQLiteAdapter.enviando = false;
        }
        else mySQLiteAdapter.enviando = false;
    }
    /**
     * Sends a reassignment as an avisos insert tagged "cambioOperador". Unlike the other notice
     * senders, operador comes from the row, next to operadorOld, instead of from StaticVars.
     */
    private  void SendDataAsyncTaskCorrectivoCambioOperador() {
        if (mySQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> h : mySQLiteAdapter.offlineList) {
                String DbFunction = h.get("funcion");
                if (!DbFunction.equals("cambioOperador")) {
                    continue;
                }
                final Map<String, Object> inputVals = new HashMap<>();
                inputVals.put("idlocal", h.get("idlocal"));
                inputVals.put("avi_codigo", h.get("avi_codigo"));
                inputVals.put("operadorOld", h.get("operadorOld"));
                inputVals.put("operador", h.get("operador"));
                inputVals.put("avi_detector", h.get("avi_detector"));
                inputVals.put("avi_responsable", h.get("avi_responsable"));
                inputVals.put("avi_estado", h.get("avi_estado"));
                inputVals.put("avi_categoria", h.get("avi_categoria"));
                inputVals.put("avi_motivo_reapertura", h.get("avi_motivo_reapertura"));
                inputVals.put("avi_nmaquina", h.get("avi_nmaquina"));
                inputVals.put("funcion","cambioOperador");
                mySQLiteAdapter.enviando = true;
                SendToast("Subiendo Cambio Operador "+ h.get("operador"));
                GetInfoService.mMeteor.insert("avisos", inputVals, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            String res = result.replaceAll("\"", "");
                            GetInfoService.mMeteor.remove("avisos", res);
                            Intent intent = new Intent(SendInfoService.NOTIFICATION_RESULT);
                            intent.putExtra(SendInfoService.NOTIFICATION_MESSAGE, "1");
                            broadcaster.sendBroadcast(intent);
                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                        mySQLiteAdapter.enviando = false;
                        Log.i("Servidor Resp:::::::::::", "SendDataAsyncTaskPreventivo");
                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                    }
                });
                mySQLiteAdapter.enviando = true;
            }
            mySQLiteAdapter.enviando = false;
        }
        else mySQLiteAdapter.enviando = false;
    }
    /**
     * Each "estado_aviso" row is inserted into the avisos collection with funcion "estado_aviso"
     * and the current StaticVars.operador, with the same fields as "estado_diario". The server
     * acknowledges through remotesIDs with tipo "AvisoEstado" and the row's idlocal, and
     * GetInfoService then drops the entry from the queue.
     */
    private  void SendDataAsyncTaskCorrectivoEstado() {
        if (mySQLiteAdapter.offlineList.size() > 0) {
            for (HashMap<String, String> h : mySQLiteAdapter.offlineList) {
                String DbFunction = h.get("funcion");
                if (!DbFunction.equals("estado_aviso")) {
                    continue;
                }
                final Map<String, Object> inputVals = new HashMap<>();
                inputVals.put("idlocal", h.get("idlocal"));
                inputVals.put("Codigo", h.get("Codigo"));
                inputVals.put("estado", h.get("estado"));
                inputVals.put("fecha", h.get("fecha"));
                inputVals.put("funcion", "estado_aviso");
                inputVals.put("operador", StaticVars.operador);
                mySQLiteAdapter.enviando = true;
                SendToast("Subiendo Estado Correctivo " + h.get("Codigo"));
                GetInfoService.mMeteor.insert("avisos", inputVals, new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            String res = result.replaceAll("\"", "");
                            GetInfoService.mMeteor.remove("avisos", res);
                            Intent intent = new Intent(SendInfoService.NOTIFICATION_RESULT);
                            intent.putExtra(SendInfoService.NOTIFICATION_MESSAGE, "1");
                            broadcaster.sendBroadcast(intent);
                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                        }
                        mySQLiteAdapter.enviando = false;
                        Log.i("Servidor Resp:::::::::::", "SendDataAsyncTaskCorrectivoEstado");
                    }

                    @Override
                    public void onError(String error, String reason, String details) {
                    }
                });
            }
            mySQLiteAdapter.enviando = false;
        }
        else mySQLiteAdapter.enviando = false;
    }
    /**
     * Removes from offlineList every entry whose campo equals id and whose funcion equals _modulo.
     * It then clears enviando and saves the adapter's queue under the key "offlineList".
     */
    public void setModificado(ArrayList<HashMap<String, String>> offlineList, String campo, String id, String _modulo) {
        try {
            // Walking backwards keeps the indices still to visit valid after a removal. Example:
            // with entries 0, 1 and 2 where 1 and 2 match, i=2 removes the last, i=1 removes the
            // next, and entry 0 is checked last and kept.
            for (int i = offlineList.size() - 1; i > -1; i--) {
                String valor = offlineList.get(i).get(campo);
                String modulo = offlineList.get(i).get("funcion");
                // id must not be null. An entry without a funcion throws here; the catch logs it,
                // so entries at lower indices stay unchecked and the list is not saved.
                if (id.equals(valor) && modulo.equals(_modulo)) {
                    offlineList.remove(i);
                }
            }
            mySQLiteAdapter.enviando = false;
            // This saves mySQLiteAdapter.offlineList, not the parameter. Every caller in this file
            // passes that same list, so the trimmed queue is what gets stored.
            mySQLiteAdapter.saveArrayList(mySQLiteAdapter.offlineList, "offlineList");
        } catch (Exception e) {
            Log.e("Error:::::::::::::::::: ", e.toString());
        }
    }

    private void SendToast(String msg) {
    }
    //**************************************************************************************************************************************
    // NOTIFICATION **********************************************************************************************************************
    //**************************************************************************************************************************************
    public void cancelNotification() {
        try {
            mySQLiteAdapter.enviando = false;
            stopForeground(true);
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
    }
    /**
     * Builds the upload notification, with an indeterminate bar, the system upload icon and a tap
     * action that opens MainActivity.
     */
    private Notification prepareNotification() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only when the lookup returns null, so later calls reuse it.
            if (mNotificationManager.getNotificationChannel(FOREGROUND_CHANNEL_ID) == null) {
                CharSequence name = getString(R.string.text_name_notification);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(FOREGROUND_CHANNEL_ID, name, importance);
                channel.enableVibration(false);
                mNotificationManager.createNotificationChannel(channel);
            }
        }
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("test.action.main");
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and delivers the
        // intent to it instead of stacking a new instance.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, every call gets the same PendingIntent,
        // updated with this intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (stateService != 0) {
        }
        NotificationCompat.Builder notificationBuilder;
        // Before Android 8 there are no channels, so the builder without a channel id is used.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationBuilder = new NotificationCompat.Builder(this, FOREGROUND_CHANNEL_ID);
        else
            notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(android.R.drawable.ic_menu_upload)
                .setContentTitle("Enviando Master Tools...")
                .setTicker("Starting uploads")
                .setContentIntent(pendingIntent);
        // Indeterminate mode: the maximum and current values are ignored and the bar simply
        // animates.
        notificationBuilder.setProgress(100, 0, true);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the full notification show on the lock screen.
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        return notificationBuilder.build();
    }
    /**
     * Posts str_notification as one message in a notification group, together with a summary for
     * that group. Both open MainActivity.
     */
    public void createNotification(String str_notification) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        String bundle_notification_id = "bundle_notification_" + bundleNotificationId;
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.putExtra("notification", "Summary Notification Clicked");
        resultIntent.putExtra("notification_id", bundleNotificationId);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The summary uses bundleNotificationId as its request code and each message uses
        // singleNotificationId. With a shared code, FLAG_UPDATE_CURRENT would make them one
        // PendingIntent and overwrite each other's extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, bundleNotificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            // The two bundle channels are created only while fewer than two channels exist. Once
            // any two exist, this block is skipped. The notifications below use my_channel_id_01
            // in every case.
            if (notificationManager.getNotificationChannels().size() < 2) {
                NotificationChannel groupChannel = new NotificationChannel("bundle_channel_id", "bundle_channel_name", importance);
                notificationManager.createNotificationChannel(groupChannel);
                NotificationChannel channel = new NotificationChannel("channel_id", "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
        }
        String NOTIFICATION_CHANNEL_ID = "my_channel_id_01";
        // my_channel_id_01 is created once, the first time the lookup returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.text_name_notification), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Bitmap largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.logomt_icon_notificaciones);
        summaryNotificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setGroup(bundle_notification_id)
                .setGroupSummary(true)
                .setContentTitle("Master Tools")
                .setContentText(str_notification)
                .setSmallIcon(R.drawable.logomt_notification)
                .setLargeIcon(largeIcon)
                .setContentIntent(resultPendingIntent);
        // Either branch increments, so singleNotificationId rises by one per call. The first call
        // posts 101 and the second 102, while the summary stays at 100.
        if (singleNotificationId == bundleNotificationId) {
            singleNotificationId++;
        } else {
            singleNotificationId++;
        }
        resultIntent = new Intent(this, MainActivity.class);
        resultIntent.putExtra("notification", "Single notification clicked");
        resultIntent.putExtra("notification_id", singleNotificationId);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultPendingIntent = PendingIntent.getActivity(this, singleNotificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setGroup(bundle_notification_id)
                .setContentTitle("Master Tools")
                .setContentText(str_notification)
                .setSmallIcon(R.drawable.logomt_notification)
                .setGroupSummary(false)
                .setLargeIcon(largeIcon)
                .setContentIntent(resultPendingIntent);
        // Each message gets a new id, so earlier messages stay visible. The summary's fixed id
        // means it is replaced each time and shows the latest text.
        notificationManager.notify(singleNotificationId, notification.build());
        // Display summary notification
        notificationManager.notify(bundleNotificationId, summaryNotificationBuilder.build());
    }
    /**
     * Builds a PendingIntent that opens Splash on top of the parent stack declared for it.
     */
    private PendingIntent getEmptyPendingIntent(Context context) {
        // The stack builder object will contain an artificial back stack for the started Activity.
        android.content.Intent resultIntent = new android.content.Intent(context, Splash.class);
        // A unique action per call makes this intent differ from earlier ones. getPendingIntent
        // with request code 0 therefore does not hand back a previous PendingIntent.
        resultIntent.setAction(Long.toString(System.currentTimeMillis()));
        resultIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // addParentStack reads Splash's parent chain from the manifest. If no parent is declared,
        // only the Splash intent ends up in the stack.
        stackBuilder.addParentStack(Splash.class);
        stackBuilder.addNextIntent(resultIntent);
        // Get the PendingIntent containing the entire back stack
        stackBuilder.getIntentCount();
        return stackBuilder.getPendingIntent(0, android.app.PendingIntent.FLAG_UPDATE_CURRENT);
    }
    /**
     * Posts every control_mantenimiento row still flagged modificado='1' to the form endpoint, one
     * request per row. It clears a row's flag when that row's request succeeds.
     */
    private void SendDataAsyncControlMantenimiento(){
        offlineListControlMantenimiento = new ArrayList<HashMap<String, String>>();
        // The shared field now points to this adapter for the rest of the pass and for any
        // callback that reads it later.
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        // A row whose request fails keeps modificado='1', so this query picks it up again on the
        // next pass that finds work.
        String query = "SELECT * from control_mantenimiento Where modificado='1';";
        Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);
        if (_mCursor.moveToFirst()) {
            do {
                // Only "_id" goes into the map, because it is the key setModificadoCTRL matches
                // rows on.
                final HashMap<String, String> map = new HashMap<String, String>();
                final String fecha = _mCursor.getString(_mCursor.getColumnIndex("fecha"));
                final String posicion_gps = _mCursor.getString(_mCursor.getColumnIndex("posicion_gps"));
                final String nro_preventivo = _mCursor.getString(_mCursor.getColumnIndex("nro_preventivo"));
                final String nro_correctivo = _mCursor.getString(_mCursor.getColumnIndex("nro_correctivo"));
                final String codigo_nfc = _mCursor.getString(_mCursor.getColumnIndex("codigo_nfc"));
                final String suceso = _mCursor.getString(_mCursor.getColumnIndex("suceso"));
                final String motivo = _mCursor.getString(_mCursor.getColumnIndex("motivo"));
                final String codigo_tecnico = _mCursor.getString(_mCursor.getColumnIndex("codigo_tecnico"));
                final String imei = _mCursor.getString(_mCursor.getColumnIndex("imei"));
                final String lat = _mCursor.getString(_mCursor.getColumnIndex("lat"));
                final String lon = _mCursor.getString(_mCursor.getColumnIndex("lon"));
                final String tagId = _mCursor.getString(_mCursor.getColumnIndex("taguid"));
                map.put("_id", _mCursor.getString(_mCursor.getColumnIndex("_id")));
                offlineListControlMantenimiento.add(map);
                // Each request gets its own one-row list, so its callback clears exactly this
                // row's flag. The static list keeps growing and is not the list that gets cleared.
                final ArrayList<HashMap<String, String>> filaControl = new ArrayList<HashMap<String, String>>();
                filaControl.add(map);
                mySQLiteAdapter.enviando = true;
                HashMap<String, ArrayList<HashMap<String, String>>> aux = new HashMap<String, ArrayList<HashMap<String, String>>>();
                aux.put("ControlMantenimiento", offlineListControlMantenimiento);
                new GsonBuilder().create();
                // Built per row with the scalars converter, so the reply body arrives as a raw
                // String.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(getString(R.string.linkApiNodeURL))
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build();
                PostInterfaceNFC api = retrofit.create(PostInterfaceNFC.class);
                // Arguments bind by position to PostInterfaceNFC.getInfo. fecha fills "web",
                // and "suceso" is always the fixed validation text.
                Call<String> call = api.getInfo("1", "1",
                        fecha,
                        posicion_gps,
                        nro_correctivo,
                        nro_preventivo,
                        codigo_nfc,
                        "VALIDAR UBICACI\u00d3N",
                        motivo,
                        codigo_tecnico,
                        imei,
                        lat,
                        lon,
                        "sendNFCInfo",
                        tagId);
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        Log.i("Responsestring", String.valueOf(response.body()));
                        //Response success = 200.
                        if (response.isSuccessful()) {
                            // Only a 2xx reply with a body clears the flag. An empty body or an
                            // error status leaves the row flagged for the next pass.
                            if (response.body() != null) {
                                Log.i("onSuccess", response.body().toString());
                                String jsonresponse = response.body().toString();
                                try {
                                    // setModificadoCTRL receives a list holding only this row,
                                    // so each successful response marks its own row as sent.
                                    setModificadoCTRL("control_mantenimiento", filaControl, "_id");
                                }catch(Exception ex){}
                                try {
                                    // The body is parsed only as a check and the array is not
                                    // kept. A parse failure just prints the trace, after the flag
                                    // has already been cleared.
                                    new JSONArray(jsonresponse);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Log.i("onEmptyResponse", "Returned empty response");
                            }
                        }
                    }
                    // A transport failure leaves the row flagged, and it is sent again later.
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
            } while (_mCursor.moveToNext());
            mySQLiteAdapter.enviando = false;
        }
        else{ mySQLiteAdapter.enviando = false;}
        // The cursor and this adapter are closed before any response arrives. setModificadoCTRL
        // opens its own adapter, so the callbacks do not depend on this one.
        _mCursor.close();
        mySQLiteAdapter.close();
    }
    /**
     * Form-encoded POST whose parameters bind in order. The Java parameter funcion is sent as the
     * form field "function" and nfcTagId as "NFCtagId".
     */
    interface PostInterfaceNFC {
        @FormUrlEncoded
        @POST("/recieveDataFromAppPadesa")
        Call<String> getInfo(@Field("action") String action,
                             @Field("sync") String sync,
                             @Field("web") String web,
                             @Field("posicion_gps") String posicion_gps,
                             @Field("nro_correctivo") String nro_correctivo,
                             @Field("nro_preventivo") String nro_preventivo,
                             @Field("codigo_nfc") String codigo_nfc,
                             @Field("suceso") String suceso,
                             @Field("motivo") String motivo,
                             @Field("codigo_tecnico") String codigo_tecnico,
                             @Field("imei") String imei,
                             @Field("lat") String lat,
                             @Field("lon") String lon,
                             @Field("function") String funcion,
                             @Field("NFCtagId") String nfcTagId);
    }
    /**
     * Runs the file and signature senders in onPreExecute, on the main thread, since they only
     * queue asynchronous uploads. An exception skips the remaining senders for this pass, and the
     * result is always true.
     */
    private class SyncArchivos extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            publishProgress(100);
            if (isCancelled()) return true;
            return true;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            int progreso = values[0].intValue();
        }
        @Override
        protected void onPreExecute() {
            try {
                // The order is corrective files, then preventive and equipment files, then
                // signatures.
                SendDataAsyncTaskArchivosCorrectivo();
                SendDataAsyncTaskArchivosPreventivo();
                sendSigns();
            } catch (Exception ex) { ex.getMessage(); }
        }
        @Override
        protected void onPostExecute(Boolean result) {
            result.booleanValue();
        }
        @Override
        protected void onCancelled() {
        }
    }
    /**
     * Sets modificado to "0" in tabla for the campo value of each entry, then empties the list in
     * place.
     */
    public void setModificadoCTRL(String tabla, ArrayList<HashMap<String, String>> offlineList, String campo) {
        try {
            // Closes the database of whatever adapter the field holds at this moment, before the
            // field is replaced with a fresh adapter below.
            if (mySQLiteAdapter.sqLiteDatabase.isOpen()) { mySQLiteAdapter.sqLiteDatabase.close(); }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
        try {
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();
            for (HashMap<String, String> h : offlineList) {
                String valor = h.get(campo);
                ContentValues values = new ContentValues();
                values.put("modificado", "0");
                // Example: for a list holding {_id: "7"} with tabla control_mantenimiento and
                // campo _id, this runs UPDATE control_mantenimiento SET modificado='0' WHERE
                // _id='7'. A null value becomes the string "null", which matches no row.
                mySQLiteAdapter.sqLiteDatabase.update(tabla, values, campo + "=?", new String[]{String.valueOf(valor)});
            }
            // The caller's list is emptied in place.
            for (int j = offlineList.size() - 1; j >= 0; j--) {
                String campoValor = offlineList.get(j).get(campo);
                offlineList.remove(j);
            }
            mySQLiteAdapter.enviando = false;
            mySQLiteAdapter.close();
        } catch (Exception e) {
            Log.e("Error:::::::::::::::::: ", e.toString());
        }
    }
    /**
     * Form-encoded POST to the same path as PostInterfaceNFC, carrying a function name and one
     * payload string in "arreglo".
     */
    interface PostInterface {
        @FormUrlEncoded
        @POST("/recieveDataFromAppPadesa")
        Call<String> setEnvio(@Field("action") String action,
                              @Field("sync") String sync,
                              @Field("web") String web,
                              @Field("function") String funcion,
                              @Field("arreglo") String arreglo);
    }
    /**
     * Form-encoded POST to a different path. Beyond action, sync and web, it carries the same five
     * values that the DDP "borrado" call sends.
     */
    interface PostInterfaceBorrar {
        @FormUrlEncoded
        @POST("/recieveDataFromApp")
        Call<String> getInfo(@Field("action") String action,
                             @Field("sync") String sync,
                             @Field("web") String web,
                             @Field("nombre_archivo") String nombre_archivo,
                             @Field("par_Diario") String par_Diario,
                             @Field("par_Aviso") String par_Aviso,
                             @Field("id") String id,
                             @Field("function") String funcion);
    }
    /**
     * Multipart POST to index.php under the upload base URL. The file part carries its own name
     * and type, and the String parts are converted by the Gson converter the Retrofit instance is
     * built with.
     */
    private interface ApiService {
        @Multipart
        @POST("index.php")
        Call<PostResponse> postData(
                @Part MultipartBody.Part fileupload,
                @Part("name") RequestBody filename,
                @Part("action") String action,
                @Part("doc") String doc,
                @Part("num") String num
        );
    }
    /**
     * Uploads the file at path f with action, doc and num as extra parts. On a reply it can read,
     * it removes the matching queue entry. An exception while building the request is logged and
     * leaves the entry queued.
     */
    private void submitData(String f, String action, String doc, String num) {
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(getString(R.string.linkIpUploadsImages))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            File file = new File(f);
            RequestBody filePart = RequestBody.create(MediaType.parse("image/*"), file);
            MultipartBody.Part fileupload = MultipartBody.Part.createFormData("file", file.getName(), filePart);
            RequestBody filename = RequestBody.create(MediaType.parse("text/plain"), file.getName());
            ApiService service = retrofit.create(ApiService.class);
            Call<PostResponse> call = service.postData(fileupload, filename, action, doc, num);
            call.enqueue(new Callback<PostResponse>() {
                @Override
                public void onResponse(Call<PostResponse> call, retrofit2.Response<PostResponse> response) {
                    try{
                        // The reply's success value is read as "module::::idlocal". Example:
                        // "archivo_preventivo::::42" splits into tmp[0] "archivo_preventivo" and
                        // tmp[1] "42", and setModificado drops the archivo_preventivo entry with
                        // idlocal 42. A null body, or a reply without "::::", throws and is
                        // swallowed, leaving the entry queued.
                        String res = response.body().getSuccess().replaceAll("\"", "");String[] tmp = res.split("::::");
                        try {setModificado(mySQLiteAdapter.offlineList, "idlocal",tmp[1],tmp[0]);} catch (Exception e) {}
                        SendToast(tmp[0]+ " Recibido...");
                    }catch (Exception e){}
                }
                @Override
                public void onFailure(Call<PostResponse> call, Throwable t) {
                    // Retrofit delivers callbacks on Android's main thread, which is what allows
                    // this Toast to be shown from here.
                    Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            Log.e("ERROR::::", e.toString());
        }
    }
}
