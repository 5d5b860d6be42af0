/*
 * Static helpers that the edit screen calls to open the font, barcode, date, symbol and crop
 * screens for a label object and to write their results back into it. Most act on the LabelView's
 * selected object and fall back to the first object in the LBX file when nothing is selected. Crop
 * rectangles travel through CommonPhoto's static crop rect: onClickedCrop stores the starting
 * rectangle before launching the crop screen, and onCropCompleted or the photo-selection methods
 * read the result afterwards, so those calls must follow a finished crop.
 */
package com.obvovan.ptouch.cablelabel.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Window;

import com.obvovan.pns.autolayout.ObjectManager;
import com.obvovan.pns.dialogmanager.BarcodeInputActivity;
import com.obvovan.pns.dialogmanager.BarcodeInputActivity.BarcodeInputDialogListener;
import com.obvovan.pns.dialogmanager.DateSettingActivity;
import com.obvovan.pns.dialogmanager.DateSettingActivity.DateSettingListener;
import com.obvovan.pns.dialogmanager.FontDialog;
import com.obvovan.pns.dialogmanager.FontDialog.FontDialogListener;
import com.obvovan.pns.dialogmanager.FontParams;
import com.obvovan.pns.labelmanager.LabelView;
import com.obvovan.pns.labelmanager.Util.Type;
import com.obvovan.pns.lbxlibrarymanager.LBXFileWrapper;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase.LBXObjectType;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectExtendMethod;
import com.obvovan.ptouch.cablelabel.BrCableLabelApp;
import com.obvovan.ptouch.cablelabel.Common;
import com.obvovan.ptouch.cablelabel.R;
import com.obvovan.ptouch.cablelabel.crop.ImageUtilityEx;
import com.obvovan.ptouch.cablelabel.photo.CommonPhoto;
import com.obvovan.ptouch.cablelabel.photo.CropImageActivity;

import java.io.File;
import java.util.Locale;

public class Actions {

    /**
     * Called when add image
     *
     * @param activity
     * @param isCrop   Whether the picture cut
     */
    public static void onClickedImage(Activity activity, Boolean isCrop) {
        // Starts SymbolDialog for a result under request code 18, passing the crop flag as the
        // CROP_FLAG extra; the calling activity handles the result.
        Intent intent = new Intent(activity, SymbolDialog.class);
        intent.putExtra("CROP_FLAG", isCrop);
        activity.startActivityForResult(intent, 18);
    }

    public static void onAddBarcode(Activity activity,
            BarcodeInputDialogListener barcodeInputListener, String protocol) {
        // A fresh barcode object carrying the chosen protocol is handed to BarcodeInputActivity,
        // and the input dialog opens only when setBarcode accepts it.
        LBXObjectBase objBarcode = new LBXObjectBase(
                LBXObjectType.Barcode);

        LBXObjectExtendMethod.setBarcodeProtocol(objBarcode, protocol);

        if (BarcodeInputActivity.setBarcode(objBarcode, protocol)) {
            BarcodeInputActivity.startBarcodeInputDialog(activity, barcodeInputListener);
        }
    }

    /**
     * Called when Barcode is clicked
     *
     * @param activity
     * @param view
     * @param barcodeInputListener
     */
    public static void onClickedBarcode(Activity activity, LabelView view,
            BarcodeInputDialogListener barcodeInputListener) {
        // A null selection yields a null type, so nothing happens unless a Barcode object is
        // selected; that object's own stored protocol is reused.
        LBXObjectBase objCurLBXObj = view.getSelectedObject();
        LBXObjectType type = objCurLBXObj != null ? objCurLBXObj.getObjectType() : null;

        if (LBXObjectType.Barcode == type) {
            if (BarcodeInputActivity.setBarcode(objCurLBXObj,
                    LBXObjectExtendMethod.getBarcodeProtocol(objCurLBXObj))) {
                BarcodeInputActivity.startBarcodeInputDialog(activity, barcodeInputListener);
            }
        }
    }

