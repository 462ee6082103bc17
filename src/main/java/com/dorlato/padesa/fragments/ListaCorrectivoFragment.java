/*
 * Shows a filtered list of rows from the local avisos table that belong to the operator in
 * StaticVars.operador. From it the user can open an aviso in DetalleCorrectivoActivity, start a
 * new one in AgregarCorrectivoActivity, or reassign an aviso's responsable from a popup.
 * displayListView is the hub: onCreateView calls it first, and the REQUEST_PROCESSED receiver and
 * the reassignment dialog call it again; each call rebuilds the cursor, the adapter and the item
 * click handling. A REQUEST_PROCESSED_GRID broadcast fills the _avi_ fields and opens a popup of
 * people from personal; choosing one leads through cambiarOperadorResponsable to a local update
 * and an entry queued in the adapter's offline list. Every button or tap that leaves the screen
 * stops SendInfoService and finishes the host activity after starting the next one.
 */
package com.dorlato.padesa.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.dorlato.padesa.Adapters.ItemCursorAdapterCorrectivo;
import com.dorlato.padesa.Adapters.ItemCursorAdapterOperadores;
import com.dorlato.padesa.R;
import com.dorlato.padesa.activities.AgregarCorrectivoActivity;
import com.dorlato.padesa.activities.DetalleCorrectivoActivity;
import com.dorlato.padesa.activities.MainActivity;
import com.dorlato.padesa.models.Avisos;
import com.dorlato.padesa.models.Operador;
import com.dorlato.padesa.services.SendInfoService;
import com.dorlato.padesa.utils.ListViewCustom;
import com.dorlato.padesa.utils.MyPreferences;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * State lives in instance fields shared by the receivers, the dialogs and displayListView, and in
 * static StaticVars values that carry the operator, the role and the chosen aviso to the
 * activities this fragment starts.
 */
public class ListaCorrectivoFragment extends Fragment {

    /**
     * receiver reloads the list on REQUEST_PROCESSED broadcasts and receiver2 opens the operator
     * popup on REQUEST_PROCESSED_GRID ones; both are built in onCreateView and registered only
     * from onStart to onStop.
     */
    private BroadcastReceiver receiver, receiver2;

    public String _codProd, _descripcion;

