/*
 * Maps a currency code to a fixed set of six suggested amounts and one default amount, matched
 * case-insensitively through toUpperCase. getDefaultDemomination returns the list and also writes
 * the default into ConstantData.DefaultAmount. getDefaultAmount returns the same default without
 * touching shared state. The two switches repeat the same table of defaults, so a currency added
 * or changed in one must be mirrored in the other.
 */
package org.app.mbooster.data;

import java.util.ArrayList;
import java.util.Arrays;

public class DenominationData {


    /**
     * Builds every list afresh on each call, so the returned ArrayList is new and a caller may
     * modify it without affecting later calls. For example, "jpy" becomes "JPY", which returns
     * [1500, 3500, 5000, 8000, 10000, 15000] and sets DefaultAmount to "1500". An unknown code
     * returns the USD list and sets DefaultAmount to "300". A null currency throws
     * NullPointerException at toUpperCase, before DefaultAmount is changed.
     */
    public static ArrayList<Integer> getDefaultDemomination(String currency) {
        // This initial empty list is never returned, because every switch branch, including
        // default, reassigns declist.
        ArrayList<Integer> declist = new ArrayList<>();
        // Lists with equal contents are still distinct objects. They fall into groups by scale,
        // from amounts in the tens for USD-like codes up to over a million for INR, VND and the
        // others sharing that list.
        ArrayList<Integer> USD_deno_list = new ArrayList<>(Arrays.asList(50, 100, 150, 200, 300, 500));
        ArrayList<Integer> SGD_deno_list = new ArrayList<>(Arrays.asList(50, 100, 150, 200, 300, 500));
        ArrayList<Integer> GBP_deno_list = new ArrayList<>(Arrays.asList(50, 100, 150, 200, 300, 500));
        ArrayList<Integer> NZD_deno_list = new ArrayList<>(Arrays.asList(50, 100, 150, 200, 300, 500));
        ArrayList<Integer> EUR_deno_list = new ArrayList<>(Arrays.asList(50, 100, 150, 200, 300, 500));

        ArrayList<Integer> MYR_deno_list = new ArrayList<>(Arrays.asList(200, 300, 500, 800, 1000, 2000));
        ArrayList<Integer> CNY_deno_list = new ArrayList<>(Arrays.asList(200, 300, 500, 800, 1000, 2000));
        ArrayList<Integer> HKD_deno_list = new ArrayList<>(Arrays.asList(200, 300, 500, 800, 1000, 2000));

        ArrayList<Integer> JPY_deno_list = new ArrayList<>(Arrays.asList(1500, 3500, 5000, 8000, 10000, 15000));

        ArrayList<Integer> KRW_deno_list = new ArrayList<>(Arrays.asList(15000, 30000, 50000, 70000, 100000, 150000));

        ArrayList<Integer> INR_deno_list = new ArrayList<>(Arrays.asList(150000, 300000, 450000, 600000, 1000000, 1600000));
        ArrayList<Integer> PKR_deno_list = new ArrayList<>(Arrays.asList(150000, 300000, 450000, 600000, 1000000, 1600000));
        ArrayList<Integer> LKR_deno_list = new ArrayList<>(Arrays.asList(150000, 300000, 450000, 600000, 1000000, 1600000));
        ArrayList<Integer> NPR_deno_list = new ArrayList<>(Arrays.asList(150000, 300000, 450000, 600000, 1000000, 1600000));
        ArrayList<Integer> VND_deno_list = new ArrayList<>(Arrays.asList(150000, 300000, 450000, 600000, 1000000, 1600000));
        ArrayList<Integer> IDR_deno_list = new ArrayList<>(Arrays.asList(150000, 300000, 450000, 600000, 1000000, 1600000));


        ArrayList<Integer> PHP_deno_list = new ArrayList<>(Arrays.asList(500, 1000, 1500, 2000, 3000, 5000));
        ArrayList<Integer> THB_deno_list = new ArrayList<>(Arrays.asList(500, 1000, 1500, 2000, 3000, 5000));
        ArrayList<Integer> TWD_deno_list = new ArrayList<>(Arrays.asList(500, 1000, 1500, 2000, 3000, 5000));


        // For each named currency, the default amount is the first entry of its list; for example,
        // MYR gives "200" from [200, 300, ...]. The default branch is the exception: it pairs the
        // USD list with "300", which is that list's fifth entry.
        switch (currency.toUpperCase()) {
            case "USD":
                declist = USD_deno_list;
                ConstantData.DefaultAmount = "50";
                break;
            case "SGD":
                declist = SGD_deno_list;
                ConstantData.DefaultAmount = "50";
                break;
            case "GBP":
                declist = GBP_deno_list;
                ConstantData.DefaultAmount = "50";
                break;
            case "NZD":
                declist = NZD_deno_list;
                ConstantData.DefaultAmount = "50";
                break;
            case "EUR":
                declist = EUR_deno_list;
                ConstantData.DefaultAmount = "50";
                break;
            case "INR":
                declist = INR_deno_list;
                ConstantData.DefaultAmount = "150000";
                break;
            case "PKR":
                declist = PKR_deno_list;
                ConstantData.DefaultAmount = "150000";
                break;
            case "MYR":
                declist = MYR_deno_list;
                ConstantData.DefaultAmount = "200";
                break;
            case "LKR":
                declist = LKR_deno_list;
                ConstantData.DefaultAmount = "150000";
                break;
            case "KRW":
                declist = KRW_deno_list;
                ConstantData.DefaultAmount = "15000";
                break;
            case "JPY":
                declist = JPY_deno_list;
                ConstantData.DefaultAmount = "1500";
                break;
            case "NPR":
                declist = NPR_deno_list;
                ConstantData.DefaultAmount = "150000";
                break;
            case "CNY":
                declist = CNY_deno_list;
                ConstantData.DefaultAmount = "200";
                break;
            case "THB":
                declist = THB_deno_list;
                ConstantData.DefaultAmount = "500";
                break;
            case "PHP":
                declist = PHP_deno_list;
                ConstantData.DefaultAmount = "500";
                break;
            case "VND":
                declist = VND_deno_list;
                ConstantData.DefaultAmount = "150000";
                break;
            case "IDR":
                declist = IDR_deno_list;
                ConstantData.DefaultAmount = "150000";
                break;
            case "HKD":
                declist = HKD_deno_list;
                ConstantData.DefaultAmount = "200";
                break;
            case "TWD":
                declist = TWD_deno_list;
                ConstantData.DefaultAmount = "500";
                break;
            // Reached by any code not listed above, including an empty string.
            default:
                declist = USD_deno_list;
                ConstantData.DefaultAmount = "300";
                break;
        }
        return declist;
    }