    public static void onClickedFont(Activity activity, LabelView view, LBXFileWrapper lbxFile,
            Type type, FontDialogListener mFontDialogListener) {
        // Ends in-place text editing first, so the object read next reflects the typed text.
        view.finishEditText();
        LBXObjectBase objCurLBXObj = view.getSelectedObject();

        if (null == objCurLBXObj) {
            objCurLBXObj = lbxFile.getObjectList()[0];
        }

        // Only Text and Datetime objects fill the font fields; any other type keeps the defaults
        // of a new FontParams and an empty size string, so no font size is set.
        LBXObjectType t = objCurLBXObj.getObjectType();
        FontParams objFontPara = new FontParams();
        String textSizePt = "";

        if (LBXObjectType.Text == t) {
            objFontPara.setFontFileName(LBXObjectExtendMethod.getTextFontName(objCurLBXObj));
            FontParams fp = LBXObjectExtendMethod.getTextFontParams(objCurLBXObj);
            objFontPara.setItalic(fp.isItalic());
            objFontPara.setBold(fp.isBold());
            objFontPara.setAlign(LBXObjectExtendMethod.getTextHorizontalAlignment(objCurLBXObj));
            textSizePt = LBXObjectExtendMethod.getTextSizePT(objCurLBXObj);
        } else if (LBXObjectType.Datetime == t) {
            objFontPara
                    .setFontFileName(LBXObjectExtendMethod.getDatetimeFontName(objCurLBXObj));
            objFontPara.setItalic(LBXObjectExtendMethod.getDatetimeItalic(objCurLBXObj));
            objFontPara.setBold(LBXObjectExtendMethod.getDatetimeBold(objCurLBXObj));
            textSizePt = LBXObjectExtendMethod.getDatetimeTextSizePT(objCurLBXObj);
        }

        // The size is stored with a unit suffix: for "10.5pt" or "10.5PT" the last two characters
        // are cut and 10.5 is parsed. A value without that suffix leaves the font size unset.
        if (textSizePt.toLowerCase(Locale.ENGLISH).endsWith("pt")) {
            objFontPara.setFontSize(Float.parseFloat(textSizePt.substring(0,
                    textSizePt.length() - 2)));
        }

        objFontPara.setFontPath(Common.FONTPATH);
        FontDialog.startFontDialog(activity, objFontPara, type, true, mFontDialogListener);
    }

    public static void onClickedCrop(Activity activity, LabelView view, LBXFileWrapper lbxFileWrapper) {
        view.finishEditText();
        LBXObjectBase objCurLBXObj = view.getSelectedObject();

        if (null == objCurLBXObj) {
            objCurLBXObj = lbxFileWrapper.getObjectList()[0];
        }

        String path;

        path = LBXObjectExtendMethod.getImagePath(objCurLBXObj);
        Rect rect = null;
        // An already cropped image reopens with its stored crop rect; otherwise the rect covers
        // the whole bitmap read from the image path, for example 0,0,640,480 for a 640x480 file.
        boolean bIsCropped = LBXObjectExtendMethod.getImageCropFlag(objCurLBXObj);

        if (bIsCropped) {
            rect = LBXObjectExtendMethod.getImageCropRect(objCurLBXObj);
        } else {
            Point _realImageSize = ImageUtilityEx.getBitmapSize(new File(path));
            rect = new Rect(0, 0, _realImageSize.x, _realImageSize.y);
        }

        // The starting rect goes through CommonPhoto's static state rather than the intent, and
        // onCropCompleted later reads the edited rect from the same place.
        CommonPhoto.setCropRect(rect);
        Intent intent = new Intent(activity, CropImageActivity.class);

        Rect visibleRect = new Rect();
        Window window = activity.getWindow();
        // The visible display frame's top is sent as the status bar height and its bottom as the
        // lower edge of the visible area, so the crop screen can lay itself out.
        window.getDecorView().getWindowVisibleDisplayFrame(visibleRect);
        // status bar height
        intent.putExtra("StatusBarHeight", visibleRect.top);
        // view top position
        intent.putExtra("SystemBarTop", visibleRect.bottom);
        intent.putExtra("imagePath",path);
        // The crop screen's result comes back to the activity under request code 16.
        activity.startActivityForResult(intent, 16);
    }

    public static void onCropCompleted(LabelView view, LBXFileWrapper lbxFileWrapper) {

        // Reads the rect the crop screen left in CommonPhoto, so this must run only after that
        // screen has finished.
        Rect resultCropRect = CommonPhoto.getCropRect();

        LBXObjectBase selectedObj = view.getSelectedObject();

        if (selectedObj == null) {
            selectedObj = lbxFileWrapper.getObjectList()[0];
        }
        RectF objRect = new RectF(resultCropRect.left, resultCropRect.top, resultCropRect.right,
                resultCropRect.bottom);
        LBXObjectExtendMethod.setImageCropRect(selectedObj, objRect);

        // The crop's width and height are fitted to the label's drawing area and turned into a
        // magnification, stored as a string; a 200x100 crop enters the fit as PointF(200,100).
        ObjectManager objectManager = new ObjectManager(lbxFileWrapper);
        PointF pointRealObjSize = new PointF(objRect.width(), objRect.height());
        pointRealObjSize = objectManager.getImageSizeFitToDrawRect(pointRealObjSize);
        float mag = objectManager.makeMagnification(pointRealObjSize);
        LBXObjectExtendMethod.setImageMagnification(selectedObj, String.valueOf(mag));
    }

