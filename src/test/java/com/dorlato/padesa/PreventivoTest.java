package com.dorlato.padesa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlato.padesa.activities.ActivitySignActivity;
import com.dorlato.padesa.activities.ActivitySignPreventivoActivity;
import com.dorlato.padesa.activities.AgregarPreventivoActivity;
import com.dorlato.padesa.activities.DetallePreventivoActivity;
import com.dorlato.padesa.activities.EquiposActivity;
import com.dorlato.padesa.activities.ManoDeObraActivity;
import com.dorlato.padesa.activities.MainActivity;
import com.dorlato.padesa.activities.OperacionesActivity;
import com.dorlato.padesa.models.Equipos;
import com.dorlato.padesa.models.ManoDeObra;
import com.dorlato.padesa.services.GetInfoService;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.dorlato.padesa.Preventivos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The preventive jobs, each from the app's start (Splash, main screen, preventive tab). */
@RunWith(RobolectricTestRunner.class)
public class PreventivoTest {

    @Test
    public void listaLosPreventivosDelOperadorYAbreUnoMarcandoloLeido() throws Exception {
        sembrar();
        Activity main = pestanaPreventivos();
        ListView lista = main.findViewById(R.id.listViewPreventivo);
        assertEquals(2, lista.getAdapter().getCount());

        DetallePreventivoActivity detalle = abrir(main, "5002");
        assertTrue(main.isFinishing());
        assertEquals(Arrays.asList("1"), leer("SELECT dia_visto FROM diario WHERE dia_codigo='5002'"));
        assertEquals("N° OT:5002", ((TextView) detalle.findViewById(R.id.txt_aviso)).getText().toString());
        assertEquals("Nave 1", ((TextView) detalle.findViewById(R.id.txt_edificio)).getText().toString());
        assertEquals("Compresor, Bomba", ((TextView) detalle.findViewById(R.id.txt_equipo)).getText().toString());
    }

    @Test
    public void finalizaConFechaYReabreEnviandoElEstadoAlServidor() throws Exception {
        sembrar();
        revisar("M1", "M2");
        DetallePreventivoActivity detalle = abrir(pestanaPreventivos(), "5001");
        Host.waitFor("the DDP connection", () -> GetInfoService.mMeteor.isConnected());
        SwitchCompat finalizado = detalle.findViewById(R.id.finalizado);

        tocar(finalizado);
        assertEquals(Arrays.asList("FINALIZADO"), leer("SELECT dia_estado FROM diario WHERE dia_codigo='5001'"));
        Host.waitFor("the state on the server", () -> estadosRecibidos().length() == 1);
        JSONObject recibido = estadosRecibidos().getJSONObject(0);
        assertEquals("5001", recibido.getString("Codigo"));
        assertEquals("FINALIZADO", recibido.getString("estado"));
        assertTrue(enCola("estado_diario").isEmpty());

        TextView fecha = detalle.findViewById(R.id.txt_lblfecharealizado);
        assertEquals(View.VISIBLE, fecha.getVisibility());
        fecha.performClick();
        elegirFecha(2026, 2, 20);
        assertTrue(leer("SELECT dia_fechar FROM diario WHERE dia_codigo='5001'").get(0).startsWith("2026-03-20 "));
        Activity main = volver(detalle);
        Host.waitFor("the date on the server", () -> estadosRecibidos().length() == 2);
        assertTrue(estadosRecibidos().getJSONObject(1).getString("fecha").startsWith("2026-03-20 "));
        finalizado = abrir(main, "5001").findViewById(R.id.finalizado);

        tocar(finalizado);
        assertEquals(Arrays.asList("PENDIENTE"), leer("SELECT dia_estado FROM diario WHERE dia_codigo='5001'"));
        Host.waitFor("the reopening on the server", () -> estadosRecibidos().length() == 3);
        assertEquals("PENDIENTE", estadosRecibidos().getJSONObject(2).getString("estado"));
    }

