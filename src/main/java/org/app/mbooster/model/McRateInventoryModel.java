package org.app.mbooster.model;

/**
 * One rate row of the merchant's rate update screen, filled by hand.
 */
public class McRateInventoryModel {
    public String currencyTo;
    public int currencyUnit;
    public int inventory;
    public double sellRate;
    public String updateTime;
}
