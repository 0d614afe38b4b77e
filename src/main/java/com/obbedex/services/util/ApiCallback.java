/*
 * Routes a reply to onSuccess or onError: handleVerify gives null for code 0, otherwise the
 * server's message, and subclasses may override it to judge replies another way.
 */
package com.obbedex.services.util;

import android.app.Activity;

import com.obbedex.services.external.hex.BindResponse;

public abstract class ApiCallback<T extends BindResponse> {
    public ApiCallback(Activity activity) {
    }

    protected String handleVerify(T data) {
        return data.getCode() == 0 ? null : data.message;
    }

    public void onFinish(T data) {
        String message = handleVerify(data);
        if (message == null) {
            onSuccess(data);
        } else {
            // A failed reply with no message still lands here, with an empty string.
            onError(data.getCode(), message);
        }
    }

    public abstract void onSuccess(T data);

    public abstract void onError(int errorCode, String message);
}
