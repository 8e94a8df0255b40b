package org.app.mbooster.model;

/**
 * One city, filled by Gson from the city list.
 */
public class CitiesModel {
    public String id;
    public String name;
    public String state_id;
}
