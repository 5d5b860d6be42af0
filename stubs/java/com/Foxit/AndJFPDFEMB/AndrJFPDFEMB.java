package com.Foxit.AndJFPDFEMB;

/**
 * Stand-in for a PDF renderer. TODO: computed from the PDF file.
 */
public class AndrJFPDFEMB {
    public static int CanPrint(String filepath) {
        return 0;
    }

    public static int GetPageCount(String filepath) {
        return 0;
    }
}
