package com.dorlato.padesa.models;

/**
 * Fila de la tabla avisos tal como la lista ListaCorrectivoFragment. El constructor recibe las 51
 * columnas en el orden del SELECT; solo se exponen los getters que usan la lista y su adaptador.
 */
public class Avisos {

    private String _id;
    private String avi_codigo;
    private String avi_nempresa;
    private String avi_nedificio;
    private String avi_nins;
    private String avi_nmaquina;
    private String avi_serie;
    private String avi_fecha;
    private String avi_llmador;
    private String avi_averia;
    private String avi_urgencia;
    private String avi_situacion;
    private String avi_marca;
    private String avi_modelo;
    private String avi_poblacion;
    private String avi_domicilio;
    private String avi_fechar;
    private String avi_reparado;
    private String avi_numero;
    private String avi_email;
    private String avi_operario;
    private String avi_sec;
    private String avi_firmado;
    private String avi_tipo;
    private String avi_estado;
    private String avi_subtipo;
    private String avi_fechap;
    private String avi_nequipo;
    private String avi_maqcodigoint;
    private String avi_visto;
    private String avi_nestructura;
    private String avi_observaciones;
    private String avi_tipo_departamento;
    private String avi_tipo_correctivo;
    private String avi_tipo_ot;
    private String avi_auditoria;
    private String avi_categoria;
    private String avi_subtipoot;
    private String avi_descripcion;
    private String avi_detector;
    private String avi_departamento;
    private String avi_responsable;
    private String avi_coordinador;
    private String avi_prioridad;
    private String avi_fecha_planificacion;
    private String avi_nro_ot;
    private String avi_guardado_en_app;
    private String modificado;
    private String avi_motivo_reapertura;
    private String detector_nombre;
    private String avi_despachador;

    public Avisos(String _id,
                  String avi_codigo,
                  String avi_nempresa,
                  String avi_nedificio,
                  String avi_nins,
                  String avi_nmaquina,
                  String avi_serie,
                  String avi_fecha,
                  String avi_llmador,
                  String avi_averia,
                  String avi_urgencia,
                  String avi_situacion,
                  String avi_marca,
                  String avi_modelo,
                  String avi_poblacion,
                  String avi_domicilio,
                  String avi_fechar,
                  String avi_reparado,
                  String avi_numero,
                  String avi_email,
                  String avi_operario,
                  String avi_sec,
                  String avi_firmado,
                  String avi_tipo,
                  String avi_estado,
                  String avi_subtipo,
                  String avi_fechap,
                  String avi_nequipo,
                  String avi_maqcodigoint,
                  String avi_visto,
                  String avi_nestructura,
                  String avi_observaciones,
                  String avi_tipo_departamento,
                  String avi_tipo_correctivo,
                  String avi_tipo_ot,
                  String avi_auditoria,
                  String avi_categoria,
                  String avi_subtipoot,
                  String avi_descripcion,
                  String avi_detector,
                  String avi_departamento,
                  String avi_responsable,
                  String avi_coordinador,
                  String avi_prioridad,
                  String avi_fecha_planificacion,
                  String avi_nro_ot,
                  String avi_guardado_en_app,
                  String modificado,
                  String avi_motivo_reapertura,
                  String detector_nombre,
                  String avi_despachador) {
        this._id = _id;
        this.avi_codigo = avi_codigo;
        this.avi_nempresa = avi_nempresa;
        this.avi_nedificio = avi_nedificio;
        this.avi_nins = avi_nins;
        this.avi_nmaquina = avi_nmaquina;
        this.avi_serie = avi_serie;
        this.avi_fecha = avi_fecha;
        this.avi_llmador = avi_llmador;
        this.avi_averia = avi_averia;
        this.avi_urgencia = avi_urgencia;
        this.avi_situacion = avi_situacion;
        this.avi_marca = avi_marca;
        this.avi_modelo = avi_modelo;
        this.avi_poblacion = avi_poblacion;
        this.avi_domicilio = avi_domicilio;
        this.avi_fechar = avi_fechar;
        this.avi_reparado = avi_reparado;
        this.avi_numero = avi_numero;
        this.avi_email = avi_email;
        this.avi_operario = avi_operario;
        this.avi_sec = avi_sec;
        this.avi_firmado = avi_firmado;
        this.avi_tipo = avi_tipo;
        this.avi_estado = avi_estado;
        this.avi_subtipo = avi_subtipo;
        this.avi_fechap = avi_fechap;
        this.avi_nequipo = avi_nequipo;
        this.avi_maqcodigoint = avi_maqcodigoint;
        this.avi_visto = avi_visto;
        this.avi_nestructura = avi_nestructura;
        this.avi_observaciones = avi_observaciones;
        this.avi_tipo_departamento = avi_tipo_departamento;
        this.avi_tipo_correctivo = avi_tipo_correctivo;
        this.avi_tipo_ot = avi_tipo_ot;
        this.avi_auditoria = avi_auditoria;
        this.avi_categoria = avi_categoria;
        this.avi_subtipoot = avi_subtipoot;
        this.avi_descripcion = avi_descripcion;
        this.avi_detector = avi_detector;
        this.avi_departamento = avi_departamento;
        this.avi_responsable = avi_responsable;
        this.avi_coordinador = avi_coordinador;
        this.avi_prioridad = avi_prioridad;
        this.avi_fecha_planificacion = avi_fecha_planificacion;
        this.avi_nro_ot = avi_nro_ot;
        this.avi_guardado_en_app = avi_guardado_en_app;
        this.modificado = modificado;
        this.avi_motivo_reapertura = avi_motivo_reapertura;
        this.detector_nombre = detector_nombre;
        this.avi_despachador = avi_despachador;
    }

    public String get_id() {
        return _id;
    }

    public String getAvi_codigo() {
        return avi_codigo;
    }

    public String getAvi_nempresa() {
        return avi_nempresa;
    }

    public String getAvi_nedificio() {
        return avi_nedificio;
    }

    public String getAvi_nins() {
        return avi_nins;
    }

    public String getAvi_nmaquina() {
        return avi_nmaquina;
    }

    public String getAvi_fecha() {
        return avi_fecha;
    }

    public String getAvi_averia() {
        return avi_averia;
    }

    public String getAvi_urgencia() {
        return avi_urgencia;
    }

    public String getAvi_situacion() {
        return avi_situacion;
    }

    public String getAvi_operario() {
        return avi_operario;
    }

    public String getAvi_estado() {
        return avi_estado;
    }

    public String getAvi_nequipo() {
        return avi_nequipo;
    }

    public String getAvi_visto() {
        return avi_visto;
    }

    public String getAvi_nestructura() {
        return avi_nestructura;
    }

    public String getAvi_observaciones() {
        return avi_observaciones;
    }

    public String getAvi_categoria() {
        return avi_categoria;
    }

    public String getAvi_detector() {
        return avi_detector;
    }

    public String getAvi_responsable() {
        return avi_responsable;
    }

    public String getModificado() {
        return modificado;
    }

    public String get_Avi_motivo_reapertura() {
        return avi_motivo_reapertura;
    }

    public String getDetector_nombre() {
        return detector_nombre;
    }

    public String getAvi_despachador() {
        return avi_despachador;
    }
}
