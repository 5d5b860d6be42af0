package com.obvovan.pns.autolayout;

/**
 * What ObjectManager.addRequest needs to build a new frame: its style and category, and whether
 * the middle of the frame bitmap stretches to enclose the content.
 */
public class NewFrameInfo {
    private boolean mStretchCenter;
    private String mCategory = "";
    private int mFrameStyle;

    public boolean isStretchCenter() {
        return mStretchCenter;
    }

    public void setStretchCenter(boolean stretchCenter) {
        mStretchCenter = stretchCenter;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public int getFrameStyle() {
        return mFrameStyle;
    }

    public void setFrameStyle(int frameStyle) {
        mFrameStyle = frameStyle;
    }
}
