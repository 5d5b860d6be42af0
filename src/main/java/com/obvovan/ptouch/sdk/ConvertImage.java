/*
 * Turns image files into bitmaps and rescales bitmaps onto a white canvas, all kept at RGB_565.
 * Each allocation is retried once after an out-of-memory error. decodeFile first reads only the
 * image bounds to pick a downsampling factor from the pixel count, then decodes for real. convert
 * derives the target size from the scale, allocates it through createBitmap and draws the source
 * into it with a rect-to-rect matrix. Either path returns null when the second attempt also runs
 * out of memory.
 */
package com.obvovan.ptouch.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/*
 * The ConvertImage class can change the size of an image or reading an image.
 */
public class ConvertImage {
    /**
     * Pause after a garbage collection request, before the single retry of a failed allocation.
     */
    public static final int SLEEP_TIME_UNDER_OOM = 2000; // [msec]

    /**
     * Creates a Bitmap object from file path of an image.
     * 
     * @param filePath The file path of an image.
     * @return The Bitmap object.
     */
    public static Bitmap decodeFile(final String filePath) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the image
        // can be sized before it is decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        long size = options.outWidth * options.outHeight;
        // For example, a 2000 x 2000 image has 4,000,000 pixels, which falls in the middle band
        // and gets a sample size of 2.
        if (size < 3200000) { // 1280 * 2500
            options.inSampleSize = 1;
        } else if (size < 12800000) {
            options.inSampleSize = 2;
        } else {
            options.inSampleSize = 3;
        }

        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError err) {
            // Request a collection and wait before one more try; if that also fails, the error is
            // only printed and null is returned.
            System.gc();
            try {
                Thread.sleep(SLEEP_TIME_UNDER_OOM);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            try {
                bitmap = BitmapFactory.decodeFile(filePath, options);
            } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Allocates a blank RGB_565 bitmap with the same collect, wait and retry-once handling as
     * decodeFile, returning null if both attempts fail.
     */
    private static Bitmap createBitmap(final int width, final int height) {
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (final OutOfMemoryError err) {
            err.printStackTrace();
            System.gc();
            try {
                Thread.sleep(SLEEP_TIME_UNDER_OOM);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            } catch (final OutOfMemoryError e2) {
                e2.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Scaling Bitmap data.
     *
     * @param bmp   Creates a Bitmap to scale.
     * @param scale Sets the scale size.
     * @return Returns a scaled Bitmap object.
     */
    public Bitmap convert(final Bitmap bmp, final float scale) {
        final RectF src_rect = new RectF();
        final RectF dst_rect = new RectF();
        final Matrix matrix = new Matrix();

        src_rect.set(0, 0, bmp.getWidth(), bmp.getHeight());
        // For example, a 600 x 400 bitmap at scale 0.5 gives a 300 x 200 target; fractions are
        // dropped when cast to int below.
        final float height = bmp.getHeight() * scale;
        final float width = bmp.getWidth() * scale;
        dst_rect.set(0, 0, width, height);

        Bitmap canvas_bmp;

        matrix.setRectToRect(src_rect, dst_rect, Matrix.ScaleToFit.START);

        canvas_bmp = createBitmap((int) width, (int) height);

        if (canvas_bmp == null) {
            canvas_bmp = null;
        } else {
            final Canvas c = new Canvas(canvas_bmp);
            // RGB_565 has no alpha channel, so the canvas is painted white before the source is
            // drawn over it.
            c.drawColor(Color.WHITE);
            final Paint p = new Paint();
            p.setFilterBitmap(true);
            c.drawBitmap(bmp, matrix, p);
        }

        return canvas_bmp;
    }
}
