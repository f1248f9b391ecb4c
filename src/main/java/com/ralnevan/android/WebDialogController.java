/*
 * Holds one process-wide WebDialogController implementation and defines the contract for a web
 * dialog: showing it, loading URLs, dismissing it, and routing purchase responses, errors,
 * dismissal and commands through handler methods to registered WebDialogListener objects.
 * setInstance must run before getInstance, which throws SDKException while the slot is empty;
 * passing null to setInstance returns it to that empty state.
 */
package com.ralnevan.android;

import com.ralnevan.android.lang.SDKException;

import java.util.HashMap;

public abstract class WebDialogController {

  /**
   * Static, so a later setInstance call replaces the implementation that every caller of
   * getInstance receives.
   */
  private static WebDialogController sInstance = null;

  public static WebDialogController getInstance() throws SDKException {
    if (sInstance == null)
      throw new SDKException("WebDialogController is not initialized yet.");
    return sInstance;
  }

  public static void setInstance(WebDialogController instance) {
    sInstance = instance;
  }

  public interface WebDialogListener {
    public void onError(Error error);

    public void onDismiss();

    public void onNgCommand(String command, HashMap<String, String> params);
  }

  public abstract void show() throws SDKException;

  public abstract void onPause();

  public abstract void loadUrl(String url, LoadUrlOption option) throws SDKException;

  public abstract void addListener(WebDialogListener listener);

  public abstract void removeListener(WebDialogListener listener);

  public abstract void handleOllehPurchaseResponse(String queryString);
  
  public abstract void handleTStorePurchaseResponse(String queryString);

  public abstract void handleInAppBillingResponse(String queryString);

  public abstract void handleOnError(Error e);

  public abstract void handleOnDismiss();

  public abstract void handleOnNgCommand(String command, HashMap<String, String> data);

  public abstract void dismiss();
}
