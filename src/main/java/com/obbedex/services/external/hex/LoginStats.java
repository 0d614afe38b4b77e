// Stand-in: no analytics back end is here, so each event goes to the Android log.
package com.obbedex.services.external.hex;

import android.util.Log;

public class LoginStats {
    public static void report(String event) {
        Log.i("LoginStats", event);
    }
}
