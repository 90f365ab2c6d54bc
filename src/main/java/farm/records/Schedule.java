package farm.records;

import java.util.Date;

/**
 * One payment day of the payment calendar (CalendarioPagoActivity): startDate is the payment day,
 * endDate and dueDate the first and last day of the purchases it pays.
 */
public class Schedule {

    public Date startDate;
    public String title;
    public Date endDate;
    public Date dueDate;

}
