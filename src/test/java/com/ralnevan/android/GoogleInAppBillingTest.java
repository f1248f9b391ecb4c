/*
 * Drives coin purchases end to end under Robolectric. Each test logs in with a stub store service
 * for billing v2 or v3 (or with none) and follows the coin page's Google Play link. It then checks
 * the credited balance, the server's records, the confirmations or consumes the stub recorded,
 * status-bar notices, and the receipts kept in the orphaned-data preferences. The stubs' static
 * paid flags and the server's currencyMaintenance flag choose each outcome. v2 answers arrive
 * through broadcasts that start services, which is why the v2 tests wait with awaitV2. The v3
 * tests run the checkout activity with runCheckout.
 */
package com.ralnevan.android;

import static org.junit.Assert.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralnevan.android.activity.GoogleInAppBillingV3Activity;
import com.ralnevan.android.social.common.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.store.InAppBillingV3Service;
import stubs.store.MarketBillingV2Service;
import stubs.store.StoreKeys;
import stubs.webkit.ShadowHostWebView;

/** Coin purchases through Google in-app billing v2 and v3 (market "amkt" from billing_config.xml). */
public class GoogleInAppBillingTest extends PurchaseHostTest {

    /**
     * The stub is installed before login. The asserts then require a valid market with v3 not the
     * default, so purchases in these tests take the v2 path.
     */
    private String loginV2() {
        MarketBillingV2Service.install(RuntimeEnvironment.getApplication());
        String userId = login(Ralnevan.Region.JP, "alice", "alice-pass");
        assertTrue(GoogleInAppBillingController.isValidMarket());
        assertFalse(GoogleInAppBillingV3Controller.isDefaultVersion());
        return userId;
    }

    /** Runs the main looper and the services the store's broadcasts start until done. */
    private void awaitV2(BooleanSupplier done) {
        // The count check exists so that the stub runs the started services on every poll. Because
        // && short-circuits, done is tested only after that run.
        await(() -> MarketBillingV2Service.runStartedServices(activity) >= 0 && done.getAsBoolean());
    }

