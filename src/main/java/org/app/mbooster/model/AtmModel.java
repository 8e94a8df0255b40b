package org.app.mbooster.model;

/**
 * One nearby ATM or bank from the Places search, filled by hand in ATMActivity.
 */
public class AtmModel {
    public enum Type {
        ATM,
        BANK
    }

    public String name;
    public String address;
    public String placeID;
    public String image;
    public String rating;
    public double lat;
    public double lon;
    public Type type;
}
