/*
 * Builds a new corrective maintenance notice (aviso) on the device and stores it for later upload.
 * onCreate picks a layout and the visible fields from SQLiteAdapter.tipoCorrectivo, fills
 * selection popups from local tables, takes a new folio into StaticVars.aviso and opens the
 * machine search. Child screens answer through onActivityResult, which dispatches on the listv
 * extra. Labour, expense and attachment rows are inserted keyed by that folio and mirrored as maps
 * in the static SQLiteAdapter.offlineList. guardarCorrectivo validates and inserts the avisos row;
 * backing out without a save attempt deletes the child rows again.
 */
package com.dorlato.padesa.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.dorlato.padesa.Adapters.ArchivosListCorrectivoAdapter;
import com.dorlato.padesa.Adapters.GastosListCorrectivoAdapter;
import com.dorlato.padesa.Adapters.ItemCursorAdapterAverias;
import com.dorlato.padesa.Adapters.ManoObraListCorrectivoAdapter;
import com.dorlato.padesa.R;
import com.dorlato.padesa.components.CustomEditText;
import com.dorlato.padesa.components.ExpandableHeightListView;
import com.dorlato.padesa.models.ArchivosCorrectivo;
import com.dorlato.padesa.models.Averia;
import com.dorlato.padesa.models.GastosCorrectivo;
import com.dorlato.padesa.models.ManoDeObraCorrectivo;
import com.dorlato.padesa.services.NetworkChangeReceiver;
import com.dorlato.padesa.utils.ConnectionDetector;
import com.dorlato.padesa.utils.FileUtil;
import com.dorlato.padesa.utils.ListViewCustom;
import com.dorlato.padesa.utils.MyPreferences;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;
import com.vincent.videocompressor.VideoCompress;

import id.zelory.compressor.Compressor;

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

/**
 * The activity is also the listener for the estado popup (onMenuItemClick), for the estado field's
 * click (onClick) and for the DatePickerDialog and list-item callbacks. Most state lives in fields
 * and in StaticVars, so methods pass data through them rather than through parameters.
 * StaticVars.aviso keys every child row, and lastid carries the id of the most recent insert from
 * one step to the next.
 */
public class AgregarCorrectivoActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener, View.OnClickListener {
    private BroadcastReceiver MyReceiver=null;

    private TextView txtLblfecha, txtFecha, txtLblempresa,
            txtEmpresa, txtLbledificio, txtEdificio,  txtLblequipo, txtDescripcion,
            txt_rep_obs, txt_avi_situacion, txt_averia, txt_lblfecharealizado, cbo_estado, txt_status,
            txtLblestructura, txtAviso, txtEquipo;

    private static final int ONE = 0;
    private static final int TWO = 1;
    private static final int THREE = 2;
    private static final int FOUR = 3;
    private static final int FIVE = 4;
    /**
     * CERO pads single-digit day, month, hour and minute values to two characters. BARRA separates
     * day, month and year in the planning date text.
     */
    private static final String CERO = "0";
    private static final String BARRA = "-";
    /**
     * responsable holds the per_codigo saved as avi_responsable. onCreate sets it to "respro", and
     * only the responsable popup replaces it. TipoOt, departamentos and auditoria are set only
     * when the user picks from their popups. maq_serie arrives with the machine search result.
     */
    private String fechaVista, fechaIso, tempDir, edificio = "", estructura = "", equipo = "", maq_serie, TipoTrabajo, departamentos, TipoOt = "", responsable, auditoria;
    /**
     * Operator count for SOLUCION OPERARIO. The plus and minus buttons and the number dialog all
     * write it, and guardarCorrectivo saves it. The minus button stops at 0, so the buttons never
     * take it below zero.
     */
    int avi_noperario;
    private String[] list;
    private String[] arrTipoTrabajo;
    private String[] arrTipoTrabajoCod;
    private String[] arrTipoOt;
    private String[] arrTipoOtCod;
    private String[] arrDepartamentos;
    private String[] arrDepartamentosCod;
    private String[] arrResponsable;
    private String[] arrResponsableCod;
    private String[] arrAuditoria;
    private String[] arrAuditoriaCod;
    private String[] arrEdificios;
    private String[] arrEdificiosCod;
    private String[] arrEmpresas;
    private String[] arrEmpresasCod;
    private String[] arrEstructuras;
    private String[] arrEstructurasCod;
    private String[] arrEquipos;
    private String[] arrEquiposCod;
    private String[] arrEstado;
    /**
     * Content Uri inserted into MediaStore just before the camera is launched. The camera writes
     * the photo there, and onActivityResult reads it back. It is kept in a field because the
     * result arrives in a later callback.
     */
    private Uri mCapturedImageURI;
    private PopupMenu popupMenu, popupMenuTipoOt, popupDepartamentos, popupMenuEmpresa, popupMenuEdificios, popupMenuEstructuras, popupMenuEquipos, popupResponsable, popupAuditoria;
    private ListPopupWindow lpw;
    int CAMERA_REQUEST = 1;
    private GestureOverlayView gestureOverlayView = null;
    /**
     * IS_PICK is set to true only by the attachments button. The machine, labour and expense
     * launchers, which also use request code 1, set it to false. onActivityResult relies on it to
     * tell a gallery pick (GALLERY is also 1) apart from those results.
     */
    private boolean IS_PICK = false,isTouched = false;;
    /**
     * FileProvider authority used by openFile. getUriForFile throws unless a provider with exactly
     * this authority is declared, and that exception ends in openFile's catch.
     */
    private static final String AUTHORITY = "com.commonsware.android.cp.v4file";
    private RelativeLayout relMain;
    private RelativeLayout relMiddle;
    private RelativeLayout relSide;
    private Bundle resultExtras;
    private SQLiteAdapter mySQLiteAdapter;
    private BroadcastReceiver receiverRefreshGastos;
    private BroadcastReceiver receiverRefreshMO;
    private BroadcastReceiver receiverRefreshLAUNCH_TOAST;
    /**
     * Actions of the local broadcasts that make the labour and expense lists reload. Their
     * receivers are registered in onStart and unregistered in onStop, so a broadcast sent while
     * the activity is stopped is not seen.
     */
    public static final String REFRESH_MESSAGE_MANO_DE_OBRA_CORRECTIVO = "REFRESH_MESSAGE_MANO_DE_OBRA_CORRECTIVO";
    public static final String REFRESH_MESSAGE_GASTOS_CORRECTIVO = "REFRESH_MESSAGE_GASTOS_CORRECTIVO";
    private ManoObraListCorrectivoAdapter adapter;
    private GastosListCorrectivoAdapter adapterGastos;
    private ArchivosListCorrectivoAdapter adapterArchivos;
    /**
     * REQ_CODE, REQUEST_CODE and GALLERY all equal 1, so the request code alone does not identify
     * which child screen returned. onActivityResult therefore also relies on IS_PICK and on the
     * listv extra.
     */
    protected static final int REQ_CODE = 1;
    ProgressBar login_progres;
    TimePicker simpleTimePicker; // Variable for TimePicker
    TextView time,txt_numero_operarios;
    private ProgressBar load_progress;
    private ItemCursorAdapterAverias adapterAverias;
    private PopupMenu popupTipoTrabajo;
    /**
     * cod_maq, maq_codigoint and maq_serie come from the machine search result and stay null until
     * a machine is chosen. cod_maq must be non-empty for guardarCorrectivo to save. All three are
     * sent when fetching the averías of the machine.
     */
    private String empresa="",maq_codigoint,cod_maq;
    /**
     * Set to true at the very start of guardarCorrectivo, before any validation, and set to false
     * by the header back button. onBackPressed deletes this folio's child rows only while it is
     * false. So once a save has been tried, even a rejected one, a later back press keeps the
     * rows.
     */
    private boolean _guardarCorrectivo = false;
    /**
     * Captured when the activity object is constructed. mes, dia and anio give the planning date
     * picker its initial selection; hour and minute come from the same moment.
     */
    public final Calendar c = Calendar.getInstance();
    final int mes      = c.get(Calendar.MONTH);
    final int dia      = c.get(Calendar.DAY_OF_MONTH);
    final int anio     = c.get(Calendar.YEAR);
    int hour = c.get(Calendar.HOUR_OF_DAY);
    int minute = c.get(Calendar.MINUTE);
    /**
     * Minutes chosen in the time picker, saved as avi_tiempo. It stays 0 when no time is chosen.
     */
    int duration;
    private View mView;
    private ImageButton ib_back;
    private AveriasTask mAveriasTask = null;
    private FloatingActionMenu materialDesignFAM;
    private FloatingActionButton btn_cambio_maquina;
    private FloatingActionButton btn_valida_maquina;
    private BroadcastReceiver mNetworkReceiver;
    /**
     * Static so that viewSignClient can refresh the client signature without a reference to the
     * activity. onDestroy clears it only while it still points at that instance's view.
     */
    private static ImageView _img_firma_cliente;
    private ImageView _img;
    private ImageView _plusImageView;
    private ImageView _minusImageView;
    private ListViewCustom _listViewAverias;
    private SwitchCompat _finalizado;
    /**
     * Row id returned by the most recent insert in guardarCorrectivo or insertarTablasCorrectivo.
     * addManoDeObra, addGastos and addArchivos read it right after their own insert to tag the
     * list item and the queue entry, so no other insert may run in between. It is -1 when an
     * insert fails, as SQLiteDatabase.insert reports.
     */
    private long lastid = 0L;

    private static final int REQUEST_CODE = 1;
    @BindView(R.id.txt_lbl_tiempo) TextView txt_lbl_tiempo;
    @BindView(R.id.txt_title) TextView txt_title;
    @BindView(R.id.txt_avi_tipo_estado) TextView txt_avi_tipo_estado;
    @BindView(R.id.txt_responsable) TextView txtResponsable;
    @BindView(R.id.txt_avi_tipo_ot) TextView txt_avi_tipo_ot;
    @BindView(R.id.txt_SubtipoOT) TextView txtSubtipoOT;
    @BindView(R.id.txt_categoria) TextView txtCategoria;
    @BindView(R.id.txt_auditoria) TextView txt_auditoria;
    @BindView(R.id.txt_edificio) TextView txt_edificio;
    @BindView(R.id.txt_equipo) TextView txt_equipo;
    @BindView(R.id.txt_estructura) TextView txt_estructura;
    @BindView(R.id.txt_avi_tipo_departamento) TextView txt_avi_tipo_departamento;
    @BindView(R.id.txt_departamento) TextView txt_departamento;
    @BindView(R.id.txt_fecha_planificacion) TextView txt_fecha_planificacion;
    @BindView(R.id.txt_nro_ot)
    CustomEditText txtNroOt;
    @BindView(R.id.txt_detector) TextView txtDetector;
    @BindView(R.id.txt_coordinador) CustomEditText txtCoordinador;
    @BindView(R.id.txt_prioridad) CustomEditText txtPrioridad;
    @BindView(R.id.txt_avi_situacion) CustomEditText txtAviSituacion;
    @BindView(R.id.txt_tiempo) TextView txt_tiempo;
    @BindView(R.id.cambiarAveria) ImageButton cambiarAveria;
    @BindView(R.id.cambiarMaquina) ImageButton cambiarMaquina;
    @BindView(R.id.cambiarTiempo) ImageButton cambiarTiempo;
    @BindView(R.id.showPicker) ImageButton showPicker;

    /**
     * ButterKnife routes these four image buttons to the time picker, the planning date picker,
     * the machine search and the averías popup. The bindings take effect only once
     * ButterKnife.bind has run in onCreate.
     */
    @OnClick(R.id.cambiarTiempo)
    void doClickTxtTime(ImageButton txtTime) {
        showTimePickerDialog();
    }
        @OnClick(R.id.showPicker)
    void doClickTxtFecha(ImageButton txtfecha) {
        showDatePickerDialog();
    }
    @OnClick(R.id.cambiarMaquina)
    void doClickCambiarMaquina(ImageButton txtMaquina) {
            cambiarMaquina();
    }
    @OnClick(R.id.cambiarAveria)
    void doClickAveria(ImageButton txtAveria) {
        getAverias();
    }
    /**
     * Opens the machine search with request code 1. The chosen machine comes back in
     * onActivityResult with listv "maquina". IS_PICK is cleared so that this result is not taken
     * for a gallery pick.
     */
    private void cambiarMaquina(){
        Intent i = new Intent(this, SearchMaquinasActivity.class);
        startActivityForResult(i, REQUEST_CODE);
        IS_PICK = false;
    }

