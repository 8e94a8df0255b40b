package org.app.mbooster.model;

/**
 * The payment account of a branch's company, filled by hand from companyPayments[0] of the
 * branch details. Fields stay null when the branch has none.
 */
public class CompanyPayment {
    public String id;
    public String paymentId;
    public String vendor;
    public String collectionKey;
    public String apiKey;
}
