// Stand-in for Fabric, the host of the Crashlytics kit, which no registry here serves: it keeps
// the kits it is given and starts nothing. Only the members the app calls.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Object[] kits = new Object[0];

    public static void with(Context context, Object... givenKits) {
        kits = givenKits;
    }
}
