/*
 * Carries the font name, text and size that ObjectManager.addRequest copies onto a new text
 * object.
 */
package com.obvovan.pns.autolayout;

/**
 * What ObjectManager.addRequest needs to build a new text object.
 */
public class NewTextInfo {
    private String mFontName = "";
    private String mData = "";
    /**
     * The size is a string with its unit, passed unchanged to setTextSizePT, so a new text is 24
     * points unless this is set.
     */
    private String mSizePt = "24pt";

    public String getFontName() {
        return mFontName;
    }

    public void setFontName(String fontName) {
        mFontName = fontName;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }

    public String getSizePt() {
        return mSizePt;
    }

    public void setSizePt(String sizePt) {
        mSizePt = sizePt;
    }
}
