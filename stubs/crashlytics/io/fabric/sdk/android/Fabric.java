// Stand-in for Fabric, the host of the Crashlytics kit, which no registry here serves: it starts
// nothing. Only the members the app calls.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
