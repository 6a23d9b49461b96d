package com.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service describes them in JSON.
 */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.getString("productId");
        mPrice = o.optString("price");
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    /** The formatted price, with its currency sign, as the store shows it. */
    public String getPrice() {
        return mPrice;
    }

    /** The price in millionths of the currency unit: 4990000 is 4.99. */
    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    /** ISO 4217 code, like "USD". */
    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + mSku + " " + mPrice;
    }
}
