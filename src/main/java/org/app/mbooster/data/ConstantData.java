/*
 * Holds application-wide settings and mutable state as public static fields, which other classes
 * read and write directly instead of passing values around. Some fields are fixed, such as the
 * final URLs, header names and server timeout. Others, such as the selected currencies, branch
 * lists and DefaultAmount, are overwritten at run time. For example,
 * DenominationData.getDefaultDemomination stores a per-currency amount into DefaultAmount.
 */
package org.app.mbooster.data;

import java.util.ArrayList;

import org.app.mbooster.model.BranchModel;
import org.app.mbooster.model.CompanyPayment;
import org.app.mbooster.model.CurrencyModel;
import org.app.mbooster.model.ExchangeRatesModel;
import org.app.mbooster.model.LocationModel;

public class ConstantData {

    public final static String APP_TAG = "FxTrader";

    /**
     * These are non-final statics shared across the process. A value set in one place stays
     * visible to every later reader until something resets it.
     */
    public static boolean NotificationIsFromBackground = false;

    public static String NotificationType ="" , NotificationTarget = "" , NotificationParameter = "";

    public final static String MONEYBAY_SERVER = "https://apis.fx-trader.example/v1";

    public final static String MONEYBAY_DOMAIN_SERVER = "https://dev.fx-trader.example";

    public final static String BILLPLZ_SERVER = "https://www.billplz.com/api";

    public final static String BILLPLZ_DOMAIN_SERVER = "https://billplz-staging.herokuapp.com";

    public final static String BILLPLZ_REDIRECT_URL = "https://dev.fx-trader.example/order/billplz-redirect";

    public final static String BILLPLZ_CALLBACK_URL = "https://dev.fx-trader.example/order/billplz-callback";

    public static String BILLPLZ_API_KEY = "";

    public static String BILLPLZ_COLLECTION_KEY = "";

    /**
     * Response header names under which pagination totals are read.
     */
    public final static String XPaginationPageCount = "X-Pagination-Page-Count";

    public final static String XPaginationTotalCount = "X-Pagination-Total-Count";

    /**
     * CurrentCompanyPayment and companyPayment are two separate instances, so writing to one
     * leaves the other unchanged.
     */
    public static CompanyPayment CurrentCompanyPayment = new CompanyPayment();

    public static Boolean FromPayment = false;

    public static CurrencyModel Currency1 = new CurrencyModel();

    public static CurrencyModel Currency2 = new CurrencyModel();

    public static LocationModel SelectedLocationModel = new LocationModel();

    public static CompanyPayment companyPayment  = new CompanyPayment();

    public static ArrayList<BranchModel> premiumMoneyChanger = new ArrayList<>();

    public static ArrayList<BranchModel> branchResultList = new ArrayList<>();

    public static ArrayList<ExchangeRatesModel> ExchangeRateList = new ArrayList<>();

    public static ArrayList<BranchModel> UserBranchList = new ArrayList<>();

    public static BranchModel CurrentBranch = new BranchModel();

    /**
     * 60000 ms is 60 seconds.
     */
    public static final int SERVER_TIMEOUT_MS = 60000;

    public static String URL2C2P = "https://demo2.2c2p.com/2C2PFrontEnd/RedirectV3/payment";

    public static int DocumentType =0;

    public static ArrayList<String> source_Of_fund = new ArrayList<>();
    public static ArrayList<String> source_Of_fund_id = new ArrayList<>();
    public static ArrayList<String> purpose_tranx = new ArrayList<>();
    public static ArrayList<String> purpose_tranx_id = new ArrayList<>();

    /**
     * 300 seconds is five minutes. Unlike SERVER_TIMEOUT_MS, this value is in seconds and is not
     * final.
     */
    public static int TIME_OUT_AMOUNT_SECONDS = 300;

    /**
     * Has no initializer, so it is null until something assigns it; check for null or set it
     * before reading its members.
     */
    public static BranchModel mainPremium;

    public static boolean TESTMODE = false;

    /**
     * Written as a side effect by DenominationData.getDefaultDemomination, for example "1500"
     * after a JPY lookup.
     */
    public static String DefaultAmount = "";

    public static boolean myplg = true;


}
