/*
 * Holds the user's profile values, menu entries, contact phones and chosen date range. The dates
 * and the club card start as empty strings, and the menu list and contacts start as new objects,
 * so on a new instance none of them is null.
 */
package app.core.model;

import java.util.ArrayList;

public class UserData {

    public String fromDate = "";
    public String toDate = "";
    public Integer selectedCampaignIndex;
    public boolean pendingUpdate;
    public String idProveedor;
    public String almacenNombre;
    public ArrayList<MenuItemData> menuItems = new ArrayList<>();
    public String apellidos;
    public String proveedorNif;
    public String trabajadorDni;
    public Contacts contacts = new Contacts();
    public String telefono;
    public String email;
    public String poblacion;
    public String provincia;
    public String foto;
    public String codigoUnica;
    public String tarjetaClub = "";
    public boolean qrEnabled;

    public static class Contacts {
        public String socioPhone;
        public String employeePhone;
    }
}
