package com.obvovan.pns.lbxlibrarymanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.obvovan.pns.autolayout.ObjectManager;
import com.obvovan.pns.dialogmanager.DateSettingActivity;
import com.obvovan.pns.dialogmanager.FontParams;

import java.text.SimpleDateFormat;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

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
    private Bitmap mBitmap;
    private float mImageScale = 1;
    private BitMatrix mBarcode;

    private static final float ITALIC_SKEW = -0.25f;
    private static final float SYMBOL_MEASURE_SIZE = 100f;
    private static final int MAX_IMAGE_SIZE = 2048;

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
        canvas.save();
        try {
            // Everything below is drawn in points.
            canvas.scale(scale * getScaleX(), scale * getScaleY());
            switch (mType) {
                case Text:
                case Datetime:
                    drawText(canvas);
                    break;
                case Symbol:
                    drawSymbol(canvas);
                    break;
                case Barcode:
                    drawBarcode(canvas);
                    break;
                case Frame:
                    drawFrame(canvas);
                    break;
                case Image:
                case Photo:
                    drawImage(canvas, isOutput);
                    break;
                default:
                    break;
            }
        } catch (OutOfMemoryError e) {
            return false;
        } finally {
            canvas.restore();
        }
        return true;
    }

    /**
     * The object's size in points as it lies on the label, for a band of the given width across
     * the tape: Text and Datetime from their font, Symbol a square of its magnification of the
     * band, Image and Photo as wide across the tape as their magnification of the band with the
     * picture's proportions, Barcode its modules along the tape and the band across it (QR code
     * square), Frame and the others as they are.
     */
    public PointF measureSizePt(float band) {
        boolean portrait = mOwner != null && mOwner.isPortrait();
        switch (mType) {
            case Text:
            case Datetime: {
                Paint paint = getTextPaint();
                float width = 0;
                String[] lines = getShownText().split("\n", -1);
                for (String line : lines) {
                    width = Math.max(width, paint.measureText(line));
                }
                return new PointF(Math.max(width, paint.getTextSize() / 2),
                        lines.length * paint.getFontSpacing());
            }
            case Symbol: {
                float side = getMagnification() * band;
                return new PointF(side, side);
            }
            case Image:
            case Photo: {
                float across = getMagnification() * band;
                float along = across;
                RectF crop = getCropRect();
                if (crop != null && crop.width() > 0 && crop.height() > 0) {
                    along = portrait ? across * crop.height() / crop.width()
                            : across * crop.width() / crop.height();
                }
                return portrait ? new PointF(across, along) : new PointF(along, across);
            }
            case Barcode: {
                BitMatrix matrix = getBarcodeMatrix();
                float along = band;
                if (matrix != null && matrix.getHeight() == 1) {
                    along = matrix.getWidth() * LBXObjectExtendMethod.parsePt(getProperty(
                            LBXObjectExtendMethod.KEY_BAR_WIDTH,
                            LBXObjectExtendMethod.getBarcodeMinBarWidthPt(this)));
                }
                return portrait ? new PointF(band, along) : new PointF(along, band);
            }
            default:
                return new PointF(mRectPt.width(), mRectPt.height());
        }
    }

    private float getMagnification() {
        try {
            return Float.parseFloat(getProperty(LBXObjectExtendMethod.KEY_MAG,
                    LBXObjectExtendMethod.DEFAULT_MAG));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private int getInkColor() {
        try {
            return Color.parseColor("#" + (mOwner == null ? "000000" : mOwner.mInkColor));
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    private String getShownText() {
        if (mType == LBXObjectType.Datetime) {
            String format = LBXObjectExtendMethod.getDatetimeFormat(this);
            try {
                return new SimpleDateFormat(format, Locale.getDefault()).format(
                        DateSettingActivity.getDate(this));
            } catch (IllegalArgumentException e) {
                return format;
            }
        }
        return mText == null ? "" : mText;
    }

    private Typeface getTypeface() {
        return mOwner == null ? Typeface.DEFAULT
                : mOwner.getTypeface(getProperty(LBXObjectExtendMethod.KEY_FONT, ""));
    }

    /**
     * A paint in the object's font, size (in points), style and ink.
     */
    private Paint getTextPaint() {
        FontParams fontParams = LBXObjectExtendMethod.getTextFontParams(this);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(getTypeface());
        paint.setTextSize(fontParams.getFontSize());
        paint.setFakeBoldText(fontParams.isBold());
        paint.setTextSkewX(fontParams.isItalic() ? ITALIC_SKEW : 0);
        paint.setColor(getInkColor());
        return paint;
    }

    private void drawText(Canvas canvas) {
        Paint paint = getTextPaint();
        PointF size = measureSizePt(0);
        // Text larger than a fixed rectangle (a template's) shrinks to fit it.
        float fit = Math.min(1, Math.min(mRectPt.width() / size.x, mRectPt.height() / size.y));
        String align = LBXObjectExtendMethod.getTextHorizontalAlignment(this);
        canvas.translate(mRectPt.left, mRectPt.top);
        canvas.scale(fit, fit);
        float width = mRectPt.width() / fit;
        float baseline = -paint.getFontMetrics().ascent;
        for (String line : getShownText().split("\n", -1)) {
            float x = 0;
            if (align.equals("CENTER")) {
                x = (width - paint.measureText(line)) / 2;
            } else if (align.equals("RIGHT")) {
                x = width - paint.measureText(line);
            }
            canvas.drawText(line, x, baseline, paint);
            baseline += paint.getFontSpacing();
        }
    }

    private void drawSymbol(Canvas canvas) {
        String glyph;
        try {
            glyph = new String(Character.toChars(
                    Integer.parseInt(LBXObjectExtendMethod.getSymbolCode(this))));
        } catch (IllegalArgumentException e) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(getTypeface());
        paint.setTextSize(SYMBOL_MEASURE_SIZE);
        paint.setColor(getInkColor());
        Rect bounds = new Rect();
        paint.getTextBounds(glyph, 0, glyph.length(), bounds);
        if (bounds.isEmpty()) {
            return;
        }
        float fit = Math.min(mRectPt.width() / bounds.width(),
                mRectPt.height() / bounds.height());
        canvas.translate(mRectPt.centerX(), mRectPt.centerY());
        canvas.scale(fit, fit);
        canvas.drawText(glyph, -bounds.exactCenterX(), -bounds.exactCenterY(), paint);
    }

    /**
     * The barcode's modules (one row for a linear barcode), with its quiet zones; null where the
     * data does not encode in the protocol.
     */
    private BitMatrix getBarcodeMatrix() {
        if (mBarcode == null) {
            String protocol = LBXObjectExtendMethod.getBarcodeProtocol(this);
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            BarcodeFormat format;
            if (protocol.equals("CODE39")) {
                format = BarcodeFormat.CODE_39;
            } else if (protocol.equals("CODE128")) {
                format = BarcodeFormat.CODE_128;
            } else if (protocol.equals("EAN13")) {
                format = BarcodeFormat.EAN_13;
            } else if (protocol.equals("EAN8")) {
                format = BarcodeFormat.EAN_8;
            } else if (protocol.equals("EAN128")) {
                format = BarcodeFormat.CODE_128;
                hints.put(EncodeHintType.GS1_FORMAT, true);
            } else if (protocol.equals("QRCODE")) {
                format = BarcodeFormat.QR_CODE;
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            } else {
                return null;
            }
            try {
                mBarcode = new MultiFormatWriter().encode(
                        LBXObjectExtendMethod.getBarcodeText(this), format, 0, 0, hints);
            } catch (WriterException | IllegalArgumentException e) {
                return null;
            }
        }
        return mBarcode;
    }

    private void drawBarcode(Canvas canvas) {
        BitMatrix matrix = getBarcodeMatrix();
        if (matrix == null) {
            return;
        }
        Paint paint = new Paint();
        paint.setColor(getInkColor());
        if (matrix.getHeight() > 1) {
            float cell = Math.min(mRectPt.width(), mRectPt.height()) / matrix.getWidth();
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    if (matrix.get(x, y)) {
                        float left = mRectPt.left + x * cell;
                        float top = mRectPt.top + y * cell;
                        canvas.drawRect(left, top, left + cell, top + cell, paint);
                    }
                }
            }
            return;
        }
        // The bars run across the tape, so the modules follow each other along it.
        boolean portrait = mOwner != null && mOwner.isPortrait();
        float module = (portrait ? mRectPt.height() : mRectPt.width()) / matrix.getWidth();
        for (int x = 0; x < matrix.getWidth(); x++) {
            if (matrix.get(x, 0)) {
                int end = x;
                while (end + 1 < matrix.getWidth() && matrix.get(end + 1, 0)) {
                    end++;
                }
                if (portrait) {
                    canvas.drawRect(mRectPt.left, mRectPt.top + x * module, mRectPt.right,
                            mRectPt.top + (end + 1) * module, paint);
                } else {
                    canvas.drawRect(mRectPt.left + x * module, mRectPt.top,
                            mRectPt.left + (end + 1) * module, mRectPt.bottom, paint);
                }
                x = end;
            }
        }
    }

    /**
     * The frame bitmap in nine parts: corners as thick as the border, sides stretched between
     * them, the middle left out; without stretchCenter the bitmap is stretched whole.
     */
    private void drawFrame(Canvas canvas) {
        boolean vertical = Boolean.parseBoolean(
                getProperty(LBXObjectExtendMethod.KEY_VERTICAL, "false"));
        float border = (vertical ? mRectPt.width() : mRectPt.height())
                * ObjectManager.FRAME_PAD_RATE;
        Bitmap bitmap = mOwner == null ? null
                : mOwner.getFrameBitmap(LBXObjectExtendMethod.getFrameIndex(this));
        if (bitmap == null) {
            return;
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (vertical) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, false);
        }
        if (!Boolean.parseBoolean(getProperty(LBXObjectExtendMethod.KEY_STRETCH_CENTER,
                "true"))) {
            canvas.drawBitmap(bitmap, null, mRectPt, paint);
            return;
        }
        int corner = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 3;
        int[] srcX = {0, corner, bitmap.getWidth() - corner, bitmap.getWidth()};
        int[] srcY = {0, corner, bitmap.getHeight() - corner, bitmap.getHeight()};
        float[] dstX = {mRectPt.left, mRectPt.left + border, mRectPt.right - border,
                mRectPt.right};
        float[] dstY = {mRectPt.top, mRectPt.top + border, mRectPt.bottom - border,
                mRectPt.bottom};
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if (i != 1 || j != 1) {
                    canvas.drawBitmap(bitmap, new Rect(srcX[i], srcY[j], srcX[i + 1],
                            srcY[j + 1]), new RectF(dstX[i], dstY[j], dstX[i + 1], dstY[j + 1]),
                            paint);
                }
            }
        }
    }

    private void drawImage(Canvas canvas, boolean isOutput) {
        if (mBitmap == null && !loadImage()) {
            // drawObject answers false for a picture that memory can't hold
            throw new OutOfMemoryError();
        }
        if (mBitmap == null) {
            if (!isOutput) {
                Paint paint = new Paint();
                paint.setColor(Color.LTGRAY);
                canvas.drawRect(mRectPt, paint);
            }
            return;
        }
        RectF crop = getCropRect();
        Rect src = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        if (crop != null && !crop.isEmpty()) {
            new RectF(crop.left * mImageScale, crop.top * mImageScale,
                    crop.right * mImageScale, crop.bottom * mImageScale).round(src);
        }
        // The picture keeps its proportions, centred in a rectangle of others (a template's).
        float fit = Math.min(mRectPt.width() / src.width(), mRectPt.height() / src.height());
        float width = src.width() * fit;
        float height = src.height() * fit;
        RectF dst = new RectF(mRectPt.centerX() - width / 2, mRectPt.centerY() - height / 2,
                mRectPt.centerX() + width / 2, mRectPt.centerY() + height / 2);
        canvas.drawBitmap(mBitmap, src, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * Loads the picture of an Image or Photo, reduced to at most MAX_IMAGE_SIZE pixels a side;
     * false when memory runs out.
     */
    boolean loadImage() {
        mBitmap = null;
        String path = LBXObjectExtendMethod.getImagePath(this);
        if (path.isEmpty()) {
            return true;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_IMAGE_SIZE) {
                sample *= 2;
            }
            int width = options.outWidth;
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            mBitmap = BitmapFactory.decodeFile(path, options);
            if (mBitmap != null) {
                mImageScale = (float) mBitmap.getWidth() / width;
            }
        } catch (OutOfMemoryError e) {
            mBitmap = null;
            return false;
        }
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
        mBitmap = null;
        mBarcode = null;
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
