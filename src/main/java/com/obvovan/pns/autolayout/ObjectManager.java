package com.obvovan.pns.autolayout;

import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;

import com.obvovan.pns.lbxlibrarymanager.LBXFileWrapper;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase.LBXObjectType;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectExtendMethod;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lays out a simple label: its objects stand in a row along the tape, in list order, each centred
 * across the printable band. A fixed-length label places the row by its user pattern (LEFT/TOP
 * at the start, CENTER_* in the middle, RIGHT/BOTTOM at the end); an auto-length label takes the
 * length of the row. A frame encloses the row. It keeps no state of its own: everything lives in
 * the document.
 */
public class ObjectManager {
    /**
     * The user patterns by changeLabelAlign id.
     */
    public static final String[] PATTERNS = {
            "LEFT", "CENTER_HORIZONTAL", "RIGHT", "TOP", "CENTER_VERTICAL", "BOTTOM"
    };

    /**
     * Space between two objects, in points.
     */
    private static final float GAP_PT = 2f;

    /**
     * Width of a frame's border as a part of the band.
     */
    public static final float FRAME_PAD_RATE = 0.125f;

    private static final float MIN_MAGNIFICATION = 0.3f;
    private static final float MAX_MAGNIFICATION = 1.0f;

    private LBXFileWrapper mLbx;

    public ObjectManager(LBXFileWrapper lbx) {
        mLbx = lbx;
    }

    public void updateLabelLayout() {
        boolean portrait = mLbx.isPortrait();
        RectF print = mLbx.getPrintRectPt();
        float band = portrait ? print.width() : print.height();
        float bandStart = portrait ? print.left : print.top;
        float marginAlong = portrait ? print.top : print.left;

        LBXObjectBase frame = null;
        ArrayList<LBXObjectBase> row = new ArrayList<>();
        for (LBXObjectBase obj : mLbx.getObjectList()) {
            if (frame == null && obj.getObjectType() == LBXObjectType.Frame) {
                frame = obj;
            } else {
                row.add(obj);
            }
        }
        float pad = frame == null ? 0 : band * FRAME_PAD_RATE;
        float innerBand = band - 2 * pad;

        ArrayList<PointF> sizes = new ArrayList<>();
        float content = 0;
        for (LBXObjectBase obj : row) {
            PointF size = obj.measureSizePt(innerBand);
            // Text taller than the band is drawn smaller, so that it fits across it.
            float across = portrait ? size.x : size.y;
            if (across > innerBand && (obj.getObjectType() == LBXObjectType.Text
                    || obj.getObjectType() == LBXObjectType.Datetime)) {
                size.set(size.x * innerBand / across, size.y * innerBand / across);
            }
            sizes.add(size);
            content += (portrait ? size.y : size.x) + GAP_PT;
        }
        content = row.isEmpty() ? 0 : content - GAP_PT;
        // A frame on its own is a square of the band.
        float block = row.isEmpty() ? (frame == null ? 0 : band) : content + 2 * pad;

        float start = marginAlong;
        boolean fromEnd = false;
        if (!mLbx.getAutoLength()) {
            float space = (portrait ? print.height() : print.width()) - block;
            String pattern = mLbx.getUserPattern();
            if (pattern.startsWith("CENTER")) {
                start += space / 2;
            } else if (pattern.equals("RIGHT") || pattern.equals("BOTTOM")) {
                fromEnd = true;
            }
        }

        // RIGHT and BOTTOM lay the row from the printable end backwards, so that it ends right
        // on it.
        float end = fromEnd ? (portrait ? print.bottom : print.right) : start + block;
        float edge = fromEnd ? end - pad : start + pad;
        for (int k = 0; k < row.size(); k++) {
            int i = fromEnd ? row.size() - 1 - k : k;
            float alongSize = portrait ? sizes.get(i).y : sizes.get(i).x;
            float next = fromEnd ? edge - alongSize : edge + alongSize;
            place(row.get(i), Math.min(edge, next), Math.max(edge, next), sizes.get(i), bandStart,
                    band);
            end = Math.max(end, next);
            edge = fromEnd ? next - GAP_PT : next + GAP_PT;
        }
        if (frame != null) {
            place(frame, fromEnd ? end - block : start, end, null, bandStart, band);
        }
        if (mLbx.getAutoLength() && block > 0) {
            // The printable part ends at the row's end, not a rounding before it.
            float length = end + marginAlong;
            do {
                mLbx.setLengthPt(length);
                length = Math.nextUp(length);
            } while ((portrait ? mLbx.getPrintRectPt().bottom : mLbx.getPrintRectPt().right) < end);
        }
    }

