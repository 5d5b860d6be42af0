/*
 * Bridges Java to the native library "createdata". Most wrappers call one native method that
 * returns a JNIStatus and pass it to setStatus, which copies it into the shared result object from
 * Printer.getResult(). Callers therefore read the outcome from that result rather than from a
 * return value. Lists and maps of settings or template keys are flattened into parallel arrays
 * before the native call. Bitmap printing first copies the pixels out of the Bitmap, then hands
 * the BitmapData to the native print call.
 */
package com.obvovan.ptouch.sdk;

import android.graphics.Bitmap;

import com.obvovan.ptouch.sdk.LabelInfo.LabelColor;
import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.PrinterSettingItem;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * The JNIWrapper is wrapper class for accessing JNI method and a library
 */
class JNIWrapper {
    static {
        // Loaded once in the static initializer, so the library is in place before any native
        // method of this class can run.
        System.loadLibrary("createdata");
    }

    public native static boolean CreatePrintData(final JNIRasterParam param);

    public native static void initJNI(final JNIRasterParam param);

    public static void init(final JNIRasterParam param) {
        initJNI(param);
    }

    public native static Paper[] getPaperList();

    public native static Paper getLabelParamJNI();

    public native static PrinterSpec getPrinterSpec();

    public native static JNIStatus transferTemplateJNI(final String[] tmplFile, ConnectionObserver observer);

    public native static JNIStatus updateFirmJNI(final String file, ConnectionObserver observer);

    public native static boolean saveBitmapJNI(final BitmapData bitmapData, final String pathname, final int paperId, final int portId,
            final int mode9);

    public native static JNIStatus printBitmapJNI(final BitmapData bitmapData, final ConnectionObserver observer);

    public native static JNIStatus sendPrnJNI(final String filepath, final ConnectionObserver observer);

    public native static JNIStatus getLastStatusJNI();

    public native static JNIStatus setPrinterSettingJNI(int[] key, String[] value, final ConnectionObserver observer);

    public native static JNIStatus getPrinterSettingJNI(final int[] id, final String[] values, final ConnectionObserver observer);

    /**
     * Copies a native status into the shared result: the status bytes, battery level, label colors
     * and label id are always overwritten. The error code is written only while it is still
     * ERROR_NONE, so an error recorded earlier is kept.
     */
    private static void setStatus(final JNIStatus status) {

        // The result's statusBytes array must be at least as long as the native status bytes, or
        // arraycopy throws.
        System.arraycopy(status.mStatusBytes, 0, Printer.getResult().statusBytes, 0, status.mStatusBytes.length);
            if (Printer.getResult().errorCode == ErrorCode.ERROR_NONE)
                Printer.getResult().errorCode = ErrorCode.valueFromID(status.mErrorCode);
        Printer.getResult().batteryLevel = status.mBatteryLevel;
        Printer.getResult().labelColor = LabelColor.valueFromID(status.mLabelColor);
        Printer.getResult().labelFontColor = LabelColor.valueFromID(status.mLabelFontColor);
        Printer.getResult().labelId = status.mLabelId;

    }

    public static void templateFile(String[] tmplFile, ConnectionObserver observer) {
        JNIStatus status = transferTemplateJNI(tmplFile, observer);
        setStatus(status);

    }

    public static void updateFirm(String file, ConnectionObserver observer) {
        JNIStatus status = updateFirmJNI(file, observer);
        // The error code is assigned here first, so a stale error is replaced by this call's code
        // before setStatus's ERROR_NONE check runs.
        Printer.getResult().errorCode = ErrorCode.valueFromID(status.mErrorCode);
        setStatus(status);

    }

    /**
     * Pixels are extracted through the byteFileWriteRGB overload that matches the type of
     * bitmapFile, then the same BitmapData is sent to the native print call.
     */
    public static void print(Bitmap bitmap, BitmapData bitmapParam, ConnectionObserver observer) {
        byteFileWriteRGB(bitmap, bitmapParam.bitmapFile);
        printOneBitmap(bitmapParam, observer);
    }

    public static void sendPrn(ConnectionObserver observer, String savePrnPath) {
        JNIStatus status = sendPrnJNI(savePrnPath, observer);
        setStatus(status);
    }

    public static void printOneBitmap(BitmapData bitmapParam, ConnectionObserver observer) {
        JNIStatus status = printBitmapJNI(bitmapParam, observer);
        setStatus(status);
    }

    public static void setSettings(Map<PrinterSettingItem, String> settings, ConnectionObserver observer) {
        // Keys and values go into two arrays filled in the map's key iteration order, so id[i] and
        // result[i] always stay paired.
        int length = settings.size();

        int[] id = new int[length];
        String[] result = new String[length];
        int i = 0;
        for (PrinterSettingItem iter : settings.keySet()) {
            id[i] = iter.getId();
            result[i] = settings.get(iter);

            i += 1;
        }
        JNIStatus status = setPrinterSettingJNI(id, result, observer);
        setStatus(status);

    }

