/*
 * Prints from the editor to a LabelPrinter listening locally, which writes each job's image as
 * job-N.png and one log line per job into a fresh temporary folder. Each test sets printing
 * preferences, opens a label, presses Print through print() and then checks the printed image's
 * size and ink, the last log line, or the alert the app shows. print() confirms the out-of-area
 * warning when it appears and polls Common.getIsPrinting for up to 300 times 50 ms, 15 seconds,
 * before idling the main looper. The printer is started before and stopped after each test.
 */
package com.obvovan.ptouch.cablelabel.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.obvovan.pns.autolayout.NewBarcodeInfo;
import com.obvovan.pns.autolayout.NewSymbolInfo;
import com.obvovan.pns.autolayout.ObjectManager;
import com.obvovan.pns.connectionmanager.devicelist.DeviceListActivity;
import com.obvovan.ptouch.cablelabel.AppStart;
import com.obvovan.ptouch.cablelabel.Common;
import com.obvovan.ptouch.cablelabel.LauncherActivity;
import com.obvovan.ptouch.cablelabel.R;
import com.obvovan.ptouch.cablelabel.printersetting.PrinterSettingActivity;
import com.obvovan.ptouch.sdk.LabelInfo;
import com.obvovan.standin.ContentServer;
import com.obvovan.standin.LabelPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The print jobs of the editor from the app's start, the printer stand-in at 127.0.0.1 chosen
 * over Wi-Fi (EditActivityTest.home).
 */
