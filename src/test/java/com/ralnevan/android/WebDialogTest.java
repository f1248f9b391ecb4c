/*
 * Drives Ralnevan.openUpgradeDialog and WebDialogController through pages served by the test
 * server, finding each page afterwards by a URL fragment with ShadowHostWebView.find. Both dialogs
 * report through listeners that append to the one list got, so each test asserts the exact
 * sequence of dismissals, ng commands and error codes. Failures come from stopping the server or
 * from a page that answers late, and the JP connection alert that follows is acknowledged with
 * pressOk. The last test draws LoadingView onto a bitmap canvas to check that it keeps asking to
 * be redrawn.
 */
package com.ralnevan.android;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ralnevan.android.jp.widget.JPWebViewClient;
import com.ralnevan.android.jp.widget.LoadingView;
import com.ralnevan.android.ui.PartialViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.webkit.ShadowHostWebView;

/** Ralnevan.openUpgradeDialog and WebDialogController. */
public class WebDialogTest extends HostTest {

    /**
     * Shared by both listeners, so a test reads one ordered record of everything the SDK reported.
     */
    private final List<String> got = new ArrayList<String>();

    private final Ralnevan.OnUpgradeDialogComplete onUpgrade = new Ralnevan.OnUpgradeDialogComplete() {
        public void onDismiss() { got.add("dismiss"); }
    };

    private final WebDialogController.WebDialogListener listener = new WebDialogController.WebDialogListener() {
        public void onError(Error error) { got.add("error:" + error.getCode()); }
        public void onDismiss() { got.add("dismiss"); }
        // Records the command followed by its params map, so users_picked{picked_user_ids=10002}
        // means one user was picked.
        public void onNgCommand(String command, HashMap<String, String> params) { got.add(command + params); }
    };

    /**
     * Acknowledges the latest alert, asserting first that it is on screen, then runs what the
     * click queued on the main looper.
     */
    private static void pressOk() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void upgradeDialogUpgradesToGradeThenDismisses() throws Exception {
        login("alice", "alice-pass");
        Ralnevan.openUpgradeDialog(Ralnevan.TargetUserGrade.GRADE3, onUpgrade);
        await(() -> ShadowHostWebView.find("/_quick_upgrade_sdk_pf") != null);
        ShadowHostWebView page = ShadowHostWebView.find("/_quick_upgrade_sdk_pf");
        // GRADE3 puts 3 in both grade and specified_grade, and the page offers the step from the
        // user's grade 1.
        assertTrue(page.getPageUrl().endsWith("grade=3&specified_grade=3") && page.getHtml().contains("Grade 1 to 3"));
        page.followLink("Upgrade");
        settle();
        // Following Upgrade raises the server's grade to 3 and closes the partial view.
        assertEquals(3, server.user("10001").getInt("grade"));
        assertFalse(PartialViewController.getInstance().isPartialViewShowing());
        // DEFAULT names no grade (the page offers 3); cancelling changes nothing; a null grade ends at once.
        Ralnevan.openUpgradeDialog(Ralnevan.TargetUserGrade.DEFAULT, onUpgrade);
        // Found by its query part, specified_grade=none, which sets it apart from the GRADE3 page
        // opened before.
        await(() -> ShadowHostWebView.find("specified_grade=none") != null);
        assertTrue(ShadowHostWebView.find("specified_grade=none").getHtml().contains("Grade 3 to 3"));
        ShadowHostWebView.find("specified_grade=none").followLink("Cancel");
        settle();
        Ralnevan.openUpgradeDialog(null, onUpgrade);
        // One dismiss each, from the upgrade, from the cancel, and from the null grade, which
        // opens no page at all.
        assertEquals(List.of("dismiss", "dismiss", "dismiss"), got);
        assertEquals(3, server.user("10001").getInt("grade"));
    }

