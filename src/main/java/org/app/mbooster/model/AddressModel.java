package org.app.mbooster.model;

import com.google.gson.annotations.SerializedName;

/**
 * One address, filled by Gson from the address list and from an order's addresses.
 */
public class AddressModel {
    @SerializedName("address_1")
    public String address1;
    public String postcode;
    public String city;
    public String state;
}
