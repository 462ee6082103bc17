/*
 * Renders a list of Avisos as rows showing the notice code, date, description, company, building,
 * equipment, structure, detector name, a colored state label and read or unread styling. getView
 * inflates a fresh row per position, fills an AvisosHolder, points btnChange at the row's change
 * button and then calls setupItem, which binds the texts and wires that button. Clicking the
 * button sends a local broadcast with action NOTIFICATION_RESULT, "tipo" set to "gotoCambio" and
 * the notice's fields as extras, so whatever receiver is registered for that action handles the
 * change. The read state comes from avi_visto and the label and color from avi_estado.
 */
package com.dorlato.padesa.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorlato.padesa.R;
import com.dorlato.padesa.models.Avisos;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;

import java.util.List;

public class ItemCursorAdapterCorrectivo extends ArrayAdapter<Avisos> {

    private SQLiteAdapter mySQLiteAdapter;
    private int layoutResourceId;
    private Cursor c;
    private Context context;
    private double _x;
    private double _y;
    private double __stock = 0;
    private boolean isTouched = false;
    /**
     * Fetched again from the application context on every getView call; the click listener reads
     * this field at click time.
     */
    private LocalBroadcastManager broadcaster;
    private final List<Avisos>items;
    private AvisosHolder holder;
    /**
     * Action string for the Intent sent when a row's change button is clicked; a receiver must
     * filter on this same value.
     */
    public static final String NOTIFICATION_RESULT = "com.mastertool.backend.NotificationService.REQUEST_PROCESSED_GRID";
    /**
     * Shared field, not part of the holder: getView overwrites it for each row, so setupItem must
     * run right after the assignment to wire the button of the row just built.
     */
    private ImageButton btnChange;

