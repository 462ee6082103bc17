/*
 * Collects a worker from the local "personal" table plus three dates, then passes them to
 * ManoDeObraActivity and closes the host activity. onCreateView fills two parallel static arrays
 * on SQLiteAdapter with worker codes and names; the spinner shows the names, and saving uses the
 * spinner position to index both arrays. Each date label starts at today's date; a click stores
 * which label was tapped in txtSwitch and opens DateDialog, and setDateView later writes the
 * chosen date into that label. Closing or saving both finish the host activity.
 */
package com.dorlato.padesa.dialogs;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.dorlato.padesa.R;
import com.dorlato.padesa.activities.ManoDeObraActivity;
import com.dorlato.padesa.utils.SQLiteAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ArchivosDialog extends DialogFragment {

    private TextView textFecha;
    private TextView textTiempo;
    private TextView desde_text;
    private TextView hasta_text;
    private String txtSwitch;

    private Spinner usuario_mano_obra;

    private SQLiteAdapter mySQLiteAdapter;



    public ArchivosDialog() {
    }

    /**
     * Turns on the options menu so the save and close items reach onOptionsItemSelected; the cast
     * requires the host to be an AppCompatActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Notifiy the activity that this fragment has menu items.
        setHasOptionsMenu(true);

        // Get the Activity's ActionBar and set up the close button
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();


        // The host may have no action bar; when it has one, the up button shows a close icon and
        // its clicks arrive as android.R.id.home.
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.close_white_24x24);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate our custom dialog layout
        View view = inflater.inflate(R.layout.archivos_popup, container, false);

        // Each label is set to today's date and given its picker listener before the view is
        // returned.
        iniciarFecha(view);
        iniciarFechaDesde(view);
        iniciarFechaHasta(view);

        usuario_mano_obra = (Spinner) view.findViewById(R.id.txt_equipos);


        // Open database
        mySQLiteAdapter = new SQLiteAdapter(getActivity());
        mySQLiteAdapter.openToRead();

        String query="SELECT * from personal;";
        Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, null);


        // Both arrays are sized from the row count, so index i stays in range; with no rows they
        // are empty and the loop body never runs.
        SQLiteAdapter.__array_spinner_codes_usuarios = new String[mCursor.getCount()];
        SQLiteAdapter.__array_spinner = new String[mCursor.getCount()];
        String per_Codigo = "";
        String per_Nombre = "";
        int i = 0;

        if (mCursor.moveToFirst()) {
            do {
                per_Codigo = mCursor.getString(mCursor.getColumnIndex("per_codigo"));
                per_Nombre = mCursor.getString(mCursor.getColumnIndex("per_nombre"));

                // Writing code and name at the same index keeps them paired, and procesarGuardar
                // depends on that pairing.
                SQLiteAdapter.__array_spinner_codes_usuarios[i] = per_Codigo;
                SQLiteAdapter.__array_spinner[i] = per_Nombre;
                i++;

            } while (mCursor.moveToNext());
        }
        // The cursor and database are closed once the arrays are filled; the arrays are static, so
        // they remain readable at save time.
        mCursor.close();
        mySQLiteAdapter.sqLiteDatabase.close();

        // The adapter shows names only, so a spinner position is also the index into the codes
        // array.
        ArrayAdapter<String> sizeArray= new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item, SQLiteAdapter.__array_spinner);

        usuario_mano_obra.setAdapter(sizeArray);
        usuario_mano_obra.setSelection(0);


        return view;
    }

    //mostrar calendario
    private void iniciarFechaDesde(View v) {

        //calendario
        desde_text = (TextView) v.findViewById(R.id.desde_text);


        Calendar c = Calendar.getInstance();
        // Abbreviated weekday, abbreviated month, day and year in the default locale; setDateView
        // uses the same pattern, so every label has one format, and this text is what gets saved.
        SimpleDateFormat dateformat = new SimpleDateFormat("E MMM d yyyy");
        desde_text.setText(dateformat.format(c.getTime()));
        desde_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Records which label the picker result belongs to; setDateView reads it.
                txtSwitch = "desde";
                DateDialog datePicker = new DateDialog();
                datePicker.show(getFragmentManager(), "DatePickerInFull");
            }
        });

    }

    private void iniciarFecha(View v) {

        //calendario
        textFecha = (TextView) v.findViewById(R.id.fecha_text);

        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateformat = new SimpleDateFormat("E MMM d yyyy");
        textFecha.setText(dateformat.format(c.getTime()));
        textFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Same flow as the other labels, tagging this one as "fecha".
                txtSwitch = "fecha";
                DateDialog datePicker = new DateDialog();
                datePicker.show(getFragmentManager(), "DatePickerInFull");
            }
        });

    }


    //mostrar calendario
    private void iniciarFechaHasta(View v) {

        //calendario
        hasta_text = (TextView) v.findViewById(R.id.hasta_text);


        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateformat = new SimpleDateFormat("E MMM d yyyy");
        hasta_text.setText(dateformat.format(c.getTime()));
        hasta_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Same flow, tagging this label as "hasta".
                txtSwitch = "hasta";
                DateDialog datePicker = new DateDialog();
                datePicker.show(getFragmentManager(), "DatePickerInFull");
            }
        });

    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Supplies the save item handled below.
        inflater.inflate(R.menu.fullscreen_dialog, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The close icon finishes without saving; the save item calls procesarGuardar, which also
        // finishes.
        if (id == android.R.id.home) {
            getActivity().finish();
        } else if (id == R.id.action_save)
            procesarGuardar();
        return super.onOptionsItemSelected(item);
    }

    private void procesarGuardar() {
        //vemos que item esta seleccionado en el Spinner
        Integer indexValue = usuario_mano_obra.getSelectedItemPosition();
        // The spinner reports -1 when nothing is selected, for example with an empty personal
        // table; nothing is saved and the dialog stays open.
        if (indexValue < 0)
            return;

        //enviar datos almacenados por el usuario
        ((ManoDeObraActivity) getActivity()).addManoDeObra(SQLiteAdapter.__array_spinner_codes_usuarios[indexValue],
                SQLiteAdapter.__array_spinner[indexValue],
                textFecha.getText().toString(),
                desde_text.getText().toString(),
                hasta_text.getText().toString());


        // Finishes the host once the data has been handed over.
        getActivity().finish();
    }


    /**
     * Calendar.set takes a zero-based month, so 0 is January; hour and minute keep the current
     * time, and only the date part is displayed.
     */
    public void setDateView(int year_in, int month_in, int day_in) {

        Calendar c = Calendar.getInstance();
        c.set(year_in, month_in, day_in);

        SimpleDateFormat dateformat = new SimpleDateFormat("E MMM d yyyy");

        // Updates the label picked by the last click; any other value leaves all labels unchanged.
        if (txtSwitch.equals("fecha"))
            textFecha.setText(dateformat.format(c.getTime()));
        else if (txtSwitch.equals("hasta"))
            hasta_text.setText(dateformat.format(c.getTime()));
        else if (txtSwitch.equals("desde"))
            desde_text.setText(dateformat.format(c.getTime()));
    }

    public void setTimeView(int hourOfDay, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR, hourOfDay);
        c.set(Calendar.MINUTE, minute);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.UK);
        // The hour and minute are joined without zero padding, so 9 and 5 display as "9:5".
        textTiempo.setText(hourOfDay + ":" + minute);
    }
}