@RunWith(RobolectricTestRunner.class)
public class PrintJobsTest {
    /**
     * A new folder per test, so job-1.png and printer.log belong to that test alone.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private LabelPrinter mLabelPrinter;
    private File mOut;

    @Before
    public void setUp() throws IOException {
        mOut = mFolder.newFolder("printer");
        // The printer writes its jobs and log into the printer folder read by lastLog() and the
        // image checks.
        mLabelPrinter = new LabelPrinter(mOut);
        mLabelPrinter.start();
    }

    @After
    public void tearDown() throws IOException {
        mLabelPrinter.stop();
    }

    /**
     * Presses Print (confirming it when some items lie beyond the printable area) and waits until
     * the printer's answer is handled.
     */
    private static void print(EditActivity edit) throws InterruptedException {
        // The app takes one click a second (BrCableLabelApp.isMultipleClicked).
        Thread.sleep(1100);
        // Print is pressed directly on the editor; idling then runs the work it posts.
        edit.onClickedPrint(null);
        AppStart.idle();
        // Only the out-of-area warning is confirmed; any other alert is left for the caller to
        // check.
        if (alert().equals(edit.getString(R.string.ERROR_OBJECT_OVER_LABEL_PRINT))) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppStart.idle();
        }
        // Waits at most 15 seconds for printing to end, then idles so the editor handles the
        // printer's answer.
        for (int i = 0; i < 300 && Common.getIsPrinting(); i++) {
            Thread.sleep(50);
        }
        AppStart.idle();
    }

    private static String alert() {
        // Gives an empty string when no alert has been shown, so callers can compare without a
        // null check.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private String lastLog() throws IOException {
        List<String> log = Files.readAllLines(new File(mOut, "printer.log").toPath());
        // The last line of the log describes the latest job.
        return log.get(log.size() - 1);
    }

    private static int ink(BufferedImage image, int from, int to) {
        int ink = 0;
        for (int x = from; x < to; x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // Counts only pure opaque black pixels in columns from to to, exclusive, over the
                // whole height.
                ink += image.getRGB(x, y) == 0xff000000 ? 1 : 0;
            }
        }
        return ink;
    }

    @Test
    public void simpleLabelPrintsItsContentAtTheTapeSizeForEachCopy() throws Exception {
        LauncherActivity home = EditActivityTest.home();
        // Two copies are set before the editor opens.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("numberOfCopies", "2").commit();
        EditActivity edit = EditActivityTest.openSimpleLabel(home);
        ((EditText) edit.findViewById(R.id.edt_label)).setText("PANEL 12");
        AppStart.idle();
        // A symbol and a CODE39 barcode are added beside the typed text, and the layout is
        // recomputed.
        ObjectManager objects = new ObjectManager(EditActivityTest.label());
        NewSymbolInfo symbol = new NewSymbolInfo();
        symbol.setFontName("ptmdingbats1");
        symbol.setSymbolCode(0x41);
        objects.addRequest(symbol);
        NewBarcodeInfo barcode = new NewBarcodeInfo();
        barcode.setProtocol("CODE39");
        barcode.setData("1234");
        objects.addRequest(barcode);
        objects.updateLabelLayout();
        // Label length in points converted to 180-dpi dots, e.g. 144 points gives 360 dots.
        float length = EditActivityTest.label().getLabelSizePt().x * 180 / 72;

        print(edit);
        assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
        BufferedImage printed = ImageIO.read(new File(mOut, "job-1.png"));
        // A 24 mm tape at 180 dpi is 24 / 25.4 * 180, about 170.08, rounded to 170 dots high.
        assertEquals(Math.round(24 / 25.4f * 180), printed.getHeight());
        // The two copies print side by side, so the width is twice one copy's length within 4
        // dots.
        assertEquals(2 * length, printed.getWidth(), 4);
        int copy = printed.getWidth() / 2;
        // Both halves hold the same black pixel count, so each copy prints the same content.
        assertEquals(ink(printed, 0, copy), ink(printed, copy, 2 * copy));
        assertTrue(ink(printed, 0, copy) > 1000);
        assertTrue(lastLog(), lastLog().contains("half cut, full cut"));
    }

    @Test
    public void templatePrintsWithTheCutOptionsAndSpecialTapeSet() throws Exception {
        try {
            EditActivity edit = EditActivityTest.openSignWithPhotoSlot();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(edit);
            // Two copies with half cut off and chain printing on.
            preferences.edit().putString("numberOfCopies", "2").putBoolean("halfCut", false)
                    .putBoolean("chainPrinting", true).commit();
            print(edit);
            assertTrue(lastLog(), lastLog().contains("W24 2 pages") && lastLog().contains("full cut, feed"));
            preferences.edit().putBoolean("specialTape", true).commit();
            print(edit);
            // With special tape set, the log shows feed where full cut was before.
            assertTrue(lastLog(), lastLog().contains("feed, feed"));
        } finally {
            ContentServer.stop();
        }
    }

    @Test
    public void labelsOpenWithNoPrinterChosenAndPrintOnceOneIsChosenInTheEditor() throws Exception {
        try {
            ContentServer.start();
            LauncherActivity home = AppStart.toLauncher();
            DeviceListActivity firstList = (DeviceListActivity) AppStart.next(home);
            // Backs out of the first printer list, so the labels open with no printer chosen.
            firstList.onBackPressed();
            AppStart.returnResult(firstList, home);
            // Both open in the editor, the simple label first.
            EditActivityTest.openSimpleLabel(home);
            EditActivity edit = EditActivityTest.openSign(home, 1);

            edit.onClickPrinterSetting(null);
            PrinterSettingActivity settings = (PrinterSettingActivity) AppStart.next(edit);
            settings.onPreferenceClick(settings.findPreference("printer"));
            DeviceListActivity list = (DeviceListActivity) AppStart.next(settings);
            // Chooses the first printer of the first group in the list.
            list.onChildClick(list.getExpandableListView(), null, 0, 0, 0);
            AppStart.returnResult(list, settings);
            AppStart.returnResult(settings, edit);
            print(edit);
            assertTrue(lastLog(), lastLog().contains("W24"));
        } finally {
            ContentServer.stop();
        }
    }

    @Test
    public void printerErrorsShowTheirMessage() throws Exception {
        EditActivity edit = EditActivityTest.openSimpleLabel(EditActivityTest.home());
        ((EditText) edit.findViewById(R.id.edt_label)).setText("L1");
        AppStart.idle();

        // With cover open reported, the app shows its cover-open message.
        mLabelPrinter.setErrors(LabelPrinter.Error.COVER_OPEN);
        print(edit);
        assertEquals(edit.getString(R.string.ERROR_COVER_OPEN), alert());
        // No arguments clears the reported errors.
        mLabelPrinter.setErrors();
        // A 12 mm tape under a 24 mm label is reported as the wrong label.
        mLabelPrinter.loadTape(LabelInfo.PT.W12, LabelInfo.LabelColor.WHITE, LabelInfo.LabelColor.BLACK);
        print(edit);
        assertEquals(edit.getString(R.string.ERROR_WRONG_LABEL), alert());
        // With the printer stopped the app cannot connect; it is started again so tearDown stops a
        // running printer.
        mLabelPrinter.stop();
        print(edit);
        assertEquals(edit.getString(R.string.ERROR_COMMUNICATION_ERROR), alert());
        mLabelPrinter.start();
    }

    @Test
    public void mediaCheckTakesTheLoadedTapeAndWarnsOfAnUnsupportedOne() throws Exception {
        EditActivity edit = EditActivityTest.openSimpleLabel(EditActivityTest.home());
        mLabelPrinter.loadTape(LabelInfo.PT.HS_W12, LabelInfo.LabelColor.YELLOW, LabelInfo.LabelColor.BLUE);
        edit.onClickedCheckMedia(null);
        AppStart.idle();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(edit);
        // The paper size is stored as the tape type's ordinal in string form.
        assertEquals(String.valueOf(LabelInfo.PT.HS_W12.ordinal()), preferences.getString("paperSize", ""));
        assertEquals("YELLOW", preferences.getString("labelColor", ""));
        assertEquals("BLUE", preferences.getString("labelFontColor", ""));
        // The label height follows the 12 mm tape: 12 * 72 / 25.4, about 34.0 points.
        assertEquals(12 * 72 / 25.4f, EditActivityTest.label().getLabelSizePt().y, 0.1f);

        // A tape colour of OTHERS makes the media check show the colour-not-set message.
        mLabelPrinter.loadTape(LabelInfo.PT.W9, LabelInfo.LabelColor.OTHERS, LabelInfo.LabelColor.BLACK);
        edit.onClickedCheckMedia(null);
        AppStart.idle();
        assertEquals(edit.getString(R.string.ErrorMessage_NOT_SET_MEDIA_color), alert());
    }
}
