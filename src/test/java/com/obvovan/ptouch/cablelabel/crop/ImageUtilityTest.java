package com.obvovan.ptouch.cablelabel.crop;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilityTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * A camera photo 40x20 whose EXIF data says "turn 90°": it reads as 90, turns clockwise (its
     * red left end goes to the top) and is written back upright, 20x40 with no rotation left.
     */
    @Test
    public void exifRotationIsReadAndApplied() throws Exception {
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 10; x++) {
                photo.setPixel(x, y, Color.RED);
            }
        }
        File file = mFolder.newFile("photo.jpg");
        ImageUtility.saveJPG(file, photo);
        assertEquals(0, ImageUtility.readPictureDegree(file.getPath()));
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        int degree = ImageUtility.readPictureDegree(file.getPath());
        assertEquals(90, degree);
        Bitmap upright = ImageUtility.rotateImageView(degree,
                BitmapFactory.decodeFile(file.getPath()));
        ImageUtility.saveJPG(file, upright);

        assertEquals(new Point(20, 40), ImageUtilityEx.getBitmapSize(file));
        assertEquals(0, ImageUtility.readPictureDegree(file.getPath()));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(Color.RED, nearest(saved.getPixel(10, 2)));
        assertEquals(Color.BLUE, nearest(saved.getPixel(10, 37)));
    }

    private static int nearest(int color) {
        return Color.red(color) > Color.blue(color) ? Color.RED : Color.BLUE;
    }
}
