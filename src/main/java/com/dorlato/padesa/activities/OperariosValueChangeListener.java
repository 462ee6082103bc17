package com.dorlato.padesa.activities;

import android.util.Log;
import android.widget.NumberPicker;

/** Listener del NumberPicker del número de operarios.
 Lee el valor seleccionado mediante .getValue() y lo muestra en la actividad.
 */
class OperariosValueChangeListener implements NumberPicker.OnValueChangeListener {
    final AgregarCorrectivoActivity activity;

    OperariosValueChangeListener(AgregarCorrectivoActivity activity) {
        this.activity = activity;
    }

    /**
     * Reads picker.getValue(), which here equals newVal. The TextView mirrors avi_noperario on
     * every scroll step, before any dialog button is pressed.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        Log.d("onValueChange", "onValueChange: ");

        //obtener datos del picker
        activity.avi_noperario = picker.getValue();
        //actualizar texto en la actividad
        activity.txt_numero_operarios.setText( String.valueOf(activity.avi_noperario));
    }
}
