package com.ralnevan.android.social.common;

import com.ralnevan.android.Platform;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class provides functions to operate with app specific data.
 */
public final class Appdata {

    /**
     * Get entries from app data storage.
     * Upon completion, onSuccess will be called with the requested entries.
     * On error, onError will be called.
     *
     * @param keys List of keys to get entries for
     * @param delegate OnGetEntriesComplete interface implementation
     */
    public static void getEntries( ArrayList<String> keys, OnGetEntriesComplete delegate ) {
        // JP and KR both go to the JP implementation, with keys and delegate passed unchanged. On
        // any other platform nothing is called, and the delegate never gets onSuccess or onError.
        if ( Platform.isJP() ) {
            com.ralnevan.android.jp.social.common.JPAppdata.getEntries(keys, delegate);
        } else if ( Platform.isKR() ) {
            // Same call as the JP branch.
            com.ralnevan.android.jp.social.common.JPAppdata.getEntries(keys, delegate);
        }
    }

    /**
     * A Callback interface for user-defined actions to be executed upon completion of getEntries.
     */
    public interface OnGetEntriesComplete {
        /**
         * onSuccess is called with a list of appdata entries upon successfully calling
         * getEntries
         */
        void onSuccess( HashMap<String, String> entries );

        /**
         * onError is called if there's problem with retrieving entries
         * @param error Action's error response
         */
        void onError( com.ralnevan.android.Error error );
    }

    /**
     * Update entries in app data storage.
     * Upon completion, onSuccess will be called with updated keys.
     * On error, onError will be called.
     *
     * @param entries Dictionary of entries to update
     * @param delegate OnUpdateEntriesComplete interface implementation
     */
    public static void updateEntries( HashMap<String, String> entries, OnUpdateEntriesComplete delegate ) {
        // Same dispatch as getEntries: JP and KR share the JP implementation. On other platforms
        // the entries are not sent, and the delegate is never called, so a caller waiting for it
        // gets no reply.
        if ( Platform.isJP() ) {
            com.ralnevan.android.jp.social.common.JPAppdata.updateEntries(entries, delegate);
        } else if ( Platform.isKR() ) {
            com.ralnevan.android.jp.social.common.JPAppdata.updateEntries(entries, delegate);
        }
    }

    /**
     * A Callback interface for user-defined actions to be executed upon completion of updateEntries.
     */
    public interface OnUpdateEntriesComplete {
        /**
         * onSuccess is called with a list of updated keys if entries are successfully updated
         */
        void onSuccess( ArrayList<String> keys );

        /**
         * onError is called if there's problem with updating entries
         * @param error Action's error response
         */
        void onError( com.ralnevan.android.Error error );
    }

    /**
     * Deletes the specified entries in app data storage.
     * Upon completion, onSuccess will be called with deleted keys.
     * On error, onError will be called.
     *
     * @param keys List of keys to delete entries for
     * @param delegate OnDeleteEntriesComplete interface implementation
     */
    public static void deleteEntries( ArrayList<String> keys, OnDeleteEntriesComplete delegate ) {
        // JP and KR share the JP implementation here as well. On any other platform no keys are
        // deleted and no callback fires.
        if ( Platform.isJP() ) {
            com.ralnevan.android.jp.social.common.JPAppdata.deleteEntries(keys, delegate);
        } else if ( Platform.isKR() ) {
            com.ralnevan.android.jp.social.common.JPAppdata.deleteEntries(keys, delegate);
        }
    }

    /**
     * A Callback interface for user-defined actions to be executed upon completion of deleteEntries.
     */
    public interface OnDeleteEntriesComplete {
        /**
         * onSuccess is called with a list of deleted keys upon successfully calling
         * deleteEntries
         */
        void onSuccess( ArrayList<String> keys );

        /**
         * onError is called if there's problem with deleting entries
         * @param error Complete's error response
         */
        void onError( com.ralnevan.android.Error error );
    }

}
