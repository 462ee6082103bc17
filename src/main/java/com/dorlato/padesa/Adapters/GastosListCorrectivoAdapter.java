/*
 * Shows a list of GastosCorrectivo records as rows with material, unit price, units, a computed
 * total and a delete button. getView inflates a new row for each position, gathers its views into
 * a GastosCorrectivoHolder set as the row's tag, and calls setupItem to fill them. Unlike the
 * background logic used elsewhere, rows here get no shading; only the texts and total are set.
 */
package com.dorlato.padesa.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorlato.padesa.R;
import com.dorlato.padesa.models.GastosCorrectivo;
import com.dorlato.padesa.utils.SQLiteAdapter;

import java.util.List;

public class GastosListCorrectivoAdapter extends ArrayAdapter<GastosCorrectivo> {

    protected static final String LOG_TAG = GastosListCorrectivoAdapter.class.getSimpleName();
    private int layoutResourceId;
    private Context context;
    private SQLiteAdapter mySQLiteAdapter;
    private List<GastosCorrectivo>items;
    /**
     * Points to the holder of the last row built; each getView call replaces it.
     */
    private GastosCorrectivoHolder holder;

    public GastosListCorrectivoAdapter(Context context, int layoutResourceId, List<GastosCorrectivo> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items=items;
    }

    @Override
    public GastosCorrectivo getItem(int position)
    {
        return items.get(position);
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View row = null;
        holder = null;
        // Requires an Activity as context; another Context type fails this cast with
        // ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        row = inflater.inflate(layoutResourceId, parent, false);
        holder = new GastosCorrectivoHolder();
        holder.GastosCorrectivo = items.get(position);
        holder.deleteGastos = (ImageButton)row.findViewById(R.id.deleteGastos);
        // Putting the item on the delete button as its tag lets the item be fetched from the
        // button itself through getTag().
        holder.deleteGastos.setTag(holder.GastosCorrectivo);
        holder.material = (TextView)row.findViewById(R.id.txt_material);
        holder.precio = (TextView)row.findViewById(R.id.txt_precio);
        holder.unidades = (TextView)row.findViewById(R.id.txt_Unidades);
        holder.Total = (TextView)row.findViewById(R.id.txt_Total);
        row.setTag(holder);
        setupItem(holder);
        return row;
    }

    private void setupItem(GastosCorrectivoHolder holder) {
        holder.material.setText(holder.GastosCorrectivo.getMaterial());
        holder.precio.setText(holder.GastosCorrectivo.getPrecio());
        holder.unidades.setText(holder.GastosCorrectivo.getUnidades());
        // Price and units are read back from their TextViews as doubles, so non-numeric text
        // throws NumberFormatException; precio "3" and unidades "1.5" yield 4.5, displayed as
        // "4.5".
        double t = Double.valueOf(holder.precio.getText().toString()) * Double.valueOf(holder.unidades.getText().toString());
        holder.Total.setText(String.valueOf(t));
    }

    public static class GastosCorrectivoHolder {
        GastosCorrectivo GastosCorrectivo;
        ImageButton deleteGastos;
        TextView material;
        TextView precio;
        TextView unidades;
        TextView Total;


    }
}
