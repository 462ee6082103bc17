package com.dorlato.padesa;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.dorlato.padesa.activities.Splash;
import com.dorlato.padesa.services.GeoService;

import java.util.HashMap;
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

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app from Splash and follows the started screens until one starts no other. */
    public static Activity startApp() throws Exception {
        SERVICES.clear();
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

    /** Under Robolectric startService only records the intent: create and start each service here. */
    public static void runStartedServices() throws Exception {
        Intent s;
        while ((s = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> cls = Class.forName(s.getComponent().getClassName()).asSubclass(Service.class);
            Service service = SERVICES.get(cls);
            if (service == null) {
                service = Robolectric.buildService(cls, s).create().get();
                SERVICES.put(cls, service);
            }
            service.onStartCommand(s, 0, 1);
        }
    }
}
