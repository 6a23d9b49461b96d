/*
 * Sends a Google Play purchase's original JSON and signature, with the app's package name and a
 * fixed platform value, as a JSON POST to a validation server, and reports the outcome to a
 * caller-supplied delegate. validatePurchase moves the work off the main thread when called there,
 * while validatePurchaseSyncronously does it on the calling thread. Both store the delegate in one
 * static field before sending, and every notification reads that field, so a later call replaces
 * the delegate that a still-pending response reports to. A null delegate turns every notification
 * into a no-op.
 */
package com.welberex.biglib.payments.googleplay;

import android.content.Context;
import android.os.Looper;

import com.welberex.f2p.common.BackgroundExecutor;
import com.welberex.f2p.data.RequestData;
import com.welberex.f2p.network.JsonResponseProcessor;
import com.welberex.f2p.network.LibException;
import com.welberex.f2p.network.RequestProcessor;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class which is used to validate google play payments using our servers.
 */
public class PurchaseValidator {

    //region Constants

    private static final String TAG = PurchaseValidator.class.getSimpleName();

    private static final String SERVER_API_URL = "https://in-app-validator.example/hello.php";

    private static final String SERVER_REQUEST_PLATFORM_ANDROID = "Android";

    private static final String SERVER_REQUEST_TAG_PLATFORM = "platform";
    private static final String SERVER_REQUEST_TAG_PACKAGE = "package";
    private static final String SERVER_REQUEST_TAG_RESPONSE_DATA = "responseData";
    private static final String SERVER_REQUEST_TAG_SIGNATURE = "signature";

    private static final String SERVER_RESPONSE_STATUS_OK = "OK";
    private static final String SERVER_RESPONSE_STATUS_ERROR = "ERROR";

    private static final String SERVER_RESPONSE_TAG_STATUS = "status";
    private static final String SERVER_RESPONSE_TAG_IS_VALID = "isValid";
    private static final String SERVER_RESPONSE_TAG_MESSAGE = "message";

    //endregion


    //region Methods

    private static PurchaseValidatorDelegate pvDelegate;

