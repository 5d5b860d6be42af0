package com.obvovan.ptouch.cablelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obvovan.pns.autolayout.NewBarcodeInfo;
import com.obvovan.pns.autolayout.NewSymbolInfo;
import com.obvovan.pns.autolayout.NewTextInfo;
import com.obvovan.pns.autolayout.ObjectManager;
import com.obvovan.pns.connectionmanager.constant.ConnectionManagerConstants;
import com.obvovan.pns.lbxlibrarymanager.LBXFileWrapper;
import com.obvovan.ptouch.cablelabel.printersetting.ConnectionManagerInterface;
import com.obvovan.ptouch.cablelabel.printersetting.EsPrinterConnectInfo;
import com.obvovan.ptouch.sdk.LabelInfo;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.standin.LabelPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Printing and the media check from the app's start, through PrinterCom as the app calls it, the
 * printer chosen at 127.0.0.1 over Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private LabelPrinter mLabelPrinter;
    private File mOut;
    private Activity mHome;
    private boolean[] mPrinted;

    @Before
    public void setUp() throws Exception {
        mOut = mFolder.newFolder("printer");
        mLabelPrinter = new LabelPrinter(mOut);
        mLabelPrinter.start();
        mHome = AppStart.toLauncher();
        EsPrinterConnectInfo info = new EsPrinterConnectInfo();
        info.setModelName(ConnectionManagerConstants.MODELNAME_PT_E550W);
        info.setPrinterName(ConnectionManagerConstants.MODELNAME_PT_E550W);
        info.setPort("WIFI");
        info.setIpAddress("127.0.0.1");
        ConnectionManagerInterface.saveEncodeData(mHome, info);
    }

    @After
    public void tearDown() throws IOException {
        mLabelPrinter.stop();
    }

    /** The new simple label as the editor opens it, with a text, a symbol and a barcode. */
    private LBXFileWrapper label() {
        LBXFileWrapper lbx = new LBXFileWrapper(mHome.getResources().getDisplayMetrics(),
                LBXFileWrapper.LabelType.LABELTYPE_SIMPLE);
        lbx.open(Common.SIMPLE_LABEL_FILE_PATH);
        lbx.setFontPath(Common.FONTPATH);
        lbx.setFramePath(Common.FRAMEPATH);
        PrinterCom printerCom = new PrinterCom(mHome);
        printerCom.resetPreferencesByUser();
        printerCom.setLabelByPreferences(lbx, true);
        ObjectManager objects = new ObjectManager(lbx);
        NewTextInfo text = new NewTextInfo();
        text.setFontName("brussels_b");
        text.setData("PANEL 12");
        objects.addRequest(text);
        NewSymbolInfo symbol = new NewSymbolInfo();
        symbol.setFontName("ptmdingbats1");
        symbol.setSymbolCode(0x41);
        objects.addRequest(symbol);
        NewBarcodeInfo barcode = new NewBarcodeInfo();
        barcode.setProtocol("CODE39");
        barcode.setData("1234");
        objects.addRequest(barcode);
        objects.updateLabelLayout();
        return lbx;
    }

    /** Prints as the editor does and waits for the result; returns the copies it reports. */
    private int print(LBXFileWrapper lbx) throws InterruptedException {
        final int[] copies = {-1};
        mPrinted = new boolean[1];
        PrinterCom.print(mHome, lbx, true, false, new PrinterCom.OnPrintResultListener() {
            @Override
            public void onCompleted(boolean isSuccess, int numberOfCopies) {
                mPrinted[0] = isSuccess;
                copies[0] = numberOfCopies;
            }
        });
        for (int i = 0; i < 300 && copies[0] < 0; i++) {
            Thread.sleep(50);
            AppStart.idle();
        }
        return copies[0];
    }

    private String alert() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
                : Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void simpleLabelPrintsAtTheTapeSizeAsManyTimesAsTheCopies() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(mHome).edit().putString("numberOfCopies", "2").commit();
        LBXFileWrapper lbx = label();
        float lengthDots = lbx.getLabelSizePt().x * 180 / 72;

        assertEquals(2, print(lbx));
        assertTrue(mPrinted[0]);
        assertTrue(!Common.getIsPrinting());
        BufferedImage printed = ImageIO.read(new File(mOut, "job-1.png"));
        assertEquals(Math.round(24 / 25.4f * 180), printed.getHeight());
        assertEquals(2 * lengthDots, printed.getWidth(), 2 * 2);
        int black = 0;
        for (int x = 0; x < printed.getWidth() / 2; x++) {
            black += printed.getRGB(x, printed.getHeight() / 2) == 0xff000000 ? 1 : 0;
        }
        assertTrue(black > 10);
    }

    @Test
    public void templateOnHeatShrinkTubePrintsWithItsSpecialTapeUncut() throws Exception {
        mLabelPrinter.loadTape(LabelInfo.PT.HS_W12, LabelInfo.LabelColor.WHITE, LabelInfo.LabelColor.BLACK);
        LBXFileWrapper lbx = new LBXFileWrapper(mHome.getResources().getDisplayMetrics(),
                LBXFileWrapper.LabelType.LABELTYPE_TEMPLATE);
        lbx.open(Common.SIMPLE_LABEL_FILE_PATH);
        lbx.setLabelName(PrinterInfo.Model.PT_E550W.name(), LabelInfo.PT.HS_W12.name());
        new PrinterCom(mHome).setPreferencesByLabel(lbx, false, true);
        NewTextInfo text = new NewTextInfo();
        text.setData("L1");
        new ObjectManager(lbx).addRequest(text);

        assertEquals(1, print(lbx));
        assertTrue(mPrinted[0]);
        String log = new String(Files.readAllBytes(new File(mOut, "printer.log").toPath()));
        assertTrue(log, log.contains("HS_W12 1 pages") && log.contains("feed"));
    }

    @Test
    public void printerErrorsShowTheirMessage() throws Exception {
        mLabelPrinter.setErrors(LabelPrinter.Error.COVER_OPEN);
        print(label());
        assertTrue(!mPrinted[0]);
        assertEquals(mHome.getString(R.string.ERROR_COVER_OPEN), alert());

        mLabelPrinter.setErrors();
        mLabelPrinter.loadTape(LabelInfo.PT.W12, LabelInfo.LabelColor.WHITE, LabelInfo.LabelColor.BLACK);
        print(label());
        assertEquals(mHome.getString(R.string.ERROR_WRONG_LABEL), alert());

        mLabelPrinter.stop();
        print(label());
        assertEquals(mHome.getString(R.string.ERROR_COMMUNICATION_ERROR), alert());
        mLabelPrinter.start();
    }

    @Test
    public void mediaCheckTakesTheLoadedTapeAndWarnsOfAnUnsupportedOne() throws Exception {
        mLabelPrinter.loadTape(LabelInfo.PT.HS_W12, LabelInfo.LabelColor.YELLOW, LabelInfo.LabelColor.BLUE);
        final int[] index = {-2};
        ConnectionManagerInterface.notifyMediaCheckCallback callback = new ConnectionManagerInterface.notifyMediaCheckCallback() {
            @Override
            public boolean mediaCheckCallback(ConnectionManagerInterface.ConnectionStatus isSuccess, int labelIndex) {
                index[0] = labelIndex;
                return ConnectionManagerInterface.checkUnsupportLabel(mHome, mHome);
            }
        };
        new ConnectionManagerInterface(mHome).getMediaInfoAndNotDisconnect(callback, true);
        AppStart.idle();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mHome);
        assertEquals(LabelInfo.PT.HS_W12.ordinal(), index[0]);
        assertEquals(String.valueOf(LabelInfo.PT.HS_W12.ordinal()), preferences.getString("paperSize", ""));
        assertEquals("YELLOW", preferences.getString("labelColor", ""));
        assertEquals("BLUE", preferences.getString("labelFontColor", ""));

        mLabelPrinter.loadTape(LabelInfo.PT.W9, LabelInfo.LabelColor.OTHERS, LabelInfo.LabelColor.BLACK);
        new ConnectionManagerInterface(mHome).getMediaInfoAndNotDisconnect(callback, true);
        AppStart.idle();
        assertEquals(mHome.getString(R.string.ErrorMessage_NOT_SET_MEDIA_color), alert());
    }
}
