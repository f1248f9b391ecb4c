/*
 * Checks UnityProxy.addBalanceButton before and after the SDK is ready. With no BalanceController
 * it only logs an error under the UnityProxy tag. After login, a button it was given must redraw
 * its own bitmap when onBalanceChanged fires. The test confirms the redraw by comparing that
 * bitmap pixel by pixel with the image rendered for the new balance of 10.
 */
package com.ralnevan.android;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.ViewGroup;

import com.ralnevan.android.jp.BalanceController;
import com.ralnevan.android.jp.social.common.JPService;
import com.ralnevan.android.jp.widget.JPBalanceButton;
import com.ralnevan.android.social.BalanceButton;
import com.ralnevan.android.social.common.BankUiTest;
import com.ralnevan.android.social.common.Service;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Native graphics mode renders real pixels, so sameAs can tell two balance images apart.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityProxyTest extends HostTest {

    @Test
    public void addBalanceButtonLogsBeforeInitializeAndUpdatesTheButtonAfter() throws Exception {
        // as in a fresh process (the sandbox keeps statics between tests): no controller yet
        clearInstances(BalanceController.class);
        UnityProxy.addBalanceButton(new JPBalanceButton(Robolectric.buildActivity(android.app.Activity.class).get()));
        assertTrue(ShadowLog.getLogsForTag("UnityProxy").stream()
                .anyMatch(l -> l.type == Log.ERROR && l.msg.equals("Ralnevan system is not ready.")));

        login("alice", "alice-pass");
        BalanceButton button = Service.getBalanceButton(300, 100);
        // This is the button's own bitmap; the final await expects this same object to be redrawn
        // in place.
        Bitmap image = BankUiTest.answered(button.getImage());
        activity.addContentView(button, new ViewGroup.LayoutParams(300, 100));
        UnityProxy.addBalanceButton(button);
        server.user("10001").getJSONObject("coin").put("balance", 10);
        Bitmap ten = BankUiTest.answered(JPService.getBalanceImage(new android.graphics.Rect(0, 0, 300, 100)));
        // The two images must differ first, or the later match would prove nothing.
        assertFalse(image.sameAs(ten));
        // The balance change is announced by hand here, and the added button must pick it up.
        BalanceController.getInstance().onBalanceChanged();
        await(() -> image.sameAs(ten));
    }
}
