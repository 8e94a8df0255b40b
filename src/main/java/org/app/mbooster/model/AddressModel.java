package org.app.mbooster.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One address, filled by Gson from the address list and from an order's addresses.
 */
public class AddressModel implements Serializable {
    @SerializedName("address_1")
    public String address1;
    public String postcode;
    public String city;
    public String state;
}
