package app.core.model;

import java.util.ArrayList;

/**
 * The user's part of the session: profile values, the campaigns and the chosen date range.
 */
public class AppState {

    public UserData userData = new UserData();
    public Campaigns campaignData = new Campaigns();
    public User user = new User();

    public static class Campaigns {
        public ArrayList<CampaignData> campaigns = new ArrayList<>();
    }

    public static class User {
        public String userType;
        public String code;
        public boolean destrio;
        public String taquilla;
    }
}
