/*
 * Stand-in for the native side of com.alletra.gd2utils.GD2Payment: each call is recorded in
 * NativeGame. The native game validates receipts itself; a test or a run answers in its place
 * with GD2Payment.validReceiptFinished / validReceiptRestoreFinished.
 */
package nativegame;

import com.alletra.gd2utils.GD2Payment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GD2Payment.class)
public class ShadowGD2Payment {

    @Implementation
    protected static void completeTransaction(String productId, int transactionStatus, int transactionIdentifier,
            int googlePlayResponseCode) {
        NativeGame.record("completeTransaction", productId, transactionStatus, transactionIdentifier, googlePlayResponseCode);
    }

    @Implementation
    protected static void validReceiptNative(String bundleID, String receipt, String signature, String productId,
            boolean isRestore) {
        NativeGame.record("validReceiptNative", bundleID, receipt, signature, productId, isRestore);
    }

    @Implementation
    protected static void setInAppPrice(String id, String flyerPrice, String localePrice, String iso, double price) {
        NativeGame.record("setInAppPrice", id, flyerPrice, localePrice, iso, price);
    }

    @Implementation
    protected static void priceQueryOver(boolean result) {
        NativeGame.record("priceQueryOver", result);
    }
}
