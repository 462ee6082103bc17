package com.dorlato.padesa.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.dorlato.padesa.R;
import com.dorlato.padesa.activities.GastosActivity;

/**
 * Full-screen form for one gasto: material, precio and unidades. On save it hands the values, as
 * typed, to GastosActivity, which returns them to its caller and finishes.
 */
public class GastosDialog extends DialogFragment {

    private EditText txt_material, txt_precio, txt_unidades;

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

        View view = inflater.inflate(R.layout.dialog_gastos, container, false);
        txt_material = view.findViewById(R.id.txt_material);
        txt_precio = view.findViewById(R.id.txt_precio);
        txt_unidades = view.findViewById(R.id.txt_unidades);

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
     * The three fields are required; the first empty one shows an alert and nothing is saved.
     */
    private void procesarGuardar() {

        String material = (txt_material.getText().toString()).trim();
        String precio = (txt_precio.getText().toString()).trim();
        String unidades = (txt_unidades.getText().toString()).trim();

        if (material.equals("")) {
            mostrarError("Campo Material, es requerido");
            return;
        }

        if (precio.equals("")) {
            mostrarError("Campo Precio, es requerido");
            return;
        }

        if (unidades.equals("")) {
            mostrarError("Campo Unidades, es requerido");
            return;
        }

        ((GastosActivity) getActivity()).addGastos(material, precio, unidades);
    }

    private void mostrarError(String mensaje) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setTitle("Error");
        builder1.setMessage(mensaje);

        builder1.setPositiveButton(
            getString(R.string.yes),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }
}
