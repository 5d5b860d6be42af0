// PLACEHOLDER: owned by photo
package com.obvovan.ptouch.cablelabel.photo;

import android.graphics.Rect;

public class CommonPhoto {
    public static void setCropRect(String imagePath) {
    }

    public static void setCropRect(Rect rect) {
    }

    public static Rect getCropRect() {
        return null;
    }
}
