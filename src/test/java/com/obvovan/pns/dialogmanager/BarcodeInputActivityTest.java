/*
 * Checks BarcodeInputActivity.checkBarcodeText, which returns the text to store for a protocol, or
 * null when the text does not fit that protocol. Also checks setBarcode, which refuses a protocol
 * the dialog does not offer.
 */
package com.obvovan.pns.dialogmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BarcodeInputActivityTest {
    /**
     * Builds a string of count copies of c: the char array starts as count '\0' characters, and
     * each one is replaced by c.
     */
    private static String repeat(char c, int count) {
        return new String(new char[count]).replace('\0', c);
    }

    @Test
    public void ean13GetsOrKeepsItsCheckDigit() {
        // Twelve digits get the EAN-13 check digit appended. With weights 1,3,1,3… from the left,
        // 4+0+3+1+3+9 = 20 plus 3 × (0+6+8+3+3+3) = 69 gives 89, so the digit is 10 − 9 = 1.
        // Thirteen digits that already carry the right check digit are kept as given.
        assertEquals("4006381333931", BarcodeInputActivity.checkBarcodeText("EAN13", "400638133393"));
        assertEquals("4006381333931", BarcodeInputActivity.checkBarcodeText("EAN13", "4006381333931"));
        // A check digit of 0 (the sum is a multiple of ten).
        assertEquals("0000000000000", BarcodeInputActivity.checkBarcodeText("EAN13", "000000000000"));
        // A wrong check digit, eleven digits, or a letter among the digits each yield null.
        assertNull(BarcodeInputActivity.checkBarcodeText("EAN13", "4006381333932"));
        assertNull(BarcodeInputActivity.checkBarcodeText("EAN13", "40063813339"));
        assertNull(BarcodeInputActivity.checkBarcodeText("EAN13", "40063813339A"));
    }

    @Test
    public void eachProtocolKeepsItsCharactersAndLength() {
        assertEquals("CABLE-01 $/+%.", BarcodeInputActivity.checkBarcodeText("CODE39", "CABLE-01 $/+%."));
        // CODE39 refuses lowercase letters and a 41-character text; CODE128 refuses a non-ASCII
        // letter; EAN128 refuses a space; QRCODE keeps a newline and accented letters but refuses
        // 501 characters.
        assertNull(BarcodeInputActivity.checkBarcodeText("CODE39", "cable"));
        assertNull(BarcodeInputActivity.checkBarcodeText("CODE39", repeat('A', 41)));
        assertEquals("Rack 3 {b}~", BarcodeInputActivity.checkBarcodeText("CODE128", "Rack 3 {b}~"));
        assertNull(BarcodeInputActivity.checkBarcodeText("CODE128", "caf\u00e9"));
        assertEquals("(01)123abc", BarcodeInputActivity.checkBarcodeText("EAN128", "(01)123abc"));
        assertNull(BarcodeInputActivity.checkBarcodeText("EAN128", "01 23"));
        assertEquals("line 1\n\u00e9", BarcodeInputActivity.checkBarcodeText("QRCODE", "line 1\n\u00e9"));
        assertNull(BarcodeInputActivity.checkBarcodeText("QRCODE", repeat('x', 501)));
        // Each of the four protocols refuses an empty text; the protocol name labels any failing
        // assertion.
        for (String protocol : new String[] {"CODE39", "CODE128", "EAN128", "QRCODE"}) {
            assertNull(protocol, BarcodeInputActivity.checkBarcodeText(protocol, ""));
        }
        // A protocol the dialog does not take is refused before it opens.
        assertNull(BarcodeInputActivity.checkBarcodeText("EAN8", "1234567"));
        // setBarcode returns false for EAN8 on a new barcode object, matching the null from
        // checkBarcodeText.
        assertFalse(BarcodeInputActivity.setBarcode(
                new LBXObjectBase(LBXObjectBase.LBXObjectType.Barcode), "EAN8"));
    }
}
