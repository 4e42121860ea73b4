package com.sytelin.sj.videosplit;

import android.content.Context;
import android.support.v7.app.b;

class ErrorDialog
{
    /**
     * Static helper; each call builds and shows a new dialog from context.
     */
    public static void showErrorDialog(Context context, String message)
    {
        b.a_2 builder = new b.a_2(context);
        builder.a("Error");
        builder.b(message);
        builder.a("OK",null);
        builder.c();

    }
}
