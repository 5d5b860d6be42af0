package com.obvovan.pns.lbxlibrarymanager;

import android.graphics.Rect;
import android.graphics.RectF;

import com.obvovan.pns.autolayout.ObjectManager;
import com.obvovan.pns.dialogmanager.FontParams;

/**
 * Typed access to the properties of label objects, by kind of object. A getter gives the default
 * of the property where an object does not hold it. Text and Datetime objects share their font
 * properties, so the text font setters serve both.
 */
public class LBXObjectExtendMethod {
    public static final String KEY_FONT = "font";
    public static final String KEY_SIZE = "size";
    public static final String KEY_BOLD = "bold";
    public static final String KEY_ITALIC = "italic";
    public static final String KEY_ALIGN = "align";
    public static final String KEY_FORMAT = "format";
    public static final String KEY_CODE = "code";
    public static final String KEY_MAG = "mag";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_INDEX = "index";
    public static final String KEY_STRETCH_CENTER = "stretchCenter";
    public static final String KEY_VERTICAL = "vertical";
    public static final String KEY_PROTOCOL = "protocol";
    public static final String KEY_DATA = "data";
    public static final String KEY_BAR_WIDTH = "barWidth";
    public static final String KEY_PATH = "path";
    public static final String KEY_CROP = "crop";

    static final String DEFAULT_SIZE = "24pt";
    static final String DEFAULT_MAG = "1.0";
    static final String DEFAULT_DATE_FORMAT = "yyyy/MM/dd";

    /**
     * The number of a "24pt" or "24.0pt" value.
     */
    static float parsePt(String value) {
        String number = value.trim();
        if (number.toLowerCase().endsWith("pt")) {
            number = number.substring(0, number.length() - 2);
        }
        try {
            return Float.parseFloat(number);
        } catch (NumberFormatException e) {
            return parsePt(DEFAULT_SIZE);
        }
    }

    // Text

    public static String getTextString(LBXObjectBase obj) {
        return obj.mText;
    }

    public static void setTextString(LBXObjectBase obj, String text) {
        obj.mText = text;
    }

    public static String getTextSizePT(LBXObjectBase obj) {
        return obj.getProperty(KEY_SIZE, DEFAULT_SIZE);
    }

    public static void setTextSizePT(LBXObjectBase obj, String size) {
        obj.setProperty(KEY_SIZE, size);
    }

    public static String getTextFontName(LBXObjectBase obj) {
        return obj.getProperty(KEY_FONT, "");
    }

    public static void setTextFontName(LBXObjectBase obj, String fontName) {
        obj.setProperty(KEY_FONT, fontName);
    }

    public static FontParams getTextFontParams(LBXObjectBase obj) {
        FontParams fontParams = new FontParams();
        fontParams.setFontFileName(getTextFontName(obj));
        fontParams.setBold(Boolean.parseBoolean(obj.getProperty(KEY_BOLD, "false")));
        fontParams.setItalic(Boolean.parseBoolean(obj.getProperty(KEY_ITALIC, "false")));
        fontParams.setAlign(getTextHorizontalAlignment(obj));
        fontParams.setFontSize(parsePt(getTextSizePT(obj)));
        return fontParams;
    }

    /**
     * LEFT, CENTER or RIGHT: where the lines stand inside the text's rectangle.
     */
    public static String getTextHorizontalAlignment(LBXObjectBase obj) {
        return obj.getProperty(KEY_ALIGN, "LEFT");
    }

    public static void setTextHorizontalAlignment(LBXObjectBase obj, String align) {
        obj.setProperty(KEY_ALIGN, align);
    }

    public static void setTextBold(LBXObjectBase obj, boolean bold) {
        obj.setProperty(KEY_BOLD, Boolean.toString(bold));
    }

    public static void setTextItalic(LBXObjectBase obj, boolean italic) {
        obj.setProperty(KEY_ITALIC, Boolean.toString(italic));
    }

    // Datetime

    public static String getDatetimeFontName(LBXObjectBase obj) {
        return getTextFontName(obj);
    }

    public static boolean getDatetimeBold(LBXObjectBase obj) {
        return getTextFontParams(obj).isBold();
    }

    public static boolean getDatetimeItalic(LBXObjectBase obj) {
        return getTextFontParams(obj).isItalic();
    }

    public static String getDatetimeTextSizePT(LBXObjectBase obj) {
        return getTextSizePT(obj);
    }

    /**
     * The java.text.SimpleDateFormat pattern the date is shown in.
     */
    public static String getDatetimeFormat(LBXObjectBase obj) {
        return obj.getProperty(KEY_FORMAT, DEFAULT_DATE_FORMAT);
    }

