package com.ralnevan.android.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralnevan.android.HostTest;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.social.common.Service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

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
        Service.openUserProfile("10002", () -> dismissed.add("profile"));
        settle();
        assertEquals(Arrays.asList("open:true"), heard);
        RalnevanDashboardActivity dashboard = Robolectric.buildActivity(RalnevanDashboardActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        settle();
        dashboard.dismiss();
        settle();
        assertEquals(Arrays.asList("open:true", "dismiss:true"), heard);
        assertEquals(Arrays.asList("profile"), dismissed);
    }
}
