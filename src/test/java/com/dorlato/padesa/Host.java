package com.dorlato.padesa;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import com.dorlato.padesa.activities.Splash;
import com.dorlato.padesa.services.GeoService;

import com.dorlato.padesa.services.GetInfoService;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** What Android does for the app and Robolectric leaves to its caller: binding GeoService, running the
 *  services the app starts, and opening the activity that each screen starts. */
public class Host {

    /** The running services, one instance each, as Android keeps them. */
    public static final Map<Class<?>, Service> SERVICES = new HashMap<>();

    // Retrofit (and OkHttp) pick their Android platform, which calls back on the main thread, only on "Dalvik"
    static { System.setProperty("java.vm.name", "Dalvik"); }

    /** Starts the stub server (stubs/server) when nothing listens on its port yet, and resets its data. */
    public static void server() throws Exception {
        if (!listening()) {
            Process node = new ProcessBuilder("node", "stubs/server/server.js").redirectErrorStream(true)
                    .redirectOutput(new File("target/stub-server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(node::destroy));
            for (int i = 0; i < 100 && !listening(); i++) Thread.sleep(100);
        }
        if (GetInfoService.mMeteor != null) GetInfoService.mMeteor.disconnect(); // the last test's app
        admin("POST", "/admin/reset", "{}");
    }

    static boolean listening() {
        try (Socket s = new Socket("127.0.0.1", 8080)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The JVM outlives each test's app: give the app's static state the values a new process has. */
    static void newProcess() throws Exception {
        SERVICES.clear();
        if (GetInfoService.mMeteor != null) GetInfoService.mMeteor.disconnect();
        ShadowLooper.idleMainLooper(); // what the last app still had to do
        GetInfoService.mMeteor = null;
        Field roots = FileProvider.class.getDeclaredField("sCache"); // keeps an earlier app's folders
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        for (Class<?> c : new Class<?>[]{StaticVars.class, SQLiteAdapter.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m)) continue;
                f.setAccessible(true);
                Class<?> t = f.getType();
                Object v = f.get(null);
                if (t == String.class) f.set(null, "");
                else if (t == boolean.class) f.setBoolean(null, false);
                else if (t == int.class) f.setInt(null, 0);
                else if (v instanceof Collection && (c == StaticVars.class || f.getName().equals("offlineList") || f.getName().equals("_objDiamedi"))) ((Collection<?>) v).clear();
                else f.set(null, null);
            }
        }
    }

    /** Calls the stub server's office API (JSON in, JSON out). */
    public static String admin(String method, String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    /** Runs the main looper (and started services), its clock going 100 ms a turn, until the condition
     *  holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            runStartedServices();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** Two strokes on the signature pad of {@code firma}, a second's wait after each, as a user signs. */
    static void trazar(Activity firma) {
        View pad = firma.findViewById(R.id.sign_pad);
        for (int y = 300; y <= 600; y += 300) {
            long t = SystemClock.uptimeMillis();
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
            for (int x = 120; x <= 900; x += 20) pad.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y + x / 5, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 900, y + 180, 0));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /** The dark pixels of the image file at {@code ruta} (native graphics only). */
    static int oscuros(String ruta) {
        Bitmap b = BitmapFactory.decodeFile(ruta);
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        int n = 0;
        for (int c : pixels) if (Color.red(c) < 128) n++;
        return n;
    }

    /** Inserts a row of column, value pairs; returns its _id. */
    public static long insert(SQLiteAdapter db, String table, String... pairs) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) cv.put(pairs[i], pairs[i + 1]);
        return db.sqLiteDatabase.insert(table, null, cv);
    }

    /** Inserts a row through a new adapter, as another part of the app would. */
    public static long insert(String table, String... pairs) {
        SQLiteAdapter db = new SQLiteAdapter(app());
        db.openToWrite();
        long id = insert(db, table, pairs);
        db.close();
        return id;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app from Splash, as a new process would, and follows the started screens until one
     *  starts no other. */
    public static Activity startApp() throws Exception {
        newProcess();
        GeoService geo = Robolectric.buildService(GeoService.class).create().get();
        SERVICES.put(GeoService.class, geo);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), GeoService.class), geo.onBind(new Intent(app(), GeoService.class)));
        Activity current = Robolectric.buildActivity(Splash.class).setup().get();
        Activity next;
        while ((next = next(current)) != null) current = next;
        return current;
    }

    /** Opens the activity that {@code from} started last, if any, after running started services. */
    public static Activity next(Activity from) throws Exception {
        runStartedServices();
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
            if (next == null) return null;
        } while (next.getComponent() == null); // system screens (permission requests, viewers)
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, next).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** Under Robolectric startService and stopService only record the intent: create and start, or stop,
     *  each service here, and let ActivityManager list the running ones. */
    public static void runStartedServices() throws Exception {
        Intent s;
        while ((s = shadowOf(app()).getNextStoppedService()) != null) {
            Class<?> cls = Class.forName(s.getComponent().getClassName());
            if (cls == GeoService.class) continue; // bound by the main screen: Android keeps it
            Service service = SERVICES.remove(cls);
            if (service != null) service.onDestroy();
        }
        while ((s = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> cls = Class.forName(s.getComponent().getClassName()).asSubclass(Service.class);
            Service service = SERVICES.get(cls);
            if (service == null) {
                service = Robolectric.buildService(cls, s).create().get();
                SERVICES.put(cls, service);
            }
            service.onStartCommand(s, 0, 1);
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> cls : SERVICES.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), cls);
            running.add(info);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }
}
