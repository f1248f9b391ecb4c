/*
 * Shows confirmation dialogs on the foreground activity and reports the user's answer through
 * listeners. showConfirmDialog maps a one- or two-entry label array onto an OK dialog or a yes/no
 * dialog and reduces both to one boolean for a ConfirmDialogListener. The public show methods look
 * up the foreground activity through ActivityStorage and post the matching Internal builder to its
 * UI thread, where a nested AlertDialog subclass is built and shown. A null listener is accepted
 * at every level and only logged.
 */
package com.ralnevan.android.jp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.ConfirmDialogController;
import com.ralnevan.android.Platform;
import com.ralnevan.android.utils.MLog;

public class JPConfirmDialogController extends ConfirmDialogController {
    private static final String TAG = "JPConfirmDialogController";

    public void showConfirmDialog(final String title, final String message, final String[] buttonText,
            final ConfirmDialogListener listener) {
        final ConfirmDialogListener dialogListener = listener;

        // Only lengths 1 and 2 are handled; any other length shows nothing and never calls the
        // listener.
        if (buttonText.length == 1) {
            ConfirmOnClickListener callback = new ConfirmOnClickListener() {
                public void onClick() {
                    if (dialogListener != null) {
                        // The single button always reports true.
                        dialogListener.onConfirm(true);
                    } else {
                        MLog.d(TAG, "Listener is not set.");
                    }
                }
            };
            showConfirmOkDialog(title, message, buttonText[0], callback);
        } else if (buttonText.length == 2) {
            YesNoOnClickListener callback = new YesNoOnClickListener() {
                public void onClickYes() {
                    if (dialogListener != null) {
                        dialogListener.onConfirm(true);
                    } else {
                        MLog.d(TAG, "Listener is not set.");
                    }
                }

                public void onClickNo() {
                    if (dialogListener != null) {
                        dialogListener.onConfirm(false);
                    } else {
                        MLog.d(TAG, "Listener is not set.");
                    }
                }
            };
            // The first label is the positive answer (true), and the second is the negative one
            // (false).
            showConfirmYesNoDialog(title, message, buttonText[0], buttonText[1], callback);
        }
    }

    public void showConfirmOkDialog(final String title, final String message, final String buttonText,
            final ConfirmOnClickListener l) {
        // The activity is captured now, so the dialog goes to the one in front at call time even
        // if another comes forward before the runnable runs.
        final Activity baseActivity = ActivityStorage.getInstance().getForeground();
        baseActivity.runOnUiThread(new Runnable() {
            public void run() {
                showConfirmOkDialogInternal(baseActivity, title, message, buttonText, l);
            }
        });
    }

    protected void showConfirmOkDialogInternal(final Activity baseActivity, final String title,
            final String message, final String buttonText, final ConfirmOnClickListener l) {
        MLog.d(TAG, title + " : " + message);
        final ConfirmOnClickListener onClick = l;
        AlertDialog confirmDialog = new RalnevanAlertDialog(baseActivity);
        confirmDialog.setTitle(title);
        confirmDialog.setMessage(message);
        // Outside taps do nothing, and no cancel listener is set on this dialog, so closing it
        // some other way, such as with back, calls no callback.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonText,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        if (onClick != null) {
                            onClick.onClick();
                        } else {
                            MLog.d(TAG, "Listener is not set.");
                        }
                    }
                });
        confirmDialog.show();
    }

    public void showConfirmYesNoDialog(final String title, final String message,
            final String yesButtonText, final String noButtonText, final YesNoOnClickListener l) {
        final Activity baseActivity = ActivityStorage.getInstance().getForeground();
        baseActivity.runOnUiThread(new Runnable() {
            public void run() {
                showConfirmYesNoDialogInternal(baseActivity, title, message, yesButtonText, noButtonText, l);
            }
        });
    }

    protected void showConfirmYesNoDialogInternal(final Activity baseActivity, final String title,
            final String message, final String yesButtonText, final String noButtonText,
            final YesNoOnClickListener l) {
        MLog.d(TAG, title + " : " + message);
        final YesNoOnClickListener onClick = l;
        AlertDialog confirmDialog = new RalnevanAlertDialog(baseActivity);
        confirmDialog.setTitle(title);
        confirmDialog.setMessage(message);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, yesButtonText,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        if (onClick != null) {
                            onClick.onClickYes();
                        } else {
                            MLog.d(TAG, "Listener is not set.");
                        }
                    }
                });
        confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, noButtonText,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        if (onClick != null) {
                            onClick.onClickNo();
                        } else {
                            MLog.d(TAG, "Listener is not set.");
                        }
                    }
                });
        // Cancelling, for example with back, counts as "no", so the listener still gets an answer.
        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(final DialogInterface dialog) {
                if (onClick != null) {
                    onClick.onClickNo();
                } else {
                    MLog.d(TAG, "Listener is not set.");
                }
            }
        });
        // The search key acts as "no": on key-up the listener gets onClickNo and the dialog is
        // dismissed, and since dismiss does not fire the cancel listener, "no" is reported once.
        // Key-down and all other keys are not consumed.
        confirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                boolean consumed = false;
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        consumed = true;
                        if (onClick != null) {
                            onClick.onClickNo();
                        } else {
                            MLog.d(TAG, "Listener is not set.");
                        }
                        dialog.dismiss();
                    }
                }
                return consumed;
            }
        });
        confirmDialog.show();
    }

    /**
     * An inner, non-static class, so each instance holds a reference to its controller.
     */
    public class RalnevanAlertDialog extends AlertDialog {
        public RalnevanAlertDialog(Context context) {
            super(context);
        }

        public RalnevanAlertDialog(Context context, int theme) {
            super(context, theme);
        }

        public RalnevanAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // The platform's device-specific key handling sees each key event first; when it
            // returns true, the default AlertDialog handling, including any key listener set on
            // it, is skipped.
            return Platform.dispatchKeyEventDeviceDependPatch(event) || super.dispatchKeyEvent(event);
        }
    }

}
