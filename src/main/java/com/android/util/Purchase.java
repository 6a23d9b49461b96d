package com.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item: the purchase data the billing service sent (kept as it came, for receipt
 * validation) and its signature. Two purchases are equal when they carry the same token.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mOrderId;
    private final String mSku;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mOrderId = o.optString("orderId");
        mSku = o.getString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Purchase && mToken.equals(((Purchase) other).mToken);
    }

    @Override
    public int hashCode() {
        return mToken.hashCode();
    }

    @Override
    public String toString() {
        return "Purchase: " + mSku + " " + mOrderId;
    }
}
