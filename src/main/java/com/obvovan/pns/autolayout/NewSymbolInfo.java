package com.obvovan.pns.autolayout;

/**
 * What ObjectManager.addRequest needs to build a new symbol object: the symbol font and the
 * glyph code in it.
 */
public class NewSymbolInfo {
    private String mFontName = "";
    private int mSymbolCode;

    public String getFontName() {
        return mFontName;
    }

    public void setFontName(String fontName) {
        mFontName = fontName;
    }

    public int getSymbolCode() {
        return mSymbolCode;
    }

    public void setSymbolCode(int symbolCode) {
        mSymbolCode = symbolCode;
    }
}
