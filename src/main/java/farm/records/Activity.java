package farm.records;

/**
 * One day of an article's forecast. Fields default to empty strings, never null.
 */
public class Activity {

    public String fechaCodigo = "";
    public String dia = "";
    public String fecha = "";
    public String horario = "";
    public String forecastQuantity = "";
    public String unidadesMedida = "";
    public String telefono = "";
    public String articuloBio = "";
    public String cantidadTotal = "";
    public String associationName = "";

}
