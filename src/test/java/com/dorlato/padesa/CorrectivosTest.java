package com.dorlato.padesa;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorlato.padesa.activities.AgregarCorrectivoActivity;
import com.dorlato.padesa.activities.DetalleCorrectivoActivity;
import com.dorlato.padesa.activities.GastosActivity;
import com.dorlato.padesa.activities.MainActivity;
import com.dorlato.padesa.activities.ManoDeObraActivity;
import com.dorlato.padesa.dialogs.FullScreenDialog;
import com.dorlato.padesa.models.Avisos;
import com.dorlato.padesa.models.ManoDeObraCorrectivo;
import com.dorlato.padesa.models.Operador;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The corrective screens' jobs, each run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CorrectivosTest {

    static void sembrar(String rol) {
        SQLiteAdapter db = new SQLiteAdapter(Host.app());
        db.openToWrite();
        Host.insert(db, "session", "userid", "OP7", "username", "Pedro Gil", "per_usuario", rol, "empresa", "PADESA", "info_cargada", "1");
        Host.insert(db, "personal", "per_codigo", "OP7", "per_nombre", "Pedro Gil");
        Host.insert(db, "personal", "per_codigo", "OP2", "per_nombre", "Ana Ruiz");
        Host.insert(db, "personal", "per_codigo", "respro", "per_nombre", "Responsable de Producción");
        Host.insert(db, "tipoot", "tipoot", "AVERÍA");
        Host.insert(db, "tipoot", "tipoot", "MEJORA");
        Host.insert(db, "auditoria", "auditoria", "NO");
        Host.insert(db, "auditoria", "auditoria", "SI");
        Host.insert(db, "departamentos", "dep_nombre", "MANTENIMIENTO");
        Host.insert(db, "departamentos", "dep_nombre", "CALIDAD");
        Host.insert(db, "estructura", "es_estructura", "E1", "es_nombre", "Línea de envasado");
        Host.insert(db, "maquinas", "maq_Maquina", "MQ-101", "maq_Serie", "ENV-1", "maq_Empresa", "PADESA", "maq_Edificio", "Nave 1",
                "maq_estructura", "E1", "maq_Situacion", "Línea 1", "maq_nombre", "Llenadora rotativa", "maq_codigoint", "101");
        Host.insert(db, "maquinas", "maq_Maquina", "MQ-102", "maq_Serie", "ENV-2", "maq_Empresa", "PADESA", "maq_Edificio", "Nave 1",
                "maq_estructura", "E1", "maq_Situacion", "Línea 2", "maq_nombre", "Taponadora", "maq_codigoint", "102");
        db.close();
    }

    /** An aviso of category CORRECTIVO (avi_operario OP7) with the given code, state, responsible,
     *  detector and seen flag; returns its local id. */
    static long aviso(SQLiteAdapter db, String codigo, String estado, String responsable, String detector, String visto) {
        return Host.insert(db, "avisos", "avi_codigo", codigo, "avi_estado", estado, "avi_operario", "OP7",
                "avi_responsable", responsable, "avi_detector", detector, "avi_visto", visto, "avi_categoria", "CORRECTIVO",
                "avi_averia", "Averia " + codigo, "avi_nmaquina", "Llenadora rotativa", "avi_despachador", "OP3", "avi_leido", "0",
                "avi_fecha", "2026-03-02 08:00:00", "avi_nempresa", "PADESA", "avi_nedificio", "Nave 1", "avi_situacion", "Línea 1");
    }

    static SQLiteAdapter abrir() {
        SQLiteAdapter db = new SQLiteAdapter(Host.app());
        db.openToWrite();
        return db;
    }

    static View fila(ListView lista, int posicion) {
        return lista.getAdapter().getView(posicion, null, lista);
    }

    /** Picks the item titled {@code titulo} from the popup menu that a click on {@code v} shows. */
    static void elegir(View v, String titulo) {
        v.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (item.getTitle().toString().equals(titulo)) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        throw new AssertionError("no " + titulo + " in the menu");
    }

    static String error() {
        ShadowLooper.idleMainLooper();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static HashMap<String, String> enCola(String funcion) {
        HashMap<String, String> found = null;
        for (HashMap<String, String> h : SQLiteAdapter.offlineList) if (funcion.equals(h.get("funcion"))) found = h;
        return found;
    }

    static Cursor consulta(String sql, String... args) {
        SQLiteAdapter db = new SQLiteAdapter(Host.app());
        db.openToRead();
        Cursor c = db.sqLiteDatabase.rawQuery(sql, args);
        c.moveToFirst();
        return c;
    }

    static String valor(Cursor c, String campo) {
        return c.getString(c.getColumnIndexOrThrow(campo));
    }

    @Test
    public void listaLosCorrectivosDelOperador() throws Exception {
        sembrar("MANTENIMIENTO");
        SQLiteAdapter db = abrir();
        aviso(db, "101", "CURSO", "OP7", "OP2", "1");
        aviso(db, "102", "ASIGNADO", "OP7", "OP2", null);
        aviso(db, "103", "REABIERTA", "OP7", "OP2", "0");
        aviso(db, "104", "FINALIZADO", "OP7", "OP2", "0");
        aviso(db, "105", "ASIGNADO", "OP2", "OP2", "0");
        aviso(db, "106", "PENDIENTE DE REVISION", "OP7", "OP7", "0");
        Host.insert(db, "avisos", "avi_codigo", "107", "avi_estado", "CURSO", "avi_operario", "OP7", "avi_responsable", "OP7",
                "avi_detector", "OP2", "avi_categoria", "INCIDENCIAS DE PRODUCCIÓN");
        db.close();

        Activity main = Host.startApp();
        ListView lista = main.findViewById(R.id.listViewCorrectivo);
        assertEquals(3, lista.getAdapter().getCount());
        String[][] esperado = {{"103", "Reabierta", "#990000", "No Leido"}, {"102", "Asignado", "#fef200", "No Leido"},
                {"101", "Curso", "#00a3e8", "Leido"}};
        for (int i = 0; i < 3; i++) {
            View row = fila(lista, i);
            TextView numero = row.findViewById(R.id.txt_aviso), badge = row.findViewById(R.id.avi_urgencia);
            assertEquals("Aviso Nº: " + esperado[i][0], numero.getText().toString());
            assertEquals(esperado[i][1], badge.getText().toString());
            assertEquals(Color.parseColor(esperado[i][2]), ((ColorDrawable) badge.getBackground()).getColor());
            assertEquals(esperado[i][3], ((TextView) row.findViewById(R.id.status_aviso)).getText().toString());
            assertEquals(esperado[i][3].equals("No Leido") ? Typeface.BOLD : Typeface.NORMAL, numero.getTypeface().getStyle());
        }

        db = abrir();
        aviso(db, "108", "CURSO", "OP7", "OP2", "0");
        db.close();
        Intent sync = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
        sync.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
        LocalBroadcastManager.getInstance(main).sendBroadcast(sync);
        ShadowLooper.idleMainLooper();
        lista = main.findViewById(R.id.listViewCorrectivo);
        assertEquals("108", ((Avisos) lista.getAdapter().getItem(0)).getAvi_codigo());

        db = abrir();
        db.sqLiteDatabase.execSQL("UPDATE avisos SET avi_estado='FINALIZADO' WHERE avi_codigo='108'");
        db.close();
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.mastertool.backend.SendService.RESULT"));
        ShadowLooper.idleMainLooper();
        lista = main.findViewById(R.id.listViewCorrectivo);
        assertEquals(3, lista.getAdapter().getCount());

        // An aviso without a category is listed too, and the list still reloads
        db = abrir();
        aviso(db, "109", "CURSO", "OP7", "OP2", "0");
        db.sqLiteDatabase.execSQL("UPDATE avisos SET avi_categoria=NULL WHERE avi_codigo='109'");
        db.close();
        LocalBroadcastManager.getInstance(main).sendBroadcast(sync);
        ShadowLooper.idleMainLooper();
        lista = main.findViewById(R.id.listViewCorrectivo);
        assertEquals(4, lista.getAdapter().getCount());
        assertEquals("109", ((Avisos) lista.getAdapter().getItem(0)).getAvi_codigo());
    }

    @Test
    public void reasignaElResponsable() throws Exception {
        sembrar("MANTENIMIENTO");
        SQLiteAdapter db = abrir();
        long id = aviso(db, "101", "CURSO", "OP7", "OP2", "1");
        aviso(db, "102", "CURSO", "OP7", "OP2", "1");
        db.close();
        Activity main = Host.startApp();
        ListView lista = main.findViewById(R.id.listViewCorrectivo);
        fila(lista, 1).findViewById(R.id.btnChange).performClick();
        ShadowLooper.idleMainLooper();
        ListView operarios = shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.listViewOperarios);
        assertEquals(3, operarios.getAdapter().getCount());
        int ana = -1;
        for (int i = 0; i < 3; i++) if (((Operador) operarios.getAdapter().getItem(i)).getCodigo().equals("OP2")) ana = i;
        operarios.performItemClick(null, ana, 0);
        AlertDialog confirmar = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirmar.findViewById(android.R.id.message)).getText().toString().contains("OP2 - Ana Ruiz"));
        confirmar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Cursor c = consulta("SELECT * FROM avisos WHERE _id=?", String.valueOf(id));
        assertEquals("OP2", valor(c, "avi_responsable"));
        assertEquals("1", valor(c, "modificado"));
        HashMap<String, String> cola = enCola("cambioOperador");
        assertEquals(String.valueOf(id), cola.get("idlocal"));
        assertEquals("101", cola.get("avi_codigo"));
        assertEquals("OP2", cola.get("operador"));
        assertEquals("OP7", cola.get("operadorOld"));
        assertEquals("OP2", cola.get("avi_responsable"));
        assertEquals("CURSO", cola.get("avi_estado"));
    }

    /** Starts the app with the seeded avisos and opens the listed one with code {@code codigo}. */
    static Activity abrirDetalle(String codigo) throws Exception {
        Activity main = Host.startApp();
        ListView lista = main.findViewById(R.id.listViewCorrectivo);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (((Avisos) lista.getAdapter().getItem(i)).getAvi_codigo().equals(codigo)) {
                lista.performItemClick(fila(lista, i), i, i);
                return Host.next(main);
            }
        }
        throw new AssertionError("aviso " + codigo + " not listed");
    }

    @Test
    public void abreUnCorrectivo() throws Exception {
        Host.server();
        sembrar("MANTENIMIENTO");
        SQLiteAdapter db = abrir();
        aviso(db, "101", "CURSO", "OP7", "OP2", "1");
        long id = aviso(db, "102", "ASIGNADO", "OP7", "OP2", "0");
        db.close();
        Activity main = Host.startApp();
        ListView lista = main.findViewById(R.id.listViewCorrectivo);
        lista.performItemClick(fila(lista, 0), 0, 0);
        assertTrue(main.isFinishing());
        Activity detalle = Host.next(main);
        assertTrue(detalle instanceof DetalleCorrectivoActivity);
        assertEquals("Correctivo: 102", texto(detalle, R.id.txt_title));
        assertEquals("Averia 102", texto(detalle, R.id.txt_averia));
        assertEquals("ASIGNADO", texto(detalle, R.id.txt_avi_tipo_estado));
        assertEquals(Arrays.asList("2026-03-02 08:00:00", "PADESA", "Nave 1", "Línea 1", "OP7 - Pedro Gil"), Arrays.asList(texto(detalle, R.id.txt_fecha),
                texto(detalle, R.id.txt_empresa), texto(detalle, R.id.txt_edificio), texto(detalle, R.id.txt_avi_situacion), texto(detalle, R.id.txt_responsable)));
        Cursor c = consulta("SELECT * FROM avisos WHERE _id=?", String.valueOf(id));
        assertEquals("1", valor(c, "avi_visto"));
        assertEquals("1", valor(c, "avi_leido"));
        Host.waitFor("aviso leído en el servidor", () -> leidos().length() > 0);
        JSONObject leido = leidos().getJSONObject(0);
        assertEquals("102", leido.getString("avi_codigo"));
        assertEquals("OP3", leido.getString("operador"));
        assertEquals("ASIGNADO", leido.getString("estado"));
    }

    /** The notificacionesAvisosLeidos documents the stub server has received. */
    static JSONArray leidos() {
        try {
            JSONObject inserts = new JSONObject(Host.admin("GET", "/admin/state", null)).getJSONObject("received").getJSONObject("inserts");
            return inserts.has("notificacionesAvisosLeidos") ? inserts.getJSONArray("notificacionesAvisosLeidos") : new JSONArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens ManoDeObraActivity from {@code host} with a click on {@code v} and returns its form. */
    static FullScreenDialog formularioManoObra(Activity host, View v) throws Exception {
        v.performClick();
        Activity mano = Host.next(host);
        return (FullScreenDialog) ((ManoDeObraActivity) mano).getSupportFragmentManager().findFragmentByTag("FullScreenFragment");
    }

    /** Sets a time through the form's picker opened by a click on {@code campo}. */
    static void hora(View campo, int h, int m) {
        campo.performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(h, m);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Saves the form of {@code dialogo} with its menu and hands its result to {@code host}. */
    static void guardar(Activity host, androidx.fragment.app.Fragment dialogo) {
        Activity hijo = dialogo.getActivity();
        shadowOf(hijo).clickMenuItem(R.id.action_save);
        ShadowLooper.idleMainLooper();
        if (hijo.isFinishing()) {
            shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent,
                    shadowOf(hijo).getResultCode(), shadowOf(hijo).getResultIntent());
            ShadowLooper.idleMainLooper();
        }
    }

    static String hoy() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** The value of {@code campo} in each queued entry of {@code funcion}, in queue order. */
    static List<String> cola(String funcion, String campo) {
        List<String> l = new ArrayList<>();
        for (HashMap<String, String> h : SQLiteAdapter.offlineList) if (funcion.equals(h.get("funcion"))) l.add(h.get(campo));
        return l;
    }

    @Test
    public void manoDeObraYGastos() throws Exception {
        sembrar("MANTENIMIENTO");
        SQLiteAdapter db = abrir();
        aviso(db, "101", "CURSO", "OP7", "OP2", "1");
        Host.insert(db, "gastos_correctivo", "cod_correctivo", "101", "material", "Junta", "precio", "1.25", "unidades", "4",
                "operador", "OP7", "idremoto", "9002");
        db.close();
        Activity detalle = abrirDetalle("101");
        ListView manos = detalle.findViewById(R.id.listViewManoObraCorrectivo);

        FullScreenDialog form = formularioManoObra(detalle, detalle.findViewById(R.id.addManoObra));
        View vista = form.getView();
        assertEquals("Pedro Gil", ((Spinner) vista.findViewById(R.id.txt_equipos)).getSelectedItem());
        vista.findViewById(R.id.fecha_text).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        fecha.updateDate(2025, 2, 7);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        hora(vista.findViewById(R.id.desde_text), 9, 30);
        hora(vista.findViewById(R.id.hasta_text), 8, 15);
        guardar(detalle, form);
        assertEquals("El Rango de Fecha es Erróneo, Por Favor Revise...", error());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", texto(form.getActivity(), R.id.hasta_text));
        hora(vista.findViewById(R.id.hasta_text), 11, 0);
        guardar(detalle, form);
        assertEquals(Arrays.asList("11:00"), cola("mano_de_obra_correctivo", "hasta"));

        form = formularioManoObra(detalle, fila(manos, 0).findViewById(R.id.txt_usuario_mano_obra));
        assertFalse(form.getView().findViewById(R.id.txt_equipos).isEnabled());
        hora(form.getView().findViewById(R.id.desde_text), 10, 0);
        guardar(detalle, form);

        form = formularioManoObra(detalle, detalle.findViewById(R.id.addManoObra));
        hora(form.getView().findViewById(R.id.desde_text), 7, 5);
        guardar(detalle, form);
        assertEquals(2, manos.getAdapter().getCount());
        Cursor c = consulta("SELECT usuario || ' ' || fecha || ' ' || desde || '-' || hasta FROM mano_de_obra_correctivo ORDER BY _id");
        assertEquals("OP7 2025-03-07 10:00-11:00", c.getString(0));
        c.moveToNext();
        assertEquals("OP7 " + hoy() + " 07:05-", c.getString(0));

        String antes = new SimpleDateFormat("HH:mm").format(new Date());
        fila(manos, 0).findViewById(R.id.btn_finalizar).performClick();
        ShadowLooper.idleMainLooper();
        String hasta = consulta("SELECT hasta FROM mano_de_obra_correctivo WHERE desde='07:05'").getString(0);
        assertTrue(hasta, hasta.equals(antes) || hasta.equals(new SimpleDateFormat("HH:mm").format(new Date())));
        assertEquals(Arrays.asList("1", "2"), cola("mano_de_obra_correctivo", "idlocal"));

        fila(manos, 1).findViewById(R.id.deleteManoObra).performClick();
        assertEquals(1, manos.getAdapter().getCount());
        assertEquals(1, consulta("SELECT COUNT(*) FROM mano_de_obra_correctivo").getInt(0));
        assertEquals(Arrays.asList("2"), cola("mano_de_obra_correctivo", "idlocal"));
        assertEquals(0, cola("borrado", "id").size());

        ListView gastos = detalle.findViewById(R.id.listViewGASTOMATERIALCorrectivo);
        detalle.findViewById(R.id.addGastoMaterial).performClick();
        Activity ga = Host.next(detalle);
        androidx.fragment.app.Fragment dialogo = ((GastosActivity) ga).getSupportFragmentManager().findFragmentByTag("GastosDialog");
        ((TextView) ga.findViewById(R.id.txt_material)).setText("Correa");
        ((TextView) ga.findViewById(R.id.txt_precio)).setText("12.5");
        guardar(detalle, dialogo);
        assertEquals("Campo Unidades, es requerido", error());
        ((TextView) ga.findViewById(R.id.txt_unidades)).setText("2");
        guardar(detalle, dialogo);
        assertEquals(2, gastos.getAdapter().getCount());
        assertEquals(Arrays.asList("Correa"), cola("gastos_correctivo", "material"));
        detalle = abrirDetalle("101"); // reopened, the local expense is listed beside the server's
        gastos = detalle.findViewById(R.id.listViewGASTOMATERIALCorrectivo);
        assertEquals(2, gastos.getAdapter().getCount());

        fila(gastos, 1).findViewById(R.id.deleteGastos).performClick();
        c = consulta("SELECT material FROM gastos_correctivo");
        assertEquals(1, c.getCount());
        assertEquals("Correa", c.getString(0));
        assertEquals(Arrays.asList("9002"), cola("borrado", "id"));
        assertEquals("9002", consulta("SELECT id FROM borrado WHERE tipo='gastos_correctivo'").getString(0));

        // Turned while open, the labour form still takes the picked date
        ManoDeObraActivity girada = Robolectric.buildActivity(ManoDeObraActivity.class).setup().recreate().get();
        girada.findViewById(R.id.fecha_text).performClick();
        ShadowLooper.idleMainLooper();
        fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        fecha.updateDate(2025, 2, 8);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2025-03-08", texto(girada, R.id.fecha_text));
    }

    @Test
    public void crearCorrectivo() throws Exception {
        Host.server();
        sembrar("ADMINISTRADOR");
        Activity main = Host.startApp();
        main.findViewById(R.id.btn_correctivo).performClick();
        Activity agregar = Host.next(main);
        assertTrue(main.isFinishing());
        assertTrue(agregar instanceof AgregarCorrectivoActivity);
        agregar.findViewById(R.id.floating_action_button1).performClick();
        assertEquals("Campo Equipo es Requerido", error());
        elegirMaquina(agregar, "tapon");
        assertEquals("Taponadora", texto(agregar, R.id.txt_equipo));
        agregar.findViewById(R.id.floating_action_button1).performClick();
        assertEquals("Campo Avería es Requerido", error());

        elegir(agregar.findViewById(R.id.txt_avi_tipo_estado), "CURSO");
        elegir(agregar.findViewById(R.id.txt_SubtipoOT), "MEJORA");
        elegir(agregar.findViewById(R.id.txt_auditoria), "SI");
        elegir(agregar.findViewById(R.id.txt_departamento), "CALIDAD");
        elegir(agregar.findViewById(R.id.txt_responsable), "Ana Ruiz");
        agregar.findViewById(R.id.showPicker).performClick();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        fecha.updateDate(2025, 2, 7);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("07-03-2025", texto(agregar, R.id.txt_fecha_planificacion));

        elegirAveria(agregar);
        assertEquals("Cabezal de taponado desajustado", texto(agregar, R.id.txt_averia));

        String folio = texto(agregar, R.id.txt_title).replace("Agregar Correctivo: ", "");
        agregar.findViewById(R.id.floating_action_button1).performClick();
        assertTrue(agregar.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(agregar).getNextStartedActivity().getComponent().getClassName());
        Cursor c = consulta("SELECT * FROM avisos WHERE avi_codigo=?", folio);
        assertEquals(1, c.getCount());
        for (String[] campo : new String[][]{{"avi_maquina", "MQ-102"}, {"avi_nmaquina", "Taponadora"}, {"avi_averia", "Cabezal de taponado desajustado"},
                {"avi_codaveria", "A-102-01"}, {"avi_estado", "ASIGNADO"}, {"avi_tipo_ot", "MEJORA"}, {"avi_auditoria", "SI"},
                {"avi_departamento", "CALIDAD"}, {"avi_responsable", "OP2"}, {"avi_fecha_planificacion", "07-03-2025"},
                {"avi_categoria", "CORRECTIVO"}, {"avi_detector", "OP7"}, {"modificado", "1"}}) {
            assertEquals(campo[0], campo[1], valor(c, campo[0]));
            if (!campo[0].equals("modificado")) assertEquals(campo[0], campo[1], enCola("avisos").get(campo[0]));
        }
        assertEquals(valor(c, "_id"), enCola("avisos").get("idlocal"));
    }

    /** Signs on the screen that a click on {@code v} opens, as the user granting storage access would. */
    static Activity firmar(Activity detalle, View v) throws Exception {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        v.performClick();
        Activity firma = Host.next(detalle);
        Host.trazar(firma);
        firma.findViewById(R.id.save_button).performClick();
        ShadowLooper.idleMainLooper();
        return firma;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firmas() throws Exception {
        sembrar("MANTENIMIENTO");
        SQLiteAdapter db = abrir();
        aviso(db, "101", "CURSO", "OP7", "OP2", "1");
        db.close();
        Activity detalle = abrirDetalle("101");
        ImageView tecnico = detalle.findViewById(R.id.firma), cliente = detalle.findViewById(R.id.firma_cliente);

        Activity firma = firmar(detalle, tecnico);
        assertEquals("Firmar Aviso: 101", firma.getTitle().toString());
        assertTrue(firma.isFinishing());
        firma = firmar(detalle, cliente);
        assertEquals("Firmar Aviso: 101", firma.getTitle().toString());
        assertTrue(firma.isFinishing());
        String dir = StaticVars.rutaDisco + "/DorlaTo/";
        assertTrue(Host.oscuros(dir + "AVISO_101_FIRMA.png") > 1000);
        assertTrue(Host.oscuros(dir + "AVISO_101_FIRMACLIENTE.png") > 1000);
        for (String archivo : new String[]{"AVISO_101_FIRMA.png", "AVISO_101_FIRMACLIENTE.png"}) // PNG data, as the name says
            assertEquals(archivo, "PNG", new String(java.nio.file.Files.readAllBytes(new File(dir + archivo).toPath()), 1, 3, "US-ASCII"));
        tecnico.performClick(); // signed again, the strokes wiped with Borrar
        firma = Host.next(detalle);
        Host.trazar(firma);
        firma.findViewById(R.id.redraw_button).performClick();
        firma.findViewById(R.id.save_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, Host.oscuros(dir + "AVISO_101_FIRMA.png"));

        Cursor c = consulta("SELECT archivo, src FROM firmas_correctivo ORDER BY _id");
        assertEquals(2, c.getCount());
        assertEquals("AVISO_101_FIRMA.png", c.getString(0));
        assertEquals(dir + "AVISO_101_FIRMA.png", c.getString(1));
        c.moveToNext();
        assertEquals("AVISO_101_FIRMACLIENTE.png", c.getString(0));
        assertEquals(dir + "AVISO_101_FIRMACLIENTE.png", c.getString(1));
        assertTrue(new File(dir + "AVISO_101_FIRMA.png").length() > 0);
        assertTrue(new File(dir + "AVISO_101_FIRMACLIENTE.png").length() > 0);
        assertEquals(Arrays.asList("AVISO_101_FIRMA.png", "AVISO_101_FIRMACLIENTE.png", "AVISO_101_FIRMA.png"), cola("firmas_correctivo", "archivo"));
        assertTrue(SQLiteAdapter.firmado);
        for (String archivo : new String[]{"AVISO_101_FIRMA.png", "AVISO_101_FIRMACLIENTE.png"}) { // the detail shows what was saved
            ImageView vista = archivo.contains("CLIENTE") ? cliente : tecnico;
            assertTrue(((BitmapDrawable) vista.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeFile(dir + archivo)));
        }
    }

    static String guardarDetalle(Activity detalle) {
        detalle.findViewById(R.id.floating_action_button1).performClick();
        ShadowLooper.idleMainLooper();
        return detalle.isFinishing() ? "" : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void cambiaElEstadoYGuarda() throws Exception {
        sembrar("MANTENIMIENTO");
        SQLiteAdapter db = abrir();
        long id = aviso(db, "101", "CURSO", "OP7", "OP2", "1");
        Host.insert(db, "mano_de_obra_correctivo", "cod_correctivo", "101", "usuario", "OP7", "fecha", hoy(), "desde", "08:00",
                "hasta", "", "operador", "OP7", "idremoto", "");
        db.close();
        Activity detalle = abrirDetalle("101");
        TextView estado = detalle.findViewById(R.id.txt_avi_tipo_estado);
        assertEquals("CURSO", estado.getText().toString());
        elegir(estado, "PENDIENTE DE REVISION");
        assertEquals("Se Requiere Firma", guardarDetalle(detalle));
        firmar(detalle, detalle.findViewById(R.id.firma));
        assertEquals("Se Requiere Segunda Firma", guardarDetalle(detalle));
        firmar(detalle, detalle.findViewById(R.id.firma_cliente));
        assertEquals("Seleccione Comp Limpieza", guardarDetalle(detalle));
        ((CompoundButton) detalle.findViewById(R.id.chk_comp_limpieza)).setChecked(true);
        assertEquals("Se Requiere Reparaciones", guardarDetalle(detalle));
        ((TextView) detalle.findViewById(R.id.txt_rep_obs)).setText("Cambiada la junta");
        assertEquals("Se Requiere Finaliza Mano de Obra", guardarDetalle(detalle));
        ListView manos = detalle.findViewById(R.id.listViewManoObraCorrectivo);
        fila(manos, 0).findViewById(R.id.btn_finalizar).performClick();
        assertEquals("", guardarDetalle(detalle));

        assertEquals(MainActivity.class.getName(), shadowOf(detalle).getNextStartedActivity().getComponent().getClassName());
        Cursor c = consulta("SELECT * FROM avisos WHERE _id=?", String.valueOf(id));
        assertEquals("PENDIENTE DE REVISION", valor(c, "avi_estado"));
        assertEquals("1", valor(c, "avi_comp_limpieza"));
        assertEquals("Cambiada la junta", valor(c, "avi_observaciones"));
        assertEquals("1", valor(c, "modificado"));
        HashMap<String, String> cola = enCola("avisoseditar");
        assertEquals(String.valueOf(id), cola.get("idlocal"));
        assertEquals("PENDIENTE DE REVISION", cola.get("avi_estado"));
        assertEquals("Cambiada la junta", cola.get("avi_observaciones"));
        assertEquals("OP2", cola.get("avi_detector"));
    }

    /** The device's media store as the gallery and the camera use it: files by id, their name and path. */
    public static class Galeria extends ContentProvider {
        static final List<File> ARCHIVOS = new ArrayList<>();

        static Uri agregar(File f) {
            ARCHIVOS.add(f);
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ARCHIVOS.size() - 1);
            shadowOf(Host.app().getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(f);
                } catch (FileNotFoundException e) {
                    throw new RuntimeException(e);
                }
            });
            return uri;
        }

        static File archivo(Uri uri) {
            return ARCHIVOS.get(Integer.parseInt(uri.getLastPathSegment()));
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            File f = archivo(uri);
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA});
            c.addRow(new Object[]{f.getName(), f.getPath()});
            return c;
        }
        @Override public Uri insert(Uri uri, ContentValues v) {
            return agregar(new File(getContext().getCacheDir(), "camara/" + v.getAsString(MediaStore.Images.Media.TITLE)));
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A real JPEG (or other bytes for a video) at {@code f}. */
    static File imagen(File f) throws Exception {
        f.getParentFile().mkdirs();
        if (f.getName().endsWith(".mp4")) {
            java.nio.file.Files.write(f.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        } else {
            BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            img.setRGB(3, 4, 0xff0000);
            ImageIO.write(img, "jpg", f);
        }
        return f;
    }

    /** Picks {@code f} in the gallery that the attachment button offers. */
    static void desdeGaleria(Activity detalle, File f) throws Exception {
        detalle.findViewById(R.id.addArchivosAdjuntos).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        Intent galeria = shadowOf(detalle).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, galeria.getAction());
        shadowOf(detalle).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Galeria.agregar(imagen(f))));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void adjuntos() throws Exception {
        Robolectric.setupContentProvider(Galeria.class, MediaStore.AUTHORITY);
        ComponentName camara = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(camara);
        IntentFilter capturar = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturar.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(camara, capturar);
        sembrar("MANTENIMIENTO");
        SQLiteAdapter db = abrir();
        aviso(db, "101", "CURSO", "OP7", "OP2", "1");
        Host.insert(db, "archivo_correctivo", "cod_correctivo", "101", "archivo", "AVISO_101_previo.jpg", "src", "x", "operador", "OP7");
        db.close();
        Activity detalle = abrirDetalle("101");
        File dir = new File(Host.app().getCacheDir(), "galeria");

        desdeGaleria(detalle, new File(dir, "IMG_0001.PNG"));
        desdeGaleria(detalle, new File(dir, "VID_0002.mp4"));
        detalle.findViewById(R.id.addArchivosAdjuntos).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        Intent foto = shadowOf(detalle).getNextStartedActivityForResult().intent;
        imagen(Galeria.archivo(foto.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        shadowOf(detalle).receiveResult(foto, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        List<String> nombres = cola("archivo_correctivo", "archivo");
        assertEquals(3, nombres.size());
        String[] ext = {".PNG", ".mp4", ".jpg"};
        Cursor c = consulta("SELECT archivo, src, _id FROM archivo_correctivo WHERE modificado='1' ORDER BY _id");
        for (int i = 0; i < 3; i++, c.moveToNext()) {
            assertTrue(nombres.get(i), nombres.get(i).matches("AVISO_101_\\d{12}\\" + ext[i]));
            assertEquals(nombres.get(i), c.getString(0));
            assertEquals(c.getString(2), cola("archivo_correctivo", "idlocal").get(i));
            assertTrue(new File(c.getString(1)).length() > 0);
        }

        ListView archivos = detalle.findViewById(R.id.listViewArchivosAdjuntosCorrectivo);
        assertEquals(4, archivos.getAdapter().getCount());
        View previo = fila(archivos, 3);
        assertEquals("AVISO_101_previo.jpg", ((TextView) previo.findViewById(R.id.txt_archivo)).getText().toString());
        previo.findViewById(R.id.txt_archivo).performClick();
        Intent ver = shadowOf(detalle).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ver.getAction());
        assertEquals("http://127.0.0.1:8080/Api_v1_Padesa/uploads/AVISO_101_previo.jpg", ver.getDataString());
        previo.findViewById(R.id.deleteArchivo).performClick();
        assertEquals(3, archivos.getAdapter().getCount());
        assertEquals(0, consulta("SELECT COUNT(*) FROM archivo_correctivo WHERE archivo='AVISO_101_previo.jpg'").getInt(0));
        assertEquals(Arrays.asList("AVISO_101_previo.jpg"), cola("borrado", "id"));
        assertEquals("AVISO_101_previo.jpg", consulta("SELECT nombre_archivo FROM borrado WHERE tipo='archivo_correctivo'").getString(0));
    }

    /** Picks the first machine that {@code buscar} finds in the search that {@code agregar} opened. */
    static void elegirMaquina(Activity agregar, String buscar) throws Exception {
        Intent pedido = shadowOf(agregar).peekNextStartedActivityForResult().intent;
        Activity search = Host.next(agregar);
        shadowOf(agregar).getNextStartedActivityForResult();
        ((TextView) search.findViewById(R.id.txt_buscar)).setText(buscar);
        ShadowLooper.idleMainLooper();
        ((ExpandableListView) search.findViewById(R.id.lv_maquinas)).performItemClick(null, 1, 0);
        shadowOf(agregar).receiveResult(pedido, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void adjuntoAlCrearYCambioDeMaquina() throws Exception {
        Robolectric.setupContentProvider(Galeria.class, MediaStore.AUTHORITY);
        sembrar("MANTENIMIENTO");
        Activity main = Host.startApp();
        main.findViewById(R.id.btn_correctivo).performClick();
        Activity agregar = Host.next(main);
        String folio = texto(agregar, R.id.txt_title).replace("Agregar Correctivo: ", "");
        elegirMaquina(agregar, "tapon");
        desdeGaleria(agregar, new File(Host.app().getCacheDir(), "galeria/IMG_0003.jpg"));
        assertEquals(1, ((ListView) agregar.findViewById(R.id.listViewArchivosAdjuntosCorrectivo)).getAdapter().getCount());
        assertEquals(folio, enCola("archivo_correctivo").get("cod_correctivo"));
        assertTrue(new File(enCola("archivo_correctivo").get("src")).length() > 0);

        agregar.findViewById(R.id.cambiarMaquina).performClick();
        elegirMaquina(agregar, "llenadora");
        assertEquals("Llenadora rotativa", texto(agregar, R.id.txt_equipo));

        Preventivos.gastar(agregar, "Junta", "1.25", "2"); // two expenses not yet sent stay listed after a reload
        Preventivos.gastar(agregar, "Correa", "12.5", "1");
        ListView gastos = agregar.findViewById(R.id.listViewGASTOMATERIALCorrectivo);
        Object antes = gastos.getAdapter().getItem(0);
        LocalBroadcastManager.getInstance(agregar).sendBroadcast(new Intent(AgregarCorrectivoActivity.REFRESH_MESSAGE_GASTOS_CORRECTIVO));
        Host.waitFor("the expenses reloaded", () -> gastos.getAdapter().getItem(0) != antes);
        assertEquals(2, gastos.getAdapter().getCount());

        agregar.findViewById(R.id.ib_back).performClick(); // left without saving: the folio's rows go
        assertEquals(0, consulta("SELECT (SELECT COUNT(*) FROM archivo_correctivo WHERE cod_correctivo=?)"
                + " + (SELECT COUNT(*) FROM gastos_correctivo WHERE cod_correctivo=?)", folio, folio).getInt(0));
    }

    /** Signs in as {@code usuario} from the drawer of {@code main}; returns the main screen once the
     *  first download has stored the machines. */
    static Activity entrar(Activity main, String usuario) throws Exception {
        main.findViewById(R.id.txt_nameuser).performClick();
        Activity login = Host.next(main);
        ((EditText) login.findViewById(R.id.txt_usuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.txt_password)).setText(usuario + "pass");
        login.findViewById(R.id.btn_login).performClick();
        Host.waitFor("sign-in", () -> shadowOf(login).peekNextStartedActivity() != null);
        Activity siguiente = Host.next(login);
        Host.waitFor("the machines", () -> SyncTest.count("maquinas", null) == 6);
        return siguiente;
    }

    /** The stub server's order {@code codigo}, or null. */
    static JSONObject enServidor(String codigo) throws Exception {
        JSONArray avisos = new JSONObject(Host.admin("GET", "/admin/state", null)).getJSONArray("avisos");
        for (int i = 0; i < avisos.length(); i++) if (avisos.getJSONObject(i).getString("avi_Codigo").equals(codigo)) return avisos.getJSONObject(i);
        return null;
    }

    @Test
    public void creaTrasElPrimerInicioDeSesion() throws Exception {
        Host.server();
        Robolectric.setupContentProvider(Galeria.class, MediaStore.AUTHORITY);
        Activity main = entrar(Host.startApp(), "op1");
        main.findViewById(R.id.btn_correctivo).performClick();
        Activity agregar = Host.next(main);
        assertEquals("Agregar Correctivo: 1005", texto(agregar, R.id.txt_title));
        elegirMaquina(agregar, "tapon");
        assertEquals("Taponadora", texto(agregar, R.id.txt_equipo));
        elegirAveria(agregar);

        ListView manos = agregar.findViewById(R.id.listViewManoObraCorrectivo);
        int[][] horas = {{8, 0, 9, 0}, {10, 0}, {11, 0, 12, 0}}; // the rows added: desde and hasta; the second stays open
        for (int i = 0; i < 3; i++) {
            if (i == 2) { // the open row edited before the third is added
                FullScreenDialog form = formularioManoObra(agregar, fila(manos, 0).findViewById(R.id.txt_usuario_mano_obra));
                hora(form.getView().findViewById(R.id.desde_text), 10, 30);
                guardar(agregar, form);
            }
            FullScreenDialog form = formularioManoObra(agregar, agregar.findViewById(R.id.addManoObra));
            hora(form.getView().findViewById(R.id.desde_text), horas[i][0], horas[i][1]);
            if (horas[i].length > 2) hora(form.getView().findViewById(R.id.hasta_text), horas[i][2], horas[i][3]);
            guardar(agregar, form);
        }
        fila(manos, 1).findViewById(R.id.btn_finalizar).performClick(); // the open row
        fila(manos, 2).findViewById(R.id.deleteManoObra).performClick(); // the first row
        FullScreenDialog edicion = formularioManoObra(agregar, fila(manos, 0).findViewById(R.id.txt_usuario_mano_obra)); // the third, queued
        hora(edicion.getView().findViewById(R.id.hasta_text), 12, 15);
        guardar(agregar, edicion);
        Preventivos.gastar(agregar, "Junta tórica 20 mm", "1.25", "2");
        Preventivos.gastar(agregar, "Correa", "12.5", "1");
        ListView gastos = agregar.findViewById(R.id.listViewGASTOMATERIALCorrectivo);
        fila(gastos, 1).findViewById(R.id.deleteGastos).performClick();
        desdeGaleria(agregar, new File(Host.app().getCacheDir(), "galeria/IMG_2041.JPG"));

        List<String> vistas = new ArrayList<>();
        for (int i = 0; i < manos.getAdapter().getCount(); i++) vistas.add(((ManoDeObraCorrectivo) manos.getAdapter().getItem(i)).getDesde());
        assertEquals(Arrays.asList("11:00", "10:30"), vistas);
        assertEquals(Arrays.asList("10:30", "11:00"), Preventivos.leer("SELECT desde FROM mano_de_obra_correctivo WHERE cod_correctivo='1005' ORDER BY _id"));
        assertEquals(Arrays.asList("Correa"), Preventivos.leer("SELECT material FROM gastos_correctivo WHERE cod_correctivo='1005'"));
        // order 1001's labour of OP1 and its expense of the deleted material stay
        assertEquals(Arrays.asList("11"), Preventivos.leer("SELECT (SELECT COUNT(*) FROM mano_de_obra_correctivo WHERE cod_correctivo='1001')"
                + " || (SELECT COUNT(*) FROM gastos_correctivo WHERE cod_correctivo='1001')"));
        assertTrue(cola("archivo_correctivo", "archivo").get(0).endsWith(".JPG"));
        agregar.findViewById(R.id.floating_action_button1).performClick();
        main = Host.next(agregar);
        Host.waitFor("the order on the server", () -> SQLiteAdapter.offlineList.isEmpty());
        JSONObject orden = enServidor("1005");
        JSONArray mo = orden.getJSONArray("manoObra");
        assertEquals(2, mo.length());
        assertEquals(vistas.get(1), mo.getJSONObject(0).getString("par_HH_Desde") + ":" + mo.getJSONObject(0).getString("par_MM_Desde"));
        assertEquals("11:00-12:15", mo.getJSONObject(1).getString("par_HH_Desde") + ":" + mo.getJSONObject(1).getString("par_MM_Desde")
                + "-" + mo.getJSONObject(1).getString("par_HH_Hasta") + ":" + mo.getJSONObject(1).getString("par_MM_Hasta"));
        assertEquals(1, orden.getJSONArray("gastos").length());
        assertEquals("Correa", orden.getJSONArray("gastos").getJSONObject(0).getString("par_texto"));
        assertTrue(orden.getJSONArray("archivos").getJSONObject(0).getString("archivo").endsWith(".JPG"));
        assertFalse(Host.admin("GET", "/admin/state", null).contains("\"borrado\""));

        main.findViewById(R.id.ll_signout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main = entrar(Host.startApp(), "op2");
        Host.waitFor("1004's labour", () -> !Preventivos.leer("SELECT fecha FROM mano_de_obra_correctivo WHERE cod_correctivo='1004'").isEmpty());
        assertEquals(Arrays.asList("07-05-2024"), Preventivos.leer("SELECT fecha FROM mano_de_obra_correctivo WHERE cod_correctivo='1004'"));
        main.findViewById(R.id.btn_correctivo).performClick();
        agregar = Host.next(main);
        assertEquals("Agregar Correctivo: 1006", texto(agregar, R.id.txt_title));
        elegirMaquina(agregar, "tapon");
        elegirAveria(agregar);
        agregar.findViewById(R.id.floating_action_button1).performClick();
        Host.next(agregar);
        Host.waitFor("op2's order on the server", () -> SQLiteAdapter.offlineList.isEmpty());
        assertEquals("OP2", enServidor("1006").getString("avi_operario"));
        assertEquals("Presión de vapor baja", enServidor("1003").getString("avi_Averia"));
        assertEquals("OP1", enServidor("1005").getString("avi_operario"));
    }

    /** The labour of the stub server's order {@code codigo}: "desde-hasta" of each entry, space-separated. */
    static String tramos(String codigo) throws Exception {
        JSONArray mo = enServidor(codigo).getJSONArray("manoObra");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < mo.length(); i++) {
            JSONObject m = mo.getJSONObject(i);
            out.append(i == 0 ? "" : " ").append(m.getString("par_HH_Desde")).append(':').append(m.getString("par_MM_Desde"))
                    .append('-').append(m.getString("par_HH_Hasta")).append(':').append(m.getString("par_MM_Hasta"));
        }
        return out.toString();
    }

    /** Adds a labour row from {@code desde} to {@code hasta} ({hour, minute}) on the screen {@code host}. */
    static void trabajar(Activity host, int[] desde, int[] hasta) throws Exception {
        FullScreenDialog form = formularioManoObra(host, host.findViewById(R.id.addManoObra));
        hora(form.getView().findViewById(R.id.desde_text), desde[0], desde[1]);
        hora(form.getView().findViewById(R.id.hasta_text), hasta[0], hasta[1]);
        guardar(host, form);
    }

    /** Edits the end of the first row of the labour list on {@code host}. */
    static void terminarEn(Activity host, int h, int m) throws Exception {
        ListView manos = host.findViewById(R.id.listViewManoObraCorrectivo);
        FullScreenDialog form = formularioManoObra(host, fila(manos, 0).findViewById(R.id.txt_usuario_mano_obra));
        hora(form.getView().findViewById(R.id.hasta_text), h, m);
        guardar(host, form);
    }

    @Test
    public void elDetalleMuestraLaDescripcionYEnviaLaManoDeObraEditada() throws Exception {
        Host.server();
        entrar(Host.startApp(), "op1");
        Host.waitFor("order 1002", () -> SyncTest.count("avisos", "avi_codigo=?", "1002") == 1);
        Activity detalle = abrirDetalle("1002");
        assertEquals("Las etiquetas salen desplazadas 3 mm", texto(detalle, R.id.txt_descripcion));
        int[] d0640 = {6, 40}, h0755 = {7, 55};
        trabajar(detalle, d0640, h0755);
        Host.waitFor("the row on the server", () -> !Preventivos.leer("SELECT _id FROM mano_de_obra_correctivo WHERE cod_correctivo='1002' AND idremoto<>''").isEmpty());

        // a new order: a row with 1002's worker, day and hours edited to 08:05 in the create form, then one more like 1002's
        Activity main = Host.startApp();
        main.findViewById(R.id.btn_correctivo).performClick();
        Activity agregar = Host.next(main);
        assertEquals("Agregar Correctivo: 1005", texto(agregar, R.id.txt_title));
        elegirMaquina(agregar, "tapon");
        elegirAveria(agregar);
        trabajar(agregar, d0640, h0755);
        terminarEn(agregar, 8, 5);
        trabajar(agregar, d0640, h0755);
        agregar.findViewById(R.id.floating_action_button1).performClick();
        Host.next(agregar);
        Host.waitFor("order 1005 on the server", () -> SQLiteAdapter.offlineList.isEmpty());
        assertEquals("06:40-07:55", tramos("1002"));
        assertEquals("06:40-08:05 06:40-07:55", tramos("1005"));

        // 1002's row edited on the detail: 1005's row with the same hours stays
        detalle = abrirDetalle("1002");
        terminarEn(detalle, 8, 5);
        Host.waitFor("the edit sent", () -> SQLiteAdapter.offlineList.isEmpty());
        assertEquals("06:40-08:05", tramos("1002"));
        assertEquals("06:40-08:05 06:40-07:55", tramos("1005"));
        assertEquals(Arrays.asList("1002 08:05", "1005 08:05", "1005 07:55"),
                Preventivos.leer("SELECT cod_correctivo||' '||hasta FROM mano_de_obra_correctivo WHERE cod_correctivo<>'1001' ORDER BY cod_correctivo, _id"));

        // after a refresh from the drawer the rows show the day entered, and an edit sends it
        main = Host.startApp();
        main.findViewById(R.id.ll_refresh).performClick();
        Host.waitFor("the orders again", () -> Preventivos.leer("SELECT _id FROM mano_de_obra_correctivo").size() == 4);
        String hoy = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        assertEquals(Arrays.asList("1001 06-05-2024", "1002 " + hoy, "1005 " + hoy, "1005 " + hoy),
                Preventivos.leer("SELECT cod_correctivo||' '||fecha FROM mano_de_obra_correctivo ORDER BY cod_correctivo, idremoto"));
        detalle = abrirDetalle("1002");
        terminarEn(detalle, 8, 20);
        Host.waitFor("the edit sent", () -> SQLiteAdapter.offlineList.isEmpty());
        assertEquals("06:40-08:20", tramos("1002"));
        long dia = enServidor("1002").getJSONArray("manoObra").getJSONObject(0).getJSONObject("par_Fecha").getLong("$date");
        assertEquals(hoy, new SimpleDateFormat("dd-MM-yyyy").format(new Date(dia)));
    }

    @Test
    public void reabreConMotivo() throws Exception {
        sembrar("ADMINISTRADOR");
        SQLiteAdapter db = abrir();
        long id = aviso(db, "101", "CURSO", "OP7", "OP2", "1");
        db.close();
        Activity detalle = abrirDetalle("101");
        TextView estado = detalle.findViewById(R.id.txt_avi_tipo_estado);
        estado.performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals(4, menu.size());
        assertEquals("ANULADO", menu.getItem(3).getTitle().toString());
        elegir(estado, "REABIERTA");
        assertEquals(View.VISIBLE, detalle.findViewById(R.id.txt_motivo_reapertura).getVisibility());
        assertEquals("Motivo de Reapertura Requerido", guardarDetalle(detalle));
        ((TextView) detalle.findViewById(R.id.txt_motivo_reapertura)).setText("Sigue goteando");
        assertEquals("", guardarDetalle(detalle));
        Cursor c = consulta("SELECT * FROM avisos WHERE _id=?", String.valueOf(id));
        assertEquals("REABIERTA", valor(c, "avi_estado"));
        assertEquals("Sigue goteando", valor(c, "avi_motivo_reapertura"));
        assertEquals("Sigue goteando", enCola("avisoseditar").get("avi_motivo_reapertura"));
        assertEquals("REABIERTA", enCola("avisoseditar").get("avi_estado"));
    }

    /** Picks the stub server's averías for the chosen machine and takes the first. */
    static void elegirAveria(Activity agregar) throws Exception {
        agregar.findViewById(R.id.cambiarAveria).performClick();
        ListView averias = shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.listViewAverias);
        Host.waitFor("averías", () -> averias.getAdapter() != null);
        averias.performItemClick(null, 0, 0);
    }

    @Test
    public void botonesPorRolYFormularios() throws Exception {
        Host.server();
        sembrar("OPERARIO");
        Activity main = Host.startApp();
        int[] botones = {R.id.btn_correctivo, R.id.btn_incidencia_produccion, R.id.btn_paro, R.id.btn_solucion_operario,
                R.id.btn_correctivo_urgente};
        for (int i = 0; i < botones.length; i++)
            assertEquals(i >= 2, main.findViewById(botones[i]).getVisibility() == View.GONE);

        SQLiteAdapter db = abrir();
        db.sqLiteDatabase.execSQL("UPDATE session SET per_usuario='ADMINISTRADOR'");
        db.close();
        main = Host.startApp();
        for (int b : botones) assertTrue(main.findViewById(b).getVisibility() != View.GONE);
        main.findViewById(R.id.btn_solucion_operario).performClick();
        Activity agregar = Host.next(main);
        assertTrue(texto(agregar, R.id.txt_title).startsWith("Agregar Solución Operario: "));
        elegirMaquina(agregar, "tapon");
        elegirAveria(agregar);
        agregar.findViewById(R.id.floating_action_button1).performClick();
        assertEquals("Campo Nº de Operarios es Requerido", error());
        agregar.findViewById(R.id.plusImageView).performClick();
        agregar.findViewById(R.id.plusImageView).performClick();
        agregar.findViewById(R.id.floating_action_button1).performClick();
        assertEquals("2", enCola("avisos").get("avi_noperario"));
        assertEquals("SOLUCION OPERARIO", enCola("avisos").get("avi_categoria"));

        main = Host.next(agregar);
        main.findViewById(R.id.btn_paro).performClick();
        agregar = Host.next(main);
        assertTrue(texto(agregar, R.id.txt_title).startsWith("Agregar Paro de Producción: "));
        elegirMaquina(agregar, "tapon");
        elegirAveria(agregar);
        agregar.findViewById(R.id.cambiarTiempo).performClick();
        TimePickerDialog tiempo = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tiempo.updateTime(1, 30);
        tiempo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("01:30", texto(agregar, R.id.txt_tiempo));
        agregar.findViewById(R.id.floating_action_button1).performClick();
        assertEquals("90", enCola("avisos").get("avi_tiempo"));
        assertEquals("PARO PRODUCCIÓN", enCola("avisos").get("avi_categoria"));
        assertEquals(2, consulta("SELECT COUNT(*) FROM avisos WHERE avi_guardado_en_app='1'").getInt(0));
    }
}
