package com.dorlato.padesa;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.service.notification.StatusBarNotification;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dorlato.padesa.activities.MainActivity;
import com.dorlato.padesa.activities.Splash;
import com.dorlato.padesa.services.CheckConnectionService;
import com.dorlato.padesa.services.ForegroundNotificationService;
import com.dorlato.padesa.services.GetInfoService;
import com.dorlato.padesa.services.NotificationService;
import com.dorlato.padesa.services.SendInfoService;
import com.dorlato.padesa.services.SensorRestarterBroadcastReceiver;
import com.dorlato.padesa.services.SensorService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.socket.client.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What Android runs without a screen: notifications, connectivity, boot, and the socket.io services. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Before
    public void server() throws Exception {
        Host.server();
    }

    /** The JVM outlives each test's app: close the sockets the services left open. */
    @After
    public void closeSockets() throws Exception {
        List<Socket> sockets = new ArrayList<>();
        sockets.add(SensorService.mSocket);
        Service n = Host.SERVICES.get(NotificationService.class);
        if (n != null) {
            Field f = NotificationService.class.getDeclaredField("mSocket");
            f.setAccessible(true);
            sockets.add((Socket) f.get(n));
        }
        for (Socket s : sockets) {
            if (s == null) continue;
            s.off();
            s.disconnect();
        }
        SensorService.mSocket = null;
        ForegroundNotificationService.instance = null;
    }

    static void session() {
        Host.insert("session", "userid", "OP1", "username", "Luis Martín", "usermailid", "lmartin@padesa.example",
                "pwd", "op1pass", "per_usuario", "MANTENIMIENTO");
    }

    static NotificationManager notifications() {
        return (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static List<String> texts() {
        List<String> out = new ArrayList<>();
        for (Notification n : shadowOf(notifications()).getAllNotifications())
            out.add(n.extras.getString(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        return out;
    }

    static boolean posted(String text) {
        for (String t : texts()) if (t.contains(text)) return true;
        return false;
    }

    static JSONObject received() throws Exception {
        return new JSONObject(Host.admin("GET", "/admin/state", null)).getJSONObject("received");
    }

    /** The acknowledgements (function, nromodulo, cambio_operario) the server got over HTTP. */
    static List<String> acks() {
        List<String> out = new ArrayList<>();
        try {
            JSONArray a = received().getJSONArray("acks");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                out.add(o.getString("function") + " " + o.getString("nromodulo") + " " + o.getString("cambio_operario"));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return out;
    }

    static int announced() {
        try {
            JSONArray a = received().getJSONArray("socket");
            int n = 0;
            for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getBoolean("aceptado")) n++;
            return n;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int pongs() {
        try {
            return received().getJSONObject("pongs").optInt("OP1");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** How many of the operator's sockets a push reaches (it pushes a ping1). */
    static int sockets() {
        try {
            return new JSONObject(Host.admin("POST", "/admin/emit", "{\"operador\":\"OP1\",\"event\":\"ping1\",\"data\":null}")).getInt("sockets");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void emit(String event, String data) throws Exception {
        Host.admin("POST", "/admin/emit", "{\"operador\":\"OP1\",\"event\":\"" + event + "\",\"data\":" + data + "}");
    }

    /** A new process whose launcher has loaded the stored session, as the services find it. */
    static void sessionLoaded() throws Exception {
        session();
        Host.newProcess();
        Robolectric.buildActivity(Splash.class).setup();
        shadowOf(Host.app()).clearNextStartedActivities();
    }

    /** Counts the broadcasts the list screens refresh on. */
    static AtomicInteger listRefreshes() {
        AtomicInteger n = new AtomicInteger();
        LocalBroadcastManager.getInstance(Host.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                n.incrementAndGet();
            }
        }, new IntentFilter("com.mastertool.backend.NotificationService.REQUEST_PROCESSED"));
        return n;
    }

    @Test
    public void aDispatchedAndAReadOrderNotifyAndATapOpensTheAppAndClearsThem() throws Exception {
        SyncTest.session("OP1");
        Activity main = Host.startApp();
        Host.waitFor("first download", () -> SyncTest.count("avisos", null) == 2 && SyncTest.count("diario", null) == 2);
        notifications().cancelAll();

        Host.admin("POST", "/admin/dispatch", "{\"tipo\":\"aviso\",\"operador\":\"OP1\",\"doc\":{\"avi_Codigo\":\"1200\","
                + "\"AVI_ESTADO\":\"ASIGNADO\",\"avi_Averia\":\"Correa rota\",\"avi_despachador\":\"OP1\"}}");
        Host.waitFor("dispatched order notified", () -> posted("Nuevo Aviso N°: 1200"));
        // The dispatcher's device hears that the responsible one opened the order.
        Map<String, Object> leido = new HashMap<>();
        leido.put("avi_codigo", "1200");
        leido.put("operador", "OP1");
        leido.put("averia", "Correa rota");
        leido.put("maquina", "Llenadora");
        GetInfoService.mMeteor.insert("notificacionesAvisosLeidos", leido, null);
        Host.waitFor("read order notified", () -> posted("Master Tools: Aviso 1200 Leido | Equipo: Llenadora"));

        StatusBarNotification single = null, summary = null;
        for (StatusBarNotification n : notifications().getActiveNotifications()) {
            if ((n.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) != 0) summary = n;
            else if (n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Nuevo Aviso N°: 1200")) single = n;
        }
        assertEquals("bundle_notification_master_tools", single.getNotification().getGroup());
        assertEquals(single.getNotification().getGroup(), summary.getNotification().getGroup());
        assertEquals(3, notifications().getActiveNotifications().length);

        // The tap: Splash opens with the notification, hands it on, and the running main screen gets it.
        Intent tap = shadowOf(single.getNotification().contentIntent).getSavedIntent();
        assertEquals(Splash.class.getName(), tap.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(Splash.class, tap).setup().get();
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                toMain.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        assertEquals(single.getId(), toMain.getIntExtra("notification_id", 0));
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, toMain);
        assertEquals(0, shadowOf(notifications()).size());

        // Two new preventives before the first one's removal is confirmed: both are notified.
        Host.admin("POST", "/admin/dispatch", "{\"tipo\":\"diario\",\"operador\":\"OP1\",\"doc\":{\"dia_Codigo\":\"5101\"}}");
        Host.admin("POST", "/admin/dispatch", "{\"tipo\":\"diario\",\"operador\":\"OP1\",\"doc\":{\"dia_Codigo\":\"5102\"}}");
        Host.waitFor("both preventives notified", () -> posted("Nuevo Preventivo N°: 5101") && posted("Nuevo Preventivo N°: 5102"));
    }

    static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    static boolean shows(ImageView icon, int drawable) {
        return icon.getBackground() != null && shadowOf(icon.getBackground()).getCreatedFromResId() == drawable;
    }

    @Test
    public void aConnectivityChangeShowsTheStateAndReconnectsTheSync() throws Exception {
        SyncTest.session("OP1");
        Activity main = Host.startApp();
        ImageView icon = main.findViewById(R.id.img_ll_connect_disconnect);
        Host.waitFor("connected", () -> shows(icon, R.drawable.icons8_connected_26));

        network(false); // a short drop the DDP connection rides out
        Host.waitFor("offline shown", () -> shows(icon, R.drawable.icons8_disconnected_26));
        network(true);
        Host.waitFor("connected shown again", () -> shows(icon, R.drawable.icons8_connected_26));

        network(false);
        Host.waitFor("offline shown", () -> shows(icon, R.drawable.icons8_disconnected_26));
        GetInfoService.mMeteor.disconnect(); // the lost network takes the DDP connection with it

        network(true);
        Host.waitFor("sync reconnected", () -> GetInfoService.mMeteor.isConnected() && shows(icon, R.drawable.icons8_connected_26));
        Host.admin("POST", "/admin/dispatch", "{\"tipo\":\"aviso\",\"operador\":\"OP1\",\"doc\":{\"avi_Codigo\":\"1201\"}}");
        Host.waitFor("order after reconnection", () -> SyncTest.count("avisos", "avi_codigo=?", "1201") == 1);
    }

    @Test
    public void bootCompletedStartsTheSyncServices() throws Exception {
        SyncTest.session("OP1");
        Host.newProcess();
        // SensorService's explicit broadcast when it is destroyed is not a boot: nothing starts.
        new SensorRestarterBroadcastReceiver().onReceive(Host.app(), new Intent(Host.app(), SensorRestarterBroadcastReceiver.class));
        assertNull(shadowOf(Host.app()).peekNextStartedService());

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        List<String> declared = new ArrayList<>();
        for (ResolveInfo r : Host.app().getPackageManager().queryBroadcastReceivers(new Intent(boot).setPackage(Host.app().getPackageName()), 0)) {
            declared.add(r.activityInfo.name);
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(Host.app(), boot);
        }
        assertEquals(2, declared.size());
        Host.runStartedServices();
        assertTrue(Host.SERVICES.containsKey(SendInfoService.class));
        assertTrue(shadowOf(Host.SERVICES.get(CheckConnectionService.class)).isStoppedBySelf());
        Host.waitFor("the operator's orders synced", () -> SyncTest.count("avisos", "avi_codigo=?", "1001") == 1);
        assertTrue(Host.SERVICES.get(GetInfoService.class) != null && GetInfoService.mMeteor.isConnected());
    }

    @Test
    public void sensorServiceStoresPushedOrdersAndAcknowledgesThem() throws Exception {
        session();
        Host.newProcess(); // started by Android in a new process: it loads the session itself
        AtomicInteger refreshes = listRefreshes();
        Host.app().startService(new Intent(Host.app(), SensorService.class));
        Host.runStartedServices();
        Host.waitFor("operator announced", () -> announced() == 1);
        emit("ping1", "null");
        Host.waitFor("pong", () -> pongs() == 1);

        Host.admin("POST", "/admin/dispatch", "{\"tipo\":\"aviso\",\"operador\":\"OP1\",\"doc\":{\"avi_Codigo\":\"1200\",\"AVI_ESTADO\":\"CURSO\",\"avi_Averia\":\"Correa rota\"}}");
        Host.waitFor("new corrective acknowledged", () -> acks().contains("notificacionesRecibidas 1200 ") && refreshes.get() == 1);
        assertTrue(acks().contains("procesandoNotificacion 1200 "));
        assertEquals(1, SyncTest.count("avisos", "avi_codigo=? AND avi_averia=? AND avi_visto='0'", "1200", "Correa rota"));
        assertTrue(posted("Nuevo Aviso N°: 1200"));

        // Handed to another operator while open: the device is told and keeps it.
        Host.admin("POST", "/admin/reassign", "{\"tipo\":\"aviso\",\"codigo\":\"1200\",\"de\":\"OP1\",\"a\":\"OP2\"}");
        Host.waitFor("reassignment acknowledged", () -> acks().contains("notificacionesRecibidas 1200 1"));
        assertTrue(posted("Correctivo N°: 1200, Fue Asignado a Otro Operador"));
        assertEquals(1, SyncTest.count("avisos", "avi_codigo=?", "1200"));
        // Validated at the office: the device drops it.
        Host.admin("POST", "/admin/dispatch", "{\"tipo\":\"aviso\",\"operador\":\"OP1\",\"doc\":{\"avi_Codigo\":\"1200\",\"AVI_ESTADO\":\"VALIDADO\"}}");
        Host.waitFor("validation acknowledged", () -> Collections.frequency(acks(), "notificacionesRecibidas 1200 ") == 2);
        assertTrue(posted("Correctivo N°: 1200 Validado"));
        assertEquals(0, SyncTest.count("avisos", "avi_codigo=?", "1200"));
        // A pushed order without its later fields is refused, and the next push still gets through.
        emit("nuevoAviso", "{\"action\":\"insert\",\"tabla\":\"avisos\",\"idNotificacion\":\"N2\",\"fields_values_olds\":{\"avi_Codigo\":\"1201\",\"AVI_ESTADO\":\"ASIGNADO\"}}");
        Host.admin("POST", "/admin/dispatch", "{\"tipo\":\"aviso\",\"operador\":\"OP1\",\"doc\":{\"avi_Codigo\":\"1201\"}}");
        Host.waitFor("the next order stored", () -> SyncTest.count("avisos", "avi_codigo=?", "1201") == 1);

        Host.admin("POST", "/admin/dispatch", "{\"tipo\":\"diario\",\"operador\":\"OP1\",\"doc\":{\"dia_Codigo\":\"5100\"}}");
        Host.waitFor("new preventive stored", () -> SyncTest.count("diario", "dia_codigo=?", "5100") == 1);
        // A preventive change without its state is refused before anything is deleted.
        emit("onOperadorDiarioCambiado", "{\"action\":\"update\",\"tabla\":\"diario\",\"idNotificacion\":\"N1\",\"fields_values_olds\":{\"dia_Codigo\":\"5100\"}}");
        emit("ping1", "null");
        Host.waitFor("pong after the refused change", () -> pongs() == 2);
        assertEquals(1, SyncTest.count("diario", "dia_codigo=?", "5100"));
        assertFalse(acks().contains("notificacionesRecibidas 5100 1"));

        Host.admin("POST", "/admin/reassign", "{\"tipo\":\"diario\",\"codigo\":\"5100\",\"de\":\"OP1\",\"a\":\"OP2\"}");
        Host.waitFor("reassigned preventive removed", () -> SyncTest.count("diario", "dia_codigo=?", "5100") == 0
                && acks().contains("notificacionesRecibidas 5100 1"));
        assertTrue(posted("Preventivo N°: 5100, Fue Asignado a Otro Operador"));

        // Stopped and started again: the pushes reach only the new socket.
        Host.app().stopService(new Intent(Host.app(), SensorService.class));
        Host.app().startService(new Intent(Host.app(), SensorService.class));
        Host.runStartedServices();
        Host.waitFor("one socket after the restart", () -> announced() == 2 && sockets() == 1);
    }

    @Test
    public void notificationServiceStoresPushedCorrectivesWhileItsForegroundHelperRuns() throws Exception {
        sessionLoaded();
        AtomicInteger refreshes = listRefreshes();
        // Without ForegroundNotificationService running it refuses to start its socket.
        Host.app().startService(new Intent(Host.app(), NotificationService.class));
        Host.runStartedServices();
        Host.app().startService(new Intent(Host.app(), ForegroundNotificationService.class));
        Host.app().startService(new Intent(Host.app(), NotificationService.class));
        Host.runStartedServices();
        Host.waitFor("operator announced", () -> announced() == 1);
        Notification foreground = shadowOf(ForegroundNotificationService.instance).getLastForegroundNotification();
        assertNotNull(notifications().getNotificationChannel(foreground.getChannelId()));

        Host.admin("POST", "/admin/dispatch", "{\"tipo\":\"aviso\",\"operador\":\"OP1\",\"doc\":{\"avi_Codigo\":\"1300\"}}");
        Host.waitFor("new corrective stored", () -> SyncTest.count("avisos", "avi_codigo=? AND avi_estado=?", "1300", "ASIGNADO") == 1
                && refreshes.get() == 1);
        assertTrue(posted("Nuevo Aviso"));
        Host.admin("POST", "/admin/dispatch", "{\"tipo\":\"aviso\",\"operador\":\"OP1\",\"doc\":{\"avi_Codigo\":\"1300\",\"AVI_ESTADO\":\"CURSO\"}}");
        Host.waitFor("corrective updated", () -> SyncTest.count("avisos", "avi_codigo=? AND avi_estado=?", "1300", "CURSO") == 1
                && refreshes.get() == 2);
        assertTrue(posted("Aviso Modificado"));
        assertEquals(1, SyncTest.count("avisos", "avi_codigo=?", "1300"));
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            assertNotNull(notifications().getNotificationChannel(n.getChannelId()));
            assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName()); // a tap opens the app
        }
    }
}
