/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package com.ralnevan.android.lang;

/**
 * SDK の状態が呼び出しを受けられないとき (未初期化など) に投げられる例外.
 */
public class SDKException extends Exception {

    private static final long serialVersionUID = 1L;

    public SDKException(String message) {
        super(message);
    }
}
