/*
 * Holds one operation entry: its id, operation codes and text, a result both as text and as a
 * number string, a type and an int position. The constructor passes each argument to its setter,
 * and the setters store values unchanged, so null strings are kept. Both results stay strings, and
 * nothing ties Resultado to ResultadoNro.
 */
package com.dorlato.padesa.models;

import java.io.Serializable;

public class Operaciones implements Serializable {

	private static final long serialVersionUID = -5435670920302756945L;

	private String opd_operacion = "";
	private String codOperaciones = "";
	/**
	 * The field shares the class name; Java allows this, and inside the class the bare name
	 * Operaciones refers to the field.
	 */
	private String Operaciones = "";
	private String Resultado = "";
	private String ope_tipo = "";
	private String ResultadoNro =""; 
	private String id = "";
	private int position = 0;


	/**
	 * The first parameter _id ends up in the id field, and no field uses the underscore name.
	 */
	public Operaciones(String _id, String opd_operacion, String codOperaciones, String operaciones, String Resultado, String ResultadoNro, String ope_tipo, int position) {
		super();
		this.setId(_id);
		this.setOpd_operacion(opd_operacion);
		this.setCodOperaciones(codOperaciones);
		this.setOperaciones(operaciones);
		this.setResultado(Resultado);
		this.setResultadoNro(ResultadoNro);
		
		this.setOpe_tipo(ope_tipo);
		this.setPosition(position);
		
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOpe_tipo() {
		return ope_tipo;
	}
	
	public void setOpe_tipo(String ope_tipo) {
		this.ope_tipo = ope_tipo;
	}
	
	public String getOpd_operacion() {
		return opd_operacion;
	}
	
	public void setOpd_operacion(String opd_operacion) {
		this.opd_operacion = opd_operacion;
	}

	public void setCodOperaciones(String codOperaciones) {
		this.codOperaciones = codOperaciones;
	}

	public String getCodOperaciones() {
		return codOperaciones;
	}

	public void setOperaciones(String operaciones) {
		// No this. is needed because the parameter is the lower-case operaciones and Java names
		// are case-sensitive.
		Operaciones = operaciones;
	}

	public void setResultado(String Resultado) {
		this.Resultado = Resultado;
	}
	
	public String getOperaciones() {
		return Operaciones;
	}

	public String getResultado() {
		return Resultado;
	}
	
	public void setResultadoNro(String ResultadoNro) {
		this.ResultadoNro = ResultadoNro;
	}

	public String getResultadoNro() {
		return ResultadoNro;
	}
	
	
}
