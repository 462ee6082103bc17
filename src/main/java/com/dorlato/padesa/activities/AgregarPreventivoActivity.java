/*
 * Collects a new preventive maintenance order on one screen. onCreate takes a fresh folio into
 * StaticVars.diario, loads any labour, material, attachment and machine rows keyed to it, and
 * wires buttons that open other screens through startActivityForResult. Every launch uses request
 * code 1, so onActivityResult routes by the IS_PICK flag and the returned listv extra to the add
 * and edit helpers. Those helpers insert through insertarTablasPreventivo, whose lastid gives the
 * new row's local id to the list item and, for materials and machines, to an offlineList entry.
 * The save button inserts the diario header row and leaves.
 */
package com.dorlato.padesa.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.gesture.GestureOverlayView;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.clans.fab.FloatingActionButton;
import com.dorlato.padesa.Adapters.ArchivosListAdapter;
import com.dorlato.padesa.Adapters.EquiposListAdapter;
import com.dorlato.padesa.Adapters.GastosListAdapter;
import com.dorlato.padesa.Adapters.ManoObraListAdapter;
import com.dorlato.padesa.Adapters.OperacionesListAdapter;
import com.dorlato.padesa.R;
import com.dorlato.padesa.components.CustomEditText;
import com.dorlato.padesa.components.ExpandableHeightListView;
import com.dorlato.padesa.models.Archivos;
import com.dorlato.padesa.models.Equipos;
import com.dorlato.padesa.models.Gastos;
import com.dorlato.padesa.models.ManoDeObra;
import com.dorlato.padesa.models.Operaciones;
import com.dorlato.padesa.services.NetworkChangeReceiver;
import com.dorlato.padesa.utils.MyPreferences;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;
import com.dorlato.padesa.utils.StickyScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The activity is its own listener for four interfaces: onClick opens the status popup,
 * onMenuItemClick writes the chosen status text, onDateSet marks the order finished, and
 * onItemClick does nothing. The public methods ending in OnClickHandler read their list item from
 * the clicked view's tag.
 */
