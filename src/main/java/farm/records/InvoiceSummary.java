package farm.records;

/**
 * One settlement invoice of the summary list (FacturasLiquidacionesResumenActivity): statusCode is
 * "0", "1" or another code, status the state text, statusDate the payment date and pending the
 * amount still pending.
 */
public class InvoiceSummary {

    public String id;
    public String code;
    public String supplier;
    public String status;
    public String statusCode;
    public String pending;
    public String statusDate;
    public String date;
    public String amount;

}