    public static void getSettings(final List<PrinterSettingItem> settingItems,
            final Map<PrinterSettingItem, String> resultSettings, ConnectionObserver observer) {
        int length = settingItems.size();
        int[] id = new int[length];
        // After the native call, result is read back by index, so it carries the values for the
        // ids at the same positions; entries left unfilled stay null.
        String[] result = new String[length];

        int i = 0;
        for (final PrinterSettingItem item : settingItems) {
            id[i] = item.getId();
            i += 1;
        }
        JNIStatus status = getPrinterSettingJNI(id, result, observer);
        setStatus(status);

        // The check reads the shared result, so an error left from an earlier call also stops any
        // value from being stored.
        if (Printer.getResult().errorCode == ErrorCode.ERROR_NONE) {
            for (int j = 0; j < length; j += 1) {
                PrinterSettingItem tmpId = null;
                // Each returned id is mapped back to the first requested item with that id; an id
                // with no match is skipped.
                for (final PrinterSettingItem item : settingItems) {
                    if (item.getId() == id[j]) {
                        tmpId = item;
                        break;
                    }
                }
                if (tmpId != null) {
                    resultSettings.put(tmpId, result[j]);
                }
            }

        }
    }

    public static void removeTemplate(final List<PrinterSettingItem> settingItems,
            final Map<PrinterSettingItem, String> resultSettings, ConnectionObserver observer) {
        final int length = settingItems.size();
        final int[] id = new int[length];
        final String[] result = new String[length];

        int i = 0;
        for (final PrinterSettingItem item : settingItems) {
            id[i] = item.getId();
            i += 1;
        }

        JNIStatus status = getPrinterSettingJNI(id, result, observer);
        setStatus(status);

        // Unlike getSettings, ids are turned back into items with PrinterSettingItem.valueFromID
        // instead of being matched against the requested list.
        if (Printer.getResult().errorCode == ErrorCode.ERROR_NONE) {
            for (i = 0; i < length; i += 1) {
                resultSettings.put(PrinterSettingItem.valueFromID(id[i]), result[i]);
            }
        }
    }

    /**
     * Unboxes the template keys into an int array in list order; a null key throws
     * NullPointerException on intValue().
     */
    public static void removeTemplate(final List<Integer> templateKeys, final ConnectionObserver mConnectionObserver) {

        final int length = templateKeys.size();
        final int[] keys = new int[length];
        final Iterator<Integer> i = templateKeys.iterator();
        for (int j = 0; j < length; j++) {
            keys[j] = i.next().intValue();
        }
        JNIStatus status = removeTemplateJNI(keys, mConnectionObserver);
        setStatus(status);
    }

    public native static JNIStatus removeTemplateJNI(final int[] keys, final ConnectionObserver observer);

    public static List<TemplateInfo> getTemplateList(List<TemplateInfo> templateInfoList, final ConnectionObserver observer) {
        // The caller's list is cleared first, so it comes back empty when the native call reports
        // an error.
        templateInfoList.clear();
        final TemplateInfo[] arrayTemplate = getTemplateListJNI(observer);
        // The template list call returns an array rather than a status, so the status is fetched
        // separately and right away.
        JNIStatus status = getLastStatusJNI();
        setStatus(status);
        if (Printer.getResult().errorCode == ErrorCode.ERROR_NONE) {
            for (final TemplateInfo t : arrayTemplate) {
                // Stops at the first null entry and ignores everything after it.
                if (t == null)
                    break;
                templateInfoList.add(t);
            }
        }
        return templateInfoList;
    }

    public native static TemplateInfo[] getTemplateListJNI(final ConnectionObserver observer);

    public native static JNIStatus initPTTCommandJNI(final int index);

    public static void initPTTCommand(int index) {
        JNIStatus status = initPTTCommandJNI(index);
        setStatus(status);
    }

    public native static JNIStatus replaceTextJNI(final byte[] text);

    public static void replaceText(final byte[] text) {
        JNIStatus status = replaceTextJNI(text);
        setStatus(status);
    }

    public native static JNIStatus replaceTextIndexJNI(final byte[] text, final int index);

    public static void replaceTextIndex(final byte[] text, final int index) {

        JNIStatus status = replaceTextIndexJNI(text, index);
        setStatus(status);
    }

    public native static JNIStatus replaceTextNameJNI(byte[] tag, byte[] text);

    public static void replaceTextName(byte[] tag, byte[] text) {
        JNIStatus status = replaceTextNameJNI(tag, text);
        setStatus(status);
    }

    public native static JNIStatus addToPTTCommandJNI(byte[] filename);

    public static void addToPTTCommand(byte[] filename) {
        JNIStatus status = addToPTTCommandJNI(filename);
        setStatus(status);
    }

