package org.app.mbooster.model;

import org.json.JSONArray;

/**
 * One shop category, filled by hand in Data. childList holds its "child" array as given, or null.
 */
public class CatMenuModel {
    public String id;
    public String title;
    public String banner;
    public JSONArray childList;

    public void setChildList(JSONArray childList) {
        this.childList = childList;
    }
}
