/*
 * Holds one currency pair's unit, lowest note, and buy and sell rates, with SerializedName mapping
 * the reply's snake_case keys to these fields. A key the reply lacks leaves its field null or 0.
 */
package org.app.mbooster.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One rate of a branch, filled by Gson from its exchangeRates array.
 */
public class ExchangeRatesModel implements Serializable {
    @SerializedName("currency_from")
    public String currencyFrom;
    @SerializedName("currency_to")
    public String currencyTo;
    @SerializedName("currency_unit")
    public int currencyUnit;
    @SerializedName("lowest_note")
    public int lowestNote;
    @SerializedName("buy_rate")
    public double buyRate;
    @SerializedName("sell_rate")
    public double sellRate;
    @SerializedName("unit_quantity")
    public String unitQuantity;
    @SerializedName("updated_at")
    public String updateTime;
}
