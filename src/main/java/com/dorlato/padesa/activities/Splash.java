package com.dorlato.padesa.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlato.padesa.R;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;

/**
 * Launcher: loads the stored session into StaticVars (as GetInfoService.checkOperador does, plus
 * per_usuario and info_cargada) and opens MainActivity. Without a session MainActivity's drawer
 * offers sign-in.
 */
public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        cargarSesion(this);
        startActivity(new Intent(this, MainActivity.class).putExtras(getIntent()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }

    /** Reads the last session row into StaticVars. */
    public static void cargarSesion(android.content.Context ctx) {
        try {
            SQLiteAdapter mySQLiteAdapter = new SQLiteAdapter(ctx);
            mySQLiteAdapter.openToWrite();
            Cursor cursor = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from session;", null);
            if (cursor.moveToFirst()) {
                do {
                    StaticVars.operador = cursor.getString(cursor.getColumnIndex("userid"));
                    StaticVars.empresa = cursor.getString(cursor.getColumnIndex("empresa"));
                    StaticVars.usermailid = cursor.getString(cursor.getColumnIndex("usermailid"));
                    StaticVars.pwd = cursor.getString(cursor.getColumnIndex("pwd"));
                    StaticVars.per_gps = cursor.getString(cursor.getColumnIndex("per_gps"));
                    StaticVars.per_Nombre = cursor.getString(cursor.getColumnIndex("username"));
                    int iu = cursor.getColumnIndex("per_usuario");
                    StaticVars.per_usuario = iu >= 0 && cursor.getString(iu) != null ? cursor.getString(iu) : "";
                    String ic = cursor.getString(cursor.getColumnIndex("info_cargada"));
                    StaticVars.info_cargada = ic != null ? ic : "";
                    if (StaticVars.per_gps == null || StaticVars.per_gps.equals("")) StaticVars.per_gps = "0";
                    StaticVars.logged = true;
                } while (cursor.moveToNext());
            }
            cursor.close();
            mySQLiteAdapter.sqLiteDatabase.close();
        } catch (Exception e) {
            Log.e("ERROR::::::CHECK OPERADOR::::", e.toString());
        }
    }
}
