/*
 * Carries the same machine fields as Maquinas, but as public fields with no accessors, so callers
 * read and write them directly.
 */
package com.dorlato.padesa.models;

public class MaquinasBusqueda {

	/**
	 * Public and mutable, so any holder of the object can change these values.
	 */
	public String name;
	public String description;
	public String category; 
	public String _id;
	public String maq_Maquina;
	public String maq_Serie;
	public String maq_Empresa;
	public String maq_Edificio;
	public String maq_estructura;
	public String maq_Situacion;
	public String maq_nombre;
	public String maq_codigoint;
	

	/**
	 * category is the last parameter here, after maq_codigoint, not the third as in Maquinas and
	 * MaquinasHeader.
	 */
	public MaquinasBusqueda(String name, String description, String _id, String maq_Maquina,
			String maq_Serie, String maq_Empresa, String maq_Edificio,  String maq_estructura,
			String maq_Situacion, String maq_nombre, String maq_codigoint, String category) {
		
		this.name = name;
	    this.description = description;
	    this._id = _id;
	    this.maq_Maquina = maq_Maquina;
	    this.maq_Serie = maq_Serie;
	    this.maq_Empresa = maq_Empresa;
	    this.maq_Edificio = maq_Edificio;
	    this.maq_estructura = maq_estructura;
	    this.maq_Situacion = maq_Situacion;
	    this.maq_nombre = maq_nombre;
	    this.maq_codigoint = maq_codigoint;
	    this.category = category;
		
	}
	
}
