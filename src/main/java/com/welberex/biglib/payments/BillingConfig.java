/*
 * Parsed billing configuration: the product list plus one Billing record. Its provider, secret,
 * service id and key getters read through to that record, so callers don't touch Billing directly.
 */
package com.welberex.biglib.payments;

import java.util.ArrayList;

public class BillingConfig {
    /**
     * Stays null until setProducts is called, for example when the XML has no products tag.
     */
    private ArrayList<ProductInfo> products;
    /**
     * Created eagerly so setBillingProvider works during parsing before anything else is set;
     * after setBilling(null) every delegating getter throws.
     */
    private Billing                mBilling = new Billing();

    public ArrayList<ProductInfo> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<ProductInfo> products) {
        this.products = products;
    }

    public Billing.BillingProvider getBillingProvider() {
        return getBilling().getBillingProvider();
    }

    public void setBillingProvider(Billing.BillingProvider billingProvider) {
        getBilling().setBillingProvider(billingProvider);
    }

    public String getAppSecret() {
        return getBilling().getAppSecret();
    }

    public String getServiceId() {
        return getBilling().getServiceId();
    }

    public Billing getBilling() {
        return mBilling;
    }

    public void setBilling(Billing pBilling) {
        this.mBilling = pBilling;
    }

    public String getPublicKey() {
        return getBilling().getPublicKey();
    }
}
