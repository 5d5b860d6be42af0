package com.obvovan.ptouch.barcode;

/**
 * Base of the barcode encoders. A subclass reads encodeData and turns it into one short per
 * module (1 bar, 0 space); errorCode stays 0 while the data encodes.
 */
public abstract class Barcode {

    protected String encodeData;

    protected int errorCode;

    public abstract short[] createAllBarcode();
}
