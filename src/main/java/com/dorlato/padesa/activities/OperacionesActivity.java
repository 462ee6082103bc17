package com.dorlato.padesa.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.dorlato.padesa.Adapters.AdapterOperaciones;
import com.dorlato.padesa.R;
import com.dorlato.padesa.dialogs.OperacionesDialog;
import com.dorlato.padesa.models.Operaciones;
import com.dorlato.padesa.utils.FileUtil;
import com.dorlato.padesa.utils.MyPreferences;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;
import com.vincent.videocompressor.VideoCompress;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OperacionesActivity extends AppCompatActivity {
    /**
     * Action name of the local broadcast handled by receiverRefreshLoading, which reacts by
     * calling showProgress(false).
     */
    public static final String REFRESH_LOADING = "REFRESH_LOADING";
    private ProgressDialog dialog = null;
    OperacionesDialog newFragment = new OperacionesDialog();
    private PopupWindow mpopup;
    private EditText txtNumeroMedida;
    /**
     * Operation code of the row last tapped in setValorOperacionOnClickHandler; the popup's accept
     * handler uses it in its WHERE clause and in its offline map.
     */
    private String CodOperaciones = "";
    private TextView txt_codigo_equipo, txt_n_equipo, txt_situacion;
    /**
     * Operaciones rows filled by OperacionesTask; the same list is handed to the adapter and
     * scanned by existsOperaciones and onBackPressed.
     */
    List items = new ArrayList<>();
    private LinearLayoutManager lManager;
    private RecyclerView listViewOperaciones;
    private RecyclerView.Adapter adapterOperaciones;
    /**
     * Set to true when the attach icon is tapped; onActivityResult handles a camera or gallery
     * result only while it is true, and nothing in this class sets it back to false.
     */
    private boolean IS_PICK = false;
    /**
     * Content Uri of the MediaStore row created before the camera starts; the camera writes the
     * full image there, and onActivityResult reads it back.
     */
    private Uri mCapturedImageURI;
    /**
     * Row id returned by the most recent insertarTabla call, or -1 when SQLiteDatabase.insert
     * fails; addArchivos sends it as "idlocal".
     */
    private long lastid = 0;
    /**
     * Adapter position of the row whose popup is open, used by notifyItemChanged after the value
     * is saved.
     */
    private int posicion = 0;
    int CAMERA_REQUEST = 1;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: 1 for the
     * gallery pick, 2 for the camera.
     */
    private int GALLERY = 1, CAMERA = 2;
    private OperacionesTask mOperacionesTask = null;
    private ProgressDialog progressDialog;
    private BroadcastReceiver receiverRefreshLoading;
    private SQLiteAdapter mySQLiteAdapter;
    /**
     * Both arrays are sized to the query's row count in OperacionesTask; existsOperaciones fills
     * slots from index 0, and deleteOperaciones skips the slots left null.
     */
    private String[] idsToDelete, idsToDelete2;
    private String opd_resultadon, resultado;
    private EditText txt_comentarios;
    private ImageView _addArchivosAdjuntos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.operaciones_popup);

        // The receiver's only action is showProgress(false), and any exception it throws is
        // ignored.
        receiverRefreshLoading = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    showProgress(false);
                } catch (Exception ex) {
                }
            }
        };

        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach it;
        // onDestroy unregisters it.
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(receiverRefreshLoading,
                    new IntentFilter(REFRESH_LOADING));
        } catch (Exception ex) {
        }

        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("Operaciones");
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            txt_comentarios = findViewById(R.id.txt_comentarios);

            FloatingActionButton floatingActionButton1 = findViewById(R.id.floating_action_button1);
            floatingActionButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The event label and motivo are placed in shared static state before captureNFC starts.
                    StaticVars.suceso = "VALIDAR MAQUINA";
                    StaticVars.motivo = "VALIDAR MAQUINA";
                    Intent iv = new Intent(getApplicationContext(), captureNFC.class);
                    startActivity(iv);
                }
            });
            // RECYCLE VIEW
            try {
                listViewOperaciones = (RecyclerView) findViewById(R.id.listViewOperaciones);
                listViewOperaciones.setHasFixedSize(true);
                lManager = new LinearLayoutManager(this);
                listViewOperaciones.setLayoutManager(lManager);
                // doInBackground posts all of its work to the UI thread, so the list and the
                // comment field are filled only after onCreate has returned.
                new OperacionesTask().execute();
            } catch (Exception ex) {
            }

            txt_codigo_equipo = findViewById(R.id.txt_codigo_equipo);
            txt_n_equipo = findViewById(R.id.txt_n_equipo);
            txt_situacion = findViewById(R.id.txt_situacion);

            // The header is filled once from StaticVars; later changes to those fields do not show
            // here until the activity is created again.
            txt_codigo_equipo.setText(StaticVars.nummaquina);
            txt_n_equipo.setText(StaticVars.nombreMaquina);
            txt_situacion.setText(StaticVars.situacionMaquina);


        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver is not kept after the activity
        // is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverRefreshLoading);
        super.onDestroy();
    }

    /**
     * Item index 0 opens the gallery and index 1 opens the camera; the dialog returns at once, and
     * the result arrives later in onActivityResult.
     */
    private void showPictureDialog() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this, R.style.Theme_MyDialog);
        pictureDialog.setTitle("Seleccione una Acción");
        String[] pictureDialogItems = {
                "Seleccione una imagen de la galería",
                "Tomar una Foto"};
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                choosePhotoFromGallary();
                                break;
                            case 1:
                                takePhotoFromCamera();
                                break;
                        }
                    }
                });
        pictureDialog.show();
    }

    public void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY);
    }

    /**
     * Does nothing when no app can handle ACTION_IMAGE_CAPTURE.
     */
    private void takePhotoFromCamera() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {


            // Create an image file name
            String fileName = "temp.jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, fileName);
            // Inserting an empty MediaStore row titled temp.jpg yields a content Uri that the
            // camera can write to.
            mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // With EXTRA_OUTPUT set, the camera saves the full-size image at mCapturedImageURI,
            // and the returned Intent is not needed; the camera branch never reads data.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
            startActivityForResult(takePictureIntent, CAMERA);
        }
    }


    /**
     * Handles both media sources. The whole body sits in one try whose catch is empty, so a
     * failure at any step ends processing without a saved file record or any message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The captured image is located through mCapturedImageURI, which takeImageFromCamera
            // set just before launching the camera.
            if (requestCode == CAMERA && resultCode == RESULT_OK) {
                if (IS_PICK) {
                    // The DATA column gives the file-system path of the captured image; that path
                    // is used only for its file name, its extension and its size.
                    String[] projection = {MediaStore.Images.Media.DATA};
                    Cursor cursor = managedQuery(mCapturedImageURI, projection, null, null, null);
                    int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String picturePath = cursor.getString(column_index_data);
                    File myFile = new File(picturePath);
                    InputStream in = getContentResolver().openInputStream(mCapturedImageURI);
                    String displayName = myFile.getName();
                    // The extension keeps its dot, for example ".jpg" from "IMG_1.jpg". A name
                    // without a dot makes lastIndexOf return -1, and substring(-1) throws into the
                    // outer catch.
                    final String extension = displayName.substring(displayName.lastIndexOf("."));
                    long sizeKb = myFile.length() / 1024;

                    // Custom nombres
                    SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyHHmmss");
                    // HH is the 24-hour clock. Two captures in the same second produce the same file
                    // name, and the second one replaces the first.
                    String format = formatter.format(new Date());
                    // The target name has the form EQUIPO_<machine>_<diario>_<12 digits>.<ext>;
                    // with machine "M01" and diario "5" it becomes EQUIPO_M01_5_<digits>.jpg.
                    String filename = "EQUIPO_" + StaticVars.opd_codmaquina + "_" + StaticVars.diario + "_" + format + extension;

                    // Writes a byte-for-byte copy of the captured image under the target name, in
                    // 1024-byte chunks, until read returns -1.
                    OutputStream out = new FileOutputStream(new File(StaticVars.rutaDisco + "/DorlaTo/" + filename));
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();

                    //////// COMPRESOR ////////
                    File actualImage = FileUtil.from(this, mCapturedImageURI);
                    // Writes a JPEG at quality 50 into the same folder; the code then looks for it
                    // under actualImage's own name, which is the path _filenameFrom builds.
                    new Compressor(this)
                            .setQuality(50)
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setDestinationDirectoryPath(StaticVars.rutaDisco + "/DorlaTo/")
                            .compressToFile(actualImage);


                    // The rename moves the compressed file to the target name, so the recorded
                    // file is the compressed version whenever the rename succeeds.
                    final File _filenameFrom = new File(StaticVars.rutaDisco + "/DorlaTo/" + actualImage.getName());
                    final File _filename = new File(StaticVars.rutaDisco + "/DorlaTo/" + filename);
                    rename(_filenameFrom, _filename);

                    // Guardar imagen offline
                    addArchivos(filename, StaticVars.rutaDisco + "/DorlaTo/" + filename);
                    // After a successful rename the source no longer exists, so this delete takes
                    // effect only when the rename returned false.
                    _filenameFrom.delete();
                }
            } else if (requestCode == GALLERY && resultCode == RESULT_OK) {
                if (IS_PICK) {
                    // The gallery branch reads the picked item from the result Intent's data Uri
                    // rather than from mCapturedImageURI.
                    Uri uri = data.getData();
                    final String uriString = uri.toString();
                    // The path taken from this File is built from the Uri's string form and is
                    // later passed to VideoCompress as its source.
                    File myFile = new File(uriString);

                    //////// VIDEO////////
                    final String path = myFile.getAbsolutePath();

                    //////// PHOTOS////////
                    String displayName = null;
                    if (uriString.startsWith("content://")) {
                        Cursor cursor = null;
                        try {
                            cursor = getContentResolver().query(uri, null, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            }
                        } finally {
                            cursor.close();
                        }
                    } else if (uriString.startsWith("file://")) {
                        displayName = myFile.getName();
                    }

                    // The extension is taken from the display name, not from the Uri, because
                    // content Uris often have no extension.
                    final String extension = displayName.substring(displayName.lastIndexOf("."));
                    InputStream in = null;
                    OutputStream out = null;
                    //////// FIN PHOTOS////////
                    switch (extension.toLowerCase()) {
                        // The match ignores case; other extensions match no case and nothing
                        // is saved.
                        case ".jpg":
                        // Images are not copied raw; only the compressed JPEG is renamed to the
                        // target name, so out stays null and the finally block closes only in.
                        case ".jpeg":
                        case ".png":
                            try {
                                long sizeKb = myFile.length() / 1024;
                                in = getContentResolver().openInputStream(uri);
                                // Custom nombres
                                SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyHHmmss");
                                String format = formatter.format(new Date());
                                String filename = "EQUIPO_" + StaticVars.opd_codmaquina + "_" + StaticVars.diario + "_" + format + extension;


                                //////// COMPRESOR ////////
                                File actualImage = FileUtil.from(this, data.getData());
                                // Same compression and rename steps as the camera branch, applied
                                // to the picked image.
                                new Compressor(this)
                                        .setQuality(50)
                                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                        .setDestinationDirectoryPath(StaticVars.rutaDisco + "/DorlaTo/")
                                        .compressToFile(actualImage);

                                final File _filenameFrom = new File(StaticVars.rutaDisco + "/DorlaTo/" + actualImage.getName());
                                final File _filename = new File(StaticVars.rutaDisco + "/DorlaTo/" + filename);
                                rename(_filenameFrom, _filename);

                                // Guardar imagen offline
                                addArchivos(filename, StaticVars.rutaDisco + "/DorlaTo/" + filename);
                                // Removes the compressed file under its original name only if it
                                // was not renamed.
                                _filenameFrom.delete();
                            } finally {
                                if (in != null) {
                                    in.close();
                                }
                                if (out != null) {
                                    out.close();
                                }
                            }
                            break;
                        // Videos are first copied raw to the target name, and compressVideoLow is
                        // then started with the DorlaTo folder as its destination.
                        case ".mp4":
                        case ".MP4":
                            try {
                                long sizeKb = myFile.length() / 1024;
                                in = getContentResolver().openInputStream(uri);
                                // Custom nombres
                                SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyHHmmss");
                                String format = formatter.format(new Date());
                                String filename = "EQUIPO_" + StaticVars.opd_codmaquina + "_" + StaticVars.diario + "_" + format + extension;

                                // The raw copy is what addArchivos records below, so the stored
                                // path points at the uncompressed video.
                                out = new FileOutputStream(new File(StaticVars.rutaDisco + "/DorlaTo/" + filename));
                                byte[] buffer = new byte[1024];
                                int len;
                                while ((len = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, len);

                                }
                                //////// COMPRESOR ////////
                                VideoCompress.compressVideoLow(path,
                                        StaticVars.rutaDisco + "/DorlaTo/",
                                        new VideoCompress.CompressListener() {
                                            @Override
                                            public void onStart() {
                                            }

                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onFail() {
                                            }

                                            @Override
                                            public void onProgress(float percent) {

                                            }
                                        });

                                // The listener's callbacks are empty, so nothing here reacts to
                                // compression succeeding, failing or progressing.
                                final String outputPath = StaticVars.rutaDisco + "/DorlaTo/" + filename;
                                // Guardar imagen offline
                                addArchivos(filename, StaticVars.rutaDisco + "/DorlaTo/" + filename);

                            } finally {
                                if (in != null) {
                                    in.close();
                                }
                                if (out != null) {
                                    out.close();
                                }
                            }
                            break;
                    }
                }
            }
        } catch (Exception ex) {
        }
    }


    /**
     * The checks short-circuit, so renameTo runs only when both the parent directory and the
     * source file exist; false means the file stayed where it was.
     */
    private boolean rename (File from, File to){
        //Checking for the case where the parent directories of the file do not exists
        return from.getParentFile().exists()&&from.exists()&&from.renameTo(to);
    }

    /**
     * Records one attachment in two places: a row in "archivo_equipos" marked modificado "1", and
     * a map on the shared offline list. insertarTabla must run first, because the map's "idlocal"
     * is the lastid that this insert sets.
     */
    private void addArchivos(String archivo, String src) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("archivo", archivo);
        contentValues.put("src", src);
        contentValues.put("cod_equipo", StaticVars.opd_codmaquina);
        contentValues.put("operador", StaticVars.operador);
        contentValues.put("cod_preventivo", StaticVars.diario);
        contentValues.put("modificado", "1");
        insertarTabla(contentValues, "archivo_equipos");

        // The map uses "preventivo" for the key that the table row stores as "cod_preventivo", and
        // it adds "funcion" to name the target table.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("archivo", archivo);
        map.put("src", src);
        map.put("cod_equipo", StaticVars.opd_codmaquina);
        map.put("operador", StaticVars.operador);
        map.put("idlocal", String.valueOf(lastid));
        map.put("preventivo", StaticVars.diario);
        map.put("funcion", "archivo_equipos");
        SQLiteAdapter.offlineList.add(map);

        MyPreferences mp = new MyPreferences(getApplicationContext());
        // The "archivo_equipo" preference set to "1" marks that this table has pending changes,
        // the same pattern used for "opedia" in the popup.
        mp.saveData("archivo_equipo", "1");
    }

    /**
     * Opens a new write connection on every call and keeps the id of the inserted row in lastid
     * for the caller.
     */
    private void insertarTabla(ContentValues contentValues, String tabla) {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        lastid = mySQLiteAdapter.sqLiteDatabase.insert(tabla, null, contentValues);
    }

    /**
     * Deletes "opedia" rows whose _id equals each non-null entry of idsToDelete; slots that
     * existsOperaciones never filled are skipped.
     */
    private void deleteOperaciones() {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        for (String str : idsToDelete) {
            if (str != null)
                mySQLiteAdapter.sqLiteDatabase.delete("opedia", "_id=?", new String[]{str});
        }
    }

    /*** Actualizar valor de la operación al hacer CLIK mostrar el cuadro para digitar el valor ***/
    public void setValorOperacionOnClickHandler(View v) {
        // The row view carries its Operaciones object as its tag; its code and position are copied
        // to fields because the popup's accept handler reads those fields.
        final Operaciones o = (Operaciones) v.getTag();
        CodOperaciones = o.getOpd_operacion();
        posicion = o.getPosition();
        showPopup(o);
    }

    /**
     * Returns the first EditText among viewGroup's direct children, in child order, or null when
     * there is none.
     */
    private EditText findInput(ViewGroup viewGroup) {

        int childSize = viewGroup.getChildCount();
        for (int i = 0; i < childSize; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                findInput((ViewGroup) child);
            } else if (child instanceof EditText) {
                return (EditText) child;
            }
        }
        return null;
    }

    /**
     * Focus is requested first so that the forced soft keyboard types into this field.
     */
    public static void showKeyboard(EditText editText, Context context) {
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /*** Showing popup window ***/
    public void showPopup(final Operaciones o) {
        // The final true makes the popup focusable, so it receives the keyboard input and the back
        // key while it is shown at the screen centre.
        View popUpView = getLayoutInflater().inflate(R.layout.popup_number_picker, null); // inflating popup layout
        mpopup = new PopupWindow(popUpView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true); // Creation of popup
        mpopup.showAtLocation(popUpView, Gravity.CENTER, 0, 0);    // showing popup to specific location

        txtNumeroMedida = (EditText) popUpView.findViewById(R.id.txtNumeroMedida);
        // Limits the measurement with the pattern built by DecimalDigitsInputFilter(6, 2),
        // described at its constructor.
        txtNumeroMedida.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6, 2)});
        try {
            showKeyboard(txtNumeroMedida, getApplicationContext());
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }

        View contentView = popUpView.findViewById(R.id.content);
        // An alpha of 230 out of 255 leaves the popup background about 90% opaque.
        contentView.getBackground().setAlpha(230);

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();

        // Accept button saves the entered measurement
        FloatingActionButton accept_dev = (FloatingActionButton) popUpView.findViewById(R.id.accept);
        // Saves the typed value as the operation's numeric result, both locally and in the offline
        // list. The popup is dismissed after the try, so it closes even when saving fails.
        accept_dev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String _s = txtNumeroMedida.getText().toString();

                try {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    ContentValues cv = new ContentValues();

                    // opd_resultado stays empty because this popup sets only the numeric
                    // measurement; the offline map still carries the key.
                    String opd_resultado = "", resultadoN = _s;
                    cv.put("opd_resultadon", _s);

                    cv.put("modificado", "1");
                    String where = "opd_diario =? And opd_codmaquina=? And opd_operacion=?";
                    String[] whereArgs = new String[]{StaticVars.diario, StaticVars.opd_codmaquina, CodOperaciones};

                    // The comment column is written only when the field is not empty, so an empty
                    // field keeps the comment already stored on the row.
                    if (!txt_comentarios.getText().toString().equals("")) {
                        cv.put("comentarios", txt_comentarios.getText().toString().trim());
                    }

                    // The row is matched by daily plan, machine and operation code, not by _id;
                    // every row sharing those three values is updated.
                    mySQLiteAdapter.sqLiteDatabase.update("opedia", cv, where, whereArgs);

                    // Offline
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("idlocal", o.getId());
                    map.put("opd_diario", StaticVars.diario);
                    map.put("opd_codmaquina", StaticVars.opd_codmaquina);
                    map.put("opd_operacion", CodOperaciones);
                    map.put("opd_resultado", opd_resultado);
                    map.put("opd_comentario", txt_comentarios.getText().toString());
                    map.put("opd_resultadon", resultadoN);
                    map.put("operador", StaticVars.operador);
                    map.put("funcion", "opedia");
                    SQLiteAdapter.offlineList.add(map);
                    // Persists the whole offline list under the key "offlineList" after each
                    // change, so queued entries survive beyond the in-memory list.
                    mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");

                    o.setResultadoNro(_s);
                    // Updates the model and redraws only the row at posicion, so the list shows
                    // the new value without reloading.
                    adapterOperaciones.notifyItemChanged(posicion, o);

                    MyPreferences mp = new MyPreferences(getApplicationContext());
                    mp.saveData("opedia", "1");
                } catch (Exception err) {
                    Log.e("Error: ", err.toString());
                }
                // Dismissal uses mpopup, the most recently created popup, which is the one holding
                // this button.
                mpopup.dismiss();
            }
        });
        // Button dev_cancel to dismiss popup
        FloatingActionButton cancel_dev = (FloatingActionButton) popUpView.findViewById(R.id.cancel);
        cancel_dev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopup.dismiss(); //dismiss the popup window
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar's up arrow runs the same save-and-check logic as the system back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no menu selection is passed on to the default handling.
        return true;
    }

    /**
     * Saves the comment, then decides whether the machine counts as reviewed. Every branch calls
     * finish; the caller receives RESULT_OK with extras only when all operations of each present
     * kind are filled.
     */
    @Override
    public void onBackPressed() {

        // Guarda los comentarios del equipo
        int om = 0, om_r = 0, med = 0, med_r = 0;
        // Locale.UK fixes the digits and separators regardless of the device locale; the timestamp
        // is written only on the not-fully-reviewed path.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
        String dim_fecha_revisado = sdf.format(new Date());

        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        ContentValues cv = new ContentValues();
        String where = "dim_diario =? And dim_codmaq=? ";

        cv.put("modificado", "1");
        // The same trimmed comment is written to both "diamedi" and "equipos_preventivo" for this
        // daily plan and machine, and it is kept in StaticVars.ultimo_comentario_maquina.
        cv.put("dim_comentarios", txt_comentarios.getText().toString().trim());
        mySQLiteAdapter.sqLiteDatabase.update("diamedi", cv, where, new String[]{StaticVars.diario, StaticVars.opd_codmaquina});

        StaticVars.ultimo_comentario_maquina = txt_comentarios.getText().toString().trim();

        cv = new ContentValues();
        where = "cod_preventivo =? And equipo=? ";
        cv.put("modificado", "1");
        cv.put("comentarios", txt_comentarios.getText().toString().trim());
        mySQLiteAdapter.sqLiteDatabase.update("equipos_preventivo", cv, where, new String[]{StaticVars.diario, StaticVars.opd_codmaquina});

        // contar operaciones y numero de medida
        for (int jj = 0; jj < items.size(); jj++) {
            // A row counts as maintenance only when its type equals "OPERACIÓN DE MANTENIMIENTO"
            // exactly, and every other type counts as a measurement; for example, two maintenance
            // rows and one measurement row give om=2 and med=1.
            final Operaciones o = (Operaciones) items.get(jj);
            final String t = o.getOpe_tipo();
            final String r = o.getResultado();
            final String rn = o.getResultadoNro();

            if (t.equals("OPERACIÓN DE MANTENIMIENTO")) {
                om++;
            } else {
                med++;
            }
        }

        // Maintenance-only case: a maintenance row counts as done when its text result is
        // non-empty, and numeric results are ignored.
        if (om > 0 && med == 0) {
            // Si solo existen operaciones de mantenimiento
            // contar resultados
            for (int i = 0; i < items.size(); i++) {
                final Operaciones o = (Operaciones) items.get(i);
                final String t = o.getOpe_tipo();
                final String r = o.getResultado();

                if (t.equals("OPERACIÓN DE MANTENIMIENTO")) {
                    if (!r.equals("")) {
                        om_r++;
                    }
                }
            }

            // si operaciones es igual a resultados
            if (om == om_r) {
                // envia los datos
                Bundle b = new Bundle();
                b.putString("status", "true");
                b.putString("revisado", "true");
                b.putString("comentarios", txt_comentarios.getText().toString().trim());
                b.putString("listv", "operaciones");
                Intent intent = new Intent();
                intent.putExtras(b);
                setResult(RESULT_OK, intent);
                StaticVars.todoRevisado = true;
                finish();
            } else {
                // Not fully reviewed: dim_revisado is cleared and dim_fecha_revisado stamped on
                // the "diamedi" row, no result is set so the caller gets the default
                // RESULT_CANCELED, and moduloOperaciones marks that this screen was visited.
                ContentValues cv1 = new ContentValues();
                cv1.put("dim_revisado", "");
                cv1.put("dim_fecha_revisado", dim_fecha_revisado);
                where = "dim_codmaq=? And ";
                where += "dim_diario=? ";
                mySQLiteAdapter.sqLiteDatabase.update("diamedi", cv1, where, new String[]{StaticVars.opd_codmaquina, StaticVars.diario});

                StaticVars.todoRevisado = false;
                StaticVars.moduloOperaciones = true;
                finish();
            }

        } else if (om == 0 && med > 0) {
            // si solo existen operaciones de número de medida
            for (int jj = 0; jj < items.size(); jj++) {
                // Measurement-only case: a row counts as done when its numeric result is
                // non-empty.
                final Operaciones o = (Operaciones) items.get(jj);
                final String t = o.getOpe_tipo();
                final String rn = o.getResultadoNro();

                if (!t.equals("OPERACIÓN DE MANTENIMIENTO")) {
                    if (!rn.equals("")) {
                        med_r++;
                    }
                }
            }

            // Si es igual a Operaciones es igual número de medidas
            if (med == med_r) {
                // envia los datos
                Bundle b = new Bundle();
                b.putString("status", "true");
                b.putString("revisado", "true");
                b.putString("listv", "operaciones");
                b.putString("comentarios", txt_comentarios.getText().toString().trim());
                Intent intent = new Intent();
                intent.putExtras(b);
                setResult(RESULT_OK, intent);
                StaticVars.todoRevisado = true;
                finish();
            } else {
                ContentValues cv1 = new ContentValues();
                cv1.put("dim_revisado", "");
                cv1.put("dim_fecha_revisado", dim_fecha_revisado);
                where = "dim_codmaq=? And ";
                where += "dim_diario=? ";
                mySQLiteAdapter.sqLiteDatabase.update("diamedi", cv1, where, new String[]{StaticVars.opd_codmaquina, StaticVars.diario});

                StaticVars.todoRevisado = false;
                StaticVars.moduloOperaciones = true;
                finish();
            }
        } else if (om > 0 && med > 0) {
            for (int jj = 0; jj < items.size(); jj++) {
                final Operaciones o = (Operaciones) items.get(jj);
                final String t = o.getOpe_tipo();
                final String r = o.getResultado();
                final String rn = o.getResultadoNro();

                if (t.equals("OPERACIÓN DE MANTENIMIENTO")) {
                    if (!r.equals("")) {
                        om_r++;
                    }
                } else {
                    if (!rn.equals("")) {
                        med_r++;
                    }
                }
            }

            // With om=2, om_r=2, med=1 and med_r=0 the test fails, so the else branch marks the
            // machine as not reviewed.
            if (om == om_r && med == med_r) {
                // envia los datos
                Bundle b = new Bundle();
                b.putString("status", "true");
                b.putString("revisado", "true");
                b.putString("listv", "operaciones");
                b.putString("comentarios", txt_comentarios.getText().toString().trim());
                Intent intent = new Intent();
                intent.putExtras(b);
                setResult(RESULT_OK, intent);
                StaticVars.todoRevisado = true;
                finish();
            } else {
                ContentValues cv1 = new ContentValues();
                cv1.put("dim_revisado", "");
                cv1.put("dim_fecha_revisado", dim_fecha_revisado);
                where = "dim_codmaq=? And ";
                where += "dim_diario=? ";
                mySQLiteAdapter.sqLiteDatabase.update("diamedi", cv1, where, new String[]{StaticVars.opd_codmaquina, StaticVars.diario});

                StaticVars.todoRevisado = false;
                StaticVars.moduloOperaciones = true;
                finish();
            }


        } else {
            // Reached only when items is empty: the activity finishes without a result and without
            // touching dim_revisado.
            finish();
        }

        // Runs after finish in every branch.
        super.onBackPressed();

    }

    /**
     * Returns one operation's code, name and result to the caller as RESULT_OK extras and closes
     * the screen.
     */
    public void addOperaciones(String operacion, String noperacion, String resultado) {

        Bundle b = new Bundle();

        b.putString("operacion", operacion);
        b.putString("noperacion", noperacion);
        b.putString("resultado", resultado);
        b.putString("listv", "operaciones");
        Intent intent = new Intent();
        intent.putExtras(b);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void openArchivoOnClickHandler(View v) {

    }

    /**
     * Next free slot in idsToDelete and idsToDelete2; existsOperaciones advances it once for each
     * match it records.
     */
    int idx = 0;

    /**
     * Looks for an item whose getOpd_operacion equals opCode and whose getCodOperaciones equals
     * opMaq; on the first match it stores the pair at idx and returns true, so the caller skips
     * adding that row. The id argument is not used.
     */
    private boolean existsOperaciones(String id, String opCode, String opMaq) {
        for (int i = 0; i < items.size(); i++) {
            Operaciones a = (Operaciones) items.get(i);
            String _code = a.getOpd_operacion();
            String _maq = a.getCodOperaciones();
            if (_code.equals(opCode) && _maq.equals(opMaq)) {
                idsToDelete[idx] = opCode;
                idsToDelete2[idx] = opMaq;
                idx++;
                return true;
            }
        }

        return false;
    }

    /**
     * Called when an Intent is delivered to this activity while it already exists.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 when "notification_id" is absent.
            int notification_id = extras.getInt("notification_id");
            try {
                NotificationManager nMgr = (NotificationManager) getApplicationContext().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // cancelAll follows and removes every notification this app has posted, so the
                // single cancel above makes no difference to the result.
                nMgr.cancel(notification_id);
                nMgr.cancelAll();
            } catch (Exception err) {
                Log.e("Error: ", err.toString());
            }
        }
    }

    /**
     * Deletes the rows of tabla where field equals cod, then resets the preference named after the
     * table to "", clearing the "1" flag set when changes are saved.
     */
    private void borrarTablas(String cod, String field, String tabla) {
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        mySQLiteAdapter.sqLiteDatabase.delete(tabla, field + "=?", new String[]{cod});
        new MyPreferences(getApplicationContext()).saveData(tabla, "");
    }

    private void showProgress(final boolean show) {
    }

    // Calcular digitos Decimal y Entero
    public class DecimalDigitsInputFilter implements InputFilter {

        /**
         * Compiled once per filter instance and matched against the field's current text.
         */
        Pattern mPattern;

        /**
         * Input filter for decimal numbers whose limits are set by the two constructor arguments.
         */
        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            // With (6, 2) the pattern allows up to 5 integer digits, optionally followed by a dot
            // and at most 1 digit, or empty text, or a lone dot: "12345" and "1.5" match, while
            // "123456" and "1.55" do not.
            mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // dest is the field's text before this edit; returning "" drops the characters being
            // inserted, and returning null keeps them unchanged.
            Matcher matcher = mPattern.matcher(dest);
            if (!matcher.matches())
                return "";
            return null;
        }
    }

    // Carga las operaciones del equipo y su comentario en la lista
    public class OperacionesTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Posts all of its work to the UI thread and returns true at once, so the queries, the
         * list filling and the adapter setup run on the main thread, and onPostExecute may run
         * before they finish.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    // Joins each "opedia" row with its definition in "operaciones_preventivo" for
                    // this daily plan and machine, groups the result to one row per machine and
                    // operation code, and orders it by the definition's orden, highest first.
                    String query = "SELECT opedia._id, opedia.opd_diario, opedia.opd_codmaquina, opedia.opd_operacion, opedia.opd_resultado, opedia.opd_resultadon, opedia.modificado, operaciones_preventivo.tipo, operaciones_preventivo.noperacion " +
                            "FROM opedia INNER JOIN operaciones_preventivo " +
                            "ON opedia.opd_operacion = operaciones_preventivo.operacion " +
                            "WHERE opedia.opd_diario =? And opd_codmaquina=? " +
                            "Group By opedia.opd_codmaquina, opedia.opd_operacion " +
                            "Order By operaciones_preventivo.orden DESC;";
                    Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{StaticVars.diario, StaticVars.opd_codmaquina});
                    SQLiteAdapter.cargando = true;

                    // The arrays are sized to the full row count; listViewOperacionesCount also
                    // includes rows later skipped for having no type.
                    idsToDelete = new String[mCursor.getCount()];
                    idsToDelete2 = new String[mCursor.getCount()];
                    StaticVars.listViewOperacionesCount = mCursor.getCount();
                    int position = 0;
                    if (mCursor.moveToFirst()) {
                        do {

                            String id = mCursor.getString(mCursor.getColumnIndex("_id"));
                            String opd_operacion = mCursor.getString(mCursor.getColumnIndex("opd_operacion"));
                            String opd_codmaquina = mCursor.getString(mCursor.getColumnIndex("opd_codmaquina"));
                            String noperacion = mCursor.getString(mCursor.getColumnIndex("noperacion"));
                            String resultado = mCursor.getString(mCursor.getColumnIndex("opd_resultado"));
                            String opd_resultadon = mCursor.getString(mCursor.getColumnIndex("opd_resultadon"));
                            String ope_tipo = mCursor.getString(mCursor.getColumnIndex("tipo"));

                            // Rows whose type is null, empty or the text "null" are neither listed
                            // nor counted in position; position still advances for a row that
                            // existsOperaciones reports as already present.
                            if (ope_tipo != null && !ope_tipo.equals("") && !ope_tipo.equals("null")) {
                                if (!existsOperaciones(id, opd_operacion, opd_codmaquina)) {

                                    items.add(new Operaciones(id, opd_operacion, opd_codmaquina, noperacion, resultado, opd_resultadon, ope_tipo, position));
                                }
                                position++;
                            }
                        }
                        while (mCursor.moveToNext());
                    }
                    mCursor.close();

                    mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                    mySQLiteAdapter.openToWrite();
                    query = "SELECT dim_comentarios " +
                            "FROM diamedi " +
                            "WHERE dim_diario =? And dim_codmaq=? ";
                    mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{StaticVars.diario, StaticVars.opd_codmaquina});
                    SQLiteAdapter.cargando = true;

                    // With several matching "diamedi" rows, each one overwrites the field, so the
                    // last row's comment is shown.
                    if (mCursor.moveToFirst()) {
                        do {
                            String comentario = mCursor.getString(mCursor.getColumnIndex("dim_comentarios"));
                            txt_comentarios.setText(comentario);
                        } while (mCursor.moveToNext());
                    }
                    mCursor.close();

                    // Called by the adapter when a row's value changes; resultado equal to
                    // "resultado" means a text result, and anything else means a numeric one.
                    adapterOperaciones = new AdapterOperaciones(OperacionesActivity.this.getApplicationContext(), items, new AdapterOperaciones.OnDataChangeListener() {
                        @Override
                        public void onDataChanged(Operaciones o, String _s, String resultado, int pos) {
                            String opd_resultado = "", opd_resultadon = "";

                            try {
                                mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
                                mySQLiteAdapter.openToWrite();
                                ContentValues cv = new ContentValues();


                                // Only the changed column is written, and the offline map carries
                                // an empty string for the other one.
                                if (resultado.equals("resultado")) {
                                    cv.put("opd_resultado", _s);
                                    opd_resultado = _s;
                                } else {
                                    cv.put("opd_resultadon", _s);
                                    opd_resultadon = _s;

                                }
                                cv.put("modificado", "1");

                                String CodOperaciones = o.getOpd_operacion();
                                String where = "opd_diario =? And opd_codmaquina=? And opd_operacion=?";
                                String[] whereArgs = new String[]{StaticVars.diario, StaticVars.opd_codmaquina, CodOperaciones};

                                // Offline
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("idlocal", o.getId());
                                map.put("opd_diario", StaticVars.diario);
                                map.put("opd_codmaquina", StaticVars.opd_codmaquina);
                                map.put("opd_operacion", CodOperaciones);
                                map.put("opd_resultado", opd_resultado);
                                map.put("opd_comentario", txt_comentarios.getText().toString());
                                map.put("opd_resultadon", opd_resultadon);
                                map.put("operador", StaticVars.operador);
                                map.put("funcion", "opedia");
                                SQLiteAdapter.offlineList.add(map);
                                // The offline entry is queued and persisted before the table
                                // update, so it is saved even if the update throws.
                                mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");

                                // The row is matched by daily plan, machine and the row's own
                                // operation code.
                                mySQLiteAdapter.sqLiteDatabase.update("opedia", cv, where, whereArgs);

                                MyPreferences mp = new MyPreferences(getApplicationContext());
                                mp.saveData("opedia", "1");
                            } catch (Exception err) {
                                Log.e("Error: ", err.toString());
                            }
                        }

                    });

                    listViewOperaciones.setAdapter(adapterOperaciones);

                    // BOTON NUEVO
                    _addArchivosAdjuntos = (ImageView) findViewById(R.id.addArchivosAdjuntos);
                    // Wired only after the list has loaded, because this runs inside the same
                    // UI-thread block.
                    _addArchivosAdjuntos.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPictureDialog();
                            // Runs right after show(), which does not block, so the flag is
                            // already true when a chosen source returns a result.
                            IS_PICK = true;
                        }
                    });
                }
            });

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clears the stored task reference once the task completes.
            mOperacionesTask = null;
        }

        @Override
        protected void onCancelled() {
        }
    }
}
