/*
 * Holds the settings of the active payment provider taken from billing_conf: which provider it is,
 * plus the Fortumo app secret and service id or the Google Play public key. BillingConfig owns one
 * instance, and ParserHelper fills it while reading the XML.
 */
package com.welberex.biglib.payments;

class Billing {

    private BillingProvider billingProvider;

    private String mAppSecret;

    private String mServiceId;

    private String mPublicKey;

    public BillingProvider getBillingProvider() {
        return billingProvider;
    }

    public void setBillingProvider(BillingProvider billingProvider) {
        this.billingProvider = billingProvider;
    }

    public String getAppSecret() {
        return mAppSecret;
    }

    public void setAppSecret(String AppSecret) {
        this.mAppSecret = AppSecret;
    }

    public String getServiceId() {
        return mServiceId;
    }

    public void setServiceId(String mServiceId) {
        this.mServiceId = mServiceId;
    }


    public String getPublicKey() {
        return mPublicKey;
    }

    public void setPublicKey(String pPublicKey) {
        this.mPublicKey = pPublicKey;
    }


    /**
     * toString gives the lowercase constant name, for example "google_play", which is what the XML
     * name and billing_name attributes are compared against. fromString upper-cases its input
     * before valueOf, so "Fortumo" also maps to FORTUMO; an unknown name throws
     * IllegalArgumentException, and null throws NullPointerException.
     */
    enum BillingProvider {
        AMAZON,
        GOOGLE_PLAY,
        FORTUMO;

        @Override
        public String toString() {
            return name().toLowerCase();
        }

        public static BillingProvider fromString(String provider) {
            return BillingProvider.valueOf(provider.toUpperCase());
        }
    }
}
