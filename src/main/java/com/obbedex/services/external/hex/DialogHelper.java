/*
 * Shows a message with the platform's OK and Cancel labels and calls the listener's onConfirm or
 * onCancel for the pressed button; closing the dialog without a button calls neither.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogHelper {
    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    public static void showConfirm(Activity activity, int messageId, final ConfirmListener listener) {
        new AlertDialog.Builder(activity).setMessage(messageId)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onConfirm())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onCancel())
                .show();
    }
}
