package com.obvovan.ptouch.cablelabel.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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
     * Drags from one view point to another, in view pixels.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * A corner dragged past the picture stops at its border, an edge stops at the smallest size,
     * a moved rectangle stays inside; OK leaves the rectangle in picture pixels for the caller.
     */
    @Test
    public void cropRectangleStaysInsideThePicture() {
        CropImageActivity activity = start(new Rect(50, 25, 150, 75));
        View view = activity.findViewById(R.id.crop_view);
        float scale = view.getWidth() / 200f;
        float top = (view.getHeight() - 100 * scale) / 2;

        drag(view, 50 * scale, top + 25 * scale, -500, -500);
        drag(view, 150 * scale, top + 50 * scale, 0, top + 50 * scale);
        activity.findViewById(R.id.btn_crop_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new Rect(0, 0, 20, 75), CommonPhoto.getCropRect());

        activity = start(new Rect(120, 40, 260, 90));
        drag(view = activity.findViewById(R.id.crop_view), 160 * scale, top + 60 * scale,
                view.getWidth() + 300, top + 60 * scale);
        activity.findViewById(R.id.btn_crop_ok).performClick();
        assertEquals(new Rect(120, 40, 200, 90), CommonPhoto.getCropRect());
    }

    /**
     * "Whole picture" returns 100 with the whole picture whatever was dragged; cancel returns
     * RESULT_CANCELED and keeps the caller's rectangle.
     */
    @Test
    public void wholePictureAndCancel() {
        CropImageActivity activity = start(new Rect(50, 25, 150, 75));
        View view = activity.findViewById(R.id.crop_view);
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f, 0, 0);
        activity.findViewById(R.id.btn_crop_whole).performClick();
        assertEquals(CropImageActivity.RESULT_WHOLE_IMAGE, shadowOf(activity).getResultCode());
        assertEquals(new Rect(0, 0, 200, 100), CommonPhoto.getCropRect());
        assertTrue(activity.isFinishing());

        activity = start(new Rect(50, 25, 150, 75));
        drag(activity.findViewById(R.id.crop_view), 0, 0, 10, 10);
        activity.findViewById(R.id.btn_crop_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(new Rect(50, 25, 150, 75), CommonPhoto.getCropRect());
    }
}
