/*
 * Reads printer connection details and label settings, builds printer SDK objects from them,
 * checks whether a printer is online and what tape it holds, and prints a rendered label image.
 * Shared preferences are the store between calls: getPreferences copies the working keys into
 * instance fields, and most public methods call it first so they act on fresh values. Label
 * templates are synced both ways: setLabelByPreferences pushes preferences into a template, and
 * setPreferencesByLabel writes a template's size, paper and orientation back. The static print
 * renders the image, then the instance print runs printFile on a worker thread. That thread stores
 * the result and posts message 2, which mHandler turns into an error dialog and a listener
 * callback.
 */
package com.obvovan.ptouch.cablelabel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.obvovan.pns.autolayout.ObjectManager;
import com.obvovan.pns.lbxlibrarymanager.LBXFileWrapper;
import com.obvovan.ptouch.cablelabel.edit.EditActivity;
import com.obvovan.ptouch.cablelabel.printersetting.ConnectionManagerInterface;
import com.obvovan.ptouch.cablelabel.printersetting.EsPrinterConnectInfo;
import com.obvovan.ptouch.cablelabel.printersetting.PrinterSettingActivity;
import com.obvovan.ptouch.sdk.LabelInfo;
import com.obvovan.ptouch.sdk.LabelParam;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;

import java.io.IOException;

/**
 * Communicates with the label printer.
 */
@SuppressLint("HandlerLeak")
public class PrinterCom {

    private static final int PT_DPI = 180;

    /**
     * Each check method sets this to false at its start and to true only when its check succeeds,
     * so getOnline reports the result of the last check.
     */
    private boolean isOnline = false;

    public boolean getOnline() {
        return isOnline;
    }

    /**
     * Set by the instance print and called from mHandler once the worker thread finishes.
     */
    private OnPrintResultListener mOnPrintResultListener;

    /**
     * Replaced with a new Printer by each check and by print; setPrinterInfo configures whichever
     * instance is current.
     */
    public Printer mPrinter;
    /**
     * Written by the worker thread or by checkPrinterIfOnline, and read by mHandler when message 2
     * arrives.
     */
    public PrinterStatus mPrintResult;
    public String mImagePath;
    public Activity mActivity;
    /**
     * Created without an explicit Looper, so it delivers on the looper of the thread that
     * constructs this object. Only what 2, posted by PrinterThread, is acted on; the code 1 given
     * to the SDK in print falls to the default branch.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    Common.progressDialogClose();
                    int messageId;
                    // A dialog is shown only on failure, but the listener is called on both
                    // outcomes with the copy count loaded by the last getPreferences.
                    if (PrinterInfo.ErrorCode.ERROR_NONE != mPrintResult.errorCode) {
                        messageId = getErrorMessageId(mPrintResult.errorCode);
                        Common.alertDialog(mActivity, messageId);
                    }
                    mOnPrintResultListener.onCompleted(PrinterInfo.ErrorCode.ERROR_NONE == mPrintResult.errorCode, mNumberOfCopies);
                    break;
                default:
                    break;
            }
        }
    };

    public interface OnPrintResultListener {
        void onCompleted(boolean isSuccess, int numberOfCopies);
    }

    /**
     * Recomputed from the stored paper size on each getPreferences call where connection info
     * exists; it picks the hs_ preference keys.
     */
    private boolean isHSTape = false;
    /**
     * Chooses the FLe wording for ERROR_FEED_OR_CASSETTE_EMPTY in getErrorMessageId.
     */
    private boolean isFle;

    /**
     * Compared with EditActivity.getCategoryName() to choose the FLe cut settings in
     * getPreferences.
     */
    private final String CF_FLE = "CF_FLe";

    private void setIsFle(boolean isFle) {
        this.isFle = isFle;
    }

    /**
     * Runs the blocking printFile call off the calling thread.
     */
    private class PrinterThread extends Thread {

        public void run() {

            // mPrintResult must be assigned before the message is sent, because the handler reads
            // it as soon as message 2 arrives.
            mPrintResult = mPrinter.printFile(mImagePath);

            Message message = mHandler.obtainMessage(2);
            mHandler.sendMessage(message);

            // Clears the flag that the static print checks, so a new print is accepted from this
            // point on.
            Common.setIsPrinting(false);
        }
    }

    /**
     * Static so the static resetCurrentSelectPrinter can use it; each constructor call reassigns
     * it, and resetCurrentSelectPrinter fills it lazily if it is still null.
     */
    static SharedPreferences mSharedPreferences;

    /**
     * Defaults that stay in force whenever getPreferences finds no connection info, because it
     * then leaves every field untouched.
     */
    PrinterInfo.Model mPrinterModel = PrinterInfo.Model.PT_E550W;
    String mIpAddress = "";
    PrinterInfo.Port mPort = null;
    String mMacAddress = "";
    int mNumberOfCopies = 1;

