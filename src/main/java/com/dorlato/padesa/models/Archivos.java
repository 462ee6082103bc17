package com.dorlato.padesa.models;

/**
 * Archivo adjunto de un preventivo: nombre del archivo y ruta local.
 */
public class Archivos {

    private String archivo = "";
    private String src = "";

    public Archivos(String archivo, String src) {
        this.archivo = archivo;
        this.src = src;
    }

    public String getArchivo() {
        return archivo;
    }

    public String getSrc() {
        return src;
    }
}
