/*
 * Shows a RecyclerView list of Operaciones rows. Each row offers either a six-choice result
 * spinner or a numeric text field, chosen by the operation type. onCreateViewHolder inflates
 * item_operaciones and the holder caches its views; onBindViewHolder fills them from the items
 * list and attaches spinner listeners. A spinner choice reaches the model and the
 * OnDataChangeListener only after a real touch, tracked by the single spinnerTouched flag that all
 * rows share. The items list is the caller's own reference, so results written here are visible to
 * the caller.
 */
package com.dorlato.padesa.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlato.padesa.R;
import com.dorlato.padesa.models.Operaciones;
import com.dorlato.padesa.utils.SQLiteAdapter;

import java.util.List;

public class AdapterOperaciones extends RecyclerView.Adapter<AdapterOperaciones.OperacionesViewHolder> {

    /**
     * The list is kept by reference, not copied; items.set in a spinner callback writes into the
     * caller's list.
     */
    private List<Operaciones> items;
    private SQLiteAdapter mySQLiteAdapter;


    /**
     * Caches one row's views; operaciones_array holds the six result labels, refilled on every
     * bind, and onItemSelected reads the chosen label from it by spinner position.
     */
    public static class OperacionesViewHolder extends RecyclerView.ViewHolder {
        public View layout;
        public TextView operacion;
        public EditText resultadoNumero;
        public Spinner resultado;
        public String[] operaciones_array = new String[6];

        public OperacionesViewHolder(View v) {

            super(v);
            layout = v;
            operacion =  v.findViewById(R.id.txt_operacion);
            resultado = v.findViewById(R.id.txt_Resultado);
            resultadoNumero =  v.findViewById(R.id.txt_ResultadoNro);
        }
    }

    /**
     * Receives the changed item, the new value, the field name (always "resultado" from this
     * adapter) and the row position.
     */
    public interface OnDataChangeListener {
        public void onDataChanged(Operaciones ope, String col, String campo, int position);
    }

    OnDataChangeListener mOnDataChangeListener;

    /**
     * The listener given here stays in effect until setOnDataChangeListener replaces it.
     */
    public AdapterOperaciones(Context myContext, List<Operaciones> data, OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
        items = data;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public OperacionesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_operaciones, parent, false);

        return new OperacionesViewHolder(v);
    }

    // Set only by a real touch, so selections made in code are not reported
    private boolean spinnerTouched = false;

    @Override
    public void onBindViewHolder(@NonNull final OperacionesViewHolder v,  final int position) {

        //Resultados default
        v.operaciones_array[0] = "Seleccione...";
        v.operaciones_array[1] = "CORRECTO";
        v.operaciones_array[2] = "INCORRECTO";
        v.operaciones_array[3] = "NO APLICA";
        v.operaciones_array[4] = "REPARADO";
        v.operaciones_array[5] = "MAL ESTADO";

        // load elements to the list
        v.operacion.setText(items.get(position).getOperaciones());


        // getOpe_tipo must not be null. Every type other than TOMA DE LECTURAS gets the spinner,
        // and readings get the numeric field; each branch hides the other widget because a
        // recycled holder may last have shown a row of the other kind.
        if (!items.get(position).getOpe_tipo().equals("TOMA DE LECTURAS")) {

            //Si es resultado alfa
            int pos = mySQLiteAdapter.foundIndex(items.get(position).getResultado(), v.operaciones_array);

            // The selection is always restored from the item, and any touch left pending by a
            // dismissed dropdown is cleared so layout-fired callbacks are not saved.
            spinnerTouched = false;
            // Restores the spinner to the index foundIndex returned for the stored result; if
            // setSelection fires onItemSelected, the cleared flag makes that call do nothing.
            v.resultado.setSelection(pos);

            v.resultado.setVisibility(View.VISIBLE);
            v.resultadoNumero.setVisibility(View.GONE);
            // Both branches tag the numeric field with the bound item, so after recycling the tag
            // matches the current row.
            v.resultadoNumero.setTag(items.get(position));

            // A new listener is attached on every bind and replaces the one from the holder's
            // previous row, so the captured position is this bind's.
            v.resultado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {

                    // Selections fired by setSelection or by layout are ignored; only a selection
                    // after onTouch set the flag goes on.
                    if (spinnerTouched) {

                        Operaciones operacion = items.get(position);
                        // Maps the spinner index to a label; for example, pos 2 gives
                        // "INCORRECTO", while pos 0 is the placeholder and is stored as an empty
                        // string.
                        String resultado = v.operaciones_array[pos];

                        if (resultado.equals("Seleccione...")) {
                            resultado = "";
                        }

                        operacion.setResultado(resultado);
                        items.set(position, operacion);
                        // Passes the item as payload; the rebind that follows clears the flag and
                        // reselects from the updated result.
                        notifyItemChanged(position, operacion);
                        mOnDataChangeListener.onDataChanged(items.get(position), resultado, "resultado", position);

                        // Reset so that later programmatic selections, on this row or any other,
                        // are not reported.
                        spinnerTouched = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            v.resultado.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    System.out.println("Real touch felt.");
                    spinnerTouched = true;
                    // Returning false leaves the event unconsumed, so the spinner still opens its
                    // dropdown.
                    return false;
                }
            });

        } else {
            // Reading rows show getResultadoNro in the EditText, and no change listener is
            // attached to it here.
            v.resultado.setVisibility(View.GONE);
            v.resultadoNumero.setVisibility(View.VISIBLE);
            v.resultadoNumero.setText(items.get(position).getResultadoNro());
            v.resultadoNumero.setTag(items.get(position));
        }
    }

    /**
     * Replaces the constructor's listener. A listener must be present before a user picks a
     * result, because onItemSelected calls it without a null check.
     */
    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }
}
