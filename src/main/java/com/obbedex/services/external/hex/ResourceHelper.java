/*
 * Looks up resource ids by type and name in the package of a shared context; getIdentifier gives 0
 * when nothing matches.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

public class ResourceHelper {
    static Context context;

    public static int getId(String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