    /**
     * Counts the notifications posted through the shadowed NotificationManager.
     */
    private int notices() {
        return Shadows.shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    /** The URL of the dashboard started last ("" for none). */
    private String dashboardUrl() {
        // Drains every started activity and keeps the default_url of the last one that has it.
        // With A (url x) then B (no extra), it returns x. Drained intents are gone, so the next
        // call sees only newer starts.
        String url = "";
        for (Intent i; (i = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            url = i.hasExtra("default_url") ? i.getStringExtra("default_url") : url;
        }
        return url;
    }

    /**
     * The number of receipts kept for a later resend.
     */
    private int orphans() {
        return activity.getSharedPreferences("RalnevanNativeSdkOrphanedData", Context.MODE_PRIVATE).getAll().size();
    }

    @Test
    public void v2PaidPurchaseCreditsConfirmsAndNotifies() throws Exception {
        String userId = loginV2();
        ShadowHostWebView page = openCoinItems();
        MarketBillingV2Service.paid = true;
        page.followLink("Google Play");
        // The wait needs both the credit of 100 and at least one confirmation back to the store,
        // because either can come last.
        awaitV2(() -> balance(userId) == 100 && !MarketBillingV2Service.confirmed.isEmpty());
        assertTrue(page.getPageUrl().contains("/_coin_iab_done"));
        assertEquals(1, notices());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notice text is compared exactly, so a change to the string resource fails this test.
        assertEquals("モバコインの購入が完了しました。\nモバコイン残高はモバゲー通帳で確認できます。",
                String.valueOf(Shadows.shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(0, orphans());
    }

    /**
     * paid is not set here. The purchase still ends on the done page, but no credit is recorded
     * and no receipt is kept.
     */
    @Test
    public void v2StoreCancelEndsPurchaseWithoutCredit() throws Exception {
        String userId = loginV2();
        ShadowHostWebView page = openCoinItems();
        page.followLink("Google Play");
        awaitV2(() -> page.getPageUrl().contains("/_coin_iab_done"));
        assertEquals(0, balance(userId));
        assertFalse(server.data().has("coinCredits"));
        assertEquals(0, orphans());
    }

    @Test
    public void v2NetworkFailureKeepsReceiptUntilNextPurchase() throws Exception {
        String userId = loginV2();
        ShadowHostWebView page = openCoinItems();
        MarketBillingV2Service.paid = true;
        server.data().put("currencyMaintenance", true);
        page.followLink("Google Play");
        // One call reached the server and failed under maintenance, so the receipt stays stored.
        awaitV2(() -> page.getPageUrl().contains("/_coin_iab_done") && calls() == 1);
        assertEquals(1, orphans());
        assertEquals(0, balance(userId));
        // After maintenance ends, the next purchase also sends the stored receipt: 100 for each of
        // the two gives 200, and nothing is left stored.
        server.data().put("currencyMaintenance", false);
        page.followLink("Coins");
        settle();
        page.followLink("Google Play");
        awaitV2(() -> balance(userId) == 200 && orphans() == 0);
    }

    @Test
    public void v2OrphanedReceiptsResentOnYesBadSignatureDropped() throws Exception {
        String userId = loginV2();
        ShadowHostWebView page = openCoinItems();
        MarketBillingV2Service.paid = true;
        server.data().put("currencyMaintenance", true);
        page.followLink("Google Play");
        awaitV2(() -> calls() == 1);
        server.data().put("currencyMaintenance", false);
        GoogleInAppBillingController controller = GoogleInAppBillingController.getInstance();
        // A receipt with no orders whose signature is broken by the extra "x", so it must fail
        // verification.
        String forged = "{\"nonce\":1,\"orders\":[]}";
        controller.storeOrphanedData(forged, StoreKeys.sign(forged) + "x", activity);

        controller.checkOrphanedReceipt();
        // Declining keeps both the stalled genuine receipt and the forged one stored.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, orphans());
        controller.checkOrphanedReceipt();
        press(DialogInterface.BUTTON_POSITIVE);
        // the stalled head, then both stored copies: 0 (credited, notice), 200 (confirmed only), 103 (dropped)
        awaitV2(() -> orphans() == 0 && MarketBillingV2Service.confirmed.size() == 2);
        assertEquals(100, balance(userId));
        assertEquals(1, notices());
    }

    /**
     * Each callback is logged as one "kind:code:id" string so a result is checked with one
     * comparison; errors keep only the code.
     */
    private List<String> v3Results = new ArrayList<String>();

    private GoogleInAppBillingV3Controller.OnPurchaseComplete v3Callback = new GoogleInAppBillingV3Controller.OnPurchaseComplete() {
        public void onSuccess(int code, String orderId) { v3Results.add("success:" + code + ":" + orderId); }
        public void onAlreadyProcessed(int code, String orderId) { v3Results.add("already:" + code + ":" + orderId); }
        public void onError(int code, String msg) { v3Results.add("error:" + code); }
        public void onCancel(int code, String orderId) { v3Results.add("cancel:" + code + ":" + orderId); }
    };

    /**
     * With the v3 stub installed, v3 must be the default path.
     */
    private String loginV3() {
        InAppBillingV3Service.install(RuntimeEnvironment.getApplication());
        String userId = login(Ralnevan.Region.JP, "alice", "alice-pass");
        assertTrue(GoogleInAppBillingV3Controller.isDefaultVersion());
        return userId;
    }

    @Test
    public void v3PurchaseLoadsResultPagesAndCreditsOnce() throws Exception {
        String userId = loginV3();
        ShadowHostWebView page = openCoinItems();
        InAppBillingV3Service.paid = true;
        page.followLink("Google Play");
        // Runs the checkout that the Google Play link started from the dashboard.
        assertNotNull(InAppBillingV3Service.runCheckout(dashboard));
        await(() -> page.getPageUrl().contains("/_coin_iab_v3_done?status=success"));
        assertEquals(100, balance(userId));
        assertEquals(1, InAppBillingV3Service.consumed.size());

        // a second payment for the same order is not credited again
        String order = new JSONObject(server.data().getJSONObject("coinCredits").toString()).keys().next();
        // Buying the same order again is answered as already processed with code 200. The balance
        // stays at 100, but the second payment is still consumed, so consumed grows to 2.
        GoogleInAppBillingV3Controller.getInstance().purchaseItem(order, "coin100", "inapp", "1000", v3Callback);
        GoogleInAppBillingV3Activity checkout = (GoogleInAppBillingV3Activity) InAppBillingV3Service.runCheckout(activity);
        await(() -> v3Results.size() == 1);
        assertEquals("already:200:" + order, v3Results.get(0));
        assertTrue(checkout.isFinishing());
        assertEquals(100, balance(userId));
        assertEquals(2, InAppBillingV3Service.consumed.size());

        // the store's cancel loads nothing
        InAppBillingV3Service.paid = false;
        page.followLink("Coins");
        settle();
        page.followLink("Google Play");
        InAppBillingV3Service.runCheckout(dashboard);
        settle();
        assertTrue(page.getPageUrl().contains("/_coin_t"));
    }

    @Test
    public void v3UnsentReceiptShowsErrorThenBankSendsIt() throws Exception {
        String userId = loginV3();
        ShadowHostWebView page = openCoinItems();
        InAppBillingV3Service.paid = true;
        server.data().put("currencyMaintenance", true);
        page.followLink("Google Play");
        InAppBillingV3Service.runCheckout(dashboard);
        // Under maintenance the receipt cannot be sent, so the purchase is not consumed and
        // remains with the store.
        await(() -> page.getPageUrl().contains("status=error"));
        assertTrue(InAppBillingV3Service.consumed.isEmpty());

        server.data().put("currencyMaintenance", false);
        // Opening the bank sends the kept receipt once maintenance is over, and the dashboard
        // shows the success page.
        Service.showBankUi(null);
        await(() -> dashboardUrl().contains("status=success"));
        assertEquals(100, balance(userId));

        // With nothing left to send, the check reports -4 with its message, and the bank opens its
        // plain page.
        GoogleInAppBillingV3Controller.getInstance().checkOrphenedReceipt(v3Callback);
        assertEquals("already:-4:No orphaned receipt.", v3Results.get(0));
        Service.showBankUi(null);
        assertTrue(dashboardUrl().contains("/_coin_t?app_id="));
    }

    /**
     * No store service is installed: the market is valid, but v3 is not the default.
     */
    @Test
    public void withoutStoreServicesNothingIsBought() throws Exception {
        login(Ralnevan.Region.JP, "alice", "alice-pass");
        assertTrue(GoogleInAppBillingV3Controller.isValidMarket());
        assertFalse(GoogleInAppBillingV3Controller.isDefaultVersion());
        // The v3 purchase fails at once with -1001.
        GoogleInAppBillingV3Controller.getInstance().purchaseItem("o1", "coin100", "inapp", "1000", v3Callback);
        assertEquals("error:-1001", v3Results.get(0));

        // v2: billing support never confirmed → the "try again later" notice, then the caller's page
        ShadowHostWebView page = openCoinItems();
        page.followLink("Google Play");
        settle();
        // Dismisses the "try again later" notice, after which the caller's done page loads.
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> page.getPageUrl().contains("/_coin_iab_done"));
        // The failed purchase sent nothing to the server.
        assertEquals(0, calls());
    }
}
