/*
 * Holds one expense line like Gastos but with a numeric local id; the strings are stored as
 * passed, and the long id keeps its default of 0 only until the constructor sets it.
 */
package com.dorlato.padesa.models;

import java.io.Serializable;

public class GastosCorrectivo implements Serializable {

	private static final long serialVersionUID = -5435670920302756945L;

	private String Material = "";
	private String Precio = "";
	private String unidades = "";
	private String idremoto = "";
	/**
	 * Kept as a long here, while Gastos keeps its local id as a String.
	 */
	private long idlocal = 0;

	
	/**
	 * The hasta argument is not stored. idlocal cannot be null, but the String arguments can.
	 */
	public GastosCorrectivo(String Material, String Precio, String unidades, String hasta, String idremoto, long idlocal) {
		super();

		this.setIdlocal(idlocal); 
		this.setMaterial(Material);
		this.setPrecio(Precio);
		this.setUnidades(unidades);
		this.setIdremoto(idremoto);
		this.setIdLocal(idlocal);
		
	}
	

	public long getIdlocal() {
		return idlocal;
	}

	/**
	 * Makes the same assignment as setIdlocal, so callers can use either name.
	 */
	public void setIdLocal(long idlocal) {
		this.idlocal = idlocal;
	}
	public void setIdlocal(long idlocal) {
		this.idlocal = idlocal;
	}
	
	public void setIdremoto(String idremoto) {
		this.idremoto = idremoto;
	}

	public String getIdremoto() {
		return idremoto;
	}

	public void setMaterial(String Material) {
		this.Material = Material;
	}
	public void setPrecio(String Precio) {
		this.Precio = Precio;
	}

	public void setUnidades(String unidades) {
		this.unidades = unidades;
	}
	
	public String getMaterial() {
		return Material;
	}

	public String getPrecio() {
		return Precio;
	}

	public String getUnidades() {
		return unidades;
	}
}
