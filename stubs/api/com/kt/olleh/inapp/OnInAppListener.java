/* Stand-in for the Olleh library's listener (com.kt.olleh.inapp, no public artifact). */
package com.kt.olleh.inapp;

import com.kt.olleh.inapp.net.Response;

public interface OnInAppListener {
    void OnResultPurchase(String transactionId, String ollehAppId, String digitalItemId);
    void OnResultAPI(String name, Response data);
    void OnError(String errorCode, String errorMsg);
    void OnResultOLDAPI(String errorCode, String errorMsg);
    void OnResultFileURL(String errorCode, String fileUrl);
}
