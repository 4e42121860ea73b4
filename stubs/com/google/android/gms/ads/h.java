// Plain stand-in for the Google Mobile Ads MobileAds: nothing to start here.
package com.google.android.gms.ads;

import android.content.Context;

public class h
{
    public static void a(Context context, String appId)
    {
    }
}
