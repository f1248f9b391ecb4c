/*
 * Holds callback objects for the whole process under generated string ids. push stores an object
 * and returns its new number, get looks it up by the decimal string form of that number, and pop
 * removes it. createInstance must run before getInstance, which otherwise logs a warning and
 * returns null.
 */
package com.ralnevan.android.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CallbackRegistry {

    private static final String TAG = "CallbackRegistry";

    private int mCallIndex;
    private Map<String, Object> mCallbackMap;

    private static CallbackRegistry msInstance = null;

    private CallbackRegistry() {
        mCallIndex = 0;
        mCallbackMap = Collections.synchronizedMap(new HashMap<String, Object>());
    }

    /**
     * Each call replaces the singleton. Earlier callbacks are lost and ids restart, so the first
     * push after this returns 1.
     */
    public static CallbackRegistry createInstance() {
        msInstance = new CallbackRegistry();
        return msInstance;
    }

    public static boolean isCreatedInstance() {
        return (msInstance != null);
    }

    public static CallbackRegistry getInstance() {
        if (msInstance == null) {
            MLog.w(TAG, "CallbackRegistry's instance is not created yet.", new IllegalStateException());
        }
        return msInstance;
    }

    /**
     * The counter is incremented before storing. The first push returns 1 and stores the object
     * under "1".
     */
    public synchronized int push(Object callbackListener) {
        mCallIndex += 1;
        mCallbackMap.put(Integer.toString(mCallIndex), callbackListener);
        return mCallIndex;
    }

    /**
     * Returns null when the id is unknown or was already removed.
     */
    public synchronized Object pop(String requestId) {
        return mCallbackMap.remove(requestId);
    }

    public synchronized Object get(String requestId) {
        Object callback = null;
        callback = mCallbackMap.get(requestId);
        return callback;
    }
}
