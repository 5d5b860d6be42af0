// PLACEHOLDER: owned by photo
package com.obvovan.ptouch.cablelabel.crop;

import android.graphics.Point;

import java.io.File;

public class ImageUtilityEx {
    public static Point getBitmapSize(File file) {
        return null;
    }
}
