/*
 * Declares one no-argument onFinish callback for response handlers to implement.
 */
package com.ralnevan.android.network.util;

public interface IFinishableReponseHandler {
   void onFinish();
}
