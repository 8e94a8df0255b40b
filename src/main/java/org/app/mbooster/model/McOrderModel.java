package org.app.mbooster.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One order as a merchant sees it, filled by Gson. userProfile comes from the "user" object and
 * orderCoupon is null when no coupon was used.
 */
public class McOrderModel implements Serializable {
    public String id;
    @SerializedName("ref_id")
    public String refId;
    @SerializedName("user_id")
    public String userId;
    public String status;
    @SerializedName("curr_from")
    public String currFrom;
    @SerializedName("curr_to")
    public String currTo;
    @SerializedName("pay_amount")
    public String payAmount;
    @SerializedName("receive_amount")
    public String receiveAmount;
    @SerializedName("total_amount")
    public String totalAmount;
    @SerializedName("lock_rate")
    public String lockRate;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("order_coupon")
    public OrderCoupon orderCoupon;
    @SerializedName("user")
    public UserModel userProfile;

    public static class OrderCoupon implements Serializable {
        public String amount;
    }
}
