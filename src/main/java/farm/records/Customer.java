package farm.records;

/**
 * One auction date (SubastasPreciosActivity): its date value, date code and the text shown.
 */
public class Customer {

    public String fechaValor;
    public String fechaCodigo;
    public String fechaTexto;

}
