/*
 * Runs substring searches over the maquinas table of Mantenimiento.sqlite to supply autocomplete
 * suggestions. The constructor opens the database for reading through a helper whose onCreate and
 * onUpgrade do nothing, so the helper adds no schema of its own. getMatchingMaquinas returns a
 * cursor already moved to its first row, and close releases the helper's connection.
 */
package com.dorlato.padesa.Adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AutoCompleteDbAdapter {

	/**
	 * Both dimensions are zero, so it holds no entries.
	 */
	public static final String[][] Clientes = new String[0][0];

	//Database
	private static final String DATABASE_NAME = "Mantenimiento.sqlite";
	private static final int DATABASE_VERSION = 33;
	private static final String TABLE_NAME = "maquinas";
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private final Activity mActivity;

    public AutoCompleteDbAdapter(Activity activity) {
        mActivity = activity;

        mDbHelper = new DatabaseHelper(mActivity);
        // Opened once here and reused by every query until close is called.
        mDb = mDbHelper.getReadableDatabase();
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);         
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public void close() {
            mDbHelper.close();
    }

    public Cursor getMatchingMaquinas(String constraint) throws SQLException {
    	// CodigoNombre joins code and name; for example, code M1 and name Prensa give "M1 -
    	// Prensa".
    	String query = "SELECT " + "_id" + ", " + "maq_codigoint" + ", " + "maq_nombre" + ", " + "(maq_codigoint || ' - ' || maq_nombre) as CodigoNombre" + " FROM " + TABLE_NAME;
			// A null constraint leaves the query unfiltered and passes no arguments, so every
			// machine is returned.
			if (constraint != null)
			{
				constraint = constraint.trim();
				// Trimmed and wrapped for LIKE, so " pren " becomes "%pren%"; the one ?1 argument
				// serves both columns.
				constraint = "%" + constraint + "%";
				query += " WHERE " + "maq_codigoint" + " LIKE ?1 " + "OR " + "maq_nombre" + " LIKE ?1 " + " ";
			}
			String[] selectArgs = {constraint};
			Cursor mCursor=null;
			try {
				mCursor = mDb.rawQuery(query, constraint != null ? selectArgs : null);
				if (mCursor != null) {
					mCursor.moveToFirst();
				}
			} catch (Exception e) {
				Log.e("AutoCompleteDbAdapter", e.toString());
			}
			return mCursor;
    }
}
