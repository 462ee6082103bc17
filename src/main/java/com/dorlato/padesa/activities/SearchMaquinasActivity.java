package com.dorlato.padesa.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlato.padesa.Adapters.SearchExpandableListAdapter;
import com.dorlato.padesa.R;
import com.dorlato.padesa.models.Maquinas;
import com.dorlato.padesa.models.MaquinasHeader;
import com.dorlato.padesa.utils.SQLiteAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Machine picker for AgregarCorrectivoActivity: machines cached by MainActivity.checkMaquinas,
 * grouped by maq_estructura and filtered by the search text. Returns listv="maquina" and the
 * machine fields that AgregarCorrectivoActivity.onActivityResult reads.
 */
public class SearchMaquinasActivity extends AppCompatActivity {

    private ExpandableListView lv_maquinas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_maquinas);
        if (getSupportActionBar() != null) getSupportActionBar().setTitle("Buscar máquina");
        lv_maquinas = (ExpandableListView) findViewById(R.id.lv_maquinas);
        EditText txt_buscar = (EditText) findViewById(R.id.txt_buscar);
        txt_buscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                mostrarMaquinas(s.toString());
            }
        });
        lv_maquinas.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Maquinas m = (Maquinas) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                Intent data = new Intent();
                data.putExtra("listv", "maquina");
                data.putExtra("status", "OK");
                data.putExtra("maq_empresa", m.getMaq_Empresa());
                data.putExtra("nombre_maquina", m.getMaq_nombre());
                data.putExtra("situacion", m.getMaq_Situacion());
                data.putExtra("maq_edificio", m.getMaq_Edificio());
                data.putExtra("maq_estructura", m.getMaq_estructura());
                data.putExtra("cod_maq", m.getMaq_Maquina());
                data.putExtra("maq_codigoint", m.getMaq_codigoint());
                data.putExtra("maq_serie", m.getMaq_Serie());
                setResult(RESULT_OK, data);
                finish();
                return true;
            }
        });
        SQLiteAdapter._objMaquinasHeader = null; // rebuilt from the machines stored by now
        MainActivity.checkMaquinas(this);
        mostrarMaquinas("");
    }

    private static boolean contiene(String campo, String texto) {
        return campo != null && campo.toLowerCase(Locale.ROOT).contains(texto);
    }

    /** One group per header (estructura) with its machines that match texto. */
    private void mostrarMaquinas(String texto) {
        texto = texto.trim().toLowerCase(Locale.ROOT);
        List<Maquinas> grupos = new ArrayList<>();
        HashMap<String, List<Maquinas>> hijos = new HashMap<>();
        if (SQLiteAdapter._objMaquinasHeader != null && SQLiteAdapter._objMaquinas != null) {
            for (MaquinasHeader h : SQLiteAdapter._objMaquinasHeader) {
                String estructura = h.getName();
                List<Maquinas> lista = new ArrayList<>();
                for (Maquinas m : SQLiteAdapter._objMaquinas) {
                    if (!Objects.equals(estructura, m.getMaq_estructura())) continue;
                    if (texto.equals("") || contiene(m.getMaq_nombre(), texto) || contiene(m.getMaq_Serie(), texto)
                            || contiene(m.getMaq_codigoint(), texto) || contiene(m.getMaq_Maquina(), texto)
                            || contiene(estructura, texto)) {
                        lista.add(m);
                    }
                }
                if (lista.isEmpty()) continue;
                String id = String.valueOf(grupos.size());
                grupos.add(new Maquinas(estructura, "", "", id, "", "", "", "", estructura, "", "", ""));
                hijos.put(id, lista);
            }
        }
        lv_maquinas.setAdapter(new SearchExpandableListAdapter(this, grupos, hijos));
        if (!texto.equals("")) {
            for (int i = 0; i < grupos.size(); i++) lv_maquinas.expandGroup(i);
        }
    }
}
