package com.sytelin.sj.videosplit.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class FileUtils
{
    /**
     * The file path behind uri: a file:// Uri's own path, or a content:// Uri's "_data" column, as
     * the video picker returns it. Null when neither gives one.
     */
    public static String getPath(Context context, Uri uri)
    {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
        {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
        {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor != null)
            {
                try
                {
                    if (cursor.moveToFirst())
                    {
                        return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    }
                }
                finally
                {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
