package com.obvovan.ptouch.cablelabel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.ViewConfiguration;

import com.obvovan.pns.lbxlibrarymanager.LBXFileWrapper;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase.LBXObjectType;
import com.obvovan.ptouch.cablelabel.cloud.PrintLogUploader;
import com.obvovan.ptouch.cablelabel.printersetting.ConnectionManagerInterface;
import com.obvovan.ptouch.cablelabel.printersetting.EsPrinterConnectInfo;
import com.obvovan.ptouch.cablelabel.printersetting.PrinterSettingActivity;
import com.obvovan.ptouch.escloud.EsCloudConnection;
import com.obvovan.ptouch.sdk.LabelInfo;
import com.obvovan.ptouch.sdk.LabelParam;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;

import org.json.JSONException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Paths, dialogs, permission and file helpers shared by the screens of the app.
 */
public class Common {

    /** Root of the external storage, without a trailing "/". */
    public static final String EXTERNAL_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getPath();
    /**
     * Folder of the app's labels, ending with "/": ROOT_PATH/<contentType>/... holds the label
     * content, ROOT_PATH/save/ and ROOT_PATH/history/ the saved labels and the print log.
     */
    public static final String ROOT_PATH = EXTERNAL_STORAGE_DIRECTORY + "/com.obvovan.ptouch.cablelabel/";
    /** Label fonts and the symbol fonts (MainActivity copies them here). */
    public static final String FONTPATH = ROOT_PATH + "font/";
    /** Frame bitmaps (MainActivity copies them here). */
    public static final String FRAMEPATH = ROOT_PATH + "frame/";
    /** Stock pictures of assets/symbol (MainActivity copies them here). */
    public static final String SYMBOL_MODEL_PATH = ROOT_PATH + "symbol/";

    /** The following paths are relative to ROOT_PATH. */
    public static final String SIMPLE_SIMPLE_LABEL_LBX = "simpleLabel/simple_label.lbx";
    public static final String HISTORY_SIMPLE_LABEL = "history/simpleLabel";
    public static final String HISTORY_CABLE_LABEL_TEMPLATE = "history/cableLabelTemplate";
    public static final String SAVE_SIMPLE_LABEL = "save/simpleLabel";
    public static final String SAVE_CABLE_LABEL_TEMPLATE = "save/cableLabelTemplate";

    /** The working simple label that the editor opens from the home menu. */
    public static final String SIMPLE_LABEL_FILE_PATH = ROOT_PATH + SIMPLE_SIMPLE_LABEL_LBX;

