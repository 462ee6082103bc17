package com.dorlato.padesa;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlato.padesa.activities.LoginActivity;
import com.dorlato.padesa.activities.MainActivity;
import com.dorlato.padesa.models.Avisos;
import com.dorlato.padesa.utils.SQLiteAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: Splash opens the main screen with its corrective tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutSessionTheDrawerOffersSignIn() throws Exception {
        Activity main = Host.startApp();
        assertTrue(main instanceof MainActivity);
        TextView name = main.findViewById(R.id.txt_nameuser);
        assertEquals(main.getString(R.string.txt_signin), name.getText().toString());
        name.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withSessionTheOperatorsCorrectivesAreListed() throws Exception {
        SQLiteAdapter db = new SQLiteAdapter(Host.app());
        db.openToWrite();
        ContentValues session = new ContentValues();
        session.put("userid", "OP1");
        session.put("username", "Ana Operaria");
        session.put("per_usuario", "MANTENIMIENTO");
        db.sqLiteDatabase.insert("session", null, session);
        for (String[] aviso : new String[][]{{"101", "OP1", "CURSO"}, {"102", "OP1", "PENDIENTE"}, {"103", "OP2", "CURSO"}}) {
            ContentValues cv = new ContentValues();
            cv.put("avi_codigo", aviso[0]);
            cv.put("avi_operario", aviso[1]);
            cv.put("avi_responsable", aviso[1]);
            cv.put("avi_detector", "OP9");
            cv.put("avi_estado", aviso[2]);
            cv.put("avi_categoria", "CORRECTIVO");
            cv.put("avi_averia", "Averia " + aviso[0]);
            db.sqLiteDatabase.insert("avisos", null, cv);
        }
        db.close();

        Activity main = Host.startApp();
        assertEquals("Ana Operaria", ((TextView) main.findViewById(R.id.txt_nameuser)).getText().toString());
        ListView list = main.findViewById(R.id.listViewCorrectivo);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("101", ((Avisos) list.getAdapter().getItem(1)).getAvi_codigo());
        assertEquals("102", ((Avisos) list.getAdapter().getItem(0)).getAvi_codigo());
    }
}
