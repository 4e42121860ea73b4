// Stand-in for the support library's ContextCompat: the framework checks the permission.
package android.support.v4.a;

import android.content.Context;

public class c
{
    public static int b(Context context, String permission)
    {
        return context.checkSelfPermission(permission);
    }
}
