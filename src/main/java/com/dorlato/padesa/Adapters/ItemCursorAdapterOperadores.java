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
import com.dorlato.padesa.models.Operador;
import com.dorlato.padesa.utils.SQLiteAdapter;

import java.util.List;

public class ItemCursorAdapterOperadores extends ArrayAdapter<Operador> {

    private OperadorHolder holder;
    private int layoutResourceId;
    private Context context;
    private final List<Operador> items;
    private SQLiteAdapter mySQLiteAdapter;
    private Cursor c;
    private double _x,_y,__stock = 0;
    private boolean isTouched = false;

    public ItemCursorAdapterOperadores(Context context, int layoutResourceId, List<Operador> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    @Override
    public Operador getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        holder = null;

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        row = inflater.inflate(layoutResourceId, parent, false);

        holder = new OperadorHolder();
        holder.operador = items.get(position);

        holder._txt_codigo = row.findViewById(R.id.txt_codigo);
        holder._txt_nombre = row.findViewById(R.id.txt_nombre);

        row.setTag(holder);

        setupItem(holder);

        return row;

    }

    public static class OperadorHolder {
        Operador operador;
        RelativeLayout _rlitem;
        TextView _txt_codigo, _txt_nombre;
    }

    private void setupItem(OperadorHolder holder) {

        String codigo = holder.operador.getCodigo();
        String nombre = holder.operador.getNombre();

        holder._txt_codigo.setText(codigo);
        holder._txt_nombre.setText(nombre);

    }

    public interface OnClickChangeOperarioListener {
        void onClickChangeOperarioListener(String codigo, String nombre);
    }

    OnClickChangeOperarioListener mOnClickChangeOperarioListener;

    public void setChangeOperarioListener(OnClickChangeOperarioListener onClickChangeOperarioListener) {
        mOnClickChangeOperarioListener = onClickChangeOperarioListener;
    }

}
