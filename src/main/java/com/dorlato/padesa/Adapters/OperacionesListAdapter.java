/*
 * Binds each Operaciones item to a newly inflated row showing its operation name and either a
 * result spinner or a numeric field, depending on the item's type. getView builds a holder,
 * attaches a touch listener and a selection listener to the spinner, then calls setupItem to fill
 * the views. The touch listener sets the shared spinnerTouched and touchedSpinner fields, and the
 * selection listener acts only when both match, so a touch must come before a pick is reported. A
 * reported pick writes the chosen label into the item, refreshes the list and passes the item, the
 * value and the field name "resultado" to the listener set through setOnDataChangeListener, which
 * must be set before any pick.
 */
package com.dorlato.padesa.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorlato.padesa.R;
import com.dorlato.padesa.models.Operaciones;
import com.dorlato.padesa.utils.SQLiteAdapter;

import java.util.List;

public class OperacionesListAdapter extends ArrayAdapter<Operaciones> {


	protected static final String LOG_TAG = OperacionesListAdapter.class.getSimpleName();
	
	OnDataChangeListener mOnDataChangeListener;
	private int layoutResourceId;
	private Context context;
	private OperacionesHolder holder;
	private List<Operaciones> items;
	private SQLiteAdapter mySQLiteAdapter;
	/**
	 * Spinner positions map to these labels: position 3 gives "REPARADO". setupItem also looks a
	 * stored result up here to pick the initial position.
	 */
	private String[] operaciones_array= new  String[5];  
	/**
	 * Set by any row's touch listener and cleared after one reported pick; with touchedSpinner it
	 * marks which spinner the user last touched.
	 */
	private boolean spinnerTouched = false;
	private View touchedSpinner;
	private boolean skipOnChange = false;
	private boolean editTextTouched = false;
	
	public OperacionesListAdapter(Context context, int layoutResourceId, List<Operaciones> items) {
		super(context,layoutResourceId,items);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.items = items;
		operaciones_array[0] = "CORRECTO";
        operaciones_array[1] = "INCORRECTO";
        operaciones_array[2] = "NO APLICA";
        operaciones_array[3] = "REPARADO";
        operaciones_array[4] = "MAL ESTADO";
	}
	
	@Override
	public Operaciones getItem(int position){
		// Reads the list passed to the constructor directly, so it reflects any change made to
		// that list.
		return items.get(position);
	}
	
	public interface OnDataChangeListener {
        public void onDataChanged(Operaciones operacion,String valor,String campo);
	}

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored: every call inflates a fresh row and a fresh holder, and the
		// holder field is replaced each time.
		holder = null;
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		View row = inflater.inflate(layoutResourceId, parent, false);
		holder = new OperacionesHolder();
		holder.Operaciones = items.get(position);
		holder.operacion = (TextView)row.findViewById(R.id.txt_operacion);
		holder.resultado = (Spinner)row.findViewById(R.id.txt_Resultado);
		holder.resultadoNumero = (EditText)row.findViewById(R.id.txt_ResultadoNro);
		holder.resultadoNumero.setTag(holder.Operaciones);
		
		holder.resultado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                    int selected, long id) {
                // only react to selections made by the user, not programmatic ones
                if(spinnerTouched && parentView == touchedSpinner) {
                	
                	holder.Operaciones = items.get(position);
                	// selected indexes the five-entry array, so a position of 5 or more throws
                	// ArrayIndexOutOfBoundsException.
                	String res = operaciones_array[selected];
                	if(res.equals("Seleccione...")) { res = ""; }
                	holder.Operaciones.setResultado(res);
                	
                	// Rebuilding the rows makes getView run again, and setupItem then shows the
                	// new result from the item.
                	OperacionesListAdapter.this.notifyDataSetChanged();
                	mOnDataChangeListener.onDataChanged(holder.Operaciones,res,"resultado");
                	// Clearing the flag means the next pick is reported only after another touch.
                	spinnerTouched = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }   

        });

		holder.resultado.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
                System.out.println("Real touch felt.");
                spinnerTouched = true;
                touchedSpinner = v;
                
				// Returning false leaves the event unconsumed, so the spinner still opens its
				// dropdown.
				return false;
			}
		});

		row.setTag(holder);
		setupItem(holder);	
        return row;

	}
	
	private void setupItem(OperacionesHolder holder) {
		holder.operacion.setText(holder.Operaciones.getOperaciones());
		
		// Items of type "TOMA DE LECTURAS" show the numeric field with getResultadoNro(); every
		// other type shows the spinner.
		if(!holder.Operaciones.getOpe_tipo().equals("TOMA DE LECTURAS")) {
			
			int pos = SQLiteAdapter.foundIndex(holder.Operaciones.getResultado(),operaciones_array);
			
			
			// Only the touched spinner reports picks, so this new spinner's selection is not taken
			// as the user's choice.
			holder.resultado.setSelection(pos);
			holder.resultado.setVisibility(View.VISIBLE);
			holder.resultadoNumero.setVisibility(View.GONE);
		}
		else {
			holder.resultado.setVisibility(View.GONE);
			holder.resultadoNumero.setVisibility(View.VISIBLE);
			holder.resultadoNumero.setText(holder.Operaciones.getResultadoNro());
		}
	}
	
	public static class OperacionesHolder
	{
		Operaciones Operaciones;
		TextView operacion;
		Spinner resultado;
		EditText resultadoNumero;
	}
	
	 /**
	  * Without this call mOnDataChangeListener stays null and the first reported pick throws
	  * NullPointerException.
	  */
	 public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener){
	        mOnDataChangeListener = onDataChangeListener;
	    }

}
