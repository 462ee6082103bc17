/*
 * Feeds a ListView of Equipos rows, each showing the item's gama, number and situation, a reviewed
 * icon, and buttons for delete, files and info. getView inflates a fresh row on every call,
 * collects its views in an EquiposHolder and tags most widgets with the item. setupItem then sets
 * the texts, the icon and the visibility from that item. The context must be an Activity, because
 * getView casts it to get the inflater. A data-change listener can be registered through
 * setOnDataChangeListener.
 */
package com.dorlato.padesa.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlato.padesa.R;
import com.dorlato.padesa.models.Equipos;
import com.dorlato.padesa.utils.SQLiteAdapter;

import java.util.List;

public class EquiposListAdapter extends ArrayAdapter<Equipos>{


	protected static final String LOG_TAG = EquiposListAdapter.class.getSimpleName();
	private String resultado;
	private String opd_resultadon;
	OnDataChangeListener mOnDataChangeListener;
	private int layoutResourceId;
	private Context context;
	/**
	 * Kept by reference from the constructor; getItem and getView read positions from it directly.
	 */
	private List<Equipos> items;
	private EquiposHolder holder;
	private SQLiteAdapter mySQLiteAdapter;
    private boolean isTouched = false;

    public EquiposListAdapter(Context context, int layoutResourceId, List<Equipos> items)
    {
    	super(context,layoutResourceId, items);
    	this.layoutResourceId = layoutResourceId;
    	this.context = context;
    	this.items = items;
    }

	  @Override
	  public Equipos getItem(int position)
	  {
	    return items.get(position);
	  }
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent)
	  {
	        View row = convertView;
	        holder = null;

	        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
	        // Every call inflates anew, so visibility changes made by setupItem never carry over
	        // into another item's row.
	        row = inflater.inflate(layoutResourceId, parent, false);

	        holder = new EquiposHolder();
	        holder.Equipos = items.get(position);

            holder.deleteEquipo = (ImageButton)row.findViewById(R.id.deleteEquipos);
            // The delete button carries its Equipos item so that whatever handles it can tell
            // which row was pressed.
            holder.deleteEquipo.setTag(holder.Equipos);

            holder.rel_main = (RelativeLayout)row.findViewById(R.id.rel_main);
            holder.rel_main.setTag(holder.Equipos);

	        holder.txt_equipo = (TextView)row.findViewById(R.id.txt_codigo_equipo);
	        holder.txt_equipo.setTag(holder.Equipos);
		   
	        holder.txt_n_equipo = (TextView)row.findViewById(R.id.txt_n_equipo);
	        holder.txt_n_equipo.setTag(holder.Equipos);
		   
	        holder.txt_situacion = (TextView)row.findViewById(R.id.txt_situacion);
	        holder.txt_situacion.setTag(holder.Equipos);

            holder.lbl_fecha_revisado = (TextView)row.findViewById(R.id.lbl_fecha_revisado);
            holder.lbl_fecha_revisado.setTag(holder.lbl_fecha_revisado);

            holder.chkRevisado = (ImageView)row.findViewById(R.id.chkRevisado);
            holder.chkRevisado.setTag(holder.Equipos);

            // Both the files and info buttons carry the item; only the files button may be hidden
            // later.
            holder.btn_archivos = (ImageButton)row.findViewById(R.id.btn_archivos);
            holder.ib_info = (ImageButton)row.findViewById(R.id.ib_info);
            holder.ib_info.setTag(holder.Equipos);
            holder.btn_archivos.setTag(holder.Equipos);
		    

	        // The holder is stored on the row, although getView rebuilds it each time and does not
	        // read it back.
	        row.setTag(holder);

	       	setupItem(holder);
	        return row;
	    }
	  
	/**
	 * getRevisado must not return null, because equals is called on its result.
	 */
	private void setupItem(EquiposHolder holder) {
		String revisado = holder.Equipos.getRevisado();
		// The first text shows the item's getOpe_gama value.
		holder.txt_equipo.setText(holder.Equipos.getOpe_gama());
		holder.txt_n_equipo.setText(holder.Equipos.getNequipo());
		holder.txt_situacion.setText(holder.Equipos.getSituacion());
        // A document count of 0 hides the files button. Any other count keeps the layout's
        // visibility, which is enough here because rows are never reused.
        if (holder.Equipos.getDocumentos() == 0){
            holder.btn_archivos.setVisibility(View.GONE);
        }
		// Only the exact string "1" counts as reviewed. Any other value, such as "0" or "", shows
		// the unchecked icon and both hides and clears the review-date label; in the reviewed case
		// that label is left as the layout defines it.
		if(revisado.equals("1")){
            holder.chkRevisado.setImageResource(R.drawable.cheked);
        }else{
            holder.chkRevisado.setImageResource(R.drawable.not_cheked);
            holder.lbl_fecha_revisado.setVisibility(View.GONE);
            holder.lbl_fecha_revisado.setText("");
        }



	}


	/**
	 * A view cache for one row; rel_main is public, and the other fields are package-private.
	 */
	public static class EquiposHolder
    {
		Equipos Equipos;
        TextView txt_equipo;
        TextView txt_n_equipo;
        TextView txt_situacion;
        TextView lbl_fecha_revisado;
        public RelativeLayout rel_main;
        ImageView chkRevisado;
        ImageButton deleteEquipo;
        ImageButton btn_archivos;
        ImageButton ib_info;

    }

	/**
	 * Callback taking the changed Equipos item, a result value and the name of the changed field.
	 */
	public interface OnDataChangeListener {
		public void onDataChanged(Equipos equipo, String resultado, String campo);
	}

	/**
	 * Stores the callback in mOnDataChangeListener and replaces any earlier one.
	 */
	public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
		mOnDataChangeListener = onDataChangeListener;
	}
}
