/*
 * Carries a record with the same fields, constructor parameter order and accessors as Correctivo,
 * but as a separate class that neither extends Correctivo nor is extended by it. An instance of
 * one therefore cannot be used where the other is expected, and moving data between them means
 * copying each field. As in Correctivo, the only constructor routes every argument through a
 * setter that just assigns. No parsing, defaulting or null handling happens anywhere, so stored
 * values are exactly what callers supplied. All fields are public, so direct reads and writes
 * elsewhere bypass nothing, because the accessors add no logic.
 */
package com.dorlato.padesa.models;

/**
 * With a single declared constructor there is no implicit no-argument constructor, so any code
 * that builds an instance must pass all values in order.
 */
public class CorrectivoTrazabilidad {
    /**
     * _id is stored as text with no uniqueness check, and because equals and hashCode are not
     * overridden, two instances holding the same _id still compare unequal and hash separately.
     */
    public String _id;
    public String avi_codigo;
    public String avi_nempresa;
    public String avi_nedificio;
    public String avi_nmaquina;
    public String avi_serie;
    /**
     * avi_fecha, avi_fechar and avi_fechap are kept as raw Strings, so their layout depends
     * entirely on the caller, and ordering them sorts characters rather than parsed values.
     */
    public String avi_fecha;
    public String avi_averia;
    public String avi_urgencia;
    public String avi_situacion;
    public String avi_nequipo;
    public String avi_poblacion;
    public String avi_domicilio;
    public String avi_fechar;
    public String avi_reparado;
    public String avi_observaciones;
    public String avi_email;
    public String avi_operario;
    public String avi_tipo;
    public String avi_estado;
    public String avi_fechap;
    public String avi_maqcodigoint;
    public String avi_direccion;
    public String avi_telefono;
    public String avi_maquina;
    public String maq_numeroactivo;
    public String maq_ubicacionfisica;
    public String maq_Situacion;
    /**
     * avi_visto and modificado are Strings rather than booleans, so checks on them compare text,
     * and null or empty input is kept as supplied.
     */
    public String avi_visto;
    public String avi_nestructura;
    public String es_ubicacion;
    public String avi_llmador;
    public String modificado;
    public String avi_telefono_contacto;

    /**
     * The initializer value is always replaced, because the only constructor passes its posicion
     * argument to setPosicion. Being an int, this field can never hold null, unlike every other
     * field here.
     */
    public int posicion = 0;
    /**
     * Hours are held as text; nothing here converts or totals them, and an empty or non-numeric
     * value is stored without complaint.
     */
    public String horasTrabajadas;
    /**
     * These unprefixed fields are filled from separate arguments and are not linked to
     * avi_nestructura, avi_maquina, avi_nmaquina or avi_averia, so the prefixed and unprefixed
     * values can disagree.
     */
    public String estructura;
    public String maquina;
    public String averia;

