/*
 * Stand-in for Google Play's in-app billing service (API version 3) and for the Play Store's
 * purchase screen. It starts unpaid: billing supported, nothing owned, no products. Only a
 * test's (or a run's) own calls register products (addProduct), let the store pay
 * (setPaying) or make it refuse billing as Play does on a device with no signed-in account
 * (setBillingRefused). Consuming a purchase takes it away. It signs nothing (an empty
 * signature) unless a test's or a run's own call gives it a private key (setSigningKey); with one
 * it signs each purchase's data as Play does (RSA with SHA1). The state is the store's, so it
 * outlives an activity: reset() forgets it.
 *
 * register() is the host's part: Play's service lives in Play's package, which Robolectric
 * does not create services for, so the host hands this binder to the exact intent the game
 * binds with (action and package), and the game reaches it unchanged: bindService, then
 * IInAppBillingService.Stub.asInterface. Under Robolectric a buy intent is recorded, not run:
 * finishPurchase(activity) gives the activity the result the purchase screen would give.
 */
package playstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class BillingService extends IInAppBillingService.Stub {

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;
    /** The most product ids one getSkuDetails call takes. */
    private static final int MAX_SKUS = 20;

    private static boolean sRefused;
    private static boolean sPaying;
    private static final Map<String, String> sProducts = new LinkedHashMap<String, String>();
    /** Owned product id to its purchase data. */
    private static final Map<String, String> sOwned = new LinkedHashMap<String, String>();
    private static String sBuying;
    private static PrivateKey sSigningKey;
    private static int sOrders;

    // What a test (or a run) gives and reads.

    /** Hands the service to the billing intent for the application of this run; Device.launch calls it. */
    public static void register() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingService.class.getName()), new BillingService());
    }

    /** Unpaid again: billing supported, nothing owned, no products, no payment. */
    public static synchronized void reset() {
        sRefused = false;
        sPaying = false;
        sProducts.clear();
        sOwned.clear();
        sBuying = null;
        sSigningKey = null;
    }

    /** The key the store signs purchase data with; null: it signs nothing (empty signatures). */
    public static synchronized void setSigningKey(PrivateKey key) {
        sSigningKey = key;
    }

    /** A product the store sells: its price as shown, currency code and price in micros. */
    public static synchronized void addProduct(String sku, String price, String currencyCode, long priceMicros) {
        try {
            sProducts.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
                    .put("price_currency_code", currencyCode).put("price_amount_micros", priceMicros).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** While true, a purchase the player starts is paid; else the player backs out of it. */
    public static synchronized void setPaying(boolean paying) {
        sPaying = paying;
    }

    /** While true, every call answers that billing is unavailable. */
    public static synchronized void setBillingRefused(boolean refused) {
        sRefused = refused;
    }

    /** The ids of the products owned now. */
    public static synchronized List<String> owned() {
        return new ArrayList<String>(sOwned.keySet());
    }

    /**
     * Gives the activity the purchase screen's result for the buy intent it started last, through
     * its own onActivityResult: paid (the product is then owned) or cancelled. False when no
     * purchase is under way.
     */
    public static boolean finishPurchase(Activity activity) {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent data = new Intent();
        int resultCode;
        synchronized (BillingService.class) {
            if (sBuying == null || request == null) {
                return false;
            }
            if (sPaying) {
                String purchase = purchaseData(sBuying);
                sOwned.put(sBuying, purchase);
                data.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", purchase)
                        .putExtra("INAPP_DATA_SIGNATURE", sign(purchase));
                resultCode = Activity.RESULT_OK;
            } else {
                data.putExtra("RESPONSE_CODE", USER_CANCELED);
                resultCode = Activity.RESULT_CANCELED;
            }
            sBuying = null;
        }
        shadowOf(activity).callOnActivityResult(request.requestCode, resultCode, data);
        return true;
    }

    /** The Base64 RSA/SHA1 signature of data with the signing key; empty without one. */
    private static String sign(String data) {
        if (sSigningKey == null) {
            return "";
        }
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(sSigningKey);
            signature.update(data.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String purchaseData(String sku) {
        sOrders++;
        try {
            return new JSONObject().put("orderId", "order." + sOrders)
                    .put("packageName", RuntimeEnvironment.getApplication().getPackageName())
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", "").put("purchaseToken", "token." + sOrders + "." + sku).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // The service.

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        synchronized (BillingService.class) {
            return sRefused || apiVersion < 3 || !"inapp".equals(type) ? BILLING_UNAVAILABLE : OK;
        }
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        synchronized (BillingService.class) {
            ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (sRefused) {
                answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
            } else if (skus == null || skus.size() > MAX_SKUS) {
                answer.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
            } else {
                ArrayList<String> details = new ArrayList<String>();
                for (String sku : skus) {
                    if (sProducts.containsKey(sku)) {
                        details.add(sProducts.get(sku));
                    }
                }
                answer.putInt("RESPONSE_CODE", OK);
                answer.putStringArrayList("DETAILS_LIST", details);
            }
        }
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        synchronized (BillingService.class) {
            int response = sRefused ? BILLING_UNAVAILABLE : !sProducts.containsKey(sku) ? ITEM_UNAVAILABLE
                    : sOwned.containsKey(sku) ? ITEM_ALREADY_OWNED : OK;
            answer.putInt("RESPONSE_CODE", response);
            if (response == OK) {
                sBuying = sku;
                Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                        .putExtra("productId", sku);
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                        screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        synchronized (BillingService.class) {
            if (sRefused) {
                answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
                return answer;
            }
            ArrayList<String> data = new ArrayList<String>(sOwned.values());
            ArrayList<String> signatures = new ArrayList<String>();
            for (String purchase : data) {
                signatures.add(sign(purchase));
            }
            answer.putInt("RESPONSE_CODE", OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(sOwned.keySet()));
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            answer.putString("INAPP_CONTINUATION_TOKEN", null);
        }
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (BillingService.class) {
            if (sRefused) {
                return BILLING_UNAVAILABLE;
            }
            for (Map.Entry<String, String> owned : sOwned.entrySet()) {
                try {
                    if (new JSONObject(owned.getValue()).getString("purchaseToken").equals(purchaseToken)) {
                        sOwned.remove(owned.getKey());
                        return OK;
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            return ITEM_NOT_OWNED;
        }
    }
}
