/*
 * Hosts the equipment entry dialog as a full-screen fragment and returns what the user enters as
 * the activity result. The activity takes the date and time picker callbacks and passes the values
 * to the fragment under the tag "EquiposDialog". The dialog ends the flow by calling addEquipos,
 * which sets RESULT_OK and finishes.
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
import com.dorlato.padesa.dialogs.EquiposDialog;

public class EquiposActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * A new instance is made with every activity instance, but it is only added on first creation.
     * After recreation the restored fragment is reached by tag instead.
     */
    EquiposDialog newFragment = new EquiposDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);


        // On recreation the fragment manager restores the fragment already added, so adding again
        // would stack a second copy.
        if (savedInstanceState == null) {
            crearFullScreenDialog();
        }
    }

    private void crearFullScreenDialog() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Placing the fragment in android.R.id.content makes it cover the whole window. The tag
        // must match the lookups in onDateSet and onTimeSet.
        transaction.add(android.R.id.content, newFragment, "EquiposDialog").commit();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The lookup by tag reaches the fragment actually on screen, even after recreation. If no
        // fragment is found, the picked date is dropped.
        EquiposDialog fragment = (EquiposDialog) getSupportFragmentManager().findFragmentByTag("EquiposDialog");
        if (fragment != null) {
            fragment.setDateView(year, monthOfYear, dayOfMonth);
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        EquiposDialog fragment = (EquiposDialog) getSupportFragmentManager().findFragmentByTag("EquiposDialog");
        if (fragment != null) {
            fragment.setTimeView(hourOfDay,minute);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The five strings come back as extras, and listv = "equipos" tells the receiver which list
     * the entry belongs to.
     */
    public void addEquipos(String equipo, String nequipo, String situacion, String revisado, String fecha) {
        Bundle b = new Bundle();
        b.putString("equipo",equipo);
        b.putString("nequipo",nequipo);
        b.putString("situacion",situacion);
        b.putString("revisado",revisado);
        b.putString("fecha",fecha);
        b.putString("listv","equipos");
        Intent intent = new Intent();
        intent.putExtras(b);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
