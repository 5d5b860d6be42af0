package com.obvovan.ptouch.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.Foxit.AndJFPDFEMB.AndrJFPDFEMB;

import java.io.File;
import java.io.IOException;

/**
 * Turns one page of a PDF file into the bitmap data the native side prints.
 */
class PdfPrint {
    /**
     * Renders page pagenum (from 1) as wide as the paper's image area and writes its pixels to
     * bitmapData.bitmapFile. Failures are left in Printer.getResult().
     */
    void createPrnDataFromPDF(String filepath, BitmapData bitmapData, Paper paper, int pagenum) {
        if (AndrJFPDFEMB.CanPrint(filepath) == 0 || pagenum < 1 || pagenum > AndrJFPDFEMB.GetPageCount(filepath)) {
            Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
            return;
        }
        try (ParcelFileDescriptor file = ParcelFileDescriptor.open(new File(filepath), ParcelFileDescriptor.MODE_READ_ONLY);
                PdfRenderer renderer = new PdfRenderer(file);
                PdfRenderer.Page page = renderer.openPage(pagenum - 1)) {
            float scale = (float) paper.mImageAreaWidthDot / page.getWidth();
            Bitmap bitmap = Bitmap.createBitmap(Math.round(page.getWidth() * scale), Math.round(page.getHeight() * scale),
                    Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
            bitmapData.bitmapWidth = bitmap.getWidth();
            bitmapData.bitmapHeight = bitmap.getHeight();
            if (!JNIWrapper.byteFileWriteRGB(bitmap, bitmapData.bitmapFile)) {
                Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
            }
            bitmap.recycle();
        } catch (IOException e) {
            Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
        }
    }
}
