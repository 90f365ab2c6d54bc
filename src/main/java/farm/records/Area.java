package farm.records;

/**
 * A delivery schedule a forecast can be sent for: its code and name.
 */
public class Area {

    private String horarioCodigo = "";
    private String name = "";

    public String getHorarioCodigo() {
        return horarioCodigo;
    }

    public void setHorarioCodigo(String horarioCodigo) {
        this.horarioCodigo = horarioCodigo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
