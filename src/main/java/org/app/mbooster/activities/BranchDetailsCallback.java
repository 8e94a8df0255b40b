/*
 * Handles the result of the branch-details request for the premium delivery screen. On success it
 * stores the rate list and company payment in shared static fields, then picks the rate whose
 * target currency matches the main premium. It redraws the rate line for whichever side of the
 * active currency pair is the source currency, and recomputes the totals from the stored amount.
 * Success and failure both dismiss the progress dialog.
 */
package org.app.mbooster.activities;

import android.widget.TextView;

import com.tlslaj.nativeweb.R;

import java.util.ArrayList;
import java.util.Map;

import org.app.mbooster.MainApplication;
import org.app.mbooster.data.ConstantData;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.model.CompanyPayment;
import org.app.mbooster.model.ExchangeRatesModel;
import org.app.mbooster.model.UserModel;
import org.app.mbooster.util.ConstantFunction;

// Applies the branch exchange rates and payment data to the premium delivery screen.
class BranchDetailsCallback extends RequestDataCallback {

    /**
     * Screen whose payment flag, current rate and views this callback writes; set once in the
     * constructor.
     */
    final PremiumDeliveryActivityV2 activity;

    BranchDetailsCallback(PremiumDeliveryActivityV2 activity) {
        this.activity = activity;
    }

    @Override
    public void completedGetBranchDetailsSuccess(
            ArrayList<ExchangeRatesModel> exchangeRates,
            String companyProfileUrl, Boolean paymentStatus,
            CompanyPayment paymentData) {

        // The dialog is dismissed before any step that can throw, so it does not stay on screen if
        // a later line fails.
        MainApplication.getInstance().dismissProgressDialog();

        // A new list is made, so later changes to the list passed in do not alter the shared rate
        // list.
        ConstantData.ExchangeRateList = new ArrayList<ExchangeRatesModel>(
                exchangeRates);

        // paymentStatus is unboxed in the check below, so a null value would throw there.
        activity.isPaymentStatus = paymentStatus;

        try {
            ConstantData.CurrentCompanyPayment = paymentData;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        ConstantData.companyPayment = paymentData;

        // paymentData.id is read only when the status is true, so a null payment is tolerated when
        // the status is false.
        if (activity.isPaymentStatus) {
            ConstantFunction.shlg("companypayment "
                    + paymentData.id);
            ConstantData.CurrentCompanyPayment = paymentData;
        }

        // The first entry whose currencyTo matches, ignoring case, wins. If none matches,
        // currentExchangeRate keeps the value built in the activity's onCreate.
        for (int i = 0; i < ConstantData.ExchangeRateList.size(); i++) {
            if (ConstantData.ExchangeRateList.get(i).currencyTo
                    .toUpperCase().equalsIgnoreCase(
                            ConstantData.mainPremium.currencyTo
                                    .toUpperCase())) {
                activity.currentExchangeRate = ConstantData.ExchangeRateList
                        .get(i);
                break;
            }

        }

        DeviceInfo.prtlg("ExRate from "
                + activity.currentExchangeRate.currencyFrom + " to "
                + activity.currentExchangeRate.currencyTo);
        DeviceInfo.prtlg("ExRate " + ConstantData.Currency1.code + " "
                + ConstantData.Currency2.code);

        // If Currency1 is the source currency, the sell rate is shown. If Currency2 is, the buy
        // rate is shown. If neither matches, the label is left unchanged.
        if (ConstantData.Currency1.code.toUpperCase().equals(
                ConstantData.mainPremium.currencyFrom.toUpperCase())) {
            String moneychanger_rate = activity.currentExchangeRate.currencyUnit
                    + " " + ConstantData.mainPremium.currencyTo
                    + " =  "
                    + ConstantFunction.formatCurrency2(activity.currentExchangeRate.sellRate)
                    + " "
                    + ConstantData.mainPremium.currencyFrom;
            ((TextView) activity.findViewById(R.id.txt_changer_rate))
                    .setText(moneychanger_rate);
        } else if (ConstantData.Currency2.code.toUpperCase().equals(
                ConstantData.mainPremium.currencyFrom.toUpperCase())) {
            String moneychanger_rate = " "
                    + activity.currentExchangeRate.currencyUnit + " "
                    + ConstantData.mainPremium.currencyTo + " =  "
                    + ConstantFunction.formatCurrency2(activity.currentExchangeRate.buyRate)
                    + " " + ConstantData.mainPremium.currencyFrom;
            ((TextView) activity.findViewById(R.id.txt_changer_rate))
                    .setText(moneychanger_rate);
        }

        // An empty UserModel.Amount makes parseDouble throw here, after the rate label is already
        // updated.
        activity.calcPayReceivedAmountReversed(Double.parseDouble("" + UserModel.Amount));

    }

    /**
     * Failure changes no shared data and no views, so the values set up in onCreate stay in use.
     */
    @Override
    public void completedGetBranchDetailsFail(Map<String, String> keyValues) {
        MainApplication.getInstance().dismissProgressDialog();

    }
}
