/*
 * Shows a list of Gastos records as rows with material, unit price, units, a computed total and a
 * delete button. getView inflates a new row for each position, collects its views into a
 * GastosHolder attached to the row, and passes that holder to setupItem. setupItem fills the
 * texts, multiplies price by units for the total, and shades the row by whether the record has a
 * remote id. getItem and getView both index into the list given to the constructor.
 */
package com.dorlato.padesa.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlato.padesa.R;
import com.dorlato.padesa.models.Gastos;
import com.dorlato.padesa.utils.SQLiteAdapter;

import java.util.List;

public class GastosListAdapter extends ArrayAdapter<Gastos> {

    protected static final String LOG_TAG = GastosListAdapter.class.getSimpleName();
    private int layoutResourceId;
    private Context context;
    private SQLiteAdapter mySQLiteAdapter;
    private List<Gastos>items;
    /**
     * Holds the holder of the row most recently built by getView and is replaced on every call;
     * setupItem uses the holder passed to it, not this field.
     */
    private GastosHolder holder;

    /**
     * The same list goes to ArrayAdapter and into items, so getItem and getView read exactly the
     * list the caller passed in.
     */
    public GastosListAdapter(Context context, int layoutResourceId, List<Gastos> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items=items;
    }

    @Override
    public Gastos getItem(int position)
    {
        return items.get(position);
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View row = null;
        holder = null;
        // The context must be an Activity; any other Context type makes this cast throw
        // ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        row = inflater.inflate(layoutResourceId, parent, false);
        holder = new GastosHolder();
        holder.Gastos = items.get(position);
        holder.rel_main = (RelativeLayout)row.findViewById(R.id.rel_main);
        holder.deleteGastos = (ImageButton)row.findViewById(R.id.deleteGastos);
        // The row's item is stored as the delete button's tag, so it can be read back from the
        // button with getTag() when the button is handled.
        holder.deleteGastos.setTag(holder.Gastos);
        holder.material = (TextView)row.findViewById(R.id.txt_material);
        holder.precio = (TextView)row.findViewById(R.id.txt_precio);
        holder.unidades = (TextView)row.findViewById(R.id.txt_Unidades);
        holder.Total = (TextView)row.findViewById(R.id.txt_Total);
        row.setTag(holder);
        setupItem(holder);
        return row;
    }

    private void setupItem(GastosHolder holder) {

        holder.material.setText(holder.Gastos.getMaterial());
        holder.precio.setText(holder.Gastos.getPrecio());
        holder.unidades.setText(holder.Gastos.getUnidades());
        // The total is parsed back from the texts just set, so both must be numeric or
        // Double.valueOf throws NumberFormatException; for example, precio "2.5" and unidades "4"
        // give 10.0, shown as "10.0".
        double t = Double.valueOf(holder.precio.getText().toString()) * Double.valueOf(holder.unidades.getText().toString());
        holder.Total.setText(String.valueOf(t));
        // Rows already synced with the server get a grey background
        if (!holder.Gastos.getIdremoto().equals("")) {
            // getIdremoto() must not return null, or the equals call throws NullPointerException.
            holder.rel_main.setBackgroundColor(Color.parseColor("#f5f5f5"));
        } else {
            holder.rel_main.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    public static class GastosHolder
    {
        public RelativeLayout rel_main;
        Gastos Gastos;
        ImageButton deleteGastos;
        TextView material;
        TextView precio;
        TextView unidades;
        TextView Total;


    }
}
