package com.dorlato.padesa;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlato.padesa.activities.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** The README's start command: runs the app in Robolectric from Splash, follows the screens it opens,
 *  runs the services it starts, and prints what each screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity current = Robolectric.buildActivity(Splash.class).setup().get();
        print(current);
        for (int i = 0; i < 5; i++) {
            runStartedServices();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) break;
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(cls, next).setup().get();
            ShadowLooper.idleMainLooper();
            print(current);
        }
        Thread.sleep(Long.getLong("start.wait", 0));
        ShadowLooper.idleMainLooper();
        print(current);
    }

    /** Under Robolectric startService only records the intent: create and start each service here. */
    static void runStartedServices() throws Exception {
        Intent s;
        while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls = Class.forName(s.getComponent().getClassName()).asSubclass(Service.class);
            System.out.println("service started: " + cls.getSimpleName());
            Robolectric.buildService(cls, s).create().startCommand(0, 1);
        }
    }

    static void print(Activity a) {
        System.out.println("== screen: " + a.getClass().getSimpleName());
        print(a.getWindow().getDecorView(), "  ");
    }

    static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(indent + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
    }
}
