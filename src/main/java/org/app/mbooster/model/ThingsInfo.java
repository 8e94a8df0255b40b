package org.app.mbooster.model;

/**
 * One nearby place from the Places search, filled by hand in ThingsTodofragment.
 */
public class ThingsInfo {
    public String placeName;
    public String address;
    public String image;
    public String rating;
    public String latitude;
    public String longitude;
}
