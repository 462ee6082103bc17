/*
 * Holds one labour entry: a user code and name, a date, a from and a to value, and remote and
 * local ids. The date and times are plain strings, so no format and no ordering between desde and
 * hasta is checked. Each constructor argument goes to its own setter, which stores it unchanged,
 * null included.
 */
package com.dorlato.padesa.models;

import java.io.Serializable;

public class ManoDeObra implements Serializable {

	private static final long serialVersionUID = -5435670920302756945L;

	private String usuario = "";
	private String nombre_usuario = "";
	private String fecha = "";
	private String desde = "";
	private String hasta = "";
	private String idremoto = "";
	/**
	 * Defaults to 0, but the constructor always overwrites it with its argument.
	 */
	private long idlocal = 0;

	
	public ManoDeObra(String usuario, String nombre_usuario, String fecha, String desde, String hasta, String idremoto, long idlocal) {
		super();

		this.setUsuario(usuario);
		this.setNombre_usuario(nombre_usuario);
		this.setFecha(fecha);
		this.setDesde(desde);
		this.setHasta(hasta);
		this.setIdremoto(idremoto);
		this.setIdlocal(idlocal);
		
	}
	

	public long getIdlocal() {
		return idlocal;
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

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public void setDesde(String desde) {
		this.desde = desde;
	}
	public void setHasta(String hasta) {
		this.hasta = hasta;
	}
	
	public String getUsuario() {
		return usuario;
	}

	public String getFecha() {
		return fecha;
	}

	public String getDesde() {
		return desde;
	}
	public String getHasta() {
		return hasta;
	}
	
	public String getNombre_usuario() {
		return nombre_usuario;
	}

	public void setNombre_usuario(String nombre_usuario) {
		this.nombre_usuario = nombre_usuario;
	}

}