    /**
     * Sets the object's rectangle from alongStart to alongEnd along the tape, centred in the band
     * across it (size null: the whole band).
     */
    private void place(LBXObjectBase obj, float alongStart, float alongEnd, PointF size,
            float bandStart, float band) {
        boolean portrait = mLbx.isPortrait();
        float acrossSize = size == null ? band : portrait ? size.x : size.y;
        float across = bandStart + (band - acrossSize) / 2;
        if (portrait) {
            obj.setRectPt(new RectF(across, alongStart, across + acrossSize, alongEnd));
        } else {
            obj.setRectPt(new RectF(alongStart, across, alongEnd, across + acrossSize));
        }
    }

    public void addRequest(NewTextInfo info) {
        LBXObjectBase obj = new LBXObjectBase(LBXObjectType.Text);
        LBXObjectExtendMethod.setTextString(obj, info.getData());
        LBXObjectExtendMethod.setTextFontName(obj, info.getFontName());
        LBXObjectExtendMethod.setTextSizePT(obj, info.getSizePt());
        LBXObjectExtendMethod.setTextBold(obj, false);
        LBXObjectExtendMethod.setTextItalic(obj, false);
        LBXObjectExtendMethod.setTextHorizontalAlignment(obj, "LEFT");
        mLbx.addObject(mLbx.getObjectList().length, obj);
    }

    public void addRequest(NewSymbolInfo info) {
        LBXObjectBase obj = new LBXObjectBase(LBXObjectType.Symbol);
        LBXObjectExtendMethod.setSymbolFontName(obj, info.getFontName());
        LBXObjectExtendMethod.setSymbolCode(obj, Integer.toString(info.getSymbolCode()));
        obj.setProperty(LBXObjectExtendMethod.KEY_MAG, Float.toString(MAX_MAGNIFICATION));
        mLbx.addObject(mLbx.getObjectList().length, obj);
    }

    /**
     * A frame goes first in the list, under the objects it encloses.
     */
    public void addRequest(NewFrameInfo info) {
        LBXObjectBase obj = new LBXObjectBase(LBXObjectType.Frame);
        LBXObjectExtendMethod.setFrameCategory(obj, info.getCategory());
        LBXObjectExtendMethod.setFrameIndex(obj, info.getFrameStyle());
        obj.setProperty(LBXObjectExtendMethod.KEY_STRETCH_CENTER,
                Boolean.toString(info.isStretchCenter()));
        obj.setProperty(LBXObjectExtendMethod.KEY_VERTICAL, Boolean.toString(mLbx.isPortrait()));
        mLbx.addObject(0, obj);
    }

    /**
     * The new barcode's bars are one printer dot wide.
     */
    public void addRequest(NewBarcodeInfo info) {
        LBXObjectBase obj = new LBXObjectBase(LBXObjectType.Barcode);
        mLbx.addObject(mLbx.getObjectList().length, obj);
        LBXObjectExtendMethod.setBarcodeProtocol(obj, info.getProtocol());
        LBXObjectExtendMethod.setBarcodeText(obj, info.getData());
        LBXObjectExtendMethod.setBarWidthPt(obj,
                LBXObjectExtendMethod.getBarcodeMinBarWidthPt(obj));
    }

