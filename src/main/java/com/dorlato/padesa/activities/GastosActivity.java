/*
 * Hosts the expense entry dialog as a full-screen fragment tagged "GastosDialog" and returns its
 * values to the caller. The dialog calls addGastos, which packs material, price and units into the
 * result intent and closes the activity.
 */
package com.dorlato.padesa.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorlato.padesa.R;
import com.dorlato.padesa.dialogs.GastosDialog;

public class GastosActivity extends AppCompatActivity {

    GastosDialog newFragment = new GastosDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // On recreation the fragment is restored automatically, so it is added only on first
        // creation.
        if (savedInstanceState == null) {
            crearFullScreenDialog();
        }
    }

    private void crearFullScreenDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(android.R.id.content, newFragment, "GastosDialog").commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Values stay as strings. With listv = "gastos", the caller can tell this result from the
     * equipment and labour ones.
     */
    public void addGastos(String material, String precio, String unidades) {
        Bundle b = new Bundle();
        b.putString("material",material);
        b.putString("precio",precio);
        b.putString("unidades",unidades);
        b.putString("listv","gastos");
        Intent intent = new Intent();
        intent.putExtras(b);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
