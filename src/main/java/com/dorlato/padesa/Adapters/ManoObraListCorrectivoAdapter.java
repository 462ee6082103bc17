/*
 * Shows labour entries for a corrective order, one freshly inflated row per entry. The finish
 * button works only when the entry's date equals today's date formatted as yyyy-MM-dd: it then
 * stamps the current HH:mm as end time (and as start time if that is empty), redraws the list and
 * passes the entry and stamp to the listener; on any other date it shows an error dialog and
 * leaves the entry unchanged. The delete button is hidden while the shared StaticVars.estadoAviso
 * reads PENDIENTE DE REVISION. setOnDataChangeListener must be called before a successful finish.
 */
package com.dorlato.padesa.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlato.padesa.R;
import com.dorlato.padesa.models.ManoDeObraCorrectivo;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ManoObraListCorrectivoAdapter extends ArrayAdapter<ManoDeObraCorrectivo> {
    protected static final String LOG_TAG = ManoObraListCorrectivoAdapter.class.getSimpleName();
    OnDataChangeListener mOnDataChangeListener;
    /**
     * Rewritten on every getView call; the click handler reads this field, which by click time
     * holds the last row built, so it reloads the entry by position before changing it.
     */
    private ManoDeObraHolder holder;
    private int layoutResourceId;
    private Context context;
    private List<ManoDeObraCorrectivo> items;
    private SQLiteAdapter mySQLiteAdapter;

    public ManoObraListCorrectivoAdapter(Context context, int layoutResourceId, List<ManoDeObraCorrectivo> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    @Override
    public ManoDeObraCorrectivo getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        this.holder = null;
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View row = inflater.inflate(layoutResourceId, parent, false);
        holder = new ManoDeObraHolder();
        holder.ManoDeObraCorrectivo = items.get(position);

        holder.deleteManoObra = row.findViewById(R.id.deleteManoObra);
        // The delete button and text views carry the row's entry as their tag, for code that reads
        // it back from the view.
        holder.deleteManoObra.setTag(this.holder.ManoDeObraCorrectivo);

        holder.btn_finalizar = row.findViewById(R.id.btn_finalizar);
        holder.btn_finalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                // Today's date as yyyy-MM-dd text; the entry's fecha must use the same text form
                // to match, since the check is a plain string comparison.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
                String fechaActual = format.format(c.getTime());
                holder.ManoDeObraCorrectivo = items.get(position);
                String _d = new SimpleDateFormat("HH:mm", Locale.UK).format(new Date());
                String fechaInicial = holder.ManoDeObraCorrectivo.getFecha();
                String desde = holder.ManoDeObraCorrectivo.getDesde();
                // A null fecha makes equals return false, so it gets the dialog; a null desde on a
                // matching date throws at the check below.
                if (fechaActual.equals(fechaInicial)) {
                    if (desde.equals("")) {
                        holder.ManoDeObraCorrectivo.setDesde(_d);
                    }
                    holder.ManoDeObraCorrectivo.setHasta(_d);
                    notifyDataSetChanged();
                    mOnDataChangeListener.onDataChanged(holder.ManoDeObraCorrectivo, _d);
                } else {
                    // The only button just dismisses the dialog; the entry keeps its empty end
                    // time and the finish button stays.
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
                    builder1.setTitle("Error");
                    builder1.setMessage("Seleccione el Campo Desde");
                    builder1.setPositiveButton(
                            getContext().getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                }
                            });

                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                }
            }
        });

        holder.usuario = row.findViewById(R.id.txt_usuario_mano_obra);
        holder.usuario.setTag(this.holder.ManoDeObraCorrectivo);

        holder.fecha = row.findViewById(R.id.txt_fecha_mano_obra);
        holder.fecha.setTag(this.holder.ManoDeObraCorrectivo);

        holder.desde = row.findViewById(R.id.txt_desde_mano_obra);
        holder.desde.setTag(this.holder.ManoDeObraCorrectivo);

        holder.hasta = row.findViewById(R.id.txt_hasta_mano_obra);
        holder.hasta.setTag(this.holder.ManoDeObraCorrectivo);

        holder.rel_main = row.findViewById(R.id.rel_main);
        row.setTag(holder);

        this.setupItem(holder);
        return row;
    }

    private void setupItem(ManoDeObraHolder holder) {
        holder.usuario.setText(holder.ManoDeObraCorrectivo.getNombre_usuario());
        holder.fecha.setText(holder.ManoDeObraCorrectivo.getFecha());
        holder.desde.setText(holder.ManoDeObraCorrectivo.getDesde());
        holder.hasta.setText(holder.ManoDeObraCorrectivo.getHasta());

        String hasta = holder.ManoDeObraCorrectivo.getHasta();

        // Only PENDIENTE DE REVISION changes anything; the three listed states and any unlisted
        // one leave the delete button as inflated, and since every row is inflated anew a hidden
        // button never carries over. A null estadoAviso throws NullPointerException, because a
        // switch on a String dereferences it.
        switch (StaticVars.estadoAviso) {
            case "CURSO":
            case "ASIGNADO":
            case "REABIERTA":
                break;
            case "PENDIENTE DE REVISION":
                holder.deleteManoObra.setVisibility(View.GONE);
                break;
        }

        // An empty end time means the entry is still open: the button shows and the end-time label
        // is removed from the layout with GONE.
        if (hasta.equals("")) {
            holder.btn_finalizar.setVisibility(View.VISIBLE);
            holder.hasta.setVisibility(View.GONE);
        } else {
            holder.btn_finalizar.setVisibility(View.GONE);
            holder.hasta.setVisibility(View.VISIBLE);
        }

        // Entries with a non-empty idremoto are shaded light grey; entries without one stay white.
        if (!holder.ManoDeObraCorrectivo.getIdremoto().equals("")) {
            holder.rel_main.setBackgroundColor(Color.parseColor("#f5f5f5"));
        } else {
            holder.rel_main.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }

    public interface OnDataChangeListener {

        void onDataChanged(ManoDeObraCorrectivo item, String time);
    }

    public static class ManoDeObraHolder {
        Button btn_finalizar;
        TextView usuario;
        TextView fecha;
        TextView desde;
        TextView hasta;
        ManoDeObraCorrectivo ManoDeObraCorrectivo;
        ImageButton deleteManoObra;
        public RelativeLayout rel_main;
    }
}
