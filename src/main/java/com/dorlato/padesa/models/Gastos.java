/*
 * Holds one expense line of material, price and units, with remote and local ids, all as strings;
 * Precio and unidades are kept as given and never parsed as numbers.
 */
package com.dorlato.padesa.models;

import java.io.Serializable;

public class Gastos implements Serializable {

	private static final long serialVersionUID = -5435670920302756945L;

	private String Material = "";
	private String Precio = "";
	private String unidades = "";
	private String idremoto = "";
	/**
	 * A String here, unlike the long idlocal of GastosCorrectivo.
	 */
	private String idlocal = ""; 

	
	/**
	 * The hasta argument is not stored.
	 */
	public Gastos(String Material, String Precio, String unidades, String hasta, String idremoto, String idlocal) {
		// Each setter only stores its argument, so null or malformed values pass straight through.
		super();

		this.setMaterial(Material);
		this.setPrecio(Precio);
		this.setUnidades(unidades);
		this.setIdremoto(idremoto);
		this.setIdlocal(idlocal);
		
	}
	

	public String getIdlocal() {
		return idlocal;
	}

	public void setIdlocal(String idlocal) {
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
