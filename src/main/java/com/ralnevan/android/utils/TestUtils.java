package com.ralnevan.android.utils;

import com.ralnevan.android.LoginController;
import com.ralnevan.android.lang.SDKException;

/**
 * Test utility class.
 */
public class TestUtils {

    private static String TAG = "TestUtils";

    /**
     * Logs in with the given username and password.
     */
    public static void loginWithUsernameAndPassword(String username, String password) {
        // SDKException is logged and not rethrown, so the caller cannot tell whether login
        // started.
        try {
            LoginController.getInstance().loginWithUsernameAndPassword(username, password);
        } catch (SDKException e) {
            MLog.e(TAG, "Ralnevan system is not ready.", e);
        }
    }
}