    /**
     * Adds the picture whole, at full magnification.
     */
    public void addImage(String path) {
        LBXObjectBase obj = new LBXObjectBase(LBXObjectType.Image);
        mLbx.addObject(mLbx.getObjectList().length, obj);
        LBXObjectExtendMethod.setImagePath(obj, path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        LBXObjectExtendMethod.setImageCropRect(obj,
                new RectF(0, 0, Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)));
        LBXObjectExtendMethod.setImageMagnification(obj, Float.toString(MAX_MAGNIFICATION));
    }

    public void deleteRequest() {
        for (LBXObjectBase obj : mLbx.getObjectList()) {
            mLbx.deleteObject(obj);
        }
    }

    public void deleteRequest(LBXObjectBase obj) {
        mLbx.deleteObject(obj);
    }

    /**
     * Moves the object one place toward the start of the row (direction 0) or its end (2), and
     * lays the label out again.
     */
    public void changePositionRequest(LBXObjectBase obj, int direction) {
        LBXObjectBase[] objects = mLbx.getObjectList();
        int index = Arrays.asList(objects).indexOf(obj);
        int step = direction == 0 ? -1 : 1;
        int target = index + step;
        while (index >= 0 && target >= 0 && target < objects.length
                && objects[target].getObjectType() == LBXObjectType.Frame) {
            target += step;
        }
        if (index >= 0 && target >= 0 && target < objects.length) {
            mLbx.deleteObject(obj);
            mLbx.addObject(target, obj);
        }
        updateLabelLayout();
    }

    /**
     * Sets the user pattern PATTERNS[id] and lays the label out again.
     */
    public void changeLabelAlign(int id) {
        mLbx.setUserPattern(id >= 0 && id < PATTERNS.length ? PATTERNS[id] : PATTERNS[0]);
        updateLabelLayout();
    }

    public void setSymbolMagnification(LBXObjectBase obj, float magnification) {
        obj.setProperty(LBXObjectExtendMethod.KEY_MAG, Float.toString(clamp(magnification)));
    }

    public void setImageMagnification(LBXObjectBase obj, float magnification) {
        LBXObjectExtendMethod.setImageMagnification(obj, Float.toString(clamp(magnification)));
    }

    private static float clamp(float magnification) {
        return Math.max(MIN_MAGNIFICATION, Math.min(MAX_MAGNIFICATION, magnification));
    }

    /**
     * Turns the frames to the label's orientation.
     */
    public void updateFrameDirection() {
        for (LBXObjectBase obj : mLbx.getObjectList()) {
            if (obj.getObjectType() == LBXObjectType.Frame) {
                obj.setProperty(LBXObjectExtendMethod.KEY_VERTICAL,
                        Boolean.toString(mLbx.isPortrait()));
            }
        }
    }

    /**
     * The size (in points) that a picture part of the given size takes when it fits the band and,
     * for a fixed length, the printable length, keeping its proportions.
     */
    public PointF getImageSizeFitToDrawRect(PointF size) {
        boolean portrait = mLbx.isPortrait();
        RectF print = mLbx.getPrintRectPt();
        float band = getInnerBand();
        float border = (portrait ? print.width() : print.height()) - band;
        float length = (portrait ? print.height() : print.width()) - border;
        float along = portrait ? size.y : size.x;
        float across = portrait ? size.x : size.y;
        float scale = band / across;
        if (!mLbx.getAutoLength()) {
            scale = Math.min(scale, length / along);
        }
        return new PointF(size.x * scale, size.y * scale);
    }

    /**
     * The magnification at which a picture takes the given size: its part of the band.
     */
    public float makeMagnification(PointF size) {
        float across = mLbx.isPortrait() ? size.x : size.y;
        return Math.min(MAX_MAGNIFICATION, across / getInnerBand());
    }

    /**
     * The band across the tape that the objects take: the printable band less a frame's border.
     */
    private float getInnerBand() {
        RectF print = mLbx.getPrintRectPt();
        float band = mLbx.isPortrait() ? print.width() : print.height();
        for (LBXObjectBase obj : mLbx.getObjectList()) {
            if (obj.getObjectType() == LBXObjectType.Frame) {
                return band - 2 * band * FRAME_PAD_RATE;
            }
        }
        return band;
    }
}
