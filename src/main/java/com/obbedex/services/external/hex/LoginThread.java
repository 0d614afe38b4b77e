/*
 * Finishes a successful login: off the main thread it records the uid and saves the account, then
 * on the main thread it returns the envelope as RESULT_OK and finishes the activity.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

public class LoginThread extends Thread {
    private final Activity activity;
    private final String phone;
    private final LoginEnvelope envelope;

    public LoginThread(Fragment fragment, String phone, LoginEnvelope envelope) {
        // Read at construction, so the fragment must be attached then; the thread keeps this
        // activity even if the fragment detaches later.
        this.activity = fragment.getActivity();
        this.phone = phone;
        this.envelope = envelope;
    }

    @Override
    public void run() {
        LoginRecorder.record(envelope);
        LoginResultHelper.saveAccount(activity, phone, envelope);
        ApiClient.post(() -> {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("login_envelope", envelope));
            activity.finish();
        });
    }
}
