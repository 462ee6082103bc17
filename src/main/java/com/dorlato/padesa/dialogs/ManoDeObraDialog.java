/*
 * Shows a form with a worker spinner, a date field and start and end fields, then saves the entry
 * through the host ManoDeObraActivity and finishes that activity. Worker names come from the
 * personal table into the same static arrays on SQLiteAdapter that FullScreenDialog fills, so
 * whichever dialog ran last owns their contents. A tap on a field stores its target in txtSwitch
 * and opens a picker; setDateView and setTimeView then write the picked value into the field that
 * txtSwitch names.
 */
package com.dorlato.padesa.dialogs;

import android.database.Cursor;
import android.os.Bundle;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Same layout as FullScreenDialog, but it saves to ManoDeObraActivity with no validation and no edit
 * mode. It passes the worker name rather than the code.
 */
public class ManoDeObraDialog extends DialogFragment {

    private Spinner usuario_mano_obra;
    private SQLiteAdapter mySQLiteAdapter;
    private TextView   textFecha, textTiempo, desde_text, hasta_text;
    /**
     * Target of the next picker result: "fecha", "desde" or "hasta". It is null until a field is
     * tapped.
     */
    private String txtSwitch;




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
        View view = inflater.inflate(R.layout.mano_obra_popup, container, false);
        iniciarFecha(view);
        iniciarFechaDesde(view);
        iniciarFechaHasta(view);

        usuario_mano_obra = view.findViewById(R.id.txt_equipos);
        mySQLiteAdapter=new SQLiteAdapter(getActivity());
        mySQLiteAdapter.openToRead();
        String query =  "SELECT * from personal;";
        Cursor mCursor =  mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);
        int i=0;
        // Sized to the cursor row count and filled in row order, so one spinner position indexes
        // both arrays. An empty table leaves both arrays empty and the spinner with nothing
        // selected.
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
        // The database can close before the spinner is built, because the names are already in the
        // arrays.
        mySQLiteAdapter.sqLiteDatabase.close();

        ArrayAdapter<String> sizeArray = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, SQLiteAdapter.__array_spinner);
        usuario_mano_obra.setAdapter(sizeArray);
        usuario_mano_obra.setSelection(0);


        return view;
    }

    private void iniciarFechaDesde(View view) {
        desde_text = view.findViewById(R.id.desde_text);
        Calendar c = Calendar.getInstance();
        // Without a locale this pattern follows the device default, so the short weekday and month
        // names appear in the device language, followed by the day and a four-digit year.
        SimpleDateFormat df = new SimpleDateFormat("E MMM d yyyy");
        // The start field begins with today's date in this pattern, not a time. It holds a time
        // only after the picker runs.
        desde_text.setText(df.format(c.getTime()));

        desde_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                txtSwitch = "desde";
                DialogFragment newFragment = new TimeDialog();
                newFragment.show(getFragmentManager(), "TimePickerInFull");

            }

        });
    }

    private void iniciarFecha(View view){
        textFecha= view.findViewById(R.id.fecha_text);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("E MMM d yyyy");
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
        hasta_text = view.findViewById(R.id.hasta_text);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("E MMM d yyyy");
        // Like the start field, the end field begins with the date text until a time is picked.
        hasta_text.setText(df.format(c.getTime()));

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
                // Finishes the host activity rather than only dismissing this fragment.
                getActivity().finish();
                break;
            case R.id.action_save:
                procesarGuardar();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void procesarGuardar() {

        Integer indexValue = usuario_mano_obra.getSelectedItemPosition();
        // Position -1, as with an empty worker list, means nothing is saved.
        if (indexValue < 0) return;

        ((ManoDeObraActivity) getActivity()).addManoDeObra(
                SQLiteAdapter.__array_spinner[indexValue] ,
                SQLiteAdapter.__array_spinner[indexValue] ,
                textFecha.getText().toString(),
                desde_text.getText().toString(),
                hasta_text.getText().toString()
        ) ;
        // The field texts go to addManoDeObra exactly as shown, untrimmed and unchecked, so a
        // start or end still holding the default date text is passed as it is. The host activity
        // then closes.
        getActivity().finish();
        return;

    }

    public void setDateView(int year ,  int monthOfYear ,   int dayOfMonth  ) {
        Calendar c = Calendar.getInstance();
        c.set(year, monthOfYear, dayOfMonth);
        SimpleDateFormat df = new SimpleDateFormat("E MMM d yyyy");
        // Months are zero-based in Calendar. The date reaches the field only when txtSwitch is
        // "fecha".
        if (txtSwitch.equals("fecha")) textFecha.setText(df.format(c.getTime()));

    }

    public void setTimeView (int HourOfDay, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR, HourOfDay);
        c.set(Calendar.MINUTE, minute);
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.UK);

        // Hours and minutes are joined without padding, so 9 and 5 give 9:5, and 14 and 30 give
        // 14:30. Any other txtSwitch value drops the time.
        if(txtSwitch.equals("hasta")) {
            hasta_text.setText(HourOfDay + ":" + minute);
        } else if (txtSwitch.equals("desde")) {
            desde_text.setText(HourOfDay + ":" + minute);
        }
    }
}
