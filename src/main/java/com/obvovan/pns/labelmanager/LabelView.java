package com.obvovan.pns.labelmanager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.brotherlibsmanager.R;
import com.obvovan.pns.dialogmanager.FontParams;
import com.obvovan.pns.lbxlibrarymanager.LBXFileWrapper;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase.LBXObjectType;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectExtendMethod;

import java.util.Arrays;

/**
 * Shows the label with its objects, lets the user scroll and zoom it, selects the object under a
 * tap and edits a text object in place through the edit box above the label.
 * <p>
 * The scale is the zoom against the label's real size (1 = as large as the printed label). The
 * selection is static: it outlives the view and stays set when the object leaves the label, until
 * resetSelectedObject or a tap changes it. A tap on the object already selected (or a double tap)
 * opens its editor: a text of a simple label is edited in place, the others are handed to the
 * listener.
 */
public class LabelView extends View {
    /**
     * true while the picture dialog of a photo slot is open; the owner clears it when the dialog
     * returns.
     */
    public boolean mSymbolDialogIsOpen = false;

    private static final float MIN_SCALE = 0.1f;
    private static final float MAX_SCALE = 8f;

    private static LBXObjectBase sSelectedObject;
    private static float sScale = 1;

    private LBXFileWrapper mLbx;
    private LabelViewListener mListener;
    private Util.Type mType;
    private EditText mEditText;
    private View mEditTextLayout;
    private TextView mScaleTextView;
    private LBXObjectBase mEditingObject;
    // The label's top-left corner in the view.
    private PointF mOffset = new PointF();
    private float mMargin;
    private Paint mPaint = new Paint();
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;