    @Test
    public void losPreventivosDelServidorSeFinalizanYNadaSeEnviaDosVeces() throws Exception {
        Host.server();
        SyncTest.session("OP1");
        Activity main = pestanaPreventivos();
        Host.waitFor("the operator's preventives", () -> leer("SELECT dia_codigo FROM diario").size() == 2);
        for (String codigo : new String[]{"5001", "5002"}) {
            main = volver(abrir(main, "5001"));
            DetallePreventivoActivity detalle = abrir(main, codigo);
            ListView equipos = detalle.findViewById(R.id.listViewEquiposAMantener);
            for (int i = 0; i < equipos.getAdapter().getCount(); i++) {
                OperacionesActivity ops = operaciones(detalle, ((Equipos) equipos.getAdapter().getItem(i)).getEquipo());
                RecyclerView rv = ops.findViewById(R.id.listViewOperaciones);
                for (int j = 0; j < rv.getChildCount(); j++) {
                    String op = ((TextView) rv.getChildAt(j).findViewById(R.id.txt_operacion)).getText().toString();
                    if (rv.getChildAt(j).findViewById(R.id.txt_ResultadoNro).getVisibility() == View.VISIBLE) medir(ops, op, "7");
                    else elegirResultado(ops, op, 1);
                }
                ops.onBackPressed();
                devolver(detalle, ops);
            }
            tocar(detalle.findViewById(R.id.finalizado));
            assertEquals(Arrays.asList("FINALIZADO"), leer("SELECT dia_estado FROM diario WHERE dia_codigo=?", codigo));
            main = volver(detalle);
        }
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS); // every sending loop still posted runs
        Host.waitFor("the answers on the server", () -> recibidos("opedia").length() >= 9 && SQLiteAdapter.offlineList.isEmpty());
        assertEquals(9, recibidos("opedia").length());
        assertEquals(2, estadosRecibidos().length());
    }

    @Test
    public void sinConexionElEstadoQuedaEnColaSoloElUltimo() throws Exception {
        sembrar();
        revisar("M1", "M2");
        DetallePreventivoActivity detalle = abrir(pestanaPreventivos(), "5001");
        sinConexion();
        SwitchCompat finalizado = detalle.findViewById(R.id.finalizado);

        tocar(finalizado);
        assertEquals("FINALIZADO", enCola("estado_diario").get(0).get("estado"));
        tocar(finalizado);
        List<HashMap<String, String>> cola = enCola("estado_diario");
        assertEquals(1, cola.size());
        assertEquals("PENDIENTE", cola.get(0).get("estado"));
        assertEquals(Arrays.asList("PENDIENTE|1"), leer("SELECT dia_estado||'|'||dia_estado_cambio FROM diario WHERE dia_codigo='5001'"));
    }

    @Test
    public void noFinalizaConUnEquipoSinRevisar() throws Exception {
        sembrar();
        revisar("M1");
        DetallePreventivoActivity detalle = abrir(pestanaPreventivos(), "5001");
        SwitchCompat finalizado = detalle.findViewById(R.id.finalizado);

        tocar(finalizado);
        assertFalse(finalizado.isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("PENDIENTE"), leer("SELECT dia_estado FROM diario WHERE dia_codigo='5001'"));
        assertTrue(enCola("estado_diario").isEmpty());
    }

    @Test
    public void navegaALaDireccionYLlamaAlTelefono() throws Exception {
        sembrar();
        DetallePreventivoActivity detalle = abrir(pestanaPreventivos(), "5001");

        detalle.findViewById(R.id.txt_direccion).performClick();
        Intent mapa = intent(detalle);
        assertEquals(Uri.parse("google.navigation:q=Calle Mayor 1, Zaragoza"), mapa.getData());
        assertEquals("com.google.android.apps.maps", mapa.getPackage());

        detalle.findViewById(R.id.txt_telefono).performClick();
        Intent llamada = intent(detalle);
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        assertEquals(Uri.parse("tel:976000111"), llamada.getData());
    }

    @Test
    public void operacionesDeLosEquiposConComentarioYFoto() throws Exception {
        sembrar();
        DetallePreventivoActivity detalle = abrir(pestanaPreventivos(), "5001");

        OperacionesActivity ops = operaciones(detalle, "M1");
        PantallaPrincipalTest.fichar(ops, R.id.floating_action_button1, PantallaPrincipalTest.posicion("gps", 40.4, -3.7),
                PantallaPrincipalTest.etiqueta((byte) 0x04, (byte) 0x22));
        assertEquals(Arrays.asList("VALIDAR MAQUINA|5001|0422"), leer("SELECT motivo||'|'||nro_preventivo||'|'||taguid FROM control_mantenimiento"));
        ((EditText) ops.findViewById(R.id.txt_comentarios)).setText("Correa gastada");
        elegirResultado(ops, "Revisar correa", 2);
        medir(ops, "Presión (bar)", "6.5");
        ops.findViewById(R.id.addArchivosAdjuntos).performClick();
        elegirDeLaGaleria(ops, imagen("maquina.JPG"));
        ops.onBackPressed();
        devolver(detalle, ops);

        assertEquals(Arrays.asList("OP-A|INCORRECTO|", "OP-B||6.5"),
                leer("SELECT opd_operacion||'|'||opd_resultado||'|'||opd_resultadon FROM opedia WHERE opd_codmaquina='M1' ORDER BY opd_operacion"));
        for (HashMap<String, String> h : enCola("opedia")) assertEquals("Correa gastada", h.get("opd_comentario"));
        assertEquals(2, enCola("opedia").size());
        assertEquals(1, leer("SELECT archivo FROM archivo_equipos WHERE cod_equipo='M1' AND cod_preventivo='5001'").size());
        assertEquals("M1", enCola("archivo_equipos").get(0).get("cod_equipo"));
        assertEquals(Arrays.asList("M1|1|Correa gastada", "M2||"), leer("SELECT dim_codmaq||'|'||dim_revisado||'|'||dim_comentarios FROM diamedi ORDER BY dim_codmaq"));
        assertEquals(Arrays.asList("1"), leer("SELECT revisado FROM equipos_preventivo WHERE equipo='M1'"));
        HashMap<String, String> m1 = enCola("equipos_preventivo").get(0);
        assertEquals("1", m1.get("revisado"));
        assertEquals("M1", m1.get("equipo"));

        // An operation of M2 whose type was never set is left out of its list
        Host.insert("operaciones_preventivo", "cod_preventivo", "5001", "operacion", "OP-C", "noperacion", "Limpiar filtro", "orden", "3");
        Host.insert("opedia", "opd_diario", "5001", "opd_codmaquina", "M2", "opd_operacion", "OP-C", "opd_resultado", "", "opd_resultadon", "");
        OperacionesActivity ops2 = operaciones(detalle, "M2");
        assertEquals(2, ((RecyclerView) ops2.findViewById(R.id.listViewOperaciones)).getAdapter().getItemCount());
        elegirResultado(ops2, "Revisar correa", 1);
        ops2.onBackPressed();
        devolver(detalle, ops2);

        assertEquals(Arrays.asList(""), leer("SELECT dim_revisado FROM diamedi WHERE dim_codmaq='M2'"));
        HashMap<String, String> m2 = enCola("equipos_preventivo").get(1);
        assertEquals("M2", m2.get("equipo"));
        assertEquals("", m2.get("revisado"));
    }

    @Test
    public void descargaYAbreUnDocumentoDelEquipo() throws Exception {
        sembrar();
        DetallePreventivoActivity detalle = abrir(pestanaPreventivos(), "5001");
        ListView equipos = detalle.findViewById(R.id.listViewEquiposAMantener);
        View fila = equipos.getAdapter().getView(posicion(equipos, "M1"), null, equipos);
        assertEquals(View.GONE, equipos.getAdapter().getView(posicion(equipos, "M2"), null, equipos).findViewById(R.id.btn_archivos).getVisibility());

        fila.findViewById(R.id.btn_archivos).performClick();
        idle();
        ListView documentos = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        assertEquals("Manual compresor", documentos.getAdapter().getItem(0));
        documentos.performItemClick(documentos.getAdapter().getView(0, null, documentos), 0, 0);
        Host.waitFor("the document opened", () -> shadowOf(detalle).peekNextStartedActivity() != null);

        Intent ver = intent(detalle);
        assertEquals(Intent.ACTION_VIEW, ver.getAction());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/docs/despiece_llenadora.pdf")), // as the viewer reads it
                Host.app().getContentResolver().openInputStream(ver.getData()).readAllBytes());
    }

    @Test
    public void agregaDosEquiposConFechaYHoraYBorraOtroSoloEnEsePreventivo() throws Exception {
        sembrar(); // and M2 in 5002 too
        Host.insert("diamedi", "dim_diario", "5002", "dim_codmaq", "M2", "dim_nombre", "Bomba", "dim_revisado", "");
        Host.insert("equipos_preventivo", "cod_preventivo", "5002", "equipo", "M2", "nequipo", "Bomba");
        DetallePreventivoActivity detalle = abrir(pestanaPreventivos(), "5001");
        for (String maquina : new String[]{"M7 - Torno", "M8 - Fresadora"}) {
            detalle.findViewById(R.id.addEquiposAMantener).performClick();
            EquiposActivity alta = (EquiposActivity) Host.next(detalle);
            Spinner maquinas = alta.findViewById(R.id.spinner_equipos);
            maquinas.setSelection(indice(maquinas, maquina));
            ((CheckBox) alta.findViewById(R.id.chk_revisado)).setChecked(true);
            alta.findViewById(R.id.fecha_text).performClick();
            elegirFecha(2026, 2, 21);
            alta.findViewById(R.id.hora_text).performClick();
            elegirHora(9, 5);
            assertEquals("2026-03-21", ((TextView) alta.findViewById(R.id.fecha_text)).getText().toString());
            assertEquals("09:05", ((TextView) alta.findViewById(R.id.hora_text)).getText().toString());
            shadowOf(alta).clickMenuItem(R.id.action_save);
            devolver(detalle, alta);
        }

        ListView equipos = detalle.findViewById(R.id.listViewEquiposAMantener);
        assertEquals(4, equipos.getAdapter().getCount());
        assertEquals(Arrays.asList("Fresadora|Sala C|1"), leer("SELECT nequipo||'|'||situacion||'|'||revisado FROM equipos_preventivo WHERE equipo='M8' AND cod_preventivo='5001'"));
        HashMap<String, String> cola = enCola("equipos_preventivo").get(1);
        assertEquals("M8", cola.get("equipo"));
        assertEquals(leer("SELECT _id FROM equipos_preventivo WHERE equipo='M8'").get(0), cola.get("idlocal"));

        equipos.getAdapter().getView(posicion(equipos, "M2"), null, equipos).findViewById(R.id.deleteEquipos).performClick();
        assertEquals(3, equipos.getAdapter().getCount());
        sinConexion(); // M7 and M8 stay queued
        equipos = abrir(volver(detalle), "5001").findViewById(R.id.listViewEquiposAMantener);
        assertEquals(3, equipos.getAdapter().getCount());
        assertEquals(Arrays.asList("M1||", "M7|1|2026-03-21 09:05:00", "M8|1|2026-03-21 09:05:00"),
                leer("SELECT dim_codmaq||'|'||dim_revisado||'|'||COALESCE(dim_fecha_revisado, '') FROM diamedi WHERE dim_diario='5001' ORDER BY dim_codmaq"));
        assertEquals(Arrays.asList("M1", "M7", "M8"), leer("SELECT equipo FROM equipos_preventivo WHERE cod_preventivo='5001' ORDER BY equipo"));
        assertEquals(Arrays.asList("M2"), leer("SELECT dim_codmaq FROM diamedi WHERE dim_diario='5002'"));
        assertEquals(Arrays.asList("M2"), leer("SELECT equipo FROM equipos_preventivo WHERE cod_preventivo='5002'"));
        equipos.getAdapter().getView(posicion(equipos, "M8"), null, equipos).findViewById(R.id.deleteEquipos).performClick(); // not sent yet
        assertEquals(1, enCola("equipos_preventivo").size());
        assertEquals("M7", enCola("equipos_preventivo").get(0).get("equipo"));
    }

    @Test
    public void manoDeObraGastoAdjuntoFirmaYObservaciones() throws Exception {
        sembrar();
        DetallePreventivoActivity detalle = abrir(pestanaPreventivos(), "5001");

        trabajar(detalle, new int[]{8, 0}, new int[]{9, 30});
        assertEquals(Arrays.asList("OP1|08:00|09:30"), leer("SELECT usuario||'|'||desde||'|'||hasta FROM mano_de_obra_preventivo WHERE cod_preventivo='5001'"));
        assertEquals("09:30", enCola("mano_de_obra_preventivo").get(0).get("hasta"));

        for (int hora : new int[]{10, 11}) { // edited while queued, then once on the server, its start too
            String hasta = hora + ":15", desde = hora == 10 ? "08:00" : "07:45";
            ListView manos = detalle.findViewById(R.id.listViewManoObra);
            manos.getAdapter().getView(0, null, manos).findViewById(R.id.txt_hasta_mano_obra).performClick();
            ManoDeObraActivity edicion = (ManoDeObraActivity) Host.next(detalle);
            if (hora == 11) {
                edicion.findViewById(R.id.desde_text).performClick();
                elegirHora(7, 45);
            }
            edicion.findViewById(R.id.hasta_text).performClick();
            elegirHora(hora, 15);
            shadowOf(edicion).clickMenuItem(R.id.action_save);
            devolver(detalle, edicion);
            assertEquals(Arrays.asList("OP1|" + desde + "|" + hasta), leer("SELECT usuario||'|'||desde||'|'||hasta FROM mano_de_obra_preventivo WHERE cod_preventivo='5001'"));
            assertEquals(hasta, enCola("mano_de_obra_preventivo").get(0).get("hasta"));
            assertEquals(1, enCola("mano_de_obra_preventivo").size());
            Host.waitFor("the edited labour listed", () -> hasta.equals(((ManoDeObra) manos.getAdapter().getItem(0)).getHasta()));

            Activity main = volver(detalle);
            Host.waitFor("the labour sent", () -> SQLiteAdapter.offlineList.isEmpty());
            assertEquals(Arrays.asList(desde + "-" + hasta), manoDeObraEnElServidor("5001"));
            detalle = abrir(main, "5001");
        }

        gastar(detalle, "Correa", "12.5", "2");
        assertEquals(Arrays.asList("Correa|12.5|2"), leer("SELECT material||'|'||precio||'|'||unidades FROM gastos_preventivo WHERE cod_preventivo='5001'"));
        assertEquals("Correa", enCola("gastos_preventivo").get(0).get("material"));
        gastar(detalle, "Correa", "12.5", "2"); // the same material again, then one of the two deleted
        ListView gastos = detalle.findViewById(R.id.listViewGASTOMATERIAL);
        gastos.getAdapter().getView(0, null, gastos).findViewById(R.id.deleteGastos).performClick();
        assertEquals(Arrays.asList("Correa|12.5|2"), leer("SELECT material||'|'||precio||'|'||unidades FROM gastos_preventivo WHERE cod_preventivo='5001'"));

        detalle.findViewById(R.id.addArchivosAdjuntos).performClick();
        elegirDeLaGaleria(detalle, imagen("filtro.JPG"));
        String adjunto = leer("SELECT archivo FROM archivo_preventivo WHERE cod_preventivo='5001'").get(0);
        assertTrue(adjunto.startsWith("PREVENTIVO_5001_") && adjunto.endsWith(".JPG"));
        assertEquals(adjunto, enCola("archivo_preventivo").get(0).get("archivo"));

        assertTrue(firmar(detalle) instanceof ActivitySignActivity);
        assertTrue(new File(StaticVars.rutaDisco + "/DorlaTo/PREVENTIVO_5001_FIRMA.png").length() > 0);
        assertEquals(Arrays.asList("PREVENTIVO_5001_FIRMA.png"), leer("SELECT archivo FROM firmas_preventivo WHERE cod_preventivo='5001'"));
        assertEquals("5001", enCola("firmas_preventivo").get(0).get("cod_preventivo"));

        ((EditText) detalle.findViewById(R.id.txt_rep_obs)).setText("Filtro cambiado");
        detalle.onBackPressed();
        assertEquals(Arrays.asList("Filtro cambiado|1"), leer("SELECT dia_observaciones||'|'||dia_observaciones_cambio FROM diario WHERE dia_codigo='5001'"));
        assertEquals("Filtro cambiado", enCola("observaciones_diario").get(0).get("dia_observaciones"));
        assertEquals(MainActivity.class.getName(), intent(detalle).getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void creaUnPreventivoConEquipoGastoYFirmaTrasAbrirOtro() throws Exception {
        sembrar(); // and M8 in 5002
        Host.insert("equipos_preventivo", "cod_preventivo", "5002", "equipo", "M8", "nequipo", "Fresadora");
        Activity main = volver(abrir(pestanaPreventivos(), "5001"));
        main.findViewById(R.id.btn_agregar_preventivo).performClick();
        AgregarPreventivoActivity nuevo = (AgregarPreventivoActivity) Host.next(main);
        assertEquals("Agregar Preventivo: 5004", ((TextView) nuevo.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("", ((TextView) nuevo.findViewById(R.id.txt_rep_obs)).getText().toString());
        ListView equipos = nuevo.findViewById(R.id.listViewEquiposAMantener);
        assertEquals(0, equipos.getAdapter().getCount());

        ((EditText) nuevo.findViewById(R.id.txt_descripcion)).setText("Revisión de extintores");
        ((EditText) nuevo.findViewById(R.id.txt_rep_obs)).setText("Planta baja");
        nuevo.findViewById(R.id.addEquiposAMantener).performClick();
        EquiposActivity alta = (EquiposActivity) Host.next(nuevo);
        Spinner maquinas = alta.findViewById(R.id.spinner_equipos);
        maquinas.setSelection(indice(maquinas, "M8 - Fresadora"));
        shadowOf(alta).clickMenuItem(R.id.action_save);
        devolver(nuevo, alta);
        assertEquals(1, equipos.getAdapter().getCount());
        HashMap<String, String> cola = enCola("equipos_preventivo").get(0);
        assertEquals("M8|Fresadora|5004", cola.get("equipo") + "|" + cola.get("nequipo") + "|" + cola.get("cod_preventivo"));
        assertEquals(leer("SELECT _id FROM equipos_preventivo WHERE cod_preventivo='5004' AND equipo='M8'").get(0), cola.get("idlocal"));
        equipos.getAdapter().getView(0, null, equipos).findViewById(R.id.deleteEquipos).performClick(); // this one only
        assertTrue(enCola("equipos_preventivo").isEmpty());
        assertEquals(Arrays.asList("5002"), leer("SELECT cod_preventivo FROM equipos_preventivo WHERE equipo='M8'"));
        for (int hora : new int[]{8, 10}) { // the same worker twice, and the same material, then one of each deleted
            trabajar(nuevo, new int[]{hora, 0}, new int[]{hora + 1, 0});
            gastar(nuevo, "Precinto", "1.5", "4");
        }
        ListView manos = nuevo.findViewById(R.id.listViewManoObra), gastos = nuevo.findViewById(R.id.listViewGASTOMATERIAL);
        manos.getAdapter().getView(0, null, manos).findViewById(R.id.deleteManoObra).performClick();
        gastos.getAdapter().getView(0, null, gastos).findViewById(R.id.deleteGastos).performClick();
        assertEquals(Arrays.asList("OP1|08:00"), leer("SELECT usuario||'|'||desde FROM mano_de_obra_preventivo WHERE cod_preventivo='5004'"));
        Activity firma = firmar(nuevo);
        assertTrue(firma instanceof ActivitySignPreventivoActivity);
        assertTrue(Host.oscuros(StaticVars.rutaDisco + "/DorlaTo/PREVENTIVO_5004_FIRMA.png") > 1000);
        assertEquals("PNG", new String(Files.readAllBytes(Paths.get(StaticVars.rutaDisco, "DorlaTo", "PREVENTIVO_5004_FIRMA.png")), 1, 3, "US-ASCII"));
        devolver(nuevo, firma); // the "Firma" box shows the strokes
        assertTrue(((BitmapDrawable) ((ImageView) nuevo.findViewById(R.id.firma)).getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeFile(StaticVars.rutaDisco + "/DorlaTo/PREVENTIVO_5004_FIRMA.png")));

        nuevo.findViewById(R.id.floating_action_button1).performClick();
        assertEquals(Arrays.asList("OP1|CURSO|Revisión de extintores|Planta baja"),
                leer("SELECT dia_operario||'|'||dia_estado||'|'||dia_descripcion||'|'||dia_observaciones FROM diario WHERE dia_codigo='5004'"));
        assertEquals(Arrays.asList("Precinto"), leer("SELECT material FROM gastos_preventivo WHERE cod_preventivo='5004'"));
        assertEquals("5004", enCola("gastos_preventivo").get(0).get("cod_preventivo"));
        assertEquals(Arrays.asList("PREVENTIVO_5004_FIRMA.png"), leer("SELECT archivo FROM firmas_preventivo WHERE cod_preventivo='5004'"));
        assertEquals("5004", enCola("firmas_preventivo").get(0).get("cod_preventivo"));
        assertTrue(enCola("firmas_correctivo").isEmpty());
        assertEquals(Arrays.asList("Revisión mensual|"), leer("SELECT dia_observaciones||'|'||COALESCE(modificado, '') FROM diario WHERE dia_codigo='5001'"));

        Activity vuelta = Host.next(nuevo);
        assertTrue(vuelta instanceof MainActivity);
        ((BottomNavigationView) vuelta.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_dashboard);
        idle();
        assertEquals(3, ((ListView) vuelta.findViewById(R.id.listViewPreventivo)).getAdapter().getCount());
    }

    @Test
    public void elComentarioDeLaOperacionLlegaAlServidor() throws Exception {
        sembrar();
        DetallePreventivoActivity detalle = abrir(pestanaPreventivos(), "5001");
        OperacionesActivity ops = operaciones(detalle, "M1");
        ((EditText) ops.findViewById(R.id.txt_comentarios)).setText("Ruido en el motor");
        elegirResultado(ops, "Revisar correa", 1);
        ops.onBackPressed();
        devolver(detalle, ops);
        detalle.onBackPressed();
        Host.next(detalle);
        Host.waitFor("the DDP connection", () -> GetInfoService.mMeteor.isConnected());

        Host.waitFor("the operation on the server", () -> recibidos("opedia").length() == 1);
        JSONObject operacion = recibidos("opedia").getJSONObject(0);
        assertEquals("OP-A", operacion.getString("opd_operacion"));
        assertEquals("Ruido en el motor", operacion.getString("opd_comentario"));
    }
}
