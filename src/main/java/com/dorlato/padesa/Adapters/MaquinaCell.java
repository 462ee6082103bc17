/*
 * Defines a cell for a SimpleRecyclerView list that shows one Maquinas item, inflating
 * R.layout.model and writing the item's name and description into two text views.
 */
package com.dorlato.padesa.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaychang.srv.SimpleCell;
import com.jaychang.srv.SimpleViewHolder;
import com.dorlato.padesa.R;
import com.dorlato.padesa.models.Maquinas;

public class MaquinaCell extends SimpleCell<Maquinas, MaquinaCell.ViewHolder> {


    public MaquinaCell(Maquinas item) {
        super(item);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.model;
    }

    @Override
    protected ViewHolder onCreateViewHolder(ViewGroup parent, View cellView) {
        return new ViewHolder(cellView);
    }

    @Override
    protected void onBindViewHolder(ViewHolder viewHolder, int position, Context context, Object payloads) {
        // The name goes to the txtCodigo view and the description to txtNombre.
        viewHolder.titleTxt.setText(getItem().getName());
        viewHolder.descTxt.setText(getItem().getDescription());
    }

    public static class ViewHolder extends SimpleViewHolder {
        TextView titleTxt, descTxt;
        ImageView img;

        /**
         * Looks up the two text views once per created cell, so each bind only sets text.
         */
        ViewHolder(View itemView) {
            super(itemView);

            titleTxt = itemView.findViewById(R.id.txtCodigo);
            descTxt = itemView.findViewById(R.id.txtNombre);
        }
    }
}
