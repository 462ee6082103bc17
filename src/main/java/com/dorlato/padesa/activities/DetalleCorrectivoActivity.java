/*
 * Shows and edits one corrective work order (aviso). onCreate reads its avisos row, the personal
 * table and the mano_de_obra_correctivo, gastos_correctivo and archivo_correctivo rows from local
 * SQLite into three list adapters. It also loads signature images from the folder under
 * StaticVars.rutaDisco and builds a state popup whose choices depend on operador and per_usuario.
 * Adding, editing or deleting labour, expenses and attachments, and saving the state through
 * guardaObservaciones, first write SQLite and then append HashMap entries tagged by funcion to
 * SQLiteAdapter.offlineList, which is handed to saveArrayList. Child screens return their data
 * through onActivityResult, and local broadcasts make the labour and expense lists reload.
 * StaticVars carries most shared state, so aviso, idaviso, estadoAviso, operador and per_usuario
 * must be set before the activity starts.
 */
package com.dorlato.padesa.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.dorlato.padesa.Adapters.ArchivosListCorrectivoAdapter;
import com.dorlato.padesa.Adapters.GastosListCorrectivoAdapter;
import com.dorlato.padesa.Adapters.ManoObraListCorrectivoAdapter;
import com.dorlato.padesa.R;
import com.dorlato.padesa.components.CustomEditText;
import com.dorlato.padesa.components.ExpandableHeightListView;
import com.dorlato.padesa.models.ArchivosCorrectivo;
import com.dorlato.padesa.models.GastosCorrectivo;
import com.dorlato.padesa.models.ManoDeObraCorrectivo;
import com.dorlato.padesa.services.GeoService;
import com.dorlato.padesa.services.GetInfoService;
import com.dorlato.padesa.services.NetworkChangeReceiver;
import com.dorlato.padesa.utils.FileUtil;
import com.dorlato.padesa.utils.MyPreferences;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;
import com.dorlato.padesa.utils.Utils;
import com.vincent.videocompressor.VideoCompress;

import id.zelory.compressor.Compressor;

import im.delight.android.ddp.ResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener four times over: onDateSet takes the date picker's choice,
 * onItemClick takes a ListPopupWindow pick, onMenuItemClick takes the state popup choice, and
 * onClick takes the tap on the state label cbo_estado, which opens that popup.
 */