    int mLabelNameIndex = 0;
    boolean mIsAutoCut = true;
    boolean mIsHalfCut = true;
    boolean mIsChainPrinting = false;
    boolean mIsSpecialTape = false;
    LabelInfo.LabelColor mLabelColor = LabelInfo.LabelColor.UNSUPPORT;
    LabelInfo.LabelColor mFontColor = LabelInfo.LabelColor.UNSUPPORT;
    boolean mIsAutoLength = false;
    boolean mIsPortrait = false;
    boolean mIsInch;
    float mLabelLength = 0;

    Context mContext = null;

    public PrinterCom(Context context) {
        mContext = context;

        // mIsInch is loaded here as well, since getPreferences only refreshes it when connection
        // info exists.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mIsInch = mSharedPreferences.getBoolean("isUSA", false);
        isHSTape = false;
    }

    /**
     * Refreshes every settings field from the connection store and shared preferences. The stored
     * strings must parse: numberOfCopies and paperSize as integers, and paperSize must be a valid
     * index into LabelInfo.PT.values(), or parseInt or the array access throws.
     */
    public void getPreferences() {

        EsPrinterConnectInfo info = ConnectionManagerInterface.getDecodeData(mContext);
        if (info != null) {
            mIpAddress = info.getIpAddress();
            mPort = info.getPort(info.getPort());
            mMacAddress = info.getMacAddress();

            mPrinterModel = info.getModel(info.getModelName());
            // A model name that the connection info cannot map falls back to PT_E550W.
            if (mPrinterModel == null) {
                mPrinterModel = PrinterInfo.Model.PT_E550W;
                mLabelNameIndex = 0;
            }

            mNumberOfCopies = Integer.parseInt(mSharedPreferences.getString("numberOfCopies", "1"));
            mLabelNameIndex = Integer.parseInt(mSharedPreferences.getString("paperSize", PrinterSettingActivity.DEFAULT_MEDIA_PT));
            String paperSize = LabelInfo.PT.values()[mLabelNameIndex].toString();
            // isHSTape follows the stored paper size on every read.
            if (paperSize != null && paperSize.contains("HS")) {
                isHSTape = true;
            } else {
                isHSTape = false;
            }
            int labelIndex = Integer.parseInt(mSharedPreferences.getString("paperSize", PrinterSettingActivity.DEFAULT_MEDIA_PT));
            // The FLe category and paper index 19 take auto cut from "autoCutfle" and turn half
            // cut, chain printing and special tape off, whatever the other keys hold.
            if (CF_FLE.equals(EditActivity.getCategoryName()) || labelIndex == 19) {
                mIsAutoCut = mSharedPreferences.getBoolean("autoCutfle", false);
                mIsHalfCut = false;
                mIsChainPrinting = false;
                mIsSpecialTape = false;
            } else {
                if (isHSTape) {
                    // HS tape keeps its own keys with its own defaults: auto cut off and special
                    // tape on.
                    mIsAutoCut = mSharedPreferences.getBoolean("hs_autoCut", false);
                    mIsHalfCut = mSharedPreferences.getBoolean("hs_halfCut", false);
                    mIsChainPrinting = mSharedPreferences.getBoolean("hs_chainPrinting", false);
                    mIsSpecialTape = mSharedPreferences.getBoolean("hs_specialTape", true);
                } else {
                    // Ordinary tape defaults to auto cut and half cut on.
                    mIsAutoCut = mSharedPreferences.getBoolean("autoCut", true);
                    mIsHalfCut = mSharedPreferences.getBoolean("halfCut", true);
                    mIsChainPrinting = mSharedPreferences.getBoolean("chainPrinting", false);
                    mIsSpecialTape = mSharedPreferences.getBoolean("specialTape", false);
                }
            }
            mIsAutoLength = mSharedPreferences.getBoolean("autoLength", false);
            mIsPortrait = mSharedPreferences.getBoolean("portrait", false);
            // valueOf throws IllegalArgumentException if the stored string is not a LabelColor
            // constant name.
            mLabelColor = LabelInfo.LabelColor.valueOf(mSharedPreferences.getString("labelColor", LabelInfo.LabelColor.UNSUPPORT.toString()));
            mFontColor = LabelInfo.LabelColor.valueOf(mSharedPreferences.getString("labelFontColor", LabelInfo.LabelColor.UNSUPPORT.toString()));
            mIsInch = mSharedPreferences.getBoolean("isUSA", false);
            // An empty stored height becomes 0; otherwise it is parsed, so "24" gives 24.0, in
            // inches or millimetres according to mIsInch.
            if (("").equals(mSharedPreferences.getString("paperHeight", ""))) {
                mLabelLength = 0;
            } else {
                mLabelLength = Float.parseFloat(mSharedPreferences.getString("paperHeight", ""));
            }
        }
    }

