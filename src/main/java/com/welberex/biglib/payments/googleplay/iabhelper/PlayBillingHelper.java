/*
 * Implements BillingHelper on top of IabHelper for Google Play in-app purchases. The constructor
 * starts setup, then loads SKU details into mInventory, sets mInited, restores owned purchases and
 * reports that init finished; makePayment does nothing until mInited is set. A purchase started by
 * makePayment returns through mPurchaseFinishedListener once handleActivityResult forwards the
 * activity result. It is then checked against the product's developer payload and validated
 * through PurchaseValidator before the listener hears onPurchased or onCanceled. restorePurchases
 * reloads mInventory and validates each owned product on a separate thread, and getPaymentInfo and
 * consumePurchase read prices and purchase records from that same mInventory.
 */
package com.welberex.biglib.payments.googleplay.iabhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welberex.biglib.facades.AnalyticsFacade;
import com.welberex.biglib.payments.BillingConfig;
import com.welberex.biglib.payments.BillingHelper;
import com.welberex.biglib.payments.PaymentInfo;
import com.welberex.biglib.payments.PaymentListener;
import com.welberex.biglib.payments.ProductInfo;
import com.welberex.biglib.payments.googleplay.PurchaseValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * Play Billing helper class for getting payment info (first of all for using in billing package)
 */
public class PlayBillingHelper extends BillingHelper {

    private final static String TAG = PlayBillingHelper.class.getSimpleName();
    /**
     * Only the constructor reads this, when it creates iabHelper; the enable and disable methods
     * write it only when no iabHelper exists.
     */
    private boolean enableDebugLogging = false;

    private IabHelper iabHelper = null;
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

    private String mPublicKey;
    private boolean mInited;
    private Inventory mInventory;

    /**
     * Set by makePayment so that a failed purchase flow, which may deliver a null Purchase, can
     * still be reported against the product. Cleared when a purchase is accepted.
     */
    private ProductInfo lastBuyAttemptProduct;

