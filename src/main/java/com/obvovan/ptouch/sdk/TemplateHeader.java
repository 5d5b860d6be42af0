/*
 * Describes each field of a template file header by its byte offset and length. It decodes a field
 * from a header byte array as a little-endian number, a Shift_JIS string or a timestamp. Each
 * method reads only the bytes from offset up to offset plus dataSize, so the array must reach the
 * end of the field (0x30 bytes for NAME) or indexing throws.
 */
package com.obvovan.ptouch.sdk;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Date;

/**
 * TemplateHeader has the values in the file header of a template XXX.blf.
 */
public enum TemplateHeader {
    FILE_HEADER_MARK(0x00, 1),
    FILE_HEADER_SIZE(0x01, 1),
    SERIES_CODE(0x02, 1),
    MODEL_CODE(0x03, 1),
    COUNTRY_CODE(0x04, 1),
    INITIALIZATION_INFO(0x05, 1),
    DATA_TYPE(0x06, 2),
    INDEX(0x08, 2),
    ATTRIBUTE(0x0a, 2),
    REGISTRATION(0x0c, 2),
    CHECKSUM(0x0e, 2),
    DATA_SIZE(0x10, 4),
    REFIX(0x14, 8),
    NAME(0x20,16);

    private int offset = 0;
    private int dataSize = 0;

    private TemplateHeader(int offset, int dataSize){
        this.offset = offset;
        this.dataSize = dataSize;
    }

    public int getOffset() {
        return this.offset;
    }

    public int getDataSize() {
        return this.dataSize;
    }

    // Reads the field as a little-endian unsigned value.
    public int getValue(byte[] header) {
        // Walks from the last byte down to the first. For example, CHECKSUM bytes 0x34 then 0x12
        // give 0x12, then 0x1234. A four-byte field whose top byte is 0x80 or more comes out
        // negative.
        int i = offset + dataSize;
        int k;
        int value = 0;
        while (i > offset ) {
            k = header[i-1] &0xff;
            value = value << 8;
            value += k;
            i --;
        }
        return value;
    }

    public String getText(byte[] header) throws UnsupportedEncodingException {
        byte[] temp = new byte[dataSize];
        System.arraycopy(header, offset, temp, 0, dataSize);
        // Padding bytes inside the field stay in the returned string.
        return new String(temp, "Shift_JIS");
    }

    // Converts a little-endian Windows FILETIME (100 ns units since 1601) to a Date.
    public Date getDate(byte[] header) {
        byte[] b = new byte[dataSize];
        int i = offset + dataSize;
        int j = 0;
        while (i > offset ) {
            // The bytes are reversed because BigInteger reads its input as big-endian two's
            // complement.
            b[j] = header[i-1];
            j++;
            i--;
        }
        BigInteger bi = new BigInteger(b);
        long data = (bi.longValue() - 116444736000000000L) / 10000L;
        return new Date(data);
    }
}
