package com.dorlato.padesa.models;

/**
 * Operario de la tabla personal, junto con el aviso y el _id local del aviso a reasignar.
 */
public class Operador {

    private String codigo = "";
    private String nombre = "";
    private String aviso = "";
    private String id = "";

    public Operador(String codigo, String nombre, String aviso, String id) {
        this.codigo = codigo;
        this.nombre = nombre;
        this.aviso = aviso;
        this.id = id;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public String getId() {
        return id;
    }
}