    /**
     * after barcode dialog input complete, do something for object
     * 
     * @param activity
     * @param view
     * @param lbxFileWrapper
     * @param strBarcodeText
     * @param type
     */
    public static void onBarcodeInputCompleted(Activity activity, LabelView view,
            LBXFileWrapper lbxFileWrapper, String strBarcodeText, Type type) {
        LBXObjectBase objCurLBXObj = view.getSelectedObject();

        // A missing selection or a non-barcode selection ignores the entered text entirely.
        if (objCurLBXObj != null && objCurLBXObj.getObjectType().equals(LBXObjectType.Barcode)) {
            LBXObjectExtendMethod.setBarcodeText(objCurLBXObj, strBarcodeText);

            // Only SimpleLabel types re-run the label layout before the redraw; other label types
            // are only redrawn.
            if (type.equals(Type.SimpleLabel)) {
                ObjectManager objManager = new ObjectManager(lbxFileWrapper);
                objManager.updateLabelLayout();
            }
            view.update(true);
        }
    }

    public static void onClickedDate(Activity activity, LabelView view,
            LBXFileWrapper lbxFileWrapper, DateSettingListener dateSettingListener) {
        // Repeated quick taps are dropped by the multiple-click check on BrCableLabelApp.
        if (!BrCableLabelApp.isMultipleClicked()) {
            // Here the selection is read before finishEditText, the reverse of the order in
            // onClickedFont.
            LBXObjectBase objCurLBXObj = view.getSelectedObject();
            view.finishEditText();

            if (null == objCurLBXObj) {
                objCurLBXObj = lbxFileWrapper.getObjectList()[0];
            }
            DateSettingActivity.startDateDialog(activity, objCurLBXObj, dateSettingListener);
        }
    }

    /**
     * after photo selection, cropping or photo editor, edit selected image in LBX
     * 
     * @param activity
     * @param resultCode -1:because Crop, other :selected from phone
     * @param data
     * @param view
     * @return true: occurred some edit and need update view
     */
    public static boolean onPhotoSelection(Activity activity, int resultCode, Intent data,
            LabelView view) {
        boolean isModified = false;

        // do-while(false) acts as a breakable block: each break jumps to the return, and
        // isModified is true only when the update below succeeded.
        do {
            if (null == data) {
                break;
            }

            Bundle bundle = data.getExtras();

            if (null == bundle) {
                break;
            }

            LBXObjectBase selectedObj = view.getSelectedObject();
            String path = bundle.getString("IMAGE_URI");

            Rect objR = null;

            // RESULT_OK (-1) means the photo came back from cropping, so the crop rect is read
            // from CommonPhoto; any other code means the photo was picked directly, and the whole
            // bitmap, sized from the IMAGE_URI path, is used.
            if (resultCode == Activity.RESULT_OK) {
                objR = CommonPhoto.getCropRect();
            } else {
                Point _realImageSize = ImageUtilityEx.getBitmapSize(new File(path));
                objR = new Rect(0, 0, _realImageSize.x, _realImageSize.y);
            }

            RectF objRect = new RectF(objR.left, objR.top, objR.right, objR.bottom);

            // Only Image and Photo objects are updated; for any other selection the rect is
            // computed but discarded, and false is returned.
            if (null != selectedObj
                    && (selectedObj.getObjectType() == LBXObjectType.Image || selectedObj
                            .getObjectType() == LBXObjectType.Photo)) {
                // A false return from setImagePath is reported as out of memory; the alert
                // finishes the activity, and the method returns false.
                if (!LBXObjectExtendMethod.setImagePath(selectedObj, path)) {
                    Common.alertAndFinish(activity, R.string.out_of_memory);
                    break;
                }
                LBXObjectExtendMethod.setImageCropRect(selectedObj, objRect);
                isModified = true;
                break;
            }
        } while (false);
        return isModified;
    }

    /**
     * @param activity
     * @param resultCode
     * @param path the file path of photo
     * @param view
     */
    public static boolean onPhotoSelectionFinish(Activity activity, int resultCode,
            String path, LabelView view) {
        // Same steps as onPhotoSelection, but the photo path is passed in directly instead of
        // being unpacked from the intent extras, so there are no checks on data or bundle.
        boolean isModified = false;

        do {
            LBXObjectBase selectedObj = view.getSelectedObject();

            Rect objR = null;

            if (resultCode == Activity.RESULT_OK) {
                objR = CommonPhoto.getCropRect();
            } else {
                Point _realImageSize = ImageUtilityEx.getBitmapSize(new File(path));
                objR = new Rect(0, 0, _realImageSize.x, _realImageSize.y);
            }

            RectF objRect = new RectF(objR.left, objR.top, objR.right, objR.bottom);

            if (null != selectedObj
                    && (selectedObj.getObjectType() == LBXObjectType.Image || selectedObj
                            .getObjectType() == LBXObjectType.Photo)) {
                if (!LBXObjectExtendMethod.setImagePath(selectedObj, path)) {
                    Common.alertAndFinish(activity, R.string.out_of_memory);
                    break;
                }
                LBXObjectExtendMethod.setImageCropRect(selectedObj, objRect);
                isModified = true;
                break;
            }
        } while (false);
        return isModified;
    }

}