    /**
     * Argument order differs from field order: avi_empresa comes right after avi_codigo, and
     * avi_edificio right after avi_nempresa. Since every argument but posicion is a String, two
     * swapped arguments compile without error and land in the wrong fields, so callers must follow
     * this list exactly.
     */
    public CorrectivoTrazabilidad(String _id,
                                  String avi_codigo,
                                  String avi_empresa,
                                  String avi_nempresa,
                                  String avi_edificio,
                                  String avi_nedificio,
                                  String avi_nmaquina,
                                  String avi_serie,
                                  String avi_fecha,
                                  String avi_averia,
                                  String avi_urgencia,
                                  String avi_situacion,
                                  String avi_nequipo,
                                  String avi_poblacion,
                                  String avi_domicilio,
                                  String avi_fechar,
                                  String avi_reparado,
                                  String avi_observaciones,
                                  String avi_email,
                                  String avi_operario,
                                  String avi_tipo,
                                  String avi_estado,
                                  String avi_fechap,
                                  String avi_maqcodigoint,
                                  String avi_direccion,
                                  String avi_telefono,
                                  String avi_maquina,
                                  String maq_numeroactivo,
                                  String maq_ubicacionfisica,
                                  String maq_Situacion,
                                  String avi_visto,
                                  String avi_nestructura,
                                  String es_ubicacion,
                                  String avi_llmador,
                                  String modificado,
                                  String avi_telefono_contacto,
                                  int posicion,
                                  String horasTrabajadas,
                                  String estructura,
                                  String maquina,
                                  String averia
    ) {
        // Every argument is routed through its setter, and each setter only assigns, so the steps
        // are independent of one another. Because the setters are public and overridable, a
        // subclass version would be called here during construction.
        set_id(_id);
        setAvi_codigo(avi_codigo);
        // Assigning avi_empresa before its declaration further down is legal: instance field
        // placement does not affect when the field exists.
        setAvi_empresa(avi_empresa);
        setAvi_nempresa(avi_nempresa);
        setAvi_edificio(avi_edificio);
        setAvi_nedificio(avi_nedificio);
        setAvi_nmaquina(avi_nmaquina);
        setAvi_serie(avi_serie);
        setAvi_fecha(avi_fecha);
        setAvi_averia(avi_averia);
        setAvi_urgencia(avi_urgencia);
        setAvi_situacion(avi_situacion);
        setAvi_nequipo(avi_nequipo);
        setAvi_poblacion(avi_poblacion);
        setAvi_domicilio(avi_domicilio);
        setAvi_fechar(avi_fechar);
        setAvi_reparado(avi_reparado);
        setAvi_observaciones(avi_observaciones);
        setAvi_email(avi_email);
        setAvi_operario(avi_operario);
        setAvi_tipo(avi_tipo);
        setAvi_estado(avi_estado);
        setAvi_fechap(avi_fechap);
        setAvi_maqcodigoint(avi_maqcodigoint);
        setAvi_direccion(avi_direccion);
        setAvi_telefono(avi_telefono);
        setAvi_maquina(avi_maquina);
        setMaq_numeroactivo(maq_numeroactivo);
        setMaq_ubicacionfisica(maq_ubicacionfisica);
        setMaq_Situacion(maq_Situacion);
        setAvi_visto(avi_visto);
        setAvi_nestructura(avi_nestructura);
        setEs_ubicacion(es_ubicacion);
        setAvi_llmador(avi_llmador);
        setModificado(modificado);
        setAvi_telefono_contacto(avi_telefono_contacto);
        // Passing a null Integer for posicion throws NullPointerException during unboxing at the
        // call, so this line never receives null.
        setPosicion(posicion);
        setHorasTrabajadas(horasTrabajadas);
        setEstructura(estructura);
        setMaquina(maquina);
        setAveria(averia);
    }

    /**
     * Any int is accepted, including negative values; there is no bounds check.
     */
    public void setPosicion(int posicion) { this.posicion = posicion; }
    public int getPosicion() { return posicion; }

    public void setAvi_empresa(String avi_empresa) { this.avi_empresa = avi_empresa; }
    public void setAvi_edificio(String avi_edificio) { this.avi_edificio = avi_edificio; }

    public String getAvi_empresa() { return avi_empresa; }
    public String getAvi_edificio() { return avi_edificio; }

    /**
     * Declared after the accessors that use them, these two fields still start as null and are set
     * during construction like all the others.
     */
    public String avi_empresa;
    public String avi_edificio;

    /**
     * No validation is done: null or empty identifiers are stored as given.
     */
    public void set_id(String _id) { this._id = _id; }
    public String get_id() { return _id; }

    /**
     * Each setter overwrites its field and returns void, so calls cannot be chained.
     */
    public void setAvi_codigo(String avi_codigo) { this.avi_codigo = avi_codigo; }
    public void setAvi_nempresa(String avi_nempresa) { this.avi_nempresa = avi_nempresa; }
    public void setAvi_nedificio(String avi_nedificio) { this.avi_nedificio = avi_nedificio; }
    public void setAvi_nmaquina(String avi_nmaquina) { this.avi_nmaquina = avi_nmaquina; }
    public void setAvi_serie(String avi_serie) { this.avi_serie = avi_serie; }
    public void setAvi_fecha(String avi_fecha) { this.avi_fecha = avi_fecha; }
    public void setAvi_averia(String avi_averia) { this.avi_averia = avi_averia; }
    public void setAvi_urgencia(String avi_urgencia) { this.avi_urgencia = avi_urgencia; }
    public void setAvi_situacion(String avi_situacion) { this.avi_situacion = avi_situacion; }
    public void setAvi_nequipo(String avi_nequipo) { this.avi_nequipo = avi_nequipo; }
    public void setAvi_poblacion(String avi_poblacion) { this.avi_poblacion = avi_poblacion; }
    public void setAvi_domicilio(String avi_domicilio) { this.avi_domicilio = avi_domicilio; }
    public void setAvi_fechar(String avi_fechar) { this.avi_fechar = avi_fechar; }
    public void setAvi_reparado(String avi_reparado) { this.avi_reparado = avi_reparado; }
    public void setAvi_observaciones(String avi_observaciones) { this.avi_observaciones = avi_observaciones; }
    public void setAvi_email(String avi_email) { this.avi_email = avi_email; }
    public void setAvi_operario(String avi_operario) { this.avi_operario = avi_operario; }
    public void setAvi_tipo(String avi_tipo) { this.avi_tipo = avi_tipo; }
    public void setAvi_estado(String avi_estado) { this.avi_estado = avi_estado; }
    public void setAvi_fechap(String avi_fechap) { this.avi_fechap = avi_fechap; }
    public void setAvi_maqcodigoint(String avi_maqcodigoint) { this.avi_maqcodigoint = avi_maqcodigoint; }
    public void setAvi_direccion(String avi_direccion) { this.avi_direccion = avi_direccion; }
    public void setAvi_telefono(String avi_telefono) { this.avi_telefono = avi_telefono; }
    public void setAvi_maquina(String avi_maquina) { this.avi_maquina = avi_maquina; }
    public void setMaq_numeroactivo(String maq_numeroactivo) { this.maq_numeroactivo = maq_numeroactivo; }
    public void setMaq_ubicacionfisica(String maq_ubicacionfisica) { this.maq_ubicacionfisica = maq_ubicacionfisica; }
    public void setMaq_Situacion(String maq_Situacion) { this.maq_Situacion = maq_Situacion; }

