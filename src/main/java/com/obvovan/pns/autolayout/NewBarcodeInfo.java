package com.obvovan.pns.autolayout;

/**
 * What ObjectManager.addRequest needs to build a new barcode: protocol and data. Every bar is
 * drawn as long as the others, so the same-length flag of EAN13 and EAN8 asks for nothing more.
 */
public class NewBarcodeInfo {
    private String mProtocol = "";
    private String mData = "";
    private boolean mSameLengthBar;

    public String getProtocol() {
        return mProtocol;
    }

    public void setProtocol(String protocol) {
        mProtocol = protocol;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }

    public void setSameLengthBar(boolean sameLengthBar) {
        mSameLengthBar = sameLengthBar;
    }
}
