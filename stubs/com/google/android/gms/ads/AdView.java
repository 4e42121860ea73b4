// Plain stand-in for the Google Mobile Ads banner: an empty view that loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void a(c_2 request)
    {
    }
}