    /**
     * Each getter returns the current field reference as is; String values cannot be changed
     * through it.
     */
    public String getAvi_codigo() { return avi_codigo; }
    public String getAvi_nempresa() { return avi_nempresa; }
    public String getAvi_nedificio() { return avi_nedificio; }
    public String getAvi_nmaquina() { return avi_nmaquina; }
    public String getAvi_serie() { return avi_serie; }
    public String getAvi_fecha() { return avi_fecha; }
    public String getAvi_averia() { return avi_averia; }
    public String getAvi_urgencia() { return avi_urgencia; }
    public String getAvi_situacion() { return avi_situacion; }
    public String getAvi_nequipo() { return avi_nequipo; }
    public String getAvi_poblacion() { return avi_poblacion; }
    public String getAvi_domicilio() { return avi_domicilio; }
    public String getAvi_fechar() { return avi_fechar; }
    public String getAvi_reparado() { return avi_reparado; }
    public String getAvi_observaciones() { return avi_observaciones; }
    public String getAvi_email() { return avi_email; }
    public String getAvi_operario() { return avi_operario; }
    public String getAvi_tipo() { return avi_tipo; }
    public String getAvi_estado() { return avi_estado; }
    public String getAvi_fechap() { return avi_fechap; }
    public String getAvi_maqcodigoint() { return avi_maqcodigoint; }
    public String getAvi_direccion() { return avi_direccion; }
    public String getAvi_telefono() { return avi_telefono; }
    public String getAvi_maquina() { return avi_maquina; }
    public String getMaq_numeroactivo() { return maq_numeroactivo; }
    public String getMaq_ubicacionfisica() { return maq_ubicacionfisica; }
    /**
     * The capital S in getMaq_Situacion mirrors its field name, so callers must use that exact
     * spelling.
     */
    public String getMaq_Situacion() { return maq_Situacion; }

    public void setAvi_visto(String avi_visto) { this.avi_visto = avi_visto; }
    public String getAvi_visto() { return avi_visto; }

    public void setAvi_nestructura(String avi_nestructura) { this.avi_nestructura = avi_nestructura; }
    public String getAvi_nestructura() { return avi_nestructura; }

    public void setEs_ubicacion(String es_ubicacion) { this.es_ubicacion = es_ubicacion; }
    public String getEs_ubicacion() { return es_ubicacion; }

    /**
     * avi_llmador keeps the same spelling across the field, the accessors and the constructor
     * parameter, so a rename must change them all consistently.
     */
    public void setAvi_llmador(String avi_llmador) { this.avi_llmador = avi_llmador; }
    public String getAvi_llmador() { return avi_llmador; }

    public void setModificado(String modificado) { this.modificado = modificado; }
    public String getModificado() { return modificado; }

    public void setAvi_telefono_contacto(String avi_telefono_contacto) { this.avi_telefono_contacto = avi_telefono_contacto; }
    public String getAvi_telefono_contacto() { return avi_telefono_contacto; }

    /**
     * Accepts any text for the hours, with no numeric conversion or accumulation.
     */
    public void setHorasTrabajadas(String horasTrabajadas) { this.horasTrabajadas = horasTrabajadas; }
    public String getHorasTrabajadas() { return horasTrabajadas; }

    public void setEstructura(String estructura) { this.estructura = estructura; }
    public void setMaquina(String maquina) { this.maquina = maquina; }
    public void setAveria(String averia) { this.averia = averia; }

    /**
     * These getters read only the unprefixed fields; getMaquina, for example, returns maquina, not
     * avi_maquina, and the two may hold different values.
     */
    public String getEstructura() { return estructura; }
    public String getMaquina() { return maquina; }
    public String getAveria() { return averia; }
}
