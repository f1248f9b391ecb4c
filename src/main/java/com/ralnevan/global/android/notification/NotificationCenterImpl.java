/*
 * Routes named notifications to registered callbacks through a map from notification name to a
 * NotificationCenterObservable. Loading the class builds the single instance and hands it, with
 * the __private hooks, to NotificationCenter. addObserver creates the observable for a name on
 * first use and registers a NotificationCenterObserver that wraps the callback. postNotification
 * looks up the observable by the note's name() and delivers the note to it, and removeObserver
 * detaches an observer from every observable. The nested notification types key their
 * registrations by their own simple class name through NotificationCenter.__private.getInstance(),
 * so their name() must return that same key for posts to reach them.
 */
package com.ralnevan.global.android.notification;

import com.ralnevan.global.android.util.MLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Implementation of the notification system.
 */
public class NotificationCenterImpl implements INotificationCenterImpl
{
	protected static final String TAG = NotificationCenterImpl.class.getSimpleName();
	
	/**
	 * Every method that reads or writes this map holds this instance's lock, because HashMap is
	 * not thread-safe. Nothing here removes an entry, so a name keeps its observable even after
	 * its last observer is gone.
	 */
	private Map<String, NotificationCenterObservable> _observableMap = new HashMap<String, NotificationCenterObservable>();

    static {
        // Runs once, when the class loads. With the private constructor, this makes the registered
        // object the only instance created here.
        NotificationCenter.setNotificationCenterImpl(new NotificationCenterImpl());
        NotificationCenter.__private.setNotificationCenterPrivateImpl(new NotificationCenterImpl.__private());
    }

    private NotificationCenterImpl() {}
	
	/**
	 * Each call wraps the callback in a new observer. Registering the same callback twice for one
	 * name therefore delivers each note twice, and undoing that takes two removeObserver calls.
	 * The returned object is the handle that removeObserver expects.
	 */
	public synchronized java.util.Observer addObserver(String name, NotificationCenter.INotificationCenterCallback observerCallback) {
		MLog.d(TAG, "addObserver: " + name);
		
		if (!_observableMap.containsKey(name)) {
			NotificationCenterObservable o = new NotificationCenterObservable();
			_observableMap.put(name, o);
		}
		
		NotificationCenterObserver observer = new NotificationCenterObserver(observerCallback);
		_observableMap.get(name).addObserver(observer);
		return observer;
	}
	
	/**
	 * An observer does not record which name it was added under, so it is deleted from every
	 * observable. The cost grows with the number of names ever registered.
	 */
	public synchronized void removeObserver(java.util.Observer observer) {
		MLog.d(TAG, "removeObserver: " + ((observer != null) ? observer.toString() : "null"));
		
		Collection<NotificationCenterObservable> observables = _observableMap.values();
		for (Iterator<NotificationCenterObservable> iter = observables.iterator(); iter.hasNext();) {
			NotificationCenterObservable observable = iter.next();
			observable.deleteObserver(observer);
		}
	}
	
    public void postNotification(Notification note) {
		if (note == null) {
			MLog.e(TAG, "postNotification: Null notification posted - ignoring.");
			return;
		}
		
		NotificationCenterObservable o = null;
		// Only the lookup runs under the lock and delivery below runs outside it, so a slow
		// callback does not block other threads that are registering or posting.
		synchronized (this) {
			if (_observableMap.containsKey(note.name())) {
				o = _observableMap.get(note.name());
			}
		}
		
		// A name that was never registered has no observable, so its note is dropped and only
		// logged.
		if (o != null) {
			o.postNotification(note);
			MLog.d(TAG, "postNotification: Observable found, posting: " + note.toJson().toString());
		} else {
			MLog.d(TAG, "postNotification: No observable found.");
		}
    }

    /**
     * Both Ralnevan-notification hooks ignore their arguments and register nothing.
     */
    public static class __private implements INotificationCenterImpl.__private {

        @Override
        public void addRalnevanNotificationObserver(long context, String name, NotificationCenter.__private.IRalnevanNotificationObserverCallback callback) {

        }

        @Override
        public void removeRalnevanNotificationObserver(long context) {

        }

        public static class LoginRequired extends Notification {

            private static String NAME = LoginRequired.class.getSimpleName();

            public static Observer addObserver(NotificationCenter.INotificationCenterCallback observerCallback) {
                return NotificationCenter.__private.getInstance().addObserver(NAME, observerCallback);
            }

            public static void removeObserver(Observer observer) {
                NotificationCenter.__private.getInstance().removeObserver(observer);
            }

            @Override
            public String name() {
                return NAME;
            }

            @Override
            public void initWithJson(JSONObject json) {

            }

            @Override
            public JSONObject toJson() {
                return new JSONObject();
            }
        }

        public static class LoginCanceled extends Notification {

            private static String NAME = LoginCanceled.class.getSimpleName();

            public static Observer addObserver(NotificationCenter.INotificationCenterCallback observerCallback) {
                return NotificationCenter.__private.getInstance().addObserver(NAME, observerCallback);
            }

            public static void removeObserver(Observer observer) {
                NotificationCenter.__private.getInstance().removeObserver(observer);
            }

            @Override
            public String name() {
                return NAME;
            }

            @Override
            public void initWithJson(JSONObject json) {

            }

            @Override
            public JSONObject toJson() {
                return new JSONObject();
            }
        }


        /**
         * Carries a V1 error in a public field. toJson returns an empty object, so the error never
         * appears in the posted log line.
         */
        public static class LoginError extends Notification
        {
            private static String NAME = LoginError.class.getSimpleName();

            public LoginError(com.ralnevan.android.Error error) {
                this.error = error;
            }

            public com.ralnevan.android.Error getError() {
                return error;
            }

            public com.ralnevan.android.Error error;

            public static Observer addObserver(NotificationCenter.INotificationCenterCallback observerCallback) {
                return NotificationCenter.__private.getInstance().addObserver(NAME, observerCallback);
            }

            public static void removeObserver(Observer observer) {
                NotificationCenter.__private.getInstance().removeObserver(observer);
            }

            @Override
            public String name() {
                return NAME;
            }

            @Override
            public void initWithJson(JSONObject json) {

            }

            @Override
            public JSONObject toJson() {
                return new JSONObject();
            }


        }

    }
}
