/*
 * Holds a key and a value that can't be reassigned after construction.
 */
package com.ralnevan.android.utils;

import java.io.Serializable;

/**
 * キーと値の組 (リクエストパラメータなど).
 */
public class Pair<K, V> implements Serializable {

    /**
     * Serializing succeeds only when the key and the value are themselves serializable; equality
     * is by identity.
     */
    private static final long serialVersionUID = 1L;

    private final K mKey;

    private final V mValue;

    public Pair(K key, V value) {
        mKey = key;
        mValue = value;
    }

    public K getKey() {
        return mKey;
    }

    public V getValue() {
        return mValue;
    }
}
