// Plain stand-in for Fabric: the crash-reporting kits are not started here.
package a.a.a.a;

import android.content.Context;

public class c
{
    public static void a(Context context, Object... kits)
    {
    }
}
