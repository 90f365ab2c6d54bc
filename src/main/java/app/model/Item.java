package app.model;

/**
 * Carries no fields or behaviour of its own.
 */
public class Item {

}
