package com.android.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * A client of Google Play's in-app billing service (API version 3) for one-time products
 * ("inapp"). startSetup binds the service and checks that billing is supported; the other calls
 * need that setup and throw IllegalStateException without it (and after dispose).
 * <p>
 * Each purchase the service hands back is checked against its signature with the app's licence
 * key (RSA with SHA1 over the purchase data, the key the Base64 of an X.509 public key, as Play
 * signs): one that does not verify, or any when there is no key, is not handed on.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    /** The client's own code: a purchase whose signature does not verify with the licence key. */
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;

    public static final String ITEM_TYPE_INAPP = "inapp";

    private static final int API_VERSION = 3;
    /** The most product ids the service takes in one getSkuDetails call. */
    private static final int SKU_DETAILS_BATCH = 20;
    private static final String TAG = "IabHelper";

    private final Context mContext;
    private final String mSignatureBase64;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private boolean mSetupDone;
    private boolean mDisposed;

    private int mPurchaseRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /**
     * The key is the app's licence key from the Play Console (Base64 of its X.509 public key);
     * without one, no purchase verifies.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /** Binds the billing service; the listener hears, on the main thread, whether billing can be used. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (mDisposed) {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                            : mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = BILLING_RESPONSE_RESULT_ERROR;
                }
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response,
                        mSetupDone ? "Setup successful." : "Billing is not available."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /** Unbinds the service; the helper can't be used afterwards. */
    public void dispose() {
        mSetupDone = false;
        mDisposed = true;
        mPurchaseListener = null;
        if (mServiceConn != null) {
            ServiceConnection conn = mServiceConn;
            mServiceConn = null;
            mService = null;
            mContext.unbindService(conn);
        }
    }

    /**
     * The owned purchases and, when querySkuDetails, the details of the owned products and of
     * moreSkus (which may be null).
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        IInAppBillingService service = checkSetupDone("queryInventory");
        String packageName = mContext.getPackageName();
        Inventory inv = new Inventory();
        try {
            String continuationToken = null;
            do {
                Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continuationToken);
                checkResponse(owned, "Error refreshing inventory (querying owned items).");
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                for (int i = 0; data != null && i < data.size(); i++) {
                    if (verifyPurchase(data.get(i), signatures.get(i))) {
                        inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
                    } else {
                        Log.w(TAG, "Purchase signature verification failed, not added: " + data.get(i));
                    }
                }
                continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (continuationToken != null);

            if (querySkuDetails) {
                ArrayList<String> skus = new ArrayList<String>(inv.getAllOwnedSkus());
                if (moreSkus != null) {
                    for (String sku : moreSkus) {
                        if (!skus.contains(sku)) {
                            skus.add(sku);
                        }
                    }
                }
                for (int from = 0; from < skus.size(); from += SKU_DETAILS_BATCH) {
                    Bundle query = new Bundle();
                    query.putStringArrayList("ITEM_ID_LIST",
                            new ArrayList<String>(skus.subList(from, Math.min(skus.size(), from + SKU_DETAILS_BATCH))));
                    Bundle details = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
                    checkResponse(details, "Error refreshing inventory (querying prices of items).");
                    ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
                    for (int i = 0; list != null && i < list.size(); i++) {
                        inv.addSkuDetails(new SkuDetails(list.get(i)));
                    }
                }
            }
        } catch (RemoteException e) {
            throw new IabException(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Remote exception while refreshing inventory."));
        } catch (JSONException e) {
            throw new IabException(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error parsing JSON response while refreshing inventory."));
        }
        return inv;
    }

    /**
     * Asks the service for the product's buy intent and starts it for a result with requestCode;
     * handleActivityResult then tells the listener. A refusal is told at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        IInAppBillingService service = checkSetupDone("launchPurchaseFlow");
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = getResponseCode(buy);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku + "."), null);
                return;
            }
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            mPurchaseRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Remote exception while starting purchase flow."), null);
        }
    }

    /**
     * Takes the result of the purchase flow started with requestCode and tells its listener: the
     * purchase, or the store's response code (user cancelled when the store gave none).
     * Returns false, doing nothing, for any other result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mPurchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        int response = data != null ? getResponseCode(data.getExtras())
                : resultCode == Activity.RESULT_OK ? BILLING_RESPONSE_RESULT_ERROR : BILLING_RESPONSE_RESULT_USER_CANCELED;
        if (resultCode != Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            response = BILLING_RESPONSE_RESULT_USER_CANCELED;
        }
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase not made."), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        try {
            if (purchaseData == null) {
                throw new JSONException("no purchase data");
            }
            Purchase purchase = new Purchase(purchaseData, signature);
            if (!verifyPurchase(purchaseData, signature)) {
                Log.e(TAG, "Purchase signature verification failed for " + purchase.getSku());
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku() + "."), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (JSONException e) {
            Log.e(TAG, "Bad purchase data: " + purchaseData);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to parse purchase data."), null);
        }
        return true;
    }

    /** Consumes the purchase off the calling thread; the listener hears on the main thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IInAppBillingService service = checkSetupDone("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final IabResult result = consume(service, purchase);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }, "iab-consume").start();
    }

    /**
     * Consumes each purchase in turn, off the calling thread; the listener hears on the main
     * thread, with a result for each purchase, in the same order.
     */
    public void consumeAsync(List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        final IInAppBillingService service = checkSetupDone("consume");
        final List<Purchase> toConsume = new ArrayList<Purchase>(purchases);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<IabResult> results = new ArrayList<IabResult>();
                for (Purchase purchase : toConsume) {
                    results.add(consume(service, purchase));
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeMultiFinished(toConsume, results);
                    }
                });
            }
        }, "iab-consume").start();
    }

    private IabResult consume(IInAppBillingService service, Purchase purchase) {
        if (purchase == null || purchase.getToken().length() == 0) {
            return new IabResult(BILLING_RESPONSE_RESULT_ERROR, "No purchase token to consume.");
        }
        try {
            int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
            return new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ")
                    + purchase.getSku() + ".");
        } catch (RemoteException e) {
            return new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Remote exception while consuming " + purchase.getSku() + ".");
        }
    }

    /**
     * True when signature is the licence key's RSA/SHA1 signature of data; false with no key, an
     * empty or malformed signature or key, or a signature that does not match.
     */
    private boolean verifyPurchase(String data, String signature) {
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signature) || data == null) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(data.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Base64 decoding failed.");
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "Signature check failed: " + e);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "No UTF-8.");
        }
        return false;
    }

    private IInAppBillingService checkSetupDone(String operation) {
        IInAppBillingService service = mService;
        if (!mSetupDone || service == null) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
        return service;
    }

    private static void checkResponse(Bundle answer, String message) throws IabException {
        int response = getResponseCode(answer);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(new IabResult(response, message));
        }
    }

    /** The bundle's RESPONSE_CODE (an int or a long); none means OK, as the service sends it. */
    private static int getResponseCode(Bundle b) {
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        return o instanceof Integer ? (Integer) o : (int) ((Long) o).longValue();
    }
}
