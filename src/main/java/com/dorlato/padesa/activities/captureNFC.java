package com.dorlato.padesa.activities;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlato.padesa.R;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Waits for an NFC tag (launch intent or foreground dispatch) and records a control_mantenimiento
 * row (modificado='1') that SendInfoService.SendDataAsyncControlMantenimiento uploads.
 */
public class captureNFC extends AppCompatActivity {

    private NfcAdapter nfcAdapter;
    private TextView txt_nfc;
    private SQLiteAdapter mySQLiteAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_nfc);
        txt_nfc = (TextView) findViewById(R.id.txt_nfc);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) txt_nfc.setText("Este dispositivo no dispone de NFC");
        else if (!nfcAdapter.isEnabled()) txt_nfc.setText("Active el NFC y acerque la etiqueta");
        leerTag(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        leerTag(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter == null) return;
        int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
        PendingIntent pi = PendingIntent.getActivity(this, 0,
                new Intent(this, captureNFC.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), flags);
        nfcAdapter.enableForegroundDispatch(this, pi, null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) nfcAdapter.disableForegroundDispatch(this);
    }

    private void leerTag(Intent intent) {
        if (intent == null) return;
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) return;

        // Same text as DetallePreventivoActivity.onResume builds for StaticVars.posicion_nfc.
        byte[] tagId = tag.getId();
        String code = tag.toString() + "\n" + "\nTag Id: \n" + "length = " + tagId.length + "\n";
        StringBuilder uid = new StringBuilder();
        for (byte b : tagId) {
            code += Integer.toHexString(0xFF & b) + " ";
            uid.append(String.format("%02X", b));
        }
        code += "\n\nTech List\nlength = " + tag.getTechList().length + "\n";
        for (String t : tag.getTechList()) code += t + "\n ";
        StaticVars.posicion_nfc = code;

        String lat = "", lon = "";
        try {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (loc == null) loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (loc != null) {
                lat = String.valueOf(loc.getLatitude());
                lon = String.valueOf(loc.getLongitude());
            }
        } catch (SecurityException e) {
            Log.e("Error: ", e.toString());
        }
        String posicion = lat.equals("") ? "" : lat + "," + lon;
        String imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        ContentValues cv = new ContentValues();
        cv.put("fecha", fecha);
        cv.put("posicion_gps", posicion);
        cv.put("nro_preventivo", StaticVars.diario);
        cv.put("nro_correctivo", StaticVars.aviso);
        cv.put("codigo_nfc", code);
        cv.put("suceso", StaticVars.suceso);
        cv.put("motivo", StaticVars.motivo);
        cv.put("codigo_tecnico", StaticVars.operador);
        cv.put("imei", imei);
        cv.put("lat", lat);
        cv.put("lon", lon);
        cv.put("taguid", uid.toString());
        cv.put("modificado", "1");
        try {
            mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();
            if (mySQLiteAdapter.sqLiteDatabase.insert("control_mantenimiento", null, cv) == -1)
                throw new Exception("insert control_mantenimiento");
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            txt_nfc.setText("No se pudo registrar la lectura. Acerque la etiqueta de nuevo.");
            Toast.makeText(this, "No se pudo registrar la lectura", Toast.LENGTH_LONG).show();
            return;
        }

        String resumen = "Registrado: " + StaticVars.motivo + "\nEtiqueta: " + uid + "\nFecha: " + fecha
                + "\nPosición: " + (posicion.equals("") ? "no disponible" : posicion);
        txt_nfc.setText(resumen);
        Toast.makeText(this, resumen, Toast.LENGTH_LONG).show();
        finish();
    }
}
