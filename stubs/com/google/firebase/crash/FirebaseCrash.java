// Plain stand-in for Firebase Crash Reporting: reports and logs go to Android's Log.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash
{
    public static void a(Throwable throwable)
    {
        Log.e("FirebaseCrash", "report", throwable);
    }

    public static void a(String message)
    {
        Log.i("FirebaseCrash", message);
    }
}
