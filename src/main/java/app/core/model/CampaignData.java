/*
 * Holds one campaign's name and its start and end dates as strings.
 */
package app.core.model;

public class CampaignData {
    public String name;
    public String startDate;
    public String endDate;
}
