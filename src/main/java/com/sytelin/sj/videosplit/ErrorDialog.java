/*
 * Shows an alert titled Error with the given message and an OK button; the null listener leaves
 * the button to just close the dialog.
 */
package com.sytelin.sj.videosplit;

import android.content.Context;
import android.support.v7.app.AlertDialog;

class ErrorDialog
{
    public static void showErrorDialog(Context context, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Error");
        builder.setMessage(message);
        builder.setPositiveButton("OK",null);
        builder.show();

    }
}
