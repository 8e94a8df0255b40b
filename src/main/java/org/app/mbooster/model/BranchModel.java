package org.app.mbooster.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One branch (money changer or delivery agent), filled by Gson from the branch and search lists.
 * Fields the reply leaves out stay null.
 */
public class BranchModel implements Serializable {
    public String id;
    public String name;
    @SerializedName("thumb")
    public String thumbUrl;
    @SerializedName("address_1")
    public String address1;
    @SerializedName("address_2")
    public String address2;
    public String postcode;
    public String city;
    public String state;
    @SerializedName("telephone_no")
    public String telephoneNo;
    @SerializedName("mobile_no")
    public String mobileNo;
    public double latitude;
    public double longitude;

    @SerializedName("currency_from")
    public String currencyFrom;
    @SerializedName("currency_to")
    public String currencyTo;
    @SerializedName("exchange_rate")
    public double exchangeRate;
    public int unit;
    @SerializedName("unit_quantity")
    public String unitQuantity;
    @SerializedName("updated_at")
    public String updatedAt;

    /**
     * Copied by the app from the matching entry of exchangeRates.
     */
    @SerializedName("ex_sell_rate")
    public double exSellRate;
    @SerializedName("ex_update_date")
    public String exUpdateDate;

    public ArrayList<ExchangeRatesModel> exchangeRates;
    public Company company;

    /**
     * The company that runs the branch. payment_status "1" means payment is enabled.
     */
    public static class Company implements Serializable {
        public String payment_status;
    }
}
