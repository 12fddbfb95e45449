// Stand-in for Crashlytics, the crash reporting service, which no registry here serves: it writes
// what the app logs to Android's log instead of sending it away. Only the members the app calls.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Logged exception", throwable);
    }
}
