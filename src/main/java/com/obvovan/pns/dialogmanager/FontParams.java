package com.obvovan.pns.dialogmanager;

/**
 * Font settings of a text object, handed between the label document and the font dialog: the
 * font file name (without folder), the folder of the font files, bold, italic, the horizontal
 * alignment ("LEFT", "CENTER", "RIGHT") and the size in points.
 */
public class FontParams {
    private String mFontFileName = "";
    private String mFontPath = "";
    private boolean mBold;
    private boolean mItalic;
    private String mAlign = "LEFT";
    private float mFontSize;

    public String getFontFileName() {
        return mFontFileName;
    }

    public void setFontFileName(String fontFileName) {
        mFontFileName = fontFileName;
    }

    public void setFontPath(String fontPath) {
        mFontPath = fontPath;
    }

    public boolean isBold() {
        return mBold;
    }

    public void setBold(boolean bold) {
        mBold = bold;
    }

    public boolean isItalic() {
        return mItalic;
    }

    public void setItalic(boolean italic) {
        mItalic = italic;
    }

    public String getAlign() {
        return mAlign;
    }

    public void setAlign(String align) {
        mAlign = align;
    }

    public float getFontSize() {
        return mFontSize;
    }

    public void setFontSize(float fontSize) {
        mFontSize = fontSize;
    }
}