    /**
     * Shows a date picker that opens on the date captured at construction. The choice goes to
     * txt_fecha_planificacion as dd-MM-yyyy, the text guardarCorrectivo stores as
     * avi_fecha_planificacion. The picker's month is zero-based, hence the +1: day 5 with month
     * index 2 becomes "05-03-" followed by the year.
     */
    private void showDatePickerDialog() {
        DatePickerDialog recogerFecha = new DatePickerDialog(this, R.style.DatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                final int mesActual = month + 1;
                //Formateo el día obtenido: antepone el 0 si son menores de 10
                final String diaFormateado = (dayOfMonth < 10)? CERO + String.valueOf(dayOfMonth):String.valueOf(dayOfMonth);
                //Formateo el mes obtenido: antepone el 0 si son menores de 10
                final String mesFormateado = (mesActual < 10)? CERO + String.valueOf(mesActual):String.valueOf(mesActual);
                //Muestro la fecha con el formato deseado
                txt_fecha_planificacion.setText(diaFormateado + BARRA + mesFormateado + BARRA + year);
            }
        },anio, mes, dia);
        //Muestro el widget
        recogerFecha.show();
    }
    /**
     * Shows a 24-hour picker that starts at 00:00. The choice is written as HH:mm to txt_tiempo
     * and converted to minutes in duration. For 1 h 5 min the parts are padded to "01" and "05",
     * the text becomes "01:05", and duration becomes 60 * 1 + 5 = 65.
     */
    private void showTimePickerDialog() {
        TimePickerDialog timePicker = new TimePickerDialog(this,
                android.R.style.Theme_Holo_Light_Dialog, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                String Hora = String.valueOf(selectedHour);
                String Minu = String.valueOf(selectedMinute);

                if (Hora.length() == 1) {
                    Hora = CERO + Hora;
                }
                if (Minu.length() == 1) {
                    Minu = CERO + Minu;
                }
                String time = Hora + ":" + Minu;
                if(!time.equals("")) {

                    // Splitting the padded text gives back the two numbers: "01:05" yields 1 and
                    // 5.
                    String[] units = time.split(":"); //will break the string up into an array
                    int horas = Integer.parseInt(units[0]); //the first element
                    int minutos = Integer.parseInt(units[1]); //the second element
                    duration = 60 * horas + minutos;
                }
                txt_tiempo.setText(time);
            }
        }, 0, 0, true);
        timePicker.show();
    }

    /**
     * Reloads the client signature from <rutaDisco>/DorlaTo/AVISO_<folio>_FIRMACLIENTE.png, or
     * shows the firmar placeholder when that file does not exist. It returns at once when
     * _img_firma_cliente is null, which is the case before any instance set it or after onDestroy
     * cleared it. The DorlaTo folder is created first if missing, and a failure there is only
     * logged.
     */
    public static void viewSignClient() {
        if (_img_firma_cliente == null) {
            return;
        }
        String filePath = StaticVars.rutaDisco.toString();
        filePath += File.separator;
        String _filePath = filePath + "DorlaTo/AVISO_" + StaticVars.aviso + "_FIRMACLIENTE.png";
        try{
            File _file = new File(StaticVars.rutaDisco + "/DorlaTo/");
            if (!_file.exists()) {
                _file.mkdirs();
            }
        }catch (Exception e){
            Log.e("Error: ", e.toString());
        }
        File _file = new File(_filePath);
        if (_file.exists()){
            Bitmap myBitmap = BitmapFactory.decodeFile(_filePath);
            _img_firma_cliente.setImageBitmap(myBitmap);
        }else{
            _img_firma_cliente.setImageResource(R.drawable.firmar);
        }
    }

    /**
     * Builds the whole screen: layout by type, popups from local tables, click handlers, signature
     * images, list adapters and the new folio, and then it opens the machine search. The per-type
     * blocks near the end run after the common setup and can override its texts, such as the title
     * and txtResponsable. The three broadcast receivers are only created here; they take effect
     * when onStart registers them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout depends on SQLiteAdapter.tipoCorrectivo, and any value other than the three
        // named types uses agregar_correctivo. Every @BindView id must exist in each of these
        // layouts, because ButterKnife.bind runs right after and fails on a required view it
        // cannot find.
        if (SQLiteAdapter.tipoCorrectivo.equals("INCIDENCIAS DE PRODUCCIÓN")) {
            setContentView(R.layout.agregar_correctivo_incidencia_de_produccion);
        } else if (SQLiteAdapter.tipoCorrectivo.equals("SOLUCION OPERARIO")) {
            setContentView(R.layout.agregar_correctivo_solucion_operario);
        } else if (SQLiteAdapter.tipoCorrectivo.equals("PARO PRODUCCIÓN")) {
            setContentView(R.layout.agregar_correctivo_paro_produccion);
        } else {
            setContentView(R.layout.agregar_correctivo);
        }
        ButterKnife.bind(this);
        // Clears any avería code left over from an earlier notice. guardarCorrectivo stores
        // StaticVars.avi_codaveria, so without this reset a new notice could inherit the old code.
        StaticVars.avi_codaveria = "";
        mNetworkReceiver = new NetworkChangeReceiver();
        registerNetworkBroadcastForNougat();
        ib_back = (ImageButton)findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag makes onBackPressed delete the child rows of this unsaved
                // folio.
                _guardarCorrectivo = false;
                onBackPressed();
            }
        });
        StaticVars.modulo = "agrega_correctivo";
        relMain = (RelativeLayout) findViewById(R.id.rel_main);
        relMiddle = (RelativeLayout) findViewById(R.id.rel_middle);
        txtAviso = (TextView) findViewById(R.id.txt_aviso);
        txtLblfecha = (TextView) findViewById(R.id.txt_lblfecha);
        txtFecha = (TextView) findViewById(R.id.txt_fecha);
        df = new DateFormat();
        // fechaVista is shown to the user as dd-MM-yyyy. fechaIso is the yyyy-MM-dd form saved as avi_fecha.
        fechaVista = df.format("dd-MM-yyyy", new java.util.Date()).toString();
        fechaIso = df.format("yyyy-MM-dd", new java.util.Date()).toString();
        txtFecha.setText(fechaVista);
        txt_fecha_planificacion.setText(fechaVista);

        txtLblempresa = (TextView) findViewById(R.id.txt_lblempresa);
        txtEmpresa = (TextView) findViewById(R.id.txt_empresa);
        txtLbledificio = (TextView) findViewById(R.id.txt_lbledificio);
        txtEdificio = (TextView) findViewById(R.id.txt_edificio);
        txtLblestructura = (TextView) findViewById(R.id.txt_lblestructura);
        txtLblequipo = (TextView) findViewById(R.id.txt_lblequipo);
        relSide = (RelativeLayout) findViewById(R.id.rel_side);
        txtDescripcion = (TextView) findViewById(R.id.txt_descripcion);

        txt_rep_obs = (TextView) findViewById(R.id.txt_rep_obs);
        txt_averia = (TextView) findViewById(R.id.txt_averia);
        txt_status = (TextView) findViewById(R.id.txt_status);
        txt_lblfecharealizado = (TextView) findViewById(R.id.txt_lblfecharealizado);
        txt_avi_situacion = (TextView) findViewById(R.id.txt_avi_situacion);
        cbo_estado = (TextView) findViewById(R.id.txt_avi_tipo_estado);
        txt_avi_tipo_departamento = (TextView) findViewById(R.id.txt_avi_tipo_departamento);
        if(SQLiteAdapter.tipoCorrectivo.equals("SOLUCION OPERARIO")){
            txt_numero_operarios = (TextView) findViewById(R.id.txt_numero_operarios);
            // Number dialog for the operator count, with a range of 0 to 999 and no wrap-around.
            // The picker starts at its minimum, 0, rather than at the current count. Only Aceptar
            // copies the value to avi_noperario and to the text field.
            txt_numero_operarios.setOnClickListener(view -> {
                AlertDialog.Builder d = new AlertDialog.Builder(AgregarCorrectivoActivity.this, R.style.Theme_MyDialog);
                View dialogView = getLayoutInflater().inflate(R.layout.number_picker_dialog, null);
                d.setTitle("Seleccione");
                d.setView(dialogView);
                final NumberPicker numberPicker = (NumberPicker) dialogView.findViewById(R.id.dialog_number_picker);
                numberPicker.setMaxValue(999);
                numberPicker.setMinValue(0);
                numberPicker.setWrapSelectorWheel(false);
                numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    }
                });
                d.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        avi_noperario = numberPicker.getValue();
                        txt_numero_operarios.setText(String.valueOf(numberPicker.getValue()));
                    }
                });
                d.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                AlertDialog alertDialog = d.create();
                alertDialog.show();
            });
        }
        materialDesignFAM = (FloatingActionMenu) findViewById(R.id.material_design_android_floating_action_menu);
        btn_cambio_maquina = (FloatingActionButton) findViewById(R.id.btn_cambio_maquina);
        btn_valida_maquina = (FloatingActionButton) findViewById(R.id.btn_valida_maquina);

        materialDesignFAM.setClosedOnTouchOutside(true);
        btn_valida_maquina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons open captureNFC with startActivity, so whatever happens there does
                // not come back through onActivityResult. StaticVars.motivo tells the two buttons
                // apart, and StaticVars.diario is emptied for both.
                StaticVars.motivo = "VALIDAR MAQUINA";
                StaticVars.diario = "";
                startActivity(new Intent(getApplicationContext(), captureNFC.class));
            }
        });

        btn_cambio_maquina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StaticVars.motivo = "CAMBIO MAQUINA";
                StaticVars.diario = "";
                startActivity(new Intent(getApplicationContext(), captureNFC.class));
            }
        });

        // Menu item ids 0 to 4 are also indexes into arrEstado, and that is how onMenuItemClick
        // turns a chosen item back into its text. ANULADO (id 4) is added only for users whose
        // per_usuario is GESTIÓN, PRODUCCIÓN or ADMINISTRADOR.
        arrEstado = new String[]{"CURSO","PENDIENTE DE REVISION","REABIERTA","FINALIZADO","ANULADO"};
        cbo_estado.setOnClickListener( this );
        Context wrapper = new ContextThemeWrapper(this, R.style.Theme_PopupMenu);
        popupMenu = new PopupMenu(wrapper, findViewById(R.id.txt_avi_tipo_estado));
        popupMenu.getMenu().add(0, 0, 0, "CURSO");
        popupMenu.getMenu().add(0, 1, 0, "PENDIENTE DE REVISION");
        popupMenu.getMenu().add(0, 2, 0, "REABIERTA");
        popupMenu.getMenu().add(0, 3, 0, "FINALIZADO");
        switch (StaticVars.per_usuario) {
            case "GESTIÓN":
            case "PRODUCCIÓN":
            case "ADMINISTRADOR":
                popupMenu.getMenu().add(0, 4, 0, "ANULADO");
                break;
        }
        popupMenu.setOnMenuItemClickListener(this);
        FloatingActionButton floatingActionButton1 = (FloatingActionButton) findViewById(R.id.floating_action_button1);
        // Save button. It leaves the screen only when guardarCorrectivo returns true, so a failed
        // validation keeps the user on the form with the error dialog open. An exception thrown
        // here is logged and the screen is left anyway.
        floatingActionButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(guardarCorrectivo()){
                        onBackPressed();
                    }
                } catch (Exception e) {
                    Log.e("Error: ", e.toString());
                    onBackPressed();
                }
            }
        });
        //Carga de las listas desde la base local
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        // One read connection serves all the popup loads below, and each cursor is closed after
        // its loop.
        mySQLiteAdapter.openToRead();

        //TIPO OT
        popupMenuTipoOt = new PopupMenu(wrapper, findViewById(R.id.txt_SubtipoOT));
        // Each popup below follows one pattern: a row's position becomes both its menu item id and
        // its index in the name and code arrays, so the click listener finds the chosen row
        // through getItemId. For tipoot both arrays hold the same tipoot text. The field starts as
        // AVERÍA while TipoOt stays unset until a pick, and guardarCorrectivo saves the shown
        // text.
        String query = "SELECT * FROM tipoot;";
        Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query,null);
        arrTipoOt = new String[mCursor.getCount()];
        arrTipoOtCod = new String[mCursor.getCount()];
        int _m =0;
        if (mCursor.moveToFirst()) {
            do {
                popupMenuTipoOt.getMenu().add(0, _m, 0, mCursor.getString(mCursor.getColumnIndex("tipoot")));
                arrTipoOtCod[_m] = mCursor.getString(mCursor.getColumnIndex("tipoot"));
                arrTipoOt[_m] = mCursor.getString(mCursor.getColumnIndex("tipoot"));
                _m++;
            }
            while (mCursor.moveToNext());
        }

        mCursor.close();
        popupMenuTipoOt.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                txtSubtipoOT.setText(arrTipoOt[item.getItemId()]);
                TipoOt = arrTipoOtCod[item.getItemId()];
                return false;
            }
        });

        txtSubtipoOT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenuTipoOt.show();
            }
        });
        txtSubtipoOT.setText("AVERÍA");


        //AUDITORIA
        popupAuditoria = new PopupMenu(wrapper, findViewById(R.id.txt_auditoria));
        // Same pattern for auditoria. The chosen text reaches avi_auditoria through txt_auditoria.
        query = "SELECT * FROM auditoria;";
        mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query,null);
        arrAuditoria = new String[mCursor.getCount()];
        arrAuditoriaCod = new String[mCursor.getCount()];
        _m =0;
        if (mCursor.moveToFirst()) {
            do {
                popupAuditoria.getMenu().add(0, _m, 0, mCursor.getString(mCursor.getColumnIndex("auditoria")));
                arrAuditoriaCod[_m] = mCursor.getString(mCursor.getColumnIndex("auditoria"));
                arrAuditoria[_m] = mCursor.getString(mCursor.getColumnIndex("auditoria"));
                _m++;
            }
            while (mCursor.moveToNext());
        }

        mCursor.close();
        popupAuditoria.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                txt_auditoria.setText(arrAuditoria[item.getItemId()]);
                auditoria = arrAuditoriaCod[item.getItemId()];
                return false;
            }
        });



        txt_auditoria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupAuditoria.show();
            }
        });


        //DEPARTAMENTOS
       popupDepartamentos = new PopupMenu(wrapper, findViewById(R.id.txt_departamento));
        // Same pattern for departamentos, keyed by dep_nombre. onCreate later presets the field's
        // text to PRODUCCIÓN, whatever this list holds.
        query = "SELECT * FROM departamentos;";
        mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query,null);
        arrDepartamentos = new String[mCursor.getCount()];
        arrDepartamentosCod = new String[mCursor.getCount()];
        _m =0;
        if (mCursor.moveToFirst()) {
            do {
                popupDepartamentos.getMenu().add(0, _m, 0, mCursor.getString(mCursor.getColumnIndex("dep_nombre")));
                arrDepartamentosCod[_m] = mCursor.getString(mCursor.getColumnIndex("dep_nombre"));
                arrDepartamentos[_m] = mCursor.getString(mCursor.getColumnIndex("dep_nombre"));
                _m++;
            }
            while (mCursor.moveToNext());
        }

        mCursor.close();
        popupDepartamentos.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                txt_departamento.setText(arrDepartamentos[item.getItemId()]);
                departamentos = arrDepartamentosCod[item.getItemId()];
                return false;
            }
        });

        txt_departamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDepartamentos.show();
            }
        });

        //Responsable
        popupResponsable = new PopupMenu(wrapper, findViewById(R.id.txt_responsable));
        // Responsables come from personal: names are shown and per_codigo values are kept. The row
        // whose code is "respro" gives the initial text for CORRECTIVO and CORRECTIVO URGENTE. For
        // CORRECTIVO the type branch further down replaces that text with a fixed label.
        query = "SELECT * FROM personal;";
        mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query,null);
        arrResponsable = new String[mCursor.getCount()];
        arrResponsableCod = new String[mCursor.getCount()];
        _m =0;
        if (mCursor.moveToFirst()) {
            String per_Codigo, per_Nombre;
            do {
                per_Codigo = mCursor.getString(mCursor.getColumnIndex("per_codigo"));
                per_Nombre = mCursor.getString(mCursor.getColumnIndex("per_nombre"));
                popupResponsable.getMenu().add(0, _m, 0, per_Nombre);
                arrResponsableCod[_m] = per_Codigo;
                arrResponsable[_m] = per_Nombre;
                if(per_Codigo.equals("respro")){
                    if(SQLiteAdapter.tipoCorrectivo.equals("CORRECTIVO")){
                        txtResponsable.setText(per_Nombre);
                    }else if(SQLiteAdapter.tipoCorrectivo.equals("CORRECTIVO URGENTE")){
                        txtResponsable.setText(per_Nombre);
                    }
                }
                _m++;
            }
            while (mCursor.moveToNext());
        }

        mCursor.close();
        popupResponsable.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                txtResponsable.setText(arrResponsable[item.getItemId()]);
                responsable = arrResponsableCod[item.getItemId()];
                return false;
            }
        });

        txtResponsable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupResponsable.show();
            }
        });

        // Default code saved as avi_responsable for every type unless the popup changes it. The
        // PARO, INCIDENCIAS and SOLUCION branches blank the shown text but leave this code as it
        // is.
        responsable = "respro";
        //Capture Add Mano de Obra action
        ImageView _addManoObra = (ImageView) findViewById(R.id.addManoObra);
        // guardaObservaciones runs before each child screen so the observation text is written to
        // the avisos row first. StaticVars.modificandoManoObra is cleared here; only
        // modificaManoDeObraOnClickHandler sets it to true, and that handler also stores the entry
        // being edited.
        _addManoObra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardaObservaciones();
                StaticVars.modificandoManoObra = false;
                Intent intent = new Intent(AgregarCorrectivoActivity.this, ManoDeObraActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                IS_PICK = false;
            }
        });

        //Capture Add Gasto Material action
        ImageView _addGastoMaterial = (ImageView) findViewById(R.id.addGastoMaterial);
        _addGastoMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardaObservaciones();
                startActivityForResult(new Intent(AgregarCorrectivoActivity.this, GastosActivity.class), REQUEST_CODE);
                IS_PICK = false;
            }
        });

        //Capture Add Archivos Adjuntos action
        final ImageView _addArchivosAdjuntos = (ImageView) findViewById(R.id.addArchivosAdjuntos);
        // Opens the gallery or camera choice and sets IS_PICK, so onActivityResult treats the next
        // gallery or camera result as an attachment.
        _addArchivosAdjuntos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPictureDialog();
                IS_PICK = true;
            }
        });
        // The technician signature (firma) and the client signature (firma_cliente) each open
        // their own signing screen with REQ_CODE. On return, onActivityResult reloads the
        // technician image when StaticVars.filePath is non-empty.
        _img = (ImageView) findViewById(R.id.firma);
        _img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StaticVars.modulo = "agrega_correctivo";
                guardaObservaciones();
                Intent iv = new Intent(AgregarCorrectivoActivity.this, ActivitySignActivity.class);
                startActivityForResult(iv, REQ_CODE);
            }
        });
        _img_firma_cliente = (ImageView) findViewById(R.id.firma_cliente);
        _img_firma_cliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StaticVars.modulo = "agrega_correctivo";
                Intent iv = new Intent(AgregarCorrectivoActivity.this, ActivitySignClientActivity.class);
                startActivityForResult(iv, REQ_CODE);
            }
        });

        // The plus and minus buttons are looked up only for SOLUCION OPERARIO, the same condition
        // under which txt_numero_operarios is looked up above.
        if(SQLiteAdapter.tipoCorrectivo.equals("SOLUCION OPERARIO")){
            _plusImageView = (ImageView) findViewById(R.id.plusImageView);
            _plusImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    avi_noperario+=1;
                    txt_numero_operarios.setText(String.valueOf(avi_noperario));
                }
            });

            _minusImageView = (ImageView) findViewById(R.id.minusImageView);
            _minusImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(avi_noperario > 0){
                        avi_noperario-=1;
                        txt_numero_operarios.setText(String.valueOf(avi_noperario));
                    }
                }
            });


        }
        // Loads the technician signature for StaticVars.aviso as it stands at this point, from
        // <rutaDisco>/DorlaTo/AVISO_<folio>_FIRMA.png. The placeholder is shown when that file is
        // absent.
        String filePath = StaticVars.rutaDisco.toString();
        filePath += File.separator;
        String _filePath = filePath + "DorlaTo/AVISO_" + StaticVars.aviso + "_FIRMA.png";
        try{
            File _file = new File(StaticVars.rutaDisco + "/DorlaTo/");
            if (!_file.exists()) {
                _file.mkdirs();
            }
        }catch (Exception e){
            Log.e("Error: ", e.toString());

        }
        File _file = new File(_filePath);
        if (_file.exists()){
            Bitmap myBitmap = BitmapFactory.decodeFile(_filePath);
            _img.setImageBitmap(myBitmap);
        }else{
            _img.setImageResource(R.drawable.firmar);
        }
        StaticVars.modificandoManoObra = false;
        // The new folio from the avisos numbering becomes StaticVars.aviso. Every later child row,
        // attachment name and queue entry is keyed by it, and so is the client signature path
        // below. The default title stays only for PARO PRODUCCIÓN and for types not named below,
        // because the other type branches replace it. Emptying StaticVars.filePath means no
        // signature reload happens in onActivityResult until something sets that path again.
        StaticVars.aviso = mySQLiteAdapter.nuevoFolio("avisos");
        txt_title.setText("Agregar Paro de Producción: " + StaticVars.aviso);
        StaticVars.filePath = "";

        // Each list starts empty because the folio was just created. Items are added by
        // addManoDeObra, addGastos and addArchivos, or reloaded by the refresh tasks.
        adapter = new ManoObraListCorrectivoAdapter(this, R.layout.item_mano_obra, new ArrayList<ManoDeObraCorrectivo>());
        ExpandableHeightListView listViewManoObra = (ExpandableHeightListView) findViewById(R.id.listViewManoObraCorrectivo);
        listViewManoObra.setAdapter(adapter);
        listViewManoObra.setExpanded(true);

        filePath = StaticVars.rutaDisco.toString();
        filePath += File.separator;
        // Same check for the client signature, now under the new folio. When no file exists for
        // it, the placeholder appears.
        _filePath = filePath + "DorlaTo/AVISO_" + StaticVars.aviso + "_FIRMACLIENTE.png";
        File __file = new File(_filePath);
try{
        File carpeta = new File(StaticVars.rutaDisco + "/DorlaTo/");
        if (!carpeta.exists()) {
            carpeta.mkdirs();
        }
    }catch (Exception e){
        Log.e("Error: ", e.toString());

}
        File firmaClienteFile = new File(_filePath);
        if (firmaClienteFile.exists()){
            Bitmap myBitmap = BitmapFactory.decodeFile(_filePath);
            _img_firma_cliente.setImageBitmap(myBitmap);
        }
        else{
            _img_firma_cliente.setImageResource(R.drawable.firmar);
        }
        // Called by the labour adapter when an entry gets its end time. The row's hasta is stored,
        // and an entry with the new hasta is queued. This is the point where an entry added
        // without hasta, which addManoDeObra keeps out of the queue, finally gets queued.
        adapter.setOnDataChangeListener(new ManoObraListCorrectivoAdapter.OnDataChangeListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onDataChanged(ManoDeObraCorrectivo m, String hasta)
            {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("hasta", hasta);
                    cv.put("modificado", "1");
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    String usuario = m.getUsuario();
                    String fecha = m.getFecha();
                    String desde = m.getDesde();
                    String where = "usuario=? And ";
                    where += "fecha=? And ";
                    where += "desde=? And ";
                    where += "cod_correctivo=? And ";
                    where += "operador=? ";
                    // The row is matched by usuario, fecha, desde, folio and operador. hasta is
                    // left out of the match because it is the value being set.
                    mySQLiteAdapter.sqLiteDatabase.update("mano_de_obra_correctivo", cv, where,
                            new String[]{String.valueOf(usuario), String.valueOf(fecha), String.valueOf(desde),
                                    String.valueOf(StaticVars.aviso), String.valueOf(StaticVars.operador)});
                    HashMap<String, String> map;
                    map = new HashMap<String, String>();
                    map.put("idlocal", String.valueOf(m.getIdlocal()));
                    map.put("usuario", usuario); map.put("fecha", fecha); map.put("desde", desde); map.put("hasta", hasta);
                    map.put("cod_correctivo", StaticVars.aviso);
                    map.put("operador", StaticVars.operador);
                    // offlineList is static, so this freshly created adapter still sees the queue
                    // shared by every SQLiteAdapter. saveArrayList persists the queue under the
                    // key "offlineList".
                    map.put("funcion", "mano_de_obra_correctivo"); mySQLiteAdapter.offlineList.add(map);
                    mySQLiteAdapter.saveArrayList(mySQLiteAdapter.offlineList, "offlineList");

                    MyPreferences mp = new MyPreferences(getApplicationContext());
                    // The labour preference is reset to "", the same value editManoDeObra writes
                    // after its changes.
                    mp.saveData("mano_de_obra_correctivo", "");
                }catch (Exception e){
                    Log.e("Error:", e.toString());
                }

            }});
        adapterGastos = new GastosListCorrectivoAdapter(this, R.layout.item_gastos, new ArrayList<GastosCorrectivo>());
        ExpandableHeightListView listViewGASTOMATERIAL = (ExpandableHeightListView) findViewById(R.id.listViewGASTOMATERIALCorrectivo);
        listViewGASTOMATERIAL.setAdapter(adapterGastos);
        listViewGASTOMATERIAL.setExpanded(true);

        adapterArchivos = new ArchivosListCorrectivoAdapter(this, R.layout.item_archivos, new ArrayList<ArchivosCorrectivo>());
        ExpandableHeightListView listViewArchivosAdjuntos = (ExpandableHeightListView) findViewById(R.id.listViewArchivosAdjuntosCorrectivo);
        listViewArchivosAdjuntos.setAdapter(adapterArchivos);
        listViewArchivosAdjuntos.setExpanded(true);

        //Abrir Maquina para seleccion.
        cambiarMaquina();

        // Per-type adjustments run after the common setup. CORRECTIVO and CORRECTIVO URGENTE both
        // hide the time row. They differ in priority and title, and only CORRECTIVO sets the fixed
        // responsable label.
        if (SQLiteAdapter.tipoCorrectivo.equals("CORRECTIVO")) {
            txtPrioridad.setText("NORMAL");
            txt_lbl_tiempo.setVisibility(View.GONE);
            txt_tiempo.setVisibility(View.GONE);
            cambiarTiempo.setVisibility(View.GONE);
            txtResponsable.setText("RESPONSABLE PRODUCCIÓN");

            txt_title.setText("Agregar Correctivo: " + StaticVars.aviso);
        }
        if (SQLiteAdapter.tipoCorrectivo.equals("CORRECTIVO URGENTE")) {
            txtPrioridad.setText("URGENTE");
            txt_lbl_tiempo.setVisibility(View.GONE);
            txt_tiempo.setVisibility(View.GONE);
            cambiarTiempo.setVisibility(View.GONE);
            txt_title.setText("Agregar Correctivo Urgente: " + StaticVars.aviso);
        }
        // PARO PRODUCCIÓN shows the time row and the planning date. It hides the responsable, the
        // detector, the observations, the classification labels and seven layout rows. The
        // detector text is still filled with StaticVars.per_Nombre even though its view is hidden.
        if (SQLiteAdapter.tipoCorrectivo.equals("PARO PRODUCCIÓN")) {
            txtPrioridad.setText("NORMAL");
            txt_lbl_tiempo.setVisibility(View.VISIBLE);
            txt_tiempo.setVisibility(View.VISIBLE);
            cambiarTiempo.setVisibility(View.VISIBLE);
            txt_fecha_planificacion.setVisibility(View.VISIBLE);
            showPicker.setVisibility(View.VISIBLE);

            txtResponsable.setVisibility(View.GONE);
            TextView txt_lbl_detector = (TextView) findViewById(R.id.txt_lbl_detector);
            TextView txt_detector = (TextView) findViewById(R.id.txt_detector);
            TextView txt_lbl_fecha_planificacion = (TextView) findViewById(R.id.txt_lbl_fecha_planificacion);
            TextView txt_lbl_prioridad = (TextView) findViewById(R.id.txt_lbl_prioridad);
            TextView txt_lbl_coordinador = (TextView) findViewById(R.id.txt_lbl_coordinador);
            TextView txt_lbl_txt_responsable = (TextView) findViewById(R.id.txt_lbl_txt_responsable);
            TextView txt_lbl_departamento = (TextView) findViewById(R.id.txt_lbl_departamento);
            TextView lbl_SubtipoOT = (TextView) findViewById(R.id.lbl_SubtipoOT);
            TextView lbl_categoria = (TextView) findViewById(R.id.lbl_categoria);
            TextView txt_lbl_auditoria = (TextView) findViewById(R.id.txt_lbl_auditoria);
            TextView txt_rep_obs = (TextView) findViewById(R.id.txt_rep_obs);
            txt_rep_obs.setVisibility(View.GONE);
            txt_lbl_fecha_planificacion.setVisibility(View.VISIBLE);
            txt_lbl_prioridad.setVisibility(View.GONE);
            txt_lbl_coordinador.setVisibility(View.GONE);
            txt_lbl_txt_responsable.setVisibility(View.GONE);
            txt_lbl_departamento.setVisibility(View.GONE);
            lbl_SubtipoOT.setVisibility(View.GONE);
            lbl_categoria.setVisibility(View.GONE);
            txt_lbl_auditoria.setVisibility(View.GONE);
            txt_lbl_detector.setVisibility(View.GONE);
            txt_detector.setVisibility(View.GONE);

            RelativeLayout rel_middle3 = (RelativeLayout) findViewById(R.id.rel_middle3);
            RelativeLayout rel_middle4 = (RelativeLayout) findViewById(R.id.rel_middle4);
            RelativeLayout rel_middle5 = (RelativeLayout) findViewById(R.id.rel_middle5);
            RelativeLayout rel_middle9 = (RelativeLayout) findViewById(R.id.rel_middle9);
            RelativeLayout rel_middle10 = (RelativeLayout) findViewById(R.id.rel_middle10);
            RelativeLayout rel_middle11 = (RelativeLayout) findViewById(R.id.rel_middle11);
            RelativeLayout rel_middle12 = (RelativeLayout) findViewById(R.id.rel_middle12);
            rel_middle3.setVisibility(View.GONE);
            rel_middle4.setVisibility(View.GONE);
            rel_middle5.setVisibility(View.GONE);
            rel_middle9.setVisibility(View.GONE);
            rel_middle10.setVisibility(View.GONE);
            rel_middle11.setVisibility(View.GONE);
            rel_middle12.setVisibility(View.GONE);
            txtDetector.setText(StaticVars.per_Nombre);
            txtResponsable.setText("");
        }

        // INCIDENCIAS DE PRODUCCIÓN hides the classification fields themselves as well as their
        // labels. guardarCorrectivo still saves whatever text those hidden fields hold, such as
        // the preset department and category.
        if (SQLiteAdapter.tipoCorrectivo.equals("INCIDENCIAS DE PRODUCCIÓN")) {
            txtPrioridad.setText("NORMAL");
            txt_lbl_tiempo.setVisibility(View.GONE);
            txt_tiempo.setVisibility(View.GONE);
            cambiarTiempo.setVisibility(View.GONE);
            txt_auditoria.setVisibility(View.GONE);
            txtCategoria.setVisibility(View.GONE);
            txtSubtipoOT.setVisibility(View.GONE);
            txt_departamento.setVisibility(View.GONE);
            txtResponsable.setVisibility(View.GONE);
            txtCoordinador.setVisibility(View.GONE);
            txtPrioridad.setVisibility(View.GONE);
            txt_fecha_planificacion.setVisibility(View.VISIBLE);
            showPicker.setVisibility(View.VISIBLE);


            TextView txt_lbl_detector = (TextView) findViewById(R.id.txt_lbl_detector);
            TextView txt_detector = (TextView) findViewById(R.id.txt_detector);
            TextView txt_lbl_fecha_planificacion = (TextView) findViewById(R.id.txt_lbl_fecha_planificacion);
            TextView txt_lbl_prioridad = (TextView) findViewById(R.id.txt_lbl_prioridad);
            TextView txt_lbl_coordinador = (TextView) findViewById(R.id.txt_lbl_coordinador);
            TextView txt_lbl_txt_responsable = (TextView) findViewById(R.id.txt_lbl_txt_responsable);
            TextView txt_lbl_departamento = (TextView) findViewById(R.id.txt_lbl_departamento);
            TextView lbl_SubtipoOT = (TextView) findViewById(R.id.lbl_SubtipoOT);
            TextView lbl_categoria = (TextView) findViewById(R.id.lbl_categoria);
            TextView txt_lbl_auditoria = (TextView) findViewById(R.id.txt_lbl_auditoria);
            TextView txt_rep_obs = (TextView) findViewById(R.id.txt_rep_obs);
            txt_rep_obs.setVisibility(View.GONE);
            txt_lbl_fecha_planificacion.setVisibility(View.VISIBLE);
            txt_lbl_prioridad.setVisibility(View.GONE);
            txt_lbl_coordinador.setVisibility(View.GONE);
            txt_lbl_txt_responsable.setVisibility(View.GONE);
            txt_lbl_departamento.setVisibility(View.GONE);
            lbl_SubtipoOT.setVisibility(View.GONE);
            lbl_categoria.setVisibility(View.GONE);
            txt_lbl_auditoria.setVisibility(View.GONE);
            txt_lbl_detector.setVisibility(View.GONE);
            txt_detector.setVisibility(View.GONE);

            RelativeLayout rel_middle3 = (RelativeLayout) findViewById(R.id.rel_middle3);
            RelativeLayout rel_middle4 = (RelativeLayout) findViewById(R.id.rel_middle4);
            RelativeLayout rel_middle5 = (RelativeLayout) findViewById(R.id.rel_middle5);
            RelativeLayout rel_middle9 = (RelativeLayout) findViewById(R.id.rel_middle9);
            RelativeLayout rel_middle10 = (RelativeLayout) findViewById(R.id.rel_middle10);
            RelativeLayout rel_middle11 = (RelativeLayout) findViewById(R.id.rel_middle11);
            RelativeLayout rel_middle12 = (RelativeLayout) findViewById(R.id.rel_middle12);
            rel_middle3.setVisibility(View.GONE);
            rel_middle4.setVisibility(View.GONE);
            rel_middle5.setVisibility(View.GONE);
            rel_middle9.setVisibility(View.GONE);
            rel_middle10.setVisibility(View.GONE);
            rel_middle11.setVisibility(View.GONE);
            rel_middle12.setVisibility(View.GONE);
            txtDetector.setText(StaticVars.per_Nombre);
            txtResponsable.setText("");

            txt_title.setText("Agregar Incidencia Producción: " + StaticVars.aviso);

        }
        // SOLUCION OPERARIO leaves the time row and the detector as the layout defines them, hides
        // the classification labels and rows, and shows the planning date.
        if (SQLiteAdapter.tipoCorrectivo.equals("SOLUCION OPERARIO")) {
            txtPrioridad.setText("NORMAL");
            txtResponsable.setVisibility(View.GONE);
            txt_fecha_planificacion.setVisibility(View.VISIBLE);
            showPicker.setVisibility(View.VISIBLE);

            TextView txt_lbl_fecha_planificacion = (TextView) findViewById(R.id.txt_lbl_fecha_planificacion);
            TextView txt_lbl_prioridad = (TextView) findViewById(R.id.txt_lbl_prioridad);
            TextView txt_lbl_coordinador = (TextView) findViewById(R.id.txt_lbl_coordinador);
            TextView txt_lbl_txt_responsable = (TextView) findViewById(R.id.txt_lbl_txt_responsable);
            TextView txt_lbl_departamento = (TextView) findViewById(R.id.txt_lbl_departamento);
            TextView lbl_SubtipoOT = (TextView) findViewById(R.id.lbl_SubtipoOT);
            TextView lbl_categoria = (TextView) findViewById(R.id.lbl_categoria);
            TextView txt_lbl_auditoria = (TextView) findViewById(R.id.txt_lbl_auditoria);
            TextView txt_rep_obs = (TextView) findViewById(R.id.txt_rep_obs);
            txt_rep_obs.setVisibility(View.GONE);
            txt_lbl_fecha_planificacion.setVisibility(View.VISIBLE);
            txt_lbl_prioridad.setVisibility(View.GONE);
            txt_lbl_coordinador.setVisibility(View.GONE);
            txt_lbl_txt_responsable.setVisibility(View.GONE);
            txt_lbl_departamento.setVisibility(View.GONE);
            lbl_SubtipoOT.setVisibility(View.GONE);
            lbl_categoria.setVisibility(View.GONE);
            txt_lbl_auditoria.setVisibility(View.GONE);

            RelativeLayout rel_middle3 = (RelativeLayout) findViewById(R.id.rel_middle3);
            RelativeLayout rel_middle4 = (RelativeLayout) findViewById(R.id.rel_middle4);
            RelativeLayout rel_middle5 = (RelativeLayout) findViewById(R.id.rel_middle5);
            RelativeLayout rel_middle9 = (RelativeLayout) findViewById(R.id.rel_middle9);
            RelativeLayout rel_middle10 = (RelativeLayout) findViewById(R.id.rel_middle10);
            RelativeLayout rel_middle11 = (RelativeLayout) findViewById(R.id.rel_middle11);
            RelativeLayout rel_middle12 = (RelativeLayout) findViewById(R.id.rel_middle12);
            rel_middle3.setVisibility(View.GONE);
            rel_middle4.setVisibility(View.GONE);
            rel_middle5.setVisibility(View.GONE);
            rel_middle9.setVisibility(View.GONE);
            rel_middle10.setVisibility(View.GONE);
            rel_middle11.setVisibility(View.GONE);
            rel_middle12.setVisibility(View.GONE);
            txtDetector.setText(StaticVars.per_Nombre);
            txtResponsable.setText("");
            txt_title.setText("Agregar Solución Operario: " + StaticVars.aviso);

        }

        // These run after all the type branches, so every type starts with department PRODUCCIÓN
        // and a category text equal to the type. The type is also stored as avi_categoria.
        txt_departamento.setText("PRODUCCIÓN");
        txtCategoria.setText(SQLiteAdapter.tipoCorrectivo);

        //Responder al sender cuando haya subido algo. o Cuando Edite Manos de Obra
        receiverRefreshMO = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try{
                    new RefreshUIOperationMO().execute();
                }catch (Exception ignored){

                }
            }
        };

        receiverRefreshLAUNCH_TOAST = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String dato = intent.getStringExtra("SUBIENDO");
                } catch (Exception ignored) {

                }
            }
        };
        //Cuando Edite Gastos
        receiverRefreshGastos = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try{
                    new RefreshUIOperationGA().execute();
                }catch (Exception ignored){

                }
            }
        };
    }

    /**
     * Starts a new AveriasTask on each press of the avería button. Every run shows a fresh popup
     * with a fresh adapter. Exceptions from execute are swallowed.
     */
    private void getAverias() {
        try {
            new AveriasTask().execute();
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the averías for the chosen machine and lets the user pick one. onPreExecute shows
     * the popup and builds an empty adapter. doInBackground only posts the request setup to the UI
     * thread, and the Retrofit callback fills the list when the server answers. A pick sets
     * StaticVars.avi_codaveria and txt_averia, which guardarCorrectivo saves.
     */
    public class AveriasTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute(){
            popUpView = getLayoutInflater().inflate(R.layout.popup_lista_averias, null);
            mpopup = new PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);                // Creating the PopupWindow
            mpopup.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();
            _listViewAverias = (ListViewCustom) popUpView.findViewById(R.id.listViewAverias);
            load_progress = (ProgressBar) popUpView.findViewById(R.id.load_progress);
            adapterAverias = new ItemCursorAdapterAverias(AgregarCorrectivoActivity.this,R.layout.item_averia, new ArrayList<Averia>());
            // Aceptar only closes the popup and keeps whatever avería was clicked. Cancelar also
            // clears StaticVars.avi_codaveria, while txt_averia keeps its text.
            FloatingActionButton accept_dev = (FloatingActionButton)popUpView.findViewById(R.id.accept);
            accept_dev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mpopup.dismiss();
                }
            });
            FloatingActionButton cancel_dev = (FloatingActionButton)popUpView.findViewById(R.id.cancel);
            cancel_dev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StaticVars.avi_codaveria = "";
                    mpopup.dismiss();
                }
            });
        };
        /**
         * All the work runs on the UI thread and the call is enqueued, so this returns true right
         * away, before any answer arrives; onResponse fills the list later. Without connectivity
         * nothing is requested, and the popup stays with its progress bar showing.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            AgregarCorrectivoActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (checkInternet(getApplicationContext())) {
                        try{
                            cacheSize = 10 * 1024 * 1024;
                            cache = new Cache(getCacheDir(), cacheSize);
                            okHttpClient = new OkHttpClient.Builder()
                                    .cache(null)
                                    .build();

                            // The base URL is the link string resource. PostInterface's path
                            // begins with a slash, so Retrofit resolves it from the host root and
                            // drops any path given in that base URL.
                            retrofit = new Retrofit.Builder()
                                    .baseUrl(getString(R.string.link))
                                    .addConverterFactory(ScalarsConverterFactory.create())
                                    .client(okHttpClient)
                                    .build();

                            api = retrofit.create(PostInterface.class);

                            // The form fields action, sync and web are fixed at "1", function
                            // selects getAverias, and the machine code, internal code, serial and
                            // tipoCorrectivo narrow the result. The machine values are null until
                            // the machine search has answered.
                            Call<String> call = api.getInfo("1", "1", "1" ,"getAverias",  cod_maq, maq_codigoint, maq_serie, SQLiteAdapter.tipoCorrectivo);
                            call.enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    if (response.body() != null) {
                                        Log.i("Responsestring", response.body().toString());
                                    }
                                    if (response.isSuccessful() && response.body() != null) {
                                        Log.i("onSuccess", response.body().toString());
                                        String jsonresponse = response.body().toString();
                                        try {
                                            JSONArray responsedat = new JSONArray(jsonresponse);
                                            // An empty array returns early, which leaves the
                                            // progress bar visible and the list empty.
                                            if (responsedat.length()==0){
                                                return;
                                            }
                                            // Each object must carry ave_codigointerno,
                                            // ave_codigoaveria and ave_nombreaveria; a row missing
                                            // any of them is logged and skipped. Items are
                                            // inserted at position 0, so the list shows the server
                                            // order reversed: [A, B, C] is shown as C, B, A.
                                            for (int i =0; i<responsedat.length(); i++) {
                                                JSONObject jsonObj = responsedat.getJSONObject(i);
                                                try {
                                                    String ave_codigointerno = jsonObj.getString("ave_codigointerno");
                                                    String codigo = jsonObj.getString("ave_codigoaveria");
                                                    String nombre = jsonObj.getString("ave_nombreaveria");
                                                    adapterAverias.insert(new Averia(codigo,nombre, ave_codigointerno),0);
                                                }catch (Exception e){
                                                    Log.e("ERROR:::::::::::::", e.toString());
                                                }

                                            }
                                            // The adapter and the click handler are attached only
                                            // when at least one row was parsed.
                                            if (adapterAverias.getCount()>0)
                                            {
                                                _listViewAverias.setAdapter(adapterAverias);
                                                _listViewAverias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> listC, View view, int position, long id) {
                                                        try{
                                                            // A click stores the code, shows the name and closes
                                                            // the popup. Any failure still closes it.
                                                            Averia _a = adapterAverias.getItem(position);
                                                            StaticVars.avi_codaveria = _a.getCodigo();
                                                            txt_averia.setText(_a.getNombre());
                                                            mpopup.dismiss();
                                                        }catch (Exception e){
                                                            mpopup.dismiss();
                                                        }
                                                    }
                                                });
                                            }
                                            // The progress bar is hidden after parsing, whether or
                                            // not any row was usable.
                                            load_progress.setVisibility(View.GONE);


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                }
                            });
                        }catch (Exception ignored){}
                    }
                }
            });
            return true;
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            mAveriasTask = null;
        }
        @Override
        protected void onCancelled() {
            // Runs only if the task is cancelled; it hides the progress bar of the current popup.
            load_progress.setVisibility(View.GONE);
        }

    }

    /**
     * Choice dialog for attachments. Item 0 opens the gallery and item 1 the camera. The result
     * arrives in onActivityResult with GALLERY or CAMERA as the request code.
     */
    private void showPictureDialog() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this, R.style.Theme_MyDialog);
        pictureDialog.setTitle("Seleccione una Acción");
        String[] pictureDialogItems = {
                "Seleccione una imagen de la galería",
                "Tomar una Foto"};
        pictureDialog.setItems(pictureDialogItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                choosePhotoFromGallary();
                                break;
                            case 1:
                                takePhotoFromCamera();
                                break;
                            default:
                                break;
                        }
                    }
                });
        pictureDialog.show();
    }

    /**
     * Request codes for the attachment sources. GALLERY equals 1, the same value as REQUEST_CODE
     * and REQ_CODE, which is why IS_PICK is checked together with it.
     */
    private int GALLERY = 1, CAMERA = 2;
    public void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY);
    }

    /**
     * Inserts an empty MediaStore image entry titled temp.jpg and passes its Uri as EXTRA_OUTPUT,
     * so the camera app writes the full-size photo there instead of returning only a thumbnail.
     * Nothing happens when no camera app resolves the intent.
     */
    private void takePhotoFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            String fileName = "temp.jpg";
            //ContentValues is like a Hashmap
            //use to set file properties
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, fileName);
            mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
            startActivityForResult(takePictureIntent, CAMERA);


        }
    }
    /**
     * Shows msj in a dismissible dialog whose button only closes it. The validation in
     * guardarCorrectivo uses it.
     */
    private void showError(String msj){
        AlertDialog.Builder alertadd = new AlertDialog.Builder(AgregarCorrectivoActivity.this, R.style.Theme_MyDialog);
        alertadd.setTitle("Error");
        alertadd.setMessage(msj);
        alertadd.setCancelable(true);
        alertadd.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {

            }
        });
        alertadd.show();
    }

    /**
     * Validates the form, inserts the avisos row and queues the same data for upload. It returns
     * false when a required field is missing or any step throws, which leaves the user on the
     * form. It returns true once the row, the queue entry and the Conteos value are written. The
     * row and the queue map carry the same columns except where noted below.
     */
    private boolean guardarCorrectivo(){
        try {
            _guardarCorrectivo = true;
            // A machine is required: cod_maq must be non-null and non-empty, and the equipment
            // name must be shown.
            if(cod_maq == null) {
                showError("Campo Equipo es Requerido"); return false;
            }
            if(cod_maq.equals("")) {
                showError("Campo Equipo es Requerido"); return false;
            }
            if(txt_equipo.getText().toString().equals("")) {
                showError("Campo Equipo es Requerido"); return false;
            }
            // Each type is exempted by at most one of the three avería checks, so together they
            // require an avería for every type. For PARO PRODUCCIÓN the second check applies, and
            // for SOLUCION OPERARIO the first.
            if(!SQLiteAdapter.tipoCorrectivo.equals("PARO PRODUCCIÓN")){
                if(txt_averia.getText().toString().equals("")) {
                    showError("Campo Avería es Requerido"); return false;
                }
            }
            if((!SQLiteAdapter.tipoCorrectivo.equals("SOLUCION OPERARIO"))){
                if(txt_averia.getText().toString().equals("")) {showError("Campo Avería es Requerido"); return false;}
            }
            // txt_numero_operarios is looked up only for SOLUCION OPERARIO, so it is read only
            // under that type. The plus, minus and number dialog fill its text.
            if(SQLiteAdapter.tipoCorrectivo.equals("SOLUCION OPERARIO")){
                if(txt_numero_operarios.getText().toString().equals("")) {showError("Campo Nº de Operarios es Requerido"); return false;}
            }
            if(!SQLiteAdapter.tipoCorrectivo.equals("INCIDENCIAS DE PRODUCCIÓN")){
                if(txt_averia.getText().toString().equals("")) {
                    showError("Campo Avería es Requerido"); return false;
                }
            }
            // avi_fecha gets the ISO creation date, avi_fechap the dd-MM-yyyy text shown in
            // txtFecha, and avi_fecha_planificacion the planning field, also in dd-MM-yyyy.
            // avi_estado is always ASIGNADO and avi_urgencia always BAJA.
            ContentValues contentValues = new ContentValues();
            contentValues.put("avi_codigo", StaticVars.aviso);
            contentValues.put("avi_nempresa", txtEmpresa.getText().toString());
            contentValues.put("avi_nedificio", txt_edificio.getText().toString());
            contentValues.put("avi_maquina", cod_maq);
            contentValues.put("avi_nmaquina", txt_equipo.getText().toString());
            contentValues.put("avi_serie", maq_serie);
            contentValues.put("avi_fecha", fechaIso);
            contentValues.put("avi_averia", txt_averia.getText().toString());
            contentValues.put("avi_urgencia", "BAJA");
            contentValues.put("avi_situacion", txt_avi_situacion.getText().toString());
            contentValues.put("avi_marca", "");
            contentValues.put("avi_modelo", "");
            contentValues.put("avi_poblacion", "");
            contentValues.put("avi_domicilio", "");
            contentValues.put("avi_fechar", "");
            contentValues.put("avi_reparado", "");
            contentValues.put("avi_email", StaticVars.usermailid);
            contentValues.put("avi_operario", StaticVars.operador);
            contentValues.put("avi_sec", "");
            contentValues.put("avi_firmado", "");
            contentValues.put("avi_tipo", txt_avi_tipo_ot.getText().toString());
            contentValues.put("avi_estado", "ASIGNADO");
            contentValues.put("avi_fechap", txtFecha.getText().toString());
            contentValues.put("avi_nequipo", txt_equipo.getText().toString());
            contentValues.put("avi_visto", "0");
            contentValues.put("avi_nestructura", txt_estructura.getText().toString());
            contentValues.put("avi_observaciones", txt_rep_obs.getText().toString());


            contentValues.put("avi_tipo_departamento", txt_avi_tipo_departamento.getText().toString());
            contentValues.put("avi_tipo_correctivo", "");
            contentValues.put("avi_tipo_ot", txtSubtipoOT.getText().toString());
            contentValues.put("avi_auditoria", txt_auditoria.getText().toString());
            contentValues.put("avi_categoria", SQLiteAdapter.tipoCorrectivo);
            contentValues.put("avi_subtipoot", txtSubtipoOT.getText().toString());
            contentValues.put("avi_descripcion", txtDescripcion.getText().toString());
            contentValues.put("avi_detector", StaticVars.operador);
            contentValues.put("avi_departamento", txt_departamento.getText().toString());
            contentValues.put("avi_responsable", responsable);
            contentValues.put("avi_coordinador", txtCoordinador.getText().toString());
            contentValues.put("avi_prioridad", txtPrioridad.getText().toString());
            contentValues.put("avi_fecha_planificacion", txt_fecha_planificacion.getText().toString());
            contentValues.put("avi_nro_ot", txtNroOt.getText().toString());
            // avi_tiempo is the minutes from the time picker as text, 0 when none was chosen.
            // avi_noperario is stored as an integer in the row and as text in the queue map.
            contentValues.put("avi_tiempo", String.valueOf(duration));
            contentValues.put("avi_noperario", avi_noperario);
            contentValues.put("avi_guardado_en_app", "1");
            // avi_despachador comes from StaticVars.avi_despachador in the row, while the queue
            // map below takes StaticVars.operador for the same key.
            contentValues.put("avi_despachador", StaticVars.avi_despachador);
            contentValues.put("avi_codaveria", StaticVars.avi_codaveria);
            contentValues.put("modificado", "1");
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();
            // lastid becomes this row's _id and is sent as idlocal, the key setModificado and the
            // delete handlers use to find queue entries.
            lastid = mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, contentValues);
            HashMap<String, String> map;
            map = new HashMap<String, String>();
            map.put("idlocal", String.valueOf(lastid));
            map.put("avi_codigo", StaticVars.aviso);
            map.put("avi_nempresa", txtEmpresa.getText().toString());
            map.put("avi_nedificio", txt_edificio.getText().toString());
            map.put("avi_maquina", cod_maq);
            map.put("avi_nmaquina", txt_equipo.getText().toString());
            map.put("avi_serie", maq_serie);
            map.put("avi_fecha", fechaIso);
            map.put("avi_averia", txt_averia.getText().toString());
            map.put("avi_urgencia", "BAJA");
            map.put("avi_situacion", txt_avi_situacion.getText().toString());
            map.put("avi_marca", "");
            map.put("avi_modelo", "");
            map.put("avi_poblacion", "");
            map.put("avi_domicilio", "");
            map.put("avi_fechar", "");
            map.put("avi_reparado", "");
            map.put("avi_email", StaticVars.usermailid);
            map.put("avi_operario", StaticVars.operador);
            map.put("avi_sec", "");
            map.put("avi_firmado", "");
            map.put("avi_tipo", txt_avi_tipo_ot.getText().toString());
            map.put("avi_estado", "ASIGNADO");
            map.put("avi_fechap", txtFecha.getText().toString());
            map.put("avi_nequipo", txt_equipo.getText().toString());
            map.put("avi_visto", "0");
            map.put("avi_nestructura", txt_estructura.getText().toString());
            map.put("avi_observaciones", txt_rep_obs.getText().toString());


            map.put("avi_tipo_departamento", txt_avi_tipo_departamento.getText().toString());
            map.put("avi_tipo_correctivo", "");
            map.put("avi_tipo_ot", txtSubtipoOT.getText().toString());
            map.put("avi_auditoria", txt_auditoria.getText().toString());
            map.put("avi_categoria", SQLiteAdapter.tipoCorrectivo);
            map.put("avi_subtipoot", txtSubtipoOT.getText().toString());
            map.put("avi_descripcion", txtDescripcion.getText().toString());
            map.put("avi_detector", StaticVars.operador);
            map.put("avi_departamento", txt_departamento.getText().toString());
            map.put("avi_responsable", responsable);
            map.put("avi_coordinador", txtCoordinador.getText().toString());
            map.put("avi_prioridad", txtPrioridad.getText().toString());
            map.put("avi_fecha_planificacion", txt_fecha_planificacion.getText().toString());
            map.put("avi_nro_ot", txtNroOt.getText().toString());
            map.put("avi_tiempo", String.valueOf(duration));
            map.put("avi_guardado_en_app", "1");
            map.put("avi_noperario", String.valueOf(avi_noperario));
            map.put("avi_despachador", StaticVars.operador);
            map.put("operador", StaticVars.operador);
            map.put("avi_codaveria", StaticVars.avi_codaveria);
            // funcion names the table the entry mirrors, and setModificado filters on it together
            // with idlocal.
            map.put("funcion", "avisos");
            mySQLiteAdapter.offlineList.add(map);
            mySQLiteAdapter.saveArrayList(mySQLiteAdapter.offlineList, "offlineList");
            MyPreferences mp = new MyPreferences(getApplicationContext());
            mp.saveData("avisos", "1");
            // Conteos is read only to learn whether it has any row. With no row, a row holding the
            // new folio is inserted. Otherwise the update, whose where clause is empty, sets
            // avisos to the new folio on every row.
            String _query = "SELECT * from Conteos;";
            Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(_query,null);
            boolean _encontrada = false;
            if(_mCursor.moveToFirst()) {
                _encontrada = true;
                do {
                    String avisos = _mCursor.getString(_mCursor.getColumnIndex("avisos"));
                }
                while (_mCursor.moveToNext());
            }

            if(!_encontrada) {
                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                mySQLiteAdapter.openToWrite();
                ContentValues ConteosCV = new ContentValues();
                ConteosCV.put("avisos", StaticVars.aviso);
                mySQLiteAdapter.sqLiteDatabase.insert("Conteos", null, ConteosCV);
            }else{
                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                mySQLiteAdapter.openToWrite();
                ContentValues ConteosCV = new ContentValues();
                ConteosCV.put("avisos", StaticVars.aviso);
                mySQLiteAdapter.sqLiteDatabase.update("Conteos", ConteosCV, "", null);
            }

        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            return false;
        }
        return true;
    }

    /**
     * Prepares an edit of the tapped labour entry; the view's tag holds the entry. Its original
     * usuario, fecha, desde and hasta are kept in StaticVars so editManoDeObra can later find the
     * unchanged row. The edited values come back with listv "modificamanoobra".
     */
    public void modificaManoDeObraOnClickHandler(View v) {
        ManoDeObraCorrectivo item = (ManoDeObraCorrectivo) v.getTag();
        StaticVars.modificandoManoObra = true;
        StaticVars.usuarioManoObra = item.getUsuario();
        StaticVars.fechaManoObra = item.getFecha();
        StaticVars.desdeManoObra = item.getDesde();
        StaticVars.hastaManoObra = item.getHasta();
        Intent intent = new Intent(AgregarCorrectivoActivity.this, ManoDeObraActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
        IS_PICK = false;
    }


    /**
     * The item's row is deleted by its _id. An item that already has an idremoto gets
     * a local "borrado" row and a queued "borrado". An item with an empty idremoto instead has its
     * pending queue entries removed by idlocal.
     */
    public void borrarManoDeObraOnClickHandler(View v) {
        // The list item is removed and its row deleted by _id before the queue is touched. A null
        // idremoto makes equals throw; the empty catch absorbs it, so no queue change is made for
        // that item.
        ManoDeObraCorrectivo itemToRemove = (ManoDeObraCorrectivo) v.getTag();
        adapter.remove(itemToRemove);
        borrarTablasCorrectivo(String.valueOf(itemToRemove.getIdlocal()), "_id", "mano_de_obra_correctivo");
        HashMap<String, String> map;
        try{
            if(!itemToRemove.getIdremoto().equals("")){
                ContentValues cv = new ContentValues();
                cv.put("tipo",               "mano_de_obra_correctivo");
                cv.put("nombre_archivo",     "");
                cv.put("par_Diario",         "");
                cv.put("par_Aviso",          StaticVars.aviso);
                cv.put("id",                 itemToRemove.getIdremoto());
                insertarTablasCorrectivo(cv, "borrado");
                map = new HashMap<String, String>();
                map.put("tipo",              "mano_de_obra_correctivo");
                map.put("nombre_archivo",    "");
                map.put("par_Diario",        "");
                map.put("par_Aviso",         StaticVars.aviso);
                map.put("operador",          StaticVars.operador);
                map.put("id",                itemToRemove.getIdremoto());
                map.put("funcion",           "borrado");
                mySQLiteAdapter.offlineList.add(map);
                mySQLiteAdapter.saveArrayList(mySQLiteAdapter.offlineList, "offlineList");
            }else{
                // With no server copy yet, dropping the pending mano_de_obra_correctivo entries
                // with this idlocal is enough: the item is never uploaded.
                setModificado(mySQLiteAdapter.offlineList, "idlocal",
                        String.valueOf(itemToRemove.getIdlocal()), "mano_de_obra_correctivo");
            }
        }catch (Exception ignored){}
    }

    /**
     * Same flow as borrarManoDeObraOnClickHandler: only the item's gastos_correctivo row is deleted.
     */
    public void borrarGastosOnClickHandler(View v) {
        GastosCorrectivo itemToRemove = (GastosCorrectivo) v.getTag();
        adapterGastos.remove(itemToRemove);
        borrarTablasCorrectivo(String.valueOf(itemToRemove.getIdlocal()), "_id", "gastos_correctivo");
        HashMap<String, String> map;
        try{
            if(!itemToRemove.getIdremoto().equals("")){
                ContentValues cv = new ContentValues();
                cv.put("tipo",               "gastos_correctivo");
                cv.put("nombre_archivo",     "");
                cv.put("par_Diario",         "");
                cv.put("par_Aviso",          StaticVars.aviso);
                cv.put("id",                 itemToRemove.getIdremoto());
                insertarTablasCorrectivo(cv, "borrado");
                map = new HashMap<String, String>();
                map.put("tipo",              "gastos_correctivo");
                map.put("nombre_archivo",    "");
                map.put("par_Diario",        "");
                map.put("par_Aviso",         StaticVars.aviso);
                map.put("operador",          StaticVars.operador);
                map.put("id",                itemToRemove.getIdremoto());
                map.put("funcion",           "borrado");
                mySQLiteAdapter.offlineList.add(map);
                mySQLiteAdapter.saveArrayList(mySQLiteAdapter.offlineList, "offlineList");
            }else{
                setModificado(mySQLiteAdapter.offlineList, "idlocal",
                        String.valueOf(itemToRemove.getIdlocal()), "gastos_correctivo");
            }
        }catch (Exception ignored){}
    }

    /**
     * Deletes every archivo_correctivo row with this file name. The file stays in DorlaTo, and no
     * queue entry is added or removed.
     */
    public void borrarArchivoOnClickHandler(View v) {
        ArchivosCorrectivo itemToRemove = (ArchivosCorrectivo) v.getTag();
        adapterArchivos.remove(itemToRemove);
        borrarTablasCorrectivo(itemToRemove.getArchivo(), "archivo", "archivo_correctivo");
    }

    /**
     * Attachments live in <rutaDisco>/DorlaTo under the name stored in the item.
     */
    public void openArchivoOnClickHandler(View v) {
        ArchivosCorrectivo item = (ArchivosCorrectivo) v.getTag();
        File file = new File(StaticVars.rutaDisco + "/DorlaTo/" + item.getArchivo());
        openFile(file);
    }

    public void openFile(File url) {
        try {
            Uri uri = Uri.fromFile(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Check what kind of file you are trying to open, by comparing the url with extensions,
            // and set the matching mime type
            if (url.toString().contains(".doc") || url.toString().contains(".docx")) {
                // Word document
                intent.setDataAndType(uri, "application/msword");
            } else if (url.toString().contains(".pdf")) {
                // PDF file
                intent.setDataAndType(uri, "application/pdf");
            } else if (url.toString().contains(".ppt") || url.toString().contains(".pptx")) {
                // Powerpoint file
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
            } else if (url.toString().contains(".xls") || url.toString().contains(".xlsx")) {
                // Excel file
                intent.setDataAndType(uri, "application/vnd.ms-excel");
            } else if (url.toString().contains(".zip") || url.toString().contains(".rar")) {
                // ZIP / RAR file
                intent.setDataAndType(uri, "application/x-wav");
            } else if (url.toString().contains(".rtf")) {
                // RTF file
                intent.setDataAndType(uri, "application/rtf");
            } else if (url.toString().contains(".wav") || url.toString().contains(".mp3")) {
                // WAV audio file
                intent.setDataAndType(uri, "audio/x-wav");
            } else if (url.toString().contains(".gif")) {
                // GIF file
                intent.setDataAndType(uri, "image/gif");
            } else if (url.toString().contains(".jpg") || url.toString().contains(".jpeg") || url.toString().contains(".png")) {
                // JPG file
                intent.setDataAndType(uri, "image/jpeg");
            } else if (url.toString().contains(".txt")) {
                // Text file
                intent.setDataAndType(uri, "text/plain");
            } else if (url.toString().contains(".3gp") || url.toString().contains(".mpg") || url.toString().contains(".mpeg") || url.toString().contains(".mpe") || url.toString().contains(".mp4") || url.toString().contains(".avi")) {
                // Video files
                intent.setDataAndType(uri, "video/*");
            } else {
                intent.setDataAndType(uri, "*/*");
            }
            // Get the File location from file path
            Intent i = new Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(this, AUTHORITY, url));
            // The activity started uses a content Uri from FileProvider under AUTHORITY, grants
            // read permission to whichever app opens it, and carries no explicit type. Any
            // exception, including the one raised when no app matches, is only logged.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.startActivity(i);
        } catch (Exception e) {
            Log.e("Error:", e.toString());
        }
    }

    /**
     * Runs the default back handling first. Then, unless a save was attempted, it deletes the
     * child rows whose cod_correctivo equals StaticVars.aviso. It always returns to
     * MainActivity and finishes.
     */
    @Override
    public void onBackPressed() {
        // The default back handling runs first. The cleanup and the explicit MainActivity start
        // below still run in this same call.
        super.onBackPressed();
        try{
        if(!_guardarCorrectivo){
            borrarTablasCorrectivo(StaticVars.aviso, "cod_correctivo", "mano_de_obra_correctivo");
            borrarTablasCorrectivo(StaticVars.aviso, "cod_correctivo", "gastos_correctivo");
            borrarTablasCorrectivo(StaticVars.aviso, "cod_correctivo", "archivo_correctivo");
        }
        }catch (Exception e){
            Log.e("Error: ", e.toString());
        }
        mySQLiteAdapter.salirDetalle = true;
        Intent iv = new Intent(this, MainActivity.class);
        startActivity(iv);
        finish();
    }

    /**
     * Writes the observation text to the avisos row whose _id is StaticVars.idaviso, not to a row
     * found by the folio, and marks that row modificado. Empty text writes nothing. It runs before
     * each child screen opens.
     */
    private void guardaObservaciones(){
        try {
            if (!txt_rep_obs.getText().toString().equals("")) {
                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                mySQLiteAdapter.openToWrite();
                ContentValues contentValues = new ContentValues();
                String observaciones = txt_rep_obs.getText().toString();
                contentValues.put("avi_observaciones", observaciones);
                contentValues.put("modificado", "1");
                mySQLiteAdapter.sqLiteDatabase.update("avisos", contentValues, "_id=?",
                        new String[]{String.valueOf(StaticVars.idaviso)});
                MyPreferences mp = new MyPreferences(getApplicationContext());
                mp.saveData("avisos", "1");
            }
        }catch (Exception e){
            Log.e("Error: ", e.toString());
        }
    }

    /**
     * Dispatches every child result. The technician signature is refreshed first whenever
     * StaticVars.filePath is non-empty. Then exactly one branch runs: camera attachment, gallery
     * attachment, or the extras-based results of the machine, labour and expense screens. Any
     * exception, including a null data Intent or a missing listv, is logged and the result is
     * dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // onCreate empties StaticVars.filePath, so this reload happens only once something has
            // set it during this screen's life. The click listener is set again and opens the same
            // signing screen as in onCreate.
            if (!StaticVars.filePath.equals("")) {
                _img = (ImageView) findViewById(R.id.firma);
                _img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guardaObservaciones();
                        Intent iv = new Intent(AgregarCorrectivoActivity.this, ActivitySignActivity.class);
                        startActivityForResult(iv, REQ_CODE);
                    }
                });
                String filePath = StaticVars.rutaDisco.toString();
                filePath += File.separator;
                String _filePath = filePath + "DorlaTo/AVISO_" + StaticVars.aviso + "_FIRMA.png";
                try {
                    File _file = new File(StaticVars.rutaDisco + "/DorlaTo/");
                    if (!_file.exists()) {
                        _file.mkdirs();
                    }
                } catch (Exception e) {
                    Log.e("Error: ", e.toString());
                }
                File _file = new File(_filePath);
                if (_file.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(_filePath);
                    _img.setImageBitmap(myBitmap);
                } else {
                    _img.setImageResource(R.drawable.firmar);
                }
            }
            // Camera result. The photo sits at mCapturedImageURI, and its DATA column gives the
            // path from which the file name and extension are taken. The bytes are then copied to
            // DorlaTo as AVISO_<folio>_<ddMMyyHHmmss><ext>.
            if (requestCode == CAMERA && resultCode == RESULT_OK && IS_PICK) {
                    String[] projection = {MediaStore.Images.Media.DATA};
                    Cursor cursor = managedQuery(mCapturedImageURI, projection, null, null, null);
                    int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String picturePath = cursor.getString(column_index_data);
                    File myFile = new File(picturePath);
                    InputStream in = getContentResolver().openInputStream(mCapturedImageURI);
                    String displayName = myFile.getName();
                    // A name without a dot makes lastIndexOf return -1 and substring throw. That
                    // ends the whole result in the outer catch, with nothing attached.
                    String extension = displayName.substring(displayName.lastIndexOf("."));
                    long fileSize = myFile.length()/1024;
                    // Two files saved in the same second get the same name.
                    @SuppressLint("SimpleDateFormat")
                    SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss");
                    // Use the date formatter to format the Date
                    String format = sdf.format(new java.util.Date());
                    // Attachment names follow AVISO_<folio>_<ddMMyyHHmmss><extension>. The
                    // extension keeps the case of the source name.
                    String filename = "AVISO_" + StaticVars.aviso + "_" + format + extension;
                    OutputStream out = new FileOutputStream(new File(StaticVars.rutaDisco + "/DorlaTo/" + filename));
                    byte[] buf = new byte[1024];
                    int len;
                    while((len=in.read(buf))!=-1){
                        out.write(buf, 0, len);
                    }
                    out.close();
                    in.close();
                    // FileUtil.from gives a File for the captured Uri. Compressor writes a
                    // quality-50 JPEG of it into DorlaTo under that file's name, and rename moves
                    // that output to filename, the same name as the raw copy just written.
                    // addArchivos records filename whether or not the rename succeeded.
                    File actualImage = FileUtil.from(this, mCapturedImageURI);
                    // Compress Image
                    File compressedImage = new Compressor(this)
                            .setQuality(50)
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setDestinationDirectoryPath(StaticVars.rutaDisco + "/DorlaTo/")
                            .compressToFile(actualImage);
                    File _filenameFrom = new File(StaticVars.rutaDisco + "/DorlaTo/" + actualImage.getName());
                    File _filename = new File(StaticVars.rutaDisco + "/DorlaTo/" + filename);
                    boolean _resultCode = rename(_filenameFrom, _filename);
                    addArchivos(filename, StaticVars.rutaDisco + "/DorlaTo/" + filename);
            }
            else if (requestCode == GALLERY && resultCode == RESULT_OK && IS_PICK) {
                    //Obtiene el nombre del archivo y sube los datos con esos datos antes de copiar el archivo
                    Uri uri = data.getData();
                    String path = uri.toString();
                    File myFile = new File(path);
                    String absolutePath = myFile.getAbsolutePath();
                    String displayName = null;
                    if (path.startsWith("content://")) {
                        Cursor cursor = null;
                        try {
                            cursor = getContentResolver().query(uri, null, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            }
                        } finally {
                            cursor.close();
                        }
                    } else if (path.startsWith("file://")) {
                        displayName = myFile.getName();
                    }
                    //Copia el archivo en la carpeta de la aplicación con el nombre del aviso
                    String extension = displayName.substring(displayName.lastIndexOf("."));
                    InputStream in = null;
                    OutputStream out = null;
                    // The switch ignores case. Only ".jpg", ".jpeg", ".png" and ".mp4" are
                    // handled; anything else is dropped without a message.
                    switch (extension.toLowerCase()) {
                        case ".jpg":
                        case ".jpeg":
                        case ".png":
                            try {
                                long fileSize = myFile.length()/1024;
                                in = getContentResolver().openInputStream(uri);
                                @SuppressLint("SimpleDateFormat")
                                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss");
                                // Use the date formatter to format the Date
                                String format = sdf.format(new java.util.Date());
                                String filename = "AVISO_" + StaticVars.aviso + "_" + format + extension;
                                // Images: the picked content is compressed to a quality-50 JPEG in
                                // DorlaTo, renamed to filename and recorded. The stream opened
                                // above is only closed, never read. The final delete removes the
                                // file still under its original name, which exists only when the
                                // rename failed.
                                File actualImage = FileUtil.from(this, data.getData());
                                // Compress Image
                                File compressedImage = new Compressor(this)
                                        .setQuality(50)
                                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                        .setDestinationDirectoryPath(StaticVars.rutaDisco + "/DorlaTo/")
                                        .compressToFile(actualImage);

                                File _filenameFrom = new File(StaticVars.rutaDisco + "/DorlaTo/" + actualImage.getName());
                                File _filename = new File(StaticVars.rutaDisco + "/DorlaTo/" + filename);
                                boolean _resultCode = rename(_filenameFrom, _filename);
                                addArchivos(filename, StaticVars.rutaDisco + "/DorlaTo/" + filename);
                                    _filenameFrom.delete();
                            } finally {
                                if (in != null) {
                                    in.close();
                                }
                            }
                            break;
                        case ".mp4":
                        case ".MP4":
                            try {
                                long fileSize = myFile.length()/1024;
                                in = getContentResolver().openInputStream(uri);
                                @SuppressLint("SimpleDateFormat")
                                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss");
                                // Use the date formatter to format the Date
                                String format = sdf.format(new java.util.Date());
                                String filename = "AVISO_" + StaticVars.aviso + "_" + format + extension;
                                // Videos: the raw bytes are copied to DorlaTo as filename.
                                // VideoCompress is then started on absolutePath, which is built
                                // from the Uri's text, with DorlaTo as output folder. Its listener
                                // does nothing, and addArchivos records filename at once without
                                // waiting for it.
                                out = new FileOutputStream(new File(StaticVars.rutaDisco + "/DorlaTo/" + filename));
                                byte[] buf = new byte[1024];
                                int len;
                                while((len=in.read(buf))!=-1) {
                                    out.write(buf, 0, len);
                                }
                                String destPath = StaticVars.rutaDisco + "/DorlaTo/";
                                String _filename = StaticVars.rutaDisco + "/DorlaTo/" + filename;

                                VideoCompress.compressVideoLow(absolutePath, destPath, new VideoCompress.CompressListener() {
                                    @Override
                                    public void onStart() {}
                                    @Override
                                    public void onSuccess() {}
                                    @Override
                                    public void onFail() {}
                                    @Override
                                    public void onProgress(float percent) {}
                                });
                                addArchivos(filename, StaticVars.rutaDisco + "/DorlaTo/" + filename);

                            } finally {
                                if (in != null) {
                                    in.close();
                                }
                                if (out != null) {
                                    out.close();
                                }
                            }
                            break;
                    }
                }
            else {

                    // Other results carry a listv extra that names the screen. modificamanoobra
                    // edits a labour entry, manoobra adds one, gastos adds an expense, and maquina
                    // fills the equipment fields. An unknown value maps to -1 and changes nothing.
                    String status = "", listv = "";
                    int _s = 0;
                    resultExtras = data.getExtras();
                    status = resultExtras.getString("status");
                    listv = resultExtras.getString("listv");
                    switch (listv) {
                        case "modificamanoobra":
                            _s = 0;
                            break;
                        case "manoobra":
                            _s = 1;
                            break;
                        case "gastos":
                            _s = 2;
                            break;
                        case "maquina":
                            _s = 3;
                            break;
                        default:
                            _s = -1;
                            break;
                    }
                    switch (_s) {
                        case 0:
                            // Only the new values are passed. editManoDeObra finds the old row
                            // through the StaticVars saved in modificaManoDeObraOnClickHandler.
                            editManoDeObra(resultExtras.getString("usuario"), resultExtras.getString("nombre_usuario"),
                                    resultExtras.getString("fecha"), resultExtras.getString("desde"), resultExtras.getString("hasta"));
                            break;
                        case 1:
                            // A new labour entry has no server id yet, hence the empty idremoto.
                            addManoDeObra(resultExtras.getString("usuario"), resultExtras.getString("nombre_usuario"),
                                    resultExtras.getString("fecha"), resultExtras.getString("desde"), resultExtras.getString("hasta"), "");
                            break;
                        case 2:
                            addGastos(resultExtras.getString("material"), resultExtras.getString("precio"),
                                    resultExtras.getString("unidades"));
                            break;
                        case 3:
                            // The maquina result sets both what is shown and the codes that
                            // guardarCorrectivo and the averías request use. A null or empty
                            // cod_maq keeps the save blocked.
                            txtEmpresa.setText(resultExtras.getString("maq_empresa"));
                            txt_equipo.setText(resultExtras.getString("nombre_maquina"));
                            txt_avi_situacion.setText(resultExtras.getString("situacion"));
                            txt_edificio.setText(resultExtras.getString("maq_edificio"));
                            txt_estructura.setText(resultExtras.getString("maq_estructura"));
                            cod_maq = resultExtras.getString("cod_maq");
                            maq_codigoint = resultExtras.getString("maq_codigoint");
                            maq_serie = resultExtras.getString("maq_serie");
                            break;
                    }

            }
        }catch (Exception e){Log.e("Error:", e.toString());}
    }

    private static final int PICKFILE_REQUEST_CODE = 1;

    /**
     * Returns true only when the source's folder and the source exist and File.renameTo succeeds.
     * For a missing source it returns false without trying the rename.
     */
    private boolean rename(File from, File to) {
        return from.getParentFile().exists() && from.exists() && from.renameTo(to);
    }
    /**
     * Shows the attachment at the top of the list and stores its archivo_correctivo row. It then
     * appends a queue entry tagged with lastid, which insertarTablasCorrectivo has just set to
     * that row's _id.
     */
    private void addArchivos(String archivo, String src){
        adapterArchivos.insert(new ArchivosCorrectivo(archivo, src), 0);
        ContentValues contentValues = new ContentValues();
        contentValues.put("archivo",           archivo);
        contentValues.put("src",               src);
        contentValues.put("cod_correctivo",    StaticVars.aviso);
        contentValues.put("operador",          StaticVars.operador);
        contentValues.put("modificado",        "1");
        insertarTablasCorrectivo(contentValues, "archivo_correctivo");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("archivo",           archivo);
        map.put("src",               src);
        map.put("cod_correctivo",    StaticVars.aviso);
        map.put("operador",          StaticVars.operador);
        map.put("idlocal",           String.valueOf(lastid));
        map.put("funcion",           "archivo_correctivo");
        mySQLiteAdapter.offlineList.add(map);
    }

    /**
     * Stores the entry with an empty idremoto whatever the argument, then adds it at the top of
     * the list with lastid as its local id. It is queued only when hasta is set. An open entry,
     * with hasta "", stays local until the adapter's onDataChanged stores its end time and queues
     * it.
     */
    public void addManoDeObra(String usuario, String nombre_usuario, String fecha, String desde, String hasta, String idremoto){
        ContentValues contentValues = new ContentValues();
        contentValues.put("usuario",             usuario);
        contentValues.put("nombre_usuario",      nombre_usuario);
        contentValues.put("fecha",               fecha);
        contentValues.put("desde",               desde);
        contentValues.put("hasta",               hasta);
        contentValues.put("cod_correctivo",      StaticVars.aviso);
        contentValues.put("operador",            StaticVars.operador);
        contentValues.put("idremoto",            "");
        contentValues.put("modificado",          "1");
        insertarTablasCorrectivo(contentValues,  "mano_de_obra_correctivo");
        adapter.insert(new ManoDeObraCorrectivo(usuario, nombre_usuario, fecha, desde, hasta, idremoto, lastid), 0);
        if(hasta.equals("")){
        }else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("idlocal",           String.valueOf(lastid));
            map.put("usuario",           usuario);
            map.put("fecha",             fecha);
            map.put("desde",             desde);
            map.put("hasta",             hasta);
            map.put("cod_correctivo",    StaticVars.aviso);
            map.put("operador",          StaticVars.operador);
            map.put("funcion",           "mano_de_obra_correctivo");
            mySQLiteAdapter.offlineList.add(map);
            mySQLiteAdapter.saveArrayList(mySQLiteAdapter.offlineList, "offlineList");
            MyPreferences mp = new MyPreferences(getApplicationContext());
            mp.saveData("mano_de_obra_correctivo", "1");
        }
    }

    /**
     * Unlike a labour entry, an expense is queued at once, since it has no open state. The list
     * item gets idremoto "" and lastid as its local id, so borrarGastosOnClickHandler later
     * deletes it by that _id and drops its queued entry by idlocal.
     */
    public void addGastos(String material, String precio, String unidades){
        ContentValues contentValues = new ContentValues();
        contentValues.put("material",            material);
        contentValues.put("precio",              precio);
        contentValues.put("unidades",            unidades);
        contentValues.put("cod_correctivo",      StaticVars.aviso);
        contentValues.put("operador",            StaticVars.operador);
        contentValues.put("modificado",          "1");
        insertarTablasCorrectivo(contentValues,  "gastos_correctivo");
        adapterGastos.insert(new GastosCorrectivo(material, precio, unidades, "", "", lastid), 0);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("idlocal",           String.valueOf(lastid));
        map.put("material",          material);
        map.put("precio",            precio);
        map.put("unidades",          unidades);
        map.put("cod_correctivo",    StaticVars.aviso);
        map.put("operador",          StaticVars.operador);
        map.put("funcion",           "gastos_correctivo");
        mySQLiteAdapter.offlineList.add(map);
        mySQLiteAdapter.saveArrayList(mySQLiteAdapter.offlineList, "offlineList");

        MyPreferences mp = new MyPreferences(getApplicationContext());
        mp.saveData("gastos_correctivo", "1");
    }

    /**
     * Inserts into tabla on a fresh write connection and leaves the new _id in lastid for the
     * caller; -1 means the insert failed. The preference named after the table is set to "1",
     * while borrarTablasCorrectivo and editManoDeObra write "".
     */
    private void insertarTablasCorrectivo(ContentValues contentValues, String tabla){
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        lastid =  mySQLiteAdapter.sqLiteDatabase.insert(tabla, null, contentValues);
        MyPreferences mp = new MyPreferences(getApplicationContext());
        mp.saveData(tabla, "1");
    }

    /**
     * Deletes the local rows where field equals cod; no "borrado" is queued here.
     */
    private void borrarTablasCorrectivo(String cod, String field, String tabla){
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        // Deletes every row of the table with that value in field.
        mySQLiteAdapter.sqLiteDatabase.delete(tabla, field + "=?", new String[]{String.valueOf(cod)});
        // The table's preference is set to "", the opposite of the "1" written on insert.
        MyPreferences mp = new MyPreferences(getApplicationContext());
        mp.saveData(tabla, "");
    }

    /**
     * Updates this order's row matched by the four StaticVars values saved in
     * modificaManoDeObraOnClickHandler, then rebuilds the list from the database. The row's entry
     * still queued is dropped, one the server already holds (idremoto) is queued for deletion, and
     * a finished row is queued with its new values, so the server ends with those. The inner join
     * drops rows whose usuario has no personal row. Reloaded items carry their _id and are
     * inserted at position 0, so they appear in reverse query order.
     */
    public void editManoDeObra(String usuario, String nombre_usuario, String fecha, String desde, String hasta){
        ContentValues cv = new ContentValues();
        cv.put("fecha",     fecha);
        cv.put("desde",     desde);
        cv.put("hasta",     hasta);
        cv.put("modificado","1");
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        String where  = "usuario=? And ";
        where       += "fecha=? And ";
        where       += "desde=? And ";
        where       += "hasta=? And cod_correctivo=? ";
        String[] whereArgs = new String[]{String.valueOf(StaticVars.usuarioManoObra), String.valueOf(StaticVars.fechaManoObra),
                String.valueOf(StaticVars.desdeManoObra), String.valueOf(StaticVars.hastaManoObra), String.valueOf(StaticVars.aviso)};
        // The rows are read before the update, because the update changes fecha, desde and hasta
        // and these whereArgs would no longer match afterwards. Since hasta is part of the match,
        // a row is found only while its end time is still what it was when the edit began.
        Cursor filas = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT _id, idremoto FROM mano_de_obra_correctivo WHERE " + where, whereArgs);
        while (filas.moveToNext()) {
            // For each matched row, pending queue entries are dropped. If the server already has
            // the row, a borrado for its idremoto is queued, and if the new hasta is set, the new
            // values are queued under the same idlocal. Example: row _id 12 with idremoto 40 and a
            // new hasta gives a borrado for 40 plus a fresh mano_de_obra_correctivo entry with
            // idlocal 12.
            setModificado(mySQLiteAdapter.offlineList, "idlocal", filas.getString(0), "mano_de_obra_correctivo");
            if (!TextUtils.isEmpty(filas.getString(1))) {
                HashMap<String, String> borrado = new HashMap<String, String>();
                borrado.put("tipo",              "mano_de_obra_correctivo");
                borrado.put("nombre_archivo",    "");
                borrado.put("par_Diario",        "");
                borrado.put("par_Aviso",         StaticVars.aviso);
                borrado.put("operador",          StaticVars.operador);
                borrado.put("id",                filas.getString(1));
                borrado.put("funcion",           "borrado");
                mySQLiteAdapter.offlineList.add(borrado);
            }
            if (!hasta.equals("")) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("idlocal",           filas.getString(0));
                map.put("usuario",           StaticVars.usuarioManoObra);
                map.put("fecha",             fecha);
                map.put("desde",             desde);
                map.put("hasta",             hasta);
                map.put("cod_correctivo",    StaticVars.aviso);
                map.put("operador",          StaticVars.operador);
                map.put("funcion",           "mano_de_obra_correctivo");
                mySQLiteAdapter.offlineList.add(map);
            }
        }
        filas.close();
        mySQLiteAdapter.sqLiteDatabase.update("mano_de_obra_correctivo", cv, where, whereArgs);
        mySQLiteAdapter.saveArrayList(mySQLiteAdapter.offlineList, "offlineList");
        MyPreferences mp = new MyPreferences(getApplicationContext());
        mp.saveData("mano_de_obra_correctivo", "");
        // The list is rebuilt from every row of this folio, not only the edited one.
        adapter.clear();
        String query  = "SELECT mano_de_obra_correctivo._id, mano_de_obra_correctivo.usuario, mano_de_obra_correctivo.fecha, mano_de_obra_correctivo.desde, ";
        query += "mano_de_obra_correctivo.hasta, mano_de_obra_correctivo.cod_correctivo, mano_de_obra_correctivo.idremoto, personal.per_nombre ";
        query += "FROM mano_de_obra_correctivo INNER JOIN personal ON mano_de_obra_correctivo.usuario = personal.per_codigo where cod_correctivo=?;";
        Cursor mCursor =  mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(StaticVars.aviso)});
        if (mCursor.moveToFirst()) {
            do {
                String mano_usuario       = mCursor.getString(mCursor.getColumnIndex("usuario"));
                String mano_nombreusuario = mCursor.getString(mCursor.getColumnIndex("per_nombre"));
                String mano_fecha         = mCursor.getString(mCursor.getColumnIndex("fecha"));
                String mano_desde         = mCursor.getString(mCursor.getColumnIndex("desde"));
                String mano_hasta         = mCursor.getString(mCursor.getColumnIndex("hasta"));
                String mano_idremoto      = mCursor.getString(mCursor.getColumnIndex("idremoto"));
                adapter.insert(new ManoDeObraCorrectivo(mano_usuario, mano_nombreusuario, mano_fecha,
                        mano_desde, mano_hasta, mano_idremoto, mCursor.getLong(mCursor.getColumnIndex("_id"))), 0);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        adapter.notifyDataSetChanged();
    }

    /**
     * Turns the picked date into yyyy-MM-dd HH:mm:ss. Calendar.getInstance holds the present time
     * and set changes only the date, so the time part is the current time of day. Locale.UK keeps
     * the digits independent of the device language. The avisos row with _id StaticVars.idaviso is
     * marked FINALIZADO with that avi_fechar.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, dayOfMonth);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
        txt_lblfecharealizado.setText(sdf.format(c.getTime()));
        try {
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();
            ContentValues contentValues = new ContentValues();
            String currentDateandTime = sdf.format(c.getTime());
            contentValues.put("avi_estado", "FINALIZADO");
            contentValues.put("avi_fechar", currentDateandTime);
            mySQLiteAdapter.sqLiteDatabase.update("avisos", contentValues, "_id=?",
                    new String[]{String.valueOf(StaticVars.idaviso)});
            txt_lblfecharealizado.setText(currentDateandTime);
            txt_lblfecharealizado.setVisibility(View.VISIBLE);
        }catch (Exception e){
            Log.e("Error: ", e.toString());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        cbo_estado.setText(list[i]);
        lpw.dismiss();
    }

    /**
     * Item ids run from 0 to 4 and match arrEstado's indexes. The choice only changes the text
     * shown in cbo_estado.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        cbo_estado.setText( arrEstado[item.getItemId()] );
        return false;
    }

    /**
     * cbo_estado is the only view given this activity as its click listener, so any call here
     * opens the estado popup.
     */
    @Override
    public void onClick(View view) {
        popupMenu.show();
    }

    /**
     * Reloads this folio's labour list, joined with personal for the names, so rows whose usuario
     * has no personal row are left out. The work is posted to the UI thread, so the query runs
     * there and the AsyncTask only schedules it. When the query returns no rows, the adapter is
     * left untouched.
     */
    private class RefreshUIOperationMO extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            AgregarCorrectivoActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        String query  = "SELECT mano_de_obra_correctivo._id, mano_de_obra_correctivo.usuario, mano_de_obra_correctivo.fecha, mano_de_obra_correctivo.desde, ";
                        query += "mano_de_obra_correctivo.hasta, mano_de_obra_correctivo.idremoto, mano_de_obra_correctivo.cod_correctivo, mano_de_obra_correctivo.idremoto, personal.per_nombre ";
                        query += "FROM mano_de_obra_correctivo INNER JOIN personal ON mano_de_obra_correctivo.usuario = personal.per_codigo Where cod_correctivo=?;";
                        Cursor mCursor =  mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(StaticVars.aviso)});
                        if (mCursor.moveToFirst()) {
                            adapter.clear();
                            do {
                                // _id is read as text and parsed into the long local id that the
                                // delete handler uses.
                                long _id = Long.parseLong(mCursor.getString(mCursor.getColumnIndex("_id")));
                                String usuario = mCursor.getString(mCursor.getColumnIndex("usuario"));
                                String per_nombre = mCursor.getString(mCursor.getColumnIndex("per_nombre"));
                                String fecha = mCursor.getString(mCursor.getColumnIndex("fecha"));
                                String desde = mCursor.getString(mCursor.getColumnIndex("desde"));
                                String hasta = mCursor.getString(mCursor.getColumnIndex("hasta"));
                                String idremoto = mCursor.getString(mCursor.getColumnIndex("idremoto"));
                                // Entries with an empty hasta are always shown. Other entries are
                                // skipped when their idremoto matches one already added in this
                                // pass; rows not yet uploaded, with an empty idremoto, are always
                                // shown. A null idremoto throws and ends the reload.
                                if(hasta.equals("")){
                                    ManoDeObraCorrectivo correctivo = new ManoDeObraCorrectivo(usuario, per_nombre, fecha, desde, hasta, idremoto, _id);
                                    adapter.insert(correctivo, 0);
                                }else {
                                    if (idremoto.equals("") || !existsManoObra(idremoto)) {
                                        adapter.insert(new ManoDeObraCorrectivo(usuario, per_nombre, fecha, desde, hasta, idremoto, _id), 0);
                                    }
                                }
                            }
                            while (mCursor.moveToNext());
                        }
                    } catch (Exception e) {
                        Log.e("Error: ", e.toString());
                    }
                }
            });
            return null;
        }
        protected void onPostExecute(String result) {
        }


    }
    /**
     * Linear scan of the labour adapter for an item with this idremoto. When several rows share
     * one idremoto, only the first one inserted stays in the list.
     */
    private boolean existsManoObra(String idremoto){
        for(int _m=0; _m<adapter.getCount(); _m++) {
            ManoDeObraCorrectivo item = adapter.getItem(_m);
            if(idremoto.equals(item.getIdremoto()))
                return true;
        }
        return false;
    }

    /**
     * Same pattern for gastos_correctivo. The query runs on the main thread, the list is cleared
     * only when rows exist, and a row with a non-empty idremoto is skipped when it is already listed.
     */
    private class RefreshUIOperationGA extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            AgregarCorrectivoActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                        mySQLiteAdapter.openToWrite();
                        String query  = "SELECT * from gastos_correctivo where cod_correctivo=?;";
                        Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(StaticVars.aviso)});
                        if (mCursor.moveToFirst()) {
                            adapterGastos.clear();
                            do {
                                String material = mCursor.getString(mCursor.getColumnIndex("material"));
                                String precio = mCursor.getString(mCursor.getColumnIndex("precio"));
                                String unidades = mCursor.getString(mCursor.getColumnIndex("unidades"));
                                String idremoto = mCursor.getString(mCursor.getColumnIndex("idremoto"));
                                // addGastos stores no idremoto: a row not yet uploaded reads as "".
                                if(idremoto == null) idremoto = "";
                                // _id is parsed from text and becomes the item's local id, the key
                                // borrarGastosOnClickHandler deletes by.
                                long _id = Long.parseLong(mCursor.getString(mCursor.getColumnIndex("_id")));
                                if(idremoto.equals("") || !existsGastos(idremoto)) {
                                    adapterGastos.insert(new GastosCorrectivo(material, precio, unidades, "", idremoto, _id), 0);
                                }
                            }
                            while (mCursor.moveToNext());
                        }
                    } catch (Exception e) {
                        Log.e("Error: ", e.toString());
                    }
                }
            });
            return null;
        }
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Same scan as existsManoObra, over the expense adapter.
     */
    private boolean existsGastos(String idremoto){
        for(int _g=0; _g<adapterGastos.getCount(); _g++) {
            GastosCorrectivo item = adapterGastos.getItem(_g);
            if(idremoto.equals(item.getIdremoto()))
                return true;
        }
        return false;
    }

    /**
     * Removes from offlineList every entry whose campo value equals id and whose funcion equals
     * _modulo, resets SQLiteAdapter.enviando to false and persists the list. It walks from the end
     * so a removal does not shift entries not yet checked. Example: entries [0: idlocal 7 gastos,
     * 1: idlocal 7 mano, 2: idlocal 7 gastos] with id "7" and gastos lose 2, then 0, and keep the
     * mano entry. An entry without funcion throws, which stops the walk and is logged.
     */
    public void setModificado(ArrayList<HashMap<String, String>> offlineList, String campo, String id, String _modulo) {
        try {
            for (int i = offlineList.size() - 1; i > -1; i--) {
                String valor = offlineList.get(i).get(campo);
                String modulo = offlineList.get(i).get("funcion");
                if (id.equals(valor) && modulo.equals(_modulo)) {
                    offlineList.remove(i);
                }
            }
            SQLiteAdapter.enviando = false;
            mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
        } catch (Exception e) {
            Log.e("Error:::::::::::::::::: ", e.toString());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try{
            // Registration goes through LocalBroadcastManager, so only broadcasts sent inside this
            // app through it reach these receivers.
            LocalBroadcastManager.getInstance(this).registerReceiver((receiverRefreshGastos),
                    new IntentFilter(REFRESH_MESSAGE_GASTOS_CORRECTIVO)
            );
            LocalBroadcastManager.getInstance(this).registerReceiver((receiverRefreshMO),
                    new IntentFilter(REFRESH_MESSAGE_MANO_DE_OBRA_CORRECTIVO)
            );
            LocalBroadcastManager.getInstance(this).registerReceiver((receiverRefreshLAUNCH_TOAST),
                    new IntentFilter("LAUNCH_TOAST")
            );
        }catch (Exception ignored){};
    }
    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverRefreshGastos);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverRefreshMO);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverRefreshLAUNCH_TOAST);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            // Removes the network receiver registered in onCreate; the exception raised if it was
            // never registered is ignored. The static signature view is cleared only while it is
            // still this instance's view, so a newer instance that has already replaced it keeps
            // its own.
            unregisterReceiver(mNetworkReceiver);
        } catch (Exception ignored) {}
        if (_img_firma_cliente == findViewById(R.id.firma_cliente)) {
            _img_firma_cliente = null;
        }
        super.onDestroy();
    }

    /**
     * Registers NetworkChangeReceiver for CONNECTIVITY_ACTION; all three API branches register the
     * same filter. A failure is ignored, and onDestroy's unregister tolerates that.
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
        }catch (Exception ignored){}
    }

    public void broadcastIntent() {
        registerReceiver(MyReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Delegates to ConnectionDetector.isConnectingToInternet. AveriasTask sends its request only
     * when this returns true.
     */
    public static boolean checkInternet(Context context) {
        ConnectionDetector cd = new ConnectionDetector(context);
        if (cd.isConnectingToInternet()) {
            return true;
        }
        return false;
    }

    /**
     * Networking objects rebuilt on every AveriasTask run. They are fields so the UI-thread
     * Runnable can assign them.
     */
    private OkHttpClient okHttpClient;
    private Cache cache;
    private int cacheSize;
    private Retrofit retrofit;
    private PostInterface api;

    /**
     * Retrofit interface for the form-encoded POST used by AveriasTask. ScalarsConverterFactory
     * delivers the body as a plain String, which the caller parses as a JSON array.
     */
    interface PostInterface {
        String JSONURL = "https://api-server.example/";

        @FormUrlEncoded
        @POST("/Api_v1_Padesa/index.php")
        Call<String> getInfo(
                @Field("action") String action,
                @Field("sync") String sync,
                @Field("web") String web,
                @Field("function") String function,
                @Field("maquina") String maquina,
                @Field("maq_codigoint") String maq_codigoint,
                @Field("maq_serie") String maq_serie,
                @Field("avi_tipo") String avi_tipo
        );
    }

    /**
     * df formats the creation dates in onCreate. mpopup and popUpView belong to the averías popup;
     * each AveriasTask run replaces them, and its buttons or a pick dismiss it.
     */
    private DateFormat df;
    private PopupWindow mpopup;
    private View popUpView;
}
