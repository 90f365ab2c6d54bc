/*
 * Mutable holder for a list of Item entries, created empty, never null.
 */
package app.model;

import java.util.ArrayList;

public class ItemList {

    public ArrayList<Item> items = new ArrayList<Item>();

}
