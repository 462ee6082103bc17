package com.dorlato.padesa.models;

/**
 * Averia devuelta por getAverias: codigo, nombre y codigo interno.
 */
public class Averia {

    private String codigo = "";
    private String nombre = "";
    private String codigoInterno = "";

    public Averia(String codigo, String nombre, String codigoInterno) {
        this.codigo = codigo;
        this.nombre = nombre;
        this.codigoInterno = codigoInterno;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getNombre() {
        return nombre;
    }
}
