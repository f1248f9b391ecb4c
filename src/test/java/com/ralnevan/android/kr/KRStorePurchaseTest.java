/*
 * Buys coins from the coin items page as a KR user, through the T store and olleh payment
 * activities. Each test checks the done page URL, the balance and coin orders on the server, or
 * that the dashboard closes. MarketAssets.market picks the store before login. The static paid
 * flags on the store stubs decide whether a payment succeeds, so they are reset before each test.
 */
package com.ralnevan.android.kr;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.feelingk.iap.IAPActivity;
import com.kt.olleh.inapp.KTInAppActivity;
import com.ralnevan.android.PurchaseHostTest;
import com.ralnevan.android.Ralnevan;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.webkit.ShadowHostWebView;

/** Coin purchases through the Korean stores; billing_config.xml names the market per test. */
@Config(shadows = PurchaseHostTest.MarketAssets.class)
public class KRStorePurchaseTest extends PurchaseHostTest {

    private String userId;
    private ShadowHostWebView page;

    @Before
    public void storesUnpaid() {
        IAPActivity.paid = false;
        KTInAppActivity.paid = false;
    }

    private void openAs(String market) throws Exception {
        MarketAssets.market = market;
        userId = login(Ralnevan.Region.KR, "alice", "alice-pass");
        page = openCoinItems();
    }

    /** Follows the T store link and answers the price confirmation. */
    private void buyTStore(int answer) {
        page.followLink("T store");
        settle();
        startNext(KRTStoreActivity.class);
        // The confirmation must show the price 1000 before the answer is pressed.
        assertTrue(Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("1000"));
        press(answer);
    }

    @Test
    public void tstorePurchaseConfirmsPriceAndLoadsDonePage() throws Exception {
        openAs("tstore");
        IAPActivity.paid = true;
        buyTStore(DialogInterface.BUTTON_POSITIVE);
        // Success means the page reaches the coin done URL with status 0 and the user holds 100
        // coins.
        await(() -> page.getPageUrl().endsWith("/_coin_done?type=1&status=0"));
        assertEquals(100, balance(userId));
        // Element 2 of the stub's last purchase is the key the server filed the coin order under.
        assertTrue(server.data().getJSONObject("coinOrders").has(IAPActivity.lastPurchase[2]));
    }

    @Test
    public void tstoreStoreAndServerErrorsReachCaller() throws Exception {
        openAs("tstore");
        buyTStore(DialogInterface.BUTTON_POSITIVE);
        // While unpaid, the store fails: the dashboard finishes and no server call is made.
        await(() -> dashboard.isFinishing());
        assertEquals(0, calls());

        IAPActivity.paid = true;
        // Now the store pays but the server refuses the user, so an error dialog follows the one
        // call. Confirming it closes the dashboard with nothing credited.
        server.user(userId).put("purchaseRestricted", true);
        page = openCoinItems();
        buyTStore(DialogInterface.BUTTON_POSITIVE);
        awaitDialogAfterCall(1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dashboard.isFinishing());
        assertEquals(0, balance(userId));
    }

    @Test
    public void tstoreNetworkErrorOffersRetry() throws Exception {
        openAs("tstore");
        IAPActivity.paid = true;
        // Maintenance fails the first call and is lifted before the retry button is pressed, so
        // the second attempt credits the coins.
        server.data().put("currencyMaintenance", true);
        buyTStore(DialogInterface.BUTTON_POSITIVE);
        awaitDialogAfterCall(1);
        server.data().put("currencyMaintenance", false);
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> page.getPageUrl().endsWith("/_coin_done?type=1&status=0"));
        assertEquals(100, balance(userId));
    }

    @Test
    public void ollehPurchaseLoadsDonePageAndStoreErrorReachesCaller() throws Exception {
        openAs("olleh");
        KTInAppActivity.paid = true;
        page.followLink("olleh");
        settle();
        startNext(KROllehActivity.class);
        await(() -> page.getPageUrl().endsWith("/_coin_done?type=1&status=0"));
        assertEquals(100, balance(userId));

        // A failed olleh payment closes the dashboard and leaves the earlier 100 coins unchanged.
        KTInAppActivity.paid = false;
        page = openCoinItems();
        page.followLink("olleh");
        settle();
        startNext(KROllehActivity.class);
        await(() -> dashboard.isFinishing());
        assertEquals(100, balance(userId));
    }
}