    public static void setDatetimeFormat(LBXObjectBase obj, String format) {
        obj.setProperty(KEY_FORMAT, format);
    }

    // Barcode

    public static String getBarcodeProtocol(LBXObjectBase obj) {
        return obj.getProperty(KEY_PROTOCOL, "CODE128");
    }

    public static void setBarcodeProtocol(LBXObjectBase obj, String protocol) {
        obj.setProperty(KEY_PROTOCOL, protocol);
        obj.clearCache();
    }

    public static String getBarcodeText(LBXObjectBase obj) {
        return obj.getProperty(KEY_DATA, "");
    }

    public static void setBarcodeText(LBXObjectBase obj, String text) {
        obj.setProperty(KEY_DATA, text);
        obj.clearCache();
    }

    /**
     * One printer dot, the narrowest bar the printer makes, as "0.4pt".
     */
    public static String getBarcodeMinBarWidthPt(LBXObjectBase obj) {
        float dpi = obj.mOwner == null ? LBXFileWrapper.getPrinterDpi().x : obj.mOwner.mPrintDpi;
        return LBXFileWrapper.PT_PER_INCH / dpi + "pt";
    }

    /**
     * The width of one barcode module, as "0.4pt".
     */
    public static void setBarWidthPt(LBXObjectBase obj, String width) {
        obj.setProperty(KEY_BAR_WIDTH, width);
    }

    // Symbol

    /**
     * The glyph code of the symbol in its font, in decimal.
     */
    public static String getSymbolCode(LBXObjectBase obj) {
        return obj.getProperty(KEY_CODE, "0");
    }

    public static void setSymbolCode(LBXObjectBase obj, String code) {
        obj.setProperty(KEY_CODE, code);
    }

    public static String getSymbolFontName(LBXObjectBase obj) {
        return obj.getProperty(KEY_FONT, "");
    }

    public static void setSymbolFontName(LBXObjectBase obj, String fontName) {
        obj.setProperty(KEY_FONT, fontName);
    }

    public static String getSymbolMagnification(LBXObjectBase obj) {
        return obj.getProperty(KEY_MAG, DEFAULT_MAG);
    }

    // Frame

    public static int getFrameIndex(LBXObjectBase obj) {
        return Integer.parseInt(obj.getProperty(KEY_INDEX, "0"));
    }

    public static void setFrameIndex(LBXObjectBase obj, int index) {
        obj.setProperty(KEY_INDEX, Integer.toString(index));
    }

    public static String getFrameCategory(LBXObjectBase obj) {
        return obj.getProperty(KEY_CATEGORY, "");
    }

    public static void setFrameCategory(LBXObjectBase obj, String category) {
        obj.setProperty(KEY_CATEGORY, category);
    }

    // Image and Photo

    public static String getImagePath(LBXObjectBase obj) {
        return obj.getProperty(KEY_PATH, "");
    }

    /**
     * Sets the picture and loads it; false when memory runs out.
     */
    public static boolean setImagePath(LBXObjectBase obj, String path) {
        obj.setProperty(KEY_PATH, path);
        obj.clearCache();
        return obj.loadImage();
    }

    /**
     * The part of the picture shown, in the picture's pixels.
     */
    public static void setImageCropRect(LBXObjectBase obj, RectF rect) {
        obj.setProperty(KEY_CROP, rect.left + "," + rect.top + "," + rect.right + ","
                + rect.bottom);
    }

    /**
     * The part of the picture shown, in the picture's pixels; null when none is set.
     */
    public static Rect getImageCropRect(LBXObjectBase obj) {
        RectF rect = obj.getCropRect();
        if (rect == null) {
            return null;
        }
        Rect result = new Rect();
        rect.round(result);
        return result;
    }

    public static boolean getImageCropFlag(LBXObjectBase obj) {
        return obj.getCropRect() != null;
    }

    public static String getImageMagnification(LBXObjectBase obj) {
        return obj.getProperty(KEY_MAG, DEFAULT_MAG);
    }

    public static void setImageMagnification(LBXObjectBase obj, String magnification) {
        obj.setProperty(KEY_MAG, magnification);
    }

    // Label

    /**
     * Lays the simple label out again, with auto length ("AUTOLEN") or the fixed length
     * ("LONGTEXTFIXED") it is set to.
     */
    public static void fixSimpleLabel(LBXFileWrapper lbx, String mode) {
        new ObjectManager(lbx).updateLabelLayout();
    }
}
