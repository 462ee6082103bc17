package com.dorlato.padesa.models;

/**
 * Archivo adjunto de un correctivo: nombre del archivo y ruta local.
 */
public class ArchivosCorrectivo {

    private String archivo = "";
    private String src = "";

    public ArchivosCorrectivo(String archivo, String src) {
        this.archivo = archivo;
        this.src = src;
    }

    public String getArchivo() {
        return archivo;
    }
}
