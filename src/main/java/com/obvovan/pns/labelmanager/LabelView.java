// PLACEHOLDER: owned by editor
package com.obvovan.pns.labelmanager;

import android.content.Context;
import android.graphics.RectF;
import android.view.ActionMode;
import android.view.View;

import com.obvovan.pns.dialogmanager.FontParams;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase;

public class LabelView extends View {
    public boolean mSymbolDailogIsExit = false;

    public LabelView(Context context) {
        super(context);
    }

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

    public static void setSelectedObject(LBXObjectBase obj) {
    }

    public static void resetSelectedObject() {
    }

    public static float getScale() {
        return 1;
    }

    public static void setScale(float scale) {
    }

    public LBXObjectBase getSelectedObject() {
        return null;
    }

    public void update(boolean relayout) {
    }

    public void requestUpdate() {
    }

    public void finishEditText() {
    }

    public void postEdit() {
    }

    public boolean isEditing() {
        return false;
    }

    public boolean onPause() {
        return false;
    }

    public void fitHeight(float height) {
    }

    public void fit() {
    }

    public void setRealSize() {
    }

    public void focusTo(RectF rect) {
    }

    public void arrangePosition() {
    }

    public void onFontSelected(FontParams fontParams) {
    }
}
