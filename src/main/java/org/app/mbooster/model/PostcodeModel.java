package org.app.mbooster.model;

/**
 * One postcode, filled by Gson from the postcode list.
 */
public class PostcodeModel {
    public String code;
    public String city_id;
}
