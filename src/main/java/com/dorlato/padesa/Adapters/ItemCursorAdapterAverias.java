/*
 * Lists Averia records, each row showing its codigo and nombre. getView inflates a fresh row per
 * position, stores the two text views and the item in an AveriaHolder set as the row's tag, and
 * setupItem copies the two values into them. A caller can register an OnClickChangeListener
 * through setChangeListener, which keeps it in a field.
 */
package com.dorlato.padesa.Adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlato.padesa.R;
import com.dorlato.padesa.models.Averia;
import com.dorlato.padesa.utils.SQLiteAdapter;

import java.util.List;

public class ItemCursorAdapterAverias extends ArrayAdapter<Averia> {


    private SQLiteAdapter mySQLiteAdapter;

    private int layoutResourceId;
    private Cursor c;
    private Context context;
    private double _x;
    private double _y;
    private double __stock = 0;
    private boolean isTouched = false;

    /**
     * Set only through setChangeListener; stays null until a listener is registered.
     */
    OnClickChangeListener mOnClickChangeListener;
    private final List<Averia>items;
    private AveriaHolder holder;


    public ItemCursorAdapterAverias(Context context, int layoutResourceId, List<Averia> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;

        this.items=items;
    }

    @Override
    public Averia getItem(int position)
    {
        return items.get(position);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = null;
        holder = null;
        // The context given to the constructor has to be an Activity, or this cast throws
        // ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        row = inflater.inflate(layoutResourceId, parent, false);
        holder = new AveriaHolder();
        holder.averia = items.get(position);

        holder._txt_codigo= (TextView)row.findViewById(R.id.txt_codigo);
        holder._txt_nombre = (TextView)row.findViewById(R.id.txt_nombre);

        // Tagging the row with its holder lets the row's Averia and views be recovered from the
        // View alone.
        row.setTag(holder);
        setupItem(holder);
        return row;
    }

    private void setupItem(final AveriaHolder holder) {

        String  codigo = holder.averia.getCodigo();
        String nombre = holder.averia.getNombre();

        holder._txt_codigo.setText(codigo);
        holder._txt_nombre.setText(nombre);

    }


    /**
     * Callback carrying two strings, a type and a notice value, for change events.
     */
    public interface OnClickChangeListener {
        public void onClickChangeListener(String tipo, String aviso);
    }


    /**
     * Replaces any listener set before; passing null clears it.
     */
    public void setChangeListener(OnClickChangeListener onClickChangeListener) {
        this.mOnClickChangeListener = onClickChangeListener;
    }
    public static class AveriaHolder
    {

        Averia averia;
        RelativeLayout _rlitem;
        TextView _txt_codigo;
        TextView _txt_nombre;
    }
}
