/*
 * Lists the current operator's preventive entries from the local SQLite table diario in a custom
 * list view. The list reloads when the view is created and whenever a local broadcast with the
 * request-processed action arrives while the fragment is started. Tapping a row marks it as seen
 * in the database, stores its ids in StaticVars, stops SendInfoService and opens the detail
 * screen, finishing the host activity. Two floating buttons open the NFC capture screen, with
 * location-validation values set in StaticVars, or the add screen.
 */
package com.dorlato.padesa.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;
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

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.clans.fab.FloatingActionButton;
import com.dorlato.padesa.Adapters.ItemCursorAdapterPreventivo;
import com.dorlato.padesa.R;
import com.dorlato.padesa.activities.AgregarPreventivoActivity;
import com.dorlato.padesa.activities.DetallePreventivoActivity;
import com.dorlato.padesa.activities.MainActivity;
import com.dorlato.padesa.services.SendInfoService;
import com.dorlato.padesa.utils.ListViewCustom;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;

public class ListaPreventivoFragment extends Fragment {
    ListViewCustom listContent;
    Cursor cursor;
    static int _page=1;
    private String _where="";
    private int _numRecords = 10;
    private int _numRecordsMax = 0;
    private int _records = 0;
    private int _pageMax = 0;
    private int REQ_CODE = 1;
    private boolean isTouched = false;
    private static int OK_RESULT_CODE = 0;

    private PopupWindow mpopup;

    SimpleCursorAdapter cursorAdapter;
    private EditText _notaDetalleProducto;
    private TextView _lblDescripcionDetalleProducto;
    private TextView _lblExistenciaDetalleProducto;
    private TextView _lblCostoDetalleProducto;
    private SwitchCompat _chkSoloProductoStock;

    /**
     * Created in onCreateView, registered in onStart and unregistered in onStop, so it is non-null
     * by the time it is registered.
     */
    private BroadcastReceiver receiver;

    private double __stock;

    private String promocionID;

