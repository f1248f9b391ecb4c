/*
 * Registers an adapter with Profanity that sends a message to the legacy profanity check and
 * reports its pass flag through the global callback, mapping legacy errors with LangModelFactory.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.lang.LangModelFactory;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

/**
 * Implements Profanity.
 */
public class ProfanityImpl extends CommonAPIBase implements IProfanityImpl
{
    static {
        Profanity.setProfanityImpl(new ProfanityImpl());
    }
    
    /**
     * Profanity.ICheckProfanityCallback
     * Profanity.checkProfanity
     */
    @Override
    public void checkProfanity(String message, final Profanity.ICheckProfanityCallback callback) {
        
        // The message is forwarded unchanged, and the caller's callback is invoked from the legacy
        // listener.
        com.ralnevan.android.social.common.Profanity.checkProfanity(message, new com.ralnevan.android.social.common.Profanity.OnCheckProfanityComplete()
        {
            
            @Override
            public void onSuccess(boolean isCheckPassed) {
                callback.onComplete(SimpleAPIStatus.success, null, isCheckPassed);
            }
            
            @Override
            public void onError(com.ralnevan.android.Error error) {
                // A failed call reports false, the same flag a rejected message gets, so only the
                // status tells the two apart.
                callback.onComplete(SimpleAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error), false);
            }
            
        });
    }
}
