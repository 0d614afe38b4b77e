// Stand-in: no analytics back end is here, so each event goes to the Android log.
package com.obbedex.services.external.hex;

import android.util.Log;

public class PageStats {
    public static void track(String page, String event) {
        Log.i("PageStats", page + ": " + event);
    }
}
