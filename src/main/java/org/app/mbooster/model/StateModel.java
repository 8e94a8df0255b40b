package org.app.mbooster.model;

/**
 * One state, filled by Gson from the state list.
 */
public class StateModel {
    public String id;
    public String name;
}
