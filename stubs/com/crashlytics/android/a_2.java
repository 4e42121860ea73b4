// Plain stand-in for the Crashlytics kit.
package com.crashlytics.android;

public class a_2
{
}
