package com.obvovan.pns.lbxlibrarymanager;

/*
 * The .lbx label document.
 *
 * An .lbx file is one UTF-8 XML document, read and written token by token through
 * com.obvovan.ptouch.ptdocument.CTag. Every length is in points (1/72 inch).
 *
 * <label version="1" tapeWidthPt="68.03" lengthPt="68.03" orientation="landscape"
 *        autoLength="true" printerModel="PT_E550W" labelName="W24" align="LEFT"
 *        labelColor="ffffff" inkColor="000000" marginXPt="0.0" marginYPt="0.0">
 *   <object type="Text" name="" x="2.0" y="4.0" w="40.0" h="28.0" font="brussels_b"
 *           size="24pt" bold="false" italic="false" align="LEFT">the text</object>
 *   ...
 * </label>
 *
 * label: tapeWidthPt = width of the tape, lengthPt = length of the label along the tape, both
 *   apart from the orientation ("landscape": the label lies with the tape's length along x,
 *   "portrait": along y). autoLength = the length follows the content. printerModel is a
 *   PrinterInfo.Model name, labelName a LabelInfo.PT name. align = the simple-label alignment
 *   (LEFT, CENTER_HORIZONTAL, RIGHT, TOP, CENTER_VERTICAL, BOTTOM). labelColor and inkColor are
 *   "rrggbb". marginXPt is the margin the printer cannot print along the tape, marginYPt the one
 *   across it (at each side).
 * object: one per label object, in drawing order. type = an LBXObjectType name, name = the
 *   object's name ("#Photo" marks a template's replaceable photo), x, y, w, h = its rectangle in
 *   label coordinates (origin at the label's top-left corner, as the label is shown). The other
 *   attributes are the object's properties, kept as they are:
 *   Text: font (file name in the font folder), size ("24pt"), bold, italic, align (LEFT, CENTER,
 *     RIGHT); its string is the element's text.
 *   Datetime: font, size, bold, italic, format (a java.text.SimpleDateFormat pattern), auto,
 *     date, period, unit (the time shown: see DateSettingActivity).
 *   Symbol: font (symbol font file name), code (decimal glyph code), mag (0.3..1.0 of the band).
 *   Frame: category, index (frame style; FRAME_FILES[index % 8] is its bitmap), stretchCenter,
 *     vertical.
 *   Barcode: protocol (CODE39, CODE128, EAN13, EAN8, EAN128, QRCODE), data, barWidth ("0.4pt",
 *     the module width).
 *   Image and Photo: path (absolute path of the picture), crop ("left,top,right,bottom" in the
 *     picture's pixels, absent when none), mag.
 */

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Xml;

