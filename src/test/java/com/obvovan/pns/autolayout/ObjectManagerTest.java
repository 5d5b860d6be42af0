/*
 * Checks ObjectManager's layout of label objects on a shared LBXFileWrapper. setUp builds a
 * fixed-length label holding a text and a symbol. Each test changes the label or its objects, has
 * the manager (or the wrapper's updateLabel) lay them out again, and compares the objects' point
 * rectangles with the printable rectangle. Robolectric supplies the Android classes, such as RectF
 * and DisplayMetrics, that the wrapper and the manager use.
 */
package com.obvovan.pns.autolayout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.obvovan.pns.lbxlibrarymanager.LBXFileWrapper;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase.LBXObjectType;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectExtendMethod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObjectManagerTest {
    /**
     * Tolerance for comparing point values, which come out of float arithmetic.
     */
    private static final float DELTA = 0.01f;

    private LBXFileWrapper mLbx;
    private ObjectManager mManager;

    /**
     * A fixed 100 mm label on 12 mm tape holding a text and a symbol.
     */
    @Before
    public void setUp() {
        mLbx = new LBXFileWrapper(new DisplayMetrics(), LBXFileWrapper.LabelType.LABELTYPE_SIMPLE);
        // Tape width 12 mm and length 100 mm; with auto length off, the length stays 100 mm unless
        // a test changes it.
        mLbx.setLabelSizeMM(12, 100);
        mLbx.setAutoLength(false);
        // The printable rectangle starts 2.8 pt in along the length and 2 pt in across the tape,
        // as the first test asserts through its left and top.
        mLbx.setMarginPt(2.8f, 2);
        mManager = new ObjectManager(mLbx);
        NewTextInfo textInfo = new NewTextInfo();
        textInfo.setData("AB");
        textInfo.setSizePt("12pt");
        // Objects keep the order they are added in: the text at index 0 and the symbol at index 1,
        // which is how rect() finds them.
        mManager.addRequest(textInfo);
        NewSymbolInfo symbolInfo = new NewSymbolInfo();
        symbolInfo.setSymbolCode(65);
        mManager.addRequest(symbolInfo);
    }

    private RectF rect(int index) {
        return mLbx.getObjectList()[index].getRectPt();
    }

    @Test
    public void objectsStandInARowAlongTheTapeCentredAcrossTheBand() {
        // In the default orientation the row runs left to right from the printable left edge. The
        // symbol fills the band height, and both objects share the band's vertical centre.
        mManager.updateLabelLayout();
        RectF print = mLbx.getPrintRectPt();
        assertEquals(2.8f, print.left, DELTA);
        assertEquals(2, print.top, DELTA);
        assertEquals(print.left, rect(0).left, DELTA);
        assertTrue(rect(1).left > rect(0).right);
        assertEquals(print.height(), rect(1).height(), DELTA);
        assertEquals(print.centerY(), rect(0).centerY(), DELTA);
        assertEquals(print.centerY(), rect(1).centerY(), DELTA);

        // In portrait the same rules hold turned a quarter: the row runs top to bottom, and the
        // symbol fills the band width.
        mLbx.setOrientation("portrait");
        mManager.updateLabelLayout();
        print = mLbx.getPrintRectPt();
        assertEquals(print.top, rect(0).top, DELTA);
        assertTrue(rect(1).top > rect(0).bottom);
        assertEquals(print.width(), rect(1).width(), DELTA);
        assertEquals(print.centerX(), rect(1).centerX(), DELTA);
    }

    @Test
    public void textTallerThanTheBandShrinksToIt() {
        // 60 pt is taller than the band a 12 mm tape leaves, so layout clamps the rectangle to the
        // band height while the stored size string still reads 60pt.
        LBXObjectExtendMethod.setTextSizePT(mLbx.getObjectList()[0], "60pt");
        mManager.updateLabelLayout();
        assertEquals(mLbx.getPrintRectPt().height(), rect(0).height(), DELTA);
        assertEquals("60pt", LBXObjectExtendMethod.getTextSizePT(mLbx.getObjectList()[0]));
    }

    @Test
    public void aFixedLengthPlacesTheRowByTheUserPattern() {
        // Ids below 3 are checked in landscape and the rest in portrait. Within each group of
        // three, id % 3 of 0 puts the row against the start, 1 leaves equal gaps before and after,
        // and 2 puts it against the end. before is the gap ahead of the first object; after is the
        // gap past the last one.
        for (int id = 0; id < ObjectManager.PATTERNS.length; id++) {
            mLbx.setOrientation(id < 3 ? "landscape" : "portrait");
            mManager.changeLabelAlign(id);
            assertEquals(ObjectManager.PATTERNS[id], mLbx.getUserPattern());
            boolean portrait = id >= 3;
            RectF print = mLbx.getPrintRectPt();
            float before = portrait ? rect(0).top - print.top : rect(0).left - print.left;
            float after = portrait ? print.bottom - rect(1).bottom : print.right - rect(1).right;
            if (id % 3 == 0) {
                assertEquals(0, before, DELTA);
            } else if (id % 3 == 1) {
                assertEquals(before, after, DELTA);
            } else {
                assertEquals(0, after, DELTA);
            }
        }
        // The row ends on the end of the printable part, never a rounding past it.
        mLbx.setOrientation("landscape");
        // The float step of 0.05 builds up rounding error, so roughly 3600 lengths, most of them
        // not round numbers, are tried with end alignment.
        for (float length = 20; length < 200; length += 0.05f) {
            mLbx.setLabelSizeMM(12, length);
            mManager.changeLabelAlign(2);
            assertTrue(mLbx.getPrintRectPt().contains(rect(1)));
        }
    }

    @Test
    public void anAutoLengthFollowsTheContent() {
        mLbx.setAutoLength(true);
        mManager.updateLabelLayout();
        // With auto length on, the label length is the last object's right edge plus the 2.8 pt
        // end margin, the same size as the start margin.
        assertEquals(rect(1).right + 2.8f, mLbx.getLabelSizePt().x, DELTA);
        float length = mLbx.getLabelSizePt().x;

        NewBarcodeInfo barcodeInfo = new NewBarcodeInfo();
        barcodeInfo.setProtocol("CODE128");
        barcodeInfo.setData("CABLE-0042");
        mManager.addRequest(barcodeInfo);
        // updateLabel alone, without updateLabelLayout, lays out the new barcode and lengthens the
        // label so it ends 2.8 pt past it.
        mLbx.updateLabel();
        assertTrue(mLbx.getLabelSizePt().x > length);
        assertEquals(rect(2).right + 2.8f, mLbx.getLabelSizePt().x, DELTA);
        // The printable part holds the row, never a rounding short of it.
        for (float size = 6; size < 30; size += 0.01f) {
            LBXObjectExtendMethod.setTextSizePT(mLbx.getObjectList()[0], size + "pt");
            mLbx.updateLabel();
            assertTrue(mLbx.getPrintRectPt().contains(rect(2)));
        }
    }

    @Test
    public void aFrameGoesFirstAndEnclosesTheRow() {
        // A frame with stretch centre is added last yet ends up first in the list. Its rectangle
        // encloses both other objects and stays inside the printable rectangle.
        NewFrameInfo frameInfo = new NewFrameInfo();
        frameInfo.setStretchCenter(true);
        mManager.addRequest(frameInfo);
        mManager.updateLabelLayout();
        LBXObjectBase[] objects = mLbx.getObjectList();
        assertEquals(LBXObjectType.Frame, objects[0].getObjectType());
        assertTrue(rect(0).contains(rect(1)));
        assertTrue(rect(0).contains(rect(2)));
        assertTrue(mLbx.getPrintRectPt().contains(rect(0)));
    }

    @Test
    public void shiftingSwapsNeighboursPastTheFrameAndLaysOut() {
        NewFrameInfo frameInfo = new NewFrameInfo();
        mManager.addRequest(frameInfo);
        mManager.updateLabelLayout();
        LBXObjectBase[] objects = mLbx.getObjectList();
        // objects is a snapshot of [frame, text, symbol]. A shift by 0 moves the symbol one place
        // toward the start, giving [frame, symbol, text]. The layout then reruns, so the symbol
        // ends before the text begins.
        mManager.changePositionRequest(objects[2], 0);
        assertArrayEquals(new LBXObjectBase[] {objects[0], objects[2], objects[1]},
                mLbx.getObjectList());
        assertTrue(objects[2].getRectPt().right < objects[1].getRectPt().left);
        // Shifting the symbol by 0 again, and then the text, now last, by 2, leaves the order
        // unchanged, so the frame keeps index 0.
        mManager.changePositionRequest(objects[2], 0);
        mManager.changePositionRequest(objects[1], 2);
        assertArrayEquals(new LBXObjectBase[] {objects[0], objects[2], objects[1]},
                mLbx.getObjectList());
    }

    @Test
    public void aPictureFitsTheBandAndTheFixedLength() {
        RectF print = mLbx.getPrintRectPt();
        // A 4000 × 100 picture (40:1) is limited by the fixed printable width W, so its height
        // becomes W/40. Its magnification is that height over the band height H, which is W/H/40.
        PointF wide = mManager.getImageSizeFitToDrawRect(new PointF(4000, 100));
        assertEquals(print.width(), wide.x, DELTA);
        assertEquals(print.width() / print.height() / 40, mManager.makeMagnification(wide), DELTA);
        // A square picture is limited by the band height instead, so it fills H and its
        // magnification is 1.
        PointF square = mManager.getImageSizeFitToDrawRect(new PointF(100, 100));
        assertEquals(print.height(), square.y, DELTA);
        assertEquals(1, mManager.makeMagnification(square), DELTA);
    }
}
