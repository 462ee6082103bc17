package com.dorlato.padesa.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.dorlato.padesa.R;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Machine documents help: search a machine in maquinas, list its documentos_maquinas rows, and
 * download the chosen one (doc_ruta is an absolute URL, as in DetallePreventivoActivity) into
 * rutaDisco/DorlaTo/ and open it through the FileProvider.
 */
public class AyudaMaquinasDocsActivity extends AppCompatActivity {

    private SQLiteAdapter mySQLiteAdapter;
    private ListView lv_maquinas, lv_documentos;
    private TextView txt_maquina_sel;
    private ProgressBar progress_docs;
    private final ArrayList<String[]> maquinas = new ArrayList<>();   // {maq_Maquina, maq_codigoint, texto}
    private final ArrayList<String[]> documentos = new ArrayList<>(); // {doc_ruta, doc_nombre}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayuda_maquinas_docs);
        if (getSupportActionBar() != null) getSupportActionBar().setTitle("Documentos de máquinas");
        lv_maquinas = (ListView) findViewById(R.id.lv_maquinas);
        lv_documentos = (ListView) findViewById(R.id.lv_documentos);
        txt_maquina_sel = (TextView) findViewById(R.id.txt_maquina_sel);
        progress_docs = (ProgressBar) findViewById(R.id.progress_docs);
        EditText txt_buscar = (EditText) findViewById(R.id.txt_buscar_maquina);
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToRead();

        txt_buscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                buscarMaquinas(s.toString().trim());
            }
        });
        lv_maquinas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mostrarDocumentos(maquinas.get(position));
            }
        });
        lv_documentos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                descargarDocumento(documentos.get(position)[0], documentos.get(position)[1]);
            }
        });
        buscarMaquinas("");
    }

    @Override
    protected void onDestroy() {
        try {
            mySQLiteAdapter.close();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    private void buscarMaquinas(String texto) {
        maquinas.clear();
        ArrayList<String> textos = new ArrayList<>();
        Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT COALESCE(maq_Maquina,'') AS maq_Maquina, COALESCE(maq_codigoint,'') AS maq_codigoint, COALESCE(maq_nombre,'') AS maq_nombre FROM maquinas "
                + "WHERE COALESCE(maq_nombre,'')||' '||COALESCE(maq_Serie,'')||' '||COALESCE(maq_codigoint,'')||' '||COALESCE(maq_Maquina,'') LIKE ? ORDER BY maq_nombre",
                new String[]{"%" + texto + "%"});
        while (c.moveToNext()) {
            String txt = c.getString(2) + " (" + c.getString(1) + ")";
            maquinas.add(new String[]{c.getString(0), c.getString(1), txt});
            textos.add(txt);
        }
        c.close();
        lv_maquinas.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, textos));
    }

    /** doc_id_maquina holds the machine code (diamedi.dim_codmaq); both machine codes are tried. */
    private void mostrarDocumentos(String[] maquina) {
        documentos.clear();
        ArrayList<String> textos = new ArrayList<>();
        Cursor c = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT doc_ruta, doc_nombre, doc_tipo FROM documentos_maquinas WHERE doc_id_maquina=? OR doc_id_maquina=?",
                new String[]{maquina[0], maquina[1]});
        while (c.moveToNext()) {
            documentos.add(new String[]{c.getString(0), c.getString(1)});
            textos.add(c.getString(1) + (c.getString(2) != null ? " [" + c.getString(2) + "]" : ""));
        }
        c.close();
        txt_maquina_sel.setText("Documentos de: " + maquina[2] + (textos.isEmpty() ? "\nSin documentos" : ""));
        lv_documentos.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, textos));
    }

    private void descargarDocumento(final String docRuta, final String docNombre) {
        progress_docs.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File myFile = null;
                try {
                    URL url = new URL(docRuta);
                    String docname = new File(url.getPath()).getName();
                    if (docname.equals("")) docname = docNombre;
                    File dir = new File(StaticVars.rutaDisco + "/DorlaTo/");
                    if (!dir.exists()) dir.mkdirs();
                    File destino = new File(dir, docname);
                    // myFile is set only once the connection is open, so a failed connection
                    // leaves an earlier copy of the document in place.
                    try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                         OutputStream output = new FileOutputStream(myFile = destino)) {
                        byte[] data = new byte[1024];
                        int count;
                        while ((count = input.read(data)) != -1) output.write(data, 0, count);
                        output.flush();
                        output.close();
                        input.close();
                    }
                } catch (Exception ex) {
                    Log.e("Error: ", ex.toString());
                    if (myFile != null) myFile.delete();
                    myFile = null;
                }
                final File archivo = myFile;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress_docs.setVisibility(View.GONE);
                        if (archivo == null) {
                            Toast.makeText(AyudaMaquinasDocsActivity.this, "No se pudo descargar el documento", Toast.LENGTH_LONG).show();
                        } else {
                            openFile(archivo);
                        }
                    }
                });
            }
        }).start();
    }

    private void openFile(File file) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(this, "com.commonsware.android.cp.v4file", file));
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(i);
        } catch (Exception e) {
            Log.e("Error:", e.toString());
            Toast.makeText(this, "No hay aplicación para abrir el documento", Toast.LENGTH_LONG).show();
        }
    }
}
