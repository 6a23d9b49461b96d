/*
 * Connects a native game layer to Google Play in-app billing through IabHelper. It keeps the
 * current purchase's context in static fields, runs the purchase, restore and consume flows, and
 * reports each outcome back to native code. A purchase goes from buyGear to either the purchase
 * flow or a restore of an already owned item, then to validReceiptNative. Native code answers
 * through validReceiptFinished or validReceiptRestoreFinished, which lead to a consume step for
 * consumables or straight to completeTransaction. Init must run before OnCreate, and OnCreate
 * before any purchase or price query, because they set the activity, surface and helper that every
 * method uses.
 */
package com.alletra.gd2utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.opengl.GLSurfaceView;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.welberex.f2p.common.BackgroundExecutor;
import com.welberex.statwrapper.AlaStatWrapper;
import com.android.util.IabException;
import com.android.util.IabHelper;
import com.android.util.IabResult;
import com.android.util.Inventory;
import com.android.util.Purchase;
import com.android.util.SkuDetails;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.common.AccountPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GD2Payment {
    /**
     * Response code sent to completeTransaction when native validation rejects a new purchase; 998
     * is the matching code for a rejected restore.
     */
    public static final int VALID_RECEIPT_FAILED = 999;
    public static final int VALID_RECEIPT_RESTORE_FAILED = 998;
    /**
     * Request code for the account picker, matched again in onActivityResult.
     */
    public static final int GOOGLE_LOGIN_ACTIVITY_RESULT = 123;
    /**
     * Set by Init and read by nearly every method; these stay null until Init runs.
     */
    private static Activity m_activity;
    private static GLSurfaceView m_surfaceView;
    /**
     * Updated only by mServiceConn as the billing service connects and disconnects.
     */
    private static IInAppBillingService mService;
    /**
     * Context of the purchase in progress, written by buyGear. initIAB reads it to retry the
     * purchase after login, and failure callbacks use inAppID as the SKU when the Purchase carries
     * none. A second buyGear call overwrites the first call's values.
     */
    private static String inAppID;
    private static String inAppEvent;
    /**
     * Holds buyGear's localPrice string; transactionCompleted parses it as a float and rounds
     * price times 100, so "4.99" becomes 499.
     */
    private static String flyerMsg;
    private static String flyerLocalPrice;
    private static String inAppCurrency;
    private static double inAppPriceVal;
    private static int inAppTag;
    private static boolean inAppConsumable;

    /**
     * Decides whether a restored purchase is queued for consumption and how a restore result is
     * routed.
     */
    private static ArrayList<String> consumableInApps;
    private static ArrayList<String> nonConsumableInApps;
    /**
     * Price cache: getInAppDetails queries Google Play only while this is null, and afterwards it
     * holds the inventory from the last batch queried.
     */
    private static Inventory mInventory;
    private static String BASE64_PUBLIC_KEY;
    /**
     * Empty until a SkuDetails lookup supplies a currency code; a lookup that finds no details
     * keeps the previous value.
     */
    private static String inAppCurrencyCode = "";

    /**
     * Purchase object that has been sent for verification and is awaiting response.
     */
    private static Purchase processingPurchase;

    /**
     * This is for consumption recovering method.
     */
    private static Map<Purchase, Boolean> purchasesToConsume = new HashMap<Purchase, Boolean>();

    /**
     * Created by initIAB and set to null by OnDestroy, so any call that uses it after OnDestroy
     * throws.
     */
    static IabHelper mIabHelper;

    /**
     * Stores the references only, so later changes the caller makes to the two lists are seen
     * here.
     */
    public static void Init(Activity activity, GLSurfaceView surfaceView, ArrayList<String> consumableInApps,
                            ArrayList<String> nonConsumableInApps, String base64PublicKey) {

        m_activity = activity;
        m_surfaceView = surfaceView;
        BASE64_PUBLIC_KEY = base64PublicKey;
        GD2Payment.consumableInApps = consumableInApps;
        GD2Payment.nonConsumableInApps = nonConsumableInApps;
    }

    public static void OnCreate() {
        // Binds the billing service by explicit package, then sets up the helper without starting
        // a purchase.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        m_activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        initIAB(false);
    }

    /**
     * Activity result callback is handled here.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        // The helper gets the result first; if it belongs to its purchase flow, it is handled
        // there and true is returned.
        if (mIabHelper.handleActivityResult(requestCode, resultCode, data)) {

            return true;
        }

        switch (requestCode) {
            case GOOGLE_LOGIN_ACTIVITY_RESULT:

                switch (resultCode) {

                    // After a successful sign-in, billing is set up again with buyAfterLogin true,
                    // so the pending purchase is retried with the stored inApp* context.
                    case Activity.RESULT_OK: {

                        GD2Helper.getAccountNames();
                        initIAB(true);
                        break;
                    }

                    case Activity.RESULT_CANCELED:
                        // Cancelling the account picker ends the pending purchase as a
                        // user-cancelled failure.
                        completeTransactionOnGLThread(inAppID, 1, 0, IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED);
                        break;

                    default:
                        break;
                }
                break;

            default:
        }

        // Returns false for every result the helper did not claim, including the login result
        // handled above.
        return false;
    }

    public static void OnDestroy() {
        if (mServiceConn != null) {
            m_activity.unbindService(mServiceConn);
        }
        if (mIabHelper != null) {
            // An IllegalArgumentException from dispose is logged and swallowed so teardown carries
            // on; the helper is then nulled, and a new initIAB is needed before billing can be
            // used again.
            try {
                mIabHelper.dispose();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }
        mIabHelper = null;
    }

    /**
     * Reached from buyGear when the helper throws IllegalStateException. With a non-empty account
     * list it shows a dialog and fails the purchase; otherwise it opens an account chooser limited
     * to "com.google" accounts, whose result comes back through onActivityResult.
     */
    private static void loginIntoGooglePlay() {

        if (!GD2Helper.getAccountNames().isEmpty()) {
            ShowDialog("In-App purchases are unavailable", "Please update your version of Google Play.");
            completeTransactionOnGLThread(inAppID, 1, 0, IabHelper.BILLING_RESPONSE_RESULT_ERROR);
            return;
        }

        Intent googlePicker = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},
                false, null, null, null, null);
        m_activity.startActivityForResult(googlePicker, GOOGLE_LOGIN_ACTIVITY_RESULT);
    }

    /**
     * Native methods are only ever called from runnables queued on the GL surface, so this returns
     * at once and completeTransaction runs later on the render thread.
     */
    private static void completeTransactionOnGLThread(final String productID, final int result, final int amount, final int googleResponse) {
        m_surfaceView.queueEvent(new Runnable() {

            @Override
            public void run() {

                completeTransaction(productID, result, amount, googleResponse);
            }
        });
    }

    /**
     * Dialogs have to be built on the UI thread; the Ok button has no action of its own besides
     * closing the dialog.
     */
    private static void ShowDialog(final String title, final String msg) {

        m_activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                AlertDialog dialogBox = new AlertDialog.Builder(m_activity)
                        .setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create();

                dialogBox.show();
            }
        });
    }

    /**
     * Called when native validation rejects a purchase or when queuing validation throws. The SKU
     * is read before the thread switch. A non-consumable is reported as failed at once, while a
     * consumable is first consumed so it is not validated again, and
     * mConsumeValidationFailedListener reports the failure afterwards.
     */
    private static void transactionFailed() {

        final String iap = processingPurchase.getSku();
        runOnBackgroundThread(new Runnable() {

            @Override
            public void run() {

                m_activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        AlertDialog dialogBox = new AlertDialog.Builder(m_activity)
                                .setTitle("Error")
                                .setMessage("Purchase validation failed!")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                });


                if (!inAppConsumable) {
                    completeTransactionOnGLThread(iap, 1, 0, VALID_RECEIPT_FAILED);
                } else {
                    m_activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // Consume purchase on validation failure also, or it will be
                            // double processed next time.
                            Log.d("InApp Billing", "Purchase is consumable. Starting gear consumption.");
                            mIabHelper.consumeAsync(processingPurchase, mConsumeValidationFailedListener);
                        }
                    });
                }
            }
        });
    }

    /**
     * Order matters here: revenue tracking, then optional analytics hits, then provisioning. A
     * non-numeric flyerMsg makes parseFloat throw here before provisioning, because nothing
     * catches it.
     */
    private static void transactionCompleted() {

        Log.d("InApp Billing", "Purchase successful.");
        AlaStatWrapper.revenueTracking(inAppCurrencyCode,
                Math.round(Float.parseFloat(flyerMsg) * 100));
        if (GD2Helper.IsAnalyticsEnabled()) {
            try {


                // The currency goes on the tracker through the "&cu" parameter and comes from
                // buyGear's localeCode, while the revenue is the double price argument.
                ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                        .setTransactionId(processingPurchase.getOrderId())
                        .setTransactionAffiliation("Google Play")
                        .setTransactionRevenue(inAppPriceVal);

                HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder()
                        .setProductAction(productAction);

                Tracker tracker = GD2Helper.GetGATracker();
                tracker.setScreenName("transaction");
                tracker.set("&cu", inAppCurrency);
                tracker.send(screenViewBuilder.build());
            } catch (Exception e) {

                e.printStackTrace();
            }
            // Each analytics hit has its own try, so a failure in one does not skip the other or
            // the provisioning below.
            try {
                Tracker tracker = GD2Helper.GetGATracker();
                tracker.setScreenName("buy_inapp");
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A non-consumable is reported as a success (status 0) at once. A consumable is consumed
        // first, and mConsumeFinishedListener reports success only after Google Play confirms the
        // consumption.
        if (!inAppConsumable) {
            runOnBackgroundThread(new Runnable() {

                public void run() {

                    // Mark purchase as successfully provisioned.
                    completeTransactionOnGLThread(processingPurchase.getSku(), 0, 0, 0);
                }
            });
        } else {

            m_activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    Log.d("InApp Billing", "Purchase is consumable. Starting gear consumption.");
                    mIabHelper.consumeAsync(processingPurchase, mConsumeFinishedListener);
                }
            });
        }
    }

    /**
     * Compares the current thread with the main looper's thread. On the main thread the runnable
     * goes to BackgroundExecutor; on any other thread it runs synchronously, so the caller waits
     * for it to finish.
     */
    private static void runOnBackgroundThread(Runnable runnable) {

        // Run this in background if in UI thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            BackgroundExecutor.execute(runnable);
        } else {
            // We are in background thread already, so run on this thread.
            runnable.run();
        }
    }

    /**
     * Replaces mIabHelper with a new helper each call. Setup is asynchronous: with buyAfterLogin
     * true, success calls buyGear again with the stored context, and failure reports the setup's
     * response code for inAppID.
     */
    private static void initIAB(final boolean buyAfterLogin) {

        mIabHelper = new IabHelper(m_activity, BASE64_PUBLIC_KEY);
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem. A purchase waiting for this setup fails with its code.
                    Log.d(toString(), "Problem setting up In-app Billing: " + result);
                    if (buyAfterLogin)
                        completeTransactionOnGLThread(inAppID, 1, 0, result.getResponse());
                    return;
                }
                Log.d(toString(), "Hooray, IAB is fully set up!");
                if (buyAfterLogin)
                    GD2Payment.buyGear(inAppID, inAppEvent, flyerMsg, flyerLocalPrice,
                            inAppTag, inAppConsumable, inAppCurrency, inAppPriceVal);
            }
        });
    }

    @SuppressLint("NewApi")
    public static void buyGear(String productID, String productEventId, String localPrice, String flyerLocalPrice, int productIndex, boolean decoItem, String localeCode, double price) {

        Log.d("InApp Billing", "Buy gear button clicked.");

        // Store data in global variables
        inAppTag = productIndex;
        inAppEvent = productEventId;
        // The lower-cased inAppID is used for the SKU-details lookup and as the fallback SKU in
        // reports; the inventory checks and launchPurchaseFlow use productID as passed.
        inAppID = productID.toLowerCase();
        inAppConsumable = decoItem;
        inAppCurrency = localeCode;
        inAppPriceVal = price;
        flyerMsg = localPrice;
        GD2Payment.flyerLocalPrice = flyerLocalPrice;

        try {

            Inventory inv = mIabHelper.queryInventory(true, null);
            SkuDetails skuDetails = inv.getSkuDetails(inAppID);
            if (skuDetails != null)
                inAppCurrencyCode = skuDetails.getPriceCurrencyCode();
            Log.d("in-app", "buy gear currency code: " + inAppCurrencyCode);

            // An item that is already owned is validated again with isRestore true instead of
            // being bought twice; native code answers through validReceiptRestoreFinished.
            if (inv.hasPurchase(productID)) {
                // The purchase has been made but it was not provisioned for some reason. Restore it.
                Log.d("IAB", "Hey, we gonna try to restore your purchase.");
                processingPurchase = inv.getPurchase(productID);
                if (inv.getPurchase(productID) != null)
                    m_surfaceView.queueEvent(new Runnable() {

                        @Override
                        public void run() {

                                validReceiptNative(GD2Helper.bundleID(),
                                        processingPurchase.getOriginalJson(),
                                        processingPurchase.getSignature(),
                                        processingPurchase.getSku(), true);
                        }
                    });
                else Log.d("in-app", "purchase is null");
            } else {
                // productIndex is the request code, so the result comes back through
                // onActivityResult, then the helper, then mPurchaseFinishedListener.
                mIabHelper.launchPurchaseFlow(m_activity, productID, productIndex, mPurchaseFinishedListener);
            }
        } catch (IabException e) {
            // Query failures and a missing helper both end the purchase with a generic billing
            // error for inAppID.
            completeTransactionOnGLThread(inAppID, 1, 0, IabHelper.BILLING_RESPONSE_RESULT_ERROR);
            e.printStackTrace();
        } catch (NullPointerException e) {
            completeTransactionOnGLThread(inAppID, 1, 0, IabHelper.BILLING_RESPONSE_RESULT_ERROR);
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            loginIntoGooglePlay();
        }
    }

    /**
     * Restores purchase data from the local Google Play inventory.
     */
    public static Object[] restorePurchases(String[] productsList) {

        Log.d("Restore", "restoring purchases");
        List<String[]> receipts = new ArrayList<>();
        try {
            Inventory inventory = mIabHelper.queryInventory(true, null);
            for (int i = 0; i < productsList.length; i++) {
                String productId = productsList[i];
                if (inventory.hasPurchase(productId)) {
                    Purchase purchase = inventory.getPurchase(productId);
                    // Consumables wait here for consumablePurchasesValidated, once the receipts are checked.
                    if (purchase != null && consumableInApps.contains(productId))
                        purchasesToConsume.put(purchase, false);
                    if (purchase != null)
                        receipts.add(new String[]{
                                GD2Helper.bundleID(),
                                purchase.getOriginalJson(),
                                purchase.getSignature(),
                                purchase.getSku()});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return receipts.toArray();
    }

    /**
     * Runs on the UI thread and consumes every queued purchase, but marks only those whose SKU is
     * in productIds. For example, with A and B queued and productIds {A}, both are consumed; A is
     * reported with status 0 and B fails with 998.
     */
    public static void consumablePurchasesValidated(final String[] productIds) {

        m_activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                List<Purchase> toBeConsumed = new ArrayList<>();
                Purchase[] purchases = purchasesToConsume.keySet().toArray(new Purchase[0]);

                for (Purchase purchase : purchases) {
                    toBeConsumed.add((purchase != null) ? purchase : null);

                    // Mark validated purchases for provisioning.
                    if (Arrays.asList(productIds).contains(purchase.getSku())) {
                        purchasesToConsume.put(purchase, true);
                    }
                }

                // mConsumeMultiFinishedListener reads the marks set above and then clears the map.
                mIabHelper.consumeAsync(toBeConsumed, mConsumeMultiFinishedListener);
            }
        });
    }

    /**
     * Prices are queried from here.
     */
    public static void getInAppDetails() throws IabException {

        try {
            if (!GD2Helper.checkInternets()) {
                m_surfaceView.queueEvent(new Runnable() {

                    @Override
                    public void run() {
                        priceQueryOver(false);
                    }
                });
                return;
            }
            // Get inventory and pass prices to native code.
            if (mInventory == null) {

                /*
                 * query by 20
                 * prepare list
                 */
                int from;
                int to;
                for (from = 0; consumableInApps.size() > from; from = from + 20) {
                    to = from + 20;
                    if (consumableInApps.size() < to) {
                        to = consumableInApps.size();
                    }
                    // subList is a view on consumableInApps, so the list must not change
                    // structurally while the batch is in use.
                    final List<String> batch = consumableInApps.subList(from, to);
                    mInventory = mIabHelper.queryInventory(true, batch);

                    for (String productID : batch) {

                        SkuDetails productToPurchase = mInventory.getSkuDetails(productID);
                        if (productToPurchase != null) {
                            inAppCurrencyCode = productToPurchase.getPriceCurrencyCode();
                            final SkuDetails details = productToPurchase;
                            m_surfaceView.queueEvent(new Runnable() {

                                @Override
                                public void run() {
                                    // inAppCurrencyCode is read when the runnable runs, not when
                                    // it is queued, so it can hold a later SKU's code. The price
                                    // is micros divided by 1,000,000, so 4990000 gives 4.99, and
                                    // the locale price string is the code followed by that number,
                                    // for example "USD4.99".
                                    setInAppPrice(details.getSku(),
                                            details.getPrice(),
                                            inAppCurrencyCode + Double.toString((float) details.getPriceAmountMicros() / 1000000.0),
                                            inAppCurrencyCode,
                                            (float) details.getPriceAmountMicros() / 1000000.0);
                                }
                            });
                            Log.d("in-app", "currency code: " + inAppCurrencyCode);
                        }
                    }
                }
                // This loop does not update inAppCurrencyCode, so non-consumable prices use
                // whichever code was last set.
                for (from = 0; nonConsumableInApps.size() > from; from = from + 20) {
                    to = from + 20;
                    if (nonConsumableInApps.size() < to) {
                        to = nonConsumableInApps.size();
                    }
                    final List<String> batch = nonConsumableInApps.subList(from, to);
                    mInventory = mIabHelper.queryInventory(true, batch);
                    for (String productID : batch) {

                        SkuDetails productToPurchase = mInventory.getSkuDetails(productID);
                        if (productToPurchase == null) continue;
                        final SkuDetails details = productToPurchase;
                        m_surfaceView.queueEvent(new Runnable() {

                            @Override
                            public void run() {
                                setInAppPrice(details.getSku(),
                                        details.getPrice(),
                                        inAppCurrencyCode + Double.toString((float) details.getPriceAmountMicros() / 1000000.0),
                                        inAppCurrencyCode,
                                        (float) details.getPriceAmountMicros() / 1000000.0);
                            }
                        });
                    }
                }
            }

            m_surfaceView.queueEvent(new Runnable() {

                @Override
                public void run() {
                    priceQueryOver(true);
                }
            });
        } catch (Exception e) {
            // Prices already queued are still delivered before this failure signal.
            e.printStackTrace();
            m_surfaceView.queueEvent(new Runnable() {

                @Override
                public void run() {
                    priceQueryOver(false);
                }
            });
        }
    }

    /**
     * Native code calls this after a validation with isRestore false; it does nothing when no
     * purchase is in progress.
     */
    public static void validReceiptFinished(boolean result) {

        if (processingPurchase == null) return;
        if (result) {

            // Pass signature success signal to the activity so that it can unlock the item.
            transactionCompleted();
        } else {

            transactionFailed();
        }
    }

    /**
     * A consumable result counts only when it matches processingPurchase from buyGear's restore
     * path; others return silently, since restorePurchases' consumables are settled through
     * consumablePurchasesValidated. A non-consumable restore is reported with status 2 on success,
     * or status 1 with 998 on failure.
     */
    public static void validReceiptRestoreFinished(final boolean result, final String productId) {

        if (consumableInApps.contains(productId)) {
            if (processingPurchase == null || !processingPurchase.getSku().equals(productId)) return;
            m_activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Consume purchase on validation failure also, or it will be
                    // double processed next time.
                    Log.d("InApp Billing", "Purchase is consumable. Starting gear consumption.");
                    mIabHelper.consumeAsync(processingPurchase, result ? mConsumeFinishedListener : mConsumeValidationFailedListener);
                }
            });
        } else {
            runOnBackgroundThread(new Runnable() {

                public void run() {

                    // Report the restore result.
                    completeTransactionOnGLThread(productId,
                            (result ? 2 : 1),
                            0,
                            (result ? 0 : VALID_RECEIPT_RESTORE_FAILED));
                }
            });
        }
    }

    /**
     * Implemented in native code, and every call site in this class runs them from a runnable
     * queued on the GL surface.
     */
    private static native void completeTransaction(String productId, int transactionStatus, int transactionIdentifier, int googlePlayResponseCode);

    private static native void validReceiptNative(String bundleID, String receipt, String signature, String productId, boolean isRestore);

    private static native void setInAppPrice(String id, String flyerPrice, String localePrice, String iso, double price);

    private static native void priceQueryOver(boolean result);

    /**
     * Only keeps mService current as the billing service connects and disconnects.
     */
    static ServiceConnection mServiceConn = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {

            mService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {

            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    // Callback for when a purchase is finished
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            Log.d("InApp Billing", "Purchase finished: " + result + ", purchase: " + purchase);
            // Falls back to inAppID when the Purchase is null or has an empty SKU, so a failure
            // report always names a product.
            final String iap = (purchase != null && purchase.getSku() != null && !purchase.getSku().equals("")) ? purchase.getSku() : inAppID;
            if (result.isFailure()) {

                Log.d("InApp Billing", "Oh noes! Purchase failed!");
                completeTransactionOnGLThread(iap, 1, 0, result.getResponse());
                return;
            }
            try {

                // Stored first, so validReceiptFinished and transactionFailed act on this purchase
                // once native validation answers.
                processingPurchase = purchase;
                m_surfaceView.queueEvent(new Runnable() {

                    @Override
                    public void run() {

                        validReceiptNative(GD2Helper.bundleID(), purchase.getOriginalJson(), purchase.getSignature(), purchase.getSku(), false);
                    }
                });
            } catch (Exception e) {

                // If queuing validation throws, transactionFailed runs on the GL thread instead.
                m_surfaceView.queueEvent(new Runnable() {

                    @Override
                    public void run() {

                        transactionFailed();
                    }
                });
            }
        }
    };

    // Callback for validation failure during purchase
    static IabHelper.OnConsumeFinishedListener mConsumeValidationFailedListener =
            new IabHelper.OnConsumeFinishedListener() {

                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {

                    completeTransactionOnGLThread((purchase != null && purchase.getSku() != null && !purchase.getSku().equals("")) ? purchase.getSku() : inAppID,
                            1, 0, VALID_RECEIPT_FAILED);
                    Log.d("InApp Billing", "End consumption flow.");
                }
            };

    // Callback for when a consumption is finished
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {

                public void onConsumeFinished(Purchase purchase, final IabResult result) {
                    Log.d("InApp Billing", "Consumption finished. Purchase: " + purchase + ", result: " + result);
                    final String iap = (purchase != null && purchase.getSku() != null && !purchase.getSku().equals("")) ? purchase.getSku() : inAppID;

                    // On success the purchase is reported as provisioned (status 0) with Google
                    // Play's response code; a failed consumption is reported with status 1 and
                    // that code.
                    if (result.isSuccess()) {
                        runOnBackgroundThread(new Runnable() {

                            public void run() {
                                // Mark purchase as successfully provisioned.
                                completeTransactionOnGLThread(iap, 0, 0, result.getResponse());
                            }
                        });
                        Log.d("InApp Billing", "Consumption successful. Provisioning.");
                    } else {
                        Log.d("InApp Billing", "Error while consuming: " + result);
                        completeTransactionOnGLThread(iap, 1, 0, result.getResponse());
                    }

                    Log.d("InApp Billing", "End consumption flow.");
                }
            };

    // Callback for when a multi-product consumption is finished
    static IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener =
            new IabHelper.OnConsumeMultiFinishedListener() {

                // results lines up with purchases by index. A purchase reaches status 0 only if it
                // was consumed and was marked true by consumablePurchasesValidated; one that was
                // consumed but never validated fails with 998.
                public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {

                    for (int i = 0; i < purchases.size(); i++) {

                        final Purchase purchase = purchases.get(i);
                        final IabResult result = results.get(i);
                        if (purchase != null) {

                            Log.d("InApp Billing", "Consumption finished. Purchase: " + purchase + ", result: " + result);
                            final String id = purchase.getSku();
                            if (result.isSuccess()) {

                                if (purchasesToConsume.containsKey(purchase)
                                        && purchasesToConsume.get(purchase)) {

                                    Log.d("InApp Billing", "Consumption successful. Provisioning.");
                                    runOnBackgroundThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Mark purchase as successfully provisioned.
                                            completeTransactionOnGLThread(id, 0, 0, result.getResponse());
                                        }
                                    });
                                } else {

                                    completeTransactionOnGLThread(id, 1, 0, VALID_RECEIPT_RESTORE_FAILED);
                                }
                            } else {
                                Log.d("InApp Billing", "Error while consuming: " + result);
                                completeTransactionOnGLThread(id, 1, 0, result.getResponse());
                            }
                            Log.d("InApp Billing", "End consumption flow.");
                        }
                    }
                    // The map is cleared after every batch, so the next restore starts with an
                    // empty queue.
                    purchasesToConsume.clear();
                }
            };
}
