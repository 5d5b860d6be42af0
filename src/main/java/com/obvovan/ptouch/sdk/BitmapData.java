package com.obvovan.ptouch.sdk;

/**
 * The image handed to the native side: its size, and its ARGB pixels either in bitmapFile or in
 * pixels.
 */
class BitmapData {
    int bitmapWidth;
    int bitmapHeight;
    String bitmapFile;
    int[] pixels;
}
