package com.dorlato.padesa.activities;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.NumberPicker;

/** Listener del diálogo que toma el valor del NumberPicker como número de operarios.
 */
class OperariosDialogClickListener implements DialogInterface.OnClickListener {
    final AgregarCorrectivoActivity activity;
    final NumberPicker numberPicker;

    OperariosDialogClickListener(AgregarCorrectivoActivity activity, NumberPicker numberPicker) {
        this.activity = activity;
        this.numberPicker = numberPicker;
    }

    /**
     * Reads the picker when the button is pressed, so the stored value is the one shown even if no
     * change event fired. The TextView is kept in step with avi_noperario.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d("onValueChange", "onClick: " + numberPicker.getValue());
        //obtener el valor del NumberPicker y guardarlo como número de operarios de la actividad
        activity.avi_noperario = numberPicker.getValue();
        //también tenemos que actualizar el valor del TextView de la actividad
        activity.txt_numero_operarios.setText(String.valueOf(activity.avi_noperario));
    }
}