    public PlayBillingHelper(Activity activity, PaymentListener listener, BillingConfig config) {
        setActivity(activity);

        setProducts(config.getProducts());
        setListener(listener);

        mPublicKey = config.getPublicKey();

        iabHelper = new IabHelper(getActivity(), mPublicKey);
        iabHelper.enableDebugLogging(enableDebugLogging, TAG);

        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

                Log.d(TAG, "Play Billing Service Connected.");

                // On setup failure the SKU details query is skipped and the listener receives the
                // setup response code. mInited stays false, so makePayment stays a no-op.
                if (result.isFailure()) {
                    getListener().onPaymentFacadeInitFailed(result.getResponse());
                    return;
                }

                Log.d(TAG, "Setup successful. Querying sku details");
                iabHelper.querySkuDetailsAsync(getAllSkus(), new IabHelper.QuerySkuDetailsListener() {
                    @Override
                    public void onQuerySkuDetailsFinished(IabResult result, Inventory inventory) {
                        if (result.isSuccess()) {
                            // This inventory, which holds the prices, is replaced when the query
                            // started by restorePurchases finishes.
                            mInventory = inventory;
                            mInited = true;

                            Log.d(TAG, "Billing init finished. Querying inventory.");
                            // restorePurchases is asynchronous, so onPaymentFacadeInitFinished can
                            // be delivered before onRestored.
                            restorePurchases();

                            getListener().onPaymentFacadeInitFinished();
                        } else {
                            getListener().onPaymentFacadeInitFailed(result.getResponse());
                        }
                    }
                });
            }
        });


        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                // A null purchase falls back to the product of the last makePayment call. The
                // PaymentInfo is built before the failure check so that cancellations still carry
                // the product name and price.
                ProductInfo product = (purchase == null ?
                        lastBuyAttemptProduct :
                        getProductBySku(purchase.getSku()));

                PaymentInfo payInfo = getPaymentInfo(product);

                if (result.isFailure()) {
                    getListener().onCanceled(payInfo, result.getResponse());
                    return;
                }

                // A payload mismatch, or a SKU that is not among the configured products, cancels
                // with -1 before any server call.
                if (!verifyDeveloperPayload(purchase)) {
                    getListener().onCanceled(payInfo, -1);
                    return;
                }

                final ProductInfo finalProduct = product;
                // When this listener runs on the main thread, PurchaseValidator sends the request
                // through BackgroundExecutor, so the delegate methods below, and the listener
                // calls they make, run on that background thread.
                PurchaseValidator.validatePurchase(getActivity(), purchase.getOriginalJson(), purchase.getSignature(), new PurchaseValidator.PurchaseValidatorDelegate() {
                    @Override
                    public void onPurchaseValidated(String inAppPurchaseData, String inAppDataSignature) {
                        lastBuyAttemptProduct = null;
                        finalProduct.setIsPaid(true);
                        // Adding the purchase first lets getPaymentInfo fill in order id, date and
                        // signature data, and lets consumePurchase find the purchase later.
                        mInventory.addPurchase(purchase);
                        PaymentInfo payInfo2 = getPaymentInfo(finalProduct);
                        AnalyticsFacade.trackRevenue(payInfo2.getPriceCurrencyCode(), payInfo2.getPriceAmount());
                        getListener().onPurchased(payInfo2);
                    }

                    @Override
                    public void onPurchaseInvalidated(String inAppPurchaseData, String inAppDataSignature, String message) {
                        // A server rejection reuses the PaymentInfo built before validation and
                        // leaves the product unpaid.
                        getListener().onCanceled(payInfo, -1);
                    }

                    @Override
                    public void onPurchaseValidationError(String message, Exception e) {
                        // A send, build or response error is handled the same way as a successful
                        // validation, so the purchase is granted even when the server can't be
                        // reached.
                        Log.e(TAG, "Purchase validation error: " + message, e);
                        Log.w(TAG, "Accepting current purchase without validation");
                        lastBuyAttemptProduct = null;
                        finalProduct.setIsPaid(true);
                        mInventory.addPurchase(purchase);
                        PaymentInfo payInfo2 = getPaymentInfo(finalProduct);
                        AnalyticsFacade.trackRevenue(payInfo2.getPriceCurrencyCode(), payInfo2.getPriceAmount());
                        getListener().onPurchased(payInfo2);
                    }
                });

            }
        };

    }

    /**
     * Gets all SKUs
     *
     * @return ArrayList of SKUs
     */
    private List<String> getAllSkus() {
        // Order follows getProducts(); the list feeds both the SKU details query and the inventory
        // query.
        List<String> purchaseSKUsList = new ArrayList<String>();

        for (ProductInfo p : getProducts()) {
            purchaseSKUsList.add(p.getSku());
        }
        return purchaseSKUsList;
    }

    /**
     * Restores last purchases
     */
    @Override
    public void restorePurchases() {

        iabHelper.queryInventoryAsync(true, getAllSkus(), new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                // Stored before the failure check, so even a failed query replaces the inventory
                // that getPaymentInfo and consumePurchase read.
                mInventory = inventory;

                if (result.isFailure()) {
                    Log.e(TAG, "Failed to query inventory " + result);
                    // On failure the listener still gets onRestored, with an empty list.
                    getListener().onRestored(new ArrayList<PaymentInfo>());
                    return;
                } else {
                    Log.d(TAG, "Query inventory was succesful");

                    // Check for items we own, validate them with our server (through PurchaseValidator)
                    // on a background thread and notify the listener about them.
                    validatePaymentsAsync(inventory, new MultiplePaymentsValidateListener() {
                        @Override
                        public void onPaymentsValidated(ArrayList<PaymentInfo> validatedPaymentsList) {
                            getListener().onRestored(validatedPaymentsList);
                        }
                    });
                }
            }
        });
    }

    private interface MultiplePaymentsValidateListener {
        void onPaymentsValidated(ArrayList<PaymentInfo> validatedPaymentsList);
    }

    /**
     * Validates payments with server (asynchronous method)
     */
    private void validatePaymentsAsync(final Inventory inventory, final MultiplePaymentsValidateListener listener) {
        // Checked on the calling thread because Handler() binds to the current thread's looper.
        // The handler is created only on the main looper, so results can be posted back there.
        final boolean startedFromUIThread = Looper.myLooper() == Looper.getMainLooper();
        Handler mainHandler;
        if (startedFromUIThread) {
            mainHandler = new Handler();
        } else {
            mainHandler = null;
        }
        final Handler handler = mainHandler;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<PaymentInfo> validatedPaymentsList = new ArrayList<PaymentInfo>();
                // Runs on the new thread: onCanceled and onRefunded below are called from it
                // directly, and only the final onRestored is posted to the main thread when the
                // call started there.
                for (final ProductInfo product : getProducts()) {
                    Purchase purchase = inventory.getPurchase(product.getSku());

                    // Products with no purchase, or whose payload does not match, are left out of
                    // the result with no callback.
                    if (purchase != null && verifyDeveloperPayload(purchase)) {
                        switch (purchase.getPurchaseState()) {
                            case 0: // purchased
                                // The synchronous variant runs on this worker thread, so each
                                // delegate call finishes adding to validatedPaymentsList before
                                // the loop moves on and before onRestored reads the list.
                                PurchaseValidator.validatePurchaseSyncronously(
                                        getActivity(),
                                        purchase.getOriginalJson(),
                                        purchase.getSignature(),
                                        new PurchaseValidator.PurchaseValidatorDelegate() {
                                            @Override
                                            public void onPurchaseValidated(String inAppPurchaseData, String inAppDataSignature) {
                                                product.setIsPaid(true);
                                                validatedPaymentsList.add(getPaymentInfo(product));
                                            }

                                            @Override
                                            public void onPurchaseInvalidated(String inAppPurchaseData, String inAppDataSignature, String message) {
                                                // A rejected restored purchase is reported through
                                                // onCanceled with -1 and is not added to the
                                                // restored list.
                                                getListener().onCanceled(getPaymentInfo(product), -1);
                                            }

                                            @Override
                                            public void onPurchaseValidationError(String message, Exception e) {
                                                Log.e(TAG, "Purchase validation error: " + message, e);
                                                Log.w(TAG, "Accepting current purchase without validation");
                                                product.setIsPaid(true);
                                                validatedPaymentsList.add(getPaymentInfo(product));
                                            }
                                        });
                                break;
                            case 1: // canceled
                                getListener().onCanceled(getPaymentInfo(product), 1);
                                break;
                            case 2: // refunded
                                getListener().onRefunded(getPaymentInfo(product));
                                break;
                        }
                    }
                }
                if (startedFromUIThread) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getListener().onRestored(validatedPaymentsList);
                        }
                    });
                }
                else {
                    getListener().onRestored(validatedPaymentsList);
                }
            }
        });
        thread.start();
    }

    /**
     * True only when the SKU maps to a configured product and that product's payloads value equals
     * the purchase's developer payload. A null payload from the purchase fails the equals check
     * against a non-null configured value.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        ProductInfo product = getProductBySku(p.getSku());
        return (product != null && product.getPayloads().equals(payload));
    }

    /**
     * Enables debug logging for Play Billing library
     */
    @Override
    public void enableDebugLogging() {
        // After internalDestroy sets iabHelper to null, these toggles only change the stored
        // field, which only the constructor reads.
        if (iabHelper != null) {
            iabHelper.enableDebugLogging(true, TAG);
        }
        else {
            enableDebugLogging = true;
        }
    }

    /**
     * Disables debug logging for Play Billing library
     */
    @Override
    public void disableDebugLogging() {
        if (iabHelper != null) {
            iabHelper.enableDebugLogging(false, TAG);
        }
        else {
            enableDebugLogging = false;
        }
    }

    /**
     * Makes in-app purchase payment for product
     */

    @Override
    public void makePayment(final ProductInfo product) {
        // Before init finishes the call only logs, and the listener gets no callback.
        if (!mInited) {
            Log.e(TAG, "Billing not inited");
            return;
        }

        // -2 here and 7 below are the response codes handed to onCanceled for a missing SKU and
        // for an already-paid product.
        if (product.getSku() == null) {
            getListener().onCanceled(getPaymentInfo(product), -2);
            return;
        }

        if (product.isPaid()) {
            getListener().onCanceled(getPaymentInfo(product), 7);
            return;
        }

        lastBuyAttemptProduct = product;
        // 10001 is the request code handed to IabHelper. The result reaches
        // mPurchaseFinishedListener through handleActivityResult.
        iabHelper.launchPurchaseFlow(getActivity(), product.getSku(), 10001, mPurchaseFinishedListener, product.getPayloads());
    }

    /**
     * Retrives PaymentInfo object by ProductInfo
     *
     * @param product
     * @return Object of PaymentInfo, which is retrieved from ProductInfo
     */
    @Override
    protected PaymentInfo getPaymentInfo(ProductInfo product) {
        PaymentInfo payInfo = new PaymentInfo();

        payInfo.setProductName(product.getName());
        payInfo.setBilling("billingGooglePlay");

        // Price, type and SKU are set only when the details query returned this SKU; otherwise the
        // PaymentInfo holds only the name, the billing tag and any purchase data.
        if (mInventory.hasDetails(product.getSku())) {
            SkuDetails skuDetails = mInventory.getSkuDetails(product.getSku());
            payInfo.setPrice(skuDetails.getPrice());
            payInfo.setType(skuDetails.getType());
            payInfo.setSku(skuDetails.getSku());

            // Micros are divided by one million, so 990000 micros gives 0.99. A zero micros value
            // leaves the currency code and amount unset.
            if (skuDetails.getPriceAmountMicros() != 0) {
                payInfo.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
                payInfo.setPriceAmount(skuDetails.getPriceAmountMicros() / 1e6f);
            }
        }

        if (mInventory.hasPurchase(product.getSku())) {
            Purchase purchase = mInventory.getPurchase(product.getSku());
            payInfo.setDate(purchase.getPurchaseTime());
            payInfo.setOrderId(purchase.getOrderId());
            payInfo.setgPlayIAPPurchaseData(purchase.getOriginalJson());
            payInfo.setgPlayIAPPurchaseDataSignature(purchase.getSignature());
        }

        return payInfo;
    }

    /**
     * Consumes product purchase
     *
     * @param product object of ProductInfo
     */
    @Override
    protected void consumePurchase(final ProductInfo product) {
        // Requires init and a purchase recorded in mInventory. The PaymentInfo is built before
        // consuming, so it still carries the purchase data after erasePurchase removes the
        // purchase.
        if (mInited && mInventory.hasPurchase(product.getSku())) {
            final PaymentInfo paymentInfo = getPaymentInfo(product);
            iabHelper.consumeAsync(mInventory.getPurchase(product.getSku()), new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if (result.isSuccess()) {
                        // Clearing isPaid and erasing the purchase lets makePayment accept this
                        // product again, since makePayment rejects paid products.
                        product.setIsPaid(false);
                        mInventory.erasePurchase(product.getSku());
                        getListener().onConsume(paymentInfo);
                    } else {
                        getListener().onCanceled(paymentInfo, result.getResponse());
                    }
                }
            });
        } else {


            // Built by hand instead of through getPaymentInfo, which reads mInventory and so
            // depends on init having finished. 3 is the response code given to onCanceled.
            PaymentInfo payInfo = new PaymentInfo();

            payInfo.setBilling("billingGooglePlay");
            payInfo.setSku(product.getSku());
            payInfo.setProductName(product.getName());

            getListener().onCanceled(payInfo, 3);
        }
    }

    /**
     * Passes onActivityResult data on to the billing library
     */

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The hosting activity must pass its results here for IabHelper to complete the purchase
        // flow started in makePayment.
        iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Disposes the underlying billing helper
     */

    @Override
    protected void internalDestroy(Activity activity) {
        // Does nothing without a helper or an activity. After disposal iabHelper is null, so a
        // later call returns early.
        if (iabHelper == null || activity == null) {
            return;
        }

        iabHelper.dispose();
        iabHelper = null;
    }


}
