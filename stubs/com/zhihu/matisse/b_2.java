// Stand-in for Matisse's MimeType: the video types the picker offers.
package com.zhihu.matisse;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class b_2
{
    public static Set<String> b()
    {
        return new HashSet<>(Arrays.asList("video/mp4", "video/3gpp", "video/webm", "video/x-matroska"));
    }
}
