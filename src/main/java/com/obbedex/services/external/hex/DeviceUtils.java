/*
 * Tells whether the device maker is Samsung, ignoring letter case.
 */
package com.obbedex.services.external.hex;

import android.os.Build;

public class DeviceUtils {
    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
