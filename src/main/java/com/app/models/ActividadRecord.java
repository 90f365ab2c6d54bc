package com.app.models;

/**
 * One delivery of the activity list (ActividadResumenActivity); estado is ENTRADA, ENTRADO,
 * CLASIFICADO, VALORADO or FACTURADO. An empty imagen means no image.
 */
public class ActividadRecord {

    public String id;
    public String imagen = "";
    public String fechaEntrada;
    public String fechaClasificado;
    public String fechaValorado;
    public String fechaFacturado;
    public String serie;
    public String numero;
    public String serieNumeroTexto;
    public String articuloCodigo;
    public String articuloNombre;
    public String medida;
    public String cantidadTexto;
    public String cantidadTotalTexto;
    public String bultosTexto;
    public String porcentajeTexto;
    public double porcentajeValor;
    public String importeTexto;
    public String estado;

}
