package org.app.mbooster.activities;

/**
 * Payment methods from the drawer: the saved cards list of AddCardsActivity under the name the
 * drawer starts.
 */
public class PaymentActivity extends AddCardsActivity {
}
