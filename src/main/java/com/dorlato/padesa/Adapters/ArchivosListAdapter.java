/*
 * Feeds a ListView of Archivos entries; each row shows a file name and a delete button. getView
 * inflates a fresh row from the given layout on every call, builds an ArchivosHolder, and tags the
 * row with the holder and both widgets with the item. setupItem then fills in the name. The
 * context must be an Activity, because its layout inflater is used.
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
import com.dorlato.padesa.models.Archivos;
import com.dorlato.padesa.utils.SQLiteAdapter;

import java.util.List;

public class ArchivosListAdapter extends ArrayAdapter<Archivos>{


	protected static final String LOG_TAG = ManoObraListAdapter.class.getSimpleName();
	private int layoutResourceId;
	private Context context;
	/**
	 * This is the same list handed to ArrayAdapter; getItem reads it directly by position.
	 */
	private List<Archivos> items;
	private ArchivosHolder holder;
	private SQLiteAdapter mySQLiteAdapter;

    public ArchivosListAdapter(Context context, int layoutResourceId, List<Archivos> items)
    {
    	super(context,layoutResourceId, items);
    	this.layoutResourceId = layoutResourceId;
    	this.context = context;
    	this.items = items;
    }

	  @Override
	  public Archivos getItem(int position)
	  {
	    return items.get(position);
	  }
	  @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	        View row = convertView;
	        holder = null;

	        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
	        row = inflater.inflate(layoutResourceId, parent, false);

	        holder = new ArchivosHolder();
	        holder.Archivos = items.get(position);

	        holder.deleteArchivo = (ImageButton)row.findViewById(R.id.deleteArchivo);
	        // The delete button carries the row's Archivos item as its tag, and no listener is set
	        // on it here.
	        holder.deleteArchivo.setTag(holder.Archivos);

	        holder.txt_archivo = (TextView)row.findViewById(R.id.txt_archivo);
	        holder.txt_archivo.setTag(holder.Archivos);
		    

	        // The holder is stored on the row, but convertView is never reused, so it is not read
	        // back in getView.
	        row.setTag(holder);

	       setupItem(holder);
	        return row;
	    	}
	  
	  /**
	   * Only the name text depends on the item; both widgets have already received their tags.
	   */
	  private void setupItem(ArchivosHolder holder) {
		    holder.txt_archivo.setText(holder.Archivos.getArchivo());
		  


		}

	  public static class ArchivosHolder
	    {
		  Archivos Archivos;
		  TextView txt_archivo;
		  ImageButton deleteArchivo;
		 
	    }
}
