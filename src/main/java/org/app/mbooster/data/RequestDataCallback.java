/*
 * Implements RequestData.CompletedDataProcess with an empty body for each callback, so a caller
 * can subclass it, often anonymously, and override only the success or fail methods it cares
 * about. Each request has a success callback and a fail callback. Fail payloads are either a Map
 * of fields or a single String, and success payloads range from model lists to raw strings. No
 * state is stored, so one instance can be shared.
 */
package org.app.mbooster.data;

import java.util.ArrayList;
import java.util.Map;

import org.app.mbooster.model.AddressModel;
import org.app.mbooster.model.BranchModel;
import org.app.mbooster.model.CompanyPayment;
import org.app.mbooster.model.CountryModel;
import org.app.mbooster.model.CurrencyModel;
import org.app.mbooster.model.ExchangeRatesModel;
import org.app.mbooster.model.McOrderModel;
import org.app.mbooster.model.P2PCurrencyModel;
import org.app.mbooster.model.ReviewModel;
import org.app.mbooster.model.TransactionModel;
import org.app.mbooster.model.UserModel;
import org.json.JSONArray;

/**
 * The class is concrete and has no fields, so an instance works as a do-nothing listener. Any
 * callback a subclass leaves alone, including failures, is silently ignored.
 */
public class RequestDataCallback implements RequestData.CompletedDataProcess {

    // No-op implementation of every RequestData callback
    @Override
    public void completedGetUserProfileSuccess(UserModel userModel) {

    }

    @Override
    public void completedGetUserProfileFail(Map<String, String> map) {

    }

    @Override
    public void completedPostUserEmailLoginSuccess(Map<String, String> map) {

    }

    @Override
    public void completedPostUserEmailLoginFail(Map<String, String> map) {

    }

    @Override
    public void completedPostAccessTokenSuccess(String s) {

    }

    @Override
    public void completedPostAccessTokenFail(Map<String, String> map) {

    }

    @Override
    public void completedPostDeviceDetailsSuccess(String s) {

    }

    @Override
    public void completedPostDeviceDetailsFail(Map<String, String> map) {

    }

    @Override
    public void completedPostBestRateFail(Map<String, String> map) {

    }

    @Override
    public void completedPostBestRateSuccess(Map<String, String> map) {

    }

    @Override
    public void completedPostSocialEmailLoginSuccess(Map<String, String> map) {

    }

    @Override
    public void completedPostSocialEmailLoginFail(Map<String, String> map) {

    }

    @Override
    public void completedPostUserRegSuccess(Map<String, String> map) {

    }

    @Override
    public void completedPostUserRegFail(Map<String, String> map) {

    }

    @Override
    public void completedPostUpdateAddressSuccess(String s) {

    }

    @Override
    public void completedPostUpdateAddressFail(Map<String, String> map) {

    }

    @Override
    public void completedGetBillSuccess(Map<String, String> map) {

    }

    /**
     * The bill callbacks mix payload types: success gets a Map, failure only a String.
     */
    @Override
    public void completedGetBillFail(String s) {

    }

    @Override
    public void completedGetCurrencyFail(Map<String, String> map) {

    }

    /**
     * companyPaymentStatus is a boxed Boolean, so an override that unboxes it directly throws
     * NullPointerException when null is passed.
     */
    @Override
    public void completedGetBranchDetailsSuccess(ArrayList<ExchangeRatesModel> exchangeRates, String thumb, Boolean companyPaymentStatus, CompanyPayment companyPayment) {

    }

    @Override
    public void completedGetBranchDetailsFail(Map<String, String> map) {

    }

    /**
     * This overload and the ArrayList<String> one below share a name, and the parameter's static
     * type picks between them. A bare null argument compiles only with a cast, because neither
     * type is more specific.
     */
    @Override
    public void completedGetServerSuccess(JSONArray jsonArray) {

    }

    @Override
    public void completedGetServerSuccess(ArrayList<String> arrayList) {

    }

    @Override
    public void completedGetGlobalIpAddressSuccess(String s) {

    }

    @Override
    public void completedGetGlobalIpAddressFail(String s) {

    }

    /**
     * Success carries both the order model and a separate String, so overrides take two
     * parameters.
     */
    @Override
    public void completedPostMakeOrderSuccess(TransactionModel transactionModel, String s) {

    }

    @Override
    public void completedPostMakeOrderFail(String s) {

    }

    @Override
    public void completedGetCurrencySuccess(ArrayList<CurrencyModel> arrayList) {

    }

    @Override
    public void completedPostSendSmsTacSuccess(String s) {

    }

    @Override
    public void completedPostSendSmsTacFail(Map<String, String> map) {

    }

    @Override
    public void completedPostVerifyPromoCodeSuccess(Map<String, String> map) {

    }

