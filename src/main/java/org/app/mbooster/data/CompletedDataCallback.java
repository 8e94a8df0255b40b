/*
 * Implements every callback of Data.CompletedDataProcess with an empty body, so an instance
 * receives each success or failure result and does nothing with it. The methods come in
 * success/fail pairs, one pair per request, and share no state. A caller that needs only a few
 * results can extend this class and override just those methods. The remaining methods stay
 * no-ops, so the caller never has to implement the whole interface.
 */
package org.app.mbooster.data;

import java.util.ArrayList;
import java.util.Map;

import org.app.mbooster.model.AddressModel;
import org.app.mbooster.model.BannerModel;
import org.app.mbooster.model.BranchModel;
import org.app.mbooster.model.CatMenuModel;
import org.app.mbooster.model.CompanyPayment;
import org.app.mbooster.model.CountryModel;
import org.app.mbooster.model.CurrencyModel;
import org.app.mbooster.model.ExchangeRatesModel;
import org.app.mbooster.model.FeaturedModel;
import org.app.mbooster.model.McOrderModel;
import org.app.mbooster.model.OptionalModel;
import org.app.mbooster.model.ReviewModel;
import org.app.mbooster.model.TransactionModel;
import org.app.mbooster.model.UserModel;

/**
 * Not abstract, so it can be instantiated as-is as a do-nothing listener or extended anonymously.
 * An anonymous subclass that overrides a single method still compiles because every other
 * interface method already has a body here.
 */
public class CompletedDataCallback implements Data.CompletedDataProcess {

    @Override
    public void completedGetGlobalIpAddressSuccess(String globalIP) {

    }

    @Override
    public void completedGetGlobalIpAddressFail(String error) {

    }

    /**
     * Unlike most pairs, both the success and the failure variant here take a Map<String, String>,
     * so a failure override gets keyed values instead of a single message string.
     */
    @Override
    public void completedGetPaymentApiSettingsSuccess(Map<String, String> map) {

    }

    @Override
    public void completedGetPaymentApiSettingsFail(Map<String, String> map) {

    }

    /**
     * Delivers the same ArrayList<FeaturedModel> type as completedGetFeaturedSuccess below. The
     * two are separate callbacks, so an override of one does not receive the other's results.
     */
    @Override
    public void completedGetMobileSuccess(ArrayList<FeaturedModel> arrayList) {

    }

    @Override
    public void completedGetMobileFail(String error) {

    }

    @Override
    public void completedGetBannerSuccess(ArrayList<BannerModel> arrayList) {

    }

    @Override
    public void completedGetBannerFail(String error) {

    }

    @Override
    public void completedGetFeaturedSuccess(ArrayList<FeaturedModel> featuredModels) {

    }

    @Override
    public void completedGetFeaturedFail(String error) {

    }

    @Override
    public void completedGetCatMenuSuccess(ArrayList<CatMenuModel> catMenuModels) {

    }

    @Override
    public void completedGetCatMenuFail(String error) {

    }

    @Override
    public void completedPostForgetPasswordSuccess(String message) {

    }

    @Override
    public void completedPostForgetPasswordFail(String message) {

    }

    @Override
    public void completedPostResendActivationSuccess(String message) {

    }

    @Override
    public void completedPostResendActivationFail(String message) {

    }

    /**
     * Payload types are not uniform across pairs: this success gets a String while its failure
     * gets a Map, and pairs such as forget-password pass a String on both sides. Check the exact
     * parameter type before writing an override.
     */
    @Override
    public void completedPostAccessTokenSuccess(String message) {

    }

    @Override
    public void completedPostAccessTokenFail(Map<String, String> map) {

    }

    @Override
    public void completedPostUserEmailLoginSuccess(Map<String, String> map) {

    }

    @Override
    public void completedPostUserEmailLoginFail(Map<String, String> map) {

    }

    @Override
    public void completedPostSocialEmailLoginSuccess(Map<String, String> map) {

    }

    @Override
    public void completedPostSocialEmailLoginFail(Map<String, String> map) {

    }

    @Override
    public void completedPostCreateBillSuccess(Map<String, String> map) {

    }

    @Override
    public void completedPostCreateBillFail(String message) {

    }

    @Override
    public void completedGetBillSuccess(Map<String, String> map) {

    }

    @Override
    public void completedGetBillFail(String message) {

    }

    @Override
    public void completedGetCurrencySuccess(ArrayList<CurrencyModel> currencyModels) {

    }

    @Override
    public void completedGetCurrencyFail(Map<String, String> map) {

    }

    /**
     * Carries four values in one call. webPayAllowed is a boxed Boolean, so an override that
     * unboxes it into a primitive boolean throws NullPointerException if null is passed.
     */
    @Override
    public void completedGetBranchDetailsSuccess(ArrayList<ExchangeRatesModel> exchangeRatesModels, String free_transfer, Boolean webPayAllowed, CompanyPayment companyPayment) {

    }

    @Override
    public void completedGetBranchDetailsFail(Map<String, String> map) {

    }

    @Override
    public void completedPostMcImgSuccess(Map<String, String> map) {

    }

    @Override
    public void completedPostMcImgFail(Map<String, String> map) {

    }

    @Override
    public void completedPostBestRateSuccess(Map<String, String> map) {

    }

    @Override
    public void completedPostBestRateFail(Map<String, String> map) {

    }

    @Override
    public void completedGetPointsSuccess(Map<String, String> map) {

    }

    @Override
    public void completedGetPointsFail(String message) {

    }

    @Override
    public void completedGetBranchReviewsSuccess(ArrayList<ReviewModel> reviewModelArrayList) {

    }

