/*
 * Pairs column-name constants for a machine table with public fields; the field situacion does not
 * share its key's name.
 */
package com.dorlato.padesa.models;

public class Maquina {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_name = "maq_nombre";
	public static final String KEY_ID = "maq_Maquina";
	public static final String KEY_situacion = "maq_Situacion";

	public static final String TABLE = "maquinas";

	public int maq_Maquina, situacion;
	public String maq_nombre;

}
