package farm.records;

import java.util.ArrayList;

/**
 * What the forecast (previsiones) screens hand on to each other: the articles (lots) and the chosen
 * one (nextId), the days (activities) and the chosen one (total), the rows per member, the
 * associations (treatments) and schedules (areas), and the quantity (totalA), schedule code (totalB)
 * and association (totalC) of the forecast being sent.
 */
public class AppState {

    public static ArrayList<Lot> lots = new ArrayList<>();
    public static int nextId;
    public static ArrayList<Activity> activities = new ArrayList<>();
    public static int total;
    public static ArrayList<Movement> movements = new ArrayList<>();
    public static ArrayList<Treatment> treatments = new ArrayList<>();
    public static ArrayList<Area> areas = new ArrayList<>();
    public static int selectedIndex;
    public static int version;
    public static String currentUser;
    public static String totalA;
    public static String totalB;
    public static String totalC;

    /**
     * Empties every list, so a new summary load starts from nothing.
     */
    public static void reset() {
        lots.clear();
        activities.clear();
        movements.clear();
        treatments.clear();
        areas.clear();
    }
}