    public ItemCursorAdapterCorrectivo(Context context, int layoutResourceId, List<Avisos> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    @Override
    public Avisos getItem(int position)
    {
        return items.get(position);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = null;
        holder = null;
        broadcaster = LocalBroadcastManager.getInstance(getContext().getApplicationContext());
        // The constructor's context must be an Activity or this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        row = inflater.inflate(layoutResourceId, parent, false);
        holder = new AvisosHolder();
        holder.avisos = items.get(position);
        holder.progressBarItem = (ProgressBar) row.findViewById(R.id.progressBarItem);
        holder._rlitem = (RelativeLayout)row.findViewById(R.id.rlitem);
        holder._txt_aviso = (TextView)row.findViewById(R.id.txt_aviso);
        holder._txt_fecha = (TextView)row.findViewById(R.id.txt_fecha);
        holder._txt_descripcion = (TextView)row.findViewById(R.id.txt_descripcion);
        holder._txt_empresa = (TextView)row.findViewById(R.id.txt_empresa);
        holder._txt_edificio= (TextView)row.findViewById(R.id.txt_edificio);
        holder._txt_equipo = (TextView)row.findViewById(R.id.txt_equipo);
        holder._txt_estructura = (TextView)row.findViewById(R.id.txt_estructura);
        holder.avi_urgencia = (TextView)row.findViewById(R.id.avi_urgencia);
        holder._status_aviso = (TextView)row.findViewById(R.id.status_aviso);
        holder._avi_estado = (TextView)row.findViewById(R.id.avi_estado);
        holder._txt_detector = (TextView) row.findViewById(R.id.txt_detector);
        // The button is found per row but kept in the adapter field; the following setupItem call
        // is what attaches the listener to this specific button.
        btnChange = (ImageButton)row.findViewById(R.id.btnChange);
        row.setTag(holder);
        setupItem(holder);
        return row;
    }

    /**
     * Every string read here except avi_visto is used with equals or in the switch without a null
     * check, so modificado, avi_estado, avi_detector and avi_responsable must not be null or a
     * NullPointerException follows.
     */
    private void setupItem(final AvisosHolder holder) {
        final String  avi_codigo = holder.avisos.getAvi_codigo();
        final String avi_nempresa= holder.avisos.getAvi_nempresa();
        final String avi_nedificio = holder.avisos.getAvi_nedificio();
        final String avi_nins = holder.avisos.getAvi_nins();
        final String avi_nmaquina = holder.avisos.getAvi_nmaquina();
        final String avi_nequipo = holder.avisos.getAvi_nequipo();
        String avi_visto = holder.avisos.getAvi_visto();
        final String avi_fecha = holder.avisos.getAvi_fecha();
        final String avi_averia = holder.avisos.getAvi_averia();
        final String avi_nestructura = holder.avisos.getAvi_nestructura();
        final String avi_urgencia = holder.avisos.getAvi_urgencia();
        final String avi_situacion = holder.avisos.getAvi_situacion();
        final String avi_detector = holder.avisos.getAvi_detector();
        final String avi_responsable = holder.avisos.getAvi_responsable();
        final String detector_nombre = holder.avisos.getDetector_nombre();
        final String avi_estado = holder.avisos.getAvi_estado();
        final String modificado = holder.avisos.getModificado();
        final String avi_despachador = holder.avisos.getAvi_despachador();

        // The listener captures this row's holder parameter, so a click sends the data of the
        // notice shown in that row even after the holder field moves on to later rows.
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(NOTIFICATION_RESULT);
                    intent.putExtra("tipo", "gotoCambio");
                    intent.putExtra("aviso", holder.avisos.getAvi_codigo());
                    // Both "id" and "idlocal" carry get_id(), and both "aviso" and "avi_codigo"
                    // carry the notice code, so receivers may read either key.
                    intent.putExtra("id", holder.avisos.get_id());
                    intent.putExtra("idlocal", holder.avisos.get_id());
                    intent.putExtra("avi_codigo", holder.avisos.getAvi_codigo());
                    intent.putExtra("avi_averia",holder.avisos.getAvi_averia());
                    intent.putExtra("avi_estado",holder.avisos.getAvi_estado());
                    intent.putExtra("avi_detector",holder.avisos.getAvi_detector());
                    intent.putExtra("avi_responsable",holder.avisos.getAvi_responsable());
                    intent.putExtra("avi_observaciones",holder.avisos.getAvi_observaciones());
                    intent.putExtra("avi_motivo_reapertura",holder.avisos.get_Avi_motivo_reapertura());
                    intent.putExtra("avi_categoria",holder.avisos.getAvi_categoria());
                    intent.putExtra("avi_despachador",holder.avisos.getAvi_despachador());
                    intent.putExtra("operador",holder.avisos.getAvi_operario());
                    broadcaster.sendBroadcast(intent);
                } catch (Exception ex) {
                    // Any failure while building or sending the Intent is logged under the
                    // "ERROR:" tag and swallowed, so the click has no visible effect.
                    Log.e("ERROR:", ex.toString());
                }
            }
        });

        if (modificado.equals("1")) {
            holder._rlitem.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            holder._rlitem.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        holder._txt_aviso.setText("Aviso Nº: "+avi_codigo);
        holder._txt_fecha.setText(avi_fecha);
        holder._txt_descripcion.setText(avi_averia);
        holder._txt_empresa.setText(avi_nempresa);
        holder._txt_edificio.setText(avi_nedificio);
        holder._txt_equipo.setText(avi_nmaquina);
        holder._txt_estructura.setText(avi_nestructura);
        // Only finished notices show the state text; INVISIBLE hides it but keeps its space in the
        // layout.
        if (avi_estado.equals("FINALIZADO")) {
            holder._avi_estado.setText(avi_estado);
        }else{
            holder._avi_estado.setVisibility(View.INVISIBLE);

        }
        if (avi_detector.equals(StaticVars.operador)){
            if (avi_estado.equals("PENDIENTE DE REVISION")){

            }else{

            }
        }
        // Notices pending review lose the change button entirely; GONE also frees its layout
        // space.
        if (avi_estado.equals("PENDIENTE DE REVISION")){
            btnChange.setVisibility(View.GONE);
        }
        if (avi_responsable.equals(StaticVars.operador)) {
            if (avi_estado.equals("CURSO")){

            } else {

            }
        }
        if (avi_responsable.equals(StaticVars.operador)) {
            if (avi_estado.equals("REABIERTA")){

            } else {

            }
        }
        if (avi_detector.equals(StaticVars.operador)) {

        } else {

        }

            // The detector's name is shown on every row, whatever the detector comparisons above
            // decide.
            holder._txt_detector.setText(detector_nombre);

            // Maps each known state to a label and a background color, e.g. "CURSO" shows "Curso"
            // on #00a3e8; any other state leaves the label as inflated from the layout.
            switch (avi_estado){
                case "PENDIENTE DE REVISION":
                    holder.avi_urgencia.setText("Pendiente de Revision");
                    holder.avi_urgencia.setBackgroundColor(Color.parseColor("#fe572d"));
                    break;
                case "ASIGNADO":
                    holder.avi_urgencia.setText("Asignado");
                    holder.avi_urgencia.setBackgroundColor(Color.parseColor("#fef200"));
                    break;
                case "CURSO":
                    holder.avi_urgencia.setText("Curso");
                    holder.avi_urgencia.setBackgroundColor(Color.parseColor("#00a3e8"));
                    break;
                case "FINALIZADO":
                    holder.avi_urgencia.setText("Finalizada");
                    holder.avi_urgencia.setBackgroundColor(Color.parseColor("#02df01"));
                    break;
                case "ANULADO":
                    holder.avi_urgencia.setText("Anulada");
                    holder.avi_urgencia.setBackgroundColor(Color.parseColor("#ff6666"));
                    break;
                case "REABIERTA":
                    holder.avi_urgencia.setText("Reabierta");
                    holder.avi_urgencia.setBackgroundColor(Color.parseColor("#990000"));
                    break;
            }



        // A missing visto value is treated as "0", so the row is styled as unread.
        if (avi_visto==null){
            avi_visto="0";
        }


        // This background replaces the one set from modificado above, so the read state decides
        // the row's final color: grey for read, white for unread.
        if (avi_visto.equals("1")) {
            holder._txt_aviso.setTypeface(holder._txt_aviso.getTypeface(), Typeface.NORMAL);
            holder._txt_fecha.setTypeface(holder._txt_fecha.getTypeface(), Typeface.NORMAL);
            holder._txt_empresa.setTypeface(holder._txt_empresa.getTypeface(), Typeface.NORMAL);
            holder._txt_edificio.setTypeface(holder._txt_edificio.getTypeface(), Typeface.NORMAL);
            holder._txt_estructura .setTypeface(holder._txt_estructura .getTypeface(), Typeface.NORMAL);
            holder._txt_equipo .setTypeface(holder._txt_equipo .getTypeface(), Typeface.NORMAL);
            holder._rlitem.setBackgroundColor(Color.parseColor("#f5f5f5"));
            holder._status_aviso.setText("Leido");
            // Read rows set the code's text size to 16 scaled pixels; unread rows keep the size
            // from the layout.
            holder._txt_aviso.setTextSize(16);
        } else {
            // setTypeface with the current typeface keeps the font family and only switches the
            // style to bold.
            holder._txt_aviso.setTypeface(holder._txt_aviso.getTypeface(), Typeface.BOLD);
            holder._txt_fecha.setTypeface(holder._txt_fecha.getTypeface(), Typeface.BOLD);
            holder._txt_empresa.setTypeface(holder._txt_empresa.getTypeface(), Typeface.BOLD);
            holder._txt_edificio.setTypeface(holder._txt_edificio.getTypeface(), Typeface.BOLD);
            holder._txt_estructura .setTypeface(holder._txt_estructura .getTypeface(), Typeface.BOLD);
            holder._txt_equipo .setTypeface(holder._txt_equipo .getTypeface(), Typeface.BOLD);
            holder._rlitem.setBackgroundColor(Color.parseColor("#ffffff"));
            holder._status_aviso.setText("No Leido");

        }

    }

    /**
     * Holds one row's notice and the views setupItem writes to; it is set as the row's tag.
     */
    public static class AvisosHolder
    {
        RelativeLayout _rel_middle;
        ProgressBar progressBarItem;
        Avisos avisos;
        RelativeLayout _rlitem;
        TextView _txt_aviso;
        TextView _txt_fecha;
        TextView _txt_descripcion;
        TextView _txt_empresa;
        TextView _txt_equipo;
        TextView _txt_edificio;
        TextView _txt_estructura;
        TextView avi_urgencia;
        TextView _status_aviso;
        TextView _txt_detector;
        TextView _avi_estado;


    }

}
