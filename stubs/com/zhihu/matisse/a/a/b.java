// Stand-in for Matisse's GlideEngine: the system's picker draws its own thumbnails.
package com.zhihu.matisse.a.a;

public class b
{
}
