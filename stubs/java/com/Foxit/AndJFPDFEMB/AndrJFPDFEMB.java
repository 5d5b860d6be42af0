package com.Foxit.AndJFPDFEMB;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a PDF renderer: the two members the print SDK calls, read off the PDF file.
 */
public class AndrJFPDFEMB {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    /**
     * Not 0 when the file is a PDF that is not encrypted.
     */
    public static int CanPrint(String filepath) {
        String pdf = read(filepath);
        return pdf.startsWith("%PDF-") && !pdf.contains("/Encrypt") ? 1 : 0;
    }

    /**
     * The number of page objects in the file.
     */
    public static int GetPageCount(String filepath) {
        Matcher page = PAGE.matcher(read(filepath));
        int count = 0;
        while (page.find()) {
            count++;
        }
        return count;
    }

    private static String read(String filepath) {
        try {
            return new String(Files.readAllBytes(Paths.get(filepath)), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            return "";
        }
    }
}
