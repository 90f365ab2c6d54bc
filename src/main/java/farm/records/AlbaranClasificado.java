package farm.records;

/**
 * One calibre line of a classified, valued or invoiced delivery note (RecepcionesFCVActivity).
 */
public class AlbaranClasificado {

    public String calibre;
    public String cantidad;
    public String porcentajetexto;
    public String unidades;
    public String destrio;
    public double pesovalor;
    public double importe;

}
