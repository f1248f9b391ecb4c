package com.ralnevan.android;

import com.ralnevan.android.lang.SDKException;

/**
 * Shows confirmation dialogs. There is one process-wide instance. It is installed with setInstance
 * and read with getInstance.
 */
public abstract class ConfirmDialogController {

  private static ConfirmDialogController sInstance = null;

  public static ConfirmDialogController getInstance() throws SDKException {
    // Until a non-null instance is set, this throws instead of returning null.
    if (sInstance == null)
      throw new SDKException("ConfirmDialogController is not initialized yet.");
    return sInstance;
  }

  public static void setInstance(ConfirmDialogController instance) {
    sInstance = instance;
  }

  public interface ConfirmOnClickListener {
    public void onClick();
  }

  public interface YesNoOnClickListener {
    public void onClickYes();

    public void onClickNo();
  }

  public interface ConfirmDialogListener {
    public void onConfirm(boolean confirmed);
  }

  public abstract void showConfirmDialog(String title, String message, String[] buttonText,
      ConfirmDialogListener listener);

  public abstract void showConfirmOkDialog(String title, String message, String buttonText,
      ConfirmOnClickListener l);

  public abstract void showConfirmYesNoDialog(String title, String message, String yesButtonText,
      String noButtonText, YesNoOnClickListener l);
}
