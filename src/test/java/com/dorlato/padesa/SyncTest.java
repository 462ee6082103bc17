package com.dorlato.padesa;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.widget.EditText;
import android.widget.ListView;

import com.dorlato.padesa.activities.MainActivity;
import com.dorlato.padesa.services.GetInfoService;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in and the sync in both directions against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Before
    public void server() throws Exception {
        Host.server();
    }

    static long count(String table, String where, String... args) {
        SQLiteAdapter db = new SQLiteAdapter(Host.app());
        db.openToWrite();
        long n = DatabaseUtils.queryNumEntries(db.sqLiteDatabase, table, where, args);
        db.close();
        return n;
    }

    static void session(String operador) {
        Host.insert("session", "userid", operador, "username", operador, "per_usuario", "MANTENIMIENTO");
    }

    @Test
    public void signInRefusesAWrongPasswordAndAcceptsTheOperator() throws Exception {
        Activity main = Host.startApp();
        main.findViewById(R.id.txt_nameuser).performClick();
        Activity login = Host.next(main);
        ((EditText) login.findViewById(R.id.txt_usuario)).setText("op1");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Introduzca usuario y contraseña", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.txt_password)).setText("mala");
        login.findViewById(R.id.btn_login).performClick();
        Host.waitFor("refusal", () -> "Usuario o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count("session", null));

        ((EditText) login.findViewById(R.id.txt_password)).setText("op1pass");
        login.findViewById(R.id.btn_login).performClick();
        Host.waitFor("session", () -> count("session", "userid=?", "OP1") == 1);
        Activity next = Host.next(login);
        assertTrue(next instanceof MainActivity);
        assertEquals("MANTENIMIENTO", StaticVars.per_usuario);
        assertTrue(count("personal", null) > 1);
        assertEquals(1, count("Conteos", "avisos=?", "1004")); // the server's highest corrective number
        Host.waitFor("the operator's orders", () -> count("avisos", "avi_codigo=?", "1001") == 1);
    }

    @Test
    public void firstDownloadListsTheOperatorsOrders() throws Exception {
        session("OP1");
        Activity main = Host.startApp();
        ListView list = main.findViewById(R.id.listViewCorrectivo);
        Host.waitFor("correctives listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(1, count("avisos", "avi_codigo=?", "1001"));
        assertEquals(0, count("avisos", "avi_codigo=?", "1003"));
        assertEquals(2, count("diario", null));
        assertTrue(count("diamedi", null) >= 4);
        assertEquals(6, count("maquinas", null));
    }

    @Test
    public void aDispatchedOrderArrivesAndAReassignedOneLeaves() throws Exception {
        session("OP1");
        Activity main = Host.startApp();
        ListView list = main.findViewById(R.id.listViewCorrectivo);
        Host.waitFor("first download", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        Host.admin("POST", "/admin/dispatch", "{\"tipo\":\"aviso\",\"operador\":\"OP1\",\"doc\":{\"avi_Codigo\":\"1200\","
                + "\"AVI_ESTADO\":\"CURSO\",\"avi_Averia\":\"Correa rota\",\"avi_categoria\":\"CORRECTIVO\","
                + "\"avi_operario\":\"OP1\",\"avi_responsable\":\"OP1\",\"avi_detector\":\"OP2\"}}");
        Host.waitFor("dispatched order listed", () -> list.getAdapter().getCount() == 3);
        assertEquals(1, count("avisos", "avi_codigo=? AND avi_averia=?", "1200", "Correa rota"));
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().size() > 0);

        Host.admin("POST", "/admin/reassign", "{\"tipo\":\"aviso\",\"codigo\":\"1200\",\"de\":\"OP1\",\"a\":\"OP2\"}");
        Host.waitFor("reassigned order removed", () -> count("avisos", "avi_codigo=?", "1200") == 0);

        // One dispatched while a send is in progress stays on the server and arrives with the next connection.
        Host.waitFor("no notification pending", () -> GetInfoService.mMeteor.getDatabase().getCollection("dispatchdatas").find().length == 0);
        SQLiteAdapter.enviando = true;
        Host.admin("POST", "/admin/dispatch", "{\"tipo\":\"aviso\",\"operador\":\"OP1\",\"doc\":{\"avi_Codigo\":\"1201\"}}");
        Host.waitFor("the dispatch held on the device", () -> GetInfoService.mMeteor.getDatabase().getCollection("dispatchdatas").find().length == 1);
        SQLiteAdapter.enviando = false;
        GetInfoService.mMeteor.disconnect();
        GetInfoService.mMeteor.connect();
        Host.waitFor("order after reconnection", () -> count("avisos", "avi_codigo=?", "1201") == 1);
    }

    /** A queue entry left by an earlier run (kept through saveArrayList) goes up at the next start. */
    static void queued(HashMap<String, String> entry) {
        SQLiteAdapter db = new SQLiteAdapter(Host.app());
        SQLiteAdapter.offlineList.add(entry);
        db.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
    }

    @Test
    public void aQueuedChangeIsUploadedAndAcknowledged() throws Exception {
        session("OP1");
        SQLiteAdapter db = new SQLiteAdapter(Host.app());
        db.openToWrite();
        ContentValues cv = new ContentValues();
        cv.put("cod_correctivo", "1001");
        cv.put("material", "Junta");
        cv.put("precio", "3.5");
        cv.put("unidades", "2");
        cv.put("modificado", "1");
        long id = db.sqLiteDatabase.insert("gastos_correctivo", null, cv);
        ContentValues aviso = new ContentValues();
        aviso.put("avi_codigo", "1001");
        db.sqLiteDatabase.insert("avisos", null, aviso);
        db.close();
        HashMap<String, String> entry = new HashMap<>();
        entry.put("funcion", "gastos_correctivo");
        entry.put("idlocal", String.valueOf(id));
        entry.put("cod_correctivo", "1001");
        entry.put("material", "Junta");
        entry.put("precio", "3.5");
        entry.put("unidades", "2");
        entry.put("operador", "OP1");
        queued(entry);

        Host.startApp();
        Host.waitFor("acknowledged", () -> SQLiteAdapter.offlineList.isEmpty()
                && count("gastos_correctivo", "modificado='1'") == 0);
        assertTrue(Host.admin("GET", "/admin/state", null).contains("Junta"));
    }

    @Test
    public void aQueuedFileIsUploadedAndAcknowledged() throws Exception {
        session("OP1");
        File foto = new File(Host.app().getFilesDir(), "AVISO_1001_foto.jpg");
        try (FileWriter w = new FileWriter(foto)) {
            w.write("jpeg");
        }
        HashMap<String, String> entry = new HashMap<>();
        entry.put("funcion", "archivo_correctivo");
        entry.put("idlocal", "7");
        entry.put("archivo", foto.getName());
        entry.put("src", foto.getPath());
        entry.put("cod_correctivo", "1001");
        entry.put("operador", "OP1");
        queued(entry);

        Host.startApp();
        Host.waitFor("file acknowledged", () -> SQLiteAdapter.offlineList.isEmpty());
        assertTrue(Host.admin("GET", "/admin/state", null).contains("AVISO_1001_foto.jpg"));
    }
}