    @Override
    public void completedPostVerifyPromoCodeFail(Map<String, String> map) {

    }

    @Override
    public void completedGetOrderCountSuccess(ArrayList<TransactionModel> items) {

    }

    @Override
    public void completedGetOrderCountFail(Map<String, String> map) {

    }

    @Override
    public void completedGetOrderNoSuccess(String s) {

    }

    @Override
    public void completedGetOrderNoFail(Map<String, String> map) {

    }

    @Override
    public void completedGetBranchListFromUserSuccess(ArrayList<BranchModel> items) {

    }

    @Override
    public void completedGetBranchListFromUserFail(Map<String, String> map) {

    }

    @Override
    public void completedGetUserOrderHistorySuccess(ArrayList<TransactionModel> items) {

    }

    @Override
    public void completedGetUserOrderHistoryFail(Map<String, String> map) {

    }

    @Override
    public void completedGetSearchResultSuccess(ArrayList<BranchModel> branchModels) {

    }

    @Override
    public void completedGetSearchResultFail(Map<String, String> map) {

    }

    @Override
    public void completedPostUserProfileUpdateSuccess(Map<String, String> map) {

    }

    @Override
    public void completedPostUserProfileUpdateFail(Map<String, String> map) {

    }

    @Override
    public void completedPostUpdateOrderSuccess(String s) {

    }

    @Override
    public void completedPostUpdateOrderFail(Map<String, String> map) {

    }

    @Override
    public void completedPostContactUsSuccess(String s) {

    }

    @Override
    public void completedPostContactUsFail(String s) {

    }

    @Override
    public void completedPostUpdatePasswordSuccess(String s) {

    }

    @Override
    public void completedPostUpdatePasswordFail(String s) {

    }

    @Override
    public void completedPostUpdateMobileSuccess(String s) {

    }

    @Override
    public void completedPostUpdateMobileFail(String s) {

    }

    @Override
    public void completedGetBranchReviewsSuccess(ArrayList<ReviewModel> items) {

    }

    /**
     * Despite the name items, this fail payload is a Map of fields, not a list.
     */
    @Override
    public void completedGetBranchReviewsFail(Map<String, String> items) {

    }

    @Override
    public void completedPostCreateNewAddressSuccess(String s) {

    }

    @Override
    public void completedPostCreateNewAddressFail(Map<String, String> items) {

    }

    @Override
    public void completedGetAddressListSuccess(ArrayList<AddressModel> items) {

    }

    @Override
    public void completedGetAddressListFail(Map<String, String> items) {

    }

    @Override
    public void completedGetCountryRegisterSuccess(ArrayList<CountryModel> arrayList) {

    }

    @Override
    public void completedGetCountryRegisterFail(Map<String, String> map) {

    }

    @Override
    public void completedPostResendActivationSuccess(String s) {

    }

    @Override
    public void completedPostResendActivationFail(String s) {

    }

    @Override
    public void completedPostForgetPasswordSuccess(String s) {

    }

    @Override
    public void completedPostForgetPasswordFail(String s) {

    }

    @Override
    public void completedGetMcOrderHistorySuccess(ArrayList<McOrderModel> models) {

    }

    @Override
    public void completedGetMcOrderHistoryFail(Map<String, String> items) {

    }

    @Override
    public void completedPostMcOrderStatusSuccess(Map<String, String> map) {

    }

    @Override
    public void completedPostMcOrderStatusFail(Map<String, String> map) {

    }

    @Override
    public void completedPostMcImgSuccess(Map<String, String> map) {

    }

    @Override
    public void completedPostMcImgFail(Map<String, String> map) {

    }

    @Override
    public void completedPostCreateBillSuccess(Map<String, String> map) {

    }

    @Override
    public void completedPostCreateBillFail(String s) {

    }

    @Override
    public void completedGetPaymentApiSettingsSuccess(Map<String, String> map) {

    }

    @Override
    public void completedGetPaymentApiSettingsFail(Map<String, String> map) {

    }

    @Override
    public void completedGetSupportedCurrencySuccess(ArrayList<P2PCurrencyModel> items) {

    }

    @Override
    public void completedGetSupportedCurrencyFail(Map<String, String> items) {

    }

    @Override
    public void completedGetMcViewUserKycSuccess(Map<String, String> map) {

    }

    @Override
    public void completedGetMcViewUserKycFail(Map<String, String> map) {

    }

    /**
     * ATM details have only this fail callback in this class.
     */
    @Override
    public void completedGetATMDetailsFail(Map<String, String> map) {

    }

    @Override
    public void completedGetMcAnOrderFail(Map<String, String> map) {

    }

    /**
     * Unlike the McOrder history success, which gets a list, this success gets a single
     * McOrderModel.
     */
    @Override
    public void completedGetMcAnOrderSuccess(McOrderModel model) {

    }
}