    //重置当前选择的打印机信息
    public static void resetCurrentSelectPrinter(Context context) {
        // Snapshots the connected printer's model, name, IP address and port into the "current*"
        // keys, which setCurrentSelectPrinter later writes back. The static field may be null if
        // no PrinterCom was built yet, hence the lazy fill.
        if (mSharedPreferences == null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
    //从设备连接好的打印机中取

        EsPrinterConnectInfo info = ConnectionManagerInterface.getDecodeData(context);
        // With no connection info there is nothing to snapshot, and the keys keep their old
        // values.
        if (info == null) {
            return;
        }
        String model = info.getModelName();
        String printModel = info.getPrinterName();
        String ipAddress = info.getIpAddress();
        String connectionKind = info.getPort();

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("currentModelName", model);
        editor.putString("currentPrinterName", printModel);
        editor.putString("currentIPAddress", ipAddress);
        editor.putString("currentPort", connectionKind);
        editor.commit();
    }

    //根据当前选择的打印机设置配置内容
    private void setCurrentSelectPrinter() {
        // Writes the "current*" snapshot back into the stored connection info so the chosen
        // printer is restored; the MAC address keeps whatever the connection info already holds.
        // When no current model is stored, the current connection is snapshotted instead. A
        // missing port key defaults to "SERIES".
        EsPrinterConnectInfo info = ConnectionManagerInterface.getDecodeData(mContext);
        String printModel = mSharedPreferences.getString("currentPrinterName", "");
        String model = mSharedPreferences.getString("currentModelName", "");
        String ipAddress = mSharedPreferences.getString("currentIPAddress", "");
        String connectionKind = mSharedPreferences.getString("currentPort", "SERIES");

        if (!(model.equals(""))) {
            info.setModelName(model);
            info.setPrinterName(printModel);
            info.setIpAddress(ipAddress);
            info.setPort(connectionKind);
            try {
                // A failed save is only logged, and the stored connection info stays as it was.
                ConnectionManagerInterface.saveEncodeData(mContext, info);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            resetCurrentSelectPrinter(mContext);
        }
    }

    /**
     * Copies the user's own choices back into the working keys, defaulting auto length to on,
     * height to "24" and portrait to off. It then restores the selected printer. The commit
     * happens first, so the preferences are written before setCurrentSelectPrinter runs.
     */
    public void resetPreferencesByUser() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("autoLength", mSharedPreferences.getBoolean("autoLengthSetbyUser", true));
        editor.putString("paperSize", mSharedPreferences.getString("paperSizeSetByUser", PrinterSettingActivity.DEFAULT_MEDIA_PT));
        editor.putString("paperHeight", mSharedPreferences.getString("lengthSetbyUser", "24"));
        editor.putBoolean("portrait", mSharedPreferences.getBoolean("portraitSetbyUser", false));
        editor.commit();

        setCurrentSelectPrinter();
    }

    /**
     * Pushes the current preferences into a label template: model and label name, a printer set up
     * with the label info, the margins, the size (only when isPaperSizeChanged is true), auto
     * length, orientation and colors.
     */
    public void setLabelByPreferences(LBXFileWrapper lbx, boolean isPaperSizeChanged) {
        getPreferences();

        lbx.setPrinterModelName(mPrinterModel.toString());
        String labelName = getLabelName(mPrinterModel, mLabelNameIndex);
        lbx.setLabelName(mPrinterModel.toString(), labelName);

        // This Printer is never connected; it only lets the SDK derive the LabelParam for this
        // model and label index.
        Printer printer = new Printer();
        PrinterInfo printerInfo = printer.getPrinterInfo();
        printerInfo.printerModel = mPrinterModel;
        printer.setPrinterInfo(printerInfo);

        LabelInfo labelInfo = new LabelInfo();
        labelInfo.labelNameIndex = mLabelNameIndex;
        labelInfo.isAutoCut = mIsAutoCut;
        labelInfo.isHalfCut = mIsHalfCut;
        labelInfo.isSpecialTape = mIsSpecialTape;
        labelInfo.isEndCut = !mIsChainPrinting;
        labelInfo.labelColor = mLabelColor;
        labelInfo.labelFontColor = mFontColor;

        printer.setLabelInfo(labelInfo);
        lbx.setPrinter(printer);

        LabelParam labelParam = printer.getLabelParam();
        // The SDK gives physical offsets in printer pixels, and the template wants points.
        PointF marginPix = new PointF(labelParam.physicalOffsetX, labelParam.physicalOffsetY);
        PointF marginPt = getMarginPT(LBXFileWrapper.getPrinterDpi(), marginPix);
        lbx.setMarginPt(marginPt.x, marginPt.y);

        if (isPaperSizeChanged) {
            if (mIsInch) {
                // When the SDK reports a labelLength of 0 and auto length is off, the stored
                // height sets the length. It is passed as is because it is already stored in the
                // display unit. Otherwise the SDK paper length is used, converted from mm for inch
                // mode.
                if (!mIsAutoLength && labelParam.labelLength == 0) {
                    lbx.setLabelSizeInch(labelParam.paperWidth / LBXFileWrapper.MM_PER_INCH, mLabelLength);
                } else {
                    lbx.setLabelSizeInch(labelParam.paperWidth / LBXFileWrapper.MM_PER_INCH, labelParam.paperLength / LBXFileWrapper.MM_PER_INCH);
                }
            } else {
                if (!mIsAutoLength && labelParam.labelLength == 0) {
                    lbx.setLabelSizeMM(labelParam.paperWidth, mLabelLength);
                } else {
                    lbx.setLabelSizeMM(labelParam.paperWidth, labelParam.paperLength);
                }
            }
        }


        // Auto length is applied only to a label whose SDK labelLength is 0; any other label is
        // fixed length even if the preference is on.
        if (mIsAutoLength && labelParam.labelLength == 0) {
            lbx.setAutoLength(true);
        } else {
            lbx.setAutoLength(false);
        }

        if (mIsPortrait) {
            lbx.setOrientation("portrait");
        } else {
            lbx.setOrientation("landscape");
        }
        // Colors missing from the map fall back to the UNSUPPORT entry.
        Integer labelColorValue = com.obvovan.pns.Common.labelColorMap.get(mLabelColor);
        if (labelColorValue == null) {
            labelColorValue = com.obvovan.pns.Common.labelColorMap.get(LabelInfo.LabelColor.UNSUPPORT);
        }
        // For an opaque color such as 0xFF112233, toHexString gives "ff112233", and substring(2)
        // drops the alpha byte, leaving "112233".
        String labelColorValueHex = Integer.toHexString(labelColorValue).substring(2);
        lbx.setLabelColor(labelColorValueHex);
        Integer inkColorValue = com.obvovan.pns.Common.fontColorMap.get(mFontColor);
        if (inkColorValue == null) {
            inkColorValue = com.obvovan.pns.Common.fontColorMap.get(LabelInfo.LabelColor.UNSUPPORT);
        }
        String inkColorValueHex = Integer.toHexString(inkColorValue).substring(2);
        lbx.setInkColor(inkColorValueHex);
    }

    /**
     * Copies a template's settings back into the working preferences: the paper index, auto
     * length, height in the display unit and orientation. It also decides whether to restore the
     * selected printer or switch the connection info to the template's model.
     */
    public void setPreferencesByLabel(LBXFileWrapper lbx, boolean isUsedUserSetting, boolean isNewTemplate) {
        getPreferences();

        Float lengthPt;
        boolean isPortrait;
        String paperHeight;
        // The label length lies along x in landscape and along y in portrait.
        if (lbx.getOrientation().equals("landscape")) {
            lengthPt = lbx.getLabelSizePt().x;
            isPortrait = false;
        } else {
            lengthPt = lbx.getLabelSizePt().y;
            isPortrait = true;
        }

        Float length;
        if (mIsInch) {
            // Adding 0.005 and keeping four characters rounds to two decimals for values under 10.
            // For example, 1.996 becomes 2.001, whose text "2.001" is cut to "2.00".
            length = (lengthPt / LBXFileWrapper.PT_PER_INCH + 0.005f);
            paperHeight = length.toString().substring(0, 4);
        } else {
            // Converts points to millimetres and rounds to the nearest millimetre. For example,
            // 85.04 pt is 30.0 mm; adding 0.5 gives 30.5, and intValue yields "30".
            length = (float) (lengthPt * 25.4 / 72 + 0.5);
            paperHeight = String.valueOf(length.intValue());
        }

        String modelName = lbx.getPrinterModelName();
        String labelName = lbx.getLabelName();
        // User settings and new templates keep the printer the user chose rather than the one the
        // template names.
        if (isUsedUserSetting || isNewTemplate) {
            setCurrentSelectPrinter();
        } else {
            EsPrinterConnectInfo info = ConnectionManagerInterface.getDecodeData(mContext);
            // A template with no model name keeps the current printer, as below.
            PrinterInfo.Model fileModel = "".equals(modelName) ? null : PrinterInfo.Model.valueOf(modelName);

            // When no snapshot exists yet but a printer is connected, the snapshot is taken and
            // the connected model name is used for the comparison.
            String model = mSharedPreferences.getString("currentModelName", "");
            if (model.equals("") && info != null) {
                resetCurrentSelectPrinter(mContext);
                model = info.getModelName();
            }
            // If the template's model differs from the connected one, the connection info is
            // rewritten to the template's model. Underscores become dashes, the IP is cleared and
            // the port is set to "SERIES", so the printer has to be reconnected.
            // With no printer chosen yet there is no connection info to rewrite.
            if (info != null && fileModel != null && !(info.getModel(model)).equals(fileModel)) {
                String repModelName = modelName.replace("_", "-");
                info.setModelName(repModelName);
                info.setPrinterName(repModelName);
                info.setIpAddress("");
                info.setPort("SERIES");

                try {
                    ConnectionManagerInterface.saveEncodeData(mContext, info);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                setCurrentSelectPrinter();
            }
        }
        // A template without a model or label name is described by the current preferences
        // instead.
        if ("".equals(modelName) || "".equals(labelName)) {
            modelName = mPrinterModel.toString();
            labelName = getLabelName(mPrinterModel, mLabelNameIndex);
        }

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (!isUsedUserSetting) {
            // For the listed models, labelName must be a LabelInfo.PT constant name, or valueOf
            // throws; other models map to index 0.
            int labelIndex = getLabelIndex(PrinterInfo.Model.valueOf(modelName), labelName);
            if (isNewTemplate) {
                // A new template gets a printer for the current model and the template's label
                // index, with fresh margins and DPI. The length is also set again after removing
                // the rounding offset, so 30.5 becomes 30.0 mm.
                Printer printer = new Printer();
                PrinterInfo printerInfo = printer.getPrinterInfo();
                printerInfo.printerModel = mPrinterModel;
                printer.setPrinterInfo(printerInfo);
                LabelInfo labelInfo = new LabelInfo();
                labelInfo.labelNameIndex = labelIndex;
                printer.setLabelInfo(labelInfo);
                lbx.setPrinter(printer);
                LabelParam labelParam = printer.getLabelParam();
                PointF marginPix = new PointF(labelParam.physicalOffsetX, labelParam.physicalOffsetY);
                PointF marginPt = getMarginPT(LBXFileWrapper.getPrinterDpi(), marginPix);
                lbx.setMarginPt(marginPt.x, marginPt.y);
                lbx.setPrinterModelName(printerInfo.printerModel.toString());
                lbx.setPrintDpi(LBXFileWrapper.getPrinterDpi().x);
                if (mIsInch) {
                    lbx.setLabelSizeInch(labelParam.paperWidth / LBXFileWrapper.MM_PER_INCH, length - 0.005f);
                } else {
                    lbx.setLabelSizeMM(labelParam.paperWidth, length - 0.5f);
                }
            }
            editor.putString("paperSize", String.valueOf(labelIndex));
            boolean isAutoLength = lbx.getAutoLength();
            editor.putBoolean("autoLength", isAutoLength);
            editor.putString("paperHeight", paperHeight);
        } else {
            // With user settings the template is not read for paper or length; the user's saved
            // values are restored, and PrinterSettingActivity handles the height.
            editor.putString("paperSize", mSharedPreferences.getString("paperSizeSetByUser", PrinterSettingActivity.DEFAULT_MEDIA_PT));
            editor.putBoolean("autoLength", mSharedPreferences.getBoolean("autoLengthSetbyUser", true));
            PrinterSettingActivity.updateToPaperHeightByUser(mContext);
        }
        // Orientation always follows the template, in both branches.
        editor.putBoolean("portrait", isPortrait);
        editor.commit();
        // Runs after the commit, so Common sees the preferences just written.
        Common.setPrinterInfoToLbx(lbx);
    }

    public boolean getIsAutoLength() {
        // Rereads the preferences, so the result reflects any write made since the last call.
        getPreferences();
        return mIsAutoLength;
    }

    public void setIsAutoLength(boolean isAutoLength) {
        // Writes the preference only; the field changes on the next getPreferences call.
        mSharedPreferences.edit().putBoolean("autoLength", isAutoLength).commit();
    }

    /**
     * Asks the printer for the loaded tape and returns its index, or -1 if there is no connection
     * info or the printer reports -1. On success the index is stored in both the working and the
     * user paper size keys, and the colors are stored too. Synchronized with checkPrinterIfOnline
     * because both replace and use mPrinter.
     */
    @SuppressLint("NewApi")
    public synchronized int checkMediaInPrinter() {
        isOnline = false;

        mPrinter = new Printer();

        int label = -1;

        if (setPrinterInfo()) {
            label = mPrinter.checkLabelInPrinter();
        }
        if(label!=-1){
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("paperSize", Integer.toString(label));
            editor.putString("paperSizeSetByUser", Integer.toString(label));

            // Reads the label info that mPrinter holds after the check to get the tape and ink
            // colors.
            LabelInfo lp = mPrinter.getLabelInfo();
            LabelInfo.LabelColor labelColor = lp.labelColor;
            LabelInfo.LabelColor fontColor = lp.labelFontColor;
            boolean isSetColor = mSharedPreferences.getBoolean("SetColor", true);
            // When "SetColor" is off, the detected colors are ignored and white tape with black
            // ink is stored.
            if (isSetColor) {
                editor.putString("labelColor", labelColor.toString());
                editor.putString("labelFontColor", fontColor.toString());
            } else {
                editor.putString("labelColor", LabelInfo.LabelColor.WHITE.toString());
                editor.putString("labelFontColor", LabelInfo.LabelColor.BLACK.toString());
            }
            editor.commit();
            isOnline = true;
        }

        return label;
    }

    /**
     * Reports the printer as online when its status reads no error or only a wrong label, so a
     * reachable printer with other tape still counts as online. endCommunication runs after the
     * status read whenever setup succeeded.
     */
    @SuppressLint("NewApi")
    public synchronized boolean checkPrinterIfOnline() {
        isOnline = false;

        mPrinter = new Printer();

        if (this.setPrinterInfo()) {
            mPrinter.startCommunication();
            mPrintResult = mPrinter.getPrinterStatus();
            if (mPrintResult.errorCode == PrinterInfo.ErrorCode.ERROR_NONE
                    || mPrintResult.errorCode == PrinterInfo.ErrorCode.ERROR_WRONG_LABEL) {
                mPrinter.endCommunication();
                isOnline = true;
            }
            mPrinter.endCommunication();
        }

        return isOnline;
    }

    /**
     * Fills mPrinter, which the caller must already have created, with the connection details and
     * the print and label settings from the current preferences. It returns false without changing
     * mPrinter when there is no stored connection info. The local Printer only supplies a starting
     * PrinterInfo.
     */
    @SuppressLint("NewApi")
    public boolean setPrinterInfo() {
        boolean result = false;

        getPreferences();

        EsPrinterConnectInfo info = ConnectionManagerInterface.getDecodeData(mContext);
        if (info != null) {
            Printer printer = new Printer();
            PrinterInfo printerInfo = printer.getPrinterInfo();

            PrinterInfo.Model model = info.getModel(info.getModelName());
            printerInfo.printerModel = model;
            // The stored port string is mapped to the SDK Port enum by the connection info.
            printerInfo.port = info.getPort(info.getPort());

            printerInfo.ipAddress = info.getIpAddress();
            printerInfo.macAddress = info.getMacAddress();

            printerInfo.printMode = PrinterInfo.PrintMode.ORIGINAL;
            printerInfo.halftone = PrinterInfo.Halftone.ERRORDIFFUSION;

            if (mIsPortrait) {
                printerInfo.orientation = PrinterInfo.Orientation.PORTRAIT;
            } else {
                printerInfo.orientation = PrinterInfo.Orientation.LANDSCAPE;
            }

            printerInfo.align = PrinterInfo.Align.CENTER;

            printerInfo.valign = PrinterInfo.VAlign.MIDDLE;

            printerInfo.numberOfCopies = mNumberOfCopies;

            mPrinter.setPrinterInfo(printerInfo);

            LabelInfo label = new LabelInfo();
            String printerName = info.getPrinterName();

            int maxLabelNameIndex = PrinterSettingActivity.PAPER_SIZE_LIST_LENGTH_PT;
            // The clamp limit comes from the printer name rather than the model name: models in
            // the 800-and-up list allow the longer paper list.
            switch (info.getModel(printerName)) {
                case PT_D800W:
                case PT_E850TKW:
                case PT_P900W:
                case PT_P950NW:
                case PT_E800W:
                    maxLabelNameIndex = PrinterSettingActivity.PAPER_SIZE_LIST_LENGTH_PT_800UP;
                    break;
                default:
                    break;
            }

            // An index beyond the model's list is clamped to its last entry; with a list of 12,
            // index 15 becomes 11. Only the field changes, not the stored preference.
            if (mLabelNameIndex > (maxLabelNameIndex - 1)) {
                mLabelNameIndex = maxLabelNameIndex - 1;
            }
            label.labelNameIndex = mLabelNameIndex;
            label.isAutoCut = mIsAutoCut;
            label.isHalfCut = mIsHalfCut;
            label.isSpecialTape = mIsSpecialTape;
            label.isEndCut = !mIsChainPrinting;
            label.labelColor = mLabelColor;
            label.labelFontColor = mFontColor;
            mPrinter.setLabelInfo(label);
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Stores the listener, image path and activity, configures a new Printer and starts the worker
     * thread. It returns at once; the result arrives through mHandler. The result of
     * setPrinterInfo is not checked here.
     */
    public void print(String imagePath, Activity activity, final OnPrintResultListener listener) {
        mOnPrintResultListener = listener;
        mPrinter = new Printer();
        mPrinter.setMessageHandle(mHandler, 1);

        setPrinterInfo();

        mImagePath = imagePath;
        mActivity = activity;

        PrinterThread printThread = new PrinterThread();
        printThread.start();
    }

    /**
     * For the listed models, the index selects a LabelInfo.PT constant and must be in range; any
     * other model gets the PT constant at position 5.
     */
    private String getLabelName(PrinterInfo.Model model, int labelSizeIndex) {
        String labelName;
        switch (model) {
            case PT_P750W:
            case PT_E550W:
            case PT_E800W:
            case PT_E850TKW:
            case PT_D800W:
            case PT_P900W:
            case PT_P950NW:
                labelName = LabelInfo.PT.values()[labelSizeIndex].toString();
                break;
            default:
                labelName = LabelInfo.PT.values()[5].toString();
                break;
        }
        return labelName;
    }

    /**
     * Inverse of getLabelName for the listed models; any other model yields 0.
     */
    public int getLabelIndex(PrinterInfo.Model model, String labelName) {
        int labelIndex;
        switch (model) {
            case PT_P750W:
            case PT_E550W:
            case PT_E800W:
            case PT_E850TKW:
            case PT_D800W:
            case PT_P900W:
            case PT_P950NW:
                labelIndex = LabelInfo.PT.valueOf(labelName).ordinal();
                break;
            default:
                labelIndex = 0;
                break;
        }
        return labelIndex;
    }

    /**
     * Finds the position of labelSizeIndex in the current model's value list and returns the
     * display string at the same position in the unit-specific list. If no value matches, position
     * 0 is used, and with duplicate values the last match wins.
     */
    public String getLabelName(Resources res, int labelSizeIndex){
        getPreferences();
        String[] labelSizeValueList = Common.getLabelSizeValueList(mPrinterModel, res);
        int index = 0;
        for (int i = 0; i < labelSizeValueList.length; i++) {
            if (labelSizeIndex == Integer.parseInt(labelSizeValueList[i])) {
                index = i;
            }
        }
        return Common.getLabelSizeList(mPrinterModel, mIsInch, res)[index];
    }

    /**
     * Joins the model and series codes as lowercase hex: PT_E550W gives "66" + "30" = "6630", and
     * an unlisted model gives "0" + "0" = "00".
     */
    public String getPrinterCode(){
        getPreferences();
        int model_code = 0;
        int series_code = 0;
        switch (mPrinterModel) {
            case PT_E550W:
                model_code = 0x66;
                series_code = 0x30;
                break;
            case PT_P750W:
                model_code = 0x68;
                series_code = 0x30;
                break;
            case PT_E800W:
                model_code = 0x74;
                series_code = 0x30;
                break;
            case PT_P900W:
                model_code = 0x6f;
                series_code = 0x30;
                break;
            case PT_P950NW:
                model_code = 0x70;
                series_code = 0x30;
                break;
            case PT_D800W:
                model_code = 0x6e;
                series_code = 0x30;
                break;
            case PT_E850TKW:
                model_code = 0x6d;
                series_code = 0x30;
                break;
            default:
                break;
        }

        return Integer.toHexString(model_code) + Integer.toHexString(series_code);
    }

    /**
     * Entry point for printing a template. It refuses while a print is running or when checkSdCard
     * reports less than 2, answering the listener with false and 0 copies. Otherwise it sets the
     * printing flag, renders the image at printer DPI and starts the instance print. The flag is
     * cleared here only on a render error, and otherwise by PrinterThread.
     */
    public static void print(Activity activity, LBXFileWrapper lbx, boolean isSimpleLabel, boolean isFle, final OnPrintResultListener listener) {
        if (Common.getIsPrinting()) {
            listener.onCompleted(false, 0);
        } else {
            if (FileUtility.checkSdCard(activity) < 2) {
                Common.alertDialog(activity, R.string.ERROR_OUT_OF_MEMORY);
                listener.onCompleted(false, 0);
                return;
            }

            Common.setIsPrinting(true);
            Common.progressDialog(activity, R.string.printing);

            PrinterCom printerCom = new PrinterCom(activity);
            printerCom.setIsFle(isFle);
            PointF printDpi = LBXFileWrapper.getPrinterDpi();
            // The template is switched to printer DPI, and simple labels are laid out again, so
            // the rendered image matches the printer's pixel grid.
            lbx.setDisplayDpi(printDpi);
            if (isSimpleLabel) {
                ObjectManager objectManager = new ObjectManager(lbx);
                objectManager.updateLabelLayout();
            }
            int errMsgId = Common.createPrintImage(activity, lbx, printerCom.getPrintSize());

            WindowManager wm = activity.getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            // Switches back to the screen's DPI and lays simple labels out again, so the on-screen
            // template is not left at print scale.
            lbx.setDeviceDpi(dm);
            if (isSimpleLabel) {
                ObjectManager objectManager = new ObjectManager(lbx);
                objectManager.updateLabelLayout();
            }
            if (errMsgId != 0) {
                Common.progressDialogClose();
                Common.alertDialog(activity, errMsgId);
                listener.onCompleted(false, 0);
                Common.setIsPrinting(false);
            } else {
                printerCom.print(Common.getPrintImageFilePath(activity), activity, listener);
            }

        }
    }

    /**
     * Returns the printable image area for the current settings, with the tape length on x and the
     * tape width on y, matching the landscape image that Common.createPrintImage renders.
     */
    private Point getPrintSize() {
        Point size = new Point();
        getPreferences();
        Printer printer = new Printer();
        PrinterInfo printerInfo = printer.getPrinterInfo();
        printerInfo.printerModel = mPrinterModel;
        printer.setPrinterInfo(printerInfo);

        LabelInfo labelInfo = new LabelInfo();
        labelInfo.labelNameIndex = mLabelNameIndex;
        labelInfo.isAutoCut = mIsAutoCut;
        labelInfo.isHalfCut = mIsHalfCut;
        labelInfo.isSpecialTape = mIsSpecialTape;
        labelInfo.isEndCut = !mIsChainPrinting;
        labelInfo.labelColor = mLabelColor;
        labelInfo.labelFontColor = mFontColor;
        printer.setLabelInfo(labelInfo);
        LabelParam labelParam = printer.getLabelParam();
        size.x = labelParam.imageAreaLength;
        size.y = labelParam.imageAreaWidth;

        return size;
    }

    /**
     * Maps an SDK error code to a message string. All connection and address errors share the
     * communication message, and any code not listed gives the unknown-error message.
     */
    private int getErrorMessageId(PrinterInfo.ErrorCode errorCode) {
        int messageId = R.string.ERROR_COMMUNICATION_ERROR;

        switch (errorCode) {
            case ERROR_PAPER_EMPTY:
                messageId = R.string.ERROR_PAPER_EMPTY;
                break;
            case ERROR_BATTERY_EMPTY:
                messageId = R.string.ERROR_BATTERY_EMPTY;
                break;
            case ERROR_COVER_OPEN:
                messageId = R.string.ERROR_COVER_OPEN;
                break;
            case ERROR_NO_CASSETTE:
                messageId = R.string.ERROR_NO_CASSETTE;
                break;
            case ERROR_FEED_OR_CASSETTE_EMPTY:
                messageId = isFle ? R.string.ERROR_FEED_OR_CASSETTE_EMPTY_FLE : R.string.ERROR_FEED_OR_CASSETTE_EMPTY;
                break;
            case ERROR_PAPER_JAM:
                messageId = R.string.ERROR_PAPER_JAM;
                break;
            case ERROR_WRONG_LABEL:
                messageId = R.string.ERROR_WRONG_LABEL;
                break;
            case ERROR_BUFFER_FULL:
                messageId = R.string.ERROR_BUFFER_FULL;
                break;
            case ERROR_BUSY:
                messageId = R.string.ERROR_BUSY;
                break;
            case ERROR_HIGH_VOLTAGE_ADAPTER:
                messageId = R.string.ERROR_HIGH_VOLTAGE_ADAPTER;
                break;
            case ERROR_CONNECT_SOCKET_FAILED:
            case ERROR_CREATE_SOCKET_FAILED:
            case ERROR_NOT_MATCH_ADDRESS:
            case ERROR_NO_ADDRESS:
            case ERROR_BROTHER_PRINTER_NOT_FOUND:
            case ERROR_NOT_SAME_MODEL:
            case ERROR_COMMUNICATION_ERROR:
                messageId = R.string.ERROR_COMMUNICATION_ERROR;
                break;
            case ERROR_OUT_OF_MEMORY:
                messageId = R.string.ERROR_OUT_OF_MEMORY;
                break;
            case ERROR_OVERHEAT:
                messageId = R.string.ERROR_OVERHEAT_HIGHT;
                break;
            default:
                messageId = R.string.ERROR_UNKNOWN;
                break;
        }

        return messageId;
    }

    /**
     * Converts pixels to points on each axis as pixels × PT_PER_INCH / dpi; for example, 18 px at
     * 180 dpi is 0.1 inch, which is 0.1 × PT_PER_INCH points.
     */
    private PointF getMarginPT(PointF printerDpi, PointF marginPix) {
        PointF marginPT = new PointF();
        marginPT.x = (marginPix.x * LBXFileWrapper.PT_PER_INCH / printerDpi.x);
        marginPT.y = (marginPix.y * LBXFileWrapper.PT_PER_INCH / printerDpi.y);
        return marginPT;
    }
}
