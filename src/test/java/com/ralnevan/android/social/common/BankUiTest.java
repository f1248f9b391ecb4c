/*
 * Robolectric tests, drawn with native graphics so bitmaps can be compared pixel by pixel, of the
 * bank page and the balance button for the logged-in user. drawn() renders JPService's balance
 * image for whatever balance the test server holds at that moment, and it serves as the reference
 * that button images must match. answered() blocks until an image has been redrawn from its
 * placeholder. bankScreen() must follow an SDK call that started the dashboard. close() backs out
 * and destroys that dashboard, then settles so that dismiss callbacks and redraws can run.
 */
package com.ralnevan.android.social.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.ralnevan.android.HostTest;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.jp.BalanceController;
import com.ralnevan.android.jp.social.common.JPService;
import com.ralnevan.android.social.BalanceButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubs.webkit.ShadowHostWebView;

/** The bank screen and the balance button (drawn for real, so images can be compared). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BankUiTest extends HostTest {

    /**
     * Returns the server's live JSON for user 10001, so a put on "balance" changes what the next
     * balance request answers.
     */
    private JSONObject coin() throws Exception {
        return server.user("10001").getJSONObject("coin");
    }

    /** The image JPService draws for the server's balance now (once the answer replaced "---"). */
    private Bitmap drawn() {
        // The 300x100 rect matches the size given to both balance buttons below, so the images can
        // only be equal if the same balance was drawn.
        return answered(JPService.getBalanceImage(new Rect(0, 0, 300, 100)));
    }

    /**
     * Takes a snapshot, then waits until the bitmap's pixels differ from it, because the image is
     * redrawn in place once the answer arrives. The call must come while the placeholder is still
     * showing; an image that is already final never changes and leaves the wait unmet.
     */
    public static Bitmap answered(Bitmap image) {
        Bitmap placeholder = image.copy(Bitmap.Config.ARGB_8888, false);
        await(() -> !image.sameAs(placeholder));
        return image;
    }

    /** The dashboard the SDK started, on the bank page. */
    private ActivityController<RalnevanDashboardActivity> bankScreen() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Consumes the intent the SDK started and checks that it targets the coin page for this
        // app.
        assertTrue(intent.getStringExtra(RalnevanDashboardActivity.EXTRA_DEFAULT_URL).contains("/_coin_t?app_id=" + APP_ID));
        ActivityController<RalnevanDashboardActivity> dashboard =
                Robolectric.buildActivity(RalnevanDashboardActivity.class, intent).setup();
        // Lets the web view load the bank page before the test reads its HTML.
        settle();
        return dashboard;
    }

    private static void close(ActivityController<RalnevanDashboardActivity> dashboard) {
        // The back press comes first so the dashboard closes the way a user would, before the
        // controller runs the lifecycle down to destroy.
        dashboard.get().onBackPressed();
        dashboard.pause().stop().destroy();
        settle();
    }

    @Test
    public void showBankUiOpensTheBankPageAndReportsItsClose() {
        login("alice", "alice-pass");
        final List<String> dismissed = new ArrayList<String>();
        // The callback records each dismissal, so the count shows how many times closing was
        // reported.
        Service.showBankUi(() -> dismissed.add("dismiss"));
        ActivityController<RalnevanDashboardActivity> dashboard = bankScreen();
        String html = ShadowHostWebView.find("/_coin_t").getHtml();
        assertTrue(html, html.contains("Balance: 1000 coins"));
        // Nothing is reported while the page is still open.
        assertTrue(dismissed.isEmpty());
        close(dashboard);
        assertEquals(1, dismissed.size());
    }

    @Test
    public void balanceButtonDrawsTheServerBalanceAndRedraws() throws Exception {
        login("alice", "alice-pass");
        Bitmap thousand = drawn();
        BalanceButton button = Service.getBalanceButton(new Rect(0, 0, 300, 100));
        // The button's bitmap is the object that later redraws are checked on.
        Bitmap image = answered(button.getImage());
        assertTrue(image.sameAs(thousand));
        // The width/height overload must draw the same image as the Rect overload.
        assertTrue(answered(Service.getBalanceButton(300, 100).getImage()).sameAs(thousand));
        // Attaches the button to the activity's view tree, where it can be clicked.
        activity.addContentView(button, new ViewGroup.LayoutParams(300, 100));

        // 760 differs from the starting 1000, so its drawing must differ from the reference.
        coin().put("balance", 760);
        Bitmap image760 = drawn();
        assertFalse(image760.sameAs(thousand));
        // Telling the controller that the balance changed makes the button fetch again, and its
        // existing bitmap is redrawn in place to match image760.
        BalanceController.getInstance().onBalanceChanged();
        await(() -> image.sameAs(image760));

        // a tap opens the bank screen; closing it redraws
        button.performClick();
        ActivityController<RalnevanDashboardActivity> dashboard = bankScreen();
        // The balance changes while the bank screen is open, so only the redraw that comes from
        // closing it can bring the button to 900.
        coin().put("balance", 900);
        Bitmap image900 = drawn();
        close(dashboard);
        await(() -> image.sameAs(image900));
    }
}
