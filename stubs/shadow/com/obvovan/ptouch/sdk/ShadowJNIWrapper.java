package com.obvovan.ptouch.sdk;

import com.obvovan.ptouch.sdk.PrinterInfo.Align;
import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.Halftone;
import com.obvovan.ptouch.sdk.PrinterInfo.PrintMode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the printer maker's native library libcreatedata, which JNIWrapper loads: a
 * Robolectric shadow that gives each native that Printer calls in Java. It keeps the settings of
 * initJNI, answers paper lists, label parameters and printer specs from a table it derives from
 * PrinterInfo.Model and the LabelInfo media names at 180 dpi (PrinterCom.PT_DPI), turns bitmaps into
 * raster lines, and talks to the printer through the ConnectionObserver it is handed, in the
 * protocol below.
 *
 * The protocol of the stand-in printer (the same text heads stubs/printer LabelPrinter.java):
 * Jobs go to TCP port 9100 (WifiConnection) as frames: a type byte (ASCII), the payload length as a
 * 4-byte int, the payload. Numbers are big-endian.
 *   'H' job header: media id (1 byte, LabelInfo.PT), head pins (2), first pin of the tape (2), tape
 *       width in dots (2)
 *   'L' one raster line across the head: pins / 8 bytes, pin 0 is the top bit of byte 0, 1 = black
 *   'C' end of a page, then 0 feed, 1 half cut, 2 full cut (1 byte). The page is the lines since the
 *       previous page, or when there are none, the selected template with its texts
 *   'K' select a stored template: key (2)
 *   'R' replace a text of that template: index (1, from 1; 0 = the next one), name length (1), name,
 *       text (UTF-8)
 *   'T' store a .blf file (TemplateHeader layout; DATA_TYPE 1: a template under INDEX whose body is
 *       UTF-8 lines "name=text", one text object each; 2: firmware, 3: media table, version in NAME)
 *   'D' delete stored templates: keys (2 each)
 *   'S' write a setting: PrinterSettingItem id (1), value (UTF-8)
 *   'Q' status request where the link reads back (Bluetooth, USB): the printer answers 32 bytes
 *   'E' end of job: the printer does it now and counts it done
 * The printer answers SNMP GETs (v2c, UDP port 161, DeviceFinder) at
 *   1.3.6.1.3.9100.1.0 status, 32 bytes: version 1, error bits (2), media id (0: none), tape colour,
 *       ink colour (LabelInfo.LabelColor ids), battery percent, jobs done (4), zeros
 *   1.3.6.1.3.9100.2.0, .3.0 firmware and media version
 *   1.3.6.1.3.9100.4.id setting id
 *   1.3.6.1.3.9100.5.0 number of stored templates, .5.n the n-th as "key,size,checksum,millis,name"
 *   and the ones Printer asks for: model 1.3.6.1.2.1.25.3.2.1.3.1, serial
 *   1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0, node name 1.3.6.1.4.1.1240.2.3.4.1.1.0 and MAC
 *   1.3.6.1.2.1.2.2.1.6.1 (text "xx:xx:xx:xx:xx:xx").
 * Error bits, lowest first: cover open, no tape, tape end, wrong tape, jam, overheat, busy, buffer
 * full, battery empty, high-voltage adapter.
 */
