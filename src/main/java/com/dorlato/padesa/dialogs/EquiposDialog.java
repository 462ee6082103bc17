package com.dorlato.padesa.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.dorlato.padesa.R;
import com.dorlato.padesa.activities.EquiposActivity;
import com.dorlato.padesa.utils.SQLiteAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Full-screen form to add one equipo to a preventivo: the machine is picked from the maquinas
 * table and can be marked as revisado; fecha and hora open DateDialog and TimeDialog. On save it
 * hands codigo, nombre, situacion, revisado ("1" or "") and fecha with hora to EquiposActivity,
 * which returns them to its caller and finishes.
 */
public class EquiposDialog extends DialogFragment {

    private Spinner spinner_equipos;
    private CheckBox chk_revisado;
    private TextView textFecha, textHora;
    private SQLiteAdapter mySQLiteAdapter;
    /**
     * Index-aligned with the spinner: position i holds the code, name and situation of the same
     * maquinas row.
     */
    private String[] codigos = new String[0];
    private String[] nombres = new String[0];
    private String[] situaciones = new String[0];

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        AppCompatActivity activity = ((AppCompatActivity)getActivity());
        ActionBar actionBar = activity.getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.close_white_24x24);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_equipos, container, false);
        spinner_equipos = view.findViewById(R.id.spinner_equipos);
        chk_revisado = view.findViewById(R.id.chk_revisado);
        textFecha = view.findViewById(R.id.fecha_text);
        textHora = view.findViewById(R.id.hora_text);
        textFecha.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(Calendar.getInstance().getTime()));
        textHora.setText(new SimpleDateFormat("HH:mm", Locale.UK).format(Calendar.getInstance().getTime()));
        textFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DateDialog().show(getFragmentManager(), "DatePickerInFull");
            }
        });
        textHora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimeDialog().show(getFragmentManager(), "TimePickerInFull");
            }
        });

        mySQLiteAdapter = new SQLiteAdapter(getActivity());
        mySQLiteAdapter.openToRead();
        String query = "SELECT maq_codigoint, maq_nombre, maq_Situacion FROM maquinas ORDER BY maq_nombre;";
        Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);
        codigos = new String[mCursor.getCount()];
        nombres = new String[mCursor.getCount()];
        situaciones = new String[mCursor.getCount()];
        String[] etiquetas = new String[mCursor.getCount()];
        int i = 0;
        if (mCursor.moveToFirst()) {
            do {
                codigos[i] = mCursor.getString(mCursor.getColumnIndex("maq_codigoint"));
                nombres[i] = mCursor.getString(mCursor.getColumnIndex("maq_nombre"));
                situaciones[i] = mCursor.getString(mCursor.getColumnIndex("maq_Situacion"));
                etiquetas[i] = codigos[i] + " - " + nombres[i];
                i++;
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        mySQLiteAdapter.sqLiteDatabase.close();

        ArrayAdapter<String> sizeArray = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, etiquetas);
        spinner_equipos.setAdapter(sizeArray);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.fullscreen_dialog, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home finishes the host activity without a result.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                break;
            case R.id.action_save:
                procesarGuardar();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A machine must be selected; otherwise an alert is shown and nothing is saved.
     */
    private void procesarGuardar() {

        int indexValue = spinner_equipos.getSelectedItemPosition();

        if (indexValue < 0 || indexValue >= codigos.length) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
            builder1.setTitle("Error");
            builder1.setMessage("Seleccione un Equipo");

            builder1.setPositiveButton(
                getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

            AlertDialog alert11 = builder1.create();
            alert11.show();
            return;
        }

        String revisado = chk_revisado.isChecked() ? "1" : "";

        ((EquiposActivity) getActivity()).addEquipos(
                codigos[indexValue],
                nombres[indexValue],
                situaciones[indexValue],
                revisado,
                textFecha.getText() + " " + textHora.getText() + ":00"
        );
    }

    /**
     * Called by EquiposActivity.onDateSet; monthOfYear is 0-based, as in Calendar.
     */
    public void setDateView(int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(year, monthOfYear, dayOfMonth);
        textFecha.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(c.getTime()));
    }

    /**
     * Called by EquiposActivity.onTimeSet.
     */
    public void setTimeView(int HourOfDay, int minute) {
        textHora.setText(String.format(Locale.UK, "%02d:%02d", HourOfDay, minute));
    }
}
