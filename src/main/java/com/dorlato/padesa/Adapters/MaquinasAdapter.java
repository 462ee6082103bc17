/*
 * Lists machines from a cursor: each call moves the shared cursor to the requested position,
 * inflates a new row and fills its three labels with the series, machine name and structure name
 * columns. A failure while reading or filling is logged and the row is returned as far as it was
 * filled.
 */
package com.dorlato.padesa.Adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dorlato.padesa.R;
import com.dorlato.padesa.utils.SQLiteAdapter;

public class MaquinasAdapter extends SimpleCursorAdapter {
    private Context context;
    private int layoutResourceId;
    private double __stock = 0;
    private SQLiteAdapter mySQLiteAdapter;
    private double _x;
    private double _y;
    private Cursor c;
    private LayoutInflater mInflater;
    TextView txtId, txtName, txtEmail;

    public MaquinasAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
        this.c = c;
        this.context = context;
        this.layoutResourceId = layout;

    }

    @Override
    public View getView(final int pos, View inView, ViewGroup parent) {
        View v = inView;
        try {

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(layoutResourceId, parent, false);


            // Needed because the cursor is shared and keeps whatever position it was left at;
            // without it each row would repeat one record.
            this.c.moveToPosition(pos);


            // The cursor must include maq_Serie, maq_nombre and es_nombre; getColumnIndex gives -1
            // for a missing one, getString then throws, and all three labels stay as inflated.
            String Codigo = c.getString(c.getColumnIndex("maq_Serie"));
            String Nombre = c.getString(c.getColumnIndex("maq_nombre"));
            String Estructura = c.getString(c.getColumnIndex("es_nombre"));

            TextView txtCodigo = v.findViewById(R.id.txtCodigo);
            TextView txtNombre = v.findViewById(R.id.txtNombre);
            TextView txtEstructura = v.findViewById(R.id.txtEstructura);


            txtCodigo.setText(Codigo);
            txtNombre.setText(Nombre);
            txtEstructura.setText(Estructura);

        } catch (Exception e) {
            Log.e("ERROR: ", e.toString());
        }

        return v;
    }

    static class ViewHolder {
        TextView txtCodigo;
        TextView txtNombre;
    }

}