    @Override
    public void completedGetBranchReviewsFail(Map<String, String> map) {

    }

    @Override
    public void completedGetCartCountSuccess(String message) {

    }

    @Override
    public void completedGetCartCountFail(String message) {

    }

    @Override
    public void completedGetOrderNoSuccess(String message) {

    }

    @Override
    public void completedGetOrderNoFail(Map<String, String> map) {

    }

    /**
     * Search results and the user's branch list both arrive as ArrayList<BranchModel>, the same
     * type as ConstantData.branchResultList and UserBranchList. Nothing in this class stores the
     * lists anywhere, so an override must copy them into shared state itself if they are needed
     * later.
     */
    @Override
    public void completedGetSearchResultSuccess(ArrayList<BranchModel> branchModelArrayList) {

    }

    @Override
    public void completedGetSearchResultFail(Map<String, String> map) {

    }

    @Override
    public void completedGetBranchListFromUserSuccess(ArrayList<BranchModel> branchModelArrayList) {

    }

    @Override
    public void completedGetBranchListFromUserFail(Map<String, String> map) {

    }

    @Override
    public void completedPostUserRegSuccess(Map<String, String> map) {

    }

    @Override
    public void completedPostUserRegFail(Map<String, String> map) {

    }

    @Override
    public void completedGetLoginSuccess(Map<String, String> map) {

    }

    @Override
    public void completedGetLoginFail(String message) {

    }

    @Override
    public void completedGetUserProfileSuccess(UserModel userModel) {

    }

    @Override
    public void completedGetUserProfileFail(Map<String, String> map) {

    }

    @Override
    public void completedPostUpdateOrderSuccess(String message) {

    }

    @Override
    public void completedPostUpdateOrderFail(Map<String, String> map) {

    }

    @Override
    public void completedGetUserOrderHistorySuccess(ArrayList<TransactionModel> transactionModelArrayList) {

    }

    @Override
    public void completedGetUserOrderHistoryFail(Map<String, String> map) {

    }

    @Override
    public void completedPostCreateNewAddressSuccess(String message) {

    }

    @Override
    public void completedPostCreateNewAddressFail(Map<String, String> map) {

    }

    @Override
    public void completedPostUpdateAddressSuccess(String message) {

    }

    @Override
    public void completedPostUpdateAddressFail(Map<String, String> map) {

    }

    @Override
    public void completedGetAddressListSuccess(ArrayList<AddressModel> addressModelArrayList) {

    }

    @Override
    public void completedGetAddressListFail(Map<String, String> map) {

    }

    /**
     * The only success callback here that receives both a model object and a message string.
     */
    @Override
    public void completedPostMakeOrderSuccess(TransactionModel transactionModel, String message) {

    }

    @Override
    public void completedPostMakeOrderFail(String message) {

    }

    @Override
    public void completedPostVerifyPromoCodeSuccess(Map<String, String> map) {

    }

    @Override
    public void completedPostVerifyPromoCodeFail(Map<String, String> map) {

    }

    /**
     * Success passes a message and an id together, while the matching failure passes only a
     * message.
     */
    @Override
    public void completedAddCartSuccess(String message, String id) {

    }

    @Override
    public void completedAddCartFail(String message) {

    }

    @Override
    public void completedGetCountryRegisterSuccess(ArrayList<CountryModel> countryModelArrayList) {

    }

    @Override
    public void completedGetCountryRegisterFail(Map<String, String> map) {

    }

    @Override
    public void completedPostSendSmsTacSuccess(String message) {

    }

    @Override
    public void completedPostSendSmsTacFail(Map<String, String> map) {

    }

    @Override
    public void completedPostUpdatePasswordSuccess(String message) {

    }

    @Override
    public void completedPostUpdatePasswordFail(String message) {

    }

    @Override
    public void completedPostContactUsSuccess(String message) {

    }

    @Override
    public void completedPostContactUsFail(String message) {

    }

    /**
     * Passes free_transfer_charges alongside the list as a separate String, much like the
     * free_transfer argument of completedGetBranchDetailsSuccess.
     */
    @Override
    public void completedOptionalSuccess(ArrayList<OptionalModel> arrayList, String free_transfer_charges) {

    }

    @Override
    public void completedOptionalFail(String message) {

    }

    @Override
    public void completedPostUpdateMobileSuccess(String message) {

    }

    @Override
    public void completedPostUpdateMobileFail(String message) {

    }

    @Override
    public void completedPostUserProfileUpdateSuccess(Map<String, String> map) {

    }

    @Override
    public void completedPostUserProfileUpdateFail(Map<String, String> map) {

    }

    @Override
    public void completedGetMcOrderHistorySuccess(ArrayList<McOrderModel> arrayList) {

    }

    @Override
    public void completedGetMcOrderHistoryFail(Map<String, String> map) {

    }

    @Override
    public void completedGetMcViewUserKycSuccess(Map<String, String> map) {

    }

    @Override
    public void completedGetMcViewUserKycFail(Map<String, String> map) {

    }

    @Override
    public void completedGetMcAnOrderSuccess(McOrderModel mcOrderModel) {

    }

    @Override
    public void completedGetMcAnOrderFail(Map<String, String> map) {

    }

    @Override
    public void completedPostMcOrderStatusSuccess(Map<String, String> map) {

    }

    @Override
    public void completedPostMcOrderStatusFail(Map<String, String> map) {

    }

    /**
     * Like the rest, this ignores its argument, so a result delivered to a plain instance of this
     * class is dropped with no log or error.
     */
    @Override
    public void completedPostDeviceDetailsSuccess(String message) {

    }

    @Override
    public void completedPostDeviceDetailsFail(Map<String, String> map) {

    }
}
