/*
 * Lists the preventive operations stored in opedia for the diario and machine held in StaticVars,
 * and writes each edit straight back to the database. onCreateView reads the rows, joined with
 * operaciones_preventivo for type and name, into an OperacionesListAdapter and skips any operation
 * already listed. A data-change listener on the adapter then updates the matching opedia row on
 * every edit, so there is no separate save step. The only menu action handled is home, which
 * finishes the host activity.
 */
package com.dorlato.padesa.dialogs;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.dorlato.padesa.Adapters.OperacionesListAdapter;
import com.dorlato.padesa.R;
import com.dorlato.padesa.components.CustomAutoCompleteView;
import com.dorlato.padesa.components.ExpandableHeightListView;
import com.dorlato.padesa.models.Operaciones;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;

import java.util.ArrayList;

public class OperacionesDialog extends DialogFragment{

    private CustomAutoCompleteView text_operaciones;
    private EditText resultado_text;
    /**
     * Kept from onCreate so that onCreateView can set the title. It is null when the activity has
     * no support action bar.
     */
    private ActionBar actionBar;

    private SQLiteAdapter mySQLiteAdapter;
    private OperacionesListAdapter adapterOperaciones;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        AppCompatActivity activity = ((AppCompatActivity)getActivity());
        this.actionBar = activity.getSupportActionBar();
        if (null != this.actionBar) {
            this.actionBar.setDisplayHomeAsUpEnabled(true);
            this.actionBar.setHomeAsUpIndicator(R.drawable.close_white_24x24);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.operaciones_popup, container, false);

        // The adapter starts empty and is filled row by row below, so existsOperaciones sees every
        // row already added.
        adapterOperaciones = new OperacionesListAdapter(getActivity(), R.layout.item_operaciones, new ArrayList<Operaciones>());

        ExpandableHeightListView listViewOperaciones = view.findViewById(R.id.listViewOperaciones);
        listViewOperaciones.setAdapter(adapterOperaciones);
        // Lets views inside each row take focus, so their values can be edited in place.
        listViewOperaciones.setItemsCanFocus(true);

        mySQLiteAdapter = new SQLiteAdapter(getActivity());
        mySQLiteAdapter.openToRead();
        // The inner join leaves out any opedia row whose operation has no operaciones_preventivo
        // entry. Both filter values are bound as ? parameters from StaticVars.
        String query = "SELECT opedia._id, opedia.opd_diario, opedia.opd_codmaquina, opedia.opd_operacion, opedia.opd_resultado, opedia.opd_resultadon, opedia.modificado, " +
                "operaciones_preventivo.tipo, operaciones_preventivo.noperacion " +
                "FROM opedia " +
                "INNER JOIN operaciones_preventivo ON opedia.opd_operacion = operaciones_preventivo.operacion " +
                "Where opedia.opd_diario = ? And " +
                "opd_codmaquina = ? " +
                "Order By operaciones_preventivo.orden;";

        Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query,
                new String[]{String.valueOf(StaticVars.diario), String.valueOf(StaticVars.opd_codmaquina)});
        // Sets the shared static cargando flag before the list is filled; nothing in this class
        // resets it.
        SQLiteAdapter.cargando = true;
        Operaciones operaciones;
        if (mCursor.moveToFirst()) {
            do {

                String operac = mCursor.getString(mCursor.getColumnIndex("opd_operacion"));
                String opd_codmaquina = mCursor.getString(mCursor.getColumnIndex("opd_codmaquina"));
                String noperacion = mCursor.getString(mCursor.getColumnIndex("noperacion"));
                String resultado = mCursor.getString(mCursor.getColumnIndex("opd_resultado"));
                String opd_resultadon = mCursor.getString(mCursor.getColumnIndex("opd_resultadon"));
                String ope_tipo = mCursor.getString(mCursor.getColumnIndex("tipo"));
                String id = mCursor.getString(mCursor.getColumnIndex("_id"));

                boolean exists = existsOperaciones(operac, opd_codmaquina);
                // A row that existsOperaciones finds already listed is skipped, so the first one
                // read is kept.
                if (exists) continue;

                operaciones = new Operaciones(id, operac, opd_codmaquina, noperacion, resultado,  opd_resultadon, ope_tipo,0);
                // Inserting at index 0 reverses the query order, so rows read by ascending orden
                // are shown with the highest orden first.
                adapterOperaciones.insert(operaciones,0);

            } while (mCursor.moveToNext());
        }
        mCursor.close();

        // Each change opens its own writable adapter and updates one row keyed by diario,
        // codmaquina and operacion. A campo of "resultado" selects opd_resultado, and any
        // other value selects opd_resultadon. modificado is set to "1". Exceptions are dropped
        // without notice.
        adapterOperaciones.setOnDataChangeListener(new OperacionesListAdapter.OnDataChangeListener()
             {

            @Override
            public void onDataChanged(final Operaciones operacion, String valor, String campo) {

                // Declared outside the try so that finally can close whatever connection was
                // opened.
                SQLiteAdapter writer = null;
                try {
                    writer = new SQLiteAdapter(getActivity());
                    writer.openToWrite();

                    ContentValues cv = new ContentValues();

                    if ( campo.equals("resultado") ) {
                        cv.put("opd_resultado", valor);
                    } else {
                        cv.put("opd_resultadon", valor);
                    }

                    cv.put("modificado", "1");

                    String CodOperaciones = operacion.getOpd_operacion();

                    String where = "opd_diario = ? "+
                                   "And opd_codmaquina = ? "+
                                   "And opd_operacion = ?";
                    String[] whereArgs = new String[]{
                            String.valueOf(StaticVars.diario),
                            String.valueOf(StaticVars.opd_codmaquina),
                            String.valueOf(CodOperaciones)
                    };

                    writer.sqLiteDatabase.update("opedia", cv, where, whereArgs);

                } catch (Exception ignored) {
                } finally {
                    // Runs after success or after a swallowed exception, so each edit releases its
                    // write connection.
                    if (writer != null && writer.sqLiteDatabase != null) {
                        writer.sqLiteDatabase.close();
                    }
                }

            }

        });

        // Shows the machine code from StaticVars, the same value that filters the query.
        actionBar.setTitle("Operaciones para Equipo: " + StaticVars.opd_codmaquina);

    return view;
    }

    /**
     * A linear scan of the adapter, so filling n rows costs about n squared comparisons. It
     * matches getOpd_operacion against opCode and getCodOperaciones against opMaq; both getters
     * must return non-null values, since equals is called on them.
     */
    private boolean existsOperaciones(String opCode, String opMaq) {
        for (int i = 0; i < adapterOperaciones.getCount(); i++) {
            Operaciones item = adapterOperaciones.getItem(i);
            String _code = item.getOpd_operacion();
            String _maq = item.getCodOperaciones();
            if (_code.equals(opCode) && _maq.equals(opMaq)) return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.operaciones_menu_dialog, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only home is handled. Other items fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
