/*
 * Holds one labour entry for the Correctivo side, with the same fields and the same constructor
 * signature as ManoDeObra, so both can be built from the same arguments. Values are stored as
 * passed, with no format checks on fecha, desde or hasta.
 */
package com.dorlato.padesa.models;

import java.io.Serializable;

public class ManoDeObraCorrectivo implements Serializable {

	private static final long serialVersionUID = -5435670920302756945L;

	/**
	 * Declared first here and set first in the constructor; the setters are independent, so this
	 * order changes nothing.
	 */
	private long idlocal = 0;
	private String usuario = "";
	private String nombre_usuario = "";
	private String fecha = "";
	private String desde = "";
	private String hasta = "";
	private String idremoto = "";

	
	public ManoDeObraCorrectivo(String usuario, String nombre_usuario, String fecha, String desde, String hasta, String idremoto, long idlocal) {
		// Only the argument order in the signature matters to callers, and idlocal is last there
		// even though it is assigned first.
		super();
		this.setIdlocal(idlocal);
		this.setUsuario(usuario);
		this.setNombre_usuario(nombre_usuario);
		this.setFecha(fecha);
		this.setDesde(desde);
		this.setHasta(hasta);
		this.setIdremoto(idremoto);

	}

	public long getIdlocal() {
		return idlocal;
	}

	public void setIdlocal(long idlocal) {
		this.idlocal = idlocal;
	}
	public String getIdremoto() {
		return idremoto;
	}

	public void setIdremoto(String idremoto) {
		this.idremoto = idremoto;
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
