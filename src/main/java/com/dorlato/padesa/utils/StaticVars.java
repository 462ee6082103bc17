package com.dorlato.padesa.utils;

import com.dorlato.padesa.models.Correctivo;
import com.dorlato.padesa.models.CorrectivoTrazabilidad;

import java.util.ArrayList;

/**
 * Process-wide state shared between screens and services. Strings start as "" and lists empty,
 * so a read that comes before any write does not throw.
 */
public class StaticVars {

    // Session
    public static String operador = "";
    public static String empresa = "";
    public static String usermailid = "";
    public static String pwd = "";
    public static String per_Nombre = "";
    public static String per_gps = "";
    public static String per_usuario = "";
    public static boolean logged = false;
    public static String info_cargada = "";
    public static String rutaDisco = "";
    public static int selectedTab = 0;

    // Current aviso (correctivo)
    public static String aviso = "";
    public static String idaviso = "";
    public static String correctivo = "";
    public static String estadoAviso = "";
    public static String averia = "";
    public static String observaciones = "";
    public static String motivoApertura = "";
    public static String avi_categoria = "";
    public static String detector = "";
    public static String detectorNombre = "";
    public static String responsable = "";
    public static String avi_despachador = "";
    public static String avi_codaveria = "";
    public static String responsable_txt = "";
    public static String estado_txt = "";

    // Current diario (preventivo)
    public static String diario = "";
    public static String iddiario = "";
    public static String dia_empresa = "";
    public static String dia_edificio = "";

    // Mano de obra being edited
    public static String usuarioManoObra = "";
    public static String fechaManoObra = "";
    public static String desdeManoObra = "";
    public static String hastaManoObra = "";
    public static boolean modificandoManoObra = false;

    // Signatures / files
    public static String filePath = "";
    public static String modulo = "";
    public static boolean existsFiles = false;

    // Current machine and its operations
    public static String opd_codmaquina = "";
    public static String idmaquina = "";
    public static String nummaquina = "";
    public static String nombreMaquina = "";
    public static String situacionMaquina = "";
    public static String ultimo_comentario_maquina = "";
    public static boolean todoRevisado = false;
    public static boolean moduloOperaciones = false;
    public static int listViewOperacionesCount = 0;

    // Machine change / NFC
    public static String motivo = "";
    public static String suceso = "";
    public static String posicion_nfc = "";
    public static String tipo_nfc = "";

    // Lists mirrored from the server
    public static ArrayList<Correctivo> listaCorrectivo = new ArrayList<>();
    public static ArrayList<CorrectivoTrazabilidad> listaCorrectivoMantenimiento = new ArrayList<>();
}
