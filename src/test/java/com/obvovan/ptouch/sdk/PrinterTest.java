package com.obvovan.ptouch.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.obvovan.standin.LabelPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The SDK's jobs over Wi-Fi against the stand-in printer on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrinterTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private LabelPrinter mLabelPrinter;
    private File mOut;
    /**
     * Shared settings that printer() applies to each new Printer, so a test must change them
     * before the printer() call they should affect.
     */
    private PrinterInfo mInfo;

    @Before
    public void setUp() throws IOException {
        mOut = mFolder.newFolder("printer");
        mLabelPrinter = new LabelPrinter(mOut);
        mLabelPrinter.start();
        Printer.setUserPrinterInfo(null);
        mInfo = new Printer().getPrinterInfo();
        mInfo.printerModel = PrinterInfo.Model.PT_E550W;
        mInfo.port = PrinterInfo.Port.NET;
        mInfo.ipAddress = "127.0.0.1";
        mInfo.printMode = PrinterInfo.PrintMode.ORIGINAL;
        mInfo.halftone = PrinterInfo.Halftone.ERRORDIFFUSION;
        mInfo.orientation = PrinterInfo.Orientation.LANDSCAPE;
        mInfo.align = PrinterInfo.Align.CENTER;
        mInfo.valign = PrinterInfo.VAlign.MIDDLE;
    }

    @After
    public void tearDown() throws IOException {
        // Closing both sockets frees the ports for the next test's start().
        mLabelPrinter.stop();
    }

    /** A printer with the settings of mInfo and a 24 mm tape. */
    private Printer printer() {
        Printer printer = new Printer();
        printer.setPrinterInfo(mInfo);
        LabelInfo label = new LabelInfo();
        label.labelNameIndex = LabelInfo.PT.W24.ordinal();
        printer.setLabelInfo(label);
        return printer;
    }

    /** A PNG, white with its top left quarter black. */
    private String image(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // For example, image(40, 100) is black at x 0..19 and y 0..49.
        canvas.drawRect(0, 0, width / 2, height / 2, paint);
        File file = new File(mFolder.getRoot(), "label.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** A .blf file: the TemplateHeader fields that are set, then the body. */
    private String blf(int type, int key, String name, String body) throws IOException {
        byte[] header = new byte[0x30];
        header[TemplateHeader.DATA_TYPE.getOffset()] = (byte) type;
        header[TemplateHeader.INDEX.getOffset()] = (byte) key;
        byte[] text = name.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, header, TemplateHeader.NAME.getOffset(), text.length);
        File file = mFolder.newFile(name + ".blf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header);
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return file.getPath();
    }

    private String lastLog() throws IOException {
        List<String> log = Files.readAllLines(new File(mOut, "printer.log").toPath());
        return log.get(log.size() - 1);
    }

    @Test
    public void statusReportsThePrinterErrorAndThePrinterRefusesAWrongTape() throws IOException {
        mLabelPrinter.setErrors(LabelPrinter.Error.TAPE_END, LabelPrinter.Error.JAM);
        assertEquals(PrinterInfo.ErrorCode.ERROR_FEED_OR_CASSETTE_EMPTY, printer().getPrinterStatus().errorCode);
        mLabelPrinter.setErrors();
        mLabelPrinter.loadTape(null, LabelInfo.LabelColor.WHITE, LabelInfo.LabelColor.BLACK);
        assertEquals(-1, printer().checkLabelInPrinter());
        // Without the check before the job, the printer itself refuses the wrong tape.
        mLabelPrinter.loadTape(LabelInfo.PT.W12, LabelInfo.LabelColor.WHITE, LabelInfo.LabelColor.BLACK);
        mInfo.skipStatusCheck = true;
        assertEquals(PrinterInfo.ErrorCode.ERROR_WRONG_LABEL, printer().printFile(image(20, 20)).errorCode);
        assertTrue(lastLog(), lastLog().contains("refused"));
    }

    @Test
    public void portraitImagesTurnAndAlignAcrossTheTape() throws IOException {
        mInfo.orientation = PrinterInfo.Orientation.PORTRAIT;
        mInfo.align = PrinterInfo.Align.LEFT;
        // The label parameters are read before printing; physicalOffsetX and physicalOffsetY are
        // the margins around the image in job-1.png.
        LabelParam param = printer().getLabelParam();
        printer().printFile(image(40, 100));

        BufferedImage printed = ImageIO.read(new File(mOut, "job-1.png"));
        int x = param.physicalOffsetX;
        int y = param.physicalOffsetY;
        // The image's 100-pixel height runs along the tape, with a margin at each end.
        assertEquals(100 + 2 * x, printed.getWidth());
        // The image's top runs along the tape and its left edge lies on the far side of the tape.
        assertEquals(0xff000000, printed.getRGB(x + 10, y + 30));
        assertEquals(0xffffffff, printed.getRGB(x + 10, y + 10));
        assertEquals(0xffffffff, printed.getRGB(x + 60, y + 30));
    }

    @Test
    public void savedPrnFileAndBinaryFilePrintAgain() throws Exception {
        // The first job also writes its raw data to label.prn, and clearing the path afterwards
        // keeps the later jobs from overwriting the file they print.
        mInfo.savePrnPath = new File(mFolder.getRoot(), "label.prn").getPath();
        printer().printFile(image(30, 30));
        mInfo.savePrnPath = "";

        assertEquals(PrinterInfo.ErrorCode.ERROR_NONE, printer().printFile(mFolder.getRoot() + "/label.prn").errorCode);
        assertTrue(new File(mOut, "job-2.png").exists());
        assertEquals(PrinterInfo.ErrorCode.ERROR_NONE, printer().sendBinaryFile(mFolder.getRoot() + "/label.prn").errorCode);
        // Polls for up to 50 × 100 ms = 5 s, because the binary file's job may land after
        // sendBinaryFile returns.
        for (int i = 0; i < 50 && !new File(mOut, "job-3.png").exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(new File(mOut, "job-3.png").exists());
    }

    @Test
    public void templatesAreStoredListedPrintedWithTheirTextsAndRemoved() throws IOException {
        Printer printer = printer();
        // Type 1 stores a template under key 7 with two text objects, from and to.
        assertEquals(PrinterInfo.ErrorCode.ERROR_NONE, printer.transfer(blf(1, 7, "cable", "from=A1\nto=B2\n")).errorCode);
        List<TemplateInfo> templates = new ArrayList<TemplateInfo>();
        printer.getTemplateList(templates);
        assertEquals(1, templates.size());
        assertEquals(7, templates.get(0).key);
        assertEquals("cable", templates.get(0).fileName);

        assertTrue(printer.startPTTPrint(7, "UTF-8"));
        // Replaces by name, so "to" becomes C3.
        printer.replaceTextName("C3", "to");
        printer.replaceText("A9");
        assertEquals(PrinterInfo.ErrorCode.ERROR_NONE, printer.flushPTTPrint().errorCode);
        assertTrue(lastLog(), lastLog().contains("template 7 \"A9  C3\""));

        printer.removeTemplate(Collections.singletonList(7));
        printer.getTemplateList(templates);
        assertEquals(0, templates.size());
    }

    @Test
    public void settingsVersionsAndSerialComeFromThePrinter() throws IOException {
        Printer printer = printer();
        Map<PrinterInfo.PrinterSettingItem, String> settings = new HashMap<PrinterInfo.PrinterSettingItem, String>();
        settings.put(PrinterInfo.PrinterSettingItem.NET_NODENAME, "workshop");
        // Goes out as an 'S' frame and is read back over SNMP under the setting's id.
        assertEquals(PrinterInfo.ErrorCode.ERROR_NONE, printer.updatePrinterSettings(settings).errorCode);
        settings.clear();
        printer.getPrinterSettings(Arrays.asList(PrinterInfo.PrinterSettingItem.NET_NODENAME), settings);
        assertEquals("workshop", settings.get(PrinterInfo.PrinterSettingItem.NET_NODENAME));

        // Type 2 marks firmware, and its version is the header's name field.
        String firmware = blf(2, 0, "2.10", "");
        assertEquals("2.10", printer.getFirmFileVer(firmware));
        assertEquals("1.00", printer.getFirmVersion());
        printer.updateFirm(firmware);
        assertEquals("2.10", printer.getFirmVersion());
        assertEquals("1.00", printer.getMediaVersion());
        assertEquals("LP0000001", printer.getSerialNumber());
    }

    @Test
    public void netPrintersAreFoundAtTheHostsOfTheSetting() {
        NetPrinter[] found = new Printer().getNetPrinters(LabelPrinter.DEFAULT_MODEL);
        assertEquals(1, found.length);
        assertEquals("127.0.0.1", found[0].ipAddress);
        assertEquals("02:00:00:00:91:00", found[0].macAddress);
        assertEquals("LABELPRINTER", new Printer().getNetPrinterInfo("127.0.0.1").nodeName);

        System.setProperty("devicefinder.hosts", "127.0.0.2");
        assertEquals(0, new Printer().getNetPrinters(new String[] {LabelPrinter.DEFAULT_MODEL}).length);
        System.clearProperty("devicefinder.hosts");
    }

    @Test
    public void landscapeImagesKeepTheirSizeThroughTheJpegConversion() throws IOException {
        // With soft focusing on, the landscape image's 60-pixel width must still run the tape's
        // length, with a margin at each end.
        mInfo.softFocusing = true;
        LabelParam param = printer().getLabelParam();
        assertEquals(PrinterInfo.ErrorCode.ERROR_NONE, printer().printFile(image(60, 30)).errorCode);
        assertEquals(60 + 2 * param.physicalOffsetX, ImageIO.read(new File(mOut, "job-1.png")).getWidth());
    }

    @Test
    public void anImageThatCannotBeReadEndsItsJobWithNoTimerLeftToCancelIt() throws Exception {
        // A one-second timeout, which the later 1.5 s sleep outlasts, so a timer still running
        // would have had time to change the returned status.
        mInfo.timeout.processTimeoutSec = 1;
        File bad = mFolder.newFile("bad.png");
        Files.write(bad.toPath(), "not a picture".getBytes(StandardCharsets.US_ASCII));
        mInfo.softFocusing = true;
        // Each path, with soft focusing and without, must fail on the text file.
        assertEquals(PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED, printer().printFile(bad.getPath()).errorCode);
        mInfo.softFocusing = false;
        PrinterStatus status = printer().printFile(bad.getPath());
        assertEquals(PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED, status.errorCode);
        Thread.sleep(1500);
        assertEquals(PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED, status.errorCode);
    }

    @Test
    public void aSecondPrinterUsesItsOwnConnectionNotTheOneTheFirstKeepsOpen() throws IOException {
        Printer first = printer();
        assertTrue(first.startCommunication());
        // No printer answers at the second one's address.
        mInfo.ipAddress = "127.0.0.2";
        mInfo.skipStatusCheck = true;
        mInfo.checkPrintEnd = PrinterInfo.CheckPrintEnd.CPE_NO_CHECK;
        assertEquals(PrinterInfo.ErrorCode.ERROR_CONNECT_SOCKET_FAILED, printer().printFile(image(20, 20)).errorCode);
        first.endCommunication();
    }
}
