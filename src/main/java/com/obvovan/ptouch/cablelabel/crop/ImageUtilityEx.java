package com.obvovan.ptouch.cablelabel.crop;

import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.File;

public class ImageUtilityEx {

    /**
     * The pixel size of the picture in the file, read from its header alone; (0, 0) when the file
     * is no picture.
     */
    public static Point getBitmapSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return new Point(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }
}
