/*
 * Carries an order's reference, codes, currencies and amounts, plus its nested courier, addresses,
 * user and branch, as Gson maps them by the SerializedName keys. Amounts, rate and timestamp stay
 * as the reply's text, not numbers.
 */
package org.app.mbooster.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One order of the user, filled by Gson. userProfile comes from the "user" object; branch is null
 * when the reply has none.
 */
public class TransactionModel implements Serializable {
    @SerializedName("ref_id")
    public String refId;
    @SerializedName("user_id")
    public String userId;
    public String status;
    @SerializedName("branch_type")
    public String branchType;
    @SerializedName("qr_code")
    public String qrCode;
    @SerializedName("confirm_code")
    public String confirmCode;
    @SerializedName("curr_from")
    public String currFrom;
    @SerializedName("curr_to")
    public String currTo;
    @SerializedName("pay_amount")
    public String payAmount;
    @SerializedName("receive_amount")
    public String receiveAmount;
    @SerializedName("lock_rate")
    public String lockRate;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("order_courier")
    public OrderCourier orderCourier;
    /**
     * Null when the reply has no order_addresses key, not an empty list.
     */
    @SerializedName("order_addresses")
    public ArrayList<AddressModel> orderAddresses;
    @SerializedName("user")
    public UserModel userProfile;
    public BranchModel branch;

    /**
     * Must be Serializable like the outer class, since Java serialization of a TransactionModel
     * also writes this field.
     */
    public static class OrderCourier implements Serializable {
        @SerializedName("courier_id")
        public String courierId;
    }
}