import com.obvovan.pns.autolayout.ObjectManager;
import com.obvovan.ptouch.ptdocument.CTag;
import com.obvovan.ptouch.sdk.LabelParam;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterSpec;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class LBXFileWrapper {
    public enum LabelType {
        LABELTYPE_SIMPLE,
        LABELTYPE_TEMPLATE
    }

    public static final float PT_PER_INCH = 72f;
    public static final float MM_PER_INCH = 25.4f;
    private static final float DEFAULT_PRINTER_DPI = 180f;
    private static final float DEFAULT_DISPLAY_DPI = 160f;

    /**
     * The frame bitmaps in the frame folder; a frame of index i draws FRAME_FILES[i % 8].
     */
    public static final String[] FRAME_FILES = {
            "frmbasic8", "frmbasic16", "frmthin", "frmthin2", "frmthick", "frmthick2",
            "frmhorz16", "frmhorz32"
    };

    private static final String TAG_LABEL = "label";
    private static final String TAG_OBJECT = "object";
    private static final String[] FONT_EXTENSIONS = {".ttf", ".otf"};

    LabelType mLabelType;
    PointF mDpi = new PointF();
    float mPrintDpi = DEFAULT_PRINTER_DPI;
    String mFontPath = "";
    String mFramePath = "";
    LabelParam mLabelParam;

    float mTapeWidthPt;
    float mLengthPt;
    String mOrientation;
    boolean mAutoLength;
    String mPrinterModelName;
    String mLabelName;
    String mUserPattern;
    String mLabelColor;
    String mInkColor;
    PointF mMarginPt = new PointF();
    ArrayList<LBXObjectBase> mObjects = new ArrayList<>();

    private HashMap<String, Typeface> mTypefaces = new HashMap<>();
    private HashMap<String, Bitmap> mFrameBitmaps = new HashMap<>();

    public LBXFileWrapper(DisplayMetrics dm, LabelType type) {
        mLabelType = type;
        setDeviceDpi(dm);
        setDefaults();
    }

    private void setDefaults() {
        mTapeWidthPt = 24 * PT_PER_INCH / MM_PER_INCH;
        mLengthPt = mTapeWidthPt;
        mOrientation = "landscape";
        mAutoLength = true;
        mPrinterModelName = "";
        mLabelName = "";
        mUserPattern = "LEFT";
        mLabelColor = "ffffff";
        mInkColor = "000000";
        mMarginPt.set(0, 0);
    }

    // ---------------------------------------------------------------------------------------
    // File
    // ---------------------------------------------------------------------------------------

    /**
     * Reads the file into this document, replacing everything it held. false, with the document
     * unchanged, for a missing, empty or malformed file.
     */
    public boolean open(String path) {
        CTag label = null;
        ArrayList<LBXObjectBase> objects = new ArrayList<>();
        try (InputStream in = new FileInputStream(path)) {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(in, "UTF-8");
            LBXObjectBase obj = null;
            StringBuilder text = new StringBuilder();
            for (int event = xpp.next(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG) {
                    CTag tag = new CTag(CTag.Type.Start);
                    tag.saveTag(xpp);
                    if (label == null) {
                        if (!TAG_LABEL.equals(tag.getTagName())) {
                            return false;
                        }
                        label = tag;
                    } else if (obj == null && TAG_OBJECT.equals(tag.getTagName())) {
                        obj = readObject(tag, xpp);
                        text.setLength(0);
                    }
                } else if (event == XmlPullParser.TEXT && obj != null) {
                    text.append(xpp.getText());
                } else if (event == XmlPullParser.END_TAG && obj != null
                        && TAG_OBJECT.equals(xpp.getName())) {
                    obj.mText = text.toString();
                    objects.add(obj);
                    obj = null;
                }
            }
            if (label == null) {
                return false;
            }
            float tapeWidthPt = Float.parseFloat(label.getAttributeValue("tapeWidthPt"));
            float lengthPt = Float.parseFloat(label.getAttributeValue("lengthPt"));
            float marginX = Float.parseFloat(attribute(label, "marginXPt", "0"));
            float marginY = Float.parseFloat(attribute(label, "marginYPt", "0"));

            setDefaults();
            mTapeWidthPt = tapeWidthPt;
            mLengthPt = lengthPt;
            mMarginPt.set(marginX, marginY);
            mOrientation = attribute(label, "orientation", mOrientation);
            mAutoLength = Boolean.parseBoolean(attribute(label, "autoLength", "true"));
            mPrinterModelName = attribute(label, "printerModel", mPrinterModelName);
            mLabelName = attribute(label, "labelName", mLabelName);
            mUserPattern = attribute(label, "align", mUserPattern);
            mLabelColor = attribute(label, "labelColor", mLabelColor);
            mInkColor = attribute(label, "inkColor", mInkColor);
        } catch (IOException | XmlPullParserException | IllegalArgumentException e) {
            return false;
        }
        fileClear();
        for (LBXObjectBase obj : objects) {
            obj.mOwner = this;
            mObjects.add(obj);
        }
        return true;
    }

    private static String attribute(CTag tag, String name, String defaultValue) {
        return tag.existAttribute(name) ? tag.getAttributeValue(name) : defaultValue;
    }

    private static LBXObjectBase readObject(CTag tag, XmlPullParser xpp) {
        LBXObjectBase obj = new LBXObjectBase(
                LBXObjectBase.LBXObjectType.valueOf(tag.getAttributeValue("type")));
        obj.mName = attribute(tag, "name", obj.mName);
        float x = Float.parseFloat(attribute(tag, "x", "0"));
        float y = Float.parseFloat(attribute(tag, "y", "0"));
        obj.mRectPt.set(x, y, x + Float.parseFloat(attribute(tag, "w", "0")),
                y + Float.parseFloat(attribute(tag, "h", "0")));
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            String name = xpp.getAttributeName(i);
            if (!name.equals("type") && !name.equals("name") && !name.equals("x")
                    && !name.equals("y") && !name.equals("w") && !name.equals("h")) {
                obj.mProps.put(name, tag.getAttributeValue(name));
            }
        }
        return obj;
    }

    /**
     * Writes the whole document to the file; false when it cannot be written.
     */
    public boolean save(String path) {
        boolean result;
        try (OutputStream out = new FileOutputStream(path)) {
            XmlSerializer xs = Xml.newSerializer();
            xs.setOutput(out, "UTF-8");
            xs.startDocument("UTF-8", true);

            CTag label = new CTag(CTag.Type.Start);
            label.setTagName(TAG_LABEL);
            label.addAttribute("version", "1");
            label.addAttribute("tapeWidthPt", Float.toString(mTapeWidthPt));
            label.addAttribute("lengthPt", Float.toString(mLengthPt));
            label.addAttribute("orientation", mOrientation);
            label.addAttribute("autoLength", Boolean.toString(mAutoLength));
            label.addAttribute("printerModel", mPrinterModelName);
            label.addAttribute("labelName", mLabelName);
            label.addAttribute("align", mUserPattern);
            label.addAttribute("labelColor", mLabelColor);
            label.addAttribute("inkColor", mInkColor);
            label.addAttribute("marginXPt", Float.toString(mMarginPt.x));
            label.addAttribute("marginYPt", Float.toString(mMarginPt.y));
            result = label.writeTag(xs);

            for (LBXObjectBase obj : mObjects) {
                CTag newline = new CTag(CTag.Type.NotTag);
                newline.setText("\n");
                CTag start = new CTag(CTag.Type.Start);
                start.setTagName(TAG_OBJECT);
                start.addAttribute("type", obj.mType.name());
                start.addAttribute("name", obj.mName);
                start.addAttribute("x", Float.toString(obj.mRectPt.left));
                start.addAttribute("y", Float.toString(obj.mRectPt.top));
                start.addAttribute("w", Float.toString(obj.mRectPt.width()));
                start.addAttribute("h", Float.toString(obj.mRectPt.height()));
                for (String name : obj.mProps.keySet()) {
                    start.addAttribute(name, obj.mProps.get(name));
                }
                CTag text = new CTag(CTag.Type.NotTag);
                text.setText(obj.mText);
                CTag end = new CTag(CTag.Type.End);
                end.setTagName(TAG_OBJECT);
                result &= newline.writeTag(xs) && start.writeTag(xs) && text.writeTag(xs)
                        && end.writeTag(xs);
            }

            CTag newline = new CTag(CTag.Type.NotTag);
            newline.setText("\n");
            CTag end = new CTag(CTag.Type.End);
            end.setTagName(TAG_LABEL);
            result &= newline.writeTag(xs) && end.writeTag(xs);
            xs.endDocument();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            result = false;
        }
        return result;
    }

    /**
     * Frees the objects and the loaded fonts and bitmaps.
     */
    public void fileClear() {
        for (LBXObjectBase obj : mObjects) {
            obj.clearCache();
        }
        mObjects.clear();
        mTypefaces.clear();
        mFrameBitmaps.clear();
    }

    public void setFontPath(String path) {
        mFontPath = path;
        mTypefaces.clear();
    }

    public void setFramePath(String path) {
        mFramePath = path;
        mFrameBitmaps.clear();
    }

    // ---------------------------------------------------------------------------------------
    // Label
    // ---------------------------------------------------------------------------------------

    /**
     * Label size in points as the label lies: landscape x = length, y = tape width; portrait the
     * other way round.
     */
    public PointF getLabelSizePt() {
        if (isPortrait()) {
            return new PointF(mTapeWidthPt, mLengthPt);
        }
        return new PointF(mLengthPt, mTapeWidthPt);
    }

    /**
     * Label size in pixels at the current dpi.
     */
    public PointF getLabelSize() {
        PointF size = getLabelSizePt();
        size.x *= mDpi.x / PT_PER_INCH;
        size.y *= mDpi.y / PT_PER_INCH;
        return size;
    }

    public RectF getLabelRectPt() {
        PointF size = getLabelSizePt();
        return new RectF(0, 0, size.x, size.y);
    }

    /**
     * The printable part of the label in points: the band across the tape that the printer
     * prints (its image area, else the tape less the margins), less the margins along it.
     */
    public RectF getPrintRectPt() {
        float band = mTapeWidthPt - 2 * mMarginPt.y;
        if (mLabelParam != null && mLabelParam.imageAreaWidth > 0) {
            band = mLabelParam.imageAreaWidth * PT_PER_INCH / getPrinterDpi().y;
        }
        float across = (mTapeWidthPt - band) / 2;
        if (isPortrait()) {
            return new RectF(across, mMarginPt.x, across + band, mLengthPt - mMarginPt.x);
        }
        return new RectF(mMarginPt.x, across, mLengthPt - mMarginPt.x, across + band);
    }

    public void setLabelSizeMM(float tapeWidth, float length) {
        setLabelSizeInch(tapeWidth / MM_PER_INCH, length / MM_PER_INCH);
    }

    public void setLabelSizeInch(float tapeWidth, float length) {
        mTapeWidthPt = tapeWidth * PT_PER_INCH;
        mLengthPt = length * PT_PER_INCH;
    }

    /**
     * The length along the tape in points; the layout sets it for an auto-length label.
     */
    public void setLengthPt(float lengthPt) {
        mLengthPt = lengthPt;
    }

    public String getOrientation() {
        return mOrientation;
    }

    public void setOrientation(String orientation) {
        mOrientation = orientation;
    }

    public boolean isPortrait() {
        return "portrait".equals(mOrientation);
    }

    public boolean getAutoLength() {
        return mAutoLength;
    }

    public void setAutoLength(boolean autoLength) {
        mAutoLength = autoLength;
    }

    public String getPrinterModelName() {
        return mPrinterModelName;
    }

    public void setPrinterModelName(String model) {
        mPrinterModelName = model;
    }

    public String getLabelName() {
        return mLabelName;
    }

    public void setLabelName(String model, String labelName) {
        mLabelName = labelName;
    }

    /**
     * Takes the printer's label parameters, whose image area is the printable band.
     */
    public void setPrinter(Printer printer) {
        mLabelParam = printer.getLabelParam();
    }

    /**
     * x: margin along the tape, y: margin across it, in points.
     */
    public void setMarginPt(float x, float y) {
        mMarginPt.set(x, y);
    }

    public void setLabelColor(String rrggbb) {
        mLabelColor = rrggbb;
    }

    public void setInkColor(String rrggbb) {
        mInkColor = rrggbb;
    }

    public void setPrintDpi(float dpi) {
        mPrintDpi = dpi;
    }

    /**
     * The printer's resolution: that of the printer spec last read, else 180 x 180.
     */
    public static PointF getPrinterDpi() {
        PrinterSpec spec = Printer.getSpec();
        if (spec != null && spec.mXDpi > 0 && spec.mYDpi > 0) {
            return new PointF(spec.mXDpi, spec.mYDpi);
        }
        return new PointF(DEFAULT_PRINTER_DPI, DEFAULT_PRINTER_DPI);
    }

    /**
     * Pixels are counted at this dpi from now on (the printer's, while the print image is drawn).
     */
    public void setDisplayDpi(PointF dpi) {
        mDpi.set(dpi);
    }

    public void setDeviceDpi(DisplayMetrics dm) {
        float dpi = dm.densityDpi > 0 ? dm.densityDpi : DEFAULT_DISPLAY_DPI;
        mDpi.set(dm.xdpi > 0 ? dm.xdpi : dpi, dm.ydpi > 0 ? dm.ydpi : dpi);
    }

    /**
     * A media that is printed turned against the usual tape (the flag labels).
     */
    public boolean isSpecialLabel() {
        return mLabelName.startsWith("FLE");
    }

    public String getUserPattern() {
        return mUserPattern;
    }

    public void setUserPattern(String pattern) {
        mUserPattern = pattern;
    }

    // ---------------------------------------------------------------------------------------
    // Objects
    // ---------------------------------------------------------------------------------------

    /**
     * The objects in drawing order, as a new array.
     */
    public LBXObjectBase[] getObjectList() {
        return mObjects.toArray(new LBXObjectBase[0]);
    }

    public void addObject(int index, LBXObjectBase obj) {
        obj.mOwner = this;
        mObjects.add(index, obj);
    }

    /**
     * Takes the object out of the document; the object itself keeps its values.
     */
    public void deleteObject(LBXObjectBase obj) {
        mObjects.remove(obj);
    }

    public boolean hasTextObject() {
        for (LBXObjectBase obj : mObjects) {
            if (obj.mType == LBXObjectBase.LBXObjectType.Text) {
                return true;
            }
        }
        return false;
    }

    /**
     * Brings sizes up to date after an edit; a simple label is laid out again.
     */
    public void updateLabel() {
        if (mLabelType == LabelType.LABELTYPE_SIMPLE) {
            new ObjectManager(this).updateLabelLayout();
        }
    }

    /**
     * Drops the loaded pictures, frames and barcodes; they are made again when next drawn.
     */
    public void updateImageBitmap() {
        for (LBXObjectBase obj : mObjects) {
            obj.clearCache();
        }
        mFrameBitmaps.clear();
    }

    // ---------------------------------------------------------------------------------------
    // Fonts and frame bitmaps of the objects
    // ---------------------------------------------------------------------------------------

    /**
     * The font of that file name in the font folder, or the default typeface where none loads.
     */
    Typeface getTypeface(String fontName) {
        Typeface typeface = mTypefaces.get(fontName);
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
            for (String extension : FONT_EXTENSIONS) {
                File file = new File(mFontPath, fontName + extension);
                if (file.isFile()) {
                    try {
                        typeface = Typeface.createFromFile(file);
                        break;
                    } catch (RuntimeException e) {
                        typeface = Typeface.DEFAULT;
                    }
                }
            }
            mTypefaces.put(fontName, typeface);
        }
        return typeface;
    }

    /**
     * The bitmap of a frame style, or null where it does not load.
     */
    Bitmap getFrameBitmap(int index) {
        String name = FRAME_FILES[Math.abs(index) % FRAME_FILES.length];
        if (!mFrameBitmaps.containsKey(name)) {
            mFrameBitmaps.put(name, BitmapFactory.decodeFile(new File(mFramePath, name + ".bmp")
                    .getPath()));
        }
        return mFrameBitmaps.get(name);
    }
}
