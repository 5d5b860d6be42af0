/*
 * Checks Common's print-area and label-bounds tests on one text object moved across a simple
 * label.
 */
package com.obvovan.ptouch.cablelabel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.obvovan.pns.lbxlibrarymanager.LBXFileWrapper;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase.LBXObjectType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectOutOfLabelTest {

    @Test
    public void objectsPastThePrintAreaOrTheLabelAreTold() {
        // 24 mm by 50 mm (141.7 pt), 5 pt along the tape that the printer cannot print.
        LBXFileWrapper lbx = new LBXFileWrapper(new DisplayMetrics(), LBXFileWrapper.LabelType.LABELTYPE_SIMPLE);
        lbx.setLabelSizeMM(24, 50);
        lbx.setMarginPt(5, 0);
        LBXObjectBase text = new LBXObjectBase(LBXObjectType.Text);
        lbx.addObject(0, text);

        // The label is 50 mm ≈ 141.7 pt wide and 24 mm ≈ 68 pt high. The 5 pt margin leaves x from
        // 5 to 136.7 printable, so this rectangle fills exactly the printable area and is inside
        // both bounds.
        text.setRectPt(new RectF(5, 0, 136.7f, 68));
        assertFalse(Common.isObjectOutOfPrintRect(lbx));
        assertFalse(Common.isObjectOutOfLabel(lbx, LBXObjectType.Text));

        // A left edge of 2, below 5, enters the margin: the object is outside the print area yet
        // still on the label.
        text.setRectPt(new RectF(2, 2, 60, 30));
        assertTrue(Common.isObjectOutOfPrintRect(lbx));
        assertFalse(Common.isObjectOutOfLabel(lbx, LBXObjectType.Text));

        // A right edge of 150, past 141.7, leaves the label. Asked about Symbol objects only, the
        // check finds nothing, since the one object is Text.
        text.setRectPt(new RectF(130, 2, 150, 30));
        assertTrue(Common.isObjectOutOfLabel(lbx, LBXObjectType.Text));
        assertFalse(Common.isObjectOutOfLabel(lbx, LBXObjectType.Symbol));
    }
}