public class AgregarPreventivoActivity extends AppCompatActivity implements DatePickerDialog
        .OnDateSetListener,AdapterView.OnItemClickListener,
        PopupMenu.OnMenuItemClickListener,
        View.OnClickListener{
    /**
     * REQ_CODE, REQUEST_CODE and PICKFILE_REQUEST_CODE all equal 1, so onActivityResult cannot
     * tell the launching button from requestCode; IS_PICK separates attachment picks from the
     * other screens.
     */
    protected static final int REQ_CODE = 1;
    private static final int REQUEST_CODE = 1;
    /**
     * The four status constants are both popup menu item ids and indexes into arrEstado, so they
     * must stay 0 to 3 in the same order as that array; onMenuItemClick relies on this to turn an
     * item id straight into its label.
     */
    private static final int ESTADO_CURSO = 0;
    private static final int ESTADO_PENDIENTE_REVISION = 1;
    private static final int ESTADO_REABIERTA = 2;
    private static final int ESTADO_FINALIZADO = 3;
    private static final int PICKFILE_REQUEST_CODE = 1;
    /**
     * Connectivity receiver created and registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mNetworkReceiver;
    /**
     * Header fields filled by ButterKnife.bind in onCreate; guardarPreventivo reads their text
     * into the dia_* columns of the new diario row.
     */
    @BindView(R.id.txt_title)
    TextView txt_title;
    /**
     * Bound to the same view id as cbo_estado, so both fields refer to the status text view.
     */
    @BindView(R.id.txt_estado)
    TextView txtEstado;
    @BindView(R.id.txt_sistema_equipo)
    CustomEditText txt_sistema_equipo;
    @BindView(R.id.txt_avi_situacion)
    CustomEditText txtAviSituacion;
    @BindView(R.id.txt_SubtipoOT)
    CustomEditText txtSubtipoOT;
    @BindView(R.id.txt_descripcion)
    CustomEditText txtDescripcion;
    @BindView(R.id.txt_detector)
    CustomEditText txtDetector;
    @BindView(R.id.txt_departamento)
    CustomEditText txtDepartamento;
    @BindView(R.id.txt_responsable)
    CustomEditText txtResponsable;
    @BindView(R.id.txt_coordinador)
    CustomEditText txtCoordinador;
    @BindView(R.id.txt_prioridad)
    CustomEditText txtPrioridad;
    @BindView(R.id.txt_fecha_planificacion)
    CustomEditText txtFechaPlanificacion;
    @BindView(R.id.txt_categoria)
    CustomEditText txtCategoria;
    @BindView(R.id.txt_nro_ot)
    CustomEditText txtNroOt;
    @BindView(R.id.txt_auditoria)
    CustomEditText txtAuditoria;
    // atributos del diario
    private TextView txtAviso;
    private TextView txtLblfecha;
    private TextView txtFecha;
    private TextView txtLblempresa;
    private TextView txtEmpresa;
    private TextView txtLbledificio;
    private TextView txtEdificio;
    private TextView txtLblestructura;
    private TextView txtEstructura;
    private TextView txtLblequipo;
    private TextView txtEquipo;
    /**
     * Extras of the most recent non-attachment result; onActivityResult reads the listv key and
     * the item fields from it.
     */
    private Bundle resultExtras;
    private DateFormat df;
    /**
     * Today's date as day-month-year for display; fechaIso holds the same day as year-month-day
     * and is what guardarPreventivo stores in dia_fecha, so the stored date is the day the screen
     * opened, not the day of saving.
     */
    private String fechaVista;
    private String fechaIso;
    private SQLiteAdapter mySQLiteAdapter;
    /**
     * txt_rep_obs holds the observations that guardaObservaciones writes back;
     * txt_lblfecharealizado shows the finish timestamp set by onDateSet; cbo_estado shows the
     * status chosen from popupMenu.
     */
    private TextView txt_rep_obs, txt_averia, txt_status, txt_lblfecharealizado, cbo_estado;
    private ImageButton ib_back;
    private StickyScrollView scr;
    private RelativeLayout relSide;
    private RelativeLayout relMain;
    private RelativeLayout relMiddle;
    private GestureOverlayView gestureOverlayView = null;
    /**
     * Storage root plus a trailing separator, set in onCreate and reused by onActivityResult to
     * rebuild the signature file path.
     */
    private String tempDir;
    private ArchivosListAdapter adapterArchivos;
    private GastosListAdapter adapterGastos;
    private ManoObraListAdapter adapter;
    private OperacionesListAdapter adapterOperaciones;
    private EquiposListAdapter adapterEquiposAMantener;
    private SwitchCompat _finalizado;
    /**
     * Status labels indexed by the ESTADO_* constants.
     */
    private String[] arrEstado;
    private PopupMenu popupMenu;
    /**
     * FileProvider authority used by openFile; getUriForFile throws unless a provider with this
     * authority is declared for the app.
     */
    private static final String AUTHORITY = "com.commonsware.android.cp" + ".v4file";
    private View mView;
    /**
     * True only while the attachment chooser is the pending screen: that button sets it, every
     * other launch resets it, and onActivityResult reads it to choose between copying a file and
     * reading list extras.
     */
    private boolean IS_PICK = false;
    private boolean isTouched = false;
    /**
     * Row id from the latest insertarTablasPreventivo call, or -1 when SQLiteDatabase.insert
     * fails; the add helpers read it right after their own insert to give the new list item and
     * queue entry the same local id as the stored row.
     */
    private long lastid = 0;

    /**
     * Order matters here: the folio is created first because every later path and query is keyed
     * on StaticVars.diario, views are looked up before their listeners are set, and the list
     * adapters exist before stored rows are inserted into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agregar_preventivo);
        ButterKnife.bind(this);

        // Registered for connectivity changes while the screen lives; onDestroy holds the matching
        // unregister.
        mNetworkReceiver = new NetworkChangeReceiver();
        registerNetworkBroadcastForNougat();
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        // Routes the header back arrow through onBackPressed so it also saves the observations and
        // returns to MainActivity.
        ib_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AgregarPreventivoActivity.this.onBackPressed();
            }

        });
        // Marks this screen in shared static state, alongside the folio and id written just below.
        StaticVars.modulo = "agrega_preventivo";
        // creando el nuevo folio antes de leer nada: el preventivo nuevo aún no tiene fila en diario
        StaticVars.diario = new SQLiteAdapter(getApplicationContext()).nuevoFolio("diario");
        // Cleared so the diario queries and updates keyed on _id in this screen use this cleared
        // value instead of an id left by a previously opened order.
        StaticVars.iddiario = "";
        // recuperando valor de los EditText
        relMain = (RelativeLayout) findViewById(R.id.rel_main);
        relMiddle = (RelativeLayout) findViewById(R.id.rel_middle);

        txtAviso = (TextView) findViewById(R.id.txt_aviso);
        txtLblfecha = (TextView) findViewById(R.id.txt_lblfecha);
        txtFecha = (TextView) findViewById(R.id.txt_fecha);

        df = new DateFormat();
        // The dd-MM-yyyy pattern gives two-digit day, two-digit month and four-digit year
        // separated by dashes; fechaIso is fixed to Locale.UK so the stored text does not follow
        // the device locale.
        fechaVista = df.format("dd-MM-yyyy", new java.util.Date()).toString();
        fechaIso = new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(new java.util.Date());
        txtFecha.setText(fechaVista);

        txtLblempresa = (TextView) findViewById(R.id.txt_lblempresa);
        txtEmpresa = (TextView) findViewById(R.id.txt_empresa);
        txtLbledificio = (TextView) findViewById(R.id.txt_lbledificio);
        txtEdificio = (TextView) findViewById(R.id.txt_edificio);
        txtLblestructura = (TextView) findViewById(R.id.txt_lblestructura);
        txtEstructura = (TextView) findViewById(R.id.txt_estructura);
        txtLblequipo = (TextView) findViewById(R.id.txt_lblequipo);
        txtEquipo = (TextView) findViewById(R.id.txt_equipo);

        relSide = (RelativeLayout) findViewById(R.id.rel_side);
        txt_rep_obs = (TextView) findViewById(R.id.txt_rep_obs);
        txt_lblfecharealizado = (TextView) findViewById(R.id.txt_lblfecharealizado);
        cbo_estado = (TextView) findViewById(R.id.txt_estado);
        arrEstado = new String[]{"CURSO", "PENDIENTE DE REVISION", "REABIERTA", "FINALIZADO"};

        // este bloque es del estado.
        cbo_estado.setOnClickListener(this);
        // The themed wrapper styles the popup with Theme_PopupMenu; the menu is anchored to the
        // status view so it opens beside it.
        Context wrapper = new ContextThemeWrapper(this, R.style.Theme_PopupMenu);
        popupMenu = new PopupMenu(wrapper, findViewById(R.id.txt_estado));
        // Each item id is its ESTADO_* constant, which onMenuItemClick uses as the arrEstado
        // index; choosing REABIERTA, for example, gives id 2 and the label at arrEstado[2].
        popupMenu.getMenu().add(Menu.NONE, ESTADO_CURSO, Menu.NONE, arrEstado[ESTADO_CURSO]);
        popupMenu.getMenu().add(Menu.NONE, ESTADO_PENDIENTE_REVISION, Menu.NONE, arrEstado[ESTADO_PENDIENTE_REVISION]);
        popupMenu.getMenu().add(Menu.NONE, ESTADO_REABIERTA, Menu.NONE, arrEstado[ESTADO_REABIERTA]);
        popupMenu.getMenu().add(Menu.NONE, ESTADO_FINALIZADO, Menu.NONE, arrEstado[ESTADO_FINALIZADO]);
        popupMenu.setOnMenuItemClickListener(AgregarPreventivoActivity.this);

        // Floating Action button
        FloatingActionButton floatingActionButton = (FloatingActionButton) findViewById(R.id.floating_action_button1);
        // Save: inserts the diario header row, then leaves. Both the normal and the exception path
        // call onBackPressed, so the screen closes whether or not the insert succeeded, and a
        // failure only shows in the log.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    guardarPreventivo();
                    onBackPressed();
                } catch (Exception e) {
                    Log.e("Error: ", e.toString());
                    onBackPressed();
                }
            }
        });

        // Each add button saves the observations first, so text typed so far reaches the database
        // before another screen takes over, then launches its screen with request code 1 and
        // clears IS_PICK so the result is read as list extras.
        ImageView _addEquiposAMantener = (ImageView) findViewById(R.id.addEquiposAMantener);
        _addEquiposAMantener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardaObservaciones();
                Intent intent = new Intent(AgregarPreventivoActivity.this, EquiposActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
               IS_PICK = false;
            }
        });
        ImageView _addOperaciones = (ImageView) findViewById(R.id.addOperaciones);
        _addOperaciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardaObservaciones();
                Intent intent = new Intent(AgregarPreventivoActivity.this, OperacionesActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                IS_PICK = false;
            }
        });
        ImageView _addManoObra = (ImageView) findViewById(R.id.addManoObra);
        _addManoObra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardaObservaciones();
                Intent intent = new Intent(AgregarPreventivoActivity.this, ManoDeObraActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                IS_PICK = false;
            }
        });
        ImageView _addGastoMaterial = (ImageView) findViewById(R.id.addGastoMaterial);
        _addGastoMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardaObservaciones();
                startActivityForResult(new Intent(AgregarPreventivoActivity.this, GastosActivity.class), REQUEST_CODE);
                IS_PICK = false;
            }
        });
        // Attachment chooser: ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for items that can be
        // opened as a stream, with any MIME type allowed. IS_PICK is set so onActivityResult
        // copies the returned file instead of reading extras.
        ImageView _addArchivosAdjuntos = (ImageView) findViewById(R.id.addArchivosAdjuntos);
        _addArchivosAdjuntos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chooseFile;
                chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
                chooseFile.setType("*/*");
                startActivityForResult(Intent.createChooser(chooseFile, "Seleccione un Archivo"), REQUEST_CODE);
                IS_PICK = true;
            }
        });

        // Opens the signature screen with REQ_CODE, which has the same value as REQUEST_CODE; the
        // preview image is refreshed in onActivityResult.
        ImageView _img = (ImageView) findViewById(R.id.firma);
        _img.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                guardaObservaciones();
                Intent iv = new Intent(AgregarPreventivoActivity.this, ActivitySignPreventivoActivity.class);
                startActivityForResult(iv, REQ_CODE);
            }
        });

        //File Signature Releated task
        tempDir = StaticVars.rutaDisco.toString();
        tempDir = tempDir + File.separator;
        // The signature path depends on the folio: with folio 123 it is the storage root followed
        // by DorlaTo/PREVENTIVO_123_FIRMA.png. onActivityResult rebuilds the same string, so both
        // places must change together.
        String filePath = tempDir + "DorlaTo/PREVENTIVO_" + StaticVars.diario + "_FIRMA.png";
        try {
            // mkdirs builds DorlaTo and any missing parents, which the attachment copies in
            // onActivityResult write into; a failure here is only logged.
            File carpetaDorlaTo = new File(StaticVars.rutaDisco + "/DorlaTo/");
            // have the object build the directory structure, if needed
            if (!carpetaDorlaTo.exists()) {
                carpetaDorlaTo.mkdirs();
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }

        // Shows a signature already saved for this folio, otherwise the default firmar drawable.
        File F = new File(filePath);
        if (F.exists()) {
            _img.setImageBitmap(BitmapFactory.decodeFile(filePath));
        } else {
            // set here default image
            _img.setImageResource(R.drawable.firmar);
        }

        // llenando todos los input, TextViews con aviso.
        try {
            // Loads the header row whose _id equals StaticVars.iddiario. Any exception, including
            // a missing column, ends the load in the empty catch and leaves the views with their
            // layout and date defaults.
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToRead();

            String query = "SELECT * from diario where _id='" + StaticVars.iddiario + "';";

            Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);

            // Each matching row overwrites the same views, so with several rows the last one read
            // stays on screen; with none the views keep their defaults.
            if (mCursor.moveToFirst()) {
                do {

                    String dia_codigo = mCursor.getString(mCursor
                            .getColumnIndex("dia_codigo"));
                    String dia_nempresa = mCursor.getString(mCursor
                            .getColumnIndex("dia_nempresa"));
                    String dia_nedificio = mCursor.getString(mCursor
                            .getColumnIndex("dia_nedificio"));
                    String dia_estructura = mCursor.getString(mCursor
                            .getColumnIndex("dia_estructura"));
                    String dia_fecha = mCursor.getString(mCursor
                            .getColumnIndex("dia_fecha"));
                    String dia_fechar = mCursor.getString(mCursor
                            .getColumnIndex("dia_fechar"));
                    String dia_domicilio = mCursor.getString(mCursor
                            .getColumnIndex("dia_domicilio"));
                    String dia_poblacion = mCursor.getString(mCursor
                            .getColumnIndex("dia_poblacion"));
                    String dia_operario = mCursor.getString(mCursor
                            .getColumnIndex("dia_operario"));
                    String dia_observaciones = mCursor.getString(mCursor
                            .getColumnIndex("dia_observaciones"));
                    String dia_sec = mCursor.getString(mCursor
                            .getColumnIndex("dia_sec"));
                    String dia_firmado = mCursor.getString(mCursor
                            .getColumnIndex("dia_firmado"));
                    String dia_email = mCursor.getString(mCursor
                            .getColumnIndex("dia_email"));
                    String dia_operacion = mCursor.getString(mCursor
                            .getColumnIndex("dia_operacion"));
                    String dia_estado = mCursor.getString(mCursor
                            .getColumnIndex("dia_estado"));
                    // inicia asignaciones a los textviewn.
                    txtAviso.setText("N° OT:" + dia_codigo);
                    txtFecha.setText(dia_fecha);
                    txtEmpresa.setText(dia_nempresa);
                    txtEdificio.setText(dia_nedificio);
                    txtEstructura.setText(dia_estructura);
                    txtEquipo.setText("");
                    txt_rep_obs.setText(dia_observaciones);

                    // Only a FINALIZADO status shows the finish date label, filled from
                    // dia_fechar.
                    if (dia_estado.equals("FINALIZADO")) {
                        _finalizado.setChecked(true);
                        txt_lblfecharealizado.setText(dia_fechar);
                        txt_lblfecharealizado.setVisibility(View.VISIBLE);
                    }
                } while (mCursor.moveToNext());
            }
        } catch (Exception e) {

        }

        // Lists start empty; the rows stored for this folio are added further down once every
        // adapter exists.
        adapter = new ManoObraListAdapter(this, R.layout.item_mano_obra, new ArrayList<ManoDeObra>());
        ExpandableHeightListView listViewManoObra = (ExpandableHeightListView) findViewById(R.id
                .listViewManoObra);
        listViewManoObra.setAdapter(adapter);
        listViewManoObra.setExpanded(true);
        // riding the events
        adapter.setOnDataChangeListener(new ManoObraListAdapter.OnDataChangeListener() {

            @Override
            public void onDataChanged(ManoDeObra m, String hasta) {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("hasta", hasta);
                    cv.put("modificado", "1");
                    // getting database connection
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();

                    String usuario = m.getUsuario();
                    String fecha = m.getFecha();
                    String desde = m.getDesde();
                    String where = "usuario='" + usuario + "' And ";
                    where += "fecha='" + fecha + "' And ";
                    where += "desde='" + desde + "' And ";
                    where += "cod_preventivo='" + StaticVars.diario + "' And ";
                    where += "operador='" + StaticVars.operador + "' ";

                    mySQLiteAdapter.sqLiteDatabase.update("mano_de_obra_preventivo", cv, where, null);
                    MyPreferences mp = new MyPreferences(getApplicationContext());
                    mp.saveData("mano_de_obra_preventivo", "");
                } catch (Exception e) {
                    Log.e("Error:", e.toString());
                }
            }
        });

        adapterEquiposAMantener = new EquiposListAdapter(this, R.layout.item_equipos, new ArrayList<Equipos>());
        ExpandableHeightListView listViewEquiposAMantener = (ExpandableHeightListView) findViewById
                (R.id.listViewEquiposAMantener);
        listViewEquiposAMantener.setAdapter(adapterEquiposAMantener);
        listViewEquiposAMantener.setExpanded(true);

        // riding the events
        adapterEquiposAMantener.setOnDataChangeListener(new EquiposListAdapter.OnDataChangeListener() {


            @Override
            public void onDataChanged(Equipos e, String _s, String oldRevisado) {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("revisado", _s);

                    cv.put("operador", StaticVars.operador);
                    cv.put("modificado", "1");

                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();

                    String Equipo = e.getEquipo();
                    String Nequipo = e.getNequipo();
                    String Revisado = e.getRevisado();
                    String Situacion = e.getSituacion();

                    String where = "equipo='" + Equipo + "' And ";
                    where += "cod_preventivo='" + StaticVars.diario + "' ";
                    mySQLiteAdapter.sqLiteDatabase.update("equipos_preventivo", cv, where, null);
                    MyPreferences mp = new MyPreferences(getApplicationContext());
                    mp.saveData("equipos_preventivo", "1");

                    // UPDATE TABLE DIAMEDI
                    ContentValues cvDiamedi = new ContentValues();
                    cvDiamedi.put("dim_revisado", _s);
                    String whereCodmaq = "dim_codmaq='" + Equipo + "' And ";
                    String whereDiamedi = whereCodmaq + "dim_diario='" + StaticVars.diario + "' ";
                    mySQLiteAdapter.sqLiteDatabase.update("diamedi", cvDiamedi, whereDiamedi, null);
                    mp.saveData("diamedi", "1");

                } catch (Exception err) {
                    Log.e("Error:", err.toString());
                }
            }
        });

        adapterGastos = new GastosListAdapter(this, R.layout.item_gastos, new ArrayList<Gastos>());
        ExpandableHeightListView listViewGASTOMATERIAL = (ExpandableHeightListView) findViewById
                (R.id.listViewGASTOMATERIAL);
        listViewGASTOMATERIAL.setAdapter(adapterGastos);
        listViewGASTOMATERIAL.setExpanded(true);


        adapterArchivos = new ArchivosListAdapter(this, R.layout.item_archivos, new ArrayList<Archivos>());
        ExpandableHeightListView listViewArchivosAdjuntos = (ExpandableHeightListView) findViewById
                (R.id.listViewArchivosAdjuntos);
        listViewArchivosAdjuntos.setAdapter(adapterArchivos);
        listViewArchivosAdjuntos.setExpanded(true);

        // leer registros y llenar lista de mano de obra.
        try {
            // Rebuilds the four lists from rows already stored under the current folio. One try
            // covers all four queries, so an error in an earlier one leaves the later lists empty.
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToRead();
            // The INNER JOIN with personal keeps only labour rows whose usuario matches a
            // per_codigo and supplies the worker name shown in the list; a row without a matching
            // person is not listed.
            String query = "SELECT " +
                    "mano_de_obra_preventivo._id, " +
                    "mano_de_obra_preventivo.usuario, " +
                    "mano_de_obra_preventivo.fecha, " +
                    "mano_de_obra_preventivo.desde, " +
                    "mano_de_obra_preventivo.hasta, " +
                    "mano_de_obra_preventivo.cod_preventivo, " +
                    "mano_de_obra_preventivo.idremoto, " +
                    "personal.per_nombre FROM mano_de_obra_preventivo " +
                    "INNER JOIN personal ON mano_de_obra_preventivo.usuario = personal.per_codigo " +
                    "Where cod_preventivo='" + StaticVars.diario + "';";

            Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);
            if (mCursor.moveToFirst()) {
                do {
                    String usuario = mCursor.getString(mCursor.getColumnIndex("usuario"));
                    String nombre_usuario = mCursor.getString(mCursor.getColumnIndex("per_nombre"));
                    String fecha = mCursor.getString(mCursor.getColumnIndex("fecha"));
                    String desde = mCursor.getString(mCursor.getColumnIndex("desde"));
                    String hasta = mCursor.getString(mCursor.getColumnIndex("hasta"));
                    String idremoto = mCursor.getString(mCursor.getColumnIndex("idremoto"));
                    // _id comes back as text and is parsed to long; it becomes the item's local
                    // id, which borrarManoDeObraOnClickHandler uses to delete the row.
                    long _id = Long.parseLong(mCursor.getString(mCursor.getColumnIndex("_id")));
                    // Inserting at position 0 reverses cursor order: rows read as A, B, C appear
                    // as C, B, A. Every list in this screen is filled the same way, and later
                    // additions also go to the top.
                    adapter.insert(new ManoDeObra(usuario, nombre_usuario, fecha, desde, hasta,
                            idremoto, _id), 0);
                } while (mCursor.moveToNext());
            }
            //gastos mano
            query = "SELECT " +
                    "* from gastos_preventivo where cod_preventivo='" + StaticVars.diario + "';";
            mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);
            if (mCursor.moveToFirst()) {
                do {
                    String material = mCursor.getString(mCursor.getColumnIndex("material"));
                    String precio = mCursor.getString(mCursor.getColumnIndex("precio"));
                    String unidades = mCursor.getString(mCursor.getColumnIndex("unidades"));
                    String idremoto = mCursor.getString(mCursor.getColumnIndex("idremoto"));
                    // The row _id is kept as text and becomes the item's local id for
                    // borrarGastosOnClickHandler.
                    String _ids = mCursor.getString(mCursor.getColumnIndex("_id"));

                    adapterGastos.insert(new Gastos(material, precio, unidades, "", idremoto, _ids), 0);
                } while (mCursor.moveToNext());
            }
            // leer archivos adjuntos
            query = "SELECT " +
                    "* from archivo_preventivo where cod_preventivo='" + StaticVars.diario + "';";
            mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);
            if (mCursor.moveToFirst()) {
                do {
                    String archivo = mCursor.getString(mCursor.getColumnIndex("archivo"));
                    String src = mCursor.getString(mCursor.getColumnIndex("src"));
                    // Attachments are listed by file name and absolute path;
                    // openArchivoOnClickHandler opens src and borrarArchivoOnClickHandler deletes
                    // by archivo.
                    adapterArchivos.insert(new Archivos(archivo, src), 0);
                } while (mCursor.moveToNext());
            }

            // recuperar equipos
            query = "SELECT " +
                    "*, " +
                    "COALESCE(dim_fecha_revisado, '') as dim_fecha_revisado," +
                    " COALESCE((SELECT COUNT(*) FROM documentos_maquinas WHERE doc_id_maquina=dim_codmaq), 0)" +
                    " as documentos" +
                    " from diamedi where dim_diario='" + StaticVars.diario + "';";
            // Machines come from the diamedi rows of this folio. COALESCE turns a null revision
            // date into an empty string, and the correlated subquery counts the
            // documentos_maquinas rows whose doc_id_maquina equals the machine code, giving 0 when
            // there are none.
            Cursor equiposCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);
            if (equiposCursor.moveToFirst()) {
                do {
                    String equipo = equiposCursor.getString(equiposCursor.getColumnIndex("dim_codmaq"));
                    String nequipo = equiposCursor.getString(equiposCursor.getColumnIndex("dim_nombre"));
                    String situacion = equiposCursor.getString(equiposCursor.getColumnIndex("dim_situacion"));
                    String revisado = equiposCursor.getString(equiposCursor.getColumnIndex("dim_revisado"));
                    String dim_numero = equiposCursor.getString(equiposCursor.getColumnIndex("dim_numero"));
                    String dim_diario = equiposCursor.getString(equiposCursor.getColumnIndex("dim_diario"));
                    String dim_fecha_revisado = equiposCursor.getString(equiposCursor.getColumnIndex("dim_fecha_revisado"));
                    String ope_gama = equiposCursor.getString(equiposCursor.getColumnIndex("ope_gama"));
                    // getInt reads the document count computed by the subquery.
                    Integer documentos = equiposCursor.getInt(equiposCursor.getColumnIndex("documentos"));
                    String _id = equiposCursor.getString(equiposCursor.getColumnIndex("_id"));
                    adapterEquiposAMantener.insert(new Equipos(_id, equipo, nequipo, situacion,
                            revisado, dim_numero, dim_diario, dim_fecha_revisado, ope_gama, documentos), 0);
                } while (equiposCursor.moveToNext());
            }

        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
        // Cleared on entry; modificaManoDeObraOnClickHandler sets it back to true together with
        // the original key of the row being edited.
        StaticVars.modificandoManoObra = false;
        // The title shows the folio, for example Agregar Preventivo: 123 for folio 123.
        txt_title.setText("Agregar Preventivo: " + StaticVars.diario);
    }

    /**
     * Builds the header row from the form, the folio and shared statics, then inserts it into
     * diario. Edificio and estructura are stored empty, dia_fecha is fechaIso from onCreate, and
     * dia_estado is whatever text the status view shows. Each call inserts a new row, and
     * exceptions are not caught here, so the save button's handler receives them.
     */
    private void guardarPreventivo(){
        ContentValues _cv = new ContentValues();
        _cv.put("dia_codigo", StaticVars.diario);
        _cv.put("dia_nempresa", StaticVars.empresa);
        _cv.put("dia_nedificio", "");
        _cv.put("dia_estructura", "");
        _cv.put("dia_fecha", fechaIso);
        _cv.put("dia_operario", StaticVars.operador);
        _cv.put("dia_observaciones", txt_rep_obs.getText().toString());
        _cv.put("dia_email", StaticVars.usermailid);
        _cv.put("dia_estado", cbo_estado.getText().toString());
        _cv.put("dia_categoria", txtCategoria.getText().toString());
        _cv.put("dia_subtipoot", txtSubtipoOT.getText().toString());
        _cv.put("dia_sistema_equipo", txt_sistema_equipo.getText().toString());
        _cv.put("dia_descripcion", txtDescripcion.getText().toString());
        _cv.put("dia_detector", txtDetector.getText().toString());
        _cv.put("dia_departamento", txtDepartamento.getText().toString());
        _cv.put("dia_responsable", txtResponsable.getText().toString());
        _cv.put("dia_coordinador", txtCoordinador.getText().toString());
        _cv.put("dia_prioridad", txtPrioridad.getText().toString());
        _cv.put(
                "dia_fecha_planificacion",
                txtFechaPlanificacion.getText().toString());
        _cv.put("dia_nro_ot", txtNroOt.getText().toString());
        _cv.put("dia_auditoria", txtAuditoria.getText().toString());
        // getting database connection
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        mySQLiteAdapter.sqLiteDatabase.insert("diario", null, _cv);
    }

    /**
     * Writes the observation text to the diario row whose _id is StaticVars.iddiario, with
     * modificado set to 1, and records diario in MyPreferences. Empty text is skipped, so clearing
     * the field never overwrites stored observations with an empty value. Exceptions are logged
     * here, so callers that launch another screen or leave go on regardless.
     */
    private void guardaObservaciones() {

        // / guardando información
        try {
            if (txt_rep_obs.getText().toString().equals("")) {

            } else {
                // / save comments
                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                mySQLiteAdapter.openToWrite();
                ContentValues contentValues = new ContentValues();
                String observaciones = txt_rep_obs.getText().toString();
                contentValues.put("dia_observaciones", observaciones);
                contentValues.put("modificado", "1");
                mySQLiteAdapter.sqLiteDatabase.update("diario", contentValues,
                        "_id='" + StaticVars.iddiario + "'", null);
                MyPreferences mp = new MyPreferences(getApplicationContext());
                mp.saveData("diario", "1");
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
    }

    // MANO DE OBRA SECCION
    public void modificaManoDeObraOnClickHandler(View v) {
        // Copies the tapped row's user, date, start and end time into StaticVars before opening
        // the labour screen; editManoDeObra later uses these original values to find the row,
        // because the returned extras hold the edited ones.
        ManoDeObra item = (ManoDeObra) v.getTag();
        // set variable for modifications in mano de obra
        StaticVars.modificandoManoObra = true;
        StaticVars.usuarioManoObra = item.getUsuario();
        StaticVars.fechaManoObra = item.getFecha();
        StaticVars.desdeManoObra = item.getDesde();
        StaticVars.hastaManoObra = item.getHasta();
        Intent intent = new Intent(this, ManoDeObraActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
        IS_PICK = false;
    }

    public void openArchivoOnClickHandler(View v) {
        // The view's tag holds the Archivos item; its src is the path of the copy made in
        // onActivityResult.
        Archivos item = (Archivos) v.getTag();
        File file = new File(item.getSrc());
        openFile(file);
    }

    public void openFile(File url) {
        // The content URI from FileProvider, with a read grant, is what is handed to the viewer;
        // getUriForFile throws for a file outside the provider's configured paths, and that, like
        // having no app to open it, is only logged.
        try {
            Uri uri = Uri.fromFile(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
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
                // ZIP/RAR file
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
            // cambiando el codigo necesario para abrir en Nougat.
            Intent i = new Intent(
                    Intent.ACTION_VIEW,
                    FileProvider.getUriForFile(
                            this,
                            AUTHORITY,
                            url
                    )
            );
            // FLAG_GRANT_READ_URI_PERMISSION lets the app that handles the intent read this
            // content URI.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(i);
        } catch (Exception e) {
           Log.e("Error:", e.toString());
        }
    }

    public void setEquiposOperacionesOnClickHandler(View v) {
        // Passes the tapped machine's code, local id and number through StaticVars before opening
        // the operations screen.
        Equipos item = (Equipos) v.getTag();
        StaticVars.opd_codmaquina = item.getEquipo();
        StaticVars.idmaquina = item.getIdlocal();
        StaticVars.nummaquina = item.getDim_numero();
        Intent intent = new Intent(this, OperacionesActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
        IS_PICK = false;
    }

    public void borrarManoDeObraOnClickHandler(View v) {
        // Removes the item from the list at once, then deletes its row by _id within the current
        // folio.
        ManoDeObra itemToRemove = (ManoDeObra) v.getTag();
        adapter.remove(itemToRemove);
        borrarTablasPreventivo(String.valueOf(itemToRemove.getIdlocal()), "_id", "mano_de_obra_preventivo");
    }

    public void borrarGastosOnClickHandler(View v) {
        // The local id is the row _id kept as text, so the delete matches the row by _id within
        // this folio.
        Gastos itemToRemove = (Gastos) v.getTag();
        adapterGastos.remove(itemToRemove);
        borrarTablasPreventivo(itemToRemove.getIdlocal(), "_id", "gastos_preventivo");
    }

    public void borrarOperacionesOnClickHandler(View v) {
        Operaciones itemToRemove = (Operaciones) v.getTag();
        adapterOperaciones.remove(itemToRemove);
        borrarTablasPreventivo(itemToRemove.getCodOperaciones(), "operacion", "operaciones_preventivo");
    }

    public void borrarArchivoOnClickHandler(View v) {
        // Deletes by file name within the folio, so every row of this order with that name is
        // removed.
        Archivos itemToRemove = (Archivos) v.getTag();
        adapterArchivos.remove(itemToRemove);
        borrarTablasPreventivo(itemToRemove.getArchivo(), "archivo", "archivo_preventivo");
    }

    public void borrarEquiposOnClickHandler(View v) {
        // Deletes all equipos_preventivo rows with this machine code in the folio.
        Equipos itemToRemove = (Equipos) v.getTag();
        adapterEquiposAMantener.remove(itemToRemove);
        borrarTablasPreventivo(itemToRemove.getEquipo(), "equipo", "equipos_preventivo");
        // A machine not sent yet leaves the queue too.
        for (int i = mySQLiteAdapter.offlineList.size() - 1; i > -1; i--) {
            HashMap<String, String> entrada = mySQLiteAdapter.offlineList.get(i);
            if ("equipos_preventivo".equals(entrada.get("funcion")) && itemToRemove.getEquipo().equals(entrada.get("equipo"))
                    && StaticVars.diario.equals(entrada.get("cod_preventivo"))) {
                mySQLiteAdapter.offlineList.remove(i);
            }
        }
        // Persists the filtered queue under the offlineList key.
        mySQLiteAdapter.saveArrayList(mySQLiteAdapter.offlineList, "offlineList");
    }
    @Override
    public void onBackPressed() {
        // super runs first, yet the observation text is still readable because the views stay
        // until the activity is destroyed; the save then happens, salirDetalle is set,
        // MainActivity is started and this activity is finished.
        super.onBackPressed();
        guardaObservaciones();
        SQLiteAdapter.salirDetalle = true;
        Intent iv = new Intent(this, MainActivity.class);
        startActivity(iv);
        finish();
    }

    private String getPath(Uri contentURI) {
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String result = cursor.getString(idx);
            cursor.close();
            return result;
        }
    }

    // variables para obtener el listado de otras actividades.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Every launch from this screen uses request code 1, so the branch below is chosen by
        // resultCode and IS_PICK rather than by requestCode.
        super.onActivityResult(requestCode, resultCode, data);
        int index = -1;
        // The signature screen returns no data: the preview is reloaded from the file it saves.
        File firma = new File(tempDir + "DorlaTo/PREVENTIVO_" + StaticVars.diario + "_FIRMA.png");
        if (firma.exists()) ((ImageView) findViewById(R.id.firma)).setImageBitmap(BitmapFactory.decodeFile(firma.getPath()));

        try {
            // para archivo adjunto
            if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && IS_PICK) {
                // here is the file
                Uri returnUri = data.getData();
                String uriString = returnUri.toString();
                File myFile = new File(uriString);
                String path = myFile.getAbsolutePath();
                String displayName = null;
                if (uriString.startsWith("content://")) {
                    Cursor cursor = null;
                    try {
                        cursor = this.getContentResolver().query(returnUri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns
                                    .DISPLAY_NAME));
                        }
                    } finally {
                        cursor.close();
                    }
                } else if (uriString.startsWith("file://")) {
                    displayName = myFile.getName();
                }
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = getContentResolver().openInputStream(returnUri);
                    // The copy is named PREVENTIVO_, a day-month-year-hour-minute-second stamp of
                    // 14 digits, an underscore and the picked name, so informe.pdf becomes
                    // PREVENTIVO_ plus the stamp plus _informe.pdf. With no display name the tail
                    // is the text null, since string concatenation writes null that way.
                    SimpleDateFormat df = new SimpleDateFormat("ddMMyyyyHHmmss");
                    String f = df.format(new java.util.Date());
                    String filename = "PREVENTIVO_" + f + "_" + nombreArchivo(displayName);
                    out = new FileOutputStream(new File(StaticVars.rutaDisco + "/DorlaTo/" + filename));
                    // Streams the content in 1024-byte chunks until read returns -1, so a file of
                    // any size is copied without loading it whole.
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    // The row and list entry are added only after the copy finished; if opening or
                    // reading throws, the finally still closes both streams and no attachment is
                    // recorded.
                    String src = StaticVars.rutaDisco + "/DorlaTo/" + filename;
                    addArchivos(filename, src);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }
            } else {
                // Other screens return their values as extras. With no data Intent, as after a
                // cancelled screen, or no listv extra, this step throws and the outer catch
                // discards the result, so nothing is added.
                resultExtras = data.getExtras();
                resultExtras.getString("status");
                String listvalue = resultExtras.getString("listv");

                // listv names the kind of result; an unknown value leaves index at -1, which the
                // second switch ignores.
                switch (listvalue) {
                    case "modificamanoobra":
                        index = 0;
                        break;
                    case "manoobra":
                        index = 1;
                        break;
                    case "gastos":
                        index = 2;
                        break;
                    case "operaciones":
                        index = 3;
                        break;
                    case "equipos":
                        index = 4;
                        break;
                }

                switch (index) {
                    // Edits use the original key stored by modificaManoDeObraOnClickHandler
                    // together with the returned values.
                    case 0:
                        /*Modificar un Mano de Obra*/
                        editManoDeObra(resultExtras.getString("usuario"),
                                resultExtras.getString("nombre_usuario"),
                                resultExtras.getString("fecha"),
                                resultExtras.getString("desde"),
                                resultExtras.getString("hasta"));
                        break;
                    case 1:
                        // New labour rows start with an empty idremoto.
                        addManoDeObra(resultExtras.getString("usuario"),
                                resultExtras.getString("nombre_usuario"),
                                resultExtras.getString("fecha"),
                                resultExtras.getString("desde"),
                                resultExtras.getString("hasta"), "");
                        /*Agregar un Mano de Obra*/
                        break;
                    case 2: {
                        addGastos(resultExtras.getString("material"),
                                resultExtras.getString("precio"),
                                resultExtras.getString("unidades"));
                    }
                    break;
                    case 3: {
                        addManoOperaciones(resultExtras.getString("operacion"),
                                resultExtras.getString("noperacion"),
                                resultExtras.getString("resultado"));
                    }
                    break;
                    case 4:
                       // No machine number comes back from the picker, so dim_numero is passed
                       // empty.
                       addEquipos(resultExtras.getString("equipo"),
                                resultExtras.getString("nequipo"),
                               resultExtras.getString("situacion"),
                               resultExtras.getString("revisado"),
                               "",
                               resultExtras.getString("comentarios"),
                               resultExtras.getString("fecha"));
                        break;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Keeps only the last path segment of a display name, so the copy lands directly in DorlaTo:
     * a/b/informe.pdf gives informe.pdf. Null stays null.
     */
    private static String nombreArchivo(String nombre) {
        return nombre == null ? null : new File(nombre).getName();
    }

    /**
     * Adds the attachment to the top of the list, then stores its row for this folio with
     * modificado 1; no offlineList entry is made here.
     */
    private void addArchivos(String archivo, String src){

        adapterArchivos.insert(new Archivos(archivo, src), 0);
        ContentValues _mcv = new ContentValues();
        _mcv.put("archivo", archivo);
        _mcv.put("src", src);
        _mcv.put("cod_preventivo", StaticVars.diario);
        _mcv.put("operador", StaticVars.operador);
        _mcv.put("modificado", "1");
        insertarTablasPreventivo(_mcv, "archivo_preventivo");
    }
    private void addManoOperaciones(String operacion, String noperacion, String resultado){
    }
    /**
     * Inserts the machine row for this folio, then reuses lastid from that insert as the local id
     * of both the list item and the offlineList entry, so a later delete can find the queue entry
     * by machine code and folio. The queue entry also stores comentarios, which the table row does
     * not. If the insert fails, lastid is -1 and that value is used.
     */
    private void addEquipos(String equipo, String nequipo, String situacion, String revisado, String dim_numero, String comentarios, String dim_fecha_revisado){
        ContentValues cv = new ContentValues();
        cv.put("equipo", equipo);
        cv.put("nequipo", nequipo);
        cv.put("situacion", situacion);
        cv.put("revisado", revisado);
        cv.put("cod_preventivo", StaticVars.diario);
        cv.put("operador", StaticVars.operador);
        cv.put("modificado", "1");
        insertarTablasPreventivo(cv, "equipos_preventivo");

        // ope_gama is empty and the document count 0 for a machine added here, since neither comes
        // back from the picker.
        adapterEquiposAMantener.insert(new Equipos(String.valueOf(lastid), equipo, nequipo, situacion, revisado,
                dim_numero, StaticVars.diario, dim_fecha_revisado, "", 0), 0);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("idlocal", String.valueOf(lastid));
        map.put("equipo", equipo);
        map.put("nequipo", nequipo);
        map.put("cod_preventivo", StaticVars.diario);
        map.put("operador", StaticVars.operador);
        map.put("revisado", revisado);
        map.put("comentarios", comentarios);
        map.put("funcion", "equipos_preventivo");
        mySQLiteAdapter.offlineList.add(map);
        mySQLiteAdapter.saveArrayList(mySQLiteAdapter.offlineList, "offlineList");
    }

    /**
     * Updates the labour row matched by the original user, date, start and end held in StaticVars
     * with the returned date and times, then clears the list and reloads every row of the folio so
     * the edited values show.
     */
    public void editManoDeObra(String usuario, String nombre_usuario, String fecha, String desde,
                               String hasta){
        ContentValues contentValues = new ContentValues();
        contentValues.put("fecha", fecha);
        contentValues.put("desde", desde);
        contentValues.put("hasta", hasta);
        contentValues.put("modificado", "1");
        // getting database connection
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        String where = "usuario='" + StaticVars.usuarioManoObra + "' And ";
        where += "fecha='" + StaticVars.fechaManoObra + "' And ";
        where += "desde='" + StaticVars.desdeManoObra + "' And ";
        where += "hasta='" + StaticVars.hastaManoObra + "' ";
        mySQLiteAdapter.sqLiteDatabase.update("mano_de_obra_preventivo", contentValues, where, null);
        MyPreferences mp = new MyPreferences(getApplicationContext());
        mp.saveData("mano_de_obra_preventivo", "1");
        // remove items from mano de obra and show again
        adapter.clear();
        String query = "SELECT " +
                "mano_de_obra_preventivo._id, " +
                "mano_de_obra_preventivo.usuario, " +
                "mano_de_obra_preventivo.fecha, " +
                "mano_de_obra_preventivo.desde, " +
                "mano_de_obra_preventivo.hasta, " +
                "mano_de_obra_preventivo.cod_preventivo, " +
                "mano_de_obra_preventivo.idremoto, " +
                "personal.per_nombre FROM mano_de_obra_preventivo " +
                "INNER JOIN personal ON mano_de_obra_preventivo.usuario = personal.per_codigo " +
                "Where cod_preventivo='" + StaticVars.diario + "';";
        Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);
        long _id = 0;
        if (mCursor.moveToFirst()) {
            do {
                String usuario_ = mCursor.getString(mCursor.getColumnIndex("usuario"));
                String nombre_usuario_ = mCursor.getString(mCursor.getColumnIndex("per_nombre"));
                String fecha_ = mCursor.getString(mCursor.getColumnIndex("fecha"));
                String desde_ = mCursor.getString(mCursor.getColumnIndex("desde"));
                String hasta_ = mCursor.getString(mCursor.getColumnIndex("hasta"));
                String idremoto = mCursor.getString(mCursor.getColumnIndex("idremoto"));
                _id = Long.parseLong(mCursor.getString(mCursor.getColumnIndex("_id")));
                // Reloaded rows are inserted at position 0 as in onCreate, so the list order
                // matches the initial load.
                adapter.insert(new ManoDeObra(usuario_, nombre_usuario_, fecha_, desde_, hasta_, idremoto, _id), 0);
            } while (mCursor.moveToNext());
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Stores a new labour row for this folio and operator, including the worker name and idremoto,
     * then adds a list item whose local id is lastid from that insert, so
     * borrarManoDeObraOnClickHandler can delete it by _id without a reload. No offlineList entry
     * is made for labour here.
     */
    public void addManoDeObra(String usuario, String nombre_usuario, String fecha, String desde,
                              String hasta, String idremoto){
        ContentValues _cv = new ContentValues();
        _cv.put("usuario", usuario);
        _cv.put("nombre_usuario", nombre_usuario);
        _cv.put("fecha", fecha);
        _cv.put("desde", desde);
        _cv.put("hasta", hasta);
        _cv.put("cod_preventivo", StaticVars.diario);
        _cv.put("operador", StaticVars.operador);
        _cv.put("idremoto", idremoto);
        _cv.put("modificado", "1");
        insertarTablasPreventivo(_cv, "mano_de_obra_preventivo");
        adapter.insert(new ManoDeObra(usuario, nombre_usuario, fecha, desde, hasta, "", lastid), 0);
    }

    /**
     * Stores a material row and adds it to the list and to the offlineList queue under funcion
     * gastos_preventivo, all sharing lastid as local id; an insert that returns row 42 gives
     * idlocal 42 in both the list item and the queue entry.
     */
    public void addGastos(String material, String precio, String unidades){
        ContentValues _mcv = new ContentValues();
        _mcv.put("material", material);
        _mcv.put("precio", precio);
        _mcv.put("unidades", unidades);
        _mcv.put("cod_preventivo", StaticVars.diario);
        _mcv.put("operador", StaticVars.operador);
        _mcv.put("modificado", "1");
        insertarTablasPreventivo(_mcv, "gastos_preventivo");
        adapterGastos.insert(new Gastos(material, precio, unidades, "", "", String.valueOf(lastid)), 0);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("idlocal", String.valueOf(lastid));
        map.put("material", material);
        map.put("precio", precio);
        map.put("unidades", unidades);
        map.put("cod_preventivo", StaticVars.diario);
        map.put("operador", StaticVars.operador);
        map.put("funcion", "gastos_preventivo");
        mySQLiteAdapter.offlineList.add(map);
        mySQLiteAdapter.saveArrayList(mySQLiteAdapter.offlineList, "offlineList");
    }
    /**
     * Opens a fresh adapter for writing, replacing the field so code that touches mySQLiteAdapter
     * afterwards uses this instance, and stores the returned row id in lastid.
     */
    private void insertarTablasPreventivo(ContentValues cv, String tabla){
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        lastid = mySQLiteAdapter.sqLiteDatabase.insert(tabla, null, cv);
    }

    /**
     * Deletes rows of tabla whose field equals cod and whose cod_preventivo is the current folio,
     * using a fresh writable adapter; it also replaces the field, so the queue cleanup in
     * borrarEquiposOnClickHandler uses this instance.
     */
    private void borrarTablasPreventivo(String cod, String field, String tabla){

            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();
            // bound argument so names with quotes do not break the statement
            mySQLiteAdapter.sqLiteDatabase.delete(tabla, field + "=? And cod_preventivo=?", new String[]{cod, StaticVars.diario});

    }
    /**
     * Marks the order finished on the picked day. Calendar.getInstance starts from now and
     * set(year, month, day) changes only the date, so the time is the current one; month is
     * zero-based as the picker delivers it, so month 2 with day 5 prints as -03-05. The timestamp
     * is shown, then written with dia_estado FINALIZADO to the diario row keyed by
     * StaticVars.iddiario.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        //calendar object
        Calendar c = Calendar.getInstance();
        c.set(year, month, dayOfMonth);
        //Date
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
        txt_lblfecharealizado.setText(dt.format(c.getTime()));
        try {
            // getting database connection
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();
            ContentValues _cv = new ContentValues();
            //Date
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
            String currentDateandTime = df.format(c.getTime());
            _cv.put("dia_estado", "FINALIZADO");
            _cv.put("dia_fechar", currentDateandTime);
            mySQLiteAdapter.sqLiteDatabase.update("diario", _cv, "_id='" + StaticVars.iddiario + "'", null);
            txt_lblfecharealizado.setText(currentDateandTime);
            // The label becomes visible only when the update did not throw; its text was already
            // set before the write.
            txt_lblfecharealizado.setVisibility(RelativeLayout.VISIBLE);
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
    }

    /**
     * Sets the status text from the item id through arrEstado; only the view changes, and
     * guardarPreventivo stores it on save. Returning false reports the click as not consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        cbo_estado.setText(arrEstado[item.getItemId()]);
        return false;
    }

    /**
     * Shared click handler; cbo_estado is the only view registered with this activity as listener,
     * so it opens the status popup.
     */
    @Override
    public void onClick(View view) {
        popupMenu.show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * Shows icons in the action bar overflow: when the menu is a MenuBuilder, its hidden
     * setOptionalIconsVisible method is called by reflection. A missing method is logged and
     * ignored; any other reflection failure is rethrown unchecked.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (NoSuchMethodException e) {
                    Log.e("tag", "onMenuOpened", e);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws when the receiver is not registered, as after a failed
        // registration, so the error is swallowed and destruction continues.
        try {
            unregisterReceiver(mNetworkReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    // receiver implemented
    private void registerNetworkBroadcastForNougat() {
        // All three version branches register the same receiver for CONNECTIVITY_ACTION at
        // runtime; from Android N on, this broadcast reaches only receivers registered in code
        // like this, not manifest entries. A registration failure is ignored, which onDestroy
        // tolerates.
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
}
