package com.dorlato.padesa;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlato.padesa.activities.DetallePreventivoActivity;
import com.dorlato.padesa.activities.ManoDeObraActivity;
import com.dorlato.padesa.activities.OperacionesActivity;
import com.dorlato.padesa.models.Equipos;
import com.dorlato.padesa.services.GetInfoService;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Data and steps the preventive tests share: an operator with preventives, machines and operations. */
class Preventivos {

    /** A fresh stub server, and on the device: session OP1; preventives 5001 and 5002 of OP1 and 5003 of
     *  OP2; 5001 has machines M1 and M2, each with a maintenance operation (OP-A) and a reading (OP-B);
     *  M1 has a document on the stub server. */
    static void sembrar() throws Exception {
        Host.server();
        SQLiteAdapter db = new SQLiteAdapter(Host.app());
        db.openToWrite();
        Host.insert(db, "session", "userid", "OP1", "username", "Ana Operaria", "per_usuario", "MANTENIMIENTO", "empresa", "E1");
        Host.insert(db, "personal", "per_codigo", "OP1", "per_nombre", "Ana Operaria", "per_aviso", "1");
        Host.insert(db, "personal", "per_codigo", "OP2", "per_nombre", "Luis Operario", "per_aviso", "1");
        for (String[] d : new String[][]{{"5001", "OP1", "Revisión mensual"}, {"5002", "OP1", "Engrase"}, {"5003", "OP2", "Ajena"}}) {
            Host.insert(db, "diario", "dia_codigo", d[0], "dia_operario", d[1], "dia_observaciones", d[2], "dia_estado", "PENDIENTE",
                    "dia_nempresa", "Fábrica Norte", "dia_nedificio", "Nave 1", "dia_estructura", "Línea 2", "dia_fecha", "2026-03-01",
                    "dia_direccion", "Calle Mayor 1, Zaragoza", "dia_telefono", "976000111", "dia_visto", "0", "dia_maquinan", "Compresor, Bomba");
        }
        for (String[] m : new String[][]{{"M1", "Compresor", "G1"}, {"M2", "Bomba", "G2"}}) {
            Host.insert(db, "diamedi", "dim_diario", "5001", "dim_codmaq", m[0], "dim_nombre", m[1], "dim_situacion", "Sala A",
                    "dim_numero", "1", "ope_gama", m[2], "dim_revisado", "", "dim_comentarios", "");
            Host.insert(db, "equipos_preventivo", "cod_preventivo", "5001", "equipo", m[0], "nequipo", m[1], "situacion", "Sala A",
                    "revisado", "false", "operador", "OP1", "comentarios", "");
            Host.insert(db, "opedia", "opd_diario", "5001", "opd_codmaquina", m[0], "opd_operacion", "OP-A", "opd_resultado", "", "opd_resultadon", "");
            Host.insert(db, "opedia", "opd_diario", "5001", "opd_codmaquina", m[0], "opd_operacion", "OP-B", "opd_resultado", "", "opd_resultadon", "");
        }
        Host.insert(db, "operaciones_preventivo", "cod_preventivo", "5001", "operacion", "OP-A", "noperacion", "Revisar correa",
                "tipo", "OPERACIÓN DE MANTENIMIENTO", "orden", "1");
        Host.insert(db, "operaciones_preventivo", "cod_preventivo", "5001", "operacion", "OP-B", "noperacion", "Presión (bar)",
                "tipo", "TOMA DE LECTURAS", "orden", "2");
        Host.insert(db, "maquinas", "maq_codigoint", "M7", "maq_nombre", "Torno", "maq_Situacion", "Sala B");
        Host.insert(db, "maquinas", "maq_codigoint", "M8", "maq_nombre", "Fresadora", "maq_Situacion", "Sala C");
        Host.insert(db, "documentos_maquinas", "doc_id_maquina", "M1", "doc_ruta", "http://127.0.0.1:8080/docs/despiece_llenadora.pdf",
                "doc_nombre", "Manual compresor", "doc_tipo", "pdf");
        db.close();
    }

