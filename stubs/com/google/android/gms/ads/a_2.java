// Plain stand-in for the Google Mobile Ads AdListener: loaded, failed to load, closed.
package com.google.android.gms.ads;

public class a_2
{
    public void a()
    {
    }

    public void a(int errorCode)
    {
    }

    public void c()
    {
    }
}
