package org.app.mbooster.activities;

import android.os.Bundle;

import org.app.mbooster.data.ConstantData;
import org.app.mbooster.model.UserModel;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // MoneyChangerActivity and PremiumDeliveryActivity start this screen without extras; the
        // amounts they worked out are in UserModel.ReviewPayAmount and ReviewRecAmount.
        if (!getIntent().hasExtra("total_pay_amount")) {
            getIntent().putExtra("pay_amount", UserModel.ReviewPayAmount);
            getIntent().putExtra("receive_amount", UserModel.ReviewRecAmount);
            getIntent().putExtra("total_pay_amount", UserModel.ReviewPayAmount);
        }
        // A premium delivery is booked at the premium branch, which the payment screen reads here.
        if (orderType == 1) {
            UserModel.bMmodel = ConstantData.mainPremium;
        }
        super.onCreate(savedInstanceState);
    }
}
