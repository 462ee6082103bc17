/*
 * Holds one machine record as strings, read through getters, in the same shape as MaquinasHeader.
 * The constructor assigns fields directly, with no checks, so nulls are kept. The maq_ fields and
 * _id have setters, while name, description and category can only be set through the constructor.
 */
package com.dorlato.padesa.models;

public class Maquinas {

	/**
	 * name and description are stored apart from maq_nombre, and nothing in this class keeps them
	 * in step.
	 */
	private String name;
	private String description;
	private String category; 
	private String _id;
	private String maq_Maquina;
	private String maq_Serie;
	private String maq_Empresa;
	private String maq_Edificio;
	private String maq_estructura;
	private String maq_Situacion;
	private String maq_nombre;
	private String maq_codigoint;
	

	/**
	 * category is the third parameter here but the last in MaquinasBusqueda, so a call cannot be
	 * copied between the two constructors unchanged.
	 */
	public Maquinas(String name, String description, String category, String _id, String maq_Maquina,
			String maq_Serie, String maq_Empresa, String maq_Edificio,  String maq_estructura,
			String maq_Situacion, String maq_nombre, String maq_codigoint) {
		
		this.name = name;
	    this.description = description;
	    this.category = category;
	    this._id = _id;
	    this.maq_Maquina = maq_Maquina;
	    this.maq_Serie = maq_Serie;
	    this.maq_Empresa = maq_Empresa;
	    this.maq_Edificio = maq_Edificio;
	    this.maq_estructura = maq_estructura;
	    this.maq_Situacion = maq_Situacion;
	    this.maq_nombre = maq_nombre;
	    this.maq_codigoint = maq_codigoint;
		
	}
	
	public String get_id() {
		return _id;
	}

	public String getMaq_Maquina() {
		return maq_Maquina;
	}

	public String getMaq_Serie() {
		return maq_Serie;
	}
	
	public String getMaq_Empresa() {
		return maq_Empresa;
	}
	
	public String getMaq_Edificio() {
		return maq_Edificio;
	}
	
	public String getMaq_estructura() {
		return maq_estructura;
	}

	public String getMaq_Situacion() {
		return maq_Situacion;
	}

	public String getMaq_nombre() {
		return maq_nombre;
	}
	
	public String getMaq_codigoint() {
		return maq_codigoint;
	}
	
	
	
	
	
	public void set_id(String _id) {
		this._id = _id;
	}

	public void setMaq_Maquina(String maq_Maquina) {
		this.maq_Maquina = maq_Maquina;
	}

	public void setMaq_Serie(String maq_Serie) {
		this.maq_Serie = maq_Serie;
	}
	
	public void setMaq_Empresa(String maq_Empresa) {
		this.maq_Empresa = maq_Empresa;
	}
	
	public void setMaq_Edificio(String maq_Edificio) {
		this.maq_Edificio = maq_Edificio;
	}
	
	public void setMaq_estructura(String maq_estructura) {
		this.maq_estructura = maq_estructura;
	}

	public void setMaq_Situacion(String maq_Situacion) {
		this.maq_Situacion = maq_Situacion;
	}

	public void setMaq_nombre(String maq_nombre) {
		this.maq_nombre = maq_nombre;
	}
	
	public void setMaq_codigoint(String maq_codigoint) {
		this.maq_codigoint = maq_codigoint;
	}
	
	
	
	
	
	public String getName() {
	    return name;
	}
	
	public String getDescription() {
	    return description;
	}
	
	/**
	 * getCategoryId and getCategoryName both return the same category string; no separate id or
	 * name is kept.
	 */
	public String getCategoryId() {
	    return category;
	}
	 
	public String getCategoryName() {
	    return category;
	}


}
