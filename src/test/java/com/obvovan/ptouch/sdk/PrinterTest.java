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
import java.nio.file.Files;
import java.util.List;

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

    @Before
    public void setUp() throws IOException {
        mOut = mFolder.newFolder("printer");
        mLabelPrinter = new LabelPrinter(mOut);
        mLabelPrinter.start();
        Printer.setUserPrinterInfo(null);
    }

    @After
    public void tearDown() throws IOException {
        mLabelPrinter.stop();
    }

    /** A printer set up as PrinterCom sets it: Wi-Fi at 127.0.0.1, the image as it is, a 24 mm tape. */
    private Printer printer(int copies) {
        Printer printer = new Printer();
        PrinterInfo info = printer.getPrinterInfo();
        info.printerModel = PrinterInfo.Model.PT_E550W;
        info.port = PrinterInfo.Port.NET;
        info.ipAddress = "127.0.0.1";
        info.printMode = PrinterInfo.PrintMode.ORIGINAL;
        info.halftone = PrinterInfo.Halftone.ERRORDIFFUSION;
        info.orientation = PrinterInfo.Orientation.LANDSCAPE;
        info.align = PrinterInfo.Align.CENTER;
        info.valign = PrinterInfo.VAlign.MIDDLE;
        info.numberOfCopies = copies;
        printer.setPrinterInfo(info);
        LabelInfo label = new LabelInfo();
        label.labelNameIndex = LabelInfo.PT.W24.ordinal();
        label.isHalfCut = true;
        printer.setLabelInfo(label);
        return printer;
    }

    private String image(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawRect(0, 0, width / 2, height / 2, paint);
        File file = new File(mFolder.getRoot(), "label.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void printFileSendsEachCopyToThePrinter() throws IOException {
        LabelParam param = printer(2).getLabelParam();
        PrinterStatus result = printer(2).printFile(image(100, param.imageAreaWidth));

        assertEquals(PrinterInfo.ErrorCode.ERROR_NONE, result.errorCode);
        BufferedImage printed = ImageIO.read(new File(mOut, "job-1.png"));
        assertEquals(2 * (100 + 2 * param.physicalOffsetX), printed.getWidth());
        assertEquals(ShadowJNIWrapper.dots(param.paperWidth), printed.getHeight());
        int top = param.physicalOffsetY;
        int left = param.physicalOffsetX;
        assertEquals(0xff000000, printed.getRGB(left, top));
        assertEquals(0xffffffff, printed.getRGB(left + 60, top));
        assertEquals(0xff000000, printed.getRGB(left + 100 + 2 * left, top + 10));
        List<String> log = Files.readAllLines(new File(mOut, "printer.log").toPath());
        assertTrue(log.get(0), log.get(0).contains("half cut, full cut"));
    }
}