    public interface LabelViewListener {
        void onSelectedObjectChanged(LBXObjectBase oldObj, LBXObjectBase selectedObj, boolean isInLabel,
                boolean isSingleTap, boolean isDoubleTap);
        void onSoftKeyboardShown();
        void onClickedDate();
        void onClickedBarcode();
        void onClickedImage();
        void onClickedSymbol(LBXObjectBase obj);
        void onClickedFrame(LBXObjectBase obj);
        int getPaperColor();
        int getBottomHeight();
        void startSymbolDialog();
        void onEditTextBackKeyPressed();
        void onTextChanged(LBXObjectBase obj, String str);
        void onCopyCutActionModeDisappeared(ActionMode mode);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMargin = getResources().getDimension(R.dimen.label_image_left_margin);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY(), false);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                onTap(e.getX(), e.getY(), true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mOffset.offset(-distanceX, -distanceY);
                update(true);
                return true;
            }
        });
        mScaleGestureDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoom(sScale * detector.getScaleFactor(), detector.getFocusX(),
                                detector.getFocusY());
                        return true;
                    }
                });
    }

    /**
     * Joins the view to the label, its listener and the edit box and scale text of its layout.
     */
    void init(LBXFileWrapper lbx, LabelViewListener listener, Util.Type type, View editTextLayout,
            EditText editText, TextView scaleTextView) {
        mLbx = lbx;
        mListener = listener;
        mType = type;
        mEditTextLayout = editTextLayout;
        mEditText = editText;
        mScaleTextView = scaleTextView;
        // A selection left from another label is dropped.
        if (!Arrays.asList(lbx.getObjectList()).contains(sSelectedObject)) {
            sSelectedObject = null;
        }
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mEditingObject != null) {
                    LBXObjectExtendMethod.setTextString(mEditingObject, s.toString());
                    mLbx.updateLabel();
                    mListener.onTextChanged(mEditingObject, s.toString());
                    update(true);
                }
            }
        });
        mEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    mListener.onEditTextBackKeyPressed();
                    // The editing ends with the selection of its text.
                    if (sSelectedObject != mEditingObject) {
                        finishEditText();
                    }
                }
                return true;
            }
        });
        mEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                mListener.onCopyCutActionModeDisappeared(mode);
            }
        });
    }

    public static void setSelectedObject(LBXObjectBase obj) {
        sSelectedObject = obj;
    }

    public static void resetSelectedObject() {
        sSelectedObject = null;
    }

    public static float getScale() {
        return sScale;
    }

    public static void setScale(float scale) {
        sScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
    }

    public LBXObjectBase getSelectedObject() {
        return sSelectedObject;
    }

    /**
     * Redraws the label; arrange also brings it back into the view after its size changed.
     */
    public void update(boolean arrange) {
        if (arrange) {
            arrangePosition();
        }
        mScaleTextView.setText(Math.round(sScale * 100) + "%");
        invalidate();
    }

    public void requestUpdate() {
        post(new Runnable() {
            @Override
            public void run() {
                update(true);
            }
        });
    }

    /**
     * Ends the text editing; the text typed so far stays in the object.
     */
    public void finishEditText() {
        if (mEditingObject != null) {
            mEditingObject = null;
            hideSoftKeyboard();
            mEditTextLayout.setVisibility(View.GONE);
            mEditText.clearFocus();
            invalidate();
        }
    }

    /**
     * Opens the edit box on the selected text once the view is ready.
     */
    public void postEdit() {
        post(new Runnable() {
            @Override
            public void run() {
                startEditText(sSelectedObject);
            }
        });
    }

    public boolean isEditing() {
        return mEditingObject != null;
    }

    /**
     * Hides the keyboard; returns whether a text was being edited.
     */
    public boolean onPause() {
        hideSoftKeyboard();
        return isEditing();
    }

    /**
     * Zooms so that the label is as high as the given height (in pixels) and no wider than the
     * screen.
     */
    public void fitHeight(float height) {
        PointF size = mLbx.getLabelSize();
        float width = getResources().getDisplayMetrics().widthPixels - 2 * mMargin;
        setScale(Math.min(height / size.y, width / size.x));
        update(true);
    }

    /**
     * Zooms so that the whole label fills the view.
     */
    public void fit() {
        PointF size = mLbx.getLabelSize();
        setScale(Math.min((getWidth() - 2 * mMargin) / size.x,
                (getVisibleHeight() - 2 * mMargin) / size.y));
        update(true);
    }

    /**
     * Shows the label as large as it is printed.
     */
    public void setRealSize() {
        zoom(1, getWidth() / 2f, getVisibleHeight() / 2f);
    }

    /**
     * Scrolls the rectangle (pixels at the real size, as LBXObjectBase.getRect gives it) to the
     * middle of the view when it is not wholly in it.
     */
    public void focusTo(RectF rect) {
        RectF shown = new RectF(rect.left * sScale + mOffset.x, rect.top * sScale + mOffset.y,
                rect.right * sScale + mOffset.x, rect.bottom * sScale + mOffset.y);
        if (!new RectF(0, 0, getWidth(), getVisibleHeight()).contains(shown)) {
            mOffset.offset(getWidth() / 2f - shown.centerX(), getVisibleHeight() / 2f - shown.centerY());
        }
        update(true);
    }

    /**
     * Puts the label in the middle of the view along each side where it fits, else keeps its
     * edges from leaving the view's margins.
     */
    public void arrangePosition() {
        PointF size = mLbx.getLabelSize();
        mOffset.x = arrange(mOffset.x, size.x * sScale, getWidth());
        mOffset.y = arrange(mOffset.y, size.y * sScale, getVisibleHeight());
    }

    private float arrange(float offset, float length, float viewLength) {
        if (length + 2 * mMargin <= viewLength) {
            return (viewLength - length) / 2;
        }
        return Math.max(viewLength - length - mMargin, Math.min(mMargin, offset));
    }

    /**
     * Gives the selected text (or date) the font settings; a simple label is laid out again.
     */
    public void onFontSelected(FontParams fontParams) {
        LBXObjectBase obj = sSelectedObject;
        if (obj == null && mLbx.getObjectList().length > 0) {
            obj = mLbx.getObjectList()[0];
        }
        if (obj == null || (obj.getObjectType() != LBXObjectType.Text
                && obj.getObjectType() != LBXObjectType.Datetime)) {
            return;
        }
        LBXObjectExtendMethod.setTextFontName(obj, fontParams.getFontFileName());
        LBXObjectExtendMethod.setTextBold(obj, fontParams.isBold());
        LBXObjectExtendMethod.setTextItalic(obj, fontParams.isItalic());
        LBXObjectExtendMethod.setTextHorizontalAlignment(obj, fontParams.getAlign());
        LBXObjectExtendMethod.setTextSizePT(obj, fontParams.getFontSize() + "pt");
        mLbx.updateLabel();
        update(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleGestureDetector.onTouchEvent(event);
        if (!mScaleGestureDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(getResources().getColor(R.color.preview_background));
        PointF size = mLbx.getLabelSize();
        PointF sizePt = mLbx.getLabelSizePt();
        float pixelsPerPt = sScale * size.x / sizePt.x;
        canvas.save();
        canvas.translate(mOffset.x, mOffset.y);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mListener.getPaperColor());
        canvas.drawRect(0, 0, size.x * sScale, size.y * sScale, mPaint);

        // The margins the printer cannot print on.
        RectF print = mLbx.getPrintRectPt();
        canvas.save();
        canvas.clipOutRect(print.left * pixelsPerPt, print.top * pixelsPerPt,
                print.right * pixelsPerPt, print.bottom * pixelsPerPt);
        mPaint.setColor(getResources().getColor(R.color.out_of_label));
        canvas.drawRect(0, 0, size.x * sScale, size.y * sScale, mPaint);
        canvas.restore();

        for (LBXObjectBase obj : mLbx.getObjectList()) {
            obj.drawObject(canvas, sScale, false);
        }

        if (sSelectedObject != null) {
            RectF rect = sSelectedObject.getRect();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
            mPaint.setColor(getResources().getColor(
                    sSelectedObject == mEditingObject ? R.color.gray_line : R.color.light_blue));
            canvas.drawRect(rect.left * sScale, rect.top * sScale, rect.right * sScale,
                    rect.bottom * sScale, mPaint);
        }
        canvas.restore();
    }

    private float getVisibleHeight() {
        return getHeight() - mListener.getBottomHeight();
    }

    /**
     * Zooms to the scale keeping the label's point under (x, y) in place.
     */
    private void zoom(float scale, float x, float y) {
        float oldScale = sScale;
        setScale(scale);
        mOffset.x = x - (x - mOffset.x) * sScale / oldScale;
        mOffset.y = y - (y - mOffset.y) * sScale / oldScale;
        update(true);
    }

    /**
     * Selects the object under the point and tells the listener; a tap on the object already
     * selected opens its editor.
     */
    private void onTap(float x, float y, boolean isDoubleTap) {
        PointF size = mLbx.getLabelSize();
        float labelX = (x - mOffset.x) / sScale;
        float labelY = (y - mOffset.y) / sScale;
        boolean isInLabel = labelX >= 0 && labelY >= 0 && labelX <= size.x && labelY <= size.y;

        // The last object drawn lies on top; a frame, drawn first, is hit last.
        LBXObjectBase hit = null;
        LBXObjectBase[] objects = mLbx.getObjectList();
        for (int i = objects.length - 1; i >= 0 && hit == null; i--) {
            if (objects[i].getRect().contains(labelX, labelY)) {
                hit = objects[i];
            }
        }
        LBXObjectBase oldObj = sSelectedObject;
        if (mEditingObject != null && hit != mEditingObject) {
            finishEditText();
        }
        sSelectedObject = hit;
        update(false);
        mListener.onSelectedObjectChanged(oldObj, hit, isInLabel, !isDoubleTap, isDoubleTap);

        if (hit == null || hit != oldObj) {
            return;
        }
        // Of a template only the photo slot takes a new picture and a date its setting.
        if (LBXObjectBase.PHOTO_NAME.equals(hit.getObjectName())) {
            if (!mSymbolDialogIsOpen) {
                mSymbolDialogIsOpen = true;
                mListener.startSymbolDialog();
            }
            return;
        } else if (mType != Util.Type.SimpleLabel && hit.getObjectType() != LBXObjectType.Datetime) {
            return;
        }
        switch (hit.getObjectType()) {
            case Text:
                startEditText(hit);
                break;
            case Symbol:
                mListener.onClickedSymbol(hit);
                break;
            case Frame:
                mListener.onClickedFrame(hit);
                break;
            case Barcode:
                mListener.onClickedBarcode();
                break;
            case Image:
                mListener.onClickedImage();
                break;
            case Datetime:
                mListener.onClickedDate();
                break;
            default:
                break;
        }
    }

    private void startEditText(LBXObjectBase obj) {
        if (obj == null || obj.getObjectType() != LBXObjectType.Text || obj == mEditingObject) {
            return;
        }
        mEditingObject = null;
        mEditText.setText(LBXObjectExtendMethod.getTextString(obj));
        mEditText.setSelection(mEditText.length());
        mEditingObject = obj;
        mEditTextLayout.setVisibility(View.VISIBLE);
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        mListener.onSoftKeyboardShown();
        invalidate();
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }
}
