/*
 * Shows short toasts through ResourceHelper's application context, so no live activity is needed;
 * showSuccessTip looks the same as showTip.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtils {
    public static void showMessage(Activity activity, String message) {
        Toast.makeText(ResourceHelper.context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showTip(int resId) {
        Toast.makeText(ResourceHelper.context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showSuccessTip(int resId) {
        showTip(resId);
    }
}
