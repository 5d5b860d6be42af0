// PLACEHOLDER: owned by photo
package com.obvovan.ptouch.cablelabel.crop;

import android.graphics.Bitmap;

import java.io.File;

public class ImageUtility {
    public static int readPictureDegree(String path) {
        return 0;
    }

    public static Bitmap rotateImageView(int degree, Bitmap bitmap) {
        return bitmap;
    }

    public static void saveJPG(File file, Bitmap bitmap) {
    }
}
