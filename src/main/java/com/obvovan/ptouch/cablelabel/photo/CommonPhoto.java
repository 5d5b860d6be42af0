package com.obvovan.ptouch.cablelabel.photo;

import android.graphics.Point;
import android.graphics.Rect;

import com.obvovan.ptouch.cablelabel.crop.ImageUtilityEx;

import java.io.File;

/**
 * The crop rectangle handed between the editor and CropImageActivity, in the picture's pixels:
 * the caller sets the starting one, and the crop screen leaves the chosen one.
 */
public class CommonPhoto {

    private static Rect mCropRect = new Rect();

    /**
     * Starts from the whole picture in the file.
     */
    public static void setCropRect(String imagePath) {
        Point size = ImageUtilityEx.getBitmapSize(new File(imagePath));
        mCropRect = new Rect(0, 0, size.x, size.y);
    }

    public static void setCropRect(Rect rect) {
        mCropRect = new Rect(rect);
    }

    public static Rect getCropRect() {
        return new Rect(mCropRect);
    }
}
