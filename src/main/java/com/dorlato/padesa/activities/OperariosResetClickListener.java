package com.dorlato.padesa.activities;

import android.content.DialogInterface;

/** Listener del diálogo que reinicia el número de operarios a 0.
 */
class OperariosResetClickListener implements DialogInterface.OnClickListener {
    final AgregarCorrectivoActivity activity;

    OperariosResetClickListener(AgregarCorrectivoActivity activity) {
        this.activity = activity;
    }

    /**
     * Sets 0 whatever the picker shows. The TextView is updated by hand because avi_noperario is a
     * plain field that nothing observes.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //necesitamos resetear el número de operarios seleccionados, así que 0 será lo mejor
        activity.avi_noperario = 0;
        //como antes, tenemos que actualizar el valor del TextView de la actividad.

        activity.txt_numero_operarios.setText(String.valueOf(activity.avi_noperario));
    }
}
