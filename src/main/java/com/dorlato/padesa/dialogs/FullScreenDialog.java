/*
 * Shows a full-screen form for one labour entry: a worker from the personal table, a date, and a
 * start and end time. The form is blank for a new entry, or prefilled from StaticVars when
 * StaticVars.modificandoManoObra is set. The worker list lives in two parallel static arrays on
 * SQLiteAdapter, which onCreateView fills and procesarGuardar reads back by spinner position.
 * Tapping a date or time field records its target in txtSwitch and opens a picker; setDateView and
 * setTimeView then write the result to the field that txtSwitch names. Saving checks the times,
 * hands the values to the host ManoDeObraActivity and finishes that activity.
 */
package com.dorlato.padesa.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.dorlato.padesa.R;
import com.dorlato.padesa.activities.ManoDeObraActivity;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;
import com.dorlato.padesa.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FullScreenDialog extends DialogFragment {

    private Spinner usuario_mano_obra;
    private SQLiteAdapter mySQLiteAdapter;
    private TextView   textFecha, textTiempo, desde_text, hasta_text;
    /**
     * Names the field that the next picker result belongs to: "fecha", "desde" or "hasta". It
     * stays null until one of those fields is tapped.
     */
    private String txtSwitch;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment add its menu in onCreateOptionsMenu and receive taps in
        // onOptionsItemSelected; the close icon set below arrives there as android.R.id.home.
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

        View view = inflater.inflate(R.layout.mano_obra_popup, container, false);
        // The three fields are set up before the edit branch below, which overwrites their
        // defaults. Setting them up afterwards would replace the stored values with the current
        // date and time.
        iniciarFecha(view);
        iniciarFechaDesde(view); iniciarFechaHasta(view);

        usuario_mano_obra = view.findViewById(R.id.txt_equipos);
        mySQLiteAdapter=new SQLiteAdapter(getActivity());
        mySQLiteAdapter.openToRead();
        String query =  "SELECT * from personal;";
        Cursor mCursor =  mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);
        int i=0;
        // Both static arrays are sized to the row count and filled in the same order, so index i
        // names the same person in each. With an empty table they have length 0, the spinner is
        // empty and procesarGuardar returns at its index check.
        SQLiteAdapter.__array_spinner_codes_usuarios = new String[mCursor.getCount()];
        SQLiteAdapter.__array_spinner = new String[mCursor.getCount()];

        if (mCursor.moveToFirst()) {
            do {
                String per_Codigo= mCursor.getString(mCursor.getColumnIndex("per_codigo"));
                String per_Nombre = mCursor.getString(mCursor.getColumnIndex("per_nombre"));
                SQLiteAdapter.__array_spinner_codes_usuarios[i] =per_Codigo;
                SQLiteAdapter.__array_spinner[i] =per_Nombre;
                i++;
            } while (mCursor.moveToNext());
        }
        mCursor.close();

        ArrayAdapter<String> sizeArray = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, SQLiteAdapter.__array_spinner);
        usuario_mano_obra.setAdapter(sizeArray);
        usuario_mano_obra.setSelection(0);

        int index;

        try {
            if (StaticVars.modificandoManoObra) {

                TextView fecha_label = view.findViewById(R.id.fecha_label);
                fecha_label.setVisibility(View.VISIBLE);

                // In edit mode the stored worker code is looked up in the codes array and the
                // spinner is locked, so only the date and times can change. The stored date, start
                // and end replace the defaults.
                usuario_mano_obra.setSelection(mySQLiteAdapter.foundIndex(StaticVars.usuarioManoObra, SQLiteAdapter.__array_spinner_codes_usuarios));
                usuario_mano_obra.setEnabled(false);

                textFecha.setText(StaticVars.fechaManoObra);
                textFecha.setVisibility(View.VISIBLE);
                desde_text.setText(StaticVars.desdeManoObra);
                hasta_text.setText(StaticVars.hastaManoObra);

            } else {

                // For a new entry the spinner starts on the current operator, found by code;
                // indexOf gives -1 when that code is not in the list. Any exception from either
                // branch is logged and the view is still returned.
                index = (new ArrayList<>(Arrays.asList(SQLiteAdapter.__array_spinner_codes_usuarios))).indexOf(StaticVars.operador);
                usuario_mano_obra.setSelection(index);

            }

        } catch (Exception e) {
            Log.e("Error:", e.toString());
        }

        // Placed after the try, so the database closes whichever branch ran. The spinner keeps
        // using the static arrays already filled.
        mySQLiteAdapter.sqLiteDatabase.close();
    return view;
    }

    private void iniciarFechaDesde(View view) {
        desde_text = view.findViewById(R.id.desde_text);
        Calendar c = Calendar.getInstance();
        // Locale.UK with HH gives 24-hour text such as 14:05, the same shape that setTimeView
        // writes.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.UK);
        desde_text.setText( df.format(c.getTime()) );

        desde_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The target is recorded before the picker opens, because setTimeView uses
                // txtSwitch to choose which field gets the time.
                txtSwitch = "desde";
                DialogFragment newFragment = new TimeDialog();
                newFragment.show(getFragmentManager(), "TimePickerInFull");

            }

        });

    }

    private void iniciarFecha(View view){
        textFecha= view.findViewById(R.id.fecha_text);
        Calendar c = Calendar.getInstance();
        // The default and setDateView share this pattern, so the field holds a four-digit year
        // followed by a two-digit month and a two-digit day.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
        textFecha.setText(df.format(c.getTime()));


        textFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                txtSwitch = "fecha";
                DialogFragment newFragment = new DateDialog();
                newFragment.show(getFragmentManager(), "DatePickerInFull");

            }
        });

    }

    private void iniciarFechaHasta(View view) {
        // Unlike the start time, the end time gets no default text, so it stays empty until
        // picked; procesarGuardar accepts an entry with an empty end.
        hasta_text = view.findViewById(R.id.hasta_text);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.UK);

        hasta_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                txtSwitch = "hasta";
                DialogFragment newFragment = new TimeDialog();
                newFragment.show(getFragmentManager(), "TimePickerInFull");

            }

        });
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.fullscreen_dialog, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Closes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
            case R.id.action_save:
                procesarGuardar();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void procesarGuardar() {

        // Position -1 means nothing is selected, as with an empty worker list, and nothing is
        // saved.
        Integer indexValue = usuario_mano_obra.getSelectedItemPosition();
        if (indexValue < 0) return;

// Logica para las Validaciones
        AlertDialog.Builder builder1;
        AlertDialog alert11;

        String desde =  (desde_text.getText().toString()).trim();
        String hasta = (hasta_text.getText().toString()).trim();
        // An end time without a start is rejected, and the end field is cleared once the message
        // is confirmed.
        if (!hasta.equals("") && desde.equals("")){

            builder1 = new AlertDialog.Builder(getActivity());
            builder1.setTitle("Error");
            builder1.setMessage("Seleccione el Campo Desde");

            builder1.setPositiveButton(
                getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        hasta_text.setText("");
                    }
                });

            alert11 = builder1.create();
            alert11.show();
            return;
        }

        // Reached with an empty start only when the end is empty too, because the previous check
        // returns otherwise.
        if (desde.equals("")){

            builder1 = new AlertDialog.Builder(getActivity());
            builder1.setTitle("Error");
            builder1.setMessage("Campo Desde, es requerido");

            builder1.setPositiveButton(
                getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        hasta_text.setText("");
                    }
                });

            alert11 = builder1.create();
            alert11.show();
            return;
        }

        // The start is non-empty here, so the times are compared only when an end is also given.
        // With no end, the entry is saved as it is.
        if(hasta.equals("")|| desde.equals("")){ }
            else {
                Date _d = Utils.convertirStringToTime(desde);
                Date _h = Utils.convertirStringToTime(hasta);
                long diff = restarHoras(_d,_h);

                // A negative diff, an end before the start, is rejected and clears the end field
                // once confirmed. Equal times give 0 and pass.
                if (diff < 0 ){
                    builder1 = new AlertDialog.Builder(getActivity());
                    builder1.setTitle("Error");
                    builder1.setMessage("El Rango de Fecha es Erróneo, Por Favor Revise...");

                    builder1.setPositiveButton(
                        getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                hasta_text.setText("");
                            }
                        });

                    alert11 = builder1.create();
                    alert11.show();
                    return;
                }

            }



        ((ManoDeObraActivity) getActivity()).addManoDeObra(
                SQLiteAdapter.__array_spinner_codes_usuarios[indexValue] ,
                SQLiteAdapter.__array_spinner[indexValue] ,
                textFecha.getText().toString(),
                desde,
                hasta
        ) ;
        // The cast above throws ClassCastException unless the host is a ManoDeObraActivity. The
        // worker code and name come from the static arrays at the same spinner position; finishing
        // the host then closes the form.
        getActivity().finish();

        return;

    }

    public void setDateView(int year ,  int monthOfYear ,   int dayOfMonth  ) {
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, so monthOfYear 0 is January. The result reaches the
        // field only when txtSwitch is "fecha"; any other value leaves the field unchanged.
        c.set(year, monthOfYear, dayOfMonth);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
        if (txtSwitch.equals("fecha")) textFecha.setText(df.format(c.getTime()));

    }

    public void setTimeView (int HourOfDay, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR, HourOfDay);
        c.set(Calendar.MINUTE, minute);
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.UK);

        String horas =  String.valueOf(HourOfDay);
        String minutos = String.valueOf(minute);

        // Pads to two digits so the text matches the HH:mm defaults: 9 and 5 give 09:05, and 14
        // and 30 give 14:30.
        if (minute < 10) minutos = "0" + minutos;
        if (HourOfDay < 10 ) horas  =  "0" + HourOfDay;

        // Any txtSwitch other than "hasta" or "desde" drops the time.
        if(txtSwitch.equals("hasta")) {
            hasta_text.setText(horas + ":" + minutos);
        } else if (txtSwitch.equals("desde")) {
            desde_text.setText(horas + ":" + minutos);
        }
    }

    private long restarHoras(Date dateStart, Date dateEnd) {
        try {
            // End minus start in milliseconds; for example, start 5000 and end 3000 give -2000.
            // Any exception, such as from a null Date, returns 0, which passes the caller's
            // negative check.
            long diferencia = dateEnd.getTime() - dateStart.getTime();
            return diferencia;

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

}
