package farm.records;

/**
 * One weighing line of an incoming delivery note (RecepcionesEntradaActivity).
 */
public class AlbaranEntrada {

    public String articulo;
    public String cantidadTexto;
    public String lineaCantidadTexto;
    public String mediaTexto;
    public String unidadesMedida;
    public String horaTexto;

}
