/*
 * Adapts three remote notification operations to the legacy RemoteNotification API. send converts
 * the payload to the legacy type before the call and converts the legacy response back on success.
 * The enabled setter and getter pass their boolean straight through. Each error path maps the
 * error with LangModelFactory and passes null or false as the data. The static initializer hands
 * one instance to RemoteNotification at class initialization.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.data.RemoteNotificationPayload;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.LangModelFactory;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

/**
 * Implements RemoteNotification.
 */
public class RemoteNotificationImpl extends CommonAPIBase implements IRemoteNotificationImpl
{
    static {
        RemoteNotification.setRemoteNotificationImpl(new RemoteNotificationImpl());
    }
    
    /**
     * RemoteNotification.ISendCallback
     * RemoteNotification.send
     */
    @Override
    public void send(User user, RemoteNotificationPayload data, final RemoteNotification.ISendCallback callback) {
        
        // The payload is converted before the request is made; data must be non-null because the
        // factory reads its getters directly.
        com.ralnevan.android.social.common.RemoteNotificationPayload newData = RemoteNotificationModelFactory.createV1PayloadFromV2(data);
        
        // Only the user's id is sent, so user must be non-null.
        com.ralnevan.android.social.common.RemoteNotification.send(user.getId(), newData, new com.ralnevan.android.social.common.RemoteNotification.OnSendComplete()
        {
            
            @Override
            public void onSuccess(com.ralnevan.android.social.common.RemoteNotificationResponse response) {
                // The response is converted, including its nested payload, before the callback
                // runs.
                callback.onComplete(SimpleAPIStatus.success, null, RemoteNotificationModelFactory.createV2ResponseFromV1(response));
            }
            
            @Override
            public void onError(com.ralnevan.android.Error error) {
                callback.onComplete(SimpleAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error), null);
            }
            
        });
    }
    
    /**
     * RemoteNotification.ISetRemoteNotificationsEnabledCallback
     * RemoteNotification.setRemoteNotificationsEnabled
     */
    @Override
    public void setRemoteNotificationsEnabled(boolean enabled, final RemoteNotification.ISetRemoteNotificationsEnabledCallback callback) {
        
        com.ralnevan.android.social.common.RemoteNotification.setRemoteNotificationsEnabled(enabled, new com.ralnevan.android.social.common.RemoteNotification.OnSetRemoteNotificationsEnabledComplete()
        {
            
            @Override
            public void onSuccess() {
                // Success carries no data, so the callback receives only the status and a null
                // error.
                callback.onComplete(SimpleAPIStatus.success, null);
            }
            
            @Override
            public void onError(com.ralnevan.android.Error error) {
                callback.onComplete(SimpleAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error));
            }
            
        });
    }
    
    /**
     * RemoteNotification.IGetRemoteNotificationsEnabledCallback
     * RemoteNotification.getRemoteNotificationsEnabled
     */
    @Override
    public void getRemoteNotificationsEnabled(final RemoteNotification.IGetRemoteNotificationsEnabledCallback callback) {
        
        com.ralnevan.android.social.common.RemoteNotification.getRemoteNotificationsEnabled(new com.ralnevan.android.social.common.RemoteNotification.OnGetRemoteNotificationsEnabledComplete()
        {
            
            @Override
            public void onSuccess(boolean enabled) {
                callback.onComplete(SimpleAPIStatus.success, null, enabled);
            }
            
            @Override
            public void onError(com.ralnevan.android.Error error) {
                // A failed query reports false, the same value as a disabled setting, so callers
                // must check the status.
                callback.onComplete(SimpleAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error), false);
            }
        });
        
    }
}
