package app.model;

import java.util.Date;

/**
 * Text fields default to empty and capacity to zero; the dates stay null until set.
 */
public class Event {

    public String title = ""; // event title
    public String location = "";    // event location
    public String description = ""; // event description
    public Date startDate = null;   // event start date
    public String organizer = "";   // event organizer
    public int capacity = 0;  // attendee capacity
    public Date endDate = null;   // event end date
    public Date createdDate = null; // creation date of the event
    public String product = "";   // DAT product
    public String plate = "";     // DAT vehicle plate
    public String locator = "";   // DAT locator
    public String status = "";    // DAT status
    public Date date = null;  // DAT date (single-day DAT)

}