    /** Accepts label files, including the "_.lbx" names of contents being downloaded. */
    public static final FilenameFilter LBX_FILENAME_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(".lbx");
        }
    };

    /** The editor's bottom bars, hidden while the soft keyboard is shown. */
    public static final int[] bottom_layout_ids = {R.id.edit_toolbar_layout, R.id.edit_printer_layout};

    /** Where a label comes from when the editor opens it. */
    public enum Source {
        NEW, SAVE, LOG
    }

    private static ProgressDialog mProgressDialog = null;
    private static int mProgressMessageId = 0;

    public static void alertDialog(Context context, int msgId) {
        new AlertDialog.Builder(context).setMessage(msgId)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Shows the message; OK finishes the activity.
     */
    public static void alertAndFinish(final Activity activity, int msgId) {
        new AlertDialog.Builder(activity).setMessage(msgId).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
    }

    public static void showMsgDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true when the permission is granted. Otherwise shows the message; OK asks for the
     * permission, whose answer comes to the activity's onRequestPermissionsResult with
     * requestCode.
     */
    public static boolean checkAndShowPermissionMessage(final Activity activity, final String permission,
            int msgId, final int requestCode) {
        if (hasPermission(activity, permission)) {
            return true;
        }
        new AlertDialog.Builder(activity).setMessage(msgId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.requestPermissions(new String[] {permission}, requestCode);
                    }
                }).show();
        return false;
    }

    /**
     * Tells that a permission is off and finishes the activity.
     */
    public static void showPermissionForFinish(Activity activity, int msgId) {
        alertAndFinish(activity, msgId);
    }

    /**
     * Shows the one progress dialog of the app, replacing any shown before.
     */
    public static void progressDialog(Activity activity, int msgId) {
        progressDialogClose();
        mProgressMessageId = msgId;
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(activity.getString(msgId));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public static void progressDialogClose() {
        mProgressMessageId = 0;
        progressDialogOnStop();
    }

    /**
     * Shows the progress dialog again on a restarted activity, if one was open when it stopped.
     */
    public static void progressDialogOnStart(Activity activity) {
        if (mProgressMessageId != 0) {
            progressDialog(activity, mProgressMessageId);
        }
    }

    /**
     * Closes the dialog's window of a stopped activity, keeping its message for
     * progressDialogOnStart.
     */
    public static void progressDialogOnStop() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                try {
                    mProgressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // The window of its activity is already gone.
                }
            }
            mProgressDialog = null;
        }
    }

    /**
     * Shows the action bar's overflow menu even on devices with a menu key.
     */
    public static void setOverflowMenu(Activity activity, boolean enable) {
        try {
            ViewConfiguration config = ViewConfiguration.get(activity);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, !enable);
        } catch (Exception e) {
            // Without the field the platform shows the overflow menu anyway.
        }
    }

    /**
     * Copies a raw resource to a file; false on failure.
     */
    public static boolean copyRawFile(Context context, int rawId, String destPath) {
        return FileUtility.copyFile(new File(destPath),
                new BufferedInputStream(context.getResources().openRawResource(rawId)));
    }

    public static boolean copyFile(String srcPath, String destPath) {
        try {
            return FileUtility.copyFile(new File(destPath), new BufferedInputStream(new FileInputStream(srcPath)));
        } catch (FileNotFoundException e) {
            return false;
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteFile(f);
            }
        }
        file.delete();
    }

    /** The editor's working copy of a template. */
    public static String getTempLbxFilePath(Context context) {
        return new File(context.getFilesDir(), "temp.lbx").getPath();
    }

    /**
     * Content folder (under ROOT_PATH/cableLabelTemplate/) of a label_mode_select value; "" for
     * the simple label and the saved labels.
     */
    public static String getSelectedLabelMode(int labelModeSelect) {
        switch (labelModeSelect) {
        case 1:
            return "Faceplate";
        case 2:
            return "CableWrap";
        case 3:
            return "CableFlag";
        case 4:
            return "PatchPanel";
        case 5:
            return "PunchDownBlock";
        case 7:
            return "DangerCausionSign";
        default:
            return "";
        }
    }

    /**
     * Title (string id) of a label_mode_select value, as the home menu names it.
     */
    public static int getSelectedTitle(int labelModeSelect) {
        switch (labelModeSelect) {
        case 1:
            return R.string.faceplate;
        case 2:
            return R.string.cable_wrap;
        case 3:
            return R.string.cable_flag;
        case 4:
            return R.string.patch_panel;
        case 5:
            return R.string.punch_down_block;
        case 6:
            return R.string.saved_labels_print_log;
        case 7:
            return R.string.symbol_block;
        default:
            return R.string.simple_label_heatshrink_tube;
        }
    }

    /**
     * Name of a label file "displayName,contentId,version_....lbx" (EsCloudConnection.ContentInfo).
     * A saved label's displayName starts with the title of its label mode and a comma
     * ("Faceplate,Name"), which is left out, so a saved simple label gives "simpleLabel".
     * The saved labels and print log lists (tapeSize 1, label_mode_select 6) add the date the
     * label was saved or printed, which save put after the last "_".
     */
    public static String getDisplayName(String lbxFilePath, int tapeSize) {
        String name;
        try {
            name = new EsCloudConnection.ContentInfo(lbxFilePath).displayName;
        } catch (RuntimeException e) {
            return "";
        }
        name = name.substring(name.indexOf(',') + 1);
        if (tapeSize == 1) {
            String date = lbxFilePath.substring(lbxFilePath.lastIndexOf('_') + 1).replace(".lbx", "");
            try {
                date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                        .format(new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).parse(date));
            } catch (ParseException e) {
                return name;
            }
            return "simpleLabel".equals(name) ? date : name + "\n" + date;
        }
        return name;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * File path of a picture's Uri (a file, a media store row or a media document); null if it
     * has none.
     */
    public static String getPathForUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A media document id is "image:<row id>".
            String id = DocumentsContract.getDocumentId(uri);
            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    Long.parseLong(id.substring(id.indexOf(':') + 1)));
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** True from the start of a print until its worker thread has the printer's answer. */
    private static volatile boolean mIsPrinting = false;

    public static boolean getIsPrinting() {
        return mIsPrinting;
    }

    public static void setIsPrinting(boolean isPrinting) {
        mIsPrinting = isPrinting;
    }

    /**
     * Draws the printable part of the label (its print rectangle) at the printer's dots into
     * getPrintImageFilePath as a PNG, the label as it lies: black wherever an object puts ink,
     * whatever the ink's colour, and pictures in their greys. printSize is the printer's image
     * area: x along the tape (0 for a tape, which is as long as the label), y across it. The
     * document's dpi must be the printer's (PrinterCom.print sets it). Returns 0, or the message
     * of the failure.
     */
    public static int createPrintImage(Activity activity, LBXFileWrapper lbx, Point printSize) {
        RectF print = lbx.getPrintRectPt();
        PointF dpi = LBXFileWrapper.getPrinterDpi();
        boolean portrait = lbx.isPortrait();
        int along = printSize.x;
        if (along <= 0) {
            along = Math.round(portrait ? print.height() * dpi.y / LBXFileWrapper.PT_PER_INCH
                    : print.width() * dpi.x / LBXFileWrapper.PT_PER_INCH);
        }
        int width = portrait ? printSize.y : along;
        int height = portrait ? along : printSize.y;
        Bitmap pictures;
        Bitmap ink;
        try {
            pictures = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            ink = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return R.string.ERROR_OUT_OF_MEMORY;
        }
        pictures.eraseColor(Color.WHITE);
        Canvas pictureCanvas = new Canvas(pictures);
        Canvas inkCanvas = new Canvas(ink);
        for (Canvas canvas : new Canvas[] {pictureCanvas, inkCanvas}) {
            canvas.translate(-print.left * dpi.x / LBXFileWrapper.PT_PER_INCH,
                    -print.top * dpi.y / LBXFileWrapper.PT_PER_INCH);
        }
        for (LBXObjectBase obj : lbx.getObjectList()) {
            boolean picture = obj.getObjectType() == LBXObjectType.Image || obj.getObjectType() == LBXObjectType.Photo;
            if (!obj.drawObject(picture ? pictureCanvas : inkCanvas, 1, true)) {
                return R.string.ERROR_OUT_OF_MEMORY;
            }
        }
        // The ink layer's coverage darkens the pictures' layer down to black.
        int[] out = new int[width * height];
        int[] cover = new int[width * height];
        pictures.getPixels(out, 0, width, 0, 0, width, height);
        ink.getPixels(cover, 0, width, 0, 0, width, height);
        for (int i = 0; i < out.length; i++) {
            int keep = 255 - (cover[i] >>> 24);
            out[i] = Color.rgb(Color.red(out[i]) * keep / 255, Color.green(out[i]) * keep / 255,
                    Color.blue(out[i]) * keep / 255);
        }
        pictures.setPixels(out, 0, width, 0, 0, width, height);
        ink.recycle();
        try (FileOutputStream file = new FileOutputStream(getPrintImageFilePath(activity))) {
            pictures.compress(Bitmap.CompressFormat.PNG, 100, file);
        } catch (IOException e) {
            return R.string.storage_full;
        } finally {
            pictures.recycle();
        }
        return 0;
    }

    /** The print image, a PNG in the app's cache. */
    public static String getPrintImageFilePath(Activity activity) {
        return new File(activity.getCacheDir(), "print.png").getPath();
    }

    /**
     * A length in inches as it is kept in the preferences: rounded to two decimals, e.g.
     * "0.9448819" gives "0.94".
     */
    public static String toFloat(String value) {
        BigDecimal bd = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP);
        return String.valueOf(bd.floatValue());
    }

    /**
     * True when the selected printer has no connection (a printer series, or none chosen), so
     * nothing can be printed or checked on it.
     */
    public static boolean isPrinterUnspecified(Context context) {
        EsPrinterConnectInfo info = ConnectionManagerInterface.getDecodeData(context);
        if (info == null) {
            return true;
        }
        String connectInfo = info.getIpAddress();
        if ("WIFI-DIRECT".equals(info.getPort())) {
            connectInfo = info.getSsid();
        }
        return connectInfo == null || connectInfo.length() == 0;
    }

    /**
     * True for the models of the 800 and 900 series, which take 36 mm tape, tubes and flag labels.
     */
    public static boolean is800Or900Printer(String printerName) {
        return is800Or900Model(new EsPrinterConnectInfo().getModel(printerName));
    }

    private static boolean is800Or900Model(PrinterInfo.Model model) {
        if (model == null) {
            return false;
        }
        switch (model) {
            case PT_E800W:
            case PT_D800W:
            case PT_E850TKW:
            case PT_P900W:
            case PT_P950NW:
                return true;
            default:
                return false;
        }
    }

    /**
     * The names of the tape sizes the model takes, in the order of getLabelSizeValueList. A
     * fixed-length size holds "×".
     */
    public static String[] getLabelSizeList(PrinterInfo.Model model, boolean isInch, Resources res) {
        String[] labelSizeList = res.getStringArray(isInch ? R.array.label_size_inch : R.array.label_size_mm);
        return Arrays.copyOf(labelSizeList, getLabelSizeCount(model));
    }

    /**
     * The tape sizes the model takes, as LabelInfo.PT ordinals ("0", "1", ...), the values kept
     * under "paperSize".
     */
    public static String[] getLabelSizeValueList(PrinterInfo.Model model, Resources res) {
        String[] labelSizeValueList = new String[getLabelSizeCount(model)];
        for (int i = 0; i < labelSizeValueList.length; i++) {
            labelSizeValueList[i] = String.valueOf(i);
        }
        return labelSizeValueList;
    }

    private static int getLabelSizeCount(PrinterInfo.Model model) {
        return is800Or900Model(model) ? PrinterSettingActivity.PAPER_SIZE_LIST_LENGTH_PT_800UP
                : PrinterSettingActivity.PAPER_SIZE_LIST_LENGTH_PT;
    }

    /**
     * Gives the label the printer parameters of the printer model and tape it names: the
     * printable band, the margins and the printer's resolution. A label naming no known model or
     * tape is left as it is.
     */
    public static void setPrinterInfoToLbx(LBXFileWrapper lbx) {
        PrinterInfo.Model model;
        LabelInfo.PT labelName;
        try {
            model = PrinterInfo.Model.valueOf(lbx.getPrinterModelName());
            labelName = LabelInfo.PT.valueOf(lbx.getLabelName());
        } catch (IllegalArgumentException e) {
            return;
        }
        Printer printer = new Printer();
        PrinterInfo printerInfo = printer.getPrinterInfo();
        printerInfo.printerModel = model;
        printer.setPrinterInfo(printerInfo);
        LabelInfo labelInfo = new LabelInfo();
        labelInfo.labelNameIndex = labelName.ordinal();
        printer.setLabelInfo(labelInfo);
        lbx.setPrinter(printer);
        LabelParam labelParam = printer.getLabelParam();
        PointF printerDpi = LBXFileWrapper.getPrinterDpi();
        lbx.setMarginPt(labelParam.physicalOffsetX * LBXFileWrapper.PT_PER_INCH / printerDpi.x, labelParam.physicalOffsetY * LBXFileWrapper.PT_PER_INCH / printerDpi.y);
        lbx.setPrintDpi(printerDpi.x);
    }

    /**
     * Whether any object of the label reaches past the part the printer prints.
     */
    public static boolean isObjectOutOfPrintRect(LBXFileWrapper lbx) {
        return isObjectOutOf(lbx, lbx.getPrintRectPt(), null);
    }

    /**
     * Whether an object of that type reaches past the label.
     */
    public static boolean isObjectOutOfLabel(LBXFileWrapper lbx, LBXObjectType type) {
        return isObjectOutOf(lbx, lbx.getLabelRectPt(), type);
    }

    private static boolean isObjectOutOf(LBXFileWrapper lbx, RectF rect, LBXObjectType type) {
        // Rounding of the layout is no overflow.
        rect.inset(-0.01f, -0.01f);
        for (LBXObjectBase obj : lbx.getObjectList()) {
            if ((type == null || obj.getObjectType() == type) && !rect.contains(obj.getRectPt())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets what the content server is told of the app, the device and the printer in use.
     */
    public static void updateEsCloudConnectionSettings(Context context) {
        EsCloudConnection.appName = context.getString(R.string.app_name);
        EsPrinterConnectInfo info = ConnectionManagerInterface.getDecodeData(context);
        EsCloudConnection.printerName = info == null ? null : info.getModelName();
        EsCloudConnection.printerId = info == null ? null : info.getMacAddress();
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        EsCloudConnection.clientId = wifiManager.getConnectionInfo().getMacAddress();
    }

    /**
     * Deletes every file under ROOT_PATH/contentType/ whose name starts with the prefix
     * "displayName,contentId,version_": the content's .lbx, downloaded ("_.lbx") or opened
     * (".lbx"), and its previews.
     */
    public static void deleteContentRelatedFiles(String fileNamePrefix, String contentType) {
        deleteFilesStartingWith(new File(ROOT_PATH + contentType), fileNamePrefix);
    }

    private static void deleteFilesStartingWith(File dir, String fileNamePrefix) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFilesStartingWith(f, fileNamePrefix);
                } else if (f.getName().startsWith(fileNamePrefix)) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Saves the label as ROOT_PATH + dir + "/name,id,version_yyyyMMddHHmmssSSS.lbx", the name that
     * getDisplayName and EsCloudConnection.ContentInfo read back; the label lists draw its preview
     * beside it. False when it could not be written.
     */
    public static boolean save(LBXFileWrapper lbx, String dir, String name, String id, String version) {
        File folder = new File(ROOT_PATH + dir);
        folder.mkdirs();
        String date = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        return lbx.save(new File(folder, name + "," + id + "," + version + "_" + date + ".lbx").getPath());
    }

    /**
     * Keeps a dated copy of the printed label in the print log of its type ("simpleLabel" or
     * "cableLabelTemplate") and queues its print log for the content server: the printer of the
     * saved connection, the tape of the label (its name and width in mm) and of the preferences
     * (its colour and media id).
     */
    public static void saveAsPrintLog(Activity activity, LBXFileWrapper lbx, String type, String contentName,
            String contentId, String version, int printCount) {
        save(lbx, "simpleLabel".equals(type) ? HISTORY_SIMPLE_LABEL : HISTORY_CABLE_LABEL_TEMPLATE,
                contentName, contentId, version);
        EsPrinterConnectInfo info = ConnectionManagerInterface.getDecodeData(activity);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        PointF size = lbx.getLabelSizePt();
        int tapeWidthMM = Math.round((lbx.isPortrait() ? size.x : size.y) * LBXFileWrapper.MM_PER_INCH
                / LBXFileWrapper.PT_PER_INCH);
        String paperId = String.valueOf(LabelInfo.PT.getId(Integer.parseInt(preferences.getString("paperSize", PrinterSettingActivity.DEFAULT_MEDIA_PT))));
        try {
            PrintLogUploader.addPrintLogInfo(activity, new EsCloudConnection.PrintLogInfo(info.getModelName(),
                    info.getMacAddress(), new Date(), printCount, contentName, lbx.getLabelName(),
                    preferences.getString("labelColor", LabelInfo.LabelColor.UNSUPPORT.toString()), tapeWidthMM,
                    paperId));
        } catch (JSONException e) {
            // No log is queued; the copy of the label is kept.
        }
    }
}
