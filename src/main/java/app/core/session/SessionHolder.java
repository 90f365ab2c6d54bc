package app.core.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.selterix.controllers.application.AppDelegate;

import app.core.model.AppState;
import app.core.model.Proveedor;
import app.main.model.Company;
import app.main.model.UserType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The one session of the app: what the catalogue, login, the menu, the profile and the campaign
 * screens set, and every screen reads. save() keeps it in the app's preferences, init() brings it
 * back on the next start and clear() ends it.
 */
public class SessionHolder {

    public static final SessionHolder instance = new SessionHolder();

    private static final String PREFERENCES = "session";

    public Session session = new Session();
    public AppState appState = new AppState();
    public State state = new State();
    public Data data = new Data();
    public Login login = new Login();

    public static class Session {
        public User user = new User();
        public SurveyState state = new SurveyState();
    }

    public static class User {
        public String username;
        public String token;
        public String ssoToken;
        public Map<String, Integer> queryIds = new HashMap<>();
        public String campaignCode;
        public String warehouse = "";
        public String name;
        public Texts texts = new Texts();
    }

    public static class Texts {
        public String allowedText;
        public String deniedText;
    }

    public static class SurveyState {
        public List<String> surveys = new ArrayList<>();
    }

    public static class State {
        public Settings settings = new Settings();
        public Catalog session = new Catalog();
    }

    public static class Settings {
        public String title = "";
    }

    public static class Catalog {
        public List<UserType> userTypes = new ArrayList<>();
        public List<Company> companies = new ArrayList<>();
        public Map<String, String> moduleImages = new HashMap<>();
    }

    public static class Data {
        public Member user = new Member();
    }

    public static class Member {
        public String proveedores = "";
        public String socioIds = "";
        public ArrayList<Proveedor> socios = new ArrayList<>();
        public int loginAttempts;
    }

    public static class Login {
        public Profile profile = new Profile();
    }

    public static class Profile {
        public String idempresa;
    }

    private static SharedPreferences preferences() {
        return AppDelegate.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Loads the session that the last save() stored; with none stored the session stays empty.
     */
    public void init() {
        String json = preferences().getString(PREFERENCES, null);
        if (json != null) {
            copy(new Gson().fromJson(json, SessionHolder.class));
        }
    }

    public void save() {
        preferences().edit().putString(PREFERENCES, new Gson().toJson(this)).commit();
    }

    /**
     * Ends the session: every value goes back to its start, except the launcher's choices (role
     * and cooperative) and the catalogue, which are not part of the login; only those stay stored.
     */
    public void clear() {
        SessionHolder cleared = new SessionHolder();
        cleared.appState.user.userType = appState.user.userType;
        cleared.login.profile.idempresa = login.profile.idempresa;
        cleared.state.session = state.session;
        copy(cleared);
        save();
    }

    private void copy(SessionHolder other) {
        session = other.session;
        appState = other.appState;
        state = other.state;
        data = other.data;
        login = other.login;
    }
}
