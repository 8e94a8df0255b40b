package org.app.mbooster.activities;

/**
 * The order summary and payment screen, which PreparePaymentActivity implements: booking screens
 * start it under this name, and its PaymentCarriourId and prepayment are PreparePaymentActivity's
 * statics.
 */
public class OrderSummaryActivity extends PreparePaymentActivity {

    /**
     * 0 = money changer booking, 1 = premium delivery.
     */
    public static int orderType = 0;
}
