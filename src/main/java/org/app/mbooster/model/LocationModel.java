package org.app.mbooster.model;

/**
 * The location the user picked or is at, filled by hand. ccode is the ISO country code.
 */
public class LocationModel {
    public String name;
    public String placeName;
    public String cityName;
    public String ccode;
    public String currentLocation;
    public double latitude;
    public double longitude;
    public double currentLatitude;
    public double currentLongitude;
}
