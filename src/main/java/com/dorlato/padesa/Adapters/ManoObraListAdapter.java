/*
 * Shows labour entries in a list, one freshly inflated row per entry with user, date and start and
 * end times. A row whose end time is empty offers a finish button; pressing it stamps the current
 * HH:mm as end time (and as start time if that is empty), redraws the list and passes the entry
 * and stamp to the listener. setOnDataChangeListener must be called before any finish button is
 * pressed, since the click calls the listener without a check.
 */
package com.dorlato.padesa.Adapters;

import android.app.Activity;
import android.content.Context;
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
import com.dorlato.padesa.models.ManoDeObra;
import com.dorlato.padesa.utils.SQLiteAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ManoObraListAdapter extends ArrayAdapter<ManoDeObra> {
    protected static final String LOG_TAG = ManoObraListAdapter.class.getSimpleName();
    OnDataChangeListener mOnDataChangeListener;
    /**
     * Rewritten on every getView call; the click handler reads this field, not a per-row copy, so
     * at click time it holds the last row built, which is why the handler reloads its entry by
     * position first.
     */
    private ManoDeObraHolder holder;
    private int layoutResourceId;
    private Context context;
    private List<ManoDeObra> items;
    private SQLiteAdapter mySQLiteAdapter;

    public ManoObraListAdapter(Context context, int layoutResourceId, List<ManoDeObra> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    @Override
    public ManoDeObra getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        this.holder = null;
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View row = inflater.inflate(layoutResourceId, parent, false);
        holder = new ManoDeObraHolder();
        holder.ManoDeObra = items.get(position);
        holder.rel_main = row.findViewById(R.id.rel_main);
        holder.deleteManoObra = row.findViewById(R.id.deleteManoObra);
        // The delete button and text views carry the row's entry as their tag, for code that reads
        // it back from the view.
        holder.deleteManoObra.setTag(this.holder.ManoDeObra);

        holder.btn_finalizar = row.findViewById(R.id.btn_finalizar);
        holder.btn_finalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.ManoDeObra = items.get(position);

                // Locale.UK fixes the digits and 24-hour form, giving stamps such as 14:05;
                // seconds are dropped.
                String _d = new SimpleDateFormat("HH:mm", Locale.UK).format(new Date());

                // An entry finished without a start gets both times set to the same stamp, e.g.
                // desde and hasta both 14:05.
                if (holder.ManoDeObra.getDesde().equals("")) {
                    holder.ManoDeObra.setDesde(_d);
                }

                holder.ManoDeObra.setHasta(_d);
                // Redraws every row; setupItem then sees a non-empty hasta and swaps the button
                // for the end time.
                notifyDataSetChanged();
                mOnDataChangeListener.onDataChanged(holder.ManoDeObra, _d);

            }
        });

        holder.usuario = row.findViewById(R.id.txt_usuario_mano_obra);
        holder.usuario.setTag(this.holder.ManoDeObra);

        holder.fecha = row.findViewById(R.id.txt_fecha_mano_obra);
        holder.fecha.setTag(this.holder.ManoDeObra);

        holder.desde = row.findViewById(R.id.txt_desde_mano_obra);
        holder.desde.setTag(this.holder.ManoDeObra);

        holder.hasta = row.findViewById(R.id.txt_hasta_mano_obra);
        holder.hasta.setTag(this.holder.ManoDeObra);

        row.setTag(holder);

        this.setupItem(holder);
        return row;
    }

    private void setupItem(ManoDeObraHolder holder) {
        holder.usuario.setText(holder.ManoDeObra.getNombre_usuario());

        String _fecha = holder.ManoDeObra.getFecha();

        holder.fecha.setText(_fecha);
        holder.desde.setText(holder.ManoDeObra.getDesde());
        holder.hasta.setText(holder.ManoDeObra.getHasta());

        // An empty end time means the entry is still open: the button shows and the end-time label
        // is removed from the layout with GONE.
        if (holder.ManoDeObra.getHasta().equals("")) {
            holder.btn_finalizar.setVisibility(View.VISIBLE);
            holder.hasta.setVisibility(View.GONE);
        } else {
            holder.btn_finalizar.setVisibility(View.GONE);
            holder.hasta.setVisibility(View.VISIBLE);
        }

        // Entries with a non-empty idremoto are shaded light grey; entries without one stay white.
        if (!holder.ManoDeObra.getIdremoto().equals("")) {
            holder.rel_main.setBackgroundColor(Color.parseColor("#f5f5f5"));

        } else {
            holder.rel_main.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }

    public interface OnDataChangeListener {

        void onDataChanged(ManoDeObra item, String time);
    }

    public static class ManoDeObraHolder {
        Button btn_finalizar;
        TextView usuario;
        TextView fecha;
        TextView desde;
        TextView hasta;
        ManoDeObra ManoDeObra;
        ImageButton deleteManoObra;
        public RelativeLayout rel_main;
    }
}
