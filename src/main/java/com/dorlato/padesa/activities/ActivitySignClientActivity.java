/*
 * Turns a signature drawn on the pad into a PNG, stores a matching row in a local SQLite table and
 * queues the same data in mySQLiteAdapter.offlineList. Control runs from the save button through a
 * permission check, possibly via the permission callback, into saveSignature. That method calls
 * addArchivos, which picks insertarTablas or actualizaTablas, then queues an entry and asks the
 * calling screen to refresh with viewSignClient before finishing. Every step reads shared
 * StaticVars values such as modulo, diario, aviso, operador and rutaDisco. The fields
 * mySQLiteAdapter and lastid are set inside addArchivos and read just after it, so that call must
 * come before the queue entry is built.
 */
package com.dorlato.padesa.activities;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ContentValues;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Captures a client signature on a gesture pad. It saves the signature under
 * rutaDisco/DorlaTo, records it in the local signatures table, and queues it in offlineList.
 * StaticVars.modulo selects preventivo or correctivo handling.
 */
public class ActivitySignClientActivity extends AppCompatActivity {

    /**
     * Passed to requestPermissions and compared again in onRequestPermissionsResult, so the
     * callback can tell that this request is the one answered.
     */
    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION = 1;

    private GestureOverlayView gestureOverlayView = null;
    private Button redrawButton = null;
    private Button saveButton = null;
    /**
     * Replaced with a new adapter by addArchivos, insertarTablas and actualizaTablas, and stays
     * null until addArchivos first runs.
     */
    private SQLiteAdapter mySQLiteAdapter;
    /**
     * Row id of the signature's table row, set by addArchivos and its helpers, then sent as
     * "idlocal" in the queued entry.
     */
    private long lastid=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);

        // Tab 1 (preventivos) is titled with the diario number; any other tab uses the aviso number.
        if(StaticVars.selectedTab==1){
            setTitle("Firmar Preventivo: "+StaticVars.diario);
        }else{
            setTitle("Firmar Aviso: "+StaticVars.aviso);

        }
        // Must run before the listeners below, since the three view fields start as null.
        init();

        gestureOverlayView.addOnGesturePerformedListener(new CustomGestureListener());

        // Click listener for the redraw button. This will clear the drawing from gestureOverlayView.
        redrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing false removes the strokes at once instead of fading them out.
                gestureOverlayView.clear(false);
            }
        });

        // Click listener for the save button.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermissionAndSaveSignature();
            }
        });
    }

    /**
     * The null checks mean repeated calls keep the views already found and look up only the
     * missing ones.
     */
    private void init() {
        // Initialize the view components.
        if (gestureOverlayView == null) {
            gestureOverlayView = (GestureOverlayView) findViewById(R.id.sign_pad);
        }

        if (redrawButton == null) {
            redrawButton = (Button) findViewById(R.id.redraw_button);
        }

        if (saveButton == null) {
            saveButton = (Button) findViewById(R.id.save_button);
        }
    }

    /**
     * Saves straight away when storage write permission is held; otherwise it only asks for it,
     * and onRequestPermissionsResult resumes the save if the user grants it.
     */
    private void checkPermissionAndSaveSignature() {

        try {
            int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                // Check if the "WRITE_EXTERNAL_STORAGE" permission has not been granted.
                ActivityCompat.requestPermissions(ActivitySignClientActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION);
            } else {
                saveSignature();
            }
        } catch (Exception e) {
            Log.v("Signature Gestures", e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Writes the PNG first, then records it through addArchivos and adds an offline queue entry,
     * then refreshes the caller and finishes. Any exception stops the method at that point and
     * shows a toast, so steps already done, such as the written file, are kept.
     */
    private void saveSignature() {
        try{
            // A failure here is only logged; a missing folder then makes the file write below fail
            // into the outer catch.
            File carpeta = new File(StaticVars.rutaDisco +"/DorlaTo/");
            if(!carpeta.exists()){
                carpeta.mkdirs();
            }

        }catch(Exception e){
            Log.e("Error: ",e.toString());
        }
        try {
            // Get the bitmap of the gestureOverlayView.
            gestureOverlayView.destroyDrawingCache();
            gestureOverlayView.setDrawingCacheEnabled(true);
            Bitmap bitmap = gestureOverlayView.getDrawingCache();

            Bitmap copyBitmap = Bitmap.createBitmap(bitmap);
            // Save the signature (bitmap) to the SD card.
            String rutaSalvar = StaticVars.rutaDisco + File.separator;
            // Build the signature file path for the current module.
            if (StaticVars.modulo.equals("preventivo")) {
                rutaSalvar += "DorlaTo/PREVENTIVO_"+StaticVars.diario+"_FIRMACLIENTE.png";
            }else if (StaticVars.modulo.equals("correctivo")){
                rutaSalvar = StaticVars.rutaDisco + File.separator;
                rutaSalvar += "DorlaTo/AVISO_"+StaticVars.aviso+"_FIRMACLIENTE.png";
            }else if (StaticVars.modulo.equals("agrega_correctivo")){
                rutaSalvar = StaticVars.rutaDisco + File.separator;
                rutaSalvar += "DorlaTo/AVISO_"+StaticVars.aviso+"_FIRMACLIENTE.png";
            }else if (StaticVars.modulo.equals("detalle_correctivo")){
                rutaSalvar = StaticVars.rutaDisco + File.separator;
                rutaSalvar += "DorlaTo/AVISO_"+StaticVars.aviso+"_FIRMACLIENTE.png";
            }
    // Create the signature file.
    File imageFile = new File(rutaSalvar);
    // Deleting first means a new signature for the same document replaces the earlier file rather
    // than keeping both.
    imageFile.delete();
    imageFile.createNewFile();
    FileOutputStream output = new FileOutputStream(imageFile);
    // Save the signature to the SD card.
                                        copyBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                                        output.flush();
                                        output.close();
    /// Llenado de tablas /////////////////////////////
                                        StaticVars.filePath=rutaSalvar;
    // Each branch builds the same file name as the path above, so the table row, the queue entry
    // and the file on disk all match.
    if(StaticVars.modulo.equals("preventivo")){

        File file = new File(rutaSalvar);
        // The timestamp is the file's last-modified time, formatted as year-month-day
        // hours:minutes:seconds, and the same value is stored as both creation and modification
        // date.
        Date lastModDate = new Date(file.lastModified());
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat formato= new SimpleDateFormat(pattern, Locale.UK);
        String date= formato.format(lastModDate);

        addArchivos("PREVENTIVO_" + StaticVars.diario + "_FIRMACLIENTE.png",
                rutaSalvar,
                "cod_preventivo",
                "firmas_preventivo",
                StaticVars.diario,
                date,
                date);

        // The entry carries the file name, full path, document code, operator, local row id and a
        // "funcion" value naming the target table.
        HashMap<String, String> queryValuesMap = new HashMap<>();
        queryValuesMap.put("archivo", "PREVENTIVO_" + StaticVars.diario + "_FIRMACLIENTE.png");
        queryValuesMap.put("src", rutaSalvar);
        queryValuesMap.put("cod_preventivo", StaticVars.diario);
        queryValuesMap.put("operador", StaticVars.operador);
        queryValuesMap.put("idlocal", String.valueOf(lastid));
        queryValuesMap.put("funcion", "firmas_preventivo");
        mySQLiteAdapter.offlineList.add(queryValuesMap);
    }else{
        // The three correctivo modulo values store the same columns and queue entry and also set
        // firmado; they differ only in which screen is refreshed afterwards.
        if (StaticVars.modulo.equals("correctivo")){

            File file = new File(rutaSalvar);
            Date lastModDate = new Date(file.lastModified());
            String pattern = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat formato= new SimpleDateFormat(pattern, Locale.UK);
            String date= formato.format(lastModDate);

            addArchivos("AVISO_" + StaticVars.aviso + "_FIRMACLIENTE.png",
                    rutaSalvar,
                    "cod_correctivo",
                    "firmas_correctivo",
                    StaticVars.aviso,
                    date,
                    date);
            HashMap<String, String> queryValuesMap = new HashMap<>();
            queryValuesMap.put("archivo", "AVISO_" + StaticVars.aviso + "_FIRMACLIENTE.png");
            queryValuesMap.put("src", rutaSalvar);
            queryValuesMap.put("cod_correctivo", StaticVars.aviso);
            queryValuesMap.put("operador", StaticVars.operador);
            queryValuesMap.put("idlocal", String.valueOf(lastid));
            queryValuesMap.put("funcion", "firmas_correctivo");
            mySQLiteAdapter.offlineList.add(queryValuesMap);

            mySQLiteAdapter.firmado=true;
        }else if (StaticVars.modulo.equals("agrega_correctivo")){

            File file = new File(rutaSalvar);
            Date lastModDate = new Date(file.lastModified());
            String pattern = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat formato= new SimpleDateFormat(pattern, Locale.UK);
            String date= formato.format(lastModDate);

            addArchivos("AVISO_" + StaticVars.aviso + "_FIRMACLIENTE.png",
                    rutaSalvar,
                    "cod_correctivo",
                    "firmas_correctivo",
                    StaticVars.aviso,
                    date,
                    date);

            HashMap<String, String> queryValuesMap = new HashMap<>();
            queryValuesMap.put("archivo", "AVISO_" + StaticVars.aviso + "_FIRMACLIENTE.png");
            queryValuesMap.put("src", rutaSalvar);
            queryValuesMap.put("cod_correctivo", StaticVars.aviso);
            queryValuesMap.put("operador", StaticVars.operador);
            queryValuesMap.put("idlocal", String.valueOf(lastid));
            queryValuesMap.put("funcion", "firmas_correctivo");
            mySQLiteAdapter.offlineList.add(queryValuesMap);
            mySQLiteAdapter.firmado=true;
        }else if (StaticVars.modulo.equals("detalle_correctivo")){

            File file = new File(rutaSalvar);
            Date lastModDate = new Date(file.lastModified());
            String pattern = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat formato= new SimpleDateFormat(pattern, Locale.UK);
            String date= formato.format(lastModDate);

            addArchivos("AVISO_" + StaticVars.aviso + "_FIRMACLIENTE.png",
                    rutaSalvar,
                    "cod_correctivo",
                    "firmas_correctivo",
                    StaticVars.aviso,
                    date,
                    date);

            HashMap<String, String> queryValuesMap = new HashMap<>();
            queryValuesMap.put("archivo", "AVISO_" + StaticVars.aviso + "_FIRMACLIENTE.png");
            queryValuesMap.put("src", rutaSalvar);
            queryValuesMap.put("cod_correctivo", StaticVars.aviso);
            queryValuesMap.put("operador", StaticVars.operador);
            queryValuesMap.put("idlocal", String.valueOf(lastid));
            queryValuesMap.put("funcion", "firmas_correctivo");
            mySQLiteAdapter.offlineList.add(queryValuesMap);
            mySQLiteAdapter.firmado=true;
        }
    }
                                        // correctivo and detalle_correctivo refresh
                                        // DetalleCorrectivoActivity, agrega_correctivo refreshes
                                        // AgregarCorrectivoActivity, and preventivo stays on this
                                        // screen.
                                        if(!StaticVars.modulo.equals("preventivo")){
                                            if (StaticVars.modulo.equals("correctivo")){
                                                DetalleCorrectivoActivity.viewSignClient();
                                                finish();
                                            }else if (StaticVars.modulo.equals("agrega_correctivo")){
                                                AgregarCorrectivoActivity.viewSignClient();
                                                finish();
                                            }else if (StaticVars.modulo.equals("detalle_correctivo")){
                                                DetalleCorrectivoActivity.viewSignClient();
                                                finish();
                                            }
                                        }

} catch (Exception e) {
    // String.valueOf turns a null exception message into the text "null" before logging.
    Log.v("Signature Gestures", String.valueOf(e.getMessage()));
    e.printStackTrace();
    Toast.makeText(getApplicationContext(), "No se pudo guardar la firma.", Toast.LENGTH_LONG).show();
}
}

    /*
    This method is automatically called when our application asks for "write external storage"
    permission. The condition (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION) will
    only be true when our application asks for the "write external storage" permission because we use
    the same permission code (REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION) when asking for the permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Requests made with any other code are passed to the superclass only.
        if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION) {
            // An empty result array, as when the prompt is dismissed, is handled the same way as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveSignature();
            } else {
                Toast.makeText(getApplicationContext(), "You denied write external storage permission.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /*
     * When the back button is pressed, refresh the calling correctivo screen and finish this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Uses the same modulo-to-screen mapping as the end of saveSignature, so the caller also
        // refreshes when the user leaves without saving.
        if(!StaticVars.modulo.equals("preventivo")){
            if (StaticVars.modulo.equals("correctivo")){
                DetalleCorrectivoActivity.viewSignClient();
            }else if (StaticVars.modulo.equals("agrega_correctivo")){
                AgregarCorrectivoActivity.viewSignClient();
            }else if (StaticVars.modulo.equals("detalle_correctivo")){
                DetalleCorrectivoActivity.viewSignClient();
            }
        }

        finish();
    }
    /**
     * Looks for rows in tabla whose campo equals nroDocumento and whose archivo matches, then
     * updates them or inserts one. lastid ends up as that row's _id, and the preference named
     * after the table is set to "1" either way.
     */
    private void addArchivos(String archivo,String src,String campo,String tabla,String nroDocumento,String fecha_creacion,String fecha_modificacion){
        ContentValues values = new ContentValues();
        values.put("archivo", archivo);
        values.put("src", src);
        values.put(campo, nroDocumento);
        values.put("operador", StaticVars.operador);
        values.put("fecha_creacion", fecha_creacion);
        values.put("fecha_modificacion", fecha_modificacion);
        values.put("modificado", "1");

        // Busco el registro de este archivo para el documento
        String selectQuery = "SELECT * FROM "+tabla+" where "+campo+"=? And archivo=?;";
        mySQLiteAdapter=new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        SQLiteDatabase verificaDb = mySQLiteAdapter.sqLiteDatabase;

        Cursor cursor = verificaDb.rawQuery(selectQuery, new String[]{nroDocumento, archivo});
        // Update the existing rows, or insert a new one if none exists
        if (cursor.moveToFirst()) {
            do {
                // With several matches, each pass rewrites all matching rows and lastid keeps the
                // _id of the last row read.
                lastid=cursor.getLong(cursor.getColumnIndex("_id"));

                actualizaTablas(values,campo,tabla,nroDocumento);
            } while (cursor.moveToNext());
        }else{

            // No existing row for this file and document, so a new one is added and its id becomes
            // lastid.
            insertarTablas(values,tabla);
        }
        cursor.close();
        // Closes the database opened for the lookup above; the insert and update helpers open and
        // close their own.
        verificaDb.close();
    }
    /**
     * Inserts one row, stores the new row id in lastid and marks the table in MyPreferences with
     * "1".
     */
    private void insertarTablas(ContentValues values,String tabla){
        //// Insertar la línea en la tabla
        mySQLiteAdapter=new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        // SQLiteDatabase.insert returns -1 when the row is not added, and that value is then
        // queued as "idlocal".
        lastid = mySQLiteAdapter.sqLiteDatabase.insert(tabla, null, values);
        mySQLiteAdapter.sqLiteDatabase.close();
        new MyPreferences(getApplicationContext()).saveData(tabla, "1");
    }

    /**
     * Updates every row matching the document code and file name, reading the file name from
     * values, then marks the table in MyPreferences with "1".
     */
    private void actualizaTablas(ContentValues values,String campo,String tabla,String nroDocumento){
        //// Actualizar la línea en la tabla
        mySQLiteAdapter=new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        mySQLiteAdapter.sqLiteDatabase.update(tabla, values,campo+"=? And archivo=?",new String[]{nroDocumento, values.getAsString("archivo")});
        mySQLiteAdapter.sqLiteDatabase.close();
        new MyPreferences(getApplicationContext()).saveData(tabla, "1");
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if(bundle!=null){
            // Bundle.getInt returns 0 when the key is absent.
            int notification_id = bundle.getInt("notification_id");
            try{
                NotificationManager nMgr = (NotificationManager) getApplicationContext().getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                nMgr.cancel(notification_id);
                // cancelAll also removes every other notification this app has posted, not only
                // the one named by the id.
                nMgr.cancelAll();
            }catch(Exception e){
                Log.e("Error: ",e.toString());
            }
        }
    }
}
