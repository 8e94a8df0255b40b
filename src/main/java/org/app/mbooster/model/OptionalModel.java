package org.app.mbooster.model;

/**
 * One key/value option, filled by hand in Data.
 */
public class OptionalModel {
    public String id;
    public String title;
}
