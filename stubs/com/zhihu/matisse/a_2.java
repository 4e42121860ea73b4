// Stand-in for Matisse and its selection builder: hands the pick on to the system's video picker
// (ACTION_PICK on MediaStore's videos); the theme, counting and image engine are the picker's own.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Builds a system video-pick intent from the stored MIME types and selection limit, then reads the
 * picked URIs from the returned ClipData or single data URI, where Matisse opens its own picker
 * and returns its own result extras.
 */
public class a_2
{
    private final Activity activity;
    private Set<String> types;
    private int maxSelectable = 1;

    private a_2(Activity activity)
    {
        this.activity = activity;
    }

    public static a_2 a(Activity activity)
    {
        return new a_2(activity);
    }

    public a_2 a(Set<String> types)
    {
        this.types = types;
        return this;
    }

    public a_2 a(int theme)
    {
        return this;
    }

    public a_2 b(boolean countable)
    {
        return this;
    }

    public a_2 b(int maxSelectable)
    {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public a_2 a(boolean capture)
    {
        return this;
    }

    public a_2 c(boolean enable)
    {
        return this;
    }

    public a_2 a(com.zhihu.matisse.a.a.b engine)
    {
        return this;
    }

    public void c(int requestCode)
    {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        activity.startActivityForResult(intent, requestCode);
    }

    public static List<Uri> a(Intent data)
    {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip == null)
        {
            uris.add(data.getData());
        }
        else
        {
            for (int i = 0; i < clip.getItemCount(); i++)
            {
                uris.add(clip.getItemAt(i).getUri());
            }
        }
        return uris;
    }
}