    /**
     * Uses the same case-insensitive mapping as getDefaultDemomination, but returns only the
     * amount and leaves ConstantData.DefaultAmount unchanged. For example, "krw" gives "15000",
     * any unlisted code gives "300", and null throws NullPointerException.
     */
    public static String getDefaultAmount(String currency) {
        // Overwritten in every branch, so this starting value only mirrors the default case.
        String amount ="300";

        switch (currency.toUpperCase()) {
            case "USD":
                amount = "50";
                break;
            case "SGD":
                amount = "50";
                break;
            case "GBP":
                amount = "50";
                break;
            case "NZD":
                amount = "50";
                break;
            case "EUR":
                amount = "50";
                break;
            case "INR":
                amount = "150000";
                break;
            case "PKR":
                amount = "150000";
                break;
            case "MYR":
                amount = "200";
                break;
            case "LKR":
                amount = "150000";
                break;
            case "KRW":
                amount = "15000";
                break;
            case "JPY":
                amount = "1500";
                break;
            case "NPR":
                amount = "150000";
                break;
            case "CNY":
                amount = "200";
                break;
            case "THB":
                amount = "500";
                break;
            case "PHP":
                amount = "500";
                break;
            case "VND":
                amount = "150000";
                break;
            case "IDR":
                amount = "150000";
                break;
            case "HKD":
                amount = "200";
                break;
            case "TWD":
                amount = "500";
                break;
            default:
                amount = "300";
                break;
        }
        return amount;
    }
}
