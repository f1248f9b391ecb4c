/*
 * It declares no constructor, so instances have no message or cause.
 */
package com.ralnevan.android.network.lang;

/**
 * コンシューマキー・シークレットなどの認証情報が揃っていないときに投げられる例外.
 */
public class InvalidCredentialsConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;
}