    @Test
    public void partialViewLoadFailureShowsConnectionAlertOnJP() {
        login("alice", "alice-pass");
        // With the server down the load fails; the alert appears, and pressing OK calls no
        // listener and leaves the partial view showing.
        server.stop();
        Ralnevan.openUpgradeDialog(Ralnevan.TargetUserGrade.GRADE2, onUpgrade);
        settle();
        assertEquals("サーバー接続エラー", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        pressOk();
        assertTrue(got.isEmpty() && PartialViewController.getInstance().isPartialViewShowing());
    }

    @Test
    public void webDialogControllerDeliversCommandsErrorsAndDismissal() throws Exception {
        login("alice", "alice-pass");
        WebDialogController dialog = WebDialogController.getInstance();
        dialog.addListener(listener);
        String picker = ServerConfig.getInstance().getWebUrl() + "/_pf_sdk_pick_friend_list?maxFriendsToSelect=2";
        // The page is loaded before show, then shown once it has been fetched.
        dialog.loadUrl(picker, null);
        settle();
        dialog.show();
        ShadowHostWebView.find("/_pf_sdk_pick_friend_list").followLink("Pick bob");
        settle();
        // Picking bob sends users_picked with his id, and the dialog then dismisses itself.
        assertEquals(List.of("users_picked{picked_user_ids=10002}", "dismiss"), got);
        // A page that never sends its command times out: the alert, then the error 500.
        got.clear();
        // This option waits for an ng command and checks for a time-out, so a dashboard page that
        // never sends one ends in an alert.
        LoadUrlOption option = new LoadUrlOption();
        option.showWebView = true;
        option.checkTimeout = true;
        option.waitingForNgCommand = true;
        dialog.loadUrl(ServerConfig.getInstance().getWebUrl() + "/_dashboard", option);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        pressOk();
        // The time-out reaches the listener as error 500 only after OK is pressed.
        assertEquals(List.of("error:500"), got);
        dialog.dismiss();
        settle();
        // A load that fails reaches the listeners with the WebView's error code. (Without checkTimeout:
        // the dialog's onReceivedError leaves the page timer running, to fire in a later test.)
        server.stop();
        got.clear();
        dialog.loadUrl(picker, null);
        settle();
        // ERROR_CONNECT is the WebView code for a refused connection, since the server was
        // stopped.
        assertEquals(List.of("error:" + android.webkit.WebViewClient.ERROR_CONNECT), got);
    }

    @Test
    public void webDialogReloadWhileShowingAndShowAfterDismiss() throws Exception {
        login("alice", "alice-pass");
        WebDialogController dialog = WebDialogController.getInstance();
        String picker = ServerConfig.getInstance().getWebUrl() + "/_pf_sdk_pick_friend_list?maxFriendsToSelect=2";
        dialog.loadUrl(picker, null);
        dialog.show();
        // A second loadUrl while the dialog is showing closes the first dialog.
        Dialog first = ShadowDialog.getLatestDialog();
        dialog.loadUrl(picker, null);
        assertFalse(first.isShowing());
        // show after dismiss must work again; the test passes as long as none of these calls
        // throws.
        dialog.show();
        dialog.dismiss();
        dialog.show();
    }

    @Test
    public void webDialogLoadNotAnsweredInTimeShowsTimeoutAlert() throws Exception {
        login("alice", "alice-pass");
        WebDialogController.getInstance().addListener(listener);
        LoadUrlOption option = new LoadUrlOption();
        option.checkTimeout = true;
        // checkTimeout is set without waitingForNgCommand, so the time-out here is on the page
        // load itself.
        WebDialogController.getInstance().loadUrl(ServerConfig.getInstance().getWebUrl() + "/_slow", option);
        // The server answers after the SDK's time-out, later than settle() waits.
        long end = System.currentTimeMillis() + JPWebViewClient.CONNECTION_TIMEOUT + 5000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertNotNull("no alert; heard " + got, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("サーバー接続エラー", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        pressOk();
        assertEquals(List.of("error:500"), got);
    }

    @Test
    public void loadingViewDrawsItsSpinnerAndKeepsTurning() {
        // A plain activity is enough, since the overlay needs no login or SDK state.
        activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        LoadingView overlay = new LoadingView(activity, null);
        overlay.show();
        settle();
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        overlay.draw(canvas);
        // A completed draw clears the dirty flag.
        assertFalse(overlay.isDirty());
        // After 250 ms of looper time the spinner has asked to be drawn again, which shows it is
        // still turning.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertTrue("no redraw asked for", overlay.isDirty());
        // Built with a context alone, as a layout inflates it.
        new LoadingView(activity).draw(canvas);
    }
}