@Implements(value = JNIWrapper.class, isInAndroidSdk = false)
public class ShadowJNIWrapper {
    /** Dots per inch of every model. */
    static final int DPI = 180;
    /** The unprintable strip at each tape edge and at each end of a label: 1 mm in dots. */
    static final int MARGIN_DOT = 7;
    static final int STATUS_SIZE = 32;
    static final String OID = "1.3.6.1.3.9100.";
    static final String OID_STATUS = OID + "1.0";
    static final String OID_FIRM_VERSION = OID + "2.0";
    static final String OID_MEDIA_VERSION = OID + "3.0";
    static final String OID_SETTING = OID + "4.";
    static final String OID_TEMPLATE = OID + "5.";
    static final String OID_SERIAL = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0";
    static final int CUT_NONE = 0;
    static final int CUT_HALF = 1;
    static final int CUT_FULL = 2;
    static final int BLF_FIRMWARE = 2;
    static final int BLF_MEDIA = 3;
    /** What each error bit of the status reports, lowest bit first. */
    static final ErrorCode[] ERROR_BITS = {ErrorCode.ERROR_COVER_OPEN, ErrorCode.ERROR_NO_CASSETTE,
            ErrorCode.ERROR_FEED_OR_CASSETTE_EMPTY, ErrorCode.ERROR_WRONG_LABEL, ErrorCode.ERROR_PAPER_JAM,
            ErrorCode.ERROR_OVERHEAT, ErrorCode.ERROR_BUSY, ErrorCode.ERROR_BUFFER_FULL,
            ErrorCode.ERROR_BATTERY_EMPTY, ErrorCode.ERROR_HIGH_VOLTAGE_ADAPTER};
    /** Thresholds of the 4 x 4 ordered dither, in sixteenths of white. */
    private static final int[][] PATTERN = {{0, 8, 2, 10}, {12, 4, 14, 6}, {3, 11, 1, 9}, {15, 7, 13, 5}};
    /** A media name: W width or R tube diameter in mm (the digit after '_' is a tenth), H length. */
    private static final Pattern MEDIA_SIZE = Pattern.compile("([WR])(\\d+)(?:_(\\d))?(?:H(\\d+))?");

