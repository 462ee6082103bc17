package com.dorlato.padesa;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlato.padesa.activities.InformeTabActivity;
import com.dorlato.padesa.activities.Splash;
import com.dorlato.padesa.activities.captureNFC;
import com.dorlato.padesa.models.Avisos;
import com.dorlato.padesa.models.Correctivo;
import com.dorlato.padesa.services.GeoService;
import com.dorlato.padesa.services.GetInfoService;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen jobs other than the two lists, from the app's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PantallaPrincipalTest {

    static void sesion(String operador, String nombre, String perfil) {
        Host.insert("session", "userid", operador, "username", nombre, "per_usuario", perfil, "per_gps", "1");
    }

    static int filas(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void informesListaLaTrazabilidadYVuelveALaPestana() throws Exception {
        Host.server();
        sesion("OP1", "Luis Martín", "MANTENIMIENTO");
        Activity main = Host.startApp();
        // GetInfoService subscribed (its trazabilidad documents arrive first) and downloaded the orders
        Host.waitFor("descarga inicial", () -> consulta("SELECT avi_codigo FROM avisos ORDER BY avi_codigo").equals("1001;1002;"));
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        nav.setSelectedItemId(R.id.navigation_notifications);
        Activity informe = Host.next(main);
        assertTrue(informe instanceof InformeTabActivity);

        // General: the orders OP1 detected, then live updates from the trazabilidad collection
        ListView general = informe.findViewById(R.id.listViewCorrectivo);
        Host.waitFor("avisos detectados", () -> filas(general) == 2);
        Host.admin("POST", "/admin/dispatch", "{\"tipo\":\"aviso\",\"operador\":\"OP2\",\"doc\":{\"avi_Codigo\":\"1101\",\"AVI_ESTADO\":\"FINALIZADO\",\"avi_detector\":\"OP1\"}}");
        Host.admin("POST", "/admin/dispatch", "{\"tipo\":\"aviso\",\"operador\":\"OP2\",\"doc\":{\"avi_Codigo\":\"1102\",\"avi_detector\":\"OP1\"}}");
        Host.waitFor("aviso nuevo en vivo", () -> filas(general) == 3);
        assertEquals("1102", ((Correctivo) general.getAdapter().getItem(0)).getAvi_codigo());
        // Live changes: each changes (or, finished, drops) its own row only
        Host.admin("POST", "/admin/dispatch", "{\"tipo\":\"aviso\",\"operador\":\"OP2\",\"doc\":{\"avi_Codigo\":\"1102\",\"AVI_ESTADO\":\"CURSO\",\"avi_detector\":\"OP1\"}}");
        Host.admin("POST", "/admin/dispatch", "{\"tipo\":\"aviso\",\"operador\":\"OP2\",\"doc\":{\"avi_Codigo\":\"1004\",\"AVI_ESTADO\":\"FINALIZADO\",\"avi_detector\":\"OP1\"}}");
        Host.waitFor("cambios en vivo", () -> filas(general) == 2 && "CURSO".equals(((Correctivo) general.getAdapter().getItem(0)).getAvi_estado()));
        assertEquals("1003 REABIERTA", ((Correctivo) general.getAdapter().getItem(1)).getAvi_codigo() + " " + ((Correctivo) general.getAdapter().getItem(1)).getAvi_estado());
        // Pulled again before the first answer: each order is still listed once
        tirarDos(informe);
        assertEquals(2, filas(general));

        // Mantenimiento: the orders OP1 is responsible for; pulling fetches them again
        ((TabLayout) informe.findViewById(R.id.tabs)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        ListView mantenimiento = informe.findViewById(R.id.listViewCorrectivo);
        Host.waitFor("avisos a cargo", () -> filas(mantenimiento) == 2);
        Host.admin("POST", "/admin/dispatch", "{\"tipo\":\"aviso\",\"operador\":\"OP1\",\"doc\":{\"avi_Codigo\":\"1103\"}}");
        tirarDos(informe);
        assertEquals(3, filas(mantenimiento));
        // All of them passed to another operator: the list empties
        for (String codigo : new String[]{"1001", "1002", "1103"}) {
            Host.admin("POST", "/admin/reassign", "{\"tipo\":\"aviso\",\"codigo\":\"" + codigo + "\",\"de\":\"OP1\",\"a\":\"OP2\"}");
        }
        tirar(informe);
        Host.waitFor("lista vacía al refrescar", () -> filas(mantenimiento) == 0);

        assertEquals(R.id.navigation_notifications, nav.getSelectedItemId());
        // Back: MainActivity gets listv=informe and selects the corrective tab again
        informe.onBackPressed();
        shadowOf(main).receiveResult(informe.getIntent(), Activity.RESULT_OK, shadowOf(informe).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.navigation_home, nav.getSelectedItemId());
    }

    /** Pulls the visible list of the report screen to refresh it. */
    static void tirar(Activity informe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(informe.findViewById(R.id.swipeContainer))).onRefresh();
    }

    /** Pulls twice in a row and lets both answers arrive. */
    static void tirarDos(Activity informe) throws Exception {
        tirar(informe);
        tirar(informe);
        Host.waitFor("las respuestas", () -> informe.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
    }

    static String consulta(String sql) {
        SQLiteAdapter db = new SQLiteAdapter(Host.app());
        db.openToRead();
        Cursor c = db.sqLiteDatabase.rawQuery(sql, null);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) out.append(i == 0 ? "" : "|").append(c.getString(i));
            out.append(";");
        }
        c.close();
        db.close();
        return out.toString();
    }

    @Test
    public void refrescarTodoVuelveADescargarLasOrdenes() throws Exception {
        Host.server();
        sesion("OP1", "Luis Martín", "MANTENIMIENTO");
        Host.insert("avisos", "avi_codigo", "999", "avi_operario", "OP1", "avi_responsable", "OP1", "avi_estado", "CURSO", "avi_detector", "OP3", "avi_categoria", "CORRECTIVO", "avi_averia", "Ya cerrada en la oficina");
        Host.insert("avisos", "avi_codigo", "1001", "avi_operario", "OP1", "avi_responsable", "OP1", "avi_estado", "CURSO", "avi_detector", "OP3", "avi_categoria", "CORRECTIVO", "avi_averia", "Texto antiguo");
        Host.insert("diario", "dia_codigo", "5999", "dia_operario", "OP1", "dia_estado", "PENDIENTE");
        Activity main = Host.startApp();
        Host.waitFor("descarga inicial", () -> consulta("SELECT avi_codigo FROM avisos ORDER BY avi_codigo").equals("1001;1002;999;")
                && consulta("SELECT dia_codigo FROM diario ORDER BY dia_codigo").equals("5001;5002;5999;"));
        main = Host.startApp(); // a second start: the orders are already loaded

        ShadowDialog.reset(); // forget the dialog of the initial download
        main.findViewById(R.id.ll_refresh).performClick();
        ShadowLooper.idleMainLooper();
        ProgressDialog cargando = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cargando...", shadowOf(cargando).getTitle().toString());
        Host.waitFor("descarga de nuevo", () -> consulta("SELECT avi_codigo FROM avisos ORDER BY avi_codigo").equals("1001;1002;")
                && consulta("SELECT dia_codigo FROM diario ORDER BY dia_codigo").equals("5001;5002;") && !cargando.isShowing());
        assertEquals("Fuga en válvula de llenado;", consulta("SELECT avi_averia FROM avisos WHERE avi_codigo='1001'"));
        assertEquals(2, recibido().split("\"getDocs\"").length - 1); // the first start and the refresh
        ListView list = main.findViewById(R.id.listViewCorrectivo);
        Host.waitFor("lista", () -> filas(list) == 2);
    }

    @Test
    public void documentosDeMaquinasSeBuscanDescarganYAbren() throws Exception {
        Host.server();
        sesion("OP1", "Luis Martín", "MANTENIMIENTO");
        Activity main = Host.startApp();
        Host.waitFor("máquinas y documentos", () -> consulta("SELECT count(*) FROM maquinas").equals("6;")
                && consulta("SELECT count(*) FROM documentos_maquinas").equals("3;"));
        main.findViewById(R.id.ll_docs).performClick();
        Activity docs = Host.next(main);
        ListView maquinas = docs.findViewById(R.id.lv_maquinas);
        ListView documentos = docs.findViewById(R.id.lv_documentos);
        assertEquals(6, filas(maquinas));
        ((EditText) docs.findViewById(R.id.txt_buscar_maquina)).setText("caldera");
        assertEquals(2, filas(maquinas));
        shadowOf(maquinas).performItemClick(1);
        assertEquals("Documentos de: Caldera de vapor 2 (202)\nSin documentos", ((TextView) docs.findViewById(R.id.txt_maquina_sel)).getText().toString());
        assertEquals(0, filas(documentos));
        ((EditText) docs.findViewById(R.id.txt_buscar_maquina)).setText("llenadora");
        shadowOf(maquinas).performItemClick(0);
        assertEquals(2, filas(documentos));
        shadowOf(documentos).performItemClick(1);
        Intent[] abrir = new Intent[1];
        Host.waitFor("documento abierto", () -> (abrir[0] = shadowOf(docs).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(abrir[0].getAction()));
        assertEquals("content://com.commonsware.android.cp.v4file/external_files/DorlaTo/despiece_llenadora.pdf", abrir[0].getData().toString());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/docs/despiece_llenadora.pdf")), // as the viewer reads it
                Host.app().getContentResolver().openInputStream(abrir[0].getData()).readAllBytes());
    }

    static Location posicion(String proveedor, double lat, double lon) {
        Location l = new Location(proveedor);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void localizacionSeActivaYDesactivaDesdeElMenu() throws Exception {
        Host.server();
        Host.insert("session", "userid", "OP3", "username", "Carmen Vidal", "per_usuario", "ADMINISTRADOR", "per_gps", "0");
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity main = Host.startApp();
        ImageView conexion = main.findViewById(R.id.img_ll_connect_disconnect);
        assertEquals(R.drawable.icons8_disconnected_26, shadowOf(conexion.getBackground()).getCreatedFromResId());
        Host.waitFor("conectado", () -> shadowOf(conexion.getBackground()).getCreatedFromResId() == R.drawable.icons8_connected_26);

        GeoService geo = (GeoService) Host.SERVICES.get(GeoService.class);
        ShadowLocationManager gps = shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE));
        TextView etiqueta = main.findViewById(R.id.btngeo);
        View geoMenu = main.findViewById(R.id.ll_geo);
        // per_gps 0: off from the start, and the label offers to switch it on
        assertEquals("Act. Localización", etiqueta.getText().toString());
        gps.simulateLocation(posicion(LocationManager.GPS_PROVIDER, 40.41, -3.70));
        ShadowLooper.idleMainLooper();
        assertEquals(0, ShadowLog.getLogsForTag("GeoService").stream().filter(l -> l.msg.startsWith("Location:")).count());

        geoMenu.performClick();
        Host.runStartedServices();
        assertEquals("Des. Localización", etiqueta.getText().toString());
        assertFalse(shadowOf(geo).isForegroundStopped());
        assertEquals("Localización activa", shadowOf(shadowOf(geo).getLastForegroundNotification()).getContentText());
        gps.simulateLocation(posicion(LocationManager.GPS_PROVIDER, 40.4168, -3.7038));
        gps.simulateLocation(posicion(LocationManager.NETWORK_PROVIDER, 40.4170, -3.7040));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Location: 40.4168, -3.7038", "Location: 40.417, -3.704"), ShadowLog.getLogsForTag("GeoService").stream()
                .map(l -> l.msg).filter(m -> m.startsWith("Location:")).collect(Collectors.toList()));

        geoMenu.performClick();
        Host.runStartedServices();
        assertEquals("Act. Localización", etiqueta.getText().toString());
        assertTrue(shadowOf(geo).isForegroundStopped());
    }

    @Test
    public void cerrarSesionBorraLosDatosYPermiteEntrarDeNuevo() throws Exception {
        Host.server();
        sesion("OP1", "Luis Martín", "MANTENIMIENTO");
        Activity main = Host.startApp();
        Host.waitFor("avisos de OP1", () -> consulta("SELECT avi_codigo FROM avisos ORDER BY avi_codigo").equals("1001;1002;"));
        main.findViewById(R.id.ll_signout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("OP1;", consulta("SELECT userid FROM session"));
        main.findViewById(R.id.ll_signout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(Host.app().getDatabasePath("MantenimientoPadesa.sqlite").exists());
        assertEquals("", StaticVars.operador);
        assertEquals("", StaticVars.per_Nombre);
        assertFalse(StaticVars.logged);
        assertFalse(GetInfoService.mMeteor.isConnected());
        assertTrue(main.isFinishing());
        Host.runStartedServices();
        assertTrue(shadowOf(Host.SERVICES.get(GeoService.class)).isForegroundStopped());
        assertFalse(Host.SERVICES.containsKey(GetInfoService.class));

        Activity splash = Host.next(main);
        assertTrue(splash instanceof Splash);
        Activity sinSesion = Host.next(splash);
        TextView nombre = sinSesion.findViewById(R.id.txt_nameuser);
        assertEquals(sinSesion.getString(R.string.txt_signin), nombre.getText().toString());
        assertEquals(View.GONE, sinSesion.findViewById(R.id.btn_correctivo).getVisibility()); // the last operator's create button
        nombre.performClick();
        Activity login = Host.next(sinSesion);
        ((EditText) login.findViewById(R.id.txt_usuario)).setText("op2");
        ((EditText) login.findViewById(R.id.txt_password)).setText("op2pass");
        login.findViewById(R.id.btn_login).performClick();
        Host.waitFor("entrada", () -> StaticVars.logged);
        Activity main2 = Host.next(login);
        assertEquals("Ana Ruiz", ((TextView) main2.findViewById(R.id.txt_nameuser)).getText().toString());
        Host.waitFor("avisos de OP2", () -> consulta("SELECT avi_codigo FROM avisos ORDER BY avi_codigo").equals("1003;1004;"));
    }

    static String recibido() {
        try {
            return Host.admin("GET", "/admin/state", null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static Intent etiqueta(byte... id) {
        Tag tag = Tag.createMockTag(id, new int[]{1}, new Bundle[]{new Bundle()}, 0L);
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    /** Opens captureNFC from the button of {@code desde}, gives the device a position and reads the tag. */
    static captureNFC fichar(Activity desde, int boton, Location posicion, Intent... lecturas) throws Exception {
        desde.findViewById(boton).performClick();
        Intent abrir;
        do abrir = shadowOf(desde).getNextStartedActivity(); while (abrir.getComponent() == null);
        ActivityController<captureNFC> nfc = Robolectric.buildActivity(captureNFC.class, abrir).setup();
        shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(posicion);
        for (Intent l : lecturas) nfc.newIntent(l);
        return nfc.get();
    }

    @Test
    public void ficharConNfcRegistraYEnviaElControl() throws Exception {
        Host.server();
        sesion("OP1", "Luis Martín", "MANTENIMIENTO");
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        Activity main = Host.startApp();
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        nav.setSelectedItemId(R.id.navigation_dashboard);
        ShadowLooper.idleMainLooper();
        captureNFC ubicacion = fichar(main, R.id.floating_action_button1, posicion(LocationManager.GPS_PROVIDER, 40.4168, -3.7038),
                new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED), etiqueta((byte) 0x04, (byte) 0xA1, (byte) 0x3F, (byte) 0x7C).setAction(NfcAdapter.ACTION_NDEF_DISCOVERED));
        assertTrue(ubicacion.isFinishing());
        assertTrue(((TextView) ubicacion.findViewById(R.id.txt_nfc)).getText().toString().startsWith("Registrado: VALIDAR UBICACIÓN\nEtiqueta: 04A13F7C"));
        // per_gps 1: GeoService tracks from the start
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowLog.getLogsForTag("GeoService").stream().anyMatch(l -> l.msg.equals("Location: 40.4168, -3.7038")));

        nav.setSelectedItemId(R.id.navigation_home);
        ShadowLooper.idleMainLooper();
        ListView correctivos = main.findViewById(R.id.listViewCorrectivo);
        Host.waitFor("avisos", () -> filas(correctivos) == 2);
        shadowOf(correctivos).performItemClick(0);
        Activity detalle = Host.next(main);
        fichar(detalle, R.id.btn_valida_maquina, posicion(LocationManager.GPS_PROVIDER, 40.4170, -3.7001),
                etiqueta((byte) 0x04, (byte) 0x22, (byte) 0x9B, (byte) 0x10));
        String sql = "SELECT motivo, nro_correctivo, codigo_tecnico, posicion_gps, taguid, modificado FROM control_mantenimiento";
        assertEquals("VALIDAR UBICACIÓN||OP1|40.4168,-3.7038|04A13F7C|1;VALIDAR MAQUINA|1002|OP1|40.417,-3.7001|04229B10|1;", consulta(sql));

        String ubicacion1 = "\"suceso\":\"VALIDAR UBICACIÓN\",\"motivo\":\"VALIDAR UBICACIÓN\",\"codigo_tecnico\":\"OP1\",\"lat\":\"40.4168\",\"lon\":\"-3.7038\",\"function\":\"sendNFCInfo\",\"NFCtagId\":\"04A13F7C\"";
        String maquina2 = "\"suceso\":\"VALIDAR UBICACIÓN\",\"motivo\":\"VALIDAR MAQUINA\",\"codigo_tecnico\":\"OP1\",\"lat\":\"40.417\",\"lon\":\"-3.7001\",\"function\":\"sendNFCInfo\",\"NFCtagId\":\"04229B10\"";
        detalle.onBackPressed(); // the detail stops SendInfoService; the main screen starts it again
        Host.next(detalle);
        Host.waitFor("controles enviados", () -> {
            ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS); // SendInfoService's next pass
            String recibido = recibido();
            return recibido.contains(ubicacion1) && recibido.contains(maquina2)
                    && consulta("SELECT modificado FROM control_mantenimiento").equals("0;0;");
        });
        assertTrue(recibido().contains("4 22 9b 10")); // the tag read, as codigo_nfc
    }
}
