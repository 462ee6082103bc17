/*
 * Captures a signature drawn on a gesture pad, saves it as a PNG in a DorlaTo folder under
 * StaticVars.rutaDisco, and records it both in a local SQLite table and in
 * SQLiteAdapter.offlineList. Tapping save checks the storage permission, then runs saveSignature,
 * either at once or from the permission callback. saveSignature builds the file name from
 * StaticVars.modulo with diario or aviso, and compresses the pad's drawing cache into that file.
 * It then calls addArchivos to update or insert the row. The shared state is static: StaticVars
 * supplies the module, document numbers, operator and tab, and SQLiteAdapter receives the firmado
 * flag and the offline entry. The lastid field carries the row id from addArchivos into that
 * entry, so the database call must come before the entry is built.
 */
package com.dorlato.padesa.activities;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorlato.padesa.R;
import com.dorlato.padesa.utils.CustomGestureListener;
import com.dorlato.padesa.utils.MyPreferences;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ActivitySignActivity extends AppCompatActivity {

    private GestureOverlayView gestureOverlayView = null;
    private Button redrawButton = null;
    private Button saveButton = null;
    /**
     * Replaced by a fresh adapter in each of addArchivos, insertarTablas and actualizaTablas, so
     * it holds whichever one was opened last.
     */
    private SQLiteAdapter mySQLiteAdapter;
    /**
     * Row id of the signature record. It is set from the matching row's _id in addArchivos or from
     * the insert result in insertarTablas, then written as "idlocal" in the offline entry. It
     * stays 0 until one of them runs.
     */
    private long lastid = 0;
    private String idlocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        // The title is first chosen by tab. The modulo check below runs afterwards, so for the two
        // "agrega_" modules it sets the title again and decides the result. For example,
        // selectedTab 1 with modulo "agrega_correctivo" ends as "Firmar Aviso: " plus aviso.
        if (StaticVars.selectedTab == 1) {
            setTitle("Firmar Preventivo: " + StaticVars.diario);
        } else {
            setTitle("Firmar Aviso: " + StaticVars.aviso);
        }

        if(StaticVars.modulo.equals("agrega_preventivo")){
            setTitle("Firmar Preventivo: " + StaticVars.diario);
        }else if(StaticVars.modulo.equals("agrega_correctivo")) {
            setTitle("Firmar Aviso: " + StaticVars.aviso);
        }

        // Must run before the listeners are attached, because the view fields start out null.
        init();

        gestureOverlayView.addOnGesturePerformedListener(new CustomGestureListener());

        redrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false clears the strokes at once, without the fade animation.
                gestureOverlayView.clear(false);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Check write external storage permission is granted or not.
                checkPermissionAndSaveSignature();
            }
        });
    }

    /**
     * Each view is looked up only while its field is still null, so repeated calls keep the
     * existing references.
     */
    private void init() {
        if (gestureOverlayView == null) {
            gestureOverlayView = findViewById(R.id.sign_pad);
        }

        if (redrawButton == null) {
            redrawButton = findViewById(R.id.redraw_button);
        }

        if (saveButton == null) {
            saveButton = findViewById(R.id.save_button);
        }
    }

    /**
     * Matched in onRequestPermissionsResult to tell that this request was answered.
     */
    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION = 1;
    private void checkPermissionAndSaveSignature() {
        try {
            // Check if we have write permission
            int permission = ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // When the permission is missing, saving waits for the user's answer, and the callback
            // calls saveSignature if it is granted.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        ActivitySignActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION
                );
            } else {
                saveSignature();
            }
        } catch (Exception exc) {
            Log.v("Signature Gestures", exc.getMessage());
            exc.printStackTrace();
        }
    }

    private void saveSignature() {
        try {
            // A failure here is only logged and saving carries on. A missing folder then makes the
            // file write below fail, which shows the error toast.
            File carpeta = new File(StaticVars.rutaDisco+"/DorlaTo/");
            if (!carpeta.exists()) {
                carpeta.mkdirs();
            }
        } catch (Exception e) {
            Log.e("Error: ",e.toString());
        }

        try {
            // The old cache is dropped first so that getDrawingCache rebuilds it from the current
            // strokes, not from an earlier save.
            gestureOverlayView.destroyDrawingCache();
            gestureOverlayView.setDrawingCacheEnabled(true);
            Bitmap bitmap = gestureOverlayView.getDrawingCache();
            Bitmap signBitmap = Bitmap.createBitmap(bitmap);


            String fileRoute = StaticVars.rutaDisco;
            fileRoute = fileRoute + File.separator;
            // Only "preventivo" gives a PREVENTIVO name here; every other module value, including
            // both "agrega_" ones, falls to the AVISO name.
            if (StaticVars.modulo.equals("preventivo")) {
                // With rutaDisco "/sdcard" and diario "123", this gives
                // "/sdcard/DorlaTo/PREVENTIVO_123_FIRMA.png".
                fileRoute = fileRoute + "DorlaTo/PREVENTIVO_" + StaticVars.diario + "_FIRMA" + ".png";
            } else {
                fileRoute = fileRoute + "DorlaTo/AVISO_" + StaticVars.aviso + "_FIRMA" + ".png";
            }

            // The "agrega_" modules rebuild the path from scratch, which is what gives
            // "agrega_preventivo" a PREVENTIVO name. With rutaDisco "/sdcard", modulo
            // "agrega_correctivo" and aviso "45", the path is
            // "/sdcard/DorlaTo/AVISO_45_FIRMA.png".
            if(StaticVars.modulo.equals("agrega_preventivo")){
                fileRoute = StaticVars.rutaDisco;
                fileRoute = fileRoute + File.separator;
                fileRoute = fileRoute + "DorlaTo/PREVENTIVO_" + StaticVars.diario + "_FIRMA" + ".png";
            }else if(StaticVars.modulo.equals("agrega_correctivo")){
                fileRoute = StaticVars.rutaDisco;
                fileRoute = fileRoute + File.separator;
                fileRoute = fileRoute + "DorlaTo/AVISO_" + StaticVars.aviso + "_FIRMA" + ".png";
            }

            File file = new File(fileRoute);

            // Deleting first makes a new signature for the same document replace the old file. On
            // a file that does not exist yet, delete just returns false.
            file.delete();
            file.createNewFile();

            FileOutputStream fileOutputStream = new FileOutputStream(file);

            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            signBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

            fileOutputStream.flush();
            fileOutputStream.close();

            StaticVars.filePath = fileRoute;

            // For the "agrega_" modules, the file's last-modified time, formatted as "yyyy-MM-dd
            // HH:mm:ss", is used for both the creation and the modification date. The record is
            // stored and queued, and then the method returns, so it never reaches the
            // detail-screen refresh further down.
            if(StaticVars.modulo.equals("agrega_preventivo")){
                File firmaFile = new File(fileRoute);
                Date date = new Date(firmaFile.lastModified());
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
                String dateString = formatter.format(date);
                addArchivos("PREVENTIVO_" + StaticVars.diario + "_FIRMA" + ".png",fileRoute,"cod_preventivo","firmas_preventivo",StaticVars.diario,dateString,dateString);
                SQLiteAdapter.firmado = true;
                // Offline entry for the preventive signature: file name, full path, document
                // number, operator, the row id just set by addArchivos, and under "funcion" the
                // name of the table that was written.
                HashMap<String,String> objetos = new HashMap<>();
                objetos.put("archivo", "PREVENTIVO_" + StaticVars.diario + "_FIRMA" + ".png");
                objetos.put("src", fileRoute);
                objetos.put("cod_preventivo", StaticVars.diario);
                objetos.put("operador", StaticVars.operador);
                objetos.put("idlocal",String.valueOf(lastid));
                objetos.put("funcion", "firmas_preventivo");
                SQLiteAdapter.offlineList.add(objetos);
                finish();
                return;
            }else if(StaticVars.modulo.equals("agrega_correctivo")){
                File firmaFile = new File(fileRoute);
                Date date = new Date(firmaFile.lastModified());
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
                String dateString = formatter.format(date);
                addArchivos("AVISO_" + StaticVars.aviso + "_FIRMA.png",fileRoute,"cod_correctivo","firmas_correctivo",StaticVars.aviso,dateString,dateString);
                HashMap<String,String> objetos = new HashMap<>();
                objetos.put("archivo", "AVISO_" + StaticVars.aviso + "_FIRMA" + ".png");
                objetos.put("src", fileRoute);
                objetos.put("cod_correctivo", StaticVars.aviso);
                objetos.put("operador", StaticVars.operador);
                objetos.put("idlocal",String.valueOf(lastid));
                objetos.put("funcion", "firmas_correctivo");
                SQLiteAdapter.offlineList.add(objetos);
                SQLiteAdapter.firmado = true;
                finish();
                return;
            }

            // All other modules are recorded the same way. "preventivo" uses diario, and any other
            // value, even an unrecognised one, is handled as a corrective record keyed on aviso.
            if (StaticVars.modulo.equals("preventivo")) {
                File firmaFile = new File(fileRoute);
                Date date = new Date(firmaFile.lastModified());
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
                String dateString = formatter.format(date);
                addArchivos("PREVENTIVO_" + StaticVars.diario + "_FIRMA" + ".png",fileRoute,"cod_preventivo","firmas_preventivo",StaticVars.diario,dateString,dateString);
                HashMap<String,String> objetos = new HashMap<>();
                objetos.put("archivo", "PREVENTIVO_" + StaticVars.diario + "_FIRMA" + ".png");
                objetos.put("src", fileRoute);
                objetos.put("cod_preventivo", StaticVars.diario);
                objetos.put("operador", StaticVars.operador);
                objetos.put("idlocal",String.valueOf(lastid));
                objetos.put("funcion", "firmas_preventivo");
                SQLiteAdapter.offlineList.add(objetos);
                SQLiteAdapter.firmado = true;
            } else {
                File firmaFile = new File(fileRoute);
                Date date = new Date(firmaFile.lastModified());
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
                String dateString = formatter.format(date);
                addArchivos("AVISO_" + StaticVars.aviso + "_FIRMA.png",fileRoute,"cod_correctivo","firmas_correctivo",StaticVars.aviso,dateString,dateString);
                HashMap<String,String> objetos = new HashMap<>();
                objetos.put("archivo", "AVISO_" + StaticVars.aviso + "_FIRMA" + ".png");
                objetos.put("src", fileRoute);
                objetos.put("cod_correctivo", StaticVars.aviso);
                objetos.put("operador", StaticVars.operador);
                objetos.put("idlocal",String.valueOf(lastid));
                objetos.put("funcion", "firmas_correctivo");
                SQLiteAdapter.offlineList.add(objetos);
                SQLiteAdapter.firmado = true;
            }

            // The screen to refresh is chosen by selectedTab, while onBackPressed chooses by
            // modulo.
            if (StaticVars.selectedTab == 1) {
                DetallePreventivoActivity.viewSign();
                finish();
            } else {
                DetalleCorrectivoActivity.viewSign();
                finish();
            }

        } catch (Exception exc) {
            // Reached on any failure in capturing, writing or recording. The activity stays open
            // so the user can try again, and String.valueOf keeps a null message loggable.
            Toast.makeText(getApplicationContext(), "No se pudo guardar la firma.", Toast.LENGTH_LONG).show();
            Log.v("Signature Gestures", String.valueOf(exc.getMessage()));
            exc.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION: {
                // An empty grantResults array, which is given when the request is interrupted, is
                // treated the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveSignature();
                } else {
                    Toast.makeText(getApplicationContext(), "You denied write external storage permission.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // The "agrega_" modules return without refreshing anything. For the rest, "preventivo"
        // refreshes the preventive detail screen and any other value refreshes the corrective one.
        super.onBackPressed();
        if(StaticVars.modulo.equals("agrega_preventivo")){
            Intent listaPreventivos = new Intent(ActivitySignActivity.this, AgregarPreventivoActivity.class);
            finish();
            return;
        }else if(StaticVars.modulo.equals("agrega_correctivo")){
            Intent listaPreventivos = new Intent(ActivitySignActivity.this, AgregarCorrectivoActivity.class);
            finish();
            return;
        }

        if(StaticVars.modulo.equals("preventivo")) {
            DetallePreventivoActivity.viewSign();
        }else {
            DetalleCorrectivoActivity.viewSign();
        }
        finish();
    }

    /**
     * Upserts one signature row. The table and key column names are joined into the SQL text,
     * while the document number and file name are bound as arguments. Every row written gets
     * modificado "1" and the current StaticVars.operador.
     */
    private void addArchivos(String archivo, String src, String campo, String tabla, String nroDocumento,String fecha_creacion, String fecha_modificacion){
        ContentValues contentValues = new ContentValues();
        contentValues.put("archivo", archivo);
        contentValues.put("src", src);
        contentValues.put(campo, nroDocumento);
        contentValues.put("operador", StaticVars.operador);
        contentValues.put("fecha_creacion", fecha_creacion);
        contentValues.put("fecha_modificacion", fecha_modificacion);
        contentValues.put("modificado", "1");

        String sqlVerifica = "SELECT * FROM "+tabla+" where "+campo+"=? And archivo=?;" ;
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        SQLiteDatabase verificaDb = mySQLiteAdapter.sqLiteDatabase;
        Cursor mCursor = verificaDb.rawQuery(sqlVerifica, new String[]{String.valueOf(nroDocumento), archivo});
        // If the document and file name already have a row, the values are updated; otherwise a
        // new row is inserted.
        if (mCursor.moveToFirst()) {
            // Each row matching the document and file name copies its _id into lastid and runs the
            // same update, which applies to all matching rows. With several matches, lastid ends
            // as the id of the last row the cursor returns.
            do {
                lastid = mCursor.getLong(mCursor.getColumnIndex("_id"));
                actualizaTablas(contentValues,campo,tabla,nroDocumento);
            } while (mCursor.moveToNext());
        }else{
            insertarTablas(contentValues,tabla);
        }
        mCursor.close();
        // Closes only the database opened for the lookup; the insert and update helpers open and
        // close their own.
        verificaDb.close();
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on error, and that value goes into
     * lastid. It then saves "1" under the table's name through MyPreferences.
     */
    private void insertarTablas(ContentValues valores,String tabla){
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        lastid = mySQLiteAdapter.sqLiteDatabase.insert(tabla, null, valores);
        mySQLiteAdapter.sqLiteDatabase.close();
        new MyPreferences(getApplicationContext()).saveData(tabla, "1");
    }

    /**
     * Updates the rows matching both the document number and the file name taken from the values.
     * lastid is left as addArchivos set it.
     */
    private void actualizaTablas(ContentValues valores, String campo, String tabla, String nroDocumento){
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        mySQLiteAdapter.sqLiteDatabase.update(tabla, valores,campo+"=? And archivo=?",new String[]{String.valueOf(nroDocumento), valores.getAsString("archivo")});
        mySQLiteAdapter.sqLiteDatabase.close();
        new MyPreferences(getApplicationContext()).saveData(tabla, "1");
    }

    /**
     * When the activity is delivered a new intent with extras, it reads notification_id, which is
     * 0 if absent, cancels that notification and then every notification the app has posted.
     * Failures are only logged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            int id = bundle.getInt("notification_id");
            try {
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(id);
                notificationManager.cancelAll();
            } catch (Exception e) {
                Log.e("Error: ",e.toString());
            }
        }
    }

}
