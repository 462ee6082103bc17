/*
 * Holds eight String values in public fields, each initialised to an empty string and then
 * overwritten by the constructor, so passing null replaces the empty default with null.
 */
package com.dorlato.padesa.models;

public class Diamedi {
    public String dim_numero = "";
    public String dim_diario = "";
    public String dim_comentarios = "";
    public String ope_gama = "";

    public String equipo = "";
    public String nequipo = "";
    public String situacion = "";
    public String revisado = "";

    /**
     * Arguments arrive in a different order from the field declarations, with equipo through
     * revisado first, so positional callers must follow this list rather than the field order.
     */
    public Diamedi(
                String equipo,
                String nequipo,
                String situacion,
                String revisado,
                String dim_numero,
                String dim_diario,
                String dim_comentarios,
                String ope_gama,
                Integer documentos
    ) {
        this.equipo = equipo;
        this.nequipo = nequipo;
        this.situacion = situacion;
        this.revisado = revisado;
        this.dim_numero = dim_numero;
        this.dim_diario = dim_diario;
        this.dim_comentarios = dim_comentarios;
        this.ope_gama = ope_gama;
    }

}
