package org.app.mbooster.model;

import com.google.gson.annotations.SerializedName;

/**
 * One country, filled by Gson from the country list.
 */
public class CountryModel {
    public String id;
    public String name;
    public String iso;
    @SerializedName("phone_prefix")
    public String phonePrefix;
}
