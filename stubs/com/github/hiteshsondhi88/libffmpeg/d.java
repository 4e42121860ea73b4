// Stand-in for FFmpeg for Android's ExecuteBinaryResponseHandler, called on the main looper.
package com.github.hiteshsondhi88.libffmpeg;

public interface d
{
    void a();

    void b(String message);

    void a(String message);

    void c(String message);

    void b();
}
