/*
 * Adapts list-based app-data requests to the V1 Appdata calls, which take ArrayList and HashMap
 * arguments, and converts their results back. Loading the class registers an instance with
 * Appdata. Each V1 success is reported as success with a null error. Each V1 error is converted
 * with LangModelFactory and reported with null data.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.global.android.lang.LangModelFactory;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implementation of {@link Appdata}.
 */
public class AppdataImpl implements IAppdataImpl {
    static {
        Appdata.setAppdataImpl(new AppdataImpl());
    }

    /**
     * {@inheritDoc}
     */
    public void getEntries(List<String> keys, final Appdata.IGetEntriesCallback onComplete) {
        // The keys are copied into a new ArrayList because the V1 call takes that type. A null
        // keys list throws NullPointerException here, before any request is made.
        ArrayList<String> stringKeys = new ArrayList<String>(keys);
        com.ralnevan.android.social.common.Appdata.getEntries(stringKeys, new com.ralnevan.android.social.common.Appdata.OnGetEntriesComplete() {
            @Override
            public void onSuccess(HashMap<String, String> response) {
                // Splits the map into two parallel lists, so k.get(i) pairs with v.get(i). The
                // order follows HashMap iteration, not the order of the requested keys.
                ArrayList<String> k = new ArrayList<String>(), v = new ArrayList<String>();
                for (String key : response.keySet()) {
                    String value = response.get(key);
                    k.add(key);
                    v.add(value);
                }
                onComplete.onComplete(SimpleAPIStatus.success, null, k, v);
            }

            @Override
            public void onError(com.ralnevan.android.Error error) {
                onComplete.onComplete(SimpleAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error), null, null);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    public void deleteEntries(List<String> keys, final Appdata.IDeleteEntriesCallback onComplete) {
        ArrayList<String> stringKeys = new ArrayList<String>(keys);
        com.ralnevan.android.social.common.Appdata.deleteEntries(stringKeys, new com.ralnevan.android.social.common.Appdata.OnDeleteEntriesComplete() {
            @Override
            public void onSuccess(ArrayList<String> response) {
                onComplete.onComplete(SimpleAPIStatus.success, null, response);
            }

            @Override
            public void onError(com.ralnevan.android.Error error) {
                onComplete.onComplete(SimpleAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error), null);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    public void updateEntries(List<String> keys, List<String> values, final Appdata.IUpdateEntriesCallback onComplete) {
        com.ralnevan.android.social.common.Appdata.OnUpdateEntriesComplete callback = new com.ralnevan.android.social.common.Appdata.OnUpdateEntriesComplete() {
            @Override
            public void onSuccess(ArrayList<String> response) {
                onComplete.onComplete(SimpleAPIStatus.success, null, response);
            }

            @Override
            public void onError(com.ralnevan.android.Error error) {
                onComplete.onComplete(SimpleAPIStatus.error, LangModelFactory.createV2ErrorFromV1(error), null);
            }
        };
        // Keys and values must both be non-null, non-empty and of equal length. Otherwise the V1
        // call is skipped and BAD_REQUEST goes to the same callback, synchronously on the caller's
        // thread.
        if (keys != null
                && keys.size() != 0
                && values != null
                && values.size() != 0
                && keys.size() == values.size()) {
            // Duplicate keys collapse into one entry: keys [a, a] with values [1, 2] leave only
            // a=2, because the later put overwrites the earlier one.
            HashMap<String, String> stringEntries = new HashMap<String, String>();
            for (int i = 0; i < keys.size(); i++)
                stringEntries.put(keys.get(i), values.get(i));
            com.ralnevan.android.social.common.Appdata.updateEntries(stringEntries, callback);
        } else
            callback.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST));
    }
}
