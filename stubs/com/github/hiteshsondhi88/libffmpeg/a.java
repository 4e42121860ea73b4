// Stand-in for FFmpeg for Android's exceptions: a command already running, and no ffmpeg here.
package com.github.hiteshsondhi88.libffmpeg;

public class a
{
    public static class a_2 extends Exception
    {
    }

    public static class b extends Exception
    {
    }
}
