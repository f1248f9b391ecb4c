package com.ralnevan.android.notification;

import java.util.Map;

/**
 * An Observer told when the dashboard opens and when it is dismissed. Other events are ignored.
 */
public abstract class RalnevanDashboardObserver implements Observer {

    public abstract void onDashboardOpen();

    public abstract void onDashboardDismiss();

    public void onNotification(int event, Map<String, Object> data) {
        if (event == NotificationCenter.EVENT_RALNEVAN_DASHBOARD_OPEN) {
            onDashboardOpen();
        } else if (event == NotificationCenter.EVENT_RALNEVAN_DASHBOARD_DISMISS) {
            onDashboardDismiss();
        }
    }
}