    public native static JNIStatus printPTTCommandJNI(final ConnectionObserver observer);

    public static void printPTTCommand(final ConnectionObserver observer) {
        JNIStatus status = printPTTCommandJNI(observer);
        setStatus(status);
    }

    public native static JNIStatus getStatusJNI(final ConnectionObserver observer);

    public static void getStatus(final ConnectionObserver observer) {
        JNIStatus status = getStatusJNI(observer);
        setStatus(status);
    }

    public native static JNIStatus getLabelInfoJNI(final ConnectionObserver observer);

    public static void getLabelInfo(final ConnectionObserver observer) {
        JNIStatus status = getLabelInfoJNI(observer);
        setStatus(status);
    }

    /**
     * These native calls return their values directly and never update the shared result.
     */
    public native static String getSerialNumberJNI(final ConnectionObserver observer);

    public native static String getMediaVerJNI(final ConnectionObserver observer);

    public native static String getFirmVerJNI(final ConnectionObserver observer);

    public native static String getFirmFileVerJNI(final String tmplfile);

    public native static String getMediaFileVerJNI(final String tmplfile);

    public native static boolean isSameVerJNI(final String tmplfile, final ConnectionObserver observer);

    public native static void cancelJNI();

    /**
     * Copies every pixel as an ARGB int, row by row, into a new array of width x height entries; a
     * 100 x 50 bitmap gives 5000 ints. Any Exception yields false, but an OutOfMemoryError is an
     * Error and is not caught here.
     */
    public static boolean byteFileWriteRGB(final Bitmap bitmap, final BitmapData bitmapData) {

        final int h = bitmap.getHeight();
        final int w = bitmap.getWidth();
        final int length = w * h;
        try {
            bitmapData.pixels = new int[length];
            bitmap.getPixels(bitmapData.pixels, 0, w, 0, 0, w, h);
            return true;
        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * Writes the bitmap to a file in horizontal strips, so only one strip of pixels is held in
     * memory at a time. Larger images use more strips, chosen by size. Returns false if any strip
     * write reports failure or an exception occurs.
     */
    public static boolean byteFileWriteRGB(final Bitmap bitmap, final String filePath) {

        int h;
        int w;
        final long max_size = 8l * 1024l * 1024l; // byte
        final int bitPerPixel = 16;
        int imageMegabytes;
        int bits;
        int bunkatu_su;
        long bunkatu_h;
        int loop_max;

        h = bitmap.getHeight();
        w = bitmap.getWidth();

        bits = h * w * bitPerPixel;
        // The bit size divided by 8 Mi is the size in MiB, and it selects the strip count. For
        // example, 4000 x 6000 x 16 = 384,000,000, divided by 8,388,608 gives 45, which means 4000
        // strips.
        imageMegabytes = (int) (bits / max_size);

        // Larger images are written in more, smaller strips
        if ((10 < imageMegabytes) && (imageMegabytes <= 30))
            bunkatu_su = 400;
        else if (imageMegabytes > 30)
            bunkatu_su = 4000;
        else
            bunkatu_su = 40;

        // Strip height is the image height divided by the strip count, at least one row; 6000 rows
        // over 4000 strips gives 1 row per strip.
        bunkatu_h = (h / bunkatu_su);
        if (bunkatu_h == 0)
            bunkatu_h = 1;
        // One buffer, sized for a full strip, is reused for every strip.
        int[] pixels = new int[(int) (w * bunkatu_h)];
        boolean iRet = true;
        boolean append = false;
        try {
            // For example, 1010 rows over 40 strips gives 25-row strips: 40 full strips cover rows
            // 0 to 999 and 10 rows remain for the last write.
            loop_max = (int) (h / bunkatu_h);
            int amari_h = (int) (h % bunkatu_h);
            int j = 0;

            for (j = 0; j < loop_max; j++) {
                bitmap.getPixels(pixels, 0, w, 0, (int) (j * bunkatu_h), w, (int) bunkatu_h);
                // The flag passed to the writer is false only for the first strip and true for
                // every later one. The &= lets one failed write mark the whole result false while
                // the remaining strips are still written.
                iRet &= writeByteInFile(pixels, (int) (w * bunkatu_h), filePath, append);
                append = true;
            }

            if (amari_h > 0) {
                // After the loop, j equals loop_max, so the leftover rows start just below the
                // last full strip. Only the first w x amari_h entries of the buffer are passed on.
                bitmap.getPixels(pixels, 0, w, 0, (int) (j * bunkatu_h), w, amari_h);
                iRet &= writeByteInFile(pixels, (int) (w * amari_h), filePath, append);
            }
            return iRet;
        } catch (final Exception e) {
            return false;
        }
    }

    public native static boolean writeByteInFile(int[] pixels, int length, String fileName, boolean mode);
}
