/*
 * Holds one equipment record as strings plus an Integer document count, and is Serializable, so
 * instances can be written out with Java serialization. The only constructor fills every field
 * through its setter, so the empty-string defaults never survive construction and a null argument
 * is stored as null. No getter or setter checks, trims or converts its value.
 */
package com.dorlato.padesa.models;

import java.io.Serializable;

public class Equipos implements Serializable {

	/**
	 * Checked when a serialized instance is read back, so changing it makes earlier serialized
	 * Equipos unreadable.
	 */
	private static final long serialVersionUID = -5435670920302756945L;

	private String equipo = "";
	private String nequipo = "";
	private String situacion = "";
	private String dim_numero="";
	private String dim_diario="";
	private String idlocal = "";
	private String dim_fecha_revisado = "";
	private String ope_gama = "";
	private Integer documentos = 0;
	private String revisado = "";

	/**
	 * Parameter order differs from field order: idlocal comes first and revisado sits between
	 * situacion and dim_numero, so positional callers must follow this signature.
	 */
	public Equipos(String idlocal, String equipo, String nequipo,
				   String situacion, String revisado, String dim_numero, String dim_diario,
				   String dim_fecha_revisado, String ope_gama, Integer documentos) {
		super();

		this.setIdlocal(idlocal);
		this.setEquipo(equipo);
		this.setNequipo(nequipo);
		this.setSituacion(situacion);
		this.setRevisado(revisado);
		this.setDim_numero(dim_numero);
		this.setDim_diario(dim_diario);
		// This field's setter is setDimFechaRevisado, while its getter keeps the underscore form
		// getDim_fecha_revisado.
		this.setDimFechaRevisado(dim_fecha_revisado);
		this.setOpe_gama(ope_gama);
		this.setDocumentos(documentos);
	}

	public void setDocumentos(Integer documentos) {
		this.documentos = documentos;
	}
	/**
	 * Returns null if null was passed in, and unboxing that to int throws NullPointerException.
	 */
	public Integer getDocumentos() {
		return documentos;
	}

	public void setOpe_gama(String ope_gama) {
		this.ope_gama = ope_gama;
	}
	public String getOpe_gama() {
		return ope_gama;
	}
	
	public String getIdlocal() {
		return idlocal;
	}

	public void setIdlocal(String idlocal) {
		this.idlocal = idlocal;
	}
	
	public void setDimFechaRevisado(String dim_fecha_revisado) {
		this.dim_fecha_revisado = dim_fecha_revisado;
	}
	public String getDim_fecha_revisado() {
		return dim_fecha_revisado;
	}
	
	public String getDim_diario() {
		return dim_diario;
	}

	public void setDim_diario(String dim_diario) {
		this.dim_diario = dim_diario;
	}
	
	
	
	public String getEquipo() {
		return equipo;
	}

	public String getNequipo() {
		return nequipo;
	}
	
	public void setEquipo(String equipo) {
		this.equipo = equipo;
	}

	public void setNequipo(String nequipo) {
		this.nequipo = nequipo;
	}


	public String getSituacion() {
		return situacion;
	}

	public String getRevisado() {
		return revisado;
	}

	public void setSituacion(String situacion) {
		this.situacion = situacion;
	}

	public void setRevisado(String revisado) {
		this.revisado = revisado;
	}
	
	public String getDim_numero() {
		return dim_numero;
	}

	public void setDim_numero(String dim_numero) {
		this.dim_numero = dim_numero;
	}

}