    private static JNIRasterParam mParam = new JNIRasterParam();
    private static volatile boolean mCancel;
    private static JNIStatus mLastStatus = status(ErrorCode.ERROR_NONE, null);
    private static ByteArrayOutputStream mPttCommand = new ByteArrayOutputStream();

    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * Keeps a copy of the settings; every later call works with them.
     */
    @Implementation
    protected static void initJNI(JNIRasterParam param) {
        JNIRasterParam copy = new JNIRasterParam();
        try {
            for (Field field : JNIRasterParam.class.getFields()) {
                field.set(copy, field.get(param));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        mParam = copy;
        mCancel = false;
    }

    /**
     * The media of the model's series that fit its head, read off the series' media names: W24 is a
     * 24 mm tape, HS_ a heat-shrink tube, R6_5 a tube of 6.5 mm across printed flat, W21H45 labels
     * of 21 x 45 mm. Tapes have no length.
     */
    @Implementation
    protected static Paper[] getPaperList() {
        PrinterInfo.Model model = PrinterInfo.Model.valueFromID(mParam.modelId);
        int head = headPins(model);
        List<Paper> list = new ArrayList<Paper>();
        for (Enum<?> media : media(model)) {
            float[] size = size(media);
            if (size == null || dots(size[0]) > head) {
                continue;
            }
            float width = size[0];
            float length = size[1];
            boolean tube = media.name().startsWith("HS_") || media.name().startsWith("R");
            int widthDot = dots(width);
            int lengthDot = dots(length);
            int left = (head - widthDot) / 2;
            String inch = String.format(Locale.US, "%.2f\"", width / 25.4f)
                    + (length == 0 ? "" : String.format(Locale.US, " x %.2f\"", length / 25.4f));
            list.add(new Paper(mediaId(media), width, length, widthDot, lengthDot, MARGIN_DOT, MARGIN_DOT,
                    widthDot - 2 * MARGIN_DOT, length == 0 ? 0 : lengthDot - 2 * MARGIN_DOT, Math.round(width),
                    Math.round(length), left, head - widthDot - left, (byte) (tube ? 2 : length == 0 ? 0 : 1),
                    media.name(), inch));
        }
        return list.toArray(new Paper[list.size()]);
    }

    @Implementation
    protected static Paper getLabelParamJNI() {
        for (Paper paper : getPaperList()) {
            if (paper.mPaperId == mParam.paperId) {
                return paper;
            }
        }
        return null;
    }

    @Implementation
    protected static PrinterSpec getPrinterSpec() {
        PrinterInfo.Model model = PrinterInfo.Model.valueFromID(mParam.modelId);
        return new PrinterSpec(model.getId(), model.mSeries.ordinal(), 0, headPins(model), DPI, DPI, false, 0,
                model.name());
    }

    /**
     * Appends the ARGB pixels to the file as 4-byte ints; the first strip (mode false) starts it,
     * in a folder made if missing (Printer.WORK_PATH is fixed when Printer loads, and a test may
     * have moved the storage since).
     */
    @Implementation
    protected static boolean writeByteInFile(int[] pixels, int length, String fileName, boolean mode) {
        new File(fileName).getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName, mode)))) {
            for (int i = 0; i < length; i++) {
                out.writeInt(pixels[i]);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the image halftoned as one byte a pixel, row by row: 0 black, 1 white. The gamma
     * adjustment is not applied.
     */
    @Implementation
    protected static boolean saveBitmapJNI(BitmapData bitmapData, String pathname, int halftone, int threshold,
            int gamma) {
        int[] pixels = pixels(bitmapData);
        if (pixels == null) {
            return false;
        }
        boolean[] dots = halftone(pixels, bitmapData.bitmapWidth, bitmapData.bitmapHeight, halftone, threshold);
        byte[] out = new byte[dots.length];
        for (int i = 0; i < dots.length; i++) {
            out[i] = (byte) (dots[i] ? 0 : 1);
        }
        try {
            Files.write(new File(pathname).toPath(), out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Prints the image on the label of the settings: each copy as raster lines and a page end with
     * its cut, in one job.
     */
    @Implementation
    protected static JNIStatus printBitmapJNI(BitmapData bitmapData, ConnectionObserver observer) {
        Paper paper = getLabelParamJNI();
        int[] pixels = pixels(bitmapData);
        if (paper == null) {
            return status(ErrorCode.ERROR_WRONG_LABEL, null);
        } else if (pixels == null) {
            return status(ErrorCode.ERROR_FILE_NOT_SUPPORTED, null);
        }
        byte[][] lines = rasterLines(pixels, bitmapData.bitmapWidth, bitmapData.bitmapHeight, paper);
        ByteArrayOutputStream job = header(paper);
        for (int copy = 0; copy < mParam.numberOfCopies; copy++) {
            for (byte[] line : lines) {
                frame(job, 'L', line);
            }
            frame(job, 'C', new byte[] {(byte) cut(copy, mParam.numberOfCopies)});
        }
        return printJob(observer, job, paper.mPaperId);
    }

    @Implementation
    protected static JNIStatus sendPrnJNI(String filepath, ConnectionObserver observer) {
        try {
            return runJob(observer, Files.readAllBytes(new File(filepath).toPath()), true, -1);
        } catch (IOException e) {
            return status(ErrorCode.ERROR_FILE_NOT_FOUND, null);
        }
    }

    @Implementation
    protected static JNIStatus getStatusJNI(ConnectionObserver observer) {
        byte[] state = readStatus(observer);
        return status(state == null ? ErrorCode.ERROR_COMMUNICATION_ERROR : errorOf(state), state);
    }

    @Implementation
    protected static JNIStatus getLabelInfoJNI(ConnectionObserver observer) {
        return getStatusJNI(observer);
    }

    @Implementation
    protected static JNIStatus getLastStatusJNI() {
        return mLastStatus;
    }

    @Implementation
    protected static void cancelJNI() {
        mCancel = true;
    }

    @Implementation
    protected static JNIStatus transferTemplateJNI(String[] tmplFile, ConnectionObserver observer) {
        ByteArrayOutputStream job = new ByteArrayOutputStream();
        for (String file : tmplFile) {
            try {
                frame(job, 'T', Files.readAllBytes(new File(file).toPath()));
            } catch (IOException e) {
                return status(ErrorCode.ERROR_FILE_NOT_FOUND, null);
            }
        }
        return command(observer, job);
    }

    @Implementation
    protected static JNIStatus updateFirmJNI(String file, ConnectionObserver observer) {
        return transferTemplateJNI(new String[] {file}, observer);
    }

    @Implementation
    protected static JNIStatus removeTemplateJNI(int[] keys, ConnectionObserver observer) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (int key : keys) {
            payload.write(key >> 8);
            payload.write(key);
        }
        ByteArrayOutputStream job = new ByteArrayOutputStream();
        frame(job, 'D', payload.toByteArray());
        return command(observer, job);
    }

    @Implementation
    protected static JNIStatus setPrinterSettingJNI(int[] key, String[] value, ConnectionObserver observer) {
        ByteArrayOutputStream job = new ByteArrayOutputStream();
        for (int i = 0; i < key.length; i++) {
            byte[] text = value[i].getBytes(StandardCharsets.UTF_8);
            byte[] payload = new byte[text.length + 1];
            payload[0] = (byte) key[i];
            System.arraycopy(text, 0, payload, 1, text.length);
            frame(job, 'S', payload);
        }
        return command(observer, job);
    }

    /**
     * Fills values[i] with the printer's value of setting id[i].
     */
    @Implementation
    protected static JNIStatus getPrinterSettingJNI(int[] id, String[] values, ConnectionObserver observer) {
        for (int i = 0; i < id.length; i++) {
            values[i] = readString(observer, OID_SETTING + id[i]);
            if (values[i] == null) {
                return status(ErrorCode.ERROR_COMMUNICATION_ERROR, null);
            }
        }
        return status(ErrorCode.ERROR_NONE, null);
    }

    /**
     * The stored templates, then null; the result is left for getLastStatusJNI.
     */
    @Implementation
    protected static TemplateInfo[] getTemplateListJNI(ConnectionObserver observer) {
        String count = readString(observer, OID_TEMPLATE + "0");
        TemplateInfo[] list = new TemplateInfo[count == null ? 1 : Integer.parseInt(count) + 1];
        mLastStatus = status(count == null ? ErrorCode.ERROR_COMMUNICATION_ERROR : ErrorCode.ERROR_NONE, null);
        for (int i = 0; i < list.length - 1; i++) {
            String record = readString(observer, OID_TEMPLATE + (i + 1));
            if (record == null) {
                mLastStatus = status(ErrorCode.ERROR_COMMUNICATION_ERROR, null);
                return new TemplateInfo[1];
            }
            String[] field = record.split(",", 5);
            // TemplateInfo takes the date as a big-endian FILETIME: 100 ns ticks since 1601.
            long ticks = Long.parseLong(field[3]) * 10000L + 116444736000000000L;
            list[i] = new TemplateInfo(Integer.parseInt(field[0]), Integer.parseInt(field[1]),
                    Integer.parseInt(field[2]), BigInteger.valueOf(ticks).toByteArray(), field[4]);
        }
        return list;
    }

    @Implementation
    protected static JNIStatus initPTTCommandJNI(int index) {
        mPttCommand = new ByteArrayOutputStream();
        frame(mPttCommand, 'K', new byte[] {(byte) (index >> 8), (byte) index});
        return status(ErrorCode.ERROR_NONE, null);
    }

    @Implementation
    protected static JNIStatus replaceTextJNI(byte[] text) {
        return replacement(new byte[0], text, 0);
    }

    @Implementation
    protected static JNIStatus replaceTextIndexJNI(byte[] text, int index) {
        return replacement(new byte[0], text, index);
    }

    @Implementation
    protected static JNIStatus replaceTextNameJNI(byte[] tag, byte[] text) {
        return replacement(tag, text, 0);
    }

    private static JNIStatus replacement(byte[] tag, byte[] text, int index) {
        byte[] payload = new byte[2 + tag.length + text.length];
        payload[0] = (byte) index;
        payload[1] = (byte) tag.length;
        System.arraycopy(tag, 0, payload, 2, tag.length);
        System.arraycopy(text, 0, payload, 2 + tag.length, text.length);
        frame(mPttCommand, 'R', payload);
        return status(ErrorCode.ERROR_NONE, null);
    }

    /**
     * Prints the chosen stored template with its replaced texts, as many copies as set.
     */
    @Implementation
    protected static JNIStatus printPTTCommandJNI(ConnectionObserver observer) {
        Paper paper = getLabelParamJNI();
        if (paper == null) {
            return status(ErrorCode.ERROR_WRONG_LABEL, null);
        }
        ByteArrayOutputStream job = header(paper);
        job.write(mPttCommand.toByteArray(), 0, mPttCommand.size());
        for (int copy = 0; copy < mParam.numberOfCopies; copy++) {
            frame(job, 'C', new byte[] {(byte) cut(copy, mParam.numberOfCopies)});
        }
        return printJob(observer, job, paper.mPaperId);
    }

    @Implementation
    protected static String getSerialNumberJNI(ConnectionObserver observer) {
        return text(readString(observer, OID_SERIAL));
    }

    @Implementation
    protected static String getFirmVerJNI(ConnectionObserver observer) {
        return text(readString(observer, OID_FIRM_VERSION));
    }

    @Implementation
    protected static String getMediaVerJNI(ConnectionObserver observer) {
        return text(readString(observer, OID_MEDIA_VERSION));
    }

    @Implementation
    protected static String getFirmFileVerJNI(String tmplfile) {
        return blfVersion(tmplfile, BLF_FIRMWARE);
    }

    @Implementation
    protected static String getMediaFileVerJNI(String tmplfile) {
        return blfVersion(tmplfile, BLF_MEDIA);
    }

    /**
     * The version a .blf file of the given type holds in its NAME, or "".
     */
    private static String blfVersion(String file, int type) {
        byte[] header = new byte[0x30];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(header);
            return TemplateHeader.DATA_TYPE.getValue(header) != type ? ""
                    : TemplateHeader.NAME.getText(header).replace("\0", "").trim();
        } catch (IOException e) {
            return "";
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /**
     * The cut after copy n: between copies a half cut, else a full cut with auto cut; after the last
     * a full cut unless chain printing leaves it (isCutAtEnd false). Special tape is never cut.
     */
    static int cut(int copy, int copies) {
        if (mParam.isSpecialTape) {
            return CUT_NONE;
        } else if (copy < copies - 1) {
            return mParam.isHalfCut ? CUT_HALF : mParam.isAutoCut ? CUT_FULL : CUT_NONE;
        }
        return mParam.isCutAtEnd ? CUT_FULL : CUT_NONE;
    }

    /**
     * The raster lines of one label: the image scaled by the print mode, turned a quarter to the
     * left in portrait (its top runs along the tape), turned over (rotate180) and mirrored as set,
     * halftoned, aligned in the printable area (its horizontal alignment runs along the tape in
     * landscape and across it in portrait), with the label's margins at both ends. Tapes are as long
     * as the image, labels as long as they are.
     */
    static byte[][] rasterLines(int[] pixels, int width, int height, Paper paper) {
        boolean portrait = mParam.orientation == PrinterInfo.Orientation.PORTRAIT.getId();
        int areaAcross = paper.mImageAreaWidthDot;
        int areaAlong = paper.mImageAreaHeightDot;
        double scale = mParam.printMode == PrintMode.SCALE.getId() ? mParam.scale : 1;
        if (mParam.printMode == PrintMode.FIT_TO_PAGE.getId() || mParam.printMode == PrintMode.FIT_TO_PAPER.getId()) {
            scale = (double) areaAcross / (portrait ? width : height);
            if (areaAlong > 0) {
                scale = Math.min(scale, (double) areaAlong / (portrait ? height : width));
            }
        }
        int w = Math.max(1, (int) Math.round(width * scale));
        int h = Math.max(1, (int) Math.round(height * scale));
        int[] scaled = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                scaled[y * w + x] = pixels[Math.min(height - 1, (int) (y / scale)) * width + Math.min(width - 1, (int) (x / scale))];
            }
        }
        boolean[] dots = halftone(scaled, w, h, mParam.halftone, mParam.halfThreshold);
        int along = portrait ? h : w;
        int across = portrait ? w : h;
        if (areaAlong == 0) {
            areaAlong = along;
        }
        int offsetAlong = offset(areaAlong - along, portrait ? mParam.valign : mParam.align);
        int offsetAcross = offset(areaAcross - across, portrait ? mParam.align : mParam.valign);
        PrinterSpec spec = getPrinterSpec();
        byte[][] lines = new byte[areaAlong + 2 * paper.mPhysicalOffsetXDot][spec.mHeadpin / 8];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = (portrait ? y : x) + offsetAlong;
                int c = (portrait ? w - 1 - x : y) + offsetAcross;
                if (mParam.rotate180) {
                    a = areaAlong - 1 - a;
                    c = areaAcross - 1 - c;
                }
                if (mParam.mirrorPrint) {
                    a = areaAlong - 1 - a;
                }
                if (dots[y * w + x] && a >= 0 && a < areaAlong && c >= 0 && c < areaAcross) {
                    int pin = paper.mPinOffsetLeft + paper.mPhysicalOffsetYDot + c;
                    lines[paper.mPhysicalOffsetXDot + a][pin / 8] |= 0x80 >> (pin % 8);
                }
            }
        }
        return lines;
    }

    /**
     * Where a side of the image starts in its space: 0 left or top, half centred, all of it right or
     * bottom (Align and VAlign share the ids). A negative space crops the image alike.
     */
    private static int offset(int space, int align) {
        return align == Align.LEFT.getId() ? 0 : align == Align.CENTER.getId() ? space / 2 : space;
    }

    /**
     * 1-bit dots of the image row by row (true: black) from its luminance over white: under the
     * threshold, by the ordered dither, or by error diffusion to the threshold.
     */
    static boolean[] halftone(int[] pixels, int width, int height, int halftone, int threshold) {
        float[] grey = new float[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            float alpha = (c >>> 24) / 255f;
            float luminance = 0.299f * ((c >> 16) & 0xff) + 0.587f * ((c >> 8) & 0xff) + 0.114f * (c & 0xff);
            grey[i] = alpha * luminance + (1 - alpha) * 255;
        }
        boolean[] dots = new boolean[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                if (halftone == Halftone.PATTERNDITHER.getId()) {
                    dots[i] = grey[i] < (PATTERN[y % 4][x % 4] + 0.5f) * 16;
                } else {
                    dots[i] = grey[i] < threshold;
                }
                if (halftone == Halftone.ERRORDIFFUSION.getId()) {
                    float error = grey[i] - (dots[i] ? 0 : 255);
                    spread(grey, width, height, x + 1, y, error * 7 / 16);
                    spread(grey, width, height, x - 1, y + 1, error * 3 / 16);
                    spread(grey, width, height, x, y + 1, error * 5 / 16);
                    spread(grey, width, height, x + 1, y + 1, error / 16);
                }
            }
        }
        return dots;
    }

    private static void spread(float[] grey, int width, int height, int x, int y, float error) {
        if (x >= 0 && x < width && y < height) {
            grey[y * width + x] += error;
        }
    }

    /**
     * The image's ARGB pixels, in memory or in its file (4-byte ints, see writeByteInFile).
     */
    private static int[] pixels(BitmapData bitmapData) {
        if (bitmapData.pixels != null) {
            return bitmapData.pixels;
        }
        int[] pixels = new int[bitmapData.bitmapWidth * bitmapData.bitmapHeight];
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(bitmapData.bitmapFile)))) {
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = in.readInt();
            }
            return pixels;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The series' media enum of a label printer; none for the others.
     */
    private static Enum<?>[] media(PrinterInfo.Model model) {
        switch (model.mSeries) {
            case PT_LABEL_PRINTER:
                return LabelInfo.PT.values();
            case PT3_LABEL_PRINTER:
                return LabelInfo.PT3.values();
            case QL700_LABEL_PRINTER:
                return LabelInfo.QL700.values();
            case QL1000_LABEL_PRINTER:
                return LabelInfo.QL1000.values();
            default:
                return new Enum<?>[0];
        }
    }

    private static int mediaId(Enum<?> media) {
        try {
            return media.getDeclaringClass().getDeclaredField("mId").getInt(media);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A head as wide as the model's default media, in whole bytes of pins.
     */
    static int headPins(PrinterInfo.Model model) {
        for (Enum<?> media : media(model)) {
            if (mediaId(media) == model.getDefaultPaper() && size(media) != null) {
                return (dots(size(media)[0]) + 7) / 8 * 8;
            }
        }
        return 0;
    }

    /**
     * Width and length (0: a tape) in mm of a media name, a tube's width flat; null for none.
     */
    private static float[] size(Enum<?> media) {
        Matcher size = MEDIA_SIZE.matcher(media.name());
        if (!size.find()) {
            return null;
        }
        float width = Float.parseFloat(size.group(2) + "." + (size.group(3) == null ? "0" : size.group(3)));
        if ("R".equals(size.group(1))) {
            width = (float) (Math.PI * width / 2);
        }
        return new float[] {width, size.group(4) == null ? 0 : Float.parseFloat(size.group(4))};
    }

    static int dots(float mm) {
        return Math.round(mm * DPI / 25.4f);
    }

    private static ByteArrayOutputStream header(Paper paper) {
        ByteArrayOutputStream job = new ByteArrayOutputStream();
        int head = getPrinterSpec().mHeadpin;
        frame(job, 'H', new byte[] {(byte) paper.mPaperId, (byte) (head >> 8), (byte) head,
                (byte) (paper.mPinOffsetLeft >> 8), (byte) paper.mPinOffsetLeft, (byte) (paper.mPaperWidthDot >> 8),
                (byte) paper.mPaperWidthDot});
        return job;
    }

    static void frame(ByteArrayOutputStream job, char type, byte[] payload) {
        DataOutputStream out = new DataOutputStream(job);
        try {
            out.writeByte(type);
            out.writeInt(payload.length);
            out.write(payload);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Ends a print job, keeps it in savePrnPath if set, and runs it: first the printer must be free
     * of errors with the media loaded (unless skipStatusCheck), then it is waited for as
     * checkPrintEnd asks.
     */
    private static JNIStatus printJob(ConnectionObserver observer, ByteArrayOutputStream job, int mediaId) {
        frame(job, 'E', new byte[0]);
        if (!"".equals(mParam.savePrnPath)) {
            try (FileOutputStream prn = new FileOutputStream(mParam.savePrnPath, !mParam.overwrite)) {
                job.writeTo(prn);
            } catch (IOException e) {
                return status(ErrorCode.ERROR_FILE_NOT_SUPPORTED, null);
            }
        }
        return runJob(observer, job.toByteArray(), true, mediaId);
    }

    /**
     * Runs a job that stores or deletes something in the printer, and waits until it is done.
     */
    private static JNIStatus command(ConnectionObserver observer, ByteArrayOutputStream job) {
        frame(job, 'E', new byte[0]);
        return runJob(observer, job.toByteArray(), false, -1);
    }

    /**
     * Sends a job and waits until the printer counts it done. A print job is first stopped by a
     * printer error or media other than mediaId (-1: any) unless skipStatusCheck, ends early on an
     * error the printer reports, and is waited for only with checkPrintEnd CPE_CHECK.
     */
    private static JNIStatus runJob(ConnectionObserver observer, byte[] job, boolean print, int mediaId) {
        boolean check = print && !mParam.skipStatusCheck;
        boolean wait = !print || mParam.checkPrintEnd == PrinterInfo.CheckPrintEnd.CPE_CHECK.getId();
        byte[] before = check || wait ? readStatus(observer) : null;
        if ((check || wait) && before == null) {
            return status(ErrorCode.ERROR_COMMUNICATION_ERROR, null);
        }
        if (check) {
            ErrorCode error = errorOf(before);
            if (error == ErrorCode.ERROR_NONE && mediaId >= 0 && (before[3] & 0xff) != mediaId) {
                error = ErrorCode.ERROR_WRONG_LABEL;
            }
            if (error != ErrorCode.ERROR_NONE) {
                return status(error, before);
            }
        }
        if (mCancel) {
            return status(ErrorCode.ERROR_CANCEL, before);
        }
        if (!observer.sendDataToPrinter(job.length, job)) {
            return status(Printer.getResult().errorCode == ErrorCode.ERROR_NONE ? ErrorCode.ERROR_COMMUNICATION_ERROR
                    : Printer.getResult().errorCode, before);
        }
        long end = System.currentTimeMillis() + Printer.getUserPrinterInfo().timeout.receiveTimeoutSec * 1000L;
        while (wait && !mCancel && System.currentTimeMillis() < end) {
            byte[] now = readStatus(observer);
            if (now == null) {
                return status(ErrorCode.ERROR_COMMUNICATION_ERROR, null);
            } else if (jobsDone(now) > jobsDone(before)) {
                return status(ErrorCode.ERROR_NONE, now);
            } else if (print && errorOf(now) != ErrorCode.ERROR_NONE) {
                return status(errorOf(now), now);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        return status(!wait ? ErrorCode.ERROR_NONE : mCancel ? ErrorCode.ERROR_CANCEL : ErrorCode.ERROR_COMMUNICATION_ERROR, before);
    }

    private static int jobsDone(byte[] status) {
        return ((status[7] & 0xff) << 24) | ((status[8] & 0xff) << 16) | ((status[9] & 0xff) << 8) | (status[10] & 0xff);
    }

    /**
     * The error of the lowest error bit set, or ERROR_NONE.
     */
    static ErrorCode errorOf(byte[] status) {
        int bits = ((status[1] & 0xff) << 8) | (status[2] & 0xff);
        for (int i = 0; i < ERROR_BITS.length; i++) {
            if ((bits & (1 << i)) != 0) {
                return ERROR_BITS[i];
            }
        }
        return ErrorCode.ERROR_NONE;
    }

    /**
     * The printer's 32 status bytes: by SNMP over Wi-Fi, else by a 'Q' frame read back; null if none came.
     */
    private static byte[] readStatus(ConnectionObserver observer) {
        boolean read;
        if (mParam.portId == PrinterInfo.Port.NET.getId()) {
            read = observer.sendStringReceiveDataToPrinter(OID_STATUS, STATUS_SIZE);
        } else {
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            frame(request, 'Q', new byte[0]);
            read = observer.sendDataReceiveDataToPrinter(request.size(), request.toByteArray(), STATUS_SIZE);
        }
        return read ? (byte[]) observed(observer, "receive_data") : null;
    }

    /**
     * A value the printer answers by SNMP, as text (DeviceFinder gives bytes that are not text as
     * "0x" and hex pairs); null if none came.
     */
    private static String readString(ConnectionObserver observer, String oid) {
        if (!observer.sendStringReceiveStringToPrinter(oid)) {
            return null;
        }
        String value = (String) observed(observer, "receive_string");
        if (value.startsWith("0x")) {
            String hex = value.substring(2).replace(":", "");
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            value = new String(bytes, StandardCharsets.UTF_8);
        }
        return value;
    }

    /**
     * The reply the observer keeps in a field of its own, as the native code reads it.
     */
    private static Object observed(ConnectionObserver observer, String name) {
        try {
            Field field = ConnectionObserver.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(observer);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A result with the error and, if read, the printer's status: its bytes, battery, media and
     * colours.
     */
    private static JNIStatus status(ErrorCode error, byte[] state) {
        JNIStatus status = new JNIStatus();
        status.mErrorCode = error.getId();
        status.mLabelColor = LabelInfo.LabelColor.UNSUPPORT.getId();
        status.mLabelFontColor = LabelInfo.LabelColor.UNSUPPORT.getId();
        if (state != null) {
            status.mStatusBytes = state;
            status.mLabelId = state[3] & 0xff;
            status.mLabelColor = state[4] & 0xff;
            status.mLabelFontColor = state[5] & 0xff;
            status.mBatteryLevel = state[6] & 0xff;
        }
        return status;
    }
}
