/*
 * Static entry point for in-app payments. For the process it holds one BillingConfig, built from
 * the raw billing config, and one BillingHelper, chosen by the config's active provider. Product
 * queries, purchases, restores, consumption and debug logging are forwarded to that helper. init
 * must run first, since the forwarding methods use billingHelper without a null check; destroy
 * clears both, so the next init reparses the config. Activity results go through
 * handlePayResponse, which completes Fortumo purchases itself and passes Google Play results to
 * PlayBillingHelper.
 */
package com.welberex.biglib.payments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welberex.biglib.facades.AnalyticsFacade;
import com.welberex.biglib.payments.amazon.AmazonBillingHelper;
import com.welberex.biglib.payments.googleplay.iabhelper.PlayBillingHelper;

import java.util.ArrayList;

public class PaymentFacade {
    public static final int RESULT_OK               = 0;
    public static final int RESULT_USER_CANCELED    = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_DEVELOPER_ERROR  = 5;
    public static final int RESULT_ERROR            = 6;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED   = 8;
    public static final int RESULT_VERIFY_ERROR     = -1;
    public static final int RESULT_PRODUCT_NOT_FOUND_IN_CONFIG = -2;

    /**
     * Intent extra under which a Fortumo result carries a serialized PaymentInfo;
     * handlePayResponse reads it back.
     */
    public static final String EXTRA_PAYMENT_RESPONSE = "com.welberex.biglib.BillingResponseHandler.paymentResponse";

    public static final String BILLING_AMAZON = "billingAmazon";
    public static final String BILLING_PLAY = "billingGooglePlay";
    public static final String BILLING_FORTUMO = "billingFortumo";

    /**
     * Request codes passed to startActivityForResult; handlePayResponse uses them to tell which
     * provider's result came back.
     */
    public static final int REQUEST_CODE_GPLAY = 10001;
    public static final int REQUEST_CODE_FORTUMO = 10002;

    private static BillingConfig billingConfig;
    private static BillingHelper billingHelper;

    /**
     * A repeat init keeps the existing helper and config and only swaps the activity, which also
     * refreshes the package, and the listener. The first init parses the config unless setProducts
     * already did.
     */
    public static void init(Activity activity, PaymentListener listener){
        if (billingHelper != null ){
            billingHelper.setActivity(activity);
            billingHelper.setListener(listener);
        } else {
            if(billingConfig == null){
                billingConfig = ParserHelper.parseConfig(activity);
            }
            billingHelper = getActiveBillingHelper(activity, listener, billingConfig);
            // Providers without a helper here, such as Fortumo, end up reporting
            // RESULT_BILLING_UNAVAILABLE. billingHelper stays null, so a later init tries again.
            if( billingHelper == null){
                listener.onPaymentFacadeInitFailed(RESULT_BILLING_UNAVAILABLE);
            }
        }
    }

    /**
     * Only GOOGLE_PLAY and AMAZON map to helpers; FORTUMO or a null provider returns null.
     */
    private static BillingHelper getActiveBillingHelper(Activity activity, PaymentListener listener, BillingConfig billingConfig) {
            Billing.BillingProvider activeBilling = billingConfig.getBillingProvider();
            if( activeBilling == Billing.BillingProvider.GOOGLE_PLAY ){
                return new PlayBillingHelper( activity, listener, billingConfig );
            } else if( activeBilling == Billing.BillingProvider.AMAZON ){
                return new AmazonBillingHelper(activity, listener, billingConfig );
            }
            return null;
    }

    /**
     * Each name serves as both product name and SKU, and the result replaces the config's product
     * list. For example, {"coins"} gives one product with name and SKU "coins". A non-null
     * billingConfig is reused by init, so calling this before init leaves the list in place when
     * the helper is built.
     */
    public static void setProducts(Context context, String[] names) {
        ArrayList<ProductInfo> products = new ArrayList<>();
        for (String name : names) {
            ProductInfo productInfo = new ProductInfo();
            productInfo.setName(name);
            productInfo.setSku(name);
            products.add(productInfo);
        }
        if(billingConfig == null){
            billingConfig = ParserHelper.parseConfig(context);
        }
        billingConfig.setProducts(products);
    }

    public static PaymentInfo getProductInfo(String name) {
        return billingHelper.getPaymentInfo(name);
    }

    public static ArrayList<ProductInfo> getProducts() {
        return billingHelper.getProducts();
    }

    public static void makePayment(String name) {
        billingHelper.makePayment(name);
    }

    public static void restorePurchases() {
        billingHelper.restorePurchases();
    }

    /**
     * An unknown name counts as not paid rather than failing.
     */
    public static boolean isPaid(String name) {
        ProductInfo info = billingHelper.getProductInfo(name);
        if (info != null) {
            return info.isPaid();
        } else {
            return false;
        }
    }

    public static void consumePurchase(String name){
        billingHelper.consumePurchase(name);
    }

    /**
     * Returns true when the result belonged to payments and was handled, so the caller can skip
     * its own handling. A null intent for either request code reports onCanceled with null payment
     * info. A GPLAY code while a non-Play helper is active falls through and returns false.
     */
    public static boolean handlePayResponse(Intent intent, int requestCode, int resultCode) {
        if (requestCode == REQUEST_CODE_FORTUMO || requestCode == REQUEST_CODE_GPLAY) {
            Log.d("PaymentFacade", "Start handle purchase");
            Log.d("PaymentFacade", "onActivityResult(" + requestCode + "," + resultCode + "," + intent);
            if (intent == null) {
                Log.d("PaymentFacade", "ResponseData is null");
                billingHelper.getListener().onCanceled(null, resultCode);
                return true;
            }
            //dealing with fortumo here
            if (requestCode == REQUEST_CODE_FORTUMO) {
                Log.i("PaymentFacade", "Is fortumo purchase");
                PaymentInfo paymentInfo = (PaymentInfo) intent.getSerializableExtra(EXTRA_PAYMENT_RESPONSE);
                if (resultCode == RESULT_OK) {
                    // Revenue is tracked before the listener hears of the purchase, using the
                    // currency and amount carried in the returned PaymentInfo.
                    AnalyticsFacade.trackRevenue(paymentInfo.getPriceCurrencyCode(), paymentInfo.getPriceAmount());
                    billingHelper.getListener().onPurchased(paymentInfo);
                } else {
                    billingHelper.getListener().onCanceled(paymentInfo, resultCode);
                }
                return true;

                //dealing with google in app here
            } else if (requestCode == REQUEST_CODE_GPLAY) {
                if( billingHelper instanceof PlayBillingHelper ){
                    ((PlayBillingHelper) billingHelper).handleActivityResult(requestCode, resultCode, intent );
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The helper's own cleanup runs before both statics are nulled; calling this with nothing
     * initialized just leaves both null.
     */
    public static void destroy(Activity activity){
        if (billingHelper != null) {
            billingHelper.destroy(activity);
        }
        billingHelper = null;
        billingConfig = null;
    }

    public static void enableDebugLogging() {
        billingHelper.enableDebugLogging();
    }

    public static void disableDebugLogging() {
        billingHelper.disableDebugLogging();
    }



}
