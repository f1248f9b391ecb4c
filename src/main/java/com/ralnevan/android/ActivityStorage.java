package com.ralnevan.android;

import android.app.Activity;

import com.ralnevan.android.utils.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ActivityStorage {
	private static final String TAG = "ActivityStateManager";

	// Activity(singleton) for internal use
	private Activity mActivity;
	// Activity for SDK HTTP requests to receive response.
	private Activity mSdkActivity;

	private static ActivityStorage sInstance;
	public static ActivityStorage createInstance() {
		sInstance = new ActivityStorage();
		return sInstance;
	}
	public static boolean isCreatedInstance() {
		return (sInstance != null);
	}
	public static ActivityStorage getInstance() {
		if (sInstance == null) {
			// If you call like this, fix Ralnevan#onXXX method call position.
			//   Ralnevan.onCreate()  on Activity#onCreate()
			//   Ralnevan.onResume()  on Activity#onResume()
			// .etc. But these logging are only for information.
			MLog.w(TAG, "ActivityStorage's instance is not created yet.", new IllegalStateException());
		}
		return sInstance;
	}

	/*
	 * Activity stack state
	 */
	public enum State {
		CREATED,
		STARTED,
		RESUMED,   // on front
		PAUSED,    // background
		STOPPED,   // hidden
		RESTARTED,
		DESTROYED
		, NULL
	}

	// Status of activities.
	private HashMap<Activity, State> mActivities = new HashMap<Activity, State>();

	// Allowed previous status of each status.
	private HashMap<State, State[]> ALLOWED_STATUS;

	/*
	 * Activity stack listener
	 */
	public static interface ActivityStateListener {
		/**
		 * Called at Activity.onCreate()
		 * @param activity
		 */
		public void onCreate(Activity activity);

		/**
		 * Called at Activity.onStart()
		 * @param activity
		 */
		public void onStart(Activity activity);

		/**
		 * Called at Activity.onResume()
		 * @param activity
		 */
		public void onResume(Activity activity);

		/**
		 * Called at Activity.onPause()
		 * @param activity
		 */
		public void onPause(Activity activity);

		/**
		 * Called at Activity.onStop()
		 * @param activity
		 */
		public void onStop(Activity activity);

		/**
		 * Called at Activity.onRestart()
		 * @param activity
		 */
		public void onRestart(Activity activity);


		/*
		 * Dispatched events
		 */
		/**
		 * Called when an activity comes on foreground.
		 * @param activity
		 */
		public void onFrontActivityChanged(Activity activity);

		/**
		 * Called when the app comes on foreground.
		 * @param activity
		 */
		public void onShowFirst(Activity activity);

		/**
		 * Called when the app sends to background.
		 * @param activity
		 */
		public void onHideAll(Activity activity);

		/**
		 * Called when the app is completely stopped.
		 * @param activity
		 */
		public void onStopAll(Activity activity);

		/**
		 * Called when the app is completely destroyed.
		 * @param activity
		 */
		public void onDestroyAll(Activity activity);

		/**
		 * Called when an activity restarts while no activity is on screen.
		 * @param activity
		 */
		public void onRestartFirst(Activity activity);

		/**
		 * Called at Activity.onDestroy()
		 * @param activity
		 */
		public void onDestroy(Activity activity);
	}
	/**
	 * Null listener
	 */
	public static class NullActivityStateListener implements ActivityStateListener {
		public void onCreate(Activity activity){}
		public void onStart(Activity activity) {}
		public void onResume(Activity activity) {}
		public void onPause(Activity activity) {}
		public void onStop(Activity activity) {}
		public void onRestart(Activity activity) {}
		public void onFrontActivityChanged(Activity activity){}
		public void onShowFirst(Activity activity){}
		public void onHideAll(Activity activity){}
		public void onStopAll(Activity activity){}
		public void onDestroyAll(Activity activity){}
		public void onDestroy(Activity activity){}
		public void onRestartFirst(Activity activity) {}
	}
	private ArrayList<ActivityStateListener> mActivityStateListeners;
	/**
	 * Clones Activity State Listeners
	 */
	private synchronized List<ActivityStateListener> cloneListeners(){
		List<ActivityStateListener> retval = new ArrayList<ActivityStateListener>();

		retval.addAll(mActivityStateListeners);

		return retval;
	}
	private Activity mPrevFrontActivity;

	private ActivityStorage(){
		// SET ALLOWED STATUS TRANSITIONS
		HashSet<State> hs = new HashSet<State>();
		hs.add(State.CREATED);

		ALLOWED_STATUS = new HashMap<State, State[]>();
		ALLOWED_STATUS.put(State.CREATED, new State[]{State.NULL, State.DESTROYED});
		ALLOWED_STATUS.put(State.STARTED, new State[]{State.CREATED, State.RESTARTED});
		ALLOWED_STATUS.put(State.RESUMED, new State[]{State.STARTED, State.PAUSED});
		ALLOWED_STATUS.put(State.PAUSED, new State[]{State.RESUMED});
		ALLOWED_STATUS.put(State.STOPPED, new State[]{State.PAUSED});
		ALLOWED_STATUS.put(State.RESTARTED, new State[]{State.STOPPED});
		ALLOWED_STATUS.put(State.DESTROYED, new State[]{State.STOPPED});

		// INITIALIZE OTHER MEMBERS
		mActivityStateListeners = new ArrayList<ActivityStateListener>();
		mPrevFrontActivity = null;
	}

	public Activity getCurrent(){
		return mActivity;
	}
	public void setCurrent(Activity activity){
		mActivity = activity;
	}
	public Activity getForeground(){
		return (mSdkActivity == null) ? getCurrent() : mSdkActivity;
	}

	/**
	 * Call this before sending HTTP Request.
	 * @param activity Activity for receiving response.
	 */
	public void setSdkActivity(Activity activity){
		mSdkActivity = activity;
	}

	// Activity.onXXXXXX must be delegated to Ralnevan#onXXXXXX(Activity)
	public void onCreate(Activity activity) {
		changeState(activity, ActivityStorage.State.CREATED);

		List<ActivityStateListener> mListeners = cloneListeners();
		for (ActivityStateListener l : mListeners) {
			l.onCreate(activity);
		}
	}

	public void onStart(Activity activity) {
		changeState(activity, ActivityStorage.State.STARTED);
		List<ActivityStateListener> mListeners = cloneListeners();
		for (ActivityStateListener l : mListeners) {
			l.onStart(activity);
		}

	}

	// 復帰
	public void onResume(Activity activity) {
		// Check status of app before state change of activity.
		boolean cameFromHide = (! isAnyoneOnScreen());

		changeState(activity, ActivityStorage.State.RESUMED);

		List<ActivityStateListener> mListeners = cloneListeners();
		if(cameFromHide){
			MLog.d(TAG, "The app is on screen now.");
			for (ActivityStateListener l : mListeners) {
				l.onShowFirst(activity);
			}
		}
		if(mPrevFrontActivity != activity){
			MLog.d(TAG, "The new app is front of screen now.");
			for (ActivityStateListener l : mListeners) {
				l.onFrontActivityChanged(activity);
			}
		}
		mPrevFrontActivity = activity;
		for (ActivityStateListener l : mListeners) {
			l.onResume(activity);
		}
	}

	public void onPause(Activity activity) {
		changeState(activity, ActivityStorage.State.PAUSED);

		List<ActivityStateListener> mListeners = cloneListeners();

		if(! isAnyoneOnScreen()){
			MLog.d(TAG, "The app is hide now.");
			for (ActivityStateListener l : mListeners) {
				l.onHideAll(activity);
			}
		}

		for (ActivityStateListener l : mListeners) {
			l.onPause(activity);
		}
	}

	public void onStop(Activity activity) {
		changeState(activity, ActivityStorage.State.STOPPED);

		List<ActivityStateListener> mListeners = cloneListeners();

		if(! isAnyoneMoving()){
			MLog.d(TAG, "The app is stopped now.");
			for (ActivityStateListener l : mListeners) {
				l.onStopAll(activity);
			}
			mPrevFrontActivity = null;
		}

		for (ActivityStateListener l : mListeners) {
			l.onStop(activity);
		}
	}

	public void onRestart(Activity activity) {
		changeState(activity, ActivityStorage.State.RESTARTED);

		List<ActivityStateListener> mListeners = cloneListeners();

		if(! isAnyoneOnScreen()){
			MLog.d(TAG, "The app is restarted now.");
			for (ActivityStateListener l : mListeners) {
				l.onRestartFirst(activity);
			}
		}
		for (ActivityStateListener l : mListeners) {
			l.onRestart(activity);
		}
	}

	public void onDestroy(Activity activity) {
		changeState(activity, ActivityStorage.State.DESTROYED);

		List<ActivityStateListener> mListeners = cloneListeners();

		if(! isAnyoneAlive()){
			MLog.d(TAG, "The app is destroyed now.");
			for (ActivityStateListener l : mListeners) {
				l.onDestroyAll(activity);
			}
		}
		for(ActivityStateListener l : mListeners){
			l.onDestroy(activity);
		}
	}

	public boolean isAnyoneOnScreen(){
		boolean retval = false;
		for(State s : mActivities.values()){
			if(s == State.RESUMED){
				retval = true;
				break;
			}
		}

		MLog.v(TAG, "isAnyoneOnScreen:"+retval);

		return retval;
	}
	public boolean isAnyoneMoving(){
		boolean retval = false;

		for(State s : mActivities.values()){
			if(!(s == State.STOPPED || s == State.DESTROYED)){
				retval = true;
				break;
			}
		}

		MLog.v(TAG, "isAnyoneMoving:"+retval);

		return retval;
	}
	public boolean isAnyoneAlive(){
		boolean retval = false;

		for(State s : mActivities.values()){
			if(s != State.DESTROYED){
				retval = true;
				break;
			}
		}

		MLog.v(TAG, "isAnyoneAlive:"+retval);

		return retval;
	}

	/*
	 * Manage listeners.
	 */
	public synchronized void addActivityStateListener(ActivityStateListener listener){
		if(mActivityStateListeners.contains(listener) == false){
			mActivityStateListeners.add(listener);
		}else{
			MLog.w(TAG, "Ignoring duplicated listener registration.");
		}
	}
	public synchronized void removeActivityStateListener(ActivityStateListener listener){
		mActivityStateListeners.remove(listener);
	}

	/**
	 * Update saved states
	 * @param activity
	 * @param state
	 */
	private synchronized void changeState(Activity activity, ActivityStorage.State state){
		State prevState = mActivities.get(activity);
		if(prevState == null){
			prevState = State.NULL;
		}
		if(state == State.CREATED){
			if(prevState != State.NULL){
				MLog.w(TAG, "This activity is already registered:"+activity + ":" + prevState.name());
			}
		}else{
			if(prevState == State.NULL){
				MLog.w(TAG, "This activity is not registered yet:"+activity);
				MLog.e(TAG, "PLEASE CALL Ralnevan.onCreate() at Activity.onCreate().");
			}
		}

		// Check for valid transition.
		boolean isAllowed = false;
		for(State s : ALLOWED_STATUS.get(state)){
			if(prevState == s){
				isAllowed = true;
				break;
			}
		}
		if(!isAllowed){
			MLog.w(TAG, "Invalid state changing:" + activity + ":" + prevState.name() + " -> " + state.name());
		}

		// Update state.
		if(state == State.DESTROYED){
			mActivities.remove(activity);
		}else{
			mActivities.put(activity, state);
		}

		MLog.v(TAG, "Activity's state is changed:" + prevState.name() + " -> " + state.name());
	}


}