public class DetalleCorrectivoActivity extends AppCompatActivity
        implements DatePickerDialog.OnDateSetListener, AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener, View.OnClickListener {

    /**
     * Action names for LocalBroadcastManager. onStart registers receiverRefreshMO and
     * receiverRefreshGastos for these two actions, and each receiver starts a task that reloads
     * its list from SQLite. A sender only needs to broadcast the action; no extras are read.
     */
    public static final String REFRESH_MESSAGE_MANO_DE_OBRA_CORRECTIVO = "REFRESH_MESSAGE_MANO_DE_OBRA_CORRECTIVO";
    public static final String REFRESH_MESSAGE_GASTOS_CORRECTIVO = "REFRESH_MESSAGE_GASTOS_CORRECTIVO";
    private BroadcastReceiver receiverRefreshMO;
    private BroadcastReceiver receiverRefreshGastos;
    /**
     * Listens for the LAUNCH_TOAST action registered in onStart and shows the SUBIENDO string
     * extra as a short toast. Any exception inside the receiver is swallowed.
     */
    private BroadcastReceiver receiverRefreshLAUNCH_TOAST;
    private static final int ONE = 0;
    private static final int TWO = 1;
    private static final int THREE = 2;
    private static final int FOUR = 3;
    private static final int FIVE = 4;
    private static final int PICKFILE_REQUEST_CODE = 1;

    private TextView txtFecha;
    private TextView txtLblfecha;
    private TextView txtLblempresa;
    private TextView txtEmpresa;
    private TextView txtLbledificio;
    private TextView txtEdificio;
    private TextView txtLblestructura;
    private TextView txtEstructura;
    private TextView txtLblequipo;
    private TextView txtEquipo;
    private TextView txtDescripcion;
    private TextView txtAviso;
    private TextView txt_rep_obs;
    private TextView txt_averia;
    private TextView txt_status;
    private TextView txt_lblfecharealizado;
    private TextView txt_avi_situacion;
    private TextView txt_responsable;
    private TextView lbl_motivo_reapertura;
    private TextView txt_title;

    private static final int REQUEST_CODE = 1;

    private ListPopupWindow lpw;
    private RelativeLayout relMain;
    private RelativeLayout relMiddle;
    private RelativeLayout relSide;

    private GestureOverlayView gestureOverlayView = null;

    /**
     * True only between tapping the attachment icon and the next labour, expense or edit action.
     * onActivityResult needs it to tell results apart: with IS_PICK false, a result is read as a
     * child screen's extras, whatever its request code.
     */
    private boolean IS_PICK=false;
    /**
     * Static so that the static viewSign and viewSignClient can reach them. They point at the
     * views of the most recent onCreate and are null before any instance has been created.
     */
    private static ImageView _img;
    private static ImageView _img_firma_cliente;
    private TextView cbo_estado;
    private PopupMenu popupMenu;
    private PopupMenu popupResponsable;
    protected static final int REQ_CODE = 1;
    private Bundle resultExtras;
    private String[] list;
    private String[]arrEstado;
    /**
     * Set by the limpieza switch's touch listener and cleared by its change listener; nothing else
     * reads it.
     */
    private boolean isTouched = false;
    private SwitchCompat chk_comp_limpieza;
    private SwitchCompat chk_comp_revisado;
    private String[] arrResponsable;
    private String[] arrResponsableCod;
    /**
     * manoObra, gastos and archivos gate the server imports. GetDataAsyncTaskManoObra and
     * GetDataAsyncTaskGastos replace local rows only while their counter is 0, and getArchivos
     * returns at once when archivos is above 0.
     */
    private int diamedi=0;
    private int operaciones=0;
    private int manoObra=0;
    private int gastos=0;
    private int archivos=0;
    private boolean loadedDiamedi = false;
    private boolean loadedOperaciones = false;
    private boolean loadedManoObra = false;
    private boolean loadedGastos = false;
    private boolean loadedArchivos = false;
    private boolean loadedProceso = false;
    private SwitchCompat _finalizado;

    private TextView txt_avi_tipo_estado;
    private CustomEditText txt_motivo_reapertura;
    private FloatingActionButton btn_cambio_maquina;
    private FloatingActionButton btn_valida_maquina;
    private FloatingActionMenu materialDesignFAM;
    private String responsable;
    private String _filePath;
    private ArchivosListCorrectivoAdapter adapterArchivos;
    private GastosListCorrectivoAdapter adapterGastos;
    private ManoObraListCorrectivoAdapter adapter;
    private SQLiteAdapter mySQLiteAdapter;
    private SyncDownloadArchivos syncDownloadArchivos;
    private ImageButton ib_back;
    /**
     * guardaObservaciones sets it to true when it starts, and the header back button sets it to
     * false before calling onBackPressed.
     */
    private boolean _guardarCorrectivo = false;
    private ProgressDialog dialog;

    private View mView;
    private String tempDir;
    private Uri mCapturedImageURI;
    private BroadcastReceiver mNetworkReceiver;
    private String avi_estado;
    /**
     * Both fields are read from avi_estado when the row loads. avi_estado_inicial is kept as the
     * baseline: guardaObservaciones queues an avisoseditar entry only when the state chosen in
     * cbo_estado differs from it.
     */
    private String avi_estado_inicial;

    private GeoService mService = null;
    private boolean mBound = false;
    // Requests location updates as soon as the GeoService is bound
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only succeeds when the bound service hands back a GeoService.LocalBinder;
            // the service reference then comes from binder.getService().
            GeoService.LocalBinder binder = (GeoService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
            try {
                if (mService != null) {
                    // requestLocationUpdates can throw SecurityException when location permission
                    // has been taken away. The exception is logged and the binding stays in place
                    // with mBound true.
                    mService.requestLocationUpdates();
                }
            } catch (SecurityException e) {
                Log.e("ERROR::::", "Lost location permission. Could not request updates. " + e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The platform calls this when the service's connection is lost, not on a normal
            // unbind, so the reference is dropped here and mBound shows there is no live service.
            mService = null;
            mBound = false;
        }
    };

    /**
     * Reloads the client signature from AVISO_<aviso>_FIRMACLIENTE.png under rutaDisco into
     * _img_firma_cliente, falling back to the firmar drawable when no file exists. Being static,
     * it works on whichever view the last onCreate stored, and it needs rutaDisco and aviso
     * already set. It leaves SQLiteAdapter.firmado unchanged.
     */
    public static void viewSignClient(){
        String _filePath = StaticVars.rutaDisco.toString();
        _filePath = _filePath + File.separator;
        _filePath = _filePath + "DorlaTo/AVISO_" + StaticVars.aviso + "_FIRMACLIENTE.png";
        try {
            // The folder is created here so that later writes into it succeed. A failure is only
            // logged, and the file existence test below still runs.
            File _file = new File(StaticVars.rutaDisco+"/DorlaTo/");
            if (!_file.exists()) {
                _file.mkdirs();
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
        File _file = new File(_filePath);
        if (_file.exists()) {
            _img_firma_cliente.setImageBitmap(BitmapFactory.decodeFile(_filePath));
        } else {
            _img_firma_cliente.setImageResource(R.drawable.firmar);
        }
    }
    /**
     * Builds the screen in a fixed order: layout and storage root, header views and receivers, the
     * personal lookup for the responsable popup, signature images, the avisos row, the three
     * lists, the state popup, then refreshGrids. The avisos row must be read before the state
     * popup is built, because reading it refreshes StaticVars.detector, which decides whether
     * FINALIZADO is offered.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int estadoActual = -1;
        // Only these four states pick a layout: PENDIENTE DE REVISION gets the review layout and
        // the other three share detalle_correctivo. Any other value, such as FINALIZADO, leaves
        // estadoActual at -1, so setContentView is never called.
        switch (StaticVars.estadoAviso) {
            case "CURSO":
                estadoActual = 0;
                break;
            case "ASIGNADO":
                estadoActual = 1;
                break;
            case "REABIERTA":
                estadoActual = 2;
                break;
            case "PENDIENTE DE REVISION":
                estadoActual = 3;
                break;
        }

        switch (estadoActual){
            case 0:
                setContentView(R.layout.detalle_correctivo);
                break;
            case 1:
                setContentView(R.layout.detalle_correctivo);
                break;
            case 2:
                setContentView(R.layout.detalle_correctivo);
                break;
            case 3:
                setContentView(R.layout.detalle_correctivo_pendiente_revision);
                break;
        }
        // rutaDisco has to be set before any signature or attachment path below is built. From API
        // level Q onward the app-specific external files folder is used; earlier levels use the
        // shared external storage root.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            StaticVars.rutaDisco = this.getExternalFilesDir(null).getAbsolutePath();
        }else{
            StaticVars.rutaDisco = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        try {
            // The NetworkChangeReceiver registered here is unregistered in onDestroy. A failure
            // here is swallowed, which is why onDestroy also guards its unregister call.
            mNetworkReceiver = new NetworkChangeReceiver();
            registerNetworkBroadcastForNougat();
        }catch (Exception ex){}

        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag first means onBackPressed runs as a leave without saving; the
                // save button sets the flag instead, through guardaObservaciones.
                _guardarCorrectivo = false;
                onBackPressed();
            }
        });

        StaticVars.modulo="correctivo";

        relMain = (RelativeLayout) findViewById(R.id.rel_main);
        relMiddle = (RelativeLayout) findViewById(R.id.rel_middle);
        txtAviso =(TextView)findViewById(R.id.txt_aviso);
        txtLblfecha =(TextView)findViewById(R.id.txt_lblfecha);
        txtFecha =(TextView)findViewById(R.id.txt_fecha);
        txtLblempresa =(TextView)findViewById(R.id.txt_lblempresa);
        txtEmpresa =(TextView)findViewById(R.id.txt_empresa);
        txtLbledificio =(TextView)findViewById(R.id.txt_lbledificio);
        txtEdificio =(TextView)findViewById(R.id.txt_edificio);
        txtLblestructura =(TextView)findViewById(R.id.txt_lblestructura);
        txtEstructura =(TextView)findViewById(R.id.txt_estructura);
        txtLblequipo =(TextView)findViewById(R.id.txt_lblequipo);
        txtEquipo =(TextView)findViewById(R.id.txt_equipo);
        relSide = (RelativeLayout) findViewById(R.id.rel_side);
        txtDescripcion =(TextView)findViewById(R.id.txt_descripcion);
        txt_rep_obs =(TextView)findViewById(R.id.txt_rep_obs);
        txt_averia =(TextView)findViewById(R.id.txt_averia);
        txt_status =(TextView)findViewById(R.id.txt_status);
        txt_lblfecharealizado = (TextView)findViewById(R.id.txt_lblfecharealizado);
        txt_avi_situacion = (TextView)findViewById(R.id.txt_avi_situacion);
        txt_responsable = (TextView) findViewById(R.id.txt_responsable);
        lbl_motivo_reapertura = (TextView)findViewById(R.id.lbl_motivo_reapertura);
        txt_title = (TextView)findViewById(R.id.txt_title);
        chk_comp_limpieza = (SwitchCompat) findViewById(R.id.chk_comp_limpieza);
        chk_comp_revisado = (SwitchCompat)findViewById(R.id.chk_comp_revisado);
        txt_motivo_reapertura = (CustomEditText) findViewById(R.id.txt_motivo_reapertura);
        txt_avi_tipo_estado = (TextView) findViewById(R.id.txt_avi_tipo_estado);

        // The three receivers are only created here; onStart registers them and onStop removes
        // them. Each refresh receiver starts a new AsyncTask every time, because an AsyncTask
        // instance can execute only once.
        receiverRefreshMO= new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    new RefreshUIOperationMO().execute();
                }catch (Exception e){}
            }
        };

        receiverRefreshLAUNCH_TOAST = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Extract data included in the Intent
                try {
                    String message = intent.getStringExtra("SUBIENDO");
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }catch (Exception e){}
            }
        };

        receiverRefreshGastos= new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    new RefreshUIOperationGA().execute();
                }catch (Exception e){}
            }
        };

        // Both floating buttons start captureNFC. They pass the purpose through StaticVars.motivo
        // and clear StaticVars.diario, because no extras are put on the intent.
        materialDesignFAM = (FloatingActionMenu) findViewById(R.id.material_design_android_floating_action_menu);
        btn_cambio_maquina = (FloatingActionButton)findViewById(R.id.btn_cambio_maquina);
        btn_valida_maquina = (FloatingActionButton)findViewById(R.id.btn_valida_maquina);
        materialDesignFAM.setClosedOnTouchOutside(true);
        btn_valida_maquina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StaticVars.motivo="VALIDAR MAQUINA";
                StaticVars.diario="";
                startActivity(new Intent(getApplicationContext(), captureNFC.class));
            }
        });
        btn_cambio_maquina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StaticVars.motivo="CAMBIO MAQUINA";
                StaticVars.diario="";
                startActivity(new Intent(getApplicationContext(), captureNFC.class));
            }
        });
        txt_title.setText("Correctivo: "+StaticVars.aviso);
        // This adapter is opened for reading, for the personal and avisos queries. firmado is
        // reset here, before the signature file check further down sets it, so a value left over
        // from another aviso does not carry over.
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();
        SQLiteAdapter.firmado = false;
        final Context wrapperResponsable = new ContextThemeWrapper(this, R.style.Theme_PopupMenu);
        View anchorResponsable = findViewById(R.id.txt_responsable);
        popupResponsable = new PopupMenu(wrapperResponsable, anchorResponsable);
        // Each personal row becomes a popup item whose id is its zero-based position. The same
        // position indexes arrResponsableCod and arrResponsable, so code and name stay paired.
        // Example: the third row gets id 2, and arrResponsableCod[2] holds its per_codigo.
        String query = "SELECT * FROM personal;";
        Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);
        arrResponsable = new String[mCursor.getCount()];
        arrResponsableCod = new String[mCursor.getCount()];
        int _i=0;
        if (mCursor.moveToFirst()) {
            do {
                String per_Codigo = mCursor.getString(mCursor.getColumnIndex("per_codigo"));
                String per_Nombre = mCursor.getString(mCursor.getColumnIndex("per_nombre"));
                // StaticVars.detector here still holds the value from earlier use. It is refreshed
                // from the aviso row further down, where detectorNombre is set again.
                if(per_Codigo.equals(StaticVars.detector)){
                    StaticVars.detectorNombre = per_Nombre;
                }
                popupResponsable.getMenu().add(0, _i, 0, per_Nombre);
                arrResponsableCod[_i]=per_Codigo;
                arrResponsable[_i]=per_Nombre;
                _i++;
            }while (mCursor.moveToNext());
        }
        mCursor.close();
        // Picking a name changes only the label and StaticVars.responsable_txt.
        // StaticVars.responsable, which guardaObservaciones writes to avi_responsable, keeps the
        // code read from the avisos row. Returning false reports the click as not handled.
        popupResponsable.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem paramMenuItem){
                int _i = paramMenuItem.getItemId() - 1;
                txt_responsable.setText(paramMenuItem.getTitle());
                StaticVars.responsable_txt = txt_responsable.getText().toString();
                return false;
            }
        });

        ImageView _addManoObra = (ImageView) findViewById(R.id.addManoObra);
        // The labour editor opens in add mode: modificandoManoObra is cleared, unlike in
        // modificaManoDeObraOnClickHandler, which sets it. IS_PICK false makes onActivityResult
        // read the returned extras instead of treating the result as a gallery pick.
        _addManoObra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StaticVars.modificandoManoObra=false;
                Intent intent = new Intent(DetalleCorrectivoActivity.this, ManoDeObraActivity.class);
                startActivityForResult(intent, REQ_CODE);
                IS_PICK=false;
            }
        });

        ImageView _addGastoMaterial = (ImageView) findViewById(R.id.addGastoMaterial);
        _addGastoMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetalleCorrectivoActivity.this, GastosActivity.class);
                startActivityForResult(intent, REQ_CODE);
                IS_PICK=false;
            }
        });

        ImageView _addArchivosAdjuntos = (ImageView) findViewById(R.id.addArchivosAdjuntos);
        // IS_PICK is set after showPictureDialog returns. That is still before the user picks
        // anything, because showing the dialog returns at once.
        _addArchivosAdjuntos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPictureDialog();
                IS_PICK = true;
            }
        });

        int estado = 0;
        // The same four states are mapped again. Only PENDIENTE DE REVISION changes anything here:
        // it hides the three add icons, so no labour, expenses or attachments can be added while
        // the order awaits review. The per-row edit and delete controls are not touched by this
        // block.
        switch (StaticVars.estadoAviso) {
            case "CURSO":
                estado = 0;
                break;
            case "ASIGNADO":
                estado = 1;
                break;
            case "REABIERTA":
                estado = 2;
                break;
            case "PENDIENTE DE REVISION":
                estado = 3;
                break;
        }

        switch (estado){
            case 0:
                //CURSO
                break;
            case 1:
                //ASIGNADO
                break;
            case 2:
                //REABIERTA
                break;
            case 3:
                //PENDIENTE DE REVISION
                _addManoObra.setVisibility(View.GONE);
                _addGastoMaterial.setVisibility(View.GONE);
                _addArchivosAdjuntos.setVisibility(View.GONE);

                break;
        }
        _img = (ImageView)findViewById(R.id.firma);
        // Both signature taps set StaticVars.modulo first and then start their signing screen with
        // REQ_CODE; the result comes back through onActivityResult.
        _img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StaticVars.modulo="correctivo";
                Intent iv = new Intent(DetalleCorrectivoActivity.this, ActivitySignActivity.class);
                startActivityForResult(iv, REQ_CODE);
            }
        });

        _img_firma_cliente = (ImageView)findViewById(R.id.firma_cliente);
        _img_firma_cliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StaticVars.modulo = "detalle_correctivo";
                Intent iv = new Intent(DetalleCorrectivoActivity.this, ActivitySignClientActivity.class);
                startActivityForResult(iv, REQ_CODE);
            }
        });

        String filePath = StaticVars.rutaDisco.toString();
        filePath = filePath + File.separator;
        // The technician signature is looked up as AVISO_<aviso>_FIRMA.png. For aviso 123 that is
        // DorlaTo/AVISO_123_FIRMA.png under rutaDisco.
        filePath = filePath + "DorlaTo/AVISO_" + StaticVars.aviso + "_FIRMA.png";
        try {
            File _file = new File(StaticVars.rutaDisco+"/DorlaTo/");
            if (!_file.exists()) {
                _file.mkdirs();
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
        File _file = new File(filePath);
        if (_file.exists()) {
            _img.setImageBitmap(BitmapFactory.decodeFile(filePath));
            // firmado is the flag that guardaObservaciones checks before allowing PENDIENTE DE
            // REVISION, so the presence of this file is what counts as the technician having
            // signed.
            SQLiteAdapter.firmado = true;
        } else {
            _img.setImageResource(R.drawable.firmar);
            SQLiteAdapter.firmado = false;
        }

        // After this block the _filePath field holds the client signature path.
        // SyncDownloadArchivos later reuses the same field for the technician signature path.
        _filePath = StaticVars.rutaDisco.toString();
        _filePath = _filePath + File.separator;
        _filePath = _filePath + "DorlaTo/AVISO_" + StaticVars.aviso + "_FIRMACLIENTE.png";
        File file_ = new File(_filePath);
        try {
            File _file2 = new File(StaticVars.rutaDisco+"/DorlaTo/");
            if (!_file2.exists()) {
                _file2.mkdirs();
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
        _file = new File(_filePath);
        if (_file.exists()) {
            _img_firma_cliente.setImageBitmap(BitmapFactory.decodeFile(_filePath));
        } else {
            _img_firma_cliente.setImageResource(R.drawable.firmar);
        }

        // The row is looked up by its local _id from StaticVars.idaviso, while the child tables
        // further down are filtered by cod_correctivo equal to StaticVars.aviso. Both values must
        // therefore refer to the same order.
        String query1="SELECT * from avisos where _id=?;";
        Cursor mCursor1 = mySQLiteAdapter.sqLiteDatabase.rawQuery(query1, new String[]{StaticVars.idaviso});
        try {
            if (mCursor1.moveToFirst()) {
                do {
                    String avi_codigo = mCursor1.getString(mCursor1.getColumnIndex("avi_codigo"));
                    String avi_nempresa = mCursor1.getString(mCursor1.getColumnIndex("avi_nempresa"));
                    String avi_nedificio = mCursor1.getString(mCursor1.getColumnIndex("avi_nedificio"));
                    String avi_nins = mCursor1.getString(mCursor1.getColumnIndex("avi_nins"));
                    String avi_nmaquina = mCursor1.getString(mCursor1.getColumnIndex("avi_nmaquina"));
                    String avi_serie = mCursor1.getString(mCursor1.getColumnIndex("avi_serie"));
                    String avi_fecha = mCursor1.getString(mCursor1.getColumnIndex("avi_fecha"));
                    String avi_llmador = mCursor1.getString(mCursor1.getColumnIndex("avi_llmador"));
                    String avi_averia = mCursor1.getString(mCursor1.getColumnIndex("avi_averia"));
                    String avi_urgencia = mCursor1.getString(mCursor1.getColumnIndex("avi_urgencia"));
                    String avi_situacion = mCursor1.getString(mCursor1.getColumnIndex("avi_situacion"));
                    String avi_marca = mCursor1.getString(mCursor1.getColumnIndex("avi_marca"));
                    String avi_modelo = mCursor1.getString(mCursor1.getColumnIndex("avi_modelo"));
                    String avi_poblacion = mCursor1.getString(mCursor1.getColumnIndex("avi_poblacion"));
                    String avi_domicilio = mCursor1.getString(mCursor1.getColumnIndex("avi_domicilio"));
                    String avi_fechar = mCursor1.getString(mCursor1.getColumnIndex("avi_fechar"));
                    String avi_reparado = mCursor1.getString(mCursor1.getColumnIndex("avi_reparado"));
                    String avi_numero = mCursor1.getString(mCursor1.getColumnIndex("avi_numero"));
                    String avi_email = mCursor1.getString(mCursor1.getColumnIndex("avi_email"));
                    String avi_operario = mCursor1.getString(mCursor1.getColumnIndex("avi_operario"));
                    String avi_sec = mCursor1.getString(mCursor1.getColumnIndex("avi_sec"));
                    String avi_firmado = mCursor1.getString(mCursor1.getColumnIndex("avi_firmado"));
                    String avi_tipo = mCursor1.getString(mCursor1.getColumnIndex("avi_tipo"));
                    avi_estado = mCursor1.getString(mCursor1.getColumnIndex("avi_estado"));
                    avi_estado_inicial = mCursor1.getString(mCursor1.getColumnIndex("avi_estado"));
                    String avi_subtipo = mCursor1.getString(mCursor1.getColumnIndex("avi_subtipo"));
                    String avi_fechap = mCursor1.getString(mCursor1.getColumnIndex("avi_fechap"));
                    String avi_nequipo = mCursor1.getString(mCursor1.getColumnIndex("avi_nequipo"));
                    String avi_maqcodigoint = mCursor1.getString(mCursor1.getColumnIndex("avi_maqcodigoint"));
                    String avi_visto = mCursor1.getString(mCursor1.getColumnIndex("avi_visto"));
                    String avi_nestructura = mCursor1.getString(mCursor1.getColumnIndex("avi_nestructura"));
                    String avi_observaciones = mCursor1.getString(mCursor1.getColumnIndex("avi_observaciones"));
                    String avi_tiempo = mCursor1.getString(mCursor1.getColumnIndex("avi_tiempo"));
                    String avi_subtipoot = mCursor1.getString(mCursor1.getColumnIndex("avi_subtipoot"));
                    String departamento = mCursor1.getString(mCursor1.getColumnIndex("avi_departamento"));
                    String coordinador = mCursor1.getString(mCursor1.getColumnIndex("avi_coordinador"));
                    String prioridad = mCursor1.getString(mCursor1.getColumnIndex("avi_prioridad"));
                    String avi_fecha_planificacion = mCursor1.getString(mCursor1.getColumnIndex("avi_fecha_planificacion"));
                    String avi_comp_limpieza = mCursor1.getString(mCursor1.getColumnIndex("avi_comp_limpieza"));
                    String avi_motivo_reapertura = mCursor1.getString(mCursor1.getColumnIndex("avi_motivo_reapertura"));
                    String avi_leido = mCursor1.getString(mCursor1.getColumnIndex("avi_leido"));
                    try{
                        StaticVars.avi_despachador = mCursor1.getString(mCursor1.getColumnIndex("avi_despachador"));
                        // The read notice is sent only when avi_despachador is non-empty and is
                        // not respro in any letter case, and avi_leido is still 0. A null
                        // avi_despachador throws inside this try, and the notice is skipped.
                        if(!StaticVars.avi_despachador.toLowerCase().equals("respro") &&
                                !StaticVars.avi_despachador.equals("") &&
                                avi_leido.equals("0")){
                            Calendar c = Calendar.getInstance();
                            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
                            String currentDateandTime = dateformat.format(c.getTime());
                            Map<String, Object> insertValues = new HashMap<>();
                            insertValues.put("avi_codigo",avi_codigo);
                            insertValues.put("operador",StaticVars.avi_despachador);
                            insertValues.put("fechaActual",currentDateandTime);
                            insertValues.put("averia",avi_averia);
                            insertValues.put("maquina",avi_nmaquina);
                            insertValues.put("estado",avi_estado);
                            // avi_leido is set to 1 locally before the server insert is attempted.
                            // Whatever the insert's outcome, the next opening of this order does
                            // not send the notice again.
                            mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                            mySQLiteAdapter.openToWrite();
                            ContentValues cv = new ContentValues();
                            cv.put("avi_leido", "1");
                            mySQLiteAdapter.sqLiteDatabase.update("avisos", cv, "_id" + "=?", new String[]{StaticVars.idaviso});
                            // The insert into notificacionesAvisosLeidos reports back through the
                            // listener: onSuccess resets SQLiteAdapter.enviando, and onError does
                            // nothing.
                            GetInfoService.mMeteor.insert("notificacionesAvisosLeidos", insertValues, new ResultListener() {
                                @Override
                                public void onSuccess(String s) {
                                    try{
                                        s.replaceAll("\"","");
                                    }catch (Exception ex){
                                        Log.e("Error: ",ex.toString());
                                    }
                                    SQLiteAdapter.enviando = false;
                                    Log.i("Servidor Resp:::::::::::", "gastos_correctivo");
                                }

                                @Override
                                public void onError(String s, String s1, String s2) {

                                }
                            });
                        }
                    }catch (Exception ex){}
                    // A null avi_comp_limpieza is treated as unchecked, so the equals test further
                    // down cannot throw.
                    if(avi_comp_limpieza==null){
                        avi_comp_limpieza="0";
                    }

                    // Any exception inside this block is logged and breaks out of the row loop.
                    // Labels not yet reached keep the text the layout gave them.
                    try{
                        if(avi_tiempo.equals("")) {
                        }
                        String avi_categoria = mCursor1.getString(mCursor1.getColumnIndex("avi_categoria"));
                        if(avi_categoria.equals("PARO PRODUCCIÓN")){
                        }
                        // tipoCorrectivo drives the reopening rule: guardaObservaciones and
                        // onMenuItemClick require or show avi_motivo_reapertura only when it is
                        // CORRECTIVO or CORRECTIVO URGENTE.
                        SQLiteAdapter.tipoCorrectivo = avi_categoria;
                        responsable = mCursor1.getString(mCursor1.getColumnIndex("avi_responsable"));
                        StaticVars.responsable = mCursor1.getString(mCursor1.getColumnIndex("avi_responsable"));
                        // StaticVars.detector is refreshed from this row. The state popup built
                        // further down compares it with StaticVars.operador to decide whether
                        // FINALIZADO is offered.
                        StaticVars.detector = mCursor1.getString(mCursor1.getColumnIndex("avi_detector"));
                        String departamento_avi =  mCursor1.getString(mCursor1.getColumnIndex("avi_departamento"));
                        String tipo_correctivo = mCursor1.getString(mCursor1.getColumnIndex("avi_tipo_correctivo"));
                        String tipo_ot = mCursor1.getString(mCursor1.getColumnIndex("avi_tipo_ot"));
                        String tipo_auditoria = mCursor1.getString(mCursor1.getColumnIndex("avi_auditoria"));
                        String resp = null;
                        try{
                            try{
                                // getIndexResponsable returns -1 for an unknown code, and indexing
                                // with -1 throws; the inner catch turns that into an empty label.
                                // Example: avi_responsable " 07 " is trimmed to "07"; with
                                // arrResponsableCod {"03","07"} the index is 1, and the label
                                // reads "07 - " followed by arrResponsable[1].
                                int indexR = getIndexResponsable(arrResponsableCod,responsable.trim());
                                resp = arrResponsableCod[indexR]+" - "+arrResponsable[indexR];
                            }catch (Exception ex){
                                resp = "";
                            }
                            // A detector code not found in personal throws here, and the outer
                            // catch swallows it. detectorNombre then keeps whatever the personal
                            // loop set, if anything.
                            int indexD = getIndexResponsable(arrResponsableCod,StaticVars.detector.trim());
                            String responsableDetector = arrResponsableCod[indexD]+" - "+arrResponsable[indexD];
                            StaticVars.detectorNombre = arrResponsable[indexD];
                        }catch (Exception ex){}
                        StaticVars.responsable_txt = resp;
                        txt_responsable.setText(resp);
                        txtFecha.setText(avi_fecha);
                        txtEmpresa.setText(avi_nempresa);
                        txtEdificio.setText(avi_nedificio);
                        txt_avi_situacion.setText(avi_situacion);
                        txtEstructura.setText(avi_nestructura);
                        txtEquipo.setText(avi_nmaquina);
                        txt_averia.setText(avi_averia);
                        txtDescripcion.setText(mCursor1.getString(mCursor1.getColumnIndex("avi_descripcion")));
                        txt_rep_obs.setText(avi_observaciones);
                        if(avi_estado.equals("FINALIZADO") && _finalizado != null){
                            _finalizado.setChecked(true);
                        }
                        // This label is the same view later used as cbo_estado. The state popup
                        // block further down sets its text to StaticVars.estadoAviso, so the text
                        // written here is replaced unless that block fails first.
                        if(StaticVars.per_usuario.equals("EMPRESA EXTERNA")){
                            txt_avi_tipo_estado.setText("PENDIENTE DE REVISION");
                        }else{
                            txt_avi_tipo_estado.setText(StaticVars.estadoAviso);
                        }
                        // A reopened order shows the reopening reason field, filled from the row.
                        // onMenuItemClick toggles the same two views when the state is changed by
                        // hand.
                        if(avi_estado.equals("REABIERTA")){
                            txt_motivo_reapertura.setVisibility(View.VISIBLE);
                            lbl_motivo_reapertura.setVisibility(View.VISIBLE);
                            txt_motivo_reapertura.setText(avi_motivo_reapertura);
                        }
                        if(avi_comp_limpieza.equals("1")){
                            chk_comp_limpieza.setChecked(true);
                        }else{
                            chk_comp_limpieza.setChecked(false);
                        }
                    } catch (Exception e) {
                        Log.e("Error: ", e.toString());
                        // break leaves the do-while, so a failure on one row stops any further
                        // rows from being read.
                        break;
                    }
                } while (mCursor1.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }

        mCursor1.close();
        // The lists start empty and are filled below. Rows are inserted at position 0, so each
        // list shows the cursor's rows in reverse: rows A, B, C read in that order are displayed
        // C, B, A.
        adapter = new ManoObraListCorrectivoAdapter(this, R.layout.item_mano_obra, new ArrayList<ManoDeObraCorrectivo>());
        ExpandableHeightListView listViewManoObra = (ExpandableHeightListView) findViewById(R.id.listViewManoObraCorrectivo);
        listViewManoObra.setAdapter(adapter);
        listViewManoObra.setExpanded(true);
        adapter.setOnDataChangeListener(new ManoObraListCorrectivoAdapter.OnDataChangeListener() {
            // Called by the adapter when a row's end time changes. The row is located by usuario,
            // fecha and desde plus this order and StaticVars.operador, so the update only reaches
            // rows stored with the current operador. The new hasta is then queued as a
            // mano_de_obra_correctivo entry that carries the row's local id as idlocal.
            public void onDataChanged(final ManoDeObraCorrectivo m, final String hasta) {
                try {
                    ContentValues _cv = new ContentValues();
                    _cv.put("hasta", hasta);
                    _cv.put("modificado", "1");
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    String usuario = m.getUsuario();
                    String fecha = m.getFecha();
                    String desde = m.getDesde();

                    String where = "usuario" + "=? And ";
                    where += "fecha" + "=? And ";
                    where += "desde" + "=? And ";
                    where += "cod_correctivo" + "=? And ";
                    where += "operador" + "=? ";
                    String[] whereArgs = new String[]{usuario, fecha, desde, StaticVars.aviso, StaticVars.operador};
                    mySQLiteAdapter.sqLiteDatabase.update("mano_de_obra_correctivo", _cv, where, whereArgs);

                    HashMap<String, String> _working = new HashMap<>();
                    _working.put("idlocal", String.valueOf(m.getIdlocal()));
                    _working.put("usuario", usuario);
                    _working.put("fecha", fecha);
                    _working.put("desde", desde);
                    _working.put("hasta", hasta);
                    _working.put("cod_correctivo", StaticVars.aviso);
                    _working.put("operador", StaticVars.operador);
                    _working.put("funcion", "mano_de_obra_correctivo");
                    SQLiteAdapter.offlineList.add(_working);
                    mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
                    // After queueing, the avisos preference flag is set to 1.
                    new MyPreferences(getApplicationContext()).saveData("avisos","1");
                }catch (Exception e){
                    Log.e("Error:",e.toString());
                }
            }
        });

        adapterGastos = new GastosListCorrectivoAdapter(this, R.layout.item_gastos, new ArrayList<GastosCorrectivo>());
        ExpandableHeightListView listViewGASTOMATERIAL = (ExpandableHeightListView) findViewById(R.id.listViewGASTOMATERIALCorrectivo);
        listViewGASTOMATERIAL.setAdapter(adapterGastos);
        listViewGASTOMATERIAL.setExpanded(true);

        adapterArchivos = new ArchivosListCorrectivoAdapter(this, R.layout.item_archivos, new ArrayList<ArchivosCorrectivo>());
        ExpandableHeightListView listViewArchivosAdjuntos = (ExpandableHeightListView) findViewById(R.id.listViewArchivosAdjuntosCorrectivo);
        listViewArchivosAdjuntos.setAdapter(adapterArchivos);
        listViewArchivosAdjuntos.setExpanded(true);

        // This first fill reads the same tables that refreshGrids reads again at the end of
        // onCreate. refreshGrids clears each list before refilling it whenever its query returns
        // rows, so rows are not shown twice.
        try {
        /* Llenar Gastos */
            mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
            mySQLiteAdapter.openToRead();
            query = "SELECT * from "+"gastos_correctivo"+" where "+"cod_correctivo"+"=?;";
            mCursor1 = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{StaticVars.aviso});

            if (mCursor1.moveToFirst()) {
                do {
                    String ga_material = mCursor1.getString(mCursor1.getColumnIndex("material"));
                    String ga_precio = mCursor1.getString(mCursor1.getColumnIndex("precio"));
                    String ga_unidades = mCursor1.getString(mCursor1.getColumnIndex("unidades"));
                    String idremoto = mCursor1.getString(mCursor1.getColumnIndex("idremoto"));
                    // _id is kept as the item's local id, which borrarGastosOnClickHandler later
                    // uses to delete the row and to drop its queued entries.
                    long _id = Long.parseLong(mCursor1.getString(mCursor1.getColumnIndex("_id")));
                    adapterGastos.insert(new GastosCorrectivo(ga_material,ga_precio,ga_unidades,"", idremoto, _id), 0);
                } while (mCursor1.moveToNext());
            }
            mCursor1.close();

        /* Llenar Archivos */
            query = "SELECT * from " + "archivo_correctivo" + " where " + "cod_correctivo" + "=?;";
            mCursor1 = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{StaticVars.aviso});

            if (mCursor1.moveToFirst()) {
                do {
                    String ar_archivo = mCursor1.getString(mCursor1.getColumnIndex("archivo"));
                    String ar_src = mCursor1.getString(mCursor1.getColumnIndex("src"));
                    adapterArchivos.insert(new ArchivosCorrectivo(ar_archivo, ar_src), 0);
                } while (mCursor1.moveToNext());
            }
            mCursor1.close();
        }catch (Exception e){
            Log.e("Error: ", e.toString());
        }

        // Reset here, so it stays false until modificaManoDeObraOnClickHandler sets it.
        StaticVars.modificandoManoObra=false;
        FloatingActionButton floatingActionButton1 = (FloatingActionButton) findViewById(R.id.floating_action_button1);

        // The save button leaves through salir only when guardaObservaciones returns true. On
        // false the user stays on the screen to fix what the toast reported; an exception thrown
        // here still leaves the screen.
        floatingActionButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(guardaObservaciones()) {
                        salir();
                    }
                }catch (Exception ex){
                    Log.e("Error: ",ex.toString());
                    salir();
                }
            }
        });
        // The state popup is built by a chain of independent ifs, each replacing popupMenu, so the
        // last matching rule wins. Example: operador respro with per_usuario OPERARIO passes the
        // OPERARIO block and then the respro/ADMINISTRADOR block, so the final menu includes
        // ANULADO. Item ids differ between blocks, but onMenuItemClick reads only the title.
        try {
            cbo_estado = (TextView)findViewById(R.id.txt_avi_tipo_estado);
            // estado_txt is set by onItemClick. The text set here is overwritten with
            // StaticVars.estadoAviso at the end of this block.
            if(!StaticVars.estado_txt.equals("")){
                cbo_estado.setText(StaticVars.estado_txt);
            }
            cbo_estado.setOnClickListener(this);
            if(!StaticVars.operador.equals("respro")){
                Context wrapper1 = new ContextThemeWrapper(this, R.style.Theme_PopupMenu);
                View anchorEstado = findViewById(R.id.txt_avi_tipo_estado);
                popupMenu = new PopupMenu(wrapper1, anchorEstado);
                popupMenu.getMenu().add(0, 1, 0, "PENDIENTE DE REVISION");
                // For any operador other than respro, this menu offers FINALIZADO only to the
                // order's detector. The role blocks below may replace it with a menu that offers
                // FINALIZADO to everyone in that role.
                if(StaticVars.detector.equals(StaticVars.operador)){
                    popupMenu.getMenu().add(0, 2, 0, "FINALIZADO");
                }
            }else {
                Context wrapper1 = new ContextThemeWrapper(this, R.style.Theme_PopupMenu);
                View anchorEstado = findViewById(R.id.txt_avi_tipo_estado);
                popupMenu = new PopupMenu(wrapper1, anchorEstado);
                popupMenu.getMenu().add(0, 0, 0, "PENDIENTE DE REVISION");
                popupMenu.getMenu().add(0, 1, 0, "REABIERTA");
                popupMenu.getMenu().add(0, 2, 0, "FINALIZADO");
            }
            if(StaticVars.operador.equals("01resman")){
                Context wrapper1 = new ContextThemeWrapper(this, R.style.Theme_PopupMenu);
                View anchorEstado = findViewById(R.id.txt_avi_tipo_estado);
                popupMenu = new PopupMenu(wrapper1, anchorEstado);
                popupMenu.getMenu().add(0, 0, 0, "PENDIENTE DE REVISION");
                popupMenu.getMenu().add(0, 1, 0, "REABIERTA");
                popupMenu.getMenu().add(0, 2, 0, "FINALIZADO");
            }
            if(StaticVars.per_usuario.equals("OPERARIO")){
                Context wrapper1 = new ContextThemeWrapper(this, R.style.Theme_PopupMenu);
                View anchorEstado = findViewById(R.id.txt_avi_tipo_estado);
                popupMenu = new PopupMenu(wrapper1, anchorEstado);
                popupMenu.getMenu().add(0, 0, 0, "PENDIENTE DE REVISION");
                popupMenu.getMenu().add(0, 1, 0, "REABIERTA");
                popupMenu.getMenu().add(0, 2, 0, "FINALIZADO");
            }
            if(StaticVars.per_usuario.equals("GESTIÓN")){
                Context wrapper1 = new ContextThemeWrapper(this, R.style.Theme_PopupMenu);
                View anchorEstado = findViewById(R.id.txt_avi_tipo_estado);
                popupMenu = new PopupMenu(wrapper1, anchorEstado);
                popupMenu.getMenu().add(0, 0, 0, "PENDIENTE DE REVISION");
                popupMenu.getMenu().add(0, 1, 0, "REABIERTA");
                popupMenu.getMenu().add(0, 2, 0, "FINALIZADO");
                popupMenu.getMenu().add(0, 3, 0, "ANULADO");
            }
            if(StaticVars.per_usuario.equals("MANTENIMIENTO")){
                Context wrapper1 = new ContextThemeWrapper(this, R.style.Theme_PopupMenu);
                View anchorEstado = findViewById(R.id.txt_avi_tipo_estado);
                popupMenu = new PopupMenu(wrapper1, anchorEstado);
                popupMenu.getMenu().add(0, 0, 0, "PENDIENTE DE REVISION");
                popupMenu.getMenu().add(0, 1, 0, "REABIERTA");
                popupMenu.getMenu().add(0, 2, 0, "FINALIZADO");
            }
            if(StaticVars.per_usuario.equals("PRODUCCIÓN")){
                Context wrapper1 = new ContextThemeWrapper(this, R.style.Theme_PopupMenu);
                View anchorEstado = findViewById(R.id.txt_avi_tipo_estado);
                popupMenu = new PopupMenu(wrapper1, anchorEstado);
                popupMenu.getMenu().add(0, 0, 0, "PENDIENTE DE REVISION");
                popupMenu.getMenu().add(0, 1, 0, "REABIERTA");
                popupMenu.getMenu().add(0, 2, 0, "FINALIZADO");
            }
            if(StaticVars.operador.equals("respro") || StaticVars.per_usuario.equals("ADMINISTRADOR")) {
                Context wrapper1 = new ContextThemeWrapper(this, R.style.Theme_PopupMenu);
                View anchorEstado = findViewById(R.id.txt_avi_tipo_estado);
                popupMenu = new PopupMenu(wrapper1, anchorEstado);
                popupMenu.getMenu().add(0, 0, 0, "PENDIENTE DE REVISION");
                popupMenu.getMenu().add(0, 1, 0, "REABIERTA");
                popupMenu.getMenu().add(0, 2, 0, "FINALIZADO");
                popupMenu.getMenu().add(0, 3, 0, "ANULADO");
            }

            // The listener is attached only to the menu left after all the rules. An exception
            // earlier in the block skips this line and the final label, and is swallowed.
            popupMenu.setOnMenuItemClickListener(this);
            cbo_estado.setText(StaticVars.estadoAviso);
        }catch (Exception e){}

        // The INNER JOIN keeps only labour rows whose usuario exists in personal. A row for an
        // employee missing from personal stays in the table but does not appear in the list.
        try {
        /* Llenar Mano Obra */
            mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
            mySQLiteAdapter.openToRead();
            query = "SELECT mano_de_obra_correctivo._id, mano_de_obra_correctivo.usuario, mano_de_obra_correctivo.fecha, mano_de_obra_correctivo.desde, mano_de_obra_correctivo.hasta, mano_de_obra_correctivo.idremoto, mano_de_obra_correctivo.cod_correctivo, personal.per_nombre FROM mano_de_obra_correctivo INNER JOIN personal ON mano_de_obra_correctivo.usuario = personal.per_codigo where cod_correctivo=?;";
            mCursor1 = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{StaticVars.aviso});
            if (mCursor1.moveToFirst()) {
                do {
                    String mo_usuario = mCursor1.getString(mCursor1.getColumnIndex("usuario"));
                    String nombre_usuario = mCursor1.getString(mCursor1.getColumnIndex("per_nombre"));
                    String mo_fecha = mCursor1.getString(mCursor1.getColumnIndex("fecha"));
                    String mo_desde = mCursor1.getString(mCursor1.getColumnIndex("desde"));
                    String mo_hasta = mCursor1.getString(mCursor1.getColumnIndex("hasta"));
                    String idremoto = mCursor1.getString(mCursor1.getColumnIndex("idremoto"));
                    long _id = Long.parseLong(mCursor1.getString(mCursor1.getColumnIndex("_id")));
                    adapter.insert(new ManoDeObraCorrectivo(mo_usuario, nombre_usuario, mo_fecha, mo_desde, mo_hasta, idremoto, _id), 0);
                } while (mCursor1.moveToNext());
            }
            mCursor1.close();
            // When there is labour and the operador is the responsable, the label is set to CURSO
            // or REABIERTA to match estadoAviso; for other states it keeps the text set above. A
            // null StaticVars.responsable throws here and is logged.
            if (adapter.getCount()>0 && StaticVars.responsable.equals(StaticVars.operador)){

                if(StaticVars.estadoAviso.equals("CURSO")) {
                    cbo_estado.setText("CURSO");
                }else if(StaticVars.estadoAviso.equals("REABIERTA")){
                    cbo_estado.setText("REABIERTA");
                }
            }

        }catch (Exception e){
            Log.e("Error: ", e.toString());
        }

        // The touch listener returns false, so the switch still handles the touch and toggles as
        // usual.
        chk_comp_limpieza.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isTouched = true;
                return false;
            }
        });
        chk_comp_limpieza.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isTouched) {
                    isTouched = false;
                }
            }
        });
        // refreshGrids reloads all three lists and starts SyncDownloadArchivos, which may replace
        // the signature images set above once its checks finish.
        refreshGrids();
    }
    /**
     * Sets salirDetalle, starts MainActivity and finishes, like onBackPressed. It is reached from
     * the save button after a successful save, and from that button's exception path.
     */
    private void salir(){
        mySQLiteAdapter.salirDetalle = true;
        Intent iv = new Intent(this, MainActivity.class);
        startActivity(iv);
        finish();
    }
    /**
     * Static counterpart of the technician signature check in onCreate. It reloads _img from
     * AVISO_<aviso>_FIRMA.png, but unlike onCreate and SyncDownloadArchivos it leaves the firmado
     * flag checked by guardaObservaciones unchanged.
     */
    public static void viewSign(){
        String _filePath = StaticVars.rutaDisco.toString();
        _filePath = _filePath + File.separator;
        _filePath = _filePath + "DorlaTo/AVISO_" + StaticVars.aviso + "_FIRMA.png";
        try {
            File _file = new File(StaticVars.rutaDisco+"/DorlaTo/");
            if (!_file.exists()) {
                _file.mkdirs();
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
        File _file = new File(_filePath);
        if (_file.exists()) {
            _img.setImageBitmap(BitmapFactory.decodeFile(_filePath));
        } else {
            _img.setImageResource(R.drawable.firmar);
        }
    }
    /**
     * Linear search of arrResponsableCod for an exact, case-sensitive match; it returns the first
     * matching index or -1. A null val throws on equals, so callers trim and pass a non-null code.
     */
    private int getIndexResponsable(String[] arr, String val) {
        int index = -1;
        for (int i = 0; i < arrResponsableCod.length; i++) {
            if (val.equals(arrResponsableCod[i])) {
                index = i;
                break;
            }
        }

        return index;
    }
    /**
     * Matching is by idremoto only. Rows without one (unsynced, or from the server with none)
     * match nothing.
     */
    private boolean existsManoObra(String idremoto){
        int lenListView = adapter.getCount();
        String idremotoItem="";
        for (int i =0; i<lenListView; i++) {
            idremotoItem = adapter.getItem(i).getIdremoto();
            if(!TextUtils.isEmpty(idremoto) && idremoto.equals(idremotoItem)){
                return true;
            }
        }
        return false;
    }
    /**
     * Same rule as existsManoObra, for expense rows. refreshGrids and RefreshUIOperationGA skip a
     * row only when a listed item already has its non-empty idremoto, so every row that still
     * lacks one is shown.
     */
    private boolean existsGastos(String idremoto){
        String idremotoItem="";
        int lenListView = adapterGastos.getCount();
        for (int i =0; i<lenListView; i++) {
            idremotoItem = adapterGastos.getItem(i).getIdremoto();
            if(!TextUtils.isEmpty(idremoto) && idremoto.equals(idremotoItem)){
                return true;
            }
        }
        return false;
    }
    /**
     * Public handler that takes a View whose tag is the row's ManoDeObraCorrectivo. The old
     * usuario, fecha, desde and hasta go into StaticVars, and editManoDeObra uses them as the
     * lookup key when the editor comes back with listv modificamanoobra.
     */
    public void modificaManoDeObraOnClickHandler(View v) {
        final ManoDeObraCorrectivo _item = (ManoDeObraCorrectivo) v.getTag();
        StaticVars.modificandoManoObra=true;
        StaticVars.usuarioManoObra = _item.getUsuario();
        StaticVars.fechaManoObra = _item.getFecha();
        StaticVars.desdeManoObra = _item.getDesde();
        StaticVars.hastaManoObra = _item.getHasta();

        Intent intent = new Intent(this, ManoDeObraActivity.class);
        startActivityForResult(intent, REQ_CODE);
        IS_PICK=false;
    }
    /**
     * Removes the item from the list and deletes its local row by _id first. A row the server
     * already knows (non-empty idremoto) gets a row in the borrado table through
     * insertarTablasCorrectivo, plus a queued borrado entry carrying that idremoto. A row never
     * sent only has its pending mano_de_obra_correctivo entries dropped from the queue. A null
     * idremoto throws into the swallowed catch, so neither path runs.
     */
    public void borrarManoDeObraOnClickHandler(View v) {
        ManoDeObraCorrectivo itemToRemove = (ManoDeObraCorrectivo) v.getTag();
        adapter.remove(itemToRemove);
        borrarTablasCorrectivo(String.valueOf(itemToRemove.getIdlocal()), "_id", "mano_de_obra_correctivo");
        try {
            if(!itemToRemove.getIdremoto().equals("")){
                ContentValues _cv = new ContentValues();
                _cv.put("tipo", "mano_de_obra_correctivo");
                _cv.put("nombre_archivo", "");
                _cv.put("par_Diario", "");
                _cv.put("par_Aviso", StaticVars.aviso);
                _cv.put("id", itemToRemove.getIdremoto());
                // insertarTablasCorrectivo also replaces mySQLiteAdapter and lastid, so the
                // saveArrayList call below goes through the adapter opened there.
                insertarTablasCorrectivo(_cv,"borrado");

                HashMap<String, String> _working = new HashMap<>();
                _working.put("tipo", "mano_de_obra_correctivo");
                _working.put("nombre_archivo", "");
                _working.put("par_Diario", "");
                _working.put("par_Aviso", StaticVars.aviso);
                _working.put("operador", StaticVars.operador);
                _working.put("id", itemToRemove.getIdremoto());
                _working.put("funcion", "borrado");
                SQLiteAdapter.offlineList.add(_working);
                mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");

            }else{
                setModificado(SQLiteAdapter.offlineList, "idlocal", String.valueOf(itemToRemove.getIdlocal()), "mano_de_obra_correctivo");
            }
        }catch (Exception e){}
    }
    /**
     * Same flow as borrarManoDeObraOnClickHandler, for an expense row, with gastos_correctivo as
     * the table and the queue module.
     */
    public void borrarGastosOnClickHandler(View v) {
        GastosCorrectivo itemToRemove = (GastosCorrectivo) v.getTag();
        adapterGastos.remove(itemToRemove);
        borrarTablasCorrectivo(String.valueOf(itemToRemove.getIdlocal()), "_id", "gastos_correctivo");
        try {
            if(!itemToRemove.getIdremoto().equals("")){
                ContentValues _cv = new ContentValues();
                _cv.put("tipo", "gastos_correctivo");
                _cv.put("nombre_archivo", "");
                _cv.put("par_Diario", "");
                _cv.put("par_Aviso", StaticVars.aviso);
                _cv.put("id", itemToRemove.getIdremoto());
                insertarTablasCorrectivo(_cv,"borrado");

                HashMap<String, String> _working = new HashMap<>();
                _working.put("tipo", "gastos_correctivo");
                _working.put("nombre_archivo", "");
                _working.put("par_Diario", "");
                _working.put("par_Aviso", StaticVars.aviso);
                _working.put("operador", StaticVars.operador);
                _working.put("id", itemToRemove.getIdremoto());
                _working.put("funcion", "borrado");
                SQLiteAdapter.offlineList.add(_working);
                mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");

            }else{
                setModificado(SQLiteAdapter.offlineList, "idlocal", String.valueOf(itemToRemove.getIdlocal()), "gastos_correctivo");
            }
        }catch (Exception e){}
    }
    /**
     * Attachments are keyed by file name: the local row is deleted where archivo equals it, and
     * the queued borrado entry carries the name as both nombre_archivo and id. Unlike labour and
     * expenses, a deletion is queued whether or not the file reached the server. The file on disk
     * is left in place.
     */
    public void borrarArchivoOnClickHandler(View v) {
        ArchivosCorrectivo itemToRemove = (ArchivosCorrectivo) v.getTag();
        adapterArchivos.remove(itemToRemove);
        borrarTablasCorrectivo(itemToRemove.getArchivo(), "archivo", "archivo_correctivo");
        try {
            ContentValues cv = new ContentValues();
            cv.put("tipo", "archivo_correctivo");
            cv.put("nombre_archivo", itemToRemove.getArchivo());
            cv.put("par_Diario", "");
            cv.put("par_Aviso", StaticVars.aviso);
            cv.put("id", "");
            insertarTablasCorrectivo(cv,"borrado");

            HashMap<String, String> _working = new HashMap<>();
            _working.put("tipo", "archivo_correctivo");
            _working.put("nombre_archivo", itemToRemove.getArchivo());
            _working.put("par_Diario", "");
            _working.put("par_Aviso", StaticVars.aviso);
            _working.put("operador", StaticVars.operador);
            _working.put("id", itemToRemove.getArchivo());
            _working.put("funcion", "borrado");
            SQLiteAdapter.offlineList.add(_working);
            mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
        }catch (Exception e){
            Log.e("ERROR:",e.toString());
        }

    }
    /**
     * Opens the attachment from the server, not the local copy. The URL is the link and uploadpath
     * string resources followed by the file name, handed to any app that handles ACTION_VIEW.
     */
    public void openArchivoOnClickHandler(View v) {
        ArchivosCorrectivo _item = (ArchivosCorrectivo) v.getTag();
        String _url = getString(R.string.link) + getString(R.string.uploadpath) + _item.getArchivo();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(_url));
        startActivity(intent);
    }
    public void openFile(File url){
        try {
            Uri uri = Uri.fromFile(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The type is chosen by substring, not by file ending, and the first match wins: a
            // name such as plan.docs.pdf is typed msword because it contains .doc.
            if (url.toString().contains(".doc") || url.toString().contains(".docx")) {
                intent.setDataAndType(uri, "application/msword");
            } else if (url.toString().contains(".pdf")) {
                intent.setDataAndType(uri, "application/pdf");
            } else if (url.toString().contains(".ppt") || url.toString().contains(".pptx")) {
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
            } else if (url.toString().contains(".xls") || url.toString().contains(".xlsx")) {
                intent.setDataAndType(uri, "application/vnd.ms-excel");
            } else if (url.toString().contains(".zip") || url.toString().contains(".rar")) {
                intent.setDataAndType(uri, "application/x-wav");
            } else if (url.toString().contains(".rtf")) {
                intent.setDataAndType(uri, "application/rtf");
            } else if (url.toString().contains(".wav") || url.toString().contains(".mp3")) {
                intent.setDataAndType(uri, "audio/x-wav");
            } else if (url.toString().contains(".gif")) {
                intent.setDataAndType(uri, "image/gif");
            } else if (url.toString().contains(".jpg") || url.toString().contains(".jpeg") || url.toString().contains(".png")) {
                intent.setDataAndType(uri, "image/jpeg");
            } else if (url.toString().contains(".txt")) {
                intent.setDataAndType(uri, "text/plain");
            } else if (url.toString().contains(".3gp") || url.toString().contains(".mpg") ||
                    url.toString().contains(".mpeg") || url.toString().contains(".mpe") || url.toString().contains(".mp4") || url.toString().contains(".avi")) {
                intent.setDataAndType(uri, "video/*");
            } else {
                intent.setDataAndType(uri, "*/*");
            }

            // startActivity receives i: a FileProvider content URI under AUTHORITY with a read
            // grant and no MIME type. getUriForFile throws if AUTHORITY matches no provider
            // declared for the app, or if the file lies outside that provider's paths; the catch
            // logs it.
            Intent i = new Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(this,AUTHORITY,url));
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(i);
        }catch (Exception ex){
            Log.e("Error:",ex.toString());
        }
    }
    /**
     * Must equal the authority of a FileProvider declared for this app, or openFile cannot build
     * its URI.
     */
    private static final String AUTHORITY = "com.commonsware.android.cp.v4file";
    /**
     * super.onBackPressed finishes the activity first, but the rest still runs: MainActivity is
     * opened with salirDetalle set. Nothing is saved on this path.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        try {
            if (_guardarCorrectivo) {
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
        mySQLiteAdapter.salirDetalle = true;
        Intent iv = new Intent(this, MainActivity.class);
        startActivity(iv);
        finish();
    }
    /**
     * Validates the chosen state and, if every check passes, writes the avisos row and returns
     * true. A failed check shows a toast and returns false; any exception is logged and also gives
     * false. For PENDIENTE DE REVISION the checks run in this order: technician signature, client
     * signature file, limpieza switch, non-empty repairs text, at least one labour row, every
     * labour row closed. FINALIZADO needs limpieza and, when the layout has that switch, revisado.
     */
    private boolean guardaObservaciones() {

        try {
            _guardarCorrectivo = true;
            // The state comes from the label text, which the popup sets from the item title, so
            // the comparisons below are plain string matches against those titles.
            String _estado = cbo_estado.getText().toString();
            // _responsable stays empty, so the ASIGNADO and REABIERTA tests further down match
            // only when StaticVars.operador is also empty.
            String _responsable = "";
            mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
            mySQLiteAdapter.openToWrite();
            if (_estado.equals("PENDIENTE DE REVISION")) {
                // firmado is set from the technician signature file in onCreate, or by
                // SyncDownloadArchivos.
                if (SQLiteAdapter.firmado == false) {
                    Toast.makeText(getApplicationContext(), "Se Requiere Firma", Toast.LENGTH_LONG).show();
                    return false;
                }
            }

            if (_estado.equals("PENDIENTE DE REVISION")) {
                if (existeFirmaCliente() == false) {
                    Toast.makeText(getApplicationContext(), "Se Requiere Segunda Firma", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            if (_estado.equals("PENDIENTE DE REVISION")) {
                if (!chk_comp_limpieza.isChecked()) {
                    Toast.makeText(getApplicationContext(), "Seleccione Comp Limpieza", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            if (_estado.equals("FINALIZADO")) {
                if (!chk_comp_limpieza.isChecked()) {
                    Toast.makeText(getApplicationContext(), "Seleccione Comp Limpieza", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            // chk_comp_revisado is null when the loaded layout has no such view; the null test and
            // the try keep that from stopping the save.
            try {
                if (chk_comp_revisado != null) {
                    if (_estado.equals("FINALIZADO")) {
                        if (!chk_comp_revisado.isChecked()) {
                            Toast.makeText(getApplicationContext(), "Seleccione Revisado", Toast.LENGTH_LONG).show();
                            return false;
                        }
                    }
                }
            } catch (Exception ex) {}

            // A null tipoCorrectivo throws here, and the outer catch returns false, so nothing is
            // saved for such an order.
            if(SQLiteAdapter.tipoCorrectivo.equals("CORRECTIVO") ||
                    SQLiteAdapter.tipoCorrectivo.equals("CORRECTIVO URGENTE")){
                if(_estado.equals("REABIERTA")){
                    if(txt_motivo_reapertura.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(), "Motivo de Reapertura Requerido", Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
            }

            ContentValues _cv = new ContentValues();
            String avi_averia = "";
            String avi_responsable = "";
            String avi_observaciones = "";
            String avi_motivo_reapertura = "";

            // avi_averia is taken from StaticVars.averia, not from the txt_averia label shown on
            // screen.
            avi_averia = StaticVars.averia;
            avi_observaciones = txt_rep_obs.getText().toString();
            if (_estado.equals("PENDIENTE DE REVISION")) {
                if (txt_rep_obs.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Se Requiere Reparaciones", Toast.LENGTH_LONG).show();
                    return false;
                }
            }

            if (_estado.equals("PENDIENTE DE REVISION")) {
                if (adapter.getCount() == 0) {
                    Toast.makeText(getApplicationContext(), "Se Requiere Mano de Obra", Toast.LENGTH_LONG).show();
                    return false;
                }
            }

            // A row counts as open when hasta is an empty string; a null hasta throws into the
            // outer catch. Example: rows with hasta "10:30" and "" leave MOCompleta false, which
            // blocks PENDIENTE DE REVISION.
            boolean MOCompleta = true;
            for (int _i = 0; _i < adapter.getCount(); _i++) {
                ManoDeObraCorrectivo _mo = adapter.getItem(_i);
                if (_mo.getHasta().equals("")) {
                    MOCompleta = false;
                }
            }

            if (_estado.equals("PENDIENTE DE REVISION")) {
                if (!MOCompleta) {
                    Toast.makeText(getApplicationContext(), "Se Requiere Finaliza Mano de Obra", Toast.LENGTH_LONG).show();
                    return false;
                }
            }

            // Every recognised estadoAviso copies the reason text. Any other value, for example
            // ANULADO, leaves avi_motivo_reapertura empty in the saved row.
            int estadoActual = -1;
            switch (StaticVars.estadoAviso) {
                case "CURSO":
                    estadoActual = 0;
                    break;
                case "ASIGNADO":
                    estadoActual = 1;
                    break;
                case "REABIERTA":
                    estadoActual = 2;
                    break;
                case "FINALIZADO":
                    estadoActual = 3;
                    break;
                case "PENDIENTE DE REVISION":
                    estadoActual = 4;
                    break;
            }

            switch (estadoActual){
                case 0:
                    avi_motivo_reapertura = txt_motivo_reapertura.getText().toString();
                    break;
                case 1:
                    avi_motivo_reapertura = txt_motivo_reapertura.getText().toString();
                    break;
                case 2:
                    avi_motivo_reapertura = txt_motivo_reapertura.getText().toString();
                    break;
                case 3:
                    avi_motivo_reapertura = txt_motivo_reapertura.getText().toString();
                    break;
                case 4:
                    avi_motivo_reapertura = txt_motivo_reapertura.getText().toString();
                    break;
            }


            // avi_responsable is saved from StaticVars.responsable, which onCreate set from the
            // avisos row. Picking a name in popupResponsable does not change it.
            avi_responsable = StaticVars.responsable;
            _cv.put("avi_averia", avi_averia);
            // avi_estado is stored exactly as the label reads, so the saved state is the chosen
            // popup title.
            _cv.put("avi_estado", cbo_estado.getText().toString());
            _cv.put("avi_responsable", avi_responsable.trim());
            _cv.put("avi_observaciones", avi_observaciones);
            _cv.put("avi_motivo_reapertura", avi_motivo_reapertura);

            // The avisoseditar entry is queued only when the state changed since loading. Example:
            // loaded CURSO and saved CURSO writes only the local row; loaded CURSO and saved
            // PENDIENTE DE REVISION also queues the edit, with detector, category, user type and
            // operador. A null avi_estado_inicial throws, and the save returns false.
            if(!avi_estado_inicial.equals(_estado)){
                HashMap<String, String> _working = new HashMap<>();
                _working.put("idlocal", StaticVars.idaviso);
                _working.put("avi_codigo",StaticVars.aviso);
                _working.put("avi_averia", avi_averia);
                _working.put("avi_estado", cbo_estado.getText().toString());
                _working.put("avi_detector", StaticVars.detector.trim());
                _working.put("avi_responsable", avi_responsable.trim());
                _working.put("avi_observaciones", avi_observaciones);
                _working.put("avi_motivo_reapertura", avi_motivo_reapertura);
                _working.put("avi_categoria", StaticVars.avi_categoria);
                _working.put("per_usuario", StaticVars.per_usuario);
                _working.put("operador",StaticVars.operador);
                _working.put("funcion", "avisoseditar");
                SQLiteAdapter.offlineList.add(_working);
                mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
            }

            if(chk_comp_limpieza.isChecked()==true){
                _cv.put("avi_comp_limpieza", "1");
            }else{
                _cv.put("avi_comp_limpieza", "0");
            }
            // The rules below only decide what modificado holds in the single update that ends the
            // method. The detector rules come first, so an operador who is both detector and
            // responsable gets them for PENDIENTE DE REVISION, FINALIZADO and REABIERTA.
            boolean _modificado=false;
            if(_estado.equals("ASIGNADO") && _responsable.equals(StaticVars.operador)){
                _cv.put("modificado", "");
                _modificado=true;
            }

            if(_estado.equals("REABIERTA") && _responsable.equals(StaticVars.operador)){
                _cv.put("modificado", "");
                _modificado=true;
            }

            // For the detector, PENDIENTE DE REVISION is saved without touching modificado, while
            // FINALIZADO and REABIERTA mark the row with modificado 1.
            if(StaticVars.operador.equals(StaticVars.detector)) {
                if (_estado.equals("PENDIENTE DE REVISION") && _modificado!=true) {
                    mySQLiteAdapter.sqLiteDatabase.update("avisos", _cv, "_id=?", new String[]{StaticVars.idaviso});
                    return true;
                }
                if (_estado.equals("FINALIZADO") && _modificado!=true) {
                    _cv.put("modificado", "1");
                    mySQLiteAdapter.sqLiteDatabase.update("avisos", _cv, "_id=?", new String[]{StaticVars.idaviso});
                    return true;
                }
                if (_estado.equals("REABIERTA") && _modificado!=true) {
                    _cv.put("modificado", "1");
                    mySQLiteAdapter.sqLiteDatabase.update("avisos", _cv, "_id=?", new String[]{StaticVars.idaviso});
                    return true;
                }
            }

            // For the responsable, CURSO is saved without modificado, and any other state sets
            // modificado 1; both paths set the avisos preference flag. When _modificado is true
            // neither branch runs, and the final update below is used.
            if(StaticVars.operador.equals(StaticVars.responsable)){
                if(_estado.equals("CURSO") && _modificado!=true){
                    MyPreferences mp = new MyPreferences(getApplicationContext());
                    mp.saveData("avisos", "1");
                    mySQLiteAdapter.sqLiteDatabase.update("avisos", _cv, "_id=?", new String[]{StaticVars.idaviso});
                    return true;
                }
                if(_modificado!=true) {
                    _cv.put("modificado", "1");
                    MyPreferences mp = new MyPreferences(getApplicationContext());
                    mp.saveData("avisos", "1");
                mySQLiteAdapter.sqLiteDatabase.update("avisos", _cv, "_id=?", new String[]{StaticVars.idaviso});
                return true;
            }
            }

            // An operador who is not the responsable reaches this point for CURSO, which is marked
            // modified. Other states fall through to the plain update below, which keeps whatever
            // modificado the row already had.
            if(!StaticVars.operador.equals(StaticVars.responsable)) {
                if (_estado.equals("CURSO")) {
                    _cv.put("modificado", "1");
                    mySQLiteAdapter.sqLiteDatabase.update("avisos", _cv, "_id=?", new String[]{StaticVars.idaviso});
                    return true;
                }
            }
            // Every case not returned above, including ASIGNADO or REABIERTA with _modificado
            // true, writes _cv once here; modificado then holds whatever the branches put,
            // possibly an empty string.
            mySQLiteAdapter.sqLiteDatabase.update("avisos", _cv, "_id=?", new String[]{StaticVars.idaviso});
            return true;
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
        return false;
    }
    /**
     * There are three paths: a camera result (CAMERA, 2) with IS_PICK set, a gallery result
     * (GALLERY, 1) with IS_PICK set, and otherwise a child screen's extras. A cancelled screen
     * returns no data, so reading its extras throws, and the catch only logs it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == CAMERA && resultCode == RESULT_OK && IS_PICK) {
                String[] projection = {MediaStore.Images.Media.DATA};
                // The DATA column of the MediaStore row created in takePhotoFromCamera gives the
                // captured picture's file path, so mCapturedImageURI must still hold that row's
                // URI.
                Cursor cursor = managedQuery(mCapturedImageURI, projection, null, null, null);
                int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String picturePath = cursor.getString(column_index_data);
                File myFile = new File(picturePath);
                InputStream in = getContentResolver().openInputStream(mCapturedImageURI);
                String displayName = myFile.getName();
                // The extension keeps its dot, for example .jpg from IMG_1.jpg. A name without a
                // dot makes lastIndexOf return -1 and substring throw, which the outer catch logs.
                String extension = displayName.substring(displayName.lastIndexOf("."));
                long sizeKb = myFile.length() / 1024;

                // "HH" is the 24-hour clock, so 14:07:09 and 02:07:09 give different time parts.
                // Two pictures taken in the same second on the same day get the same file name.
                SimpleDateFormat dateformat = new SimpleDateFormat("ddMMyyHHmmss");
                String currentDateandTime = dateformat.format(new Date());

                String fileName ="";
                fileName = "AVISO_" + StaticVars.aviso + "_" + currentDateandTime + extension;

                // A raw copy is written under the AVISO_ name in 1 KB chunks before compression.
                // The target folder must already exist, which onCreate makes sure of.
                OutputStream out = new FileOutputStream(new File(StaticVars.rutaDisco+"/DorlaTo/" + fileName));

                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.close();
                in.close();
                File actualImage = FileUtil.from(this, mCapturedImageURI);
                // The compressor writes a JPEG at quality 50 into DorlaTo under the source's
                // own name. The rename below then moves it onto the AVISO_ name, replacing the raw
                // copy written above.
                new Compressor(this)
                        .setQuality(50)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setDestinationDirectoryPath(StaticVars.rutaDisco + "/DorlaTo/")
                        .compressToFile(actualImage);
                File _filenameFrom = new File(StaticVars.rutaDisco+"/DorlaTo/" + actualImage.getName());
                File _filename = new File(StaticVars.rutaDisco+"/DorlaTo/" + fileName);
                // If rename returns false, the raw copy written above stays under fileName, and
                // that copy is what addArchivos records.
                rename(_filenameFrom, _filename);
                addArchivos(fileName, StaticVars.rutaDisco+"/DorlaTo/" + fileName);

            } else if (requestCode == GALLERY && resultCode == RESULT_OK && IS_PICK) {
                // thePath is the absolute path of a File built from the URI string; the video
                // branch passes it to VideoCompress as its input path.
                Uri contentUri = data.getData();
                String filePath = contentUri.toString();
                File myFile = new File(filePath);
                String thePath = myFile.getAbsolutePath();
                String displayName = null;
                if (filePath.startsWith("content://")) {
                    Cursor cursor = null;
                    try {
                        cursor = getContentResolver().query(contentUri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        }
                    } finally {
                        cursor.close();
                    }
                } else if (filePath.startsWith("file://")) {
                    displayName = myFile.getName();
                }
                String extension = displayName.substring(displayName.lastIndexOf("."));
                InputStream in = null;
                OutputStream out = null;
                try {
                    // The extension match ignores case and includes the dot; any other extension
                    // falls through every case and nothing is added.
                    switch (extension.toLowerCase()) {
                        case ".jpg":
                        case ".jpeg":
                        case ".png":
                            long sizeKb = myFile.length() / 1024;
                            in = getContentResolver().openInputStream(contentUri);

                            SimpleDateFormat dateformat = new SimpleDateFormat("ddMMyyHHmmss");
                            String currentDateandTime = dateformat.format(new Date());
                            String fileName = "AVISO_" + StaticVars.aviso + "_" + currentDateandTime + extension;
                            File actualImage = FileUtil.from(this, data.getData());

                            new Compressor(this)
                                    .setQuality(50)
                                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                    .setDestinationDirectoryPath(StaticVars.rutaDisco + "/DorlaTo/")
                                    .compressToFile(actualImage);
                            File _filenameFrom = new File(StaticVars.rutaDisco+"/DorlaTo/" + actualImage.getName());
                            File _filename = new File(StaticVars.rutaDisco+"/DorlaTo/" + fileName);
                            rename(_filenameFrom, _filename);
                            addArchivos(fileName, StaticVars.rutaDisco+"/DorlaTo/" + fileName);
                            // After a successful rename the source is already gone, so this delete
                            // finds nothing. After a failed rename it removes the compressed file,
                            // leaving no file under fileName although addArchivos has recorded it.
                            _filenameFrom.delete();
                            break;
                        case ".mp4":
                        // Video is copied byte for byte into DorlaTo under the AVISO_ name
                        // before compression starts.
                        case ".MP4":
                            long sizeKb2 = myFile.length() / 1024;
                            in = getContentResolver().openInputStream(contentUri);
                            SimpleDateFormat dateformat2 = new SimpleDateFormat("ddMMyyHHmmss");
                            String currentDateandTime2 = dateformat2.format(new Date());
                            String fileName2 = "AVISO_" + StaticVars.aviso + "_" + currentDateandTime2 + extension;

                            out = new FileOutputStream(new File(StaticVars.rutaDisco + "/DorlaTo/" + fileName2));
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                            String destPath = StaticVars.rutaDisco + "/DorlaTo/";
                            String outputPath = StaticVars.rutaDisco + "/DorlaTo/" + fileName2;
                            // The callbacks are empty, and addArchivos runs right after the call
                            // returns, without waiting for onSuccess or onFail, so the attachment
                            // is recorded with the uncompressed copy's path.
                            VideoCompress.compressVideoLow(thePath, destPath, new VideoCompress.CompressListener() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onFail() {


                                }

                                @Override
                                public void onProgress(float percent) {

                                }
                            });
                            addArchivos(fileName2, StaticVars.rutaDisco + "/DorlaTo/" + fileName2);
                            break;
                    }
                } finally {
                    if (in != null)
                        in.close();
                    if (out != null)
                        out.close();
                }
            } else {
                // The listv extra routes the result: manoobra adds a labour row, gastos adds an
                // expense, and modificamanoobra edits the row chosen in
                // modificaManoDeObraOnClickHandler. Any other listv does nothing, and a missing
                // one makes the switch throw into the catch.
                resultExtras = data.getExtras();
                String b_status = resultExtras.getString("status");
                switch (resultExtras.getString("listv")) {
                    case "manoobra":
                        addManoDeObra(resultExtras.getString("usuario"), resultExtras.getString("nombre_usuario"),
                                resultExtras.getString("fecha"), resultExtras.getString("desde"), resultExtras.getString("hasta"), "");
                        break;
                    case "gastos":
                        addGastos(resultExtras.getString("material"),
                                resultExtras.getString("precio"), resultExtras.getString("unidades"), "");
                        break;
                    case "modificamanoobra":
                        editManoDeObra(resultExtras.getString("usuario"), resultExtras.getString("nombre_usuario"), resultExtras.getString("fecha"),
                                resultExtras.getString("desde"), resultExtras.getString("hasta"));
                        break;
                }
            }
        } catch (Exception e) {
            Log.e("Error:",e.toString());
        }
    }
    /**
     * Row id of the most recent insert made through insertarTablasCorrectivo, or -1 when the
     * SQLite insert fails. The add methods read it right after their insert, as the idlocal of the
     * queued entry and of the list item, so no other insert may run in between.
     */
    private long lastid = 0;
    /**
     * The list item is added first, then the row, then the queued archivo_correctivo entry
     * carrying the new row's id. The archivo_correctivo preference flag is set twice: once by
     * insertarTablasCorrectivo and once at the end here.
     */
    private void addArchivos(String archivo, String src) {
        adapterArchivos.insert(new ArchivosCorrectivo(archivo, src), 0);
        ContentValues cv = new ContentValues();
        cv.put("archivo", archivo);
        cv.put("src", src);
        cv.put("cod_correctivo", StaticVars.aviso);
        cv.put("operador", StaticVars.operador);
        cv.put("modificado","1");

        insertarTablasCorrectivo(cv, "archivo_correctivo");
        HashMap<String, String> _working = new HashMap<>();
        _working.put("archivo", archivo);
        _working.put("src", src);
        _working.put("cod_correctivo", StaticVars.aviso);
        _working.put("operador", StaticVars.operador);
        _working.put("idlocal",String.valueOf(lastid));
        _working.put("funcion", "archivo_correctivo");
        SQLiteAdapter.offlineList.add(_working);
        mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
        MyPreferences mp = new MyPreferences(getApplicationContext());
        mp.saveData("archivo_correctivo", "1");
    }
    /**
     * Inserts a labour row and its list item. The stored idremoto is always empty whatever the
     * argument, while the list item takes the argument; the shown caller passes an empty string.
     * An open row (empty hasta) is stored but not queued; it reaches the queue once closed through
     * the adapter's change listener or editManoDeObra.
     */
    public void addManoDeObra(String usuario, String nombre_usuario, String fecha, String desde, String hasta, String idremoto) {
        ContentValues cv = new ContentValues();
        cv.put("usuario", usuario);
        cv.put("nombre_usuario", nombre_usuario);
        cv.put("fecha", fecha);
        cv.put("desde", desde);
        cv.put("hasta", hasta);
        cv.put("cod_correctivo", StaticVars.aviso);
        cv.put("operador", StaticVars.operador);
        cv.put("idremoto", "");
        cv.put("modificado", "1");

        insertarTablasCorrectivo(cv, "mano_de_obra_correctivo");
        adapter.insert(new ManoDeObraCorrectivo(usuario, nombre_usuario, fecha, desde, hasta, idremoto, lastid), 0);
        // When the operador is the responsable, the state popup is rebuilt with CURSO and
        // PENDIENTE DE REVISION, plus FINALIZADO for the detector. The label is set to CURSO,
        // replacing whatever menu onCreate chose.
        if (adapter.getCount()>0 && StaticVars.responsable.equals(StaticVars.operador)){

            Context wrapper1 = new ContextThemeWrapper(this, R.style.Theme_PopupMenu);
            View anchorEstado = findViewById(R.id.txt_avi_tipo_estado);
            popupMenu = new PopupMenu(wrapper1, anchorEstado);
            popupMenu.getMenu().add(0, 0, 0, "CURSO");
            popupMenu.getMenu().add(0, 1, 0, "PENDIENTE DE REVISION");
            if(StaticVars.detector.equals(StaticVars.operador)){
                popupMenu.getMenu().add(0, 3, 0, "FINALIZADO");
            }
            popupMenu.setOnMenuItemClickListener(this);
            cbo_estado.setText("CURSO");
        }
        if(hasta.equals("")){
            return;
        }
        HashMap<String, String> _working = new HashMap<>();
        _working.put("idlocal",String.valueOf(lastid));
        _working.put("usuario", usuario);
        _working.put("fecha", fecha);
        _working.put("desde", desde);
        _working.put("hasta", hasta);
        _working.put("cod_correctivo", StaticVars.aviso);
        _working.put("operador", StaticVars.operador);
        _working.put("funcion", "mano_de_obra_correctivo");
        SQLiteAdapter.offlineList.add(_working);
        mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
    }
    /**
     * Unlike labour, every expense is queued at once, since an expense has no open state. The
     * queued idlocal is the id of the row just inserted.
     */
    public void addGastos(String material, String precio, String unidades, String idremoto) {
        ContentValues cv = new ContentValues();
        cv.put("material", material);
        cv.put("precio", precio);
        cv.put("unidades", unidades);
        cv.put("cod_correctivo", StaticVars.aviso);
        cv.put("operador", StaticVars.operador);
        cv.put("modificado", "1");

        insertarTablasCorrectivo(cv, "gastos_correctivo");
        adapterGastos.insert(new GastosCorrectivo(material, precio, unidades, "", idremoto, lastid), 0);
        HashMap<String, String> _working = new HashMap<>();
        _working.put("idlocal",String.valueOf(lastid));
        _working.put("material", material);
        _working.put("precio", precio);
        _working.put("unidades", unidades);
        _working.put("cod_correctivo", StaticVars.aviso);
        _working.put("operador", StaticVars.operador);
        _working.put("funcion", "gastos_correctivo");
        SQLiteAdapter.offlineList.add(_working);
        mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
        MyPreferences mp = new MyPreferences(getApplicationContext());
        mp.saveData("gastos_correctivo", "1");
    }
    /**
     * Each call opens a new writable adapter and stores it in mySQLiteAdapter, so callers that
     * save the queue afterwards use this instance. The table name doubles as the preference key
     * flagged 1.
     */
    private void insertarTablasCorrectivo(ContentValues cv, String tabla){
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        lastid = mySQLiteAdapter.sqLiteDatabase.insert(tabla, null, cv);
        new MyPreferences(getApplicationContext()).saveData(tabla, "1");
    }
    /**
     * Deletes every row whose field equals cod, for example _id 42 or a file name. It then clears
     * the table's preference flag to an empty string, the opposite of what
     * insertarTablasCorrectivo writes.
     */
    private void borrarTablasCorrectivo(String cod, String field, String tabla){

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        mySQLiteAdapter.sqLiteDatabase.delete(tabla, field + "=?", new String[]{String.valueOf(cod)});
        MyPreferences mp = new MyPreferences(getApplicationContext());
        mp.saveData(tabla, "");
    }
    /**
     * Edits the labour row chosen in modificaManoDeObraOnClickHandler. The matching rows are read
     * before the update, because the update rewrites fecha, desde and hasta, the columns the
     * lookup uses; afterwards the old values would find nothing. The whole list is then rebuilt
     * from the join. usuario is not updated, so the employee on the row cannot change here.
     */
    public void editManoDeObra(String usuario, String nombre_usuario, String fecha, String desde, String hasta) {
        ContentValues _cv = new ContentValues();
        _cv.put("fecha", fecha);
        _cv.put("desde", desde);
        _cv.put("hasta", hasta);
        _cv.put("modificado", "1");

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        String where = "usuario" + "=? And ";
        where += "fecha" + "=? And ";
        where += "desde" + "=? And ";
        where += "hasta" + "=? And cod_correctivo=? ";
        // The row is located by its old values, which modificaManoDeObraOnClickHandler saved in
        // StaticVars before opening the editor, within this order. These must still match the
        // stored row, or nothing is updated.
        String[] whereArgs = new String[]{StaticVars.usuarioManoObra, StaticVars.fechaManoObra, StaticVars.desdeManoObra, StaticVars.hastaManoObra, StaticVars.aviso};
        Cursor filas = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT _id, idremoto FROM mano_de_obra_correctivo WHERE " + where, whereArgs);
        // The row's entry still queued is dropped, one the server already holds (idremoto) is
        // queued for deletion, and a finished row is queued with its new values.
        while (filas.moveToNext()) {
            setModificado(SQLiteAdapter.offlineList, "idlocal", filas.getString(0), "mano_de_obra_correctivo");
            if (!TextUtils.isEmpty(filas.getString(1))) {
                HashMap<String, String> _borrado = new HashMap<>();
                _borrado.put("tipo", "mano_de_obra_correctivo");
                _borrado.put("nombre_archivo", "");
                _borrado.put("par_Diario", "");
                _borrado.put("par_Aviso", StaticVars.aviso);
                _borrado.put("operador", StaticVars.operador);
                _borrado.put("id", filas.getString(1));
                _borrado.put("funcion", "borrado");
                SQLiteAdapter.offlineList.add(_borrado);
            }
            // Example: a never-synced row from 08:00 with empty hasta, edited to 08:00 to 10:30,
            // has no queue entry to drop and queues no deletion; it gains one entry with its _id
            // and the new times.
            if (!hasta.equals("")) {
                HashMap<String, String> _working = new HashMap<>();
                _working.put("idlocal", filas.getString(0));
                // The queued entry keeps the original employee from StaticVars.usuarioManoObra,
                // matching the stored row, whose usuario is not updated.
                _working.put("usuario", StaticVars.usuarioManoObra);
                _working.put("fecha", fecha);
                _working.put("desde", desde);
                _working.put("hasta", hasta);
                _working.put("cod_correctivo", StaticVars.aviso);
                _working.put("operador", StaticVars.operador);
                _working.put("funcion", "mano_de_obra_correctivo");
                SQLiteAdapter.offlineList.add(_working);
            }
        }
        filas.close();
        mySQLiteAdapter.sqLiteDatabase.update("mano_de_obra_correctivo", _cv, where, whereArgs);
        mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
        adapter.clear();
        MyPreferences mp = new MyPreferences(getApplicationContext());
        mp.saveData("mano_de_obra_correctivo", "1");
        // The reload shows every joined row, without the idremoto check that refreshGrids uses,
        // and inserts each one at the top.
        String query = "SELECT mano_de_obra_correctivo._id, mano_de_obra_correctivo.usuario, mano_de_obra_correctivo.fecha, mano_de_obra_correctivo.desde, mano_de_obra_correctivo.hasta, mano_de_obra_correctivo.cod_correctivo, mano_de_obra_correctivo.idremoto, personal.per_nombre FROM mano_de_obra_correctivo INNER JOIN personal ON mano_de_obra_correctivo.usuario = personal.per_codigo where cod_correctivo=?;";
        Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{StaticVars.aviso});

        if (mCursor.moveToFirst()) {
            do {
                String mo_usuario = mCursor.getString(mCursor.getColumnIndex("usuario"));
                String nombre_usuario2 = mCursor.getString(mCursor.getColumnIndex("per_nombre"));
                String mo_fecha = mCursor.getString(mCursor.getColumnIndex("fecha"));
                String mo_desde = mCursor.getString(mCursor.getColumnIndex("desde"));
                String mo_hasta = mCursor.getString(mCursor.getColumnIndex("hasta"));
                String idremoto = mCursor.getString(mCursor.getColumnIndex("idremoto"));
                long _id = Long.parseLong(mCursor.getString(mCursor.getColumnIndex("_id")));
                adapter.insert(new ManoDeObraCorrectivo(mo_usuario, nombre_usuario2, mo_fecha, mo_desde, mo_hasta,idremoto, _id), 0);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        adapter.notifyDataSetChanged();
    }
    /**
     * Marks the order FINALIZADO locally, with avi_fechar taken from the chosen day.
     * Calendar.getInstance keeps the current time of day, and set changes only year, month and
     * day. The picker's month is zero-based like Calendar's, so month 2 is formatted as 03. The
     * offline queue and modificado are left untouched.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        Calendar c = Calendar.getInstance();
        c.set(year, month, dayOfMonth);

        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
        txt_lblfecharealizado.setText(dateformat.format(c.getTime()));
        try {
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();
            ContentValues _cv = new ContentValues();
            String currentDateandTime = dateformat.format(c.getTime());
            _cv.put("avi_estado", "FINALIZADO");
            _cv.put("avi_fechar", currentDateandTime);
            mySQLiteAdapter.sqLiteDatabase.update("avisos", _cv, "_id=?", new String[]{StaticVars.idaviso});
            txt_lblfecharealizado.setText(currentDateandTime);
            txt_lblfecharealizado.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
    }
    /**
     * Takes the picked entry from list by position, shows it, and keeps it in
     * StaticVars.estado_txt, which onCreate reads when the screen is built.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String item = list[position];
        cbo_estado.setText(item);
        StaticVars.estado_txt = cbo_estado.getText().toString();
        lpw.dismiss();
    }
    /**
     * The state is taken from the item title, so ids that differ between popup versions do not
     * matter. The reopening field is shown for REABIERTA and hidden otherwise, but only for
     * CORRECTIVO and CORRECTIVO URGENTE orders. Returning false reports the click as not handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        String _e = String.valueOf(item.getTitle());
        if(SQLiteAdapter.tipoCorrectivo.equals("CORRECTIVO") ||
                SQLiteAdapter.tipoCorrectivo.equals("CORRECTIVO URGENTE")){
            if(_e.equals("REABIERTA")){
                try {
                    txt_motivo_reapertura.setVisibility(View.VISIBLE);
                }catch (Exception ex){}
                try {
                    lbl_motivo_reapertura.setVisibility(View.VISIBLE);
                }catch (Exception ex){}
            }else {
                try {
                    txt_motivo_reapertura.setVisibility(View.GONE);
                }catch (Exception ex){}
                try {
                    lbl_motivo_reapertura.setVisibility(View.GONE);
                }catch (Exception ex){}
            }
        }
        cbo_estado.setText(_e);
        return false;
    }
    /**
     * Registered only on cbo_estado in onCreate, so every click reaching here opens the state
     * popup built most recently.
     */
    @Override
    public void onClick(View v) {
        popupMenu.show();

    }
    /**
     * Reloads labour, expenses and attachments for StaticVars.aviso, then starts
     * SyncDownloadArchivos. Each list is cleared only when its query returns rows, so an empty
     * table leaves the current items in place. Duplicates are filtered per list: closed labour
     * rows and expenses by idremoto, attachments by file name.
     */
    private void refreshGrids(){

        try {
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToRead();
            String consulta = "SELECT mano_de_obra_correctivo._id, mano_de_obra_correctivo.usuario, mano_de_obra_correctivo.fecha, mano_de_obra_correctivo.desde, mano_de_obra_correctivo.hasta, mano_de_obra_correctivo.cod_correctivo, mano_de_obra_correctivo.idremoto, personal.per_nombre FROM mano_de_obra_correctivo INNER JOIN personal ON mano_de_obra_correctivo.usuario = personal.per_codigo Where cod_correctivo=?;";
            Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(consulta, new String[]{StaticVars.aviso});

            if (mCursor.moveToFirst()) {
                adapter.clear();
                do {
                    String usuario = mCursor.getString(mCursor.getColumnIndex("usuario"));
                    String nombreMO = mCursor.getString(mCursor.getColumnIndex("per_nombre"));
                    String fechaMO = mCursor.getString(mCursor.getColumnIndex("fecha"));
                    String desde = mCursor.getString(mCursor.getColumnIndex("desde"));
                    String hasta = mCursor.getString(mCursor.getColumnIndex("hasta"));
                    String idremoto = mCursor.getString(mCursor.getColumnIndex("idremoto"));
                    long _id = Long.parseLong(mCursor.getString(mCursor.getColumnIndex("_id")));
                    // Open rows are always shown. A closed row is skipped when a row with the same
                    // non-empty idremoto is already in the list. Because the list was just cleared,
                    // only the first closed row read for each idremoto appears.
                    if(hasta.equals("")){
                        adapter.insert(new ManoDeObraCorrectivo(usuario, nombreMO, fechaMO, desde, hasta,idremoto, _id), 0);
                    }else if(!existsManoObra(idremoto)) {
                        adapter.insert(new ManoDeObraCorrectivo(usuario, nombreMO, fechaMO, desde, hasta,idremoto, _id), 0);
                    }
                } while (mCursor.moveToNext());

            }
            mCursor.close();
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }

        try {
            mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
            mySQLiteAdapter.openToRead();
            String consulta = "SELECT * from " + "gastos_correctivo" + " where " + "cod_correctivo" + "=?;";
            Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(consulta, new String[]{StaticVars.aviso});

            if (mCursor.moveToFirst()) {
                adapterGastos.clear();
                do {
                    String ga_material = mCursor.getString(mCursor.getColumnIndex("material"));
                    String ga_precio = mCursor.getString(mCursor.getColumnIndex("precio"));
                    String ga_unidades = mCursor.getString(mCursor.getColumnIndex("unidades"));
                    String idremoto = mCursor.getString(mCursor.getColumnIndex("idremoto"));
                    long _id = Long.parseLong(mCursor.getString(mCursor.getColumnIndex("_id")));
                    if(!existsGastos(idremoto)) {
                        adapterGastos.insert(new GastosCorrectivo(ga_material, ga_precio, ga_unidades, "", idremoto, _id), 0);
                    }
                } while (mCursor.moveToNext());
            }
            mCursor.close();
        }catch (Exception e){
            Log.e("Error: ", e.toString());
        }

/* Llenar Archivos */
        try {
            mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
            mySQLiteAdapter.openToRead();
            String query = "SELECT * from " + "archivo_correctivo" + " where " + "cod_correctivo" + "=?;";
            Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{StaticVars.aviso});

            if (mCursor.moveToFirst()) {
                adapterArchivos.clear();
                do {
                    String ar_archivo = mCursor.getString(mCursor.getColumnIndex("archivo"));
                    String ar_src = mCursor.getString(mCursor.getColumnIndex("src"));
                    // Only the first row with a given name is listed; later rows with the same
                    // archivo are skipped.
                    if(!existsArchivo(ar_archivo)) {
                        adapterArchivos.insert(new ArchivosCorrectivo(ar_archivo, ar_src), 0);
                    }
                } while (mCursor.moveToNext());
            }
            mCursor.close();
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
        // Started after the lists are filled. The task reads firmas_correctivo, which getArchivos
        // fills.
        syncDownloadArchivos = new SyncDownloadArchivos();
        syncDownloadArchivos.execute();
    }
    /**
     * Exact, case-sensitive name comparison. A null archivo throws on equals, and the refresh's
     * catch logs it.
     */
    private Boolean existsArchivo(String archivo) {
        String archivoItem="";
        int lenListView = adapterArchivos.getCount();
        for (int i =0; i<lenListView; i++) {
            archivoItem = adapterArchivos.getItem(i).getArchivo();
            if(archivo.equals(archivoItem)){
                return true;
            }
        }
        return false;
    }
    /**
     * Replaces this order's labour rows with the server's JSON array while manoObra is 0.
     * par_Empleado and par_Fecha are stored as they are, and desde and hasta are built as hours, a
     * colon and minutes, each part passed through agregarCeros with width 2. Inserted rows get no
     * idremoto and no modificado value.
     */
    private void GetDataAsyncTaskManoObra(String json){

        try {
            if(manoObra==0) {
                mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                mySQLiteAdapter.openToWrite();
                // The delete runs before the JSON is parsed, so malformed input still leaves this
                // order without labour rows, and the JSONException is only printed.
                mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_correctivo", "cod_correctivo=?", new String[]{StaticVars.aviso});
                JSONArray responsedat = new JSONArray(json);
                try {
                    for (int i = 0; i < responsedat.length(); i++) {
                        JSONObject jObj = responsedat.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                        mySQLiteAdapter.openToWrite();

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("usuario", jObj.getString("par_Empleado"));
                        contentValues.put("fecha", jObj.getString("par_Fecha"));

                        String desde = mySQLiteAdapter.agregarCeros(jObj.getString("par_HH_Desde"), 2) + ":" + mySQLiteAdapter.agregarCeros(jObj.getString("par_MM_Desde"), 2);
                        String hasta = mySQLiteAdapter.agregarCeros(jObj.getString("par_HH_Hasta"), 2) + ":" + mySQLiteAdapter.agregarCeros(jObj.getString("par_MM_Hasta"), 2);
                        contentValues.put("desde", desde);
                        contentValues.put("hasta", hasta);
                        contentValues.put("cod_correctivo", StaticVars.aviso);
                        contentValues.put("operador", StaticVars.operador);
                        mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_correctivo", null, contentValues);
                    }

                    // An import with at least one row rebuilds the state popup the way
                    // addManoDeObra does, comparing the responsable field read in onCreate with
                    // the operador.
                    if (responsedat.length() > 0 && responsable.equals(StaticVars.operador)){
                        Context wrapper1 = new ContextThemeWrapper(this, R.style.Theme_PopupMenu);
                        View anchorEstado = findViewById(R.id.txt_avi_tipo_estado);
                        popupMenu = new PopupMenu(wrapper1, anchorEstado);
                        popupMenu.getMenu().add(0, 0, 0, "CURSO");
                        popupMenu.getMenu().add(0, 1, 0, "PENDIENTE DE REVISION");
                        if(StaticVars.detector.equals(StaticVars.operador)){
                            popupMenu.getMenu().add(0, 3, 0, "FINALIZADO");
                        }
                        popupMenu.setOnMenuItemClickListener(this);
                        cbo_estado.setText("CURSO");
                    }

                } catch (Exception ex) {
                    Log.e("ERROR::::::::", ex.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {

            e.printStackTrace();
        }
    }
    /**
     * Same replace-all import for expenses while gastos is 0, mapping par_texto, par_precioUnidad
     * and par_unidades to material, precio and unidades. Here too the delete runs before parsing.
     */
    private void GetDataAsyncTaskGastos(String json){

        try {
            if(gastos==0) {
                mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                mySQLiteAdapter.openToWrite();
                mySQLiteAdapter.sqLiteDatabase.delete("gastos_correctivo", "cod_correctivo=?", new String[]{StaticVars.aviso});
                JSONArray responsedat = new JSONArray(json);
                try {
                    for (int i = 0; i < responsedat.length(); i++) {
                        JSONObject jObj = responsedat.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                        mySQLiteAdapter.openToWrite();

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("material", jObj.getString("par_texto"));
                        contentValues.put("precio", jObj.getString("par_precioUnidad"));
                        contentValues.put("unidades", jObj.getString("par_unidades"));
                        contentValues.put("cod_correctivo", StaticVars.aviso);
                        contentValues.put("operador", StaticVars.operador);
                        mySQLiteAdapter.sqLiteDatabase.insert("gastos_correctivo", null, contentValues);
                    }

                } catch (Exception ex) {
                    Log.e("ERROR::::::::", ex.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Replaces this order's attachment and signature rows with the server list, unless archivos is
     * above 0. Both tables are emptied before parsing. src is stored as the folder under rutaDisco
     * plus the server's src value, and cod_correctivo comes from each element rather than from
     * StaticVars.aviso.
     */
    private void getArchivos(String json){
        try {
            if(archivos>0){
                return;
            }
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();
            mySQLiteAdapter.sqLiteDatabase.delete("archivo_correctivo", "cod_correctivo" + "=?", new String[]{StaticVars.aviso});
            mySQLiteAdapter.sqLiteDatabase.delete("firmas_correctivo", "cod_correctivo" + "=?", new String[]{StaticVars.aviso});
            JSONArray responsedat = new JSONArray(json);
            for (int i = 0; i < responsedat.length(); i++) {
                JSONObject jObj = responsedat.getJSONObject(i);
                ContentValues cv = new ContentValues();
                // Entries typed "firma" go to firmas_correctivo. Everything else becomes an
                // attachment. Both src paths point into DorlaTo.
                if(jObj.getString("tipo").equals("firma")){
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    cv = new ContentValues();
                    cv.put("archivo", jObj.getString("archivo"));
                    cv.put("src", StaticVars.rutaDisco+"/DorlaTo/" + jObj.getString("src"));
                    cv.put("cod_correctivo", jObj.getString("cod_correctivo"));
                    cv.put("operador", StaticVars.operador);
                    mySQLiteAdapter.sqLiteDatabase.insert("firmas_correctivo",null,cv);
                }else{
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();

                    cv.put("archivo", jObj.getString("archivo"));
                    cv.put("src", StaticVars.rutaDisco+"/DorlaTo/" + jObj.getString("src"));
                    cv.put("cod_correctivo", jObj.getString("cod_correctivo"));
                    cv.put("operador", StaticVars.operador);
                    mySQLiteAdapter.sqLiteDatabase.insert("archivo_correctivo", null, cv);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs off the main thread over this order's firmas_correctivo rows. For each row whose local
     * file is missing, it calls Utils.getImageFromUploads and then refreshes the technician or the
     * client signature image on the UI thread, depending on the file name. Rows whose file already
     * exists are skipped entirely.
     */
    public class SyncDownloadArchivos extends AsyncTask<Void, Integer, Boolean> {
        protected Boolean doInBackground(Void... values) {
            try {
                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                mySQLiteAdapter.openToRead();
                String consulta = "SELECT * from " + "firmas_correctivo" + " Where cod_correctivo=?";
                Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(consulta, new String[]{StaticVars.aviso});
                if (_mCursor.getCount() > 0) {
                    if (_mCursor.moveToFirst()) {
                        do {
                            String filePath = _mCursor.getString(_mCursor.getColumnIndex("src"));
                            String nombreArchivo = _mCursor.getString(_mCursor.getColumnIndex("archivo"));
                            // The extension keeps its dot, for example .png from
                            // AVISO_9_FIRMA.png. A name without a dot throws, which ends the loop
                            // through the outer catch.
                            String extension = nombreArchivo.substring(nombreArchivo.lastIndexOf("."));
                            File file = new File(filePath);
                            if (!file.exists()) {
                                Utils.getImageFromUploads(getApplicationContext(), nombreArchivo, extension);
                                // The _filePath field is written on this background thread and
                                // read later by the posted Runnable, so the path used is whatever
                                // the field holds when the Runnable runs.
                                _filePath = StaticVars.rutaDisco;
                                _filePath = _filePath + File.separator;
                                _filePath = _filePath + "DorlaTo/AVISO_" + StaticVars.aviso + "_FIRMA.png";

                                try {
                                    File _file = new File(StaticVars.rutaDisco + "/DorlaTo/");
                                    if (!_file.exists()) {
                                        _file.mkdirs();
                                    }
                                } catch (Exception e) {
                                    Log.e("Error: ", e.toString());
                                }
                                File _file = new File(_filePath);
                                // indexOf above 0 means the suffix appears after at least one
                                // character. This technician case tests the fixed
                                // AVISO_<aviso>_FIRMA.png path, not the row's src, and sets
                                // firmado to match; guardaObservaciones reads that flag.
                                if (nombreArchivo.indexOf("_FIRMA.png")>0) {
                                if (_file.exists()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SQLiteAdapter.firmado = true;
                                            _img.setImageBitmap(BitmapFactory.decodeFile(_filePath));
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SQLiteAdapter.firmado = false;
                                            _img.setImageResource(R.drawable.firmar);
                                        }
                                    });
                                }}

                                // This client case tests the row's own src path. _FIRMACLIENTE.png
                                // does not contain _FIRMA.png, because CLIENTE sits between FIRMA
                                // and .png, so a row matches at most one of the two cases.
                                if (nombreArchivo.indexOf("_FIRMACLIENTE.png")>0) {
                                    file = new File(filePath);
                                    if (file.exists()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                _img_firma_cliente.setImageBitmap(BitmapFactory.decodeFile(filePath));
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                _img_firma_cliente.setImageResource(R.drawable.firmar);
                                            }
                                        });
                                    }
                                }
                            }
                        } while (_mCursor.moveToNext());
                    }
                }
                _mCursor.close();
            } catch (Exception ex) {
                ex.getMessage();
            }
            publishProgress(100);
            if (isCancelled()) {
                return true;
            }
            return true;
        }
        protected void onProgressUpdate(Integer... values) {
            int progreso = values[0].intValue();
        }
        protected void onPreExecute() {
        }
        protected void onPostExecute(Boolean result) {
        }
        protected void onCancelled() {
        }
    }
    /**
     * Offers two choices by index: 0 opens the gallery picker and 1 the camera. Showing the dialog
     * returns at once, which is why the caller can set IS_PICK afterwards.
     */
    private void showPictureDialog() {

        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this, R.style.Theme_MyDialog);

        pictureDialog.setTitle("Seleccione una Acción");

        String[] pictureDialogItems = {
                "Seleccione una imagen de la galería",
                "Tomar una Foto"};

        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                choosePhotoFromGallary();
                                break;
                            case 1:
                                takePhotoFromCamera();
                                break;
                        }
                    }
                });
        pictureDialog.show();
    }
    int CAMERA_REQUEST = 1;
    /**
     * GALLERY has the same value 1 as REQ_CODE and PICKFILE_REQUEST_CODE, while CAMERA is 2.
     * onActivityResult therefore relies on IS_PICK to tell a gallery pick from a child screen's
     * result.
     */
    private int GALLERY = 1, CAMERA = 2;
    /**
     * ACTION_PICK on the external images collection. The result arrives with request code GALLERY
     * and carries the picked URI in the returned data.
     */
    public void choosePhotoFromGallary() {

        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY);
    }
    /**
     * Creates an empty MediaStore image row titled temp.jpg and passes its URI as EXTRA_OUTPUT, so
     * the camera app writes the full picture there; onActivityResult reads it back through
     * mCapturedImageURI. If no camera app resolves the intent, nothing happens.
     */
    private void takePhotoFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            String fileName = "temp.jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, fileName);
            mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
            startActivityForResult(takePictureIntent, CAMERA);
        }
    }
    private boolean rename(final File from, final File to) {
        // The checks short-circuit, so nothing is renamed and false is returned when the source or
        // its folder is missing. renameTo works only within one file system, and DorlaTo holds
        // both files.
        return from.getParentFile().exists() && from.exists() && from.renameTo(to);
    }

    /**
     * Drops every queued entry whose campo value equals id and whose funcion equals _modulo. It
     * walks backwards, so a removal shifts only entries already visited. Example: with A (idlocal
     * 5, mano), B (idlocal 5, gastos) and C (idlocal 5, mano), and id 5 for mano, C and then A are
     * removed and B stays. It then clears enviando and saves SQLiteAdapter.offlineList, which
     * every shown caller passes as _offlineList.
     */
    public void setModificado(ArrayList<HashMap<String, String>> _offlineList, String campo, String id, String _modulo) {
        try {
            String valor = "";
            String modulo = "";
            for (int _i = _offlineList.size() - 1; _i > -1; _i--) {
                valor = _offlineList.get(_i).get(campo);
                modulo = _offlineList.get(_i).get("funcion");
                // When id matches an entry that has no funcion, modulo.equals throws and the scan
                // stops. The catch only logs, so the save below is skipped as well.
                if (id.equals(valor) && modulo.equals(_modulo)) {
                    _offlineList.remove(_i);
                }
            }
            mySQLiteAdapter.enviando=false;
            mySQLiteAdapter.saveArrayList(mySQLiteAdapter.offlineList, "offlineList");
        } catch (Exception ex) {
            Log.e("Error:::::::::::::::::: ", ex.toString());
        }
    }
    /**
     * doInBackground only posts a Runnable to the main thread, so the query and the list rebuild
     * both run on the UI thread. The list is cleared only when rows exist, and rows whose idremoto
     * is already listed are skipped.
     */
    class RefreshUIOperationGA extends AsyncTask< String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        String query = "SELECT * from gastos_correctivo where cod_correctivo=?;";
                        Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{StaticVars.aviso});
                        if (mCursor.moveToFirst()) {
                            adapterGastos.clear();
                            do {
                                String ga_material = mCursor.getString(mCursor.getColumnIndex("material"));
                                String pres_precio = mCursor.getString(mCursor.getColumnIndex("precio"));
                                String pres_unidades = mCursor.getString(mCursor.getColumnIndex("unidades"));
                                String idremoto = mCursor.getString(mCursor.getColumnIndex("idremoto"));
                                long _id = Long.parseLong(mCursor.getString(mCursor.getColumnIndex("_id")));
                                if (!existsGastos(idremoto)) {
                                    adapterGastos.insert(new GastosCorrectivo(ga_material, pres_precio, pres_unidades, "", idremoto, _id), 0);
                                }
                            } while (mCursor.moveToNext());
                        }
                        mCursor.close();
                    } catch (Exception e) {
                        Log.e("Error: ", e.toString());
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
    /**
     * Same pattern for labour, with the refreshGrids rule: open rows are always added, and closed
     * rows are skipped when their idremoto is already listed.
     */
    class RefreshUIOperationMO extends AsyncTask< String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        String consulta = "SELECT mano_de_obra_correctivo._id, mano_de_obra_correctivo.usuario, mano_de_obra_correctivo.fecha, mano_de_obra_correctivo.desde, mano_de_obra_correctivo.hasta, mano_de_obra_correctivo.idremoto, mano_de_obra_correctivo.cod_correctivo, mano_de_obra_correctivo.idremoto, personal.per_nombre FROM mano_de_obra_correctivo INNER JOIN personal ON mano_de_obra_correctivo.usuario = personal.per_codigo Where cod_correctivo=?;";
                        Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(consulta, new String[]{StaticVars.aviso});

                        if (mCursor.moveToFirst()) {
                            adapter.clear();
                            do {
                                long _id = Long.parseLong(mCursor.getString(mCursor.getColumnIndex("_id")));
                                String usuario = mCursor.getString(mCursor.getColumnIndex("usuario"));
                                String nombreMO = mCursor.getString(mCursor.getColumnIndex("per_nombre"));
                                String fechaMO = mCursor.getString(mCursor.getColumnIndex("fecha"));
                                String desde = mCursor.getString(mCursor.getColumnIndex("desde"));
                                String hasta = mCursor.getString(mCursor.getColumnIndex("hasta"));
                                String idremoto = mCursor.getString(mCursor.getColumnIndex("idremoto"));

                                if (hasta.equals("")) {
                                    adapter.insert(new ManoDeObraCorrectivo(usuario, nombreMO, fechaMO, desde, hasta, idremoto, _id), 0);
                                } else if (!existsManoObra(idremoto)) {
                                    adapter.insert(new ManoDeObraCorrectivo(usuario, nombreMO, fechaMO, desde, hasta, idremoto, _id), 0);
                                }
                            } while (mCursor.moveToNext());
                        }
                        mCursor.close();
                    } catch (Exception e) {
                        Log.e("Error: ", e.toString());
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
    /**
     * Registration here pairs with removal in onStop, so the refresh and toast receivers react
     * only while the screen is started. Failures are swallowed.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(receiverRefreshGastos,
                    new IntentFilter(REFRESH_MESSAGE_GASTOS_CORRECTIVO));
            LocalBroadcastManager.getInstance(this).registerReceiver(receiverRefreshMO,
                    new IntentFilter(REFRESH_MESSAGE_MANO_DE_OBRA_CORRECTIVO));
            LocalBroadcastManager.getInstance(this).registerReceiver(receiverRefreshLAUNCH_TOAST,
                    new IntentFilter("LAUNCH_TOAST"));
        } catch (final Exception e) {

        }
    }
    /**
     * Removes the three receivers registered in onStart, before super.onStop runs.
     */
    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverRefreshGastos);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverRefreshMO);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverRefreshLAUNCH_TOAST);
        super.onStop();
    }
    /**
     * unregisterReceiver throws when the receiver was never registered, for example if
     * registration failed in onCreate. The catch swallows that, so super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(mNetworkReceiver);
        } catch (Exception ex){}
        super.onDestroy();
    }
    /**
     * Every API branch registers the same CONNECTIVITY_ACTION filter on the activity context.
     */
    private void registerNetworkBroadcastForNougat() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            } else {
                registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        } catch (Exception ex){}
    }
    private BroadcastReceiver MyReceiver = null;
    public void broadcastIntent() {
        registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    /**
     * Returns true when any queued entry's funcion equals _modulo, scanning from the end. Example:
     * a queue holding mano_de_obra_correctivo and borrado entries gives true for borrado and false
     * for firma. An entry without funcion throws, and the catch makes the result false.
     */
    public boolean getEnvioFirma(ArrayList<HashMap<String, String>> _offlineList,String _modulo) {
        try {
            String modulo = "";
            for (int _i = _offlineList.size() - 1; _i > -1; _i--) {
                modulo = _offlineList.get(_i).get("funcion");

                if (modulo.equals(_modulo)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            Log.e("Error::::::::::::::::::", ex.toString());
        }
        return false;
    }
    /**
     * Checks only that AVISO_<aviso>_FIRMACLIENTE.png exists under rutaDisco; unlike
     * viewSignClient it creates no folder. guardaObservaciones calls it as the second signature
     * check for PENDIENTE DE REVISION.
     */
    private boolean existeFirmaCliente(){
        String _filePath = StaticVars.rutaDisco.toString();
        _filePath = _filePath + File.separator;
        _filePath = _filePath + "DorlaTo/AVISO_" + StaticVars.aviso + "_FIRMACLIENTE.png";
        try {
            File _file = new File(_filePath);
            if (!_file.exists()) {
              return false;
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            return false;
        }
        return true;
    }

}
