package com.dorlato.padesa;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/** The README's start command: runs the app in Robolectric from Splash, follows the screens it opens,
 *  runs the services it starts, and prints what each screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity current = Host.startApp();
        print(current);
        Thread.sleep(Long.getLong("start.wait", 0));
        Host.runStartedServices();
        ShadowLooper.idleMainLooper();
        print(current);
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
