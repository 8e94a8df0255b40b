package org.app.mbooster.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One currency, filled by Gson from the currency list. Serializable because it is passed back
 * in an Intent extra. id is the country code shown as the flag.
 */
public class CurrencyModel implements Serializable {
    public String id;
    public String code;
    public String name;
    @SerializedName("icon_url")
    public String iconUrl;
}
