package com.dorlato.padesa.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Selector de fecha. Arranca en el día de hoy y entrega la fecha elegida a la actividad anfitriona,
 * que debe implementar DatePickerDialog.OnDateSetListener (ManoDeObraActivity, EquiposActivity,
 * DetallePreventivoActivity). El mes llega 0-based, como en Calendar.
 */
public class DateDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(), year, month, day);
    }
}
