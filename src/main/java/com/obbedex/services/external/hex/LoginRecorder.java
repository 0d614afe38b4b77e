/*
 * Makes the login's uid current in UserManager without adding a user entry.
 */
package com.obbedex.services.external.hex;

public class LoginRecorder {
    public static void record(LoginEnvelope envelope) {
        UserManager.getInstance().currentUid = envelope.uid;
    }
}
