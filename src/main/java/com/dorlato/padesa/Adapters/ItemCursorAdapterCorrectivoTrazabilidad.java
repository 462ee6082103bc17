package com.dorlato.padesa.Adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.dorlato.padesa.models.Correctivo;
import com.dorlato.padesa.utils.SQLiteAdapter;

import java.util.List;

public class ItemCursorAdapterCorrectivoTrazabilidad extends ArrayAdapter<Correctivo> {

    private CorrectivoHolder holder;
    private int layoutResourceId;
    private Context context;
    private final List<Correctivo> items;
    private SQLiteAdapter mySQLiteAdapter;
    private Cursor c;
    private double _x,_y,__stock = 0;
    private boolean isTouched = false;
    private ImageButton btnChange;
    public static final String NOTIFICATION_RESULT = "com.mastertool.backend.NotificationService.REQUEST_PROCESSED_GRID";
    private LocalBroadcastManager broadcaster;

    public ItemCursorAdapterCorrectivoTrazabilidad(Context context, int layoutResourceId, List<Correctivo> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    @Override
    public Correctivo getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        holder = null;

        broadcaster = LocalBroadcastManager.getInstance(getContext().getApplicationContext());

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        row = inflater.inflate(layoutResourceId, parent, false);

        holder = new CorrectivoHolder();
        holder.correctivo = items.get(position);
        holder.progressBarItem = row.findViewById(R.id.progressBarItem);

        holder._rlitem = row.findViewById(R.id.rlitem);
        holder._txt_aviso = row.findViewById(R.id.txt_aviso);
        holder._txt_fecha = row.findViewById(R.id.txt_fecha);
        holder._txt_descripcion = row.findViewById(R.id.txt_descripcion);
        holder._txt_empresa = row.findViewById(R.id.txt_empresa);
        holder._txt_edificio = row.findViewById(R.id.txt_edificio);
        holder._txt_equipo = row.findViewById(R.id.txt_equipo);
        holder._txt_estructura = row.findViewById(R.id.txt_estructura);
        holder.avi_urgencia = row.findViewById(R.id.avi_urgencia);
        holder._status_aviso = row.findViewById(R.id.status_aviso);
        holder._avi_estado = row.findViewById(R.id.avi_estado);
        holder._txt_detector = row.findViewById(R.id.txt_detector);
        holder._txt_estructura = row.findViewById(R.id.txt_estructura);
        holder._txt_Maquina = row.findViewById(R.id.txt_Maquina);
        holder._txt_Averia = row.findViewById(R.id.txt_Averia);
        holder._txt_Horas = row.findViewById(R.id.txt_Horas);

        holder._txt_Horas = row.findViewById(R.id.txt_Horas);
        holder._txt_responsable = row.findViewById(R.id.txt_responsable);

        btnChange = row.findViewById(R.id.btnChange);

        row.setTag(holder);

        setupItem(holder);

        return row;

    }

    private void setupItem(CorrectivoHolder holder) {

        String codigo_correctivo = holder.correctivo.getAvi_codigo();
        String avi_visto = holder.correctivo.getAvi_visto();
        String avi_fecha = holder.correctivo.getAvi_fecha();
        String _estado = holder.correctivo.getAvi_estado();
        String estructura = holder.correctivo.getEstructura();
        String maquina = holder.correctivo.getMaquina();
        String averia = holder.correctivo.getAveria();
        String total_horas = holder.correctivo.getHorasTrabajadas();
        String llamador = holder.correctivo.getAvi_llmador();

        holder._rlitem.setBackgroundColor(Color.parseColor("#ffffff"));
        holder._txt_aviso.setText("Aviso Nº: " + codigo_correctivo);
        holder._txt_fecha.setText(avi_fecha);
        holder._txt_estructura.setText(estructura);
        holder._txt_Maquina.setText(maquina);
        holder._txt_Averia.setText(averia);
        holder._txt_Horas.setText(total_horas);
        holder._txt_responsable.setText(llamador);

        int iconcolor = -1;

        switch(_estado) {
            case "REABIERTA": iconcolor= 0;
                break;
            case "ANULADO": iconcolor= 1;
                break;
            case "CURSO": iconcolor= 2;
                break;
            case "FINALIZADO": iconcolor= 3;
                break;
            case "PENDIENTE DE REVISION": iconcolor= 4;
                break;
            case "ASIGNADO": iconcolor= 5;
                break;
        }

        switch (iconcolor) {
            case 0: holder.avi_urgencia.setText("Reabierta");
                holder.avi_urgencia.setBackgroundColor(Color.parseColor("#990000"));
                break;
            case 1: holder.avi_urgencia.setText("Anulada");
                holder.avi_urgencia.setBackgroundColor(Color.parseColor("#ff6666"));
                break;
            case 2: holder.avi_urgencia.setText("Curso");
                holder.avi_urgencia.setBackgroundColor(Color.parseColor("#00a3e8"));
                break;
            case 3: holder.avi_urgencia.setText("Finalizada");
                holder.avi_urgencia.setBackgroundColor(Color.parseColor("#02df01"));
                break;
            case 4: holder.avi_urgencia.setText("Pendiente de Revision");
                holder.avi_urgencia.setBackgroundColor(Color.parseColor("#fe572d"));
                break;
            case 5: holder.avi_urgencia.setText("Asignado");
                holder.avi_urgencia.setBackgroundColor(Color.parseColor("#fef200"));
                break;
        }

        if (avi_visto == null)
            avi_visto = "0";

        if (avi_visto.equals("1"))
        {
            holder._txt_aviso.setTypeface(holder._txt_aviso.getTypeface(), Typeface.NORMAL);
            holder._txt_fecha.setTypeface(holder._txt_fecha.getTypeface(), Typeface.NORMAL);
            holder._rlitem.setBackgroundColor(Color.parseColor("#f5f5f5"));
            holder._status_aviso.setText("Leido");
            holder._txt_aviso.setTextSize((float) 16.0);
        }
        else
        {
            holder._txt_aviso.setTypeface(holder._txt_aviso.getTypeface(), Typeface.BOLD);
            holder._txt_fecha.setTypeface(holder._txt_fecha.getTypeface(), Typeface.BOLD);
            holder._rlitem.setBackgroundColor(Color.parseColor("#ffffff"));
            holder._status_aviso.setText("No Leido");
        }

    }

    public static class CorrectivoHolder {
        Correctivo correctivo;
        RelativeLayout _rel_middle, _rlitem;
        ProgressBar progressBarItem;
        TextView avi_urgencia, _status_aviso, _txt_aviso, _txt_fecha, _txt_descripcion, _txt_detector, _txt_estructura,
                _txt_Maquina, _txt_Averia, _txt_Horas, _txt_edificio, _avi_estado, _txt_equipo, _txt_empresa,
                _txt_responsable;
    }

}