    private String _precio, _cantidad, _nota, _existencia, _precio2, _precio3, _precio4, _precio5, _funcion, Medida, promocionID, _ID_PRODUCTO_SERVER;
    private TextView _lblCostoDetalleProducto, _lblDescripcionDetalleProducto, _lblExistenciaDetalleProducto;
    private SwitchCompat _chkSoloProductoStock;
    private EditText _notaDetalleProducto;
    private Spinner MySpinner;
    private double __stock;
    /**
     * Replaced with a new SQLiteAdapter by displayListView, receiver2, the item click and the
     * reassignment dialog, so the FAB handlers write tipoCorrectivo to whichever instance was
     * assigned last.
     */
    private SQLiteAdapter mySQLiteAdapter;
    ListViewCustom listContent;
    private ImageButton siguinte, anterior;
    /**
     * Copied from the REQUEST_PROCESSED_GRID intent in receiver2, possibly overwritten by
     * getDatosAviso after a reassignment, then sent in the offline queue entry built by
     * cambiarOperadorResponsable.
     */
    private String _avi_codigo, _avi_averia, _avi_estado, _avi_detector, _avi_responsable, _avi_observaciones, _avi_motivo_reapertura, _avi_categoria, _avi_despachador, _operador;
    private Double _x, _y;
    /**
     * Created anew for each REQUEST_PROCESSED_GRID broadcast; cambiarOperadorResponsable and both
     * popup buttons dismiss it.
     */
    private PopupWindow mpopup;
    /**
     * Backs the popup list; the popup's click listener reads its items back by position.
     */
    private ItemCursorAdapterOperadores adapterOperador;
    /**
     * Code of the operator chosen in the popup; it is set before the confirm dialog is shown and
     * read when the user answers yes.
     */
    private String OPERADOR_SELECCIONADO = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.lista_correctivo_fragment, container, false);


        listContent = (ListViewCustom) rootView.findViewById(R.id.listViewCorrectivo);

        // The list is filled before the receivers and buttons are set up. This call also assigns
        // mySQLiteAdapter, which the button handlers below write to.
        displayListView();
        // Tab index 0 is recorded here, while refresh sets it to 1.
        StaticVars.selectedTab = 0;

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Whatever the extra contains, the broadcast triggers a full reload of the list
                // from the database.
                String responseMessage = intent.getStringExtra("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
                displayListView();
            }
        };

        receiver2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The whole handler runs inside one try whose catch does nothing, so a failure at
                // any step ends it quietly, possibly after the popup is already on screen.
                try {
                    // The aviso and id extras travel into every Operador built below, and the avi_
                    // values are kept in fields for the confirm dialog and the offline queue.
                    String requestProcessedGrid = intent.getStringExtra("com.mastertool.backend.NotificationService.REQUEST_PROCESSED_GRID");
                    String aviso = intent.getStringExtra("aviso");
                    String id = intent.getStringExtra("id");
                    String tipo = intent.getStringExtra("tipo");
                    _avi_codigo = intent.getStringExtra("avi_codigo");
                    _avi_averia = intent.getStringExtra("avi_averia");
                    _avi_estado = intent.getStringExtra("avi_estado");
                    _avi_detector = intent.getStringExtra("avi_detector");
                    _avi_responsable = intent.getStringExtra("avi_responsable");
                    _avi_observaciones = intent.getStringExtra("avi_observaciones");
                    _avi_motivo_reapertura = intent.getStringExtra("avi_motivo_reapertura");
                    _avi_categoria = intent.getStringExtra("avi_categoria");
                    _operador = intent.getStringExtra("operador");
                    _avi_despachador = intent.getStringExtra("avi_despachador");

                    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                    View popUpView = layoutInflater.inflate(R.layout.popup_lista_cambio_operario, null); // inflating popup layout
                    // The popup is focusable (last constructor argument true) and centred over the
                    // list, so it takes touches until it is dismissed.
                    mpopup = new PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true); //Creation of popup
                    mpopup.showAtLocation(listContent, Gravity.CENTER, 0, 0);    // Displaying popup

                    // An alpha of 230 out of 255 leaves the popup background slightly see-through.
                    popUpView.findViewById(R.id.content).getBackground().setAlpha(230);

                    mySQLiteAdapter = new SQLiteAdapter(getActivity());
                    mySQLiteAdapter.openToWrite();

                    ListViewCustom _listViewOperarios = (ListViewCustom) popUpView.findViewById(R.id.listViewOperarios);

                    adapterOperador = new ItemCursorAdapterOperadores(getActivity(), R.layout.item_operador, new ArrayList<Operador>());

                    // Reads every row of personal with no filter; each row becomes one choice in
                    // the popup.
                    String query = "SELECT * FROM personal;";
                    Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);
                    int i = 0;
                    if (mCursor.moveToFirst()) {
                        // Each Operador is inserted at index 0, so the popup lists the personal
                        // rows in reverse cursor order; every one carries the same aviso and id
                        // taken from the intent.
                        do {
                            String per_Codigo = mCursor.getString(mCursor.getColumnIndex("per_codigo"));
                            String per_Nombre = mCursor.getString(mCursor.getColumnIndex("per_nombre"));

                            // The name of the person whose code equals StaticVars.detector goes
                            // into StaticVars.detectorNombre; if no row matches, the earlier value
                            // stays.
                            if (per_Codigo.equals(StaticVars.detector))
                                StaticVars.detectorNombre = per_Nombre;


                            //agregar los items al adaptador
                            adapterOperador.insert(new Operador(per_Codigo, per_Nombre, aviso, id), 0);
                            i++;
                        }
                        while (mCursor.moveToNext());
                    }
                    // The cursor is closed once the adapter holds its own Operador objects, but
                    // the database opened above stays open.
                    mCursor.close();

                    _listViewOperarios.setAdapter(adapterOperador);
                    // A tap hands that Operador, including the intent's id, to
                    // cambiarOperadorResponsable, which dismisses the popup and asks for
                    // confirmation.
                    _listViewOperarios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> listC, View view, int position, long id) {
                            Operador _o = adapterOperador.getItem(position);

                            cambiarOperadorResponsable(_o);
                        }
                    });

                    // Accept and cancel both only dismiss the popup; nothing changes unless a
                    // person was tapped first.
                    FloatingActionButton accept_dev = (FloatingActionButton) popUpView.findViewById(R.id.accept);
                    accept_dev.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mpopup.dismiss();
                        }
                    });
                    FloatingActionButton cancel_dev = (FloatingActionButton) popUpView.findViewById(R.id.cancel);
                    cancel_dev.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mpopup.dismiss();
                        }
                    });
                } catch (Exception e) {
                }
            }
        };

        // The menu closes on an outside tap. Each of the five create buttons below runs the same
        // sequence with a different tipoCorrectivo string.
        final FloatingActionMenu materialDesignFAM = (FloatingActionMenu) rootView.findViewById(R.id.material_design_android_floating_action_menu);
        FloatingActionButton btn_paro = (FloatingActionButton) rootView.findViewById(R.id.btn_paro);
        FloatingActionButton btn_solucion_operario = (FloatingActionButton) rootView.findViewById(R.id.btn_solucion_operario);
        FloatingActionButton btn_incidencia_produccion = (FloatingActionButton) rootView.findViewById(R.id.btn_incidencia_produccion);
        FloatingActionButton btn_correctivo = (FloatingActionButton) rootView.findViewById(R.id.btn_correctivo);
        FloatingActionButton btn_correctivo_urgente = (FloatingActionButton) rootView.findViewById(R.id.btn_correctivo_urgente);
        FloatingActionButton btn_nfc_correctivo = (FloatingActionButton) rootView.findViewById(R.id.btn_nfc_correctivo);

        materialDesignFAM.setClosedOnTouchOutside(true);
        // Sets the type to PARO PRODUCCIÓN, closes the menu, stops SendInfoService, starts
        // AgregarCorrectivoActivity and finishes the host activity, so that activity is removed
        // from the back stack.
        btn_paro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mySQLiteAdapter.tipoCorrectivo = "PARO PRODUCCIÓN";
                materialDesignFAM.close(true);

                try {
                    // stopService is wrapped so that a failure to stop the service does not block
                    // opening the form.
                    Intent startIntentInfo = new Intent(getActivity(), SendInfoService.class);
                    (getActivity()).stopService(startIntentInfo);
                } catch (Exception ignore) {
                }

                // startActivity is called before finish, while the activity used as the intent's
                // context is still running.
                Intent iv = new Intent(getActivity(), AgregarCorrectivoActivity.class);
                startActivity(iv);
                (getActivity()).finish();

            }
        });

        // Same launch sequence as btn_paro, with the type SOLUCION OPERARIO.
        btn_solucion_operario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDesignFAM.close(true);

                try {
                    Intent startIntentInfo = new Intent(getActivity(), SendInfoService.class);
                    (getActivity()).stopService(startIntentInfo);
                } catch (Exception ignore) {
                }

                mySQLiteAdapter.tipoCorrectivo = "SOLUCION OPERARIO";

                Intent iv = new Intent(getActivity(), AgregarCorrectivoActivity.class);
                startActivity(iv);
                (getActivity()).finish();
            }
        });

        // Same launch sequence, with the type INCIDENCIAS DE PRODUCCIÓN.
        btn_incidencia_produccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDesignFAM.close(true);

                try {
                    Intent startIntentInfo = new Intent(getActivity(), SendInfoService.class);
                    (getActivity()).stopService(startIntentInfo);
                } catch (Exception ignore) {
                }

                mySQLiteAdapter.tipoCorrectivo = "INCIDENCIAS DE PRODUCCIÓN";

                Intent iv = new Intent(getActivity(), AgregarCorrectivoActivity.class);
                startActivity(iv);
                (getActivity()).finish();
            }
        });

        // Same launch sequence, with the type CORRECTIVO.
        btn_correctivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDesignFAM.close(true);

                try {
                    Intent startIntentInfo = new Intent(getActivity(), SendInfoService.class);
                    (getActivity()).stopService(startIntentInfo);
                } catch (Exception ignore) {
                }

                mySQLiteAdapter.tipoCorrectivo = "CORRECTIVO";

                Intent iv = new Intent(getActivity(), AgregarCorrectivoActivity.class);
                startActivity(iv);
                (getActivity()).finish();
            }
        });

        // Same launch sequence, with the type CORRECTIVO URGENTE.
        btn_correctivo_urgente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDesignFAM.close(true);

                try {
                    Intent startIntentInfo = new Intent(getActivity(), SendInfoService.class);
                    (getActivity()).stopService(startIntentInfo);
                } catch (Exception ignore) {
                }
                mySQLiteAdapter.tipoCorrectivo = "CORRECTIVO URGENTE";

                Intent iv = new Intent(getActivity(), AgregarCorrectivoActivity.class);
                startActivity(iv);
                (getActivity()).finish();
            }
        });

        btn_nfc_correctivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Visibility is only raised to VISIBLE here, so buttons not listed for a role keep
        // whatever visibility the layout gives them. OPERARIO, GESTIÓN and MANTENIMIENTO get
        // btn_correctivo and btn_incidencia_produccion, while PRODUCCIÓN and ADMINISTRADOR get all
        // six. equals is called on StaticVars.per_usuario, so it must be non-null.
        if (StaticVars.per_usuario.equals("OPERARIO")) {
            btn_correctivo.setVisibility(View.VISIBLE);
            btn_incidencia_produccion.setVisibility(View.VISIBLE);
        }
        if (StaticVars.per_usuario.equals("GESTIÓN")) {
            btn_correctivo.setVisibility(View.VISIBLE);
            btn_incidencia_produccion.setVisibility(View.VISIBLE);
        }
        if (StaticVars.per_usuario.equals("MANTENIMIENTO")) {
            btn_correctivo.setVisibility(View.VISIBLE);
            btn_incidencia_produccion.setVisibility(View.VISIBLE);
        }
        if (StaticVars.per_usuario.equals("PRODUCCIÓN")) {
            btn_correctivo.setVisibility(View.VISIBLE);
            btn_correctivo_urgente.setVisibility(View.VISIBLE);
            btn_paro.setVisibility(View.VISIBLE);
            btn_incidencia_produccion.setVisibility(View.VISIBLE);
            btn_solucion_operario.setVisibility(View.VISIBLE);
            btn_nfc_correctivo.setVisibility(View.VISIBLE);
        }

        if (StaticVars.per_usuario.equals("ADMINISTRADOR")) {
            btn_correctivo.setVisibility(View.VISIBLE);
            btn_correctivo_urgente.setVisibility(View.VISIBLE);
            btn_paro.setVisibility(View.VISIBLE);
            btn_incidencia_produccion.setVisibility(View.VISIBLE);
            btn_solucion_operario.setVisibility(View.VISIBLE);
            btn_nfc_correctivo.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * Raises the adapter's refreshing flag, asks MainActivity to refresh everything and records
     * tab 1; the cast requires the host activity to be a MainActivity.
     */
    private void refresh() {
        mySQLiteAdapter.refreshing = true;
        ((MainActivity) getActivity()).setRefreshAll();
        StaticVars.selectedTab = 1;
    }

    /**
     * _page is static, so the page number is shared by all instances and survives re-creation of
     * the fragment; it starts at 1 and this class only reads it.
     */
    static int _page = 1;
    /**
     * Page size: each load asks fGetRecords for at most 10 rows.
     */
    private int _numRecords = 10;
    /**
     * _numRecordsMax and _records both receive the total row count, and _pageMax is that total
     * divided by the page size, rounded up.
     */
    private int _numRecordsMax = 0;
    private int _records = 0;
    private int _pageMax = 0;

    private int REQ_CODE = 1;
    private static int OK_RESULT_CODE = 0;

    void setVisibility() {
    }

    /**
     * Rebuilds the whole list. It closes the previous cursor and database, counts the matching
     * avisos, fetches the rows for _page, filters them, and installs a fresh adapter and
     * listeners. Each call starts from a new SQLiteAdapter and ItemCursorAdapterCorrectivo, so
     * repeated calls do not pile rows onto the old list.
     */
    public void displayListView() {
        try {

            // The old cursor and database are closed first so a reload does not leave them open;
            // on the first call both are still null and these steps are skipped.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (mySQLiteAdapter != null && mySQLiteAdapter.sqLiteDatabase != null)
                mySQLiteAdapter.sqLiteDatabase.close();
            mySQLiteAdapter = new SQLiteAdapter(getActivity());
            mySQLiteAdapter.openToWrite();

            // COALESCE turns nulls into '' in the columns compared with equals or indexOf below
            // and in modificado. The subquery adds detector_nombre, the personal name matching
            // avi_detector, or '' when none matches.
            String campos =
                    "_id, " +
                            "avi_codigo, " +
                            "avi_nempresa, " +
                            "avi_nedificio, " +
                            "avi_nins, " +
                            "avi_nmaquina, " +
                            "avi_serie, " +
                            "avi_fecha, " +
                            "avi_llmador, " +
                            "COALESCE(avi_averia, '') AS avi_averia, " +
                            "COALESCE(avi_urgencia, '') as avi_urgencia, " +
                            "avi_situacion, " +
                            "avi_marca, " +
                            "avi_modelo, " +
                            "avi_poblacion, " +
                            "avi_domicilio, " +
                            "avi_fechar, " +
                            "avi_reparado, " +
                            "avi_numero, " +
                            "avi_email, " +
                            "avi_operario, " +
                            "avi_sec, " +
                            "avi_firmado, " +
                            "avi_tipo, " +
                            "COALESCE(avi_estado, '') AS avi_estado, " +
                            "avi_subtipo, " +
                            "avi_fechap, " +
                            "avi_nequipo, " +
                            "avi_maqcodigoint, " +
                            "avi_visto, " +
                            "avi_nestructura, " +
                            "COALESCE(avi_observaciones, '') AS avi_observaciones, " +
                            "avi_tipo_departamento, " +
                            "avi_tipo_correctivo, " +
                            "avi_tipo_ot, " +
                            "avi_auditoria, " +
                            "COALESCE(avi_categoria, '') AS avi_categoria, " +
                            "avi_subtipoot, " +
                            "avi_descripcion, " +
                            "COALESCE(avi_detector, '') AS avi_detector, " +
                            "avi_departamento, " +
                            "COALESCE(avi_responsable, '') AS avi_responsable, " +
                            "avi_coordinador, " +
                            "avi_prioridad, " +
                            "avi_fecha_planificacion, " +
                            "avi_nro_ot, " +
                            "avi_guardado_en_app, " +
                            "avi_despachador, " +
                            "COALESCE(avi_motivo_reapertura, '') AS avi_motivo_reapertura, " +
                            "COALESCE(modificado, '') AS modificado, " +
                            "COALESCE((SELECT per_nombre FROM personal WHERE per_codigo=avi_detector),'') as detector_nombre ";
            String tabla = "avisos ";
            // Only avisos where the current operator is the operario or the responsable are read,
            // and Group By avi_codigo returns one row per code when several local rows share it.
            _where = "Where avi_operario='"+ StaticVars.operador +"' Or avi_responsable='"+ StaticVars.operador +"' Group By avi_codigo;";

            // The count uses the same columns, table and filter as the page query, so it counts
            // grouped rows before the Java filter below; the list can show fewer rows than this
            // count.
            int resCount = mySQLiteAdapter.getRowCountLists(campos, tabla, _where);

            _numRecordsMax = resCount;
            _records = resCount;
            // Example: 25 matching codes give 25 / 10 = 2, and 25 % 10 = 5 is above zero, so
            // _pageMax becomes 3; exactly 20 would stay at 2.
            _pageMax = resCount / _numRecords;
            // a partial last page counts as one more page
            if (resCount % _numRecords > 0)
                _pageMax += 1;
            // Fetches only page _page, with _numRecords rows, using the same filter; with _page at
            // 1 these are the first ten grouped rows.
            cursor = mySQLiteAdapter.fGetRecords(campos, tabla, _numRecords, _page, "false", "_id", _where, "");

            // The adapter starts empty on every call, so existsAviso only catches codes repeated
            // within this page.
            adapter = new ItemCursorAdapterCorrectivo(getActivity(), R.layout.item_correctivo, new ArrayList<Avisos>());
            int i = 0;
            if (cursor.moveToFirst()) {
                do {
                    // getColumnIndexOrThrow makes a missing column throw, which the outer catch
                    // absorbs before the adapter is installed.
                    String _id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    String avi_codigo = cursor.getString(cursor.getColumnIndexOrThrow("avi_codigo"));
                    String avi_nempresa = cursor.getString(cursor.getColumnIndexOrThrow("avi_nempresa"));
                    String avi_nedificio = cursor.getString(cursor.getColumnIndexOrThrow("avi_nedificio"));
                    String avi_nins = cursor.getString(cursor.getColumnIndexOrThrow("avi_nins"));
                    String avi_nmaquina = cursor.getString(cursor.getColumnIndexOrThrow("avi_nmaquina"));
                    String avi_serie = cursor.getString(cursor.getColumnIndexOrThrow("avi_serie"));
                    String avi_fecha = cursor.getString(cursor.getColumnIndexOrThrow("avi_fecha"));
                    String avi_llmador = cursor.getString(cursor.getColumnIndexOrThrow("avi_llmador"));
                    String avi_averia = cursor.getString(cursor.getColumnIndexOrThrow("avi_averia"));
                    String avi_urgencia = cursor.getString(cursor.getColumnIndexOrThrow("avi_urgencia"));
                    String avi_situacion = cursor.getString(cursor.getColumnIndexOrThrow("avi_situacion"));
                    String avi_marca = cursor.getString(cursor.getColumnIndexOrThrow("avi_marca"));
                    String avi_modelo = cursor.getString(cursor.getColumnIndexOrThrow("avi_modelo"));
                    String avi_poblacion = cursor.getString(cursor.getColumnIndexOrThrow("avi_poblacion"));
                    String avi_domicilio = cursor.getString(cursor.getColumnIndexOrThrow("avi_domicilio"));
                    String avi_fechar = cursor.getString(cursor.getColumnIndexOrThrow("avi_fechar"));
                    String avi_reparado = cursor.getString(cursor.getColumnIndexOrThrow("avi_reparado"));
                    String avi_numero = cursor.getString(cursor.getColumnIndexOrThrow("avi_numero"));
                    String avi_email = cursor.getString(cursor.getColumnIndexOrThrow("avi_email"));
                    String avi_operario = cursor.getString(cursor.getColumnIndexOrThrow("avi_operario"));
                    String avi_sec = cursor.getString(cursor.getColumnIndexOrThrow("avi_sec"));
                    String avi_firmado = cursor.getString(cursor.getColumnIndexOrThrow("avi_firmado"));
                    String avi_tipo = cursor.getString(cursor.getColumnIndexOrThrow("avi_tipo"));
                    String avi_estado = cursor.getString(cursor.getColumnIndexOrThrow("avi_estado"));
                    String avi_subtipo = cursor.getString(cursor.getColumnIndexOrThrow("avi_subtipo"));
                    String avi_fechap = cursor.getString(cursor.getColumnIndexOrThrow("avi_fechap"));
                    String avi_nequipo = cursor.getString(cursor.getColumnIndexOrThrow("avi_nequipo"));
                    String avi_maqcodigoint = cursor.getString(cursor.getColumnIndexOrThrow("avi_maqcodigoint"));
                    String avi_visto = cursor.getString(cursor.getColumnIndexOrThrow("avi_visto"));
                    String avi_nestructura = cursor.getString(cursor.getColumnIndexOrThrow("avi_nestructura"));
                    String avi_observaciones = cursor.getString(cursor.getColumnIndexOrThrow("avi_observaciones"));
                    String avi_tipo_departamento = cursor.getString(cursor.getColumnIndexOrThrow("avi_tipo_departamento"));
                    String avi_tipo_correctivo = cursor.getString(cursor.getColumnIndexOrThrow("avi_tipo_correctivo"));
                    String avi_tipo_ot = cursor.getString(cursor.getColumnIndexOrThrow("avi_tipo_ot"));
                    String avi_auditoria = cursor.getString(cursor.getColumnIndexOrThrow("avi_auditoria"));
                    String avi_categoria = cursor.getString(cursor.getColumnIndexOrThrow("avi_categoria"));
                    String avi_subtipoot = cursor.getString(cursor.getColumnIndexOrThrow("avi_subtipoot"));
                    String avi_descripcion = cursor.getString(cursor.getColumnIndexOrThrow("avi_descripcion"));
                    String avi_detector = cursor.getString(cursor.getColumnIndexOrThrow("avi_detector"));
                    String avi_departamento = cursor.getString(cursor.getColumnIndexOrThrow("avi_departamento"));
                    String avi_responsable = cursor.getString(cursor.getColumnIndexOrThrow("avi_responsable"));
                    String avi_coordinador = cursor.getString(cursor.getColumnIndexOrThrow("avi_coordinador"));
                    String avi_prioridad = cursor.getString(cursor.getColumnIndexOrThrow("avi_prioridad"));
                    String avi_fecha_planificacion = cursor.getString(cursor.getColumnIndexOrThrow("avi_fecha_planificacion"));
                    String avi_nro_ot = cursor.getString(cursor.getColumnIndexOrThrow("avi_nro_ot"));
                    String avi_guardado_en_app = cursor.getString(cursor.getColumnIndexOrThrow("avi_guardado_en_app"));
                    String modificado = cursor.getString(cursor.getColumnIndexOrThrow("modificado"));
                    String avi_motivo_reapertura = cursor.getString(cursor.getColumnIndexOrThrow("avi_motivo_reapertura"));
                    String detector_nombre = cursor.getString(cursor.getColumnIndexOrThrow("detector_nombre"));
                    String avi_despachador = cursor.getString(cursor.getColumnIndexOrThrow("avi_despachador"));

                    Log.i("Aviso::::", avi_codigo);

                    // avi_codigo has no COALESCE, so a null code makes trim throw and ends the
                    // whole load in the outer catch. The trimmed value is the one stored in the
                    // adapter, which existsAviso and getDatosAviso compare against.
                    avi_codigo = avi_codigo.trim();

                    // Any row whose modificado is "1" sets the avisos preference to "1", whether
                    // or not the row passes the filter below; other values never reset it.
                    if(modificado.equals("1")){
                        new MyPreferences(getActivity()).saveData( "avisos", "1" );
                    }

                    // An aviso is listed only if all of these hold. Its category does not contain
                    // "INCIDENCIAS DE". Its state is not FINALIZADO, ANULADO or REALIZADO. A
                    // PENDIENTE DE REVISION aviso whose detector is also its responsable is hidden
                    // unless the operator is "01resman" or "respro". An ASIGNADO aviso shows only
                    // to its own responsable. Its code is not already in the adapter.
                    // avi_categoria, avi_estado, avi_detector and avi_responsable are wrapped in
                    // COALESCE, so a null in one of them is compared here as ''.
                    if (avi_categoria.indexOf("INCIDENCIAS DE") <= -1 && !avi_estado.equals("FINALIZADO") && !avi_estado.equals("ANULADO") && !avi_estado.equals("REALIZADO")
                            && (StaticVars.operador.equals("01resman") || !avi_estado.equals("PENDIENTE DE REVISION") || !avi_detector.equals(avi_responsable)
                            || StaticVars.operador.equals("respro")) && (avi_responsable.equals(StaticVars.operador) || !avi_estado.equals("ASIGNADO")) && !existsAviso(avi_codigo)){
                        // Each passing aviso goes in at index 0, so the list shows them in reverse
                        // cursor order; i counts how many were added.
                        adapter.insert(new Avisos(
                                _id,
                                avi_codigo,
                                avi_nempresa,
                                avi_nedificio,
                                avi_nins,
                                avi_nmaquina,
                                avi_serie,
                                avi_fecha,
                                avi_llmador,
                                avi_averia,
                                avi_urgencia,
                                avi_situacion,
                                avi_marca,
                                avi_modelo,
                                avi_poblacion,
                                avi_domicilio,
                                avi_fechar,
                                avi_reparado,
                                avi_numero,
                                avi_email,
                                avi_operario,
                                avi_sec,
                                avi_firmado,
                                avi_tipo,
                                avi_estado,
                                avi_subtipo,
                                avi_fechap,
                                avi_nequipo,
                                avi_maqcodigoint,
                                avi_visto,
                                avi_nestructura,
                                avi_observaciones,
                                avi_tipo_departamento,
                                avi_tipo_correctivo,
                                avi_tipo_ot,
                                avi_auditoria,
                                avi_categoria,
                                avi_subtipoot,
                                avi_descripcion,
                                avi_detector,
                                avi_departamento,
                                avi_responsable,
                                avi_coordinador,
                                avi_prioridad,
                                avi_fecha_planificacion,
                                avi_nro_ot,
                                avi_guardado_en_app,
                                modificado,
                                avi_motivo_reapertura,
                                detector_nombre,
                                avi_despachador), 0);
                        i++;
                    }
                }
                while (cursor.moveToNext());
            }

            // Setting the adapter replaces the previous list contents, and the listeners attached
            // on each call replace the old ones.
            listContent.setAdapter(adapter);
            // Selection only logs the row id; taps are handled by the click listener below.
            listContent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> listC, View childView, int position, long id) {
                    Log.i("ID::::", String.valueOf(id));
                }

                @Override
                public void onNothingSelected(AdapterView parentView) {
                }
            });
            // Opening an aviso copies its fields into static StaticVars values, marks it seen and
            // replaces this screen with DetalleCorrectivoActivity.
            listContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> listC, View view, int position, long id) {
                    Avisos _o = adapter.getItem(position);
                    String _id = _o.get_id();
                    StaticVars.idaviso = _o.get_id();
                    StaticVars.aviso = _o.getAvi_codigo();
                    StaticVars.estadoAviso = _o.getAvi_estado();
                    StaticVars.averia = _o.getAvi_averia();
                    StaticVars.motivoApertura = _o.get_Avi_motivo_reapertura();
                    StaticVars.observaciones = _o.getAvi_observaciones();
                    StaticVars.avi_categoria = _o.getAvi_categoria();

                    // avi_visto is set to "1" only for this row's _id, on a new connection that is
                    // closed right after, so other local rows with the same avi_codigo keep their
                    // value.
                    mySQLiteAdapter = new SQLiteAdapter(getActivity());
                    mySQLiteAdapter.openToWrite();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("avi_visto", "1");
                    mySQLiteAdapter.sqLiteDatabase.update("avisos", contentValues, "_id=?", new String[]{_id});
                    mySQLiteAdapter.sqLiteDatabase.close();

                    // Stopping SendInfoService is attempted before leaving; any failure is ignored
                    // so the detail screen still opens.
                    try {
                        Intent startIntentInfo = new Intent(getActivity(), SendInfoService.class);
                        (getActivity()).stopService(startIntentInfo);
                    } catch (Exception ignore) {
                    }

                    Intent iv = new Intent(getActivity(), DetalleCorrectivoActivity.class);
                    startActivity(iv);
                    (getActivity()).finish();
                }
            });

        } catch (Exception e) {
            // Any exception in the load ends here; its message is read into s and nothing else is
            // done. A failure before setAdapter leaves the previous adapter in place, or no
            // adapter on the first call.
            String s = e.getMessage();
        }
    }

    /**
     * Same mark-seen-and-open sequence as the list's click handler, but keyed by StaticVars.aviso.
     * The update matches avi_codigo, so every local row with that code gets avi_visto "1", and the
     * database it opens is left open.
     */
    private void onClickItemCorrectivo() {

        mySQLiteAdapter = new SQLiteAdapter(getActivity());
        mySQLiteAdapter.openToWrite();
        ContentValues contentValues = new ContentValues();
        contentValues.put("avi_visto", "1");
        mySQLiteAdapter.sqLiteDatabase.update("avisos", contentValues, "avi_codigo=?", new String[]{String.valueOf(StaticVars.aviso)});

        try {
            Intent startIntentInfo = new Intent(getActivity(), SendInfoService.class);
            (getActivity()).stopService(startIntentInfo);
        } catch (Exception ignore) {
        }

        Intent iv = new Intent(getActivity(), DetalleCorrectivoActivity.class);
        startActivity(iv);
        (getActivity()).finish();
    }

    /**
     * Confirms and applies a change of responsable for the aviso chosen in the popup, and closes
     * the popup first so only the dialog is on screen. On Si, the row whose _id is the Operador's
     * id (the id extra from the broadcast) gets the new responsable and modificado "1". The list
     * is then reloaded, and a cambioOperador entry is appended to the offline list and saved.
     */
    private void cambiarOperadorResponsable(Operador o){
        mpopup.dismiss();
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        OPERADOR_SELECCIONADO = o.getCodigo();
        // The message shows the chosen operator's code and name and the aviso code stored by
        // receiver2.
        alertDialog.setMessage("Cambiar Operador Responsable a "+ o.getCodigo() + " - " + o.getNombre() + "\n\nAviso: " + _avi_codigo);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Si",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //Cambiar el Operador responsable
                        mySQLiteAdapter = new SQLiteAdapter(getActivity());
                        mySQLiteAdapter.openToWrite();
                        ContentValues values = new ContentValues();
                        // The code is trimmed before saving, but the offline entry below sends
                        // OPERADOR_SELECCIONADO untrimmed.
                        values.put("avi_responsable", OPERADOR_SELECCIONADO.trim());
                        // modificado "1" makes the next displayListView load set the avisos
                        // preference.
                        values.put("modificado", "1");
                        mySQLiteAdapter.sqLiteDatabase.update("avisos", values, "_id=?", new String[]{String.valueOf(o.getId())});

                        // The reload comes before getDatosAviso because that method reads the
                        // adapter this call rebuilds. Example: if the new responsable is someone
                        // else and the current operator is not the avi_operario, the row no longer
                        // matches _where, getDatosAviso finds nothing, and the _avi_ fields keep
                        // the broadcast values.
                        displayListView();

                        getDatosAviso(_avi_codigo);

                        // The entry carries the local id, the aviso code, the new operator, the
                        // current operator as operadorOld, the function name cambioOperador and
                        // five aviso fields; saveArrayList stores the whole list under the key
                        // offlineList.
                        HashMap<String, String> queryValues = new HashMap<String, String>();
                        queryValues.put("idlocal", o.getId());
                        queryValues.put("avi_codigo", _avi_codigo);
                        queryValues.put("operador", OPERADOR_SELECCIONADO);
                        queryValues.put("operadorOld", StaticVars.operador);
                        queryValues.put("funcion", "cambioOperador");
                        queryValues.put("avi_detector", _avi_detector);
                        queryValues.put("avi_responsable", _avi_responsable);
                        queryValues.put("avi_estado", _avi_estado);
                        queryValues.put("avi_categoria", _avi_categoria);
                        queryValues.put("avi_motivo_reapertura", _avi_motivo_reapertura);
                        mySQLiteAdapter.offlineList.add(queryValues);
                        mySQLiteAdapter.saveArrayList(mySQLiteAdapter.offlineList, "offlineList");
                    }
                });

        // No only closes the dialog; the database and the queue stay untouched, and the popup
        // stays closed.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
        // The buttons exist only after show(), so these calls must stay after it.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Scans the current adapter for the first aviso whose code equals the argument and copies its
     * detector, responsable, estado, categoria and motivo de reapertura into the fields; with no
     * match the fields stay as they were. The parameter hides the field of the same name, and
     * because adapter codes are trimmed, an argument with surrounding spaces never matches.
     */
    private void getDatosAviso(String _avi_codigo){
        int i = 0;
        for (; i < adapter.getCount(); i++) {
            Avisos a = adapter.getItem(i);
            String _code = a.getAvi_codigo();

            if (_code.equals(_avi_codigo)) {
                _avi_detector = a.getAvi_detector();
                _avi_responsable = a.getAvi_responsable();
                _avi_estado = a.getAvi_estado();
                _avi_categoria = a.getAvi_categoria();
                _avi_motivo_reapertura = a.get_Avi_motivo_reapertura();
                break;
            }
        }
    }

    /**
     * Registering here rather than in onCreateView means broadcasts reach the fragment only while
     * it is started; both receivers already exist because onCreateView runs before onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter("com.mastertool.backend.NotificationService.REQUEST_PROCESSED")
        );

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver2,
                new IntentFilter("com.mastertool.backend.NotificationService.REQUEST_PROCESSED_GRID")
        );
    }

    /**
     * Each unregisterReceiver pairs a registerReceiver in onStart, so no broadcast reloads the
     * list or opens the popup while the fragment is stopped.
     */
    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver2);
        super.onStop();
    }

    /**
     * Cursor of the last page load, kept so the next displayListView call can close it.
     */
    Cursor cursor;
    SimpleCursorAdapter cursorAdapter;

    /**
     * List adapter rebuilt by each displayListView call; existsAviso, getDatosAviso and the item
     * click all read from it.
     */
    private ItemCursorAdapterCorrectivo adapter;
    /**
     * WHERE clause of the last load, shared by the count and the page query.
     */
    private String _where = "";
    private boolean isTouched = false;

    /**
     * Linear scan of the adapter for a stored code that, once trimmed, equals avisoCode.
     * displayListView calls it before each insert to skip repeated codes; with at most ten rows
     * per page, that is at most ten comparisons per row.
     */
    private boolean existsAviso(String avisoCode){
        int i = 0;
        for (; i < adapter.getCount(); i++) {
            Avisos a = adapter.getItem(i);
            String _code = a.getAvi_codigo().trim();

            if (_code.equals(avisoCode)) {
                return true;
            }
        }
        return false;
    }
}
