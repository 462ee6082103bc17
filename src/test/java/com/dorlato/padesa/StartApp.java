package com.dorlato.padesa;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlato.padesa.utils.StaticVars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** The README's start command: runs the app in Robolectric from Splash, follows the screens it opens,
 *  runs the services it starts, and prints what each screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String user = System.getProperty("start.user");
        if (user != null) Host.server();
        Activity current = Host.startApp();
        print(current);
        if (user != null) { // sign in through the drawer, as a user would
            current.findViewById(R.id.txt_nameuser).performClick();
            Activity login = Host.next(current);
            print(login);
            ((EditText) login.findViewById(R.id.txt_usuario)).setText(user);
            ((EditText) login.findViewById(R.id.txt_password)).setText(System.getProperty("start.password", ""));
            login.findViewById(R.id.btn_login).performClick();
            Host.waitFor("sign-in", () -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
            if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            Activity next = Host.next(login);
            current = next == null ? login : next;
        }
        Activity shown = current;
        Host.waitFor("the first download", () -> StaticVars.operador.isEmpty() || !StaticVars.info_cargada.isEmpty());
        print(shown);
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
