package com.dorlato.padesa.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dorlato.padesa.R;
import com.dorlato.padesa.fragments.ListaCorrectivoTrazabilidadFragment;
import com.dorlato.padesa.fragments.ListaCorrectivoTrazabilidadFragment2;
import com.google.android.material.tabs.TabLayout;

/**
 * Reports: two tabs swapping the trazabilidad fragments in one FrameLayout. Started for result by
 * MainActivity, which expects listv="informe" back.
 */
public class InformeTabActivity extends AppCompatActivity {

    private final ListaCorrectivoTrazabilidadFragment fragmentGeneral = new ListaCorrectivoTrazabilidadFragment();
    private final ListaCorrectivoTrazabilidadFragment2 fragmentMantenimiento = new ListaCorrectivoTrazabilidadFragment2();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informe_tab);
        if (getSupportActionBar() != null) getSupportActionBar().setTitle("Informes");
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText("General"));
        tabs.addTab(tabs.newTab().setText("Mantenimiento"));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setFragment(tab.getPosition() == 0 ? fragmentGeneral : fragmentMantenimiento);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        setFragment(fragmentGeneral);
    }

    private void setFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_informe, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent().putExtra("listv", "informe"));
        finish();
    }
}
