package com.obvovan.ptouch.cablelabel.photo;

import static org.junit.Assert.assertEquals;
import static com.obvovan.ptouch.cablelabel.edit.PictureJobsTest.drag;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.obvovan.ptouch.cablelabel.R;
import com.obvovan.ptouch.cablelabel.crop.ImageUtility;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private String mPath;

    @Before
    public void setUp() throws Exception {
        File file = mFolder.newFile("picture.jpg");
        ImageUtility.saveJPG(file, Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        mPath = file.getPath();
    }

    private CropImageActivity start(Rect cropRect) {
        CommonPhoto.setCropRect(cropRect);
        Intent intent = new Intent().putExtra("imagePath", mPath)
                .putExtra("StatusBarHeight", 0).putExtra("SystemBarTop", 400);
        return Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
    }

    /**
     * A corner dragged past the picture stops at its border, an edge stops at the smallest size,
     * a moved rectangle stays inside; OK leaves the rectangle in picture pixels for the caller.
     */
    @Test
    public void cropRectangleStaysInsideThePicture() {
        CropImageActivity activity = start(new Rect(50, 25, 150, 75));
        drag(activity, 50, 25, -500, -500);
        drag(activity, 150, 50, 0, 50);
        activity.findViewById(R.id.btn_crop_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new Rect(0, 0, 20, 75), CommonPhoto.getCropRect());

        // A rectangle reaching past the picture is cut to it, and cannot be moved out.
        activity = start(new Rect(120, 40, 260, 90));
        drag(activity, 160, 60, 500, 60);
        activity.findViewById(R.id.btn_crop_ok).performClick();
        assertEquals(new Rect(120, 40, 200, 90), CommonPhoto.getCropRect());
    }

    /**
     * Cancel returns RESULT_CANCELED and keeps the caller's rectangle whatever was dragged.
     */
    @Test
    public void cancelKeepsTheCallersRectangle() {
        CropImageActivity activity = start(new Rect(50, 25, 150, 75));
        drag(activity, 50, 25, 60, 35);
        activity.findViewById(R.id.btn_crop_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(new Rect(50, 25, 150, 75), CommonPhoto.getCropRect());
    }
}
