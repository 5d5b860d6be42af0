/*
 * Carries one print job's settings to the native driver as a single mutable object with public
 * fields. The constructor fills in defaults, so a caller sets only what differs. Most integer
 * fields hold the getId() value of a PrinterInfo enum rather than the enum itself, so only
 * primitives and strings cross into native code.
 */
package com.obvovan.ptouch.sdk;

/*
 * The JNIRasterParam classes is used temporarily to pass parameters to the JNI
 * of the printer driver
 */
public class JNIRasterParam {
    public boolean rawMode;
    /**
     * Path fields start as empty strings rather than null.
     */
    public String customPaperPath = "";
    public int paperId;
    public int orientation;
    public int numberOfCopies;
    public int halftone;
    public int halfThreshold;
    public int printMode;
    public int portId;
    public int align;
    public int valign;
    public int paperPosition;
    public boolean pjCarbon;
    public int pjFeedMode;
    public int density;
    public int customPaperWidth;
    public int customPaperLength;
    public int customFeed;
    public String savePrnPath = "";
    public boolean rotate180;
    public boolean peelMode;
    public boolean mirrorPrint;

    public boolean isAutoCut;
    public boolean isCutAtEnd;
    public boolean mode9;
    public boolean skipStatusCheck;
    public int checkPrintEnd;
    public int rollPrinterCase;
    public int speed;
    public boolean dashLine;
    public boolean overwrite;
    public boolean isHalfCut;
    public boolean isSpecialTape;
    public int printQuality;

    public boolean isLabelEndCut;
    public int labelMargin;
    public int marginLeft;
    public int marginTop;
    public int modelId;
    public boolean isCutMark;
    public boolean trimTapeAfterData;

    public double scale;

    /**
     * Defaults: A4 portrait, one copy, pattern dither, fit to page, Bluetooth port, left and top
     * alignment, and both auto cut and cut at end switched on.
     */
    public JNIRasterParam() {
        paperId = PrinterInfo.PaperSize.A4.getPaperId();
        orientation = PrinterInfo.Orientation.PORTRAIT.getId();
        numberOfCopies = 1;
        halftone = PrinterInfo.Halftone.PATTERNDITHER.getId();
        halfThreshold = 127;
        printMode = PrinterInfo.PrintMode.FIT_TO_PAGE.getId();
        portId = PrinterInfo.Port.BLUETOOTH.getId();
        align = PrinterInfo.Align.LEFT.getId();
        valign = PrinterInfo.VAlign.TOP.getId();
        // The paper position reuses the Align enum's ids, here set to centered.
        paperPosition = PrinterInfo.Align.CENTER.getId();
        pjCarbon = false;
        pjFeedMode = PrinterInfo.PjFeedMode.PJ_FEED_MODE_FIXEDPAGE.getId();
        density = 0;

        customPaperWidth = 0;
        customPaperLength = 0;
        customFeed = 0;

        rotate180 = false;
        peelMode = false;
        mirrorPrint = false;

        isAutoCut = true;
        isCutAtEnd = true;
        mode9 = true;
        skipStatusCheck = false;
        // By default the print-end check is on and status checking is not skipped.
        checkPrintEnd = PrinterInfo.CheckPrintEnd.CPE_CHECK.getId();
        rollPrinterCase = PrinterInfo.PjRollCase.PJ_ROLLCASE_OFF.getId();
        speed = 2;
        dashLine = false;
        overwrite = true;

        isHalfCut = false;
        isSpecialTape = false;

        printQuality = PrinterInfo.PrintQuality.NORMAL.getId();

        isLabelEndCut = false;
        labelMargin = 0;
        marginLeft = 0;
        marginTop = 0;
        trimTapeAfterData = false;
        scale = 1.0;
        isCutMark = false;
        rawMode = false;
    }
}
