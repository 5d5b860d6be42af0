/*
 * Exercises LBXFileWrapper as the label document: building a label with one object of every kind,
 * saving and reopening it, refusing unreadable files, converting sizes between points and display
 * pixels, and reading objects after deletion. newFullLabel builds an identical label on each call,
 * so one copy can be changed while its twin holds the expected state. assertSameLabel then
 * compares the two field by field, down to each object's text and property map. newLabel and
 * addEveryKind are static so LBXObjectBaseTest reuses them.
 */
package com.obvovan.pns.lbxlibrarymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;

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
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LBXFileWrapperTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Display metrics of 160 dpi on both axes; tests that need another scale call setDisplayDpi
     * afterwards.
     */
    static LBXFileWrapper newLabel(LabelType type) {
        DisplayMetrics dm = new DisplayMetrics();
        dm.xdpi = 160;
        dm.ydpi = 160;
        return new LBXFileWrapper(dm, type);
    }

    /**
     * A label holding one object of each kind, every property set away from its default.
     */
    private LBXFileWrapper newFullLabel() {
        // Every setter below moves a value off its default, so a save and reopen that dropped any
        // one of them would make assertSameLabel fail.
        LBXFileWrapper lbx = newLabel(LabelType.LABELTYPE_SIMPLE);
        lbx.setLabelSizeMM(12, 50);
        lbx.setOrientation("portrait");
        lbx.setAutoLength(false);
        lbx.setPrinterModelName("PT_P750W");
        lbx.setLabelName("PT_P750W", "HS_W12");
        lbx.setMarginPt(2, 1);
        lbx.setLabelColor("ffff00");
        lbx.setInkColor("ff0000");
        new ObjectManager(lbx).changeLabelAlign(4);
        // Nothing is written to this path first; the image object is added from the path alone.
        addEveryKind(lbx, new File(mFolder.getRoot(), "picture.png").getPath());
        return lbx;
    }

    /**
     * Adds a text, a symbol, a barcode, a picture and a frame, every property set away from its
     * default, and lays the label out.
     */
    public static void addEveryKind(LBXFileWrapper lbx, String picturePath) {
        ObjectManager objectManager = new ObjectManager(lbx);
        NewTextInfo textInfo = new NewTextInfo();
        textInfo.setFontName("brussels_b");
        // Leading and trailing spaces, a newline and the characters < & > must all survive a save
        // and reopen unchanged.
        textInfo.setData(" two\nlines <&> ");
        objectManager.addRequest(textInfo);
        // Objects are read back by index in the order added: text 0, symbol 1, barcode 2, image 3.
        // The frame is added last, after every index read, because LBXObjectBaseTest finds a frame
        // at index 0 once it is added.
        LBXObjectBase text = lbx.getObjectList()[0];
        LBXObjectExtendMethod.setTextSizePT(text, "18.0pt");
        LBXObjectExtendMethod.setTextBold(text, true);
        LBXObjectExtendMethod.setTextItalic(text, true);
        LBXObjectExtendMethod.setTextHorizontalAlignment(text, "RIGHT");

        NewSymbolInfo symbolInfo = new NewSymbolInfo();
        symbolInfo.setFontName("ptmdingbats2");
        symbolInfo.setSymbolCode(9731);
        objectManager.addRequest(symbolInfo);
        objectManager.setSymbolMagnification(lbx.getObjectList()[1], 0.5f);

        NewBarcodeInfo barcodeInfo = new NewBarcodeInfo();
        barcodeInfo.setProtocol("EAN13");
        barcodeInfo.setData("4901234567894");
        barcodeInfo.setSameLengthBar(true);
        objectManager.addRequest(barcodeInfo);
        LBXObjectExtendMethod.setBarWidthPt(lbx.getObjectList()[2], "0.8pt");

        objectManager.addImage(picturePath);
        LBXObjectBase image = lbx.getObjectList()[3];
        LBXObjectExtendMethod.setImageCropRect(image, new RectF(1, 2, 30, 40));
        LBXObjectExtendMethod.setImageMagnification(image, "0.7");

        NewFrameInfo frameInfo = new NewFrameInfo();
        frameInfo.setStretchCenter(true);
        frameInfo.setCategory("basic");
        frameInfo.setFrameStyle(3);
        objectManager.addRequest(frameInfo);
        // Layout runs once all objects exist, so the rectangles that getRectPt later compares are
        // the final ones.
        objectManager.updateLabelLayout();
    }

    /**
     * Compares the label settings, then the objects pair by pair in list order. mLabelColor,
     * mInkColor, mText and mProps are fields read directly, since the test shares their package.
     */
    private static void assertSameLabel(LBXFileWrapper expected, LBXFileWrapper actual) {
        assertEquals(expected.getLabelSizePt(), actual.getLabelSizePt());
        assertEquals(expected.getPrintRectPt(), actual.getPrintRectPt());
        assertEquals(expected.getOrientation(), actual.getOrientation());
        assertEquals(expected.getAutoLength(), actual.getAutoLength());
        assertEquals(expected.getPrinterModelName(), actual.getPrinterModelName());
        assertEquals(expected.getLabelName(), actual.getLabelName());
        assertEquals(expected.getUserPattern(), actual.getUserPattern());
        assertEquals(expected.mLabelColor, actual.mLabelColor);
        assertEquals(expected.mInkColor, actual.mInkColor);
        LBXObjectBase[] expectedObjects = expected.getObjectList();
        LBXObjectBase[] actualObjects = actual.getObjectList();
        assertEquals(expectedObjects.length, actualObjects.length);
        for (int i = 0; i < expectedObjects.length; i++) {
            assertEquals(expectedObjects[i].getObjectType(), actualObjects[i].getObjectType());
            assertEquals(expectedObjects[i].getObjectName(), actualObjects[i].getObjectName());
            assertEquals(expectedObjects[i].getRectPt(), actualObjects[i].getRectPt());
            assertEquals(expectedObjects[i].mText, actualObjects[i].mText);
            assertEquals(expectedObjects[i].mProps, actualObjects[i].mProps);
        }
    }

    /**
     * The editor backs the label up to a temp file (no .lbx extension), opens another label and
     * then reopens the backup into the same document.
     */
    @Test
    public void openReplacesTheWholeDocument() throws IOException {
        LBXFileWrapper lbx = newFullLabel();
        LBXFileWrapper saved = newFullLabel();
        // A null suffix gives the temp file a ".tmp" name, so this open must not depend on the
        // .lbx extension.
        String backup = File.createTempFile("backup", null, mFolder.getRoot()).getPath();
        assertTrue(lbx.save(backup));

        // Three changes that open must undo: orientation, size and the deleted symbol. open has to
        // replace the whole document, not merge into it, so the symbol comes back and the settings
        // revert.
        lbx.setOrientation("landscape");
        lbx.setLabelSizeMM(24, 10);
        new ObjectManager(lbx).deleteRequest(lbx.getObjectList()[1]);
        assertTrue(lbx.open(backup));
        assertSameLabel(saved, lbx);
    }

    @Test
    public void openFailsOnMissingEmptyOrMalformedFilesAndKeepsTheDocument() throws IOException {
        LBXFileWrapper lbx = newFullLabel();
        // Twin built the same way, holding the state every failed open must leave in place.
        LBXFileWrapper unchanged = newFullLabel();
        File empty = mFolder.newFile("empty.lbx");
        File truncated = mFolder.newFile("truncated.lbx");
        File other = mFolder.newFile("other.lbx");
        String full = mFolder.getRoot() + "/full.lbx";
        lbx.save(full);
        byte[] bytes = java.nio.file.Files.readAllBytes(new File(full).toPath());
        try (FileOutputStream out = new FileOutputStream(truncated)) {
            // Keeps the first half of the saved bytes (integer division), cutting the file off in
            // the middle of its content.
            out.write(bytes, 0, bytes.length / 2);
        }
        try (FileOutputStream out = new FileOutputStream(other)) {
            // A small well-formed document that is not a label.
            out.write("<paper/>".getBytes(StandardCharsets.UTF_8));
        }

        assertFalse(lbx.open(mFolder.getRoot() + "/missing.lbx"));
        assertFalse(lbx.open(empty.getPath()));
        assertFalse(lbx.open(truncated.getPath()));
        // Cases covered: a missing path, a zero-length file, a truncated save and a foreign
        // document. Each open must return false.
        assertFalse(lbx.open(other.getPath()));
        assertSameLabel(unchanged, lbx);
    }

    @Test
    public void sizesFollowOrientationAndDpi() {
        LBXFileWrapper lbx = newLabel(LabelType.LABELTYPE_SIMPLE);
        // 0.5 by 2 inches at 72 points per inch is 36 by 144 points; landscape reports the long
        // side first as x.
        lbx.setLabelSizeInch(0.5f, 2);
        lbx.setOrientation("landscape");
        assertEquals(new PointF(144, 36), lbx.getLabelSizePt());
        lbx.setOrientation("portrait");
        assertEquals(new PointF(36, 144), lbx.getLabelSizePt());
        // Pixels are points times dpi over 72: 36 × 180 / 72 = 90 and 144 × 360 / 72 = 720.
        lbx.setDisplayDpi(new PointF(180, 360));
        PointF size = lbx.getLabelSize();
        assertEquals(new PointF(90, 720), size);
        // Writing to the returned PointF must not change the label, so getLabelSize hands out a
        // point the wrapper does not keep.
        size.x = 1;
        assertEquals(new PointF(90, 720), lbx.getLabelSize());
    }

    /**
     * Objects the editor deletes while it still reads them (blank texts, the selection).
     */
    @Test
    public void deletedObjectsStayReadableAndOthersKeepTheirDefaults() {
        // An empty text is added and deleted. hasTextObject then turns false, but the array read
        // before the delete still holds the object, and its getters must keep answering.
        LBXFileWrapper lbx = newLabel(LabelType.LABELTYPE_SIMPLE);
        NewTextInfo textInfo = new NewTextInfo();
        textInfo.setFontName("brussels_b");
        textInfo.setData("");
        new ObjectManager(lbx).addRequest(textInfo);
        LBXObjectBase[] objects = lbx.getObjectList();
        lbx.deleteObject(objects[0]);
        assertFalse(lbx.hasTextObject());
        assertEquals("", LBXObjectExtendMethod.getTextString(objects[0]));
        assertEquals("brussels_b", LBXObjectExtendMethod.getTextFontName(objects[0]));
        // Image getters on a text object return the image defaults, magnification "1.0" and no
        // crop rectangle. isObjectEqual(null) must answer false rather than throw.
        assertEquals("1.0", LBXObjectExtendMethod.getImageMagnification(objects[0]));
        assertNull(LBXObjectExtendMethod.getImageCropRect(objects[0]));
        assertFalse(objects[0].isObjectEqual(null));
    }
}
