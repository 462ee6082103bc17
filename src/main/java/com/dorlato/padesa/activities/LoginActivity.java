// POST link+servicepath+"index.php" form: function=login, usuario, password
// OK:    {"success":true,"operador":{per_codigo,per_nombre,per_email,empresa,per_gps,per_usuario},"personal":[{per_codigo,per_nombre,per_aviso}],"tipoot":[{tipoot}],"auditoria":[{auditoria}],"departamentos":[{dep_nombre}],"estructura":[{es_estructura,es_nombre}],"Conteos":[{avisos}]}
// Error: {"success":false,"message":"..."}
package com.dorlato.padesa.activities;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorlato.padesa.R;
import com.dorlato.padesa.services.GetInfoService;
import com.dorlato.padesa.services.SendInfoService;
import com.dorlato.padesa.utils.SQLiteAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {

    private static final String[] CATALOGOS = {"personal", "tipoot", "auditoria", "departamentos", "estructura", "Conteos"};
    private SQLiteAdapter mySQLiteAdapter;
    private EditText txt_usuario, txt_password;
    private Button btn_login;
    private ProgressBar login_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        txt_usuario = (EditText) findViewById(R.id.txt_usuario);
        txt_password = (EditText) findViewById(R.id.txt_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        login_progress = (ProgressBar) findViewById(R.id.login_progress);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String usuario = txt_usuario.getText().toString().trim();
                String password = txt_password.getText().toString();
                if (usuario.equals("") || password.equals("")) {
                    Toast.makeText(LoginActivity.this, "Introduzca usuario y contraseña", Toast.LENGTH_SHORT).show();
                    return;
                }
                login(usuario, password);
            }
        });
    }

    private void mostrarProgreso(boolean show) {
        login_progress.setVisibility(show ? View.VISIBLE : View.GONE);
        btn_login.setEnabled(!show);
    }

    private void login(final String usuario, final String password) {
        mostrarProgreso(true);
        String hp = getString(R.string.link) + getString(R.string.servicepath) + "index.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, hp,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mostrarProgreso(false);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (!jObj.optBoolean("success", false)) {
                                Toast.makeText(LoginActivity.this, jObj.optString("message", "Usuario o contraseña incorrectos"), Toast.LENGTH_LONG).show();
                                return;
                            }
                            guardarSesion(jObj, password);
                            iniciarServicios();
                            Intent i = new Intent(LoginActivity.this, MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();
                        } catch (Exception e) {
                            Log.e("ERROR LOGIN: ", e.toString());
                            Toast.makeText(LoginActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mostrarProgreso(false);
                        Log.d("Error.Response", error.toString());
                        Toast.makeText(LoginActivity.this, "Error de conexión: " + error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("function", "login");
                params.put("usuario", usuario);
                params.put("password", password);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(postRequest);
    }

    /** Writes the session row and replaces the catalogue tables and Conteos (the server's highest
     *  corrective number, which new numbers go above), then loads StaticVars like Splash. */
    private void guardarSesion(JSONObject jObj, String password) throws Exception {
        JSONObject op = jObj.getJSONObject("operador");
        mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
        mySQLiteAdapter.openToWrite();
        mySQLiteAdapter.sqLiteDatabase.beginTransaction();
        try {
            mySQLiteAdapter.sqLiteDatabase.delete("session", null, null);
            ContentValues cv = new ContentValues();
            cv.put("userid", op.optString("per_codigo"));
            cv.put("empresa", op.optString("empresa"));
            cv.put("usermailid", op.optString("per_email"));
            cv.put("pwd", password);
            cv.put("per_gps", op.optString("per_gps"));
            cv.put("username", op.optString("per_nombre"));
            cv.put("info_cargada", "");
            cv.put("per_usuario", op.optString("per_usuario"));
            mySQLiteAdapter.sqLiteDatabase.insert("session", null, cv);
            for (String tabla : CATALOGOS) {
                JSONArray lista = jObj.optJSONArray(tabla);
                if (lista == null) continue;
                mySQLiteAdapter.sqLiteDatabase.delete(tabla, null, null);
                for (int i = 0; i < lista.length(); i++) {
                    JSONObject item = lista.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    Iterator<String> keys = item.keys();
                    while (keys.hasNext()) {
                        String k = keys.next();
                        values.put(k, item.isNull(k) ? null : item.getString(k));
                    }
                    mySQLiteAdapter.sqLiteDatabase.insert(tabla, null, values);
                }
            }
            mySQLiteAdapter.sqLiteDatabase.setTransactionSuccessful();
        } finally {
            mySQLiteAdapter.sqLiteDatabase.endTransaction();
            mySQLiteAdapter.sqLiteDatabase.close();
        }
        Splash.cargarSesion(this);
    }

    /** Starts the sync services as MainActivity does; a running GetInfoService reconnects so it subscribes as the new operator. */
    private void iniciarServicios() {
        try {
            if (isMyServiceRunning(GetInfoService.class) && GetInfoService.mMeteor != null) {
                GetInfoService.mMeteor.disconnect();
                GetInfoService.mMeteor.connect();
            } else {
                startService(new Intent(this, GetInfoService.class));
            }
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }
        try {
            startService(new Intent(this, SendInfoService.class));
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) return true;
        }
        return false;
    }
}
