/*
 * Hosts the labour-entry dialog as a full-screen fragment and returns a worker's date and time
 * range to the caller. The picker callbacks are forwarded through the newFragment field, which
 * must point at the fragment on screen. On recreation, onCreate reassigns it from the fragment
 * manager by the tag "FullScreenFragment". The dialog finishes the flow through addManoDeObra.
 */
package com.dorlato.padesa.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorlato.padesa.R;
import com.dorlato.padesa.dialogs.FullScreenDialog;
import com.dorlato.padesa.utils.StaticVars;

public class ManoDeObraActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    FullScreenDialog newFragment = new FullScreenDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);


        if (savedInstanceState == null) {
            crearFullScreenDialog();
        } else {
            // The field was just set to a fresh, unattached instance. This swaps in the restored
            // fragment so the date and time callbacks reach the visible dialog.
            newFragment = (FullScreenDialog) getSupportFragmentManager().findFragmentByTag("FullScreenFragment");
        }
    }

    private void crearFullScreenDialog() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(android.R.id.content, newFragment, "FullScreenFragment").commit();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Unlike the equipment screen, this goes through the field rather than a tag lookup, so it
        // depends on the reassignment in onCreate.
        newFragment.setDateView(year, monthOfYear, dayOfMonth);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        newFragment.setTimeView(hourOfDay,minute);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * StaticVars.modificandoManoObra is read when this is called, so the result marks an edit or a
     * new entry by the flag's value at that moment, not at launch.
     */
    public void addManoDeObra(String usuario, String nombre_usuario, String fecha, String desde, String hasta) {
        Bundle b = new Bundle();
        b.putString("usuario",usuario);
        b.putString("nombre_usuario",nombre_usuario);
        b.putString("fecha",fecha);
        b.putString("desde",desde);
        b.putString("hasta",hasta);
        // Editing an existing entry is reported under a different list key than adding a new one
        if (StaticVars.modificandoManoObra) {
            b.putString("listv","modificamanoobra");
        } else {
            b.putString("listv","manoobra");
        }
        Intent intent = new Intent();
        intent.putExtras(b);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
