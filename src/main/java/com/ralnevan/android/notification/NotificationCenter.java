package com.ralnevan.android.notification;

import android.os.Handler;
import android.os.Looper;

import com.ralnevan.android.utils.MLog;

import java.util.ArrayList;
import java.util.Map;

/**
 * <h2>Notification Center</h2>
 * NotificationCenter allows for various modules within the Ralnevan SDK to issue messages regarding
 * system-wide events.
 * 
 */
public class NotificationCenter {
    /* Constants */    
    /**
     * Event for when the dashboard opens
     */
    public static final int EVENT_RALNEVAN_DASHBOARD_OPEN = 0;
    /**
     * Event for when the dashboard dismisses
     */
    public static final int EVENT_RALNEVAN_DASHBOARD_DISMISS = 1;
    
    private static final String TAG = "NotificationCenter";
    /**
     * The single shared instance. Until initialize has run, every static method only logs an error
     * and returns.
     */
    private static NotificationCenter sInstance = null;
    
    private Handler handler = null;
    /**
     * Read and changed only inside runnables posted to the main looper, so the list never changes
     * while notify is looping over it.
     */
    private ArrayList<Observer> observers = null;
    /**
     * Each of these holds only the latest runnable posted of its kind. A new post overwrites the
     * previous reference.
     */
    private Runnable addObserverRunnable = null;
    private Runnable removeObserverRunnable = null;
    private Runnable notificationRunnable = null;

    private NotificationCenter() {
        observers = new ArrayList<Observer>();
        // Bound to the main looper, so observers are added, removed and notified on the main
        // thread, whatever thread calls in.
        handler = new Handler(Looper.getMainLooper());

    }

    /**
     * Initializes the NotificationCenter.
     */
    public static void initialize() {
        if(sInstance == null) {
            sInstance = new NotificationCenter();
        } else {
            MLog.v(TAG, "Instance already exists. Initializing again.");
            // A repeat call keeps the instance and resets it from the queue. Posts made earlier
            // have already run by then, and posts made later are kept.
            sInstance.handler.post(new Runnable() {

                @Override
                public void run() {
                    sInstance.observers.clear();
                }                
            });
        }
    }

    /**
     * Adds an {@link Observer} to the NotificationCenter that will receive notifications from
     * internal SDK events.
     * 
     * @param observer new {@link Observer}
     */
    public static void addObserver(final Observer observer) {
        if(sInstance == null) {
            MLog.e(TAG, "Ralnevan system is not initialized.");
        } else {        
            sInstance.addObserverRunnable = new Runnable() {
    
                @Override
                public void run() {
                    // Duplicates are found with equals. A second add of an equal observer is
                    // logged and ignored.
                    if(sInstance.observers.contains(observer)) {
                        MLog.w(TAG, "Cannot register the same object twice");
                    } else {
                        sInstance.observers.add(observer);
                    }
                }
            };
            sInstance.handler.post(sInstance.addObserverRunnable);
        }
    }

    /**
     * Removes an {@link Observer} registered using
     * {@link #addObserver(com.ralnevan.android.notification.Observer)}
     * 
     * @param observer observer to remove
     */
    public static void removeObserver(final Observer observer) {
        if(sInstance == null) {
            MLog.e(TAG, "Ralnevan system is not initialized.");
        } else {        
            sInstance.removeObserverRunnable = new Runnable() {
    
                @Override
                public void run() {
                    // Removes the first equal entry. An observer that is not registered is
                    // ignored.
                    sInstance.observers.remove(observer);
                }
            };
            sInstance.handler.post(sInstance.removeObserverRunnable);
        }
    }

    /**
     * Sends an event to all {@link Observer}s with an optional {@link Map} of additional Object
     * data.
     * 
     * @param event predefined event constant
     * @param data optional {@link Map}
     */
    public static void notify(final int event, final Map<String, Object> data) {
        if(sInstance == null) {
            MLog.e(TAG, "Ralnevan system is not initialized.");
        } else {        
            sInstance.notificationRunnable = new Runnable() {
    
                @Override
                public void run() {
                    // Delivery is asynchronous and follows post order, so an add posted before
                    // this notify is seen by it. data is handed over unchanged and may be null.
                    for(Observer obs: sInstance.observers) {
                        obs.onNotification(event, data);
                    }
                }
            };
            sInstance.handler.post(sInstance.notificationRunnable);
        }
    }
}
