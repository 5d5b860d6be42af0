/*
 * Renders labels to Android bitmaps under Robolectric and checks the pixels. Four behaviours are
 * covered: each object inks inside the objects' area, text follows its horizontal alignment, drawn
 * barcodes decode back to their data with ZXing, and an OutOfMemoryError while drawing makes
 * drawObject return false. draw paints white and then calls drawObject for every object at a
 * scale. countInk counts non-white pixels in an area, so most checks compare ink between
 * rectangles.
 */
package com.obvovan.pns.lbxlibrarymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.obvovan.pns.autolayout.NewBarcodeInfo;
import com.obvovan.pns.autolayout.NewFrameInfo;
import com.obvovan.pns.autolayout.NewSymbolInfo;
import com.obvovan.pns.autolayout.NewTextInfo;
import com.obvovan.pns.autolayout.ObjectManager;
import com.obvovan.pns.lbxlibrarymanager.LBXFileWrapper.LabelType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LBXObjectBaseTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Draws the label as the list previews do: white, then each object at the given scale.
     */
    private static Bitmap draw(LBXFileWrapper lbx, float scale) {
        // Bitmap size is the label size in pixels times the scale, truncated to int; 90.6 pixels
        // at scale 2 becomes 181.
        PointF size = lbx.getLabelSize();
        Bitmap bitmap = Bitmap.createBitmap((int) (size.x * scale), (int) (size.y * scale),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (LBXObjectBase obj : lbx.getObjectList()) {
            // Every object must report a successful draw; a false from any of them fails the test
            // here.
            assertTrue(obj.drawObject(canvas, scale, true));
        }
        return bitmap;
    }

    private static int countInk(Bitmap bitmap, RectF area) {
        Rect rect = new Rect();
        // Rounds the area to whole pixels, then clips it to the bitmap so an area partly past an
        // edge counts only its visible pixels.
        area.round(rect);
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        int ink = 0;
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                // Any pixel that is not exactly opaque white counts, so anti-aliased edges count
                // as ink too.
                ink += bitmap.getPixel(x, y) != Color.WHITE ? 1 : 0;
            }
        }
        return ink;
    }

    @Test
    public void everyObjectPutsInkInItsRectangleOnly() throws IOException {
        LBXFileWrapper lbx = LBXFileWrapperTest.newLabel(LabelType.LABELTYPE_SIMPLE);
        lbx.setAutoLength(true);
        ObjectManager objectManager = new ObjectManager(lbx);
        NewTextInfo textInfo = new NewTextInfo();
        textInfo.setData("HI");
        objectManager.addRequest(textInfo);
        NewSymbolInfo symbolInfo = new NewSymbolInfo();
        symbolInfo.setSymbolCode(9632);
        objectManager.addRequest(symbolInfo);
        NewBarcodeInfo barcodeInfo = new NewBarcodeInfo();
        barcodeInfo.setProtocol("CODE39");
        barcodeInfo.setData("A1");
        objectManager.addRequest(barcodeInfo);
        File picture = new File(mFolder.getRoot(), "picture.png");
        // A 40 by 20 opaque red PNG is written before addImage so the image has pixels to draw;
        // its centre pixel is later checked for exact red.
        Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        objectManager.addImage(picture.getPath());
        objectManager.setImageMagnification(lbx.getObjectList()[3], 0.5f);
        objectManager.updateLabelLayout();

        Bitmap bitmap = draw(lbx, 2);
        RectF all = new RectF();
        for (LBXObjectBase obj : lbx.getObjectList()) {
            RectF rect = obj.getRect();
            // Object rectangles are in label pixels; doubling them matches draw at scale 2. Each
            // rectangle must hold some ink.
            rect.set(rect.left * 2, rect.top * 2, rect.right * 2, rect.bottom * 2);
            assertTrue(obj.getObjectType().name(), countInk(bitmap, rect) > 0);
            all.union(rect);
        }
        // The union grows by 2 pixels on each side to allow for edge spill. After that, the ink
        // inside it must equal the ink on the whole bitmap, so nothing is drawn outside the
        // objects' combined area.
        all.inset(-2, -2);
        assertEquals(countInk(bitmap, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight())),
                countInk(bitmap, all));
        RectF image = lbx.getObjectList()[3].getRect();
        // The centre is truncated before doubling: a centerX of 30.7 becomes 30 and then pixel 60.
        assertEquals(Color.RED, bitmap.getPixel((int) image.centerX() * 2,
                (int) image.centerY() * 2));

        // Points the frame path at the app's raw resource folder, relative to the directory the
        // tests run in.
        lbx.setFramePath("src/main/res/raw");
        NewFrameInfo frameInfo = new NewFrameInfo();
        frameInfo.setStretchCenter(true);
        objectManager.addRequest(frameInfo);
        objectManager.updateLabelLayout();
        // After layout the frame is first in the list. Ink in its leftmost 2-pixel strip shows the
        // border is drawn at the frame's edge.
        RectF frame = lbx.getObjectList()[0].getRect();
        assertTrue(countInk(draw(lbx, 1), new RectF(frame.left, frame.top, frame.left + 2,
                frame.bottom)) > 0);
    }

    @Test
    public void textStandsByItsAlignmentInsideItsRectangle() {
        LBXFileWrapper lbx = LBXFileWrapperTest.newLabel(LabelType.LABELTYPE_TEMPLATE);
        // At 72 dpi one pixel is one point, so the point rectangle set below is also the pixel
        // area being checked.
        lbx.setDisplayDpi(new PointF(72, 72));
        NewTextInfo textInfo = new NewTextInfo();
        textInfo.setData("I");
        new ObjectManager(lbx).addRequest(textInfo);
        LBXObjectBase text = lbx.getObjectList()[0];
        text.setRectPt(new RectF(0, 0, 60, 30));
        RectF left = new RectF(0, 0, 20, 30);
        // The thirds of a 60 by 30 text rectangle. The default alignment must put the single "I"
        // in the left third only, and RIGHT must put it in the right third only.
        RectF right = new RectF(40, 0, 60, 30);

        assertTrue(countInk(draw(lbx, 1), left) > 0);
        assertEquals(0, countInk(draw(lbx, 1), right));
        LBXObjectExtendMethod.setTextHorizontalAlignment(text, "RIGHT");
        assertEquals(0, countInk(draw(lbx, 1), left));
        assertTrue(countInk(draw(lbx, 1), right) > 0);
    }

    @Test
    public void barcodesDrawnDecodeBack() throws NotFoundException {
        String[][] barcodes = {
                {"EAN13", "4901234567894"}, {"EAN8", "49012347"}, {"CODE39", "CABLE 7"},
                {"CODE128", "Patch-12/b"}, {"EAN128", "0104912345678904"},
                {"QRCODE", "Rack 3 port 12"}
        };
        for (String[] barcode : barcodes) {
            LBXFileWrapper lbx = LBXFileWrapperTest.newLabel(LabelType.LABELTYPE_SIMPLE);
            // Renders at the printer's dpi and then doubles it, giving the reader a large image of
            // each code.
            lbx.setDisplayDpi(LBXFileWrapper.getPrinterDpi());
            NewBarcodeInfo barcodeInfo = new NewBarcodeInfo();
            barcodeInfo.setProtocol(barcode[0]);
            barcodeInfo.setData(barcode[1]);
            new ObjectManager(lbx).addRequest(barcodeInfo);
            lbx.updateLabel();

            Bitmap bitmap = draw(lbx, 2);
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            // The bitmap's ARGB pixels feed RGBLuminanceSource, and HybridBinarizer turns them
            // into black and white. TRY_HARDER makes the reader search longer. The decoded text
            // must equal the input exactly.
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(
                    bitmap.getWidth(), bitmap.getHeight(), pixels)));
            assertEquals(barcode[1], new MultiFormatReader().decode(binary,
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, true)).getText());
        }
    }

    @Test
    public void drawingReportsOutOfMemoryAsFalse() {
        LBXObjectBase text = new LBXObjectBase(LBXObjectBase.LBXObjectType.Text);
        // An anonymous Canvas whose drawText throws OutOfMemoryError. drawObject on a bare text
        // object must catch the error and return false instead of letting it escape.
        assertFalse(text.drawObject(new Canvas() {
            @Override
            public void drawText(String string, float x, float y, android.graphics.Paint paint) {
                throw new OutOfMemoryError();
            }
        }, 1, true));
    }
}
