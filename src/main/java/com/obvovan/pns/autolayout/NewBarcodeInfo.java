package com.obvovan.pns.autolayout;

/**
 * What ObjectManager.addRequest needs to build a new barcode: protocol, data, and whether the
 * guard bars are as long as the data bars (EAN13, EAN8).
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

    public boolean isSameLengthBar() {
        return mSameLengthBar;
    }

    public void setSameLengthBar(boolean sameLengthBar) {
        mSameLengthBar = sameLengthBar;
    }
}
