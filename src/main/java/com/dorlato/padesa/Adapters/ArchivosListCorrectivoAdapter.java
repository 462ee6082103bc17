/*
 * Backs a ListView of ArchivosCorrectivo entries, giving each row the file name and a delete
 * button. On every getView call a new row is inflated from layoutResourceId, and an
 * ArchivosCorrectivoHolder collects its widgets and the item at that position. Each widget is
 * tagged with the item and the row with the holder, and setupItem writes the name. Inflation casts
 * the context to Activity, so another kind of Context fails there.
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
import com.dorlato.padesa.models.ArchivosCorrectivo;
import com.dorlato.padesa.utils.SQLiteAdapter;

import java.util.List;

public class ArchivosListCorrectivoAdapter extends ArrayAdapter<ArchivosCorrectivo>{


    protected static final String LOG_TAG = ManoObraListAdapter.class.getSimpleName();
    private int layoutResourceId;
    private Context context;
    /**
     * Kept by reference; getItem indexes it directly, so its order matches the positions the
     * ListView asks for.
     */
    private List<ArchivosCorrectivo> items;
    private ArchivosCorrectivoHolder holder;
    private SQLiteAdapter mySQLiteAdapter;

    public ArchivosListCorrectivoAdapter(Context context, int layoutResourceId, List<ArchivosCorrectivo> items)
    {
        super(context,layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    @Override
    public ArchivosCorrectivo getItem(int position)
    {
        return items.get(position);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        holder = null;

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // A new row is built on each call, so nothing left over from a previous item can show
        // here.
        row = inflater.inflate(layoutResourceId, parent, false);

        holder = new ArchivosCorrectivoHolder();
        holder.ArchivosCorrectivo = items.get(position);

        holder.deleteArchivo = (ImageButton)row.findViewById(R.id.deleteArchivo);
        // The item tag lets any click handling on the button find the file for that row.
        holder.deleteArchivo.setTag(holder.ArchivosCorrectivo);

        holder.txt_archivo = (TextView)row.findViewById(R.id.txt_archivo);
        holder.txt_archivo.setTag(holder.ArchivosCorrectivo);


        // The row holds its holder as tag; getView does not read it, because convertView is not
        // used.
        row.setTag(holder);

        setupItem(holder);
        return row;
    }

    /**
     * The name comes from getArchivo and is the only text this row displays.
     */
    private void setupItem(ArchivosCorrectivoHolder holder) {
        holder.txt_archivo.setText(holder.ArchivosCorrectivo.getArchivo());



    }

    /**
     * Groups the row's item with its two widgets for a single getView call.
     */
    public static class ArchivosCorrectivoHolder
    {
        ArchivosCorrectivo ArchivosCorrectivo;
        TextView txt_archivo;
        ImageButton deleteArchivo;

    }
}