    private ImageButton siguinte;
    private ImageButton anterior;
    private SQLiteAdapter mySQLiteAdapter;
    private Spinner MySpinner;
    public String _codProd,_descripcion;
    private String _cantidad,_existencia,_precio,_nota,_precio2,_precio3,_precio4,_precio5,Medida,_ID_PRODUCTO_SERVER;
    private Double _x,_y;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.lista_preventivo_fragment,
                container, false);
        listContent = (ListViewCustom) rootView.findViewById(R.id.listViewPreventivo);
        displayListView();
        // Set on each view creation. The refresh method sets it back to 0.
        StaticVars.selectedTab = 1;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String result = intent.getStringExtra( "com.mastertool.backend.NotificationService.REQUEST_PROCESSED" );
                // Any broadcast with this action reloads the list, whatever extras it carries.
                displayListView();
            }
        };

        FloatingActionButton programFab1 = (FloatingActionButton)rootView.findViewById(R.id.floating_action_button1);
        programFab1 .setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // These shared values are set before the capture screen starts, so they hold the
                // location-validation motive and empty notice and entry codes when it opens.
                StaticVars.motivo="VALIDAR UBICACIÓN";
                StaticVars.aviso="";
                StaticVars.diario="";
                startActivity(new Intent(getActivity(), com.dorlato.padesa.activities.captureNFC.class));
            }
        });

        FloatingActionButton btnAgregar = (FloatingActionButton)rootView.findViewById(R.id.btn_agregar_preventivo);
        btnAgregar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(getActivity(), AgregarPreventivoActivity.class));
                // Finishing the host removes it from the back stack, so Back does not return to
                // this list.
                getActivity().finish();
            }
        });

        return rootView;
    }

    private void refresh() {
        // Needs displayListView to have assigned mySQLiteAdapter first, and the host activity must
        // be a MainActivity or the cast throws.
        mySQLiteAdapter.refreshing=true;
        ((MainActivity)getActivity()).setRefreshAll();
        StaticVars.selectedTab = 0;
    }

    void setVisibility() {
    }


    public void  displayListView() {
        try {
            // CursorAdapter needs the _id column. COALESCE turns NULL values in the last two
            // columns into empty strings for the adapter.
            String columns = "_id, dia_codigo, dia_nempresa, dia_empresa, dia_nedificio, dia_edificio, dia_estructura, dia_fecha, dia_fechar, dia_domicilio, dia_poblacion, dia_operario, dia_observaciones, dia_sec, dia_firmado, dia_email, dia_operacion, dia_visto, dia_estado, dia_direccion, dia_maquinan, dia_telefono, COALESCE(dia_agrupacionDescripcion, '') AS dia_agrupacionDescripcion, COALESCE(modificado, '') AS modificado ";

            String sql = "";
            String _tabla = "diario ";
            // The operator id is bound as a ? parameter instead of being concatenated into the
            // SQL. String.valueOf turns a null id into "null".
            _where = "Where dia_operario=?";
            try {
                // The previous cursor and database handle are kept so they can be closed only
                // after the new ones are open and the new adapter is built.
                Cursor oldCursor = cursor;
                SQLiteAdapter oldAdapter = mySQLiteAdapter;
                mySQLiteAdapter = new SQLiteAdapter(getActivity());
                mySQLiteAdapter.openToRead();
                sql = "Select " + columns + " FROM " + _tabla + _where;

                cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(StaticVars.operador)});
                // Columns and view ids pair up by index: code to notice, date to date,
                // observations to description.
                String[] from2 = new String[]{"dia_codigo", "dia_fecha", "dia_observaciones"};
                int[] to2 = new int[]{R.id.txt_aviso, R.id.txt_fecha, R.id.txt_descripcion};
                cursorAdapter = new ItemCursorAdapterPreventivo(getActivity(), R.layout.item_preventivo, cursor, from2, to2);
                if (oldCursor != null) oldCursor.close();
                if (oldAdapter != null && oldAdapter.sqLiteDatabase != null) oldAdapter.sqLiteDatabase.close();

            } catch (SQLException e) {
                Log.e("Error: ", e.toString());
            }
            listContent.setAdapter(cursorAdapter);
            listContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> listC, View view, int position, long id) {
                    // The item returned by getItemAtPosition is the adapter's cursor, already
                    // moved to the tapped row.
                    Cursor cursor = (Cursor) listC.getItemAtPosition(position);
                    String _id= cursor.getString(cursor.getColumnIndex("_id"));
                    StaticVars.iddiario = cursor.getString(cursor.getColumnIndex("_id"));
                    StaticVars.diario = cursor.getString(cursor.getColumnIndex("dia_codigo"));

                    // Mark the entry as seen before opening its detail
                    SQLiteAdapter writeAdapter=new SQLiteAdapter(getActivity());
                    // A separate write handle updates only the tapped row, matched by _id, and is
                    // closed right after the update.
                    writeAdapter.openToWrite();
                    ContentValues updateValues=new ContentValues();
                    updateValues.put("dia_visto", "1");
                    writeAdapter.sqLiteDatabase.update("diario",updateValues,"_id='"+_id+"'", null);
                    writeAdapter.sqLiteDatabase.close();




                    try
                    {
                        // The service is stopped before the detail screen opens, and any error
                        // from stopping it is ignored.
                        Intent startIntentInfo = new Intent(getActivity(), SendInfoService.class);
                        getActivity().stopService(startIntentInfo);
                    }
                    catch(Exception ex){}
                    Intent iv = new Intent(getActivity(), DetallePreventivoActivity.class);
                    startActivity(iv);
                    getActivity().finish();
                }
            });
        } catch (Exception ex) {
            ex.getMessage();
        }

    }
    @Override
    public void onStart()
    {
        super.onStart();
        // The receiver is active only between onStart and onStop, so broadcasts sent while the
        // fragment is stopped do not reload the list.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,new IntentFilter("com.mastertool.backend.NotificationService.REQUEST_PROCESSED"));

    }
    @Override
    public void onStop()
    {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }
}