    /**
     * When called on the main thread the request is handed to BackgroundExecutor, so delegate
     * callbacks arrive on that executor's thread. From any other thread runOnBackgroundThread runs
     * it inline, and the callbacks arrive before this method returns.
     */
    public static void validatePurchase(final Context context,
                                        final String inAppPurchaseData, final String inAppDataSignature,
                                        PurchaseValidatorDelegate pvDelegate) {
        // Stored before the request starts because the response and error handlers read the
        // delegate from this static field, not from a parameter.
        PurchaseValidator.pvDelegate = pvDelegate;

        runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                String mPackageName = context.getApplicationContext().getPackageName();
                PurchaseValidatorRequestData requestData = new PurchaseValidatorRequestData(SERVER_API_URL, mPackageName, inAppPurchaseData, inAppDataSignature);
                try {
                    JSONObject responseJsonObj = RequestProcessor.sendRequest(context, requestData);
                    processResponse(inAppPurchaseData, inAppDataSignature, responseJsonObj);
                } catch (LibException e) {
                    notifyDelegateWithError("Could not send validation request", e);
                }
            }
        });

    }

    /**
     * Blocks the calling thread for the network round trip. On each handled path the delegate has
     * been notified by the time this returns, which lets a caller collect results in order.
     */
    public static void validatePurchaseSyncronously(final Context context,
                                        final String inAppPurchaseData, final String inAppDataSignature,
                                        PurchaseValidatorDelegate pvDelegate) {
        PurchaseValidator.pvDelegate = pvDelegate;

        String mPackageName = context.getApplicationContext().getPackageName();
        PurchaseValidatorRequestData requestData = new PurchaseValidatorRequestData(SERVER_API_URL, mPackageName, inAppPurchaseData, inAppDataSignature);
        try {
            JSONObject responseJSONObj = RequestProcessor.sendRequest(context, requestData);
            processResponse(inAppPurchaseData, inAppDataSignature, responseJSONObj);
        } catch (LibException e) {
            notifyDelegateWithError("Could not send validation request", e);
        }

    }

    /**
     * Reads status and message before branching, so a response without a message key throws
     * JSONException and is reported as a processing error even when status is OK. Example:
     * {"status":"OK","isValid":false,"message":"expired"} reaches onPurchaseInvalidated with
     * "expired". {"status":"ERROR","message":"bad"} reaches onPurchaseValidationError with "bad".
     */
    private static void processResponse(String inAppPurchaseData, String inAppDataSignature, JSONObject responseJSONObj) {
        if (pvDelegate == null) {
            return;
        }

        try {
            String status = responseJSONObj.getString(SERVER_RESPONSE_TAG_STATUS);
            String message = responseJSONObj.getString(SERVER_RESPONSE_TAG_MESSAGE);
            if (status.equals(SERVER_RESPONSE_STATUS_OK)) {
                boolean isValid = responseJSONObj.getBoolean(SERVER_RESPONSE_TAG_IS_VALID);
                String msg = responseJSONObj.getString(SERVER_RESPONSE_TAG_MESSAGE);
                notifyDelegateWithResult(inAppPurchaseData, inAppDataSignature, isValid, msg);
            }
            if (status.equals(SERVER_RESPONSE_STATUS_ERROR)) {
                notifyDelegateWithError(message, new Exception(message));
            }
            // The comparison is case-sensitive, so a status such as "ok" lands here and is
            // reported as unknown.
            if (!status.equals(SERVER_RESPONSE_STATUS_ERROR) &&
                    !status.equals(SERVER_RESPONSE_STATUS_OK)) {
                String errorMsg = "Uknown status received from server. Status: " + status + ", message: " + message;
                notifyDelegateWithError(errorMsg, new Exception(errorMsg));
            }
        } catch (JSONException e) {
            notifyDelegateWithError("Could not process server response", e);
        }

    }

    private static void notifyDelegateWithResult(String inAppPurchaseData, String inAppDataSignature, boolean isValid, String message) {
        if (pvDelegate == null) {
            return;
        }
        if (isValid) {
            pvDelegate.onPurchaseValidated(inAppPurchaseData, inAppDataSignature);
        }
        else {
            pvDelegate.onPurchaseInvalidated(inAppPurchaseData, inAppDataSignature, message);
        }
    }

    private static void notifyDelegateWithError(String message, Exception e) {
        if (pvDelegate == null) {
            return;
        }
        pvDelegate.onPurchaseValidationError(message, e);
    }

    /**
     * Only the main thread hands work to BackgroundExecutor, so validatePurchase never starts the
     * network call on the main thread.
     */
    private static void runOnBackgroundThread(Runnable runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            BackgroundExecutor.execute(runnable);
        } else {
            runnable.run();
        }
    }

    //endregion


    //region Interfaces

    public interface PurchaseValidatorDelegate {
        /**
         * Called when the server answers status OK with isValid true.
         */
        void onPurchaseValidated(String inAppPurchaseData, String inAppDataSignature);
        /**
         * Called when the server answers status OK with isValid false, passing the server's
         * message.
         */
        void onPurchaseInvalidated(String inAppPurchaseData, String inAppDataSignature, String message);
        /**
         * Called for send failures, request-building failures, ERROR or unknown statuses, and
         * unparseable responses.
         */
        void onPurchaseValidationError(String message, Exception e);
    }

    //endregion

    //region Classes

    private static class PurchaseValidatorRequestData extends RequestData<JSONObject, JSONObject> {

        /**
         * putOpt omits a key whose value is null, so a null package, purchase data or signature is
         * simply missing from the body. If the JSON or URL can't be built, the error goes to the
         * delegate and setData is not called.
         */
        private PurchaseValidatorRequestData(String serverAPIURL, String mPackageName, String inAppPurchaseData, String inAppDataSignature) {
            super();

            try {
                JSONObject requestData = new JSONObject();
                requestData.putOpt(SERVER_REQUEST_TAG_PLATFORM, SERVER_REQUEST_PLATFORM_ANDROID);
                requestData.putOpt(SERVER_REQUEST_TAG_PACKAGE, mPackageName);
                requestData.putOpt(SERVER_REQUEST_TAG_RESPONSE_DATA, inAppPurchaseData);
                requestData.putOpt(SERVER_REQUEST_TAG_SIGNATURE, inAppDataSignature);

                setData(new URL(serverAPIURL), requestData.toString(), Method.POST, new JsonResponseProcessor(), true);
            } catch (JSONException e) {
                notifyDelegateWithError("Could not start validation request", e);
            } catch (MalformedURLException e) {
                notifyDelegateWithError("Could not start validation request", e);
            }
        }

        /**
         * Passes the JSON parsed by JsonResponseProcessor through unchanged as the result.
         */
        @Override
        public JSONObject getResult(JSONObject data) throws LibException {
            return data;
        }

    }

    //endregion

}