    /** The app from its start, on the preventive tab. */
    static Activity pestanaPreventivos() throws Exception {
        Activity main = Host.startApp();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_dashboard);
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Back from the detail to the main screen, on the preventive tab. */
    static Activity volver(Activity detalle) throws Exception {
        detalle.onBackPressed();
        Activity main = Host.next(detalle);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_dashboard);
        idle();
        return main;
    }

    /** Taps the preventive with this code in the preventive tab's list and opens its detail. */
    static DetallePreventivoActivity abrir(Activity main, String codigo) throws Exception {
        ListView lista = main.findViewById(R.id.listViewPreventivo);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) lista.getAdapter().getItem(i);
            if (codigo.equals(c.getString(c.getColumnIndex("dia_codigo")))) {
                lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
                return (DetallePreventivoActivity) Host.next(main);
            }
        }
        throw new AssertionError("no preventive " + codigo);
    }

    /** Hands the result the sub-screen left to the screen that started it for a result. */
    static void devolver(Activity padre, Activity hijo) {
        ShadowActivity.IntentForResult pedido = shadowOf(padre).getNextStartedActivityForResult();
        shadowOf(padre).receiveResult(pedido.intent, shadowOf(hijo).getResultCode(), shadowOf(hijo).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Queue entries with this funcion. */
    static List<HashMap<String, String>> enCola(String funcion) {
        List<HashMap<String, String>> l = new ArrayList<>();
        for (HashMap<String, String> h : SQLiteAdapter.offlineList) if (funcion.equals(h.get("funcion"))) l.add(h);
        return l;
    }

    /** First column of each row of the query. */
    static List<String> leer(String sql, String... args) {
        SQLiteAdapter db = new SQLiteAdapter(Host.app());
        db.openToRead();
        List<String> l = new ArrayList<>();
        try (Cursor c = db.sqLiteDatabase.rawQuery(sql, args)) {
            while (c.moveToNext()) l.add(c.getString(0));
        }
        db.close();
        return l;
    }

    /** Marks the machines of 5001 as revised, as their operations would. */
    static void revisar(String... maquinas) {
        SQLiteAdapter db = new SQLiteAdapter(Host.app());
        db.openToWrite();
        for (String m : maquinas) db.sqLiteDatabase.execSQL("UPDATE diamedi SET dim_revisado='1' WHERE dim_codmaq=?", new Object[]{m});
        db.close();
    }

    /** What the stub server received in one DDP collection. */
    static JSONArray recibidos(String coleccion) {
        try {
            JSONObject inserts = new JSONObject(Host.admin("GET", "/admin/state", null))
                    .getJSONObject("received").getJSONObject("inserts");
            return inserts.has(coleccion) ? inserts.getJSONArray(coleccion) : new JSONArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The labour the stub server holds for the preventive, as "HH:MM-HH:MM". */
    static List<String> manoDeObraEnElServidor(String codigo) throws Exception {
        JSONArray diarios = new JSONObject(Host.admin("GET", "/admin/state", null)).getJSONArray("diario");
        List<String> l = new ArrayList<>();
        for (int i = 0; i < diarios.length(); i++) {
            if (!codigo.equals(diarios.getJSONObject(i).getString("dia_Codigo"))) continue;
            JSONArray mano = diarios.getJSONObject(i).getJSONArray("manoObra");
            for (int j = 0; j < mano.length(); j++) {
                JSONObject m = mano.getJSONObject(j);
                l.add(m.getString("par_HH_Desde") + ":" + m.getString("par_MM_Desde") + "-" + m.getString("par_HH_Hasta") + ":" + m.getString("par_MM_Hasta"));
            }
        }
        return l;
    }

    /** The preventive states the stub server received. */
    static JSONArray estadosRecibidos() {
        JSONArray todos = recibidos("diario"), estados = new JSONArray();
        for (int i = 0; i < todos.length(); i++)
            if ("estado_diario".equals(todos.optJSONObject(i).optString("funcion"))) estados.put(todos.optJSONObject(i));
        return estados;
    }

    /** The device loses its network: no active network, and the DDP connection is gone. */
    static void sinConexion() {
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        GetInfoService.mMeteor.disconnect();
        idle();
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Opens the operations of the machine from its row in the detail. */
    static OperacionesActivity operaciones(DetallePreventivoActivity detalle, String maquina) throws Exception {
        ListView l = detalle.findViewById(R.id.listViewEquiposAMantener);
        l.getAdapter().getView(posicion(l, maquina), null, l).findViewById(R.id.ib_info).performClick();
        OperacionesActivity ops = (OperacionesActivity) Host.next(detalle);
        RecyclerView rv = ops.findViewById(R.id.listViewOperaciones);
        Host.waitFor("operations of " + maquina, () -> rv.getAdapter() != null && rv.getChildCount() == rv.getAdapter().getItemCount());
        return ops;
    }

    static int posicion(ListView equipos, String maquina) {
        for (int i = 0; i < equipos.getAdapter().getCount(); i++)
            if (((Equipos) equipos.getAdapter().getItem(i)).getEquipo().equals(maquina)) return i;
        throw new AssertionError("no machine " + maquina);
    }

    static View fila(OperacionesActivity ops, String operacion) {
        RecyclerView rv = ops.findViewById(R.id.listViewOperaciones);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View f = rv.getChildAt(i);
            if (((TextView) f.findViewById(R.id.txt_operacion)).getText().toString().equals(operacion)) return f;
        }
        throw new AssertionError("no operation " + operacion);
    }

    /** Picks the result at the position of the operation's list, with a finger. */
    static void elegirResultado(OperacionesActivity ops, String operacion, int posicion) {
        Spinner sp = fila(ops, operacion).findViewById(R.id.txt_Resultado);
        sp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        sp.setSelection(posicion);
        idle();
    }

    /** Types the value in the number popup of the operation and accepts it. */
    static void medir(OperacionesActivity ops, String operacion, String valor) {
        fila(ops, operacion).findViewById(R.id.txt_ResultadoNro).performClick();
        idle();
        View popup = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.txtNumeroMedida)).setText(valor);
        popup.findViewById(R.id.accept).performClick();
        idle();
    }

    /** A small JPEG in the app's cache, as a gallery would offer it. */
    static File imagen(String nombre) throws Exception {
        File f = new File(Host.app().getCacheDir(), nombre);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Picks "gallery" in the open picture dialog and returns the file as the gallery would. */
    static void elegirDeLaGaleria(Activity a, File archivo) {
        idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        idle();
        ShadowActivity.IntentForResult pedido = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pedido.intent.getAction());
        shadowOf(a).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(archivo)));
        idle();
    }

    /** Position of the label in the spinner's list. */
    static int indice(Spinner sp, String etiqueta) {
        for (int i = 0; i < sp.getAdapter().getCount(); i++) if (etiqueta.equals(sp.getAdapter().getItem(i))) return i;
        throw new AssertionError("no " + etiqueta);
    }

    /** Sets the open date picker (month 0-based) and accepts it. */
    static void elegirFecha(int anio, int mes, int dia) {
        idle();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(anio, mes, dia);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Sets the open time picker and accepts it. */
    static void elegirHora(int hora, int minuto) {
        idle();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hora, minuto);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Adds an expense through GastosActivity from the screen. */
    /** Adds a labour row from desde to hasta ({hour, minute}) on the screen {@code pantalla}. */
    static void trabajar(Activity pantalla, int[] desde, int[] hasta) throws Exception {
        pantalla.findViewById(R.id.addManoObra).performClick();
        ManoDeObraActivity mano = (ManoDeObraActivity) Host.next(pantalla);
        mano.findViewById(R.id.desde_text).performClick();
        elegirHora(desde[0], desde[1]);
        mano.findViewById(R.id.hasta_text).performClick();
        elegirHora(hasta[0], hasta[1]);
        shadowOf(mano).clickMenuItem(R.id.action_save);
        devolver(pantalla, mano);
    }

    static void gastar(Activity pantalla, String material, String precio, String unidades) throws Exception {
        pantalla.findViewById(R.id.addGastoMaterial).performClick();
        Activity gasto = Host.next(pantalla);
        ((EditText) gasto.findViewById(R.id.txt_material)).setText(material);
        ((EditText) gasto.findViewById(R.id.txt_precio)).setText(precio);
        ((EditText) gasto.findViewById(R.id.txt_unidades)).setText(unidades);
        shadowOf(gasto).clickMenuItem(R.id.action_save);
        devolver(pantalla, gasto);
    }

    /** Taps the signature of the screen, lets the app write to storage and saves the pad; returns the
     *  signature screen, which has finished. */
    static Activity firmar(Activity pantalla) throws Exception {
        pantalla.findViewById(R.id.firma).performClick();
        Activity firma = Host.next(pantalla);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.trazar(firma);
        firma.findViewById(R.id.save_button).performClick();
        assertTrue(firma.isFinishing());
        return firma;
    }

    /** A finger on the view (its touch listener runs), then the click. */
    static void tocar(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    static Intent intent(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }
}
