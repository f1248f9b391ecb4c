package com.ralnevan.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;

import com.ralnevan.android.activity.RalnevanDashboardActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import stubs.webkit.ShadowHostWebView;

/** Base of the coin purchase tests: login in a region and the coin page in the dashboard. */
public abstract class PurchaseHostTest extends HostTest {

    /**
     * Serves assets/billing_config.xml with the market code a test names (null: the file as
     * built), so that Platform.calcMarketCode reads that market during Ralnevan.initialize.
     * Activated with @Config(shadows = MarketAssets.class).
     */
    @Implements(AssetManager.class)
    public static class MarketAssets extends ShadowArscAssetManager14 {
        public static String market;
        @RealObject AssetManager real;

        @Implementation
        protected InputStream open(String name) throws IOException {
            if (market != null && name.equals("billing_config.xml")) {
                return new ByteArrayInputStream(("<billing><marketCode>" + market + "</marketCode></billing>").getBytes());
            }
            return reflector(Assets.class, real).open(name);
        }

        @ForType(AssetManager.class)
        interface Assets {
            @Direct InputStream open(String name);
        }
    }

    protected RalnevanDashboardActivity dashboard;

    /** init(region) and the login page (its session then serves the dashboard's pages); returns the user id. */
    protected String login(Ralnevan.Region region, String id, String password) {
        init(region);
        return formLogin(id, password);
    }

    /** Opens the dashboard on the coin page and returns its WebView's shadow. */
    protected ShadowHostWebView openCoinItems() throws Exception {
        RalnevanDashboardActivity.openDashboard(null, ServerConfig.getInstance().getWebUrl() + "/_coin_t?app_id=" + APP_ID,
                null, new BroadcastReceiver() {
                    public void onReceive(Context context, Intent intent) {
                        events.add("dashboard:" + intent.getExtras().get(RalnevanDashboardActivity.EXTRA_RESULT_TYPE));
                    }
                });
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        dashboard = Robolectric.buildActivity(RalnevanDashboardActivity.class, started).setup().get();
        settle();
        ShadowHostWebView page = ShadowHostWebView.find("/_coin_t");
        assertNotNull(page);
        return page;
    }

    /** Starts the activity the SDK started next (a store's activity), as the system would. */
    protected static <T extends Activity> T startNext(Class<T> cls) {
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    /** Waits for the SDK's answer to one more currency API call: a dialog other than the progress one. */
    protected void awaitDialogAfterCall(int calls) {
        await(() -> calls() == calls && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
    }

    /** Presses a button of the dialog shown last. */
    protected static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        settle();
    }

    /** How many calls the currency APIs answered. */
    protected int calls() {
        return server.data().has("currencyCalls") ? server.data().optJSONArray("currencyCalls").length() : 0;
    }

    /** Starts every user at 0 coins, so a test reads what its purchases credited. */
    @org.junit.Before
    public void noCoins() throws Exception {
        for (int i = 0; i < server.users().length(); i++) {
            server.users().getJSONObject(i).getJSONObject("coin").put("balance", 0);
        }
    }

    protected long balance(String userId) {
        return server.user(userId).optJSONObject("coin").optLong("balance");
    }
}
