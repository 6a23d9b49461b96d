/*
 * Stand-in for the Google Analytics SDK's ProductAction: the fields of a purchase hit.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields here use plain keys such as transactionId, unlike Google Analytics, whose keys are &pa,
 * &ti and the like.
 */
public class ProductAction {

    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> mFields = new HashMap<String, String>();

    public ProductAction(String action) {
        mFields.put("productAction", action);
    }

    public ProductAction setTransactionId(String id) {
        mFields.put("transactionId", id);
        return this;
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        mFields.put("transactionAffiliation", affiliation);
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        mFields.put("transactionRevenue", String.valueOf(revenue));
        return this;
    }

    public Map<String, String> getFields() {
        return new HashMap<String, String>(mFields);
    }
}
