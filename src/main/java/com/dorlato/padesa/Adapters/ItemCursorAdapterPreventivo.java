/*
 * Turns each row of a work-order cursor into a list item: getView moves the shared cursor to the
 * requested position, reads its text columns into the row's labels, and styles the row by the
 * dia_visto column as read (normal weight, light grey) or unread (bold, white). The estado label
 * shows only for finished orders. Exceptions are caught and logged inside getView instead of
 * reaching the list. modulo is a standalone helper for a non-negative remainder.
 */
package com.dorlato.padesa.Adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dorlato.padesa.R;
import com.dorlato.padesa.utils.SQLiteAdapter;

public class ItemCursorAdapterPreventivo extends SimpleCursorAdapter {
    private Context context;
    private int layoutResourceId;
    private double __stock = 0;
    private SQLiteAdapter mySQLiteAdapter;
    private double _x;
    private double _y;
    /**
     * Same cursor the base adapter holds; getView repositions it, so after a call it rests on the
     * last row drawn.
     */
    private Cursor c;

    public ItemCursorAdapterPreventivo(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
        this.c = c;
        this.context = context;
        this.layoutResourceId = layout;
    }

    /**
     * A new row is inflated on every call, so styling set for one position never carries over to
     * another; inView is returned only if inflating fails.
     */
    public View getView(final int pos, View inView, ViewGroup parent) {
        View v = inView;

        try {

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(layoutResourceId, parent, false);


            // Required because the cursor is shared and still sits wherever the previous call or
            // another reader left it; without it every row would show the same record.
            this.c.moveToPosition(pos);


            // The cursor must have every column named here; a missing one throws, and the row is
            // returned only partly filled. One label differs from its column: the structure comes
            // from dia_estructura.
            final String dia_codigo = c.getString(c.getColumnIndex("dia_codigo"));


            String dia_nempresa = c.getString(c.getColumnIndex("dia_nempresa"));
            String dia_nedificio = c.getString(c.getColumnIndex("dia_nedificio"));
            String dia_visto = c.getString(c.getColumnIndex("dia_visto"));
            String dia_fecha = c.getString(c.getColumnIndex("dia_fecha"));
            String dia_observaciones = c.getString(c.getColumnIndex("dia_observaciones"));
            String dia_nestructura = c.getString(c.getColumnIndex("dia_estructura"));
            String dia_direccion = c.getString(c.getColumnIndex("dia_direccion"));
            String dia_telefono = c.getString(c.getColumnIndex("dia_telefono"));
            String modificado = c.getString(c.getColumnIndex("modificado"));
            String dia_maquinan = c.getString(c.getColumnIndex("dia_maquinan"));


            TextView _txt_telefono = v.findViewById(R.id.txt_telefono);
            _txt_telefono.setText(dia_telefono);

            TextView _txt_aviso = v.findViewById(R.id.txt_aviso);
            // The order code gets an "Nº OT: " prefix; the other labels take their column text as
            // is.
            _txt_aviso.setText("Nº OT: " + dia_codigo);


            TextView _txt_fecha = (TextView) v.findViewById(R.id.txt_fecha);
            _txt_fecha.setText(dia_fecha);

            TextView _txt_descripcion = (TextView) v.findViewById(R.id.txt_descripcion);
            _txt_descripcion.setText(dia_observaciones);


            TextView _txt_empresa = (TextView) v.findViewById(R.id.txt_empresa);
            _txt_empresa.setText(dia_nempresa);

            TextView _txt_edificio = (TextView) v.findViewById(R.id.txt_edificio);
            _txt_edificio.setText(dia_nedificio);

            TextView _txt_estructura = (TextView) v.findViewById(R.id.txt_estructura);
            _txt_estructura.setText(dia_nestructura);

            TextView _txt_equipo = (TextView) v.findViewById(R.id.txt_equipo);
            // The equipment label is always cleared; it only takes part in the bold or normal
            // styling below.
            _txt_equipo.setText("");

            TextView _dia_estado = (TextView) v.findViewById(R.id.dia_estado);

            // Only the exact text FINALIZADO shows the label; any other state hides it with
            // INVISIBLE, which keeps its space in the layout. A null state throws here, so the
            // read styling below is skipped for that row.
            if (c.getString(c.getColumnIndex("dia_estado")).equals("FINALIZADO")) {
                _dia_estado.setText("Finalizado");
            } else {
                _dia_estado.setVisibility(View.INVISIBLE);
            }

            TextView _txt_maquinan = (TextView) v.findViewById(R.id.txt_maquinan);
            _txt_maquinan.setText(dia_maquinan);


            RelativeLayout _rlitem = (RelativeLayout) v.findViewById(R.id.rlitem);
            // White is the default; only read rows switch to light grey below.
            _rlitem.setBackgroundColor(Color.parseColor("#ffffff"));

            TextView _status_aviso = v.findViewById(R.id.status_aviso);


            // "1" marks the row read; any other value, such as "0", takes the unread branch. A
            // null value throws before either branch, leaving the default white background.
            if (dia_visto.equals("1")) {
                _txt_aviso.setTypeface(_txt_aviso.getTypeface(), Typeface.NORMAL);
                _txt_fecha.setTypeface(_txt_fecha.getTypeface(), Typeface.NORMAL);
                _txt_descripcion.setTypeface(_txt_descripcion.getTypeface(), Typeface.NORMAL);
                _txt_empresa.setTypeface(_txt_empresa.getTypeface(), Typeface.NORMAL);
                _txt_edificio.setTypeface(_txt_edificio.getTypeface(), Typeface.NORMAL);
                _txt_estructura.setTypeface(_txt_estructura.getTypeface(), Typeface.NORMAL);
                _txt_equipo.setTypeface(_txt_equipo.getTypeface(), Typeface.NORMAL);
                _rlitem.setBackgroundColor(Color.parseColor("#f5f5f5"));

                _status_aviso.setText("Leido");
                // Only read rows set the order code to 16 scaled pixels; unread rows keep the size
                // from the layout.
                _txt_aviso.setTextSize(16);

            } else {
                _txt_aviso.setTypeface(_txt_aviso.getTypeface(), Typeface.BOLD);
                _txt_fecha.setTypeface(_txt_fecha.getTypeface(), Typeface.BOLD);
                _txt_descripcion.setTypeface(_txt_descripcion.getTypeface(), Typeface.BOLD);
                _txt_empresa.setTypeface(_txt_empresa.getTypeface(), Typeface.BOLD);
                _txt_edificio.setTypeface(_txt_edificio.getTypeface(), Typeface.BOLD);
                _txt_estructura.setTypeface(_txt_estructura.getTypeface(), Typeface.BOLD);
                _txt_equipo.setTypeface(_txt_equipo.getTypeface(), Typeface.BOLD);
                _rlitem.setBackgroundColor(Color.parseColor("#ffffff"));
                _status_aviso.setText("No Leido");
            }

        } catch (Exception e) {
            Log.e("ERROR: ", e.toString());
        }

        return v;
    }


    /**
     * Java's % keeps the sign of x, so a negative remainder is shifted up by y: modulo(-7, 3)
     * gives -7 % 3 = -1, then -1 + 3 = 2, while modulo(7, 3) gives 1. For positive y the result
     * lies in 0 to y - 1; a y of zero throws ArithmeticException.
     */
    public int modulo(final int x, final int y) {
        final int result = x % y;
        return result < 0 ? result + y : result;
    }

}
