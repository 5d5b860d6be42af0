package com.obvovan.ptouch.sdk;

/**
 * Turns one page of a PDF file into the bitmap data the native side prints. TODO
 */
class PdfPrint {
    void createPrnDataFromPDF(String filepath, BitmapData bitmapData, Paper paper, int pagenum) {
    }
}
