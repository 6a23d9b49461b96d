/*
 * Checks GD2Payment's Play billing flow against the BillingService from the playstore package:
 * price queries, buys, signature checks against a licence key made at run time, receipt validation
 * by the native game, consumption and restore. unpaidStore resets the store and two static fields
 * of GD2Payment before each test. start() launches the game, calls Init with the product lists
 * from resources and the public key, then OnCreate, and gives the store the private key. buy()
 * calls buyGear with request code 7, and record() and nativeArgs() wait for native calls made on
 * other threads. In these tests completeTransaction carries the product, a status (0, 1 or 2), 0
 * and a result code.
 */
package com.alletra.gd2utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.alletra.goblindefenders2.GoblinDefenders;
import com.alletra.goblindefenders2.R;

import host.Device;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nativegame.NativeGame;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import playstore.BillingService;

@RunWith(RobolectricTestRunner.class)
public class GD2PaymentTest {

    /** Made at run time: the game's own licence key is not had here, and none is committed. */
    private static final KeyPair LICENCE = keyPair();
    /**
     * A second pair: purchases signed with its private half must fail verification against
     * LICENCE.
     */
    private static final KeyPair FOREIGN = keyPair();

    private GoblinDefenders game;

    @Before
    public void unpaidStore() throws Exception {
        // Each test begins with an empty store that does not charge.
        BillingService.reset();
        // GD2Payment keeps these for the life of the process; each test is a new start
        field("mInventory").set(null, null);
        field("processingPurchase").set(null, null);
    }

