/*
 * Work runs from the save button through checkPermissionAndSaveSignature, which either calls
 * saveSignature at once or requests storage permission and lets onRequestPermissionsResult call it
 * when granted. saveSignature picks the file name and the table from StaticVars.modulo, with
 * StaticVars.diario or StaticVars.aviso as the document key. It then passes the file through
 * addArchivos, and addArchivos hands off to insertarTablas or actualizaTablas. Those three helpers
 * share the lastid and mySQLiteAdapter fields, so addArchivos must run before the queued item is
 * built. The two agrega_ modules only close the screen. preventivo and any other modulo also call
 * viewSign on a detail activity.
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Captures a signature drawn on the GestureOverlayView, writes it under
 * StaticVars.rutaDisco/DorlaTo/, records it in firmas_preventivo or firmas_correctivo and
 * queues it in mySQLiteAdapter.offlineList. StaticVars.modulo, selectedTab, diario, aviso and
 * operador must be set before this activity starts.
 */
public class ActivitySignPreventivoActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other request code is ignored there.
     */
    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION = 1;
    /**
     * Each of addArchivos, insertarTablas and actualizaTablas replaces this with a fresh adapter,
     * so it is null until the first save reaches addArchivos.
     */
    private SQLiteAdapter mySQLiteAdapter;
    // GUI Buttons
    private GestureOverlayView gestureOverlayView = null;
    private Button redrawButton = null;
    private Button saveButton = null;
    private String idlocal;
    /**
     * Row id of the last matched or inserted signature record, set by addArchivos or
     * insertarTablas and copied into the queued item as idlocal; stays 0 before any save.
     */
    private long lastid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set Content View
        setContentView(R.layout.activity_sign);

        // Default title by tab: tab 1 shows the diario, any other tab shows the aviso.
        if (StaticVars.selectedTab==1) {
            setTitle("Firmar Preventivo: "+StaticVars.diario);
        }else{
            setTitle("Firmar Aviso: "+StaticVars.aviso);
        }

        // This check runs after the tab check, so for agrega_preventivo or agrega_correctivo it
        // overrides the tab-based title; for any other modulo the tab title stays.
        if (StaticVars.modulo.equals("agrega_preventivo")) {
            setTitle("Firmar Preventivo: " + StaticVars.diario);
        }else if (StaticVars.modulo.equals("agrega_correctivo")){
            setTitle("Firmar Aviso: "+StaticVars.aviso);
        }

        // Initiate View
        init();
        gestureOverlayView.addOnGesturePerformedListener(new CustomGestureListener());
        // Initiate redraw button and click event
        redrawButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // clear(false) removes the strokes at once without the fade-out animation, leaving
                // the pad empty for a new signature.
                gestureOverlayView.clear(false);
            }
        });

        // Initiate save button and click event
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                checkPermissionAndSaveSignature();
            }
        });
    }

    /**
     * Method initiate views
     */
    private void init() {
        // Each view is looked up only while its field is still null, so repeated calls keep the
        // views already found.
        if (gestureOverlayView == null) {
            gestureOverlayView = (GestureOverlayView) this.findViewById(R.id.sign_pad);
        }
        if (redrawButton == null) {
            redrawButton = this.findViewById(R.id.redraw_button);
        }
        if (saveButton == null) {
            saveButton = this.findViewById(R.id.save_button);
        }
    }

    /**
     * Method check permission and save signature
     */
    private void checkPermissionAndSaveSignature() {
        // Check for runtime for Android M based devices
        try {
            // The permission is checked on every save; when it is missing the save does not run
            // here but waits for onRequestPermissionsResult.
            final int writeExternalStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ActivitySignPreventivoActivity.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION);
            } else {
                saveSignature();
            }
        } catch (Exception exception) {
            // Any exception here is only logged; nothing is saved and the user sees no message.
            Log.v("Signature Gestures",
                    exception.getMessage());
            exception.printStackTrace();
        }
    }

    /**
     * Method that saves the signature as an image file and registers it
     */
    private void saveSignature() {
        try {
            // Creates rutaDisco/DorlaTo/ if needed; a failure is only logged and the next block
            // still runs, so the file write below throws and shows the error toast.
            File mediaStorageDir = new File(
                    StaticVars.rutaDisco
                            + "/DorlaTo/");

            // Create the folder if missing
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }

        try {
            // Set GestureOverlayView View for Drawing Cache
            gestureOverlayView.destroyDrawingCache();
            // Destroying the old cache and then enabling caching makes getDrawingCache render the
            // strokes currently on the pad.
            gestureOverlayView.setDrawingCacheEnabled(true);

            // Get DrawingCache
            Bitmap drawingCacheBitmap = gestureOverlayView.getDrawingCache();

            Bitmap signBitmap = Bitmap.createBitmap(drawingCacheBitmap);
            String filePath = StaticVars.rutaDisco;

            filePath += File.separator;

            // For example, modulo "preventivo" with diario "123" gives rutaDisco +
            // "/DorlaTo/PREVENTIVO_123_FIRMA.png". Any other modulo uses AVISO_<aviso>.
            if (StaticVars.modulo.equals("preventivo")){
                filePath += "DorlaTo/PREVENTIVO_"+StaticVars.diario+"_FIRMA.png";
            }else{
                filePath += "DorlaTo/AVISO_"+StaticVars.aviso+"_FIRMA.png";
            }

            // The agrega_ modules rebuild the path from scratch and override the name chosen
            // above. For example, agrega_correctivo with aviso 45 gives rutaDisco +
            // "/DorlaTo/AVISO_45_FIRMA.png".
            if (StaticVars.modulo.equals("agrega_preventivo")) {
                filePath = StaticVars.rutaDisco;
                filePath += File.separator;
                filePath += "DorlaTo/PREVENTIVO_" + StaticVars.diario + "_FIRMA.png";
            }else if (StaticVars.modulo.equals("agrega_correctivo")){
                filePath = StaticVars.rutaDisco;
                filePath += File.separator;
                filePath += "DorlaTo/AVISO_"+StaticVars.aviso+"_FIRMA.png";
            }

            // Create a new file
            File mFile = new File(filePath);

            // Deleting first makes a new signature for the same document replace the old file;
            // createNewFile then makes the empty file that the stream fills.
            mFile.delete();
            mFile.createNewFile();

            FileOutputStream mFileOutStream = new FileOutputStream(
                    mFile);
            // PNG is lossless, so the quality value 100 does not change the output.
            signBitmap
                    .compress(Bitmap.CompressFormat.PNG, 100, mFileOutStream);

            // flush + close
            mFileOutStream.flush();
            // The stream is closed before the file's lastModified is read below, so the timestamp
            // covers the complete write.
            mFileOutStream.close();

            // Stores the saved path in the shared StaticVars before any database work runs.
            StaticVars.filePath = filePath;

            // All four branches read the file's modification time as yyyy-MM-dd HH:mm:ss and use
            // it for both the creation and the modification date. Each calls addArchivos and then
            // queues a map of archivo, src, the document key, operador, idlocal and funcion, which
            // is the table name.
            if (StaticVars.modulo.equals("agrega_preventivo")) {
                File file = new File(filePath);

                // horario de última modificación del archivo
                Date lastModDate = new Date(file.lastModified());
                // Locale.UK keeps the digits and separators fixed whatever the device locale is;
                // the time zone is still the device default.
                DateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
                String ultModificacion = formato.format(lastModDate);

                // addArchivos must run before the item is built. It sets lastid, which becomes
                // idlocal, and it replaces mySQLiteAdapter, so firmado and offlineList below
                // belong to that new adapter.
                addArchivos("PREVENTIVO_" + StaticVars.diario + "_FIRMA.png", filePath, "cod_preventivo", "firmas_preventivo", StaticVars.diario, ultModificacion, ultModificacion);
                mySQLiteAdapter.firmado = true;

                final HashMap<String, String> item = new HashMap<String, String>();
                item.put("archivo", "PREVENTIVO_" + StaticVars.diario + "_FIRMA.png");
                item.put("src", filePath);
                item.put("cod_preventivo", StaticVars.diario);
                item.put("operador", StaticVars.operador);
                item.put("idlocal", String.valueOf(lastid));
                item.put("funcion", "firmas_preventivo");
                mySQLiteAdapter.offlineList.add(item);
                // This branch only finishes; viewSign is not called on any detail activity.
                finish();
            } else if (StaticVars.modulo.equals("agrega_correctivo")) {
                File file = new File(filePath);

                // horario de última modificación del archivo
                Date lastModDate = new Date(file.lastModified());
                DateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
                String ultModificacion = formato.format(lastModDate);

                // Same flow as the preventive branch, keyed by aviso through cod_correctivo in
                // firmas_correctivo.
                addArchivos("AVISO_" + StaticVars.aviso + "_FIRMA.png", filePath, "cod_correctivo", "firmas_correctivo", StaticVars.aviso, ultModificacion, ultModificacion);

                final HashMap<String, String> item = new HashMap<String, String>();
                item.put("archivo", "AVISO_" + StaticVars.aviso + "_FIRMA.png");
                item.put("src", filePath);
                item.put("cod_correctivo", StaticVars.aviso);
                item.put("operador", StaticVars.operador);
                item.put("idlocal", String.valueOf(lastid));
                item.put("funcion", "firmas_correctivo");
                mySQLiteAdapter.offlineList.add(item);
                mySQLiteAdapter.firmado = true;

                finish();
            } else {
                // Every modulo other than the two agrega_ values lands here. preventivo goes to
                // firmas_preventivo and any other value goes to firmas_correctivo, matching the
                // file name chosen earlier.
                if (StaticVars.modulo.equals("preventivo")) {
                    File file = new File(filePath);

                    // horario de última modificación del archivo
                    Date lastModDate = new Date(file.lastModified());
                    DateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
                    String ultModificacion = formato.format(lastModDate);

                    addArchivos("PREVENTIVO_" + StaticVars.diario + "_FIRMA.png", filePath, "cod_preventivo", "firmas_preventivo", StaticVars.diario, ultModificacion, ultModificacion);

                    final HashMap<String, String> item = new HashMap<String, String>();
                    item.put("archivo", "PREVENTIVO_" + StaticVars.diario + "_FIRMA.png");
                    item.put("src", filePath);
                    item.put("cod_preventivo", StaticVars.diario);
                    item.put("operador", StaticVars.operador);
                    item.put("idlocal", String.valueOf(lastid));
                    item.put("funcion", "firmas_preventivo");
                    mySQLiteAdapter.offlineList.add(item);
                    mySQLiteAdapter.firmado = true;
                }else{
                    File file = new File(filePath);

                    // horario de última modificación del archivo
                    Date lastModDate = new Date(file.lastModified());
                    DateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
                    String ultModificacion = formato.format(lastModDate);

                    addArchivos("AVISO_" + StaticVars.aviso + "_FIRMA.png", filePath, "cod_correctivo", "firmas_correctivo", StaticVars.aviso, ultModificacion, ultModificacion);

                    final HashMap<String, String> item = new HashMap<String, String>();
                    item.put("archivo", "AVISO_" + StaticVars.aviso + "_FIRMA.png");
                    item.put("src", filePath);
                    item.put("cod_correctivo", StaticVars.aviso);
                    item.put("operador", StaticVars.operador);
                    item.put("idlocal", String.valueOf(lastid));
                    item.put("funcion", "firmas_correctivo");
                    mySQLiteAdapter.offlineList.add(item);
                    mySQLiteAdapter.firmado = true;
                }

                // The detail screen refreshed here is chosen by selectedTab, not by modulo: tab 1
                // calls DetallePreventivoActivity.viewSign and any other tab calls
                // DetalleCorrectivoActivity.viewSign.
                if (StaticVars.selectedTab==1) {
                    DetallePreventivoActivity.viewSign();
                    finish();
                } else {
                    DetalleCorrectivoActivity.viewSign();
                    finish();
                }
            }
        } catch (Exception exception) {
            // A failure in bitmap capture, the file write or the database work ends here: the
            // toast is shown, finish is not reached and the activity stays open.
            Toast.makeText(getApplicationContext(), "No se pudo guardar la firma.", Toast.LENGTH_LONG).show();
            Log.v("Signature Gestures", String.valueOf(exception.getMessage()));
            exception.printStackTrace();
        }
    }

    /* Runtime permission - for Android devices with Version M and above */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION:
                // An empty grantResults, as when the request is interrupted, counts as denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveSignature();
                } else {
                    // Permission Denied
                    Toast.makeText(getApplicationContext(), "You denied write external storage permission.", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The agrega_ modules just close. Any other modulo first calls viewSign on the detail
        // activity chosen by modulo, whereas saveSignature chooses it by selectedTab.
        if (StaticVars.modulo.equals("agrega_preventivo")) {
            Intent intent = new Intent(ActivitySignPreventivoActivity.this, AgregarPreventivoActivity.class);

            finish();
        }else if (StaticVars.modulo.equals("agrega_correctivo")){

            Intent intent = new Intent(ActivitySignPreventivoActivity.this, AgregarCorrectivoActivity.class);
            finish();
        }else {
            if (StaticVars.modulo.equals("preventivo")) {
                DetallePreventivoActivity.viewSign();
            } else {
                DetalleCorrectivoActivity.viewSign();
            }
            finish();
        }
    }

    /**
     * Updates or inserts the file record in tabla, matched by campo=nroDocumento and archivo. It
     * leaves lastid as the matched row's _id or the id returned by insert (-1 if the insert
     * fails). It replaces mySQLiteAdapter with a new one.
     */
    private void addArchivos( String archivo,String src,String campo, String tabla, String nroDocumento,String fecha_creacion, String fecha_modificacion) {
        //Variables Locales
        ContentValues values = new ContentValues();

        // The same values serve both the update and the insert; modificado is written as "1" in
        // both cases.
        values.put("archivo", archivo);
        values.put("src",src);
        values.put(campo, nroDocumento);
        values.put("operador", StaticVars.operador);
        values.put("fecha_creacion", fecha_creacion);
        values.put("fecha_modificacion", fecha_modificacion);
        values.put("modificado", "1");


        // Only the table and column names are concatenated, taken from literals in saveSignature;
        // the document number and the file name are bound as arguments.
        String query = "SELECT * FROM " + tabla + " where " + campo + "=? And archivo=?;";

        // This adapter serves only the lookup. The update and insert helpers open their own and
        // replace this field, while verificaDb keeps the lookup connection until it is closed at
        // the end.
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        SQLiteDatabase verificaDb = mySQLiteAdapter.sqLiteDatabase;
        Cursor cursor = verificaDb.rawQuery(query, new String[] {String.valueOf(nroDocumento), String.valueOf(archivo)});

        // For each matching row, lastid takes that row's _id and the update runs again, so with a
        // single match of _id 7 lastid becomes 7. With no match the values are inserted and lastid
        // becomes the new row id.
        if (cursor.moveToFirst()) {
            do {

                lastid = cursor.getLong(cursor.getColumnIndex("_id"));
                // The update filters on campo alone, not on archivo, so every row with this
                // document number is rewritten.
                actualizaTablas(values, campo,tabla, nroDocumento);
            } while (cursor.moveToNext());
        }else {
            insertarTablas(values,tabla);
        }
        cursor.close();
        verificaDb.close();
    }

    private void insertarTablas(ContentValues values,String tabla) {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        // insert returns the new row id, or -1 on failure, and that value later becomes the queued
        // idlocal.
        lastid = mySQLiteAdapter.sqLiteDatabase.insert(tabla,null, values);
        mySQLiteAdapter.sqLiteDatabase.close();

        MyPreferences prefs = new MyPreferences(getApplicationContext());

        // Marcar la tabla como modificada
        prefs.saveData(tabla,"1");
    }

    private void actualizaTablas(ContentValues values, String campo,String tabla, String nroDocumento) {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        mySQLiteAdapter.sqLiteDatabase.update(tabla, values ,campo + "=?", new String[] {String.valueOf(nroDocumento)});
        mySQLiteAdapter.sqLiteDatabase.close();
        MyPreferences prefs = new MyPreferences(getApplicationContext());

        // Marcar la tabla como modificada
        prefs.saveData(tabla,"1");

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle extras = intent.getExtras();

        if(extras!=null){
            // getInt returns 0 when the extras carry no notification_id.
            int notification_id=extras.getInt("notification_id");

            try{
                NotificationManager nMgr = (NotificationManager) getApplicationContext().getApplicationContext().getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
                // cancel removes the one notification, then cancelAll clears every notification
                // this app has posted; errors are only logged.
                nMgr.cancel(notification_id);
                nMgr.cancelAll();
            }catch (Exception e){
                Log.e("Error: ", e.toString());
            }
        }
    }
}
