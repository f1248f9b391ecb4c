/*
 * Checks NotificationCenter delivery. Dashboard open and dismiss reach an observer on the main
 * thread, and a removed observer hears nothing. Sending a minimail delivers two events in order.
 * An observer added right after a repeated initialize still gets events.
 */
package com.ralnevan.android.notification;

import static com.ralnevan.android.social.common.ServiceTest.startDashboard;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralnevan.android.HostTest;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.social.common.Service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.webkit.ShadowHostWebView;

public class NotificationCenterTest extends HostTest {

    @Test
    public void observersHearDashboardOpenAndDismissOnMainThreadRemovedOnesNothing() {
        login("alice", "alice-pass");
        List<String> heard = new ArrayList<>();
        RalnevanDashboardObserver kept = new RalnevanDashboardObserver() {
            public void onDashboardOpen() { heard.add("open:" + (Looper.myLooper() == Looper.getMainLooper())); }
            public void onDashboardDismiss() { heard.add("dismiss:" + (Looper.myLooper() == Looper.getMainLooper())); }
        };
        Observer removed = (event, data) -> heard.add("removed:" + event);
        NotificationCenter.addObserver(kept);
        NotificationCenter.addObserver(removed);
        NotificationCenter.removeObserver(removed);

        List<String> dismissed = new ArrayList<>();
        // The open event arrives from this call alone, before the dashboard activity is built.
        Service.openUserProfile("10002", () -> dismissed.add("profile"));
        settle();
        assertEquals(Arrays.asList("open:true"), heard);
        // Builds the dashboard from the intent the profile call started.
        RalnevanDashboardActivity dashboard = Robolectric.buildActivity(RalnevanDashboardActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        settle();
        // The dismiss event must come after the earlier open.
        dashboard.dismiss();
        settle();
        assertEquals(Arrays.asList("open:true", "dismiss:true"), heard);
        // Dismissing also runs the callback passed to openUserProfile, exactly once.
        assertEquals(Arrays.asList("profile"), dismissed);
    }

    @Test
    public void sentMinimailClosesDashboardWithDismissNotification() {
        login("alice", "alice-pass");
        List<String> heard = new ArrayList<>();
        NotificationCenter.addObserver((event, data) -> heard.add("event:" + event));
        com.ralnevan.android.social.jp.Service.openMinimailSender("10002", "Hi", "Play with me", null);
        startDashboard(activity, "/_mm_send");
        // Submitting the send form closes the dashboard.
        ShadowHostWebView.find("/_mm_send").submitForm(Map.of());
        settle();
        // The observer gets two events, 0 then 1, in that order.
        assertEquals(Arrays.asList("event:0", "event:1"), heard);
    }

    @Test
    public void observerAddedRightAfterRepeatedInitializeHearsEvents() {
        init(Ralnevan.Region.JP);
        List<Integer> heard = new ArrayList<>();
        // A second initialize on top of init; an observer added after it must still be registered.
        Ralnevan.initialize(Ralnevan.Region.JP, Ralnevan.ServerMode.RESERVED1, KEY, SECRET, APP_ID, activity, false);
        NotificationCenter.addObserver((event, data) -> heard.add(event));
        // The event is sent by hand, and settle runs the main looper, where the first test shows
        // delivery happens, before the check.
        NotificationCenter.notify(NotificationCenter.EVENT_RALNEVAN_DASHBOARD_OPEN, null);
        settle();
        assertEquals(Arrays.asList(NotificationCenter.EVENT_RALNEVAN_DASHBOARD_OPEN), heard);
    }
}
