package farm.records;

import java.util.ArrayList;

/**
 * What the forecast (previsiones) screens hand on to each other: the articles and the chosen one,
 * the days and the chosen one, the rows per member, the associations and schedules, the crop id,
 * and the quantity, schedule code and association of the forecast being sent.
 */
public class AppState {

    public static ArrayList<Lot> articulos = new ArrayList<>();
    public static int articuloSeleccionado;
    public static ArrayList<Activity> dias = new ArrayList<>();
    public static int diaSeleccionado;
    public static ArrayList<Movement> previsionesSocios = new ArrayList<>();
    public static ArrayList<Treatment> asociaciones = new ArrayList<>();
    public static ArrayList<Area> horarios = new ArrayList<>();
    public static int idCultivo;
    public static int version;
    public static String currentUser;
    public static String cantidad;
    public static String horarioCodigo;
    public static String idAsociacion;

    /**
     * Empties every list, so a new summary load starts from nothing.
     */
    public static void reset() {
        articulos.clear();
        dias.clear();
        previsionesSocios.clear();
        asociaciones.clear();
        horarios.clear();
    }
}
