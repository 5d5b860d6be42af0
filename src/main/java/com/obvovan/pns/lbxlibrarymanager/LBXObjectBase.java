package com.obvovan.pns.lbxlibrarymanager;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.LinkedHashMap;

/**
 * One object of a label document. Its rectangle is kept in points in label coordinates (origin at
 * the label's top-left corner); its other properties are strings, kept and written back as the
 * attributes of its element in the .lbx file (see LBXFileWrapper). A Text object's string is the
 * element's text.
 */
public class LBXObjectBase {
    public enum LBXObjectType {
        Text,
        Barcode,
        Symbol,
        Frame,
        Image,
        Photo,
        Datetime,
        Group,
        Poly,
        Table
    }

    /**
     * The name that marks a template's replaceable photo.
     */
    public static final String PHOTO_NAME = "#Photo";

    LBXObjectType mType;
    String mName = "";
    String mText = "";
    RectF mRectPt = new RectF();
    LinkedHashMap<String, String> mProps = new LinkedHashMap<>();
    LBXFileWrapper mOwner;

    /**
     * A detached object of the given type with its defaults; it belongs to no document until one
     * adds it.
     */
    public LBXObjectBase(LBXObjectType type) {
        mType = type;
        if (type == LBXObjectType.Photo) {
            mName = PHOTO_NAME;
        }
    }

    public LBXObjectType getObjectType() {
        return mType;
    }

    public boolean isObjectEqual(LBXObjectBase obj) {
        return obj == this;
    }

    public String getObjectName() {
        return mName;
    }

    /**
     * Bounds in pixels at the document's current dpi.
     */
    public RectF getRect() {
        float sx = getScaleX();
        float sy = getScaleY();
        return new RectF(mRectPt.left * sx, mRectPt.top * sy, mRectPt.right * sx,
                mRectPt.bottom * sy);
    }

    /**
     * Bounds in points.
     */
    public RectF getRectPt() {
        return new RectF(mRectPt);
    }

    public void setRectPt(RectF rectPt) {
        mRectPt.set(rectPt);
    }

    /**
     * Draws the object at its rectangle times scale, on a canvas whose origin is the label's
     * top-left corner. isOutput true draws no placeholder (previews and print). false on out of
     * memory.
     */
    public boolean drawObject(Canvas canvas, float scale, boolean isOutput) {
        return true;
    }

    /**
     * The object's size in points as it lies on the label, for a band of the given width across
     * the tape: Text and Datetime from their font, Symbol a square of its magnification of the
     * band, Image and Photo as high as their magnification of the band with the picture's
     * proportions, Barcode its modules along the tape and the band across it (QR code square),
     * Frame and the others as they are.
     */
    public PointF measureSizePt(float band) {
        return new PointF(mRectPt.width(), mRectPt.height());
    }

    /**
     * Loads the picture of an Image or Photo; false when memory runs out.
     */
    boolean loadImage() {
        return true;
    }

    RectF getCropRect() {
        String crop = getProperty(LBXObjectExtendMethod.KEY_CROP, null);
        if (crop == null) {
            return null;
        }
        String[] values = crop.split(",");
        return new RectF(Float.parseFloat(values[0]), Float.parseFloat(values[1]),
                Float.parseFloat(values[2]), Float.parseFloat(values[3]));
    }

    /**
     * Drops the loaded picture and the encoded barcode; they are made again when next drawn.
     */
    void clearCache() {
    }

    float getScaleX() {
        return mOwner == null ? 1 : mOwner.mDpi.x / LBXFileWrapper.PT_PER_INCH;
    }

    float getScaleY() {
        return mOwner == null ? 1 : mOwner.mDpi.y / LBXFileWrapper.PT_PER_INCH;
    }

    /**
     * A property as kept in the file (the keys are LBXObjectExtendMethod.KEY_*).
     */
    public String getProperty(String key, String defaultValue) {
        String value = mProps.get(key);
        return value == null ? defaultValue : value;
    }

    public void setProperty(String key, String value) {
        mProps.put(key, value);
    }
}
