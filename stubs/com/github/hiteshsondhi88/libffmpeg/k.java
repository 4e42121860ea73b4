// Stand-in for FFmpeg for Android's LoadBinaryResponseHandler.
package com.github.hiteshsondhi88.libffmpeg;

public interface k
{
    void a();

    void b();

    void c();

    void d();
}