    @Test
    public void purchasesThatDoNotVerifyWithTheLicenceKeyAreRefused() throws Exception {
        // the game as it starts holds no key: a paid purchase fails, a restore finds nothing
        game = Device.startGame().get();
        NativeGame.clear();
        assertTrue(Arrays.asList(game.getPackageManager().getPackageInfo(game.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains("com.android.vending.BILLING"));
        BillingService.setPaying(true);
        BillingService.setSigningKey(LICENCE.getPrivate());
        BillingService.addProduct("gear_pack_1", "$0.99", "USD", 990000);
        buy("gear_pack_1", true);
        BillingService.finishPurchase(game);
        assertEquals("[completeTransaction[gear_pack_1, 1, 0, -1003]]", record(1));
        assertEquals(0, GD2Payment.restorePurchases(new String[] {"gear_pack_1"}).length);

        // with the key, a purchase the store signed with another one is refused the same way
        start();
        // Set after start(), which had given the store the licence key, so this purchase is signed
        // with the other key.
        BillingService.setSigningKey(FOREIGN.getPrivate());
        BillingService.addProduct("bonus_pack_1", "$1.99", "USD", 1990000);
        buy("bonus_pack_1", false);
        BillingService.finishPurchase(game);
        assertEquals("[completeTransaction[bonus_pack_1, 1, 0, -1003]]", record(1));
        assertEquals(0, GD2Payment.restorePurchases(new String[] {"gear_pack_1", "bonus_pack_1"}).length);
        // Both refused purchases are still owned in the store: failing verification consumes
        // nothing.
        assertEquals(Arrays.asList("gear_pack_1", "bonus_pack_1"), BillingService.owned());
    }

    @Test
    public void pricesComeFromTheStoreInBatchesOfTwenty() throws Exception {
        start();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Without the mobile network there is no connection, so the query ends at once with
        // priceQueryOver[false] and no prices.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        GD2Payment.getInAppDetails();
        assertEquals("[priceQueryOver[false]]", record(1));

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        NativeGame.clear();
        @SuppressWarnings("unchecked")
        List<String> consumables = (List<String>) field("consumableInApps").get(null);
        // Grows the consumable list to 25 entries, gear_pack_1 to gear_pack_25, so the query needs
        // more than one batch of twenty; gear_pack_25 is still priced.
        for (int i = consumables.size() + 1; i <= 25; i++) {
            consumables.add("gear_pack_" + i);
        }
        BillingService.addProduct("gear_pack_1", "$0.99", "USD", 990000);
        BillingService.addProduct("gear_pack_25", "$4.99", "USD", 4990000);
        BillingService.addProduct("bonus_pack_1", "$1.99", "USD", 1990000);
        GD2Payment.getInAppDetails();
        // Only products the store has are priced; 990000 micros gives 0.99, shown also as the
        // currency code followed by the amount.
        assertEquals("[setInAppPrice[gear_pack_1, $0.99, USD0.99, USD, 0.99],"
                + " setInAppPrice[gear_pack_25, $4.99, USD4.99, USD, 4.99],"
                + " setInAppPrice[bonus_pack_1, $1.99, USD1.99, USD, 1.99], priceQueryOver[true]]", record(4));
    }

    @Test
    public void cancelledOrUnknownPurchaseFailsWithTheStoresCode() throws Exception {
        start();
        BillingService.addProduct("gear_pack_1", "$0.99", "USD", 990000);
        buy("gear_pack_1", true);
        // The index passed to buyGear is the request code of the store's purchase screen.
        assertEquals(7, shadowOf(game).getLastIntentSenderRequest().requestCode);
        assertTrue(BillingService.finishPurchase(game));
        buy("gear_pack_2", true);
        // A purchase that is not paid fails with Play's user-cancelled code 1; a product the store
        // does not have fails with item-unavailable code 4.
        assertEquals("[completeTransaction[gear_pack_1, 1, 0, 1], completeTransaction[gear_pack_2, 1, 0, 4]]", record(2));
    }

    @Test
    public void paidNonConsumableIsProvisionedAtOnceThenRestored() throws Exception {
        start();
        BillingService.setPaying(true);
        BillingService.addProduct("bonus_pack_1", "$1.99", "USD", 1990000);
        buy("bonus_pack_1", false);
        BillingService.finishPurchase(game);
        // validReceiptNative gets the package name, the purchase JSON, its signature, the product
        // and a restore flag, false for a new purchase.
        Object[] receipt = nativeArgs("validReceiptNative");
        assertEquals(game.getPackageName(), receipt[0]);
        assertEquals("bonus_pack_1", new JSONObject((String) receipt[1]).getString("productId"));
        assertTrue(((String) receipt[2]).length() > 0);
        assertArrayEquals(new Object[] {"bonus_pack_1", false}, Arrays.copyOfRange(receipt, 3, 5));
        GD2Payment.validReceiptFinished(true);
        assertEquals("[completeTransaction[bonus_pack_1, 0, 0, 0]]", record(1));
        // A validated non-consumable completes with status 0 and stays owned.
        assertEquals(Arrays.asList("bonus_pack_1"), BillingService.owned());

        buy("bonus_pack_1", false);
        // Buying an owned product sends it for validation again with the restore flag set.
        assertEquals(true, nativeArgs("validReceiptNative")[4]);
        GD2Payment.validReceiptRestoreFinished(true, "bonus_pack_1");
        // record() waits on the whole record, which is not cleared here, so the counts 1, 2 and 3
        // grow.
        record(1);
        GD2Payment.validReceiptRestoreFinished(false, "bonus_pack_1");
        record(2);
        GD2Payment.validReceiptFinished(false);
        // A validated restore gives status 2, a refused restore status 1 with 998, and a refused
        // validation status 1 with 999, shown to the player in an alert.
        assertEquals("[completeTransaction[bonus_pack_1, 2, 0, 0], completeTransaction[bonus_pack_1, 1, 0, 998],"
                + " completeTransaction[bonus_pack_1, 1, 0, 999]]", record(3));
        assertEquals("Purchase validation failed!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void consumableIsConsumedWhetherValidationPassesOrFails() throws Exception {
        start();
        BillingService.setPaying(true);
        BillingService.addProduct("gear_pack_1", "$0.99", "USD", 990000);
        for (boolean valid : new boolean[] {true, false}) {
            buy("gear_pack_1", true);
            BillingService.finishPurchase(game);
            nativeArgs("validReceiptNative");
            GD2Payment.validReceiptFinished(valid);
            assertEquals("[completeTransaction[gear_pack_1, " + (valid ? "0, 0, 0" : "1, 0, 999") + "]]", record(1));
            // The consumable is consumed whether validation passed or failed, so nothing stays
            // owned.
            assertEquals(Collections.emptyList(), BillingService.owned());
        }
        // paid, but the game stopped before validating: the next buy restores it
        buy("gear_pack_1", true);
        BillingService.finishPurchase(game);
        nativeArgs("validReceiptNative");
        // The earlier purchase was paid but never validated, so this buy sends it again with the
        // restore flag set.
        buy("gear_pack_1", true);
        assertEquals(true, nativeArgs("validReceiptNative")[4]);
        GD2Payment.validReceiptRestoreFinished(true, "gear_pack_1");
        assertEquals("[completeTransaction[gear_pack_1, 0, 0, 0]]", record(1));
        assertEquals(Collections.emptyList(), BillingService.owned());
    }

    @Test
    public void restoredConsumablesAreProvisionedOnlyWhenValidated() throws Exception {
        start();
        BillingService.setPaying(true);
        for (String sku : new String[] {"gear_pack_1", "gear_pack_2", "bonus_pack_1"}) {
            BillingService.addProduct(sku, "$0.99", "USD", 990000);
            buy(sku, true);
            BillingService.finishPurchase(game);
        }
        Object[] receipts = GD2Payment.restorePurchases(new String[] {"gear_pack_1", "gear_pack_2", "gear_pack_3", "bonus_pack_1"});
        // gear_pack_3 is not owned, so three of the four products come back; each receipt is a
        // String array with the package at 0, the purchase JSON at 1 and the product at 3.
        assertEquals(3, receipts.length);
        String[] last = (String[]) receipts[2];
        assertEquals(Arrays.asList(game.getPackageName(), "bonus_pack_1"), Arrays.asList(last[0], last[3]));
        assertEquals("bonus_pack_1", new JSONObject(last[1]).getString("productId"));

        Device.idle();
        NativeGame.clear();
        // Only gear_pack_1 counts as validated: it completes with 0, gear_pack_2 fails with 998,
        // and both are consumed, leaving only the non-consumable owned.
        GD2Payment.consumablePurchasesValidated(new String[] {"gear_pack_1"});
        record(2);
        List<String> calls = new ArrayList<String>();
        for (NativeGame.Call call : NativeGame.calls()) {
            calls.add(call.toString());
        }
        // Sorted because the two completions come from other threads in no fixed order.
        Collections.sort(calls);
        assertEquals("[completeTransaction[gear_pack_1, 0, 0, 0], completeTransaction[gear_pack_2, 1, 0, 998]]", calls.toString());
        assertEquals(Arrays.asList("bonus_pack_1"), BillingService.owned());
    }

    @Test
    public void refusedBillingAsksToUpdatePlayOrToChooseAnAccount() throws Exception {
        // Refused before the start, so billing is refused from the first setup on.
        BillingService.setBillingRefused(true);
        start();
        GD2Payment.getInAppDetails();
        assertEquals("[priceQueryOver[false]]", record(1));

        NativeGame.clear();
        AccountManager accounts = AccountManager.get(game);
        shadowOf(accounts).addAccount(new Account("player@example.org", "com.google"));
        buy("gear_pack_1", true);
        // With a Google account present, the refusal asks the player to update Play and the
        // purchase fails with 6.
        assertEquals("Please update your version of Google Play.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("[completeTransaction[gear_pack_1, 1, 0, 6]]", record(1));

        NativeGame.clear();
        shadowOf(accounts).removeAllAccounts();
        buy("gear_pack_1", true);
        ShadowActivity.IntentForResult picker = shadowOf(game).getNextStartedActivityForResult();
        // With no account, an account picker is started under GOOGLE_LOGIN_ACTIVITY_RESULT;
        // cancelling it fails the purchase with 1.
        assertEquals(GD2Payment.GOOGLE_LOGIN_ACTIVITY_RESULT, picker.requestCode);
        shadowOf(game).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals("[completeTransaction[gear_pack_1, 1, 0, 1]]", record(1));

        // the player signs in from the picker: the purchase is tried again
        buy("gear_pack_1", true);
        picker = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(accounts).addAccount(new Account("player@example.org", "com.google"));
        BillingService.setBillingRefused(false);
        BillingService.addProduct("gear_pack_1", "$0.99", "USD", 990000);
        // Returning an account name with RESULT_OK retries the purchase, which now reaches the
        // purchase screen with request code 7.
        shadowOf(game).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.org"));
        Device.idle();
        assertEquals(7, shadowOf(game).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void destroyedGameUnbindsBillingAndFailsLaterPurchases() throws Exception {
        ActivityController<GoblinDefenders> controller = Device.startGame();
        controller.pause().stop().destroy();
        // Destroying the game unbinds the billing service connection and leaves none bound.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(GD2Payment.mServiceConn));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        NativeGame.clear();
        buy("gear_pack_1", true);
        // After that, a purchase fails with code 6.
        assertEquals("[completeTransaction[gear_pack_1, 1, 0, 6]]", record(1));
    }

    /**
     * The game started as a start holding a real licence key would start it: its public half given
     * to Init and OnCreate, its private half to the store, which then signs as Play does.
     */
    private void start() throws Exception {
        game = Device.startGame().get();
        // The product lists are copied into new ArrayLists, which GD2Payment may add to, as the
        // price test does to the consumable list.
        GD2Payment.Init(game, game.getGLSurfaceView(),
                new ArrayList<String>(Arrays.asList(game.getResources().getStringArray(R.array.consumable_in_apps))),
                new ArrayList<String>(Arrays.asList(game.getResources().getStringArray(R.array.non_consumable_in_apps))),
                Base64.encodeToString(LICENCE.getPublic().getEncoded(), Base64.NO_WRAP));
        GD2Payment.OnCreate();
        BillingService.setSigningKey(LICENCE.getPrivate());
        Device.idle();
        // Cleared last, so calls from setup do not appear in the test's record.
        NativeGame.clear();
    }

    private static KeyPair keyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** As the native game buys: product index 7 is the purchase flow's request code. */
    private static void buy(String sku, boolean consumable) {
        GD2Payment.buyGear(sku, "shop", "0.99", "$0.99", 7, consumable, "USD", 0.99);
    }

    /** The native record once it holds n calls: the billing work ends on other threads. */
    private static String record(int n) throws InterruptedException {
        // Waits up to 3 seconds for n native calls and returns the record as text.
        return Device.awaitCalls(n, 3000).toString();
    }

    /** The arguments of the native call with this name, once it came; the record is then cleared. */
    private static Object[] nativeArgs(String method) throws InterruptedException {
        // Waits for at least one call, returns the arguments of the first call with that name and
        // clears the record; without such a call, fails with the record in the message.
        record(1);
        for (NativeGame.Call call : NativeGame.calls()) {
            if (call.method.equals(method)) {
                NativeGame.clear();
                return call.args;
            }
        }
        throw new AssertionError(method + " not called: " + NativeGame.calls());
    }

    private static Field field(String name) throws NoSuchFieldException {
        // setAccessible lets the tests read and reset GD2Payment's private static fields; get and
        // set take null since the fields are static.
        Field f = GD2Payment.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
