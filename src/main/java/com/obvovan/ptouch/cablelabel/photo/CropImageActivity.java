package com.obvovan.ptouch.cablelabel.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.obvovan.ptouch.cablelabel.BaseActivityWithoutNfcReader;
import com.obvovan.ptouch.cablelabel.Common;
import com.obvovan.ptouch.cablelabel.R;
import com.obvovan.ptouch.cablelabel.crop.ImageUtilityEx;

import java.io.File;

/**
 * Crop screen. It shows the picture of the extra "imagePath" with the rectangle that CommonPhoto
 * holds, in the picture's pixels. The user drags its edges or corners, or the whole rectangle, and
 * it always stays inside the picture. OK writes the rectangle back to CommonPhoto and returns
 * RESULT_OK; "whole picture" writes the whole picture and returns RESULT_WHOLE_IMAGE; cancel or
 * back returns RESULT_CANCELED and leaves CommonPhoto as it was.
 */
public class CropImageActivity extends BaseActivityWithoutNfcReader {

    /**
     * Result code telling the caller to use the whole picture instead of a crop.
     */
    public static final int RESULT_WHOLE_IMAGE = 100;

    private CropView mCropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.crop_image);

        Intent intent = getIntent();
        String path = intent.getStringExtra("imagePath");
        // The caller's visible frame runs from the status bar down to the system bar: the picture
        // is decoded no taller than needed to fill that height.
        int visibleHeight = intent.getIntExtra("SystemBarTop", 0)
                - intent.getIntExtra("StatusBarHeight", 0);

        Point imageSize = ImageUtilityEx.getBitmapSize(new File(path));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (visibleHeight > 0 && imageSize.y / (options.inSampleSize * 2) >= visibleHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            Common.alertAndFinish(this, R.string.alertDialogMsg_noImage);
            return;
        }

        mCropView = (CropView) findViewById(R.id.crop_view);
        mCropView.setImage(bitmap, imageSize, CommonPhoto.getCropRect());

        findViewById(R.id.btn_crop_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonPhoto.setCropRect(mCropView.getCropRect());
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.btn_crop_whole).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonPhoto.setCropRect(mCropView.getImageRect());
                setResult(RESULT_WHOLE_IMAGE);
                finish();
            }
        });
        findViewById(R.id.btn_crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * The picture fitted and centred in the view, the part outside the crop rectangle shaded.
     */
    public static class CropView extends View {

        /**
         * How near, in view pixels, a touch must be to an edge to drag that edge.
         */
        private static final float TOUCH_MARGIN = 24;

        /**
         * The shortest side of the rectangle, as a share of the picture's side.
         */
        private static final float MIN_SIZE_RATE = 0.1f;

        private Bitmap mBitmap;
        private Point mImageSize;
        private RectF mCrop;
        private float mScale;
        private float mOffsetX;
        private float mOffsetY;
        private boolean mDragLeft;
        private boolean mDragTop;
        private boolean mDragRight;
        private boolean mDragBottom;
        private boolean mDragAll;
        private float mLastX;
        private float mLastY;
        private final Paint mShadePaint = new Paint();
        private final Paint mLinePaint = new Paint();

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mShadePaint.setColor(0x99000000);
            mLinePaint.setColor(Color.WHITE);
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setStrokeWidth(3);
        }

        /**
         * The bitmap may be a reduced copy of a picture of imageSize pixels; the rectangle is in
         * the picture's pixels and is cut to the picture (the whole picture when nothing is left).
         */
        public void setImage(Bitmap bitmap, Point imageSize, Rect cropRect) {
            mBitmap = bitmap;
            mImageSize = imageSize;
            mCrop = new RectF(cropRect);
            if (!mCrop.intersect(0, 0, imageSize.x, imageSize.y)) {
                mCrop.set(0, 0, imageSize.x, imageSize.y);
            }
            fit();
            invalidate();
        }

        public Rect getCropRect() {
            Rect rect = new Rect();
            mCrop.round(rect);
            return rect;
        }

        public Rect getImageRect() {
            return new Rect(0, 0, mImageSize.x, mImageSize.y);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            fit();
        }

        /**
         * Fits the picture, once there is one, into the view's size.
         */
        private void fit() {
            if (mImageSize == null) {
                return;
            }
            mScale = Math.min((float) getWidth() / mImageSize.x, (float) getHeight() / mImageSize.y);
            mOffsetX = (getWidth() - mImageSize.x * mScale) / 2;
            mOffsetY = (getHeight() - mImageSize.y * mScale) / 2;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mBitmap == null) {
                return;
            }
            RectF image = toView(new RectF(0, 0, mImageSize.x, mImageSize.y));
            RectF crop = toView(mCrop);
            canvas.drawBitmap(mBitmap, null, image, null);
            canvas.drawRect(image.left, image.top, image.right, crop.top, mShadePaint);
            canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, mShadePaint);
            canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, mShadePaint);
            canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, mShadePaint);
            canvas.drawRect(crop, mLinePaint);
        }

        private RectF toView(RectF rect) {
            return new RectF(mOffsetX + rect.left * mScale, mOffsetY + rect.top * mScale,
                    mOffsetX + rect.right * mScale, mOffsetY + rect.bottom * mScale);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (mCrop == null) {
                return false;
            }
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The edges near the touch are dragged; a touch inside away from them moves the
                // whole rectangle.
                RectF crop = toView(mCrop);
                float x = event.getX();
                float y = event.getY();
                boolean alongX = y > crop.top - TOUCH_MARGIN && y < crop.bottom + TOUCH_MARGIN;
                boolean alongY = x > crop.left - TOUCH_MARGIN && x < crop.right + TOUCH_MARGIN;
                mDragLeft = alongX && Math.abs(x - crop.left) < TOUCH_MARGIN;
                mDragRight = alongX && !mDragLeft && Math.abs(x - crop.right) < TOUCH_MARGIN;
                mDragTop = alongY && Math.abs(y - crop.top) < TOUCH_MARGIN;
                mDragBottom = alongY && !mDragTop && Math.abs(y - crop.bottom) < TOUCH_MARGIN;
                mDragAll = !(mDragLeft || mDragRight || mDragTop || mDragBottom)
                        && crop.contains(x, y);
                mLastX = x;
                mLastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragBy((event.getX() - mLastX) / mScale, (event.getY() - mLastY) / mScale);
                mLastX = event.getX();
                mLastY = event.getY();
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
            }
        }

        /**
         * Moves the dragged edges by dx, dy picture pixels. A moved rectangle is pushed back inside
         * the picture; a dragged edge stops at the picture's border and at the smallest size.
         */
        private void dragBy(float dx, float dy) {
            float minWidth = mImageSize.x * MIN_SIZE_RATE;
            float minHeight = mImageSize.y * MIN_SIZE_RATE;
            if (mDragAll) {
                mCrop.offset(Math.max(-mCrop.left, Math.min(mImageSize.x - mCrop.right, dx)),
                        Math.max(-mCrop.top, Math.min(mImageSize.y - mCrop.bottom, dy)));
                return;
            }
            if (mDragLeft) {
                mCrop.left = Math.max(0, Math.min(mCrop.right - minWidth, mCrop.left + dx));
            }
            if (mDragRight) {
                mCrop.right = Math.min(mImageSize.x, Math.max(mCrop.left + minWidth,
                        mCrop.right + dx));
            }
            if (mDragTop) {
                mCrop.top = Math.max(0, Math.min(mCrop.bottom - minHeight, mCrop.top + dy));
            }
            if (mDragBottom) {
                mCrop.bottom = Math.min(mImageSize.y, Math.max(mCrop.top + minHeight,
                        mCrop.bottom + dy));
            }
        }
    }
}
